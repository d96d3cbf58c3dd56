/*
 * Shows a dialog where the driver types or dictates a message and sends it to a set of receivers
 * and, when a role is given, to that role through ServerProxy. The constructor sizes the window,
 * binds the views through ButterKnife, copies the receivers and applies the theme colors. The send
 * button checks the text, sends it to each receiver in turn, posts the role message and then
 * dismisses the dialog. Dictation stores the message field in a static slot on SeDiDriverClient
 * before it starts speech recognition.
 */
package sedi.driverclient;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.sedi.driver.blackcab.R;

import sedi.android.media.SpeechRecognitionHelper;
import sedi.android.messaging.MessageReceiver;
import sedi.android.messaging.UserRoleType;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.ui.AlertMessage;
import sedi.android.ui.ThemeSelector;
import sedi.android.ui.ToastHelper;

public class CreateMessageForm extends AppCompatDialog
{
	private List<MessageReceiver> recepients = new ArrayList<>();

    @Bind(R.id.etMessage) EditText etMessage;
    @Bind(R.id.createMessageLayout) LinearLayout llBackgroung;
    private final Context mContext;

	private UserRoleType mRoleType;

    //region Методы для работы с сообщениями
	public CreateMessageForm(Context contexts, MessageReceiver[] nicks, UserRoleType roleType)
	{
		super(contexts, R.style.TitleDialog);

		this.setTitle(R.string.NewMessage);

        this.setContentView(R.layout.dialog_new_message);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);

        // Must come after setContentView, because the bound views live in that layout, and before
        // initUi, which uses them.
        ButterKnife.bind(this);

        mContext = contexts;

		// A null or empty array leaves the list empty, so a send then reaches only the role, if
		// one was given.
		if (null != nicks && nicks.length > 0) recepients.addAll(Arrays.asList(nicks));

		if (roleType != null) mRoleType = roleType;

		initUi();
	}

    @OnClick(R.id.btnSend)
    public void send(){sendMessage();}

    @OnClick(R.id.btnCallSpeech)
    public void callSpeech()
    {

            SeDiDriverClient.etTempRecognition = etMessage;
            SpeechRecognitionHelper.run(SeDiDriverClient.Instance);


    }

    private void initUi() {
        int nightBackground = ThemeSelector.GetBackgroundColor();
        llBackgroung
                .setBackgroundColor(nightBackground);
        etMessage.setTextColor(ThemeSelector.GetTextColor());
    }


    //region Посылает соощение пользователю
	private void sendMessage()
	{
		try
		{
			String messText = etMessage.getText().toString();

			// Empty text shows an alert and returns with the dialog still open, so nothing is
			// sent.
			if(TextUtils.isEmpty(messText))
			{
                AlertMessage.show(mContext, "Сообщение не может быть пустым");
				return;
			}

			for (MessageReceiver oneReceipient : recepients)
			{
				if(null == oneReceipient) continue;

				// Each receiver has its own try, so one failed send shows error toast 155 but does
				// not stop the other receivers, the role send or the dismiss.
				try
				{
					SeDiDriverClient.Instance.sendMessage(oneReceipient, messText);
				}
				catch (Exception e)
				{
					ToastHelper.showError(155,e);
				}
			}

			// With no role given, only the individual receivers get the message.
			if(null != mRoleType)
				ServerProxy.GetInstance().SendMessageForRoule(mRoleType, messText);

            dismiss();

		}
		catch (Exception e)
		{
            // An exception here, for example from the role send, skips dismiss, so the dialog
            // stays open with the text still in it.
            ToastHelper.showError(156, e);
		}
	}

	/**
	 * Sends one message without opening a dialog and shows error toast 157 instead of throwing on
	 * failure.
	 */
	public static void sendMessage(MessageReceiver to, String message)
	{
        try {
            SeDiDriverClient.Instance.sendMessage(to, message);
        }
        catch (Exception e) {
            ToastHelper.showError(157, e);
        }
    }
    //endregion
    //endregion

}
