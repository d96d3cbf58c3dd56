/*
 * Shows one row per contact with a name and a message icon. Rows are reused through a ViewHolder
 * kept in the row tag. The icon is hidden when there are no messages; otherwise it shows a new or
 * read state. Tapping the row, or a new-message icon, switches to the messages page and opens that
 * contact's messages. Touches are forwarded to the SeDiDriverClient activity, and every row is
 * registered for its context menu.
 */
package sedi.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ru.sedi.driver.blackcab.R;

import sedi.android.messaging.Contact;
import sedi.android.ui.MainViewManager;
import sedi.android.ui.PageType;
import sedi.android.ui.ThemeSelector;
import sedi.android.ui.ToastHelper;
import sedi.android.utils.linq.QueryList;
import sedi.driverclient.SeDiDriverClient;

public class ContactsAdapter extends ArrayAdapter<Contact> {
	
	private Context m_context;
	private QueryList<Contact> m_contacts;
	
	public ContactsAdapter(Context context, QueryList<Contact> contacts) {
		super(context, R.layout.list_item_contact, contacts);
		m_context = context;
		m_contacts = contacts;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
        final Contact contact = m_contacts.get(position);

        ViewHolder viewHolder;
        // Inflates only when no recycled row is given; the enlarged text size is therefore set
        // once per row, not on every bind.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) m_context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.list_item_contact, parent, false);
            // configure view holder
            viewHolder = new ViewHolder();
            viewHolder.contactTextView = (TextView) rowView.findViewById(R.id.contactName);
            viewHolder.contactTextView.setTextSize(ThemeSelector.GetTextSize() + 10.0f);
            viewHolder.msgIconView = (ImageView) rowView.findViewById(R.id.nonReadMessage);
            // Index 0 holds the view holder and index 1 the contact bound at inflation. The reuse
            // branch reads only index 0, so index 1 keeps that first contact.
            rowView.setTag(new Object[] { viewHolder, contact });
        } else {
            // reuse the view holder of a recycled view
            viewHolder = (ViewHolder) ((Object[]) rowView.getTag())[0];
        }
        // set content
        viewHolder.contactTextView.setText(contact.GetName());
        viewHolder.contactTextView.setTextColor(ThemeSelector.GetTextColor());
        rowView.setBackgroundColor(ThemeSelector.GetBackgroundColor());

        // A count of zero or less makes the icon invisible but keeps its space in the layout.
        if (contact.GetMessageCount() <= 0) {
            viewHolder.msgIconView.setVisibility(View.INVISIBLE);
        }
        else
        {
	        // A new message gets a clickable icon that opens the messages. For read messages the
	        // listener is removed and the icon made non-clickable.
	        if (contact.HasNewMessage()) {
	            viewHolder.msgIconView.setVisibility(View.VISIBLE);
	            viewHolder.msgIconView.setBackgroundResource(R.drawable.newmessage);
	            viewHolder.msgIconView.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                    try {
	                    	MainViewManager.GetInstance().ShowPage(PageType.MessagesPage);
	                        MainViewManager.GetInstance().showMessagesPage(contact);
	                    } catch (Exception ex) {
	                    	ToastHelper.showError(126, ex);
	                    }
	                }
	            });
	        } else {
	            viewHolder.msgIconView.setVisibility(View.VISIBLE);
	            viewHolder.msgIconView.setBackgroundResource(R.drawable.readmessage);
	            viewHolder.msgIconView.setOnClickListener(null);
	            viewHolder.msgIconView.setClickable(false);
	        }
        }
        // Rebound on every call so a recycled row opens the contact now at this position. The page
        // switch comes before showing the contact's messages, as in the icon tap.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	MainViewManager.GetInstance().ShowPage(PageType.MessagesPage);
                MainViewManager.GetInstance().showMessagesPage(contact);
            }
        });

        //register for context menu
        SeDiDriverClient.Instance.registerForContextMenu(rowView);

        // Returning the activity's result lets the activity decide whether the row consumes the
        // touch.
        rowView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //pass touch events on to the activity
                return SeDiDriverClient.Instance.onTouchEvent(event);
            }
        });

        return rowView;
	}

    static class ViewHolder {
        public TextView contactTextView;
        public ImageView msgIconView;
    }

}
