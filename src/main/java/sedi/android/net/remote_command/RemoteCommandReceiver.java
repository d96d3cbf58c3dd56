/*
 * Dispatches incoming remote-call bytes on one background thread. Handle queues each payload, and
 * the worker parses it into a RemoteCommand. A reply goes to RemoteCommandSynchronizerCollection
 * by CommandId. A request invokes the same-named public method of ServerService, with arguments
 * looked up by the names in its RemoteCommandParametersInfo annotation. For requests with a
 * CommandId, the return value and any error text are sent back through ServerProxy.
 */
package sedi.android.net.remote_command;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sedi.android.async.ProgressDialogHelper;
import sedi.android.ui.ToastHelper;
import sedi.android.utils.LogUtil;

public class RemoteCommandReceiver {
    private static volatile RemoteCommandReceiver instance;
    /**
     * Runs commands one at a time in submission order, so a slow handler delays every later one.
     */
    private static ExecutorService pool = Executors.newSingleThreadExecutor();

    /**
     * Double-checked locking; the volatile field makes the finished instance visible to other
     * threads.
     */
    public static RemoteCommandReceiver GetInstance() {
        if (instance == null) {
            synchronized (RemoteCommandReceiver.class) {
                if (instance == null) {
                    instance = new RemoteCommandReceiver();
                }
            }
        }
        return instance;
    }

    /**
     * CommandIds already answered. A request repeating one still runs but gets no second reply.
     * Only run touches this set, on the pool's single thread.
     */
    HashSet<String> commandIdBank = new HashSet<String>();

    public void Handle(byte[] command) {
        HandlerCommand h = new HandlerCommand(command);
        // Returns at once; failures inside run are handled there and never reach the caller.
        pool.submit(h);
    }

    public class HandlerCommand implements Runnable {

        byte[] command;

        public HandlerCommand(byte[] command) {
            this.command = command;
        }

        @Override
        public void run() {
            RemoteCommand c = null;
            try {
                c = RemoteCommandHelper.GetCommand(command);
            } catch (Exception ex) {
                // A failed parse is tried once more. If the retry succeeds, the first error is
                // still shown; otherwise the error is logged, the progress dialog is hidden and
                // the command is dropped.
                try {
                    c = RemoteCommandHelper.GetCommand(command);
                    ToastHelper.showError(992, ex);
                } catch (Exception exc) {
                    LogUtil.log(2, exc.getMessage());
                    ProgressDialogHelper.Hide();
                    return;
                }
            }
            if (c == null) {
                return;
            }
            try {
                RemoteCommand command = c;
                if (command.IsResult) {
                    // Completes the waiting call registered under this CommandId with its result
                    // and error text.
                    RemoteCommandSynchronizerCollection.GetInstance().Stop(command.CommandId, command.Result,
                            command.Exception);
                } else {
                    Object result = null;
                    // Stays empty when the call succeeds, and is sent as the reply's error text.
                    String exception = "";
                    Method m = null;

                    // Matches by name only and takes the first public method found, inherited ones
                    // included, so overloads are not told apart.
                    Method[] methods = ServerService.class.getMethods();
                    for (Method mm : methods) {
                        if (mm.getName().equals(command.Command)) {
                            m = mm;
                            break;
                        }
                    }

                    if (m != null) {
                        Class<?>[] par = m.getParameterTypes();
                        // The annotation lists parameter names by position; each name is matched
                        // against the command's parameters ignoring case.
                        RemoteCommandParametersInfo rp = m
                                .getAnnotation(RemoteCommandParametersInfo.class);
                        Object[] invoke_params = new Object[par.length];

                        for (int i = 0; i < par.length; i++) {
                            try {
                                invoke_params[i] = command
                                        .GetParameter(
                                                rp.parameters()[i],
                                                par[i]);
                            } catch (Exception e) {
                                // A failure for one argument, such as a missing annotation or too
                                // few names, is shown and leaves that slot null, and the call
                                // still proceeds.
                                ToastHelper.showError(
                                        990, e);
                            }
                        }

                        try {
                            result = m.invoke(
                                    ServerService.GetInstance(),
                                    invoke_params);
                        } catch (Exception e) {
                            // Reflection wraps the method's own exception, so its cause is
                            // preferred. Its message, or toString when there is none, becomes the
                            // error text.
                            Throwable t = e.getCause() != null ? e.getCause() : e;
                            exception = t.getMessage() != null ? t.getMessage() : t.toString();
                            ToastHelper.showError(51, e);
                        }

                    } else {
                        exception = "Method '"
                                + command.Command
                                + "' not found";
                    }
                    // Replies only for a non-empty CommandId not yet answered. The id is recorded
                    // after a successful send, so if the send fails a later duplicate can still be
                    // answered.
                    if (command.CommandId != null && command.CommandId.length() > 0 && !commandIdBank.contains(command.CommandId)) {
                        try {
                            byte[] bresult = RemoteCommandHelper.GetRemoteCommandResult(command.CommandId, result, exception);
                            ServerProxy.GetInstance().SendRemoteCommandData(bresult);
                            commandIdBank.add(command.CommandId);
                        } catch (Exception ex1) {
                            ToastHelper.showError(991, ex1);
                        }
                    }
                }
            } catch (Exception ex) {
                // Any other failure is logged and the progress dialog hidden, as on the
                // parse-failure path.
                LogUtil.log(2, ex.getMessage());
                ProgressDialogHelper.Hide();
            }
        }
    }

}
