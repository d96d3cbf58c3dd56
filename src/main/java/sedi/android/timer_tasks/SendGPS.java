package sedi.android.timer_tasks;

import java.util.TimerTask;

/**
 * Timer task that hands each tick to its acceptor, on the timer's thread.
 */
public class SendGPS extends TimerTask {

    private final ITimerTaskAcceptor mAcceptor;

    public SendGPS(ITimerTaskAcceptor acceptor) {
        mAcceptor = acceptor;
    }

    @Override
    public void run() {
        mAcceptor.sendGPSTimer();
    }
}
