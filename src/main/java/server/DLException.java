/*
 * Exception carrying an optional result code and, for parse errors, a line number in its message.
 */
package server;

import java.io.IOException;

/**
 * Base class for exceptions with result codes.
 */
public class DLException extends IOException
{
  private int iResultCode;

  public DLException( String sError, int iResultCode )
  {
    super( sError );

    this.iResultCode = iResultCode;
  }

  public DLException( String sError )
  {
    super( sError );
  }

  public DLException( int iLine, String sError )
  {
    this( iLine, sError, 0 );
  }

  public DLException( int iLine, String sError, int iResultCode )
  {
    super( iLine == 0 ? sError :
           "Line " + iLine  + ": " + sError );

    this.iResultCode = iResultCode;
  }

  /**
   * Takes the line number from the KV entry.
   */
  public DLException( KV kv, String sError, int iResultCode )
  {
    this( kv.getLine(), sError, iResultCode );
  }

  public int getResultCode()
  {
    return iResultCode;
  }
}
