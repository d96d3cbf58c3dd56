/*
 * Settings screen for night mode and for two font-size offsets, one for text and one for buttons.
 * Each seek bar's value is shown live on a sample text or sample button. Values are read from
 * Prefs on every resume, and the save button writes them back. Saving also refreshes the main
 * pages and pops this screen off the back stack.
 */
package sedi.driverclient.activities.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import ru.sedi.driver.blackcab.R;

import sedi.android.ui.MainViewManager;
import sedi.android.ui.PageType;
import sedi.android.ui.ToastHelper;
import sedi.configuration.Prefs;

public class FragmentSettingDesign extends Fragment {


    /**
     * The fields are filled by ButterKnife.bind in onCreateView, so they are null before that
     * call.
     */
    @Bind(R.id.nightMode)
    CheckBox cbNightMode;
    @Bind(R.id.sbFontSize)
    SeekBar sbTextSize;


    @Bind(R.id.sbButtonFontSize)
    SeekBar sbButtonTextSize;
    @Bind(R.id.tv_exempleSize)
    TextView tvTestText;
    @Bind(R.id.btnTestFontButton)
    Button btnTestText;

    @OnClick(R.id.SaveSettingsButton)
    public void save() {
        saveSettings();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without being attached to the container because the fragment
        // manager adds it itself.
        View v = inflater.inflate(R.layout.fragment_setting_design, container, false);
        ButterKnife.bind(this,v);

        return v;
    }


    @Override
    public void onResume() {
        super.onResume();
        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (ab != null) {
            ab.setTitle(R.string.Design);
            ab.setIcon(R.drawable.ic_white_brush);
        }

        // The values are reloaded on each resume, so any changes that were not saved are lost when
        // the screen comes back into view.
        initDataForUiElements();
    }


    private void initDataForUiElements(){
        cbNightMode.setChecked(Prefs.getBool("NIGHT_MODE"));

        // Stored values are offsets from a 15 sp base; for example, FONT_SIZE 3 gives the sample
        // text 18 sp.
        tvTestText.setTextSize(15 + Prefs.getInt("FONT_SIZE"));
        btnTestText.setTextSize(15 + Prefs.getInt("BUTTON_FONT_SIZE"));

        // The preview sizes are set directly above because the listener below is only added after
        // this setProgress, so on the first resume it would not fire for the initial value.
        sbTextSize.setProgress(Prefs.getInt("FONT_SIZE"));
        sbTextSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The bar's raw progress is kept as the offset, and the same value is saved to
                // FONT_SIZE in saveSettings.
                tvTestText.setTextSize(15 + seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        sbButtonTextSize.setProgress(Prefs.getInt("BUTTON_FONT_SIZE"));
        sbButtonTextSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                btnTestText.setTextSize(15 + seekBar.getProgress());
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }





    //region Update data
    private void saveSettings(){
        try {
            // Prefs are written before the page refresh so that the refreshed pages read the new
            // values.
            Prefs.setValue("NIGHT_MODE", cbNightMode.isChecked());

            Prefs.setValue("FONT_SIZE", sbTextSize.getProgress());
            Prefs.setValue("BUTTON_FONT_SIZE", sbButtonTextSize.getProgress());

            //refresh pages by changing current page
            MainViewManager.GetInstance().ShowPage(PageType.OrdersPage);

            ToastHelper.showShort(getString(R.string.SettingSaveSuccess));

            // Popping the back stack returns to the screen pushed before this one, such as the
            // settings menu added by FragmentSettingMain.setFragment.
            getActivity().getSupportFragmentManager().popBackStack();
        } catch (Exception e) {
            // Any failure while saving, including a failure in the refresh or the navigation, is
            // reported as an error toast instead of crashing.
            ToastHelper.showError(337, e);
        }
    }

}
