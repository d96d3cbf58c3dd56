/*
 * Keeps one shared registry of contacts in a QueryList that ContactsAdapter displays directly.
 * InitializeAdapter must run first: it creates the adapter and stores the context that every added
 * contact later receives through SetContext. Contacts are unique by id, and adding an id that is
 * already present does nothing. GetAdapter merges the stored contacts from ContactFileManager into
 * the list once. The selected contact is held here so that Contact.AddMessage can mark messages
 * read while that contact's page is open.
 */
package sedi.android.messaging;

import android.content.Context;
import android.widget.RelativeLayout;

import ru.sedi.driver.blackcab.R;

import sedi.android.AppContext;
import sedi.android.save_data_helpers.ContactFileManager;
import sedi.android.ui.MainViewManager;
import sedi.android.ui.PageType;
import sedi.android.ui.ThemeSelector;
import sedi.android.ui.ToastHelper;
import sedi.android.ui.adapters.ContactsAdapter;
import sedi.android.utils.linq.IWhere;
import sedi.android.utils.linq.QueryList;
import sedi.driverclient.SeDiDriverClient;

public class ContactManager {

    private static final ContactManager m_instance = new ContactManager();

    @SuppressWarnings("unchecked")
    private final QueryList<Contact> m_contactList = new QueryList<Contact>();
    private ContactsAdapter m_adapter;
    private Context m_context;
    private boolean m_contactIsLoaded;

    private Contact m_selectedContact;

    public static ContactManager GetInstance() {
        return m_instance;
    }

    private ContactManager() {
    }


    /**
     * Header-only contacts answer from their stored flag, so this check does not load any
     * messages.
     */
    public boolean AnyContactHasNewMessage() {
        return m_contactList.Contains(new IWhere<Contact>() {
            public boolean Condition(Contact item) {
                return item.HasNewMessage();
            }
        });
    }


    @SuppressWarnings("unchecked")
    public void InitializeAdapter(Context context) {
        m_adapter = new ContactsAdapter(context, m_contactList);
        m_context = context;
    }


    public ContactsAdapter GetAdapter() {
        // The loaded flag is set only after a successful read, so a failed load is retried on the
        // next call.
        if (!m_contactIsLoaded) {
            try {
                Contact[] contacts = ContactFileManager.GetAllContacts(true);
                for (final Contact contact : contacts) {
                    // Contacts already added in memory take precedence over file entries with the
                    // same id.
                    if (!m_contactList.Contains(new IWhere<Contact>() {
                        public boolean Condition(Contact item) {
                            return item.GetId() == contact.GetId();
                        }
                    })) {
                        contact.SetContext(m_context);
                        m_contactList.add(contact);
                    }
                }
                m_contactIsLoaded = true;
            } catch (Exception e) {
                ToastHelper.showError(29, e);
            }
        }
        return m_adapter;
    }


    public void AddContact(int id, String name) {
        AddContact(new Contact(id, name));
    }


    public void AddContact(final Contact contact) {
        if (!m_contactList.Contains(new IWhere<Contact>() {
            public boolean Condition(Contact item) {
                return item.GetId() == contact.GetId();
            }
        })) {
            contact.SetContext(m_context);
            // Id -1 is given the localized Server name whatever name was passed in.
            if (contact.GetId() == -1) {
                contact.SetName(AppContext.getInstance().getString(R.string.Server));
            }
            // The contact is added to memory before it is persisted, so a file error leaves it
            // listed but not stored.
            m_contactList.add(contact);
            try {
                ContactFileManager.AddContact(contact);
            } catch (Exception ex) {
                ToastHelper.showError(28, ex);
            }
        }
    }


    public void RemoveContact(final Integer id) {
        Contact contact = m_contactList.FirstOrDefault(new IWhere<Contact>() {
            public boolean Condition(Contact item) {
                // Comparing the int with the Integer unboxes it, so a null id throws a
                // NullPointerException here.
                return item.GetId() == id;
            }
        });
        if (contact != null) {
            // Clearing first rewrites the contact's file entry; the RemoveContact call below then
            // deletes it.
            contact.ClearMessages();
            m_contactList.remove(contact);
            try {
                ContactFileManager.RemoveContact(contact);
            } catch (Exception e) {
                ToastHelper.showError(30, e);
            }
            MainViewManager.GetInstance().ShowPage(PageType.ContactPage);
        }
    }


    public Contact GetContactById(final int contactId) {
        return m_contactList.FirstOrDefault(new IWhere<Contact>() {
            public boolean Condition(Contact item) {
                return item.GetId() == contactId;
            }
        });
    }


    public Contact GetSelectedContact() {
        return m_selectedContact;
    }


    public void SetSelectedContact(Contact contact) {
        m_selectedContact = contact;
    }


    public void ClearSelectedContact() {
        m_selectedContact = null;
    }


    /**
     * Flashes the message button when at least one contact has an unread message.
     */
    public void hasNotReadMessage() {
        if (AnyContactHasNewMessage()) {
            RelativeLayout button = (RelativeLayout) SeDiDriverClient.Instance.findViewById(R.id.rlMessageButton);
            ThemeSelector.GetInstance().FlashingButton(button);
        }
    }
}
