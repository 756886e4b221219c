/*
 * Sleeps without throwing. An interrupt ends the sleep early and sets the thread's interrupt flag
 * again.
 */
package app.elrerex.com.libsaf;

public class ThreadUtil {
    public static void sleep(long delay) {
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
