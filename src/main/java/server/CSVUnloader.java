package server;

/**
 * Generic class for iterative unloading of Entity data. For each entity, the unloader will create
 * a separate set of data that is unloaded (and must obey the rules of a VSet, i.e. either unique
 * values or no values at all – not both). The CSV Writer is then instantiated and passed the
 * accumulated data once all entities have been unloaded.
 *  
 * To use, create a subclass that implements getEntityNames(),
 * getCSVWriter(), unload(), reportDone(), and reportError().
 */
public abstract class CSVUnloader {
  protected Server s;
  protected String sFileName;
  protected int cUnloaded;
  protected VSDataExportStream dos;
  private StringSet ssNames;

  public CSVUnloader(Server s, String sFileName) {
    this.s = s;
    this.sFileName = sFileName;
    this.dos = new VSDataExportStream(s);
  }

  protected void unload(){
    s.post(new UnloadEvent());
  }

  private class UnloadEvent extends Q.Event {
    public UnloadEvent() {
       // The name list is captured when unload() posts this event.
       ssNames = getEntityNames();
    }

    public void log() {
    }

    public void dispatch() {
      // Complete
      if (cUnloaded == ssNames.size()){
        // Not reposted, so the writer is started exactly once.
        getCSVWriter().write(dos.getXVSet());
      }
      else {
        String sName = ssNames.elementAt(cUnloaded ++);
        Entity e = Entity.getEntity(s, sName);
        // A missing or rejected entity produces no set but still advances the position.
        if (e != null && checkUnloadEntity(e)){
          dos.writeSet();
          unload(dos, e);
          dos.endWriteSet();
        }
        // One entity per event, letting other queued events interleave.
        s.post(this);
      }
    }

    public String toString() {
      return "Unload";
    }
  }

  protected boolean checkUnloadEntity(Entity e){
    return true;
  }

  protected int getPercentDone(){
    // For example 5 of 20 gives 25. The zero check also avoids dividing by the size of an empty
    // name list.
    return cUnloaded == 0 ? 100 : cUnloaded * 100 / ssNames.size();
  }

  protected abstract StringSet getEntityNames();
  protected abstract CSVWriter getCSVWriter();
  protected abstract void unload(VSDataExportStream dos, Entity e);
  protected abstract void reportDone();
  protected abstract void reportError(DLException e);
}
