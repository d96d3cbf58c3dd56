/*
 * A base dialog that keeps SeDiDriverClient.Instance.currentDialog pointing at the dialog on
 * screen. Show saves the previous current dialog and installs this one; close puts the previous
 * one back before dismissing. Context-menu callbacks forward to two overridable hooks, an empty
 * createContextMenu and a contextMenuItemSelected that returns false.
 */
package sedi.android.ui;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import sedi.driverclient.SeDiDriverClient;

/**
 * Базовый класс стандартных диалогов.
 * 
 */
public class ChoiceDialog extends AppCompatDialog {

	protected ListView listView;

	/**
	 * Set only by Show. If it is null, close leaves currentDialog pointing at this dialog.
	 */
	protected ChoiceDialog prevDialog = null;

	public ChoiceDialog(Context ctx, int theme) {
		super(ctx, theme);
	}

	public void setDialogTitle(int text) {
		this.setTitle(text);
	}

	public void setDialogTitle(String text) {
		this.setTitle(text);
	}

	public void setDialogView(int layoutID) {
		this.setContentView(layoutID);
	}

	/**
	 * Отображаем диалог и сохраняем в Клиенте текущий диалог и предыдущий
	 */
	public void Show() {
		prevDialog = SeDiDriverClient.Instance.currentDialog;
		SeDiDriverClient.Instance.currentDialog = this;
		show();
	}

	public void close() {
		if (prevDialog != null)
			SeDiDriverClient.Instance.currentDialog = prevDialog;
		dismiss();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		createContextMenu(menu, v, menuInfo);
	};

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		return contextMenuItemSelected(item);
	};

	public boolean contextMenuItemSelected(MenuItem item) {
		return false;
	};

	public void createContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

	};
}
