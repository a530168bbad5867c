/*
 * Checks TimeService's countdown against real time: remainingSeconds falls once a second as the
 * main looper is idled, and when it goes below zero the service stops itself and calls System.exit
 * with status 0. A security manager turns that exit into ExitCaught, so the test can see it and go
 * on. Real sleeps alternate with looper idles so due ticks can run.
 */
package zennovia.library.com.flashlightbatterysaverpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class TimeServiceTest {
    /** Turns System.exit into an exception, so that the test JVM keeps running. */
    static class ExitCaught extends SecurityException {
        /**
         * The status passed to System.exit, expected to be 0.
         */
        final int status;

        ExitCaught(int status) {
            this.status = status;
        }
    }

    @Test
    @SuppressWarnings("removal")
    public void countsDownOneASecondAndEndsTheProcessAtZero() throws Exception {
        // A stopped service counts no further.
        ServiceController<TimeService> stopped = Robolectric.buildService(TimeService.class,
                new Intent().putExtra("sure", 300)).create();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // Destroyed right after receiving 300; over a second later the count is still 300, so
        // destroy ends the ticking.
        stopped.startCommand(0, 1).destroy();
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(300, TimeService.remainingSeconds);

        ServiceController<TimeService> controller = Robolectric.buildService(TimeService.class,
                new Intent().putExtra("sure", 300)).create();
        // The first tick is due at once: let it pass before the count is set.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        controller.startCommand(0, 1);
        // The count is exactly the extra, with no tick yet taken from it.
        assertEquals(300, TimeService.remainingSeconds);
        // A sticky restart brings no intent and leaves the count as it is.
        controller.get().onStartCommand(null, 0, 2);
        assertEquals(300, TimeService.remainingSeconds);
        // A new intent replaces the count with 2, so exit should follow within a few seconds.
        controller.withIntent(new Intent().putExtra("sure", 2)).startCommand(0, 3);
        assertEquals(2, TimeService.remainingSeconds);

        long begun = System.currentTimeMillis();
        // checkPermission allows everything so only exit is intercepted.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitCaught(status);
            }
        });
        try {
            // Polls for up to 10 seconds, idling the looper every 20 ms so ticks run close to when
            // they fall due.
            while (System.currentTimeMillis() - begun < 10000) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            fail("the count did not reach zero");
        } catch (ExitCaught exit) {
            assertEquals(0, exit.status);
        } finally {
            // Cleared in finally so later tests run without the manager.
            System.setSecurityManager(null);
        }
        long took = System.currentTimeMillis() - begun;
        // From 2, exit cannot come in under a second; 4000 ms catches a count slower than once a
        // second.
        assertTrue("took " + took, took >= 1000 && took < 4000);
        // Exit happens with the count at -1: 2, 1, 0, then one more tick.
        assertEquals(-1, TimeService.remainingSeconds);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }
}
