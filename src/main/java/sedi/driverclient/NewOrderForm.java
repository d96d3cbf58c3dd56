package sedi.driverclient;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import ru.sedi.driver.blackcab.R;

import sedi.android.net.transfer_object.OfferOrder;
import sedi.android.net.transfer_object.OrderType;
import sedi.android.orders.OrdersOfferManager;
import sedi.android.utils.BourseManager;
import sedi.android.utils.Utils;
import sedi.configuration.Prefs;
import sedi.driverclient.activities.TimeFilingCarDialog;

/**
 * Popup for one incoming order offer, shown by OrdersOfferManager. The driver takes the order,
 * refuses it or hides it into the exchange list; an offer left alone for COUNTDOWN_TIME_IN_SEC
 * seconds is hidden. However it closes, OrdersOfferManager.CloseLastOffer lets the next offer in.
 */
public class NewOrderForm extends AppCompatDialog implements View.OnClickListener {

    private final Context mContext;
    private final OfferOrder mOffer;
    private Button btnHide;
    private CountDownTimer mTimer;
    private boolean mAnswered;

    public NewOrderForm(Context context, OfferOrder offerOrder) {
        super(context, R.style.NoTitleDialog);
        mContext = context;
        mOffer = offerOrder;
        setContentView(R.layout.dialog_new_order_offer);
        setCanceledOnTouchOutside(false);

        if (Prefs.getBool("PROPERTY_SHOW_ORDER_ABOVE_OTHER_WINDOWS"))
            showAboveOtherWindows();
        ChangeOrientation();

        ((TextView) findViewById(R.id.noo_tvCaption)).setText(
                context.getString(R.string.OrderWithNumber) + mOffer.OrderId);
        StringBuilder text = new StringBuilder();
        // Time, address, route, cost and remarks of the "|"-separated offer message.
        for (int key : new int[]{4, 5, 6, 8, 7}) {
            String part = Utils.GetTextByKey(mOffer.OfferOrderMessage, key).replace(";", " ").trim();
            if (!TextUtils.isEmpty(part))
                text.append(part.replace("->", "→")).append('\n');
        }
        ((TextView) findViewById(R.id.noo_tvOrder)).setText(text.toString().trim());

        findViewById(R.id.noo_btnTake).setOnClickListener(this);
        findViewById(R.id.noo_btnRefuse).setOnClickListener(this);
        btnHide = (Button) findViewById(R.id.noo_btnHide);
        btnHide.setOnClickListener(this);

        // Back hides the offer, like the hide button.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                hideOffer();
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mTimer != null)
                    mTimer.cancel();
                OrdersOfferManager.CloseLastOffer();
            }
        });

        int seconds = Prefs.getInt("COUNTDOWN_TIME_IN_SEC");
        btnHide.setText(hideCaption(seconds));
        if (seconds > 0) {
            mTimer = new CountDownTimer(seconds * 1000L, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    btnHide.setText(hideCaption((int) Math.ceil(millisUntilFinished / 1000.0)));
                }

                @Override
                public void onFinish() {
                    hideOffer();
                }
            };
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mTimer != null)
            mTimer.start();
    }

    private static String hideCaption(int seconds) {
        return seconds > 0 ? "Скрыть (" + seconds + ")" : "Скрыть";
    }

    /**
     * Lets the offer show over other apps and the lock screen. The overlay window type needs the
     * "draw over other apps" permission; without it the offer shows inside the app only.
     */
    private void showAboveOtherWindows() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(mContext)) {
            getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
    }

    /**
     * Fits the window to the screen width again after a rotation.
     */
    public void ChangeOrientation() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.noo_btnTake:
                if (answer())
                    takeOrder();
                break;
            case R.id.noo_btnRefuse:
                if (answer()) {
                    // External systems' orders have no refusal on the server; closing drops them.
                    if (TextUtils.isEmpty(mOffer.ExternalSystemName))
                        SeDiDriverClient.Instance.refuseGeneralOrder(mOffer.OrderId);
                    dismiss();
                }
                break;
            case R.id.noo_btnHide:
                hideOffer();
                break;
        }
    }

    /**
     * True only for the first answer, so a late countdown or Back does not answer again.
     */
    private boolean answer() {
        if (mAnswered)
            return false;
        mAnswered = true;
        return true;
    }

    /**
     * The same take paths as OrderFullInformationForm: external orders through their system, rush
     * orders with an arrival time when the server asks for one, the rest through ConfirmOrder.
     */
    private void takeOrder() {
        if (!TextUtils.isEmpty(mOffer.ExternalSystemName)) {
            SeDiDriverClient.Instance.takeExternalOrder(mOffer.OrderId, mOffer.ExternalSystemName);
        } else if (SeDiDriverClient.UseApproximateArrivalTime && mOffer.Type == OrderType.Rush) {
            new TimeFilingCarDialog(mContext, mOffer.toBourserOrder()).show();
        } else {
            SeDiDriverClient.Instance.takeGeneralOrder(mOffer.OrderId);
        }
        dismiss();
    }

    /**
     * A hidden offer goes to the exchange list, where it can still be taken.
     */
    private void hideOffer() {
        if (answer()) {
            BourseManager.getInstance().addOrder(mOffer);
            dismiss();
        }
    }
}
