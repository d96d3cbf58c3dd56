package sedi.driverclient.activities.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import ru.sedi.driver.blackcab.R;

import sedi.android.ui.MessageBox;
import sedi.android.ui.ToastHelper;
import sedi.configuration.Prefs;
import sedi.driverclient.SeDiDriverClient;

/**
 * Settings screen for the dispatch server address and port and the automatic connection and
 * authorization. A new address or port is applied by restarting the app.
 */
public class FragmentSettingConnection extends Fragment {

    private EditText etServerAddress;
    private EditText etServerPort;
    private CheckBox cbAutoConnect;
    private CheckBox cbAutoAuthorization;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_connection, container, false);
        etServerAddress = (EditText) view.findViewById(R.id.sc_etServerAddress);
        etServerPort = (EditText) view.findViewById(R.id.sc_etServerPort);
        cbAutoConnect = (CheckBox) view.findViewById(R.id.sc_cbAutoConnect);
        cbAutoAuthorization = (CheckBox) view.findViewById(R.id.sc_cbAutoAuthorization);
        view.findViewById(R.id.SaveSettingsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSettings();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (ab != null) {
            ab.setTitle("Соединение и сеть");
            ab.setIcon(R.drawable.ic_white_settings);
        }
        initDataForUiElements();
    }

    private void initDataForUiElements() {
        etServerAddress.setText(Prefs.getString("SERVER_ADDRESS"));
        etServerPort.setText(Prefs.getString("SERVER_PORT"));
        cbAutoConnect.setChecked(Prefs.getBool("AUTO_CONNECT"));
        cbAutoAuthorization.setChecked(Prefs.getBool("AUTO_AUTHORIZATION"));
    }

    private void saveSettings() {
        try {
            String address = etServerAddress.getText().toString().trim();
            int port;
            try {
                port = Integer.parseInt(etServerPort.getText().toString().trim());
            } catch (NumberFormatException e) {
                port = 0;
            }
            if (TextUtils.isEmpty(address) || port < 1 || port > 65535) {
                MessageBox.show(getString(R.string.IncorrectValue), null);
                return;
            }

            Prefs.setValue("AUTO_CONNECT", cbAutoConnect.isChecked());
            Prefs.setValue("AUTO_AUTHORIZATION", cbAutoAuthorization.isChecked());

            if (!address.equals(Prefs.getString("SERVER_ADDRESS")) || port != Prefs.getInt("SERVER_PORT")) {
                // Stores the new server and offers to restart the app to connect to it.
                SeDiDriverClient.Instance.ChangeConnectToAnotherServer(address, port);
            } else {
                ToastHelper.showShort(getString(R.string.SettingSaveSuccess));
            }
            getActivity().getSupportFragmentManager().popBackStack();
        } catch (Exception ex) {
            ToastHelper.showError(372, ex);
        }
    }
}
