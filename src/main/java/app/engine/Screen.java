package app.engine;

/**
 * One page of the app. The host calls update, then render, once a frame on the UI thread.
 */
public abstract class Screen {
    /**
     * Set by the host once the page is shown: when its fade-in ends, or at once without a fade.
     * Pages draw and take touches only while it is set.
     */
    public boolean paused = false;

    public Screen(MediaHost host) {
    }

    /**
     * What the back key does on this page.
     */
    public abstract void load();

    public abstract void update(float deltaTime);

    public abstract void render(float deltaTime);

    public abstract void pause();

    public abstract void resume();

    public abstract void dispose();
}
