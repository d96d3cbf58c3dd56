/*
 * Read-only view of one tariff handed over by the list screen, with a button to delete it and, for
 * user tariffs, one to edit it. onCreate copies the extras "mTariff", "mName" and "isUserTariff"
 * into fields before the UI is built, because the shown text, the delete call and the edit
 * button's visibility all depend on them. GetTariffDetail parses the tariff body with
 * TariffWrapper and turns its collections into the text shown. Edit passes the same body and name
 * to TariffsEditorRedactorActivity and closes this screen.
 */
package sedi.driverclient.activities.tariffs_editor_activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ru.sedi.driver.blackcab.R;

import sedi.android.async.ProgressDialogHelper;
import sedi.android.consts.DriverStatus;
import sedi.android.orders.OrderManager;
import sedi.android.taximeter.TariffCache;
import sedi.android.taximeter.TariffWrapper;
import sedi.android.ui.MessageBox;
import sedi.android.ui.ThemeSelector;
import sedi.android.ui.UserChoiseListener;
import sedi.driverclient.NotificationDriver;

public class TariffsEditorViewerActivity extends AppCompatActivity {
    Button btnEdit, btnDelete;
    /**
     * Empty defaults keep these non-null when an extra is missing.
     */
    String mTariff = "", mName = "";
    /**
     * Chooses which store RemoveTariff works on and whether editing is offered.
     */
    boolean isUserTariff = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tariffs_editor_viewer);
        initBaseUiComponents();
        if (getIntent().hasExtra("mTariff")) {
            mTariff = getIntent().getStringExtra("mTariff");
        }
        if (getIntent().hasExtra("mName")) {
            mName = getIntent().getStringExtra("mName");
        }
        if (getIntent().hasExtra("isUserTariff")) {
            isUserTariff = getIntent().getBooleanExtra("isUserTariff", false);
        }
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
        getSupportActionBar().setIcon(R.drawable.ic_white_show_property);
        getSupportActionBar().setTitle(getString(R.string.BrowseTariff));
    }

    private void initUiElements() {
        TextView tvTariff = (TextView) findViewById(R.id.stev_tvTariffViewer);
        tvTariff.setText(GetTariffDetail());
        tvTariff.setTextSize(ThemeSelector.GetTextSize());

        btnDelete = (Button) findViewById(R.id.stev_btnRemove);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal happens only after the user confirms. OK removes the entry by name with
                // the same user flag it was listed with and closes the screen, so the list screen
                // reloads without it on resume. Cancel only runs the listener's default handling.
                MessageBox.show(getString(R.string.msg_КemoveTariffCacheFile), null, new UserChoiseListener() {
                    @Override
                    public void onCancelClick() {
                        super.onCancelClick();
                    }

                    @Override
                    public void OnOkClick() {
                        super.OnOkClick();
                        TariffCache.RemoveTariff(mName, isUserTariff);
                        finish();
                    }
                }, true, new int[]{R.string.Yes, R.string.No});
            }
        });

        btnEdit = (Button) findViewById(R.id.stev_btnEdit);
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent(TariffsEditorViewerActivity.this, TariffsEditorRedactorActivity.class);
                    i.putExtra("mTariffWraper", mTariff);
                    i.putExtra("mName", mName);
                    // The viewer finishes before starting the editor, so after saving or closing
                    // the editor the driver lands on the list and not on this outdated view.
                    TariffsEditorViewerActivity.this.finish();
                    TariffsEditorViewerActivity.this.startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Loaded tariffs can be viewed and deleted but not edited; only user tariffs keep the edit
        // button, which matches the editor removing the old entry as a user tariff.
        if (!isUserTariff) {
            btnEdit.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the text from up to five sections (minimal cost, distance, minute, waiting and rate
     * allowance collections). Each section is added only when its collection is non-empty, as a
     * header line followed by one line per detail. For example, a tariff whose only non-empty
     * collection is distance, with details A and B, gives a blank line, the distance header, then
     * A and B on their own lines. Any exception throws away the text built so far and returns an
     * empty string.
     */
    private String GetTariffDetail() {
        String tariffToString = "";
        try {
            TariffWrapper tw = new TariffWrapper(mTariff, null);
            if (tw.GetMinimalCostTravelCollection().size() > 0) {
                tariffToString += "\n--- Минималка ---\n";
                for (String sItem : tw.GetMinimalCostTravelCollection().GetDetails()) {
                    tariffToString += String.format("%s\n", sItem);
                }
            }
            if (tw.GetTravelDistanceCollection().size() > 0) {
                tariffToString += "\n--- Стоимость км. ---\n";
                for (String sItem : tw.GetTravelDistanceCollection().GetDetails()) {
                    tariffToString += String.format("%s\n", sItem);
                }
            }
            if (tw.GetMinuteTravelCollection().size() > 0) {
                tariffToString += "\n--- Стоимость минут ---\n";
                for (String sItem : tw.GetMinuteTravelCollection().GetDetails()) {
                    tariffToString += String.format("%s\n", sItem);
                }
            }
            if (tw.GetMinuteWaitingCollection().size() > 0) {
                tariffToString += "\n--- Стоимость ожидания ---\n";
                for (String sItem : tw.GetMinuteWaitingCollection().GetDetails()) {
                    tariffToString += String.format("%s\n", sItem);
                }
            }
            if (tw.GetRateAllowanceCollection().size() > 0) {
                tariffToString += "\n--- Коэфициент надбавки ---\n";
                for (String sItem : tw.GetRateAllowanceCollection().GetDetails()) {
                    tariffToString += String.format("%s\n", sItem);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            tariffToString = "";
        }
        return tariffToString;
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
