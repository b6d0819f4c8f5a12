/*
 * Carries one speech-recognition result between processes as a flat record of user name,
 * recognition type, confidence, result text, recognition time and CPU figure. `write` and `read`
 * move it over data streams in one fixed field order. `toString` renders the same fields for
 * logging.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SRTResult
{
  public String sUserName;
  public String sRecType;
  public int iConfidence;
  public String sResult;
  public long iRecTimeMillis;
  public int iCPU;

  public SRTResult(String sUserName, String sRecType, int iConfidence, String sResult, long iRecTimeMillis, int iCPU)
  {
    this.sUserName = sUserName;
    this.sRecType = sRecType;
    this.iConfidence = iConfidence;
    this.sResult = sResult;
    this.iRecTimeMillis = iRecTimeMillis;
    this.iCPU = iCPU;
  }

  /**
   * Any result object is flattened to its string form here, and a null result becomes the empty
   * string. This keeps `sResult` usable by `writeUTF`, which needs a string of at most 65535
   * encoded bytes.
   */
  public SRTResult(String sUserName, SRTRecResult rr, long iRecTimeMillis, int iCPU)
  {
    this(sUserName, rr.getType(), rr.getConfidence(),
      rr.getResult() == null ? "" : rr.getResult().toString(),
      iRecTimeMillis, iCPU);
  }

  /**
   * Fields are read in exactly the order `write` emits them, so a change to either method must be
   * mirrored in the other, or every field after the change is misread.
   */
  public static SRTResult read(DataInputStream s) throws IOException
  {
    String sUserName = s.readUTF();
    String sRecType = s.readUTF();
    int iConfidence = s.readInt();
    String sResult = s.readUTF();
    long iRecTimeMillis = s.readLong();
    int iCPU =  s.readInt();
    return new SRTResult(sUserName, sRecType, iConfidence, sResult, iRecTimeMillis, iCPU);
  }

  public void write(DataOutputStream s) throws IOException
  {
    s.writeUTF(sUserName);
    s.writeUTF(sRecType);
    s.writeInt(iConfidence);
    s.writeUTF(sResult);
    s.writeLong(iRecTimeMillis);
    s.writeInt(iCPU);
  }

  public String toString()
  {
    return new StringBuffer().append("SRTResult. ").append(" User=").append(sUserName)
      .append(" RecType=").append(sRecType)
      .append(" Confidence=").append(iConfidence)
      .append(" Result=\"").append(sResult).append("\" ")
      .append(" RecTimeMillis=").append(iRecTimeMillis).append(" CPU=").append(iCPU).toString();
  }
}
