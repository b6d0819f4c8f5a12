/*
 * Speaks a time followed by a date, and sends the same text as a hint. In relative mode, a moment
 * from today or yesterday is read as the time followed by "today" or "yesterday". Every other case
 * uses the locale's full spoken time-date format.
 */
package server;

import java.util.Calendar;
import java.util.Date;

import vcommerce.core.sc.CorePromptPlayer;
import vcommerce.core.util.VCommerceException;

/**
 * Time and date prompt: 5:23pm Thursday September 18th 1958.
 */
class TimeDatePrompt extends TimePrompt
{
  private boolean bRelative;

  public TimeDatePrompt()
  { this(new Date(),false); }

  public TimeDatePrompt(long iTime,boolean bRelative)
  { this(new Date(iTime),bRelative); }

  public TimeDatePrompt(Date d,boolean bRelative)
  { super(d); this.bRelative = bRelative; }

  public void appendTo(CorePromptPlayer pp,PartyInfo pi) throws VCommerceException
  {
    Calendar c = getCalendar(pi);
    boolean bToday = isToday(c,d.getTime());
    // Only checked when not today, so at most one of the two flags is set.
    boolean bYesterday = !bToday && isYesterday(c,d.getTime());
    if (bRelative && (bToday || bYesterday))
    {
      String sTime = getTimeText(c,pi);
      String sDay = Text.get(bToday ? "T.today" : "T.yesterday");
      appendTTS(pp,sTime);  
      // A 0.1 s pause separates the spoken time from the day word; the hint joins them with a
      // single space.
      pp.appendSilence(0.1);
      appendTTS(pp,sDay);
      sendHint(sTime + " " + sDay,pi);
    }
    else
    {
      String sTimeDay = getText(c,pi.lm.getSpokenTimeDateFormat(pi.sLocale));
      appendTTS(pp,sTimeDay);
      sendHint(sTimeDay,pi);  
    }
  }

  private final static long cMillisPerDay = 60l * 60l * 24l * 1000l;

  private boolean isToday(Calendar c,long iTime)
  {
    // Adding the zone and DST offsets turns epoch millis into local millis before dividing into
    // 86,400,000 ms days. Equal day numbers mean the same local date.
    long iOffset = c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
    long iNow = System.currentTimeMillis();
    return (iTime + iOffset) / cMillisPerDay == (iNow + iOffset) / cMillisPerDay;
  }
  
  private boolean isYesterday(Calendar c,long iTime)
  { return isToday(c,iTime + cMillisPerDay); }
}
