// Stand-in for the Nuance/vCommerce speech SDK: NuanceSpeechChannel, the speech channel
// (prompt player, recogniser, recorder, dynamic grammars, speaker verification) that the
// server drives through SpeechPort, one channel per speech port. It needs no native
// code and no NUANCE install: parameters and grammars are kept in memory, dynamic
// grammars and voice models in the recogniser's database (NuanceDatabase), and what the
// caller says arrives as text on a UDP side channel.
//
// SIDE CHANNEL (this comment and the constants below are its only definition)
//
// The channel listens on UDP port audio.vocera.UDPReceivePort (SpeechPort gives it the
// base speech port number + the port's index, e.g. 5100), where StartAudio tells the
// badge to send its audio. All text is UTF-8.
//
// In, an utterance: a datagram whose text starts with the word "UTT":
//     UTT [<label>] [<key>=<value> ...]
//   <label>  the grammar the utterance answers. It matches when the Nuance-Grammar-Label
//            of the grammar (JIT) passed to playAndRecognize equals it or starts with
//            "<label>-". Labels are "<grammar name>-<site>", so "mainmenu" answers the
//            main menu, "yesorno" a yes/no question, "fileref" the grammars of
//            FileRefGrammar (prompt, digits), "enrollment" a voice enrollment.
//   <key>=<value>  a slot value, e.g. snAction=WhoAmI; a value with spaces is written in
//            double quotes: snName1="John Smith". Three keys are reserved:
//            type=<TYPE>      the result is of that type instead of RECOGNITION
//                             (REJECTED, SPEECH_TOO_EARLY, NO_SPEECH_TIMEOUT, ...)
//            confidence=<n>   confidence 0-100, default 100; below the parameter
//                             rec.ConfidenceRejectionThreshold the result is REJECTED
//            speaker=<name>   whose voice it is (the RecResult's "speaker"); without
//                             it the utterance is in the one unmarked voice. Speaker
//                             verification trains on and tells apart these voices.
//   e.g. UTT mainmenu snAction=WhoAmI         UTT yesorno snYesOrNo=yes
//        UTT type=NO_SPEECH_TIMEOUT           UTT enrollment
//        UTT fileref snDigits=1234 speaker=jsmith
//   An enrollment utterance says its slots (e.g. UTT enrollment name="Mary Jones"):
//   it is consistent with the earlier ones of its enrollment that say the same.
//   The result is RECOGNITION with one n-best SingleResult holding one interpretation:
//   the slots (getSlots) and, per slot, a KVSet with int necessaryWordConfidence =
//   the confidence (getSlotInfo). A label that does not match gives REJECTED. No
//   utterance within the no-speech timeout gives NO_SPEECH_TIMEOUT; that timeout is
//   setTimeout(secs) if set, else the parameter client.NoSpeechTimeoutSecs, else 7 s.
//   Utterances wait in a queue until an operation takes them; one that is already
//   there when a recognition plays its prompts barges in (if client.AllowBargeIn).
//   resetAudioChannel (SpeechPort.setState) drops the queue.
//   In SRT mode (parameter audio.vocera.ReadWaveFile set) the utterance is read instead
//   from the transcript beside the wave file (same base name, ".txt"): one line in the
//   same format, the word UTT optional. The wave file name is used once.
// In, audio: any other datagram is badge audio. The code holds no badge audio packet
//   layout, so the whole payload is taken as 8 kHz mu-law samples. Audio is ignored by
//   recognition and kept while recording.
//
// Out: text datagrams sent from the receive port to the sender of the last utterance,
//   or, while none has come since audio.vocera.IPAddr/PortNo last changed, to that
//   address (where the channel plays its prompts):
//     PLAYED <reason>          a prompt was played, <reason> COMPLETED or BARGE_IN,
//     <item>                   followed by one line per item played, in order:
//     ...                      "prompt <name>", "tts <text>" or "silence <secs>"
//     LISTENING <label>        a recognition or enrollment waits for an utterance;
//                              <label> is the full Nuance-Grammar-Label
//     RECORDING <file>         a recording keeps the audio received from now on
//     RECOGNIZED <label> type=<TYPE> [confidence=<n>] [<slot>=<value> ...]
//                              the result returned (enrollment adds consistent=<n>)
//
// Recording: playAndStartRecording..stopRecording, or playAndRecord (which ends
// ep.EndSeconds after the last audio packet, when an utterance datagram arrives, or at
// the no-speech timeout when no audio came), writes a RIFF 8 kHz 16-bit mono file of the
// mu-law audio received, or of silence as long as the recording when none came. The
// status is "COMPLETED".
//
// Playing: a recognition fires the playback events even when no prompt is queued.
// The prompt player's play() returns when the queue has played, after its
// silences, as long as they last (a call's wait for an answer is such a prompt). The
// silences before a recognition last as long too, unless an utterance barges in (a
// listener may give the caller that time to speak); the prompts and TTS take no time,
// and so does all that is played before a recording.
//
// abort("") ends a pending play, playAndRecognize, playAndRecognizeHotWord, playAndRecord
// or playAndEnrollUtterance with an AbortException at once; an aborted play publishes
// nothing and fires no playback-stopped event.
package nuance.core.sc;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Hashtable;
import java.util.Vector;

import vcommerce.core.sc.CoreDynamicGrammarControl;
import vcommerce.core.sc.CorePromptPlayer;
import vcommerce.core.sc.CoreSpeakerVerificationControl;
import vcommerce.core.sc.PlaybackStartedEvent;
import vcommerce.core.sc.PlaybackStoppedEvent;
import vcommerce.core.sc.SpeechChannelListener;
import vcommerce.core.util.AbortException;
import vcommerce.core.util.FatalException;
import vcommerce.core.util.Interpretation;
import vcommerce.core.util.KVSet;
import vcommerce.core.util.NonFatalException;
import vcommerce.core.util.RecResult;
import vcommerce.core.util.RecordResult;
import vcommerce.core.util.SingleResult;
import vcommerce.core.util.VCommerceException;

public class NuanceSpeechChannel
{
	// Side channel words
	public static final String sUtteranceWord = "UTT";
	public static final String sPlayedWord = "PLAYED";
	public static final String sListeningWord = "LISTENING";
	public static final String sRecognizedWord = "RECOGNIZED";
	public static final String sRecordingWord = "RECORDING";
	public static final String sTypeKey = "type";
	public static final String sConfidenceKey = "confidence";
	public static final String sConsistentKey = "consistent";
	public static final String sSpeakerKey = "speaker";
	public static final String sTranscriptExtension = ".txt";

	// Constants
	private static final long cDefaultNoSpeechMillis = 7000;
	private static final long cDefaultEndPointMillis = 2000;
	private static final int cDefaultConfidence = 100;
	private static final int cMaxDatagram = 65507;
	private static final int cSampleRate = 8000;

	// Parameters
	private Hashtable htParms = new Hashtable();
	private int iTimeoutSecs;

	// Parts
	private Vector vListeners = new Vector();
	private PromptPlayer pp = new PromptPlayer();
	private NuanceDynamicGrammarControl dgc;
	private NuanceSpeakerVerificationControl svc;

	// Side channel
	private DatagramSocket ds;
	private String sSocketError;
	private Vector vUtterances = new Vector();				// utterance texts not yet taken
	private InetSocketAddress isaListener;					// sender of the last utterance
	private int cUtterances;
	private int cAudioPackets;
	private long iLastAudioMillis;

	// Operation in progress
	private boolean bOpPending;
	private boolean bAbort;
	private boolean bClosed;

	// Recording in progress (sRecordFile null when none)
	private String sRecordFile;
	private ByteArrayOutputStream baosRecording;
	private long iRecordStartMillis;
	private int cRecordedPackets;


	//--------------------------------------------
	// NuanceSpeechChannel
	//
	// saArgs: "key=value" parameters, and "-key value" pairs (e.g. -package <dir>)
	//
	public NuanceSpeechChannel( String[] saArgs )
	{
		for( int i = 0; i < saArgs.length; i++ )
		{
			int iEquals = saArgs[i].indexOf( '=' );
			if( saArgs[i].startsWith("-") && i + 1 < saArgs.length )
			{
				htParms.put( saArgs[i].substring(1), saArgs[i+1] );
				i++;
			}
			else if( iEquals > 0 )
				htParms.put( saArgs[i].substring(0, iEquals), saArgs[i].substring(iEquals + 1) );
		}
		dgc = new NuanceDynamicGrammarControl( this );
		svc = new NuanceSpeakerVerificationControl( this );
		openSideChannel();
	}


	//--------------------------------------------
	// openSideChannel
	//
	private void openSideChannel()
	{
		String sPort = getParm( "audio.vocera.UDPReceivePort" );
		try
		{
			ds = new DatagramSocket( Integer.parseInt(sPort.trim()) );
		}
		catch( Exception e )
		{
			sSocketError = "No side channel on UDP port " + sPort + ": " + e;
			return;
		}
		Thread t = new Thread( new Receiver(), "NuanceSpeechChannel " + sPort );
		t.setDaemon( true );
		t.start();
	}


	public CoreDynamicGrammarControl getDynamicGrammarControl()
	{
		return dgc;
	}

	public CorePromptPlayer getPromptPlayer()
	{
		return pp;
	}

	public CoreSpeakerVerificationControl getSpeakerVerificationControl()
	{
		return svc;
	}

	// SpeechChannelListener objects told about playback
	public Vector getListeners()
	{
		return vListeners;
	}


	//--------------------------------------------
	// close
	//
	public void close()
	{
		synchronized( this )
		{
			bClosed = true;
			if( bOpPending )
				bAbort = true;
			notifyAll();
		}
		if( ds != null )
			ds.close();
	}


	//////////////////////////////////////////////////////////////
	// Parameters
	//////////////////////////////////////////////////////////////

	public void setStringParameter( String sName, String sValue ) throws VCommerceException
	{
		setParm( sName, sValue );
	}

	public void setIntParameter( String sName, int iValue ) throws VCommerceException
	{
		setParm( sName, "" + iValue );
	}

	public void setFloatParameter( String sName, float fValue ) throws VCommerceException
	{
		setParm( sName, "" + fValue );
	}

	public String getStringParameter( String sName ) throws VCommerceException
	{
		if( sName.equals("audio.vocera.DebugInfo") )
			return getDebugInfo();
		return getParm( sName );
	}

	// no-speech timeout in seconds (0: use client.NoSpeechTimeoutSecs)
	public synchronized void setTimeout( int iSecs )
	{
		iTimeoutSecs = iSecs;
	}


	//--------------------------------------------
	// setParm
	//
	// A new audio address means a new party: output goes there until it speaks.
	//
	private synchronized void setParm( String sName, String sValue )
	{
		if( sValue == null )
		{
			htParms.remove( sName );
			return;
		}
		if( (sName.equals("audio.vocera.IPAddr") || sName.equals("audio.vocera.PortNo")) && !sValue.equals(htParms.get(sName)) )
			isaListener = null;
		htParms.put( sName, sValue );
	}


	synchronized String getParm( String sName )
	{
		return (String)htParms.get( sName );
	}


	private long getMillisParm( String sName, long iDefault )
	{
		try
		{
			return (long)(Float.parseFloat( getParm(sName).trim() ) * 1000);
		}
		catch( Exception e )
		{
			return iDefault;
		}
	}


	private synchronized long getNoSpeechTimeoutMillis()
	{
		if( iTimeoutSecs > 0 )
			return iTimeoutSecs * 1000L;
		return getMillisParm( "client.NoSpeechTimeoutSecs", cDefaultNoSpeechMillis );
	}


	private int getRejectionThreshold()
	{
		try
		{
			return (int)Float.parseFloat( getParm("rec.ConfidenceRejectionThreshold").trim() );
		}
		catch( Exception e )
		{
			return 0;
		}
	}


	private boolean isBargeInAllowed()
	{
		String s = getParm( "client.AllowBargeIn" );
		return s == null || s.equalsIgnoreCase("TRUE") || s.equals("1");
	}


	private synchronized String getDebugInfo()
	{
		if( sSocketError != null )
			return sSocketError;
		return "UDPReceivePort=" + ds.getLocalPort() + " AudioPackets=" + cAudioPackets +
			" Utterances=" + cUtterances + " Queued=" + vUtterances.size() + " Listener=" + isaListener;
	}


	//////////////////////////////////////////////////////////////
	// Operations
	//////////////////////////////////////////////////////////////

	public RecResult playAndRecognize( String sGrammar ) throws VCommerceException
	{
		return recognize( sGrammar );
	}


	// one-word (hot word) recognition: the same as any other here
	public RecResult playAndRecognizeHotWord( String sGrammar ) throws VCommerceException
	{
		return recognize( sGrammar );
	}


	//--------------------------------------------
	// recognize
	//
	private RecResult recognize( String sGrammar ) throws VCommerceException
	{
		String sLabel = getGrammarLabel( sGrammar );
		RecResult rr = interpret( listen(sLabel), sLabel );
		if( rr.getString(sTypeKey).equals("RECOGNITION") )
			svc.utteranceRecognized( rr );
		publishResult( rr );
		return rr;
	}


	//--------------------------------------------
	// listen
	//
	// Plays the queued prompts and waits for an utterance for grammar sLabel.
	// Returns its text, or null at the no-speech timeout.
	//
	String listen( String sLabel ) throws VCommerceException
	{
		beginOp();
		try
		{
			playQueue( true, true );
			publish( sListeningWord + " " + sLabel );
			String sUtterance = readTranscript();
			if( sUtterance == null )
				sUtterance = waitForUtterance();
			return sUtterance;
		}
		finally
		{
			endOp();
		}
	}


	public void playAndStartRecording( String sFileName ) throws VCommerceException
	{
		playQueue( false );
		startRecording( sFileName );
	}


	public RecordResult stopRecording() throws VCommerceException
	{
		return finishRecording();
	}


	// bOption: not used by the stand-in
	public RecordResult playAndRecord( String sFileName, boolean bOption ) throws VCommerceException
	{
		beginOp();
		try
		{
			playQueue( false );
			startRecording( sFileName );
			try
			{
				waitForEndOfRecording();
			}
			catch( AbortException e )
			{
				synchronized( this )
				{
					sRecordFile = null;
					baosRecording = null;
				}
				throw e;
			}
			return finishRecording();
		}
		finally
		{
			endOp();
		}
	}


	//--------------------------------------------
	// abort
	//
	// Ends the pending operation, if any, with an AbortException.
	//
	public synchronized void abort( String sReason )
	{
		if( bOpPending )
		{
			bAbort = true;
			notifyAll();
		}
	}


	//--------------------------------------------
	// resetAudioChannel
	//
	// Drops the utterances not yet taken.
	//
	public synchronized void resetAudioChannel()
	{
		vUtterances.removeAllElements();
	}


	private synchronized void beginOp() throws VCommerceException
	{
		if( bClosed )
			throw new FatalException( "Speech channel closed" );
		bOpPending = true;
		bAbort = false;
	}


	private synchronized void endOp()
	{
		bOpPending = false;
		bAbort = false;
	}


	// call holding the lock
	private void checkAbort() throws AbortException
	{
		if( bAbort )
			throw new AbortException( "Operation aborted" );
	}


	//--------------------------------------------
	// waitForUtterance
	//
	// Returns the next utterance text, or null at the no-speech timeout.
	//
	private synchronized String waitForUtterance() throws AbortException
	{
		long iEnd = System.currentTimeMillis() + getNoSpeechTimeoutMillis();
		while( true )
		{
			checkAbort();
			if( vUtterances.size() > 0 )
			{
				String s = (String)vUtterances.elementAt( 0 );
				vUtterances.removeElementAt( 0 );
				return s;
			}
			long iLeft = iEnd - System.currentTimeMillis();
			if( iLeft <= 0 )
				return null;
			pause( iLeft );
		}
	}


	// call holding the lock
	private void pause( long iMillis ) throws AbortException
	{
		try
		{
			wait( iMillis );
		}
		catch( InterruptedException e )
		{
			throw new AbortException( "Operation interrupted" );
		}
	}


	//--------------------------------------------
	// readTranscript
	//
	// SRT: the utterance in the transcript beside audio.vocera.ReadWaveFile, or null.
	// The wave file name is used once.
	//
	private String readTranscript()
	{
		String sWaveFile;
		synchronized( this )
		{
			sWaveFile = (String)htParms.remove( "audio.vocera.ReadWaveFile" );
		}
		if( sWaveFile == null || sWaveFile.length() == 0 )
			return null;

		int iDot = sWaveFile.lastIndexOf( '.' );
		if( iDot <= sWaveFile.lastIndexOf('/') || iDot <= sWaveFile.lastIndexOf('\\') )
			iDot = sWaveFile.length();
		File f = new File( sWaveFile.substring(0, iDot) + sTranscriptExtension );
		if( !f.isFile() )
			return null;

		BufferedReader br = null;
		try
		{
			br = new BufferedReader( new FileReader(f) );
			for( String s; (s = br.readLine()) != null; )
			{
				if( s.trim().length() > 0 )
					return s.trim();
			}
			return null;
		}
		catch( IOException e )
		{
			return null;
		}
		finally
		{
			try { if( br != null ) br.close(); } catch( IOException e ) {}
		}
	}


	//////////////////////////////////////////////////////////////
	// Results
	//////////////////////////////////////////////////////////////

	//--------------------------------------------
	// getGrammarLabel
	//
	// The Nuance-Grammar-Label of a grammar (JIT), "" if it has none.
	//
	static String getGrammarLabel( String sGrammar )
	{
		String sHeader = "Nuance-Grammar-Label:";
		int i = sGrammar == null ? -1 : sGrammar.indexOf( sHeader );
		if( i == -1 )
			return "";
		int iEnd = sGrammar.indexOf( '\n', i );
		return sGrammar.substring( i + sHeader.length(), iEnd == -1 ? sGrammar.length() : iEnd ).trim();
	}


	//--------------------------------------------
	// interpret
	//
	// The result of an utterance (null: none came) for grammar sGrammarLabel.
	//
	RecResult interpret( String sUtterance, String sGrammarLabel )
	{
		RecResult rr = new RecResult();
		if( sUtterance == null )
		{
			rr.setResult( sGrammarLabel, "NO_SPEECH_TIMEOUT", null );
			return rr;
		}

		// parse
		Vector vTokens = tokenize( sUtterance );
		if( vTokens.size() > 0 && vTokens.elementAt(0).equals(sUtteranceWord) )
			vTokens.removeElementAt( 0 );
		String sLabel = null;
		String sType = "RECOGNITION";
		int iConfidence = cDefaultConfidence;
		KVSet kvSlots = new KVSet();
		for( int i = 0; i < vTokens.size(); i++ )
		{
			String sToken = (String)vTokens.elementAt( i );
			int iEquals = sToken.indexOf( '=' );
			if( iEquals == -1 )
			{
				if( sLabel == null )
					sLabel = sToken;
				continue;
			}
			String sKey = sToken.substring( 0, iEquals );
			String sValue = sToken.substring( iEquals + 1 );
			if( sKey.equals(sTypeKey) )
				sType = sValue;
			else if( sKey.equals(sSpeakerKey) )
				rr.put( sSpeakerKey, sValue );
			else if( sKey.equals(sConfidenceKey) )
			{
				try
				{
					iConfidence = Integer.parseInt( sValue );
				}
				catch( NumberFormatException e )
				{
				}
			}
			else
				kvSlots.put( sKey, sValue );
		}

		// check against the grammar
		if( sType.equals("RECOGNITION") && (sLabel == null || 
			!(sGrammarLabel.equals(sLabel) || sGrammarLabel.startsWith(sLabel + "-")) || iConfidence < getRejectionThreshold()) )
			sType = "REJECTED";
		if( !sType.equals("RECOGNITION") )
		{
			rr.setResult( sGrammarLabel, sType, null );
			return rr;
		}

		// one result, one interpretation
		KVSet kvSlotInfo = new KVSet();
		String[] saSlots = kvSlots.getKeysArray();
		for( int i = 0; i < saSlots.length; i++ )
		{
			KVSet kvInfo = new KVSet();
			kvInfo.put( "necessaryWordConfidence", new Integer(iConfidence) );
			kvSlotInfo.put( saSlots[i], kvInfo );
		}
		Interpretation[] aInterps = { new Interpretation(kvSlots, kvSlotInfo) };
		SingleResult[] aResults = { new SingleResult(iConfidence, aInterps) };
		rr.setResult( sGrammarLabel, "RECOGNITION", aResults );
		return rr;
	}


	//--------------------------------------------
	// tokenize
	//
	// Splits at white space; double quotes group a value with spaces.
	//
	private static Vector tokenize( String s )
	{
		Vector v = new Vector();
		StringBuffer sb = null;
		boolean bQuoted = false;
		for( int i = 0; i < s.length(); i++ )
		{
			char c = s.charAt( i );
			if( c == '"' )
			{
				bQuoted = !bQuoted;
				if( sb == null )
					sb = new StringBuffer();
			}
			else if( !bQuoted && Character.isWhitespace(c) )
			{
				if( sb != null )
					v.addElement( sb.toString() );
				sb = null;
			}
			else
			{
				if( sb == null )
					sb = new StringBuffer();
				sb.append( c );
			}
		}
		if( sb != null )
			v.addElement( sb.toString() );
		return v;
	}


	//--------------------------------------------
	// publishResult
	//
	void publishResult( RecResult rr )
	{
		StringBuffer sb = new StringBuffer( sRecognizedWord );
		sb.append( ' ' ).append( rr.getString("grammar") );
		appendPair( sb, sTypeKey, rr.getString(sTypeKey) );
		if( rr.getNumResults() > 0 )
		{
			SingleResult sr = rr.getSingleResult( 0 );
			appendPair( sb, sConfidenceKey, "" + sr.getConfidence() );
			KVSet kvSlots = sr.getInterpretation( 0 ).getSlots();
			String[] saSlots = kvSlots.getKeysArray();
			for( int i = 0; i < saSlots.length; i++ )
				appendPair( sb, saSlots[i], kvSlots.getString(saSlots[i]) );
		}
		if( rr.getEnrollmentResult() != null )
			appendPair( sb, sConsistentKey, "" + rr.getEnrollmentResult().getNumConsistentUtterances() );
		publish( sb.toString() );
	}


	private static void appendPair( StringBuffer sb, String sKey, String sValue )
	{
		boolean bQuote = sValue.length() == 0;
		for( int i = 0; i < sValue.length(); i++ )
			bQuote |= Character.isWhitespace( sValue.charAt(i) );
		sb.append( ' ' ).append( sKey ).append( '=' );
		if( bQuote )
			sb.append( '"' ).append( sValue ).append( '"' );
		else
			sb.append( sValue );
	}


	//////////////////////////////////////////////////////////////
	// Prompts
	//////////////////////////////////////////////////////////////

	//--------------------------------------------
	// playQueue
	//
	// Plays the queued prompt items, if any: tells the listeners and publishes them.
	// bRecognizing: a recognition is listening, so a queued utterance barges in.
	//
	private void playQueue( boolean bRecognizing )
	{
		try
		{
			playQueue( bRecognizing, false );
		}
		catch( AbortException e )
		{
		}
	}


	// bTimed: the silences take their time, and abort("") ends the playing; while
	// recognizing, so does an utterance that barges in
	private void playQueue( boolean bRecognizing, boolean bTimed ) throws AbortException
	{
		Vector vItems = pp.takeQueue();
		if( vItems.size() == 0 )
		{
			// a recognition starts its (empty) playback all the same: the listeners
			// abort a recognition through the channel only once playback started
			if( bRecognizing )
			{
				firePlaybackStarted();
				firePlaybackStopped( "COMPLETED" );
			}
			return;
		}

		firePlaybackStarted();
		if( bTimed )
			waitForSilences( vItems, bRecognizing );
		String sReason;
		synchronized( this )
		{
			sReason = bRecognizing && isBargeInAllowed() && vUtterances.size() > 0 ? "BARGE_IN" : "COMPLETED";
		}
		StringBuffer sb = new StringBuffer( sPlayedWord + " " + sReason );
		for( int i = 0; i < vItems.size(); i++ )
			sb.append( '\n' ).append( vItems.elementAt(i) );
		publish( sb.toString() );
		firePlaybackStopped( sReason );
	}


	// Waits as long as the silences among the items last, or, bRecognizing, until an
	// utterance barges in
	private synchronized void waitForSilences( Vector vItems, boolean bRecognizing ) throws AbortException
	{
		long cMillis = 0;
		for( int i = 0; i < vItems.size(); i++ )
		{
			String sItem = (String)vItems.elementAt( i );
			if( sItem.startsWith( "silence " ) )
				cMillis += (long)(Double.parseDouble( sItem.substring(8) ) * 1000);
		}
		long iEnd = System.currentTimeMillis() + cMillis;
		while( true )
		{
			checkAbort();
			long iLeft = iEnd - System.currentTimeMillis();
			if( iLeft <= 0 || (bRecognizing && isBargeInAllowed() && vUtterances.size() > 0) )
				return;
			pause( iLeft );
		}
	}


	private void firePlaybackStarted()
	{
		Object[] ao = vListeners.toArray();
		for( int i = 0; i < ao.length; i++ )
			((SpeechChannelListener)ao[i]).handlePlaybackStarted( new PlaybackStartedEvent(this) );
	}


	private void firePlaybackStopped( String sReason )
	{
		Object[] ao = vListeners.toArray();
		for( int i = 0; i < ao.length; i++ )
			((SpeechChannelListener)ao[i]).handlePlaybackStopped( new PlaybackStoppedEvent(this, sReason) );
	}


	//--------------------------------------------
	// PromptPlayer
	//
	// Queue items are "prompt <name>", "tts <text>", "silence <secs>".
	//
	private class PromptPlayer implements CorePromptPlayer
	{
		private Vector vPath = new Vector();
		private Vector vQueue = new Vector();

		public synchronized void clearPromptPath()
		{
			vPath.removeAllElements();
		}

		public synchronized void appendToPromptPath( String sDir )
		{
			vPath.addElement( sDir );
		}

		public synchronized String[] getPromptPath()
		{
			String[] sa = new String[vPath.size()];
			vPath.copyInto( sa );
			return sa;
		}

		public synchronized void appendPrompt( String sName )
		{
			vQueue.addElement( "prompt " + sName );
		}

		public synchronized void appendTTS( String sText )
		{
			vQueue.addElement( "tts " + sText.replace('\n', ' ').replace('\r', ' ') );
		}

		public synchronized void appendSilence( double dSecs )
		{
			vQueue.addElement( "silence " + dSecs );
		}

		// Returns when the queue has played: after its silences, as long as they last, or
		// at abort("") with an AbortException, and then nothing is published or fired.
		public void play( boolean bBargeIn ) throws VCommerceException
		{
			beginOp();
			try
			{
				playQueue( false, true );
			}
			finally
			{
				endOp();
			}
		}

		synchronized Vector takeQueue()
		{
			Vector v = vQueue;
			vQueue = new Vector();
			return v;
		}
	}


	//////////////////////////////////////////////////////////////
	// Recording
	//////////////////////////////////////////////////////////////

	private void startRecording( String sFileName )
	{
		synchronized( this )
		{
			sRecordFile = sFileName;
			baosRecording = new ByteArrayOutputStream();
			cRecordedPackets = 0;
			iRecordStartMillis = System.currentTimeMillis();
		}
		publish( sRecordingWord + " " + sFileName );
	}


	//--------------------------------------------
	// waitForEndOfRecording
	//
	// Until ep.EndSeconds after the last audio packet, an utterance, or the no-speech
	// timeout when no audio came.
	//
	private synchronized void waitForEndOfRecording() throws AbortException
	{
		long iNoSpeechMillis = getNoSpeechTimeoutMillis();
		long iEndPointMillis = getMillisParm( "ep.EndSeconds", cDefaultEndPointMillis );
		while( true )
		{
			checkAbort();
			if( vUtterances.size() > 0 )
			{
				vUtterances.removeElementAt( 0 );
				return;
			}
			long iLeft;
			if( cRecordedPackets > 0 )
				iLeft = iLastAudioMillis + iEndPointMillis - System.currentTimeMillis();
			else
				iLeft = iRecordStartMillis + iNoSpeechMillis - System.currentTimeMillis();
			if( iLeft <= 0 )
				return;
			pause( iLeft );
		}
	}


	//--------------------------------------------
	// finishRecording
	//
	// Writes the recording in progress to its file.
	//
	private RecordResult finishRecording() throws VCommerceException
	{
		String sFileName;
		byte[] abMuLaw;
		long iMillis;
		synchronized( this )
		{
			if( sRecordFile == null )
				throw new NonFatalException( "No recording in progress" );
			sFileName = sRecordFile;
			abMuLaw = baosRecording.toByteArray();
			iMillis = System.currentTimeMillis() - iRecordStartMillis;
			sRecordFile = null;
			baosRecording = null;
		}

		int cSamples = abMuLaw.length > 0 ? abMuLaw.length : (int)(iMillis * cSampleRate / 1000);
		try
		{
			writeWave( sFileName, abMuLaw, cSamples );
		}
		catch( IOException e )
		{
			throw new NonFatalException( "Cannot write recording " + sFileName + ": " + e.getMessage() );
		}
		return new RecordResult( "COMPLETED" );
	}


	//--------------------------------------------
	// writeWave
	//
	// RIFF, PCM 8 kHz 16-bit mono: the decoded mu-law samples, or cSamples of silence.
	//
	private static void writeWave( String sFileName, byte[] abMuLaw, int cSamples ) throws IOException
	{
		int cDataBytes = cSamples * 2;
		DataOutputStream dos = new DataOutputStream( new FileOutputStream(sFileName) );
		try
		{
			dos.writeBytes( "RIFF" );
			writeLittleInt( dos, 36 + cDataBytes );
			dos.writeBytes( "WAVE" );
			dos.writeBytes( "fmt " );
			writeLittleInt( dos, 16 );
			writeLittleShort( dos, 1 );						// PCM
			writeLittleShort( dos, 1 );						// mono
			writeLittleInt( dos, cSampleRate );
			writeLittleInt( dos, cSampleRate * 2 );			// bytes per second
			writeLittleShort( dos, 2 );						// block align
			writeLittleShort( dos, 16 );					// bits per sample
			dos.writeBytes( "data" );
			writeLittleInt( dos, cDataBytes );
			byte[] abData = new byte[cDataBytes];
			for( int i = 0; i < abMuLaw.length; i++ )
			{
				int iSample = decodeMuLaw( abMuLaw[i] );
				abData[2*i] = (byte)iSample;
				abData[2*i+1] = (byte)(iSample >> 8);
			}
			dos.write( abData );
		}
		finally
		{
			dos.close();
		}
	}


	private static void writeLittleInt( DataOutputStream dos, int i ) throws IOException
	{
		dos.write( i );
		dos.write( i >> 8 );
		dos.write( i >> 16 );
		dos.write( i >> 24 );
	}


	private static void writeLittleShort( DataOutputStream dos, int i ) throws IOException
	{
		dos.write( i );
		dos.write( i >> 8 );
	}


	// G.711 mu-law to 16-bit linear
	private static int decodeMuLaw( byte by )
	{
		int u = ~by & 0xFF;
		int t = ((u & 0x0F) << 3) + 0x84;
		t <<= (u & 0x70) >> 4;
		return (u & 0x80) != 0 ? 0x84 - t : t - 0x84;
	}


	//////////////////////////////////////////////////////////////
	// Side channel
	//////////////////////////////////////////////////////////////

	//--------------------------------------------
	// publish
	//
	// Sends a text to the sender of the last utterance, else to the audio address.
	//
	private void publish( String sText )
	{
		InetSocketAddress isa;
		synchronized( this )
		{
			isa = isaListener;
			if( isa == null && getParm("audio.vocera.IPAddr") != null && getParm("audio.vocera.PortNo") != null )
			{
				try
				{
					isa = new InetSocketAddress( getParm("audio.vocera.IPAddr"), Integer.parseInt(getParm("audio.vocera.PortNo").trim()) );
				}
				catch( Exception e )
				{
					isa = null;
				}
			}
		}
		if( isa == null || ds == null || isa.isUnresolved() )
			return;

		try
		{
			byte[] ab = sText.getBytes( "UTF-8" );
			ds.send( new DatagramPacket(ab, Math.min(ab.length, cMaxDatagram), isa) );
		}
		catch( IOException e )
		{
			// nobody listening: the text is lost, as the audio would be
		}
	}


	//--------------------------------------------
	// handleDatagram
	//
	private void handleDatagram( byte[] ab, int cBytes, SocketAddress sa )
	{
		boolean bUtterance = cBytes >= 3 && ab[0] == 'U' && ab[1] == 'T' && ab[2] == 'T' &&
			(cBytes == 3 || ab[3] == ' ' || ab[3] == '\t' || ab[3] == '\r' || ab[3] == '\n');
		if( bUtterance )
		{
			String sText;
			try
			{
				sText = new String( ab, 0, cBytes, "UTF-8" ).trim();
			}
			catch( UnsupportedEncodingException e )
			{
				return;
			}
			synchronized( this )
			{
				vUtterances.addElement( sText );
				isaListener = (InetSocketAddress)sa;
				cUtterances++;
				notifyAll();
			}
		}
		else synchronized( this )
		{
			cAudioPackets++;
			iLastAudioMillis = System.currentTimeMillis();
			if( sRecordFile != null )
			{
				baosRecording.write( ab, 0, cBytes );
				cRecordedPackets++;
			}
			notifyAll();
		}
	}


	//--------------------------------------------
	// Receiver
	//
	private class Receiver implements Runnable
	{
		public void run()
		{
			byte[] ab = new byte[cMaxDatagram];
			while( !ds.isClosed() )
			{
				DatagramPacket dp = new DatagramPacket( ab, ab.length );
				try
				{
					ds.receive( dp );
				}
				catch( IOException e )
				{
					continue;
				}
				handleDatagram( dp.getData(), dp.getLength(), dp.getSocketAddress() );
			}
		}
	}
}
