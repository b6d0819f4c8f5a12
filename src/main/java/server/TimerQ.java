package server;

/**
 * Timer system based on a 250 millisecond clock tick. An event is not placed on the Q
 * until the timer expires and the next 250 ms clock tick kicks in.
 */
public class TimerQ extends Thread
{
  static final long cMillisPerClockTick = 250;

  private Q q;
  private Timer tChain;
  private long iTime;

  public TimerQ(Q q)
  { super("TimerQ"); this.q = q; }

  public synchronized void addTimer(long cMillis,Q.Event ev)
  {
    // Expiry counts from the internal tick count, not wall time. Example: at iTime 1000, 300 ms
    // expires at 1300 and is posted at tick 1500.
    long iExpire = iTime + cMillis;
    Timer t,tNew = new Timer(iExpire,ev);
    if (tChain == null || iExpire < tChain.iExpire)
    { tNew.tNext = tChain; tChain = tNew; }
    else
    {
      // >= puts a new timer after those with the same expiry, so equal timers fire in the order
      // they were added.
      for (t = tChain; t.tNext != null && iExpire >= t.tNext.iExpire; t = t.tNext);
      tNew.tNext = t.tNext;
      t.tNext = tNew;
    }
  }

  /**
   * Matches by identity and removes only the first timer holding this event.
   */
  public synchronized void removeTimer(Q.Event ev)
  {
    Timer t;
    if (tChain == null)
      return;
    if (tChain.ev != ev)
    {
      for (t = tChain; t.tNext != null; t = t.tNext)
        if (t.tNext.ev == ev)
        { 
          t.tNext = t.tNext.tNext; 
          break; 
        }
    }
    else
       tChain = tChain.tNext;
  }

  public void run()
  {
    try
    {
      // keep this thing running forever
      for (;;)
      {
        // Time spent outside the sleep is not counted, so iTime can fall behind wall time.
        Thread.sleep(cMillisPerClockTick);
        clockTick();
      }
    }
    catch (InterruptedException e)
    { Debug.fail(e); }
  }

  private synchronized void clockTick()
  {
    // bump time
    iTime += cMillisPerClockTick;
    // post all events removed from the head of the timer chain
    for (;tChain != null && iTime >= tChain.iExpire; tChain = tChain.tNext)
      q.post(tChain.ev);
  }

  private static class Timer
  {
    long iExpire;
    Q.Event ev;
    Timer tNext;

    public Timer(long iExpire, Q.Event ev)
    {
      this.iExpire = iExpire;
      this.ev = ev;
    }
  }
}
