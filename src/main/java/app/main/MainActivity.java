/*
 * Runs the page loop. onCreate loads the stored settings, builds the 1080 x 1920 frame buffer with
 * its renderer and view, and shows the first page. onResume posts a frame Runnable that reposts
 * itself every 16 ms on the view, and onPause removes it. Each frame updates and renders the
 * current page, draws the view's controls over the sound player page, and invalidates the view so
 * the buffer reaches the screen. Permission results land in public flags that pages read and
 * reset, and setPage swaps pages after disposing the old one.
 */
package app.main;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;

import app.billing.SubscriptionBilling;
import app.engine.FileStorage;
import app.engine.MediaHost;
import app.engine.RegionProvider;
import app.engine.Renderer;
import app.engine.Screen;

import com.FenraDor.GhostHuntingKit2.SoundPlayerScreen;

/**
 * The host: runs the current page's update and render about 60 times a second on the UI thread,
 * shows the 1080 x 1920 frame buffer through the Surface and keeps the app's shared state.
 */
public abstract class MainActivity extends Activity implements MediaHost, SensorEventListener {
    /**
     * A null Bundle here means a fresh start rather than a recreate; onCreate counts a launch only
     * in that case.
     */
    public Bundle savedState;
    public FileStorage prefs;

    // Permission chain that MainMenuScreen walks: every request starts pending.
    public boolean micRequestPending = true;
    public boolean storageWriteRequestPending = true;
    public boolean readStorageRequestPending = true;
    public boolean internetRequestPending = true;
    /**
     * A granted flag becomes true only when onRequestPermissionsResult sees a grant; a refusal
     * leaves every flag as it was.
     */
    public boolean micPermissionGranted = false;
    public boolean storagePermissionGranted = false;
    public boolean readPermissionGranted = false;
    public boolean internetPermissionGranted = false;
    public boolean micReady = false;
    public boolean writeReady = false;
    public boolean readReady = false;
    public boolean internetReady = false;
    public boolean updateServerReachable = false;

    private Screen page;
    private BitmapRenderer renderer;
    private Surface surface;
    private SensorManager sensorManager;
    /**
     * onResume resets this, so the first delta after a pause does not include the time spent away.
     */
    private long lastFrameTime;
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            long now = System.nanoTime();
            // Converts nanoseconds to seconds: a 16 ms gap gives 16000000 / 1e9 = 0.016.
            float deltaTime = (now - lastFrameTime) / 1000000000.0f;
            lastFrameTime = now;
            // update runs before render, so the page draws the state that this frame's touches
            // have just changed.
            page.update(deltaTime);
            page.render(deltaTime);
            // The clips and buttons belong to the sound player page alone.
            if (page instanceof SoundPlayerScreen) {
                // The controls are drawn after the page's render so they sit on top of the page's
                // own drawing.
                surface.drawControls(renderer);
            }
            surface.invalidate();
            // Reposting from inside run keeps a single chain going. removeCallbacks in onPause
            // ends it, and onResume starts it again. Frames are spaced at least 16 ms apart plus
            // the time the work takes.
            surface.postDelayed(this, 16);
        }
    };

    public abstract Screen getInitScreen();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
        prefs = new FileStorage(this);
        prefs.ensureDirectories();
        prefs.load();
        prefs.deleteOrphanImages();
        // A recreated activity gets a non-null saved Bundle, so only a fresh start raises the
        // launch count.
        if (savedState == null) {
            prefs.setLaunchCount(prefs.getLaunchCount() + 1);
        }
        // The buffer size is fixed: pages draw in these coordinates and touches are scaled into
        // them, whatever the screen size.
        Bitmap frameBuffer = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        renderer = new BitmapRenderer(getAssets(), frameBuffer);
        surface = new Surface(this, frameBuffer);
        setContentView(surface);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // setPage uses the view's animator, so it must come after the view is created. Passing no
        // fade marks the first page shown at once.
        setPage(getInitScreen(), false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The sensor is looked up on every resume. With no magnetometer nothing is registered and
        // the sensor reference stays null.
        motionSensor.sensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (motionSensor.sensor != null) {
            sensorManager.registerListener(this, motionSensor.sensor, SensorManager.SENSOR_DELAY_GAME);
        }
        page.resume();
        lastFrameTime = System.nanoTime();
        // resume runs before the first frame is posted, and the delta clock has just been reset.
        surface.post(frame);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The frame chain is stopped before the page is paused, so no update or render reaches a
        // paused page.
        surface.removeCallbacks(frame);
        sensorManager.unregisterListener(this);
        page.pause();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The three values of the magnetic field sensor are stored in the accel fields, and then
        // the magnitude is recomputed from them.
        motionSensor.accelX = event.values[0];
        motionSensor.accelY = event.values[1];
        motionSensor.accelZ = event.values[2];
        motionSensor.updateMagnitude();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A refusal, or an empty result such as a cancelled request, returns without touching any
        // flag.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Request codes: 0 is read storage, 1 is write storage, 2 is the microphone and 3 is
        // internet. Each grant sets both its granted flag and its ready flag, and an unknown code
        // changes nothing.
        switch (requestCode) {
            case 2:
                micPermissionGranted = true;
                micReady = true;
                break;
            case 1:
                storagePermissionGranted = true;
                writeReady = true;
                break;
            case 0:
                readPermissionGranted = true;
                readReady = true;
                break;
            case 3:
                internetPermissionGranted = true;
                internetReady = true;
                break;
        }
    }

    public boolean hasAllPermissions() {
        // Only the microphone, write and read grants are checked; the internet grant is not part
        // of the result.
        return micPermissionGranted && storagePermissionGranted && readPermissionGranted;
    }

    /**
     * Makes every request pending again, so a refused permission is asked for again.
     */
    public void resetFlags() {
        micRequestPending = true;
        storageWriteRequestPending = true;
        readStorageRequestPending = true;
        internetRequestPending = true;
    }

    /**
     * With a plan active, the advert prompt is turned off as "Don't show again" does.
     */
    public void hideAdsIfPurchased() {
        if (SubscriptionBilling.isActive(SubscriptionBilling.MONTHLY) || SubscriptionBilling.isActive(SubscriptionBilling.YEARLY)) {
            prefs.setMisses(1);
            prefs.setSkips(1);
        }
    }

    @Override
    public Screen getPage() {
        return page;
    }

    /**
     * Disposes the old page. The new one is shown (paused set) at once, or when its fade-in ends.
     */
    @Override
    public void setPage(final Screen s, boolean fading) {
        if (page != null) {
            // The old page is disposed before the swap, so its dispose must not depend on still
            // being the current page.
            page.dispose();
        }
        page = s;
        // Cancelling an animation stops its end action from running. A page whose fade is cut
        // short by a newer page therefore never gets its flag set.
        surface.animate().cancel();
        if (fading) {
            // The view starts fully transparent and reaches full alpha after 300 ms. Only then
            // does the end action mark the page shown.
            surface.setAlpha(0f);
            surface.animate().alpha(1f).setDuration(300).withEndAction(new Runnable() {
                @Override
                public void run() {
                    s.paused = true;
                }
            });
        } else {
            surface.setAlpha(1f);
            s.paused = true;
        }
    }

    @Override
    public Renderer getRenderer() {
        return renderer;
    }

    @Override
    public Surface getSurface() {
        return surface;
    }

    @Override
    public RegionProvider getRegionProvider() {
        // The view itself collects the touches and hands them out as regions.
        return surface;
    }
}
