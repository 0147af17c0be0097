// Stand-in for the library's start-up component interface: a class whose loading sets the runtime up.
package unnamed;

public interface BootstrapComponent {
}
