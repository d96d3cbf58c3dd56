/*
 * Runs driver sign-in by phone number and SMS key as a two-stage dialog. In the first stage the
 * user enters a country code and number, and the server checks the number, possibly moving the app
 * to another server, before sending a key. updateViewElement(true) then moves the dialog to the
 * second stage, where the key is sent with the device id and app version. The returned driver and
 * licence key are stored and handed to SeDiDriverClient. Whether the shared action button requests
 * a key or authorizes depends only on the visibility of llSmsKeyLayout, so that visibility is the
 * dialog's stage.
 */
package sedi.driverclient.activities.sms_auth_activity;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import ru.sedi.driver.blackcab.R;

import sedi.android.AppContext;
import sedi.android.Application;
import sedi.android.async.AsyncAction;
import sedi.android.async.IFunc;
import sedi.android.async.ProgressDialogHelper;
import sedi.android.net.remote_command.IRemoteCallback;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.net.socket_helper.SocketManager;
import sedi.android.net.transfer_object.AuthenticationResult;
import sedi.android.net.transfer_object.MobileAuthenticationInfo;
import sedi.android.net.transfer_object.ShortNameInfo;
import sedi.android.objects.MobileAuthenticationData;
import sedi.android.ui.AlertMessage;
import sedi.android.ui.ChoiceDialog;
import sedi.android.ui.MessageBox;
import sedi.android.ui.UserChoiseListener;
import sedi.android.utils.CountryCodes;
import sedi.android.utils.LogUtil;
import sedi.android.utils.Validator;
import sedi.configuration.Prefs;
import sedi.driverclient.SeDiDriverClient;
import sedi.driverclient.activities.base_activity.BaseActivity;
import sedi.driverclient.activities.driver_registration_activity.DriverRegistrationActivity;

public class SmsAuthorizationDialog extends ChoiceDialog {

    /*Objects*/
    private Context mContext;
    @Bind(R.id.etCode)
    EditText etCode;
    @Bind(R.id.etPhone)
    EditText etPhone;
    @Bind(R.id.etSmsKey)
    EditText etSmsKey;
    @Bind(R.id.btnAction)
    Button btnAction;
    @Bind(R.id.btnWantRegister)
    Button btnWantRegister;
    @Bind(R.id.ibtnRepeat)
    ImageButton ibtnRepeat;
    @Bind(R.id.llSmsKeyLayout)
    LinearLayout llSmsKeyLayout;
    private boolean mShowRegisterBtn;

    /*Constants*/
    private static final String CODE_VALID_MASK = "^[+][0-9]{6,15}$";

    public SmsAuthorizationDialog(Context context, boolean showRegisterBtn) {
        super(context, R.style.TitleDialog);
        this.mContext = context;
        mShowRegisterBtn = showRegisterBtn;
        setDialogView(R.layout.activity_sms_auth);
        setDialogTitle(R.string.SmsAuth);
        // Views are bound after setDialogView, so the layout already holds the ids the view binder
        // looks up. init then needs the bound fields.
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        // Prefills the country code from the device; the user can still edit it until a key is
        // sent.
        etCode.setText(CountryCodes.getCode(mContext));
        etPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's send action triggers a request. Other actions return false,
                // so the system handles them.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    getSmsOrRegister(btnAction);
                    handled = true;
                }
                return handled;
            }
        });
        etPhone.requestFocus();
        etSmsKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    doAuthorization();
                    handled = true;
                }
                return handled;
            }
        });

        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GONE means no key has been sent yet, so the button requests one. Once the key
                // layout is shown, the same button submits the key instead.
                if (llSmsKeyLayout.getVisibility() == View.GONE)
                    getSmsOrRegister(v);
                else
                    doAuthorization();
            }
        });

        ibtnRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeat uses the same path as the first request. Like the register button, it
                // opens registration directly when the number is empty.
                getSmsOrRegister(v);
            }
        });
        btnWantRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSmsOrRegister(v);
            }
        });

        btnWantRegister.setVisibility(mShowRegisterBtn ? View.VISIBLE : View.GONE);
        updateViewElement(false);
    }

    /**
     * Validates the input, builds the full number and asks the server where the driver is
     * registered. view tells callers apart: with an empty number, the action button asks whether
     * to register, while any other view opens registration at once.
     */
    void getSmsOrRegister(final View view) {
        String interCode = etCode.getText().toString();
        if (TextUtils.isEmpty(interCode)) {
            AlertMessage.show(mContext, R.string.msg_InputInternationCode);
            etCode.requestFocus();
            return;
        }

        String phoneNumber = etPhone.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            if (view.getId() == R.id.btnAction) {
                showSelectActionDialog(mContext.getString(R.string.msg_EmptyPhoneNumber));
                etPhone.requestFocus();
            } else
                BaseActivity.Instance.startNewActivity(DriverRegistrationActivity.class);
        } else {
            // The number is a plus followed by the code field and the phone field joined. For
            // example, code 44 and phone 1234567 give +441234567, nine digits, which passes the
            // mask of 6 to 15 digits after a single plus. Spaces, dashes or a plus typed in either
            // field make it fail.
            phoneNumber = String.format("+%s%s", interCode, phoneNumber);
            if (!Validator.Valid(CODE_VALID_MASK, phoneNumber)) {
                AlertMessage.show(mContext, R.string.IncorrerctPhoneOrMail);
                etPhone.requestFocus();
                return;
            }

            try {
                // The progress dialog shown here is hidden at the start of the server callback.
                // When a key is then requested, getCodeByNumber hides it again on its own reply.
                ProgressDialogHelper.Show();
                final String finalPhoneNumber = phoneNumber;
                ServerProxy.GetInstance().CheckDriverAndCorrectServer(phoneNumber,
                        new IRemoteCallback<MobileAuthenticationInfo>() {
                            @Override
                            public void Callback(Exception ex, MobileAuthenticationInfo result) throws Exception {
                                ProgressDialogHelper.Hide();
                                if (ex != null)
                                    AlertMessage.show(mContext, ex.getMessage());
                                else if (result == null)
                                    AlertMessage.show(mContext, R.string.msg_EmptyServerRespnce);
                                else {
                                    if (!TextUtils.isEmpty(result.getMessage())) {
                                        AlertMessage.show(mContext, result.getMessage());
                                    }
                                    // The full number is saved as soon as the server answers
                                    // without error, before it is known whether a key will be
                                    // sent.
                                    Prefs.setValue("QIWI_WALLET_PAYMENT_PHONE", finalPhoneNumber);
                                    // Any result other than these two leaves the dialog in the
                                    // first stage, showing only the server message.
                                    if (result.getResult() == AuthenticationResult.UserFoundOnServer) {
                                        getCodeByNumber(finalPhoneNumber);
                                    } else if (result.getResult() == AuthenticationResult.UserFoundOnOtherServer) {
                                        // A single server name skips the choice dialog. Several
                                        // names, even repeats of one name, go to the chooser,
                                        // which removes duplicates.
                                        if (result.getServerName().length == 1) {
                                            String serverName = result.getServerName()[0];
                                            changeSettingAndGetCode(serverName, finalPhoneNumber);
                                        } else {
                                            showChoiseServerDialog(result.getServerName(), finalPhoneNumber);
                                        }
                                    }
                                }
                            }
                        });
            } catch (Exception e) {
                LogUtil.log(e);
            }
        }
    }

    /**
     * Removes duplicate names while keeping first-seen order, so a, b, a becomes a, b. The list
     * cannot be cancelled, so the user must pick one, and the preselected first entry does nothing
     * until it is tapped.
     */
    private void showChoiseServerDialog(String[] serverName, final String finalPhoneNumber) {
        final List<String> servers = new ArrayList<String>();
        for (String s : serverName) {
            if (!servers.contains(s)) {
                servers.add(s);
            }
        }
        new AlertDialog.Builder(mContext)
                .setSingleChoiceItems(servers.toArray(new String[servers.size()]), 0,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                changeSettingAndGetCode(servers.get(which), finalPhoneNumber);
                                dialog.dismiss();
                            }
                        })
                .setTitle(mContext.getString(R.string.SelectServer))
                .setCancelable(false)
                .create().show();
    }

    /**
     * Switches to the chosen server before asking for a key. If it already matches the stored
     * server, the key is requested at once. Otherwise the stored address is replaced, the socket
     * is set up for it and connected, and the request waits for that connection.
     */
    private void changeSettingAndGetCode(String serverName, final String finalPhoneNumber) {
        if (TextUtils.isEmpty(serverName)) {
            AlertMessage.show(mContext, "Сервер не найден!");
        } else {
            String currentServerName = Prefs.getString("SERVER_ADDRESS");
            if (TextUtils.equals(currentServerName, serverName)) {
                getCodeByNumber(finalPhoneNumber);
                return;
            }
            Prefs.setValue("SERVER_ADDRESS", serverName);
            // The socket is initialized from the value just stored, so the socket and the
            // preferences name the same server.
            SocketManager.GetInstance().Initialize(Prefs.getString("SERVER_ADDRESS"));
            SocketManager.GetInstance().Connect();
            // Wait for the new connection before requesting the code
            AsyncAction.run(new IFunc<Object>() {
                @Override
                public Object Func() throws Exception {
                    boolean isWaiting = true;
                    // The loop keeps checking the socket until it reports connected, then requests
                    // the key once and ends.
                    while (isWaiting) {
                        if (SocketManager.GetInstance().IsConnected()) {
                            getCodeByNumber(finalPhoneNumber);
                            isWaiting = false;
                        }
                    }
                    return null;
                }
            });
        }
    }

    /**
     * Asks the server to send an SMS key to the number. Only the exception decides the outcome;
     * the Boolean result is not examined. On error the dialog returns to the first stage and
     * offers registration, otherwise it moves to the key stage.
     */
    private void getCodeByNumber(String phoneNumber) {
        ServerProxy.GetInstance().SendRegistrationData(phoneNumber, new IRemoteCallback<Boolean>() {
            @Override
            public void Callback(Exception ex, Boolean result) throws Exception {
                ProgressDialogHelper.Hide();
                if (ex != null) {
                    updateViewElement(false);
                    showSelectActionDialog(ex.getMessage() + ".");
                } else updateViewElement(true);
            }
        });
    }

    /**
     * Switches between the two stages. With true, the button shows the authorization label, code
     * and phone are locked, and the key field is shown, cleared and focused. With false, the
     * button asks for a key, code and phone are editable, and the key layout is hidden with its
     * field cleared.
     */
    private void updateViewElement(boolean successSend) {
        btnAction.setText(mContext.getString(successSend ? R.string.Authorization : R.string.GetKey));
        etCode.setEnabled(!successSend);
        etPhone.setEnabled(!successSend);
        llSmsKeyLayout.setVisibility(!successSend ? View.GONE : View.VISIBLE);
        etSmsKey.setText("");
        if (successSend)
            etSmsKey.requestFocus();
    }

    /**
     * Shows msg followed by a registration question with Yes and No buttons. Yes opens the
     * registration screen; No runs only the base handler.
     */
    private void showSelectActionDialog(String msg) {
        String message = String.format("%s %s", msg, mContext.getString(R.string.msg_RegistrtionQuery));
        AlertMessage.show(mContext, message, null, true, new UserChoiseListener() {
            @Override
            public void OnOkClick() {
                super.OnOkClick();
                BaseActivity.Instance.startNewActivity(DriverRegistrationActivity.class);
            }

            @Override
            public void onCancelClick() {
                super.onCancelClick();
            }
        }, new int[]{R.string.Yes, R.string.No});
    }

    /**
     * Submits the SMS key. A key shorter than four characters, such as 123, is marked on the field
     * and nothing is sent, while 1234 is accepted.
     */
    private void doAuthorization() {
        String smsKey = etSmsKey.getText().toString();
        if (TextUtils.isEmpty(smsKey) || smsKey.length() < 4) {
            etSmsKey.setError(AppContext.getInstance().getString(R.string.IncorrectSmsKey));
            return;
        }
        ProgressDialogHelper.Show();
        ServerProxy.GetInstance().GetAuthenticationData(smsKey, SeDiDriverClient.GetDeviceId(),
                SeDiDriverClient.APP_VERSION,
                new IRemoteCallback<MobileAuthenticationData>() {
                    @Override
                    public void Callback(Exception ex, MobileAuthenticationData result) throws Exception {
                        ProgressDialogHelper.Hide();
                        if (ex != null)
                            MessageBox.show(ex.getMessage());
                        else {
                            // The list holds one driver when the server returns data and stays
                            // empty when the result is null. Either way the dialog closes and the
                            // list is handed on.
                            Vector<ShortNameInfo> drivers = new Vector<ShortNameInfo>();
                            if (result != null) {
                                // The licence key is stored under a name derived from the driver
                                // id, so each driver keeps its own key.
                                String keyName = Application.getLicenseKeyNameNew(result.DriverId);
                                Prefs.setValue(keyName, result.LicenceKey);
                                drivers.add(new ShortNameInfo(result.DriverId,
                                        result.DriverName, result.LicenceKey));
                            }
                            close();
                            SeDiDriverClient.Instance.onDriversReceived(drivers, true);
                        }
                    }
                });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Closing with an empty phone field also closes the client connection; once a number has
        // been typed, the connection is kept.
        if (TextUtils.isEmpty(etPhone.getText().toString()))
            SeDiDriverClient.Instance.closeConnection();
    }

    @Override
    public void Show() {
        // Window size and outside-touch behavior are set in the runnable just before show, so
        // every display of the dialog wraps its content and ignores taps outside it.
        AsyncAction.runInMainThread(new Runnable() {
            @Override
            public void run() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                getWindow().setAttributes(lp);
                setCanceledOnTouchOutside(false);
                show();
            }
        });
    }
}
