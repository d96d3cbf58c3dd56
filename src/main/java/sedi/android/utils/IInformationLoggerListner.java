package sedi.android.utils;

/**
 * Told by InformationLogger that its messages changed.
 */
public interface IInformationLoggerListner {
    void updateMessageLog();
}
