/*
 * Adapts the Payment array from the balance history request into list rows. The constructor passes
 * the array to ArrayAdapter, which sets the row count, and copies it into its own QueryList for
 * getView. Each row shows the date, balance before, type, sum and comment, with type and sum in
 * green for a positive sum and red otherwise. A row that fails to build is logged and replaced by
 * an empty View.
 */
package sedi.driverclient.activities.balance_activity;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Arrays;

import ru.sedi.driver.blackcab.R;

import sedi.android.http_server_client.tansfer_objects.Payment;
import sedi.android.utils.LogUtil;
import sedi.android.utils.linq.QueryList;

public class BalanceHistoryAdapter extends ArrayAdapter<Payment> {

    private final QueryList<Payment> mPayments = new QueryList<>();

    private final Context mContext;

    public BalanceHistoryAdapter(Context context, Payment[] payments) {
        super(context, R.layout.list_item_payment_history, payments);
        mContext = context;
        mPayments.addAll(Arrays.asList(payments));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call; convertView is not used.
        View rowView = null;
        try {
            Payment payment = mPayments.get(position);

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.list_item_payment_history, parent, false);

            ViewHolder holder = new ViewHolder();
            holder.tvDateTime = (TextView) rowView.findViewById(R.id.tvDateTime);
            holder.tvBalance = (TextView) rowView.findViewById(R.id.tvBalance);
            holder.tvType = (TextView) rowView.findViewById(R.id.tvType);
            holder.tvSum = (TextView) rowView.findViewById(R.id.tvSum);
            holder.tvComment = (TextView) rowView.findViewById(R.id.tvComment);

            // The tag holds the holder at index 0 and the payment at index 1.
            Object[] tag = new Object[2];
            tag[0] = holder;
            tag[1] = payment;
            rowView.setTag(tag);

            holder.tvDateTime.setText(payment.getDate());
            holder.tvBalance.setText(String.valueOf(payment.getBalanceBefore()));
            holder.tvType.setText(payment.getType());
            holder.tvSum.setText(String.valueOf(payment.getSum()));
            holder.tvComment.setText(payment.getComment());

            // Only a strictly positive sum counts as incoming: 150 is green, while 0 and -40 are
            // red.
            boolean additional = payment.getSum() > 0;

            holder.tvType.setTextColor(additional ? Color.GREEN : Color.RED);
            holder.tvSum.setTextColor(additional ? Color.GREEN : Color.RED);
        } catch (Exception e) {
            LogUtil.log(e);
            // A blank View keeps the list drawable when, for example, a null field or a missing
            // view throws.
            rowView = new View(mContext);
        }
        return rowView;
    }

    static class ViewHolder {
        public TextView tvDateTime;
        public TextView tvBalance;
        public TextView tvType;
        public TextView tvSum;
        public TextView tvComment;
    }
}
