/*
 * Wraps a ModalDialog built from a layout. After the title, layout and optional Ok caption are
 * set, create(needCancel) inflates the layout into view and wires the buttons to the hooks
 * onOKClick, onCancelClick and OnCancelButtonClick; show then displays it. Because ModalDialog
 * ignores dismiss, Ok leaves the dialog open until close is called.
 */
package sedi.android.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import ru.sedi.driver.blackcab.R;

import sedi.driverclient.SeDiDriverClient;

public class PromptDialog {

	private int dialogView;
	private String dialogTitle;
	private String OkCaption = null;

	protected ModalDialog dialog = null;

	/**
	 * Defaults to the client instance, and the Context constructor replaces it. The Ok and Cancel
	 * labels and an int title are still read from the client's resources.
	 */
	private Context mContext = SeDiDriverClient.Instance;

	protected View view;

	public PromptDialog() {
		dialog = null;
	}

	public PromptDialog(Context ctx) {
		mContext = ctx;
		dialog = null;
	}

	/**
	 * Устанавливает заголовок у диалога
	 * 
	 * @param text
	 *            заголовок из ресурсов
	 */
	public void setDialogTitle(int text) {
		dialogTitle = SeDiDriverClient.Instance.getResources().getString(text);
	}

	/**
	 * Устанавливает заголовок диалога
	 * 
	 * @param text
	 *            текст заголовка
	 */
	public void setDialogTitle(String text) {
		dialogTitle = text;
	}

	/**
	 * Устанавливает содержимое диалога
	 * 
	 * @param layoutID
	 *            Компоновка с содержимым диалога
	 */
	public void setDialogView(int layoutID) {
		dialogView = layoutID;
	}

	/**
	 * Must follow setDialogView, because until then the layout id is 0 and there is nothing to
	 * inflate. Each call builds a new dialog and view.
	 */
	protected void create(boolean needCancel) {
		dialog = new ModalDialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater li = LayoutInflater.from(mContext);
		view = li.inflate(dialogView, null);

		dialog.setTitle(dialogTitle);

		dialog.setView(view);

		dialog.setButton(DialogInterface.BUTTON_POSITIVE,
				(OkCaption == null) ? SeDiDriverClient.Instance.getResources().getString(R.string.Ok)
						: OkCaption,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						onOKClick();
					}
				});

		// Back-key cancellation goes to onCancelClick, while the Cancel button goes to
		// OnCancelButtonClick.
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				onCancelClick();
			}
		});

		if (needCancel)
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					SeDiDriverClient.Instance.getResources().getString(R.string.Cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							OnCancelButtonClick();
						}
					});
	}

	public void setOkCaption(String text) {
		OkCaption = text;

	}

	/**
	 * Does nothing before create.
	 */
	public void show() {
		if (dialog != null)
			dialog.show();
	}

	public void onOKClick() {

	};

	public void onCancelClick() {

	};

	public void OnCancelButtonClick() {

	}

	/**
	 * Requires create to have run, since dialog is null until then. The flag must be set before
	 * dismiss, because ModalDialog otherwise ignores it.
	 */
	public void close() {
		dialog.needToClose(true);
		dialog.dismiss();
	}
}
