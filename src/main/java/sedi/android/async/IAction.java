/*
 * Single-method callback that receives one value of type T.
 */
package sedi.android.async;

public interface IAction<T> {
    public void Action(T Params);
}
