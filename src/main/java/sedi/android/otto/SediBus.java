package sedi.android.otto;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's one event bus. Events may be posted from any thread (server pushes come from the
 * socket thread); subscribers always get them on the main thread, so they may touch views.
 */
public class SediBus extends Bus {

    private static SediBus instance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private SediBus() {
        super(ThreadEnforcer.ANY);
    }

    public static synchronized SediBus getInstance() {
        if (instance == null)
            instance = new SediBus();
        return instance;
    }

    /**
     * Delivers at once on the main thread; from another thread the event is handed to the main
     * thread and delivered there.
     */
    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    SediBus.super.post(event);
                }
            });
        }
    }
}
