package com.FenraDor.GhostHuntingKit2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;

import app.engine.FileStorage;
import app.engine.MediaHost;
import app.engine.Sized;
import app.main.Host;
import app.update.UpdateServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowVisualizer;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RecorderTest {
    /**
     * Needs the main menu to be showing, and runs 40 frames after the tap before returning the
     * screen.
     */
    private static EvpRecordScreen openRecorder(SGK2 activity) {
        Host.tap(activity, 540, 580);
        Host.frames(40);
        return (EvpRecordScreen) activity.getPage();
    }

    @Test
    public void startupMakesTheFoldersRenamesMp3AndDropsOrphanImages() throws Exception {
        // Startup should rename old.mp3 to old.3gp, keep old.png because its recording then
        // exists, and delete gone.png, which has no recording.
        File recordings = Host.storage("Recordings");
        File images = Host.storage("WaveFormImages");
        Host.write(new File(recordings, "old.mp3"), "#!AMR\n");
        Host.write(new File(images, "old.png"), "png");
        Host.write(new File(images, "gone.png"), "png");
        // launch(true) starts the app on a device with a magnetometer; startup also creates the
        // sound banks folder and a config.ini.
        Host.launch(true);
        assertTrue(new File(FileStorage.soundBanksDir).isDirectory());
        assertTrue(new File(FileStorage.settingsDir, "config.ini").isFile());
        assertTrue(new File(recordings, "old.3gp").isFile());
        assertFalse(new File(recordings, "old.mp3").exists());
        assertTrue(new File(images, "old.png").isFile());
        assertFalse(new File(images, "gone.png").exists());
    }

    @Test
    public void startupKeepsTheImagesWhenTheRecordingsCannotBeListed() throws Exception {
        File images = Host.storage("WaveFormImages");
        Host.write(new File(images, "kept.png"), "png");
        File recordings = Host.storage("Recordings");
        // A plain file in place of the Recordings folder makes its listing return null, and no
        // image is then treated as an orphan.
        recordings.delete();
        Host.write(recordings, "not a folder");
        Host.launch(true);
        assertTrue(new File(images, "kept.png").isFile());
    }

    /**
     * Samples one pixel per segment on row 80: 15 segments 70 px apart, sampled from x 52 to x
     * 1032. A pixel counts only if it is exactly pure green, orange (255,165,0) or pure red.
     */
    private static int litSegments(Bitmap frame) {
        int lit = 0;
        for (int i = 0; i < 15; i++) {
            int pixel = frame.getPixel(10 + 12 + i * 70 + 30, 80);
            if (pixel == Color.rgb(0, 255, 0) || pixel == Color.rgb(255, 165, 0) || pixel == Color.rgb(255, 0, 0)) {
                lit++;
            }
        }
        return lit;
    }

    @Test
    public void magnetometerReadingsLightTheirSegments() {
        SGK2 activity = Host.ready();
        openRecorder(activity);
        Sensor sensor = Host.sensorManager().getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // The shadow SensorManager hands the event to every registered listener, and two frames
        // let the reading reach the frame buffer before it is sampled.
        shadowOf(Host.sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {60, 80, 0}).build());
        Host.frames(2);
        assertEquals(5, litSegments(Host.frameBuffer(activity)));
        shadowOf(Host.sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {300, 200, 0}).build());
        Host.frames(2);
        assertEquals(15, litSegments(Host.frameBuffer(activity)));
    }

    @Test
    public void withoutMagnetometerTheNoticeShows() {
        // launch(false) starts without a magnetometer, so the update check, microphone grant and
        // frames that follow launch are done by hand here, as in StartApp.
        SGK2 activity = Host.launch(false);
        Host.waitForUpdateCheck(activity);
        Host.allowMic(activity);
        Host.frames(3);
        openRecorder(activity);
        assertNull(MediaHost.motionSensor.sensor);
        Bitmap frame = Host.frameBuffer(activity);
        // Counts exactly red pixels on rows 115 and 120 from x 200 to 879; more than 20 shows the
        // notice was drawn, while no meter segment is lit.
        int red = 0;
        for (int x = 200; x < 880; x++) {
            if (frame.getPixel(x, 120) == Color.RED || frame.getPixel(x, 115) == Color.RED) {
                red++;
            }
        }
        assertTrue(red > 20);
        assertEquals(0, litSegments(frame));
    }

    @Test
    public void spiritBoxPlaysTheStationAndStopReleasesIt() throws Exception {
        UpdateServer server = new UpdateServer("http://127.0.0.1:8347/stream");
        server.useAsProxy();
        SGK2 activity = Host.ready();
        System.clearProperty("http.proxyHost");
        server.stop();
        EvpRecordScreen recorder = openRecorder(activity);
        // 60,440 starts the spirit box; waitFor polls until the station exists and its player is
        // prepared.
        Host.tap(activity, 60, 440);
        Host.waitFor(() -> recorder.station != null && recorder.station.isPrepared());
        RadioStationPlayer station = recorder.station;
        assertEquals("http://127.0.0.1:8347/stream", Host.field(station, "streamUrl"));
        assertTrue(station.isPlaying());
        assertNotNull(station.visualizer);
        // FFT bytes of 40 give a spectrum to draw once the capture is triggered.
        shadowOf(station.visualizer).setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getFft(byte[] fft) {
                Arrays.fill(fft, (byte) 40);
                return Visualizer.SUCCESS;
            }
        });
        shadowOf(station.visualizer).triggerDataCapture();
        // A volume pulse draws the spectrum, then the volume drops until the next one.
        MediaPlayer stream = (MediaPlayer) Host.field(station, "mediaPlayer");
        // A pulse shows as a left volume of 1 with red drawn at 23,300, and the next wait sees the
        // volume back at 0.
        Host.waitFor(() -> shadowOf(stream).getLeftVolume() == 1f && Color.red(Host.frameBuffer(activity).getPixel(23, 300)) >= 0x80);
        Host.waitFor(() -> shadowOf(stream).getLeftVolume() == 0f);
        // Dragging the sweep knob left from x 980 to x 400 lowers sweepSpeed below its value when
        // the station started.
        double fastest = recorder.sweepSpeed;
        Host.drag(activity, 980, 445, 400, 445);
        assertTrue(recorder.sweepSpeed < fastest);

        // 170,440 stops the spirit box: it clears the station and visualizer references and
        // releases the stream's MediaPlayer, which leaves its shadow in END.
        Host.tap(activity, 170, 440);
        assertNull(recorder.station);
        assertNull(station.visualizer);
        assertEquals("END", shadowOf(stream).getState().name());
    }

    /**
     * 492,605 toggles recording, with 60 frames between the two taps. Returns the folder listing,
     * which is null if the folder is missing.
     */
    private static File[] recordAndStop(SGK2 activity) {
        Host.tap(activity, 492, 605);
        Host.frames(60);
        Host.tap(activity, 492, 605);
        return new File(FileStorage.recordingsDir).listFiles();
    }

    @Test
    public void recordingLeavesTheRecordingAndItsWaveformImage() {
        SGK2 activity = Host.ready();
        openRecorder(activity);
        File[] recordings = recordAndStop(activity);
        assertEquals(1, recordings.length);
        // Names follow yyyy-MM-dd_HH.mm.ss.3gp, and the waveform PNG takes the same name with
        // .png.
        assertTrue(recordings[0].getName().matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d\\.\\d\\d\\.\\d\\d\\.3gp"));
        assertTrue(recordings[0].length() > 0);
        File image = new File(FileStorage.waveFormsDir, recordings[0].getName().replace(".3gp", ".png"));
        assertTrue(image.length() > 0);
    }

    @Test
    public void aRecordingThatCannotStartLeavesTheRecorderStopped() throws Exception {
        SGK2 activity = Host.ready();
        EvpRecordScreen recorder = openRecorder(activity);
        // delete succeeds only on an empty folder, so nothing has been saved yet; with the folder
        // gone, the recording cannot start.
        assertTrue(new File(FileStorage.recordingsDir).delete());
        Host.tap(activity, 492, 605);
        // Both flags stay false, so neither the recording state nor the pressed state is left on.
        assertFalse((boolean) Host.field(recorder, "isRecording"));
        assertFalse((boolean) Host.field(recorder, "isRecordPressed"));
    }

    @Test
    public void playStartsTheLastRecordingWhereTheGraphWasTappedAndAnalyseOpensIt() throws Exception {
        SGK2 activity = Host.ready();
        EvpRecordScreen recorder = openRecorder(activity);
        File recording = recordAndStop(activity)[0];
        // 540,900 taps the graph, then 616,605 plays the last recording from that point, looping.
        Host.tap(activity, 540, 900);
        Host.tap(activity, 616, 605);
        MediaPlayer player = (MediaPlayer) Host.field(recorder, "player");
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        // 10000 × 528 / 1056 is 5000 ms, half of a 10 s recording, and up to 200 ms of play past
        // it is allowed.
        assertTrue(player.getCurrentPosition() >= 10000 * 528 / 1056);
        assertTrue(player.getCurrentPosition() < 10000 * 528 / 1056 + 200);

        // Stopped, the visualizer is let go, and a tap half way along a 10 s graph reads 5.000.
        Visualizer visualizer = (Visualizer) Host.field(recorder, "visualizer");
        Host.tap(activity, 616, 605);
        assertThrows(IllegalStateException.class, visualizer::getEnabled);
        Host.tap(activity, 538, 900);
        Sized[] digits = (Sized[]) Host.field(recorder, "digitSprites");
        assertEquals(Assets.Digit5Image, digits[6]);
        assertEquals(Assets.Digit0Image, digits[9]);

        // 740,605 is analyse: it opens the player on the recording just made, through the static
        // filePath.
        Host.tap(activity, 740, 605);
        assertTrue(activity.getPage() instanceof SoundPlayerScreen);
        assertEquals(recording.getPath(), SoundPlayerScreen.filePath);
    }
}
