package server;

import java.text.DecimalFormat;

public class SpeechStats {

    private Server s;

    private boolean                	bEnabled;
    private int				cWindowMins;
    private int				cPeriodSecs;
    private double			dPeriodMinutes;
    /**
     * This is integer division. Example: a 60-minute window with 30 s periods gives 120 periods.
     */
    private int				cW;			// #periods in total stats window
    private int				cP;			// #periods accum in stats window
    private DecimalFormat	df;

    private int				iOldest;	// index of oldest/next rec in period array
    private Period[]		pa;			// array of ptrs to periods in window
    private Period			p;			// currently active period

    // display stats calcd so far
    private double			dStartedAvg;	// avg #sessions started/timeslice
    private double			dLengthMillisAvg;// avg length of sessions during timeslice
    private double 			dActiveAvg;	// avg #sessions active/timeslice
    private double			dBusyAvg;	// avg #sessions that had to wait during timeslice
    private double			dBusyMillisAvg;	// avg length of busy wait during timeslice

    private int				cActive;	// #sessions currently active
    private int				cMaxActive;	// max active seen during lifetime
    
    //---------------
    //init
    //---------------
    public SpeechStats(Server s) {
    	this.s = s;
    	bEnabled = s.getConfig().isStatsEnabled();
    	// set up all stat tracking
    	cWindowMins = s.getConfig().getStatsWindowMins();
    	cPeriodSecs = s.getConfig().getStatsPeriodSecs();
    	// Used to turn starts per period into starts per minute; 30 s gives 0.5.
    	dPeriodMinutes = (double) cPeriodSecs / 60.0;

    	// create window of all periods and set them all empty
    	cW = (cWindowMins * 60) / cPeriodSecs;
    	pa = new Period[cW];
    	for (int i = 0; i < cW; i++)  pa[i] = new Period();

    	// set first period to current
    	p = new Period();

    	// create formatters
    	df  = new DecimalFormat("#.00");  
    }
    
    //--------
    //start
    //--------
    public void start() {
    	// if enabled, calc & report stats each timeslice
    	if (bEnabled) {
    		class Timer extends Q.Event {
    			public void log() { }
    			public void dispatch() {
    				// The timer keeps reposting even while the server is not ready; only the
    				// calculation is skipped.
    				if (s.isReady()) timerTick();
    				s.post(cPeriodSecs * 1000, this);
    			}
    		}
    		s.post(cPeriodSecs * 1000, new Timer());
    	} 
    }

    //--------------
    //begin/end Session
    //--------------
    public void beginSession (long iBusyMillis) {
    	if (!bEnabled) return;
    	// track concurrency
    	cActive++;
    	cMaxActive = Math.max(cActive, cMaxActive);

    	// per timeslice stats
    	p.cActive = cActive;
    	p.cStarted++;
    	p.cMaxActive = Math.max(p.cMaxActive, p.cActive);
    	// Only requests that actually waited count as busy.
    	if (iBusyMillis > 0) {
    		p.cBusy++;
    		p.dBusyMillis += iBusyMillis;
    	}
    }
    public void endSession (long iLengthMillis) {
    	if (!bEnabled) return;

    	cActive--; 
    	p.cActive = cActive;
    	p.cEnded++;
    	p.dLengthMillis += iLengthMillis;
    }

    //---------------
    //private timerTick
    //---------------
    private void timerTick() {
    	// calc and display stats for this timeslice 
    	calcStats();
    	logStats();
    	// reset & cycle window
    	Period pOldest = pa[iOldest];
    	pa[iOldest] = p;
    	p = pOldest;
    	p.clear();
    	iOldest = (iOldest + 1) % cW;
    }
    //--------------
    //private calcStats
    //--------------
    private void calcStats() {
    	// This is the period about to leave the window, whose contribution is subtracted once the
    	// window is full.
    	Period pOldest = pa[iOldest];

    	// During warmup this is a running mean over cP + 1 periods. Example: an average of 4 over
    	// 1 period plus a new 7 gives (4 + 7) / 2 = 5.5.
    	if (cP < cW) { // during warmup of window
    		dStartedAvg = ((dStartedAvg * cP) + p.cStarted) / (cP + 1);
    		// Averages per-period means, so a period with one session weighs as much as a busy
    		// one.
    		dLengthMillisAvg = 
    			((dLengthMillisAvg * cP) 
    				+ quotient(p.dLengthMillis, p.cEnded) 
    			) / (cP + 1);
    		dActiveAvg = ((dActiveAvg * cP) + p.cActive) / (cP + 1);
    		dBusyAvg = ((dBusyAvg * cP) + p.cBusy) / (cP + 1);
    		dBusyMillisAvg = 
    			((dBusyMillisAvg * cP) 
    				+ quotient(p.dBusyMillis , p.cBusy)
    			) / (cP + 1);		
    	} else { // during maturity
    		// replace oldest timeslice with current one in the averages
    		dStartedAvg = ((dStartedAvg * cW) 
    				       	+ p.cStarted 
    				       	- pOldest.cStarted) / cW;
    		// Once full, the newest period replaces the oldest. Example: cW = 3, average 5, new 8,
    		// oldest 2 gives (15 + 8 - 2) / 3 = 7.
    		dLengthMillisAvg = ((dLengthMillisAvg * cW) 
    			+ (quotient(p.dLengthMillis, p.cEnded) 
    				   - quotient(pOldest.dLengthMillis, pOldest.cEnded))
    		) / cW;
    		dActiveAvg = ((dActiveAvg * cW) 
    				       + p.cActive 
    				       - pOldest.cActive) / cW;
    		dBusyAvg = ((dBusyAvg * cW) 
    				     + p.cBusy 
    				     - pOldest.cBusy) / cW;
    		dBusyMillisAvg = ((dBusyMillisAvg * cW) 
    			+ quotient(p.dBusyMillis , p.cBusy) 
    			- quotient(pOldest.dBusyMillis , pOldest.cBusy)
    			) / cW;
    	}
    	// note element used
    	cP++;
    }
    /**
     * Returns 0 for an empty denominator, so periods with no ended or busy sessions add 0 instead
     * of NaN.
     */
    private double quotient(double d1, double d2) {
    	return d2 == 0.0 ? 0.0 : d1 / d2;
    }
    /**
     * Called before timerTick moves the current period into the window, so that period's maximum
     * is not included.
     */
    private int calcMaxActive() { 
    	int cMaxActive = 0;
    	for (int iPeriod = 0; iPeriod < cW; iPeriod++) 
    		cMaxActive = Math.max(cMaxActive, pa[iPeriod].cMaxActive);
    	return cMaxActive;
    }

    //------------
    //private logStats
    //-------------
    private void logStats() {
    	StringBuffer sb = new StringBuffer();
    	sb.append("Speech Channel Stats  ");
    	// concurrency
    	sb.append("  #CHANS avg=");
    	sb.append(df.format(dActiveAvg));
    	sb.append(" max=");
    	sb.append(calcMaxActive());
    	sb.append(" all-time max=");
    	sb.append(cMaxActive);

    	// inter-arrival and duration
    	sb.append("  FREQ=");
    	// Example: an average of 3 starts per 0.5-minute period gives 6 sess/min.
    	sb.append(df.format(dStartedAvg / dPeriodMinutes));
    	sb.append(" sess/min  DURATION=");
    	sb.append(df.format(dLengthMillisAvg / 1000.0));
    	sb.append(" secs");

    	// recognition accuracy
    	sb.append(" RECOG=");
    	sb.append(Recognizer.getAccuracyReport());

    	// blocking
    	sb.append(" PROB(BUSY)=");
    	// Ratio of window averages as a percentage: 1 busy out of 4 started gives 25%.
    	sb.append(df.format(quotient(dBusyAvg, dStartedAvg) * 100.0)); 
       	sb.append("%  BUSYTIME=");
    	sb.append(df.format(dBusyMillisAvg / 1000.0));
    	sb.append(" secs");
    	
    	// current # of logged in users
    	sb.append(" #logins=");
    	sb.append(s.getUserMan().getCountLogins());
    	
    	log(sb.toString());
    }

    private void log(String sLog) { Log.log(31, null, sLog);  }

    //*******************************************************
    //				 HELPER CLASSES
    //*******************************************************

    private class Period {
    	public int cStarted;
    	public int cEnded;
    	public double dLengthMillis;
    	public int cActive;
    	public int cMaxActive;
    	public int cBusy;
    	public double dBusyMillis;
    	
    	public void clear() {
    		cStarted = 0;
    		cEnded = 0;
    		dLengthMillis = 0;
    		cActive = 0;
    		cMaxActive = 0;
    		cBusy = 0;
    		dBusyMillis = 0;
    	}

    	public String toString() {
    		StringBuffer sb = new StringBuffer();
    		sb.append("#Started=");
    		sb.append(cStarted);
    		sb.append(" #Ended=");
    		sb.append(cEnded);
    		sb.append(" Total length millis=");
    		sb.append(dLengthMillis);
    		sb.append(" #MaxConcurrent=");
    		sb.append(cMaxActive);
    		sb.append(" #Busy=");
    		sb.append(cBusy);
    		sb.append(" Total busy wait millis=");
    		sb.append(dBusyMillis);
    		return sb.toString();
    	}
    }
}
