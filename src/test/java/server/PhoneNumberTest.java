package server;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;

/**
 * Classification of free-form numbers and the dial strings built from the
 * PBX site's access codes, PIN set-up and page set-ups.
 * Server, Site and LocaleMan are allocated without their constructors, which
 * need a running server; only what PhoneNumber reads is filled in.
 */
public class PhoneNumberTest {
	private TelephonyInfo ti;
	private TestSite sit;

	// US-like locale: 7-digit subscriber, 10 digits with the area code
	private static class TestLocaleMan extends LocaleMan {
		TestLocaleMan() { super(""); }
		public String getPrimaryLocale() { return "US"; }
		public int getSubscriberLength(String sLocale) { return 7; }
		public int getMaxAreaSubscriberLength(String sLocale) { return 10; }
	}

	private static class TestSite extends Site {
		Server sTest;
		TelephonyInfo tiTest;
		TestSite() { super(null, null, null); }
		public Server getServer() { return sTest; }
		public Site getPBXSite() { return this; }
		public TelephonyInfo getTelephonyInfo() { return tiTest; }
	}

	private static class TestUser extends User {
		Site sitTest;
		TelephonyInfo tiTest;
		String sDeskPhone;
		String sDIDPhone;
		TestUser() { super(null, "", (UserInfo) null); }
		public boolean isUser() { return true; }
		public Site getSite() { return sitTest; }
		public TelephonyInfo getTelephonyInfo() { return tiTest; }
		public String getLocale() { return "US"; }
		public String getPIN() { return ""; }
		public String getDeskPhone() { return sDeskPhone; }
		public String getOrAllocVoceraDeskOrDynamicPhone() { return sDeskPhone; }
		public String getDIDPhone() { return sDIDPhone; }
	}

	private static Object allocate(Class c) throws Exception {
		Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		f.setAccessible(true);
		Object unsafe = f.get(null);
		Method m = unsafe.getClass().getMethod("allocateInstance", new Class[] {Class.class});
		return m.invoke(unsafe, new Object[] {c});
	}

	private static void set(Class c, Object o, String sField, Object oValue) throws Exception {
		Field f = c.getDeclaredField(sField);
		f.setAccessible(true);
		f.set(o, oValue);
	}

	@Before
	public void setUp() throws Exception {
		ti = new TelephonyInfo();
		ti.iInterface = TelephonyInfo.tiAnalog;
		ti.cExtensionLength = 4;
		ti.sAreaCode = "408";
		ti.sLocalAccess = "9";
		ti.sLongDistanceAccess = "91";
		set(TelephonyInfo.class, null, "tiInit", ti);

		Server s = (Server) allocate(Server.class);
		set(Server.class, s, "lom", allocate(TestLocaleMan.class));
		sit = (TestSite) allocate(TestSite.class);
		sit.sTest = s;
		sit.tiTest = ti;
	}

	private PhoneNumber create(String sNumber, String sPIN) {
		return PhoneNumber.create(sit, null, sNumber, sPIN);
	}

	@Test
	public void classifiesByDigitCount() {
		assertEquals(0, create("", "").getType());
		assertEquals(1, create("x1234", "").getType());
		assertEquals(5, create("555-1234", "").getType());
		assertEquals(3, create("(650) 555-1234", "").getType());
		assertEquals(6, create("011 44 20 7946 0000", "").getType());
	}

	@Test
	public void extensionLengthUnsetMeansShorterThanSubscriber() {
		ti.cExtensionLength = 0;
		assertEquals(1, create("123456", "").getType());
		ti.pi.cPagerNumberLength = 8;
		assertEquals(1, create("12345678", "").getType());
	}

	@Test
	public void localAndLongDistanceAccess() {
		assertEquals("94085551234", create("408-555-1234", "").getDialString());
		assertEquals("916505551234", create("650-555-1234", "").getDialString());
		ti.bSevenDigit = true;
		assertEquals("95551234", create("408-555-1234", "").getDialString());
		assertEquals("95551234", create("555-1234", "").getDialString());
	}

	@Test
	public void accessCodeExceptionAndExtension() {
		TelephonyInfo.NumberRange nr = new TelephonyInfo.NumberRange();
		nr.sAreaCode = "650";
		ti.acs.add(new TelephonyInfo.AccessCodeInfo(nr, "8"));
		assertEquals("86505551234", create("650 555 1234", "").getDialString());
		assertEquals("1234", create("1234", "4321").getDialString());
	}

	@Test
	public void pinSetUpAndPost() {
		PhoneNumber pn = create("650-555-1234;99", "4321");
		assertEquals("916505551234,4321;99", pn.getDialString());
		assertEquals("99", pn.getPost());
		ti.iInterface = TelephonyInfo.tiDigital;
		assertEquals("9165055512344321;99", pn.getDialString());
		ti.sPINSetUp = "%P#%N";
		assertEquals("4321#916505551234;99", pn.getDialString());
	}

	@Test
	public void pageSetUpWithCallbackSplitsDialAndPost() throws Exception {
		Party pCaller = (Party) allocate(Phone.class);
		PhoneNumber pn = create("650-555-1234", "");
		pn.applyPageSetUp(pCaller, "(408) 555-0000");
		assertEquals("916505551234;4085550000", pn.getDialString());
		assertEquals("4085550000", pn.getPost());

		ti.pi.sInsidePageSetUpDI = "%N,,;%X#";
		pn = create("2345", "");
		pn.applyPageSetUp(pCaller, "4085550000");
		assertEquals("2345,,;4085550000#", pn.getDialString());
	}

	// The post-dial digits of a user's page are the set-up's: the site's system phone number
	// and the user's extension, or the user's DID number; voice mail's are the user's mailbox.
	@Test
	public void postDialDigitsOfAUsersPageAndVoiceMail() throws Exception {
		ti.bEnabled = true;
		ti.sSystemPhoneNo = "(408) 555-0000";
		ti.sVoiceMailAccess = "5000";
		TestUser u = (TestUser) allocate(TestUser.class);
		u.sitTest = sit;
		u.tiTest = ti;
		u.sDeskPhone = "2345";
		u.sDIDPhone = "";

		PhoneNumber pn = create("650-555-1234", "");
		pn.applyPageSetUp(u);
		assertEquals("916505551234;40855500002345", pn.getDialString());
		pn = create("3456", "");
		pn.applyPageSetUp(u);
		assertEquals("3456;40855500002345", pn.getDialString());

		u.sDIDPhone = "(408) 555-2345";
		pn = create("650-555-1234", "");
		pn.applyPageSetUp(u);
		assertEquals("916505551234;4085552345", pn.getDialString());

		assertEquals("5000;2345", PhoneNumber.createVoiceMail(u).getDialString());
	}
}
