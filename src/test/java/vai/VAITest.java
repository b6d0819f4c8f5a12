package vai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.BeforeClass;
import org.junit.Test;

import server.LicenseMan;
import server.RunningServer;
import server.Server;
import server.VoceraLicense;

// The vai library against a running server and its controller.
public class VAITest {

    private static Server s;

    @BeforeClass
    public static void startServer() throws Exception
    {
        VoceraLicense li = RunningServer.makeLicence(10, 2);
        li.cDevices = 20;
        s = RunningServer.start("", li);
    }

    @Test
    public void administratorLogsInAndWrongPasswordIsRejected() throws Exception
    {
        VAI vai = new VAI();
        vai.open("localhost", "Administrator", "", null);
        vai.close();
        try {
            vai.getSystemProperties();
            fail("a closed session answered");
        }
        catch (VAIException e) {
            assertEquals(23, e.getResultCode());
            assertEquals("Not connected to the server", e.getMessage());
        }

        try {
            vai.open("localhost", "Administrator", "wrong", null);
            fail("opened with a wrong password");
        }
        catch (VAIException e) {
            assertEquals(6, e.getResultCode());
            assertEquals("Invalid password", e.getMessage());
        }
    }

    @Test
    public void createsReadsUpdatesAndDeletesEntities() throws Exception
    {
        VAI vai = new VAI();
        vai.open("localhost", "Administrator", "", null);

        KeyedPropertySet ps = new KeyedPropertySet(vai);
        ps.putString("Name", "North");
        ps.putString("Description", "North wing");
        Site sit = Site.create(vai, ps);

        ps = new KeyedPropertySet(vai);
        ps.putString("First Name", "Jane");
        ps.putString("Last Name", "Doe");
        ps.putString("User ID", "jdoe");
        ps.putSite("Site", sit);
        User u = User.create(vai, ps);

        ps = new KeyedPropertySet(vai);
        ps.putString("Name", "Nurses");
        ps.putSite("Site", sit);
        Group g = Group.create(vai, ps);
        g.addMember(u);

        ps = new KeyedPropertySet(vai);
        ps.putString("Name", "Ward One");
        ps.putSite("Site", sit);
        Location l = Location.create(vai, ps);

        ps = new KeyedPropertySet(vai);
        ps.putString("MAC Address", "0009ef123456");
        ps.putString("Serial No", "S123");
        ps.putSite("Site", sit);
        Device d = Device.create(vai, ps);

        // read back through the finders and the properties
        assertEquals(sit.getInternalName(), Site.getSiteWithName(vai, "North").getInternalName());
        assertEquals("North wing", sit.getProperties().getString("Description"));
        assertEquals(u.getInternalName(), User.getUserWithLoginName(vai, "jdoe").getInternalName());
        UserSet us = User.getUsers(vai, "North");
        assertEquals(1, us.size());
        assertEquals("Jane", us.elementAt(0).getFirstName());
        assertEquals("Doe", u.getProperties().getString("Last Name"));
        assertEquals("North", u.getSiteName());
        assertEquals(g.getInternalName(), Group.getGroupWithName(vai, "Nurses", "North").getInternalName());
        assertEquals(u.getInternalName(), g.getMemberInternalNames(true)[0]);
        assertEquals(l.getInternalName(), Location.getLocationWithName(vai, "Ward One", "North").getInternalName());
        assertEquals(d.getInternalName(), Device.getDeviceWithSerialNo(vai, "S123").getInternalName());

        // the server's managers hold what vai reported
        assertEquals("North wing", s.getSiteMan().getSite(sit.getInternalName()).getDescription());
        assertEquals("Doe", s.getUserMan().getUserWithLogin("jdoe").getLastName());
        server.Group gServer = s.getGroupMan().getGroup(g.getInternalName());
        assertTrue(gServer.hasImmediateMember(s.getUserMan().getUser(u.getInternalName())));
        assertEquals("Ward One", s.getLocationMan().getLocation(l.getInternalName()).getExtName());
        assertEquals("S123", s.getDeviceMan().getDevice(d.getInternalName()).getSerialNo());

        ps = new KeyedPropertySet(vai);
        ps.putString("Last Name", "Roe");
        u.update(vai, ps);
        assertEquals("Roe", u.getProperties().getString("Last Name"));
        assertEquals("Roe", s.getUserMan().getUserWithLogin("jdoe").getLastName());

        d.delete();
        l.delete();
        g.delete();
        u.delete();
        sit.delete();
        assertNull(s.getDeviceMan().getDevice(d.getInternalName()));
        assertNull(s.getLocationMan().getLocation(l.getInternalName()));
        assertNull(s.getGroupMan().getGroup(g.getInternalName()));
        assertNull(s.getUserMan().getUserWithLogin("jdoe"));
        assertNull(s.getSiteMan().getSite(sit.getInternalName()));
        assertNull(User.getUserWithLoginName(vai, "jdoe"));
        vai.close();
    }

    @Test
    public void licenceInformationShowsTheLicenceManagersCounts() throws Exception
    {
        VAI vai = new VAI();
        vai.open("localhost", "Administrator", "", null);
        KeyedPropertySet ps = new KeyedPropertySet(vai);
        ps.putString("First Name", "Lee");
        ps.putString("Last Name", "Ray");
        ps.putString("User ID", "lray");
        User u = User.create(vai, ps);
        vai.close();

        vai.open("localhost", "Administrator", "", null);
        LicenseInfo li = vai.getLicenseInfo();
        LicenseMan lim = s.getLicenseMan();
        assertEquals(10, li.cUsers);
        assertEquals(lim.getCountLogins(), li.cLogins);
        assertEquals(20, li.cDevices);
        assertEquals(lim.getCountLanguages(), li.cLanguages);
        assertTrue(li.cCurrentUsers > 0);
        assertEquals(s.getUserMan().getCountUsers(), li.cCurrentUsers);
        assertEquals(s.getDeviceMan().getCountDevices(), li.cCurrentDevices);
        u.delete();
        vai.close();
    }

    @Test
    public void readsAndUpdatesSystemProperties() throws Exception
    {
        VAI vai = new VAI();
        vai.open("localhost", "Administrator", "", null);
        KeyedPropertySet ps = vai.getSystemProperties();
        assertEquals(s.getSystemInfo().sCompany, ps.getString("Company"));
        int cDays = ps.getInt("Days To Keep Messages", -1);
        assertEquals(s.getSystemInfo().cDaysToKeepMessages, cDays);

        ps = new KeyedPropertySet(vai);
        ps.putString("Company", "Acme Hospital");
        ps.putInt("Days To Keep Messages", cDays + 1);
        vai.updateSystemProperties(ps);
        assertEquals("Acme Hospital", s.getSystemInfo().sCompany);
        assertEquals(cDays + 1, s.getSystemInfo().cDaysToKeepMessages);
        ps = vai.getSystemProperties();
        assertEquals("Acme Hospital", ps.getString("Company"));
        assertEquals(cDays + 1, ps.getInt("Days To Keep Messages", -1));
        vai.close();
    }

    @Test
    public void certificateOpensASessionOnlyWithTheAdminPassword() throws Exception
    {
        String[] saPasswords = new String[] { "apppass" };
        VAI vai = new VAI();
        vai.openWithCertificateString("localhost", "App", "apppass",
            VAI.makeCertificateString("Administrator", "", saPasswords, false), null);
        vai.close();

        try {
            vai.openWithCertificateString("localhost", "App", "apppass",
                VAI.makeCertificateString("Administrator", "wrong", saPasswords, false), null);
            fail("opened with a certificate made with a wrong admin password");
        }
        catch (VAIException e) {
            assertEquals(29, e.getResultCode());
            assertEquals("Invalid application name or certificate", e.getMessage());
        }
    }
}
