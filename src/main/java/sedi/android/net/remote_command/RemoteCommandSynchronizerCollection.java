/*
 * Keeps pending RemoteCommandSynchronizer instances in one shared list and completes them as
 * replies or connection changes arrive. Stop matches a reply by command id. ServerDisconnected
 * fails ordinary commands but keeps guaranteed ones, and both connection events backdate
 * guaranteed commands. A background loop, started once with the singleton, then resends those
 * commands on its next one-second tick while the socket is connected. Every access to the list
 * locks the singleton instance.
 */
package sedi.android.net.remote_command;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Seconds;

import sedi.android.async.AsyncAction;
import sedi.android.async.IFunc;
import sedi.android.net.socket_helper.SocketManager;

public class RemoteCommandSynchronizerCollection {
    /**
     * volatile lets the double-checked creation in GetInstance publish a fully built object.
     */
    private static volatile RemoteCommandSynchronizerCollection instance;
    private final List<RemoteCommandSynchronizer> waitCommands = new ArrayList<>();

    public static RemoteCommandSynchronizerCollection GetInstance() {

        if (instance == null) {
            synchronized (RemoteCommandSynchronizerCollection.class) {
                if (instance == null) {
                    instance = new RemoteCommandSynchronizerCollection();

                    // The resend loop starts exactly once, together with the first instance, and
                    // never returns.
                    AsyncAction.run(new IFunc<Object>() {
                        @Override
                        public Object Func() throws Exception {
                            instance.SendCommandToServer();
                            return null;
                        }
                    });
                }
            }
        }
        return instance;
    }

    public void Add(RemoteCommandSynchronizer commandSynchronizer) {
        // Locks on instance, which is this same object once GetInstance has returned it.
        synchronized (instance) {
            waitCommands.add(commandSynchronizer);
        }
    }

    public void Remove(RemoteCommandSynchronizer commandSynchronizer) {
        synchronized (instance) {
            waitCommands.remove(commandSynchronizer);
        }
    }

    public void Stop(String commandId, Object result, final String exception) {
        synchronized (instance) {
            for (RemoteCommandSynchronizer command : waitCommands) {
                if (command.commandId.equals(commandId)) {
                    command.stopWait(result, exception);
                    // Removing while iterating works only because break leaves the loop at once;
                    // continuing to iterate would make the list iterator fail.
                    waitCommands.remove(command);
                    break;
                }
            }
        }
    }

    public void ServerDisconnected() {
        synchronized (instance) {
            try {
                if (waitCommands.size() >= 1) {
                    // Iterates a copy because setServerDisconnected on a callback command removes
                    // itself from waitCommands on this same thread, and the lock does not block
                    // that.
                    RemoteCommandSynchronizer[] commands = waitCommands.toArray(new RemoteCommandSynchronizer[waitCommands.size()]);
                    for (RemoteCommandSynchronizer command : commands) {

                        // Guaranteed commands stay queued. Moving lastSendTime back one day makes
                        // the elapsed time about 86400 seconds, far over 30, so they are resent on
                        // the next tick while connected.
                        if (command.guaranteedDelivery)
                            command.lastSendTime = command.lastSendTime.minusDays(1);
                        else {
                            command.setServerDisconnected();
                            if (waitCommands.contains(command))
                                waitCommands.remove(command);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void ServerConnected() {
        synchronized (instance) {
            for (RemoteCommandSynchronizer command : waitCommands) {
                if (command.guaranteedDelivery)
                    command.lastSendTime = command.lastSendTime.minusDays(1);
            }
        }
    }

    private void SendCommandToServer() {
        // An exception in one pass is dropped, and the next pass starts after another one-second
        // sleep.
        while (true) {
            try {
                Thread.sleep(1000);

                if (SocketManager.GetInstance().IsConnected()) {

                    synchronized (instance) {
                        for (RemoteCommandSynchronizer command : waitCommands) {
                            if (!command.guaranteedDelivery)
                                continue;

                            //если за прошедшее время не получили ответ, то повторно отправим
                            DateTime now = DateTime.now();
                            int elapsedSeconds = Seconds.secondsBetween(command.lastSendTime, now).getSeconds();
                            // Math.abs also triggers a resend if lastSendTime lies in the future.
                            // Example: a last send 31 seconds ago gives 31 > 30 and a resend,
                            // while exactly 30 seconds gives none.
                            if (Math.abs(elapsedSeconds) > 30) {
                                ServerProxy.GetInstance().SendRemoteCommandData(command.command);
                                command.lastSendTime = now;
                            }

                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

}
