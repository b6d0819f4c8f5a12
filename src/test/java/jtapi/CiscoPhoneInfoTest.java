package jtapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import server.MACAddr;

public class CiscoPhoneInfoTest {

	private static CiscoPhoneInfo makePhone(String sAutoAnswerLine) {
		CiscoPhoneInfo cpi = new CiscoPhoneInfo();
		cpi.sName = "SEP001E7A000001";
		cpi.ma = MACAddr.fromHexString("001E7A000001");
		cpi.sIPAddr = "127.0.0.2";
		cpi.sSite = "Global";
		cpi.sLine = "2001";
		cpi.sPartition = "Internal";
		cpi.sAutoAnswerLine = sAutoAnswerLine;
		return cpi;
	}

	// CiscoMan's update leaves a phone alone when the call manager reports it unchanged:
	// equal values, each with its own MACAddr, are equal
	@Test
	public void sameValuesAreEqual() {
		CiscoPhoneInfo cpi = makePhone("2901");
		assertEquals(cpi, makePhone("2901"));
		assertEquals(cpi.hashCode(), makePhone("2901").hashCode());
	}

	// a changed line is a change: CiscoMan re-hashes the phone and checks extension mobility
	@Test
	public void changedLineIsNotEqual() {
		assertFalse(makePhone("2901").equals(makePhone("")));
	}
}
