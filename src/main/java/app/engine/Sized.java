/*
 * Reports a width and height; Renderer.loadTexture returns one for drawing.
 */
package app.engine;

public interface Sized {
    int getWidth();
    int getHeight();
}
