package server;

/**
 *	Result of a dialog whose grammar yields a phone number (PhoneNumberGrammar,
 *	and the phone number phrases of MainMenuGrammar).
 *
 *	Slots:
 *	snPhoneType	the kind asked for: "Extension", "AreaSubscriber", "AreaCode",
 *				"Subscriber" or "DTMFTones" (the rule names without "_K");
 *				unassigned for a number of any kind
 *	snPhoneNo	the digits said (with '*' and '#' for DTMF tones); unassigned
 *				when only the kind was said ("dial an extension")
 */
abstract class PhoneNumberResult extends ConfirmResult {

	public PhoneNumberResult(SpeechDialog d, int iResult) {
		super(d, iResult);
	}

	public PhoneNumber getPhoneNumber() {
		Party p = getParty();
		Site sit = p.getLocalSite();
		String sType = getStringValue("snPhoneType");
		String sPhoneNo = getStringValue("snPhoneNo");

		if (sType.equals("Extension"))
			return sPhoneNo.equals("")
				? (PhoneNumber) new NullExtension(sit)
				: new Extension(sit, sPhoneNo, "");
		else if (sType.equals("AreaSubscriber"))
			return sPhoneNo.equals("")
				? (PhoneNumber) new NullAreaSubscriber(sit)
				: new AreaSubscriber(sit, sPhoneNo, "", p.getPIN());
		else if (sType.equals("AreaCode"))
			return new AreaCode(sit, sPhoneNo);
		else if (sType.equals("Subscriber"))
			return new Subscriber(sit, sPhoneNo, "", p.getPIN());
		else if (sType.equals("DTMFTones"))
			return new OtherNumber(sit, sPhoneNo, "", "");
		else
			return PhoneNumber.create(sit, p, sPhoneNo, p.getPIN());
	}

	public Prompt getConfirmPrompt(CallMan cm) {
		return getPhoneNumber().getPrompt();
	}

	public String toString() {
		return getPhoneNumber().toString();
	}
}
