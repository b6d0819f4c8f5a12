package vai;

import server.ConsoleStream;

/**
 * Receives server state changes and status reports on an open
 * <code>VAI</code>.
 */

public interface VAIListener extends ConsoleStream.Listener {


} // interface VAIListener
