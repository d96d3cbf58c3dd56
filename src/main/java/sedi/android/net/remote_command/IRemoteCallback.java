package sedi.android.net.remote_command;

/**
 * Receives the reply to a remote command: the error (null on success) and the result.
 */
public interface IRemoteCallback<T> {
    void Callback(Exception ex, T result) throws Exception;
}
