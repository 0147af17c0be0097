// Stand-in for Flutter's FlutterUiDisplayListener: told when Flutter shows a frame, and when it no longer does.
package unnamed;

public interface FlutterUiDisplayListener {
    void onFlutterUiNoLongerDisplayed();

    void onFlutterUiDisplayed();
}
