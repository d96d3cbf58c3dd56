package sedi.android.ui;

/**
 * Receiver of the server's ISDA commands. SeDiMessageHandler hands each command to every
 * registered receiver that accepts its name.
 */
public interface CommandReceiver {

    boolean canHandleCommand(String commandName);

    void onCommandReceived(String commandName, String[] params, byte[] data);
}
