package sedi.android.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import sedi.android.utils.LogUtil;

/**
 * Runs work on background threads and hands results to the Android main thread. Each run gets a
 * thread of its own (idle threads are reused), so long or endless loops do not block other work.
 * The threads are daemons and do not keep the process alive.
 */
public class AsyncAction {

    private static final ExecutorService sExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "AsyncAction");
            thread.setDaemon(true);
            return thread;
        }
    });

    private static Handler sMainHandler;

    /**
     * An exception thrown by func is only logged.
     */
    public static <T> void run(IFunc<T> func) {
        run(func, null);
    }

    /**
     * func runs on a background thread; then feedback gets the exception it threw (or null) and
     * its result on the main thread. An exception thrown by the feedback is logged.
     */
    public static <T> void run(final IFunc<T> func, final IActionFeedback<T> feedback) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                Exception exception = null;
                try {
                    result = func.Func();
                } catch (Exception e) {
                    exception = e;
                }
                if (feedback == null) {
                    if (exception != null)
                        LogUtil.log(exception);
                    return;
                }
                final T finalResult = result;
                final Exception finalException = exception;
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            feedback.FeedbackUiThread(finalException, finalResult);
                        } catch (Exception e) {
                            LogUtil.log(e);
                        }
                    }
                });
            }
        });
    }

    /**
     * Posts to the main thread, from any thread (also from the main thread itself, where it runs
     * after the current work).
     */
    public static void runInMainThread(Runnable runnable) {
        getMainHandler().post(runnable);
    }

    private static synchronized Handler getMainHandler() {
        if (sMainHandler == null)
            sMainHandler = new Handler(Looper.getMainLooper());
        return sMainHandler;
    }
}
