package util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

import server.Debug;
import server.ServerConfig;

/**
 * Static helpers for strings, arrays, files, hex text and a native library. Every member is
 * static, so no instance is ever needed.
 */
public class Util
    {
    //////////////////////////////////////
    // Misc String Functions
    //////////////////////////////////////
    
    // Find s in sa, return the index, or -1 if not found
    public static int findStringInArray (String s, String[] sa)
        {
        for (int i = 0; i < sa.length; i++) 
            {
            // Calls s.equals, so s must not be null, while a null entry in sa just fails to match.
            // With duplicates, the lowest index is returned.
            if (s.equals (sa[i])) return i;
            }

        return -1;
        }

    // Find s in sa, return the index, or -1 if not found
    public static int findStringInArrayCI (String s, String[] sa)
        {
        for (int i = 0; i < sa.length; i++) 
            {
            // Same as findStringInArray but ignores case. "ABC" matches "abc" and returns that
            // index.
            if (s.equalsIgnoreCase (sa[i])) return i;
            }

        return -1;
        }



    // Find i in ia, return the index, or -1 if not found
    public static int findIntInArray (int i, int[] ia)
        {
        for (int j = 0; j < ia.length; j++) 
            {
            if (i == ia[j]) return j;
            }

        return -1;
        }
    
    
    // Pad s with trailing spaces to the destination length
    public static String pad (String s, int cWidth)
        {
        if (s.length() < cWidth)
            {
            // Strings at or past cWidth come back unchanged, never cut. For example, pad("ab", 5)
            // gives "ab   ".
            return s + spaces (cWidth - s.length()); 
            }
        
        return s;
        }
    
    
    // Concatenate all the strings
    public static String stringArrayToString (String[] s)
        {
        StringBuffer sb = new StringBuffer();
        
        for (int i = 0; i < s.length; i++) 
            {
            sb.append (s[i]);
            // Every element gets a trailing space, including the last. So {"a","b"} gives "a b "
            // and an empty array gives "".
            sb.append (' ');
            }

        return new String (sb);
        }
        
        
    // Convert a Vector of Strings to a String array
    public static String[] vectorToStringArray (Vector v)
        {
        String[] s = new String[v.size()];
        for (int i = 0; i < s.length; i++) 
            {
            // Throws ClassCastException if any element is not a String; null elements stay null.
            s[i] = (String) v.elementAt (i);
            }
        return s;
        }
    
    
    //////////////////////////////////////
    // Misc long Functions
    //////////////////////////////////////
    
    // Copy a long array
    public static long[] copyLongArray (long[] ia)
        {
        long[] iaCopy = new long[ia.length];
        System.arraycopy (ia, 0, iaCopy, 0, ia.length);
        return iaCopy;
        }
        

    // Write a long array
    public static void writeLongArray (DataOutputStream s, long[] ia)
        throws IOException
        {
        int c = ia.length;
        // Layout is a 4-byte count, then 8 bytes per long, both big-endian. readLongArray relies
        // on exactly this order. Example: {1, 2} writes 4 + 16 = 20 bytes.
        s.writeInt (c);
        for (int i = 0; i < c; i++) s.writeLong (ia[i]);
        }


    // Read a long array
    public static long[] readLongArray (DataInputStream s)
        throws IOException
        {
        int c = s.readInt();
        // The count read from the stream sizes the array directly. A negative count throws
        // NegativeArraySizeException before any long is read.
        long[] ia = new long[c];
        for (int i = 0; i < c; i++) ia[i] = s.readLong();
        return ia;
        }
    
    
    
    //////////////////////////////////////
    // String Functions
    //////////////////////////////////////
    
    // Replace all occurrences of sOld in s with sNew
    public static String replaceString (String s,
                                        String sOld,
                                        String sNew)
        {
        // Replace each match
        int iStart = 0;
        int iFound;
        while ((iFound = s.indexOf (sOld, iStart)) != -1)
            {
            s = s.substring (0, iFound)
                + sNew
                + s.substring (iFound + sOld.length());

            // The search resumes past the inserted text, so an sNew containing sOld is not
            // replaced again. Example: "a" to "aa" in "aa" gives "aaaa".
            iStart = iFound + sNew.length();
            }

        return s;
        }


    // Replace all case-insensitive occurrences of sOld in s with sNew
    public static String replaceStringCI (String s,
                                          String sOld,
                                          String sNew)
        {
        // Replace each match
        int iStart = 0;
        String sUpper = s.toUpperCase();
        // Matching runs on upper-cased copies, but the cut is made in s, so the result keeps the
        // original case outside each match.
        String sOldUpper = sOld.toUpperCase();
        int iFound;
        while ((iFound = sUpper.indexOf (sOldUpper, iStart)) != -1)
            {
            s = s.substring (0, iFound)
                + sNew
                + s.substring (iFound + sOld.length());

            // The upper-cased copy is rebuilt after each edit, so its indices line up with the new
            // s.
            sUpper = s.toUpperCase();
            iStart = iFound + sNew.length();
            }

        return s;
        }


    // Create a String of spaces of cSpaces length
    public static String spaces (int cSpaces)
        {
        StringBuffer sb = new StringBuffer();
        while (cSpaces-- > 0) sb.append (' ');
        return sb.toString();
        }
    


    //////////////////////////////////////
    // File Functions
    //////////////////////////////////////
    
    // Load the native library and initialize it
    public static void init ()
        {
        // The library path is fixed under the configured home. init must run before
        // fileFreeDiskSpace or any other native call.
        String sLibFile =
            ServerConfig.getVoceraHome() + "/server/lib/" + "serverutils.dll";

        try
            {
            System.load (sLibFile);
            }
        catch (Exception e)
            {
            Debug.fail (e);
            }

        // _init runs only after the load attempt, because it is one of the native methods the
        // library provides.
        _init();
        }


    // Return free disk space on the drive
    public static long fileFreeDiskSpace (String sDrive)
        {
        // Native call that depends on init having loaded the library.
        return _getDiskSpace (sDrive);
        }


    // Return true if file exists, false if not
    public static boolean fileExists (String sFileName)
        {
        File file = new File (sFileName);
        return file.exists();
        }


    // Return true if the file is deleted, false if not
    public static boolean fileDelete (String sFileName)
        {
        File file = new File (sFileName);
        return file.delete();
        }


    // Return true if the file is renamed, false if not
    public static boolean fileRename (String sTarget, String sSource)
        {
        File fileSource = new File(sSource);
        File fileTarget = new File(sTarget);
        // The target comes first and the source second, the reverse of reading
        // "source.renameTo(target)".
        return fileSource.renameTo (fileTarget);
        }


    // Return the file name without its directory and extension
    public static String fileRootName (String sFileName)
        {
        // getName drops the directory first, so a dot in a folder name is never taken as the
        // extension. Examples: "/a.b/c" gives "c" and "x.tar.gz" gives "x.tar".
        String sName = (new File (sFileName)).getName();
        
        // Find the last .
        int iExtension = sName.lastIndexOf ('.');
        if (iExtension == -1)
            {
            return sName;
            }
        else
            {
            return sName.substring (0, iExtension);
            }
        }


    // Return true if the directory already exists or is created, false if not
    public static boolean fileCreateDir (String sDirName)
        {
        File fileDir = new File (sDirName);
        // mkdir creates only the last level, so the parent must already exist. Use fileCreatePath
        // when intermediate directories are needed.
        return fileDir.isDirectory() || fileDir.mkdir();
        }


    // Return true if the file was created, false if not
    public static boolean fileCreate (String sFileName)
        {
        try
            {
            File f = new File (sFileName);
            // Returns false if the file already exists. Any exception, such as a missing
            // directory, is also reported as false.
            return f.createNewFile();
            }
        catch (Exception e)
            {
            return false;
            }
        }


    // Create the path to this file, if necessary.  Returns false if not
    // created.
    public static boolean fileCreatePath (String sFileName)
        {
        File f = new File(sFileName);
        File fDir = f.getParentFile();
        
        // A bare file name has no parent, so there is nothing to create.
        if (   fDir == null                // Don't have a parent
            || (   fDir.exists()           // Dir exists and is a directory
                && fDir.isDirectory()))
            {
            return true;
            }
        else
            {
            // Creates all missing levels. Fails, returning false, if some part of the path is an
            // existing plain file.
            return fDir.mkdirs();          // Try to create path
            }
        }
    
    
    // Return the last modification date of the file
    public static long fileGetLastModified (String sFileName)
        {
        File f = new File (sFileName);
        // File.lastModified returns 0 when the file does not exist or cannot be read.
        return f.lastModified();
        }
    

    // Filter out any invalid characters from a string
    public static String fileFilterChars (String s)
        {
        s.length();
        // Walking backwards keeps the lower indices valid after each removal. Example: "a/b:c"
        // gives "abc".
        for (int i = s.length(); i-- > 0; )
            {
            if (!isValidFileChar (s.charAt (i)))
                {
                s = s.substring (0, i) + s.substring (i + 1);
                }
            }

        return s;
        }

    
    // Valid file name characters
    public static final String sValidFileChars =
        "$&%'()-@^_{}\'~ 0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    
    // Is this a valid file name character?
    public static boolean isValidFileChar (char c)
        {
        // Case-sensitive lookup, which is why both letter cases are listed in sValidFileChars.
        return sValidFileChars.indexOf (c) != -1;
        }
    

    // Read a block of at most nMaxBytes bytes into by, starting at file
    // position iPos.  Returns the number of bytes actually read.  Throws
    // IOException if any error occurs.
    public static int fileRead (String sFileName,
                                long iPos,
                                byte[] by,
                                int nMaxBytes)
        throws IOException
        {
        RandomAccessFile raf = null;

        try
            {
            raf = new RandomAccessFile (sFileName, "r");
            // Seeking past the end is allowed; the read below then returns -1.
            raf.seek (iPos);

            // May return fewer than nMaxBytes, or -1 at end of file. Throws if nMaxBytes exceeds
            // by.length.
            int nBytes = raf.read (by, 0, nMaxBytes);

            raf.close();
            return nBytes;
            }
            
        catch (IOException e)
            {
            // raf is null when opening failed, so there is nothing to close.
            if (raf != null)
                {
                try
                    {
                    raf.close();
                    }
                catch (IOException ioe)
                    {
                    // ignore close errors
                    }
                }

            // The original exception is rethrown, so a failed close cannot hide it.
            throw e;
            }
        }
    

    //////////////////////////////////////
    // Convert between Nybbles, Shorts,
    // Integers, and Strings.
    //////////////////////////////////////
    

    // Return a big-endian hex value of the 16-bit int i
    public static String toHexFromShort (int i)
        {
        // Strip away the top 16 bits
        String s = Integer.toHexString (i & 0xffff);

        // Pad to 4 hex characters
        switch (s.length())
            {
            // Integer.toHexString gives lowercase with no leading zeros, hence the padding.
            // Examples: 0x1a gives "001a" and -1 gives "ffff".
            case 1:
                return "000" + s;
            case 2:
                return "00" + s;
            case 3:
                return "0" + s;
            default:
                return s;
            }
        }
    
    
    // Return a big-endian hex value of the 32-bit int i
    public static String toHexFromInt (int i)
        {
        // The 16-bit pieces
        int iHi = (i >> 16) & 0xffff;    // Get the high 16
        // Converting each half separately keeps both halves zero-padded. Examples: 0x12ab gives
        // "000012ab" and -2 gives "fffffffe".
        int iLo = i & 0xffff;            // Get the low 16
        return toHexFromShort (iHi) + toHexFromShort (iLo);
        }


    // Return a hex string of the byte array
    public static String byteArrayToHex (byte[] by)
        {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < by.length; i++)
            {
            // Values below 16 give one digit and are padded to two. Example: {0x0f, -1} gives
            // "0fff".
            String sHex = toHex (by[i]);
            while (sHex.length() < 2)
                {
                sHex = "0" + sHex;
                }

            sb.append (sHex);
            }

        return new String (sb);
        }


    // Convert a hex String into a byte array, big-endian order.
    public static byte[] hexToByteArray (String s)
        {
        // An odd trailing character is ignored, so "abc" gives one byte, 0xab.
        int n = s.length() / 2;
        byte[] by = new byte[n];
        try
            {
            for (int i = 0; i < n; i++)
                {
                String sHex = s.substring (i * 2, i * 2 + 2);
                int iValue = Integer.parseInt (sHex, 16);
                by[i] = intToByte (iValue);
                }
                
            }
        catch (Exception e)
            {
            // One bad pair empties the whole result; no partial array is ever returned.
            return new byte[0];
            }

        return by;
        }


    // Return the hex value of the byte.
    private static String toHex (byte by)
        {
        return (Integer.toHexString (byteToInt (by)));
        }


    // Return the integer value of the byte
    private static int byteToInt (byte by)
        {
        // Maps -128..-1 to 128..255, so -1 gives 255.
        return by < 0 ? 256 + by : by;
        }


    // Convert an integer (0-255) to a byte
    private static byte intToByte (int i)
        {
        // Inverse of byteToInt, so 200 gives -56. Only 0-255 round-trips.
        return (byte) (i <= 127 ? i : i - 256);
        }
    

    // Return a hash code for a string like Java's String.hashCode, but use
    // 65599 instead of 31 as the multiplier.
    public static int getStringHash (String s)
        {
        // getBytes uses the platform default charset, so non-ASCII strings can hash differently
        // between machines.
        byte[] by = s.getBytes();
        int iHash = 0;
        for (int i = 0; i < by.length; i++)
            {
            // Overflow wraps silently. Example: "ab" gives 97 * 65599 + 98 = 6363201.
            iHash = (iHash * 65599) + byteToInt (by[i]);
            }
        
        return iHash;
        }


    //////////////////////////////////////
    // Math Functions
    //////////////////////////////////////
    
    // Round a double to n decimal places
    public static double round (double d, int n)
        {
        // Shift the decimal place
        double dPowerOfTen = Math.pow (10.0, n);
        // Example: round(2.345, 1) computes Math.round(23.45) = 23, giving 2.3. A negative n
        // rounds to tens, hundreds and so on.
        return Math.round (d * dPowerOfTen) / dPowerOfTen;
        }
    

    //////////////////////////////////////
    // Native Functions
    //////////////////////////////////////
    private static native void _init();
    private static native int _run (String sProgram, String sArgs);
    private static native boolean _kill (int iPid);
    private static native long _getDiskSpace (String sDrive);

    
    }
