package sedi.tinytinarytormatter;

import java.nio.ByteBuffer;

/**
 * Sequential reader over a byte array, from its start, in the byte order of BinaryConverter.
 * Reading past the end throws BufferUnderflowException.
 */
public class ByteBufferWrapper {
    private final ByteBuffer m_buffer;

    public ByteBufferWrapper(byte[] bytes) {
        m_buffer = ByteBuffer.wrap(bytes);
    }

    public int GetInt() {
        return m_buffer.getInt();
    }

    public byte GetByte() {
        return m_buffer.get();
    }

    public byte[] GetBytes(int count) {
        byte[] result = new byte[count];
        m_buffer.get(result);
        return result;
    }
}
