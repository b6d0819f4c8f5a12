package util;

 /***
   Buffered console writer
 ***/
public class ConsoleBuffer extends Thread
{
    private static final int cMaxLines = 1000;

    private String[] sLines = new String[cMaxLines];
    private int cLines, iNewest, iOldest;

    // Constructs, does not start
    public ConsoleBuffer()
    {
        super("ConsoleBuffer");
    }

    // Enqueue for later retrieval
    public synchronized void println(String sLine)
    {
        // The last slot is kept for the overflow marker. At cMaxLines - 1 queued lines the marker
        // fills it, and later lines are dropped until run drains the queue.
        if (cLines == cMaxLines - 1) {
            enqueue("Maxed out console buffer!");
        }
        else if (cLines < cMaxLines - 1) {
            enqueue(sLine);
        }
    }

    // Retrieve the oldest and display it
    public void run()
    {
        try {
            for (;;) {
                String sLine = dequeue();
                System.out.println(sLine);
            }
        }
        catch (InterruptedException e) {
            // An interrupt is the only way the loop ends.
            return;
        }
    }


    // Enqueue a line - Must be called within sync block
    private void enqueue(String sLine)
    {
        // store in circular buffer
        if (++iNewest == cMaxLines) {
            iNewest = 0;
        }
        sLines[iNewest] = sLine;

        // release the reader
        if (cLines++ == 0) {
            // Only the step from empty to non-empty can find the reader waiting, so notify is
            // needed only here. Reading restarts at the slot just written.
            iOldest = iNewest;
            notify();
        }
    }

    // Dequeue a line
    private synchronized String dequeue() throws InterruptedException
    {
        // no waiting if data available
        if (cLines == 0) {
            wait();
        }

        // remove at oldest saved line
        String sLine = sLines[iOldest];
        if (++iOldest == cMaxLines) {
            iOldest = 0;
        }
        cLines--;

        return sLine;
    }

}
