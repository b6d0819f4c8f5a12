package server;

/**
 *	Null area code and phone number.
 */
class NullAreaSubscriber extends PhoneNumber {

	/**
	 *	Instantiate a null area code and phone number.
	 */
	public NullAreaSubscriber(Site sit) {
		// All number parts are empty.
		super(2, sit, "", "", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Override
	public Prompt getPrompt() {
		// With no digits to say, a generic phrase is spoken instead.
		return new AtomPrompt("P.an_outside_phone_number"); //$NON-NLS-1$
	}
}
