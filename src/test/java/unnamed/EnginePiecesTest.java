/*
 * Robolectric tests for pieces of the embedded Flutter view in MainActivity: accessibility-driven
 * drawing, the render surface callback, the platform-view image layer and key routing. setUp takes
 * the FlutterView as the first child of the content view and the engine's renderer, and each test
 * drives these through shadows or direct calls.
 */
package unnamed;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;

import io.flutter.embedding.engine.renderer.FlutterRenderer;

import java.util.List;

import media.onegroup.onepass.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAccessibilityManager;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class EnginePiecesTest {
    private MainActivity activity;
    private FlutterView view;
    private FlutterRenderer renderer;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        view = (FlutterView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        renderer = activity.getFlutterEngine().renderer;
    }

    @Test
    public void touchExplorationOffClearsHoverAndWillNotDrawFollowsAccessibility() {
        ShadowAccessibilityManager manager = Shadows.shadowOf(
                (AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE));
        manager.setEnabled(true);
        // A hovered node is planted so that turning touch exploration off can be seen clearing it
        // and sending a final accessibility event.
        view.accessibilityBridge.hoveredNode = new AccessibilityNodeState(7);
        manager.setTouchExplorationEnabled(false);
        assertNull(view.accessibilityBridge.hoveredNode);
        List<android.view.accessibility.AccessibilityEvent> sent = manager.getSentAccessibilityEvents();
        assertEquals(256, sent.get(sent.size() - 1).getEventType());
        assertFalse(view.willNotDraw());

        // In these steps, the view skips drawing only when accessibility and touch exploration are
        // both off and the renderer isn't in software mode.
        manager.setEnabled(false);
        manager.setTouchExplorationEnabled(true);
        assertFalse(view.willNotDraw());
        manager.setTouchExplorationEnabled(false);
        assertTrue(view.willNotDraw());
        renderer.jni.softwareRendering = true;
        manager.setTouchExplorationEnabled(false);
        assertFalse(view.willNotDraw());
    }

    @Test
    public void surfaceCallbackHandsOnSurfaceEventsAndRedrawsOnNextFrame() {
        ShadowSurfaceView.FakeSurfaceHolder holder =
                Shadows.shadowOf((RenderSurfaceView) view.renderSurface).getFakeSurfaceHolder();
        // The FlutterSurfaceCallback is the one callback the holder has, so it is taken from the
        // iterator.
        FlutterSurfaceCallback callback = (FlutterSurfaceCallback) holder.getCallbacks().iterator().next();
        callback.surfaceCreated(holder);
        assertTrue(renderer.rendering);
        holder.emitSurfaceChanged(1, 30, 40);
        assertEquals(30, renderer.width);
        assertEquals(40, renderer.height);

        int[] redraws = {0};
        // The redraw callback waits for the next displayed frame, runs then, and doesn't run again
        // on the frame after.
        callback.surfaceRedrawNeededAsync(holder, () -> redraws[0]++);
        assertEquals(0, redraws[0]);
        renderer.onFlutterUiDisplayed();
        renderer.onFlutterUiDisplayed();
        assertEquals(1, redraws[0]);

        callback.surfaceDestroyed(holder);
        assertFalse(renderer.rendering);
    }

    @Test
    public void platformViewLayerGoesWhenFlutterShowsAgain() {
        // Converting adds a platform-view layer, and reverting keeps it attached until Flutter
        // shows a frame.
        view.convertToImageView();
        PlatformViewLayer layer = view.platformViewLayer;
        int[] done = {0};
        view.revertImageView(() -> done[0]++);
        assertSame(view, layer.getParent());
        renderer.onFlutterUiDisplayed();
        // That frame runs the done callback once, detaches the layer and clears the field.
        assertEquals(1, done[0]);
        assertNull(layer.getParent());
        assertNull(view.platformViewLayer);
    }

    @Test
    public void keyDartLeavesGoesBackToActivity() {
        // While Dart claims keys, back is consumed and the activity stays open; once it doesn't,
        // back reaches the activity, which finishes.
        activity.getFlutterEngine().dartHandlesKeys = true;
        pressBack();
        assertFalse(activity.isFinishing());
        activity.getFlutterEngine().dartHandlesKeys = false;
        pressBack();
        assertTrue(activity.isFinishing());
    }

    private void pressBack() {
        // Both the down and the up event are sent, because the activity's default back handling
        // acts on a complete press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
