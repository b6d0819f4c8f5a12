/*
 * Merges two edited copies of a record against their shared base by walking them with reflection.
 * merge picks a strategy by runtime class: exact Vector, a small set of value classes, arrays, or
 * plain objects field by field. Each value follows one rule: if new equals base, old's value wins,
 * otherwise new's. Arrays and objects are changed in place in oNew and returned. The named int
 * fields are merged bit by bit instead.
 */
package server;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Vector;

/**
 * Database 3-way-merger. Does a 3-way merge between new, old and base using reflection.
 * Integer fields whose names are listed in sBitVectorFields are merged as bit vectors.
 */
public class ThreeWayMerger
{
  /**
   * Names of int fields, in any class visited, that are merged per bit by mergeBitVector.
   */
  private String[] sBitVectorFields;

  /**
   * String, MACAddr and StringSet are treated as single values compared with equals; matching is
   * by exact class, so subclasses fall through to field merging.
   */
  static private Class[] clAtomic = {ThreeWayMerger.clsString == null ? (ThreeWayMerger.clsString = loadClass("java.lang.String")) : ThreeWayMerger.clsString,
                                     ThreeWayMerger.clsMACAddr == null ? (ThreeWayMerger.clsMACAddr = loadClass("server.MACAddr")) : ThreeWayMerger.clsMACAddr,
                                     ThreeWayMerger.clsStringSet == null ? (ThreeWayMerger.clsStringSet = loadClass("server.StringSet")) : ThreeWayMerger.clsStringSet};
  static Class clsString,clsVector,clsMACAddr,clsStringSet;

  public ThreeWayMerger(String[] sBitVectorFields)
  { this.sBitVectorFields = sBitVectorFields; }

  public Object merge(Object oNew,Object oOld,Object oBase)
  {
    // If any input is null, the values are compared as whole objects. For example, new null and
    // base null gives old, and new non-null with base null gives new, provided new's equals
    // rejects null.
    if (oNew == null || oOld == null || oBase == null)
      return (oNew == null ? oBase == null : oNew.equals(oBase)) ? oOld : oNew;
    Class c = oNew.getClass();

    // The Vector test uses exact class, so a Vector subclass is merged field by field instead of
    // as a set.
    if (c == (clsVector == null ? (clsVector = loadClass("java.util.Vector")) : clsVector))
      return merge((Vector)oNew,(Vector)oOld,(Vector)oBase);
    else
    if (isAtomic(c))
      return oNew.equals(oBase) ? oOld : oNew;
    else
    if (c.isArray())
      return mergeArray(c,oNew,oOld,oBase);
    else
      return mergeClass(c,oNew,oOld,oBase);
  }

  protected boolean isAtomic(Class c)
  {
    for (int i = 0; i < clAtomic.length; ++i)
      if (c == clAtomic[i])
        return true;
    return false;
  }
  
  /**
   * Walks oNew's length and reads the same index from oOld and oBase, so both must be at least as
   * long. Elements are written back into oNew.
   */
  private Object mergeArray(Class c,Object oNew,Object oOld,Object oBase)
  {
    Class cType = c.getComponentType();
    int cElements = Array.getLength(oNew);
    for (int i = 0; i < cElements; ++i)
      mergeArrayElement(i,cType,oNew,oOld,oBase);
    return oNew;
  }

  private void mergeArrayElement(int i,Class cType,Object oNew,Object oOld,Object oBase)
  {
    // Primitive elements use the typed overloads. Object elements recurse through merge, so nested
    // arrays and objects are merged too.
    if (cType.isPrimitive())
      mergePrimitiveArrayElement(i,cType,oNew,oOld,oBase);
    else
      Array.set(oNew,i,merge(Array.get(oNew,i),Array.get(oOld,i),Array.get(oBase,i)));
  }

  private void mergePrimitiveArrayElement(int i,Class cType,Object oNew,Object oOld,Object oBase)
  {
    if (cType == int.class)
      Array.setInt(oNew,i,merge(Array.getInt(oNew,i),Array.getInt(oOld,i),Array.getInt(oBase,i)));
    else
    if (cType == boolean.class)
      Array.setBoolean(oNew,i,merge(Array.getBoolean(oNew,i),Array.getBoolean(oOld,i),Array.getBoolean(oBase,i)));
    else
    if (cType == byte.class)
      Array.setByte(oNew,i,merge(Array.getByte(oNew,i),Array.getByte(oOld,i),Array.getByte(oBase,i)));
    else
    if (cType == char.class)
      Array.setChar(oNew,i,merge(Array.getChar(oNew,i),Array.getChar(oOld,i),Array.getChar(oBase,i)));
    else
    if (cType == long.class)
      Array.setLong(oNew,i,merge(Array.getLong(oNew,i),Array.getLong(oOld,i),Array.getLong(oBase,i)));
    else
    if (cType == short.class)
      Array.setShort(oNew,i,merge(Array.getShort(oNew,i),Array.getShort(oOld,i),Array.getShort(oBase,i)));
    else
    if (cType == double.class)
      Array.setDouble(oNew,i,merge(Array.getDouble(oNew,i),Array.getDouble(oOld,i),Array.getDouble(oBase,i)));
    else
    if (cType == float.class)
      Array.setFloat(oNew,i,merge(Array.getFloat(oNew,i),Array.getFloat(oOld,i),Array.getFloat(oBase,i)));
    else
    Debug.fail();
  }

  /**
   * Only fields declared by c itself are visited, so inherited fields keep oNew's values. Any
   * reflective exception goes to Debug.fail and the method returns null.
   */
  protected Object mergeClass(Class c,Object oNew,Object oOld,Object oBase)
  {
    try
    {
      Field[] f = c.getDeclaredFields();
      for (int i = 0; i < f.length; ++i)
      mergeField(f[i],oNew,oOld,oBase);

      return oNew;
    }
    catch (Exception e)
    { Debug.fail(e); return null; }
  }

  private void mergeField(Field f,Object oNew,Object oOld,Object oBase)
    throws IllegalAccessException
  {
    Class cType = f.getType();
    // Static fields are shared by all instances and are left alone.
    if (Modifier.isStatic(f.getModifiers()))
      ;
    else
    if (cType.isPrimitive())
      mergePrimitiveField(f,oNew,oOld,oBase);
    else
      f.set(oNew,merge(f.get(oNew),f.get(oOld),f.get(oBase)));
  }

  private void mergePrimitiveField(Field f,Object oNew,Object oOld,Object oBase)
    throws IllegalAccessException
  {
    Class cType = f.getType();
    if (cType == int.class)
    {
      // Named int fields merge bit by bit; all other ints merge as whole values.
      if (isBitVectorField(f.getName()))
        f.setInt(oNew,mergeBitVector(f.getInt(oNew),f.getInt(oOld),f.getInt(oBase)));
      else
        f.setInt(oNew,merge(f.getInt(oNew),f.getInt(oOld),f.getInt(oBase)));
    }
    else
    if (cType == boolean.class)
      f.setBoolean(oNew,merge(f.getBoolean(oNew),f.getBoolean(oOld),f.getBoolean(oBase)));
    else
    if (cType == byte.class)
      f.setByte(oNew,merge(f.getByte(oNew),f.getByte(oOld),f.getByte(oBase)));
    else
    if (cType == char.class)
      f.setChar(oNew,merge(f.getChar(oNew),f.getChar(oOld),f.getChar(oBase)));
    else
    if (cType == long.class)
      f.setLong(oNew,merge(f.getLong(oNew),f.getLong(oOld),f.getLong(oBase)));
    else
    if (cType == short.class)
      f.setShort(oNew,merge(f.getShort(oNew),f.getShort(oOld),f.getShort(oBase)));
    else
    if (cType == double.class)
      f.setDouble(oNew,merge(f.getDouble(oNew),f.getDouble(oOld),f.getDouble(oBase)));
    else
    if (cType == float.class)
      f.setFloat(oNew,merge(f.getFloat(oNew),f.getFloat(oOld),f.getFloat(oBase)));
    else
      Debug.fail();
  }

  private boolean isBitVectorField(String sName)
  {
    for (int i = 0; i < sBitVectorFields.length; ++i)
      if (sName.equals(sBitVectorFields[i]))
        return true;
    return false;
  }

// if a bit in oNew is the same as oBase then take its value from Old, otherwise take its value from New
  protected int mergeBitVector(int iNew,int iOld,int iBase)
  {
    int iNewMask = iNew ^ iBase;
    return (iNewMask & iNew) | (~iNewMask & iOld);
  }

// if iNew == iBase then take iOld otherwise iNew
  private int merge(int iNew,int iOld,int iBase)
    { return iNew == iBase ? iOld : iNew; }

  private boolean merge(boolean bNew,boolean bOld,boolean bBase)
    { return bNew == bBase ? bOld : bNew; }

  private byte merge(byte byNew,byte byOld,byte byBase)
    { return byNew == byBase ? byOld : byNew; }

  private char merge(char chNew,char chOld,char chBase)
    { return chNew == chBase ? chOld : chNew; }

  private long merge(long lNew,long lOld,long lBase)
    { return lNew == lBase ? lOld : lNew; }

  private short merge(short shNew,short shOld,short shBase)
    { return shNew == shBase ? shOld : shNew; }

  /**
   * Uses ==, so a NaN in new never equals a NaN in base, and new's NaN is kept.
   */
  private double merge(double dNew,double dOld,double dBase)
    { return dNew == dBase ? dOld : dNew; }

  private float merge(float fNew,float fOld,float fBase)
    { return fNew == fBase ? fOld : fNew; }

// if vNew contains vBase and vBase contains vNew then return vOld otherwise vNew
  private Object merge(Vector vNew,Vector vOld,Vector vBase)
  {
    // Mutual containsAll ignores order and repeat counts, so new [a,b,a] against base [b,a] counts
    // as unchanged and old is returned.
    if (vNew.containsAll(vBase) && vBase.containsAll(vNew))
      return vOld;
    else
      return vNew;
  }

  /**
   * Turns a missing class into NoClassDefFoundError, so a failed static lookup stops class
   * initialisation.
   */
  static Class loadClass(String sClassName)
  {
    try
    { return Class.forName(sClassName); }
    catch (ClassNotFoundException e)
    { throw (new NoClassDefFoundError(e.getMessage())); }
  }

}
