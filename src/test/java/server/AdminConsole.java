package server;

// An administrator at the console of a RunningServer: a ConsoleStream to the controller,
// logged in as the Administrator, that creates users and groups as the administration
// programs do.
public class AdminConsole {

    private ConsoleStream cs;

    public AdminConsole() throws Exception
    {
        this("");
    }

    // The console of the server on the host given ("" for this one)
    public AdminConsole(String sHost) throws Exception
    {
        cs = new ConsoleStream(sHost, null);
        ErrorInfo ei = new ErrorInfo();
        if (!cs.startSession(ei) || !cs.loginAdmin(Text.get("T.Administrator"), "", ei))
            throw new IllegalStateException("admin login: " + ei.getErrorMessage());
    }

    // A user's information as the administrator fills it in, with the badge of the MAC address
    // given ("" for none)
    public static UserInfo newUser(String sLogin, String sFirst, String sLast, String sMACAddr)
    {
        UserInfo ui = new UserInfo();
        ui.p.sLogin = sLogin;
        ui.p.sFirst = sFirst;
        ui.p.sLast = sLast;
        ui.ma = MACAddr.fromHexString(sMACAddr);
        return ui;
    }

    // Creates a user; returns the user name
    public String createUser(UserInfo ui)
    {
        ErrorInfo ei = new ErrorInfo();
        String sUserName = cs.createUser(ui, ei);
        if (sUserName == null)
            throw new IllegalStateException("create user " + ui.p.sLogin + ": " + ei.getErrorMessage());
        return sUserName;
    }

    public String createUser(String sLogin, String sFirst, String sLast, String sMACAddr)
    {
        return createUser(newUser(sLogin, sFirst, sLast, sMACAddr));
    }

    // Creates a group with the permissions (GroupInfo.PermissionsInfo.p...) and members given;
    // returns the group name
    public String createGroup(String sName, long iPermissions, String[] saMembers)
    {
        return createGroup(sName, iPermissions, "", saMembers);
    }

    // The same, with the group whose members may add and remove themselves ("" for none)
    public String createGroup(String sName, long iPermissions, String sMemberDomainGroup, String[] saMembers)
    {
        GroupInfo gi = new GroupInfo();
        gi.p.sExtName = sName;
        gi.pi.iPermissions = iPermissions;
        gi.pi.sMemberDomainGroup = sMemberDomainGroup;
        ErrorInfo ei = new ErrorInfo();
        String sGroupName = cs.createGroup(gi, ei);
        if (sGroupName == null)
            throw new IllegalStateException("create group " + sName + ": " + ei.getErrorMessage());
        for (int i = 0; i < saMembers.length; i++)
            if (!cs.addMember(sGroupName, saMembers[i], ei))
                throw new IllegalStateException("add " + saMembers[i] + " to " + sName + ": " + ei.getErrorMessage());
        return sGroupName;
    }

    // Creates a site of the name given; returns its name
    public String createSite(String sName)
    {
        ErrorInfo ei = new ErrorInfo();
        String sSiteName = cs.createSite(new SiteInfo(sName, "", ""), ei);
        if (sSiteName == null)
            throw new IllegalStateException("create site " + sName + ": " + ei.getErrorMessage());
        return sSiteName;
    }

    // Creates a location at the access point of the MAC address given; returns its name
    public String createLocation(String sName, String sAPMACAddr)
    {
        MACAddrSet mas = new MACAddrSet();
        mas.add(MACAddr.fromHexString(sAPMACAddr));
        ErrorInfo ei = new ErrorInfo();
        String sLocationName = cs.createLocation(new LocationInfo(sName, "", "", mas, SiteMan.getGlobal()), ei);
        if (sLocationName == null)
            throw new IllegalStateException("create location " + sName + ": " + ei.getErrorMessage());
        return sLocationName;
    }

    // Makes the group the panic group of the site
    public void setPanicGroup(String sSiteName, String sGroupName)
    {
        ErrorInfo ei = new ErrorInfo();
        SiteInfo siBase = cs.getSiteInfo(sSiteName, ei);
        SiteInfo siNew = cs.getSiteInfo(sSiteName, ei);
        siNew.p.sPanicGroup = sGroupName;
        if (siBase == null || !cs.updateSite(sSiteName, siNew, siBase, ei))
            throw new IllegalStateException("panic group of " + sSiteName + ": " + ei.getErrorMessage());
    }

    // Enables clustering with the cluster members given, as the administrator sets them in the
    // system settings
    public void setClusterMembers(String[] saHosts)
    {
        ErrorInfo ei = new ErrorInfo();
        SystemInfo siBase = cs.getSystemInfo(ei);
        SystemInfo siNew = cs.getSystemInfo(ei);
        StringSet ssHosts = new StringSet();
        for (int i = 0; i < saHosts.length; i++)
            ssHosts.addMulti(saHosts[i]);
        siNew.ci = new ClusterInfo(true, ssHosts);
        if (siBase == null || !cs.updateSystemInfo(siNew, siBase, ei))
            throw new IllegalStateException("cluster members: " + ei.getErrorMessage());
    }

    // The cluster mode (ClusterMan.cm...) the server gives for a member of its cluster, or -1
    // for a host it does not list
    public int getClusterMode(String sHost)
    {
        ErrorInfo ei = new ErrorInfo();
        ClusterStatusSet css = cs.getClusterStatusAll(ei);
        if (css == null)
            throw new IllegalStateException("cluster status: " + ei.getErrorMessage());
        ClusterStatus clst = css.getStatus(sHost);
        return clst == null ? -1 : clst.getClusterMode();
    }

    public void close()
    {
        cs.disconnect();
    }
}
