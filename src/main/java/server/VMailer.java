/*
 * Sends a voice message as e-mail from one user to a set of users. The recording is attached as
 * voicemessage.wav, and the subject names the sender by full name and login.
 */
package server;

import java.util.Properties;

/* Voice mail sent as e-mail. */

class VMailer extends EMailer {

	public VMailer (MailInfo mi, User uFrom, UserSet usTo, String sAttachFile, Properties p) {
		super(
			mi,
			uFrom.getFullName(),
			getTo(usTo),
			getSubject(uFrom),
			getText(),
			sAttachFile,
			"voicemessage.wav",
			true,
			p
		);
	}

	private static StringSet getTo (UserSet usTo) {
		StringSet ssTo = new StringSet();
		// Recipients with an empty address are skipped, so a set with no addresses yields an empty
		// list.
		for (int i = 0; i < usTo.size(); i++)
			if (!usTo.elementAt(i).getEMail().equals(""))
				ssTo.add(usTo.elementAt(i).getEMail());
		return ssTo;
	}

	private static String getSubject (User uFrom) {
		// E.g. the localized "Voice Message from %1" with the sender's full name, then the login
		// in brackets.
		return Text.format("T.Voice Message from %1", uFrom.getFullName()) + " [" + uFrom.getLogin() + "]";
	}

	private static String getText () {
		StringBuffer sb = new StringBuffer();
		sb.append(Text.get("T.\n\nPlease double click on the attachment to hear this Vocera message."));
		sb.append(Text.get("T.\nIf you wish to reply, keep your message short and make sure your e-mail program is set up to send messages in plain text(not HTML) format"));
		return sb.toString();
	}

}
