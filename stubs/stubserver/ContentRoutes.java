/*
 * Part of the stand-in server (see StubServer).
 */
package stubserver;

final class ContentRoutes {
    private ContentRoutes() {
    }

    static void register() throws Exception {
    }
}
