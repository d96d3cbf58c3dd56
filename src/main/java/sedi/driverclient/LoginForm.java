/*
 * Asks for a driver login and password and authorizes them through ServerProxy. OK checks that
 * both fields are filled and that a server connection exists, then shows a progress dialog. When
 * the callback returns, an error clears the form and shows the message. Otherwise the form closes
 * and passes the returned driver, or an empty list, to SeDiDriverClient.onDriversReceived. Cancel
 * clears the connection's waitingForLoginData flag and, while the server is connected, opens
 * SelectDriverForm in place of this form. mShowing follows show and close so callers can check
 * whether the form is visible.
 */
package sedi.driverclient;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.Vector;

import ru.sedi.driver.blackcab.R;

import sedi.android.AppContext;
import sedi.android.async.ProgressDialogHelper;
import sedi.android.net.ServerConnection;
import sedi.android.net.remote_command.ErrorMessageHelper;
import sedi.android.net.remote_command.IRemoteCallback;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.net.transfer_object.ShortNameInfo;
import sedi.android.ui.MessageBox;
import sedi.android.ui.PromptDialog;
import sedi.android.ui.ToastHelper;
import sedi.driverclient.activities.driver_registration_activity.DriverRegistrationActivity;

public class LoginForm extends PromptDialog
{
	private boolean mShowing = false;

	public LoginForm()
	{
		this.setDialogView(R.layout.dialog_login);
		this.setDialogTitle(R.string.Login);

		create(false);

		// The button lookups read view, so they follow the setup and create calls above.
		Button btnForgotLogin =  (Button) view.findViewById(R.id.btnForgotLogin);

		btnForgotLogin.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The forgot-login button only closes the form.
				LoginForm.this.close();
			}
		});

		Button btnRegistration = (Button) view.findViewById(R.id.btnRegistration);

		btnRegistration.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SeDiDriverClient.Instance.startNewActivity(DriverRegistrationActivity.class);
				LoginForm.this.close();
			}
		});

	}

	@Override
	public void onCancelClick()
	{
		// Вызываем SelectDriverForm, если соединение с сервером установлено
		ServerConnection con = SeDiDriverClient.Instance.getConnection();
		if (null != con) {
			// Cleared so the connection no longer waits for login data from this form.
			con.waitingForLoginData = false;
		}
        // Without a server connection the form closes without opening SelectDriverForm.
        if (!SeDiDriverClient.Instance.isServerConnected())
        {
            close();
            return;
        }
        
		SelectDriverForm startForm = new SelectDriverForm();
		startForm.setDrivers();
		startForm.Show();
		close();

	}

	@Override
	public void onOKClick()
	{
		if (view != null) {
			String login = ((EditText)view.findViewById(R.id.LoginEd)).getText().toString();
			String password = ((EditText)view.findViewById(R.id.PasswordEd)).getText().toString();

			// -- check --
			if ( login.length() == 0 ) {
				// An empty field stops here, before any network call, with an error message and
				// focus moved to that field.
				MessageBox.show(R.string.msg_LoginEmpty, R.string.Error);
				view.findViewById(R.id.LoginEd).requestFocus();
				return;
			}
			if ( password.length() == 0 ) {
				MessageBox.show(R.string.msg_PasswordEmpty, R.string.Error);
				view.findViewById(R.id.PasswordEd).requestFocus();
				return;
			}

			ServerConnection connection = SeDiDriverClient.Instance.getConnection();
			if ( connection == null ) {
				ToastHelper.show(R.string.NoConnect);
				return;
			}


            // The progress dialog is shown before the call and hidden first thing in the callback,
            // so it goes away on both success and failure.
            ProgressDialogHelper.Show(AppContext.getInstance().getString(R.string.Authorization));

            ServerProxy.GetInstance().Authorization(login, password, new IRemoteCallback<ShortNameInfo>()
            {
                @Override
                public void Callback(Exception ex, ShortNameInfo result)
                {
                    ProgressDialogHelper.Hide();

                    // If clearAll throws, the return is skipped and the success steps below still
                    // run.
                    if (null != ex)
                        try
                        {
							LoginForm.this.clearAll();
                            ErrorMessageHelper.ShowMessage(ex);
                            return;
                        }
						catch (Exception e1)
						{e1.printStackTrace();}

                    Vector<ShortNameInfo> drivers = new Vector<>();
                    // A null result gives an empty vector, which is still passed on together with
                    // true.
                    if(null != result) drivers.add(result);
                    LoginForm.this.close();
                    SeDiDriverClient.Instance.onDriversReceived(drivers, true);
                }
            });
		}
	}

	@Override
	public void OnCancelButtonClick() {
		super.OnCancelButtonClick();
		try
		{
			clearAll();
		} catch (Exception e)
		{e.printStackTrace();}
	}

	/**
	 * Empties both fields and sets the connection's selected driver to -1. getConnection is used
	 * without a check, so this throws when there is no connection, which is why callers wrap the
	 * call.
	 */
	private void clearAll() throws Exception {
		((EditText)view.findViewById(R.id.LoginEd)).setText("");
		((EditText)view.findViewById(R.id.PasswordEd)).setText("");
		SeDiDriverClient.Instance.getConnection().setSelectedDriver(-1);
	}

	public boolean isShowing()
	{
		return mShowing;
	}


	@Override
	public void show()
	{
		// The flag is set before the base show and cleared in close, so isShowing reflects only
		// calls made through this class.
		mShowing = true;
		super.show();
	}


	@Override
	public void close()
	{
		mShowing = false;
		super.close();
	}


}
