package sedi.driverclient.activities.order_registration_activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import ru.sedi.driver.blackcab.R;

import sedi.android.async.ProgressDialogHelper;
import sedi.android.gps.MobileLocation;
import sedi.android.net.remote_command.ErrorMessageHelper;
import sedi.android.net.remote_command.IRemoteCallback;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.net.transfer_object.OrderStatus;
import sedi.android.objects.DriverOrderRegistration;
import sedi.android.ui.MessageBox;
import sedi.android.ui.ToastHelper;
import sedi.configuration.Prefs;
import sedi.driverclient.SeDiDriverClient;
import sedi.driverclient.activities.base_activity.BaseActivity;

/**
 * Registers a street order on the server. TaximeterForm opens it when the taximeter is started
 * with no current order; the server then sends the new order as the driver's current one.
 */
public class OrderRegistrationActivity extends BaseActivity {

    private EditText etPhone;
    private EditText etName;
    private EditText etCity;
    private EditText etStreet;
    private EditText etHouse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_registration);
        updateBackButton(true);
        setTitle(R.string.Registration);

        etPhone = (EditText) findViewById(R.id.or_etPhone);
        etName = (EditText) findViewById(R.id.or_etName);
        etCity = (EditText) findViewById(R.id.or_etCity);
        etStreet = (EditText) findViewById(R.id.or_etStreet);
        etHouse = (EditText) findViewById(R.id.or_etHouse);
        // The driver's saved city is the likely one.
        etCity.setText(Prefs.getString("CITY"));

        findViewById(R.id.or_btnRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    private void register() {
        final DriverOrderRegistration order = new DriverOrderRegistration();
        order.PhoneNumber = etPhone.getText().toString().trim();
        order.Name = etName.getText().toString().trim();
        order.City = etCity.getText().toString().trim();
        order.StreetName = etStreet.getText().toString().trim();
        order.HouseNumber = etHouse.getText().toString().trim();
        // The customer is already in the car: the order starts at once.
        order.Status = OrderStatus.Execute;

        if (TextUtils.isEmpty(order.PhoneNumber)) {
            MessageBox.show(getString(R.string.msg_EmptyPhoneNumber), null);
            etPhone.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(order.StreetName)) {
            MessageBox.show(getString(R.string.msg_AddressNotChecked), null);
            etStreet.requestFocus();
            return;
        }

        MobileLocation location = SeDiDriverClient.Instance.getLocManager().getLocation();
        if (location != null) {
            order.Location = location.getLatLong();
        }

        try {
            ProgressDialogHelper.Show(getString(R.string.SendQuery));
            ServerProxy.GetInstance().RegisterNewOrder(new IRemoteCallback<Boolean>() {
                @Override
                public void Callback(Exception ex, Boolean result) throws Exception {
                    ProgressDialogHelper.Hide();
                    if (ex != null) {
                        ErrorMessageHelper.ShowMessage(ex);
                    } else if (result == null || !result) {
                        MessageBox.show(getString(R.string.RegistrationFail), R.string.Error);
                    } else {
                        finish();
                    }
                }
            }, order);
        } catch (Exception e) {
            ProgressDialogHelper.Hide();
            ToastHelper.showError(371, e);
        }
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
