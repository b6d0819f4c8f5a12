// Stand-in for the Nuance/vCommerce speech SDK: the dynamic grammar control of a
// NuanceSpeechChannel. Dynamic grammars (by key, each a list of phrases) are kept in the
// database the descriptor sc.PrimaryDGDB names (NuanceDatabase), shared by every channel;
// the handle of a database is its index.
// Enrollment: enrollNewPhrase starts a phrase for a key; each playAndEnrollUtterance
// plays the queued prompts and takes one utterance from the side channel (see
// NuanceSpeechChannel: "UTT enrollment"); an accepted one gives type ENROLLMENT with 0
// clashes and, as its consistent utterances, the count of the phrase's utterances so far
// that say what it says (its slots, e.g. UTT enrollment name="Mary Jones"; none when
// unmarked): 1, 2, 3, ... while they all say the same; enrollCommitPhrase adds the phrase.
package nuance.core.sc;

import java.nio.charset.Charset;
import java.util.Vector;

import vcommerce.core.sc.CoreDynamicGrammarControl;
import vcommerce.core.util.EnrollmentResult;
import vcommerce.core.util.NonFatalException;
import vcommerce.core.util.RecResult;
import vcommerce.core.util.VCommerceException;
import vcommerce.core.util.VoicePhrase;

class NuanceDynamicGrammarControl implements CoreDynamicGrammarControl
{
	private static final Charset csUTF8 = Charset.forName( "UTF-8" );

	private NuanceSpeechChannel nsc;

	// phrase being enrolled (sEnrollKey null when none)
	private int iEnrollDB;
	private String sEnrollKey;
	private String sEnrollLabel;
	private Vector vSaid;       // what each utterance of the phrase said


	NuanceDynamicGrammarControl( NuanceSpeechChannel nsc )
	{
		this.nsc = nsc;
	}


	public String getPrimaryDynamicGrammarDatabase()
	{
		return nsc.getParm( "sc.PrimaryDGDB" );
	}


	public int openDynamicGrammarDatabase( String sDatabase ) throws VCommerceException
	{
		return NuanceDatabase.open( sDatabase );
	}


	// the phrases of the grammar of the key, one line each, or null when there is no grammar
	private static String getContents( int iDB, String sKey ) throws VCommerceException
	{
		byte[] by = NuanceDatabase.get( iDB ).getBytes( "src", "n_source", sKey );
		return by == null ? null : new String( by, csUTF8 );
	}


	private static String getGrammar( int iDB, String sKey ) throws VCommerceException
	{
		String s = getContents( iDB, sKey );
		if( s == null )
			throw new NonFatalException( "No dynamic grammar " + sKey );
		return s;
	}


	// stores the grammar's phrases as its source and its "compiled" form
	private static void putGrammar( int iDB, String sKey, String sContents ) throws VCommerceException
	{
		NuanceDatabase db = NuanceDatabase.get( iDB );
		db.put( "src", "n_source", sKey, sContents.getBytes(csUTF8) );
		db.put( "bin", "n_binary", sKey, sContents.getBytes(csUTF8) );
	}


	// the contents without the line of the phrase ID given
	private static String removePhrase( String sContents, String sPhraseID )
	{
		StringBuffer sb = new StringBuffer();
		String[] saLines = sContents.split( "\n" );
		for( int i = 0; i < saLines.length; i++ )
		{
			if( !saLines[i].equals("") && !saLines[i].startsWith(sPhraseID + "\t") )
				sb.append( saLines[i] ).append( '\n' );
		}
		return sb.toString();
	}


	public boolean queryDynamicGrammarExists( int iDB, String sKey ) throws VCommerceException
	{
		return getContents( iDB, sKey ) != null;
	}


	public void newDynamicGrammar( int iDB, String sKey, boolean bOverwrite ) throws VCommerceException
	{
		synchronized( NuanceDatabase.get(iDB) )
		{
			if( getContents(iDB, sKey) != null && !bOverwrite )
				throw new NonFatalException( "Dynamic grammar " + sKey + " exists" );
			putGrammar( iDB, sKey, "" );
		}
	}


	public void deleteDynamicGrammar( int iDB, String sKey ) throws VCommerceException
	{
		synchronized( NuanceDatabase.get(iDB) )
		{
			getGrammar( iDB, sKey );
			NuanceDatabase.get( iDB ).delete( sKey, new String[] { "src", "bin", "timestamp" } );
		}
	}


	public void removePhraseFromDynamicGrammar( int iDB, String sKey, String sPhraseID, String sText ) throws VCommerceException
	{
		synchronized( NuanceDatabase.get(iDB) )
		{
			String s = getGrammar( iDB, sKey );
			String sRemoved = removePhrase( s, sPhraseID );
			if( sRemoved.length() == s.length() )
				throw new NonFatalException( "No phrase " + sPhraseID + " in dynamic grammar " + sKey );
			putGrammar( iDB, sKey, sRemoved );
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
		String s = getGrammar( iDB, sKey );
		StringBuffer sb = new StringBuffer();
		String[] saLines = s.split( "\n" );
		for( int i = 0; i < saLines.length; i++ )
		{
			if( !saLines[i].equals("") && (sPhraseID == null || saLines[i].startsWith(sPhraseID + "\t")) )
				sb.append( saLines[i] ).append( '\n' );
		}
		return sb.toString();
	}


	//--------------------------------------------
	// enrollNewPhrase
	//
	// sGrammar: the enrollment grammar (JIT); utterances answer its label
	//
	public synchronized void enrollNewPhrase( int iDB, String sKey, String sGrammar ) throws VCommerceException
	{
		NuanceDatabase.get( iDB );
		iEnrollDB = iDB;
		sEnrollKey = sKey;
		sEnrollLabel = NuanceSpeechChannel.getGrammarLabel( sGrammar );
		vSaid = new Vector();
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
			String sSaid = rr.getNumResults() > 0 ? rr.getSingleResult(0).getInterpretation(0).getSlots().toString() : "";
			int c = 0;
			synchronized( this )
			{
				vSaid.addElement( sSaid );
				for( int i = 0; i < vSaid.size(); i++ )
				{
					if( vSaid.elementAt(i).equals(sSaid) )
						c++;
				}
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
		if( sEnrollKey == null || vSaid.size() == 0 )
			throw new NonFatalException( "No enrolled phrase to commit" );
		synchronized( NuanceDatabase.get(iEnrollDB) )
		{
			String s = getGrammar( iEnrollDB, sEnrollKey );
			putGrammar( iEnrollDB, sEnrollKey, removePhrase(s, vp.getPhraseID()) + vp + "\n" );
		}
		sEnrollKey = null;
	}
}
