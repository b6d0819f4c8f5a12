package server;

// Version info

public class Version {
    //   Change these numbers to update the build

    public static int iMinor = 2348;
    /**
     * VersionInfo's no-argument constructor copies these values, so edits here change what it
     * writes.
     */
    public static int iDB = 262;

   public static String sProduct = "4.3SP1";

    public static String sProductName = "Example Server 4.3";
    public static String sCopyright = "Copyright 2005-2012 Example Systems, Inc.";

    //
    // Product version.
    //
    public static int iProductMajorVersion = 4;
    public static int iProductMinorVersion = 3;
    public static int iProductRevision = 0;
}
