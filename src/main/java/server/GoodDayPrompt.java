/*
 * Plays a greeting chosen by the local hour at the time the prompt is built: morning before 12,
 * afternoon from 12 to 17, evening from 18 on.
 */
package server;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
* The "good time of day" prompt, e.g. "Good morning."
*/

class GoodDayPrompt extends AtomPrompt
  {
    public GoodDayPrompt()
      {
        super(getTimePrompt());
      }

    /**
     * Hour 17 gives afternoon and hour 18 gives evening; the hour is read once, when the prompt is
     * built.
     */
    private static String getTimePrompt()
      {
        GregorianCalendar gc = new GregorianCalendar();
        int iHour = gc.get(Calendar.HOUR_OF_DAY);
        if (iHour < 12)
          {
            return "P.good_morning";
          }
        else if (iHour < 18)
          {
            return "P.good_afternoon";
          }
        else
          {
            return "P.good_evening";
          }
      }

  }
