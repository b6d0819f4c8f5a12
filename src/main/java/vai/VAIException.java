package vai;

/**
 * Error reported by the VAI API: the server's message and result code.
 */

public class VAIException extends Exception {


private int iResultCode;


public VAIException(String sMessage, int iResultCode) {

  super(sMessage);
  this.iResultCode = iResultCode;
}


/**
 * Gets the result code.
 *
 * @return the result code.
 */

public int getResultCode() {

  return iResultCode;
}


} // class VAIException
