/*
 * Shows one fragment picked by the START_FRAGMENT intent extra and closes on the toolbar's up
 * button. onCreate sets the layout, turns on the back button through the base class, matches the
 * extra case-insensitively against SERVICES or HELP, and puts the matching fragment into the
 * R.id.fragment container. An unknown value leaves the container empty.
 */
package sedi.driverclient.activities.GroupingActivity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import ru.sedi.driver.blackcab.R;

import sedi.driverclient.activities.base_activity.BaseActivity;

public class GroupingActivity extends BaseActivity {

    public static final int LAYOUT = R.layout.activity_grouping;

    public static String START_FRAGMENT = "START_FRAGMENT";
    public static String SERVICES = "SERVICES";
    public static String HELP = "HELP";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LAYOUT);
        updateBackButton(true);
        Fragment fragment = null;
        // The two checks are separate ifs, but SERVICES and HELP differ, so at most one fragment
        // is created; for example, "services" and "Services" both select ServicesFragment.
        if(getIntent().getExtras().containsKey(START_FRAGMENT)){
            String startFragment = getIntent().getStringExtra(START_FRAGMENT);
            if(startFragment.equalsIgnoreCase(SERVICES)) {
                fragment = new ServicesFragment();
            }if(startFragment.equalsIgnoreCase(HELP)){
                fragment = new HelpFragment();
            }
        }
        if(fragment != null){
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment,fragment).commit();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rc = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                rc = super.onOptionsItemSelected(item);
                break;
        }

        return rc;
    }


}
