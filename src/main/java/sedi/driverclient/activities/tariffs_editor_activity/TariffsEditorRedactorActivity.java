/*
 * Form for creating a user taximeter tariff or editing one, saved to TariffCache as a
 * SimpleTariff2 string. When started from the viewer it gets the existing tariff body under
 * "mTariffWraper" and its name under "mName". It prefills the form from them and, on save, removes
 * the old entry before storing the new one. Without those extras the form starts blank. saveTariff
 * checks the fields in order, builds one weekday city day block from them and closes the screen on
 * success.
 */
package sedi.driverclient.activities.tariffs_editor_activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import ru.sedi.driver.blackcab.R;

import sedi.android.async.ProgressDialogHelper;
import sedi.android.consts.DriverStatus;
import sedi.android.orders.OrderManager;
import sedi.android.simple_tariff2.SimpleTarif2Block;
import sedi.android.simple_tariff2.SimpleTariff2;
import sedi.android.simple_tariff2.SimpleTariff2Converter;
import sedi.android.simple_tariff2.TariffTime;
import sedi.android.taximeter.TariffCache;
import sedi.android.taximeter.TariffWrapper;
import sedi.android.ui.MessageBox;
import sedi.android.ui.ToastHelper;
import sedi.android.utils.Utils;
import sedi.driverclient.NotificationDriver;

public class TariffsEditorRedactorActivity extends AppCompatActivity {
    private EditText etName, etMinimalCost, etIncludeMinute, etIncludeKm, etWaitingCost, etPriceMinuteCost, etPriсeKmCost;
    /**
     * Non-null only when a tariff body came in the intent and parsed; it marks edit mode both for
     * prefilling and for removal on save.
     */
    TariffWrapper mTariffWraper;
    /**
     * Name of the tariff being edited; it prefills the name field and selects the entry removed on
     * save.
     */
    String mName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tariffs_editor_redactor);
        initBaseUiComponents();
        // If the TariffWrapper constructor throws, the error is printed and mTariffWraper stays
        // null, so only the name is prefilled and saving stores a tariff without removing the old
        // one.
        if (getIntent().hasExtra("mTariffWraper"))
            try {
                mTariffWraper = new TariffWrapper(getIntent().getStringExtra("mTariffWraper"), null);
            } catch (Exception e) {
                e.printStackTrace();
            }

        if (getIntent().hasExtra("mName")) {
            mName = getIntent().getStringExtra("mName");
        }
        // Both extras must be read before initUiElements, which prefills the form from them.
        setTitleInfo();
        initUiElements();
    }

    private void initBaseUiComponents() {
        MessageBox.setFormContext(this);
        ProgressDialogHelper.SetFormContext(this);
    }

    @Override
    protected void onResume() {
        initBaseUiComponents();
        NotificationDriver.GetInstance().SetContext(this);
        NotificationDriver.GetInstance().minimaiseApp(DriverStatus.toString(OrderManager.getInstance().getCurrentStatus(), true));
        super.onResume();
    }

    public void setTitleInfo() {
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_white_edit_property);
        getSupportActionBar().setTitle(getString(R.string.CreateTariff));
    }

    private void initUiElements() {
        etName = (EditText) findViewById(R.id.stee_etTariffName);
        if (mName != null)
            etName.setText(mName);
        etMinimalCost = (EditText) findViewById(R.id.stee_etMinCost);
        etIncludeMinute = (EditText) findViewById(R.id.stee_etIncludeMinute);
        etIncludeKm = (EditText) findViewById(R.id.stee_etIncludeKm);
        etWaitingCost = (EditText) findViewById(R.id.stee_etWaitingCost);
        etPriceMinuteCost = (EditText) findViewById(R.id.stee_etPriceMinuteCost);
        etPriсeKmCost = (EditText) findViewById(R.id.stee_etPriceKilometerCost);

        Button buttonSave = (Button) findViewById(R.id.stee_btnSave);
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTariff();
            }
        });

        Button buttonClose = (Button) findViewById(R.id.stee_btnClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Runs after every EditText has been found, since it writes into them.
        setDataInUiElements();
    }
    /**
     * Converts the wrapper into a SimpleTariff2 and copies six values of its simple tariff into
     * the matching fields; the name field is filled elsewhere. A conversion failure is printed and
     * leaves these six fields empty.
     */
    private void setDataInUiElements() {
        if (mTariffWraper != null)
            try {
                SimpleTariff2 s = SimpleTariff2Converter.Convert(mTariffWraper);
                etMinimalCost.setText(String.valueOf(s.GetSimpleTariff().MinimalCost));
                etIncludeMinute.setText(String.valueOf(s.GetSimpleTariff().IncludedMinutes));
                etIncludeKm.setText(String.valueOf(s.GetSimpleTariff().IncludedKilometers));
                etWaitingCost.setText(String.valueOf(s.GetSimpleTariff().PriceOfWaiting));
                etPriceMinuteCost.setText(String.valueOf(s.GetSimpleTariff().PricePerMinute));
                etPriсeKmCost.setText(String.valueOf(s.GetSimpleTariff().PricePerKilometer));

            } catch (Exception e) {
                e.printStackTrace();
            }
    }
    /**
     * Checks the fields in form order and stops at the first problem, showing a message and
     * focusing that field; nothing is stored until every check and every number parse has passed.
     */
    private void saveTariff(){
        String name = etName.getText().toString();
        String minCost = etMinimalCost.getText().toString();
        String incMinute = etIncludeMinute.getText().toString();
        String incKm = etIncludeKm.getText().toString();
        String waitCost = etWaitingCost.getText().toString();
        String minuteCost = etPriceMinuteCost.getText().toString();
        String kmCost = etPriсeKmCost.getText().toString();

        if (Utils.isNullOrEmpty(name)) {
            MessageBox.show(getString(R.string.msg_EmptyFieldName), null);
            etName.requestFocus();
            return;
        }
        if (Utils.isNullOrEmpty(minCost)) {
            MessageBox.show(getString(R.string.msg_EmptyMinimalCost), null);
            etMinimalCost.requestFocus();
            return;
        }
        // Included minutes and included km may not both be blank; a blank one becomes 0 below. For
        // example, minutes "10" with km "" passes and stores 10 and 0.
        if (Utils.isNullOrEmpty(incMinute) && Utils.isNullOrEmpty(incKm)) {
            MessageBox.show(getString(R.string.msg_EmptyIncludeMinuteAndKm), null);
            etIncludeMinute.requestFocus();
            return;
        }
        if (Utils.isNullOrEmpty(waitCost)) {
            MessageBox.show(getString(R.string.msg_EmtptyWaitingCost), null);
            etWaitingCost.requestFocus();
            return;
        }
        // Same rule for the per-minute and per-km prices: at least one of them must be filled.
        if (Utils.isNullOrEmpty(minuteCost) && Utils.isNullOrEmpty(kmCost)) {
            MessageBox.show(getString(R.string.msg_EmptyIncludeMinuteAndKm), null);
            etPriceMinuteCost.requestFocus();
            return;
        }
        SimpleTariff2 simpleTariff2 = new SimpleTariff2(0);
        // The arguments follow the block's order, not the form's: minimal cost, included minutes,
        // included km, per-minute price, per-km price, then waiting. Each value must be a whole
        // number: "150" gives 150, while "1.5" is refused with a message.
        try {
        simpleTariff2.WeekdaysCityDayTariff = new SimpleTarif2Block(
                Utils.isNullOrEmpty(minCost) ? 0 : Integer.valueOf(minCost),
                Utils.isNullOrEmpty(incMinute) ? 0 : Integer.valueOf(incMinute),
                Utils.isNullOrEmpty(incKm) ? 0 :  Integer.valueOf(incKm),
                Utils.isNullOrEmpty(minuteCost) ? 0 : Integer.valueOf(minuteCost),
                Utils.isNullOrEmpty(kmCost) ? 0 : Integer.valueOf(kmCost),
                Utils.isNullOrEmpty(waitCost) ? 0 :  Integer.valueOf(waitCost)

        );
        } catch (NumberFormatException e) {
            MessageBox.show(getString(R.string.IncorrectValue), null);
            return;
        }
        // Only WeekdaysCityDayTariff is filled from the form; the day and night start times are
        // fixed here and no form input changes them.
        simpleTariff2.StartDayTariffTime = new TariffTime((byte) 0, (byte) 0);
        simpleTariff2.StartNightTariffTime = new TariffTime((byte) 23, (byte) 59);

        String tariffString = SimpleTariff2Converter.Convert(simpleTariff2);
        // In edit mode the old entry is removed as a user tariff under its previous name before
        // saving, so a rename leaves no entry under the old name.
        if (mTariffWraper != null) {
            TariffCache.RemoveTariff(mName, true);
        }
        // Stores the converted string under the name typed in the form, then confirms with a toast
        // and returns to the list screen, which reloads in onResume; the viewer closed itself
        // before opening this form.
        TariffCache.SaveUserTariff(name, tariffString);
        ToastHelper.showShort(getString(R.string.SaveSuccess));
        finish();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
