package sedi.android.net.remote_command.ServiceDiagnostics;

/**
 * Тип ошибки сервиса: сервер недоступен или истекло время ожидания ответа.
 */
public enum ServiceErrorType {
    ServerIsUnavailable,
    TimeOut
}
