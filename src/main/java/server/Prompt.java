/*
 * Base for prompts that append audio to a CorePromptPlayer for a party; subclasses implement
 * appendTo, and static helpers prepare TTS text and send hint messages. The hint flag is static
 * and set by init from the server configuration, so sendHint does nothing until init has run with
 * hints on. The string tables hold prompt names grouped as digits, badge prompts and in-badge
 * prompts, and only the badge table is searched here.
 */
package server;

import util.Util;

import vcommerce.core.sc.CorePromptPlayer;
import vcommerce.core.util.VCommerceException;

/**
 * Factory object to append a prompt to a CorePromptPlayer object.
**/
public abstract class Prompt
{
    /**
     * Shared by every prompt; false until init is called.
     */
    protected static boolean bHints;
    protected static String[] saDigitPrompts =
    {
        "P.zero",
        "P.one",
        "P.two",
        "P.three",
        "P.four",
        "P.five",
        "P.six",
        "P.seven",
        "P.eight",
        "P.nine",
    };
    protected static String[] saBadgePrompts =
    {
        "P.new_party",
        "P.party_left",
        "P.busy",
        "P.release_ptt",
        "P.urgent",
    };
    protected static String[] saInBadgePrompts =
    {
        "P.low_battery",
        "P.update_complete",
        "P.updating_firmware",
        "P.incoming_message",
        "P.out_of_range",
        "P.back_in_range",
        "P.button_beep",
    };

    public static void init(ServerConfig sc)
    {
        bHints = sc.areHints();
    }

    public static boolean isBadgePrompt(String sPrompt)
    {
        // Util.findStringInArray yields -1 when the name is absent; only saBadgePrompts is
        // searched, so names in saInBadgePrompts give false.
        return Util.findStringInArray(sPrompt, saBadgePrompts) != -1;
    }

    public abstract void appendTo(CorePromptPlayer pp, PartyInfo pi)
        throws VCommerceException;

    protected static void appendTTS(CorePromptPlayer pp, String sText)
        throws VCommerceException
    {
        pp.appendTTS(prepareTTSText(sText));
    }

    private static String prepareTTSText(String sText)
    {
        // Question and exclamation marks become periods before speech, so "Ready?" is spoken as
        // "Ready.".
        return sText.replace('?', '.').replace('!', '.');
    }

    protected void sendHint(String sHint, PartyInfo pi)
    {
        if (bHints)
        {
            // A hint is sent only when the party info holds a non-null p.
            if (pi.p != null)
            {
                pi.p.getState().sendHint("Prompt: " + sHint);
            }
        }
    }

    protected boolean isPlayedOut()
    {
        // Returns true by default; subclasses may override.
        return true;
    }

    public String getTTSText(CorePromptPlayer pp)
    {
        // Returns null by default; subclasses may supply text.
        return null;
    }
}
