/*
 * Shows an auction order's properties in a dialog and prefills the bet with the order's
 * recommended value. On the button it validates the entered bet and submits it through
 * SeDiDriverClient.Instance.makeAuctionOffer. A bet is accepted only if it parses as a number and
 * is strictly above the recommended value, and the unit sent depends on the order's auction type.
 * After a successful bet the dialog is dismissed and the notification checkbox state is saved to
 * Prefs.
 */
package sedi.driverclient;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import ru.sedi.driver.blackcab.R;

import sedi.android.bourse.BourseOrderInfo;
import sedi.android.bourse.BourseOrderType;
import sedi.android.net.transfer_object.AuctionUnit;
import sedi.android.ui.AlertMessage;
import sedi.configuration.Prefs;
import sedi.configuration.PropertyTypes;

public class AuctionBetForm extends Dialog {
    Context mContext;
    BourseOrderInfo mOrder;
    TextView tvBestBet;
    CheckBox cbNotify;
    EditText etBet;
    
    public AuctionBetForm(Context context, BourseOrderInfo order) {
        super(context);
        mContext = context;
        mOrder  = order;
        setTitle(mContext.getString(R.string.Order_) + " " + order.GetAuctionID());
        setContentView(R.layout.auction_dialog);
        // Widens the window to the full parent width after the content view is set, keeping the
        // height fitted to the content.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.FILL_PARENT; 
        params.height = WindowManager.LayoutParams.WRAP_CONTENT 
        ;
        getWindow().setAttributes(params);
        init();
    }
    
    private void init() {
        tvBestBet = (TextView)findViewById(R.id.tvBestBet);
        tvBestBet.setText(mOrder.GetOrderProperties());
                
        cbNotify = (CheckBox)findViewById(R.id.cbUseNotify);
        cbNotify.setChecked(Prefs.getBool(PropertyTypes.AUCTION_NOTIFICATION));
        
        etBet = (EditText)findViewById(R.id.etBet);
        // Formatted with the default locale, so the decimal separator may be a comma; the click
        // handler replaces commas with dots before parsing, so the prefilled text still parses.
        String bet = String.format("%.1f", mOrder.getRecommendedOfferedValue());
        etBet.setText(bet);
        
        findViewById(R.id.btnSetBet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String bet = etBet.getText().toString();
                if (TextUtils.isEmpty(bet)) {
                    AlertMessage.show(mContext, R.string.IncorrectValue);
                } else {
                    Double dBet;
                    try {
                        dBet = Double.valueOf(bet.replace(",", "."));
                    } catch (NumberFormatException e) {
                        AlertMessage.show(mContext, R.string.IncorrectValue);
                        return;
                    }
                    // The bet must exceed the recommended value: with a recommendation of 10.0,
                    // entering 10 is rejected and 10.5 is accepted.
                    if (dBet <= mOrder.getRecommendedOfferedValue()) {
                        AlertMessage.show(mContext, String.format("Укажите значение более %.1f", mOrder.getRecommendedOfferedValue()));
                    } else {
                        // The bet is sent and the dialog dismissed before the checkbox is saved,
                        // so a rejected bet leaves the stored notification setting unchanged.
                        setBet(dBet);
                        updateNotifyParam();   
                    }   
                }
            }
        });
    }
    
    private void setBet(Double bet) {
        AuctionUnit unit = AuctionUnit.Undefined;
        // UpAuction bets are sent as percents and DownAuction bets as a fixed sum; any other type
        // sends Undefined.
        if (mOrder.GetBourseOrderType() == BourseOrderType.UpAuction) unit = AuctionUnit.Percents;
        if (mOrder.GetBourseOrderType() == BourseOrderType.DownAuction) unit = AuctionUnit.FixedSum;
        
        SeDiDriverClient.Instance.makeAuctionOffer(mOrder, bet, unit);
        dismiss();
    }
    
    private void updateNotifyParam() {
        Prefs.setValue(PropertyTypes.AUCTION_NOTIFICATION, cbNotify.isChecked());
    }
    
    
}
