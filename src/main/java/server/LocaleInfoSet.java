/*
 * Keeps LocaleInfo entries in insertion order in a Vector, answers lookups by locale name, and
 * builds string sets of one field across all entries. It serializes as an int count followed by
 * each entry in order, and read reverses that to rebuild the same order.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * LocaleInfoSet
 * An ordered set of LocaleInfo.
*/

public class LocaleInfoSet {
  /**
   * Raw Vector; elements are cast back to LocaleInfo on access.
   */
  private Vector vLocaleInfo;

  public LocaleInfoSet() {
    vLocaleInfo = new Vector();
  }

  public void add(LocaleInfo li) {
    vLocaleInfo.addElement(li);
  }
  public LocaleInfo elementAt(int i) {
    // Asserts the index is in range before the Vector lookup.
    DebugX.assertx(0 <= i && i < size());
    return (LocaleInfo)vLocaleInfo.elementAt(i);
  }
  public int size() {
    return vLocaleInfo.size();
  }

  public LocaleInfo find(String sLocale) {
    // Linear scan returning the first entry whose locale name equals the argument, or null; add
    // does not reject duplicates, so a later entry with the same name is never returned.
    for (int i = 0; i < size(); i++ ) {
      if (sLocale.equals(elementAt(i).sLocale)) {
        return elementAt(i);
      }
    }
    return null;
  }

  public StringSet getLocaleNames() {
    final StringSet   ssNames = new StringSet();
    for (int i = 0; i < size(); i++ ) {
      ssNames.add(elementAt(i).sLocale);
    }
    return ssNames;
  }

  public StringSet getLanguageNames() {
    final StringSet   ssNames = new StringSet();
    for (int i = 0; i < size(); i++ ) {
      ssNames.add(elementAt(i).sLanguageName);
    }
    return ssNames;
  }

  public StringSet getFullNames() {
    StringSet ssFullNames = new StringSet();
    for (int i = 0; i < size(); i++) {
      ssFullNames.add(elementAt(i).sFullName);
    }
    return ssFullNames;
  }

  public StringSet getPersonas() {
    StringSet ssPersonas = new StringSet();
    for (int i = 0; i < size(); i++ ) {
      // Each entry's whole persona set is passed to StringSet.add, combining all locales' personas
      // into one result.
      ssPersonas.add(elementAt(i).ssPersonas);
    }
    return ssPersonas;
  }

  public StringSet getLocalesWithPersona(String sPersona) {
    StringSet ssLocales = new StringSet();
    for (int i = 0; i < size(); i++) {
      // Collects locale names whose persona sets contain the given persona; the result is empty
      // when none do.
      if (elementAt(i).ssPersonas.contains(sPersona)) {
        ssLocales.add(elementAt(i).sLocale);
      }
    }
    return ssLocales;
  }

  public StringSet getPackages() {
    StringSet ssPackages = new StringSet();
    for (int i = 0; i < size(); i++) {
      ssPackages.add(elementAt(i).sPackage);
    }
    return ssPackages;
  }

  public StringSet getGrammarDirs() {
    StringSet ssDirs = new StringSet();
    for (int i = 0; i < size(); i++) {
      ssDirs.add(elementAt(i).sGrammarDir);
    }
    return ssDirs;
  }

  public StringSet getVoices() {
    StringSet ssVoices = new StringSet();
    for (int i = 0; i < size(); i++) {
      ssVoices.add(elementAt(i).sVoice);
    }
    return ssVoices;
  }


  /**
   * Reads a LocaleInfoSet from some serialization.
   */
  public static LocaleInfoSet read(DataInputStream s) throws IOException {
    final LocaleInfoSet     lis = new LocaleInfoSet();
    // The count comes first; zero or a negative count yields an empty set, and entries are read
    // back in the order they were written.
    for (int i = s.readInt(); i > 0; i--) {
      lis.add(LocaleInfo.read(s));
    }
    return lis;
  }

  /**
   * Serializes a LocaleInfoSet to a stream.
   */
  public void write(DataOutputStream s) throws IOException {
    final int c = size();
    // The count is written before the entries so read knows how many LocaleInfo records follow.
    s.writeInt(c);
    for (int i = 0; i < c; i++) {
      elementAt(i).write(s);
    }
  }

}
