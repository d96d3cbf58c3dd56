/*
 * Holds one chat contact and its messages, stored in a binary layout read and written together
 * with ContactFileManager. The header is the id, the message count, a one-byte new-message flag,
 * the name length and the name bytes. It is followed by each message as a length-prefixed
 * MessageInfo record. A contact built from a stream is header-only: its count and unread state
 * come from the stored header. Its messages are loaded from ContactFileManager the first time
 * GetMessageAdapter is called. SetContext must run before AddMessage or ClearMessages, because
 * both notify the adapter it creates.
 */
package sedi.android.messaging;

import android.content.Context;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Vector;

import ru.sedi.driver.blackcab.R;

import sedi.android.async.AsyncAction;
import sedi.android.async.IFunc;
import sedi.android.save_data_helpers.ContactFileManager;
import sedi.android.ui.MainViewManager;
import sedi.android.ui.ThemeSelector;
import sedi.android.ui.ToastHelper;
import sedi.android.ui.adapters.MessagesAdapter;
import sedi.android.utils.linq.IWhere;
import sedi.android.utils.linq.QueryList;
import sedi.driverclient.SeDiDriverClient;
import sedi.tinytinarytormatter.BinaryConverter;
import sedi.tinytinarytormatter.ByteBufferWrapper;

public class Contact {

    /**
     * The same list instance is handed to MessagesAdapter, so changes made here appear in the UI
     * once the adapter is notified.
     */
    @SuppressWarnings("unchecked")
    private QueryList<MessageInfo> m_messages = new QueryList();
    private int m_id;
    private String m_name;
    private int m_countMessage;
    private boolean m_hasNewMessage;
    private boolean m_onlyHeader;

    private MessagesAdapter m_adapter;


    public Contact() {}


    public Contact(int id, String _name) {
        m_id = id;
        m_name = _name;
    }


    public Contact(FileInputStream inputStream) throws IOException {
        // The fixed 13-byte header is a 4-byte id, a 4-byte count, a 1-byte flag and a 4-byte name
        // length. The name bytes are read separately because their length is only known
        // afterwards.
        byte[] buff = new byte[13];
        inputStream.read(buff);
        ByteBufferWrapper buffer = new ByteBufferWrapper(buff);
        m_id = buffer.GetInt();
        m_countMessage = buffer.GetInt();
        m_hasNewMessage = buffer.GetByte() == 1;
        int nameLength = buffer.GetInt();
        buff = new byte[nameLength];
        inputStream.read(buff);
        m_name = BinaryConverter.ToString(buff);
        m_onlyHeader = true;
    }


    /**
     * Parses a full record as produced by GetBytes. The count only bounds the loop, and
     * m_onlyHeader stays false, so GetMessageCount later uses the list size.
     */
    public Contact(byte[] bytes) {
        ByteBufferWrapper reader = new ByteBufferWrapper(bytes);
        m_id = reader.GetInt();
        int countMessage = reader.GetInt();
        m_hasNewMessage = reader.GetByte() == 1;
        int nameLength = reader.GetInt();
        m_name = BinaryConverter.ToString(reader.GetBytes(nameLength));
        for (int i = 0; i < countMessage; i++) {
            int messageLength = reader.GetInt();
            byte[] messageBytes = reader.GetBytes(messageLength);
            MessageInfo message = new MessageInfo(messageBytes);
            m_messages.add(message);
            message.SetParentContact(this);
        }
    }


    public void SetContext(Context context) {
        m_adapter = new MessagesAdapter(context, m_messages);
    }


    public int GetId() {
        return m_id;
    }


    public String GetName() {
        return m_name;
    }


    public int GetMessageCount() {
        return m_onlyHeader ? m_countMessage : m_messages.size();
    }


    public MessageInfo[] GetMessages() {
        return m_messages.toArray(new MessageInfo[m_messages.size()]);
    }


    /**
     * When neither the contact page nor the message page is visible, the message button flashes. A
     * header-only contact counts and persists the message but does not add it to the list.
     */
    public void AddMessage(MessageInfo message) {
        if (!MainViewManager.GetInstance().isContactPage() && !MainViewManager.GetInstance().isMessagePage())
        {
            RelativeLayout button = (RelativeLayout) SeDiDriverClient.Instance.findViewById(R.id.rlMessageButton);
            ThemeSelector.GetInstance().FlashingButton(button);
        }
        if(!m_onlyHeader) {
            m_messages.add(message);
            message.SetParentContact(this);
            // The local id is the 1-based position in the list; for example, the third message
            // gets 3.
            message.SetMessageLocalId(m_messages.size());
        }
        // Marking read happens before the unread check below. A message arriving while this
        // contact is open is therefore already Read, and m_hasNewMessage stays false.
        if (ContactManager.GetInstance().GetSelectedContact() == this
                && MainViewManager.GetInstance().isMessagePage())
            MarkMessagesAsRead();
        m_countMessage++;
        if (message.GetMessageStatus() != MessageStatus.Read)
            m_hasNewMessage = true;
        ContactFileManager.AddMessageToContact(this, message);
        m_adapter.notifyDataSetInvalidated();
        try {
            ListView listView = MainViewManager.GetInstance().getMainListView();
            // Scrolls to the end of the list. Failures are only printed, so a missing list view
            // does not stop the message from being stored.
            listView.setSelection(m_messages.size());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * The file entry is rewritten by removing the contact and adding it back with its now empty
     * list.
     */
    public void ClearMessages() {
        m_messages.clear();
        ContactFileManager.RemoveContact(this);
        ContactFileManager.AddContact(this);
        m_adapter.notifyDataSetInvalidated();
    }


    public boolean HasNewMessage() {
        // A header-only contact relies on the stored flag. A loaded contact scans its messages for
        // any that are not Read.
        return m_onlyHeader ? m_hasNewMessage : m_messages.Contains(new IWhere<MessageInfo>() {
            public boolean Condition(MessageInfo item) {
                return item.GetMessageStatus() != MessageStatus.Read;
            }
        });
    }


    public void MarkMessagesAsRead() {
        QueryList<MessageInfo> messages = m_messages.Where(new IWhere<MessageInfo>() {
            public boolean Condition(MessageInfo item) {
                return item.GetMessageStatus() != MessageStatus.Read;
            }
        });
        m_hasNewMessage = false;
        // Each unread message is marked Read in memory and in the file, and the status is sent to
        // the server asynchronously. A failed send only shows error 27 and leaves the local status
        // as Read.
        for (final MessageInfo message : messages) {
            message.SetMessageStatus(MessageStatus.Read);
            ContactFileManager.MarkMessageAsRead(this, message);
            AsyncAction.run(new IFunc<Object>() {
                public Object Func() throws Exception {
                    try {
                        SeDiDriverClient.Instance.getConnection().sendDataMessageStatus(Integer.toString(message.GetMessageId()), MessageStatus.Read.toString());
                    } catch (Exception e) {
                        ToastHelper.showError(27, e);
                    }
                    return null;
                }
            });
        }
    }


    public MessagesAdapter GetMessageAdapter() {
        // Loads the messages once. m_onlyHeader is cleared even when no stored contact is found.
        // If an exception occurs first, it stays set, and the next call tries again.
        if (m_onlyHeader) {
            try {
                Contact contact = ContactFileManager.GetContact(m_id);
                if (contact != null) {
                    m_messages.clear();
                    for (MessageInfo message : contact.m_messages) {
                        m_messages.add(message);
                        message.SetParentContact(this);
                    }
                }
                m_onlyHeader = false;
            } catch (Exception ex) {
                ToastHelper.showError(26, ex);
            }
        }
        return m_adapter;
    }


    public byte[] GetBytes() throws UnsupportedEncodingException {
        Vector<byte[]> buffer = new Vector<byte[]>();
        buffer.add(BinaryConverter.ToBinary(m_id));
        // GetMessageCount keeps the stored count for a header-only contact, even though no message
        // records follow in that case.
        buffer.add(BinaryConverter.ToBinary(GetMessageCount()));
        buffer.add(BinaryConverter.ToBinary(HasNewMessage()));
        byte[] name = BinaryConverter.ToBinary(m_name);
        buffer.add(BinaryConverter.ToBinary(name.length));
        buffer.add(name);
        for (MessageInfo message : m_messages) {
            byte[] bytes = message.GetBytes();
            buffer.add(BinaryConverter.ToBinary(bytes.length));
            buffer.add(bytes);
        }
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
     * Returns the position of a message's record just after its 4-byte length prefix, or -1 if the
     * message is not in the list. For example, with a 6-byte name the header ends at 19 and the
     * first message starts at 23. If that message is 30 bytes, the second starts at 23 + 30 + 4 =
     * 57.
     */
    public int GetOffsetBytesFromMessage(MessageInfo message) {
        if (m_messages.contains(message)) {
            int contactInfoSize = BinaryConverter.ToBinary(m_name).length + 13;
            int offset = contactInfoSize;
            for (MessageInfo item : m_messages) {
                offset += 4;
                if (item != message)
                    offset += item.GetSize();
                else
                    return offset;
            }
            return offset;
        }
        return -1;
    }


    public void SetName(String name) {
        m_name = name;
    }
}
