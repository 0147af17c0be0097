// Stand-in for the library's one-time runtime setup: init() runs once and records that it ran.
package unnamed;

public final class RuntimeSetup {
    public static volatile boolean initialized;

    private RuntimeSetup() {}

    public static void init() {
        initialized = true;
    }
}
