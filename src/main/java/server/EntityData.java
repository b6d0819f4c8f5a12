/*
 * Holds the type code and internal name shared by every serialized entity record. read consumes
 * the int type and UTF name that write(DataOutputStream) emits. It then passes the stream to the
 * reader of the subclass chosen by that type.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** <p>Serializable attributes of an entity.</p>
*
* <p>The concrete subclass is chosen by the entity type
* (per the <TT>Entity.etXXX</TT> constants).</p>
*/

public abstract class EntityData
{

// Dependent data

	public int iType;

	public String sName;

// Constructors

	public EntityData( int iType_p, String sName_p )
	{

		iType = iType_p;
		sName = sName_p;

	}

	public EntityData()
	{ }

// Attribute methods

	public int getType()
	{ return iType; }

	public String getTypeName()
	{ return Entity.getTypeName( iType ); }

	public String getName()
	{ return sName; }

// Class methods

	public static EntityData read( DataInputStream s ) throws IOException
	{

		// Reading int then UTF must mirror write, or the subclass reader starts at the wrong byte.
		int iType = s.readInt();
		String sName = s.readUTF();

		switch( iType )

			{

			case Entity.etSystem:

				return SystemData.read( s, sName );

			case Entity.etSite:

				return SiteData.read( s, sName );

			case Entity.etGroup:

				return GroupData.read( s, sName );

			case Entity.etUser:

				return UserData.read( s, sName );

			case Entity.etLocation:

				return LocationData.read( s, sName );

			case Entity.etDevice:

				return DeviceData.read( s, sName );

			// Phone, VMI, EMail and unrecognized codes land here, reaching Debug.fail and
			// returning null.
			default:

				Debug.fail();
				return null;

			}

	}

	public void write( DataOutputStream s ) throws IOException
	{

		s.writeInt( iType );
		s.writeUTF( sName );

	}

	public abstract void write( VSDataOutputStream s );

}
