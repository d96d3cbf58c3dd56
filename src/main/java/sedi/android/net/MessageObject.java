/*
 * Pairs a message type name with an argument array, and isMessage tests the type ignoring case.
 * Both fields can be changed through setters, the array is stored as given, and isMessage throws
 * NullPointerException when the stored type is null.
 */
package sedi.android.net;

public class MessageObject {
    private String messageType;
    private Object[] arguments;

    public MessageObject(String messageType, Object[] arguments) {
        this.setMessageType(messageType);
        this.setArguments(arguments);
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getMessageType() {
        return this.messageType;
    }

    public void setArguments(Object[] arguments) {
        this.arguments = arguments;
    }

    public Object[] getArguments() {
        return this.arguments;
    }

    public boolean isMessage(String messageType) {
        return this.messageType.equalsIgnoreCase(messageType);
    }


}
