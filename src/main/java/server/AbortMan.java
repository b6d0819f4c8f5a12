package server;

/* Handles the logic of aborting an operation reliably.  AbortMan uses its own
   state machine to track the speech thread and its playback.
   The trick is to correctly handle threads starting and completing.
*/
public class AbortMan
{
    /**
     * State values index saStates, so they must stay consecutive from 0 and in the same order as
     * the names.
     */
    private static final int asInit = 0;
    private static final int asThreadStarted = 1;
    private static final int asThreadBegun = 2;
    private static final int asPlayStarted = 3;
    private static final int asOpEnded = 4;
    private static final int asThreadEnded = 5;
    
    private static final int cMaxTries = 2;
    
    private static final String[] saStates =
    {
        "Init",
        "ThreadStarted",
        "ThreadBegun",
        "PlayStarted",
        "OpEnded",
        "ThreadEnded"
    };
    
    private SpeechPort sp;
    private boolean bAbort;
    private int iAbortState;
    private boolean bAborted;
    /**
     * Counts init calls. An AbortThread compares its captured count with this, so one left over
     * from an earlier operation does nothing.
     */
    private int cOperations;
    
    /**
     * This is the longest wait for the speech thread to end after an abort. A longer wait resets
     * the channel.
     */
    private static final int msAbortTimeoutMillis = 6000;
    
    public AbortMan(SpeechPort sp)
    {
        this.sp = sp;
    }
    
    public synchronized void init()
    {
        setAbortState(asInit);
        bAbort = false;
        bAborted = false;
        ++cOperations;
    }
    
    public synchronized String getStateName()
    {
        return saStates[iAbortState];
    }
    
    public synchronized void threadStarted()
    {
        setAbortState(asThreadStarted);
    }
    
    public synchronized void threadBegun()
    {
        setAbortState(asThreadBegun);
    }
    
    public synchronized void threadEnded()
    {
        logDetail("SpeechThread done. Speechport="+sp.getSpeechPortNo()+" Session="+sp.getSessionNo());
        setAbortState(asThreadEnded);
        // bAborted is set only when abort is about to wait, so notify is sent only when a waiter
        // may exist.
        if (bAborted)
            notify();
    }
    
    public synchronized void endOp()
    {
        setAbortState(asOpEnded);
    }
    
    public synchronized void playStarted()
    {
        setAbortState(asPlayStarted);
        // playStarted holds this monitor, while the AbortThread calls abortImmediate without
        // holding it.
        if (bAbort)
        {
            logDetail("handlePlaybackStarted .. about to start an abort thread.");
            // An abort was requested before play started; stop playback from a separate thread.
            new AbortThread(this, cOperations).start();
        }
    }
    
    /* Aborts anything currently playing or barging.  If a thread is in progress,
       it waits for the thread to finish.
    */
    public synchronized void abort()
    {
        // Before play starts, only the bAbort flag is set, and playStarted acts on it. Once play
        // has started, playback is stopped at once.
        switch (iAbortState)
        {
            case asInit:
                abortOnInit();
                break;
            case asThreadStarted:
                abortOnThreadStarted();
                break;
            case asThreadBegun:
                abortOnThreadBegun();
                break;
            case asPlayStarted:
                abortOnPlayStarted();
                break;
            case asOpEnded:
                abortOnOpEnded();
                break;
            case asThreadEnded:
                abortOnThreadEnded();
                break;
            default:
                Debug.fail();
        }
        // In Init or ThreadEnded no thread is running, so abort returns at once. Otherwise it
        // blocks until threadEnded notifies or the timeout passes. wait releases this monitor,
        // which lets threadEnded enter.
        if (iAbortState != asInit && iAbortState != asThreadEnded)
        {
            bAborted = true;
            waitForThreadToEnd();
        }
    }
    
    // If we have not yet started to start a thread, then there is no work to do
    private void abortOnInit()
    {
        logDetail("abort before starting thread -- ignoring");
    }
    
    // There should be a SpeechThread running.  All we have to do is set a flag to
    // tell that thread to abort.
    private void abortOnThreadStarted()
    {
        logDetail("abort before thread running -- setting flag");
        bAbort = true;
    }
    
    private void abortOnThreadBegun()
    {
        logDetail("abort before play started -- setting flag");
        bAbort = true;
    }
    
    // Play is started.  Best to abort anything currently playing.
    private void abortOnPlayStarted()
    {
        logDetail("abort after play started -- aborting immediately");
        sp.abortImmediate();
    }
    
    private void abortOnOpEnded()
    {
        logDetail("abort after op ended -- setting flag");
        bAbort = true;
    }
    
    private void abortOnThreadEnded()
    {
        logDetail("abort after thread ended -- ignoring");
    }
    
    private void waitForThreadToEnd()
    {
        for (int cTries = 0; true; ++cTries)
        {
            try 
            {
                long iTime = System.currentTimeMillis();
                wait(msAbortTimeoutMillis);
                long iDuration = System.currentTimeMillis() - iTime;

                // wait returns silently on timeout, so elapsed time is used to tell a timeout from
                // a notify. Only more than 6000 ms counts as a timeout.
                if (iDuration > msAbortTimeoutMillis)
                {
                    logDetail("NUANCE ABORT TIMEOUT. SPEECHPORT="+sp.getSpeechPortNo()+" SESSION="+sp.getSessionNo());
                    sp.resetChannel();
                    break;
                }
                logDetail("Abort took "+iDuration+" ms.");
                break;
            }
            catch (Exception e)
            {
                Debug.fail(e);
            }
        }
    }
    
    private void setAbortState(int iAbortState)
    {
        this.iAbortState = iAbortState;
        logDetail("Setting abort state to "+getStateName());
    }

    private void logDetail(Object o)
    {
        Log.log(30, sp.getParty(), o);
    }
    
    private static class AbortThread extends Thread
    {
        private int iOperation;
        private final AbortMan man;

        public AbortThread(AbortMan man, int iOperation)
        {
            super("SpeechportAbortThread");
            this.man = man;
            this.iOperation = iOperation;
        }
        
        public void run()
        {
            // Acts only if the same operation is still playing. If init has run again or the state
            // has moved on, it does nothing.
            if (man.iAbortState == asPlayStarted && iOperation == man.cOperations)
                man.sp.abortImmediate();
        }
    }
    
}
