/*
 * Runs the app as a scripted session rather than a check. It sets up the host, launches the app
 * and then plays back the steps given as system properties. A screenshot is saved after launch,
 * after the menu shows and after each step. Nothing is asserted, and an unknown step or a
 * malformed argument throws and ends the run.
 */
package com.FenraDor.GhostHuntingKit2;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.Sensor;

import app.main.Host;
import app.update.UpdateServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.SensorEventBuilder;

import java.io.File;

/**
 * Starts SGK2 in Robolectric, its host: the update stand-in as the JVM's http proxy, the device
 * with a magnetometer, the microphone allowed (unless -Dmic=deny), the config.ini of -Dconfig and
 * the install age of -DinstalledDaysAgo if given, then the steps of -Dsteps, with
 * a screenshot of the frame buffer in target/screens after each. Steps, split by ';':
 * tap:X,Y  drag:X1,Y1,X2,Y2  back  wait:FRAMES  emf:X,Y,Z  dialog:yes|no|neutral
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        UpdateServer server = new UpdateServer(System.getProperty("station", "http://127.0.0.1:8347/stream"));
        server.useAsProxy();
        File screens = new File("target/screens");
        screens.mkdirs();
        // Written before launch, so the file is already in place when the app starts.
        if (System.getProperty("config") != null) {
            Host.write(new File(Host.storage("Settings"), "config.ini"), System.getProperty("config"));
        }
        SGK2 activity = Host.launch(true);
        long installedDaysAgo = Long.getLong("installedDaysAgo", 0);
        // Backdates firstInstallTime after launch but before the update check: for example, 3 days
        // moves it back 3 × 86,400,000 = 259,200,000 ms.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).firstInstallTime -= installedDaysAgo * 24 * 60 * 60 * 1000;
        Host.screenshot(activity, screens + "/00-start.png");
        Host.waitForUpdateCheck(activity);
        // Any -Dmic value other than deny, including none, grants the microphone.
        if (!"deny".equals(System.getProperty("mic"))) {
            Host.allowMic(activity);
        }
        Host.frames(30);
        Host.screenshot(activity, screens + "/01-menu.png");
        // An unset -Dsteps splits into one empty string, which the isEmpty check skips, so only
        // the first two screenshots are taken.
        String[] steps = System.getProperty("steps", "").split(";");
        for (int i = 0; i < steps.length; i++) {
            String step = steps[i].trim();
            if (step.isEmpty()) {
                continue;
            }
            // tap:540,760 gives the name tap and the arguments 540 and 760; back has no colon and
            // so no arguments.
            String[] parts = step.split(":");
            String[] args = parts.length > 1 ? parts[1].split(",") : new String[0];
            switch (parts[0]) {
                case "tap":
                    Host.tap(activity, Integer.parseInt(args[0]), Integer.parseInt(args[1]));
                    break;
                case "drag":
                    Host.drag(activity, Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]), Integer.parseInt(args[3]));
                    break;
                case "back":
                    activity.onBackPressed();
                    break;
                case "wait":
                    Host.frames(Integer.parseInt(args[0]));
                    break;
                case "emf":
                    Sensor sensor = Host.sensorManager().getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
                    float[] values = {Float.parseFloat(args[0]), Float.parseFloat(args[1]), Float.parseFloat(args[2])};
                    shadowOf(Host.sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
                    break;
                case "dialog":
                    // Anything other than yes or no clicks the neutral button of the latest
                    // dialog.
                    int button = args[0].equals("yes") ? DialogInterface.BUTTON_POSITIVE : args[0].equals("no") ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_NEUTRAL;
                    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                    dialog.getButton(button).performClick();
                    break;
                default:
                    throw new IllegalArgumentException("unknown step " + step);
            }
            Host.frames(30);
            // Files are numbered by the step's position starting at 02, after 00 and 01, and
            // skipped empty steps still count. Each run of characters outside a-z and 0-9 becomes
            // one _, so tap:540,760 is saved as 02-tap_540_760.png.
            Host.screenshot(activity, String.format("%s/%02d-%s.png", screens, i + 2, step.replaceAll("[^a-z0-9]+", "_")));
        }
        server.stop();
    }
}
