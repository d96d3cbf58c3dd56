/*
 * Binds one bill to each list row. Each call inflates a new row and fills it from the bill at that
 * position: id, date, name and status, payee purse, payer phone, sum, expiry and comment. It also
 * decides whether to offer a pay button. Bills are read from mBills by position, while the
 * ArrayAdapter base gets the same array and supplies the row count. Tapping the pay button passes
 * the bill's pay URL to openBrowserForPay, which opens it with a view intent.
 */
package sedi.android.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import ru.sedi.driver.blackcab.R;

import sedi.android.http_server_client.tansfer_objects.Bills;
import sedi.android.http_server_client.tansfer_objects.Payer;
import sedi.android.objects.Driver;
import sedi.android.ui.AlertMessage;
import sedi.android.utils.LogUtil;
import sedi.android.utils.linq.QueryList;

public class BillsHistoryAdapter extends ArrayAdapter<Bills>{
	
    /**
     * Holds the row's widgets; here it is filled fresh on every getView call and never stored on
     * the row as a tag.
     */
    private static class ViewHolder {
        public TextView tvId;
        public TextView tvDateTime;
        public TextView tvSystemAndStatus;
        public TextView tvPayeePhone;
        public TextView tvPayerPhone;
        public TextView tvSum;
        public TextView tvDateTimeLife;
        public TextView tvComment;
        public Button btnPay;
    }
	
	private Context mContext;
    private QueryList<Bills> mBills = new QueryList<Bills>();
	
	public BillsHistoryAdapter(Context context, Bills[] bills)
	{
		super(context,  R.layout.list_item_bills_history, bills);
        mContext = context;
        // Replaces the empty default list with one built from the constructor's array; getView
        // indexes this list, so it must hold the same items in the same order as the base adapter.
        mBills  = new QueryList<Bills>(bills);
	}
    
	@Override
    public View getView(int position, View rowView, ViewGroup parent) {
        try {
        	final Bills bills = mBills.get(position);
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call, so the recycled rowView argument is overwritten
            // and not reused.
            rowView = inflater.inflate(R.layout.list_item_bills_history, parent,
                    false);
            // configure view holder
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.tvId = (TextView) rowView.findViewById(R.id.tvId);
            viewHolder.tvDateTime = (TextView) rowView.findViewById(R.id.tvDateTime);
            viewHolder.tvSystemAndStatus = (TextView) rowView.findViewById(R.id.tvSystemAndStatus);
            viewHolder.tvPayeePhone = (TextView) rowView.findViewById(R.id.tvPayeePhone);
            viewHolder.tvPayerPhone = (TextView) rowView.findViewById(R.id.tvPayerPhone);
            viewHolder.tvSum = (TextView) rowView.findViewById(R.id.tvSum);
            viewHolder.tvDateTimeLife = (TextView) rowView.findViewById(R.id.tvDateTimeLife);
            viewHolder.tvComment = (TextView) rowView.findViewById(R.id.tvComment);
            viewHolder.btnPay = (Button)rowView.findViewById(R.id.btnPay);
           
            viewHolder.tvId.setText(bills.getId());
            viewHolder.tvDateTime.setText(bills.getDate());
            viewHolder.tvSystemAndStatus.setText(String.format("%s - счет %s", 
            		bills.getFormattedName(mContext), 
            		bills.getStatus().getName()));
            
    		// The payer line defaults to the driver's first phone and is replaced only when the
    		// bill has a payer whose phone is non-empty.
    		String payerPhoneInfo = Driver.getInstance().getFirstPhone();
	        Payer payer = bills.getPayer();
	        if (payer != null)
	        	if (!TextUtils.isEmpty(payer.getPhone()))
	        		payerPhoneInfo = payer.getPhone();
	        
            viewHolder.tvPayeePhone.setText(String.format("Получатель: %s", bills.getPayeePurse()));
            viewHolder.tvPayerPhone.setText(String.format("Плательщик: %s", payerPhoneInfo));
            // %d accepts only an integral sum; any format error falls into the catch below and
            // yields a blank row.
            viewHolder.tvSum.setText(String.format("Сумма %d руб.", bills.getSum()));
            
            viewHolder.tvDateTimeLife.setText("Действителен до: " + bills.getDateLife());
            viewHolder.tvComment.setText(bills.getComment());
            
            // Payment is offered only when a pay URL exists and the expiry date is not before the
            // current time in milliseconds. In that case the expiry line turns red and the button
            // opens the URL; otherwise the button is removed from the layout and the expiry text
            // is white.
            if (!TextUtils.isEmpty(bills.getPayUrl()) && !bills.getDateLifeDate().isBefore(System.currentTimeMillis())) {
	            viewHolder.tvDateTimeLife.setTextColor(ContextCompat.getColor(mContext, R.color.Red));
	            viewHolder.btnPay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						openBrowserForPay(bills.getPayUrl());
					}
				});
	            viewHolder.btnPay.setVisibility(View.VISIBLE);
            } else {
            	viewHolder.btnPay.setVisibility(View.GONE);
            	viewHolder.tvDateTimeLife.setTextColor(Color.WHITE);
            }
            
        } catch (Exception e) {
            LogUtil.log(e);
            // Any failure while binding is logged, and an empty View stands in for the row so the
            // list can still draw.
            rowView = new View(mContext);
        }
        return rowView;

    }

    /**
     * Opens the URL in whichever activity handles ACTION_VIEW. If parsing or starting fails (for
     * example when nothing handles it), the error is logged and its message shown in an alert
     * instead of being thrown.
     */
    private void openBrowserForPay(String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			mContext.startActivity(intent);
		} catch (Exception ex) {
			LogUtil.log(ex);
			AlertMessage.show(mContext, ex.getMessage());
		}
	}    
}
