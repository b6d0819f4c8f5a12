/*
 * Describes one change to a name cache (an add, an update or a remove) that can be sent over a
 * stream and replayed onto a NameInfoCache with apply. Each record starts with its int type code,
 * which the base write emits and the static read consumes before handing the rest of the stream to
 * the matching subclass reader. Add and Update carry a whole NameInfo, while Remove carries only
 * the name.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// used for incremental updating of name caches

public abstract class NameInfoDelta {
    /**
     * Wire codes that read dispatches on, so their values are part of the stream format.
     */
    public static final int dtAdd = 0, dtUpdate = 1, dtRemove = 2;

    private int iType;

    public NameInfoDelta(int iType) {
	this.iType = iType;
    }

    public int getType() {
	return iType;
    }

    /**
     * Consumes the type code before calling the subclass read, which therefore expects only the
     * payload; an unknown code calls Debug.fail and yields null.
     */
    public static NameInfoDelta read(DataInputStream s) throws IOException {
	int iType = s.readInt();
	switch (iType) {
	case dtAdd:
	    return Add.read(s);

	case dtUpdate:
	    return Update.read(s);

	case dtRemove:
	    return Remove.read(s);

	default:
	    Debug.fail();
	    return null;
	}
    }

    /**
     * Subclasses call this first so that the type code comes before their payload.
     */
    public void write(DataOutputStream s) throws IOException {
	s.writeInt(iType);
    }

    public abstract void apply(NameInfoCache nic);

    public static class Add extends NameInfoDelta {
	private NameInfo ni;

	public Add(NameInfo ni) {
	    super(dtAdd);
	    this.ni = ni;
	}

	public NameInfo getNameInfo() {
	    return ni;
	}

	public static NameInfoDelta read(DataInputStream s) throws IOException{
	    NameInfo ni = NameInfo.read(s);
	    return new Add(ni);
	}

	public void write(DataOutputStream s) throws IOException {
	    super.write(s);
	    ni.write(s);
	}

	/**
	 * Adding a name that is already cached replaces only its hashtable mapping; see
	 * NameInfoCache.add.
	 */
	public void apply(NameInfoCache nic) {
	    nic.add(ni);
	}

	public String toString() {
	    return "AddNID " + ni.toString();
	}
    }

    public static class Update extends NameInfoDelta {
	private NameInfo ni;

	public Update(NameInfo ni) {
	    super(dtUpdate);
	    this.ni = ni;
	}

	public NameInfo getNameInfo() {
	    return ni;
	}

	public static NameInfoDelta read(DataInputStream s) throws IOException{
	    NameInfo ni = NameInfo.read(s);
	    return new Update(ni);
	}

	public void write(DataOutputStream s) throws IOException {
	    super.write(s);
	    ni.write(s);
	}

	/**
	 * Replays as remove then add, so the entry moves to the sets that match its new site and kind.
	 */
	public void apply(NameInfoCache nic) {
	    nic.update(ni);
	}

	public String toString() {
	    return "UpdateNID " + ni.toString();
	}
    }

    public static class Remove extends NameInfoDelta {
	private String sName;

	public Remove(String sName) {
	    super(dtRemove);
	    this.sName = sName;
	}

	public String getName() {
	    return sName;
	}

	public static NameInfoDelta read(DataInputStream s) throws IOException{
	    String sName = s.readUTF();
	    return new Remove(sName);
	}

	public void write(DataOutputStream s) throws IOException {
	    super.write(s);
	    s.writeUTF(sName);
	}

	/**
	 * Leaves the cache unchanged when the name is not present.
	 */
	public void apply(NameInfoCache nic) {
	    nic.remove(sName);
	}

	public String toString() {
	    return "RemoveNID Name=" + sName;
	}
    }
}
