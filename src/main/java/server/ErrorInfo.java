/*
 * Holds a result code and message, set together by init and read back through the getters.
 */
package server;

public class ErrorInfo {

  public int iResultCode;
  public String sMessage;

  public void init (int iResultCode, String sMessage) {
    this.iResultCode = iResultCode;
    this.sMessage = sMessage;
  }

  public int getResultCode() {
    return iResultCode;
  }

  public String getErrorMessage() {
    return sMessage;
  }
}
