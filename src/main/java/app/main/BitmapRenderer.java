/*
 * Draws every page into one shared frame-buffer bitmap through a Canvas built on it at
 * construction, and loads textures from the app's assets as BitmapImage objects that drawTexture
 * later unwraps. The host passes in the same bitmap that the view scales to the screen, so each
 * drawing call here appears after the next invalidate. One Paint is reused by the fill and line
 * calls, and each of them sets its colour before it draws.
 */
package app.main;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.IOException;
import java.io.InputStream;

import app.engine.Renderer;
import app.engine.Sized;

/**
 * Draws into the frame buffer.
 */
public class BitmapRenderer implements Renderer {
    private final AssetManager assets;
    final Bitmap frameBuffer;
    private final Canvas canvas;
    private final Paint paint = new Paint();

    public BitmapRenderer(AssetManager assets, Bitmap frameBuffer) {
        this.assets = assets;
        this.frameBuffer = frameBuffer;
        this.canvas = new Canvas(frameBuffer);
    }

    @Override
    public Sized loadTexture(String url, PixelFormat format) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Picks the decode config from the requested format. Any format other than RGB565 or
        // ARGB4444, null included, decodes as 32-bit ARGB_8888.
        if (format == PixelFormat.RGB565) {
            options.inPreferredConfig = Bitmap.Config.RGB_565;
        } else if (format == PixelFormat.ARGB4444) {
            options.inPreferredConfig = Bitmap.Config.ARGB_4444;
        } else {
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        }
        try (InputStream in = assets.open(url)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            // decodeStream returns null instead of throwing when the asset is not a decodable
            // image. So that case and a failed open both end in a RuntimeException naming the
            // asset path.
            if (bitmap == null) {
                throw new RuntimeException("Couldn't load texture '" + url + "'");
            }
            return new BitmapImage(bitmap, format);
        } catch (IOException e) {
            throw new RuntimeException("Couldn't load texture '" + url + "'", e);
        }
    }

    @Override
    public int getWidth() {
        return frameBuffer.getWidth();
    }

    @Override
    public int getHeight() {
        return frameBuffer.getHeight();
    }

    @Override
    public void setBackground(int color) {
        canvas.drawColor(color);
    }

    @Override
    public void fillRect(int x, int y, int width, int height) {
        fillRoundRect(x, y, width, height, Color.BLACK);
    }

    @Override
    public void drawTexture(Sized img, int x, int y) {
        // The cast means only textures made by loadTexture can be drawn here. Any other Sized
        // fails with a ClassCastException.
        canvas.drawBitmap(((BitmapImage) img).bitmap, x, y, null);
    }

    @Override
    public void fillRoundRect(int x, int y, int width, int height, int color) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        // The right and bottom edges are x + width and y + height. For example, (20, 1780, 330,
        // 120) covers x 20 to 350 and y 1780 to 1900.
        canvas.drawRect(x, y, x + width, y + height, paint);
    }

    @Override
    public void drawRoundRect(int x1, int y1, int x2, int y2, int color) {
        paint.setColor(color);
        // Draws a straight line from (x1, y1) to (x2, y2) with the shared paint, which keeps
        // whatever style the last fill set.
        canvas.drawLine(x1, y1, x2, y2, paint);
    }

    @Override
    public void drawText(String text, int x, int y, Paint paint) {
        canvas.drawText(text, x, y, paint);
    }
}
