// Stand-in for Flutter's KeyEventChannel.EventResponseHandler: told whether Dart handled a key.
package unnamed;

public interface KeyEventResponseHandler {
    void onResponse(boolean handled);
}
