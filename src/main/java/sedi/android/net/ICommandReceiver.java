/*
 * Callbacks for connection lifecycle events, completed registration and incoming ServerCommandData
 * commands.
 */
package sedi.android.net;

public interface ICommandReceiver {
    void onRegistrationComplete();
    void onServerConnect();
    void onServerDisconnect();
    void receiveCommand(ServerCommandData commandData);
    void onConnectionError();
}
