// Stand-in for a library's handle on the dialog an ActivityHolder shows.
package unnamed;

public interface DialogHandle {
}
