// Stand-in for Flutter's FlutterUiDisplayListener: dispose() when Flutter shows a frame, onDisposeStart() when it no longer does.
package unnamed;

public interface Releasable {
    void onDisposeStart();

    void dispose();
}
