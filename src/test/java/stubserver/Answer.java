package stubserver;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Proxy;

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

    /**
     * A listener of the given type that records here: its "...Complete" call gives the value (the
     * first argument) and its "...Error" call the error; its start call is ignored.
     */
    @SuppressWarnings("unchecked")
    public <L> L listener(Class<L> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // toString, equals and hashCode run on this Answer, so they never count as a result.
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            // A ...Complete method must take the value first; it is cast to T without a check.
            if (method.getName().contains("Complete")) {
                ok((T) args[0]);
            } else if (method.getName().endsWith("Error")) {
                fail((PapayaError) args[0]);
            }
            // Listener methods must return void or an object, since null cannot be unboxed to a
            // primitive return.
            return null;
        }));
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
