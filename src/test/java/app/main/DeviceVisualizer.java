/*
 * Makes Visualizer's static capture queries answer with fixed values under Robolectric: capture
 * sizes from 128 to 1024, and a maximum capture rate of 20000, a value the platform reports in
 * millihertz.
 */
package app.main;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

/**
 * Device stand-in: the two static values a device's Visualizer reports.
 */
@Implements(Visualizer.class)
public class DeviceVisualizer extends ShadowVisualizer {
    @Implementation
    protected static int[] getCaptureSizeRange() {
        return new int[] {128, 1024};
    }

    @Implementation
    protected static int getMaxCaptureRate() {
        return 20000;
    }
}
