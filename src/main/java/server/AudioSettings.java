/*
 * Holds audio setup values (mode, vocoder, peer addresses and ports, packets per chunk, speaker
 * flag) and serialises them in a fixed big-endian layout through write.
 */
package server;

import java.io.DataOutputStream;
import java.io.IOException;

public class AudioSettings {

	public final static int vtMuLaw = 1;
	public final static int vtVoiceAge = 2;

	public final static int mUnicast = 1;
	public final static int mMulticastTX = 2;
	public final static int mMulticastRX = 3;
	public final static int mMulticastRY = 4;

	private int iMode;
	private int iVocoderType;
	private int cOthers;
	private int[] ipOthers;
	private int[] iPortOthers;
	private int cPacketsPerChunk;
	private boolean bForceSpeaker;

	public AudioSettings (int iMode, int iVocoderType, int cOthers, int[] ipOthers, int[] iPortOthers,
			int cPacketsPerChunk, boolean bForceSpeaker) {
		this.iMode = iMode;
		this.iVocoderType = iVocoderType;
		this.cOthers = cOthers;
		// The arrays are kept by reference, so later changes by the caller show up in write and
		// toString.
		this.ipOthers = ipOthers;
		this.iPortOthers = iPortOthers;
		this.cPacketsPerChunk = cPacketsPerChunk;
		this.bForceSpeaker = bForceSpeaker;
	}

	/**
	 * The layout is three shorts, then an int address and a short port for each peer, then a short
	 * and a one-byte boolean, so both arrays need at least cOthers entries; with cOthers 2 this is
	 * 6 + 2×6 + 2 + 1 = 21 bytes.
	 */
	public void write (DataOutputStream s) throws IOException {
		s.writeShort(iMode);
		s.writeShort(iVocoderType);
		s.writeShort(cOthers);
		for (int i = 0; i < cOthers; i++) {
			s.writeInt(ipOthers[i]);
			s.writeShort(iPortOthers[i]);
		}
		s.writeShort(cPacketsPerChunk);
		s.writeBoolean(bForceSpeaker);
	}
	
	public String toString() {
		String s = "Mode=" + iMode + " VocoderType=" + iVocoderType + " cOthers=" + cOthers;
		for (int i = 0; i < cOthers; i++) {
			s += " ipOthers[" + i + "]=" + NetworkMan.getDottedAddr(ipOthers[i]);
			s += " iPortOthers[" + i + "]=" + iPortOthers[i];
		}
		s += " cPacketsPerChunk=" + cPacketsPerChunk + " ForceSpeaker=" + bForceSpeaker;
		return s;
	}
}
