/*
 * Part of the stand-in server (see StubServer).
 */
package stubserver;

final class ServiceRoutes {
    private ServiceRoutes() {
    }

    static void register() throws Exception {
    }
}
