package sedi.android.async;

/**
 * Work run by AsyncAction off the UI thread; its result goes to the feedback, if any.
 */
public interface IFunc<T> {
    T Func() throws Exception;
}
