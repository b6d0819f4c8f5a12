/*
 * Connects a user's requests for an audio port to a phone-client gateway. It places a call, tracks
 * that call's state, and converts badge signals into hex-encoded phone-client messages.
 * allocAudioPort dials through pcm and moves to dialing. The gateway later calls
 * DialEvent.dispatch, which hands the line and result to handleDialResult; that either marks the
 * call in progress, reports a rejection or fails the link. Outgoing signals pass through send,
 * which intercepts StartAudio and ChangeIPAddr for the line, while the static receiveSignal
 * decodes incoming hex signals. The fields cs, l and ev together describe the current call, and
 * endCall and linkFailed reset them.
 */
package server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;

import util.Util;

public class PhoneClientSignalMan extends ClientSignalMan {

	/**
	 * Call-state values kept in cs; csInactive is 0, so a new instance starts inactive.
	 */
	private static final int csInactive = 0;
	private static final int csDialing = 1;
	private static final int csCallInProgress = 2;

	private PhoneClientMan pcm;
	private int cs; 	//call state: inactive, dialing, in progress
	private PhoneClientGateway.Line l;	//line used for the call, if any
	/**
	 * Most recent dial request; endCall passes it to pcm to cancel a call that is still dialing.
	 */
	DialEvent ev;

	/**
	 * Serial number of the last StartAudio passed to the gateway. It is reset to 0 by any other
	 * outgoing signal.
	 */
	private int iStartAudioSerialNo;

	public PhoneClientSignalMan(User u) {
		super(u);
		pcm = u.getServer().getPhoneClientMan();
	}

	public boolean isPhoneClient() {
		return true;
	}


	/**
	 * Returns 0 whenever no call is in progress, which allocAudioPort reads as "no port yet".
	 */
	public int getPortNo() {
		if (cs == csCallInProgress)
			return l.getPortNo();
		return 0;
	}

	/**
	 * Acts only without an active port. If a dial with the same auto-answer flag is pending, only
	 * the state to notify is replaced, so no second call is placed; otherwise a new call is
	 * dialed.
	 */
	public void allocAudioPort(CMState cmsRequest, boolean bAutoAnswer) {
		if (getPortNo() == 0) {
			if (cs == csDialing && bAutoAnswer == ev.isAutoAnswer())
 				ev.setRequestState(cmsRequest);
			else
 				placeCall(cmsRequest, bAutoAnswer);
		}
	}

	private void placeCall(CMState cmsRequest, boolean bAutoAnswer) {
		ev = new DialEvent(u.getDottedIPAddr(), u.getMACAddr(), bAutoAnswer, u.getCallerInfo(), cmsRequest);
 		pcm.dial(ev);
		cs = csDialing;
	}

	/**
	 * Carries the requesting CMState with the dial, so the gateway's result comes back to this
	 * instance through dispatch.
	 */
	private class DialEvent extends PhoneClientMan.DialEvent {
		private CMState cmsRequest;	//state to handle audio assigned event

		public DialEvent(String sIPAddr, MACAddr ma, boolean bAutoAnswer,
				String sCallerInfo, CMState cmsRequest) {
			super(sIPAddr, ma, bAutoAnswer, sCallerInfo);
			this.cmsRequest = cmsRequest;
		}

		public void setRequestState(CMState cmsRequest) {
			this.cmsRequest = cmsRequest;
		}
		
		public void dispatch() {
			PhoneClientSignalMan.this.handleDialResult(getLine(), getDialResult(), bAutoAnswer, cmsRequest);
		}
	}


	public void sendSignal(BadgeSignal si) {
		// The call is ended before the signal goes out, releasing the line or pending dial;
		// super.sendSignal still sends the EndCall.
		if (si.getCode() == 9)	//EndCall
 			endCall();

		super.sendSignal(si);
	}


	public void sendServerNamesSignal() {
		// Sent only when the configuration is not SP5, with build number 0 and no encryption.
		if (!SignalMan.s.getConfig().isSP5())
			sendSignal(ClientSignalMan.getServerNamesSignal(
				0,					//iBuildNo 
				u.getMACAddr(),		//ma 
				u.getInetAddr(),	//ia 
				false));			//bEncrypt
	}	


	protected void send(BadgeSignal si) {
		switch (si.getCode()) {
		// StartAudio is also sent to the client after the gateway is told; ChangeIPAddr goes only
		// to the gateway and returns without being sent.
		case 7:	//StartAudio
			startAudio(si);
			break; 
		case 8:	//ChangeIPAddr
			changeIPAddr(si);
			return;
		default:
			// Resetting the serial lets a later StartAudio reach the gateway even if it reuses the
			// earlier serial number.
			iStartAudioSerialNo = 0;
			break;
		} //switch

		sendPhoneClientSignal(si);
	}

	private void sendPhoneClientSignal(BadgeSignal si) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
			DataOutputStream dos = new DataOutputStream(bos);
			si.write(dos);
			byte[] bySignal = bos.toByteArray();
			String sHexSignal = Util.byteArrayToHex(bySignal);

			pcm.sendPhoneClientSignal(
				new PhoneSignal.PhoneClient(
					0,					//iLine 
					0,					//iSessionNo 
					si.getMACAddr().toHexString(),	//sMACAddr
					u.getDottedDeviceIPAddr(),	//sDeviceIPAddr
					sHexSignal),		//hex-encoded signal 
				u.getDottedIPAddr());	//destination IP address
		} catch (IOException e) {
			Debug.fail(e);
		}	
	}


	/**
	 * While dialing, the pending request is cancelled through ev; while in progress, the line is
	 * disconnected and forgotten. Either way the state ends inactive, so a repeat call does
	 * nothing more.
	 */
	public void endCall() {
		switch (cs) {
		case csDialing:
 			pcm.disconnect(ev);
			break;
		case csCallInProgress:
 			pcm.disconnect(l);
			l = null;
			break;
		default:
			break;
		} //switch
	cs = csInactive;
	}

	//Send StartAudio signal to gateway only once per signal serial number
	private void startAudio(BadgeSignal si) {
		// Skipped while no line is held, for example while still dialing.
		if (l != null && si.getSerialNo() != iStartAudioSerialNo) {
			pcm.startAudio(l, ((BadgeSignal.StartAudio)si).getAudioSettings());
			iStartAudioSerialNo = si.getSerialNo();
		}
	}

	private void changeIPAddr(BadgeSignal si) {
		// Requires an active line; both addresses are passed on as the int values the signal
		// carries.
		Debug.assertx(l != null);
		int ipOld = (((BadgeSignal.ChangeIPAddr)si).getOldIPAddr());
		int ipNew = (((BadgeSignal.ChangeIPAddr)si).getNewIPAddr());
		pcm.changeIPAddr(l, ipOld, ipNew);
	}


	/**
	 * The line comes from the gateway and is stored in this.l only when the result is a
	 * connection.
	 */
	private void handleDialResult(PhoneClientGateway.Line l, int iDialResult, boolean bAutoAnswer,
			CMState cmsRequest) {
		// A result that arrives after endCall or linkFailed (cs no longer dialing), or after the
		// requesting state died, only has its line released.
		if (cs != csDialing || cmsRequest.isDead()) {
 			pcm.disconnect(l);		//too late
			return;
		}

		// Code 1 means connected and reports success. Codes 4 or 5 without auto-answer report
		// failure to the requester but keep the link. Any other code fails the link.
		if (iDialResult == 1) {	//connected
			Log.log(u, "Call to phone client device " + u.getMACAddr() + 
				" connected on line " + l.getLineNo());
			cs = csCallInProgress;
			this.l = l;
			cmsRequest.handleAudioPortAllocated(true); 

		} else if (!bAutoAnswer && (
				iDialResult == 4 ||
				iDialResult == 5)) {
			Log.log(u, "Call to phone client device " + u.getMACAddr() + " rejected");
			cs = csInactive;
			this.l = null;
			cmsRequest.handleAudioPortAllocated(false); 

		} else  if (u.isBlackBerry() && bAutoAnswer) {
			Log.log(u, "Received dial result " + iDialResult + " from Blackberry in autoanswer case.  Sending EndCall and linkfailed.");
			u.getCallMan().endCall(false);
			linkFailed();
		} else {
			Log.log(u, "Call to phone client device " + u.getMACAddr() + " failed.  DialResult=" +
			iDialResult);
			linkFailed();
		}
	}
	
	public void handleIncomingCall(PhoneClientGateway.Line l, String sPhoneNo) {
		// An active user turns the incoming call away by disconnecting the line. Otherwise the
		// line becomes the current call and the call manager enters a dial-from-phone-client state
		// with the given number.
		if (u.isActive())
 			pcm.disconnect(l); //ignore incoming call
		else {
			cs = csCallInProgress;
			this.l = l;
			CallMan cm = u.getCallMan();
			cm.setState(new DialFromPhoneClientCMState(cm, sPhoneNo));
		}
	}

	//Handle DTMF code from phone: just forward on to CallMan
	//Phone close and open will erase any codes if necessary
	public void handleDTMF(PhoneClientGateway.Line l, char chDTMF) {	
		// Codes are dropped while the user is not active.
		if (u.isActive())
 			u.getState().handleDTMF(chDTMF);
	}

	public void handleHangUp(PhoneClientGateway.Line l) {
		// One device type passes the hang-up to the user's state; the others treat it as a link
		// failure, which also releases the line.
		if (u.isBlackBerry()) {
			Log.log(u, "BlackBerry hang up received on line " + l.getLineNo());
			u.getState().handleHangUp();
		}
		else {
			Log.log(u, "SmartPhone hang up received on line " + l.getLineNo() + ". Calling linkFailed");
			linkFailed();
		}
	}

	//Clients like the SmartPhone might hang up on us
	public void linkFailed() {
		// The line is released and the state cleared before the superclass handling runs.
		if (l != null) {
 			pcm.disconnect(l);
			l = null;
		}
		cs = csInactive;
		super.linkFailed();
	}


	/**
	 * Returns true only when the hex decodes into a readable BadgeSignal, which is then forwarded.
	 * An IOException or a null signal logs corruption and returns false.
	 */
	public static boolean receiveSignal(String sHexSignal, InetAddress ina, String sIPAddr) {
		try {
			byte[] bySignal = Util.hexToByteArray(sHexSignal);
			ByteArrayInputStream bis = new ByteArrayInputStream(bySignal);
			DataInputStream dis = new DataInputStream(bis);
			BadgeSignal si = (BadgeSignal)BadgeSignal.read(dis, ina, sIPAddr);
			if (si != null) { 	//don't forward bad signals
 				ClientSignalMan.receiveSignal(si);
				return true;
			}

		} catch (IOException e) {
		}
		Log.log("Received corrupted phone client signal");
		return false;
	}


}
