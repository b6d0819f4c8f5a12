/*
 * Parses a line-based text file into a KV tree, either on the caller's thread through read() or on
 * its own thread through read(DoneEvent), which then posts the event to the server. Each
 * meaningful line is "key = value". A value of <SET> or <KVSET>, or <XVSET>, must be followed by a
 * "[" line, the nested entries, and a "]" line. readKV and readSet recurse into each other and
 * share the open reader, the line counter and a one-line pushback slot.
 */
package server;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * KVReader is a file reader for reading KVSet and XVSet data files.
 */

public class KVReader extends Thread {
	private Server s;
	private String sFileName;
	private DoneEvent ev;
	private BufferedReader br;
	/**
	 * Counts physical lines, including skipped blank and comment lines, so error messages and
	 * stored KV line numbers match the file.
	 */
	private int iLine;
	/**
	 * Holds one line that readSet looked at but did not consume; readLine hands it back first
	 * without advancing iLine.
	 */
	private String sPushback;

	public KVReader(Server s, String sFileName) {
		super("KVReader");
		this.s = s;
		this.sFileName = sFileName;
	}

	/**
	 * Reads the file and returns the resulting KV tree.
	 * This is the synchronous version of the class.
	 */
	public KV read() throws DLException {
		return readFile();
	}

	/**
	 * Asynchronously reads the file and posts the KV tree to the server.
	 */
	public void read(DoneEvent ev) {
		// Must be set before start(), because run() uses it.
		this.ev = ev;
		start();
	}

	public void run() {
		try {
			ev.setKV(readFile());
		}
		catch (DLException e) {
			ev.setException(e);
		}
		// Posted whether reading succeeded or failed; the event carries either the KV tree or the
		// exception.
		s.post(ev);
	}

	private KV readFile() throws DLException {
		try {
			log("Reading file " + sFileName + "...");
			FileReader fr = new FileReader(sFileName);
			br = new BufferedReader(fr);
			iLine = 0;
			KV kv = readKV();
			fr.close();
			log("Read " + iLine + " lines.");
			return kv;
		}
		catch (IOException e) {
			// Parse errors raised by error() arrive here as IOExceptions too, so every failure
			// surfaces as one DLException carrying the message.
			throw new DLException(e.getMessage(), 35);
		}
	}

	private KV readKV() throws IOException {
		String sLine = readLine();
		if (sLine == null)
			error(Text.get("T.Unexpected end of file"));
		int iEquals = sLine.indexOf("=");
		if (iEquals == -1)
			error(Text.get("T.Expecting ="));
		// Splits at the first '=', so a value may itself contain '='; "a = b=c" gives key "a" and
		// value "b=c".
		String sKey = sLine.substring(0, iEquals).trim();
		String sValue = sLine.substring(iEquals + 1).trim();
		// Arguments are evaluated left to right, so for a set the iLine recorded is read after
		// readSet returns, which is the line of its closing "]".
		if (sValue.equals("<SET>") || sValue.equals("<KVSET>"))
			return new KV(sKey, readSet(new KVSet()), iLine);
		else if (sValue.equals("<XVSET>"))
			return new KV(sKey, readSet(new XVSet()), iLine);
		else
			return new KV(sKey, sValue, iLine);
	}

	public VSet readSet(VSet vs) throws IOException {
		String sLine = readLine();
		if (sLine == null || !sLine.equals("["))
			error(Text.get("T.Expecting ["));
		while (true) {
			sLine = readLine();
			if (sLine == null)
				error(Text.get("T.Unexpected end of file.  Expecting ]"));
			if (sLine.equals("]"))
				return vs;
			// A line that is not "]" starts the next entry, so it is pushed back for readKV to
			// read as that entry's key line.
			sPushback = sLine;
			vs.add(readKV());
		}
	}

	private String readLine() throws IOException {
		String sLine;
		if (sPushback != null) {
			sLine = sPushback;
			sPushback = null;
			return sLine;
		}
		while (true) {
			iLine++;
			sLine = br.readLine();
			if (sLine == null)
				return null;
			// Leading whitespace is trimmed before the '#' test, so indented comments are also
			// skipped.
			sLine = sLine.trim();
			if (!sLine.equals("") && !sLine.startsWith("#"))
				break;
		}
		return sLine;
	}

	private void error(String sError) throws IOException {
        throw new IOException(Text.format("T.Error at line %1: %2", new Integer(iLine), sError));
	}

    private void log(String s)
    {
        Log.log(32, s);
    }

	/**
	 * Carries the result of an asynchronous read back to the server; concrete subclasses supply
	 * the rest of the event.
	 */
	public static abstract class DoneEvent extends Q.Event {
		protected DLException e;
		protected KV kv;

		public void setException(DLException e) {
			this.e = e;
		}

		public Exception getException() {
			return e;
		}

		public void setKV(KV kv) {
			this.kv = kv;
		}

		public KV getKV() {
			return kv;
		}

        public void log()
        {
        }
	}

}
