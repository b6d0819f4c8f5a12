/*
 * Ordered collection of Site references backed by a Vector. add skips a site already present by
 * equals, so the set holds no repeats, while addMulti appends unconditionally for callers that
 * want them. Name lists are taken through EntitySet. getVector returns the backing Vector itself,
 * so changes made through it change this set.
 */
package server;

import java.util.Vector;

///////////////////////////////////////////////////////////////////////////////

public class SiteSet {

   private Vector vSites;

///////////////////////////////////////////////////////////////////////////////

   public SiteSet() {
      vSites = new Vector();
   }

   public SiteSet(Site sit) {
      vSites = new Vector();
      add(sit);
   }

   public SiteSet(EntitySet es) {
      vSites = new Vector();
      for ( int i = 0; i < es.size(); i++ )
         add(es.elementAt(i).getSite());
   }

   public Vector getVector() {
      return vSites;
   }

///////////////////////////////////////////////////////////////////////////////

   public boolean add(Site sit) {
      // contains is a linear scan, so building a set with add costs time quadratic in its size.
      if ( vSites.contains(sit) )
         return false;
      vSites.addElement(sit);
      return true;
   }

   public void add(SiteSet ss) {
      for ( int i = 0; i < ss.size(); i++ )
         add(ss.elementAt(i));
   }

   public void addMulti(Site sit) {  // call only if really need multiset!
      vSites.addElement(sit);
   }

   public void remove(Site sit) {
      vSites.removeElement(sit);
   }

   public void remove(SiteSet ss) {
      for ( int i = 0; i < ss.size(); i++ )
         remove(ss.elementAt(i));
   }

   public SiteSet difference(SiteSet ss) {
      // Keeps this set's order and uses add, so repeats collapse; e.g. {A, B, A} minus {B} gives
      // {A}.
      SiteSet ssDiff = new SiteSet();
      for ( int i = 0; i < size(); i++ ) {
         Site sit = elementAt(i);
         if ( !ss.contains(sit) )
            ssDiff.add(sit);
      }
      return ssDiff;
   }

///////////////////////////////////////////////////////////////////////////////

   public int indexOf(Site sit) {
      return vSites.indexOf(sit);
   }

   public boolean contains(Site sit) {
      return vSites.contains(sit);
   }

   public Site elementAt(int i) {
      Debug.assertx(0 <= i && i < size());
      return (Site)vSites.elementAt(i);
   }

   public void setElementAt(int i, Site sit) {
      Debug.assertx(0 <= i && i <= size());
      vSites.setElementAt(sit, i);
   }

   public int size() {
      return vSites.size();
   }

///////////////////////////////////////////////////////////////////////////////

   public Site find(String sSiteName) {
      // Linear match on internal name; the first match wins, and null means no match.
      for ( int i = 0; i < size(); i++ )
         if ( elementAt(i).getName().equals(sSiteName) )
            return elementAt(i);
      return null;
   }

///////////////////////////////////////////////////////////////////////////////

   public StringSet getNames() {
      return new EntitySet(this).getNames();
   }

   public StringSet getExtNames() {
      return new EntitySet(this).getExtNames();
   }

///////////////////////////////////////////////////////////////////////////////

   public void empty() {
      // Clears this set in place; other holders of the same object see it empty.
      vSites.removeAllElements();
   }

}

///////////////////////////////////////////////////////////////////////////////
