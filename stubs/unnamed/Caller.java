// Stand-in for the library object that asked for an ActivityHolder.
package unnamed;

public interface Caller {
}
