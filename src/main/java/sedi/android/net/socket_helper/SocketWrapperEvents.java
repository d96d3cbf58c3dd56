package sedi.android.net.socket_helper;

/**
 * Connection events of the server socket.
 */
public interface SocketWrapperEvents {
    void Connected();

    void Disconnected();
}
