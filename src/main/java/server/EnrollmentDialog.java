/*
 * Thread that runs one Enroller for a state and hands back the result as a queued event. init
 * stores the prompt and key from the subclass; run then enrolls and posts an
 * EnrollmentResultEvent, which on dispatch passes the code to the state unless the dialog has been
 * aborted.
 */
package server;

public abstract class EnrollmentDialog extends SpeechThread
{
	private EnrollmentCMState cs;
	protected Enroller e;
	private Prompt pr;
	private String sKey;
	
	protected EnrollmentDialog(EnrollmentCMState cs) {
		super("EnrollmentDialog", cs);
		this.cs = cs;
	}
	
	public abstract Prompt createInitialPrompt();
	
	public abstract String getKey();
	
	public void init()
	{
		logDetail("Entering EnrollmentDialog.init()");
		try {
			pr = createInitialPrompt();
			// Stored once here for run to use; if init throws, Debug.fail is called and these
			// fields may stay null.
			sKey = getKey();
		}
		catch (Exception e) {
			Debug.fail(e);
		}

		logDetail("Leaving EnrollmentDialog.init()");
	}


	public void run()
	{
		begin();
		if (!isAborted()) {
			class EnrollmentResultEvent extends Q.Event
			{
				private int iResult;

				public EnrollmentResultEvent(int iResult)
				{
					this.iResult = iResult;
				}

				public void log()
				{
					Log.log(4, p, this);
				}

				public void dispatch()
				{
					// Checked again at dispatch, since an abort can happen after the event is
					// posted.
					if (!isAborted()) {
						cs.apply(iResult);
					}
				}
				
				public String toString() {
					return "EnrollmentResultEvent: " + "Result:" + iResult + " Key: " + sKey;
				}
			}

			try {
				logDetail("Beginning EnrollmentDialog.run()");
				Enroller e = new Enroller(this, getSpeechPort(), sKey, pr);
				int iResult = e.invoke();
				s.post(new EnrollmentResultEvent(iResult));
				logDetail("Ending EnrollmentDialog.run()");
			}
			catch (Exception e) {
				// The state still gets a result, erException, even when enrollment throws.
				logDetail("Posting exception EnrollmentResult in EnrollmentDialog.run(). Exception=" +
					e.toString());
				s.post(new EnrollmentResultEvent(Enroller.erException));
			}
		}
		
		// Called whether or not the dialog was aborted.
		done();
	}
}
