// Stand-in for Flutter's key event channel reply handler: receives Dart's {"handled": ...} answer.
package unnamed;

public interface KeyEventHandler {
    void onKeyEventHandled(Object event);
}
