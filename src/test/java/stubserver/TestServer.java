package stubserver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;

/**
 * Brings up the stand-in server for a test and runs the main looper until an answer arrives.
 */
public final class TestServer {
    private TestServer() {
    }

    public static void start() {
        try {
            // Wrapping lets setUp methods call this without a throws clause.
            StubServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Puts an account into the server's memory, as if it had been created there, and gives it back. */
    public static JSONObject addAccount(JSONObject account) {
        try {
            synchronized (State.class) {
                State.load();
                // A missing "email" key throws JSONException, which comes out as
                // IllegalStateException.
                State.ACCOUNTS.put(account.getString("email"), account);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return account;
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // The condition is checked once more after the deadline, so an answer in the last wait
        // still counts.
        assertTrue("no answer in time", done.getAsBoolean());
    }
}
