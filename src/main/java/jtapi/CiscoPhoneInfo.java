package jtapi;

import server.MACAddr;

// what the Cisco call manager tells about one Cisco phone: device name, MAC address, IP address, PBX site,
// main line with its partition, and the line that answers with the speakerphone. "" when unknown.

public class CiscoPhoneInfo {
	public String sName = "";
	public MACAddr ma;
	public String sIPAddr = "";
	public String sSite = "";
	public String sLine = "";
	public String sPartition = "";
	public String sAutoAnswerLine = "";

	public CiscoPhoneInfo() {}

	public boolean equals(Object o) {
		if (!(o instanceof CiscoPhoneInfo))
			return false;
		CiscoPhoneInfo cpi = (CiscoPhoneInfo) o;
		return
			sName.equals(cpi.sName) &&
			(ma == null ? cpi.ma == null : cpi.ma != null && ma.equals(cpi.ma)) &&
			sIPAddr.equals(cpi.sIPAddr) &&
			sSite.equals(cpi.sSite) &&
			sLine.equals(cpi.sLine) &&
			sPartition.equals(cpi.sPartition) &&
			sAutoAnswerLine.equals(cpi.sAutoAnswerLine);
	}

	public int hashCode() {
		return sName.hashCode();
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[").append("Name=").append(sName).append("]");
		sb.append("[").append("MACAddr=").append(ma).append("]");
		sb.append("[").append("IP=").append(sIPAddr).append("]");
		sb.append("[").append("Site=").append(sSite).append("]");
		sb.append("[").append("Line=").append(sLine).append("]");
		sb.append("[").append("Partition=").append(sPartition).append("]");
		sb.append("[").append("AutoAnswerLine=").append(sAutoAnswerLine).append("]");
		return sb.toString();
	}
}
