// Stand-in for Flutter's EventChannel.StreamHandler.
package unnamed;

public interface StreamHandler {
    void onListen(Object arguments, ProgressSink events);

    void onCancel(Object arguments);
}
