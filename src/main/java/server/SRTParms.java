package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Speech Recognition parameters from SRT.
 * 
 */
public class SRTParms {
  public int iUtterance;
  public String sTestDir;
  public String sUserName;
  public String sGrammarName;
  public String sFileName;
  public int iPruning;
  public int iRejectionThreshold;
  public String sGrammarFeedback;
  public int iEndPointSecs;

  /**
   * Create a new set of parameters.
   * 
   * @param iUtterance
   * @param sTestDir
   * @param sUserName
   * @param sGrammarName
   * @param sFileName
   * @param iPruning
   * @param iRejectionThreshold
   * @param sGrammarFeedback
   * @param iEndPointSecs
   */
  public SRTParms(int iUtterance, String sTestDir, String sUserName, String sGrammarName,
      String sFileName, int iPruning, int iRejectionThreshold, String sGrammarFeedback,
      int iEndPointSecs) {
    this.iUtterance = iUtterance;
    this.sTestDir = sTestDir;
    this.sUserName = sUserName;
    this.sGrammarName = sGrammarName;
    this.sFileName = sFileName;
    this.iPruning = iPruning;
    this.iRejectionThreshold = iRejectionThreshold;
    this.sGrammarFeedback = sGrammarFeedback;
    this.iEndPointSecs = iEndPointSecs;
  }

  /**
   * Read SRT parameters.
   * 
   * @param s the input stream
   * @return the parameters
   */
  public static SRTParms read(DataInputStream s) throws IOException {
    // Fields are read in exactly the order write() emits them, and the order and types must change
    // together on both sides.
    int iUtterance = s.readInt();
    String sTestDir = s.readUTF();
    String sUserName = s.readUTF();
    String sGrammarName = s.readUTF();
    String sFileName = s.readUTF();
    int iPruning = s.readInt();
    int iRejectionThreshold = s.readInt();
    String sGrammarFeedback = s.readUTF();
    int iEndPointSecs = s.readInt();
    return new SRTParms(iUtterance, sTestDir, sUserName, sGrammarName, sFileName, iPruning,
        iRejectionThreshold, sGrammarFeedback, iEndPointSecs);
  }

  /**
   * Write SRT parameters.
   * 
   * @param s the output stream
   */
  public void write(DataOutputStream s) throws IOException {
    // writeUTF throws NullPointerException on a null string and UTFDataFormatException above 65535
    // encoded bytes, so every string field must be non-null and within that size.
    s.writeInt(iUtterance);
    s.writeUTF(sTestDir);
    s.writeUTF(sUserName);
    s.writeUTF(sGrammarName);
    s.writeUTF(sFileName);
    s.writeInt(iPruning);
    s.writeInt(iRejectionThreshold);
    s.writeUTF(sGrammarFeedback);
    s.writeInt(iEndPointSecs);
  }

  /**
   * Returns a printable string.
   * 
   * @return the string
   */
  public String toString() {
    // The field order here differs from the stream order and is meant only for logs.
    return "UttNo=" + iUtterance + " TestDir=" + sTestDir + " UserName=" + sUserName + " FileName="
        + sFileName + " Pruning=" + iPruning + " RejThreshold=" + iRejectionThreshold
        + " GrammarFeedback=" + sGrammarFeedback + " EndpointSecs=" + iEndPointSecs
        + " GrammarName=" + sGrammarName;
  }
}
