/*
 * Shows a window of device, app and driver details, with buttons to close it or check for updates.
 * onCreate first reads the full-authorization flag. updateUserDeviceInfo then collects every value
 * into string fields, initUiElements looks up the views, and setData writes the fields into them.
 * Each step reads what the step before it set, so the order matters. Driver details (id, masked
 * licence key, name, car and balance) are gathered and shown only for a fully authorized user;
 * otherwise their block is hidden.
 */
package sedi.driverclient.activities.informationActivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import ru.sedi.driver.blackcab.R;

import sedi.android.gps.GpsTrackSender;
import sedi.android.objects.Driver;
import sedi.android.utils.LogUtil;
import sedi.configuration.Prefs;
import sedi.driverclient.SeDiDriverClient;
import sedi.driverclient.UpdateChecker;
import sedi.driverclient.activities.base_activity.BaseActivity;

public class InformationActivity extends BaseActivity {

    private String mDeviceModel;
    private String mOsVer;
    private String mDriverId;
    private String mDriverName;
    private String mAppVersion;
    private String mServerName;
    private String mDriverCar;
    private String mDriverBalance;
    private String mConnectionType;
    private String mUserKey;
    /**
     * Copied from SeDiDriverClient.IsFullAuthorized in onCreate before updateUserDeviceInfo runs,
     * because both that method and setData use it to decide whether the driver fields are filled
     * and shown.
     */
    private Boolean mIsAuthUser = false;
    private Button btnClose;
    private Button btnCheckUpdate;
    private LinearLayout linearLayout;
    private TextView tvPhoneModel;
    private TextView tvAndroidVersion;
    private TextView tvConnectionType;
    private TextView tvAppVersion;
    private TextView tvServerName;
    private TextView tvDriverFullName;
    private TextView tvDriverCar;
    private TextView tvDriverId;
    private TextView tvUserKey;
    private TextView tvBalance;
    /**
     * One listener serves both buttons and tells them apart by view id.
     */
    private EventHandler eventHandler = new EventHandler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);
        this.windowConfigure();
        mIsAuthUser = SeDiDriverClient.IsFullAuthorized;
        updateUserDeviceInfo();
        initUiElements();
        setData();
    }

    private void windowConfigure() {
        // Stretches the window to the full screen width while its height follows the content.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
    }

    private void setData() {
        tvPhoneModel.setText(getString(R.string.Device_) + mDeviceModel);
        tvAndroidVersion.setText("Android: " + mOsVer);
        tvConnectionType.setText(getString(R.string.ConnectionType_) + mConnectionType);
        tvAppVersion.setText(getString(R.string.AppVersion) + mAppVersion);
        tvServerName.setText(getString(R.string.ServerName) + mServerName);
        // The server address row is hidden when the USE_SHORT_SETTINGS preference is true.
        tvServerName.setVisibility(Prefs.getBool("USE_SHORT_SETTINGS") ? View.GONE : View.VISIBLE);
        // The whole driver block is hidden for a user who is not fully authorized, so its text
        // views are left unfilled in that case.
        linearLayout.setVisibility(!mIsAuthUser ? View.GONE : View.VISIBLE);
        if (mIsAuthUser) {
            tvDriverId.setText(getString(R.string.YouId) + mDriverId);
            // When GpsTrackSender has flagged a bad key, the already masked key is wrapped in a
            // red font tag. Html.fromHtml then parses the whole text, label included, into styled
            // spans.
            String key  = GpsTrackSender.sHasBadKeyMessage ?
                "<font color=\"red\">" + mUserKey + "</font>" : mUserKey;
            tvUserKey.setText(Html.fromHtml(getString(R.string.YouUserKey) + key), TextView.BufferType.SPANNABLE);
            tvDriverFullName.setText(getString(R.string.Fio_) + mDriverName);
            tvDriverCar.setText(getString(R.string.Auto_) + mDriverCar);
            tvBalance.setText(getString(R.string.BalanceCredit_) + mDriverBalance);
        }
        btnClose.setOnClickListener(eventHandler);
        btnCheckUpdate.setOnClickListener(eventHandler);
    }

    private void initUiElements() {
        tvPhoneModel = (TextView) findViewById(R.id.si_tvPhoneModel);
        tvAndroidVersion = (TextView) findViewById(R.id.si_tvAndroidVersion);
        tvConnectionType = (TextView) findViewById(R.id.si_tvConnectionType);
        tvAppVersion = (TextView) findViewById(R.id.si_tvAppVersion);
        tvServerName = (TextView) findViewById(R.id.si_tvServerName);
        linearLayout = (LinearLayout) findViewById(R.id.si_llAuthInfo);
        tvDriverId = (TextView) findViewById(R.id.si_tvDriverId);
        tvUserKey = (TextView) findViewById(R.id.si_tvUserKey);
        tvDriverCar = (TextView) findViewById(R.id.si_tvDriverCar);
        tvDriverFullName = (TextView) findViewById(R.id.si_tvDriverFullName);
        tvBalance = (TextView) findViewById(R.id.si_tvBalance);
        btnClose = (Button) findViewById(R.id.si_btnClose);
        btnCheckUpdate = (Button) findViewById(R.id.si_btnCheckUpdate);
    }
    
    // Masks characters 10..29 of the licence key with '*'
    private String transformUserKey() {
        // mUserKey is overwritten in place, so the masked key is what setData later shows, and the
        // caller ignores the return value. Example: a 35-character key keeps indexes 0..9 and
        // 30..34 and shows 20 stars between them, while a 12-character key shows 10 characters and
        // then 2 stars.
        char[] originalkey = mUserKey.toCharArray();
        mUserKey = "";

        for (int i = 0; i < originalkey.length; i++) {
            if (i > 9 && i < 30) {
                mUserKey += "*";

            } else {
                mUserKey += originalkey[i];
            }
        }
        return mUserKey;
    }

    private void updateUserDeviceInfo() {
        // All steps share one try block. The first exception skips the rest and leaves later
        // fields null, which setData shows as "null". With no active network the connection
        // type is left empty.
        try {
            ConnectivityManager connManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
            mDeviceModel = Build.BRAND + " " + Build.MODEL;
            mOsVer = Build.VERSION.RELEASE;
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            mConnectionType = networkInfo != null ? networkInfo.getTypeName() : "";
            mAppVersion = this.getPackageManager().
                    getPackageInfo(getPackageName(), 0 ).versionName;
            mServerName = Prefs.getString("SERVER_ADDRESS");
            if (mIsAuthUser) {
                mDriverId = String.valueOf(Driver.getInstance().getId());
                mUserKey = SeDiDriverClient.Instance.getLicence(Driver.getInstance().getId());
                // TextUtils.isEmpty is true for both null and empty, so either kind of key skips
                // masking and is shown as it is.
                if (!TextUtils.isEmpty(mUserKey)) {
                    transformUserKey();
                }
                mDriverName = Driver.getInstance().getName();
                mDriverCar = Driver.getInstance().getCarNumber();
                // Locale.ENGLISH fixes the decimal point, so a balance of 1234.5 and a credit of 0
                // become "1234.50 / 0.00" whatever the device locale.
                mDriverBalance = String.format(Locale.ENGLISH, "%.2f / %.2f",
                        Driver.getInstance().getBalance(), Driver.getInstance().getCredit());
            }
        } catch (Exception ex) {
            LogUtil.log(2, ex.getMessage());
        }
    }

    private class EventHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Close ends the activity.
            if (v.getId() == R.id.si_btnClose) {
                InformationActivity.this.finish();
            } else if (v.getId() == R.id.si_btnCheckUpdate) {
                // Check Update hands the work to UpdateChecker, with showMessage(true) set before
                // start().
                new UpdateChecker(InformationActivity.this).showMessage(true).start();
            }
        }
    }
}
