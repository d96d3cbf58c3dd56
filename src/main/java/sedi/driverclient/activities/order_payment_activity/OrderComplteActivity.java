package sedi.driverclient.activities.order_payment_activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ru.sedi.driver.blackcab.R;

import sedi.android.async.IAction;
import sedi.android.net.transfer_object.MobileOrderInfo;
import sedi.android.net.transfer_object.ReasonChangeCost;
import sedi.android.orders.CostChangePermission;
import sedi.android.orders.OrderManager;
import sedi.android.taximeter.v2.TaximeterService2;
import sedi.android.ui.MessageBox;
import sedi.driverclient.activities.base_activity.BaseActivity;

/**
 * Completes the current order. SeDiDriverClient.preCompleteOrder starts it with the cost to take
 * (COST) and whether the card may be used (WITH_CARD). The cost may be edited only when the order
 * allows a cost change.
 */
public class OrderComplteActivity extends BaseActivity implements View.OnClickListener {

    public static final String WITH_CARD = "WITH_CARD";
    public static final String COST = "COST";

    private MobileOrderInfo mOrder;
    private int mCost;
    private EditText etCost;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_complete);
        updateBackButton(true);
        setTitle(R.string.CompleteOrder);

        mOrder = OrderManager.getInstance().getCurrentOrder();
        // The order may have been closed by the server after the screen was requested.
        if (mOrder == null) {
            finish();
            return;
        }
        mCost = getIntent().getIntExtra(COST, 0);
        boolean withCard = getIntent().getBooleanExtra(WITH_CARD, false);

        etCost = (EditText) findViewById(R.id.oc_etCost);
        etCost.setText(String.valueOf(mCost));
        etCost.setEnabled(mOrder.GetUseChangeCost());

        String details = TaximeterService2.GetTravelDetails();
        TextView tvDetails = (TextView) findViewById(R.id.oc_tvTaximeterDetail);
        tvDetails.setText(details);
        tvDetails.setVisibility(TextUtils.isEmpty(details) ? View.GONE : View.VISIBLE);

        findViewById(R.id.oc_btnCash).setOnClickListener(this);
        Button btnCard = (Button) findViewById(R.id.oc_btnCard);
        btnCard.setOnClickListener(this);
        btnCard.setVisibility(withCard ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        double cost;
        try {
            cost = Double.parseDouble(etCost.getText().toString().replace(',', '.'));
        } catch (NumberFormatException e) {
            cost = -1;
        }
        // AllowToIncrease lets the driver raise the cost but not lower it.
        if (cost < 0 || (mOrder.CostChangePermission_2 == CostChangePermission.AllowToIncrease && cost < mCost)) {
            MessageBox.show(getString(R.string.IncorrectValue), null);
            etCost.requestFocus();
            return;
        }

        // A cost the driver typed differs from COST. Otherwise COST differs from the order's own
        // cost only when preCompleteOrder took it from the taximeter.
        ReasonChangeCost reason = cost != mCost ? ReasonChangeCost.Driver
                : (mCost != mOrder.GetCost() ? ReasonChangeCost.Taximeter : ReasonChangeCost.None);

        CompliteOrderData data = new CompliteOrderData(mOrder.GetOrderId(), cost, reason,
                TaximeterService2.GetTravelDetails(), v.getId() == R.id.oc_btnCard);

        OrderManager.getInstance().compliteOrder(this, data, new IAction() {
            @Override
            public void Action(Object params) {
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
