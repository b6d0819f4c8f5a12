// Stand-in for the Nuance/vCommerce speech SDK: the speaker verification control of a
// NuanceSpeechChannel. Voice models (by key) are kept in the database the descriptor
// sc.PrimarySVDB names (NuanceDatabase), shared by every channel; the handle of a
// database is its index. A key has no model until training ran on it
// (startSVTraining .. stopSVTraining over the utterances recognised meanwhile). The
// stand-in cannot tell voices apart: verification accepts every speaker (score 1.0,
// decision "accepted") and needs no more data once it has one utterance.
package nuance.core.sc;

import vcommerce.core.sc.CoreSpeakerVerificationControl;
import vcommerce.core.util.NonFatalException;
import vcommerce.core.util.RecResult;
import vcommerce.core.util.VCommerceException;
import vcommerce.core.util.VerificationResult;

class NuanceSpeakerVerificationControl implements CoreSpeakerVerificationControl
{
	private static final float fAcceptedScore = 1.0f;

	private NuanceSpeechChannel nsc;

	// training (sTrainKey null when none)
	private int iTrainDB;
	private String sTrainKey;
	private int cTrainUtterances;

	// verification (sVerifyKey null when none)
	private String sVerifyKey;
	private int cVerified;

	// buffering of utterances for a later verifyBufferedData
	private boolean bBuffering;
	private int cBuffered;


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
		cTrainUtterances = 0;
	}


	// saves the model trained on the utterances recognised since startSVTraining
	public synchronized void stopSVTraining() throws VCommerceException
	{
		if( sTrainKey == null )
			throw new NonFatalException( "No speaker verification training" );
		NuanceDatabase.get( iTrainDB ).put( "svmodel", "n_svmodel", sTrainKey, ("" + cTrainUtterances).getBytes() );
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
		cVerified = 0;
	}


	public synchronized void stopVerification()
	{
		sVerifyKey = null;
	}


	public synchronized void ignoreLastSVUtterance()
	{
		if( sTrainKey != null && cTrainUtterances > 0 )
			cTrainUtterances--;
		if( sVerifyKey != null && cVerified > 0 )
			cVerified--;
	}


	public synchronized void startBufferingData()
	{
		bBuffering = true;
		cBuffered = 0;
	}


	public synchronized void stopBufferingData()
	{
		bBuffering = false;
	}


	public synchronized void removeLastBufferedUtterance()
	{
		if( cBuffered > 0 )
			cBuffered--;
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
		cVerified += cBuffered;
		cBuffered = 0;
		RecResult rr = new RecResult();
		rr.setVerificationResult( getResult(cVerified > 0) );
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
		if( sTrainKey != null )
			cTrainUtterances++;
		if( bBuffering )
			cBuffered++;
		if( sVerifyKey != null )
		{
			cVerified++;
			rr.setVerificationResult( getResult(true) );
		}
	}


	private VerificationResult getResult( boolean bHasData )
	{
		VerificationResult vrCumulative = new VerificationResult( fAcceptedScore, null, !bHasData, "accepted" );
		return new VerificationResult( fAcceptedScore, vrCumulative, !bHasData, "accepted" );
	}
}
