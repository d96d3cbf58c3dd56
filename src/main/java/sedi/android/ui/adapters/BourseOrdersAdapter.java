/*
 * Turns each order-exchange entry into a list row. The row shows date or time, route, payment
 * type, distance and cost, a notice line, an optional auction panel with a bet button, and colors
 * chosen by SetColor. Most text comes from numbered keys of the order's offer message, read
 * through Utils.GetTextByKey and stripped of ';'. getView inflates a new row on every call and
 * stores the holder and order in the row tag. It wires touch forwarding, a tap that opens the full
 * order form, and context-menu registration on the SeDiDriverClient activity. Binding errors are
 * logged and never thrown to the list.
 */
package sedi.android.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.sedi.driver.blackcab.R;

import sedi.android.bourse.BourseOrderInfo;
import sedi.android.net.transfer_object.OrderType;
import sedi.android.ui.ThemeSelector;
import sedi.android.ui.ToastHelper;
import sedi.android.utils.DateHelper;
import sedi.android.utils.LogUtil;
import sedi.android.utils.Utils;
import sedi.android.utils.linq.QueryList;
import sedi.configuration.Prefs;
import sedi.driverclient.AuctionBetForm;
import sedi.driverclient.OrderFullInformationForm;
import sedi.driverclient.SeDiDriverClient;

public class BourseOrdersAdapter extends ArrayAdapter<BourseOrderInfo> {

	private Context m_context;
	private QueryList<BourseOrderInfo> m_orders;

	public BourseOrdersAdapter(Context context, QueryList<BourseOrderInfo> orders) {
		super(context, R.layout.list_item_bource_order, orders);
		m_context = context;
		// m_orders is the same list reference handed to the base adapter, so getView's positions
		// and the adapter's count come from one list.
		m_orders = orders;
	}

	@Override
    public View getView(final int position, View rowView, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        try {
            // Read from preferences on every bind; while it is true, neither the bet-only notice
            // nor the auction panel is shown.
            boolean IGNORE_AUCTION= Prefs.getBool("IGNORE_AUCTION");
        	final BourseOrderInfo order = m_orders.get(position);
            
            //скрытые заказы получают пустую view
        	if (!order.VisibleOnBourseList)
                return new View(SeDiDriverClient.Instance);
        	
            LayoutInflater inflater = (LayoutInflater) m_context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
            // A new row is inflated on every visible order, so recycled rows are never reused
            // here.
            rowView = inflater.inflate(R.layout.list_item_bource_order, parent,
                    false);

            viewHolder.llDateTime = (LinearLayout) rowView.findViewById(R.id.boli_llDateTime);
            viewHolder.rlBackground = (RelativeLayout) rowView.findViewById(R.id.boli_rlBackground);
            viewHolder.ivOrderType = (ImageView) rowView.findViewById(R.id.boli_ivOrderType);
            viewHolder.ivAuctionImage = (ImageView) rowView.findViewById(R.id.boli_ivAuctionImage);
            viewHolder.tvOrderType = (TextView) rowView.findViewById(R.id.boli_tvOrderType);
            viewHolder.tvDateOrTime = (TextView) rowView.findViewById(R.id.boli_tvDateOrTime);
            viewHolder.tvPrelimTime = (TextView) rowView.findViewById(R.id.boli_tvPrelimTime);
            viewHolder.tvAddressAndRoute = (TextView) rowView.findViewById(R.id.boli_tvAddressAndRoute);
            viewHolder.tvDistanceAndCost = (TextView) rowView.findViewById(R.id.boli_tvDistanceAndCost);
            viewHolder.tvCashType = (TextView) rowView.findViewById(R.id.boli_tvCashType);
            viewHolder.rlAuctionInfo = (RelativeLayout) rowView.findViewById(R.id.boli_rlAuctionPartInfo);
            viewHolder.tvBestAuctionPrice = (TextView) rowView.findViewById(R.id.boli_tvBestAuctionPrice);
            viewHolder.tvBourseNotify = (TextView) rowView.findViewById(R.id.tvBourseNotify);
            viewHolder.auctionChronometer = (Chronometer) rowView.findViewById(R.id.boli_chronometer);
            viewHolder.btnSetRate = (Button) rowView.findViewById(R.id.boli_btnSetRate);
                     
            // Passes this row's chronometer to the order, so the order now refers to the newest
            // row built for it.
            order.SetAuctionChronometer(viewHolder.auctionChronometer);
            
            // Stores the holder at index 0 and the order at index 1; ContactsAdapter uses the same
            // tag shape.
            rowView.setTag(new Object[] {viewHolder, order});
            
            //дата и время заказа
            String[] dateTime = Utils.GetTextByKey(order.GetOfferOrderMessage(),4).replace(";", "").split(" ");
            // Key 4 is stripped of ';' and split on spaces. For 'D.M T;', index 0 is 'D.M', shown
            // as 'D/M', and index 1 is 'T'. Today's orders show only the time, enlarged by 3;
            // other orders show the date plus the time in a second field. If there is no space,
            // reading index 1 throws, and the catch shows the whole stripped text instead.
            try {
                if (DateHelper.isToday(Utils.GetTextByKey(order.GetOfferOrderMessage(),4))) {
                    viewHolder.tvDateOrTime.setText(dateTime[1]);
                    viewHolder.tvDateOrTime.setTextSize(ThemeSelector.GetTextSize() + 3.0f);
                    viewHolder.tvPrelimTime.setVisibility(View.GONE);
                }else {
                    viewHolder.tvDateOrTime.setText(dateTime[0].replace(".","/"));
                    viewHolder.tvDateOrTime.setTextSize(ThemeSelector.GetTextSize());
                    viewHolder.tvPrelimTime.setVisibility(View.VISIBLE);
                    viewHolder.tvPrelimTime.setText(dateTime[1]);
                    viewHolder.tvPrelimTime.setTextSize(ThemeSelector.GetTextSize() + 3.0f);
                }
            } catch (Exception e) {
                viewHolder.tvDateOrTime.setText(Utils.GetTextByKey(order.GetOfferOrderMessage(),4).replace(";", ""));
                viewHolder.tvDateOrTime.setTextSize(ThemeSelector.GetTextSize() + 3.0f);
                viewHolder.tvPrelimTime.setVisibility(View.GONE);
            }
            // Exactly -1 selects blue; any other value, including 0, selects green. The same test
            // picks the cadis and auction icons below.
            viewHolder.llDateTime.setBackgroundResource(order.GetMinAllowedPercentForGreenOrder() == -1 ? R.drawable.boli_datetime_bg_blue : R.drawable.boli_datetime_bg_green);

            //адрес и маршрут
            String route = Utils.GetTextByKey(order.GetOfferOrderMessage(),5).replace(";", "");
            // Key 6 is appended only when, without ';', it is longer than one character; '->' in
            // it becomes an arrow. For example, key 5 'A;' and key 6 'B->C' give 'A→B→C'.
            if (Utils.GetTextByKey(order.GetOfferOrderMessage(),6).replace(";", "").length() > 1)
            {
                route += String.format("→%s",Utils.GetTextByKey(order.GetOfferOrderMessage(),6).replace("->","→"));
            }

            viewHolder.tvAddressAndRoute.setText(route);
            viewHolder.tvAddressAndRoute.setTextSize(ThemeSelector.GetTextSize() + 2.0f);

            // Cashless orders get the short non-cash label in red; cash orders use the theme text
            // color.
            viewHolder.tvCashType.setText(order.IsCashlessOrder() ? m_context.getString(R.string.NonCashShort) : m_context.getString(R.string.CashShort));
            viewHolder.tvCashType.setTextSize(ThemeSelector.GetTextSize());
            if (order.IsCashlessOrder())
                viewHolder.tvCashType.setTextColor(Color.RED);
            else
                viewHolder.tvCashType .setTextColor(ThemeSelector.GetTextColor());

            //расстояние до заказа и длина маршрута
            String distanceAndCostText = "";
            // Builds the first line from distance and route length with one decimal in the default
            // locale. Distance 2.34 with route 10 gives '≈2.3+10.0км'; with route 0 it gives
            // '≈2.3км.'. A failure here is logged and only the cost is shown.
            try {

                StringBuilder sb = new StringBuilder();
                    sb.append(String.format("≈%.1f", order.getDistanceToOrder()));
                    if (order.getRouteLenght() > 0)
                    {
                        sb.append(String.format("+%.1fкм",order.getRouteLenght()));
                    }else{
                        sb.append("км.");
                    }
                    sb.append("\n");
                distanceAndCostText += (sb.toString());
            } catch (Exception ex) {
                LogUtil.log(ex);
            }
            //стоимость; для небиржевых заказов также удержание и купон
            String cost = Utils.GetTextByKey(order.GetOfferOrderMessage(),8).replace(";", "");
            // Exchange orders show key 8 alone. Other orders show 'key8(key9)', plus a coupon line
            // when the discount is above zero.
            if (!order.isBourseOrder()) {
                cost= String.format("%s(%s)", Utils.GetTextByKey(order.GetOfferOrderMessage(), 8).replace(";", ""), Utils.GetTextByKey(order.GetOfferOrderMessage(), 9));
                if (order.getCouponDiscount() > 0)
                    cost += "\n" + m_context.getString(R.string.Coupon_) + order.getCouponDiscount() + "p.";
            }

            distanceAndCostText += cost;
            viewHolder.tvDistanceAndCost.setText(distanceAndCostText);
            viewHolder.tvDistanceAndCost.setTextSize(ThemeSelector.GetTextSize());

            viewHolder.ivOrderType.setVisibility(View.VISIBLE);

            viewHolder.ivOrderType.setImageResource(order.GetMinAllowedPercentForGreenOrder() == -1 ? R.drawable.ic_cadis : R.drawable.ic_green_cadis);

            // Hidden by default; SetColor may show it again for exchange orders.
            viewHolder.ivAuctionImage.setVisibility(View.GONE);
            // Only values above zero show this notice, so 0 gets green visuals without it.
            if (order.GetMinAllowedPercentForGreenOrder() > 0)
            {
                viewHolder.tvBourseNotify.setText(R.string.CanBetGreenOrder);
                viewHolder.tvBourseNotify.setTextSize(ThemeSelector.GetTextSize());
                viewHolder.tvBourseNotify.setVisibility(View.VISIBLE);
            }
            // When both apply, this bet-only text overwrites the green-order notice.
            if (!IGNORE_AUCTION && order.isBourseOrder() && order.StartAuctionWithholding != null)
            {
                viewHolder.tvBourseNotify.setText(String.format("%s %s", m_context.getString(R.string.BetOnly), order.StartAuctionWithholding));
                viewHolder.tvBourseNotify.setTextSize(ThemeSelector.GetTextSize());
                viewHolder.tvBourseNotify.setVisibility(View.VISIBLE);

            }

                //свои активные заказы
            if (!IGNORE_AUCTION && (order.IsTakingPart() || order.IsAuction()))
            {
                // The auction panel takes the notice's place. The chronometer text is cleared
                // here, and the bet button opens AuctionBetForm for this order.
                viewHolder.tvBourseNotify.setVisibility(View.GONE);
                viewHolder.rlAuctionInfo.setVisibility(View.VISIBLE);
                viewHolder.tvBestAuctionPrice.setText(order.GetOrderProperties());
                viewHolder.tvBestAuctionPrice.setTextSize(ThemeSelector.GetTextSize());
                viewHolder.auctionChronometer.setText("");
                viewHolder.auctionChronometer.setTextSize(ThemeSelector.GetTextSize());
                viewHolder.btnSetRate.setTextSize(ThemeSelector.GetButtonTextSize());
                viewHolder.btnSetRate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AuctionBetForm auctionBetForm = new AuctionBetForm(m_context, order);
                        auctionBetForm.show();
                    }
                });
            }
            else
            {
                viewHolder.rlAuctionInfo.setVisibility(View.GONE);
            }

            // Runs after the notice and auction branches because it makes the final decision on
            // icon visibility and text colors.
            SetColor(viewHolder, order);

            // Touches go to the activity's onTouchEvent, and its result decides whether the row
            // consumes the touch.
            rowView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return SeDiDriverClient.Instance.onTouchEvent(event);
                }
            });

            // A tap opens the full information form for this order; any error is shown through
            // ToastHelper with code 124.
            rowView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        OrderFullInformationForm orderFullInformationForm = new OrderFullInformationForm(SeDiDriverClient.Instance, order);
                        orderFullInformationForm.Show();
                    }
                    catch (Exception ex) {
                        ToastHelper.showError(124, ex);
                    }
                }
            });

            //register for context menu
            SeDiDriverClient.Instance.registerForContextMenu(rowView);

        } catch (Exception e) {
            LogUtil.log(e);
        }
        // If an exception happens before inflation, rowView is still the recycled view passed in
        // and is returned unchanged. A failure later returns a partly filled row. Only a null is
        // replaced by an empty view.
        if (rowView==null)
            rowView = new View(SeDiDriverClient.Instance);
        return rowView;
    }

    //cоответствие заказа и выбранной темы
    private void SetColor(ViewHolder viewHolder, BourseOrderInfo order)
    {
        // The background is picked by the first match: own offer green, taking part red, own
        // driver group cool blue (darker in night mode), otherwise the theme color. Only the first
        // two set highlightTextAndIcon, which turns all row text black.
        boolean highlightTextAndIcon = false;
        if (order.IsYourOffer())
        {
            viewHolder.rlBackground.setBackgroundColor(Color.rgb(188,253,161));//зеленый
            highlightTextAndIcon = true;
        }
        else
        {
            if (order.IsTakingPart())
            {
                viewHolder.rlBackground.setBackgroundColor(Color.rgb(255,133,141));//красный
                highlightTextAndIcon = true;
            }
            else
            {
                if (order.GetOrderDriverGroup()) //my group?
                    viewHolder.rlBackground.setBackgroundColor(SeDiDriverClient.Instance.NightMode() ? Color.rgb(0, 46, 66) : Color.rgb(199, 235, 243));//холодный синий
                else
                    viewHolder.rlBackground.setBackgroundColor(ThemeSelector.GetBourseListViewColor());
            }
        }
        // Rush shows the short label and Preliminary hides the field; any other type gets empty
        // text with its inflated visibility kept.
        String orderTypeVal = "";
        if (order.GetOrderType() == OrderType.Rush)
        {
            orderTypeVal = m_context.getString(R.string.OrderRushShort);
            viewHolder.tvOrderType.setVisibility(View.VISIBLE);
        }else if (order.GetOrderType()==OrderType.Preliminary)
        {
            orderTypeVal = "";
            viewHolder.tvOrderType.setVisibility(View.GONE);
        }
        viewHolder.tvOrderType.setText(orderTypeVal);
        viewHolder.tvOrderType.setTextSize(ThemeSelector.GetTextSize()-3);

        //тип заказа
        if (order.isBourseOrder()) {
            // Exchange orders show the auction image. For auction orders, the auction icon
            // replaces the order-type icon and the side image is hidden again, so IsAuction wins
            // when both hold.
            viewHolder.ivAuctionImage.setImageResource(order.GetMinAllowedPercentForGreenOrder()==-1 ? R.drawable.ic_auction : R.drawable.ic_green_auction);
            viewHolder.ivAuctionImage.setVisibility(View.VISIBLE);
        }
        if (order.IsAuction())
        {
            viewHolder.ivOrderType.setImageResource(order.GetMinAllowedPercentForGreenOrder()==-1 ? R.drawable.ic_auction : R.drawable.ic_green_auction);
        	viewHolder.ivAuctionImage.setVisibility(View.GONE);            
        }

        // Black on the highlighted green or red backgrounds; otherwise the theme's text color.
        viewHolder.tvOrderType.setTextColor(highlightTextAndIcon ? Color.BLACK : ThemeSelector.GetTextColor());
        viewHolder.tvDateOrTime.setTextColor(highlightTextAndIcon ? Color.BLACK : ThemeSelector.GetTextColor());
        viewHolder.tvPrelimTime.setTextColor(highlightTextAndIcon ? Color.BLACK : ThemeSelector.GetTextColor());
        viewHolder.tvAddressAndRoute.setTextColor(highlightTextAndIcon ? Color.BLACK : ThemeSelector.GetTextColor());
        viewHolder.tvDistanceAndCost.setTextColor(highlightTextAndIcon ? Color.BLACK : ThemeSelector.GetTextColor());
        viewHolder.tvOrderType.setTextColor(highlightTextAndIcon ? Color.BLACK : ThemeSelector.GetTextColor());
        viewHolder.auctionChronometer.setTextColor(highlightTextAndIcon ? Color.BLACK : ThemeSelector.GetTextColor());
        viewHolder.tvBestAuctionPrice.setTextColor(!highlightTextAndIcon ? ThemeSelector.GetTextColor() : Color.BLACK);

    }

	/**
	 * Groups one row's widgets so getView and SetColor share them; it sits at index 0 of the row
	 * tag.
	 */
	static class ViewHolder {
	    public RelativeLayout rlBackground;
        public LinearLayout llDateTime;
        public ImageView ivAuctionImage;
        public ImageView ivOrderType;
        public TextView tvOrderType;
        public TextView tvDateOrTime;
        public TextView tvPrelimTime;
        public TextView tvAddressAndRoute;
        public TextView tvDistanceAndCost;
        public TextView tvCashType;
        public RelativeLayout rlAuctionInfo;
        public TextView tvBestAuctionPrice;
        public TextView tvBourseNotify;
        public Chronometer auctionChronometer;
        public Button btnSetRate;
    }
}
