/*
 * Checked exception whose message and string form are always a fixed Russian text saying there is
 * no connection to the server.
 */
package sedi.android.net.remote_command.Exceptions;

public class ServiceConnectionException extends Exception {
    private static final long serialVersionUID = 1L;

    @Override
    public String getMessage() {
        return "Нет соединения с сервером!";
    }

    @Override
    public String toString() {
        return getMessage();
    }
}
