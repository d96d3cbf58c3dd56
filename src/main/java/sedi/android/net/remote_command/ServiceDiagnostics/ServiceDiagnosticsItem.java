package sedi.android.net.remote_command.ServiceDiagnostics;

import org.joda.time.DateTime;

import sedi.android.net.remote_command.RemoteCommands;

/**
 * Класс хранения информации об последней ошибке.
 */
public class ServiceDiagnosticsItem {

    /**
     * Время возникновения ошибки.
     */
    public DateTime ErrorTime;

    /**
     * Тип ошибки.
     */
    public ServiceErrorType ErrorType;

    /**
     * Команда, пакет, для которой возникла ошибка.
     */
    public RemoteCommands RemoteCommand;

    /**
     * All fields stay null.
     */
    public ServiceDiagnosticsItem() {

    }

    /**
     * @param errorType     тип ошибки
     * @param remoteCommand комманда
     */
    public ServiceDiagnosticsItem(ServiceErrorType errorType, RemoteCommands remoteCommand) {
        // The time is taken when the item is created, in the default time zone.
        ErrorTime = DateTime.now();
        ErrorType = errorType;
        RemoteCommand = remoteCommand;
    }

}
