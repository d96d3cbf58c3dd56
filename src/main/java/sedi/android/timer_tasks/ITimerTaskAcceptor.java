package sedi.android.timer_tasks;

/**
 * Receiver of the periodic GPS tick of SendGPS.
 */
public interface ITimerTaskAcceptor {
    void sendGPSTimer();
}
