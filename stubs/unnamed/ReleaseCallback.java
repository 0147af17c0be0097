// Stand-in for the callback FlutterView.revertImageView runs once Flutter shows on its surface again.
package unnamed;

public interface ReleaseCallback {
    void run();
}
