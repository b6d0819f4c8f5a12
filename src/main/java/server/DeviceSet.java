/*
 * Ordered list of devices backed by a Vector; add skips a device already present by equals, while
 * addMulti appends regardless.
 */
package server;

import java.util.Vector;

public class DeviceSet {

	private Vector vDevices;
	
	public DeviceSet()
	{
		vDevices = new Vector();
	}

	public DeviceSet(Device d)
	{
		this();
		add(d);
	}

	
	/**
	 * Returns false and leaves the list unchanged when d is already present; the contains check
	 * makes each add a linear scan.
	 */
	public boolean add(Device d)
	{
		if(vDevices.contains(d))
			return false;
		vDevices.addElement(d);
		return true;
	}
	
	public void addMulti(Device d)
	{
		vDevices.addElement(d);
	}
	
	public void remove(Device d)
	{
		vDevices.removeElement(d);
	}

	public int indexOf(Device d)
	{
		return vDevices.indexOf(d);
	}

	public boolean contains(Device d)
	{
		return vDevices.contains(d);
	}
	
	public Device elementAt(int i)
	{
		Debug.assertx(0 <= i && i < size());
		return (Device)vDevices.elementAt(i);
	}
	
	public int size()
	{
		return vDevices.size();
	}

	/**
	 * Names come in list order, and addMulti keeps any repeats.
	 */
	public StringSet getNames()
	{
		StringSet ssNames = new StringSet();
		for(int i=0;i<size();i++)
			ssNames.addMulti(elementAt(i).getDeviceName());
		return ssNames;
	}
	
	/**
	 * Linear search returning the first device whose name matches, or null.
	 */
	public Device find(String sDeviceName)
	{
		for(int i=0;i<size();i++)
			if(elementAt(i).getDeviceName().equals(sDeviceName))
				return elementAt(i);
		return null;
	}
		
}
