/*
 * Wraps an array of MessageInfo in the public Messages field.
 */
package sedi.android.messaging;

public class MessagesData {
	public MessageInfo[] Messages;
	
	public MessagesData() {
	}
	
	public MessagesData(MessageInfo[] messages) {
		this.Messages = messages;
	}
}
