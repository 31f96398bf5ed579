/*
 * Sleeps the current thread and restores its interrupt flag if woken early.
 */
package app.util;

public abstract class ThreadUtil {

	public static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

}
