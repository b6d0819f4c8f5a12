package server;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Class for writing a VSet to a CSV format file. This class encapsulates the
 * output buffering and file handling typically needed in the option of
 * unloading data from a server VSet. Create a specific subclass for each type
 * of CSV format file to be unloaded. The most efficient way to accomplish this
 * is to copy and use the code in an existing subclass as a template for the
 * new subclass. The subclass needs to implement the write() method. The write()
 * method is invoked once for each row of the CSV format file, so typically a
 * different data set will be read and written for each call. Your implementation
 * will generally use a combination of putString(), putInt(), putBoolean(), putField()
 * methods. A new line is written automatically after each data set.
 * Where 0 - n rows are written for each data set, use putStringSet() or
 * putSet(), which write a new line for each row.
 * 
 * A CSVWriter is asynchronous, and upon completion calls the reportDone()
 * method of the CSVUnloader passed on the CSVWriter constructor. If any errors
 * occur, reportError() is called instead – the file will not be unloaded. 
 */
public abstract class CSVWriter {
  private Server s;
  private CSVUnloader ul;

  private String sFileName;
  private FileWriter fw;
  private BufferedWriter bw;

  private StringBuffer sb;
  private int cLines;
  private int cFields;

  protected VSInputStream is;

  public CSVWriter(Server s, CSVUnloader ul, String sFileName){
    this.s = s;
    this.ul = ul;
    this.sFileName = sFileName;
  }

  /**
   * Writing happens on a separate thread. Completion is posted back as an event, so reportDone()
   * and reportError() run from the server queue.
   */
  public void write(VSet vs){
    this.is = new VSInputStream(vs);
    new WriteThread(this).start();
  }

  protected abstract void write() throws DLException;

  private static class WriteThread extends Thread {
    private final CSVWriter writer;

    class WriteDone extends Q.Event {
      public void log() { }
      public void dispatch(){
        writer.ul.reportDone();
      }
    }

    class WriteError extends Q.Event {
      private DLException e;

      public WriteError(DLException e){
        this.e = e;
      }
      public void log() { }
      public void dispatch(){
        writer.ul.reportError(e);
      }
    }

    public WriteThread(CSVWriter writer) {
      super("CSVWriter");
      this.writer = writer;
    }

    public void run(){
      try{
        writer.open(writer.sFileName);

        // Each input set becomes one row: write() adds fields, then newLine() ends the row.
        for (int i = 0; i < writer.is.size(); i ++){
          writer.is.readSet(i);
          writer.write();
          writer.newLine();
          writer.is.endReadSet();
        }

        writer.s.post(new WriteDone());
      }
      catch (DLException e){
        writer.s.post(new WriteError(e));
      }
      finally{
        writer.close();
      }
    }
  }

  private void open(String sFileName) throws DLException {
    try {
      // false truncates any existing file.
      fw = new FileWriter(sFileName, false);
      bw = new BufferedWriter(fw);     
      sb = new StringBuffer();
    }
    catch (IOException e) {
      close();
      error(e.getMessage());
    }
  }

  /**
   * Closing the BufferedWriter flushes it and closes the FileWriter. A failure on close is
   * ignored.
   */
  private void close() {
    try {
      if (bw != null) {
        bw.close();
      }
    }
    catch (IOException e) {
    }
  }

  protected void putString(String sKey) throws DLException {
    putField(is.read(sKey, ""));
  }

  /**
   * Pads or cuts to exactly cFields columns. For example, a set of 1 with cFields 3 gives the
   * value, "", "".
   */
  protected void putStrings(String sKey, int cFields) throws DLException {
    StringSet ss = is.read(sKey, new StringSet());
    for (int i = 0; i < cFields; i++) {
      if (i < ss.size()) {
        putField(ss.elementAt(i));
      }
      else {
        putField("");
      }
    }
  }

  protected void putDelimited(String sKey, String sDelimiter) throws DLException {
    StringSet ss = is.read(sKey, new StringSet());
    putField(ss.toDelimited(sDelimiter));
  }

  protected void putInt(String sKey) throws DLException {
    // A missing key is written as 0.
    putField(""+is.read(sKey, 0));
  }

  protected void putLong(String sKey) throws DLException {
    putField(""+is.read(sKey, (long)0));
  }

  protected void putBoolean(String sKey) throws DLException {
    // false or missing is written as an empty field, not "false".
    putField(is.read(sKey, false) ? "true" : "");
  }

  /**
   * Writes out a set of data and, for each element in the sKeyY StringSet, writes
   * out a CSV line consisting of the sKeyX value and that element. Use this
   * method only when an example comprises one or more CSV lines having the same sKeyX
   * value.
   */
  protected void putStringSet(String sKeyX, String sKeyY) throws DLException {
    String sX = is.read(sKeyX, "");
    StringSet ssY = is.read(sKeyY, new StringSet());
    // Ends a row per element, so fields put earlier in the same write() land on the first row. An
    // empty set writes no rows.
    for (int i = 0; i < ssY.size(); i ++){
      putField(sX);
      putField(ssY.elementAt(i));
      newLine();
    }
  }

  /**
   * Writes out a set of data and, for each element in the inner set, write out a CSV line
   * consisting of the sKeyX value and the scalar sKeyZ value. Use this method only when
   * an example comprises one or more CSV lines having the same sKeyX value.
   */
  protected void putSet(String sKeyX, String sKeyY, String sKeyZ) throws DLException {
    String sX = is.read(sKeyX, "");
    is.readSetX(sKeyY);
    // Size of the inner set opened by readSetX.
    int c = is.size();
    for (int i = 0; i < c; i ++){
      is.readSet(i);
      putField(sX);
      putString(sKeyZ);
      newLine();
      is.endReadSet();
    }
    // Closes the inner set opened by readSetX.
    is.endReadSet();
  }

  protected void putField(String sField)  {
    // If there is a comma in the data we must quote it
    if (sField.indexOf(",") != -1){
      sField = new StringBuffer().append("\"").append(sField).append("\"").toString();
    }

    if (cFields ++ > 0){
      sb.append(",");
    }
    sb.append(sField);
  }

  private void newLine() throws DLException{
    // If no fields on this line then skip the entire new line
    if (cFields == 0){
      return;
    }
    try {
      // Incremented first, so an I/O error reports the 1-based number of the failing line.
      cLines ++;
      bw.write(sb.toString());
      bw.newLine();
      sb.setLength(0);
      cFields = 0;
    }
    catch (IOException e){
      error(e.getMessage());
    }
  }

  public int getCountWritten(){
    return cLines;
  }

  protected void error(String sError) throws DLException{
    throw new DLException(cLines, sError);
  }
}
