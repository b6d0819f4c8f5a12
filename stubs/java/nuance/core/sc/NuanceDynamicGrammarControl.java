// Stand-in for the Nuance/vCommerce speech SDK: the dynamic grammar control of a
// NuanceSpeechChannel. Dynamic grammars (by key, each a list of VoicePhrases) live in
// memory, in databases shared by every channel of the process and named by their
// descriptor (sc.PrimaryDGDB); the handle of a database is its index.
// Enrollment: enrollNewPhrase starts a phrase for a key; each playAndEnrollUtterance
// plays the queued prompts and takes one utterance from the side channel (see
// NuanceSpeechChannel: "UTT enrollment"); an accepted one gives type ENROLLMENT with 0
// clashes and 1, 2, 3, ... consistent utterances; enrollCommitPhrase adds the phrase.
package nuance.core.sc;

import java.util.Hashtable;
import java.util.Vector;

import vcommerce.core.sc.CoreDynamicGrammarControl;
import vcommerce.core.util.EnrollmentResult;
import vcommerce.core.util.NonFatalException;
import vcommerce.core.util.RecResult;
import vcommerce.core.util.VCommerceException;
import vcommerce.core.util.VoicePhrase;

class NuanceDynamicGrammarControl implements CoreDynamicGrammarControl
{
	// databases: descriptor, and key -> Vector of VoicePhrase, at the same index
	private static Vector vDescriptors = new Vector();
	private static Vector vDatabases = new Vector();

	private NuanceSpeechChannel nsc;

	// phrase being enrolled (sEnrollKey null when none)
	private int iEnrollDB;
	private String sEnrollKey;
	private String sEnrollLabel;
	private int cConsistent;


	NuanceDynamicGrammarControl( NuanceSpeechChannel nsc )
	{
		this.nsc = nsc;
	}


	public String getPrimaryDynamicGrammarDatabase()
	{
		return nsc.getParm( "sc.PrimaryDGDB" );
	}


	public int openDynamicGrammarDatabase( String sDatabase )
	{
		synchronized( vDatabases )
		{
			int iDB = vDescriptors.indexOf( sDatabase );
			if( iDB == -1 )
			{
				vDescriptors.addElement( sDatabase );
				vDatabases.addElement( new Hashtable() );
				iDB = vDatabases.size() - 1;
			}
			return iDB;
		}
	}


	// call holding the vDatabases lock
	private static Hashtable getDatabase( int iDB ) throws NonFatalException
	{
		if( iDB < 0 || iDB >= vDatabases.size() )
			throw new NonFatalException( "No dynamic grammar database " + iDB );
		return (Hashtable)vDatabases.elementAt( iDB );
	}


	// call holding the vDatabases lock
	private static Vector getGrammar( int iDB, String sKey ) throws NonFatalException
	{
		Vector v = (Vector)getDatabase( iDB ).get( sKey );
		if( v == null )
			throw new NonFatalException( "No dynamic grammar " + sKey );
		return v;
	}


	public boolean queryDynamicGrammarExists( int iDB, String sKey ) throws VCommerceException
	{
		synchronized( vDatabases )
		{
			return getDatabase( iDB ).containsKey( sKey );
		}
	}


	public void newDynamicGrammar( int iDB, String sKey, boolean bOverwrite ) throws VCommerceException
	{
		synchronized( vDatabases )
		{
			Hashtable ht = getDatabase( iDB );
			if( ht.containsKey(sKey) && !bOverwrite )
				throw new NonFatalException( "Dynamic grammar " + sKey + " exists" );
			ht.put( sKey, new Vector() );
		}
	}


	public void deleteDynamicGrammar( int iDB, String sKey ) throws VCommerceException
	{
		synchronized( vDatabases )
		{
			getGrammar( iDB, sKey );
			getDatabase( iDB ).remove( sKey );
		}
	}


	public void removePhraseFromDynamicGrammar( int iDB, String sKey, String sPhraseID, String sText ) throws VCommerceException
	{
		synchronized( vDatabases )
		{
			Vector v = getGrammar( iDB, sKey );
			int i = findPhrase( v, sPhraseID );
			if( i == -1 )
				throw new NonFatalException( "No phrase " + sPhraseID + " in dynamic grammar " + sKey );
			v.removeElementAt( i );
		}
	}


	//--------------------------------------------
	// queryDynamicGrammarContents
	//
	// One line per phrase (all, or the one with ID sPhraseID):
	// ID, text, format, interpretation and weight, separated by tabs.
	//
	public String queryDynamicGrammarContents( int iDB, String sKey, String sPhraseID ) throws VCommerceException
	{
		synchronized( vDatabases )
		{
			Vector v = getGrammar( iDB, sKey );
			StringBuffer sb = new StringBuffer();
			for( int i = 0; i < v.size(); i++ )
			{
				VoicePhrase vp = (VoicePhrase)v.elementAt( i );
				if( sPhraseID == null || sPhraseID.equals(vp.getPhraseID()) )
					sb.append( vp ).append( '\n' );
			}
			return sb.toString();
		}
	}


	private static int findPhrase( Vector v, String sPhraseID )
	{
		for( int i = 0; i < v.size(); i++ )
		{
			if( ((VoicePhrase)v.elementAt(i)).getPhraseID().equals(sPhraseID) )
				return i;
		}
		return -1;
	}


	//--------------------------------------------
	// enrollNewPhrase
	//
	// sGrammar: the enrollment grammar (JIT); utterances answer its label
	//
	public synchronized void enrollNewPhrase( int iDB, String sKey, String sGrammar ) throws VCommerceException
	{
		synchronized( vDatabases )
		{
			getDatabase( iDB );
		}
		iEnrollDB = iDB;
		sEnrollKey = sKey;
		sEnrollLabel = NuanceSpeechChannel.getGrammarLabel( sGrammar );
		cConsistent = 0;
	}


	//--------------------------------------------
	// playAndEnrollUtterance
	//
	public RecResult playAndEnrollUtterance() throws VCommerceException
	{
		String sLabel;
		synchronized( this )
		{
			if( sEnrollKey == null )
				throw new NonFatalException( "No phrase being enrolled" );
			sLabel = sEnrollLabel;
		}

		RecResult rr = nsc.interpret( nsc.listen(sLabel), sLabel );
		String sType = rr.getString( "type" );
		if( sType.equals("RECOGNITION") || sType.equals("ENROLLMENT") )
		{
			int c;
			synchronized( this )
			{
				c = ++cConsistent;
			}
			rr = new RecResult();
			rr.setResult( sLabel, "ENROLLMENT", null );
			rr.setEnrollmentResult( new EnrollmentResult(0, c) );
		}
		nsc.publishResult( rr );
		return rr;
	}


	public synchronized void enrollAbortPhrase()
	{
		sEnrollKey = null;
	}


	//--------------------------------------------
	// enrollCommitPhrase
	//
	// Adds the phrase being enrolled to its grammar (replacing one with the same ID).
	//
	public synchronized void enrollCommitPhrase( VoicePhrase vp ) throws VCommerceException
	{
		if( sEnrollKey == null || cConsistent == 0 )
			throw new NonFatalException( "No enrolled phrase to commit" );
		synchronized( vDatabases )
		{
			Vector v = getGrammar( iEnrollDB, sEnrollKey );
			int i = findPhrase( v, vp.getPhraseID() );
			if( i == -1 )
				v.addElement( vp );
			else
				v.setElementAt( vp, i );
		}
		sEnrollKey = null;
	}
}
