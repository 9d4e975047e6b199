/*
 * Holds accelerometer readings in static fields, so each constructor call zeroes them for every
 * user; updateMagnitude stores the vector length, so readings 3, 4, 0 give 5.
 */
package app.engine;

import android.hardware.Sensor;

public class MotionSensor {
    public static float accelX;
    public static float accelY;
    public static float accelZ;
    public static int sampleCount;
    public static int shakeLevel;
    public static int threshold;
    public static double magnitude;
    public Sensor sensor;

    // Every new instance resets the shared readings.
    public MotionSensor() {
        accelX = 0;
        accelY = 0;
        accelZ = 0;
        sampleCount = 0;
        shakeLevel = 0;
        threshold = 0;
        magnitude = 0;
    }

    public void updateMagnitude() {
        magnitude = Math.sqrt(accelX * accelX + accelY * accelY + accelZ * accelZ);
    }
}
