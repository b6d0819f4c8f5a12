/*
 * Writes a KV tree back to disk in the text form that KVReader parses: a header comment, then each
 * key padded to column 64, '=', and either the value or a set marker followed by bracketed nested
 * entries indented one tab stop further. It can run on its own thread or be called directly. If a
 * DoneEvent is given, it is posted to the server when writing ends, carrying a DLException on
 * failure. iColumn tracks the output column, so padding can mix tabs and spaces correctly.
 */
package server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes a KV file out to disk.
 */

public class KVWriter extends Thread {
	private static final int cKeyPadding = 64;
	private static final int cTabSize = 8;
	
	private Server s;
	private String sFileName;
	private KV kv;
	private DoneEvent ev;
	private PrintWriter pw;
	/**
	 * Current nesting indentation in columns; newLine emits it at the start of every line.
	 */
	private int cIndent;
	private int iColumn;

	public KVWriter(Server s, String sFileName, KV kv, DoneEvent ev) {
		super("KVWriter");
		this.s = s;
		this.sFileName = sFileName;
		this.kv = kv;
		this.ev = ev;
	}
	
	public void run() {
		write();
	}
	
	public void write() {
        Log.log("Starting write");
		try {
			File f = new File(sFileName);
			f.createNewFile();
			// The false flag truncates any existing file instead of appending.
			FileOutputStream fos = new FileOutputStream(sFileName, false);
			pw = new PrintWriter(fos);
			cIndent = 0;
			iColumn = 0;
			print("# Example Data File"); newLine();
			writeKV(0, kv);
			pw.flush();
			pw.close();
			// PrintWriter does not throw on write failures, so checkError is the only way to
			// detect them.
			if (pw.checkError())
				throw new IOException("Error writing " + sFileName);
		}
		catch (IOException e) {
			if (ev != null)
				ev.setException(new DLException(e.getMessage(), 28));
		}
		if (ev != null)
			s.post(ev);
        Log.log("Ending write");
	}
	
	private void writeKV(int i, KV kv) {
		newLine();
		// Entries with an empty key are written as their 1-based position, for example "1" for the
		// first entry.
		print(kv.getKey(i));
		spacesToColumn(cKeyPadding);
		print("=");
		spaces(12);
		// A null value writes nothing after '=', which reads back as an empty string.
		if (kv.getValue() instanceof KVSet) {
			print("<KVSET>");
			writeSet((KVSet)kv.getValue());
		}
		else if (kv.getValue() instanceof XVSet) {
			print("<XVSET>");			
			writeSet((XVSet)kv.getValue());			
		}
		else if (kv.getValue() != null)
			print(kv.getValue().toString());
	}

	private void writeSet(VSet vs) {
		newLine();
		print('[');
		cIndent += cTabSize;
		for (int i = 0; i < vs.size(); i++)
			writeKV(i, vs.elementAt(i));
		// The indent is restored before the newline, so "]" lines up with "[".
		cIndent -= cTabSize;
		newLine();
		print(']');
		newLine();
	}
	
	private void print(String s) {
		pw.print(s);
		iColumn += s.length();
	}
	
	private void print(char c) {
		pw.print(c);
		iColumn++;
	}
	
	private void newLine() {
		pw.println();
		iColumn = 0;
		spaces(cIndent);
	}
	
	private static String[] saTabs = {
		"",
		"\t",
		"\t\t",
		"\t\t\t",
		"\t\t\t\t",
		"\t\t\t\t\t",
		"\t\t\t\t\t\t",
		"\t\t\t\t\t\t\t",
		"\t\t\t\t\t\t\t\t",
		"\t\t\t\t\t\t\t\t\t",
		"\t\t\t\t\t\t\t\t\t\t",
	};
	
	private static String[] saSpaces = {
		"",
		" ",
		"  ",
		"   ",
		"    ",
		"     ",
		"      ",
		"       ",
		"        ",
		"         ",
		"          ",
		"           "
	};

	private void spaces(int cSpaces) {
		// Uses tabs where they reach a tab stop. For example, at column 3 with 12 spaces,
		// cToNextTab is 5, so one tab moves to column 8 and then 7 spaces reach column 15.
		int cMod = iColumn % cTabSize;
		int cToNextTab = cMod == 0 ? 0 : cTabSize - cMod;
		if (cSpaces < cToNextTab)
			pw.print(saSpaces[cSpaces]);
		else {
			if (cToNextTab == 0)
				printTabs(cSpaces / cTabSize);
			else
				printTabs((cSpaces - cToNextTab) / cTabSize + 1);
			pw.print(saSpaces[(cSpaces - cToNextTab) % cTabSize]);
		}
		iColumn += cSpaces;
	}
	
	private void printTabs(int cTabs) {
		// More tabs than the table holds are written in chunks of ten.
		if (cTabs < saTabs.length)
			pw.print(saTabs[cTabs]);
		else {
			pw.print(saTabs[saTabs.length - 1]);
			printTabs(cTabs - (saTabs.length - 1));
		}
	}

	private void spacesToColumn(int iColumn) {
		// At or past the target column, two spaces still separate the key from '='.
		if (this.iColumn >= iColumn)
			spaces(2);
		else
			spaces(iColumn - this.iColumn);
	}
	
	public static abstract class DoneEvent extends Q.Event {
		public DLException e;
		
		public void setException(DLException e) {
			this.e = e;
		}
		
		public Exception getException() {
			return e;
		}

		public void log()
		{
		}
	}

}
