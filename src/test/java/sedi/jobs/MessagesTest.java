package sedi.jobs;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import ru.sedi.driver.blackcab.R;
import sedi.AppTestBase;
import sedi.android.messaging.Contact;
import sedi.android.messaging.MessageStatus;
import sedi.android.save_data_helpers.ContactFileManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Find and add a contact, write to it and to the dispatcher, receive, keep on disk, delete. */
public class MessagesTest extends AppTestBase {
    @Test
    public void findWriteReceiveKeepAndDeleteAContact() throws Exception {
        signIn();
        View messages = app.findViewById(R.id.rlMessageButton);
        click(messages);
        click(messages);
        choose(R.string.AddContact);
        Dialog find = shown(R.id.etResivedName);
        type(find.findViewById(R.id.etResivedName), "an");
        click(find.findViewById(R.id.btnSearchRacived));
        waitFor("the short-text warning", () -> onScreen().contains(app.getString(R.string.msg_ShortContactName)));
        dialog().dismiss();
        assertTrue(find.isShowing());
        type(find.findViewById(R.id.etResivedName), "anna");
        click(find.findViewById(R.id.btnSearchRacived));
        ListView receivers = (ListView) shown(R.id.rf_lvResivers).findViewById(R.id.rf_lvResivers);
        waitFor("Anna alone in the receivers", () -> receivers.getAdapter().getCount() == 1);
        pick(receivers, 0);

        // the contact's page: write through its bar
        waitFor("the write bar", () -> app.findViewById(R.id.messageWriteLayout).getVisibility() == View.VISIBLE);
        assertTrue("the hint reads on the bar", ColorUtils.calculateContrast(((EditText) app.findViewById(R.id.messageInput)).getCurrentHintTextColor(),
                ((ColorDrawable) app.findViewById(R.id.messageWriteLayout).getBackground()).getColor()) > 3);
        type(app.findViewById(R.id.messageInput), "On my way");
        click(app.findViewById(R.id.ibtnSend));
        waitFor("the message at the server", () -> server.describe().contains("from 1 to 101 Sent: On my way"));

        // back to the contacts, write to the dispatchers' role
        click(messages);
        choose(R.string.ShowContacts);
        click(messages);
        choose(R.string.WriteMessageForDispatcher);
        Dialog write = shown(R.id.etMessage);
        type(write.findViewById(R.id.etMessage), "Need a break");
        click(write.findViewById(R.id.btnSend));
        waitFor("the role message at the server", () -> server.describe().contains("to -2 Sent: [LocalDispatcher] Need a break"));

        // a message from the dispatcher while the app is in the background
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(app);
        server.sendChatMessage(1, "Come to the office");
        waitFor("the status reported back", () -> server.describe().contains("from 101 to 1 Received: Come to the office"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("the notification", () -> shadowOf(shadowOf(notifications).getNotification(1)).getContentText().toString().equals("Come to the office"));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(app);

        // the files a restart reads back: the contact, and its history in order
        Contact[] stored = ContactFileManager.GetAllContacts(true);
        assertEquals(1, stored.length);
        assertEquals("Dispatcher Anna", stored[0].GetName());
        assertEquals(2, stored[0].GetMessageCount());
        Contact history = ContactFileManager.GetContact(101);
        assertEquals("On my way", history.GetMessages()[0].GetMessageText());
        assertEquals("Come to the office", history.GetMessages()[1].GetMessageText());
        assertTrue(history.HasNewMessage());

        // reading the history marks it read, at the server and in the file
        ListView list = (ListView) app.findViewById(R.id.mainFormListView);
        waitFor("the contact row", () -> list.getChildCount() == 1);
        click(list.getChildAt(0));
        waitFor("the read status at the server", () -> server.describe().contains("from 101 to 1 Read: Come to the office"));
        history = ContactFileManager.GetContact(101);
        assertFalse(history.HasNewMessage());
        assertEquals(MessageStatus.Read, history.GetMessages()[1].GetMessageStatus());

        // remove all messages from a message's context menu, then the contact from its row's
        waitFor("the message rows", () -> list.getChildCount() == 2);
        assertTrue(list.getChildAt(1).performLongClick());
        choose(R.string.RemoveAllMessages);
        clickOk();
        waitFor("the history emptied", () -> ContactFileManager.GetContact(101).GetMessageCount() == 0);
        click(messages);
        choose(R.string.ShowContacts);
        waitFor("the contact row", () -> list.getChildCount() == 1 && list.getAdapter().getItem(0) instanceof Contact);
        assertTrue(list.getChildAt(0).performLongClick());
        choose(R.string.RemoveContact);
        clickOk();
        waitFor("the contact gone", () -> list.getAdapter().getCount() == 0);
        assertNull(ContactFileManager.GetContact(101));
        assertEquals(0, ContactFileManager.GetAllContacts(true).length);
    }

    /** The showing dialog, newest first, that has the view. */
    private static Dialog shown(int viewId) throws Exception {
        return waitFor("a dialog with view " + viewId, () -> {
            java.util.List<Dialog> all = ShadowDialog.getShownDialogs();
            for (int i = all.size() - 1; i >= 0; i--)
                if (all.get(i).isShowing() && all.get(i).findViewById(viewId) != null)
                    return all.get(i);
            return null;
        });
    }

    /** Picks the item with the text in the list of the dialog on top (menus, context menus). */
    private void choose(int text) throws Exception {
        String wanted = app.getString(text);
        ListView items = waitFor("a list with " + wanted, () -> findList(dialog().getWindow().getDecorView(), wanted));
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (String.valueOf(items.getAdapter().getItem(i)).equals(wanted)) {
                pick(items, i);
                return;
            }
    }

    private static ListView findList(View view, String item) {
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
                if (String.valueOf(list.getAdapter().getItem(i)).equals(item))
                    return list;
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i), item);
                if (found != null)
                    return found;
            }
        return null;
    }

    private static void clickOk() throws Exception {
        AlertDialog box = waitFor("a question", () -> dialog() instanceof AlertDialog ? (AlertDialog) dialog() : null);
        click(box.getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(box.isShowing());
    }
}
