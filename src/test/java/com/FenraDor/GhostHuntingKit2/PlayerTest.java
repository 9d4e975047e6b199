/*
 * Robolectric tests of the recording list and the sound player, driven by taps and drags at screen
 * coordinates through Host. Each test seeds the Recordings folder, and for the player also a grey
 * PNG with the same base name in WaveFormImages. It then gets a running activity from Host.ready
 * and reaches the player through the main menu's list button and the list's first row. Assertions
 * read private screen state with Host.field, inspect the MediaPlayer and Visualizer shadows,
 * sample frame-buffer pixels and check the intents and dialogs the app opens.
 * SoundPlayerScreen.filePath is static, so it carries the chosen recording across screens and is
 * checked after navigation.
 */
package com.FenraDor.GhostHuntingKit2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;

import app.main.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVisualizer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Base name shared by the seeded recording and its waveform PNG, so the player, share and
     * delete tests can find both files.
     */
    private static final String NAME = "2026-01-01_00.00.01";

    /**
     * Reads the list's private paging state through Host.field; firstIndex moves by six per page,
     * so page n starts at index 6 × (n − 1).
     */
    private static void assertPage(RecordingListScene list, int pageNumber, int firstIndex) throws Exception {
        assertEquals(pageNumber, Host.field(list, "pageNumber"));
        assertEquals(firstIndex, Host.field(list, "firstIndex"));
    }

    @Test
    public void listShowsNewestFirstSixAPageAndItsButtonsMove() throws Exception {
        // Fourteen recordings fill three pages of six, six and two.
        File recordings = Host.storage("Recordings");
        for (int i = 1; i <= 14; i++) {
            Host.write(new File(recordings, String.format("2026-01-01_00.00.%02d.3gp", i)), "#!AMR\n");
        }
        SGK2 activity = Host.ready();
        // From the main menu, 540,760 opens the recording list.
        Host.tap(activity, 540, 760);
        RecordingListScene list = (RecordingListScene) activity.getPage();
        assertPage(list, 1, 0);
        // Here 900,1090 and 1010,1090 each move the list one page forward, and 180,1090 and
        // 70,1090 each move it one page back, so firstIndex goes 0 → 6 → 12 → 6 → 0.
        Host.tap(activity, 900, 1090);
        assertPage(list, 2, 6);
        Host.tap(activity, 1010, 1090);
        assertPage(list, 3, 12);
        Host.tap(activity, 180, 1090);
        assertPage(list, 2, 6);
        Host.tap(activity, 70, 1090);
        assertPage(list, 1, 0);
        // 540,300 is the first row; with the newest first it holds the 14th file, which becomes
        // SoundPlayerScreen.filePath.
        Host.tap(activity, 540, 300);
        assertTrue(activity.getPage() instanceof SoundPlayerScreen);
        assertEquals(new File(recordings, "2026-01-01_00.00.14.3gp").getPath(), SoundPlayerScreen.filePath);
    }

    /**
     * Needs the main menu to be showing; it opens the list, picks its first row, then runs 40
     * frames before the caller taps the player.
     */
    private static void showPlayerFromList(SGK2 activity) {
        Host.tap(activity, 540, 760);
        Host.tap(activity, 540, 300);
        Host.frames(40);
    }

    private static SGK2 openPlayer() throws Exception {
        // Seeds one recording and a 760 × 200 grey PNG under the same base name in WaveFormImages;
        // the delete test expects that image to go along with the recording.
        Host.write(new File(Host.storage("Recordings"), NAME + ".3gp"), "#!AMR\n");
        Bitmap waveform = Bitmap.createBitmap(760, 200, Bitmap.Config.RGB_565);
        waveform.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(new File(Host.storage("WaveFormImages"), NAME + ".png"))) {
            waveform.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SGK2 activity = Host.ready();
        showPlayerFromList(activity);
        return activity;
    }

    @Test
    public void playbackStartsAtTheSeekMarkerAndStopsAtTheEndMarker() throws Exception {
        SGK2 activity = openPlayer();
        SoundPlayerScreen player = (SoundPlayerScreen) activity.getPage();
        // 300,350 on the waveform sets the seek marker.
        Host.tap(activity, 300, 350);
        // The marker's time shows while stopped: 278 of 1036 px of a 10 s track.
        assertEquals(2683.0, (double) Host.field(player, "playPosition"), 0.0);
        // 608,488 switches to end-marker mode, 400,350 then places the end marker, and 70,488
        // starts playback.
        Host.tap(activity, 608, 488);
        Host.tap(activity, 400, 350);
        Host.tap(activity, 70, 488);
        assertTrue(player.playing);
        MediaPlayer mediaPlayer = (MediaPlayer) Host.field(player, "mediaPlayer");
        int position = mediaPlayer.getCurrentPosition();
        // Playback begins at the seek marker: 10000 × 278 / 1036 in integer arithmetic is 2683 ms,
        // and up to 200 ms of play past that point is allowed.
        assertTrue(position >= 10000 * 278 / 1036 && position < 10000 * 278 / 1036 + 200);
        // Reaching the end marker stops playback and releases the MediaPlayer, which leaves its
        // shadow in END.
        Host.waitFor(() -> !player.playing);
        assertEquals("END", shadowOf(mediaPlayer).getState().name());
    }

    @Test
    public void endMarkerModeWithoutAnEndMarkerPlaysOn() throws Exception {
        SGK2 activity = openPlayer();
        SoundPlayerScreen player = (SoundPlayerScreen) activity.getPage();
        // With end-marker mode on but no end marker placed, playback is still running ten frames
        // later rather than stopping at once.
        Host.tap(activity, 608, 488);
        Host.tap(activity, 70, 488);
        Host.frames(10);
        assertTrue(player.playing);
    }

    @Test
    public void speedKnobWaveformAndFftViewsAndReset() throws Exception {
        SGK2 activity = openPlayer();
        SoundPlayerScreen player = (SoundPlayerScreen) activity.getPage();
        Host.tap(activity, 70, 488);
        MediaPlayer mediaPlayer = (MediaPlayer) Host.field(player, "mediaPlayer");
        // Dragging the speed knob from x 540 to x 100 sets the speed to 0.1, and the pitch is set
        // to the same value.
        Host.drag(activity, 540, 600, 100, 600);
        assertEquals(0.1f, mediaPlayer.getPlaybackParams().getSpeed(), 0.001f);
        assertEquals(0.1f, mediaPlayer.getPlaybackParams().getPitch(), 0.001f);

        Visualizer visualizer = (Visualizer) Host.field(player, "visualizer");
        // 128 is the midpoint of Visualizer's unsigned 8-bit waveform samples, and 40 fills every
        // FFT byte.
        shadowOf(visualizer).setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                Arrays.fill(waveform, (byte) 128);
                return Visualizer.SUCCESS;
            }

            @Override
            public int getFft(byte[] fft) {
                Arrays.fill(fft, (byte) 40);
                return Visualizer.SUCCESS;
            }
        });
        // triggerDataCapture passes that data to the screen's capture listener, and one frame then
        // draws it.
        shadowOf(visualizer).triggerDataCapture();
        Host.frames(1);
        Bitmap frame = Host.frameBuffer(activity);
        // Silence is a flat waveform line across the middle of its view; the FFT rises in bars.
        assertTrue(Color.green(frame.getPixel(540, 733 + 2 + 98)) >= 0x80);
        // A pixel 38 rows above the line stays black, so the line is flat and the area above it is
        // not filled.
        assertEquals(Color.BLACK, frame.getPixel(540, 733 + 2 + 60));
        // Red at x 33 near the bottom of the FFT view shows a bar drawn for the bins holding 40.
        assertTrue(Color.red(frame.getPixel(33, 953 + 3 + 150)) >= 0x80);

        // 726,488 is reset: it stops playback, releases the visualizer and returns playbackSpeed
        // to 1.0.
        Host.tap(activity, 726, 488);
        assertFalse(player.playing);
        // A released Visualizer throws IllegalStateException from getEnabled, which shows the
        // screen let it go.
        assertThrows(IllegalStateException.class, visualizer::getEnabled);
        assertEquals(1.0f, (float) Host.field(player, "playbackSpeed"), 0.001f);
    }

    @Test
    public void shareOffersTheRecordingThroughTheFileProvider() throws Exception {
        SGK2 activity = openPlayer();
        // 895,688 is share. The app starts a chooser wrapping an ACTION_SEND whose EXTRA_STREAM is
        // a content URI from the app's FileProvider authority, not a file path.
        Host.tap(activity, 895, 688);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.FenraDor.GhostHuntingKit2.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith(NAME + ".3gp"));
    }

    private static AlertDialog deleteDialog(SGK2 activity) {
        // 185,688 opens the delete confirmation, and its title tells it apart from other dialogs.
        Host.tap(activity, 185, 688);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete File", shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    @Test
    public void deleteRemovesTheRecordingAndItsImageOnlyOnYes() throws Exception {
        SGK2 activity = openPlayer();
        File recording = new File(Host.storage("Recordings"), NAME + ".3gp");
        File image = new File(Host.storage("WaveFormImages"), NAME + ".png");
        // No keeps both files and leaves the player showing.
        deleteDialog(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.frames(1);
        assertTrue(recording.exists() && image.exists());
        assertTrue(activity.getPage() instanceof SoundPlayerScreen);

        // Yes deletes the recording and its waveform image and returns to the list.
        deleteDialog(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.frames(1);
        assertFalse(recording.exists() || image.exists());
        assertTrue(activity.getPage() instanceof RecordingListScene);
    }

    @Test
    public void playerButtonsAndBackKeysShowTheirPages() throws Exception {
        SGK2 activity = openPlayer();
        // In the player's bottom row, 185,1840 opens the recorder and 540,1840 the list; back from
        // either lands on the main menu, not on the player.
        Host.tap(activity, 185, 1840);
        assertTrue(activity.getPage() instanceof EvpRecordScreen);
        activity.onBackPressed();
        assertTrue(activity.getPage() instanceof MainMenuScreen);

        showPlayerFromList(activity);
        Host.tap(activity, 540, 1840);
        assertTrue(activity.getPage() instanceof RecordingListScene);
        activity.onBackPressed();
        assertTrue(activity.getPage() instanceof MainMenuScreen);

        // Back from the player also returns to the main menu and clears the static filePath to
        // null.
        showPlayerFromList(activity);
        activity.onBackPressed();
        assertTrue(activity.getPage() instanceof MainMenuScreen);
        assertEquals(null, SoundPlayerScreen.filePath);
    }
}
