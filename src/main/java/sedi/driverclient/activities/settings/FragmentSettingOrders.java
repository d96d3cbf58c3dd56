/*
 * Shows and saves the driver's order and exchange settings: ten check boxes and a countdown field
 * backed by Prefs keys, plus one check box backed by the driver filter held by MainViewManager.
 * onCreateView inflates the layout and binds the views, onResume reloads every control from
 * storage, and the save button writes them back. Saving stores the check boxes first and then
 * checks the countdown. Only a valid countdown leads to sendOptimanTariffStatus, which either pops
 * the fragment at once or sends the filter to ServerProxy and pops the fragment from the callback;
 * it sends only when the tariff box was clicked and a filter exists.
 */
package sedi.driverclient.activities.settings;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import ru.sedi.driver.blackcab.R;

import sedi.android.net.remote_command.IRemoteCallback;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.ui.MainViewManager;
import sedi.android.ui.MessageBox;
import sedi.android.ui.ToastHelper;
import sedi.configuration.MobileDriverFilter;
import sedi.configuration.Prefs;

public class FragmentSettingOrders extends Fragment {

    @Bind(R.id.autoAddOrderOnList) CheckBox cbAutoaddOnList;
    @Bind(R.id.moveOnBoursePage) CheckBox cbMoveOnBoursePage;
    @Bind(R.id.cbRoadDistance) CheckBox cbRoadDistance;
    @Bind(R.id.cbDisallowOptimalTariff) CheckBox cbDisallowOptimalTariff;
    @Bind(R.id.showOfferWindow) CheckBox cbShowOfferWindow;
    @Bind(R.id.etCountdownTime) EditText etCountdownTime;
    @Bind(R.id.cbShowForcedTaximeterOrderDialog) CheckBox cbShowForcedTaximeterOrderDialog;
    @Bind(R.id.cbYandexOrderInOneTouch) CheckBox cbYandexOrderInOneTouch;
    @Bind(R.id.cbShowOrderAboveOtherWindows) CheckBox cbShowOrderAboveOtherWindows;
    @Bind(R.id.cbShowTaximeterOnStart) CheckBox cbShowTaximeterOnStart;
    @Bind(R.id.cbIgnoreAuction) CheckBox cbIgnoreAuction;
    @Bind(R.id.cbYandexTaximeterAutorun) CheckBox cbYandexTaximeterAutorun;

    /**
     * Set by the first click on cbDisallowOptimalTariff and never cleared in this class, so a
     * click that is later undone still makes save send the filter to the server.
     */
    private boolean changeDisallowValue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_orders, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The cast requires the host activity to be an AppCompatActivity; a missing action bar is
        // tolerated.
        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if(ab != null) {
            ab.setTitle(R.string.OrderAndBourser);
            ab.setIcon(R.drawable.ic_white_purchase_order);
        }

        // Runs on every resume, so coming back to this fragment replaces any unsaved edits with
        // the stored values.
        initDataForUiElements();
    }


    private void initDataForUiElements () {
        cbAutoaddOnList.setChecked(Prefs.getBool("AUTOADD_ON_LIST"));
        cbRoadDistance.setChecked(Prefs.getBool("DISTANCE_ON_ROADS"));
        cbMoveOnBoursePage.setChecked(Prefs.getBool("AUTO_MOVE_BOURSE_PAGE"));

        cbShowOfferWindow.setChecked(Prefs.getBool("SHOW_OFFER_WINDOW"));
        etCountdownTime.setText(Prefs.getString("COUNTDOWN_TIME_IN_SEC"));
        cbShowForcedTaximeterOrderDialog.setChecked(Prefs.getBool("PROPERTY_SHOW_FORCED_TAXIMETER_ORDER_DIALOG"));
        cbYandexOrderInOneTouch.setChecked(Prefs.getBool("YANDEX_ORDER_IN_ONE_TOUCH"));
        cbShowOrderAboveOtherWindows.setChecked(Prefs.getBool("PROPERTY_SHOW_ORDER_ABOVE_OTHER_WINDOWS"));

        cbShowTaximeterOnStart.setChecked(Prefs.getBool("SHOW_TAXIMETER_ON_START"));

        cbIgnoreAuction.setChecked(Prefs.getBool("IGNORE_AUCTION"));
        cbYandexTaximeterAutorun.setChecked(Prefs.getBool("YANDEX_TAXIMETER_AUTORUN"));

        // Without a driver filter the tariff box keeps its layout default, and
        // sendOptimanTariffStatus will then skip the server.
        if (MainViewManager.GetInstance().getmDriverFilter() != null)
            cbDisallowOptimalTariff.setChecked(MainViewManager.GetInstance().getmDriverFilter().isDisallowOptimalTariff());
    }

    @OnClick(R.id.cbDisallowOptimalTariff)
    public void changeDisallowValue(){
        changeDisallowValue = true;
    }

    @OnClick(R.id.SaveSettingsButton)
    public void save() {
        saveSettings();
    }

    private void saveSettings(){
        try {
            // These writes happen before the countdown is checked, so they persist even when an
            // invalid countdown keeps the screen open.
            Prefs.setValue("AUTOADD_ON_LIST", cbAutoaddOnList.isChecked());
            Prefs.setValue("DISTANCE_ON_ROADS", cbRoadDistance.isChecked());
            Prefs.setValue("AUTO_MOVE_BOURSE_PAGE", cbMoveOnBoursePage.isChecked());

            Prefs.setValue("SHOW_OFFER_WINDOW", cbShowOfferWindow.isChecked());
            Prefs.setValue("PROPERTY_SHOW_FORCED_TAXIMETER_ORDER_DIALOG", cbShowForcedTaximeterOrderDialog.isChecked());
            Prefs.setValue("YANDEX_ORDER_IN_ONE_TOUCH", cbYandexOrderInOneTouch.isChecked());
            Prefs.setValue("PROPERTY_SHOW_ORDER_ABOVE_OTHER_WINDOWS", cbShowOrderAboveOtherWindows.isChecked());

            Prefs.setValue("SHOW_TAXIMETER_ON_START", cbShowTaximeterOnStart.isChecked());

            Prefs.setValue("IGNORE_AUCTION", cbIgnoreAuction.isChecked());
            Prefs.setValue("YANDEX_TAXIMETER_AUTORUN", cbYandexTaximeterAutorun.isChecked());

            // A blank or non-numeric entry makes Integer.valueOf throw NumberFormatException,
            // which lands in the catch below and is reported with code 339.
            Integer countDownTime = Integer.valueOf(etCountdownTime.getText().toString());
            // Accepts 3 to 60 inclusive: 3 and 60 pass, while 2 and 61 show the message. The text
            // is stored rather than the parsed number, so an entry of 05 is kept as typed.
            if(countDownTime < 61 && countDownTime > 2){
                Prefs.setValue("COUNTDOWN_TIME_IN_SEC", etCountdownTime.getText().toString());
                sendOptimanTariffStatus();
            } else {
                MessageBox.show(getString(R.string.msg_CountdownValueNotValid), null);
                etCountdownTime.requestFocus();
            }
        } catch (Exception ex) {
            // The fragment stays open after any failure here, with whatever Prefs writes completed
            // before it kept.
            ToastHelper.showError(339, ex);
        }
    }

    private void sendOptimanTariffStatus(){
        final MobileDriverFilter mobileDriverFilter = MainViewManager.GetInstance().getmDriverFilter();
        // The save counts as done without the server unless a filter exists and the tariff box was
        // clicked.
        if (mobileDriverFilter == null || !changeDisallowValue){
            ToastHelper.showShort(getString(R.string.SettingSaveSuccess));
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            final ProgressDialog pd = ProgressDialog.show(getActivity(), null, "Сохранение настроек");
            // The shared filter object is changed before the request, so it holds the new value
            // even if the server call fails.
            mobileDriverFilter.setDisallowOptimalTariff(cbDisallowOptimalTariff.isChecked());
            try {
                ServerProxy.GetInstance().SaveDriverFilter(mobileDriverFilter, new IRemoteCallback() {
                    @Override
                    public void Callback(Exception ex, Object result) throws Exception {
                        if (pd != null) {
                            pd.dismiss();
                        }
                        // On error the message is shown and the fragment stays open so the driver
                        // can retry; on success it is popped as on the path that saves without the
                        // server.
                        if (ex != null) {
                            MessageBox.show(ex.getMessage());
                        } else {
                            ToastHelper.showShort(getString(R.string.SettingSaveSuccess));
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
