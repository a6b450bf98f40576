package stubserver;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import pe.jalvedex.common.data.service.error.PapayaError;

/**
 * What a controller listener received: its value or its error, waited for on the main looper.
 */
public final class Answer<T> {
    private T value;
    private PapayaError error;
    private boolean done;

    public void ok(T value) {
        this.value = value;
        done = true;
    }

    public void fail(PapayaError error) {
        this.error = error;
        done = true;
    }

    public T await() {
        TestServer.await(() -> done);
        assertNull(error == null ? null : "unexpected error: " + error.getMessage(), error);
        return value;
    }

    public PapayaError awaitError() {
        TestServer.await(() -> done);
        assertNotNull("expected an error", error);
        return error;
    }
}
