package cn.com.quarelor.ldbook.web;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * Writer of a request or callback body: ints and longs big-endian, booleans as one byte 0/1,
 * strings as an int32 byte length followed by their UTF-8 bytes (null is written as ""). The
 * framing (length prefix) is added by BotConnection.
 */
public class InStream {

    static final Charset UTF8 = Charset.forName("UTF-8");

    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream(64);

    public InStream() {
    }

    public void Write(int value) {
        buffer.write((value >>> 24) & 0xFF);
        buffer.write((value >>> 16) & 0xFF);
        buffer.write((value >>> 8) & 0xFF);
        buffer.write(value & 0xFF);
    }

    public void Write(long value) {
        Write((int) (value >>> 32));
        Write((int) value);
    }

    public void Write(boolean value) {
        buffer.write(value ? 1 : 0);
    }

    public void Write(String value) {
        byte[] bytes = value == null ? new byte[0] : value.getBytes(UTF8);
        Write(bytes.length);
        buffer.write(bytes, 0, bytes.length);
    }

    public byte[] GetByteStream() {
        return buffer.toByteArray();
    }
}
