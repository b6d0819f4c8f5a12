package server;

/**
 * Call with per-party hold state. A party reporting busy is simply disconnected from the call.
 */
public abstract class LiveCall extends Call
{
    public LiveCall(int iCallType, int iPriority)
    {
        super(iCallType, iPriority);
    }

    public void busy(Party p)
    {
        disconnect(p);
    }

    //
    // LiveCall is neither active or on hold.
    //
    abstract boolean isFinished();
    
    //
    // p has placed the call on hold.
    //
    abstract void hold(Party p);

    //
    // p has removed the hold on the call.
    //
    abstract void unhold(Party p);

    //
    // All of the parties who are still on the call have placed it on hold.
    //
    abstract boolean isEveryoneElseHolding();

    //
    // p has placed the call on hold.
    //
    abstract boolean isHolder(Party p); 
}
