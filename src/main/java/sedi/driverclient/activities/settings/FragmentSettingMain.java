/*
 * Top-level settings menu. Each row either replaces the settings container with a sub-settings
 * fragment, keeping this menu on the back stack, or starts the separate tariffs editor activity.
 * currentView is stored in onCreateView and used in onViewCreated, so inflation must happen before
 * the rows are wired. The USE_SHORT_SETTINGS flag hides the connection row.
 */
package sedi.driverclient.activities.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.sedi.driver.blackcab.R;

import sedi.configuration.Prefs;
import sedi.driverclient.activities.tariffs_editor_activity.TariffsEditorMainActivity;

public class FragmentSettingMain extends Fragment implements View.OnClickListener{

    private View currentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field so that initUiElements can find the rows after onCreateView returns.
        currentView = inflater.inflate(R.layout.fragment_setting_main, container, false);
        return currentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUiElements();
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (ab != null) {
            ab.setIcon(R.drawable.ic_white_settings);
            ab.setTitle(R.string.Settings);
        }
    }


    private void initUiElements(){
        boolean isShort = Prefs.getBool("USE_SHORT_SETTINGS");

        currentView.findViewById(R.id.ssm_rlConnectionAndNetwork).setOnClickListener(this);
        // When the short-settings flag is true, the row is removed from the layout with GONE
        // rather than hidden, but its listener stays set.
        currentView.findViewById(R.id.ssm_rlConnectionAndNetwork).setVisibility(isShort ? View.GONE : View.VISIBLE);
        currentView.findViewById(R.id.ssm_rlGpsAndGeoData).setOnClickListener(this);
        currentView.findViewById(R.id.ssm_rlTaximeterTariffs).setOnClickListener(this);
        currentView.findViewById(R.id.ssm_rlOrderAndBourser).setOnClickListener(this);
        currentView.findViewById(R.id.ssm_rlSoundAndNotify).setOnClickListener(this);
        currentView.findViewById(R.id.ssm_rlDesign).setOnClickListener(this);
        currentView.findViewById(R.id.ssm_rlAnotherSettings).setOnClickListener(this);
        currentView.findViewById(R.id.ssm_rlAppForDiagnostic).setOnClickListener(this);



    }




    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.ssm_rlConnectionAndNetwork: setFragment(new FragmentSettingConnection()); break;
            case R.id.ssm_rlGpsAndGeoData: setFragment(new FragmentSettingNavigation()); break;
            // Tariffs open as a separate activity, not in the settings container, so they are not
            // on this fragment back stack.
            case R.id.ssm_rlTaximeterTariffs: getActivity().startActivity(new Intent(getActivity().getBaseContext(), TariffsEditorMainActivity.class)); break;
            case R.id.ssm_rlOrderAndBourser: setFragment(new FragmentSettingOrders()); break;
            case R.id.ssm_rlSoundAndNotify: setFragment(new FragmentSettingSound()); break;
            case R.id.ssm_rlDesign: setFragment(new FragmentSettingDesign()); break;

            case R.id.ssm_rlAnotherSettings: setFragment(new FragmentSettingOther()); break;
            case R.id.ssm_rlAppForDiagnostic: setFragment(new FragmentSettingDiagnostic()); break;
        }
    }

    /**
     * Replaces the content of flSetting and pushes the transaction onto the back stack, so Back,
     * or popBackStack in a child such as the design screen, restores this menu. A new fragment
     * instance is created on each tap.
     */
    public void setFragment(Fragment f){
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.flSetting, f)
                .addToBackStack(null)
                .commit();
    }

}
