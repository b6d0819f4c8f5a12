package server;

// One group membership: the group and its member, both by internal name.
public class MemberData
{
    public String sGroupName;
    public String sMemberName;

    public MemberData(String sGroupName, String sMemberName)
    {
        this.sGroupName = sGroupName;
        this.sMemberName = sMemberName;
    }

    public static MemberData read(VSDataInputStream s, MemberData mdDefault) throws DLException
    {
        String sGroupName = s.readGroupName("Group", mdDefault.sGroupName, true);
        String sMemberName = s.readMemberName("Member", mdDefault.sMemberName, true);
        return new MemberData(sGroupName, sMemberName);
    }
}
