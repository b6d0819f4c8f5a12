/*
 * Formats the stored date as text in a party's time zone, with calendars built by getCalendar and
 * passed to getText.
 */
package server;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

abstract class CalendarPrompt extends Prompt {
  protected Date d;

  protected CalendarPrompt(Date d){
    this.d = d;
  }

  protected String getText(Calendar c, String sFormat){
    SimpleDateFormat df = new SimpleDateFormat(sFormat, Text.getLocale());
    // Binding the calendar makes the formatter use its time zone rather than the default one.
    df.setCalendar(c);
    return df.format(d);
  }

  protected Calendar getCalendar(PartyInfo pi) {
    // An empty zone string falls back to the default time zone; an unrecognized zone ID yields
    // GMT.
    TimeZone tz = pi.sTimeZone.equals("") ? TimeZone.getDefault() : TimeZone.getTimeZone(pi.sTimeZone);
    return Calendar.getInstance(tz, pi.lm.getLocale(pi.sLocale));
  }
}
