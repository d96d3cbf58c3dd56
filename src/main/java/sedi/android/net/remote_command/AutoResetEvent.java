/*
 * Set wakes one waiter, or is remembered if none waits. Each Wait consumes the signal and reports
 * whether it arrived before the timeout.
 */
package sedi.android.net.remote_command;

public class AutoResetEvent {
	private final Object lock = new Object();
	private boolean result;

	public void Set() {
		synchronized (lock) {
			result = true;
			lock.notify();
		}
	}

	public boolean Wait(long mSec) throws InterruptedException {
		synchronized (lock) {
			if (!result) {
				lock.wait(mSec);
			}
			boolean signaled = result;
			result = false;
			return signaled;
		}
	}
}
