/*
 * An AlertDialog that ignores dismiss until needToClose(true) is called, so the automatic dismiss
 * after a button click leaves it open.
 */
package sedi.android.ui;

import android.app.AlertDialog;
import android.content.Context;

public class ModalDialog extends AlertDialog{
	
	private boolean needClose = false;

	public ModalDialog(Context context) {
		super(context);
	}

	@Override
	public void dismiss() {
		if(needClose)
			super.dismiss();
	}

	public void needToClose(boolean close) {
		needClose = close;

	}

}
