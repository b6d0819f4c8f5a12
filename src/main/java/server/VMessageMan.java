/*
 * Keeps one user's voice and call messages in two lists: every message, and the subset whose
 * status still has a new or notified bit. Each change goes through addMessage or updateMessage,
 * which call notifyPreUpdate, change the lists, write the database inside a push/pop transaction
 * and tell the cluster manager. New messages arrive through post as a server event; deliveries,
 * notifications, archiving and deletion then change status bits. Most of these paths end in
 * sendVMessagesSignal, which sends the user's badge a count of undelivered voice messages and an
 * alert for messages not yet alerted.
 */
package server;

import java.io.File;
import java.io.FileFilter;

public class VMessageMan extends MessageMan {

	/**
	 * All messages for the user.
	 */
	private VMessageSet ms = new VMessageSet();
	/**
	 * Messages with msNew or msNotified set; addMessage and updateMessage keep it in step with
	 * status changes.
	 */
	private VMessageSet msUndelivered = new VMessageSet();

	public VMessageMan(User u) {
		super(u);
	}

	/**
	 * Does nothing for an empty user name; otherwise it takes the stored list and adds each
	 * message with an undelivered bit to msUndelivered.
	 */
	public void load() {
		if (!u.getUserName().equals("")) {
			ms = db.getVMessages(u.getUserName());
			int c = ms.size();
			for (int i = 0; i < c; i++) {
				if (ms.elementAt(i).hasStatus(VMessage.msUndelivered)) {
					msUndelivered.add(ms.elementAt(i));
				}
			}
		}
	}

	/**
	 * Adds the full path of each message's .wav file.
	 */
	public void getFileNames(StringSet ssFileNames) {
		for (int i = 0; i < ms.size(); i++) {
			ssFileNames.addMulti(ms.elementAt(i).getFileName(s));
		}
	}

	/**
	 * The work runs later, when the server dispatches the event, not inside this call.
	 */
	public void post(VMessage m) {
		class Post extends Q.Event {
			private VMessage m;
			public Post(VMessage m) {
				this.m = m;
			}
			public void log() {}
			public void dispatch() {
				// Urgent messages are always added at once; others are added at once only if the
				// user has none of the three options, and otherwise go through postDelayed.
				if (m.isUrgent() || !(u.isBlockVoiceMessages() ||
					u.isPhoneClient() || u.isCiscoPhone())) {
					// if message is urgent, or 
					// the user has none of these options on
					addMessage(m);
					// Only voice-type messages are posted to the shared message queue.
					if (m.hasType(VMessage.mtVoice)) {
						MessageMan.q.post(m);
					}
				} else {
					postDelayed(m);
				}
			}
			public String toString() {
				return "VMessage Post Event: " + (m == null ? "Null Message" :
					m.toString());
			}
		}
		s.post(new Post(m));
	}

	/**
	 * The message is stored, the badge is refreshed, and a Cisco phone user is told of a voice
	 * message; the exact-equality test means a type value with both bits set does not match here.
	 */
	public void postDelayed(VMessage m) {
		addMessage(m);
		sendVMessagesSignal();
		if (u.isCiscoPhone() && (m.getType() == VMessage.mtVoice)) {
			s.getCiscoMan().notifyNewVMessage(u, m);
		}
	}

	public void handleDelivery(Message m, int iAvailability) {
		handleDelivery((VMessage)m, iAvailability);
	}

	/**
	 * Availability 0 clears the new and notified bits and sets delivered, e.g. 0x09 (new, alerted)
	 * becomes 0x0C; 5 marks the message notified. Codes 0, 3, 4, 5 and 10 all refresh the badge,
	 * and other codes change nothing.
	 */
	private void handleDelivery(VMessage m, int iAvailability) {
		switch (iAvailability) {
		case 0:
			updateMessage(m, m.getStatus() & ~VMessage.msUndelivered |
				VMessage.msDelivered);
			break;
		case 5:
			handleNotification(m);
			break;
		}
		switch (iAvailability) {
		case 0:
		case 3:
		case 4:
		case 5:
		case 10:
			sendVMessagesSignal();
			break;
		}
	}

	/**
	 * Clears the new, notified and delivered bits, then sets notified, keeping alerted, deleted
	 * and archived: 0x0D becomes 0x0A.
	 */
	public void handleNotification(VMessage m) {
		updateMessage(m, m.getStatus() & ~VMessage.msAll |
			VMessage.msNotified);
		sendVMessagesSignal();
	}

	public void handleArchive(VMessage m) {
		updateMessage(m, m.getStatus() | VMessage.msArchived);
	}

	/**
	 * Replaces the whole status with msDeleted, so the undelivered bits go and the message leaves
	 * msUndelivered.
	 */
	public void handleDelete(VMessage m) {
		updateMessage(m, VMessage.msDeleted);
		sendVMessagesSignal();
	}

	/**
	 * Also true when the message is no longer in the list; contains compares by field values.
	 */
	public boolean isDeleted(VMessage m) {
		return !ms.contains(m) || m.isDeleted();
	}

	public void sendVMessagesSignal() {
		boolean bAlert = false;
		int cUndelivered = 0;
		String sSender = "";
		// No badge signal goes to a user who is not connected.
		if (!u.isConnected()) {
			return;
		}
		for (int i = 0; i < msUndelivered.size(); i++) {
			VMessage m = msUndelivered.elementAt(i);
			Party p = m.getFromParty(s);
			// Only voice messages whose sender still resolves to a Party are counted or alerted.
			if (m.hasType(VMessage.mtVoice) && p != null) {
				cUndelivered++;
				// A message not yet notified or alerted gets the alerted bit so it alerts only
				// once. Being in msUndelivered without msNotified means msNew is set, so
				// updateMessage keeps it in the list and the loop index stays valid. sSender ends
				// as the last such sender.
				if (!m.hasStatus(VMessage.msNotified) &&
					!m.hasStatus(VMessage.msAlerted)) {
					bAlert = true;
					updateMessage(m, m.getStatus() | VMessage.msAlerted);
					sSender = p.getFullNameOnBadge(u);
				}
			}
		}
		u.getSignalMan().sendSignal(new BadgeSignal.VMessages(u,
			cUndelivered, bAlert, sSender));
	}

	/**
	 * Same count as sendVMessagesSignal, with no status change and no signal.
	 */
	public int getCountUndelivered() {
		int cUndelivered = 0;
		for (int i = 0; i < msUndelivered.size(); i++) {
			VMessage m = msUndelivered.elementAt(i);
			if (m.hasType(VMessage.mtVoice) && m.getFromParty(s) != null) {
				cUndelivered++;
			}
		}
		return cUndelivered;
	}

	public boolean areNewMessages() {
		return getCountNew() > 0;
	}

	/**
	 * Counts messages of any type with msNew whose sender resolves.
	 */
	private int getCountNew() {
		int c = 0;
		for (int i = 0; i < msUndelivered.size(); i++) {
			VMessage m = msUndelivered.elementAt(i);
			if (m.hasStatus(VMessage.msNew) && m.getFromParty(s) != null) {
				c++;
			}
		}
		return c;
	}

	/**
	 * Passes no party, so only messages whose sender resolves are used.
	 */
	public PartySet getFrom(int iTypeMask, int iStatusMask) {
		final VMessageSet ms = getMessages(null, iTypeMask, iStatusMask);
		PartySet ps = new PartySet();
		for (int i = 0; i < ms.size(); i++) {
			Party pFrom = ms.elementAt(i).getFromParty(s);
			if (pFrom != null) {
				ps.add(pFrom);
			}
		}
		return ps;
	}

	public VMessageSet getMessages() {
		return ms;
	}

	/**
	 * Without msDelivered in the status mask only msUndelivered is searched, e.g. mask msNew; with
	 * it, as in msAll, every message is. A null pFrom keeps only messages whose sender resolves; a
	 * given pFrom matches on sender name.
	 */
	public VMessageSet getMessages(Party pFrom, int iTypeMask,
		int iStatusMask) {
		VMessageSet msIn = (iStatusMask & VMessage.msDelivered) == 0 ?
			msUndelivered : ms;
		VMessageSet msOut = new VMessageSet();
		for (int i = 0; i < msIn.size(); i++) {
			VMessage m = msIn.elementAt(i);
			if ((pFrom == null || m.getFrom().equals(pFrom.getName())) &&
				(pFrom != null || m.getFromParty(s) != null) &&
				m.hasTypeAndStatus(iTypeMask, iStatusMask)) {
				msOut.add(m);
			}
		}
		return msOut;
	}

	/**
	 * Both lists are rebuilt through addMessage, so each message is also written to the database
	 * and sent to the cluster manager.
	 */
	public void loadMessages(VMessageSet msNew) {
		ms = new VMessageSet();
		msUndelivered = new VMessageSet();
		for (int i = 0; i < msNew.size(); i++) {
			addMessage(msNew.elementAt(i));
		}
	}

	/**
	 * File.listFiles returns null when the directory cannot be listed, hence the check; any
	 * exception goes to Debug.fail.
	 */
	private static void deleteOldFiles(String sDir, final long iNewest) {
		try {

			File fDir = new File(sDir);
			class Filter implements FileFilter {
				public boolean accept(File f) {
					return f.lastModified() < iNewest;
				}
			}

			// Files in the directory last modified before iNewest.
			File[] fList = fDir.listFiles(new Filter());
			if (fList != null) {
				for (int i = 0; i < fList.length; i++) {
					fList[i].delete();
				}
			}
		} catch (Exception e) {
			Debug.fail(e);
		}
	}

	public void addMessage(VMessage m) {
		// Called before any list changes.
		notifyPreUpdate();
		ms.add(m);
		if (m.hasStatus(VMessage.msUndelivered)) {
			msUndelivered.add(m);
		}
		db.pushTrans();
		db.addVMessage(m);
		db.popTrans();
		s.getClusterMan().notifyAddVMessage(u, m);
	}

	public void updateMessage(long iTimeStamp, int iStatus) {
		VMessage m = ms.find(iTimeStamp);
		if (m != null) {
			updateMessage(m, iStatus);
		}
	}

	/**
	 * Updates the status and then moves the message into or out of msUndelivered to match its new
	 * bits.
	 */
	private void updateMessage(VMessage m, int iStatus) {
		notifyPreUpdate();
		m.setStatus(iStatus);
		if (m.hasStatus(VMessage.msUndelivered)) {
			msUndelivered.add(m);
		} else {
			msUndelivered.remove(m);
		}
		db.pushTrans();
		db.updateVMessage(m);
		db.popTrans();
		s.getClusterMan().notifyUpdateVMessage(u, m);
	}

	/**
	 * Gives the database the cutoff time and the archived bit.
	 */
	public static void sweep(Server s, long iNewest) {
		s.getDB().removeVMessages(iNewest, VMessage.msArchived);
	}

	public void sweep(long iNewest, StringSet ssFiles) {
		int i = ms.size();
		// Walks backwards so removing an element does not shift entries not yet visited.
		while (i-- > 0) {
			VMessage m = ms.elementAt(i);
			// Messages older than iNewest are dropped unless archived; each kept one adds its
			// "<from>-<timestamp>.wav" name to ssFiles.
			if ((ms.elementAt(i).getTimeStamp() < iNewest) &&
				!ms.elementAt(i).hasStatus(VMessage.msArchived)) {
				ms.remove(m);
				msUndelivered.remove(m);
			} else {
				//this message is being kept, make sure file is kept too
				ssFiles.addMulti(m.getPromptName() + ".wav");
			}
		}
	}
}
