/*
 * Immutable value for one message recipient: an id, a display name, whether it is a driver, and a
 * status text. All four are set only in the constructor and read through getters.
 */
package sedi.android.messaging;

public class MessageReceiver {	
	private String receiverId = null;
	private String receiverName = null;
	private boolean isDriver = false;
	private String receiverStatus;

	public MessageReceiver(String receiverId,
			String receiverName, boolean isDriver, String status) {
		super();
		this.receiverId = receiverId;
		this.receiverName = receiverName;
		this.isDriver = isDriver;
		this.receiverStatus = status;
	}
	
	public boolean getIsDriver(){
		return isDriver;
	}
	public String getReceiverId(){
		return this.receiverId;
	}
	public String getReceiverName(){
		return this.receiverName;
	}
	public String getReceiverStatus()
	{
		return this.receiverStatus;
	}
}
