/*
 * Part of the stand-in server (see StubServer).
 */
package stubserver;

final class UserRoutes {
    private UserRoutes() {
    }

    static void register() throws Exception {
    }
}
