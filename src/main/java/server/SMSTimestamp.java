package server;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;

/*
 * Defines the timestamp for SMS pagers.
 */
class SMSTimestamp {
  byte bya[] = new byte[7];
  private static final int cMillisPer15Minutes = 15 * 60 * 1000; // ms per 15 min

  /**
   * Constructs a timestamp.
   * 
   * @param iTimestamp
   * @param sit the site whose time zone is used
   */
  public SMSTimestamp(long iTimestamp, Site sit) {
    Calendar c = Calendar.getInstance(sit.getTimeZone()); // must use site time zone

    c.setTimeInMillis(iTimestamp);
    bya[0] = toSwappedNibble(c.get(Calendar.YEAR) % 100);
    bya[1] = toSwappedNibble(c.get(Calendar.MONTH) + 1);
    bya[2] = toSwappedNibble(c.get(Calendar.DAY_OF_MONTH));
    bya[3] = toSwappedNibble(c.get(Calendar.HOUR_OF_DAY));
    bya[4] = toSwappedNibble(c.get(Calendar.MINUTE));
    bya[5] = toSwappedNibble(c.get(Calendar.SECOND));
    // The offset is counted in whole quarter hours, and bit 3 marks a negative offset. For
    // example, -5 h = -18000000 ms gives -20 quarters, so 0x02 | 0x08 = 0x0A.
    int iQuarters = (int) (sit.getTimeZoneOffset() / cMillisPer15Minutes);
    bya[6] = (byte) (toSwappedNibble(Math.abs(iQuarters)) | (iQuarters < 0 ? 0x08 : 0)); // number of 15 min. sets
    // relative to GMT
  }

  /*
   * Converts an integer to a reverse nibble byte.
   */
  private byte toSwappedNibble(int i) {
    // This gives two decimal digits, ones in the high nibble and tens in the low one. For example,
    // 25 becomes 0x52. It is valid only for 0..99.
    return (byte) ((i % 10 << 4) | (i / 10));
  }

  /*
   * Writes the timestamp.
   */
  public void write(DataOutputStream s) throws IOException {
    s.write(bya, 0, 7);
  }
}
