/*
 * Shows a list of StatusInfo entries, each row an optional image and a caption, and restyles every
 * bound row for the current day or night mode through ThemeSelector. Errors while binding a row
 * are reported through ToastHelper and do not escape getView.
 */
package sedi.android.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import ru.sedi.driver.blackcab.R;

import sedi.driverclient.SeDiDriverClient;

public class StatusItemDataAdapter extends ArrayAdapter<StatusInfo> {
	private int viewResourceId;

	public StatusItemDataAdapter(Context context, int resource,
			List<StatusInfo> objects) {
		super(context, resource, objects);

		viewResourceId = resource;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A new row is a bare LinearLayout with the resource inflated into it as children, so
			// the returned view is this wrapper and not the layout's own root.
			convertView = new LinearLayout(getContext());

			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			vi.inflate(viewResourceId, (ViewGroup) convertView, true);
		}
		try {
			ImageView statusImage = (ImageView) convertView.findViewById(R.id.statusImage);
			TextView statusText = (TextView) convertView.findViewById(R.id.statusCaption);
			
			final StatusInfo statusInfo = getItem(position);
			
			if (statusInfo != null) {
				if (statusImage != null) {
					// An image id of -1 clears the drawable, so a recycled row does not keep the
					// picture of the status it showed before.
					if (statusInfo.getStatusImage() == -1) {
						statusImage.setImageDrawable(null);
					} else {
						statusImage.setImageResource(statusInfo.getStatusImage());
					}
				}
				if (statusText != null) {
					statusText.setText(statusInfo.getStatusText());
				}

				// This runs inside the try, so a theming failure is reported with the error code
				// like any other binding error.
				ThemeSelector.GetInstance().StatusListId(convertView, SeDiDriverClient.Instance.NightMode());
			}
		} catch (Exception e) {
			ToastHelper.showError(123, e);
		}
		return convertView;
	}
}
