/*
 * Reads the stored system info and replaces it, with update returning a SystemInfo.
 */
package server;

public interface SystemDB
{
    public SystemInfo get();
    public SystemInfo update(SystemInfo siNew);
}
