/*
 * Checked exception whose message and string form are always a fixed Russian text saying the wait
 * for a server reply has expired.
 */
package sedi.android.net.remote_command.Exceptions;

public class TimeoutException extends Exception {
    private static final long serialVersionUID = 1L;

    @Override
    public String getMessage() {
        return "Истекло время ожидания ответа от сервера!";
    }

    @Override
    public String toString() {
        return getMessage();
    }
}
