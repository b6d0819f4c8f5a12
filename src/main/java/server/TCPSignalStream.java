/*
 * Carries signals over a TCP socket: start wraps the socket in buffered data streams and records
 * the peer's address and port. run then reads signals through the subclass's readSignal and posts
 * each one until the stream is closed. start must come before run, sendSignal or close, since
 * those use the streams it creates. The first I/O failure in the read loop is posted once and ends
 * the loop.
 */
package server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

public abstract class TCPSignalStream extends SignalStream {
	//	instance variables
	private Socket so;
	private Q q;
	private DataInputStream is;
	private DataOutputStream os;
	private int iIPAddr;
	private String sIPAddr;
	private InetAddress ina;
	/**
	 * Starts true so the read loop does nothing until start has opened the streams.
	 */
	private boolean bClosed = true;
	private int iTCPPort;

	public TCPSignalStream(String sName) {
		super(sName);
	}
	public void start(Socket so, Q q) {
		this.so = so;
		bClosed = false;
		try {
			//	avoid delays caused by Nagle algorithm
			so.setTcpNoDelay(true);
			// Both directions use a 10000-byte buffer, so outgoing data stays buffered until it is
			// flushed.
			this.is = new DataInputStream(new BufferedInputStream(so.getInputStream(), 10000));
			this.os = new DataOutputStream(new BufferedOutputStream(so.getOutputStream(), 10000));
			this.ina = so.getInetAddress();
			if (ina.getHostAddress().equals("127.0.0.1"))
				//	loopback connection: use the local host's address instead
				ina = InetAddress.getLocalHost();
			this.iIPAddr = NetworkMan.getIPAddr(ina);
			this.sIPAddr = ina.getHostAddress();
			this.iTCPPort = so.getPort();
			super.start(q);
		} catch (IOException e) {Debug.fail(e);}
	}
	public InetAddress getInetAddr() {return ina;}
	public int getIPAddr() {return iIPAddr;}
	public String getDottedIPAddr() {return sIPAddr;}
	public int getTCPPort() {return iTCPPort;}
	/**
	 * Close errors are ignored, and the stream is marked closed either way.
	 */
	public void close() {
		try {
			is.close();
			os.close();
			so.close();
		} catch (IOException e) {
		}
		bClosed = true;
	}
	public boolean isClosed() {return bClosed;}
	public void run() {
		try {
			// A read blocked while another thread closes the socket throws an IOException, which
			// is reported through postFailed.
			while (!bClosed) {
				Signal si = readSignal(is);
				if (si == null)
					//	nothing to post
					continue;
				// The receive time is stamped before posting, so it reflects when the signal was
				// read and not when it is handled.
				si.setReceiveTime();
				postSignal(si);
			}
		}
		catch (IOException e) {
			postFailed(e);
			//	report the failure once and terminate this thread.
			//	any recovery procedure is up to the server object.
		}
	}
	protected abstract Signal readSignal(DataInputStream is)
		throws IOException;
	public void sendSignal(Signal si) {
		try {
			si.write(os);
			// Each signal is flushed right away so it is not held in the output buffer.
			os.flush();
		} catch (IOException e) {postFailed(e);}
	}
	public void flush() throws IOException {os.flush();}
	public String toString() {
		return "TCPSignalStream: " + sIPAddr + ":" + iTCPPort;
	}
}
