// Stand-in for Flutter's EventChannel.EventSink: events sent to a listening Dart stream.
package unnamed;

public interface ProgressSink {
    void success(Object event);
}
