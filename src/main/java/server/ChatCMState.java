package server;

/*
 *    Enters or leaves a chat room. This fails if the user is not in a chat room
 *    and asks to leave, or is already in the requested chat room.
 */

public class ChatCMState extends CMState {
    private String sChatGroup;   // destination chat group name or ""
    private Group gOld;           // the user's previous chat group or null
    private Group gNew;           // the user's new chat group or null

    /**
     *    Constructor.
     *
     *    @param sChatGroup - destination chat group name or ""
     */
    public ChatCMState(CallMan cm, String sChatGroup) {
        super("EnterOrLeaveChatRoom", cm);
        this.sChatGroup = sChatGroup;
        gOld = u.getChatGroup();
        gNew = sChatGroup.equals("") ? null : getGroupMan().getGroup(sChatGroup);
    }

    /**
     *    Do whatever a chat request entails.
     */
    public void start() {
        // An empty destination means "leave", which fails when the user is in no room.
        if (gNew == null && gOld == null)
            promptBye("P.you_are_not_in_a_chat_room");
        else if (gNew == gOld)
            promptBye(new FatPrompt("P.you_are_already_in_chat_room_for,1",
                                    gNew.getNamePrompt(getParty())));
        else {
            // Passes "" straight through when leaving, which clears the user's chat group.
            getUserMan().setChatGroup(u.getName(), sChatGroup);
            if (gNew == null)
                promptBye(new FatPrompt("P.you_are_leaving_chat_room_for,1",
                                        gOld.getNamePrompt(getParty())));
            else
                promptBye(getEnteringPrompt());
        }
    }

    /**
     *    Entering prompt.
     */
    private Prompt getEnteringPrompt() {
        int       cOthers = getCountOthersListening();
        CatPrompt p       = new CatPrompt();
        p.add(new FatPrompt("P.you_are_entering_chat_room_for,1",
                            gNew.getNamePrompt(getParty())));
        // The count picks the none, singular or plural prompt.
        if (cOthers == 0)
            p.add("P.no_others_listening");
        else if (cOthers == 1)
            p.add(new FatPrompt("1,P.other_is_listening",
                                new NumberPrompt(cOthers)));
        else
            p.add(new FatPrompt("1,P.others_are_listening",
                                new NumberPrompt(cOthers)));
        return p;
    }

    /**
     *    Get the no. of users listening (or are available) in this chat room.
     */
    private int getCountOthersListening() {
        UserMan    um = getUserMan();
        StringSet  ssNames = gNew.getChatRoomNames();
        int        c = 0;
        for (int i = 0; i < ssNames.size(); i++) {
            User uOther = um.getUser(ssNames.elementAt(i));
            // && binds tighter than ||: a user counts if chatting in this room, or if available
            // and not active on another call.
            if (isChatting(uOther) || uOther.isAvailable(u, 3, false, false) && !uOther.isActive())
                c++;
        }
        return c;
    }

    private boolean isChatting(User uOther) {
        // Looked up again for each user. It is null while no chat call exists for this group, and
        // then nobody counts as chatting.
        ChatCall cChat = ChatCall.find(gNew);
        return cChat != null && cChat.isActive(uOther);
    }
}
