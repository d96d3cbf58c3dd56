package sedi.android.net.remote_command.Exceptions;

/**
 * An error the server returned for a command; the message is the server's text
 * (e.g. "Need licence key").
 */
public class RemoteClientException extends Exception {
    private static final long serialVersionUID = 1L;

    public RemoteClientException(String message) {
        super(message);
    }
}
