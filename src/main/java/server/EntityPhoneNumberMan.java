package server;

import java.util.Hashtable;

import util.StringHash;

////////////////////////////////////////////////////////////////////////////////
//
// EntityPhoneNumberMan
//
// Used to remember previously assigned entity phone numbers
//
////////////////////////////////////////////////////////////////////////////////

class EntityPhoneNumberMan

{

// Dependent data
	
	private Server s;

	private Hashtable ht;

// Constructor

	public EntityPhoneNumberMan( Server s_p ) 
	
	{

		s = s_p;
		ht = new Hashtable( 10000 );
		// This also updates the static prefix used by isEntityPhoneNo.
		sPrefix = s.getConfig().getEntityPhoneNoPrefix(sDefaultPrefix);

	}
	
// Public init methods
	
	public void add( String sName )
	
	{
			
		// The table is keyed by phone number. Two names with the same hash share one key, and the
		// later one replaces the earlier.
		ht.put( getPhoneNo(sName), sName );
	
	}
	
	public void remove( String sName )
	
	{
		
		ht.remove( getPhoneNo(sName) );
		
	}
		
// Instance method
	
	public String getPhoneNo( String sName )
	
	{
	
		String sPhoneNo = getPhoneNo( sName, s.getConfig() );

		return sPhoneNo;
	
	}
// Entity query methods

	private static StringHash sh = new StringHash();
	
	private static final String sDefaultPrefix = "90";
	
	private static String sPrefix = sDefaultPrefix;
	
	public static String getPhoneNo( String sName, ServerConfig sc )
	
	{
		
// Prepend the entity key prefix digits to a 12-digit hash of the name.
		
		return sc.getEntityPhoneNoPrefix(sDefaultPrefix) + getPhoneHash( sName );

	}
	
	public Entity getEntityWithPhoneNo( String sPhoneNo )
	
	{

		String sName = (String) ht.get( sPhoneNo );
		
		if ( sName == null ) 
		
			return null;
			
		else
		 
			 return Entity.getEntity( s, sName );

	}

	public static boolean isEntityPhoneNo( String sPhoneNo )
	
	{
	
		// This uses the prefix cached at construction. With prefix "90" a match is exactly 14
		// characters long.
		return sPhoneNo.startsWith( sPrefix ) && sPhoneNo.length() == sPrefix.length() + 12;
	
	}
	
// Class method
	
	private static String getPhoneHash( String sName )
	
	{

		byte[] by = sName.getBytes();

		long iRight = sh.hash( by, 0 );
		// The second hash is seeded with the first. The result must fit in 12 digits for
		// isEntityPhoneNo to accept it.
		long iLeft = sh.hash( by, iRight );
		
		String sHash = "" + ( (iLeft<<7) | iRight );
		
		// pad with leading zeros to at least 12 digits
		while ( sHash.length() < 12 )
		
			sHash = "0" + sHash;

		return sHash;
		
	}

}
