/*
 * Builds the XML strings that drive a phone display: text screens, menus, images, status areas,
 * icon lists and execute commands. Each public create method builds one of the nested command
 * objects and returns what its toXSI method renders. All rendering goes through NameValueSet and
 * NameValuePair, which XML-escape values by default and nest child XML under an empty name. Soft
 * keys carry callback URLs made from getBaseURL plus query pairs joined by
 * NameValueSet.getNameValuePairs. MessageHandler turns a TextMessage into a message screen with
 * Exit, PLAY and response keys.
 */
package jtapi;

import java.net.URLEncoder;
import java.text.CharacterIterator;
import java.text.SimpleDateFormat;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

import server.ServerConfig;
import server.StringSet;
import server.TextMessage;

public class XSIMan {

	/**
	 * Private and only read in the shown code, so every base URL uses http on port 8080.
	 */
	private boolean bSSL = false;

	public XSIMan() {

		init();

	}

	private void init() {}

	private String getProtocol() {
		return bSSL ? "https" : "http";
	}

	private String getPort() {
		return bSSL ? "443" : "8080"; //TODO: make configurable
	}

	private String getBaseURL(String sServerIP) {
		StringBuilder sb = new StringBuilder();

		sb.append(getProtocol()).append("://");
		sb.append(sServerIP).append(":").append(getPort());
		sb.append("/console/");
		return sb.toString();

	}

	private static class Util {
		/**
		 * Form-encodes in UTF-8, so "Yes & No" becomes "Yes+%26+No". Any encoding failure yields
		 * an empty string instead of an exception.
		 */
		public static String escapeURL(String sURL) {
			// don't use the depricated function
			try {
				return URLEncoder.encode(sURL, "UTF-8");
			} catch (Exception e) {
				return "";
			}
		}

		/**
		 * Replaces the five XML special characters and copies every other char. For example, a&"b
		 * becomes a&amp;&quot;b.
		 */
		static String escapeXML(String sText) {
			final StringBuilder sResult = new StringBuilder();

			final StringCharacterIterator sci = new StringCharacterIterator(sText);
			for (char c = sci.current(); c != CharacterIterator.DONE; c = sci.next()) {

				if (c == '<') {
					sResult.append("&lt;");
				} else if (c == '>') {
					sResult.append("&gt;");
				} else if (c == '"') {
					sResult.append("&quot;");
				} else if (c == '\'') {
					sResult.append("&apos;");
				} else if (c == '&') {
					sResult.append("&amp;");
				} else {
					// the char is not a special one
					// add it to the result as is
					sResult.append(c);
				}
			}
			return sResult.toString();
		}

		/**
		 * Treats null and "" alike; the renderers use it to leave out optional elements.
		 */
		static boolean isNull(String sInput) {
			return sInput == null || sInput.equals("");
		}
	}

	/**
	 * Builds a screen whose title is sText and whose prompt and text are empty. It has one
	 * PushToTalk key that calls appKeyDown on press and appKeyUp on release. Because a key vector
	 * is passed, no Exit soft key is added.
	 */
	public String configurePTT(String sServerIP, String sText) {
		// TODO:change so there is a method createKeyItem
		KeyCommand kcPTT = new KeyCommand(KeyCommand.knPushToTalk, getBaseURL(sServerIP)
				+ "XSIService?formAction=appKeyUp", // form Action and/or function name
				getBaseURL(sServerIP) + "XSIService?formAction=appKeyDown"); // form Action //
																				// and/or
																				// function name
		Vector<KeyCommand> vKeyCommands = new Vector<KeyCommand>();
		vKeyCommands.add(kcPTT);
		return createTextCommand(sText, "", "", vKeyCommands);
	}

	/**
	 * Builds a text screen with one soft key per response. Each key calls back
	 * formAction=questionDialog with the phone name and a URL-encoded reply value. The key list
	 * starts empty, so there is no Exit key.
	 */
	public String createTextWithResponses(String sPhoneName, String sTitle, String sPrompt,
			String sText, StringSet ssResponses) {
		String sServerIP = ServerConfig.getHostIPAddress();
		NameValueSet nvs = new NameValueSet(getBaseURL(sServerIP) + "XSIService?");
		nvs.addElement("formAction", "questionDialog");
		nvs.addElement("name", sPhoneName);

		TextCommand tc = createText(sTitle, sPrompt, sText); // params may be null, not that there
																// is a check for null in
																// TextCommand...

		for (int i = 0; i < ssResponses.size(); i++) {
			String sKey = ssResponses.elementAt(i);
			NameValuePair nvpReply = new NameValuePair("reply", Util.escapeURL(sKey));
			// Positions run from 1, so responses {"Yes","No"} get keys at positions 1 and 2, each
			// labelled with its raw response text.
			tc.add(new SoftKeyCommand(sKey,
					nvs.getNameValuePairs() + "&" + nvpReply.getNameValuePair("="), // form Action and/or function name
					"", i + 1));
		}

		return tc.toXSI();
	}

	/**
	 * The caller's vector becomes the command's key list as it is, so no Exit key is added for
	 * them.
	 */
	public String createTextCommand(String sTitle, String sPrompt, String sText,
			Vector<KeyCommand> vKeys) {
		TextCommand tcText = new TextCommand(sTitle, sPrompt, sText, vKeys);
		return tcText.toXSI();
	}

	/**
	 * With no key vector, TextCommand falls back to a single Exit soft key at position 1.
	 */
	public String createTextCommand(String sTitle, String sPrompt, String sText) {
		TextCommand tcText = new TextCommand(sTitle, sPrompt, sText);
		return tcText.toXSI();
	}

	/**
	 * Passes an empty, non-null vector so that the Exit default is skipped and callers can add
	 * their own keys.
	 */
	private TextCommand createText(String sTitle, String sPrompt, String sText) {
		return new TextCommand(sTitle, sPrompt, sText, new Vector<KeyCommand>());
	}

	public String createSoftKeyCommand(String sName, String sURL, String sURLDown, int iPosition) {
		SoftKeyCommand skc = new SoftKeyCommand(sName, sURL, sURLDown, iPosition);
		return skc.toXSI();
	}

	/**
	 * Static so the nested TextCommand can also use it for its default Exit key.
	 */
	public static SoftKeyCommand createSoftKey(String sName, String sURL, String sURLDown,
			int iPosition) {
		return new SoftKeyCommand(sName, sURL, sURLDown, iPosition);
	}

	public String createStatusFileCommand(String sText, String sImageURL) {
		StatusFileCommand tcStatusFile = new StatusFileCommand(sText, sImageURL);
		return tcStatusFile.toXSI();
	}

	public String createStatusCommand(String sText, int iHeight, int iWidth, int iDepth,
			String sImageData) {
		StatusImageCommand tcStatus = new StatusImageCommand(sText, iHeight, iWidth, iDepth,
				sImageData);
		return tcStatus.toXSI();
	}

	public String createMenuItemCommand(String sName, String sURL) {
		MenuItemCommand mic = new MenuItemCommand(sName, sURL);
		return mic.toXSI();
	}

	public String createIconMenuItemCommand(String sName, String sURL, int iIndex) {
		MenuItemCommand mic = new MenuItemCommand(sName, sURL, iIndex);
		return mic.toXSI();
	}

	public String createIconItemCommand(StringSet ssIcons) {
		IconItemCommand iic = new IconItemCommand(ssIcons);
		return iic.toXSI();
	}

	public static CiscoIcon createCiscoIcon(int iHeight, int iWidth, int iDepth, String sImageData) {
		return new CiscoIcon(iHeight, iWidth, iDepth, sImageData);
	}

	public String createIconItemCommand(CiscoIcon[] ciIcons) {

		IconItemCommand iic = new IconItemCommand(ciIcons);
		return iic.toXSI();
	}

	public String createPhoneImageCommand(String sTitle, String sPrompt, int iHeight, int iWidth,
			int iDepth, String sImageData) {
		PhoneImageCommand pic = new PhoneImageCommand(sTitle, sPrompt, iHeight, iWidth, iDepth,
				sImageData);
		return pic.toXSI();
	}

	public String createMenuCommand(String sName, String sPrompt,
			ArrayList<MenuItemCommand> alMenuItems) {
		MenuListCommand mc = new MenuListCommand(sName, sPrompt, alMenuItems);
		return mc.toXSI();
	}

	/**
	 * MessageHandler.toXSI appends an Exit key and the message keys to vSoftKeys, so a non-null
	 * caller vector is changed by this call.
	 */
	public String createIncomingMessage(String sDeviceName, String sServerIP, TextMessage tm,
			StringSet ssResponses, Vector<KeyCommand> vSoftKeys) {
		MessageHandler hm = new MessageHandler(sDeviceName, sServerIP, tm, ssResponses);
		return hm.toXSI(vSoftKeys);
	}

	/**
	 * Only the chime file name is used, so no responses are needed; the file depends on the urgent
	 * status bit.
	 */
	public String createIncomingMessageChime(String sDeviceName, String sServerIP, TextMessage tm) {
		MessageHandler hm = new MessageHandler(sDeviceName, sServerIP, tm, null); // no softkeys
																					// needed
		return createPlayPromptCommand(hm.getChime());
	}

	/**
	 * Produces an execute document holding the single URI Device:Unlock.
	 */
	public String createUnlockKeypadCommand() {
		StringSet ssURL = new StringSet();
		ssURL.add("Device:Unlock");
		String sPlayPromptCommand = createExecuteInternalCommand(ssURL);
		return sPlayPromptCommand;
	}

	/**
	 * Unlocks the device first, then plays the named file, as two execute items in that order.
	 */
	public String createPlayPromptCommand(String sFileName) {
		StringSet ssURL = new StringSet();
		ssURL.add("Device:Unlock");
		ssURL.add("Play:" + sFileName);
		String sPlayPromptCommand = createExecuteInternalCommand(ssURL);
		return sPlayPromptCommand;
	}

	/**
	 * Takes at most the first three URIs; any further ones are dropped. Each item is written with
	 * priority 0.
	 */
	public String createExecuteInternalCommand(StringSet ssURI) {
		ExecuteCommand ec = new ExecuteCommand();
		for (int i = 0; i < ssURI.size() && i != 3; i++) {
			ec.add(new ExecuteItem(ssURI.elementAt(i), 0));
		}

		return ec.toXSI();
	}

	/**
	 * Splits the string into URIs with StringSet.addMulti, whose rule decides the items, then
	 * applies the three-item cap.
	 */
	public String createExecuteInternalCommand(String sURI) {
		StringSet ssURLs = new StringSet();
		ssURLs.addMulti(sURI);
		return createExecuteInternalCommand(ssURLs);
	}

	/**
	 * Renders a list of IconItem elements, either from image URLs or from binary icons, depending
	 * on which constructor was used.
	 */
	public class IconItemCommand implements XSICommand {

		StringSet ssIconURL;
		CiscoIcon[] ciBinaryIcons;

		public IconItemCommand(StringSet ssIconURL) {
			this.ssIconURL = ssIconURL;
		}

		public IconItemCommand(CiscoIcon[] ciBinaryIcons) {
			this.ciBinaryIcons = ciBinaryIcons;
		}

		@Override
		public String toXSI() {

			StringBuffer sbXML = new StringBuffer();
			// Only one of the two fields is set by either constructor; if both are null the result
			// is an empty string.
			if (ssIconURL != null) {
				for (int i = 0; i < ssIconURL.size(); i++) {
					NameValueSet nvsIconItem = new NameValueSet("IconItem");
					// Indices start at 0 and follow list order. Index and URL are inserted without
					// escaping.
					nvsIconItem.addElement("Index", i + "", false);
					nvsIconItem.addElement("URL", ssIconURL.elementAt(i), false);
					sbXML.append(nvsIconItem.getXML());
				}
			} else if (ciBinaryIcons != null) {
				for (int i = 0; i < ciBinaryIcons.length; i++) {
					sbXML.append(ciBinaryIcons[i].getXML(i));
				}
			}
			return sbXML.toString();
		}
	}

	/**
	 * Holds one binary icon's dimensions and data until IconItemCommand gives it an index when it
	 * renders.
	 */
	public static class CiscoIcon {
		int iHeight;
		int iWidth;
		int iDepth;
		String sImageData;

		public CiscoIcon(int iHeight, int iWidth, int iDepth, String sImageData) {
			this.iHeight = iHeight;
			this.iWidth = iWidth;
			this.iDepth = iDepth;
			this.sImageData = sImageData;
		}

		/**
		 * Index is written unescaped; the other values are XML-escaped. Appending "" turns a null
		 * data string into the text null.
		 */
		public String getXML(int iIndex) {
			NameValueSet nvsIconItem = new NameValueSet("IconItem");
			nvsIconItem.addElement("Index", iIndex + "", false);
			nvsIconItem.addElement("Height", iHeight + "");
			nvsIconItem.addElement("Width", iWidth + "");
			nvsIconItem.addElement("Depth", iDepth + "");
			nvsIconItem.addElement("Data", sImageData + "");
			return nvsIconItem.getXML();
		}
	}

	/**
	 * Renders a full-screen image document with its location fixed at 0,0.
	 */
	private class PhoneImageCommand implements XSICommand {

		String sTitle;
		String sPrompt;
		int iHeight;
		int iWidth;
		int iDepth;
		String sImageData;

		public PhoneImageCommand(String sTitle, String sPrompt, int iHeight, int iWidth, int iDepth,
				String sImageData) {
			this.sTitle = sTitle;
			this.sPrompt = sPrompt;
			this.iHeight = iHeight;
			this.iWidth = iWidth;
			this.iDepth = iDepth;
			this.sImageData = sImageData;
		}

		@Override
		public String toXSI() {
			NameValueSet nvsIconItem = new NameValueSet("CiscoIPPhoneImage");
			nvsIconItem.addElement("Title", sTitle);
			nvsIconItem.addElement("Prompt", sPrompt);
			nvsIconItem.addElement("LocationX", "0");
			nvsIconItem.addElement("LocationY", "0");
			nvsIconItem.addElement("Height", iHeight + "");
			nvsIconItem.addElement("Width", iWidth + "");
			nvsIconItem.addElement("Depth", iDepth + "");
			nvsIconItem.addElement("Data", sImageData + "");
			return nvsIconItem.getXML();
		}
	}

	class MenuItemCommand implements XSICommand {

		String sName;
		String sURL;
		/**
		 * A boxed Integer that stays null under the two-argument constructor, so IconIndex is
		 * written only when an index was given.
		 */
		Integer iIconIndex;

		public MenuItemCommand(String sName, String sURL, int iIconIndex) {
			this.sName = sName;
			this.sURL = sURL;
			this.iIconIndex = iIconIndex;
		}

		public MenuItemCommand(String sName, String sURL) {
			this.sName = sName;
			this.sURL = sURL;
		}

		@Override
		public String toXSI() {
			NameValueSet nvsMenuItem = new NameValueSet("MenuItem");
			nvsMenuItem.addElement("Name", sName);
			nvsMenuItem.addElement("URL", sURL);
			if (iIconIndex != null)
				nvsMenuItem.addElement("IconIndex", iIconIndex.toString());
			return nvsMenuItem.getXML();
		}
	}

	/**
	 * Renders a menu document; a null item list gives a menu with only a title and a prompt.
	 */
	class MenuListCommand implements XSICommand {

		String sTitle;
		String sPrompt;
		ArrayList<MenuItemCommand> alMenuItems;

		public MenuListCommand(String sTitle, String sPrompt,
				ArrayList<MenuItemCommand> alMenuItems) {
			this.sTitle = sTitle;
			this.sPrompt = sPrompt;
			this.alMenuItems = alMenuItems;
		}

		@Override
		public String toXSI() {
			NameValueSet nvsMenuItem = new NameValueSet("CiscoIPPhoneMenu");
			nvsMenuItem.addElement("Title", sTitle);
			nvsMenuItem.addElement("Prompt", sPrompt);

			StringBuffer sb = new StringBuffer();
			if (alMenuItems != null) {
				for (MenuItemCommand mic : alMenuItems) {
					sb.append(mic.toXSI());
				}
			}
			nvsMenuItem.addElement("", sb.toString());

			return nvsMenuItem.getXML();
		}

	}

	// TODO: get this somewhere else!!
	public class MessageHandler {

		TextMessage tm;
		String sServerIP;
		String sDeviceName;
		StringSet ssResponses;
		/**
		 * Built once per handler and used by getFormattedDatetime for the message date.
		 */
		SimpleDateFormat sdf;

		public MessageHandler(String sDeviceName, String sServerIP, TextMessage tm,
				StringSet ssResponses) {
			this.sServerIP = sServerIP;
			this.tm = tm;
			this.sDeviceName = sDeviceName;
			this.ssResponses = ssResponses;
			// The calendar fixes the formatter to GMT, so dates do not depend on the server's
			// default zone.
			Calendar cSent = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			sdf = new SimpleDateFormat("MM/dd/yy HH:mm"); // TODO: use ui time?
			sdf.setCalendar(cSent);
		}

		/**
		 * The timestamp is formatted as epoch milliseconds, so 0 gives "01/01/70 00:00".
		 */
		private String getFormattedDatetime() {
			return sdf.format(new Long(tm.iTimeStamp)); // TODO: should use time and date format in
														// UI!!!!!
		}

		/**
		 * True when any bit of the mask is set in the message status byte.
		 */
		private boolean hasStatus(int iStatusMask) {
			return (tm.byStatus & iStatusMask) != 0;
		}

		/**
		 * Tests the 32 bit of byStatus; it decides the "Urgent " title prefix and the chime file.
		 */
		private boolean isUrgent() {
			return hasStatus(32);
		}

		/**
		 * Message types 3 and 4 count here; they switch the title to Alert and set the options
		 * prompt.
		 */
		private boolean isAlert() {
			return tm.iType == 4
					|| tm.iType == 3;
		}

		/**
		 * An urgent alert gives "Urgent Alert"; a plain message gives "Message".
		 */
		private String getMessageTitle() {
			StringBuilder sb = new StringBuilder();
			if (isUrgent()) {
				sb.append("Urgent ");
			}
			if (isAlert()) {
				sb.append("Alert");
			} else {
				sb.append("Message");
			}
			return sb.toString();
		}

		private String getPrompt() {
			if (isAlert())
				return "Responses in the Options";
			else
				return "";
		}

		/**
		 * Chooses between two sound files by the urgent bit; createPlayPromptCommand plays the
		 * result after unlocking.
		 */
		private String getChime() {
			if (isUrgent())
				return "urgent_message.raw";
			return "incoming_message.raw";
		}

		/**
		 * Every message type currently gets the same keys from getMessageSoftKeys.
		 */
		private Vector<SoftKeyCommand> getSoftKeyCommandByMessageType(int iStartIndex) {
			return getMessageSoftKeys(iStartIndex);
		}

		/**
		 * The set's name is the base URL ending in "?", so getNameValuePairs gives, for device d1
		 * and seqno 7, ".../XSIService?name=d1&seqno=7". Values are XML-escaped when they are
		 * added.
		 */
		private NameValueSet getMessageNameValueSet() {
			NameValueSet nvs = new NameValueSet(getBaseURL(sServerIP) + "XSIService?");
			nvs.addElement("name", "" + sDeviceName);
			nvs.addElement("seqno", tm.iSeqNo + "");
			return nvs;
		}

		/**
		 * Builds a single Reply key with formAction=reply at iStartIndex.
		 */
		private Vector<SoftKeyCommand> getSoftKeysForReply(int iStartIndex) {
			Vector<SoftKeyCommand> vSoftKeyCommand = new Vector<SoftKeyCommand>();
			NameValueSet nvs = getMessageNameValueSet();

			nvs.addElement("formAction", "reply");
			String sURL = nvs.getNameValuePairs();
			vSoftKeyCommand.add(new SoftKeyCommand("Reply", sURL, "", iStartIndex++));
			return vSoftKeyCommand;
		}

		private Vector<SoftKeyCommand> getMessageSoftKeys(int iStartIndex) {
			Vector<SoftKeyCommand> vSoftKeyCommands = new Vector<SoftKeyCommand>();

			// The handler keeps the new set, so later calls see the same list.
			if (ssResponses == null)
				ssResponses = new StringSet();

			// PLAY is always the first response key, and it is inserted only once even if this
			// runs again.
			if (!ssResponses.contains("PLAY"))
				ssResponses.insert("PLAY", 0);

			NameValueSet nvs = getMessageNameValueSet(); // name-value pairs
			nvs.addElement("formAction", "response");
			String sURL = nvs.getNameValuePairs();

			for (int i = 0; i < ssResponses.size(); i++) {
				String sResponse = ssResponses.elementAt(i);
				NameValuePair nvpResponse = new NameValuePair("response", Util.escapeURL(sResponse));
				String sResponseURL = sURL + "&" + nvpResponse.getNameValuePair("=");

				// With start 2 and responses {"Yes"}, PLAY sits at position 2 and Yes at position
				// 3. Yes uses URL "...&formAction=response&response=Yes".
				SoftKeyCommand skc = new SoftKeyCommand(sResponse, sResponseURL, "", iStartIndex + i);
				vSoftKeyCommands.add(skc);
			}

			return vSoftKeyCommands;
		}

		/**
		 * Exit is added at position 1 before the message keys, which start at 2. A null vector is
		 * replaced with a new one.
		 */
		public String toXSI(Vector<KeyCommand> vSoftKeys) {

			if (vSoftKeys == null) {
				vSoftKeys = new Vector<KeyCommand>();
			}
			SoftKeyCommand sfcBack = new SoftKeyCommand("Exit", "SoftKey:Exit", "", 1);
			vSoftKeys.add(sfcBack);
			return toXSI(getMessageTitle(), getPrompt(), tm.sFrom, getFormattedDatetime(), tm.sText,
					vSoftKeys);
		}

		/**
		 * Builds a body with Date, an optional From line and Message. The From line is left out
		 * when sFrom is null or empty.
		 */
		public String toXSI(String sTitle, String sPrompt, String sFrom, String sDateSent,
				String sText, Vector<KeyCommand> vSoftkeys) {

			StringBuilder sbMessage = new StringBuilder();
			sbMessage.append("Date: ").append(sDateSent).append("\n");
			if (!Util.isNull(sFrom))
				sbMessage.append("From: ").append(sFrom).append("\n");
			sbMessage.append("Message: ").append(sText);
			if (vSoftkeys == null)
				vSoftkeys = new Vector<KeyCommand>();
			// Message keys start at position 2, leaving position 1 for the Exit key added by the
			// one-argument toXSI.
			vSoftkeys.addAll(getSoftKeyCommandByMessageType(2));

			return createTextCommand(sTitle, sPrompt, sbMessage.toString(), vSoftkeys);
		}

	}

	/**
	 * Collects execute items in insertion order and wraps them in one CiscoIPPhoneExecute element.
	 */
	private class ExecuteCommand implements XSICommand {

		Vector<ExecuteItem> vExecuteItems = new Vector<ExecuteItem>();

		public ExecuteCommand() {}

		public void add(ExecuteItem ei) {
			vExecuteItems.add(ei);
		}

		@Override
		public String toXSI() {

			NameValueSet nvsExecuteItem = new NameValueSet("CiscoIPPhoneExecute");

			StringBuffer sb = new StringBuffer();
			for (ExecuteItem ei : vExecuteItems) {
				sb.append(ei.toXSI());
			}
			// empty name: the items are inserted as-is, unescaped
			nvsExecuteItem.addElement("", sb.toString(), false);

			return nvsExecuteItem.getXML();
		}

	}

	private class ExecuteItem implements XSICommand {

		String sURL;
		int iPriority;

		public ExecuteItem(String sURL, int iPriority) {
			this.sURL = sURL;
			this.iPriority = iPriority;
		}

		@Override
		public String toXSI() {
			NameValueSet nvsExecuteItem = new NameValueSet("ExecuteItem");
			// Attributes are added without escaping, so the URI goes into the quoted URL attribute
			// as it is.
			nvsExecuteItem.addAttribute("Priority", "0", false);
			nvsExecuteItem.addAttribute("URL", sURL, false);
			return nvsExecuteItem.getXML();
		}
	}

	/**
	 * A text screen with title, prompt, body and a list of key items; each KeyCommand subclass
	 * renders itself.
	 */
	private class TextCommand implements XSICommand {

		String sText = "";
		String sTitle = "";
		String sPrompt = "";

		Vector<KeyCommand> vKeys = new Vector<KeyCommand>();

		private TextCommand() {}

		public TextCommand(String sTitle, String sPrompt, String sText) {
			this(sTitle, sPrompt, sText, null);
		}

		/**
		 * A non-null vector is shared, not copied, so keys added later through add also appear in
		 * the caller's vector.
		 */
		public TextCommand(String sTitle, String sPrompt, String sText, Vector<KeyCommand> vKeys) {
			this();
			this.sTitle = sTitle;
			this.sPrompt = sPrompt;
			this.sText = sText;

			if (vKeys != null) {
				this.vKeys = vKeys;
			} else {
				// set up exit key
				SoftKeyCommand skcExit = createSoftKey("Exit", "SoftKey:Exit", "", 1);
				this.vKeys = new Vector<KeyCommand>();
				this.vKeys.add(skcExit);
			}
		}

		/**
		 * Null keys are ignored, so the key list never holds null.
		 */
		public void add(KeyCommand kc) {
			if (kc != null) {
				vKeys.add(kc);
			}
		}

		@Override
		public String toXSI() {

			NameValueSet nvsText = new NameValueSet("CiscoIPPhoneText");

			// Title and Prompt are written only when non-empty; Text is always written, even when
			// it is empty.
			if (!Util.isNull(sTitle))
				nvsText.addElement("Title", sTitle); // if the user manually puts the tags, they
														// would be ecsaped - so need better onces
			if (!Util.isNull(sPrompt))
				nvsText.addElement("Prompt", sPrompt);
			nvsText.addElement("Text", sText);

			// add soft key items
			String sKeys = "";
			if (vKeys.size() > 0) {
				for (KeyCommand kc : vKeys) {
					sKeys += kc.toXSI();
				}
			}
			// Key XML is already rendered, so it goes in under an empty name without escaping and
			// sits directly after Text.
			nvsText.addElement("", sKeys, false);

			return nvsText.getXML();
		}

	}

	/**
	 * A status-bar document that points at an image URL. Location is never set here and stays at
	 * 0,0.
	 */
	private class StatusFileCommand implements XSICommand {

		String sText = "";
		String sImageURL = "";
		int iTimer;
		int iLocationX;
		int iLocationY;

		private StatusFileCommand() {}

		public StatusFileCommand(String sText, String sImageURL) {
			this();
			this.sText = sText;
			this.sImageURL = sImageURL;
		}

		@Override
		public String toXSI() {
			NameValueSet nvsText = new NameValueSet("CiscoIPPhoneStatusFile");
			nvsText.addElement("Text", sText);
			nvsText.addElement("LocationX", "" + iLocationX);
			nvsText.addElement("LocationY", "" + iLocationY);
			nvsText.addElement("URL", sImageURL);

			// getXML runs twice: once for the console print and once for the returned string.
			System.out.println(nvsText.getXML());

			return nvsText.getXML();
		}

	}

	/**
	 * A status-bar document that carries inline image data with explicit width, height and depth.
	 */
	private class StatusImageCommand implements XSICommand {

		String sText = "";
		int iTimer;
		int iLocationX;
		int iLocationY;

		int iWidth;
		int iHeight;
		int iDepth;

		String sImageData;

		private StatusImageCommand() {}

		public StatusImageCommand(String sText, int iHeight, int iWidth, int iDepth,
				String sImageData) {
			this();
			this.sText = sText;
			iLocationX = 0;
			iLocationY = 0;
			this.iWidth = iWidth;
			this.iHeight = iHeight;
			this.iDepth = iDepth;
			this.sImageData = sImageData;
		}

		@Override
		public String toXSI() {
			NameValueSet nvsText = new NameValueSet("CiscoIPPhoneStatus");
			nvsText.addElement("Text", sText);
			nvsText.addElement("LocationX", "" + iLocationX);
			nvsText.addElement("LocationY", "" + iLocationY);

			nvsText.addElement("Width", "" + iWidth);
			nvsText.addElement("Height", "" + iHeight);
			nvsText.addElement("Depth", "" + iDepth);
			nvsText.addElement("Data", sImageData);

			System.out.println(nvsText.getXML());

			return nvsText.getXML();
		}

	}

	/**
	 * Renders a KeyItem for a hardware key, with URL for release and an optional URLDown for
	 * press.
	 */
	public static class KeyCommand implements XSICommand {

		/**
		 * Private, but the enclosing class can still reach it; configurePTT uses it as the key
		 * name.
		 */
		private static final String knPushToTalk = "PushToTalk";
		String sName;
		String sURL;
		String sURLDown;

		KeyCommand(String sName, String sURL, String sURLDown) {
			this.sName = sName;
			this.sURL = sURL;
			this.sURLDown = sURLDown;
		}

		@Override
		public String toXSI() {
			NameValueSet nvsKey = new NameValueSet("KeyItem");
			nvsKey.addElement("Key", sName);
			nvsKey.addElement("URL", sURL);
			// URLDown is left out when it is null or empty, so KeyItems with only a release URL
			// stay valid.
			if (!Util.isNull(sURLDown))
				nvsKey.addElement("URLDown", sURLDown);
			return nvsKey.getXML();
		}

	}

	/**
	 * The same as KeyCommand but rendered as a SoftKeyItem with Name and Position, for the
	 * screen's soft keys.
	 */
	public static class SoftKeyCommand extends KeyCommand {

		int iPosition;

		SoftKeyCommand(String sName, String sURL, String sURLDown, int iPosition) {
			super(sName, sURL, sURLDown);
			this.iPosition = iPosition;
		}

		@Override
		public String toXSI() {
			NameValueSet nvsKey = new NameValueSet("SoftKeyItem");
			nvsKey.addElement("Name", sName);
			nvsKey.addElement("Position", "" + iPosition);
			nvsKey.addElement("URL", sURL);
			if (!Util.isNull(sURLDown))
				nvsKey.addElement("URLDown", sURLDown);
			return nvsKey.getXML();
		}
	}

	/**
	 * An ordered list of child values plus tag attributes. sName is the XML tag for getXML or the
	 * URL prefix for getNameValuePairs.
	 */
	private static class NameValueSet {
		String sName;
		Vector<NameValuePair> vSet;
		Vector<NameValuePair> vAttributes;

		NameValueSet(String sName) {
			this.sName = sName;
			vSet = new Vector<NameValuePair>();
			vAttributes = new Vector<NameValuePair>();
		}

		public void addElement(String sName, String sValue) {
			vSet.add(new NameValuePair(sName, sValue));
		}

		public void addElement(String sName, String sValue, boolean bEscape) {
			vSet.add(new NameValuePair(sName, sValue, bEscape));
		}

		public void addAttribute(String sName, String sValue) {
			vAttributes.add(new NameValuePair(sName, sValue));
		}

		public void addAttribute(String sName, String sValue, boolean bEscape) {
			vAttributes.add(new NameValuePair(sName, sValue, bEscape));
		}

		/**
		 * Children are concatenated in insertion order and wrapped once under sName. Escaping is
		 * off here because each child was escaped when it was added.
		 */
		public String getXML() {
			StringBuffer sbElements = new StringBuffer();
			for (NameValuePair nvpElement : vSet) {
				sbElements.append(nvpElement.getXML());
			}
			NameValuePair nvp = new NameValuePair(sName, sbElements.toString(), vAttributes, false);
			return nvp.getXML();
		}

		public String getNameValuePairs() {
			return getNameValuePairs("=", "&");
		}

		/**
		 * Returns "" when there are no pairs, even though sName is set. Otherwise it gives sName
		 * followed by pairs joined by the delimiter, e.g. "base?a=1&b=2".
		 */
		public String getNameValuePairs(String sNameValueSeparator, String sDelimiter) {
			if (vSet.size() <= 0)
				return "";

			StringBuffer sb = new StringBuffer(sName);
			for (int i = 0; i < vSet.size(); i++) {
				if (i != 0)
					sb.append(sDelimiter);
				NameValuePair nvp = vSet.elementAt(i);
				sb.append(nvp.getNameValuePair(sNameValueSeparator));
			}

			return sb.toString();
		}
	}

	/**
	 * One XML element or query pair. Its value is XML-escaped at construction unless bEscape is
	 * false.
	 */
	private static class NameValuePair {
		String sName;
		String sValue;
		Vector<NameValuePair> vAttributes = new Vector<NameValuePair>();

		private NameValuePair() {}

		NameValuePair(String sName, String sValue) {
			this(sName, sValue, true);
		}

		NameValuePair(String sName, String sValue, boolean bEscape) {
			this();
			this.sName = sName;
			this.sValue = sValue;
			if (bEscape)
				this.sValue = Util.escapeXML(sValue);
		}

		/**
		 * A null attribute vector keeps the empty default, so getXML can always iterate over the
		 * attributes.
		 */
		NameValuePair(String sName, String sValue, Vector<NameValuePair> vAttributes,
				boolean bEscape) {
			this(sName, sValue, bEscape);
			if (vAttributes != null)
				this.vAttributes = vAttributes;
		}

		/**
		 * An empty or null name returns the value alone, which is how ready-made XML is spliced
		 * into a parent. Otherwise, for example, Key with a<b gives <Key>a&lt;b</Key>.
		 */
		public String getXML() {
			if (sName == null || sName.equals(""))
				return sValue;
			StringBuffer sb = new StringBuffer();
			sb.append("<").append(sName);
			for (NameValuePair nvp : vAttributes)
				sb.append(" ").append(nvp.sName).append("=\"").append(nvp.sValue).append("\"");

			sb.append(">");
			sb.append(sValue);
			sb.append("</" + sName + ">");
			return sb.toString();
		}

		/**
		 * Joins name and value with the separator, e.g. reply and "=" give "reply=Yes".
		 */
		public String getNameValuePair(String sSeperator) {
			return sName + sSeperator + sValue;
		}
	}

	/**
	 * Every command object renders itself to one XML string through this method.
	 */
	public interface XSICommand {
		public String toXSI();
	}
}
