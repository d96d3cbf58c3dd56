/*
 * Shows an array of Parking entries as themed list rows containing only each parking's name. When
 * no recycled row is given, getView inflates parkinglistviewitem, applies the ThemeSelector
 * background and text colours once, and stores a plain ViewHolder as the tag. Recycled rows reuse
 * that holder, and only the name text is rebound.
 */
package sedi.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.sedi.driver.blackcab.R;

import sedi.android.ui.ThemeSelector;

public class ParkingsAdapter extends ArrayAdapter<Parking>
{
	private Context m_context;
    /**
     * Same array that was given to the superclass; position indexes it directly.
     */
    private Parking[] m_parkings;
    
	public ParkingsAdapter(Context context, Parking[] parkings) 
	{
		super(context, R.layout.parkinglistviewitem, parkings);
		
		m_context = context;
		m_parkings = parkings;
	}
	
	static class ViewHolder 
    {
        public TextView parkingNameView;
        public LinearLayout linearLayout;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View rowView = convertView;
		ViewHolder viewHolder;
	    
		if (rowView == null) 
		{
			LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    rowView = inflater.inflate(R.layout.parkinglistviewitem, parent, false);
		    
			viewHolder = new ViewHolder();
			
			viewHolder.linearLayout = (LinearLayout) rowView.findViewById(R.id.linearLayout);
			// Theme colours are applied only when a row is created, so recycled rows keep the
			// colours they were inflated with.
			viewHolder.linearLayout.setBackgroundColor(ThemeSelector.GetBackgroundColor());
				
			viewHolder.parkingNameView = (TextView) rowView.findViewById(R.id.ItemText);
			viewHolder.parkingNameView.setTextColor(ThemeSelector.GetTextColor());

			// Here the tag is the holder itself, not an Object[] as in the message adapters.
			rowView.setTag(viewHolder);
		} 
		else 
		{
			viewHolder = (ViewHolder) rowView.getTag();
		}	

		viewHolder.parkingNameView.setText(m_parkings[position].GetParkingName());

		return rowView;
    }
}
