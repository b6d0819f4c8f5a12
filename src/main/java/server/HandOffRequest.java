/*
 * Encodes and decodes request messages over Java data streams. Every request starts with a type
 * code and a session ID. HandOffRequest.read reads those two, then picks a subclass reader by the
 * code, and that reader consumes the remaining fields and builds the object. Each write calls its
 * superclass write first, so fields go out in the order read expects. Recognition adds a data
 * type, a prompt and a confirm flag, which the synchronous and asynchronous forms share. The
 * asynchronous form adds two DTMF strings, Prompt adds a prompt and a played DTMF string, and
 * EndSession adds a prompt.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 *
 * HandOffRequest
 *
 *
 */

public class HandOffRequest
{
	/**
	 * Type codes written as the leading int of each request. Each code is also the index of its
	 * name in saTypes, so getTypeString accepts only 0 to 3.
	 */
	public static final int rtSyncRecognition = 0;
	public static final int rtAsyncRecognition = 1;
	public static final int rtPrompt = 2;
	public static final int rtEndSession = 3;
	public String[] saTypes = { "SyncRecognition", "AsyncRecognition", "Prompt",
			"EndSession" };

	private int iType;
	private String sSessionID;

	/**
	 * Protected so callers build requests through the subclass constructors, each of which passes
	 * a fixed type code.
	 */
	protected HandOffRequest(int iType, String sSessionID)
	{
		this.iType = iType;
		this.sSessionID = sSessionID;
	}

	public int getType()
	{
		return iType;
	}

	public String getTypeString()
	{
		// For example, rtPrompt (2) gives "Prompt". A code outside 0 to 3 throws
		// ArrayIndexOutOfBoundsException.
		return saTypes[iType];
	}

	public String getSessionID()
	{
		return sSessionID;
	}

	public void setSessionID(String sSessionID)
	{
		this.sSessionID = sSessionID;
	}
	
	/** Return non-null error message if request is not valid */
	public String checkValid()
	{
		// A base request has nothing to validate. Recognition overrides this to check its data
		// type.
		return null;
	}

	public static HandOffRequest read(DataInputStream s) throws IOException
	{
		// The type code and session ID come first in every request, so both are read here, before
		// any subclass fields.
		int iType = s.readInt();
		String sSessionID = s.readUTF();

		switch(iType)
		{
		case rtSyncRecognition:
		case rtAsyncRecognition:
			// Both recognition codes share one reader. The code is passed on so Recognition.read
			// can pick the subclass after it reads the common fields.
			return Recognition.read(s, iType, sSessionID);
		case rtPrompt:
			return Prompt.read(s, sSessionID);
		case rtEndSession:
			return EndSession.read(s, sSessionID);
		default:
			DebugX.fail();
			return null;
		}
	}

	public void write(DataOutputStream s) throws IOException
	{
		// Subclasses call this first and then append their own fields. writeUTF throws
		// NullPointerException on a null string, so the session ID must be set before writing.
		s.writeInt(iType);
		s.writeUTF(sSessionID);
	}

	@Override
	public String toString()
	{
		// Gives, for example, "EndSession SessionID=s1"; subclasses append their own fields to
		// this.
		return new StringBuffer().append(getTypeString()).append(" SessionID=")
				.append(sSessionID).toString();
	}

	static protected class Recognition extends HandOffRequest
	{
		private String sDataType;
		private String sPrompt;
		private boolean bConfirm;

		public Recognition(int iType, String sSessionID, String sDataType,
				String sPrompt, boolean bConfirm)
		{
			super(iType, sSessionID);
			this.sDataType = sDataType;
			this.sPrompt = sPrompt;
			this.bConfirm = bConfirm;
		}

		public String getDataType()
		{
			return sDataType;
		}

		public String getPrompt()
		{
			return sPrompt;
		}

		public boolean isConfirm()
		{
			return bConfirm;
		}
		
		/** Return non-null error message if request is not valid */
		@Override
		public String checkValid()
		{
			// Valid only if HandOffType can parse the data type, for example "N[4]"; otherwise the
			// parser's error message is returned.
			return HandOffType.checkValid(sDataType);
		}

		@Override
		public String toString()
		{
			return new StringBuffer().append(super.toString()).append(
					" DataType=").append(sDataType).append(" Prompt=").append(
					sPrompt).append(" Confirm=").append(bConfirm).toString();
		}
		
		public static Recognition read(DataInputStream s, int iType,
				String sSessionID) throws IOException
		{
			// These three fields follow the header in the same order write emits them, and any
			// subclass fields come after them.
			String sDataType = s.readUTF();
			String sPrompt = s.readUTF();
			boolean bConfirm = s.readBoolean();

			switch(iType)
			{
			case rtSyncRecognition:
				// SyncRecognition has no further fields, so its read takes nothing more from the
				// stream.
				return SyncRecognition.read(s, sSessionID, sDataType, sPrompt,
						bConfirm);
			case rtAsyncRecognition:
				return AsyncRecognition.read(s, sSessionID, sDataType, sPrompt,
						bConfirm);
			default:
				Debug.fail();
				return null;
			}
		}

		public void write(DataOutputStream s) throws IOException
		{
			super.write(s);
			s.writeUTF(sDataType);
			s.writeUTF(sPrompt);
			s.writeBoolean(bConfirm);
		}
	}
	
	/** Synchronous recognition */
	static public class SyncRecognition extends Recognition
	{
		public SyncRecognition(String sSessionID, String sDataType,
				String sPrompt, boolean bConfirm)
		{
			super(HandOffRequest.rtSyncRecognition, sSessionID, sDataType,
					sPrompt, bConfirm);
		}
		
		public static SyncRecognition read(DataInputStream s,
				String sSessionID, String sDataType, String sPrompt,
				boolean bConfirm) throws IOException
		{
			return new SyncRecognition(sSessionID, sDataType, sPrompt, bConfirm);
		}		
	}
	
	/** Asynchronous speech or DTMF recognition */
	static public class AsyncRecognition extends Recognition
	{
		private String sButtonDTMF;
		private String sTimeoutDTMF;
		
		public AsyncRecognition(String sSessionID, String sDataType,
				String sPrompt, boolean bConfirm,
				String sButtonDTMF, String sTimeoutDTMF)
		{
			super(HandOffRequest.rtAsyncRecognition, sSessionID, sDataType,
					sPrompt, bConfirm);
			this.sButtonDTMF = sButtonDTMF;
			this.sTimeoutDTMF = sTimeoutDTMF;
		}
		
		public String getButtonDTMF()
		{
			return sButtonDTMF;
		}
		
		public String getTimeoutDTMF()
		{
			return sTimeoutDTMF;
		}
		
		public static AsyncRecognition read(DataInputStream s,
				String sSessionID, String sDataType, String sPrompt,
				boolean bConfirm) throws IOException
		{
			// The two DTMF strings follow the common recognition fields, matching the order used
			// by write below.
			String sButtonDTMF = s.readUTF();
			String sTimeoutDTMF = s.readUTF();

			return new AsyncRecognition(sSessionID, sDataType, sPrompt, bConfirm,
					sButtonDTMF, sTimeoutDTMF);
		}

		public void write(DataOutputStream s) throws IOException
		{
			super.write(s);
			s.writeUTF(sButtonDTMF);
			s.writeUTF(sTimeoutDTMF);
		}

		public String toString()
		{
			// For example, "AsyncRecognition SessionID=s1 DataType=Y[1,2] Prompt=p Confirm=true
			// ButtonDTMF=# TimeoutDTMF=0".
			return new StringBuffer().append(super.toString())
			.append(" ButtonDTMF=").append(sButtonDTMF)
			.append(" TimeoutDTMF=").append(sTimeoutDTMF).toString();
		}
	}
	
	/** Prompt request */
	static public class Prompt extends HandOffRequest
	{
		private String sPrompt;
		private String sPlayedDTMF;
		
		public Prompt(String sSessionID, String sPrompt, String sPlayedDTMF)
		{
			super(HandOffRequest.rtPrompt, sSessionID);
			this.sPrompt = sPrompt;
			this.sPlayedDTMF = sPlayedDTMF;
		}
		
		public String getPrompt()
		{
			return sPrompt;
		}
		
		public String getPlayedDTMF()
		{
			return sPlayedDTMF;
		}
		
		public static Prompt read(DataInputStream s, String sSessionID)
				throws IOException
		{
			// Prompt text comes before played DTMF, the same order write uses.
			String sPrompt = s.readUTF();
			String sPlayedDTMF = s.readUTF();
			return new Prompt(sSessionID, sPrompt, sPlayedDTMF);
		}

		public void write(DataOutputStream s) throws IOException
		{
			super.write(s);
			s.writeUTF(sPrompt);
			s.writeUTF(sPlayedDTMF);
		}

		public String toString()
		{
			return new StringBuffer().append(super.toString())
					.append(" Prompt=").append(sPrompt)
					.append(" PlayedDTMF=").append(sPlayedDTMF).toString();
		}
	}

	/** End session request */
	static public class EndSession extends HandOffRequest
	{
		private String sPrompt;

		public EndSession(String sSessionID, String sPrompt)
		{
			super(HandOffRequest.rtEndSession, sSessionID);
			this.sPrompt = sPrompt;
		}

		public String getPrompt()
		{
			return sPrompt;
		}

		public static EndSession read(DataInputStream s, String sSessionID)
				throws IOException
		{
			// For this type only the prompt follows the header.
			String sPrompt = s.readUTF();
			return new EndSession(sSessionID, sPrompt);
		}

		public void write(DataOutputStream s) throws IOException
		{
			super.write(s);
			s.writeUTF(sPrompt);
		}

		@Override
		public String toString()
		{
			return new StringBuffer().append(super.toString()).append(
					" Prompt=").append(sPrompt).toString();
		}
	}
}
