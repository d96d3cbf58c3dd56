/*
 * Renders chat messages as rows, laying out incoming and outgoing messages differently. getView
 * reuses the ViewHolder from slot 0 of a recycled row's Object[] tag, or inflates messagelistitem
 * and builds a new holder. It then rebinds the sender name, the HTML-parsed body, the formatted
 * date, the margins and the bubble background for the current message. Each returned row is
 * registered for the context menu of the SeDiDriverClient instance.
 */
package sedi.android.ui.adapters;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.sedi.driver.blackcab.R;

import sedi.android.messaging.MessageInfo;
import sedi.android.utils.linq.QueryList;
import sedi.driverclient.SeDiDriverClient;

public class MessagesAdapter extends ArrayAdapter<MessageInfo> 
{
	private Context m_context;
    private QueryList<MessageInfo> m_messages;
    
	public MessagesAdapter(Context context, QueryList<MessageInfo> messages) 
	{
		super(context, R.layout.messagelistitem, messages);
		
		m_context = context;
		m_messages = messages;
	}
	
	static class ViewHolder 
    {
        public TextView tvContactName;
        public TextView tvText;
        public TextView tvDate;
        public LinearLayout llBackground;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View rowView = convertView;
		MessageInfo message = m_messages.get(position);
		ViewHolder viewHolder;
	    
		if (rowView == null) 
		{
			LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    rowView = inflater.inflate(R.layout.messagelistitem, parent, false);
		    
			viewHolder = new ViewHolder();
			viewHolder.tvContactName = (TextView)rowView.findViewById(R.id.tvContactName);
			viewHolder.tvDate = (TextView)rowView.findViewById(R.id.tvDate);
			viewHolder.tvText = (TextView)rowView.findViewById(R.id.tvText);
			// Set once when the row is inflated and kept on reuse, so links in the HTML body stay
			// clickable.
			viewHolder.tvText.setMovementMethod(LinkMovementMethod.getInstance());
			viewHolder.llBackground = (LinearLayout)rowView.findViewById(R.id.llBackground);
			
			rowView.setTag(new Object[]{viewHolder, message});
		} 
		else 
		{
			viewHolder = (ViewHolder)((Object[])rowView.getTag())[0];
		}

		// Only incoming messages show the contact's name; outgoing ones hide the view with GONE,
		// so it takes no space.
		if (message.IsIncoming()) 
		{
			viewHolder.tvContactName.setText(message.getContact().GetName());
			viewHolder.tvContactName.setVisibility(View.VISIBLE);
		}
		else
			viewHolder.tvContactName.setVisibility(View.GONE);
			
		// The text is parsed as HTML, so markup such as <b> renders as styling instead of
		// appearing literally.
		viewHolder.tvText.setText(Html.fromHtml(message.GetMessageText()));
		// The pattern gives a two-digit day and month, a four-digit year and 24-hour time.
		viewHolder.tvDate.setText(message.GetMessageDate().toString("dd.MM.yyyy HH:mm"));
		
		// New params are built on every bind, so a recycled row never keeps the other direction's
		// margin. Incoming bubbles leave 50 px on the right and outgoing ones 50 px on the left,
		// which pushes them to opposite sides.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);		
		if (message.IsIncoming())
			layoutParams.setMargins(0, 0, 50, 0);
		else
			layoutParams.setMargins(50, 0, 0, 0);
			
		viewHolder.llBackground.setLayoutParams(layoutParams);
		viewHolder.llBackground.setBackgroundResource(message.IsIncoming() ? R.drawable.chat_element_other : R.drawable.chat_element_my);
		
		// Registration runs on every bind, including for recycled rows.
		SeDiDriverClient.Instance.registerForContextMenu(rowView);
		
		return rowView;
    }
}
