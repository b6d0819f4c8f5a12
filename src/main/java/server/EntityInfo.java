/*
 * Pairs an entity's key-value attributes with its file information and moves both over a data
 * stream. write emits the KVSet before the FileInfoSet and read consumes them in that order, so
 * the two methods must change together.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class EntityInfo
{

	public KVSet kvsEntity;
	
	public FileInfoSet fis;

	public EntityInfo( KVSet kvsEntity_p, FileInfoSet fis_p ) 
	
	{
	
		kvsEntity = kvsEntity_p;
		fis = fis_p;
		
	}
	
	public EntityInfo()
	
	{

		this( new KVSet(), new FileInfoSet() );

	}
	
	public void write( DataOutputStream s ) throws IOException
		
	{
	
		kvsEntity.write( s );
		fis.write( s );
			
	}
	
	public static EntityInfo read( DataInputStream s ) throws IOException
	
	{
		
		KVSet kvsEntity = KVSet.read( s );
		FileInfoSet fis = FileInfoSet.read( s );
		
		return new EntityInfo( kvsEntity, fis );
		
	}

}
