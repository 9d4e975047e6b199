/*
 * Plays one recorded sound file on a game-style screen. The screen shows a stored waveform image
 * in a panel where taps place a seek marker and an optional end marker, a play/stop button, a
 * ten-digit counter, a speed knob on Android 6.0 and above, and live waveform and FFT graphs. Each
 * frame, update passes the touch regions to handleTouchEvents, which changes the markers, the
 * speed and the playback state; render then calls drawContents, which draws everything and,
 * through drawPlayerPanel, moves the progress line. startPlayback builds a fresh MediaPlayer and
 * Visualizer, and stopPlayback releases both. load, pause and dispose stop playback first.
 */
package com.FenraDor.GhostHuntingKit2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.util.Log;

import app.engine.ClipInfo;
import app.engine.FileStorage;
import app.engine.MediaHost;
import app.engine.PlaybackHelper;
import app.engine.RegionProvider;
import app.engine.Renderer;
import app.engine.Screen;
import app.engine.Sized;
import app.main.BitmapImage;
import app.main.MainActivity;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SoundPlayerScreen  extends Screen {

    /**
     * Read by drawContents but never assigned in this class. Each byte is treated as an unsigned
     * 8-bit Visualizer sample and recentred to a signed value before it is plotted.
     */
    protected byte[] waveform;
    /**
     * Read in pairs of real and imaginary bytes, stepping by sampleStride, with one FFT bar per
     * pair. Like waveform, it is never assigned in this class.
     */
    protected byte[] fftData;
    /**
     * Holds four floats per line segment (x1, y1, x2, y2). The array is reused between frames and
     * only reallocated when it is too small.
     */
    private float[] waveformPoints;
    private float[] fftPoints;
    private Visualizer visualizer;

    private boolean draggingSpeedKnob = false;
    /**
     * Step through fftData. A value of 2 takes each real/imaginary byte pair once.
     */
    private int sampleStride = 2;
    boolean playing = false;
    private MediaPlayer mediaPlayer = null;

    private Rect waveformRect = new Rect();
    private Rect fftRect = new Rect();
    private boolean initialized = false;
    /**
     * Static, so every instance shares it. The constructor only overwrites it for a non-null path,
     * and load sets it back to null.
     */
    static String filePath = null;

    private String fileName = null;
    /**
     * Milliseconds shown on the ten-digit counter. The last three digits sit right of the red dot,
     * so the counter reads seconds and milliseconds.
     */
    private double playPosition;
    private long lastUpdateTime;

    /**
     * Formats playPosition with no grouping and at most three decimals. For example, 4826.0
     * becomes "4826". setDigits skips any '.' it meets.
     */
    private DecimalFormat numberFormat = new DecimalFormat("#.###");
    /**
     * Index 9 is the rightmost digit. All ten slots start as the zero sprite.
     */
    private Sized[] digitSprites = new Sized[10];
    private boolean showDigits = true;
    private ArrayList pendingEvents = new ArrayList();

    /**
     * Track length in milliseconds. The constructor sets it by probing the file, and startPlayback
     * sets it again. It stays 0 if the probe fails.
     */
    private int trackDuration;
    private int barScale;
    /**
     * Offset in pixels of the green progress line from panelX + 2. It uses the same scale as
     * seekMarkerX and endMarkerX, so the three can be compared directly.
     */
    private int progressPixels;
    /**
     * Offset in pixels from panelX + 2, with -1 meaning no marker. It maps to a start time as
     * trackDuration / (panelWidth - 4) * seekMarkerX.
     */
    private float seekMarkerX = -1;
    /**
     * Offset from panelX + 2, with -1 meaning no marker. Placement keeps it at least one pixel
     * right of seekMarkerX.
     */
    private float endMarkerX = -1;
    /**
     * While set, panel taps place the end marker instead of the seek marker, and drawPlayerPanel
     * stops playback once progress passes the end marker.
     */
    private boolean endMarkerMode = false;
    private boolean resetPressed = false;
    /**
     * Set only on API 23 (M) and above. It enables the knob, its touch handling and applying speed
     * on start, and it moves the graphs lower to make room for the knob.
     */
    private boolean speedControlSupported = false;
    boolean seekPending = false;
    private boolean pendingRestart = false;


    MediaHost host;
    Paint whiteTextPaint;
    Paint blackTextPaint;
    Paint bigTitlePaint;
    Paint centerTextPaint;
    Paint largeTextPaint;
    Paint hugeTextPaint;
    Paint whiteCenterPaint;
    Paint redTextPaint;
    Paint darkBrushPaint;
    Paint lightBrushPaint;
    Paint greenPaint;
    int screenWidth;
    int screenHeight;

    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;

    private int buttonX;
    private int buttonY;

    private int digitsX;
    private int digitsY;
    private int digitsWidth;
    private int digitsHeight;

    private int toggleX;
    private int toggleY;
    private int resetX;
    private int resetY;
    private int speedKnobX;
    private int speedKnobY;

    private float playbackSpeed;

    private int waveX;
    private int waveY;
    private int waveWidth;
    private int waveHeight;

    private int fftX;
    private int fftY;
    private int fftWidth;
    private int fftHeight;
    private String imagePath;
    private Bitmap coverImage;

    public SoundPlayerScreen(MediaHost mediaHost, String path) {
        super(mediaHost);
        host = mediaHost;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            speedControlSupported = true;
        }

        whiteTextPaint= new Paint();
        whiteTextPaint.setTextSize(30);
        whiteTextPaint.setTextAlign(Paint.Align.LEFT);
        whiteTextPaint.setAntiAlias(true);
        whiteTextPaint.setColor(0xFFFFFFFF);

        blackTextPaint= new Paint();
        blackTextPaint.setTextSize(30);
        blackTextPaint.setTextAlign(Paint.Align.LEFT);
        blackTextPaint.setAntiAlias(true);
        blackTextPaint.setColor(0xFF000000);

        bigTitlePaint= new Paint();
        bigTitlePaint.setTextSize(80);
        bigTitlePaint.setTextAlign(Paint.Align.CENTER);
        bigTitlePaint.setAntiAlias(true);
        bigTitlePaint.setColor(0xFF000000);

        centerTextPaint= new Paint();
        centerTextPaint.setTextSize(30);
        centerTextPaint.setTextAlign(Paint.Align.CENTER);
        centerTextPaint.setAntiAlias(true);
        centerTextPaint.setColor(0xFF000000);

        largeTextPaint= new Paint();
        largeTextPaint.setTextSize(40);
        largeTextPaint.setTextAlign(Paint.Align.LEFT);
        largeTextPaint.setAntiAlias(true);
        largeTextPaint.setColor(0xFFFFFFFF);

        hugeTextPaint= new Paint();
        hugeTextPaint.setTextSize(100);
        hugeTextPaint.setTextAlign(Paint.Align.CENTER);
        hugeTextPaint.setAntiAlias(true);
        hugeTextPaint.setColor(0xFFFFFFFF);

        whiteCenterPaint= new Paint();
        whiteCenterPaint.setTextSize(30);
        whiteCenterPaint.setTextAlign(Paint.Align.CENTER);
        whiteCenterPaint.setAntiAlias(true);
        whiteCenterPaint.setColor(0xFFFFFFFF);

        redTextPaint= new Paint();
        redTextPaint.setTextSize(30);
        redTextPaint.setTextAlign(Paint.Align.LEFT);
        redTextPaint.setAntiAlias(true);
        redTextPaint.setColor(0xFFFF0000);

        darkBrushPaint = new Paint();
        darkBrushPaint.setColor(Color.rgb(101, 67, 33));

        lightBrushPaint = new Paint();
        lightBrushPaint.setColor(Color.rgb(151, 117, 83));

        greenPaint = new Paint();
        greenPaint.setColor(Color.GREEN);

        // Layout is stacked down the screen from its size: the panel at y 300, the button row 10
        // px below it, the knob row 60 px below that, then the waveform and FFT boxes.
        screenWidth = host.getRenderer().getWidth();
        screenHeight = host.getRenderer().getHeight();
        panelX = 20;
        panelY = 300;
        panelWidth = screenWidth - 40;
        panelHeight = Assets.Logo3Image.getHeight();
        buttonX = 20;
        buttonY = panelY + panelHeight + 10;
        digitsX = buttonX + Assets.PlayImage1.getWidth() + 18;
        digitsY = buttonY;
        // The digits are drawn at 35 px steps from digitsX + 12, plus 20 px after the seventh
        // digit. The last digit starts at 12 + 20 + 315 = 347, which leaves room for its sprite
        // inside 402 px.
        digitsWidth = 115 + 285 + 2;
        digitsHeight = Assets.PlayImage1.getHeight();
        toggleX = digitsX + digitsWidth + 18;
        toggleY = digitsY;
        resetX = toggleX + Assets.FinishImage1.getWidth() + 18;
        resetY = toggleY;
        for (int i = 0; i < 10; i++) {
            this.digitSprites[i] = Assets.Digit0Image;
        }
        host.getSurface().getClip(0).setEnabled(false);
        host.getSurface().getClip(1).setEnabled(false);
        host.getSurface().getClip(2).setEnabled(false);

        // The centred knob matches the 1.0 speed set below. With screenWidth 1080 and a knob 60 px
        // wide, setSpeedFromX would give an offset of 430 over 850, which is 50.6 percent and a
        // speed of about 1.01.
        speedKnobX = screenWidth / 2 - Assets.KnobImage.getWidth() / 2;

        speedKnobY = buttonY + Assets.PlayImage1.getHeight() + 60;
        host.getSurface().getButton(11).setY(speedKnobY + 40 + 20);
        host.getSurface().getButton(12).setY(speedKnobY + 40 + 20);
        playbackSpeed = 1.0f;
        waveX = 20;
        if (speedControlSupported) {
            waveY = speedKnobY + 45 + 40 + 50;
        } else {
            waveY = digitsY + digitsHeight + 60;
        }
        waveWidth = screenWidth - 40;
        waveHeight = 200;
        // The waveform drawing region is inset 2 px inside its box, and the FFT region below is
        // inset 3 px. drawContents adds the same insets back when it plots points.
        waveformRect.set(waveX + 2, waveY + 2, waveX + waveWidth - 2, waveY + waveHeight - 2);
        fftX = 20;
        if (speedControlSupported) {
            fftY = waveY + waveHeight + 20;
        } else {
            fftY = waveY + waveHeight + 10;
        }
        fftWidth = screenWidth - 40;
        fftHeight = 200;
        fftRect.set(fftX + 3, fftY + 3, fftX + fftWidth - 3, fftY + fftHeight - 3);

        if (path != null) {
            filePath = path;
            this.fileName = new File(this.filePath).getName();
            // The cover image name is the file name with ".3gp" replaced by ".png". A name without
            // ".3gp" stays unchanged and is looked up as is.
            this.imagePath = this.fileName.replace(".3gp", ".png");
            try {
                // If loading the image throws, the probe below is skipped too, and trackDuration
                // stays 0 until playback starts.
                this.coverImage = FileStorage.loadWaveForm(this.imagePath);
                // The track's length is known before playing, so a marker shows its time at once.
                MediaPlayer probe = MediaPlayer.create((MainActivity) host, Uri.fromFile(new File(filePath)));
                this.trackDuration = probe.getDuration();
                probe.release();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    // Event types: 0 = touch down, 1 = touch up, 2 = drag.
    private void handleTouchEvents(List<RegionProvider.Region> regionList, float deltaTime) {
        int regionSize = regionList.size();
        for (int i = 0; i < regionSize; i++) {
            RegionProvider.Region region = regionList.get(i);
            // Each region carries its x in top and its y in right, and its event type in left.
            if (region.left == 1) {
                int xPos = region.top;
                int yPos = region.right;
                for (int j = 0; j < this.host.getSurface().getClipCount(); j++) {
                    // On touch up, every clip of type 4 is disabled.
                    if (this.host.getSurface().getClip(j).getType() == 4) {
                        this.host.getSurface().getClip(j).setEnabled(false);
                    }
                }
                // Reset acts on touch up. It returns at once, so later regions in the list are not
                // handled this frame.
                if (hitTest(region, this.resetX, this.resetY, Assets.ResetImage1.getWidth(), Assets.ResetImage1.getHeight())) {
                    // resetPressed only selects which reset image is drawn. It is set by touch down
                    // on the reset button and cleared by touch up there.
                    this.resetPressed = false;
                    resetState();
                    return;
                }
                // The knob hit box spans the knob's width and a vertical band that starts at
                // speedKnobY - h/2 + 5, where the knob image is drawn.
                if (this.speedControlSupported && xPos > this.speedKnobX && xPos < this.speedKnobX + Assets.KnobImage.getWidth() && yPos > this.speedKnobY - Assets.KnobImage.getHeight() / 2 + 5 && yPos < this.speedKnobY - Assets.KnobImage.getHeight() / 2 + 5 + Assets.KnobImage.getHeight()) {
                    this.draggingSpeedKnob = false;
                }
            }
            if (region.left == 0) {
                int xPos = region.top;
                int yPos = region.right;
                for (int i2 = 0; i2 < this.host.getSurface().getClipCount(); i2++) {
                    ClipInfo visualClip = this.host.getSurface().getClip(i2);
                    int clipType = visualClip.getType();
                    // Clips of type 0 act as navigation. Id 0 opens EvpRecordScreen and id 1 opens
                    // RecordingListScene. Both stop playback first and return so that nothing else
                    // touches this screen afterwards.
                    if (clipType == 0 && hitTest(region, visualClip.getX(), visualClip.getY(), visualClip.getWidth(), visualClip.getHeight())) {
                        if (visualClip.getId() == 0) {
                            stopPlayback();
                            if (this.mediaPlayer != null) {
                                this.mediaPlayer.release();
                                this.mediaPlayer = null;
                            }
                            this.host.setPage(new EvpRecordScreen(this.host), true);
                            return;
                        } else if (visualClip.getId() == 1) {
                            stopPlayback();
                            if (this.mediaPlayer != null) {
                                this.mediaPlayer.release();
                                this.mediaPlayer = null;
                            }
                            this.host.setPage(new RecordingListScene(this.host), false);
                            return;
                        }
                    }
                }
                // The play button toggles playback and returns, so the same touch never also
                // places a marker.
                if (hitTest(region, this.buttonX, this.buttonY, Assets.PlayImage1.getWidth(), Assets.PlayImage1.getHeight())) {
                    if (!this.playing) {
                        startPlayback();
                        return;
                    } else {
                        stopPlayback();
                        return;
                    }
                }
                if (hitTest(region, this.toggleX, this.toggleY, Assets.FinishImage1.getWidth(), Assets.FinishImage1.getHeight())) {
                    // Turning end-marker mode off also removes the end marker. The seek marker
                    // stays.
                    this.endMarkerMode = !this.endMarkerMode;
                    if (!this.endMarkerMode) {
                        this.endMarkerX = -1;
                    }
                }
                if (hitTest(region, this.resetX, this.resetY, Assets.ResetImage1.getWidth(), Assets.ResetImage1.getHeight())) {
                    this.resetPressed = true;
                }
                // Touching down on the knob jumps it to the finger at once. A drag then keeps it
                // there through the type 2 branch.
                if (this.speedControlSupported && xPos > this.speedKnobX && xPos < this.speedKnobX + Assets.KnobImage.getWidth() && yPos > this.speedKnobY - Assets.KnobImage.getHeight() / 2 + 5 && yPos < this.speedKnobY - Assets.KnobImage.getHeight() / 2 + 5 + Assets.KnobImage.getHeight()) {
                    this.draggingSpeedKnob = true;
                    setSpeedFromX(xPos);
                }
                if (hitTest(region, this.host.getSurface().getButton(12).getX(), this.host.getSurface().getButton(12).getY(), this.host.getSurface().getButton(12).getWidth(), this.host.getSurface().getButton(12).getHeight())) {
                    this.host.getSurface().getButton(12).setEnabled(true);
                    Log.e("myApp", "" + this.filePath);
                    Uri soundUri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        soundUri = FileProvider.getUriForFile((MainActivity) this.host, "com.FenraDor.GhostHuntingKit2.provider", new File(this.filePath));
                    } else {
                        soundUri = Uri.fromFile(new File(this.filePath));
                    }
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("video/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, soundUri);
                    ((MainActivity) this.host).startActivity(Intent.createChooser(shareIntent, "Share Sound File"));
                    return;
                } else if (hitTest(region, this.host.getSurface().getButton(11).getX(), this.host.getSurface().getButton(11).getY(), this.host.getSurface().getButton(11).getWidth(), this.host.getSurface().getButton(11).getHeight())) {
                    this.host.getSurface().getButton(11).setEnabled(true);
                    // The delete dialog is posted to the main looper, so it runs on the main
                    // thread. The return ends handling for this frame.
                    new Handler(Looper.getMainLooper()).post(new DeleteDialogRunner(this));
                    return;
                }
                // Markers move only while stopped and only for touches strictly inside the panel,
                // that is x from panelX + 1 to panelX + panelWidth.
                if (this.playing
                        || xPos <= this.panelX || xPos >= this.panelX + this.panelWidth + 1 || yPos <= this.panelY || yPos >= this.panelY + this.panelHeight + 1) {
                    continue;
                }
                if (this.endMarkerMode) {
                    // For example, with the seek marker at 300, a tap at x 200 gives 178, which is
                    // pushed to 301. With no seek marker (-1), any offset from 0 up is kept.
                    this.endMarkerX = xPos - (this.panelX + 2);
                    if (this.endMarkerX <= this.seekMarkerX) {
                        this.endMarkerX = this.seekMarkerX + 1;
                    }
                    continue;
                }
                // For example, with screenWidth 1080, panelX 20 and a 10000 ms track, a tap at x
                // 522 gives a marker at 500. trackWidth is 1036, so the position is 10000 / 1036 *
                // 500, which is 4826 ms.
                this.seekMarkerX = xPos - (this.panelX + 2);
                int trackWidth = this.panelWidth - 4;
                float totalDuration = this.trackDuration;
                // Zeroing all ten digits first matters because setDigits only rewrites as many
                // slots as its string has digits. Without it, stale leading digits would remain.
                this.playPosition = 0.0D;
                setDigits("0000000000");
                // Position in milliseconds corresponding to the marker
                this.playPosition = (int) (totalDuration / trackWidth * this.seekMarkerX);
            }
            // A drag repeats the knob and marker logic of touch down without the buttons, so the
            // knob and the markers follow the finger.
            if (region.left == 2) {
                int xPos = region.top;
                int yPos = region.right;
                if (this.speedControlSupported && xPos > this.speedKnobX && xPos < this.speedKnobX + Assets.KnobImage.getWidth() && yPos > this.speedKnobY - Assets.KnobImage.getHeight() / 2 + 5 && yPos < this.speedKnobY - Assets.KnobImage.getHeight() / 2 + 5 + Assets.KnobImage.getHeight()) {
                    this.draggingSpeedKnob = true;
                    setSpeedFromX(xPos);
                }
                if (this.playing
                        || xPos <= this.panelX || xPos >= this.panelX + this.panelWidth + 1 || yPos <= this.panelY || yPos >= this.panelY + this.panelHeight + 1) {
                    continue;
                }
                if (this.endMarkerMode) {
                    this.endMarkerX = xPos - (this.panelX + 2);
                    if (this.endMarkerX <= this.seekMarkerX) {
                        this.endMarkerX = this.seekMarkerX + 1;
                    }
                    continue;
                }
                this.seekMarkerX = xPos - (this.panelX + 2);
                int trackWidth = this.panelWidth - 4;
                float totalDuration = this.trackDuration;
                this.playPosition = 0.0D;
                setDigits("0000000000");
                this.playPosition = (int) (totalDuration / trackWidth * this.seekMarkerX);
            }
        }
    }

    private boolean hitTest(RegionProvider.Region region, int xPos, int yPos, int width, int height) {
        // Bounds are strict and also exclude the last pixel. At x = 20 with width 100, only 21 to
        // 118 count as a hit.
        return region.top > xPos && region.top < xPos + width - 1 && region.right > yPos && region.right < yPos + height - 1;
    }

    private void setSpeedFromX(int xPos) {
        // The knob is centred on the finger and then clamped, which keeps its movement inside the
        // drawn bar that starts at x 100.
        this.speedKnobX = xPos - Assets.KnobImage.getWidth() / 2;
        // The knob's x is clamped to [110 - k/2, screenWidth - 200 + k/2], where k is the knob's
        // width.
        if (this.speedKnobX < 110 - Assets.KnobImage.getWidth() / 2) {
            this.speedKnobX = 110 - Assets.KnobImage.getWidth() / 2;
        }
        if (this.speedKnobX > this.screenWidth - 200 + Assets.KnobImage.getWidth() / 2) {
            this.speedKnobX = this.screenWidth - 200 + Assets.KnobImage.getWidth() / 2;
        }
        // The value is 0 at the left clamp. For example, with screenWidth 1080, k 60 and a touch
        // at x 500, speedKnobX is 470 and knobOffset is 390.
        double knobOffset = (this.speedKnobX - 110 + Assets.KnobImage.getWidth() / 2);
        Log.e("TAG", "Volnumb: " + knobOffset);
        // Speed is the offset as a percentage of screenWidth - 200 - k/2, times 0.02. Continuing
        // the example above, 390 / 850 is 45.9 percent, which gives a speed of about 0.92. At the
        // left clamp the result is 0, which is raised to 0.1.
        double speedPercent = knobOffset / (this.screenWidth - 200 - Assets.KnobImage.getWidth() / 2) * 100.0D;
        Log.e("TAG", "percent: " + speedPercent);
        this.playbackSpeed = (float)speedPercent * 0.02f;
        Log.e("TAG", "speed: " + this.playbackSpeed);
        if (this.playbackSpeed > 2.0f) {
            this.playbackSpeed = 2.0f;
        }
        if (this.playbackSpeed < 0.1f) {
            this.playbackSpeed = 0.1f;
        }
        Log.e("TAG", "speed: " + this.playbackSpeed);
        // The speed is stored even without a player, and startPlayback applies playbackSpeed to
        // each new player. A change made while stopped therefore takes effect on the next start.
        if (this.mediaPlayer != null) {
            try {
                PlaybackHelper.setSpeed(this.mediaPlayer, this.playbackSpeed);
                if (!this.playing) {
                    stopPlayback();
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        // updateProgress dereferences mediaPlayer, so it must run only while a player exists.
        if (this.mediaPlayer != null) {
            updateProgress();
        }
    }

    private void updateProgress() {
        int trackWidth = this.panelWidth - 4;
        // Maps the current time in milliseconds to pixels across panelWidth - 4. With 1036 px and
        // 10000 ms, a position of 4826 gives 499.97, which truncates to 499, one pixel short of
        // the marker it came from.
        int totalDuration = this.mediaPlayer.getDuration();
        double scaleFactor = (double) trackWidth / totalDuration;
        int currentPos = this.mediaPlayer.getCurrentPosition();
        this.progressPixels = (int)(scaleFactor * currentPos);
    }

    private void drawContents() {
        Renderer rendererServer = this.host.getRenderer();
        // Everything is drawn only while the inherited paused flag is true. Otherwise only what
        // render draws appears.
        if (this.paused) {
            for (int i = 0; i < this.host.getSurface().getClipCount(); i++) {
                ClipInfo clip = this.host.getSurface().getClip(i);
                // While drawing, clips of type 4 are removed from the surface every frame.
                if (clip.getType() == 4) {
                    this.host.getSurface().removeClip(clip);
                }
            }
            rendererServer.drawRoundRect(20, 220, this.screenWidth - 20, 220, Color.WHITE);
            rendererServer.drawText("Filename: ", 20, 270, this.blackTextPaint);
            rendererServer.fillRect(180, 230, 400, 60);
            if (this.filePath != null) {
                rendererServer.drawText(this.fileName, 190, 270, this.redTextPaint);
            }
            // The panel is drawn before the markers, so the yellow and red lines sit on top of the
            // cover image.
            drawPlayerPanel(rendererServer);
            if (this.playing) {
                rendererServer.drawTexture(Assets.PlayImage2, this.buttonX, this.buttonY);
            } else {
                rendererServer.drawTexture(Assets.PlayImage1, this.buttonX, this.buttonY);
            }
            if (this.endMarkerMode) {
                rendererServer.drawTexture(Assets.FinishImage2, this.toggleX, this.toggleY);
            } else {
                rendererServer.drawTexture(Assets.FinishImage1, this.toggleX, this.toggleY);
            }
            if (this.resetPressed) {
                rendererServer.drawTexture(Assets.ResetImage2, this.resetX, this.resetY);
            } else {
                rendererServer.drawTexture(Assets.ResetImage1, this.resetX, this.resetY);
            }
            if (this.speedControlSupported) {
                rendererServer.drawTexture(Assets.SpeedImage, 100, this.speedKnobY - 50);
                rendererServer.fillRoundRect(100, this.speedKnobY, this.screenWidth - 200, 10, Color.BLACK);
                rendererServer.drawTexture(Assets.KnobImage, this.speedKnobX, this.speedKnobY - Assets.KnobImage.getHeight() / 2 + 5);
            } else {
                rendererServer.drawTexture(Assets.AndroidVersionMessageImage, this.screenWidth / 2 - Assets.AndroidVersionMessageImage.getWidth() / 2, this.fftY + this.fftHeight - 10);
            }
            rendererServer.fillRect(this.waveX, this.waveY, this.waveWidth, this.waveHeight);
            rendererServer.fillRect(this.fftX, this.fftY, this.fftWidth, this.fftHeight);
            if (this.seekMarkerX > -1) {
                // The seek marker is yellow, and the end marker below is red.
                rendererServer.drawRoundRect(this.panelX + 2 + (int)this.seekMarkerX, this.panelY + 5, this.panelX + 2 + (int)this.seekMarkerX, this.panelY + this.panelHeight - 5, Color.YELLOW);
            }
            if (this.endMarkerX > -1) {
                rendererServer.drawRoundRect(this.panelX + 2 + (int)this.endMarkerX, this.panelY + 5, this.panelX + 2 + (int)this.endMarkerX, this.panelY + this.panelHeight - 5, Color.RED);
            }
            // While playing, the counter is zeroed and drawn, then playPosition is read from the
            // player. Any exception is ignored, and the counter is drawn again below from
            // playPosition.
            if (this.playing) {
                try {
                    this.playPosition = 0.0D;
                    setDigits("0000000000");
                    rendererServer.fillRect(this.digitsX, this.digitsY, this.digitsWidth, this.digitsHeight);
                    int widthOffset = 0;
                    int i = 0;
                    while (i < 10) {
                        rendererServer.drawTexture(this.digitSprites[i], this.digitsX + 12 + widthOffset + 35 * i, this.digitsY + 20);
                        // widthOffset is set after drawing slot 6, so only slots 7 to 9 shift
                        // right by 20 px. That leaves the gap where the red dot is drawn.
                        if (i > 5) {
                            widthOffset = 20;
                        }
                        i++;
                    }
                    this.playPosition = this.mediaPlayer.getCurrentPosition();
                } catch (Exception exception) {}
                if (this.mediaPlayer != null && this.waveform != null) {
                    try {
                        if (this.fftPoints == null || this.fftPoints.length < 4 * (this.fftData.length / this.sampleStride)) {
                            // Each FFT bar uses four floats, and the bars sit 2 px apart at x =
                            // 2i.
                            this.fftPoints = new float[4 * (this.fftData.length / this.sampleStride)];
                        }
                        for (int i = 0; i < this.fftData.length / this.sampleStride; i++) {
                            this.fftPoints[i * 4] = 2 * i;
                            this.fftPoints[i * 4 + 2] = 2 * i;
                            byte byte1 = this.fftData[i * this.sampleStride];
                            byte byte2 = this.fftData[i * this.sampleStride + 1];
                            // The bar height comes from 8 * log10(re² + im²). For example, re = 30
                            // and im = 40 give 2500, and log10 of that is about 3.40, so level = 27
                            // and the bar is 108 px tall.
                            int level = (int)(8.0D * Math.log10((float)byte1 * byte1 + (float)byte2 * byte2));
                            this.fftPoints[i * 4 + 1] = fftRect.height() - 1;
                            // Bars rise from height - 1 by 4 px per level. The ternary pins the
                            // top to height - 2 when the level is zero or below, which covers re =
                            // im = 0, so every bar is at least 1 px.
                            this.fftPoints[i * 4 + 3] = fftRect.height() - 1 - level * 4 < fftRect.height() - 2 ? (float)fftRect.height() - 1 - level * 4 : (float)(fftRect.height() - 2);
                        }
                        if (this.fftPoints != null) {
                            for (int i = 0; i < this.fftPoints.length / 4; i++) {
                                // Bars whose x reaches width - 6 are skipped, so the graph is cut
                                // off at the right edge of the box.
                                if ((int)this.fftPoints[i * 4] < this.fftRect.width() - 6) {
                                    rendererServer.drawRoundRect((int)this.fftPoints[i * 4] + this.fftX + 3, (int)this.fftPoints[i * 4 + 1] + this.fftY + 3, (int)this.fftPoints[i * 4 + 2] + this.fftX + 3, this.fftY + 3 + (int)this.fftPoints[i * 4 + 3], Color.rgb(255, 0, 0));
                                }
                            }
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                if ((this.mediaPlayer != null) && (this.waveform != null)) {
                    try {
                        if ((this.waveformPoints == null) || (this.waveformPoints.length < this.waveform.length * 4)) {
                            this.waveformPoints = new float[this.waveform.length * 4];
                        }
                        for (int j = 0; j < this.waveform.length - 1; j++) {
                            // Segment j runs from sample j to sample j + 1, spaced width / (n - 1)
                            // apart, so the n samples span the full box width.
                            this.waveformPoints[j * 4] = (this.waveformRect.width() * j / (this.waveform.length - 1));
                            // Adding 128 and casting to byte turns the unsigned sample into a
                            // signed one. A raw 128 becomes 0 and sits on the middle line. A raw
                            // 255 becomes 127, which with a height of 196 gives 98 + 127 * 98 /
                            // 128 = 195, near the bottom.
                            this.waveformPoints[(j * 4 + 1)] = (this.waveformRect.height() / 2 + (byte)(this.waveform[j] + 128) * (this.waveformRect.height() / 2) / 128);
                            this.waveformPoints[(j * 4 + 2)] = (this.waveformRect.width() * (j + 1) / (this.waveform.length - 1));
                            this.waveformPoints[(j * 4 + 3)] = (this.waveformRect.height() / 2 + (byte)(this.waveform[(j + 1)] + 128) * (this.waveformRect.height() / 2) / 128);
                        }
                        for (int j = 0; j < this.waveformPoints.length / 4; j++) {
                            rendererServer.drawRoundRect(this.waveX + 2 + (int)this.waveformPoints[(j * 4)], this.waveY + 2 + (int)this.waveformPoints[(j * 4 + 1)], this.waveX + 2 + (int)this.waveformPoints[(j * 4 + 2)], this.waveY + 2 + (int)this.waveformPoints[(j * 4 + 3)], Color.rgb(0, 255, 0));
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
            // For example, playPosition 4826 fills slots 6 to 9 with 4, 8, 2 and 6, so the counter
            // reads 4 before the dot and 826 after it.
            setDigits(this.numberFormat.format(this.playPosition));
            rendererServer.fillRect(this.digitsX, this.digitsY, this.digitsWidth, this.digitsHeight);
            int widthOffset = 0;
            int i = 0;
            while (i < 10) {
                rendererServer.drawTexture(this.digitSprites[i], this.digitsX + 12 + widthOffset + 35 * i, this.digitsY + 20);
                if (i > 5) {
                    widthOffset = 20;
                }
                i++;
            }
            // The red dot sits at x offset 262, between slot 6 at 222 and slot 7 at 277. It marks
            // the split between seconds and milliseconds.
            rendererServer.fillRoundRect(this.digitsX + 12 + 245 + 5, this.digitsY + 74, 5, 5, Color.RED);
        }
    }

    private void startPlayback() {
        if (this.filePath != null) {
            this.playing = true;
            // Any earlier player is released, so each start builds a fresh player with the current
            // speed and listeners.
            if (this.mediaPlayer != null) {
                this.mediaPlayer.release();
                this.mediaPlayer = null;
            }
            this.mediaPlayer = new MediaPlayer();
            try {
                // A cover image that failed to load earlier is tried again. Its failure does not
                // stop playback.
                if (this.coverImage == null) {
                    try {
                        this.coverImage = FileStorage.loadWaveForm(this.imagePath);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                this.mediaPlayer.setDataSource(this.filePath);
                if (this.speedControlSupported) {
                    PlaybackHelper.setSpeed(this.mediaPlayer, this.playbackSpeed);
                }
                this.mediaPlayer.setOnSeekCompleteListener(new SeekCompleteListener(this));
                this.mediaPlayer.setOnCompletionListener(new CompletionListener(this));
                // prepare is synchronous. Only IOException is caught here and leads to
                // stopPlayback, while other exceptions reach the caller.
                this.mediaPlayer.prepare();
                this.trackDuration = this.mediaPlayer.getDuration();
                this.barScale = ((this.panelWidth - 4) / this.trackDuration);
                this.progressPixels = 0;
                // The start time uses the same mapping as the seek tap. A marker at 500 on a 1036
                // px, 10000 ms track starts at 4826 ms, and the progress line starts at the
                // marker.
                if (this.seekMarkerX > -1) {
                    float trackWidth = this.panelWidth - 4;
                    float totalDuration = this.mediaPlayer.getDuration();
                    this.progressPixels = (int)this.seekMarkerX;
                    int seekPosition = (int)(totalDuration / trackWidth * this.progressPixels);
                    this.mediaPlayer.seekTo(seekPosition);
                    this.seekPending = true;
                }
                this.mediaPlayer.start();
                this.visualizer = new Visualizer(this.mediaPlayer.getAudioSessionId());
                // The Visualizer listens to this player's audio session at the largest capture
                // size and half the maximum capture rate. Both waveform and FFT capture are
                // requested.
                this.visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
                this.visualizer.setDataCaptureListener(new VisualizerListener(this), Visualizer.getMaxCaptureRate() / 2, true, true);
                this.visualizer.setEnabled(true);
            } catch (IOException exception) {
                Log.e("AudioRecordTest", "prepare() failed");
                stopPlayback();
            }
        }
    }

    /**
     * This stops audio and the visualizer, then releases and drops both. Afterwards mediaPlayer is
     * always null and the digits read zero.
     */
    final void stopPlayback() {
        this.playing = false;
        if (this.visualizer != null) {
            this.visualizer.setEnabled(false);
            this.visualizer.release();
            this.visualizer = null;
        }
        if (this.mediaPlayer != null) {
            try {
                // Failures from isPlaying, stop and release are ignored, so release is still
                // attempted and the fields are cleared either way.
                if (this.mediaPlayer.isPlaying()) {
                    this.mediaPlayer.stop();
                }
            } catch(Exception exception) {
            }
            try {
                this.mediaPlayer.release();
            } catch(Exception e) {
            }
        }
        this.mediaPlayer = null;
        this.playPosition = 0.0D;
        setDigits("0000000000");
    }

    public Sized getDigitSprite(int digitToGet) {
        // Maps 0 to 9 to their sprites. Any other value, including -1 from getNumericValue for a
        // non-digit character, falls back to the zero sprite.
        switch (digitToGet) {
            case 0:
                return Assets.Digit0Image;
            case 1:
                return Assets.Digit1Image;
            case 2:
                return Assets.Digit2Image;
            case 3:
                return Assets.Digit3Image;
            case 4:
                return Assets.Digit4Image;
            case 5:
                return Assets.Digit5Image;
            case 6:
                return Assets.Digit6Image;
            case 7:
                return Assets.Digit7Image;
            case 8:
                return Assets.Digit8Image;
            case 9:
                return Assets.Digit9Image;
        }
        return Assets.Digit0Image;
    }

    @Override
    public void load() {
        if (this.playing) {
            stopPlayback();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (this.mediaPlayer != null) {
            try {
                this.mediaPlayer.stop();
            } catch(Exception e) {
            }
            try {
                this.mediaPlayer.release();
            } catch(Exception e) {
            }
            this.mediaPlayer = null;
        }
        this.fileName = null;
        this.filePath = null;
        this.lastUpdateTime = 0;
        this.playPosition = 0.0D;
        this.host.setPage(new MainMenuScreen(this.host, false), false);
    }

    @Override
    public void render(float v) {
        Renderer rendererServer = this.host.getRenderer();
        rendererServer.setBackground(Color.BLACK);
        rendererServer.drawTexture(Assets.BackgroundImage, 0, 0);
        rendererServer.drawTexture(Assets.TitleImage2, 0, 0);
        rendererServer.drawTexture(Assets.TitleImage, this.screenWidth / 2 - Assets.TitleImage.getWidth() / 2, 100);
        drawContents();
    }

    public void drawPlayerPanel(Renderer renderer) {
        renderer.fillRect(this.panelX, this.panelY, this.panelWidth, this.panelHeight);
        if (this.imagePath != null) {
            if (this.coverImage != null) {
                // The cover is scaled to fit inside a 2 px border each time the panel is drawn.
                Bitmap coverScaled = Bitmap.createScaledBitmap(this.coverImage, this.panelWidth - 4, this.panelHeight - 4, true);
                BitmapImage cover = new BitmapImage(coverScaled, Renderer.PixelFormat.RGB565);
                renderer.drawTexture(cover, this.panelX + 2, this.panelY + 2);
            }
        }
        if (this.playing) {
            try {
                if (this.endMarkerMode) {
                    this.mediaPlayer.getDuration();
                    // Stop once the progress passes the end marker, if one is placed
                    if (this.endMarkerX > -1 && this.progressPixels > this.endMarkerX) {
                        stopPlayback();
                    } else {
                        updateProgress();
                    }
                } else {
                    updateProgress();
                }
                // The live progress line is green.
                renderer.drawRoundRect(this.panelX + 2 + this.progressPixels, this.panelY + 5, this.panelX + 2 + this.progressPixels, this.panelY + this.panelHeight - 5, Color.GREEN);
                // The counter is zeroed before the position is read back, so no stale leading
                // digits survive when the number is shorter.
                this.playPosition = 0.0D;
                setDigits("0000000000");
                this.playPosition = this.mediaPlayer.getCurrentPosition();
            } catch (Exception localException) { }
        }
    }

    @Override
    public void dispose() {
        if (this.playing) {
            stopPlayback();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (this.mediaPlayer != null) {
            try {
                this.mediaPlayer.stop();
            } catch(Exception exception) { }
            try {
                this.mediaPlayer.release();
            } catch(Exception e) { }
            this.mediaPlayer = null;
        }
    }

    @Override
    public void update(float v) {
        // All touch regions for the frame are handled in one pass. Any exception from handling
        // them is ignored.
        List<RegionProvider.Region> touches = this.host.getRegionProvider().getRegions();
        try {
            handleTouchEvents(touches, v);
        } catch(Exception exception) { }
    }

    // Fills the digit sprites from the right, skipping the decimal point.
    public void setDigits(String digitString) {
        // For example, "4826" writes 6, 2, 8 and 4 into slots 9 down to 6 and leaves slots 0 to 5
        // unchanged. Digits beyond ten are dropped from the left, because their target index falls
        // below 0.
        int len = digitString.length();
        if (len > 0) {
            len--;
            for (int i = 0; len >= 0; len--) {
                if (digitString.charAt(len) != '.') {
                    int targetIndex = 9 - i;
                    if (targetIndex >= 0) {
                        Sized digitSprite = getDigitSprite(Character.getNumericValue(digitString.charAt(len)));
                        this.digitSprites[targetIndex] = digitSprite;
                        i++;
                    }
                }
            }
        }
    }

    @Override
    public void pause() {
        // Backgrounding stops playback, so startPlayback must be pressed again and a new player is
        // built. The markers and the speed are kept.
        if (this.playing) {
            stopPlayback();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void resume() { }

    public void resetState() {
        // Called on touch up over the reset button. It restores the knob to the centre and speed
        // 1.0, removes both markers and turns end-marker mode off.
        stopPlayback();
        speedKnobX = screenWidth / 2 - Assets.KnobImage.getWidth() / 2;
        speedKnobY = buttonY + Assets.PlayImage1.getHeight() + 60;
        playbackSpeed = 1.0f;
        seekMarkerX = -1.0f;
        endMarkerX = -1.0f;
        endMarkerMode = false;
    }

};
