/*
 * Speaks a time in the party's locale spoken time format and sends the same text as a hint;
 * subclasses reuse getTimeText.
 */
package server;

import java.util.Calendar;
import java.util.Date;

import vcommerce.core.sc.CorePromptPlayer;
import vcommerce.core.util.VCommerceException;

/**
 * Time prompt: 5:23pm
 */
class TimePrompt extends CalendarPrompt
{
  public TimePrompt(Date d)
  { super(d); }

  public void appendTo(CorePromptPlayer pp,PartyInfo pi) throws VCommerceException
  {
    Calendar c = getCalendar(pi);
    String sText = getTimeText(c,pi);
    appendTTS(pp,sText);
    sendHint(sText,pi);
  }

  protected String getTimeText(Calendar c,PartyInfo pi)
  { return getText(c,pi.lm.getSpokenTimeFormat(pi.sLocale)); }
}
