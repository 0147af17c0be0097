package unnamed;

public final class Bootstrap implements BootstrapComponent {
    static {
        // Ejecuta la inicialización al cargar la clase.
        RuntimeSetup.init();
    }
}
