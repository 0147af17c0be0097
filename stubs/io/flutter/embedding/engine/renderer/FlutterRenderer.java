// Stand-in for Flutter's FlutterRenderer: the render surface's state and the listeners told when Flutter shows a frame.
package io.flutter.embedding.engine.renderer;

import java.util.ArrayList;
import java.util.List;

import unnamed.FlutterUiDisplayListener;

/**
 * Keeps no shown-frame flag, so a listener added after a frame is not told at once, unlike
 * Flutter, which calls it straight away.
 */
public final class FlutterRenderer {
    public final Jni jni = new Jni();
    public boolean rendering;
    public int width;
    public int height;
    private final List<FlutterUiDisplayListener> uiListeners = new ArrayList<>();

    // Stand-in for FlutterJNI: the engine's switches.
    public static final class Jni {
        public boolean softwareRendering;

        public boolean getIsSoftwareRenderingEnabled() {
            return softwareRendering;
        }
    }

    public void addIsDisplayingFlutterUiListener(FlutterUiDisplayListener listener) {
        uiListeners.add(listener);
    }

    public void removeIsDisplayingFlutterUiListener(FlutterUiDisplayListener listener) {
        uiListeners.remove(listener);
    }

    public void startRendering() {
        rendering = true;
    }

    public void surfaceChanged(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void stopRendering() {
        rendering = false;
        // Tells listeners even if no frame was shown, unlike Flutter.
        onFlutterUiNoLongerDisplayed();
    }

    // Dart side: Flutter has shown a frame.
    public void onFlutterUiDisplayed() {
        for (FlutterUiDisplayListener listener : new ArrayList<>(uiListeners)) listener.onFlutterUiDisplayed();
    }

    public void onFlutterUiNoLongerDisplayed() {
        for (FlutterUiDisplayListener listener : new ArrayList<>(uiListeners)) listener.onFlutterUiNoLongerDisplayed();
    }
}
