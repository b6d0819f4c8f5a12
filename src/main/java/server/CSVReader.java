package server;

/**
 * Generic base class for reading a CSV-formatted file into a VSet. To create
 * a specific CSV Reader, create a subclass that implements the processLine()
 * method. processLine() is called for each row in the CSV file, and builds a unit
 * of information suitable for storing into the VSet. Use getXVSet() to obtain
 * the built VSet.
 * 
 * A CSV Reader maps fields in the CSV file by position (0, 1, 2…). The
 * designer of the CSV file is responsible for ensuring that each position
 * contains the appropriate data. The getField() methods can be used for this
 * purpose; if a specific use case is needed that is not supported in the
 * existing list of getField() methods, create a new method in your subclass,
 * or request a new method in the super class.
*/
public abstract class CSVReader extends CSVLineReader {
  private VSDataOutputStream dos;

  public static final String sDefaultForceBlank = "*blank*";

  private static final int cMaxLineLength = 1000;

  public CSVReader(){
    // One output VSet per reader instance. Every processed line adds one set to it.
    dos = new VSDataOutputStream(new XVSet());
  }

  /**
   * Each non-blank line becomes exactly one set, bracketed by writeSet() and endWriteSet().
   */
  protected void process() throws DLException {
    dos.writeSet();
    processLine();
    dos.endWriteSet();
  }

  public XVSet getXVSet(){
    return dos.getXVSet();
  }

  public void getField(String sKey, int iField) {
    dos.write(sKey, getField(iField), iLine);
  }

  public void getField(String sKey, String sValue) {
    dos.write(sKey, sValue, iLine);
  }

  /**
   * Empty fields are dropped, but "*blank*" is kept as a literal value here.
   */
  public void getFields(String sKey, int iFieldA, int iFieldB, int iFieldC) {
    StringSet ss = new StringSet();
    ss.addNonEmpty(getField(iFieldA));
    ss.addNonEmpty(getField(iFieldB));
    ss.addNonEmpty(getField(iFieldC));
    dos.write(sKey, ss, iLine);
  }

  public void getDelimitedField(String sKey, int iField, String sDelimiter) {
    dos.write(sKey, StringSet.fromDelimited(getField(iField), sDelimiter), iLine);
  }

  public void getUpdateField(String sKey, int iField){
    getUpdateField(sKey, iField, "");
  }

  /**
   * Update semantics: an empty field writes nothing, so the existing value is left alone.
   * "*blank*" writes sBlankValue, and any other value is written as is.
   */
  public void getUpdateField(String sKey, int iField, String sBlankValue){
    String sValue = getField(iField);
    if (!sValue.equals("")){
      if (sValue.equals(sDefaultForceBlank)){
        getField(sKey, sBlankValue);
      }
      else{
        getField(sKey, iField);
      }
    }
  }

  /**
   * Writes only if at least one field holds a real value. "*blank*" entries are skipped, so all
   * "*blank*" writes nothing rather than clearing.
   */
  public void getUpdateFields(String sKey, int iFieldA, int iFieldB, int iFieldC) {
    StringSet ss = new StringSet();
    addNonEmpty(ss, iFieldA);
    addNonEmpty(ss, iFieldB);
    addNonEmpty(ss, iFieldC);
    if (!ss.isEmpty()){
      dos.write(sKey, ss, iLine);
    }
  }

  private void addNonEmpty(StringSet ss, int iField){
    String s = getField(iField);
    if (!s.equals("") && !s.equals(sDefaultForceBlank)){
      ss.add(s);
    }
  }

  /**
   * "*blank*" writes an empty set. An empty field writes nothing.
   */
  public void getDelimitedUpdateField(String sKey, int iField, String sDelimiter){
    String sValue = getField(iField);
    if (!sValue.equals("")){
      if (sValue.equals(sDefaultForceBlank)){
        dos.write(sKey, new StringSet(), iLine);
      }
      else{
        getDelimitedField(sKey, iField, sDelimiter);
      }
    }
  }

  abstract void processLine() throws DLException;
}
