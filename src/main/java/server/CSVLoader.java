package server;

import java.util.Hashtable;

import util.Util;

/**
 * Generic class for asynchronous loading of a CSV-formatted file. A CSV Loader
 * uses a CSV Reader to read the file, and – for each Set read – performs
 * loading within a separate event. 
 * 
 * A specific CSV Loader should create a subclass of this base class, and supply 
 * the following implementations:
 * 
 * • getCSVReader() instantiates a subclass of a CSV Reader, specific to the CSV 
 *  file, which will in turn be used to load the file into a VSet.
 *  
 * • load() performs the Set-by-Set load into the Server Data structures.
 * 
 * • reportDone(), if the file is loaded and total line errors is reasonably low.
 * 
 * • reportTooManyErrors(), if the file is loaded but total line errors exceeds
 *  the maximum (50). Because of the large number of errors, this may indicate
 *  that the source file itself is erronous.
 * 
 * • reportLoadError() – called for each error that occurs during loading.
 * 
 * • reportReadError() – called if a file cannot be read completely. The file is not
 * loaded.
 *  
 * Using the CSV Loader subclass, application software calls the protected reload()
 * or load() method to start loading the CSV File.
 * 
 * The differences in these calls: reload() does not defer grammar updates
 * while posting the load events, while load() suspends grammar update until 
 * the load is complete.
 * 
 */

public abstract class CSVLoader {
  protected Server s;
  protected String sFileName;
  protected int iLoad;
  protected int cRead;
  protected int cLoaded;
  protected int cErrors;
  /**
   * Keys are built by getHashKey as name#site. Values are always "", since only key presence
   * matters.
   */
  private Hashtable htLoaded; // hashkey : blank-value
  private boolean bReload;
  protected static final int cMaxErrors = 50;

  public CSVLoader(Server s, String sFileName) {
    this.s = s;
    this.sFileName = sFileName;
  }

  /**
   * Shares the same table object as l until either instance calls load(), which assigns a new
   * table.
   */
  public CSVLoader(CSVLoader l){
    s = l.s;
    sFileName = l.sFileName;
    this.htLoaded = l.htLoaded;
  }

  protected void load(){
    load(false);
  }

  protected void reload(){
    load(true);
  }

  /**
   * The whole file is read synchronously here. Loading then proceeds one set per posted event.
   */
  private void load(boolean bReload){
    CSVReader r = getCSVReader();
    iLoad = 0;
    cRead = 0;
    cLoaded = 0;
    // A fresh table per load keeps duplicate detection scoped to this file batch.
    htLoaded = new Hashtable(500);

    try{
      r.read(sFileName);

      VSDataImportStream dis = new VSDataImportStream(s, r.getXVSet());

      cRead = r.getCountRead();

      // Stored so done() pops the grammar-update deferral only when this call pushed it. The push
      // and pop must stay matched.
      this.bReload = bReload;
      if (!bReload){
        s.getGrammarMan().pushDeferGrammarUpdates();
      }

      s.post(new LoadEvent(dis));
    }
    catch(DLException e){
      // A failure is thrown before the push, so no pop is needed. The file is still deleted and
      // reportDone() still runs after reportReadError().
      reportReadError(e);

      Util.fileDelete(sFileName);

      reportDone();
    }
  }

  protected int getPercentDone(){
    // Integer percentage of successful loads, for example 3 of 8 gives 37. An empty file reports
    // 100.
    return (cRead == 0) ? 100 : cLoaded * 100 / cRead;
  }

  protected void done(){
    Util.fileDelete(sFileName);

    if (!bReload){
      s.getGrammarMan().popDeferGrammarUpdates();
    }

    // Exactly 50 errors still counts as done. The 51st error selects reportTooManyErrors().
    if (cErrors <= cMaxErrors){
      reportDone();
    }
    else{
      reportTooManyErrors();
    }
  }

  /**
   * Returns true if the name - site combination has not already been loaded within this CSV
   * file batch; otherwise false. If true is returned, the name - site combination 
   * is stored to enable checking on subsequent calls. 
   */
  protected boolean addLoaded(String sName, String sSite){
    if (!isLoaded(sName, sSite)){
      htLoaded.put(getHashKey(sName, sSite), "");
      return true;
    }
    return false;
  }

  protected boolean isLoaded(String sName, String sSite){
   return htLoaded.get(getHashKey(sName, sSite)) != null;
  }

  private String getHashKey(String sName, String sSite){
    return new StringBuffer().append(sName).append("#").append(sSite).toString();
  }

  protected abstract CSVReader getCSVReader();
  protected abstract void load(VSDataImportStream dis) throws DLException;
  protected abstract void reportLoadError(DLException e);
  protected abstract void reportDone();
  protected abstract void reportTooManyErrors();
  protected abstract void reportReadError(DLException e);

  private class LoadEvent extends Q.Event {
    private VSDataImportStream dis;

    public LoadEvent(VSDataImportStream dis) {
      this.dis = dis;
    }

    public void log() {
    }

    public void dispatch() {
      try {
        // Once errors exceed 50, the remaining sets are not read and done() runs on the next
        // dispatch.
        if (iLoad < cRead && cErrors <= cMaxErrors){
          dis.readSet(iLoad ++, "CSVLoader");
          try {
            load(dis);
            cLoaded ++;
          }
          catch (DLException e) {
            reportLoadError(e);
            // A failing set does not stop the batch and is not counted in cLoaded, so the
            // percentage can end below 100.
            cErrors ++;
          }
          // Runs after both success and load failure, keeping it paired with readSet().
          dis.endReadSet("CSVLoader");

          // Reposting the same event lets other queued events run between sets.
          s.post(this);
        }
        else{
          done();
        }
      }
      catch (DLException e) {
        // A stream failure ends the chain without reposting or calling done().
        Debug.fail(e);
      }
    }
  }
}
