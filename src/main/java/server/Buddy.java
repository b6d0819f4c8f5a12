/*
 * Holds one entry in a user's buddy list: a personal or group name, a displayed nickname, a VIP
 * flag and a ring tone name. The nickname and, for a personal name, that user's own spoken and
 * spelled names feed speech recognition. Two formats carry the entry. One is a binary stream with
 * the four fields in fixed order. The other is a labelled VSDataInputStream and VSDataOutputStream
 * form, where each read is given the matching field of a default Buddy.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Buddy
{
	public String
		sName;						// Either a personal name or group name.

	public String
		sNickName;					// Name as displayed.

	public boolean
		bVIP;

	public String
		sRingTone;					// Name of ring tone.

	//////////////////////////////////////////////////////////////////////
	//
	// Basic /////////////////////////////////////////////////////////////
	//

	public Buddy(String sName, String sNickName, boolean bVIP,
		String sRingTone)
	{
		this.sName = sName;
		this.sNickName = sNickName;
		this.bVIP = bVIP;
		this.sRingTone = sRingTone;
	}

	public Buddy(String sName, String sNickName)
	{
		// The short form makes a buddy that is not VIP and has an empty ring tone name.
		this(sName, sNickName, false, "");
	}

	public Buddy()
	{
		this("", "");
	}

	public String getName()
	{
		return(sName);
	}

	public String getNickName()
	{
		return(sNickName);
	}

	public void setNickName(String sNickName)
	{
		this.sNickName = sNickName;
	}

	public boolean isVIP()
	{
		return(bVIP);
	}

	public void setIsVIP(boolean bVIP)
	{
		this.bVIP = bVIP;
	}

	public String getRingTone()
	{
		return(sRingTone);
	}

	public void setRingTone(String sRingTone)
	{
		this.sRingTone = sRingTone;
	}

	public boolean isPersonal()
	{
		return(NameInfo.isPersonalName(sName));
	}

	//////////////////////////////////////////////////////////////////////
	//
	// Spoken and spelled names for recognition. //////////////////////////
	//

	public StringSet getSpokenNames(Server s)
	{
		StringSet ssSpoken = new StringSet();

		// An empty nickname is left out. A personal buddy without one is then matched only by the
		// user's names, and a group buddy without one yields an empty set.
		if (!sNickName.equals(""))
			ssSpoken.add(sNickName);

		// For a personal name, the named user's own spoken names are added after the nickname. For
		// example, the nickname Boss plus every name the user can be called by.
		if (isPersonal())
			ssSpoken.add(s.getUserMan().getUser(sName).getSpokenNames());

		return(ssSpoken);
	}

	public StringSet getSpelledNames(Server s)
	{
		StringSet ssSpelled = new StringSet();

		if (!sNickName.equals(""))
			ssSpelled.add(sNickName);

		// The same pattern as getSpokenNames, but with spelled forms: the nickname first, then the
		// user's spelled names.
		if (isPersonal())
			ssSpelled.add(s.getUserMan().getUser(sName).getSpelledNames());

		return(ssSpelled);
	}

	//////////////////////////////////////////////////////////////////////
	//
	// Persistence ///////////////////////////////////////////////////////
	//

	public boolean equals(Object o)
	{
		Buddy b = (Buddy)o;

		// Equal only when all four fields match. Strings are compared case-sensitively, so a
		// nickname differing only in case makes two buddies unequal.
		return(sName.equals(b.sName) && sNickName.equals(b.sNickName) &&
			bVIP == b.bVIP && sRingTone.equals(b.sRingTone));
	}

	public void write(DataOutputStream s)
		throws IOException
	{
		// The order name, nickname, VIP, ring tone must match the binary read below.
		s.writeUTF(sName);
		s.writeUTF(sNickName);
		s.writeBoolean(bVIP);
		s.writeUTF(sRingTone);
	}

	public static Buddy read(DataInputStream s)
		throws IOException
	{
		String sName = s.readUTF();
		String sNickName = s.readUTF();
		boolean bVIP = s.readBoolean();
		String sRingTone = s.readUTF();

		return(new Buddy(sName, sNickName, bVIP, sRingTone));
	}

	public void write(VSDataOutputStream s)
	{
		s.writeEntityName("Name", sName);
		s.write("Nick Name", sNickName);
		s.write("VIP", bVIP);
		s.write("RingTone", sRingTone);
	}

	public static Buddy read(VSDataInputStream s, Buddy bDefault)
		throws DLException
	{
		// Each field is looked up by its label, and the default Buddy's value is passed in with
		// it. Name and nickname use their own reader methods.
		String sName =
			s.readBuddyName("Name", bDefault.sName, true);

		String sNickName =
			s.readNickName("Nick Name", bDefault.sNickName, false);

		boolean bVIP = s.read("VIP", bDefault.bVIP);

		String sRingTone = s.read("RingTone", bDefault.sRingTone);

		// The result is always a new Buddy, so the default passed in is never changed.
		return(new Buddy(sName, sNickName, bVIP, sRingTone));
	}
}
