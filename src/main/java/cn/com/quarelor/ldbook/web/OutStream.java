package cn.com.quarelor.ldbook.web;

import java.io.EOFException;
import java.io.IOException;

/**
 * Reader of a body written by InStream. Every read checks the remaining length, so a truncated
 * or malformed body ends in an IOException instead of a wrong value.
 */
public class OutStream {

    private final byte[] data;
    private final int end;
    private int pos;

    public OutStream(byte[] data) {
        this(data, 0, data.length);
    }

    public OutStream(byte[] data, int offset, int length) {
        if (offset < 0 || length < 0 || offset + length > data.length) {
            throw new IllegalArgumentException("bad range " + offset + "+" + length + " of " + data.length);
        }
        this.data = data;
        this.pos = offset;
        this.end = offset + length;
    }

    public int remaining() {
        return end - pos;
    }

    private void need(int count) throws EOFException {
        if (end - pos < count) {
            throw new EOFException("need " + count + " bytes, " + (end - pos) + " left");
        }
    }

    public int ReadInt() throws IOException {
        need(4);
        int value = ((data[pos] & 0xFF) << 24)
                | ((data[pos + 1] & 0xFF) << 16)
                | ((data[pos + 2] & 0xFF) << 8)
                | (data[pos + 3] & 0xFF);
        pos += 4;
        return value;
    }

    public long ReadLong() throws IOException {
        long high = ReadInt() & 0xFFFFFFFFL;
        long low = ReadInt() & 0xFFFFFFFFL;
        return (high << 32) | low;
    }

    public boolean ReadBoolean() throws IOException {
        need(1);
        int value = data[pos++] & 0xFF;
        if (value > 1) {
            throw new IOException("bad boolean " + value);
        }
        return value == 1;
    }

    public String ReadString() throws IOException {
        int length = ReadInt();
        if (length < 0) {
            throw new IOException("bad string length " + length);
        }
        need(length);
        String value = new String(data, pos, length, InStream.UTF8);
        pos += length;
        return value;
    }

    /**
     * Reads a list count. A count can never exceed the bytes left, because every item takes at
     * least one byte, which keeps a corrupt count from allocating a huge list.
     */
    public int ReadCount() throws IOException {
        int count = ReadInt();
        if (count < 0 || count > remaining()) {
            throw new IOException("bad list count " + count);
        }
        return count;
    }
}
