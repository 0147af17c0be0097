// Stand-in for Flutter's FlutterImageView: the layer Flutter's frames go to, through an ImageReader, while a platform view shows.
package unnamed;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.ImageReader;
import android.view.View;

public final class PlatformViewLayer extends View {
    public final ImageReader reader;

    public PlatformViewLayer(Context context, int width, int height) {
        super(context);
        reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 3);
    }

    // No more frames from the renderer: the layer goes blank.
    public void detach() {
        setAlpha(0.0f);
    }
}
