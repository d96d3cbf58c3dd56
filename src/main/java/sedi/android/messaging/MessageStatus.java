package sedi.android.messaging;

/**
 * Delivery state of a chat message. The name is sent to the server in "messagestatus".
 */
public enum MessageStatus {
    Received,
    Read
}
