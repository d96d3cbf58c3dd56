/*
 * Binds each message receiver to a list row that shows its name and a status icon picked from its
 * status text. getView reuses a recycled row when one is given, reading the view holder from slot
 * 0 of the Object[] tag set when the row was inflated; otherwise it inflates receiverlistitem and
 * builds that tag. The same QueryList backs both this class and the ArrayAdapter superclass, so
 * position indexes both alike. Any exception during binding is shown as an error toast, and an
 * empty View is returned in place of the row.
 */
package sedi.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ru.sedi.driver.blackcab.R;

import sedi.android.messaging.MessageReceiver;
import sedi.android.ui.ThemeSelector;
import sedi.android.ui.ToastHelper;
import sedi.android.utils.linq.QueryList;

public class MessageReciverAdapter extends ArrayAdapter<MessageReceiver> 
{
	/**
	 * Same list that was handed to the superclass; getView reads from it directly by position.
	 */
	QueryList<MessageReceiver> m_messageReceivers;
	Context m_context;
	
	public MessageReciverAdapter(Context context, QueryList<MessageReceiver> objects) 
	{
		super(context, R.layout.receiverlistitem, objects);
		m_messageReceivers = objects;
		m_context = context;
	}
	
    /**
     * Caches the row's child views so that recycled rows skip findViewById.
     */
    static class ViewHolder 
    {
        TextView reciverName;
        ImageView reciverStatus;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		try
		{
			View rowView = convertView;
			MessageReceiver reciver = m_messageReceivers.get(position);
			ViewHolder viewHolder;
			
			if (rowView == null)
			{
				LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.receiverlistitem, parent, false);
				
				viewHolder = new ViewHolder();
				viewHolder.reciverName = (TextView)rowView.findViewById(R.id.ReceiverName);
				viewHolder.reciverStatus = (ImageView)rowView.findViewById(R.id.StatusImage);
				
				// The tag is an Object[] whose slot 0 must be the ViewHolder, because the recycled
				// branch casts slot 0; changing this layout breaks reuse.
				rowView.setTag(new Object[]{viewHolder, reciver});
			}
			else
			{
				// A recycled row keeps its holder, and the name, colour, icon and visibility below
				// are reset for the new receiver on every call.
				viewHolder = (ViewHolder)((Object[])convertView.getTag())[0];
			}
			
			viewHolder.reciverName.setText(reciver.getReceiverName());
			viewHolder.reciverName.setTextColor(ThemeSelector.GetTextColor());
			String reciverStatusString = reciver.getReceiverStatus();
			int reciverStatusImage = 0;
			
			// Matching ignores case, so "work" and "WORK" both map to the work icon, and any other
			// string falls to the generic dispatcher icon; a null status throws here and is
			// handled by the catch.
			if (reciverStatusString.equalsIgnoreCase("NotWork"))
				reciverStatusImage = R.drawable.dispatchernotwork;
			else if (reciverStatusString.equalsIgnoreCase("Work"))
				reciverStatusImage = R.drawable.dispatcherwork;
			else if (reciverStatusString.equalsIgnoreCase("IncomingCall"))
				reciverStatusImage = R.drawable.dispatcherincomingcall;
			else if (reciverStatusString.equalsIgnoreCase("OutgoingCall"))
				reciverStatusImage = R.drawable.dispatcheroutgoingcall;
			else if (reciverStatusString.equalsIgnoreCase("Pause"))
				reciverStatusImage = R.drawable.dispatcherpause;
			else
				reciverStatusImage = R.drawable.dispatcher;
			
			if (reciverStatusImage != 0)
				viewHolder.reciverStatus.setImageResource(reciverStatusImage);
			
			// Drivers hide the icon with INVISIBLE rather than GONE, so the icon's space is still
			// reserved in the layout.
			if (reciver.getIsDriver())
				viewHolder.reciverStatus.setVisibility(View.INVISIBLE);
			else
				viewHolder.reciverStatus.setVisibility(View.VISIBLE);
			
			return rowView;
		}
		catch (Exception e)
		{
			// The exception is shown through ToastHelper instead of propagating, and a blank View
			// stands in for the row.
			ToastHelper.showError(127, e);
			return new View(getContext());
		}	
	}
}
