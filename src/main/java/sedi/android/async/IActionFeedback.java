package sedi.android.async;

/**
 * Receives the outcome of an IFunc on the UI thread: the exception it threw (or null) and its
 * result (null when it threw).
 */
public interface IActionFeedback<T> {
    void FeedbackUiThread(Exception actionException, T result) throws Exception;
}
