/*
 * Part of the stand-in server (see StubServer).
 */
package stubserver;

final class PayRoutes {
    private PayRoutes() {
    }

    static void register() throws Exception {
    }
}
