/*
 * Represents one chat message with its id, text, timestamp, direction and read status, plus a
 * back-reference to the owning Contact. GetBytes writes a 14-byte prefix: a 4-byte id, a status
 * byte, a direction byte and an 8-byte date. The text bytes follow the prefix. The byte-array
 * constructor reads the same layout and takes everything after the prefix as the text. GetSize
 * reports the record length that Contact adds up to find message offsets. GetStatusOffset gives
 * the position of the status byte within a record.
 */
package sedi.android.messaging;

import java.nio.ByteBuffer;
import java.util.Vector;

import org.joda.time.DateTime;

import ru.sedi.driver.blackcab.R;

import sedi.android.AppContext;
import sedi.tinytinarytormatter.BinaryConverter;
import sedi.tinytinarytormatter.ByteBufferWrapper;

public class MessageInfo {

    private Contact m_parentContact;
    private String m_messageText;
    private int m_messageId;
    private int m_messageLocalId;
    private DateTime m_messageDate;
    private boolean m_isIncoming;
    private MessageStatus m_messageStatus;


    public MessageInfo() {
    }


    public MessageInfo(int messageId, String text, DateTime date, boolean incoming, MessageStatus status) {
        m_messageId = messageId;
        m_messageText = text;
        m_messageDate = date;
        m_isIncoming = incoming;
        m_messageStatus = status;
    }


    public MessageInfo(byte[] bytes) {
        ByteBufferWrapper reader = new ByteBufferWrapper(bytes);
        m_messageId = reader.GetInt();
        // Only Read survives storage. Every other status is written as 0 and comes back as
        // Received.
        m_messageStatus = reader.GetByte() == 1 ? MessageStatus.Read : MessageStatus.Received;
        m_isIncoming = reader.GetByte() == 1;
        m_messageDate = new DateTime(BinaryConverter.ToDateTime(reader.GetBytes(8)));
        // The text length is not stored, so it is the whole record length minus the 14-byte
        // prefix.
        m_messageText = BinaryConverter.ToString(reader.GetBytes(bytes.length - 14));
    }


    public void SetParentContact(Contact contact) {
        m_parentContact = contact;
    }


    public int GetMessageLocalId() {
        return m_messageLocalId;
    }


    public void SetMessageLocalId(int messageLocalId) {
        m_messageLocalId = messageLocalId;
    }


    public String GetMessageText() {
        return m_messageText;
    }


    public void SetMessageText(String messageText) {
        m_messageText = messageText;
    }


    public DateTime GetMessageDate() {
        return m_messageDate;
    }


    public boolean IsIncoming() {
        return m_isIncoming;
    }


    public MessageStatus GetMessageStatus() {
        return m_messageStatus;
    }


    public void SetMessageStatus(MessageStatus status) {
        m_messageStatus = status;
    }


    public int GetMessageId() {
        return m_messageId;
    }


    /**
     * Produces text like "[14:05] Name:" followed by a newline and the message. Incoming messages
     * need a parent contact to supply the name; outgoing ones use the localized Iam string.
     */
    public String toString() {
        return String.format("[%s] %s:\n%s",
                m_messageDate.toString("HH:mm"),
                m_isIncoming ? m_parentContact.GetName() : AppContext.getInstance().getString(R.string.Iam),
                m_messageText
        );
    }


    public byte[] GetBytes() {
        Vector<byte[]> buffer = new Vector<byte[]>();
        buffer.add(BinaryConverter.ToBinary(m_messageId));
        buffer.add(new byte[]{(byte) (m_messageStatus == MessageStatus.Read ? 1 : 0)});
        buffer.add(new byte[]{(byte) (m_isIncoming ? 1 : 0)});
        buffer.add(BinaryConverter.ToBinary(m_messageDate));
        // The text has no length prefix; its length is implied by the record length that Contact
        // writes before each record.
        buffer.add(BinaryConverter.ToBinary(m_messageText));
        buffer.trimToSize();
        int size = 0;
        for (int i = 0; i < buffer.size(); i++) {
            size += buffer.get(i).length;
        }
        ByteBuffer writer = ByteBuffer.allocate(size);
        for (byte[] item : buffer) {
            writer.put(item);
        }
        return writer.array();
    }


    /**
     * Equals 14 plus the encoded text length. For example, text encoding to 10 bytes gives 24,
     * matching what GetBytes produces for the same message.
     */
    public int GetSize() {
        int result = 0;
        result += 14;
        result += BinaryConverter.ToBinary(m_messageText).length;
        return result;
    }


    /**
     * The status byte comes directly after the 4-byte id.
     */
    public int GetStatusOffset() {
        return 4;
    }


    public Contact getContact() {
        return m_parentContact;
    }
}
