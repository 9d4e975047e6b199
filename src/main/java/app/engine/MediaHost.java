/*
 * Gives engine code the current screen, renderer, surface and regions, plus one motion sensor
 * shared by all hosts.
 */
package app.engine;

import app.main.Surface;

public interface MediaHost {
    Screen getPage();
    void setPage(Screen s, boolean fading);
    Renderer getRenderer();
    Surface getSurface();
    RegionProvider getRegionProvider();

    public static MotionSensor motionSensor = new MotionSensor();
}
