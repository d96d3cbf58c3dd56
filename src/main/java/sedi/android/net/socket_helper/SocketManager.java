package sedi.android.net.socket_helper;

import java.io.IOException;

import sedi.android.utils.LogUtil;
import sedi.configuration.Prefs;
import sedi.driverclient.SeDiDriverClient;

/**
 * Класс для управления соединением с сервером SeDi
 */
public class SocketManager implements SocketWrapperEvents {
    /**
     * Единственный экЗемпляр класса SocketManager
     */
    private static final SocketManager m_instance = new SocketManager();
    // Переменная SocketWrapper, которая осуществляет обмен данными с сервером SeDi
    private SocketWrapper m_socket;
    // Переменная класса SocketManager, которая связывает сокет с другими классами
    private SocketWrapperEvents m_handler;
    private volatile boolean m_isConnecting;
    // Интернет-адрес сервера
    private String m_serverAddress;
    private int m_serverPort;
    /**
     * Counts failed connects during first authorization. SocketWrapper shows a dialog at 3,
     * refuses to connect above 3, and resets the count to 0 after a successful connect.
     */
    private int mConnectStep = 0;
    private Object mSyncObject = new Object();

    /**
     * Получение ссылки на экземпляр класса
     */
    public static SocketManager GetInstance() {
        return m_instance;
    }

    /**
     * Установка интернет-адреса сервера
     *
     * @param serverAddress интернет-адрес сервера
     */
    public void Initialize(String serverAddress) {
        m_serverAddress = serverAddress;
        // The port is read only here, so a changed SERVER_PORT takes effect only after Initialize
        // is called again.
        m_serverPort = Prefs.getInt("SERVER_PORT");
    }

    /**
     * Соединение с сервером SeDi
     */
    public void Connect() {
        // The flag is checked and set atomically outside the lock, so a call that arrives while
        // another connect is running returns at once instead of waiting. The connect runs on the
        // calling thread.
        if (tryStartConnecting()) {
            synchronized (mSyncObject) {
                // The old socket is disposed first, which clears its handler so it sends no events
                // after being replaced.
                if (m_socket != null)
                    m_socket.Dispose();
                m_socket = new SocketWrapper(m_serverAddress, m_serverPort, this);
                m_socket.Connect();
                m_isConnecting = false;
            }
        }
    }

    private synchronized boolean tryStartConnecting() {
        if (m_isConnecting)
            return false;
        m_isConnecting = true;
        return true;
    }

    /**
     * Возвращает статус соединения с сервером
     *
     * @return true, если приложение соединено с сервером
     */
    public boolean IsConnected() {
        // Counts as connected only while the reader thread is also alive.
        return (m_socket != null && m_socket.IsConnected());
    }

    /**
     * Оповещение о подключении всех классов, которым это нужно
     */
    @Override
    public void Connected() {
        // With no handler set, the event is dropped.
        if (m_handler != null)
            m_handler.Connected();
    }

    /**
     * Оповещение о разрыве подключении всех классов, которым это нужно
     */
    @Override
    public void Disconnected() {
        if (m_handler != null)
            m_handler.Disconnected();
    }

    /**
     * Прекращение соединения с сервером SeDi
     */
    public void Disconnect() {
        // Acts only while connected. A socket whose reader thread has ended is kept until the next
        // Connect disposes it.
        if (m_socket != null && m_socket.IsConnected()) {
            synchronized (mSyncObject) {
                m_socket.Dispose();
                m_socket = null;
            }
        }
    }

    /**
     * Отправка команд на сервер SeDi
     *
     * @param command команда
     */
    public void SendCommand(byte[] command) throws IOException {
        if (!m_isConnecting && !IsConnected()) {
            if (!SeDiDriverClient.Instance.IsManualDisconnect()) {
                Connect();
            }
            throw new IOException("Socket is not connected");
        }
        m_socket.SendCommand(command);
    }

    /**
     * Сослаемся на вспомогательный класс
     *
     * @param handler вспомогательный класс
     */
    public void SetSocketEventHandler(SocketWrapperEvents handler) {
        m_handler = handler;
    }

    public int getConnectionStep() {
        return mConnectStep;
    }

    public void setConnectionStep(int step) {
        LogUtil.log(1, "Connection step is: %d", step);
        mConnectStep = step;
    }

    /**
     * Drops the reference without closing the channel, so IsConnected then returns false.
     */
    public void Crash() {
        m_socket = null;
    }

}
