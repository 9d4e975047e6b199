package app.engine;

import android.graphics.Paint;

public interface Renderer {
    public static enum PixelFormat {
        ARGB8888,
        ARGB4444,
        RGB565
    }

    /**
     * Returns a Sized handle, which drawTexture takes.
     */
    Sized loadTexture(String url, PixelFormat format);

    int getWidth();

    int getHeight();

    void setBackground(int color);

    /**
     * Fills a black panel from its top-left corner, with a width and height.
     */
    void fillRect(int x, int y, int width, int height);

    void drawTexture(Sized img, int x1, int y1);

    void fillRoundRect(int x1, int y1, int x2, int y2, int r);

    void drawRoundRect(int x1, int y1, int x2, int y2, int r);

    void drawText(String text, int x, int y, Paint paint);
}
