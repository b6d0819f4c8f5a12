/*
 * Abstract per-party call manager that holds the party's current call state, its speech port, the
 * held and waiting calls and the last number dialed. The static audio settings are loaded once
 * through init and shared by every instance when it builds AudioSettings. Call events and busy
 * checks go to the current CMState, which setState swaps. Speech ports arrive asynchronously:
 * allocSpeechPort queues an event with SpeechPortMan, and that event either attaches the port and
 * notifies the requesting state or returns the port. The audio methods fill parallel peer address
 * and port arrays and pass the result to the subclass's sendAudioSettings.
 */
package server;

public abstract class CallMan
{
  /**
   * init must run before any audio routing, because until then the static port and packet count
   * read as 0. bMuLaw becomes true if either of the two config flags is set.
   */
  public  static void          init               (ServerConfig sc) { iBadgeAudioPort = sc.getBadgeAudioPortNo();
                                                                   cPacketsPerChunk = sc.getCountPacketsPerChunk();
                                                                   bMuLaw           = sc.isMuLaw() || sc.isG2(); }
  protected static int         iBadgeAudioPort;
  protected static int         cPacketsPerChunk;
  protected static boolean     bMuLaw;
  public  Party                p;
  protected CMState            cs;
  protected SpeechPort         sp;
  protected LiveCall           cOnHold;
  protected LiveCall           cWaiting;
  protected PhoneNumber        pnLastDialed;

  /**
   * Only the party is stored here, so cs and sp start as null. setState has to run before
   * handleCallEvent or isBusy is used.
   */
  public                       CallMan            (Party p) { setParty(p); }
  public void                  sendCallerName     (String sDisplayName, String sName, Call c) {}
  /**
   * The single name becomes the display name, the second name is empty and no call is attached.
   * The base overload does nothing, so any effect comes from a subclass override.
   */
  public void                  sendCallerName     (String sName) { sendCallerName(sName, "", null); }
  public void                  sendName           () {}
  public void                  setSoftKeys        () {}
  public void                  playPrompt         (String sPrompt, boolean bForceSpeaker) {}
  abstract public void         endCall            (boolean bDrop);
  public void                  sendHoldStatus     () {}
  public void                  sendHint           (String sHint) {}

  public Party                 getParty           ()   { return p; }
  public void                  setParty           (Party p) { this.p = p; }
  
  /**
   * getServer, getSpeechPortMan and the audio methods all read through p, so they need a party to
   * be set.
   */
  public Server                getServer          ()   { return p.getServer(); }  
  public SpeechPort            getSpeechPort      ()   { return sp; }
  public SpeechPortMan         getSpeechPortMan   ()   { return getServer().getSpeechPortMan(); }

  public LiveCall              getCallOnHold      ()   { return cOnHold; }
  /**
   * The hold status is sent after every change, including clearing the held call with null.
   */
  public void                  setCallOnHold      (LiveCall c)  { cOnHold = c; sendHoldStatus(); }
  public boolean               isCallOnHold       ()   { return cOnHold != null; }
  
  public LiveCall              getCallWaiting     ()   { return cWaiting; }
  public void                  setCallWaiting     (LiveCall c)  { cWaiting = c; }
  public boolean               isCallWaiting      ()   { return cWaiting != null; }
  
  public boolean               isCiscoPhone       ()   { return false; }
  
  /**
   * The base version calls Debug.fail, so only a subclass that overrides it can accept a user.
   */
  public void                  setUser            (User u)         { Debug.fail(); }
  public User                  getUser            ()               { return null; }
  /**
   * The old state is killed before the new one is stored, so the two never run together. The
   * transition is logged only when a previous state existed. start runs after the assignment, so
   * cs already points at the new state while it starts. csNew must be non-null.
   */
  public void                  setState           (CMState csNew)
  { if (cs != null)
    { cs.kill();
      Log.log(20, p, "--> " + csNew.getStateName());
    }
    cs = csNew;
    cs.start();
  } 
  public CMState               getState           ()    { return cs; }
  /**
   * cs must be set here, otherwise this call throws NullPointerException.
   */
  public void                  handleCallEvent    (Call.CallEvent e)
  { cs.handleCallEvent(e);
  }
  public Phone                 getPhone           ()    { return null; }
  /**
   * The state current at call time must be a SpeechCMState, because the event's constructor casts
   * cs to that type.
   */
  public void                  allocSpeechPort    ()
  { Debug.assertx(sp == null);
          
    if (sp == null)
    { class AllocSpeechPort extends SpeechPortMan.AllocEvent
      { private SpeechCMState csRequest;
        
                             AllocSpeechPort   (Party p)
                             { super(p);
                               // The requesting state is captured now. A later setState can
                               // replace cs before the port arrives, and dispatch uses this
                               // reference to tell whether that state has since been killed.
                               csRequest = (SpeechCMState)cs;
                             }
        /**
         * If the requester is dead, the port is freed at once and never stored in sp. Otherwise
         * the port is recorded, bound to this manager's party and reported to the requester.
         */
        public void          dispatch          ()
                             { if (csRequest.isDead())
                               { ReportLog.log("Genie", getSessionNo(), getParty(), "Cancel");
                                 getSpeechPortMan().free(spAlloc);
                               }
                               else
                               { sp = spAlloc;
                                 sp.setParty(CallMan.this.p);
                                 ReportLog.log("Genie", getSessionNo(), getParty(), "Allocate," + sp.getSpeechPortNo());
                                 csRequest.handleSpeechPortAllocated();
                               }
                             }
        /**
         * This reads the manager's cs at call time, which can differ from csRequest after a state
         * change.
         */
        public Party         getParty          () { return cs.getParty(); }
        public String        toString          () { return "Speech port allocated for " + cs; }
      } 
      AllocSpeechPort a = new AllocSpeechPort(p);
      // The request is logged under the event's session number before it is queued, so the log
      // shows the request ahead of either the Allocate or the Cancel entry written by dispatch.
      ReportLog.log("Genie", a.getSessionNo(), p, "Request");
      getSpeechPortMan().alloc(a);
    }
    else
    { 
      ((SpeechCMState)cs).handleSpeechPortAllocated();
    }
  }

  public void                  freeSpeechPort     ()
  { if (sp != null)
    { ReportLog.log("Genie", sp.getSessionNo(), getParty(), "Free");     
      sp.endCallLog();
      getSpeechPortMan().free(sp);
      sp = null;
    }
  }

  public abstract int          getIPAddr          ();
  public abstract String       getDottedIPAddr    ();
  public abstract int          getPortNo          ();
  abstract public void         changeIPAddr       (User u, int iIPAddr);
  public void                  changeIPAddr       () {};

  // Audio
  public String                getDottedDeviceIPAddr() { Debug.fail(); return null; }
  /**
   * This forwards to the state passed in, which need not be the current cs.
   */
  public void                  handleAudioStarted (CMState cs) { cs.handleAudioStarted(); }
  public void                  startAudioToSpeechPort
                                                  (boolean bForceSpeaker)
  { int ipOthers[] = new int[1];
    // There is one peer: this host's address with the speech port's IP port. Afterwards the speech
    // port is aimed at the party's own address and port, so audio flows both ways. sp must already
    // be allocated.
    int iPortOthers[] = new int[1];
    ipOthers[0] = NetworkMan.getHostIPAddr();
    iPortOthers[0] = sp.getIPPortNo();
    AudioSettings as = new AudioSettings(1,
                                         1,
                                         1, 
                                         ipOthers, 
                                         iPortOthers,
                                         cPacketsPerChunk,
                                         bForceSpeaker);
    sendAudioSettings(as);
    sp.setIPAddress(p.getDottedIPAddr(), p.getPortNo());
  }
  
  public void                  startAudioToParties(PartySet ps)
  { 
    // This party is removed from the peers. When p is not in ps, the peer list is empty and
    // cOthers is 0. For example, ps = {A, B, C} with p = A gives peers B and C, so cOthers is 2.
    PartySet psOthers = ps.contains(p) ? ps.difference(new PartySet(p)) :
          								new PartySet();
    int cOthers = psOthers.size();
    Debug.assertx(cOthers >= 0);
    int ipOthers[] = new int[cOthers];
    int iPortOthers[] = new int[cOthers];
    for (int i = 0; i < cOthers; i++)
    { Party pSource = psOthers.elementAt(i);
      ipOthers[i] = pSource.getIPAddr();
      iPortOthers[i] = pSource.getPortNo();
    }
    AudioSettings as = new AudioSettings(1, 
                                         getVocoderType(ps),
                                         cOthers,
                                         ipOthers,
                                         iPortOthers,
                                         cPacketsPerChunk,
                                         false);
    sendAudioSettings(as);
  }
    
  public void                  startBroadcastToParties
                                                  (int ipMulticast, Party pCaller, Party pSender)
  { 
    int ipOthers[] = new int[1];
    int iPortOthers[] = new int[1];
    int iMode;
    // The mode is 2 when this party is the sender and 3 for every listener, including the case
    // where pSender is null.
    if (p == pSender)
    { iMode = 2;
    }
    else
    { iMode = 3;
    }
    ipOthers[0] = ipMulticast;
    // With no sender, the badge audio port is used. Otherwise the sender's manager supplies the
    // port through getBroadcastPort, which returns the badge port unless a subclass overrides it.
    iPortOthers[0] = pSender == null ? iBadgeAudioPort : pSender.getCallMan().getBroadcastPort();
    AudioSettings as = new AudioSettings(iMode,
                                         1,
                                         1, 
                                         ipOthers, 
                                         iPortOthers,
                                         cPacketsPerChunk,
                                         false);
    sendAudioSettings(as);
  }
  
  protected int                getBroadcastPort   () { return iBadgeAudioPort; }

  /**
   * The speech port plays toward the multicast group on the badge audio port and needs sp
   * allocated.
   */
  public void                  startBroadcastPrompt               (int ipMulticast)
  { sp.setIPAddress(NetworkMan.getDottedAddr(ipMulticast), iBadgeAudioPort);
  }

  public void                  startBroadcastRelay                (int ipMulticast)
  { 
    // There are two peers: entry 0 is this host at the speech port's IP port and entry 1 is the
    // multicast group on the badge port, both sent in mode 4. The speech port is then pointed back
    // at the party.
    int ipOthers[] = new int[2];
    int iPortOthers[] = new int[2];
    ipOthers[0] = NetworkMan.getHostIPAddr();
    iPortOthers[0] = sp.getIPPortNo();
    ipOthers[1] = ipMulticast;
    iPortOthers[1] = iBadgeAudioPort;
    AudioSettings as = new AudioSettings(4,
                                         1,
                                         2, 
                                         ipOthers, 
                                         iPortOthers,
                                         cPacketsPerChunk,
                                         false);
    sendAudioSettings(as);
    sp.setIPAddress(p.getDottedIPAddr(), p.getPortNo());
  }
    
  abstract public void         sendAudioSettings  (AudioSettings as);
  
  /**
   * There is a single peer, this host at the caller-given recorder port, sent with the same mode,
   * vocoder and count of 1 as the speech-port route.
   */
  public void                  startAudioToRecorder(int iAudioPort)
  { 
    int ipOthers[] = new int[1];
    int iPortOthers[] = new int[1];
    ipOthers[0] = NetworkMan.getHostIPAddr();
    iPortOthers[0] = iAudioPort;
    AudioSettings as = new AudioSettings(1,
                                         1, 
                                         1, 
                                         ipOthers, 
                                         iPortOthers,
                                         cPacketsPerChunk,
                                         false);
    sendAudioSettings(as);
  }    
    
  /**
   * This returns 1 whatever ps contains.
   */
  private int                  getVocoderType     (PartySet ps)
  { 
    return 1;
  }
  
  public void                  setLastNumberDialed
                                                 (PhoneNumber pn) { pnLastDialed = pn; }
  public PhoneNumber           getLastNumberDialed
                                                 ()            { return pnLastDialed; }  
  public boolean               isConnected       () { return false; }
  /**
   * This delegates to the current state and needs cs to be set.
   */
  public boolean               isBusy            () { return cs.isBusy(); }
}
