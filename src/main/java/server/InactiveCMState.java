/*
 * Call-manager state for a party with nothing in progress. It switches to another CMState through
 * setState on touches, incoming calls and tour access-point changes. start removes a user party
 * from the reaper's active set and kill adds it back, so the two must stay paired.
 */
package server;

/**
 *
 * InactiveCMState
 * 
 * Per-user CallMan state: inactive (nothing to do but respond
 * to the current call or retrieve saved messages).
 *
 */

public class InactiveCMState extends NoSpeechCMState
{
	protected InactiveCMState(CallMan cm)
	{
		this("Inactive", cm);
	}

	protected InactiveCMState(String sName, CallMan cm)
	{
		super(sName, cm);
	}

	public void start()
	{
		if (p.isUser())
			getServer().getReaper().removeActive(u);
		p.setConnectedSiteName(null);
		super.start();
	}
	
	public void kill()
	{
		if (p.isUser())
			getServer().getReaper().addActive(u);
		super.kill();
	}

	public String getCallStatus()
	{
		return Text.get("T.Inactive");
	}
	
	public boolean isTouchCallHoldUsed()
	{
		return u.getChatGroup() != null;
	}
	
	public void handleTouchCallHold()
	{
		setState(new StartChatCMState(cm, true));
	}
	
	public void handleTouchCall()
	{
		// Checked in order: a Cisco phone whose CallMan has no phone gets a call placed, a user
		// with an empty name goes to badge assignment, and otherwise new voice messages are
		// checked.
		if (u.isCiscoPhone() && (u.getCallMan().getPhone() == null))
			getServer().getCiscoMan().placeCallToGenie(u);
		else if (u.getName().equals(""))
			setState(new AssignBadgeCMState(cm, false));
		else
			u.checkNewVMessages(true, false);
	}

	public boolean isBusy()
	{
		return false;
	}

	public boolean isActive()
	{
		return false;
	}

	public void handleChangedAP()
	{
		if (u.isTour())
			setState(new TourCMState(cm));
	}

	public void handleIncoming(Call c)
	{
		setState(getIncomingState(c));
	}

	private CMState getIncomingState(Call c)
	{
		// Non-user parties always take the outgoing phone state. Users are routed by client kind,
		// with IncomingCMState as the fallback.
		if (!p.isUser())
			return new OutgoingPhoneCMState(cm, c);
		else if (p.isPhoneClient())
			return new IncomingToPhoneCMState(cm, c);
		else if (p.isCiscoPhone())
			return new IncomingToCiscoPhoneCMState(cm, c);
		else 
			return new IncomingCMState(cm, c);
	}
	
	public void handleUrgent(Call c)
	{
		handleIncoming(c);
	}
	
	public void handleIncomingPhone()
	{
		setState(new IncomingPhoneCMState(cm));
	}

	public void handleDTMF(char chDTMF)
	{
	}

	public boolean isCallbackResponseEnabled(TMessage tmResponse)
	{
		return true;
	}
}
