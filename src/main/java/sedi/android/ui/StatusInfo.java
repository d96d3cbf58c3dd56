/*
 * A read-only holder that pairs a client status with its display text and image resource id, all
 * set once in the constructor and exposed through getters.
 */
package sedi.android.ui;

import sedi.android.consts.ClientStatus;

public class StatusInfo {
	private ClientStatus status;
	private String statusText;
	private int statusImage;

	public StatusInfo(ClientStatus status, String statusText,int imageRes) {
		super();
		this.status = status;
		this.statusText = statusText;
		this.statusImage = imageRes;
	}

	public ClientStatus getStatus() {
		return status;
	}

	public String getStatusText() {
		return statusText;
	}
	public int getStatusImage(){
		return statusImage;
	}

}
