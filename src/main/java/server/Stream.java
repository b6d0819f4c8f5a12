/*
 * Abstract byte stream with big-endian helpers. readShort and readLong combine 2 or 4 bytes from
 * read, most significant first. They throw IOException if any of those reads returned -1.
 * writeShort and writeLong write the low 16 bits, or all 32 bits, of an int in the same order.
 */
package server;

public abstract class Stream {

    public abstract int read() throws java.io.IOException;

    public abstract int read(byte[] bufI, int offI, int lenI)
        throws java.io.IOException;

    public abstract void write(int valI) throws java.io.IOException;

    public abstract void write(byte[] bufI, int offI, int lenI)
        throws java.io.IOException;

    public abstract void flush() throws java.io.IOException;

    public int readShort() throws java.io.IOException {

        int val0 = read();
        int val1 = read();

        // All bytes are read before the check, so a stream that ends early still has each read
        // attempted.
        if (val0 == -1 || val1 == -1) throw new java.io.IOException();

        // Example: the bytes 0x12 then 0x34 give 0x1234, so the result always falls in 0 to 65535.
        return (val0 << 8) | val1;

    }

    public void writeShort(int valI) throws java.io.IOException {

        write((valI >>> 8) & 0xff);
        write((valI >>> 0) & 0xff);

    }

    public int readLong() throws java.io.IOException {

        int val0 = read();
        int val1 = read();
        int val2 = read();
        int val3 = read();

        if (val0 == -1 || val1 == -1 || val2 == -1 || val3 == -1) throw new java.io.IOException();

        // The value is kept in an int, so a first byte of 0x80 or more makes the result negative.
        return (val0 << 24) | (val1 << 16) | (val2 << 8) | val3;

    }

    public void writeLong(int valI) throws java.io.IOException {

        write((valI >>> 24) & 0xff);
        write((valI >>> 16) & 0xff);
        write((valI >>>  8) & 0xff);
        write((valI >>>  0) & 0xff);

    }

}
