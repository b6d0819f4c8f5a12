// Stand-in for the Nuance/vCommerce speech SDK: the speaker verification control of a
// NuanceSpeechChannel. Voice models (by key) are kept in the database the descriptor
// sc.PrimarySVDB names (NuanceDatabase), shared by every channel; the handle of a
// database is its index. A key has no model until training ran on it
// (startSVTraining .. stopSVTraining over the utterances recognised meanwhile). A voice
// is an utterance's speaker mark (UTT ... speaker=<name>, see NuanceSpeechChannel), or
// the one unmarked voice; the model keeps the voices it was trained on, a line
// "voice <name>" each. Verification scores the share of the utterances verified that
// are in the model's voices and accepts only when all are ("accepted", else
// "rejected"); it needs no more data once it has one utterance.
package nuance.core.sc;

import java.nio.charset.Charset;
import java.util.Vector;

import vcommerce.core.sc.CoreSpeakerVerificationControl;
import vcommerce.core.util.NonFatalException;
import vcommerce.core.util.RecResult;
import vcommerce.core.util.VCommerceException;
import vcommerce.core.util.VerificationResult;

class NuanceSpeakerVerificationControl implements CoreSpeakerVerificationControl
{
	private static final Charset csUTF8 = Charset.forName( "UTF-8" );
	private static final String sVoiceWord = "voice ";

	private NuanceSpeechChannel nsc;

	// training (sTrainKey null when none)
	private int iTrainDB;
	private String sTrainKey;
	private Vector vTrainVoices = new Vector();

	// verification (sVerifyKey null when none): the model's voices and those verified
	private String sVerifyKey;
	private Vector vModelVoices = new Vector();
	private Vector vVerified = new Vector();

	// buffering of utterances for a later verifyBufferedData
	private boolean bBuffering;
	private Vector vBuffered = new Vector();


	NuanceSpeakerVerificationControl( NuanceSpeechChannel nsc )
	{
		this.nsc = nsc;
	}


	public String getPrimarySVDatabase()
	{
		return nsc.getParm( "sc.PrimarySVDB" );
	}


	public int openSVDatabase( String sDatabase ) throws VCommerceException
	{
		return NuanceDatabase.open( sDatabase );
	}


	// the models stay in the database for the other channels
	public void closeSVDatabase( int iDB ) throws VCommerceException
	{
		NuanceDatabase.get( iDB );
	}


	public boolean querySVModelExists( int iDB, String sKey ) throws VCommerceException
	{
		return NuanceDatabase.get( iDB ).getBytes( "svmodel", "n_svmodel", sKey ) != null;
	}


	public void deleteSVModel( int iDB, String sKey ) throws VCommerceException
	{
		synchronized( NuanceDatabase.get(iDB) )
		{
			if( !querySVModelExists(iDB, sKey) )
				throw new NonFatalException( "No voice model " + sKey );
			NuanceDatabase.get( iDB ).delete( sKey, new String[] { "svmodel", "timestamp" } );
		}
	}


	//////////////////////////////////////////////////////////////
	// Training
	//////////////////////////////////////////////////////////////

	public synchronized void startSVTraining( int iDB, String sKey ) throws VCommerceException
	{
		NuanceDatabase.get( iDB );
		iTrainDB = iDB;
		sTrainKey = sKey;
		vTrainVoices.removeAllElements();
	}


	// saves the model trained on the utterances recognised since startSVTraining
	public synchronized void stopSVTraining() throws VCommerceException
	{
		if( sTrainKey == null )
			throw new NonFatalException( "No speaker verification training" );
		StringBuffer sb = new StringBuffer();
		for( int i = 0; i < vTrainVoices.size(); i++ )
		{
			if( vTrainVoices.indexOf(vTrainVoices.elementAt(i)) == i )
				sb.append( sVoiceWord ).append( vTrainVoices.elementAt(i) ).append( '\n' );
		}
		NuanceDatabase.get( iTrainDB ).put( "svmodel", "n_svmodel", sTrainKey, sb.toString().getBytes(csUTF8) );
		sTrainKey = null;
	}


	public synchronized void abortSVTraining()
	{
		sTrainKey = null;
	}


	//////////////////////////////////////////////////////////////
	// Verification
	//////////////////////////////////////////////////////////////

	public synchronized void startVerification( int iDB, String sKey ) throws VCommerceException
	{
		if( !querySVModelExists(iDB, sKey) )
			throw new NonFatalException( "No voice model " + sKey );
		sVerifyKey = sKey;
		vModelVoices.removeAllElements();
		String[] saLines = new String( NuanceDatabase.get(iDB).getBytes("svmodel", "n_svmodel", sKey), csUTF8 ).split( "\n" );
		for( int i = 0; i < saLines.length; i++ )
		{
			if( saLines[i].startsWith(sVoiceWord) )
				vModelVoices.addElement( saLines[i].substring(sVoiceWord.length()) );
		}
		vVerified.removeAllElements();
	}


	public synchronized void stopVerification()
	{
		sVerifyKey = null;
	}


	public synchronized void ignoreLastSVUtterance()
	{
		if( sTrainKey != null && vTrainVoices.size() > 0 )
			vTrainVoices.removeElementAt( vTrainVoices.size() - 1 );
		if( sVerifyKey != null && vVerified.size() > 0 )
			vVerified.removeElementAt( vVerified.size() - 1 );
	}


	public synchronized void startBufferingData()
	{
		bBuffering = true;
		vBuffered.removeAllElements();
	}


	public synchronized void stopBufferingData()
	{
		bBuffering = false;
	}


	public synchronized void removeLastBufferedUtterance()
	{
		if( vBuffered.size() > 0 )
			vBuffered.removeElementAt( vBuffered.size() - 1 );
	}


	//--------------------------------------------
	// verifyBufferedData
	//
	// Verifies the buffered utterances against the model of the verification started.
	//
	public synchronized RecResult verifyBufferedData() throws VCommerceException
	{
		if( sVerifyKey == null )
			throw new NonFatalException( "No verification started" );
		Vector vNew = (Vector)vBuffered.clone();
		vBuffered.removeAllElements();
		RecResult rr = new RecResult();
		rr.setVerificationResult( verify(vNew) );
		return rr;
	}


	//--------------------------------------------
	// utteranceRecognized
	//
	// Called by the channel for each recognised utterance: it trains, is buffered, or
	// is verified (then rr gets the VerificationResult).
	//
	synchronized void utteranceRecognized( RecResult rr )
	{
		String sVoice = rr.getStringOrDefault( NuanceSpeechChannel.sSpeakerKey, "" );
		if( sTrainKey != null )
			vTrainVoices.addElement( sVoice );
		if( bBuffering )
			vBuffered.addElement( sVoice );
		if( sVerifyKey != null )
		{
			Vector vNew = new Vector();
			vNew.addElement( sVoice );
			rr.setVerificationResult( verify(vNew) );
		}
	}


	// verifies the voices given after those verified before: their result, with the
	// cumulative one
	private VerificationResult verify( Vector vNew )
	{
		vVerified.addAll( vNew );
		return getResult( vNew, getResult(vVerified, null) );
	}


	private VerificationResult getResult( Vector vVoices, VerificationResult vrCumulative )
	{
		int cMatched = 0;
		for( int i = 0; i < vVoices.size(); i++ )
		{
			if( vModelVoices.contains(vVoices.elementAt(i)) )
				cMatched++;
		}
		float fScore = vVoices.size() == 0 ? 0.0f : (float)cMatched / vVoices.size();
		return new VerificationResult( fScore, vrCumulative, vVerified.size() == 0,
			vVoices.size() > 0 && cMatched == vVoices.size() ? "accepted" : "rejected" );
	}
}
