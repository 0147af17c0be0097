// Stand-in for Flutter's FlutterActivity: hosts the engine and its FlutterView and sends key events to Dart.
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;
    private KeyEvent redispatchedEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        setContentView(new FlutterView(this, flutterEngine));
        configureFlutterEngine(flutterEngine);
    }

    public void configureFlutterEngine(FlutterEngine engine) {
        io.flutter.plugins.GeneratedPluginRegistrant.registerWith(engine);
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    // Dart sees every key first; what it leaves unhandled comes back through the Activity's own dispatch.
    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        if (event == redispatchedEvent) {
            return super.dispatchKeyEvent(event);
        }
        KeyEventResponseHandler responder = new KeyEventResponseHandler() {
            @Override
            public void onResponse(boolean handled) {
                if (handled) {
                    return;
                }
                redispatchedEvent = event;
                try {
                    dispatchKeyEvent(event);
                } finally {
                    redispatchedEvent = null;
                }
            }
        };
        flutterEngine.sendKeyEvent(event, new NativeMethodChannelHandler(new NativeMethodChannelHandler(responder)));
        return true;
    }
}
