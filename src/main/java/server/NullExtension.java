package server;

/**
 *	Null extension.
 */
class NullExtension extends PhoneNumber {

	/**
	 *	Instantiate a null extension.
	 */
	public NullExtension(Site sit) {
		super(0, sit, "", "", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Override
	public Prompt getPrompt() {
		// With no digits to say, a generic phrase is spoken instead.
		return new AtomPrompt("P.an_extension"); //$NON-NLS-1$
	}

	@Override
	public String toString() {
		// Empty so it adds nothing when concatenated into text.
		return ""; //$NON-NLS-1$
	}

}
