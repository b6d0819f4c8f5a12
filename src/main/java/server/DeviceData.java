/*
 * Holds a device's internal name and DeviceInfo, and moves them to and from two stream forms. One
 * is plain binary Data streams, where the name is supplied by the caller. The other is the
 * named-field VS streams, where the name travels as "Internal Name".
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A data structure containing the data for a device entity.
 */

public class DeviceData extends EntityData
{
	public
	DeviceInfo di;

	public
	DeviceData(DeviceInfo di)
	{
		this("", di);
	}

	public
	DeviceData(String sName, DeviceInfo di)
	{
		super(5, sName);
		this.di = di;
	}

	/**
	 * Constructs an uninitialized DeviceData object.
	 */
	
	public
	DeviceData()
	{
	}

	public
	void write(DataOutputStream s) throws IOException
	{
		// The inherited part is written first. The binary read below reads only DeviceInfo and
		// takes the name from its caller.
		super.write(s);
		di.write(s);
	}

	public static
	DeviceData read(DataInputStream s, String sName) throws IOException
	{
		DeviceInfo di = DeviceInfo.read(s);

		return(new DeviceData(sName, di));
	}

	public
	void write(VSDataOutputStream s)
	{
		s.writeEntityName("Internal Name", sName);
		di.write(s);
	}
	
	public static
	DeviceData read(VSDataInputStream s, DeviceData ddDefault)
		throws DLException
	{
		// ddDefault supplies the default name and DeviceInfo that are passed into the field
		// readers.
		String sName = s.readDeviceName("Internal Name",
										ddDefault.sName, false);
		DeviceInfo di = DeviceInfo.read(s, ddDefault.di);
		
		return(new DeviceData(sName, di));
	}
}
