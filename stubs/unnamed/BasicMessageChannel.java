// Stand-in for Flutter's BasicMessageChannel: messages from Dart decoded, and replies encoded, with a codec.
package unnamed;

/**
 * A handler's exception is not caught here, unlike Flutter, which logs it and replies null.
 */
public final class BasicMessageChannel {
    private final FlutterEngine engine;
    private final String name;
    private final StandardMessageCodec codec;

    public interface MessageHandler {
        void onMessage(Object message, Reply reply);
    }

    public interface Reply {
        void reply(Object reply);
    }

    public BasicMessageChannel(FlutterEngine engine, String name, StandardMessageCodec codec) {
        this.engine = engine;
        this.name = name;
        this.codec = codec;
    }

    public void setMessageHandler(final MessageHandler handler) {
        engine.setMessageHandler(name, handler == null ? null
                : (message, reply) -> handler.onMessage(codec.decodeMessage(message),
                        value -> reply.reply(codec.encodeMessage(value))));
    }
}
