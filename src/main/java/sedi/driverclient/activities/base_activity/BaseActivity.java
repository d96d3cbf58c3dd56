/*
 * Serves as a base activity that keeps the screen on, points the shared MessageBox,
 * ProgressDialogHelper and NotificationDriver helpers at itself, and stores itself in the static
 * Instance. Both onCreate variants and onResume redo that binding, so the helpers draw into
 * whichever activity most recently came to the front. onPause and onResume toggle
 * AppContext.PAUSE_NOW. The title and back-button helpers act on the action bar captured at the
 * end of onCreate and do nothing when the theme gives no action bar.
 */
package sedi.driverclient.activities.base_activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import sedi.android.AppContext;
import sedi.android.async.ProgressDialogHelper;
import sedi.android.consts.DriverStatus;
import sedi.android.orders.OrderManager;
import sedi.android.ui.MessageBox;
import sedi.driverclient.NotificationDriver;

//при открытии новой активности создавать ее с помощью startNewActivity

public class BaseActivity extends AppCompatActivity {

    private ActionBar supportActionBar;
    /**
     * Holds the last BaseActivity created or resumed; it is set in onCreate and onResume and is
     * not cleared anywhere here.
     */
    public static BaseActivity Instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        initBaseUiComponents();
        Instance = this;
        supportActionBar = getSupportActionBar();
    }

    /**
     * Runs the same steps as onCreate(Bundle) but is not an override, so a subclass must call it
     * itself instead of the framework doing so.
     */
    public void onCreate(Bundle savedInstanceState, boolean showPush) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        initBaseUiComponents();
        Instance = this;
        supportActionBar = getSupportActionBar();
    }

    /**
     * Switches the home icon and the up arrow together; without an action bar the call changes
     * nothing.
     */
    public void updateBackButton(Boolean value) {
        if (supportActionBar != null) {
            supportActionBar.setDisplayShowHomeEnabled(value);
            supportActionBar.setDisplayHomeAsUpEnabled(value);
        }
    }

    private void initBaseUiComponents() {
        MessageBox.setFormContext(this);
        ProgressDialogHelper.SetFormContext(this);
        NotificationDriver.GetInstance().SetContext(this);
    }

    /**
     * Unlike updateTitleInfoWithBack, this turns the up arrow off; that is the only difference
     * between the two.
     */
    public void updateTitleInfo(int icon, int title) {
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(false);
            supportActionBar.setDisplayShowHomeEnabled(true);
            supportActionBar.setIcon(icon);
            supportActionBar.setTitle(title);
        }
    }

    public void updateTitleInfoWithBack(int icon, int title) {
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(true);
            supportActionBar.setIcon(icon);
            supportActionBar.setTitle(title);
        }
    }

    /**
     * Uses the window token of the focused view, so when nothing has focus the keyboard is left as
     * it is.
     */
    public void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Instance = this;
        // PAUSE_NOW is false while a BaseActivity is in the foreground and true after its onPause.
        AppContext.PAUSE_NOW = false;
        // Rebinding is needed because another activity's onCreate or onResume may have pointed the
        // helpers at itself.
        initBaseUiComponents();
        // Each time the activity comes to the front, the text of the current order-manager status
        // (converted with true) is passed to NotificationDriver.minimaiseApp.
        NotificationDriver.GetInstance().minimaiseApp(DriverStatus.toString(OrderManager.getInstance().getCurrentStatus(), true));
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppContext.PAUSE_NOW = true;
    }

    /**
     * Starts the target without finishing this activity; the caller decides when to call
     * closeActivity.
     */
    public void startNewActivity(Class aClass){
        Intent intent = new Intent(this, aClass);
        startActivity(intent);
        //закрывать активность метод closeActivity
    }

    /**
     * Finishes the activity passed in, which need not be this one.
     */
    public void closeActivity(Activity activity){
        activity.finish();
    }
}
