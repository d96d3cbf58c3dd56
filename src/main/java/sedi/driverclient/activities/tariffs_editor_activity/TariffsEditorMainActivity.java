/*
 * Lists the taximeter tariffs held in TariffCache and sends the driver on to view one or to create
 * a new one. onCreate builds the list view and an adapter over mTariffNameList. Every onResume
 * reloads all tariffs off the UI thread, so saves or removals made in the viewer or editor show
 * when the driver comes back. mTariffList and mTariffNameList are filled in the same order, and a
 * tap reads the tariff at the tapped index to pass on its body, name and user flag.
 */
package sedi.driverclient.activities.tariffs_editor_activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import ru.sedi.driver.blackcab.R;

import sedi.EmptyLayout;
import sedi.android.async.AsyncAction;
import sedi.android.async.IActionFeedback;
import sedi.android.async.IFunc;
import sedi.android.async.ProgressDialogHelper;
import sedi.android.consts.DriverStatus;
import sedi.android.orders.OrderManager;
import sedi.android.simple_tariff2.Tariff;
import sedi.android.taximeter.TariffCache;
import sedi.android.ui.MessageBox;
import sedi.android.utils.linq.QueryList;
import sedi.driverclient.NotificationDriver;

public class TariffsEditorMainActivity extends AppCompatActivity implements View.OnClickListener {

    ListView lv;
    ArrayAdapter<String> aa;
    /**
     * Backing list of the adapter; entry n is the display label of mTariffList entry n.
     */
    QueryList<String> mTariffNameList = new QueryList<String>();
    /**
     * Replaced as a whole by each load result; item taps index into it.
     */
    QueryList<Tariff> mTariffList = new QueryList<Tariff>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tariffs_editor_main);
        initBaseUiComponents();
        setTitleInfo();
        initUiElements();
    }

    /**
     * Points the static MessageBox and ProgressDialogHelper at this activity; it runs again in
     * onResume because the other editor screens repoint them at themselves while this one is in
     * the background.
     */
    private void initBaseUiComponents() {
        MessageBox.setFormContext(this);
        ProgressDialogHelper.SetFormContext(this);
    }

    @Override
    protected void onResume() {
        initBaseUiComponents();
        NotificationDriver.GetInstance().SetContext(this);
        NotificationDriver.GetInstance().minimaiseApp(DriverStatus.toString(OrderManager.getInstance().getCurrentStatus(), true));
        // Runs on every resume, after onCreate has set lv and aa, so the list reflects what the
        // other screens changed.
        LoadTariffListData(lv, aa);
        super.onResume();
    }

    public void setTitleInfo() {
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_white_money_bag);
        getSupportActionBar().setTitle(getString(R.string.TaximeterTariffs));

    }

    private void initUiElements() {
        try {
            lv = (ListView) findViewById(R.id.stem_lvTariffs);
            // The adapter shows mTariffNameList itself, so adding to that list and calling
            // notifyDataSetChanged updates the rows.
            aa = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mTariffNameList);
            Button btnAddTariff = (Button) findViewById(R.id.stem_btnAddTariff);
            btnAddTariff.setOnClickListener(this);

        } catch (Exception e) {
            Log.e("", e.getMessage());
        }
    }

    /**
     * Shows a progress dialog, loads every tariff from TariffCache in the background, then
     * rebuilds the labels on the UI thread. The adapter, the empty layout and the tap handler are
     * attached at once, before the load has finished.
     */
    private void LoadTariffListData(final ListView lv, final ArrayAdapter<String> aa) {
        ProgressDialogHelper.Show();
        AsyncAction.run(new IFunc<QueryList<Tariff>>() {
            @Override
            public QueryList<Tariff> Func() throws Exception {
                return TariffCache.LoadAllTariff();
            }
        }, new IActionFeedback<QueryList<Tariff>>() {
            @Override
            public void FeedbackUiThread(Exception actionException, QueryList<Tariff> tariffList) {
                ProgressDialogHelper.Hide();
                mTariffList = tariffList;
                // aa.clear() empties mTariffNameList, the adapter's own list, so a reload starts
                // from no rows instead of appending to the previous ones.
                aa.clear();
                for (Tariff tariff : tariffList) {
                    try {
                        // Label is the tariff name followed by the Created string for a user
                        // tariff, or the Loaded string otherwise.
                        mTariffNameList.add(tariff.TariffName + (tariff.isUserTariff ? getString(R.string.Created) : getString(R.string.Loaded)));
                        aa.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        lv.setAdapter(aa);
        emptyLayoutLoad(lv);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                      @Override
                                      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                          Intent i = new Intent(TariffsEditorMainActivity.this, TariffsEditorViewerActivity.class);
                                          // The position maps straight to mTariffList because the
                                          // labels were added in the same order; the three extra
                                          // keys are the ones TariffsEditorViewerActivity reads.
                                          i.putExtra("mTariff", mTariffList.get(position).Tariff);
                                          i.putExtra("mName", mTariffList.get(position).TariffName);
                                          i.putExtra("isUserTariff", mTariffList.get(position).isUserTariff);
                                          startActivity(i);
                                      }
                                  }

        );
    }

    /**
     * Wraps the list in an EmptyLayout carrying the no-tariffs message and calls showError on it.
     */
    private void emptyLayoutLoad(ListView lv) {
        EmptyLayout emptyLayout = new EmptyLayout(this, lv);
        emptyLayout.setErrorMessage(getString(R.string.YouDontHaveTariffs));
        emptyLayout.showError();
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

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.stem_btnAddTariff:
                // The editor opens only when HasTariff(true) reports false; otherwise the
                // msg_makeOnlyOneTariff message is shown. An existing user tariff is edited
                // through the viewer instead.
                if (TariffCache.HasTariff(true)) {
                    MessageBox.show(getString(R.string.msg_makeOnlyOneTariff), null);
                } else {
                    startActivity(new Intent(this, TariffsEditorRedactorActivity.class));
                }

                break;
            default:
                break;
        }
    }
}
