/*
 * Wraps one speech-recognition channel per port and turns server requests into calls on that
 * channel and its helpers. Those requests cover prompt playback, recognition, recording, phrase
 * enrollment and speaker verification, served by the channel's prompt player, grammar control and
 * verification control. The constructor builds the channel from start-up arguments taken from the
 * configuration. It registers a Listener whose playback events feed the AbortMan or are posted to
 * the server as SpeechEvents for the current call state. Per-call setup goes through setParty, and
 * blocking requests end with am.endOp. Static methods reach the shared grammar and voiceprint
 * databases through the one port stored by setUtilityPort.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import nuance.core.sc.NuanceSpeechChannel;

import util.Util;

import vcommerce.core.sc.CoreDynamicGrammarControl;
import vcommerce.core.sc.CorePromptPlayer;
import vcommerce.core.sc.CoreSpeakerVerificationControl;
import vcommerce.core.sc.PlaybackStartedEvent;
import vcommerce.core.sc.PlaybackStoppedEvent;
import vcommerce.core.sc.SpeechChannelListener;
import vcommerce.core.util.AbortException;
import vcommerce.core.util.FatalException;
import vcommerce.core.util.NonFatalException;
import vcommerce.core.util.RecResult;
import vcommerce.core.util.RecordResult;
import vcommerce.core.util.VCommerceException;
import vcommerce.core.util.VoicePhrase;

public class SpeechPort 
{
	/**
	 * Port behind every static grammar and voiceprint method; they dereference it directly, so
	 * setUtilityPort must run before any of them.
	 */
	private static SpeechPort sp;

	// Constants
	private static final long cMinExceptionIntervalMillis = 1000;

	// General
	private SpeechPort spNext;								// list of SpeechPort objects in repository
	private Server s;
	private ServerConfig sc;
	private int iSpeechPortNo;								// index into repository
	private String sSpeechPortNo;							// string version for logging
	private SpeechCMState cs;								// current call state
	private NuanceSpeechChannel nsc;						// nuance connection to jsc
	private CorePromptPlayer pp;							// prompt player
	private CoreDynamicGrammarControl	dgc;				// dynamic grammar control
	private int iDB;										// primary database handle
	private CoreSpeakerVerificationControl svc;				// speaker verification control
	private int iSVDB;										// SV database handle
	/**
	 * Tracks the threads and abort requests of running operations; it is reinitialized on each
	 * setState and told when each blocking request ends.
	 */
	private AbortMan am;
	/**
	 * Mirrors client.WriteWaveforms; call-log, state and TCP logging are all skipped while this is
	 * false.
	 */
	private boolean bLogging;
	/**
	 * Last voice sent as tts.ResourceName; starts empty, so the first different voice is pushed to
	 * the channel.
	 */
	private String sTTSVoice;
	private PartyInfo pi;									// preacquired info about party for prompt streaming
	private int iIPPortNo;									// jsc channel number & UDP base port number
	private boolean bTCPGenie;								// true if TCP Genie to connect to wav player
	private int iSession;									// current session number for logging
	private long iAllocTime;								// last time SpeechPort was allocated to a call segment
	/**
	 * Starts at 0, so the first non-fatal exception always falls outside the minimum interval.
	 */
	private long iNonFatalExceptionTime;					// last time we returned a RecResult with a non-fatal exception

	// Speech events (must be consistent with JSC values)
	private static final String[] saSpeechEvents = { 
		 "",
		 "COMPLETED", 
		 "BARGE_IN",
		 "NO_SPEECH_TIMEOUT",
		 "TOO_MUCH_SPEECH_TIMEOUT",
		 "DTMF_DETECTED",
		 "BARGED_IN"
	};
	/**
	 * Written in place of the database password when exception text is logged.
	 */
	private static final String sPasswordMask = "******";
	// SpeechEvent codes, indexed like saSpeechEvents ("BARGED_IN" maps to the same code as "BARGE_IN")
	private static final int[] 	iSpeechEvents = {
		0,
		1,
		2,
		3,
		4,
		5,
		2
	};	

	//--------------------------------------------
	// SpeechPort
	//
	public SpeechPort( Server s, int iSpeechPortNo )
	{
		this.s = s;
		// Config must be read first: the UDP port math and createSpeechChannel both depend on it.
		sc = s.getConfig();
		this.iSpeechPortNo = iSpeechPortNo;
		sSpeechPortNo = "" + iSpeechPortNo;
		am = new AbortMan( this );
		sTTSVoice = "";
		// Each port gets its own UDP base port, e.g. a base of 5000 and port 3 give 5003, which
		// getArgs passes as the receive port.
		iIPPortNo = sc.getBaseSpeechPortNo() + iSpeechPortNo;
		// Runs last because getArgs reads sSpeechPortNo and iIPPortNo, and the listener it
		// registers calls back into am.
		createSpeechChannel(iSpeechPortNo);
	}


	//----------------------------------------------
	// setUtilityPort
	//
	public static void setUtilityPort(SpeechPort sp)
	{
		// Replacing this switches the port used by every static database method at once.
		SpeechPort.sp = sp;
	}
	

	//----------------------------------------------
	// getNext
	//
	public SpeechPort getNext()
	{
		return spNext;
	}


	//----------------------------------------------
	// setNext
	//
	public void setNext( SpeechPort spNext )
	{
		this.spNext = spNext;
	}


	//----------------------------------------------
	// setAllocTime
	//
	public void setAllocTime( long iAllocTime )
	{
		this.iAllocTime = iAllocTime;
	}


	//----------------------------------------------
	// getAllocTime
	//
	public long getAllocTime()
	{
		return iAllocTime;
	}


	//----------------------------------------------
	// setSession
	//
	public void setSession( int iSession )
	{
		this.iSession = iSession;
	}


	//----------------------------------------------
	// getSession
	//
	public int getSession()
	{
		return iSession;
	}


	//----------------------------------------------
	// setCallState
	//
	public void setCallState( SpeechCMState cs )
	{
		this.cs = cs;
	}


	//-------------------------------------------------------------
	// getPasswordMaskedText
	//
	// This method will look for the given unMasked string in the sText and replace 
	// it with the password mask - star string.
	//
	private static String getPasswordMaskedText(String sText, String sUnMasked)
	{
		// Delegates to Util.replaceString to put the six-star mask wherever the unmasked text
		// appears.
		return Util.replaceString(sText, sUnMasked, sPasswordMask);
	}


	//-----------------------------------------------
	// createSpeechChannel
	//
	private void createSpeechChannel( int iSpeechPortNo )
	{
		nsc = null;
		try
		{
			// Builds the channel from the derived arguments, then takes its grammar control and
			// prompt player and opens the primary grammar database; iDB is the handle every
			// dynamic-grammar call passes.
			nsc = new NuanceSpeechChannel( getArgs(iSpeechPortNo) );
			dgc = nsc.getDynamicGrammarControl();
			pp = nsc.getPromptPlayer();
			iDB = dgc.openDynamicGrammarDatabase( dgc.getPrimaryDynamicGrammarDatabase() );
		}
		catch( Exception e )
		{
			// When we open a database, the string returned by the Exception message
			// has all the database attributes in it described above the method 
			// getDBDesc()(like password, name, authentication etc). This might be
			// seen publicly. So, we clear the password in the error message first
			// before logging it.
			
			String sMaskedExceptionMessage = getPasswordMaskedText(e.getMessage(), PKCrypto.getDBPassword());
						
			Debug.fail("Exception in constructing NuanceSpeechChannel" + sMaskedExceptionMessage);
		}
		
	
		// Speaker verification is set up in its own try so its failure is reported separately;
		// iSVDB is the handle every verification and voiceprint call passes.
		try
		{
			svc = nsc.getSpeakerVerificationControl();
			iSVDB = svc.openSVDatabase( svc.getPrimarySVDatabase() );
		}
		catch( Exception e )
		{
			Debug.fail("Exception in getting speakerVerificationControl or opening SVDatabase",e);
		}
		
		// setup listener 
		nsc.getListeners().add( new Listener(this) );
	}
	


	//------------------------------------------------------
	// getArgs
	//
	private String[] getArgs( int iSpeechPort ) throws Exception
	{
		// Declare
		StringSet ssArgs = new StringSet();

		// Package directories for special grammars, NLU grammars and wavetables
		addPackageArgs(s, ssArgs);
		
		// RIFF format with MS-PCM audio content (required for re-enrollment)
		ssArgs.addMulti("wavout.FileFormat=riff");
		ssArgs.addMulti("audio.Format=8k-16bit-linear");
	
		// NBest (number of n-best results to return)
		ssArgs.addMulti("rec.DoNBest=" + (sc.isDoNBest() ? "TRUE" : "FALSE"));
		// The n-best count from configuration is passed even when DoNBest is FALSE.
		ssArgs.addMulti("rec.NumNBest=" + sc.getMaxResults());
	
		// Maximum number of interpretations (semantic results)
		ssArgs.addMulti("rec.MaxNumInterpretations=25");

		
		// Confidence threshold
		ssArgs.addMulti("rec.ConfidenceRejectionThreshold=" + sc.getConfidenceRejectionThreshold() );

	
		// Server port 
		ssArgs.addMulti("audio.Provider=vocera");
		// The device name is the port number and the receive port is base plus port, so every port
		// listens on its own UDP port.
		ssArgs.addMulti("audio.Device=" + sSpeechPortNo);
		ssArgs.addMulti("audio.vocera.UDPReceivePort=" + getIPPortNo());
		ssArgs.addMulti("audio.vocera.PacketsPerChunk=" + sc.getCountPacketsPerChunk());
	
		// Barge-in is on at start-up; setRecParms overrides it per request from RecParms.bBargeIn.
		ssArgs.addMulti("client.AllowBargeIn=TRUE");
		
		// Speaker verification and dynamic grammar database references
		ssArgs.addMulti( "sc.PrimarySVDB=" + getSVDBDesc() );
		// The grammar database and the engine context share one descriptor, which differs from the
		// SV descriptor only in its class; both carry the database password.
		ssArgs.addMulti( "sc.PrimaryDGDB=" + getDBDesc() );
		ssArgs.addMulti( "egr.dgdb.context=" + getDBDesc() );
	
		// Tell client whether to write utterance files
		ssArgs.addMulti("behavior.calllog.PF4All=" + sc.getRecordUtterancesFactor());
		// Only the PF4All factor comes from configuration; the per-call, reject, confidence and
		// grammar factors are fixed.
		ssArgs.addMulti("behavior.calllog.PF4Call=0");
		ssArgs.addMulti("behavior.calllog.PF4Rejects=0");
		ssArgs.addMulti("behavior.calllog.PF4Confidence=0,100");
		ssArgs.addMulti("behavior.calllog.PF4Grammar=0,XXX");
		ssArgs.addMulti("config.MinDiskMB=" + sc.getMinFreeDiskRecordUtterances());
	
		// TTS Cache  (specify 200Mb Cache)
		ssArgs.addMulti("config.EGRCacheMB=200");
	
		// Use Vocera logging for call log subdirectory
		ssArgs.addMulti("behavior.calllog.ProgramName=Vocera");
	
		// Prevent nonsense responses
		ssArgs.addMulti("egr.Backoff=<special:roadblock>");
	
		// max pronunciation variants to record in compiled enrollment
		ssArgs.addMulti("pron.MaxProns=5");
		
		// use RecClient grammar compiler before loading (needed to load PCF grammars)
		if( sc.isNuanceRecClient() )
			ssArgs.addMulti( "config.RecClientPort=9200" );

		// use dynamic algorithm for selecting processing parameters
		if( sc.isDynamicAccuracy() )
			ssArgs.addMulti( "rec.DynamicParameters=TRUE" );
		
		// Only ports numbered below the trace channel count get engine log files, each prefixed
		// with the port; e.g. with a count of 2, ports 0 and 1 log, and port 2 gets
		// WriteWaveforms=FALSE instead.
		if( iSpeechPort < sc.getNuanceTraceChannels() )
		{
			ssArgs.addMulti( "config.LoggingLevel=" + sc.getNuanceLoggingLevel() );
			ssArgs.addMulti( "config.LogFileRootDir=/nuance-logs" );
			ssArgs.addMulti( "config.LogFileNamePrefix=jsc-" + iSpeechPort );
		}
		else				// we have better things to do than wait for Nuance disk writes
			ssArgs.addMulti("client.WriteWaveforms=FALSE");
			
		// audio provider settings
		if( sc.isTCPAudioProvider() )
		{
			// TCP mode also passes the prebuffering amount; the UDP path sets only the flag.
			ssArgs.addMulti("audio.vocera.TCPEnabled=TRUE");
			ssArgs.addMulti("audio.vocera.Prebuffering=" + sc.getAudioProviderPrebuffering());
		}
		else
		{
			ssArgs.addMulti("audio.vocera.TCPEnabled=FALSE");
		}
		ssArgs.addMulti("audio.vocera.LogLevel=" + sc.getAudioProviderLogLevel() );
	
		// Converted to the array form the channel constructor takes.
		return ssArgs.toArray();
	}


	//--------------------------------------------------------------
	// getDBDesc
	//
	public static String getDBDesc()
	{
		// Builds the grammar database descriptor from the host-derived data source and the
		// clear-text password; createSpeechChannel masks that password in exception messages.
		return "provider=vocera,server=" + getDataSource() + 
										",name=nuance,auth=nuance:" + getDBPassword() + 
										",format=longraw,class=dgdb";
	}


	//--------------------------------------------
	// getSVDBDesc
	//
	public static String getSVDBDesc()
	{
		// Same layout as getDBDesc except class=svdb, so both databases share server, name and
		// credentials.
		return "provider=vocera,server=" + getDataSource() + 
						   				",name=nuance,auth=nuance:" + getDBPassword() + 
						   				",format=longraw,class=svdb";
	}


	//-------------------------------------------
	// getDBPassword
	//
	private static String getDBPassword()
	{
		return PKCrypto.getDBPassword();
	}


	//---------------------------------------------
	// getDataSource
	//
	public static String getDataSource()
	{
		// The data source name is the host name behind a fixed prefix, so each host addresses its
		// own database.
		return "nuance-" + NetworkMan.getHostName();
	}

	
	//------------------------------------------------
	// addPackageArgs
	//
	private void addPackageArgs( Server s, StringSet ssArgs )
	{
		// Each locale package contributes a flag entry followed by its package path under the
		// engine home; the two addMulti calls must stay in this order.
		StringSet ssPackages = s.getLocaleMan().getPackages();
		for( int i=0; i < ssPackages.size(); i++ )
		{
			ssArgs.addMulti("-package");
			ssArgs.addMulti(ServerConfig.getNuanceHome() + "/java/data/" + ssPackages.elementAt(i) + "/package");
		}
	}


	//---------------------------------------------
	// close
	//
	public void close()
	{
		// Each teardown step has its own try, so a failure in abort or in closing the SV database
		// still lets the channel close; failures are only logged.
		try
		{
			// Aborts first so any running operation ends before its database and channel are
			// closed.
			nsc.abort("");
		}
		catch( Exception e )
		{
			logDetail( "Exception in nsc.abort() while closing SpeechPort. Exception=" + e.getMessage() );
		}

		try
		{
			svc.closeSVDatabase(iSVDB);
		}
		catch( Exception e )
		{
			logDetail( "Exception in svc.closeSVDatabase() while closing SpeechPort. Exception=" + e.getMessage() );
		}

		try
		{
			nsc.close();
		}
		catch( Exception e )
		{
			logDetail( "Exception in nsc.close() while closing SpeechPort. Exception=" + e.getMessage() );
		}
	}

	
	// set party for future calls - useful when streaming prompts
	public void setParty( Party p )
	{
		// Prompt path and voice are set first, then setState, which resets the channel; logging
		// must be set before startCallLog checks bLogging and reads the party through the new
		// state.
		setPromptPath( p.getPromptPath() );
		setTTSVoice( p.getVoice() );
		setState( (SpeechCMState)p.getState() );
		// Logging is on when the party records utterances or the state is an SRT run.
		setLogging( p.isRecordUtterances() || p.getState().isSRT() );
		startCallLog();
		
		// bTCPGenie needs both a TCP audio provider and a TCP genie party; the channel flag is
		// re-sent on every setParty.
		bTCPGenie = sc.isTCPAudioProvider() && p != null && p.isTCPGenie();
		setParm( "audio.vocera.TCP", bTCPGenie ? "true" : "false" );
		
		// This snapshot is what appendTo receives when prompts are streamed.
		pi = new PartyInfo(p);
	}
	
		
	// setPromptPath
	public void setPromptPath( String[] sUserPromptPath )
	{
		// Clears first so a previous party's entries never remain; new entries are appended in
		// array order.
		pp.clearPromptPath();
		for ( int i = 0; i < sUserPromptPath.length; ++i )
			pp.appendToPromptPath( sUserPromptPath[i] );
	}
	
	
	public void setTTSVoice( String sTTSVoice )
	{
		// Sends tts.ResourceName only when the voice changes; a null argument throws here.
		if( !sTTSVoice.equals(this.sTTSVoice) )
		{
			this.sTTSVoice = sTTSVoice;
			setParm( "tts.ResourceName", sTTSVoice );
		}
	}
	
	
	// getServer
	public Server getServer()
	{
		return s;
	}
	
	
	// getParty
	public Party getParty()
	{
		// Null until a call state is set, so logDetail passes a null party before that.
		return cs == null ? null : cs.getParty();
	}
	
	
	// getSpeechPortNo
	public int getSpeechPortNo()
	{
		return iSpeechPortNo;
	}
	
	
	// getSessionNo
	public int getSessionNo()
	{
		return iSession;
	}
	
	
	// setState()
	public void setState( SpeechCMState cs )
	{
		// A new state reinitializes the abort manager and resets the audio channel, so each call
		// segment starts from both in a reset condition.
		this.cs = cs;
		am.init();
		resetChannel();
	}
	

	// getDynamicGrammarControl
	public CoreDynamicGrammarControl getDynamicGrammarControl()
	{
		return dgc;
	}

	
	/////////////////////////////////////////////////////////
	// Thread-related methods
	//////////////////////////////////////////////////////////////

	// threadStarted - caller created a thread running speech operation
	public void threadStarted()
	{
		// These three thread calls only forward to AbortMan.
		am.threadStarted();
	}


	// threadBegun - thread has entered new posix environment
	public void threadBegun()
	{
		am.threadBegun();
	}
	

	// threadEnded - thread has ended, about to call endOp()
	public void threadEnded()
	{
		am.threadEnded();
	}


	////////////////////////////////////////////////////////////////
	// requests
	/////////////////////////////////////////////////////////

	// playPrompt
	public void playPrompt(Prompt p)
	{
		logDetail( "Entering SpeechPort.playPrompt()" );
		try
		{
			// Queues the prompt, then plays it at once, rather than waiting for a later
			// recognition call as appendPrompt does.
			p.appendTo( pp, pi );
			pp.play( false );
		}
		catch( AbortException e )
		{
			logDetail( "SpeechPort.playPrompt() aborted");
		}
		catch( NonFatalException e )
		{
			logDetail( "Non-fatal exception in playPrompt.  Resetting channel" );
			// A non-fatal failure resets the channel before its next use; aborts are only logged.
			resetChannel();
		}
		catch( VCommerceException e )
		{
			Debug.fail(e);
		}
		
		logDetail( "Leaving SpeechPort.playPrompt()" );
	}
	

	// appendPrompt -- cumulative until circular buffer full
	public void appendPrompt(Prompt p)
	{
		try
		{
			// Only queues onto the prompt player; nothing here starts playback.
			p.appendTo( pp, pi );
		}
		catch( VCommerceException e )
		{
			Debug.fail(e);
		}
	}
	
	
	// playAndRecognize - cumulative -- resets when buffer full, or when playPrompt called
	public RecResult playAndRecognize( String sGrammar, RecParms rp )
	{
		logDetail( "Entering SpeechPort.playAndRecognize()" );
		
		// SRT runs take parameters and audio source from the SRT settings, so rp is ignored then.
		if( isSRT() )	
			setSRTRecParms();
		else
			setRecParms(rp);				// changing rec parm resets buffer
		
		// Stays null when the operation is aborted, so callers must handle a null result.
		RecResult rr = null;
		try
		{
			rr = nsc.playAndRecognize( sGrammar );
		}
		catch( AbortException e )
		{
			logDetail( "SpeechPort.playAndRecognize() aborted" );
		}
		catch (NonFatalException e )
		{
			// Non-fatal failures become a REJECTED result after a channel reset.
			rr = getNonFatalExceptionResult( e );
		}
		catch( Exception e )
		{
			Debug.fail( e );
		}
		
		// endOp runs after every handled outcome, abort included.
		am.endOp();
		logDetail( "Leaving SpeechPort.playAndRecognize()" );
		logTCPGenie();

		return rr;
	}
	
	
	//-----------------------------------------------
	// getNonFatalExceptionResult
	//
	private RecResult getNonFatalExceptionResult( NonFatalException e )
	{
		logDetail( "Non-fatal exception thrown in SpeechPort.playAndRecognize" );
		// Two non-fatal exceptions less than 1000 ms apart go to Debug.fail; e.g. at 10,000 and
		// 10,400 ms the 400 ms gap trips it, while the first one compares against 0 and passes.
		if( System.currentTimeMillis() - iNonFatalExceptionTime < cMinExceptionIntervalMillis )
			Debug.fail( e );
		
		// the channel must be reset before it is used again
		resetChannel();
		// Timestamp is taken after the reset, so the interval is measured from recovery.
		iNonFatalExceptionTime = System.currentTimeMillis();

		// we return a rejected result to make the caller think we got noise
		RecResult rr = new RecResult();
		rr.setResult( "", "REJECTED", null );
		
		return rr;
	}
	
	
	// SpeechPort.playAndRecognizeHotWord - one-word recognition
	public RecResult playAndRecognizeHotWord( String sGrammar )
	{
		logDetail( "Entering SpeechPort.playAndRecognizeHotWord" );
		RecResult rr = null;
		try 
		{
			logDetail( "About to call nsc.playAndRecognizeHotWord" );
			// Unlike playAndRecognize, this keeps the current recognition parameters and sends
			// non-fatal exceptions to Debug.fail like any other.
			rr = nsc.playAndRecognizeHotWord( sGrammar );
		}
		catch( AbortException e )
		{
			logDetail( "playAndRecognizeHotword aborted" );
		}
		catch( Exception e )
		{
			Debug.fail(e);
		}
		
		am.endOp();
		logDetail( "Leaving SpeechPort.playAndRecognizeHotWord" );
		return rr;
	}
	
	
	//-------------------------------------------
	// setRecParms
	//
	// Change recognition parameters
	//
	private void setRecParms( RecParms rp )
	{
		// rp.sParms is only logged; the values sent come from the individual fields.
		logDetail( "Setting recognition params: " + rp.sParms );
		// Per-request values override start-up arguments from getArgs, such as the rejection
		// threshold and barge-in.
		setParm( "rec.ConfidenceRejectionThreshold", rp.iRejectionThreshold );
		setParm( "rec.GenEpFeedback", rp.bGrammarFeedback );
		setParm( "ep.EndSeconds", rp.iEndPointSecs );
		setParm( "client.AllowBargeIn", rp.bBargeIn );
		if( !sc.isDynamicAccuracy() )
			setParm( "rec.Pruning", rp.iPruning );			// ignored for dynamic parameters
	}

	
	//-------------------------------------------------
	// setSRTRecParms
	//
	private void setSRTRecParms()
	{
		// Reads from the current state, so cs must be set and in SRT mode.
		SRTParms srp = cs.getSRTParms();
		setRecParms( RecParms.getParms(srp) );
		setParm( "audio.vocera.ReadWaveFile", srp.sFileName );		// Use data from utterance file for SRT
		setParm( "behavior.calllog.BasePath", srp.sTestDir );		// Write log information to a different directory for SRT
	}
	
	
	// playAndStartRecording - cumulative
	public void playAndStartRecording( String sFileName )
	{
		logDetail( "Entering playAndStartRecording. FileName=", sFileName );
		try
		{
			nsc.playAndStartRecording( sFileName );
		}
		catch( FatalException e )
		{
			Debug.fail(e);
		}
		catch( Exception e )
		{
			logDetail( "Posting exception in playAndStartRecording. Exception=", e.getMessage() );
			// Any non-fatal failure still posts event code 0, so the call state receives an event.
			signalSpeechEvent( 0 );
		}
		logDetail( "Leaving playAndStartRecording" );
		logTCPGenie();
	}
	
	
	public void stopRecording()
	{
		logDetail( "Entering stopRecording" );
		try
		{
			RecordResult r = nsc.stopRecording();
			// The recording status is passed through signalSpeechEvent to reach the call state.
			signalSpeechEvent( r.getRecordingStatus() );
		}
		catch( FatalException e )
		{
			Debug.fail(1,e);
		}
		catch( Exception e )
		{
			logDetail( "Posting exception in stopRecording.  Exception=", e.getMessage() );
			signalSpeechEvent( 0 );
		}
		logDetail( "Leaving stopRecording" );
	}
	
	
	public void playAndRecord( String sFileName )
	{
		logDetail( "Entering playAndRecord. FileName=", sFileName );
		// Record parameters are reloaded from RecordParms on every call, before recording starts.
		setRecordParms( RecordParms.getRecordParms() );
		try
		{
			RecordResult r = nsc.playAndRecord( sFileName, false );
			signalSpeechEvent( r.getRecordingStatus() );
		}
		catch( AbortException e )
		{
			logDetail( "Aborting playAndRecord" );
		}
		catch( FatalException e )
		{
			Debug.fail(1,e);
		}
		catch( Exception e )
		{
			logDetail( "Posting exception in playAndRecord.  Exception=", e.getMessage() );
			signalSpeechEvent( 0 );
		}
		// endOp runs after every handled outcome, as in playAndRecognize; playAndStartRecording
		// and stopRecording do not call it.
		am.endOp();
		logDetail( "Leaving playAndRecord" );
	}
	
	
	//-------------------------------------------
	// setRecordParms
	//
	// Change recording parameters
	//
	private void setRecordParms( RecordParms rp )
	{		
		logDetail( "Setting record parms: " + rp.sParms );
		// Silence and end-point values go through the double overload and reach the channel as
		// floats.
		setParm( "ep.AdditionalStartSilence", rp.dStartSilence );
		setParm( "ep.AdditionalEndSilence", rp.dEndSilence  );
		setParm( "rec.GenEpFeedback", rp.bGrammarFeedback );
		setParm( "ep.EndSeconds", rp.dEndPointSecs );
	}


	// setTimeOut
	public void setTimeOut( int iSeconds )
	{
		logDetail( "Entering setTimeOut" );
		try
		{
			nsc.setTimeout( iSeconds );
		}
		catch( Exception e )
		{
			Debug.fail( e );
		}
		logDetail( "Leaving setTimeOut" );
	}
	
	
	// getDatabaseID
	public int getDatabaseID()
	{
		return iDB;
	}
	
	
	// createDynamicGrammar
	public static void createDynamicGrammar( String sKey, boolean bOKToOverwrite )
	{
		logStatic( "Entering createDynamicGrammar" );
		try
		{
			// create dynamic grammar
			if( bOKToOverwrite || !sp.dgc.queryDynamicGrammarExists(sp.iDB,sKey) )
				sp.dgc.newDynamicGrammar( sp.iDB, sKey, bOKToOverwrite );
		}
		catch( Exception e )
		{
			Debug.fail(e);
		}
		logStatic( "Leaving createDynamicGrammar" );
	}
	
	
	//-------------------------------------------------------
	// deleteDynamicGrammar
	//
	public static void deleteDynamicGrammar( String sKey )
	{
		logStatic( "Entering deleteDynamicGrammar.  Key=" + sKey );
		try
		{
			// delete dynamic grammar if it exists
			if( sp.dgc.queryDynamicGrammarExists(sp.iDB,sKey) )
				sp.dgc.deleteDynamicGrammar( sp.iDB, sKey );
		}
		catch( Exception e )
		{
			Debug.fail(e);
		}
		logStatic( "Leaving deleteDynamicGrammar." );
	}
	
	
	// removePhraseFromDynamicGrammar
	public static void removePhraseFromDynamicGrammar( String sKey, String sPhraseID )
	{
		logStatic( "Entering removePhraseFromDynamicGrammar.  Key=" + sKey + " PhraseID=" + sPhraseID );
		try
		{
			// remove phrase
			sp.dgc.removePhraseFromDynamicGrammar( sp.iDB, sKey, sPhraseID, "" );
		}
		catch( Exception e )
		{
			// Failures here are only logged, unlike the other grammar methods, which call
			// Debug.fail.
			logStatic( "Nuance failure in removePhraseFromDynamicGrammar! Key=" + sKey + " PhraseID=" + sPhraseID );
		}
		logStatic( "Leaving removePhraseFromDynamicGrammar" );
	}
	
	
	//----------------------------------------------------
	// getPhraseIDs
	//
	// Return list of all phrase IDs associated with this user
	//
	public static StringSet getPhraseIDs( String sKey )
	{
		logStatic( "Entering getPhraseIDs.  Key=" + sKey );
		
		// get contents EPS. return empty EPS if the database returns nothing.
		String sContents = "";
		try
		{
			// Any failure is swallowed and leaves sContents empty, which parses to an empty set.
			sContents = sp.dgc.queryDynamicGrammarContents( sp.iDB, sKey, null );
		}
		catch( Exception e )
		{
		}
		
		logStatic( "Leaving getPhraseIDs" );
		return parsePhraseIDs( sContents );
	}
	
	
	//-----------------------------------------------
	// parsePhraseIDs
	//
	private static StringSet parsePhraseIDs( String sContents  )
	{
		StringSet ssIDs = new StringSet();
		
		// Each line is read as a phrase ID ended by a tab; e.g. "a\tx\nb\ty\n" yields a, then b,
		// and the next tab search from index 8 finds none.
		for( int iLine=0;; )
		{
			// get next token
			int iTab = sContents.indexOf( '\t', iLine );
			if( iTab == -1 )
				break;

			String sPhraseID = sContents.substring( iLine, iTab );

			// add ID
			ssIDs.add( sPhraseID );
			
			// get next line
			iLine = sContents.indexOf( '\n', iLine ) + 1;
			// indexOf gives -1 on a last line without a newline, so iLine becomes 0 and the loop
			// ends instead of rescanning from the start.
			if( iLine == 0 )
				break;
		}
		
		return ssIDs;
	}
	
	
	// enrollNewPhrase
	//
	// Returns true if success, false if exception
	//
	public boolean enrollNewPhrase( String sKey, String sGrammarRule )
	{
		logDetail( "Entering enrollNewPhrase.  Key=", sKey );
		
		boolean bSuccess;
		try
		{
			// Exceptions become false with a warning, so the caller decides how to proceed.
			dgc.enrollNewPhrase( iDB, sKey, sGrammarRule );
			bSuccess = true;
		}
		catch( Exception e )
		{		
			logDetail( "WARNING!  Exception in enrollNewPhrase" );
			bSuccess = false;
		}
		
		logDetail( "Leaving enrollNewPhrase" );
		return bSuccess;
	}

	
	// playAndEnrollUtterance
	public RecResult playAndEnrollUtterance() throws VCommerceException
	{
		logDetail( "Entering playAndEnrollUtterance" );
		RecResult rr = null;
		try
		{
			// Runs through the grammar control, not the channel; the result is null on abort, and
			// endOp follows as with other blocking requests.
			rr = dgc.playAndEnrollUtterance();
		}
		catch( AbortException e )
		{
			logDetail( "Aborting playAndEnrollUtterance" );
		}
		catch( Exception e )
		{
			Debug.fail(e);
		}
		
		am.endOp();
		logDetail( "Leaving playAndEnrollUtterance" );
		return rr;
	}
	
	
	// enrollAbortPhrase
	public void enrollAbortPhrase() throws VCommerceException
	{
		logDetail( "Entering enrollAbortPhrase" );
		// Exceptions propagate to the caller, unlike enrollCommitPhrase, which returns false.
		dgc.enrollAbortPhrase();
		logDetail( "Leaving enrollAbortPhrase" );
	}
	
	
	//-----------------------------------------------------
	// enrollCommitPhrase
	//
	// returns true if success, false if exception
	//
	public boolean enrollCommitPhrase( VoicePhrase vp )
	{
		logDetail( "Entering enrollCommitPhrase" );
		
		boolean bSuccess;
		try
		{
			dgc.enrollCommitPhrase( vp );
			bSuccess = true;
		}
		catch( Exception e )
		{
			logDetail( "WARNING! enrollCommitPhrase failed" );
			bSuccess = false;
		}
		
		logDetail( "Leaving enrollCommitPhrase" );
		return bSuccess;
	}

	
	// removeVoiceprint
	public static void removeVoiceprint( Server s, String sUserName )
	{
		// Removes the model from the SV database through the utility port, then deletes the key's
		// .vp file.
		deleteSVModel(sUserName);
		deleteSVFile(s,sUserName);
	}

	
	// SetSVParms
	public void setSVParms( String sSecurityLevel )
	{
		logDetail( "Entering setSVParms" );
		
		setParm( "sv.vlv.MinNumUtts", sc.getMinUtts() );
		// A configured value of -1.0 leaves the overall threshold unset.
		if( sc.getOverall() != -1.0 )
			setParm( "sv.OverallScoreThresholdSL", sc.getOverall() );
		setParm( "sv.sdupdate.IsActive", sc.isAdaptationActive() );

		logDetail( "Leaving setSVParms" );
	}

	
	// querySVModelExists
	public static boolean querySVModelExists( String sSVKey )
	{
		logStatic( "Entering querySVModelExists. Key=" + sSVKey );
		
		boolean bExists = false;
		try
		{
			bExists = sp.svc.querySVModelExists( sp.iSVDB, sSVKey );
		}
		catch( Exception e )
		{
			logStatic( "WARNING.  querySVModelExists failed" );
			// Result stays false on failure, whatever Debug.fail does.
			bExists = false;
			Debug.fail(e);
		}
		
		logStatic( "Leaving querySVModelExists. Result=" + bExists );
		return bExists;
	}
	

	// deleteSVModel
	public static void deleteSVModel( String sSVKey )
	{
		logStatic( "Entering deleteSVModel. Key=" + sSVKey );
		try
		{
			// Deleting a missing model is skipped.
			if( sp.svc.querySVModelExists( sp.iSVDB, sSVKey ) )
				sp.svc.deleteSVModel( sp.iSVDB, sSVKey );
		}
		catch( Exception e )
		{
			Debug.fail(e);
		}
		logStatic( "Leaving deleteSVModel" );
	}


	// startSVTraining
	public boolean startSVTraining( String sSVKey )
	{
		logDetail( "Entering startSVTraining." );
		try
		{
			// Any exception means training did not start and yields false.
			svc.startSVTraining( iSVDB, sSVKey );
		}
		catch( Exception e )
		{
			logDetail( "Returning false from startSVException" );
			return false;
		}
		logDetail( "Leaving startSVTraining." );
		return true;
	}
	
	
	public void stopSVTraining()
	{
		logDetail( "Entering stopSVTraining" );
		try
		{
			svc.stopSVTraining();
		}
		catch( Exception e )
		{
			Debug.fail(e);
		}
		logDetail( "Leaving stopSVTraining" );
	}
	

	public void abortSVTraining()
	{
		logDetail( "Entering abortSVTraining" );
		try
		{
			svc.abortSVTraining();
		}
		catch( Exception e )
		{
			Debug.fail(e);
		}
		logDetail( "Leaving abortSVTraining" );
	}

	
	// startVerification
	public boolean startVerification( String sSVKey )
	{
		logDetail( "Entering startVerification. Key=", sSVKey );
		try
		{
			svc.startVerification(iSVDB, sSVKey);
		}
		catch( FatalException e )
		{
			// Fatal errors go to Debug.fail; any other VCommerceException makes the method return
			// false.
			Debug.fail(e);
		}
		catch( VCommerceException e )
		{
			logDetail( "Returning false from startVerification" );
			return false;
		}
		logDetail( "Leaving startVerification" );
		return true;
	}
	

	public void stopVerification()
	{
		logDetail( "Entering stopVerification" );
		try
		{
			svc.stopVerification();
		}
		catch( Exception e )
		{
			Debug.fail(e);
		}
		logDetail( "Leaving stopVerification" );
	}


	public void ignoreLastSVUtterance()
	{
		logDetail( "Entering ignoreLastSVUtterance" );
		try
		{
			svc.ignoreLastSVUtterance();
		}
		catch( Exception e )
		{
			Debug.fail(e);
		}
		logDetail( "Leaving ignoreLastSVUtterance" );
	}

	
	public void startBufferingData()
	{
		logDetail( "Entering startBufferingData" );
		try
		{
			svc.startBufferingData();
		}
		catch( Exception e )
		{
			Debug.fail(e);
		}
		logDetail( "Leaving startBufferingData" );
	}
	
	
	public void stopBufferingData()
	{
		logDetail( "Entering stopBufferingData" );
		try
		{
			svc.stopBufferingData();
		}
		catch( Exception e )
		{
			Debug.fail(e);
		}
		logDetail( "Leaving stopBufferingData" );
	}


	public void removeLastBufferedUtterance()
	{
		logDetail( "Entering removeLastBufferedUtterance" );
		try
		{
			svc.removeLastBufferedUtterance();
		}
		catch( Exception e )
		{
			Debug.fail(e);
		}
		logDetail( "Leaving removeLastBufferedUtterance" );
	}

		
	// verifyBufferedData
	public RecResult verifyBufferedData()
	{
		logDetail( "Entering verifyBufferedData" );
		RecResult rr = null;
		try
		{
			rr = svc.verifyBufferedData();
		}
		catch( Exception e )
		{
			Debug.fail(e);
		}
		logDetail( "Leaving verifyBufferedData" );
		return rr;
	}
	
	
	//---------------------------------------------------
	// writeSVFile
	public static void writeSVFile(Server s, String sKey)
	{
		logStatic( "Entering writeSVFile" );
		FileOutputStream fos = null;
		DataOutputStream dos = null;
		// Same path getSVFileName builds: voiceprints directory, key, then .vp.
		String sFileName = s.getSystemInfo().getVoiceprintsDir() + "/" + sKey + ".vp";
		try
		{
			fos = new FileOutputStream(sFileName);
			dos = new DataOutputStream(fos);
			// The server database writes the key's voiceprint into the stream.
			s.getDB().writeVoiceprint( sKey, dos );
			dos.close();
			fos.close();
		}
		catch( IOException e )
		{
			Debug.fail( e );
		}
		logStatic( "Leaving writeSVFile" );
	}
	

	//---------------------------------------------------
	// loadSVFile
	public static void loadSVFile(Server s, String sKey)
	{
		String  sFileName = getSVFileName(s, sKey);
		
		File f = new File(sFileName);
		
		// Missing or empty files are skipped, so a zero-length .vp never reaches readVoiceprint.
		if (f.exists() && f.length()>0)			
			readSVFile(s, sKey, sFileName);
	}
	

	//---------------------------------------------------
	// readSVFile
	public static void readSVFile(Server s, String sKey, String sFileName)
	{
		logStatic( "Entering readSVFile" );
		FileInputStream fis = null;
		DataInputStream dis = null;
		try
		{
			fis = new FileInputStream(sFileName);
			dis = new DataInputStream(fis);
			// Loads the key's voiceprint from the file into the server database.
			s.getDB().readVoiceprint( sKey, dis );
			dis.close();
			fis.close();
		}
		catch( IOException e )
		{
			Debug.fail( e );
		}
		logStatic( "Leaving readSVFile" );
	}
	

	//---------------------------------------------
	// deleteSVFile
	public static void deleteSVFile(Server s, String sKey)
	{
		Util.fileDelete( getSVFileName(s,sKey) );
	}
	

	//----------------------------------------------------
	// getSVFileName
	public static String getSVFileName(Server s, String sKey)
	{
		return s.getSystemInfo().getVoiceprintsDir() + "/" + sKey + ".vp";
	}

	
	//------------------------------------------------------------------
	// setIPAddress
	//
	// Set IP address from which to listen
	//
	public void setIPAddress( String sIPAddr, int iPort )
	{
		setParm( "audio.vocera.IPAddr", sIPAddr );
		// The port number is sent as a string parameter, like the address.
		setParm( "audio.vocera.PortNo", "" + iPort );
	}
	
	
	//--------------------------------------------------------------------
	// getIPPortNo
	//
	// Get base UDP receive port number
	//
	public int getIPPortNo()
	{
		return iIPPortNo;
	}
	
	
	//-------------------------------------------------------------------
	// getDebugInfo
	//
	public String getDebugInfo()
	{
		return getStringParm("audio.vocera.DebugInfo");
	}
	
	
	// isSRT
	private boolean isSRT()
	{
		// False until a call state is set.
		return cs != null && cs.isSRT();
	}

	
	//-----------------------------------------------------------------
	// setLogging
	//
	public void setLogging( boolean bLogging )
	{
		if( this.bLogging != bLogging )
		{
			this.bLogging = bLogging;
			// Sent only on change; the boolean reaches the channel as 1 or 0 through the integer
			// overload.
			setParm( "client.WriteWaveforms", bLogging );
		}
	}
	
	
	//-------------------------------------
	// startCallLog
	//
	public void startCallLog()
	{
		if( bLogging )
		{
			// Opens a log named by getCallLogFileName; endCallLog closes that same name, so the
			// session and party must not change in between.
			setParm( "behavior.calllog.OpenChannel", getCallLogFileName() );
			
			// phone info
			Party p = getParty();
			// Device and MAC details are added only for users; SRT runs also record the utterance
			// number and grammar label.
			if( p != null && p.isUser() )
			{
				Device d;
				if( (d=((User)p).getDevice()) != null )
				{
					setParm( "behavior.calllog.DEVICE", d.getDeviceInfo().getDeviceTypeString() );
					setParm( "behavior.calllog.MACADDR", "" + ((User)p).getMACAddr() );
				}
				
				// proxy call info
				if( p.getState().isSRT() )
				{
					setParm( "behavior.calllog.SRTUTTERANCENO", "" + cs.getSRTParms().iUtterance );
					setParm( "behavior.calllog.GRAMMAR_LABEL", "" + cs.getSRTParms().sGrammarName );
				}
			}
			
			// recognition parms
			setParm( "behavior.calllog.RECPARMS", RecParms.getRecParms() );
		}
	}
	
	
	//--------------------------------------------------
	// endCallLog
	//
	public void endCallLog()
	{
		if( bLogging )
			setParm( "behavior.calllog.CloseChannel", getCallLogFileName() );
	}
	
	
	// getCallLogFileName()
	private String getCallLogFileName()
	{
		// e.g. port 3, session 17 and a filtered log name of ward give 3-17-ward; an empty log
		// name gives 3-17.
		String sName = sSpeechPortNo + "-" + iSession;
	
		// get filtered extrinsic party info
		String sLogName = Util.fileFilterChars(getParty().getLogName());
		
		// add extrinsic info if present
		if( !sLogName.equals("") )
			sName += "-" + sLogName;
			
		return sName;
	}
	
	
	//------------------------------------------------------------------
	// isLogging
	//
	// For short circuiting logging of prompt and phone state info
	//
	public boolean isLogging()
	{
		return bLogging;
	}
	

	//-----------------------------------------------------------
	// logState()
	//
	public void logState(String s)
	{
		// State logging is skipped unless call logging is on.
		if( bLogging )
			setParm( "behavior.calllog.STATE", s );
	}
	
	
	//-----------------------------------------------
	// logTCPGenie
	//
	private void logTCPGenie()
	{
		logDetail( "TCP Genie: " + bTCPGenie );				// always log this
		if( bLogging )
			setParm( "behavior.calllog.TCP", bTCPGenie ? "TRUE" : "FALSE" );
	}

	
	//////////////////////////////////////////////////////////
	// Utilities
	///////////////////////////////////
	
	
	// setParm - string
	private void setParm( String sParm, String sValue )
	{
		// In this string overload, non-fatal failures are only logged; the integer and double
		// overloads send every failure to Debug.fail.
		logDetail( "Entering setParm. Parm=", sParm, " Value=", sValue );
		try
		{
			nsc.setStringParameter( sParm, sValue );
		}
		catch (NonFatalException e )
		{
			 logDetail( "WARNING - Non-fatal exception in setParm" );
		}
		catch( Exception e )
		{
			Debug.fail( e );
		}
		logDetail( "Leaving setParm");
	}

	
	// setParm - boolean
	private void setParm( String sParm, boolean bValue )
	{
		// Booleans reach the channel as integer 1 or 0.
		setParm( sParm, bValue ? 1 : 0 );
	}
	
	
	// setParm - integer
	private void setParm( String sParm, int iValue )
	{
		logDetail( "Entering setParm. Parm=", sParm, " Value= " + iValue );
		try
		{
			nsc.setIntParameter( sParm, iValue );
		}
		catch( Exception e )
		{
			Debug.fail(e);
		}
		logDetail( "Exiting setParm" );
	}


	// setParm - double
	private void setParm( String sParm, double dValue )
	{
		logDetail( "Entering setParm. Parm=", sParm, " Value= " + dValue );
		try
		{
			// Narrowed to float, so values keep only float precision.
			nsc.setFloatParameter( sParm, (float)dValue );
		}
		catch( Exception e )
		{
			Debug.fail(e);
		}
		logDetail( "Exiting setParm" );
	}


	private String getStringParm( String sParm )
	{
		logDetail( "Entering getStringParm. Parm=", sParm );
		
		String sValue = null;
		try
		{
			sValue = nsc.getStringParameter(sParm);
		}
		catch( Exception e )
		{
			Debug.fail(e);
		}
		
		logDetail( "Exiting getStringParm. sValue=", sValue );
		
		return sValue;
	}


	//////////////////////////////////////////////////////////////////////
	// abort methods
	////////////////////////////


	// abort
	public void abort()
	{
		logDetail( "Entering SpeechPort.abort()" );

		// Deferred abort through AbortMan, unlike abortImmediate, which aborts the channel
		// directly.
		am.abort();
		
		logDetail( "Leaving SpeechPort.abort()" );
	}

	// abortImmediate
	public void abortImmediate()
	{
		logDetail( "Entering SpeechPort.abortImmediate()" );
		try 
		{
			nsc.abort( "" );
		}
		catch( Exception e )
		{
			Debug.fail( "nsc.abort() exception: " + e.getMessage() );
		}
		
		logDetail( "Leaving SpeechPort.abortImmediate()" );
	}


	// resetChannel
	public void resetChannel()
	{
		logDetail( "Entering SpeechPort.resetChannel()" );
		
		try 
		{
			// Failures are only logged, so callers such as setState and playPrompt carry on.
			nsc.resetAudioChannel();
		}
		catch( Exception e )
		{
			logDetail( "Reset channel failed" );
		}

		logDetail( "Leaving SpeechPort.resetChannel()" );
	}


	// Forwards playback events from the speech channel to this port
	private static class Listener extends SpeechChannelListener
	{
		private final SpeechPort port;
		
		private Listener(SpeechPort port)
		{
			this.port = port;
		}
		
	    /**
	     * Tells AbortMan that playback has begun.
	     */
	    public void handlePlaybackStarted(PlaybackStartedEvent e)
	    {
	    	port.logDetail("handlePlaybackStarted");
	        port.am.playStarted();
	    }
		
		
		public void handlePlaybackStopped(PlaybackStoppedEvent e)
	    {
	    	port.logDetail("handlePlaybackStopped");
	    	// The stop reason is mapped to an event code and posted to the call state.
	    	port.signalSpeechEvent(e.getReason());
	    }
	}
	
	
	// signalSpeechEvent
	private void signalSpeechEvent( String sEvent )
	{
		logDetail( "posting Speech Event. Event=", sEvent );
		signalSpeechEvent( getSpeechEventFromString(sEvent) );
	}

	
	// getSpeechEventFromString
	private int getSpeechEventFromString( String sEvent )
	{
		// The index into saSpeechEvents picks the code from iSpeechEvents; e.g. BARGED_IN is index
		// 6 and maps to 2, the same as BARGE_IN.
		int iSpeechEvent = Util.findStringInArray( sEvent, saSpeechEvents );
		// An unknown reason fails the assertion.
		Debug.assertx( iSpeechEvent != -1 );
		return iSpeechEvents[iSpeechEvent];
	}
	

	// signalSpeechEvent
	private void signalSpeechEvent( int iSpeechEvent )
	{
		// Events are dropped when no state is set or the state is dead, so callbacks that arrive
		// after a call ends reach no state.
		if( cs != null && !cs.isDead() )
			s.post( new SpeechEvent(cs,iSpeechEvent) );
	}
	

	//////////////////////////////////////////////////////////////////////
	// Logging methods
	/////////////////////////////

	private static void logStatic( Object o )
	{
		// Static methods log without a party; instance methods tag each entry with the current
		// party, all at level 30.
		Log.log( 30, null, o );
	}	

	private void logDetail( Object o )
	{
		Log.log( 30, getParty(), o );
	}
	
	
	private void logDetail( Object o1, Object o2 )
	{
		Log.log( 30, getParty(), o1, o2 );
	}


	private void logDetail( Object o1, Object o2, Object o3 )
	{
		Log.log( 30, getParty(), o1, o2, o3 );
	}


	private void logDetail( Object o1, Object o2, Object o3, Object o4 )
	{
		Log.log( 30, getParty(), o1, o2, o3, o4 );
	}


	private void logDetail( Object o1, Object o2, Object o3, Object o4, Object o5 )
	{
		Log.log( 30, getParty(), o1, o2, o3, o4, o5 );
	}
	
	// main
	//	Test hook
	//
	public static void main( String[] saArgs )
	{
		// Host name setup must come before getDBDesc builds the data source; the output shows the
		// descriptor with the password masked.
		NetworkMan.init();
		System.out.println(getPasswordMaskedText(getDBDesc(), PKCrypto.getDBPassword()));
	}

}
