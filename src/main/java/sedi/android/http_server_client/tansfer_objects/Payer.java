/*
 * A NameId that also carries a phone number.
 */
package sedi.android.http_server_client.tansfer_objects;

public class Payer extends NameId {

	private String Phone;
	
	public String getPhone() {
		return Phone;
	}
}
