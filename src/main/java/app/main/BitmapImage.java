package app.main;

import android.graphics.Bitmap;

import app.engine.Renderer.PixelFormat;
import app.engine.Sized;

/**
 * A texture over a Bitmap. As the screens read it, getHeight() is the horizontal extent and
 * getWidth() the vertical one.
 */
public class BitmapImage implements Sized {
    final Bitmap bitmap;
    final PixelFormat format;

    public BitmapImage(Bitmap bitmap, PixelFormat format) {
        this.bitmap = bitmap;
        this.format = format;
    }

    @Override
    public int getWidth() {
        return bitmap.getHeight();
    }

    @Override
    public int getHeight() {
        return bitmap.getWidth();
    }
}
