/*
 * Base callback with empty click handlers; subclasses override the ones they need.
 */
package sedi.android.ui;

public class UserChoiseListener {
	public void OnOkClick() {

	}

	public void OnCancelButtonClick() {

	}

	public void onCancelClick() {

	}
}
