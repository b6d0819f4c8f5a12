/*
 * Builds a tree of schedule elements that decides which parties to ring for one caller, and in
 * what order. Each target entity becomes a branch of a root union that rings all branches
 * together. Groups expand into their members, optionally sorted by timestamp, and forwarding wraps
 * an entity in a sequence that falls through to its target. Users that are not connected, or that
 * are the caller's own user, become empty elements. A control set of entities already on the path
 * keeps recursion from looping. getNext yields the parties to ring now, and setTimeStamp records
 * the time a party was tried with the group manager.
 */
package server;

import java.util.Vector;

public class CallScheduler
{
  /**
   * This single empty element is returned for any entity found in the control set, meaning it
   * already appears on the current path.
   */
  private SE                   seNull;
  private UnionSE              se;
  private Party                pCaller;
  private Server               s;
  
  public                       CallScheduler     (Party pCaller, EntitySet esOthers)
  { this.pCaller = pCaller;
    s = pCaller.getServer();
    seNull = new NullSE();
    // The root starts with an empty control set and forwarding enabled.
    se = createSchedule(esOthers, EntitySet.esNull, true);
  }
  
  public PartySet              getNext           (PartySet psExclude)
  { return se.getNext(psExclude);
  }
  
  /**
   * The current time goes to every member element that matches p, through the root union.
   */
  public void                  setTimeStamp      (Party p)
  { se.setTimeStamp(p, System.currentTimeMillis());
  }
  
  /**
   * A forwarding target is reported only when the root has exactly one branch. With several
   * targets this returns null.
   */
  public Entity                getForwardingTarget
                                                 (Party pLast)
  { return se.getForwardingTarget(pLast);
  }
  
  public void                  add               (EntitySet esOthers)
  { for (int i = 0; i < esOthers.size(); i++)
    { add(esOthers.elementAt(i));
    }
  }
  
  /**
   * Each added entity becomes a new root branch with a fresh empty control set, so it is not
   * checked against entities already scheduled.
   */
  public void                  add               (Entity eOther)
  { se.add(createSchedule(eOther, EntitySet.esNull, true));
  }
    
  private UnionSE              createSchedule    (EntitySet esOthers, EntitySet esControl, boolean bForwarding)
  { SESet ses = new SESet();
    for (int i = 0; i < esOthers.size(); i++)
    { ses.add(createSchedule(esOthers.elementAt(i), esControl, bForwarding));
    }
    return new UnionSE(ses);
  }
  
  /**
   * When e is already on the path, the result is seNull, which breaks group or forwarding cycles.
   * Every other result is passed through checkForwarding.
   */
  private SE                   createSchedule    (Entity e, EntitySet esControl, boolean bForwarding)
  { if (esControl.contains(e))
    { return seNull;
    }

    SE se;
    if (e.isGroup())
    { se = createSchedule((Group)e, esControl, bForwarding);
    }
    else
    { se = new AtomSE((Party)e);
    }
    return checkForwarding(e, se, esControl, bForwarding);
  }
   
  private SE                   createSchedule    (Group g, EntitySet esControl, boolean bForwarding)
  { SESet ses = new SESet();

    // Members are expanded only when forwarding is off for this call, or when the group forwards
    // neither always nor to a pager always. Otherwise the GroupSE has no members, and any
    // forwarding target comes from checkForwarding.
    if (!bForwarding || 
        (!g.isForwardingAlways() &&
         !g.isForwardingToPagerAlways()))
    { GroupInfo.MemberSet ms = g.getGroupInfo().msMembers;
      // The group joins the control set, so a nested member that leads back to g yields seNull.
      EntitySet esControlNew = esControl.union(g);
      for (int i = 0; i < ms.size(); i++)
      { ses.add(createMemberSchedule(g, ms.elementAt(i), esControlNew, bForwarding, false));
      }
    }
    sortMembers(g, ses);
    // After sorting, the group takes its first member's timestamp, which is the lowest one when
    // sorted by time. A group with no members gets 0.
    long iTimeStamp = ses.size() > 0 ? ses.elementAt(0).getTimeStamp() : 0;
    return new GroupSE(g, ses, iTimeStamp);
  }
  
  /**
   * Users become a group-call forwarding element, a member element or an empty element. Any other
   * member entity is scheduled recursively with forwarding off, so a nested group always expands
   * its members and its own forwarding is ignored.
   */
  private SE                   createMemberSchedule
                                                 (Group g, GroupInfo.Member m, EntitySet esControl, boolean bForwarding, boolean bGCForwarding)
  { Entity e = Entity.getEntity(s, m.sName);
    if (e == null)
    { Debug.fail("Member " + m.sName + " of group " + g.getName() + " does not exist.");
    }
    if (e.isUser())
    { User u = (User)e;
      User uTo;
      // Group-call forwarding is checked first. When it yields a schedulable user, that user rings
      // in place of the member, but timestamps are still recorded under the member's name.
      if ((uTo = getGCForwardingTarget(g, u, null)) != null)
      { return new GCForwardingSE(g, u, uTo, m.iTimeStamp);
      }
      if (isSchedulable(u) && checkOffSiteCalling(g, u))
      { return new MemberSE(g, u, m.iTimeStamp);
      }
      else
      { return new NullSE();
      }
    }
    else
    { return createSchedule(e, esControl, false);
    }
  }
  
  /**
   * Off-site calls allow any user. Otherwise, in a global-site group the user must share the
   * caller's local site, and in any other group the user must be on the group's own site.
   */
  private boolean              checkOffSiteCalling
                                                 (Group g, User u)
  { if (g.isOffSiteCalls())
    { return true;
    }
    if (g.getSite().isGlobal())
    { return u.getLocalSiteName().equals(pCaller.getLocalSiteName());
    }
    else
    { return u.getLocalSiteName().equals(g.getSiteName());
    }        
  }
  
  private User                 getGCForwardingTarget
                                                 (Group g, User u, User uTarget)
  { return getGCForwardingTarget(g, u, uTarget, new Vector());
  }
  
  /**
   * This follows the user's group-call forwarding chain and keeps the last schedulable user found.
   * For example, with A→B→C where B is disconnected and C is connected, the result is C. vVisited
   * ends the walk on a repeat, returning the best user so far, or null if none was schedulable.
   */
  private User                 getGCForwardingTarget
                                                 (Group g, User u, User uTarget, Vector vVisited)
  { if (u.isForwardingGroupCalls(g.getName()) && !vVisited.contains(u))
    { vVisited.addElement(u);
      User uTo = u.getServer().getUserMan().
                getUser(u.getForwardingUserGC());
      return getGCForwardingTarget(g, 
                                   uTo, 
                                   isSchedulable(uTo) ? uTo : uTarget,
                                   vVisited);
    }
    else
    { return uTarget;
    }
  }
  /**
   * The caller's own user is never rung, even if connected.
   */
  private boolean              isSchedulable     (User u)
  { return u.isConnected() && u != pCaller.getUser();
  }
  
  /**
   * A scheduling type of 0 keeps the configured member order, 1 sorts by timestamp, and any other
   * value reaches Debug.fail.
   */
  private void                 sortMembers       (Group g, SESet ses)
  { switch (g.getGroupInfo().p.iSchedulingType)
    { case 0 :
        // no sort
        break;
      case 1 :
        sortByTimeStamp(ses);
        break;
      default :
        Debug.fail();
    }    
  }
  
  /**
   * This sorts in place in ascending order by swapping. For example, [30, 10, 20]: when i is 0, 10
   * and 30 swap to give [10, 30, 20]; when i is 1, 20 and 30 swap to give [10, 20, 30]. Empty
   * elements report Long.MAX_VALUE and end up last.
   */
  private void                 sortByTimeStamp   (SESet ses)
  { for (int i = 0; i < ses.size() - 1; i++)
    { for (int j = i + 1; j < ses.size(); j++)
      { if (ses.elementAt(j).getTimeStamp() < ses.elementAt(i).getTimeStamp())
        { SE seSwap = ses.elementAt(i);
          ses.setElementAt(ses.elementAt(j), i);
          ses.setElementAt(seSwap, j);
        }
      }
    }
  }
  
  /**
   * A forwarding entity is wrapped in a sequence: its own element first, then the target's, which
   * is scheduled with eFrom added to the control set.
   */
  private SE                   checkForwarding   (Entity eFrom, SE seFrom, EntitySet esControl, boolean bForwarding)
  { if (!isForwarding(eFrom, bForwarding))
    { return seFrom;
    }
    
    Entity eTo;
    // A named target is looked up by name. Otherwise a Phone is built from the forwarding number
    // chosen for this caller.
    if (eFrom.getForwardingName() != null)
    { eTo = Entity.getEntity(eFrom.getServer(), eFrom.getForwardingName());
    } 
    else
    { eTo = new Phone(eFrom.getServer(), eFrom.getForwardingNo(pCaller));    
    }
    
    SE seTo = createSchedule(eTo, 
                             esControl.union(eFrom), 
                             true);
    
    return new ForwardingSE(eFrom, seFrom, eTo, seTo);
  }
  
  private boolean              isForwarding      (Entity eFrom, boolean bForwarding)
  { return eFrom.isForwarding() && bForwarding;
  }  
  
  /**
   * The base defaults give no forwarding target and no timestamp recording. getTimeStamp fails
   * unless a subclass overrides it.
   */
  private abstract class SE
  { public abstract PartySet   getNext           (PartySet psExclude);
    public Entity              getForwardingTarget
                                                 (Party pLast) { return null; }
    public boolean             isNull            ()            { return false; }
    public long                getTimeStamp      ()            { Debug.fail(); return 0; }
    public boolean             setTimeStamp      (Party p, long iTimeStamp) { return false; }
  }
  
  private class NullSE extends SE
  { public PartySet            getNext           (PartySet psExclude) { return PartySet.psNull; }
    public boolean             isNull            ()        { return true; }
    public long                getTimeStamp      ()        { return Long.MAX_VALUE; }
  }
  
  private class AtomSE extends SE
  { protected PartySet         ps;
    
                               AtomSE            (Party p) { ps = new PartySet(p); }
    /**
     * This yields its one party unless that party is in psExclude.
     */
    public PartySet            getNext           (PartySet psExclude) { return ps.difference(psExclude); }
  }
  
  private class MemberSE extends AtomSE
  { private Group              g;
    private long               iTimeStamp;
    public                     MemberSE          (Group g, User u, long iTimeStamp)
                               { super(u);
                                 this.g = g;
                                 this.iTimeStamp = iTimeStamp;
                               }
    public long                getTimeStamp      ()
                               { return iTimeStamp;
                               }
    /**
     * The timestamp is stored with the group manager only when p is this element's own party.
     */
    public boolean             setTimeStamp      (Party p, long iTimeStamp)
                               { if (p == ps.elementAt(0))
                                 { g.getServer().getGroupMan().setTimeStamp(g, p.getName(), iTimeStamp);
                                   return true;
                                 }
                                 else
                                 { return false;
                                 }
                               }
  }
  
  private class UnionSE extends SE
  { private SESet              ses;
    
    public                     UnionSE           (SESet ses) { this.ses = ses; }
    public void                add               (SE se)     { ses.add(se); }
    /**
     * This merges the next parties of every branch, so all branches ring at once.
     */
    public PartySet            getNext           (PartySet psExclude)
    { PartySet ps = new PartySet();  
      for (int i = 0; i < ses.size(); i++)
      { ps.add(ses.elementAt(i).getNext(psExclude));
      }
      return ps;
    }
    /**
     * Every branch is visited without stopping at the first match, so a party reached through
     * several groups gets its timestamp in each.
     */
    public boolean             setTimeStamp      (Party p, long iTimeStamp)
    { boolean bSet = false;
      for (int i = 0; i < ses.size(); i++)
      { if (ses.elementAt(i).setTimeStamp(p, iTimeStamp))
        { bSet = true;
        }
      }
      return bSet;
    }
    public Entity              getForwardingTarget
                                                 (Party pLast)
    { if (ses.size() == 1)
      { return ses.elementAt(0).getForwardingTarget(pLast);
      }
      else
      { return null;
      }
    }
  }
    
  private class SequenceSE extends SE
  { protected SESet            ses;
    public                     SequenceSE        (SESet ses) { this.ses = ses; }
    public                     SequenceSE        (SE seA, SE seB)  { this(new SESet(seA, seB)); }
    /**
     * The first branch with a non-empty result wins. For a forwarding sequence, this means the
     * target rings only once the source yields nothing, for example after the source party has
     * been added to psExclude.
     */
    public PartySet            getNext           (PartySet psExclude)
    { for (int i = 0; i < ses.size(); i++)
      { PartySet ps = ses.elementAt(i).getNext(psExclude);
        if (ps.size() > 0)
        { return ps;
        }
      }
      return new PartySet();
    }
    public boolean             setTimeStamp      (Party p, long iTimeStamp)
    { for (int i = 0; i < ses.size(); i++)
      { if (ses.elementAt(i).setTimeStamp(p, iTimeStamp))
        { return true;
        }
      }
      return false;
    }
  }
  
  private class GroupSE extends SequenceSE
  { private Group              g;
    private long               iTimeStamp;
    
    public                     GroupSE           (Group g, SESet ses, long iTimeStamp)
                               { super(ses);
                                 this.g = g;
                                 this.iTimeStamp = iTimeStamp;
                               }
    public long                getTimeStamp      ()
    { return iTimeStamp;
    }
    /**
     * A group that forwards always records no timestamps. Otherwise the first member that accepts
     * the timestamp stops the search.
     */
    public boolean             setTimeStamp      (Party p, long iTimeStamp)
    { if (g.isForwardingAlways())
      { return false;
      }
      else
      { for (int i = 0; i < ses.size(); i++)
        { if (ses.elementAt(i).setTimeStamp(p, iTimeStamp))
          { return true;
          }
        }
        return false;
      }
    }
  }
  
  private class ForwardingSE extends SequenceSE
  { private Entity           eFrom;
    private Entity           eTo;
    private SE               seFrom;
    private SE               seTo;
    
    public                     ForwardingSE      (Entity eFrom, SE seFrom, Entity eTo, SE seTo)
                               { super(seFrom, seTo);
                                 this.eFrom = eFrom;
                                 this.eTo = eTo;
                                 this.seFrom = seFrom;
                                 this.seTo = seTo;
                               }
    
    /**
     * Only user sources report a target. If the last rung party is the source itself, the direct
     * target is returned; otherwise the target's subtree is asked, which follows chained
     * forwarding.
     */
    public Entity              getForwardingTarget
                                                 (Party pLast)
                               { if (!eFrom.isUser())
                                 { return null;
                                 } 
                                 else if (eFrom == pLast)
                                 { return eTo;
                                 }
                                 else
                                 { return seTo.getForwardingTarget(pLast);
                                 }
                               }
  }
  
  private class GCForwardingSE extends MemberSE
  { private Group              g;
    private User               uFrom;
    private User               uTo;
    public                     GCForwardingSE
                                                 (Group g, User uFrom, User uTo, long iTimeStamp)
                               { super(g, uTo, iTimeStamp);
                                 this.g = g;
                                 this.uFrom = uFrom;
                                 this.uTo = uTo;
                               }
    /**
     * The ringing target is uTo, but the timestamp is stored under the forwarding member uFrom, so
     * the group's time order follows the original member.
     */
    public boolean             setTimeStamp      (Party p, long iTimeStamp)
                               { if (p == uTo)
                                 { p.getServer().getGroupMan().setTimeStamp(g, uFrom.getName(), iTimeStamp);
                                   return true;
                                 }
                                 else
                                 { return false;
                                 }
                               }
  }
    
  /**
   * List of schedule elements backed by a Vector. It allows duplicates, and elementAt asserts a
   * valid index.
   */
  private static class SESet
  { private Vector             vSE = new Vector();
    public                     SESet             () {}
    public                     SESet             (SE se)
                               { add(se);         }
    public                     SESet             (SE seA, SE seB)
                               { add(seA);
                                 add(seB);
                               }
    public void                add               (SE se)
                               { vSE.addElement(se); }
    public SE                  elementAt         (int i)
                               { Debug.assertx(0 <= i && i < vSE.size());
                                 return (SE)vSE.elementAt(i);
                               }
    public void                setElementAt      (SE se, int i)
    { vSE.setElementAt(se, i);
    }
    public int                 size              ()        { return vSE.size(); }
  }
}
