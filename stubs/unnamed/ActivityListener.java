// Stand-in for a library's activity listener, told about the activity an ActivityHolder keeps.
package unnamed;

public interface ActivityListener {
}
