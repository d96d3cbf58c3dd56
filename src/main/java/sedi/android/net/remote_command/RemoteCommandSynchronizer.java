/*
 * Pairs one outgoing remote command with its reply, which goes either to a blocked caller or to a
 * callback. The collection's Stop passes the result or error text to stopWait, and its
 * ServerDisconnected calls setServerDisconnected. Without a callback, these record the outcome and
 * set the event that waitSync or waitResultSync is blocked on, and the waiter then rethrows it.
 * With a callback, the outcome is handed to the callback and the instance is removed from the
 * collection. The collection's resend loop reads and rewrites lastSendTime and guaranteedDelivery.
 */
package sedi.android.net.remote_command;

import org.joda.time.DateTime;

import sedi.android.async.AsyncAction;
import sedi.android.async.IFunc;
import sedi.android.net.remote_command.Exceptions.RemoteClientException;
import sedi.android.net.remote_command.Exceptions.ServiceConnectionException;
import sedi.android.net.remote_command.Exceptions.TimeoutException;
import sedi.android.net.remote_command.ServiceDiagnostics.ServiceDiagnosticsHelper;
import sedi.android.net.remote_command.ServiceDiagnostics.ServiceErrorType;
import sedi.android.ui.ToastHelper;
import sedi.driverclient.SeDiDriverClient;

public class RemoteCommandSynchronizer {
    public byte[] command;
    public String commandId;
    public IRemoteCallback remoteCallback;
    /**
     * Released by stopWait or setServerDisconnected on the path without a callback, waking
     * whichever wait method is blocked.
     */
    private AutoResetEvent startWaitingEvent;
    private String exception;
    private Object result;
    private Class<?> returnType;
    private boolean serverDisconnected;
    /**
     * The collection's resend loop compares this with the current time and sends a guaranteed
     * command again once more than 30 seconds have passed.
     */
    public DateTime lastSendTime = DateTime.now();
    public boolean guaranteedDelivery;

    public RemoteCommandSynchronizer(byte[] command, String commandId) {
        this.command = command;
        this.commandId = commandId;
        startWaitingEvent = new AutoResetEvent();
    }

    public RemoteCommandSynchronizer(byte[] command, String commandId, Class<?> returnType, IRemoteCallback remoteCallback, boolean guaranteedDelivery) {
        this.command = command;
        this.commandId = commandId;
        this.remoteCallback = remoteCallback;
        this.returnType = returnType;
        this.guaranteedDelivery = guaranteedDelivery;
    }

    /**
     * Checks run in this order: a timeout first, after the command bytes are saved for
     * diagnostics; then disconnection; then a non-empty remote error text. A null or empty error
     * text counts as success.
     */
    public void waitSync(int timeout) throws InterruptedException, TimeoutException, RemoteClientException, ServiceConnectionException {
        boolean ok = startWaitingEvent.Wait(timeout);
        if (!ok) {
            ServiceDiagnosticsHelper.Save(command, ServiceErrorType.TimeOut);
            throw new TimeoutException();
        }
        if (serverDisconnected)
            throw new ServiceConnectionException();
        if (exception != null && exception.length() > 0)
            throw new RemoteClientException(exception);
    }

    /**
     * Runs the same three checks as waitSync. A null result returns null without deserializing;
     * otherwise it is converted to the returnType argument, not the field.
     */
    public Object waitResultSync(int timeout, Class<?> returnType) throws Exception {
        boolean ok = startWaitingEvent.Wait(timeout);
        if (!ok) {
            ServiceDiagnosticsHelper.Save(command, ServiceErrorType.TimeOut);
            throw new TimeoutException();
        }

        if (serverDisconnected)
            throw new ServiceConnectionException();

        if (exception != null && exception.length() > 0)
            throw new RemoteClientException(exception);

        return this.result == null ? null : RemoteCommandHelper.DeserializeResult(result, returnType);
    }

    /**
     * A non-empty exception text means the remote side failed, and null or empty means success,
     * which matches the checks in the wait methods.
     */
    public void stopWait(final Object result, final String exception) {
        if (this.remoteCallback != null) {
            SeDiDriverClient.Instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        // A remote error wins over a conversion failure. If deserializing also
                        // throws, the callback still gets the RemoteClientException, and it gets
                        // the conversion exception only when there is no remote error.
                        Exception error = exception == null || exception.length() <= 0 ? null : new RemoteClientException(exception);
                        Object value;
                        try {
                            value = result == null ? null : RemoteCommandHelper.DeserializeResult(result, returnType);
                        } catch (Exception convertEx) {
                            remoteCallback.Callback(error != null ? error : convertEx, null);
                            return;
                        }
                        remoteCallback.Callback(error, value);

                    } catch (Exception ex) {
                        ex.getMessage();
                    }
                }
            });

            // Removal runs on a background thread, so when stopWait is called from Stop, which
            // holds the collection lock, the removal waits until Stop releases it.
            AsyncAction.run(new IFunc<Object>() {
                @Override
                public Object Func() throws Exception {
                    RemoteCommandSynchronizerCollection.GetInstance().Remove(RemoteCommandSynchronizer.this);
                    return null;
                }
            });
        } else {
            // Result and error are stored before Set so that the released waiter reads them after
            // it wakes.
            this.result = result;
            this.exception = exception;
            startWaitingEvent.Set();
        }
    }

    public void setServerDisconnected() {
        // In callback mode the callback runs on the calling thread, not the UI thread. Any
        // exception it throws is shown as an error toast, and then the instance removes itself
        // from the collection.
        if (this.remoteCallback != null) {
            try {
                remoteCallback.Callback(new ServiceConnectionException(), null);
            } catch (Exception ex) {
                ToastHelper.showError(53, ex);
            }
            RemoteCommandSynchronizerCollection.GetInstance().Remove(this);
        } else {
            // This flag makes the released waiter throw ServiceConnectionException before it looks
            // at any result.
            serverDisconnected = true;
            startWaitingEvent.Set();
        }

    }

}
