// Stand-in for the Nuance/vCommerce speech SDK: the database where the recogniser keeps its
// dynamic grammars (class dgdb) and voice models (class svdb), as the real one does, so that
// the server reads and writes them there too (DB.writeDynamicGrammar, readVoiceprint, ...).
// A descriptor names it: "provider=vocera,server=<data source>,name=<database>,
// auth=<user>:<password>,format=longraw,class=<dgdb|svdb>". The data source is the MySQL
// server the server's own database is on (the JDBC URL VOCERA_DB_URL, by default
// jdbc:mysql://localhost:3306/...). Each entry is kept by key in the tables
// <class>_<part>__<database>: dgdb_src, dgdb_bin and dgdb_timestamp (a grammar's phrases,
// one line each: ID, text, format, interpretation and weight, separated by tabs; the
// "compiled" grammar, the same text; the time of its last change), svdb_svmodel and
// svdb_timestamp (a voice model: the count of its training utterances; its time).
package nuance.core.sc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import vcommerce.core.util.FatalException;
import vcommerce.core.util.VCommerceException;

class NuanceDatabase
{
	private static final String sDefaultURL = "jdbc:mysql://localhost:3306/";

	// databases opened, by descriptor; their handle is their index
	private static Vector vDescriptors = new Vector();
	private static Vector vDatabases = new Vector();

	private Connection con;
	private String sClass;
	private String sName;


	//--------------------------------------------
	// open
	//
	// Returns the handle of the database of the descriptor given, connecting at its first use.
	//
	static int open( String sDescriptor ) throws VCommerceException
	{
		synchronized( vDatabases )
		{
			int iDB = vDescriptors.indexOf( sDescriptor );
			if( iDB == -1 )
			{
				vDatabases.addElement( new NuanceDatabase(sDescriptor) );
				vDescriptors.addElement( sDescriptor );
				iDB = vDatabases.size() - 1;
			}
			return iDB;
		}
	}


	static NuanceDatabase get( int iDB ) throws VCommerceException
	{
		synchronized( vDatabases )
		{
			if( iDB < 0 || iDB >= vDatabases.size() )
				throw new FatalException( "No database " + iDB );
			return (NuanceDatabase)vDatabases.elementAt( iDB );
		}
	}


	private NuanceDatabase( String sDescriptor ) throws VCommerceException
	{
		Hashtable ht = new Hashtable();
		String[] sa = sDescriptor.split( "," );
		for( int i = 0; i < sa.length; i++ )
		{
			int iEquals = sa[i].indexOf( '=' );
			if( iEquals > 0 )
				ht.put( sa[i].substring(0, iEquals), sa[i].substring(iEquals + 1) );
		}
		sClass = (String)ht.get( "class" );
		sName = (String)ht.get( "name" );
		String sAuth = (String)ht.get( "auth" );
		if( sClass == null || sName == null || sAuth == null || sAuth.indexOf(':') == -1 )
			throw new FatalException( "Database descriptor without class, name or auth" );

		String sURL = System.getenv( "VOCERA_DB_URL" );
		sURL = sURL == null || sURL.equals("") ? sDefaultURL : sURL.substring( 0, sURL.lastIndexOf('/') + 1 );
		Properties p = new Properties();
		p.setProperty( "user", sAuth.substring(0, sAuth.indexOf(':')) );
		p.setProperty( "password", sAuth.substring(sAuth.indexOf(':') + 1) );
		try
		{
			con = DriverManager.getConnection( sURL + sName, p );
		}
		catch( SQLException e )
		{
			throw new FatalException( "Cannot connect to database " + sName + ": " + e.getMessage() );
		}
	}


	private String getTable( String sPart )
	{
		return sClass + "_" + sPart + "__" + sName;
	}


	//--------------------------------------------
	// getBytes
	//
	// The column of the entry of the key in the table of the part given, or null when none.
	//
	synchronized byte[] getBytes( String sPart, String sColumn, String sKey ) throws VCommerceException
	{
		try
		{
			PreparedStatement ps = con.prepareStatement( "select " + sColumn + " from " + getTable(sPart) + " where nuance_key = ?" );
			ps.setString( 1, sKey );
			ResultSet rs = ps.executeQuery();
			byte[] by = rs.next() ? rs.getBytes(1) : null;
			ps.close();
			return by;
		}
		catch( SQLException e )
		{
			throw new FatalException( "Database " + sName + ": " + e.getMessage() );
		}
	}


	//--------------------------------------------
	// put
	//
	// Replaces the entry of the key: its contents in the part given and its time stamp now.
	//
	synchronized void put( String sPart, String sColumn, String sKey, byte[] by ) throws VCommerceException
	{
		delete( sKey, new String[] { sPart, "timestamp" } );
		try
		{
			PreparedStatement ps = con.prepareStatement( "insert into " + getTable(sPart) + " (nuance_key, " + sColumn + ") values (?, ?)" );
			ps.setString( 1, sKey );
			ps.setBytes( 2, by );
			ps.executeUpdate();
			ps.close();
			ps = con.prepareStatement( "insert into " + getTable("timestamp") + " (nuance_key, time_stamp) values (?, ?)" );
			ps.setString( 1, sKey );
			ps.setLong( 2, System.currentTimeMillis() );
			ps.executeUpdate();
			ps.close();
		}
		catch( SQLException e )
		{
			throw new FatalException( "Database " + sName + ": " + e.getMessage() );
		}
	}


	// deletes the entries of the key in the tables of the parts given
	synchronized void delete( String sKey, String[] saParts ) throws VCommerceException
	{
		try
		{
			for( int i = 0; i < saParts.length; i++ )
			{
				PreparedStatement ps = con.prepareStatement( "delete from " + getTable(saParts[i]) + " where nuance_key = ?" );
				ps.setString( 1, sKey );
				ps.executeUpdate();
				ps.close();
			}
		}
		catch( SQLException e )
		{
			throw new FatalException( "Database " + sName + ": " + e.getMessage() );
		}
	}
}
