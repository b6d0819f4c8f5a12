/*
 * Holds whether clustering is enabled and the ordered list of member hosts, and builds them from
 * server config, from a host set, by deep copy, or from one of two serialized forms. MemberSet
 * wraps a Vector of Member entries. Its add rejects a host that find already matches, while
 * addMulti appends without checking, and the constructors and readers use addMulti, so duplicate
 * hosts can survive. Each write has a matching read that must consume fields in the same order: in
 * the binary form, the enabled flag, then the member count, then host and description strings per
 * member.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class ClusterInfo
	{
	public boolean bEnabled;
	public MemberSet msCluster;	// Set of cluster members.

	public ClusterInfo (ServerConfig sc)
		{
		bEnabled= sc.isClusterEnabled();
		// The configured list is split on commas and each host becomes a Member with an empty
		// description, kept even if repeated.
		msCluster= new MemberSet(StringSet.fromDelimited(sc.getClusterMembers(), ","));

		// Only this constructor appends the local host; the constructor taking a StringSet leaves
		// the set as given.
		addThisToCluster();
		}


	public ClusterInfo (boolean bEnabled, StringSet ssCluster)
		{
		this.bEnabled= bEnabled;
		msCluster= new MemberSet(ssCluster);
		}

	public boolean addThisToCluster ()
		{
		// The lookup uses NetworkMan.areSameHost, so a differently spelled name for this host
		// counts as present and nothing is added. Returns true only when a member was appended at
		// the end.
		if (msCluster.find(NetworkMan.getHostName()) == null)
			{
			msCluster.add(new Member(NetworkMan.getHostName(), ""));
			return true;
			}
		return false;
		}

	/**
	 * Leaves msCluster null; only the read methods use it, and they assign both fields before
	 * returning.
	 */
	private ClusterInfo ()
		{
		}


	public ClusterInfo (ClusterInfo ci)
		{
		bEnabled= ci.bEnabled;
		// MemberSet's copy constructor copies each Member, so the copy shares no members with the
		// source.
		msCluster= ci.msCluster.copy();
		}


	public ClusterInfo copy ()
		{
		return new ClusterInfo(this);
		}

	// Return the cluster host names if clustering is enabled, else just this host
	public StringSet getEnabledHostNames ()
		{
		if (bEnabled)
			return msCluster.getHostNames();
		// When clustering is disabled, the member list is ignored and only the local host name is
		// returned.
		return new StringSet(NetworkMan.getHostName());
		}

	//
	// Serialization
	//
	public void write (DataOutputStream s) throws IOException
		{
		s.writeBoolean(bEnabled);
		msCluster.write(s);
		}

	public static ClusterInfo read (DataInputStream s) throws IOException
		{
		ClusterInfo ci= new ClusterInfo();
		ci.bEnabled= s.readBoolean();
		ci.msCluster= MemberSet.read(s);

		return ci;
		}

	public void write (VSDataOutputStream s, String sKey)
		{
		s.writeSet(sKey);
		s.write("Cluster Enabled", bEnabled);
		msCluster.write(s, "Cluster Members");
		s.endWriteSet();
		}

	public static ClusterInfo read (VSDataInputStream s, String sKey, ClusterInfo ciDefault) throws DLException
		{
		// A missing key set yields a copy of the default, so the caller's default object is never
		// handed out for later changes.
		if (!s.readSet(sKey))
			return ciDefault.copy();

		ClusterInfo ci= new ClusterInfo();
		// Each field that is absent falls back to the matching field of the default on its own.
		ci.bEnabled= s.read("Cluster Enabled", ciDefault.bEnabled);
		ci.msCluster= MemberSet.read(s, "Cluster Members", ciDefault.msCluster);

		s.endReadSet();

		return ci;
		}
		
	//
	// Static support classes
	//
	public static class Member
		{
		public String sHost;
		public String sDescription;

		public Member (String sHost, String sDescription)
			{
			this.sHost= sHost;
			this.sDescription= sDescription;
			}


		public Member (Member m)
			{
			sHost= m.sHost;
			sDescription= m.sDescription;
			}


		public Member copy ()
			{
			return new Member(this);
			}


		//
		// Serialization
		//
		public static Member read (DataInputStream s) throws IOException
			{
			String sHost= s.readUTF();
			String sDescription= s.readUTF();

			return new Member(sHost, sDescription);
			}

		public void write (DataOutputStream s) throws IOException
			{
			s.writeUTF(sHost);
			s.writeUTF(sDescription);
			}

		public void write (VSDataOutputStream s)
			{
			s.write("Host", sHost);
			s.write("Description", sDescription);
			}

		public static Member read (VSDataInputStream s, Member mDefault) throws DLException
			{
			String sHost= s.read("Host", mDefault.sHost, true);
			String sDescription= s.read("Description", mDefault.sDescription);

			return new Member(sHost, sDescription);
			}
		}

	public static class MemberSet
		{
		private Vector vMembers= new Vector();	// Vector<Member>

		public MemberSet ()
			{
			}


		public MemberSet (Member m)
			{
			addMulti(m);
			}


		public MemberSet (MemberSet ms)
			{
			this();
			for (int i= 0; i < ms.size(); i++)
				vMembers.addElement(ms.elementAt(i).copy());
			}
		
		public MemberSet (StringSet ssHosts)
			{
			this();
			for (int i=0; i< ssHosts.size(); i++)
				addMulti(new Member(ssHosts.elementAt(i), ""));
			}


		public MemberSet copy ()
			{
			return new MemberSet(this);
			}


		public boolean add (Member m)
			{
			// Duplicate hosts are matched through find, so add(MemberSet) silently skips hosts
			// already present.
			if (find(m.sHost) != null)
				return false;	// no duplicates allowed

			vMembers.addElement(m);
			return true;
			}


		public void addMulti (Member m)
			{
			vMembers.addElement(m);
			}


		public void add (MemberSet ms)
			{
			for (int i= 0; i < ms.size(); i++)
				add(ms.elementAt(i));
			}


		public void remove (Member m)
			{
			// Member does not override equals, so removal and indexOf match only the same
			// instance, not another Member with the same host.
			vMembers.removeElement(m);
			}

		
		public int indexOf (Member m)
			{
			return vMembers.indexOf(m);
			}


		public Member elementAt (int i)
			{
			return (Member)vMembers.elementAt(i);
			}


		public void setElementAt (int i, Member m)
			{
			vMembers.setElementAt(m, i);
			}


		public int size ()
			{
			return vMembers.size();
			}

		// Find the matching host within the member set
		public Member find (String sHost)
			{
			for (int i= 0; i < size(); i++)
				{
				// Returns the first member that areSameHost matches, or null when none does.
				if (NetworkMan.areSameHost(elementAt(i).sHost, sHost))
					return elementAt(i);
				}
			return null;
			}


		public StringSet getHostNames ()
			{
			StringSet ss= new StringSet();
			for (int i= 0; i < size(); i++)
				ss.addMulti(elementAt(i).sHost);

			return ss;
			}


		public void empty ()
			{
			vMembers.removeAllElements();
			}


		public String toString ()
			{
			String s= "";
			for (int i= 0; i < size(); i++)
				{
				if (i != 0)
					s += " ";
				s += elementAt(i);
				}
			return s;
			}
		//
		// Serialization
		//
		public void write (DataOutputStream s) throws IOException
			{
			// The count is written first so that read knows how many members follow.
			s.writeInt(size());
			for (int i= 0; i < size(); i++)
				elementAt(i).write(s);
			}

		public static MemberSet read (DataInputStream s) throws IOException
			{
			MemberSet ms= new MemberSet();
			int c= s.readInt();
			for (int i= 0; i < c; i++)
				ms.addMulti(Member.read(s));

			return ms;
			}

		public void write (VSDataOutputStream s, String sKey)
			{
			s.writeSetX(sKey);
			int c= size();
			for (int i= 0; i < c; i++)
				{
				// Each member goes in its own unnamed nested set inside the keyed set, so that
				// read can walk them by index.
				s.writeSet();
				elementAt(i).write(s);
				s.endWriteSet();
				}
			s.endWriteSet();
			}

		public static MemberSet read (VSDataInputStream s, String sKey, MemberSet msDefault) throws DLException
			{
			if (!s.readSetX(sKey))
				return msDefault.copy();

			MemberSet ms= new MemberSet();
			int c= s.size();
			for (int i= 0; i < c; i++)
				{
				s.readSet(i);
				// Fields missing from a nested set default to empty strings.
				ms.addMulti(Member.read(s, new Member("", "")));
				s.endReadSet();
				}

			s.endReadSet();
			return ms;
			}
		}
	}
