/*
 * Identifier and display name pair, read-only outside this package.
 */
package sedi.android.http_server_client.tansfer_objects;

public class NameId {

	String ID;
	String Name;
	
	public String getName() {
		return Name;
	}
	
	public String getID() {
		return ID;
	}
	
}
