/*
 * Sends a command already encoded as bytes; failures surface as exceptions.
 */
package sedi.android.net;

public interface ICommandSender {
    void SendOldCommand(byte[] serverCommandBytes) throws Exception;
}
