package ir.ixrito.banobatpatient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import ir.ixrito.banobatpatient.connection.VolleySingleton;
import org.robolectric.RuntimeEnvironment;
import stubs.server.StubServer;

/** Shared steps of the app's tests: the stand-in server, and waiting the way the phone would. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Starts the stand-in server (once) with its seed state and points the app at it. */
    public static StubServer server() throws Exception {
        StubServer server = StubServer.start();
        server.reset();
        // An answer still on its way to an earlier test's screens would reach this test's.
        VolleySingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue().cancelAll(request -> true);
        return server;
    }

    /** Runs the main looper until the condition holds, while the network threads answer. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** Waits for the activity to start another one, and returns that Intent. */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
