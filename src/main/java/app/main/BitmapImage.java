package app.main;

import android.graphics.Bitmap;

import app.engine.Renderer.PixelFormat;
import app.engine.Sized;

/**
 * A texture over a Bitmap.
 */
public class BitmapImage implements Sized {
    final Bitmap bitmap;

    public BitmapImage(Bitmap bitmap, PixelFormat format) {
        // The bitmap was decoded in the format asked for already.
        this.bitmap = bitmap;
    }

    @Override
    public int getWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return bitmap.getHeight();
    }
}
