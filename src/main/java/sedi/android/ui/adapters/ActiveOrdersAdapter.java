/*
 * Renders the driver's order list from a QueryList snapshot. getView inflates a new row on every
 * call and fills a ViewHolder. It colours the row by whether the order is OrderManager's current
 * one and by its status, and builds a one-line summary from numbered fields of the order text.
 * Orders flagged NotifyDriverOfOrderAssigned, and any row whose binding throws, become an empty
 * View. Rows are registered for the activity's context menu and forward touches to it.
 */
package sedi.android.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.sedi.driver.blackcab.R;

import sedi.android.net.transfer_object.ExternalSystem;
import sedi.android.net.transfer_object.MobileOrderInfo;
import sedi.android.net.transfer_object.OrderStatus;
import sedi.android.net.transfer_object.OrderType;
import sedi.android.orders.OrderManager;
import sedi.android.ui.ThemeSelector;
import sedi.android.utils.Utils;
import sedi.android.utils.linq.QueryList;
import sedi.driverclient.SeDiDriverClient;

public class ActiveOrdersAdapter extends ArrayAdapter<MobileOrderInfo> {
    private final Context m_context;
    /**
     * This is the same list handed to the superclass, and getView and getCount read it directly,
     * so changing it changes what the list shows.
     */
    private final QueryList<MobileOrderInfo> m_orders;

    public ActiveOrdersAdapter(Context context, QueryList<MobileOrderInfo> snapshotOrders) {
        super(context, R.layout.orderlistitem, snapshotOrders);

        m_context = context;
        m_orders = snapshotOrders;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View rowView;

        try {
            MobileOrderInfo order = m_orders.get(position);

            // A flagged order still occupies a position but renders as a blank View.
            if (order.NotifyDriverOfOrderAssigned) {
                rowView = new View(m_context);
            } else {
                LayoutInflater inflater = (LayoutInflater) m_context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                rowView = inflater.inflate(R.layout.orderlistitem, parent, false);

                final ViewHolder holder = new ViewHolder();

                holder.orderIdTextView = (TextView) rowView.findViewById(R.id.OrderIdValue);
                holder.orderIdTextView.setTextSize(ThemeSelector.GetTextSize());

                holder.orderIdCaptionTextView = (TextView) rowView.findViewById(R.id.OrderIDCaption);
                holder.orderIdCaptionTextView.setTextSize(ThemeSelector.GetTextSize());

                holder.orderDetailsTextView = (TextView) rowView.findViewById(R.id.OrderDetailsValue);
                holder.orderDetailsTextView.setTextSize(ThemeSelector.GetTextSize());

                holder.orderTypeTextView = (TextView) rowView.findViewById(R.id.OrderTypeValue);
                holder.orderTypeTextView.setTextSize(ThemeSelector.GetTextSize());

                holder.orderLayout = (LinearLayout) rowView.findViewById(R.id.orderLayout);

                // The tag pairs the holder with the order it shows, so whoever holds the row view
                // can recover both.
                rowView.setTag(new Object[]{holder, order});

                // The current order gets a fixed highlight background and black text on every
                // label, whatever the theme; other orders use ThemeSelector's colours.
                boolean isActiveOrder = order.GetOrderId() == OrderManager.getInstance().getCurrentOrderId();
                int backgroundColor = isActiveOrder ? Color.rgb(0xff, 155, 188) : ThemeSelector.GetBackgroundColor();
                holder.orderLayout.setBackgroundColor(backgroundColor);
                // WaitComplete is checked after the highlight, so its background wins even for the
                // current order.
                if (order.Status == OrderStatus.WaitComplete) {
                    holder.orderLayout.setBackgroundColor(Color.rgb(0x66, 0x66, 0x66));
                }
                holder.orderIdTextView.setText(Integer.toString(order.GetOrderId()));
                int orderIdTextColor = isActiveOrder ? Color.BLACK : ThemeSelector.GetTextColor();
                holder.orderIdTextView.setTextColor(orderIdTextColor);

                String orderText = "";
                // A waiting order starts its text with a moderation notice, using a separate
                // string for one external source system.
                if (order.Status != null && order.Status == OrderStatus.WaitComplete) {
                    if (order.SourceSystem != null && order.SourceSystem == ExternalSystem.YandexTaxi) {
                        orderText = m_context.getString(R.string.OrderWaitYandexModeration);
                    } else {
                        orderText = m_context.getString(R.string.OrderWaitModeration);
                    }
                }
                // Each field from GetTextByKey is appended only when it is longer than one
                // character, so empty or single-character values are dropped. Key 6 is prefixed
                // with an arrow, or replaced by a semicolon when absent. With key 3 "AB", key 6
                // "CD" and nothing else, the text is "AB->CD"; without key 6 it is "AB;".
                if (Utils.GetTextByKey(order.GetOrderText(), 2).length() > 1)
                    orderText += m_context.getString(R.string.Customer_)
                            + Utils.GetTextByKey(order.GetOrderText(), 2) + "-";

                if (Utils.GetTextByKey(order.GetOrderText(), 3).length() > 1)
                    orderText += Utils.GetTextByKey(order.GetOrderText(), 3);

                if (Utils.GetTextByKey(order.GetOrderText(), 4).length() > 1)
                    orderText += Utils.GetTextByKey(order.GetOrderText(), 4);

                if (Utils.GetTextByKey(order.GetOrderText(), 5).length() > 1)
                    orderText += Utils.GetTextByKey(order.GetOrderText(), 5).replace(";", "");

                if (Utils.GetTextByKey(order.GetOrderText(), 6).length() > 1)
                    orderText += "->" + Utils.GetTextByKey(order.GetOrderText(), 6);
                else
                    orderText += ";";

                if (Utils.GetTextByKey(order.GetOrderText(), 7).length() > 1)
                    orderText += Utils.GetTextByKey(order.GetOrderText(), 7);

                if (Utils.GetTextByKey(order.GetOrderText(), 8).length() > 1)
                    orderText += Utils.GetTextByKey(order.GetOrderText(), 8);

                if (Utils.GetTextByKey(order.GetOrderText(), 9).length() > 1)
                    orderText += "(" + Utils.GetTextByKey(order.GetOrderText(), 9) + "); ";

                // The coupon discount is appended with a fixed "p." suffix whenever it is
                // positive.
                if (order.getCouponDiscount() > 0)
                    orderText += m_context.getString(R.string.Coupon_) + order.getCouponDiscount() + "p.";

                if (Utils.GetTextByKey(order.GetOrderText(), 11).length() > 1) {
                    orderText += Utils.GetTextByKey(order.GetOrderText(), 11) + "; ";
                }

                if (Utils.GetTextByKey(order.GetOrderText(), 1).length() > 1) {
                    orderText += Utils.GetTextByKey(order.GetOrderText(), 1) + "; ";
                }
                if (Utils.GetTextByKey(order.GetOrderText(), 13).length() > 1) {
                    orderText += Utils.GetTextByKey(order.GetOrderText(), 13) + "; ";
                }

                holder.orderDetailsTextView.setText(orderText);
                int orderDetailsTextColor = isActiveOrder ? Color.BLACK : ThemeSelector.GetTextColor();
                holder.orderDetailsTextView.setTextColor(orderDetailsTextColor);

                // Any type other than Preliminary is labelled as rush.
                holder.orderTypeTextView.setText(order.GetOrderType() == OrderType.Preliminary
                        ? SeDiDriverClient.Instance.getString(R.string.PremilinaryShort)
                        : SeDiDriverClient.Instance.getString(R.string.Rush));
                int orderTypeTextColor = isActiveOrder ? Color.BLACK : ThemeSelector.GetTextColor();
                holder.orderTypeTextView.setTextColor(orderTypeTextColor);

                int orderIdCaptionTextColor = isActiveOrder ? Color.BLACK : ThemeSelector.GetTextColor();
                holder.orderIdCaptionTextView.setTextColor(orderIdCaptionTextColor);

                // Long presses open the activity's context menu for this row. Touches go to the
                // activity's onTouchEvent, whose return value decides whether the row consumes
                // them.
                SeDiDriverClient.Instance.registerForContextMenu(rowView);
                rowView.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View view, MotionEvent ev) {
                        return SeDiDriverClient.Instance.onTouchEvent(ev);
                    }
                });
            }
        } catch (Exception e) {
            // Any failure, such as a missing view id or a bad position, yields an empty View so
            // the list keeps drawing.
            e.printStackTrace();
            rowView = new View(m_context);
        }

        return rowView;
    }

    /**
     * Counts from the snapshot list itself, so the size matches what getView indexes.
     */
    @Override
    public int getCount() {
        return m_orders.size();
    }

    /**
     * Groups the row's views so they are looked up once per inflated row.
     */
    static class ViewHolder {
        public TextView orderIdTextView;
        public TextView orderIdCaptionTextView;
        public TextView orderDetailsTextView;
        public TextView orderTypeTextView;
        public LinearLayout orderLayout;
    }
}
