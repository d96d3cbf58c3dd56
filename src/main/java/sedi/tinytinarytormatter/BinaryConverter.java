package sedi.tinytinarytormatter;

import org.joda.time.DateTime;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Fixed-size binary forms of single values, big-endian: int and float 4 bytes, boolean 1 byte
 * (1 = true), DateTime 8 bytes (milliseconds since 1970). A string is its UTF-8 bytes without a
 * length.
 */
public class BinaryConverter {
    static final Charset UTF8 = Charset.forName("UTF-8");

    public static byte[] ToBinary(int value) {
        return ByteBuffer.allocate(4).putInt(value).array();
    }

    public static byte[] ToBinary(boolean value) {
        return new byte[]{(byte) (value ? 1 : 0)};
    }

    public static byte[] ToBinary(float value) {
        return ByteBuffer.allocate(4).putFloat(value).array();
    }

    public static byte[] ToBinary(DateTime value) {
        return ByteBuffer.allocate(8).putLong(value.getMillis()).array();
    }

    /**
     * A null string gives an empty array.
     */
    public static byte[] ToBinary(String value) {
        return value == null ? new byte[0] : value.getBytes(UTF8);
    }

    public static int ToInt(byte[] bytes) {
        return ByteBuffer.wrap(bytes).getInt();
    }

    public static float ToFloat(byte[] bytes) {
        return ByteBuffer.wrap(bytes).getFloat();
    }

    public static DateTime ToDateTime(byte[] bytes) {
        return new DateTime(ByteBuffer.wrap(bytes).getLong());
    }

    public static String ToString(byte[] bytes) {
        return new String(bytes, UTF8);
    }
}
