/*
 * Holds one locale's language, naming, grammar, voice, format and phone number settings, and
 * writes or reads them as a fixed sequence of fields over Java data streams. read must consume
 * fields in exactly the order write emits them: language and country (rebuilt into a Locale),
 * seven strings by then, the two string sets, more strings, then a boolean and two ints.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * LocaleInfo
 * Settings of one locale, serializable to and from data streams.
*/

public class LocaleInfo {
  public Locale        l;
  public String        sLocale;
  public String        sFullName;
  public String        sLanguageName;
  public String        sPackage;
  public String        sGrammarDir;
  public StringSet     ssPersonas;
  public StringSet     ssSecondaryLocales;
  public String        sVoice;
  public String        sSpokenTimeFormat;
  public String        sSpokenTimeDateFormat;
  public String        sDateFormat;
  public String        sLogDateFormat;
  public String        sValidNameChars;
  public String        sValidLoginChars;
  public String        sSortRules;
  public boolean       bRequireAreaCode;
  public int           cSubscriber;
  public int           cMaxAreaSubscriber;

  /**
   * Reads a LocaleInfo from some serialization.
   */
  public static LocaleInfo read(DataInputStream s) throws IOException {
    final LocaleInfo     li = new LocaleInfo();
    String               sLanguage, sCountry;

    // readUTF expects a two-byte length then modified UTF-8, matching writeUTF, so a stream
    // written in another layout misreads every later field.
    sLanguage = s.readUTF();
    sCountry = s.readUTF();
    li.l = new Locale(sLanguage, sCountry);
    li.sLocale = s.readUTF();
    li.sFullName = s.readUTF();
    li.sLanguageName = s.readUTF();
    li.sPackage = s.readUTF();
    li.sGrammarDir = s.readUTF();
    li.ssPersonas = StringSet.read(s);
    li.ssSecondaryLocales = StringSet.read(s);
    li.sVoice = s.readUTF();
    li.sSpokenTimeFormat = s.readUTF();
    li.sSpokenTimeDateFormat = s.readUTF();
    li.sDateFormat = s.readUTF();
    li.sLogDateFormat = s.readUTF();
    li.sValidNameChars = s.readUTF();
    li.sValidLoginChars = s.readUTF();
    li.sSortRules = s.readUTF();
    li.bRequireAreaCode = s.readBoolean();
    li.cSubscriber = s.readInt();
    li.cMaxAreaSubscriber = s.readInt();
    return li;
  }

  /**
   * Serializes a LocaleInfo to a stream.
   */
  public void write(DataOutputStream s) throws IOException {
    // Only language and country of l are written, so any variant is dropped and read rebuilds the
    // Locale from those two.
    s.writeUTF(l.getLanguage());
    s.writeUTF(l.getCountry());
    // writeUTF throws on a null string field and on a string longer than 65535 encoded bytes,
    // leaving the stream partly written.
    s.writeUTF(sLocale);
    s.writeUTF(sFullName);
    s.writeUTF(sLanguageName);
    s.writeUTF(sPackage);
    s.writeUTF(sGrammarDir);
    // The sets sit between the same fields as in read, so their order relative to the strings must
    // not change.
    ssPersonas.write(s);
    ssSecondaryLocales.write(s);
    s.writeUTF(sVoice);
    s.writeUTF(sSpokenTimeFormat);
    s.writeUTF(sSpokenTimeDateFormat);
    s.writeUTF(sDateFormat);
    s.writeUTF(sLogDateFormat);
    s.writeUTF(sValidNameChars);
    s.writeUTF(sValidLoginChars);
    s.writeUTF(sSortRules);
    s.writeBoolean(bRequireAreaCode);
    s.writeInt(cSubscriber);
    s.writeInt(cMaxAreaSubscriber);
  }
}
