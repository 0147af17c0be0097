// Stand-in for Flutter's FlutterEngine: channels by name, the Dart side's entry for calls, messages, streams and keys.
package unnamed;

import android.content.Context;
import android.view.KeyEvent;

import io.flutter.embedding.engine.renderer.FlutterRenderer;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class FlutterEngine {
    public final Context context;
    public final FlutterRenderer renderer = new FlutterRenderer();
    // Dart side: whether Dart's key handlers take the keys it is sent.
    public boolean dartHandlesKeys;
    private final StandardMessageCodec codec = new StandardMessageCodec();
    private final Map<String, MethodCallHandler> methodHandlers = new HashMap<>();
    private final Map<String, StreamHandler> streamHandlers = new HashMap<>();
    private final Map<String, BinaryMessageHandler> messageHandlers = new HashMap<>();

    /**
     * This stub only keeps the context, while Flutter's FlutterEngine constructor also loads and
     * attaches the engine's native code.
     */
    public FlutterEngine(Context context) {
        this.context = context;
    }

    public void setMethodCallHandler(String channel, MethodCallHandler handler) {
        methodHandlers.put(channel, handler);
    }

    public void setStreamHandler(String channel, StreamHandler handler) {
        streamHandlers.put(channel, handler);
    }

    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        messageHandlers.put(channel, handler);
    }

    // Dart side from here on. Values cross as the standard codec's bytes, as between Dart and Java.
    public void invokeMethod(String channel, String method, Object arguments, final MethodResult reply) {
        MethodCallHandler handler = methodHandlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
            return;
        }
        handler.onMethodCall(new MethodCall(method, pass(arguments)), new MethodResult() {
            @Override
            public void success(Object result) {
                reply.success(pass(result));
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                reply.error(errorCode, errorMessage, pass(errorDetails));
            }

            @Override
            public void notImplemented() {
                reply.notImplemented();
            }
        });
    }

    public void listen(String channel, Object arguments, final ProgressSink events) {
        StreamHandler handler = streamHandlers.get(channel);
        if (handler != null) {
            handler.onListen(pass(arguments), event -> events.success(pass(event)));
        }
    }

    public void cancel(String channel, Object arguments) {
        StreamHandler handler = streamHandlers.get(channel);
        if (handler != null) {
            handler.onCancel(pass(arguments));
        }
    }

    public void send(String channel, ByteBuffer message, BinaryReply reply) {
        BinaryMessageHandler handler = messageHandlers.get(channel);
        if (handler == null) {
            reply.reply(null);
        } else {
            handler.onMessage(message, reply);
        }
    }

    // Dart's key handlers answer {"handled": ...} for each key event.
    public void sendKeyEvent(KeyEvent event, KeyEventHandler reply) {
        // This stub answers at once, inside this call, from dartHandlesKeys, while in Flutter the
        // answer comes back later from Dart over the key event channel.
        reply.onKeyEventHandled(new JSONObject(Collections.singletonMap("handled", dartHandlesKeys)));
    }

    private Object pass(Object value) {
        return codec.decodeMessage(codec.encodeMessage(value));
    }
}
