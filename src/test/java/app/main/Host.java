/*
 * Drives the app under Robolectric for tests. launch prepares the device (media durations, the
 * internet grant, the install time and an optional magnetometer) and builds the activity. frames
 * advances the main looper 16 ms per frame, which lets the activity's self-reposting frame
 * Runnable run. Touches are given in frame-buffer coordinates, scaled to the view and dispatched,
 * with frames between down and up so the page's update sees each in its own frame. Other helpers
 * poll for a condition, answer the microphone request, reach files in the app's storage, read
 * private fields, and compare or save the frame buffer.
 */
package app.main;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;

import com.FenraDor.GhostHuntingKit2.SGK2;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import android.graphics.Bitmap;

/**
 * The host's and the user's part under Robolectric: the device as a fresh install has it, frames,
 * touches in frame coordinates, the microphone permission answer and screenshots.
 */
public class Host {
    public static SGK2 launch(boolean magnetometer) {
        // Every media source reports a duration of 10000 ms with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        String name = RuntimeEnvironment.getApplication().getPackageName();
        // The install time is set to now, so the app sees a fresh install unless a test moves it
        // back afterwards.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(name).firstInstallTime = System.currentTimeMillis();
        if (magnetometer) {
            // Without this the sensor manager has no magnetic sensor, and onResume registers no
            // listener.
            shadowOf(sensorManager()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        }
        // setup takes the activity through create, start and resume, so the frame chain is already
        // posted when frames(2) runs two frames.
        SGK2 activity = Robolectric.buildActivity(SGK2.class).setup().get();
        frames(2);
        return activity;
    }

    /**
     * Launches, waits for the update check to ask for the microphone and allows it.
     */
    public static SGK2 ready() {
        SGK2 activity = launch(true);
        waitForUpdateCheck(activity);
        allowMic(activity);
        frames(3);
        return activity;
    }

    /**
     * The permission chain begins once the update check is over: the microphone is asked for, or
     * found granted already.
     */
    public static void waitForUpdateCheck(MainActivity activity) {
        // Either condition means the chain has reached the microphone: a request was made, or the
        // permission was already granted.
        waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null || activity.micReady);
    }

    public static SensorManager sensorManager() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
    }

    public static void frames(int count) {
        // idleFor runs every task due within that time. For example, frames(40) advances 640 ms,
        // which is past the 300 ms page fade.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16L * count));
    }

    public static void waitFor(BooleanSupplier condition) {
        // Polls up to 1000 rounds, each one frame plus 5 ms of real sleep, so work on other
        // threads gets real time while the looper is stopped.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            frames(1);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // The condition is checked once more after the loop, so a condition met in the last round
        // still passes.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    public static void allowMic(MainActivity activity) {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The app is granted the permission first, and then the result is delivered under request
        // code 2, which MainActivity maps to the microphone flags.
        activity.onRequestPermissionsResult(2, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {PackageManager.PERMISSION_GRANTED});
    }

    public static void touch(MainActivity activity, int action, int x, int y) {
        Surface surface = activity.getSurface();
        // The +0.5 aims at the pixel's centre, so that after the view scales back the int
        // truncation returns x. On a 540-wide view, x 300 is sent as 150.25 and comes back as
        // 300.5, which truncates to 300.
        MotionEvent event = MotionEvent.obtain(0, 0, action, (x + 0.5f) * surface.getWidth() / 1080, (y + 0.5f) * surface.getHeight() / 1920, 0);
        surface.dispatchTouchEvent(event);
        event.recycle();
    }

    public static void tap(MainActivity activity, int x, int y) {
        touch(activity, MotionEvent.ACTION_DOWN, x, y);
        // Frames run between the down and the up so the page's update sees each of them in a
        // separate frame.
        frames(2);
        touch(activity, MotionEvent.ACTION_UP, x, y);
        frames(2);
    }

    public static void drag(MainActivity activity, int x1, int y1, int x2, int y2) {
        touch(activity, MotionEvent.ACTION_DOWN, x1, y1);
        frames(2);
        // A finger's drag arrives as many small moves.
        int steps = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1)) / 20 + 1;
        for (int i = 1; i <= steps; i++) {
            // All moves are queued before any frame runs, so the page receives them together in
            // one update.
            touch(activity, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
        }
        frames(2);
        touch(activity, MotionEvent.ACTION_UP, x2, y2);
        frames(2);
    }

    /**
     * The app's storage root as FileStorage makes it on this SDK, for files a test puts there.
     */
    public static File storage(String dir) {
        File root = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "AppVendor/SGK2/" + dir);
        // The directories are made at once, so a test can write a file there before the app has
        // started.
        root.mkdirs();
        return root;
    }

    public static void write(File file, String text) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes());
        }
    }

    public static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()));
    }

    /**
     * A private field of a page, read as the page keeps it.
     */
    public static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * True when the pixel is the colour, give or take the rounding of 16-bit textures.
     */
    public static boolean near(int rgb, int pixel) {
        // Shifts 0, 8 and 16 compare blue, green and red, and alpha is ignored. Each channel may
        // differ by up to 8, so near(0xB71C1C, 0xFFB01A20) is true.
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs(((rgb >> shift) & 0xFF) - ((pixel >> shift) & 0xFF)) > 8) {
                return false;
            }
        }
        return true;
    }

    public static Bitmap frameBuffer(MainActivity activity) {
        // Reads the renderer's package-private buffer; this works because this class is in the
        // same package.
        return ((BitmapRenderer) activity.getRenderer()).frameBuffer;
    }

    public static void screenshot(MainActivity activity, String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            frameBuffer(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
