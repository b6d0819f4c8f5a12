/*
 * Runs speech enrollment for one key. It prompts, starts enrolling the phrase against the shared
 * enrollment grammar, and collects utterances until the recognizer reports enough consistent ones,
 * a clash, or no result. Each outcome is mapped to an er* code, which invoke returns to its
 * EnrollmentDialog. A clash discards the phrase and restarts enrollment, and one try counter caps
 * the total utterances across all restarts.
 */
package server;

import util.Util;

import vcommerce.core.util.EnrollmentResult;
import vcommerce.core.util.RecResult;

public class Enroller
{
	private EnrollmentDialog d;
	private String sKey;
	private Prompt p;
	private SpeechPort sp;
	private Prompt pNoResult;

	/**
	 * Success needs at least 3 consistent utterances, and at most 10 utterances are taken in
	 * total.
	 */
	private static final int cMinUtterances = 3;
	private static final int cMaxTries = 10;

	public static final int erException = 0;
	public static final int erClash = 1;
	public static final int erMoreNeeded = 2;
	public static final int erSuccess = 3;
	public static final int erTooManyRetries = 4;
	public static final int erAbort = 5;


	public Enroller(EnrollmentDialog d, SpeechPort sp, String sKey, Prompt p)
	{
		this.d = d;
		this.sKey = sKey;
		this.p = p;
		this.sp = sp;
	}


	public int invoke()
	{
		d.logDetail("Entering Enroller.invoke()");
		try {
			String sGrammar = createGrammar();
			int cTries = 0;
			// cTries counts utterances, not restarts: for example, 4 clash restarts after 2
			// utterances each use 8 tries and leave 2.
			while (cTries < cMaxTries) {
				sp.appendPrompt(p);
				// A failed start breaks out to the erTooManyRetries return below.
				if (!sp.enrollNewPhrase(sKey, sGrammar)) {
					d.logDetail("WARNING.  EnrollNewPhrase failed.  Aborting enrollment.");
					break;
				}

				int iEnrollmentResult = erMoreNeeded;
				while (iEnrollmentResult == erMoreNeeded && cTries < cMaxTries) {
					iEnrollmentResult = processResult(sp.playAndEnrollUtterance());
					++cTries;
				}

				if (iEnrollmentResult == erAbort) {
					sp.enrollAbortPhrase();
				}
	
				// A clash, or an inner loop that ran out still at erMoreNeeded, drops this phrase
				// and loops to enroll again; if cTries is spent, the outer loop ends.
				if (iEnrollmentResult != erClash && iEnrollmentResult != erMoreNeeded) {
					d.logDetail("Leaving Enroller.invoke(). Result=", String.valueOf(iEnrollmentResult));
					return iEnrollmentResult;
				}
				sp.enrollAbortPhrase();
			}
			d.logDetail("Leaving Enroller.invoke() with too many retries");
			return erTooManyRetries;
		}
		catch (Exception e) {
			d.logDetail("Returning erException in Enroller.invoke(). Exception=" + e.getMessage());
			return erException;
		}
	}


	private String createGrammar()
	{
		return EnrollmentGrammar.getGSL(d.getParty());
	}


	private int processResult(RecResult rr)
	{
		// A null result counts as an abort, which invoke follows with enrollAbortPhrase.
		if (rr == null)	{
			return erAbort;
		}

		// iType is the index of the result type in saRecResultTypes, -1 if unknown
		int iType = Util.findStringInArray(rr.getString("type"), saRecResultTypes);
		d.logDetail("Enrollment result. Type=", rr.getString("type"));
		switch (iType) {
		case -1:
			d.logDetail("Enrollment result. Type=" + rr.getString("type"));
			return erException;
		case 6: // ENROLLMENT
			return processEnrollmentResult(rr);
		case 9: // RECOGNITION
			d.logDetail("Enrollment result. Type=" + rr.getString("type"));
			return erException;
		default:
			return processRecError(iType, rr);
		}
	}

	
	private int processEnrollmentResult(RecResult rr)
	{
		EnrollmentResult er = rr.getEnrollmentResult();
		// Any clash rejects the attempt, whatever the consistent count.
		if (er.getNumClashes() > 0.0f) {
			d.logDetail("processEnrollmentResult. Returning erClash");
			return erClash;
		}
		else {
			int cConsistent = er.getNumConsistentUtterances();
			if (cConsistent < cMinUtterances) {
				d.logDetail("processEnrollmentResult. Returning erMoreNeeded");
				// Queues the prompt again so the next playAndEnrollUtterance asks for another
				// repetition.
				sp.appendPrompt(p);
				return erMoreNeeded;
			} else {
				d.logDetail("processEnrollmentResult. Returning erSuccess");
				return erSuccess;
			}
		}
	}

	static String[] saRecResultTypes =
	{
		"REJECTED",
		"SPEECH_TOO_EARLY",
		"NO_SPEECH_TIMEOUT",
		"TOO_MUCH_SPEECH_TIMEOUT",
		"RECOGNIZER_TOO_SLOW_TIMEOUT",
		"UNEXPECTED_KEY",
		"ENROLLMENT",
		"EMPTY",
		"EXCEPTION",
		"RECOGNITION",
	};

	
	private int processRecError(int iType, RecResult rr)
	{
		d.logDetail("processRecError. Type=", String.valueOf(iType));
		// Rejections and early speech add no prompt, no-speech timeouts add a did-not-hear prompt,
		// and other types add pNoResult if set; every case returns erMoreNeeded so another
		// utterance is collected.
		switch (iType) {
		case 0: // REJECTED
		case 1: // SPEECH_TOO_EARLY
			break;
		case 2: // NO_SPEECH_TIMEOUT
			sp.appendPrompt(new AtomPrompt("P.did_not_hear_you"));
			break;
		default:
			if (pNoResult != null) {
				sp.appendPrompt(pNoResult);
			}
			break;
		}
		return erMoreNeeded;
	}
}
