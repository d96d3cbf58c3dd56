package sedi.driverclient.activities.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import ru.sedi.driver.blackcab.R;

import sedi.android.ui.MessageBox;
import sedi.android.ui.ToastHelper;
import sedi.configuration.Prefs;

/**
 * Settings screen for GPS and geodata: whether exchange orders are requested around the driver's
 * position, in which radius, how many of them, filtered by working time, and which navigator
 * builds routes.
 */
public class FragmentSettingNavigation extends Fragment {

    /**
     * Index i is stored as PROPERTY_MAP_TYPE i: 0 OSM, 1 Yandex, 2 Google (MapManager).
     */
    static final String[] mapTypes = new String[]{"OSM Навигатор", "Яндекс Навигатор", "Google Навигатор"};

    private CheckBox cbUseGeodata;
    private EditText etGeodataRadius;
    private EditText etMaxOrderCount;
    private CheckBox cbFilterByWorkingTime;
    private Spinner spnrMapType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_navigation, container, false);
        cbUseGeodata = (CheckBox) view.findViewById(R.id.sn_cbUseGeodata);
        etGeodataRadius = (EditText) view.findViewById(R.id.sn_etGeodataRadius);
        etMaxOrderCount = (EditText) view.findViewById(R.id.sn_etMaxOrderCount);
        cbFilterByWorkingTime = (CheckBox) view.findViewById(R.id.sn_cbFilterByWorkingTime);
        spnrMapType = (Spinner) view.findViewById(R.id.sn_spnrMapType);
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
            ab.setTitle("GPS и геоданные");
            ab.setIcon(R.drawable.ic_white_settings);
        }
        initDataForUiElements();
    }

    private void initDataForUiElements() {
        cbUseGeodata.setChecked(Prefs.getBool("USE_GEODATA"));
        etGeodataRadius.setText(Prefs.getString("GEODATA_RADIUS"));
        etMaxOrderCount.setText(Prefs.getString("MAX_ORDER_COUNT"));
        cbFilterByWorkingTime.setChecked(Prefs.getBool("FILTER_BY_WORKING_TIME"));

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, mapTypes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnrMapType.setAdapter(adapter);
        // The stored default -1 routes through OSM (MapManager.buildRouteOnMap).
        int mapType = Prefs.getInt("PROPERTY_MAP_TYPE");
        spnrMapType.setSelection(mapType > 0 && mapType < mapTypes.length ? mapType : 0);
    }

    /** The number typed in the field, or 0 when it holds none. */
    private static int parse(EditText field) {
        try {
            return Integer.parseInt(field.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void saveSettings() {
        try {
            int radius = parse(etGeodataRadius);
            int maxOrderCount = parse(etMaxOrderCount);
            if (radius < 1) {
                MessageBox.show(getString(R.string.msg_RadiusNotBuNull), null);
                etGeodataRadius.requestFocus();
                return;
            }
            if (maxOrderCount < 1) {
                MessageBox.show(getString(R.string.IncorrectValue), null);
                etMaxOrderCount.requestFocus();
                return;
            }

            Prefs.setValue("USE_GEODATA", cbUseGeodata.isChecked());
            Prefs.setValue("GEODATA_RADIUS", radius);
            Prefs.setValue("MAX_ORDER_COUNT", maxOrderCount);
            Prefs.setValue("FILTER_BY_WORKING_TIME", cbFilterByWorkingTime.isChecked());
            Prefs.setValue("PROPERTY_MAP_TYPE", spnrMapType.getSelectedItemPosition());

            ToastHelper.showShort(getString(R.string.SettingSaveSuccess));
            getActivity().getSupportFragmentManager().popBackStack();
        } catch (Exception ex) {
            ToastHelper.showError(373, ex);
        }
    }
}
