package server;

import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Resource manager. Gets resource bundles, caches them, and returns appropriate values for a
 * locale.
 * 
 */
public class ResourceMan {
  /**
   * There is one cache per locale. It is created on first use and never evicted.
   */
  private ResourceCacheSet rcs = new ResourceCacheSet();

  /**
   * Returns a bundle in the given locale.
   * 
   * @param sBundle the bundle name
   * @param l the locale
   * @return the bundle, or <code>null</code> if the bundle does not exist
   */
  public ResourceBundle getBundle(String sBundle, Locale l) {
    return getCache(l).getBundle(sBundle);
  }

  /**
   * Returns a key value in the given locale.
   * 
   * @param sBundle the bundle name
   * @param l the locale
   * @param sKey the key
   * @param sDefault the default to return if the key does not exist
   * @return the key value, or the default if it does not exist
   */
  public String getString(String sBundle, Locale l, String sKey, String sDefault) {
    ResourceBundle rb = getBundle(sBundle, l);
    if (rb == null) return sDefault;
    try {
      return rb.getString(sKey);
    }
    catch (MissingResourceException e) {
      return sDefault;
    }
  }

  /**
   * Returns a key as a <code>StringSet</code>.
   * 
   * @param sBundle the bundle name
   * @param l the locale
   * @param sKey the key
   * @param ssDefault the default to return if the key does not exist
   * @return the key as a <code>StringSet</code>, or the default if it does not exist
   */
  public StringSet getStringSet(String sBundle, Locale l, String sKey, StringSet ssDefault) {
    String sList = getString(sBundle, l, sKey, null);
    if (sList == null) return ssDefault;
    // The value is read as a comma-separated list.
    return StringSet.fromDelimitedMulti(sList, ",");
  }

  /**
   * Return a cache for a particular locale. Creates the cache if necessary.
   * 
   * @param l the locale
   * @return the cache
   */
  private ResourceCache getCache(Locale l) {
    ResourceCache rc = rcs.find(l);
    if (rc == null) {
      rc = new ResourceCache(l);
      rcs.add(rc);
    }
    return rc;
  }

  /**
   * Resource cache for all the bundles for a particular locale.
   * 
   */
  private class ResourceCache {
    public Locale l;
    public Hashtable htBundles; // key=bundle name, value=ResourceBundle

    public ResourceCache(Locale l) {
      this.l = l;
      htBundles = new Hashtable();
    }

    public ResourceBundle getBundle(String sBundle) {
      ResourceBundle rb = (ResourceBundle) htBundles.get(sBundle);
      // Only bundles that were found are cached, so a missing bundle is looked up again on every
      // request. ResourceBundle may fall back to a parent or default-locale bundle, and that
      // bundle is then cached under the requested locale.
      if (rb == null) {
        try {
          rb = ResourceBundle.getBundle(sBundle, l);
          htBundles.put(sBundle, rb);
        }
        catch (MissingResourceException e) {
        }
      }
      return rb;
    }
  }

  /**
   * Holds a set of cache objects, one per locale.
   * 
   */
  private class ResourceCacheSet {
    private Vector vCache;

    public ResourceCacheSet() {
      vCache = new Vector();
    }

    public void add(ResourceCache rc) {
      vCache.addElement(rc);
    }

    public ResourceCache elementAt(int i) {
      DebugX.assertx(0 <= i && i < size());
      return (ResourceCache) vCache.elementAt(i);
    }

    public int size() {
      return vCache.size();
    }

    /**
     * This is a linear search using Locale.equals, so each distinct locale adds one entry.
     */
    public ResourceCache find(Locale l) {
      for (int i = 0; i < size(); i++) {
        if (l.equals(elementAt(i).l)) {
          return elementAt(i);
        }
      }
      return null;
    }
  }
}
