/*
 * Lets the driver toggle developer mode and choose the interface language, both stored in Prefs.
 * langsList and localesList are parallel arrays: the spinner shows the names, and the same index
 * gives the locale code that is stored. onResume reloads both controls. save writes the check box,
 * then changes the locale only when the chosen language differs from the stored one, and in that
 * case it leaves the fragment open.
 */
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
import android.widget.Spinner;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import ru.sedi.driver.blackcab.R;

import sedi.android.ui.ToastHelper;
import sedi.configuration.Prefs;
import sedi.driverclient.SeDiDriverClient;

public class FragmentSettingOther extends Fragment {

    @Bind(R.id.developerMode) CheckBox cbDebugMode;
    @Bind(R.id.LanguageSpiner) Spinner spnrLanguage;

    /**
     * Entry i here must match entry i in localesList, so adding a language means adding to both
     * arrays at the same position.
     */
    static final String[] langsList = new String[]{ "Русский", "Deutsch"};
    static final String[] localesList = new String[]{"ru", "de"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_other, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if(ab != null) {
            ab.setTitle(R.string.AnotherSettings);
            ab.setIcon(R.drawable.ic_white_settings);
        }

        initDataForUiElements();
    }


    private void initDataForUiElements () {
        cbDebugMode.setChecked(Prefs.getBool("DEVELOPER_MODE"));

        ArrayAdapter<String> arAdapt = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, langsList);
        arAdapt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnrLanguage.setAdapter(arAdapt);
        String lang = Prefs.getString("LANGUAGE");
        // A stored code of de selects position 1; a code not in the list leaves the spinner on its
        // first entry.
        for (int i = 0; i < localesList.length; i++) {
            if (lang.equalsIgnoreCase(localesList[i])) {
                spnrLanguage.setSelection(i);
                break;
            }
        }
    }

    @OnClick(R.id.SaveSettingsButton)
    public void save() {
        saveSettings();
    }


    private void saveSettings(){
        try {
            Prefs.setValue("DEVELOPER_MODE", cbDebugMode.isChecked());
            // With ru stored and Deutsch selected, i is 1 and de differs from ru, so de is stored,
            // changeLocale runs and the method returns with the fragment still shown. Picking the
            // current language breaks out of the loop and falls through to the normal save
            // message.
            String selectedLang = spnrLanguage.getSelectedItem().toString();
            String currentLang = Prefs.getString("LANGUAGE");
            for (int i = 0; i < langsList.length; i ++) {
                if (selectedLang.equalsIgnoreCase(langsList[i])) {
                    if (!currentLang.equalsIgnoreCase(localesList[i])) {
                        Prefs.setValue("LANGUAGE", localesList[i]);
                        SeDiDriverClient.Instance.changeLocale();
                        ToastHelper.showLong(SeDiDriverClient.Instance.getString(R.string.msg_UpdateLanguageNeedReset));
                        return;
                    } else {
                        break;
                    }
                }
            }
            ToastHelper.showShort(getString(R.string.SettingSaveSuccess));
            getActivity().getSupportFragmentManager().popBackStack();
        } catch (Exception ex) {
            // Errors are reported with code 340; the developer-mode write may already have
            // happened.
            ToastHelper.showError(340, ex);
        }
    }

}
