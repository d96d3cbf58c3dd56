/*
 * Keeps one TCP connection to the server and exchanges length-prefixed messages over it. Connect
 * opens a blocking SocketChannel and starts this object as a daemon reader thread. The thread's
 * run method loops over ReadData and hands each message to RemoteCommandReceiver, while
 * SendCommand writes raw bytes under a shared lock. Connect, send and read failures all go through
 * Disconnect. During first authorization it counts attempts in SocketManager's connection step
 * and, when the step reaches 3, asks the user on the UI thread; otherwise it notifies the handler
 * and calls Dispose.
 */
package sedi.android.net.socket_helper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import ru.sedi.driver.blackcab.R;

import sedi.android.AppContext;
import sedi.android.async.AsyncAction;
import sedi.android.async.IFunc;
import sedi.android.net.remote_command.RemoteCommandReceiver;
import sedi.android.timer_tasks.NetworkStateObserver;
import sedi.android.ui.MessageBox;
import sedi.android.ui.ToastHelper;
import sedi.android.ui.UserChoiseListener;
import sedi.android.utils.LogUtil;
import sedi.android.utils.Utils;
import sedi.driverclient.SeDiDriverClient;
import sedi.tinytinarytormatter.BinaryConverter;

/**
 * Класс для обмена данных с сервером
 */
public class SocketWrapper implements Runnable {

    private String mServerAddress;
    private int mServerPort;
    /**
     * Event sink that Dispose sets to null, so no events are forwarded after teardown.
     */
    private SocketWrapperEvents mHandler;
    private SocketChannel mSocketChanel;
    private Thread mSocketThread;

    /**
     * Конструктор
     *
     * @param serverAddress интернет-адрес
     * @param serverPort    порт
     * @param handler       переменная класса SocketManager
     */
    public SocketWrapper(String serverAddress, int serverPort, SocketWrapperEvents handler) {
        mServerAddress = serverAddress;
        mServerPort = serverPort;
        mHandler = handler;
    }

    /**
     * Соединение с сервером SeDi
     */
    public void Connect() {
        try {
            // During first authorization, once the step is past 3 (the failure dialog is up), no
            // connection is attempted until a dialog button resets the step to 0.
            if (SocketManager.GetInstance().getConnectionStep() > 3 && SeDiDriverClient.IsFirstAuthorization) {
                return;
            }
            mSocketChanel = SocketChannel.open();
            // Waits at most 7000 ms for the connection; an unreachable server throws here and ends
            // up in the catch.
            mSocketChanel.socket().connect(new InetSocketAddress(mServerAddress, mServerPort), 7000);
            // Reads go through the socket's input stream, which works only while the channel is in
            // blocking mode.
            mSocketChanel.configureBlocking(true);
            // A read that waits 60000 ms without data throws SocketTimeoutException, which run
            // handles.
            mSocketChanel.socket().setSoTimeout(60000);
            mSocketThread = new Thread(this);
            // Daemon, so the reader thread does not keep the process alive.
            mSocketThread.setDaemon(true);
            mSocketThread.start();
            LogUtil.log(1, "Connect to server %s", mServerAddress);

            // A local copy means a concurrent Dispose that nulls the field cannot strike between
            // the check and the call.
            SocketWrapperEvents handler = mHandler;
            if (handler != null) {
                handler.Connected();
                // A successful connect clears the failure counter.
                SocketManager.GetInstance().setConnectionStep(0);
            }

        } catch (final Exception e) {
            LogUtil.log(1, e.getMessage());
            // Any connect failure counts as a failed attempt through Disconnect.
            Disconnect();
        }
    }

    private void Disconnect() {
        // Only the first disconnect time is stored; later calls leave it unchanged while it is
        // positive.
        if (SeDiDriverClient.sDisconnectTime <= 0) {
            SeDiDriverClient.sDisconnectTime = System.currentTimeMillis();
        }
        // Example during first authorization: the first two failures raise the step from 0 to 1
        // and then to 2, and each still notifies the handler and disposes. The third raises it to
        // 3, so the dialog branch below runs instead.
        if (SocketManager.GetInstance().getConnectionStep() < 3 && SeDiDriverClient.IsFirstAuthorization) {
            SocketManager.GetInstance().setConnectionStep(SocketManager.GetInstance().getConnectionStep() + 1);
        }
        if (SocketManager.GetInstance().getConnectionStep() == 3 && SeDiDriverClient.IsFirstAuthorization) {
            SeDiDriverClient.Instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Raising the step to 4 makes Connect and Disconnect return early while the
                    // dialog is shown.
                    SocketManager.GetInstance().setConnectionStep(SocketManager.GetInstance().getConnectionStep() + 1);
                    MessageBox.show(AppContext.getInstance().getString(R.string.msg_ServerConnectionIsFail),
                            null, new UserChoiseListener() {

                                /**
                                 * Событие после нажатия на кнопку [ОК].
                                 */
                                @Override
                                public void OnOkClick() {
                                    super.OnOkClick();
                                    // Resetting the step to 0 lets the next Connect attempt go
                                    // ahead.
                                    SocketManager.GetInstance().setConnectionStep(0);
                                }

                                @Override
                                public void OnCancelButtonClick() {
                                    super.OnCancelButtonClick();
                                    SocketManager.GetInstance().setConnectionStep(0);
                                }

                                @Override
                                public void onCancelClick() {
                                    super.onCancelClick();
                                    // This choice closes the application.
                                    SeDiDriverClient.Instance.exit();
                                }
                            }, true, new int[]{R.string.Repeat, R.string.Exit});
                }
            });
            return;
        }
        // While the dialog is up, further failures are ignored and the handler stays attached.
        if (SocketManager.GetInstance().getConnectionStep() > 3 && SeDiDriverClient.IsFirstAuthorization) {
            return;
        }

        SocketWrapperEvents handler = mHandler;
        if (handler != null)
            handler.Disconnected();
        Dispose();
    }

    public void SendCommand(final byte[] commandData) throws IOException {
        AsyncAction.run(new IFunc<Object>() {
            @Override
            public Object Func() throws Exception {
                try {
                    // The shared lock keeps concurrent sends from interleaving their bytes on the
                    // channel.
                    synchronized (Utils.SOCKET_SYNC) {
                        // Канал может принять не все байты за один вызов write
                        ByteBuffer buf = ByteBuffer.wrap(commandData);
                        while (buf.hasRemaining()) {
                            mSocketChanel.write(buf);
                        }
                        return null;
                    }
                } catch (final IOException e) {
                    LogUtil.log(e);
                    // A failed write tears the connection down before the exception is rethrown to
                    // the async caller.
                    Disconnect();
                    throw e;
                }
            }

        });
    }

    /**
     * Получение команд от сервера SeDi
     */
    @Override
    public void run() {
        while (true) {
            try {
                byte[] commandData = ReadData();
                // Each complete message is dispatched on this reader thread before the next one is
                // read.
                RemoteCommandReceiver.GetInstance().Handle(commandData);

                // Any received message counts as network activity for the observer's timeouts.
                NetworkStateObserver.ResetTimeouts();

            } catch (final SocketTimeoutException e) {
                ToastHelper.showError(72, e);
                Disconnect();
            } catch (final Exception e) {
                Disconnect();
                // Disconnect's full path calls Dispose, which nulls mHandler, so this toast
                // appears only when Disconnect returned early during first authorization.
                if (mHandler != null)
                    ToastHelper.showError(73, e);
                // Any error other than a read timeout ends the reader thread, and IsConnected then
                // returns false.
                break;
            }
        }
    }

    /**
     * Чтение сообщения от сервера SeDi
     */
    private byte[] ReadData() throws Exception {
        // Each message starts with a 4-byte length header; the loop repeats until all four bytes
        // arrive, because one read may return fewer.
        byte[] lengthData = new byte[4];
        int ret = 0;
        int got = 0;
        while (got < lengthData.length) {
            do {
                ret = mSocketChanel.socket().getInputStream().read(lengthData, got, lengthData.length - got);
            } while (ret == 0);

            // Конец потока: соединение разорвано
            if (ret < 0)
                throw new Exception("Socked dead");
            got += ret;
        }

        int commandLength = BinaryConverter.ToInt(lengthData);

        // Lengths above 1,000,000 bytes are rejected before any buffer is allocated.
        if (commandLength > 1000000)
            throw new Exception("The client's command has an incorrect size: Command Length");

        byte[] commandData = new byte[commandLength];
        // The body is read in pieces: with length 10 and a first read of 6, i becomes 6 and the
        // next read asks for 4. A length of 0 skips the loop and returns an empty array.
        for (int i = 0; i < commandLength; i += ret) {
            int need = commandLength - i;
            ret = mSocketChanel.socket().getInputStream().read(commandData, i, need);
            // End of stream or an empty read in the middle of the body is treated as a malformed
            // message.
            if (ret <= 0)
                throw new Exception("The client's command has an incorrect size: Command Length");
        }
        return commandData;
    }

    /**
     * Прекращение соединения с сервером SeDi
     */
    public void Dispose() {
        try {
            if (SeDiDriverClient.sDisconnectTime <= 0) {
                SeDiDriverClient.sDisconnectTime = System.currentTimeMillis();
            }
            // Dropped first, so Connected and Disconnected events stop reaching the manager once
            // teardown begins.
            mHandler = null;
            if (mSocketChanel != null) {
                // Closes both the socket and its channel; a failure here is shown as an error
                // toast.
                mSocketChanel.socket().close();
                mSocketChanel.close();
                LogUtil.log(1, "Dispose");
            }
        } catch (final Exception e) {
            ToastHelper.showError(71, e);
        }
    }

    /**
     * Возвращает статус соединения с сервером
     *
     * @return true, если приложение соединено с сервером
     */
    public boolean IsConnected() {
        // True only after Connect has started the reader thread, while the channel is connected
        // and that thread is still running.
        return (mSocketThread != null && mSocketChanel.isConnected() && mSocketThread.isAlive());
    }
}
