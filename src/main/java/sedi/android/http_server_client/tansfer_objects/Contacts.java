/*
 * Plain holder for payment support contacts: email, phone and call time, each with a getter and a
 * setter.
 */
package sedi.android.http_server_client.tansfer_objects;

public class Contacts {

	private String PayEmail;
	private String PayPhone;
	private String CallTime;

	public String getPayEmail() {
		return PayEmail;
	}

	public void setPayEmail(String payEmail) {
		PayEmail = payEmail;
	}

	public String getPayPhone() {
		return PayPhone;
	}

	public void setPayPhone(String payPhone) {
		PayPhone = payPhone;
	}

	public String getCallTime() {
		return CallTime;
	}

	public void setCallTime(String callTime) {
		CallTime = callTime;
	}
}
