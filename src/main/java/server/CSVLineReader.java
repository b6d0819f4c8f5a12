package server;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Generic class for reading CSV-formatted lines. To use this class, create a
 * subclass that implements the process() method. process() is invoked once
 * for each line in the CSV file, according to the specific fields within the
 * file.
 *
 */
public abstract class CSVLineReader {
  /**
   * Line number of the most recent physical line read, 1-based and counting blank lines, so
   * DLException messages point at the file line.
   */
  protected int iLine;
  protected int cRead;

  private StringSet ssLine;

  private static final int cMaxLineLength = 1000;

  /**
   * Reads the specified file. After a successful read, the getCountRead()
   * method returns the number of CSV Lines read. A DLException is thrown if
   * an error occurs during reading, or if a CSV Line exceeds the maximum
   * supported size of 1000 characters.
   */
  public void read(String sFileName) throws DLException {
    try {
      FileReader fr = new FileReader(sFileName);
      BufferedReader br = new BufferedReader(fr);
      iLine = 0;
      String sLine;
      while ((sLine = br.readLine()) != null) {
        iLine ++;
        // Checked before trimming, so leading and trailing spaces count toward the 1000-character
        // limit.
        if (sLine.length() > cMaxLineLength){
          error(Text.format("T.Line length exceeds maximum of %1 characters",
              new Integer(cMaxLineLength)));
        }
        sLine = sLine.trim();
        // Blank or whitespace-only lines are skipped and neither counted in cRead nor passed to
        // process().
        if (sLine.length() > 0) {
          ssLine = parseLine(sLine);
          if (ssLine.size() > 0){
            cRead ++;
            process();
          }
        }
      }
      fr.close();
    }
    catch (DLException e) {
      // Rethrown unchanged so the line number set by error() is kept; only IOException is wrapped
      // below.
      throw e;
    }
    catch (IOException e) {
      // An I/O failure becomes a DLException tagged with the line reached so far.
      error(e.getMessage());
    }
  }

  public int getCountRead(){
    return cRead;
  }

  private StringSet parseLine(String sLine) {
    StringSet ss = new StringSet();
    // parseField returns the start of the next field. A trailing comma yields no empty last field:
    // "a," gives i=0, j=1, adds "a", returns 2, which is the length, so the loop ends.
    for (int i = 0; i < sLine.length();) {
      i = parseField(sLine, i, ss);
    }
    return ss;
  }

  private int parseField(String sLine, int i, StringSet ss) {
    boolean bQuote = false;
    int j;
    // A quoted field runs to the next quote, so commas inside it are kept. Embedded quotes cannot
    // be escaped. For "a,b",c the field is a,b and the next index is 6.
    if (sLine.charAt(i) == '"') {
      i++;
      j = sLine.indexOf('"', i);
      bQuote = true;
    }
    else {
      j = sLine.indexOf(',', i);
    }
    if (j == -1) {
      j = sLine.length();
    }
    ss.addMulti(sLine.substring(i, j).trim());
    // Skips the closing quote and the following comma. An unterminated quote takes the rest of the
    // line and returns past the end, ending the loop.
    return bQuote ? j+2 : j+1;
  }

  /**
   * Gets a field from the Line being processed, by position. Position is
   * zero-based. A blank value is returned for a non-existent position.
   */
  public String getField(int i) {
    if (i >= ssLine.size())
      return "";
    return ssLine.elementAt(i);
  }

  /**
   * As above, but throws a DLException with a standard message if the field is
   * not present.
   */
  public String getRequiredField(int i) throws DLException {
    String sField = getField(i);
    // Fields are trimmed, so a whitespace-only field also fails this check.
    if (sField.equals("")) {
      error(Text.get("T.Non-blank value must be provided"));
    }
    return sField;
  }

  /**
   * Always throws, so callers never continue after calling error().
   */
  public void error(String sError) throws DLException {
    throw new DLException(iLine, sError);
  }

  protected abstract void process() throws DLException;
}
