/*
 * Settings screen that lists diagnostic tools, each row tied to a fixed package name. A tap
 * launches that package if it is installed. Otherwise a yes/no dialog offers to open the package's
 * store page. The PackageManager is taken in onViewCreated, before any click can reach
 * runDiagnosticApp.
 */
package sedi.driverclient.activities.settings;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import ru.sedi.driver.blackcab.R;

import sedi.android.ui.MessageBox;
import sedi.android.ui.ToastHelper;
import sedi.android.ui.UserChoiseListener;

public class FragmentSettingDiagnostic extends Fragment implements View.OnClickListener {

    private String mLastRunApp = null;
    /**
     * Set in onViewCreated; runDiagnosticApp depends on it being non-null.
     */
    private PackageManager pm;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_setting_diagnostic, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pm = getActivity().getPackageManager();
        initUiElements();
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (ab != null) {
            ab.setTitle(R.string.AppForTest);
            ab.setIcon(R.drawable.ic_white_stethoscope);
        }
    }


    private void initUiElements(){
        // The rows are looked up through the activity rather than the fragment's own view, so they
        // must already be in the activity's view tree when onViewCreated runs, or the
        // setOnClickListener calls below throw.
        final RelativeLayout btnOpenTestGps = (RelativeLayout) getActivity().findViewById(R.id.dl_rlGpsTest);
        final RelativeLayout btnOpenSpeedTest = (RelativeLayout) getActivity().findViewById(R.id.dl_rlNetSpeedTest);
        final RelativeLayout btnOpenPhoneInfo = (RelativeLayout) getActivity().findViewById(R.id.dl_rlPhoneInfo);

        btnOpenTestGps.setOnClickListener(this);
        btnOpenSpeedTest.setOnClickListener(this);
        btnOpenPhoneInfo.setOnClickListener(this);
    }



    @Override
    public void onClick(View v) {
        // Any other view id falls through the switch and does nothing.
        switch (v.getId()){
            case R.id.dl_rlGpsTest: runDiagnosticApp("com.chartcross.gpstest");  break;
            case R.id.dl_rlNetSpeedTest: runDiagnosticApp("eu.vspeed.android");  break;
            case R.id.dl_rlPhoneInfo: runDiagnosticApp("com.mobitrendz.phoneinfo");  break;
        }
    }


    private void runDiagnosticApp(final String pack) {
        // This call returns null when the package is not installed or has no launchable activity,
        // and that null is what sends the user to the install prompt.
        Intent intent = pm.getLaunchIntentForPackage(pack);
        if (intent != null) {
            mLastRunApp = null;
            startActivity(intent);
        } else {
            // The final argument is the pair of button labels, yes then no; OnOkClick runs for the
            // first button and onCancelClick for the second.
            MessageBox.show("У Вас не установленно приложение для данного теста, хотите скачать его сейчас с Google Play?", null, new UserChoiseListener() {
                @Override
                public void OnOkClick() {
                    super.OnOkClick();
                    try {
                        mLastRunApp = pack;
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pack));
                        // With NO_HISTORY set, the store activity is not kept on the back stack
                        // once the user leaves it. CLEAR_WHEN_TASK_RESET lets the store screen be
                        // cleared if the task is reset.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        // If no app handles the market URI, the user is told that the store
                        // could not be opened.
                        startActivity(intent);
                    } catch (Exception ignored) {
                        ToastHelper.showLong("Не удалось открыть Google Play");
                    }
                }

                @Override
                public void onCancelClick() {
                    super.onCancelClick();
                    mLastRunApp = null;
                }
            }, true, new int[]{R.string.Yes, R.string.No});
        }
    }
}
