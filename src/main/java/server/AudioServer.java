/*
 * Java front end to a native audio library: init loads the library, runs native setup and starts a
 * thread that stays in the native prompt-played loop, after which the other public methods each
 * forward one channel-numbered request to their native twin. Plays are picked by channel number,
 * with an explicit address and port in startPlay, or through establishTCPConnection for the TCP
 * calls. Subclasses supply promptPlayed, and main is a small manual test.
 */
package server;

public abstract class AudioServer {

	public static final int cMaxAudioChannels = 100;

	// ------------ Native Methods ---------------

	private static native boolean _init (String sLocalIPAddr);
	private native boolean _establishTCPConnection(int iChannel, String sIPAddr, int iPort);
	private native boolean _startTCPSilencePlay(int iChannel);
	private native boolean _startPlay (int iChannel, String sFileName, String sIPAddr, int iPort);
	private native boolean _startTCPPlay (int iChannel, String sFileName);
	private native void _endPlay (int iChannel);
	private native void _endTCPSilencePlay(int iChannel);
	private native void _closeTCPConnection(int iChannel);
	private native void _checkPromptPlayedLoop(); // does not return!

	// ------------ Public methods -----------------

	public boolean init() {
		return init("");
	}

	/**
	 * The library must be loaded before any native call, so loading comes first; a load exception
	 * is only printed and _init still runs. When _init fails, no thread is started and false is
	 * returned.
	 */
	public boolean init(String sLocalIPAddr) {
		String sLibFile = ServerConfig.getVoceraHome() + "/server/lib/audioserver.dll";
		try {
			System.load(sLibFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!_init(sLocalIPAddr)) {
			return false;
		}
		// Each successful init starts one more thread, which stays inside the native loop.
		new PromptPlayedThread(this).start();
		return true;
	}

	public boolean establishTCPConnection(int iChannel, String sIPAddr, int iPort) {
		return _establishTCPConnection(iChannel, sIPAddr, iPort);
	}

	public boolean startTCPSilencePlay(int iChannel) {
		return _startTCPSilencePlay(iChannel);
	}

	public boolean startPlay (int iChannel, String sFileName, String sIPAddr, int iPort) {
		return _startPlay(iChannel, sFileName, sIPAddr, iPort);
	}

	public boolean startTCPPlay (int iChannel, String sFileName) {
		return _startTCPPlay(iChannel, sFileName);
	}

	public void endPlay (int iChannel) {
		_endPlay(iChannel);
	}

	public void endTCPSilencePlay (int iChannel) {
		_endTCPSilencePlay(iChannel);
	}
	
	public void closeTCPConnection(int iChannel) {
	    _closeTCPConnection(iChannel);
	}

	public abstract void promptPlayed (int iChannel);

	// -------------- Private methods ---------------

	private static class PromptPlayedThread extends Thread {

		private final AudioServer audioServer;

		public PromptPlayedThread (AudioServer audioServer) {
			super("PromptPlayed");
			this.audioServer = audioServer;
		}

		public void run() {
			audioServer._checkPromptPlayedLoop();
		}
	}

	public static void main (String[] saArgs) {
		try {
			Test t = new Test();
			t.init("");
			t.startPlay(0, System.getProperty("audio.file", "v:/vocera/ab/WhatTimeIsIt.wav"), System.getProperty("audio.host", "192.168.1.16"), 5000);
			// Keeps main running for 30 seconds so the play can proceed before the test returns.
			Thread.sleep(30000);
		} catch (Exception e) {
			Debug.fail(e);
		}
	}

	public static class Test extends AudioServer {
		public void promptPlayed (int iChannel) {
			System.out.println("Prompt played channel " + iChannel);
		}
	}
}
