/*
 * Imports sites from a CSV file and exports them to one. loadSitesFromCSV picks either a loader
 * that passes each record to a SiteLoader or, when validating, one whose SiteLoader has an empty
 * create and which flags names already seen in earlier records. Both read the same four columns
 * through SiteReader and send progress and errors through their SiteLoader under the outer session
 * number. Unloading writes each site returned by the name info manager, except the global site, as
 * SiteData with the matching four column names.
 */
package server;

// This class loads/unloads Sites in CSV format.
//

public class SiteCSVLoader extends SiteLoader {

  public SiteCSVLoader( Server s, int iSession ) { super( s, iSession ); }
  
  public void loadSitesFromCSV( String sFileName, boolean bValidate ) {
    // The choice between validation and a real load is made on each call, and nothing is kept
    // between calls.
    getLoader( sFileName, bValidate ).load();
  } 
  
  private CSVLoader getLoader( String sFileName, boolean bValidate ) {
    if (bValidate) {
      return new ValidateAddLoader( s, sFileName );
    } else {
      return new AddLoader( s, sFileName );
    }
  }
  
  private class AddLoader extends CSVLoader {

    private SiteLoader l;

    private SiteData sdDefault;
    
    public AddLoader( Server s, String sFileName ) {
      super( s, sFileName );
      // A separate SiteLoader under the outer session does the record loading and all progress and
      // error reports.
      l = new SiteLoader( s, SiteCSVLoader.this.iSession );
      // Each record is read against this default SiteData, which has an empty name and a fresh
      // SiteInfo.
      sdDefault = new SiteData( new SiteInfo() );
    }

    protected CSVReader getCSVReader() { return new SiteReader(); }
    
    protected void load( VSDataImportStream dis ) throws DLException {
      SiteData sd = l.loadSite( dis, sdDefault );
      l.reportStatus
        ( Text.get("T.Loading sites..."), sd.si.p.sExtName,
          getPercentDone() );
    }

    protected void reportLoadError( DLException e ) {
      l.reportError
        ( Text.get("T.Loading sites..."),
          Text.format( "T.Error loading site: %1", e.getMessage() ),
          getPercentDone() );
    }
    
    protected void reportDone() {
      l.reportDone
      ( "",
        Text.format
        ( "T.Loaded %1 of %2 sites.",
          new Integer(cLoaded), new Integer(cRead) ) );
    }

    protected void reportTooManyErrors() {
      l.reportDone
      ( "",
        Text.format
        ( "T.Loaded %1 of %2 sites.  Stopped after %3 errors.",
          new Integer(cLoaded), new Integer(cRead),
          new Integer(50) ) );
    }

    protected void reportReadError( DLException e ) {
      l.reportError
      ( "",
        Text.format
        ( "T.Error reading site load file %1: %2", sFileName, e.getMessage() ),
        0 );
    }

  } 
  
  private class ValidateAddLoader extends CSVLoader {

    private SiteLoader l;

    private SiteData sdDefault;
    
    public ValidateAddLoader( Server s, String sFileName ) {
      super( s, sFileName );
      // The loader is a ValidateSiteLoader, so records are parsed and checked but create does
      // nothing.
      l = new ValidateSiteLoader( s, SiteCSVLoader.this.iSession );
      sdDefault = new SiteData( "", new SiteInfo() );
    }

    protected CSVReader getCSVReader() { return new SiteReader(); }
    
    protected void load( VSDataImportStream dis ) throws DLException {
      SiteData sd = l.loadSite( dis, sdDefault );
      // Names are compared upper-cased, so "Main" in one record and "MAIN" in a later one count as
      // a duplicate. addLoaded returning false marks the repeat.
      if ( !addLoaded( Text.toUpperCase(sd.si.p.sExtName), "" ) ) {
        l.error(
          Text.format
          ( "T.Cannot create site with name %1 - "
            +"that name appears in an earlier record", sd.si.p.sExtName ) );
      }
      l.reportStatus
        ( Text.get("T.Validating site records..."), sd.si.p.sExtName,
          getPercentDone() );
    }

    protected void reportLoadError( DLException e ) {
      l.reportError
        ( Text.get("T.Validating site records..."),
          Text.format( "T.Error validating record: %1", e.getMessage() ),
          getPercentDone() );
    }
    
    protected void reportDone() {
      l.reportDone
      ( "",
        Text.format
        ( "T.Validated %1 of %2 site records.",
          new Integer(cLoaded), new Integer(cRead) ) );
    }

    protected void reportTooManyErrors() {
      l.reportDone
      ( "",
        Text.format
        ( "T.Validated %1 of %2 site records.  Stopped after %3 errors.",
          new Integer(cLoaded), new Integer(cRead),
          new Integer(50) ) );
    }

    protected void reportReadError( DLException e ) {
      l.reportError
      ( "",
        Text.format
        ( "T.Error reading site load file %1: %2", sFileName, e.getMessage() ),
        0 );
    }

    // Validates records without creating any sites.
    private class ValidateSiteLoader extends SiteLoader {
  
      public ValidateSiteLoader( Server s, int iSession ) { super( s, iSession ); }
      
      /**
       * Empty override, so validation builds no site.
       */
      protected void create( SiteData sd ) { }
      
    } 

  } 
  
  private class SiteReader extends CSVReader {

    protected void processLine() throws DLException {
      // Columns 0 to 3 map, in order, to these four field names.
      getField( "Name", 0 );
      getField( "Spoken Name", 1 );
      getField( "Description", 2 );
      getField( "Cost Center", 3 );
    }

  }

  public void unloadSitesToCSV( String sFileName ) {
    new SiteUnloader( s, iSession, sFileName ).unload();
  } 
  
  private class SiteUnloader extends CSVUnloader {

    protected SiteLoader l;
    
    public SiteUnloader( Server s, int iSession, String sFileName ) {
      super( s, sFileName );
      l = new SiteLoader( s, iSession );
    }
    
    protected StringSet getEntityNames() {
      return s.getNameInfoMan().getSiteNames();
    }
    
    protected CSVWriter getCSVWriter() {
      return new SiteWriter( s, this, sFileName );
    }
    
    protected boolean checkUnloadEntity( Entity e ) {
      // Every site except the global site is exported.
      return !e.getName().equals( SiteMan.getGlobal() );
    }
    
    protected void unload( VSDataExportStream dos, Entity e ) {
      ((Site)e).getSiteData().write( dos );
      l.reportStatus( Text.get("T.Unloading sites..."),
                      e.getExtName(), getPercentDone() );
    }

    protected void reportDone() {
      l.reportDone("", Text.format("T.Unloaded %1 sites.",
         new Integer(cUnloaded) ) );
    }

    protected void reportError( DLException e ) {
      l.reportError( "",
        Text.format( "T.Error unloading sites to %1: %2",
                     sFileName, e.getMessage() ),
        0 );
      // After an error, the final report says zero records whatever was written before it.
      l.reportDone( "", Text.format( "T.Unloaded 0 records" ) );
    }

  } 
  
  private class SiteWriter extends CSVWriter {

    public SiteWriter( Server s, SiteUnloader ul, String sFileName ) {
      super( s, ul, sFileName );
    }
    
    public void write() throws DLException {
      putString( "Name" );
      putString( "Spoken Name" );
      putString( "Description" );
      putString( "Cost Center" );
    }
    
  }

}
