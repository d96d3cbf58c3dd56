package sedi.driverclient.activities.settings;

import android.os.Bundle;
import android.view.MenuItem;

import ru.sedi.driver.blackcab.R;

import sedi.driverclient.SeDiDriverClient;
import sedi.driverclient.activities.base_activity.BaseActivity;

/**
 * Hosts the settings pages in R.id.flSetting, starting with FragmentSettingMain. While it is open,
 * SeDiDriverClient.IsShowSettingForm keeps the driver selection form from showing.
 */
public class SettingActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        updateBackButton(true);
        SeDiDriverClient.IsShowSettingForm = true;
        // After a re-creation the fragment manager restores the pages itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.flSetting, new FragmentSettingMain())
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        SeDiDriverClient.IsShowSettingForm = false;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up leaves a sub-page first, then the settings.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0)
                getSupportFragmentManager().popBackStack();
            else
                finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
