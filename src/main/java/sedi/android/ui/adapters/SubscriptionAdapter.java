/*
 * Lists a driver's order subscriptions, showing only those that are turned on and opening an
 * editor screen when a row is tapped. getView inflates a fresh row on every call without using
 * convertView, and returns an empty View for subscriptions that are off. For active rows it fills
 * a description, an address line and a cost line from format resources. It also registers the row
 * for the context menu when the host is SubscriptionListActivity. A click calls ShowSubscription,
 * which picks the Rush or Prelim activity by type and passes SubscriptionId as the "id" extra.
 */
package sedi.android.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.sedi.driver.blackcab.R;

import sedi.android.subscription.DriverSubscriptionForOrderType;
import sedi.android.subscription.MobileDriverSubscriptionForOrder;
import sedi.android.ui.ThemeSelector;
import sedi.android.ui.ToastHelper;
import sedi.android.utils.linq.QueryList;
import sedi.driverclient.SeDiDriverClient;
import sedi.driverclient.activities.subscription_activity.SubscriptionListActivity;
import sedi.driverclient.activities.subscription_activity.SubscriptionPrelimActivity;
import sedi.driverclient.activities.subscription_activity.SubscriptionRushActivity;

public class SubscriptionAdapter extends ArrayAdapter<MobileDriverSubscriptionForOrder>
{
	private Context m_context;
	private QueryList<MobileDriverSubscriptionForOrder> m_subscription;
	
	public SubscriptionAdapter(Context context, QueryList<MobileDriverSubscriptionForOrder> objects) 
	{
		super(context, R.layout.subscription_list_item, objects);
		
		m_context = context;
		m_subscription = objects;
	}
	
	static class ViewHolder 
    {
        public TextView tvDescription;
        public TextView tvAddress;
        public TextView tvInfo;
        public LinearLayout llBackground;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		final MobileDriverSubscriptionForOrder subscription = m_subscription.get(position);
		
		View rowView;
		// A turned-off subscription still holds a list position, but it gets a bare View with no
		// content, so nothing visible is drawn for it.
		if (!subscription.TurnedOn)
		{
			rowView = new View(m_context);
		}
		else
		{
			LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    rowView = inflater.inflate(R.layout.subscription_list_item, parent, false);
		    
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.tvDescription = (TextView)rowView.findViewById(R.id.tvDescription);
			viewHolder.tvDescription.setTextColor(ThemeSelector.GetTextColor());
			viewHolder.tvDescription.setTextSize(ThemeSelector.GetTextSize() + 3);
			
			viewHolder.tvAddress = (TextView)rowView.findViewById(R.id.tvAddress);
			viewHolder.tvAddress.setTextColor(ThemeSelector.GetTextColor());
			viewHolder.tvAddress.setTextSize(ThemeSelector.GetTextSize());
			
			viewHolder.tvInfo = (TextView)rowView.findViewById(R.id.tvInfo);
			viewHolder.tvInfo.setTextColor(ThemeSelector.GetTextColor());
			viewHolder.tvInfo.setTextSize(ThemeSelector.GetTextSize());
			
			viewHolder.llBackground = (LinearLayout)rowView.findViewById(R.id.llBackground);
			// The Prelim background is the default; Rush rows replace it below.
			viewHolder.llBackground.setBackgroundColor(ThemeSelector.GetInstance().SubscriptionPrelimBackground());
			
			rowView.setTag(new Object[]{viewHolder, subscription});
			// Context-menu registration depends on the host activity; rows shown in any other host
			// get no context menu from this adapter.
			if (parent.getContext() instanceof SubscriptionListActivity)
				((SubscriptionListActivity) parent.getContext()).registerForContextMenu(rowView);
		
			// Rush rows format MinutesToOrder into the SubscriptionTimeFormat resource; other
			// types show the window as TimeFrom - TimeTo, for example "08:00 - 10:00".
			if (subscription.Type == DriverSubscriptionForOrderType.Rush)
			{
				if (subscription.TurnedOn)
					viewHolder.llBackground.setBackgroundColor(ThemeSelector.GetInstance().SubscriptionRushTurnedOnBackground());
				
				viewHolder.tvDescription.setText(String.format(m_context.getString(R.string.SubscriptionTimeFormat), subscription.MinutesToOrder));
			}
			else
			{
				viewHolder.tvDescription.setText(String.format("%s - %s", subscription.TimeFrom, subscription.TimeTo));
			}
			
			// Nulls are replaced by empty strings on the subscription object itself, so the length
			// checks below cannot throw and the change stays in the list.
			if (subscription.AddressStringTo == null)
				subscription.AddressStringTo = "";
				
			if (subscription.AddressString == null)
				subscription.AddressString = "";
			
			// An address of five characters or fewer counts as unset: "" or "Home" shows the
			// CurrentPlace text, while a longer one shows the address and its radius, such as
			// "Main Street 10 (500)". The destination follows the same rule with AnyPlace and
			// DestinationPointRadius.
			String fromSubstring = subscription.AddressString.length() <= 5 
				? m_context.getString(R.string.CurrentPlace) 
				: String.format("%s (%s)", subscription.AddressString, subscription.Radius);
				
			String toSubstring = subscription.AddressStringTo.length() <= 5 
					? m_context.getString(R.string.AnyPlace) 
					: String.format("%s (%s)", subscription.AddressStringTo, subscription.DestinationPointRadius);
				
			// The address and cost lines both go through Html.fromHtml, so their format resources
			// may carry markup.
			viewHolder.tvAddress.setText(Html.fromHtml(String.format(m_context.getString(R.string.SubscriptionFromToFormat), 
				fromSubstring, toSubstring)));
			
			viewHolder.tvInfo.setText(Html.fromHtml(String.format(m_context.getString(R.string.SubscritptionCostFormat), subscription.KilometerCost, subscription.MinuteCost)));
			
			// The listener captures the final subscription, so each tap opens the item this row
			// was built for.
			rowView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					ShowSubscription(subscription);
				}
			});
		}   
		
		return rowView;
    }
	
	/**
	 * Builds the intent with the SeDiDriverClient instance as context rather than m_context.
	 * Failures while building or starting the intent are shown as an error toast instead of
	 * propagating.
	 */
	private void ShowSubscription(MobileDriverSubscriptionForOrder subscription)
	{
		try
		{
			Intent newActivity;
			
			if (subscription.Type == DriverSubscriptionForOrderType.Rush)
				newActivity = new  Intent(SeDiDriverClient.Instance, SubscriptionRushActivity.class);
			else
				newActivity = new  Intent(SeDiDriverClient.Instance, SubscriptionPrelimActivity.class);
				
			newActivity.putExtra("id", subscription.SubscriptionId);	
			SeDiDriverClient.Instance.startActivity(newActivity);
		}
		catch (Exception e)
		{	
	        ToastHelper.ShowError(128, e.toString());
		}
	}
}
