/*
 * Runs a screen with three stacked panels: a magnetometer segment bar, a pulsed radio station
 * section with spectrum lines, a sweep meter and a slider, and a recorder and player panel with
 * level bars, waveform graph, playback lines and a digit timer. Each update reads the touch
 * regions and passes them to processTouches, which first advances the station pulse, the sweep
 * meter and the playback lines, then routes each event to the button, slider and seek handlers.
 * The constructor lays out the three panels in order, because each layout method reads positions
 * set by the one before it. Recording and playback exclude each other: starting one stops the
 * other and waits 100 ms. While recording, each drawn frame appends one level bar to amplitudes;
 * stopping saves those bars as a PNG that shares the recording's timestamp, and playback loads
 * that PNG back into the graph.
 */
package com.FenraDor.GhostHuntingKit2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.media.audiofx.Visualizer;
import android.util.Log;

import app.engine.FileStorage;
import app.engine.MediaHost;
import app.engine.RegionProvider;
import app.engine.Renderer;
import app.engine.Screen;
import app.engine.Sized;
import app.main.BitmapImage;
import app.main.MainActivity;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Screen that combines a magnetometer bar, a pulsed radio station with spectrum and sweep meter,
 * and a recorder and player with live level, waveform and timer.
 */
public class EvpRecordScreen extends Screen {
	/**
	 * Three older copies of waveLines, shifted one step per update during playback: waveLines
	 * moves to lastWaveLinesPrev, that moves to lastWaveLines, and that moves to oldestWaveLines.
	 */
	private float[] oldestWaveLines;
	private float[] lastWaveLines;
	private float[] lastWaveLinesPrev;
	/**
	 * Copy of the station's audio data, refreshed every update; it is null whenever there is no
	 * station.
	 */
	private byte[] waveData;
	/**
	 * Playback line segments, four floats each (x1, y1, x2, y2), relative to the top left of
	 * waveRect.
	 */
	private float[] waveLines;
	/**
	 * Picks holdDelay, 0 to 24, for each station pulse.
	 */
	Random delayRandom=new Random();
	Random spareRandom=new Random();
	private boolean isReady=false;
	double sweepSpeed;
	private boolean isVisible=true;
	int screenWidth;
	int screenHeight;
	private Rect spectrumRect = new Rect();
	private Rect waveRect = new Rect();
	private int spectrumX;
	private int spectrumY;
	private int spectrumWidth;
	private int spectrumHeight;
	private int leftMargin;
	/**
	 * Bytes consumed per spectrum entry; each entry sums the squares of two neighbouring bytes.
	 */
	private int sampleStride = 2;
	private int panelTop;
	private int contentWidth;
	Paint blackCenterText;
	Paint whiteText;
	Paint whiteLargeText;
	Paint whiteHugeText;
	Paint blackText;
	Paint whiteCenterText;
	Paint redText;
	Paint redCenterText;
	Paint titleText;
	Paint brownPaint;
	Paint tanPaint;
	private int timerX;
	private int timerY;
	private int timerWidth;
	private int timerHeight;
	private int analyseX;
	private int analyseY;
	private int filenameX;
	private int filenameY;
	private int filenameWidth;
	private int filenameHeight;
	private int volumeX;
	private int volumeY;
	private int volumeWidth;
	private int volumeHeight;
	private int graphX;
	private int graphY;
	private int graphWidth;
	private int graphHeight;
	private boolean hasFile=false;
	private static String recordingPath;
	private int playX;
	private int playY;
	private int recordX;
	private int recordY;
	private boolean isLoaded=false;
	private boolean isHolding =false;
	private boolean isHovered=false;
	private boolean isDirty=false;
	private int waveX;
	private int waveY;
	private int waveWidth;
	private int waveHeight;
	boolean needsRefresh =false;
	/**
	 * Fifteen magnetometer segments; segmentWidth is recomputed from the gauge width in
	 * layoutMagnetometer.
	 */
	private int segmentCount=15;
	private int segmentWidth=10;
	/**
	 * Station volume: 1 while a pulse is on and 0 between pulses.
	 */
	private float gain=1;
	private int gaugeX;
	private int gaugeY;
	private int gaugeWidth;
	private int gaugeHeight;
	private int spectrumLeft;
	private int lowerY;
	private int dividerWidth;
	private int meterX, meterY, meterWidth, meterHeight;
	private int toggleX;
	private int toggleY;
	private int actionX;
	private int actionY;
	private int knobX=0;
	/**
	 * Slider position from 0 to 100; it sets how long the station stays silent between pulses and
	 * how fast the sweep line moves.
	 */
	private int sweepPercent=0;
	private int tickCounter=0;
	private int idleCounter=0;
	private int holdCounter=0;
	private int holdDelay=0;
	private boolean isDraggingSlider=false;
	private boolean isActionHover=false;
	private boolean isToggleOn=false;
	/**
	 * X offset of the green sweep line inside the meter, kept between 0 and meterWidth-4.
	 */
	private int meterLevel;
	/**
	 * 0 while the sweep line moves right and 1 while it moves left.
	 */
	private int sweepDirection=0;
	/** True while the capture volume is raised for the current sweep pulse. */
	private boolean isGainOn=false;
	private boolean isLooping=true;
	private boolean isRecording=false;
	private boolean isPlaying=false;
	private MediaRecorder recorder=null;
	private MediaPlayer player=null;
	private String fileName=null;
	/**
	 * Always three decimals, so the digits line up with the timer's dot: 2.5 formats as "2.500".
	 */
	private DecimalFormat timerFormat=new DecimalFormat("0.000");
	private int sliderTrackX;
	private int sliderTrackY;
	private int sliderTrackWidth;
	private int sliderTrackHeight;
	/**
	 * Length in milliseconds of the last prepared file; it stays 0 until a playback has started.
	 */
	private int duration;
	/**
	 * In startPlayback it holds the seek target in milliseconds, while in drawWaveform it holds
	 * the marker offset in pixels.
	 */
	private int playPosition;
	private boolean isPendingLoad=false;
	/**
	 * Bar counts (0-65), one added per drawn frame while recording.
	 * saveWaveImage renders it and then clears it.
	 */
	private ArrayList<Integer> amplitudes=new ArrayList<>();
	/**
	 * Pixel offset into the graph picked by a touch while idle, or -1 for none; the next
	 * startPlayback seeks there and resets it to -1.
	 */
	private float seekPosition=-1;
	private boolean isRecordArmed=false;
	private boolean isPlayPressed=false;
	private boolean isRecordPressed=false;
	private boolean isAnalyseHover=false;
	Random extraRandom=new Random();
	Random otherRandom=new Random();
	private boolean isHelpShown=false;
	private boolean isEnabled=true;
	boolean isLoadingStation=false;
	private String imageName;
	private boolean isWarned=false;
	private boolean isFinished=false;
	boolean isSaving=false;
	boolean isSeeking=false;
	private boolean isWaveVisible=false;
	private boolean isSpectrumVisible=false;
	private boolean isMeterVisible=false;
	private boolean isFilenameVisible=false;
	/**
	 * Set by the play toggle, and consumed by updateGain, which starts loading the station.
	 */
	boolean isStationRequested =false;
	private MediaHost host;
	RadioStationPlayer station;
	private int dividerY;
    private float[] spectrumLines;
    /**
     * The value the digit timer shows, in seconds.
     */
    private double elapsedSeconds;
    private long startTime;
    /**
     * updateWaveLines reads this as unsigned 8-bit waveform samples; this class reads it but never
     * assigns it.
     */
    byte[] rawWave;
    private Visualizer visualizer;
    /**
     * Recorded waveform image: saveWaveImage sets it, startPlayback loads it from storage, and
     * startRecording clears it.
     */
    private Bitmap waveBitmap;
    private Canvas waveCanvas;

	/**
	 * @param host the MediaHost instance
	 */
    public EvpRecordScreen(MediaHost host){
        this(host, null);
    }
    /**
     * When optionalFile is given, the screen opens on that file and starts playing it at once. The
     * image name swaps .3gp for .png so that the waveform saved with the recording is found.
     * hasFile makes load() return to the recording list instead of the main menu.
     */
    public EvpRecordScreen(MediaHost host, String optionalFile) {
        super(host);
        this.host=host;
        whiteText = new Paint();
        whiteText.setTextSize(30);
        whiteText.setTextAlign(Paint.Align.LEFT);
        whiteText.setAntiAlias(true);
        whiteText.setColor(Color.WHITE);
        blackText = new Paint();
        blackText.setTextSize(30);
        blackText.setTextAlign(Paint.Align.LEFT);
        blackText.setAntiAlias(true);
        blackText.setColor(Color.BLACK);
        titleText = new Paint();
        titleText.setTextSize(80);
        titleText.setTextAlign(Paint.Align.CENTER);
        titleText.setAntiAlias(true);
        titleText.setColor(Color.BLACK);
        blackCenterText = new Paint();
        blackCenterText.setTextSize(30);
        blackCenterText.setTextAlign(Paint.Align.CENTER);
        blackCenterText.setAntiAlias(true);
        blackCenterText.setColor(Color.BLACK);
        whiteLargeText = new Paint();
        whiteLargeText.setTextSize(40);
        whiteLargeText.setTextAlign(Paint.Align.LEFT);
        whiteLargeText.setAntiAlias(true);
        whiteLargeText.setColor(Color.WHITE);
        whiteHugeText = new Paint();
        whiteHugeText.setTextSize(100);
        whiteHugeText.setTextAlign(Paint.Align.CENTER);
        whiteHugeText.setAntiAlias(true);
        whiteHugeText.setColor(Color.WHITE);
        whiteCenterText = new Paint();
        whiteCenterText.setTextSize(30);
        whiteCenterText.setTextAlign(Paint.Align.CENTER);
        whiteCenterText.setAntiAlias(true);
        whiteCenterText.setColor(Color.WHITE);
        redText = new Paint();
        redText.setTextSize(30);
        redText.setTextAlign(Paint.Align.LEFT);
        redText.setAntiAlias(true);
        redText.setColor(Color.RED);
        redCenterText = new Paint();
        redCenterText.setTextSize(40);
        redCenterText.setTextAlign(Paint.Align.CENTER);
        redCenterText.setAntiAlias(true);
        redCenterText.setColor(Color.RED);
        brownPaint = new Paint();
        brownPaint.setColor(Color.rgb(101, 67, 33));
        tanPaint = new Paint();
        tanPaint.setColor(Color.rgb(151, 117, 83));
        // All of the layout below is driven by screenWidth.
        screenWidth=host.getRenderer().getWidth();
        screenHeight=host.getRenderer().getHeight();
        // Order matters: layoutSpectrum reads gaugeY and gaugeHeight, and layoutControls reads the
        // dividerY that layoutSpectrum sets.
        layoutMagnetometer();
        layoutSpectrum();
        layoutControls();
        if (optionalFile != null) {
            recordingPath = optionalFile;
            fileName = new File(recordingPath).getName();
            imageName = fileName.replace(".3gp", ".png");
            isPlayPressed = true;
            startPlayback();
            hasFile = true;
        }
    }
	
	/**
	 * On a press strictly inside the analyse button, and only once a file name exists, this stops
	 * and releases everything and opens SoundPlayerScreen on recordingPath.
	 */
	private void onAnalyseTouch(int x, int y) {
        if (x > analyseX && x < analyseX + Assets.AnalyseImage1.getWidth()) {
            if (y > analyseY && y < analyseY + Assets.AnalyseImage1.getHeight()) {
                isAnalyseHover = true;
                if (fileName != null) {
                    stopPlayback();
                    stopRecording();
                    if (recorder != null) {
                        recorder.release();
                        recorder = null;
                    }
                    // stopPlayback only stops the player, so it is released here before the screen
                    // changes.
                    if (player != null) {
                        player.release();
                        player = null;
                    }
                    host.setPage(new SoundPlayerScreen(host, recordingPath), true);
                }
            }
        }
    }

	/**
	 * The gain pulse, the sweep and the playback lines advance once per update, even when there
	 * are no touches. Each region's left field carries the event kind, and top and right carry the
	 * x and y handed to the handlers. Kind 1 ends a slider drag and fires the station stop button,
	 * kind 0 handles presses, and kind 2 moves hovers, the slider and the seek marker.
	 */
	private void processTouches(List<RegionProvider.Region> touchEvents, float deltaTime) {
        updateGain();
        updateSweep();
        updateWaveLines();
        int count = touchEvents.size();
        for (int i = 0; i < count; i++) {
            RegionProvider.Region event = touchEvents.get(i);
            if (event.left ==1){
                isDraggingSlider=false;
                releaseAnalyseHover(event.top, event.right);
                onActionClick(event.top, event.right);
            }
            if (event.left ==0){
                togglePlayback(event.top, event.right);
                toggleRecording(event.top, event.right);
                onAnalyseTouch(event.top, event.right);
                updateActionHover(event.top, event.right);
                updateToggleTouch(event.top, event.right);
                dragSlider(event.top, event.right);
                seekOnTouch(event.top, event.right);
            }
            if (event.left ==2){
                updateActionHoverIfFree(event.top, event.right);
                updateAnalyseHover(event.top, event.right);
                dragSliderLogged(event.top, event.right);
                seekOnTouch(event.top, event.right);
            }
        }
    }
	private void updateAnalyseHover(int touchX, int touchY) {
        isAnalyseHover=touchX >= analyseX && touchX <= analyseX + Assets.AnalyseImage1.getWidth() &&
                touchY >= analyseY && touchY <= analyseY + Assets.AnalyseImage1.getHeight();
    }
	/**
	 * Clears the hover only when the release lands inside the button; a release elsewhere leaves
	 * it set until a kind-2 event moves off the button.
	 */
	private void releaseAnalyseHover(int touchX, int touchY) {
        if (touchX > analyseX && touchX < analyseX + Assets.AnalyseImage1.getWidth()) {
            if (touchY > analyseY && touchY < analyseY + Assets.AnalyseImage1.getHeight()) {
                isAnalyseHover=false;
            }
        }
    }
	/**
	 * A press while playing stops playback. A press while idle starts playback, but only if a
	 * recording path exists and no recording is running.
	 */
	private void togglePlayback(int touchX, int touchY) {
        if (touchX > playX && touchY > playY && touchX < playX + Assets.PlayImage1.getWidth() && touchY < playY + Assets.PlayImage1.getHeight()) {
            if (isPlaying) {
                stopPlayback();
                isPlayPressed=false;
                isRecordArmed = false;
            } else if (!isPlaying && !isRecording && recordingPath != null) {
                isPlayPressed=true;
                startPlayback();
            }
        }
    }
	/**
	 * The clock resets only when the recording is not armed. Stopping clears the arm flag, so
	 * every new recording starts its timer from zero.
	 */
	private void toggleRecording(int touchX, int touchY) {
        if (touchX > recordX && touchY > recordY && touchX < recordX + Assets.RecordImage1.getWidth() && touchY < recordY + Assets.RecordImage1.getHeight()) {
            if (isRecording) {
                isRecordPressed = false;
                stopRecording();
                isRecordArmed = false;
            }
            else {
                if (!isRecording && !isPlaying) {
                    if (!isRecordArmed) {
                        startTime = System.currentTimeMillis();
                        isRecordArmed = true;
                        elapsedSeconds=0;
                        for (int i = 0; i < 10; i++) {
                            digitSprites[i] = Assets.Digit0Image;
                        }
                    }
                    isRecordPressed=true;
                    startRecording();
                }
            }
        }
    }
	/**
	 * This only raises a request; updateGain starts the station on the next update.
	 */
	private void updateToggleTouch(int touchX, int touchY) {
        if (touchX >= toggleX && touchX <= toggleX + Assets.PlayImage1.getWidth() &&
                touchY >= toggleY && touchY <= toggleY + Assets.PlayImage1.getHeight()) {
            isToggleOn=true;
            // Only raises the request; updateGain starts the station on the next update.
            if (station ==null&&!isStationRequested){
                isStationRequested =true;
            }
        }
    }
	private void updateActionHover(int touchX, int touchY) {
        isActionHover=touchX >= actionX && touchX <= actionX + Assets.StopImage1.getWidth() &&
                touchY >= actionY && touchY <= actionY + Assets.StopImage1.getHeight();
    }
	/**
	 * While the slider is being dragged, a drag over the stop button cannot turn its hover on,
	 * though moving off the button still turns it off.
	 */
	private void updateActionHoverIfFree(int touchX, int touchY) {
        boolean hover=touchX >= actionX && touchX <= actionX + Assets.StopImage1.getWidth() &&
                touchY >= actionY && touchY <= actionY + Assets.StopImage1.getHeight();
        if (hover && isDraggingSlider) {
            return;
        }
        isActionHover=hover;
    }
	/**
	 * Stop and release each sit in their own try, so a failing stop still leads to a release.
	 * Clearing isLoadingStation lets the play toggle load a fresh station afterwards, and clearing
	 * isToggleOn freezes the sweep line and the pulse hold count.
	 */
	private void onActionClick(int touchX, int touchY) {
        if (touchX >= actionX && touchX <= actionX + Assets.StopImage1.getWidth() &&
                touchY >= actionY && touchY <= actionY + Assets.StopImage1.getHeight()) {
            isActionHover=false;
            isToggleOn=false;
            if (station !=null) {
                try {
                    station.stop();
                } catch (Exception e) {
                }
                try {
                    station.release();
                } catch (Exception e) {
                }
                station=null;
                spectrumLines=null;
                isLoadingStation=false;

            }

        }
    }
	private void updateSweep() {
        // sweepPercent 0-100 maps to 0-0.1, capped at 0.09. Example: 50 gives 0.05, and 90 or
        // more gives 0.09.
        sweepSpeed =sweepPercent/1000.0;
        if (sweepSpeed>0.09){
            sweepSpeed=0.09;
        }
        if (sweepSpeed<0) {
            sweepSpeed=0;
        }
        // The sweep line moves 2*delta px per update. Example: a slider at 50 gives a delta of 5,
        // so 10 px per update; 100 gives a delta of 1, so 2 px.
        int delta = 10 - sweepPercent / 10;
        if (delta < 1){
            delta = 1;
        }
        // The line bounces between 0 and meterWidth-4, but only while the toggle is on.
        if(isToggleOn) {
            if (sweepDirection == 0) {
                meterLevel += delta * 2;
                if (meterLevel > meterWidth - 4) {
                    meterLevel = meterWidth - 4;
                    sweepDirection = 1;
                }
            } else {
                meterLevel -= delta * 2;
                if (meterLevel < 0) {
                    meterLevel = 0;
                    sweepDirection = 0;
                }
            }
        }
    }
	/**
	 * The touch must land in the knob's box, with 2 px of slack on the left. The knob then centres
	 * on the touch x, clamped to the track, and sweepPercent =
	 * (knobX-trackX+half)/(trackWidth-half)*100, capped at 100. Example: track at 300, 400 wide,
	 * half-knob 20: a touch at 500 gives knobX 480 and (200/380)*100 = 52. The right clamp, 680,
	 * gives 105, which is capped to 100.
	 */
	private void dragSlider(int touchX, int touchY) {
        if (touchX > knobX - 2 && touchX < knobX + Assets.KnobAltImage.getWidth() &&
                touchY > sliderTrackY - Assets.KnobAltImage.getHeight() / 2 + 5 && touchY < sliderTrackY - Assets.KnobAltImage.getHeight() / 2 + 5 + Assets.KnobAltImage.getHeight()) {
            isDraggingSlider=true;
            knobX = touchX - Assets.KnobAltImage.getWidth() / 2;
            if (knobX < sliderTrackX + 10 - Assets.KnobAltImage.getWidth() / 2) {
                knobX = sliderTrackX + 10 - Assets.KnobAltImage.getWidth() / 2;
            }
            if (knobX > sliderTrackX + sliderTrackWidth - Assets.KnobAltImage.getWidth() / 2) {
                knobX = sliderTrackX + sliderTrackWidth - Assets.KnobAltImage.getWidth() / 2;
            }
            sweepPercent =(int) (((double) (knobX - sliderTrackX + Assets.KnobAltImage.getWidth() / 2)) / ((double) (sliderTrackWidth - Assets.KnobAltImage.getWidth() / 2)) * 100);
            if (sweepPercent >100) sweepPercent =100;
        }
    }
	/**
	 * Same clamp and formula as dragSlider, with each step logged; kind-2 events use this one.
	 */
	private void dragSliderLogged(int touchX, int touchY) {
        if (touchX > knobX - 2 && touchX < knobX + Assets.KnobAltImage.getWidth() &&
                touchY > sliderTrackY - Assets.KnobAltImage.getHeight() / 2 + 5 && touchY < sliderTrackY - Assets.KnobAltImage.getHeight() / 2 + 5 + Assets.KnobAltImage.getHeight()) {
            isDraggingSlider=true;
            knobX = touchX - Assets.KnobAltImage.getWidth() / 2;
            if (knobX < sliderTrackX + 10 - Assets.KnobAltImage.getWidth() / 2) {
                knobX = sliderTrackX + 10 - Assets.KnobAltImage.getWidth() / 2;
            }
            if (knobX > sliderTrackX + sliderTrackWidth - Assets.KnobAltImage.getWidth() / 2) {
                knobX = sliderTrackX + sliderTrackWidth - Assets.KnobAltImage.getWidth() / 2;
            }
            double volNumb = (double)(knobX - sliderTrackX + Assets.KnobAltImage.getWidth() / 2);
            Log.e("TAG", "Volnumb: "+volNumb);
            double percent = (volNumb) / (sliderTrackWidth - Assets.KnobAltImage.getWidth() / 2) * 100;
            Log.e("TAG", "percent: "+percent);
            sweepPercent =(int)percent;
            if (sweepPercent >100) sweepPercent =100;
            Log.e("TAG", "sweep: "+ sweepPercent);
        }
    }
	/**
	 * Seeking works only while idle. Each pixel covers duration/(graphWidth-4) ms. Example: with a
	 * duration of 60000 ms and a 1060 px graph, that is about 56.8 ms per pixel, so a touch 528 px
	 * in shows 30 s. The timer is zeroed first, because setDigits leaves old digits in any slot it
	 * does not reach.
	 */
	private void seekOnTouch(int touchX, int touchY) {
        if (isPlaying || isRecording) return;
        if (touchX>graphX && touchX<graphX+graphWidth) {
            if (touchY > graphY && touchY < graphY + graphHeight) {
                seekPosition =touchX-graphX;
                float wh = (float) duration / (graphWidth -4);
                float sec=(wh*seekPosition)/1000;
                elapsedSeconds=0;
                setDigits("0000000000");
                elapsedSeconds= sec;
            }
        }
    }
	/**
	 * Starts the station on request first; isLoadingStation keeps a second PlayerPrepareThread from
	 * launching until onActionClick clears it. It then pulses the volume: off for sweepPercent+1
	 * updates, then on for holdDelay+11 updates, which is 11 to 35 for a holdDelay of 0 to 24.
	 * Example: a slider at 50 gives 51 silent updates between pulses.
	 */
	private void updateGain(){
        if (station ==null&& isStationRequested &&!isLoadingStation){
            isLoadingStation=true;
            isStationRequested =false;
            new PlayerPrepareThread(this).start();
        }
        if (station !=null) {
            if (!isGainOn) {
                tickCounter++;
                if (tickCounter > sweepPercent) {
                    tickCounter = 0;
                    gain=1f;
                    holdDelay=delayRandom.nextInt(25);
                    isGainOn=true;
                    station.setVolume(gain);
                }
            } else {
                if(isToggleOn) {
                    holdCounter++;
                    if (holdCounter > holdDelay + 10) {
                        holdCounter = 0;
                        gain=0f;
                        isGainOn=false;
                        station.setVolume(gain);
                    }
                }
            }
        }
    }
	/**
	 * Playback segments are built only while both the player and the flag say playing; spectrum
	 * segments are built only while the station plays and its pulse is on.
	 */
	private void updateWaveLines(){
        waveData =null;
        if (player!=null&&player.isPlaying() && rawWave !=null){
            if(isPlaying) {
                try {
                    if (lastWaveLines != null) {
                        oldestWaveLines = new float[lastWaveLines.length];
                        for (int i = 0; i < lastWaveLines.length; i++) {
                            oldestWaveLines[i] = lastWaveLines[i];
                        }
                    }
                    if (lastWaveLinesPrev != null) {
                        lastWaveLines = new float[lastWaveLinesPrev.length];
                        for (int i = 0; i < lastWaveLinesPrev.length; i++) {
                            lastWaveLines[i] = lastWaveLinesPrev[i];
                        }
                    }
                    if (waveLines != null) {
                        lastWaveLinesPrev = new float[waveLines.length];
                        for (int i = 0; i < waveLines.length; i++) {
                            lastWaveLinesPrev[i] = waveLines[i];
                        }
                    }
                    // The array is reallocated only when it is too small for the current capture.
                    if (waveLines == null || waveLines.length < rawWave.length * 4) {
                        waveLines = new float[rawWave.length * 4];
                    }
                    // The loop stops one short because each segment joins sample i to sample i+1.
                    for (int i = 0; i < rawWave.length - 1; i++) {
                        waveLines[i * 4] = waveRect.width() * (i) / (rawWave.length - 1);
                        // The cast to byte turns an unsigned sample into a signed one centred on
                        // the middle line. Example: with a 144 px rect, 128 maps to y 72, 255 to
                        // 143, and 0 to 0.
                        waveLines[i * 4 + 1] = waveRect.height() / 2 + ((byte) (rawWave[i] + 128)) * (waveRect.height() / 2) / 128;
                        waveLines[i * 4 + 2] = waveRect.width() * (i + 1) / (rawWave.length - 1);
                        waveLines[i * 4 + 3] = waveRect.height() / 2 + ((byte) (rawWave[(i + 1)] + 128)) * (waveRect.height() / 2) / 128;
                    }
                } catch (Exception e) {
                }
            }
        }
        if (station !=null) {
            // A copy of whatever getAudioData returns, taken every update while a station exists.
            waveData = station.getAudioData().clone();
        }
        if (station !=null&& station.isPlaying() && waveData !=null) {
            if (isGainOn) {
                try {
                    if (spectrumLines == null || spectrumLines.length < ((waveData.length / sampleStride) * 4)) {
                        spectrumLines = new float[(waveData.length / sampleStride) * 4];
                    }
                    // Each entry is drawn as a vertical bar 2 px to the right of the previous one,
                    // rising from the bottom of the rect.
                    for (int d = 0; d < (waveData.length / sampleStride); d++) {
                        spectrumLines[d * 4] = d * 2;
                        spectrumLines[d * 4 + 2] = d * 2;
                        float sample = (float) ((waveData[(d * sampleStride)] * waveData[(d * sampleStride)]) + (waveData[(d * sampleStride) + 1] * waveData[(d * sampleStride) + 1]));
                        // The bar rises 4*offset px. Example: bytes 10 and 0 give a sum of 100,
                        // log10 2, offset 16, so in a 144 px rect the top sits at 143-64 = 79. A
                        // zero or negative offset, including an all-zero pair, ends at height-2, a
                        // 1 px bar.
                        int offset = (int) (8 * Math.log10(sample));
                        spectrumLines[d * 4 + 1] = spectrumRect.height() - 1;
                        spectrumLines[d * 4 + 3] = (spectrumRect.height() - 1) - (4 * offset) < (spectrumRect.height() - 2) ? (spectrumRect.height() - 1) - (4 * offset) : spectrumRect.height() - 2;
                    }
                } catch (Exception e) {
                }
            }
        }
    }

	/**
	 * The ten digits sit 35 px apart, and an extra 20 px opens after the seventh digit so the last
	 * three read as decimals, with the red dot drawn in that gap.
	 */
	public void drawTimer(Renderer renderer) {
        setDigits(timerFormat.format(elapsedSeconds));
        renderer.fillRect(timerX, timerY, timerWidth, timerHeight);
        int offset=0;
        for (int i = 0; i < 10; i++) {
            renderer.drawTexture(digitSprites[i],timerX + 15+offset + (i * 35), timerY + 22);
            if(i>5){
                offset=20;
            }
        }
        renderer.fillRoundRect(timerX + 15+245+5, timerY + 27 + 49, 5, 5, Color.RED);
    }
	
	/**
	 * Fills the digit slots from the right and skips dots, so "2.500" sets slots 9 to 6 to 0, 0,
	 * 5, 2. Slots it does not reach keep their old sprites, which is why callers clear with
	 * "0000000000". Digits beyond ten are dropped, and any character other than 0-9 shows as 0.
	 */
	public void setDigits(String digits) {
		int state = digits.length();
		if (state > 0) {
			int index = 0;
			for (int i = state - 1; i >= 0; i--) {
				if (digits.charAt(i) != '.') {
					int position = 9 - index;
					if (position >= 0) {
						digitSprites[position] = getDigitSprite(Character.getNumericValue(digits.charAt(i)));
						index++;
					}
				}
			}
		}
	}

	/**
	 * Serves as the way back: it resets the media, then opens the recording list if the screen was
	 * opened on a file, or the main menu otherwise.
	 */
	@Override
	public void load() {
		reset();
		if (hasFile) {
			host.setPage(new RecordingListScene(host), false);
		}
		else {
			host.setPage(new MainMenuScreen(host, false), false);
		}
	}

    /**
     * Drawing happens only while the inherited paused flag is set. An exception ends that frame's
     * drawing at the point where it is thrown. drawVolumeBar and drawWaveform also record levels
     * and set the timer, so they run once per frame.
     */
    @Override
    public void render(float deltaTime) {
        Renderer renderer=host.getRenderer();
        renderer.setBackground(Color.BLACK);
        if(paused) {
            renderer.drawTexture(Assets.BackgroundImage,0,0);
            try {
                drawMagnetometer(renderer);
                drawContent(renderer);
                drawMain(renderer);
            }
            catch (Exception e) {
            }
        }
    }

	@Override
	public void dispose() {
		reset();
	}

    /**
     * Regions are fetched on every update, but handled only while paused is set; an exception is
     * logged and the rest of that update is skipped.
     */
    @Override
    public void update(float deltaTime) {
        List<RegionProvider.Region> touchEvents = host.getRegionProvider().getRegions();
        if (paused) {
            try {
                processTouches(touchEvents, deltaTime);
            } catch (Exception ex) {
                Log.e("UPDATE EXCEPTION ERROR",ex.getMessage());
            }
        }
	}
	/**
	 * Each segment covers 360/15 = 24 units of magnitude, and segment i lights when the magnitude
	 * is above 24*i. Example: 100 lights segments 0 to 4. The first 8 segments are green, the next
	 * 4 orange and the last 3 red.
	 */
	public void drawMagnetometer(Renderer renderer){

        renderer.drawTexture( Assets.EmfDetectorImage,0,gaugeY-50 );

        renderer.fillRect(gaugeX, gaugeY, gaugeWidth, gaugeHeight);
        renderer.fillRoundRect(gaugeX, gaugeY+gaugeHeight+10, gaugeWidth, 4, Color.BLACK);
        if (MediaHost.motionSensor.sensor != null) {

            int segmentSize=360/segmentCount;
            int raw = (int) MediaHost.motionSensor.magnitude;


            for (int i=0; i<segmentCount; i++) {
                int color;
                if (i<8) {
                    color = Color.rgb(0, 60, 0);
                    if (raw > i * segmentSize) {
                        color = Color.rgb(0, 255, 0);
                    }
                }
                else if (i<12) {
                    color = Color.rgb(180, 65, 0);
                    if (raw > i * segmentSize) {
                        color = Color.rgb(255, 165, 0);
                    }
                }
                else {
                    color = Color.rgb(100, 0, 0);
                    if (raw > i * segmentSize) {
                        color = Color.rgb(255, 0, 0);
                    }
                }
                renderer.fillRoundRect(gaugeX+12 + (i * segmentWidth), gaugeY +10, segmentWidth-10, gaugeHeight-20, color);
            }
        }
        else {
            renderer.drawText("Magnetometer not found in device", screenWidth / 2, gaugeY+gaugeHeight-(gaugeHeight/3), redCenterText);
        }
    }

	@Override
	public void pause() {
		// Stops the station without releasing it, then stops recording and playback, blocking 100
		// ms after each.
		try {
            if (station!=null) {
                if (station.isPlaying()) {
                    station.stop();
                }
            }
		}
		catch (Exception e) {
		}
		if (isRecording) {
			stopRecording();
			try {
				Thread.sleep(100);
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (isPlaying) {
			stopPlayback();
			try {
				Thread.sleep(100);
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	public void drawRecordButtons(Renderer renderer) {
		renderer.drawTexture(isPlayPressed ? Assets.PlayImage2 : Assets.PlayImage1, playX, playY);
		renderer.drawTexture(isAnalyseHover ? Assets.AnalyseImage2 : Assets.AnalyseImage1, analyseX, analyseY);
		renderer.drawTexture(isRecordPressed?Assets.RecordImage2:Assets.RecordImage1, recordX, recordY);
	}
	@Override
	public void resume() {
	}
	/**
	 * The timer is drawn before drawWaveform, so it shows the seconds computed during the previous
	 * frame.
	 */
	public void drawMain(Renderer renderer) {
		renderer.drawTexture(Assets.EvpRecorderImage,0,panelTop);

		drawTimer( renderer );
		drawRecordButtons( renderer );
		drawFilename( renderer );
		drawVolumeBar( renderer );
		drawWaveform( renderer );
		drawWaveLines( renderer );
		drawSeekMarker( renderer );
	}
    /**
     * Under 1000 bars, each bar gets one pixel column of a bitmap as wide as the count, drawn up
     * and down from y 100, and the bitmap is then scaled to 760x200. From 1000 bars on, bars go
     * straight into a 760 px bitmap at x = 760/count*i; 2000 bars, for example, gives 0.38 px
     * steps, so bars share columns. An empty list makes a zero-width bitmap, which throws and is
     * swallowed, so nothing is saved. The list is cleared in every case.
     */
    public void saveWaveImage() {
        try {
            if (amplitudes.size() < 1000) {
                waveBitmap = Bitmap.createBitmap(amplitudes.size(), 200, Bitmap.Config.RGB_565);
                waveCanvas = new Canvas(waveBitmap);
                for (int i = 0; i < amplitudes.size(); i++) {
                    waveCanvas.drawLine(i, 100, i, (100)-amplitudes.get(i), whiteText);
                    waveCanvas.drawLine(i, 100, i, (100)+amplitudes.get(i), whiteText);
                }
                Bitmap waveform= Bitmap.createScaledBitmap(waveBitmap, 760, 200, true);
                FileStorage.saveWaveForm(imageName, waveform);
            } else {
                waveBitmap = Bitmap.createBitmap(760, 200, Bitmap.Config.RGB_565);
                waveCanvas = new Canvas(waveBitmap);
                double residual = (double) 760 / (double) amplitudes.size();
                for (int i = 0; i < amplitudes.size(); i++) {
                    waveCanvas.drawLine((int) (residual * i), (100)-amplitudes.get(i), (int) (residual * i), (100)+amplitudes.get(i), whiteText);
                }
                FileStorage.saveWaveForm(imageName, waveBitmap);
            }
        } catch (Exception e) {

        }
        amplitudes=new ArrayList<>();
    }
    /** Draw the waveform */
	public void drawWaveform(Renderer renderer) {
        renderer.fillRect(graphX, graphY, graphWidth, graphHeight);
		if (isRecording) {
			if (amplitudes!=null&&amplitudes.size()>0) {
				int start=0;
				// Bars are right-aligned until they outnumber the inner width of graphWidth-4;
				// after that only the newest ones show, scrolling left.
				if (amplitudes.size()>graphWidth-4) {
					start=amplitudes.size()-(graphWidth-4);
				}
				for (int i=start; i<amplitudes.size(); i++) {
					int pos=graphX+graphWidth-2-amplitudes.size()+i;
					if (start>0) {
						pos=graphX+2+(i-start);
					}
                    int top = graphY+graphHeight/2-amplitudes.get(i);
					renderer.drawRoundRect(pos, top , pos, top + amplitudes.get(i)*2, Color.LTGRAY);
				}
			}
            // The recording clock is wall time since startTime, updated only in this draw call.
            elapsedSeconds=(System.currentTimeMillis()-startTime)/1000d;
		}
		else {
            if(imageName!=null) {
                if(waveBitmap!=null) {
                    // The saved bitmap is rescaled on every idle or playback frame.
                    Bitmap waveformPlayback=Bitmap.createScaledBitmap(waveBitmap,graphWidth-4,graphHeight-4,true);
                    renderer.drawTexture(new BitmapImage(waveformPlayback, Renderer.PixelFormat.RGB565), graphX+2, graphY+2);
                }
            }
			if (isPlaying) {
				try {
                    // The marker moves (graphWidth-4)/duration px per ms. Example: a 1060 px
                    // graph, 60000 ms and position 30000 give 528 px.
                    playPosition=(int)(((float)(graphWidth-4)/(float)player.getDuration())*player.getCurrentPosition());
                    renderer.drawRoundRect(graphX+2+playPosition, graphY+4, graphX+2+playPosition, graphY+graphHeight-7, Color.GREEN);
                    elapsedSeconds=0;
                    setDigits("0000000000");
                    // getCurrentPosition() is in milliseconds; the timer shows seconds.
                    elapsedSeconds=player.getCurrentPosition()/1000d;
                } catch (Exception ex) {
				}
			}
		}
	}
    public void drawFilename(Renderer renderer) {
        renderer.drawText("Filename: ", filenameX, filenameY+40, blackText);
        renderer.fillRect(filenameX+150, filenameY, filenameWidth, filenameHeight);
        if (fileName!=null) {
            renderer.drawText(fileName, filenameX+170, filenameY+40, redText);
        }
    }

	/**
	 * Ten timer digit sprites; index 0 is the leftmost.
	 */
	private Sized[] digitSprites = new Sized[10];

	public Sized getDigitSprite(int value) {
		switch (value) {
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

	/**
	 * Example: a screen 1080 wide gives a 1060 px gauge and (1060-10)/15 = 70 px segments.
	 */
	public void layoutMagnetometer() {
        gaugeX = 10;
        gaugeY = 60;
        gaugeWidth = screenWidth - 20;
        gaugeHeight = 100;
        segmentWidth=(gaugeWidth-10)/segmentCount;
    }

	/**
	 * Rows stack below panelTop with 10 px gaps: timer and buttons, then filename, level bars,
	 * graph and wave box. waveRect is inset 3 px, and updateWaveLines scales to that inset.
	 */
	public void layoutControls() {
		leftMargin=10;
		contentWidth = screenWidth - 20;
		panelTop = dividerY+20;
		for (int i = 0; i < 10; i++) {
			digitSprites[i] = Assets.Digit0Image;
		}
        timerX=leftMargin;
        timerY=panelTop+50;
		timerWidth=408;
		timerHeight=100;
		recordX = timerX + timerWidth + 24;
		recordY = timerY;
		playX = recordX + Assets.RecordImage1.getWidth() + 24;
		playY = recordY;
		analyseX = playX + Assets.PlayImage1.getWidth() + 24;
		analyseY = timerY;
		filenameX=leftMargin;
		filenameY=analyseY+timerHeight+10;
		filenameWidth=screenWidth-filenameX-10-150;
		filenameHeight=60;
        volumeX=leftMargin;
        volumeY=filenameY+filenameHeight+10;
        volumeWidth=screenWidth-20;
        volumeHeight=80;
        graphX=leftMargin;
        graphY=volumeY+volumeHeight+10;
        graphWidth=screenWidth-20;
        graphHeight=150;
        waveX=leftMargin;
        waveY=graphY+graphHeight+10;
        waveWidth=screenWidth-20;
        waveHeight=150;
        waveRect.set(waveX+3,waveY+3,waveX+waveWidth-3,waveY+waveHeight-3);
	}
    /**
     * There are 51 cells, each volumeWidth/50 wide: 36 green, 9 yellow and 6 red. Dim cells are
     * drawn first, and lit ones are painted over them while recording.
     */
    public void drawVolumeBar(Renderer renderer) {
        renderer.fillRect(volumeX, volumeY, volumeWidth, volumeHeight);
        int resDensity=volumeWidth/50;
        for (int i=0; i<51; i++) {
            if (i<36) {
                renderer.fillRoundRect(volumeX+9+(i*resDensity), volumeY+8, resDensity-5, volumeHeight-16, Color.rgb(0, 80, 0));
            }
            if (i>35&&i<45) {
                renderer.fillRoundRect(volumeX+9+(i*resDensity), volumeY+8, resDensity-5, volumeHeight-16, Color.rgb(80, 80, 0));
            }
            if (i>44) {
                renderer.fillRoundRect(volumeX+9+(i*resDensity), volumeY+8, resDensity-5, volumeHeight-16, Color.rgb(80, 0, 0));
            }
        }
        if (isRecording&& recorder !=null) {
            BigDecimal value = new BigDecimal("0");
            try {
                // getMaxAmplitude gives the peak since its previous call, so each frame reads the
                // peak since the previous frame.
                value = new BigDecimal("" + recorder.getMaxAmplitude());
            }
            catch (Exception e) {
            }
            BigDecimal barSize;
            // 50/32767 rounds to 0.002, so the full scale of 32767 gives 65, more than the 51
            // cells. Example: 10000 gives 20 lit cells, all green. Every frame's value is also
            // appended to amplitudes for the saved image.
            barSize= new BigDecimal("50").divide(new BigDecimal("32767"),3,BigDecimal.ROUND_HALF_UP).multiply(value);
            amplitudes.add(barSize.intValue());
            for (int i=0; i<51; i++) {
                if (i<barSize.intValue()) {
                    if (i<36) {
                        renderer.fillRoundRect(volumeX+9+(i*resDensity), volumeY+8, resDensity-5, volumeHeight-16, Color.rgb(0, 255, 0));
                    }
                    if (i>35&&i<45) {
                        renderer.fillRoundRect(volumeX+9+(i*resDensity), volumeY+8, resDensity-5, volumeHeight-16, Color.rgb(255, 255, 0));
                    }
                    if (i>44) {
                        renderer.fillRoundRect(volumeX+9+(i*resDensity), volumeY+8, resDensity-5, volumeHeight-16, Color.rgb(255, 0, 0));
                    }
                }
            }
        }
    }
	/**
	 * The sweep line starts at the meter's centre. Example for the knob: a 400 px track with a 20
	 * px half-knob starts at 350/380*100 = 92.
	 */
	public void layoutSpectrum() {
        spectrumLeft =10;
		lowerY = gaugeY+gaugeHeight+20;
		dividerWidth = screenWidth  -20;
        spectrumX=spectrumLeft;
        spectrumY=lowerY+50;
        spectrumWidth=screenWidth -180;
        spectrumHeight=150;
        spectrumRect.set(spectrumX+3,spectrumY+3,spectrumX+spectrumWidth-3,spectrumY+spectrumHeight-3);
        toggleX=spectrumX;
        toggleY=spectrumY+spectrumHeight+10;
        actionX = spectrumLeft +Assets.PlayImage1.getWidth()+10;
        actionY = toggleY;
        meterX =spectrumX+spectrumWidth+10;
        meterY =spectrumY;
        meterWidth =screenWidth-spectrumWidth-30;
        meterHeight =spectrumHeight;
        meterLevel= meterWidth/2-1;
        sliderTrackX=actionX+Assets.StopImage1.getWidth()+50;
        sliderTrackY=toggleY+Assets.PlayImage1.getHeight()/2;
        sliderTrackHeight=10;
        sliderTrackWidth=screenWidth-sliderTrackX-50;
        // The knob starts 50 px short of the track end, and sweepPercent is derived from it with
        // the same formula dragSlider uses.
        knobX=sliderTrackX+sliderTrackWidth-(Assets.KnobAltImage.getWidth()/2)-50;
        sweepPercent=(int)(((double)(knobX-sliderTrackX+(Assets.KnobAltImage.getWidth()/2))/(double)(sliderTrackWidth-(Assets.KnobAltImage.getWidth()/2)))*100);
        dividerY=sliderTrackY+(sliderTrackHeight/2)+(Assets.KnobAltImage.getHeight()/2)+10;
	}
    /**
     * The meter has a dim grid every 15 px, with the green sweep line at meterLevel on top.
     */
    public void drawSpectrumGrid(Renderer renderer) {
        renderer.fillRect(meterX, meterY, meterWidth, meterHeight);
        for (int i=1; i<meterWidth /15; i++) {
            renderer.drawRoundRect(meterX +(i*15), meterY +2, meterX +(i*15), meterY + meterHeight -2, Color.rgb(0, 80, 0));
        }
        for (int i=1; i<meterHeight /15; i++) {
            renderer.drawRoundRect(meterX +2, meterY +(i*15), meterX + meterWidth -2, meterY +(i*15), Color.rgb(0, 80, 0));
        }
        renderer.drawRoundRect(meterX +2+ meterLevel, meterY +3, meterX +2+ meterLevel, meterY + meterHeight -4, Color.GREEN);
    }
	/**
	 * Bars show only while a pulse is on. Those whose x reaches the rect width minus 6 are
	 * skipped, and the 3 px offset matches the inset of spectrumRect.
	 */
	public void drawSpectrumLines(Renderer renderer) {
        renderer.fillRect(spectrumX, spectrumY, spectrumWidth, spectrumHeight);
        if(isGainOn) {
			try {
				if (spectrumLines != null) {
					for (int i = 0; i < spectrumLines.length / 4; i++) {
						if ((int) spectrumLines[(i * 4) + 0] < spectrumRect.width() - 6) {
							renderer.drawRoundRect(spectrumX + 3 + (int) spectrumLines[(i * 4) + 0], spectrumY + 3 + (int) spectrumLines[(i * 4) + 1], spectrumX + 3 + (int) spectrumLines[(i * 4) + 2], spectrumY + 3 + (int) spectrumLines[(i * 4) + 3], Color.rgb(255, 0, 0));
						}
					}
				}
			}
			catch (Exception e) {
			}
        }
    }
    public void drawContent(Renderer renderer) {
        renderer.drawTexture(Assets.SpiritBoxImage,0,lowerY);
        drawSpectrumGrid(renderer);
        drawSpectrumLines( renderer);
        drawVolumeSlider(renderer);
        drawToggleButtons(renderer);
        renderer.fillRoundRect(spectrumLeft, dividerY+10, dividerWidth, 5, Color.BLACK);
    }
    /**
     * The stop sprite prefers hover, then toggle on, then the plain image.
     */
    public void drawToggleButtons(Renderer renderer) {
        renderer.drawTexture(isToggleOn ? Assets.PlayImage2 : Assets.PlayImage1, toggleX, toggleY);
        Sized sprite;
        if (isActionHover) {
            sprite = Assets.StopImage2;
        } else if (isToggleOn) {
            sprite = Assets.StopImage3;
        } else {
            sprite = Assets.StopImage1;
        }
        renderer.drawTexture(sprite, actionX, actionY);
    }
	public void drawSeekMarker(Renderer renderer) {
		if(seekPosition >-1) {
            renderer.drawRoundRect(graphX + 2 + (int) seekPosition, graphY + 4, graphX + 2 + (int) seekPosition, graphY + graphHeight - 7, Color.GREEN);
		}
	}
    /**
     * The knob's y here equals the top of the hit box that dragSlider and dragSliderLogged test.
     */
    public void drawVolumeSlider(Renderer renderer) {
        renderer.fillRoundRect(sliderTrackX, sliderTrackY, sliderTrackWidth, sliderTrackHeight, Color.BLACK);
        renderer.drawTexture(Assets.SweepLogoImage,sliderTrackX+(sliderTrackWidth/2)-(Assets.SweepLogoImage.getWidth()/2), sliderTrackY-(Assets.KnobAltImage.getHeight()/2));
        renderer.drawTexture(Assets.KnobAltImage,knobX, sliderTrackY-(Assets.KnobAltImage.getHeight()/2)+5);
    }
	public void drawWaveLines(Renderer renderer){
        renderer.fillRect(waveX, waveY, waveWidth, waveHeight);
		if (isPlaying) {
			try {
				if (waveLines != null) {
					for (int i = 0; i < waveLines.length / 4; i++) {
						renderer.drawRoundRect(waveX + 3 + (int) waveLines[(i * 4) + 0], waveY + (int) waveLines[(i * 4) + 1], waveX + 3 + (int) waveLines[(i * 4) + 2], waveY + (int) waveLines[(i * 4) + 3], Color.rgb(255, 255, 0));
					}
				}
			}
			catch (Exception e) {
			}
		}
	}

	/**
	 * Any recording is stopped first, with a 100 ms wait, and any old player is released before a
	 * new one is made. A missing waveform image only prints a trace, and playback goes on. The
	 * visualizer listens to the player's session at maximum capture size and half the maximum
	 * rate, capturing waveform but not FFT. Only an IOException is caught here, and it resets
	 * isPlaying; other exceptions leave this method.
	 */
	private void startPlayback() {
		if (isRecording) {
			stopRecording();
			try {
				Thread.sleep(100);
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (recordingPath!=null) {
			isPlaying=true;
			if (player!=null) {
				player.release();
				player=null;
			}
			player=new MediaPlayer();
            try {
                waveBitmap=FileStorage.loadWaveForm(imageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
			try {
				player.setDataSource(recordingPath);
				player.prepare();
				visualizer=new Visualizer(player.getAudioSessionId());
				visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
				visualizer.setDataCaptureListener(new WaveformCaptureListener(this), Visualizer.getMaxCaptureRate() / 2, true, false);
				player.setLooping(isLooping);
				visualizer.setEnabled(true);
				duration=player.getDuration();
				playPosition=0;
                if(seekPosition>-1) {
                    // Converts the pixel seek back to milliseconds with the same scale seekOnTouch
                    // used.
                    playPosition=(int)(player.getDuration()/(float)(graphWidth-4)*seekPosition);
                    player.seekTo(playPosition);
                    elapsedSeconds=0;
                    setDigits("0000000000");
                    seekPosition =-1;

                }
                player.start();
			}
			catch (IOException e) {
				Log.e("AudioRecordTest", "prepare() failed");
				isPlaying=false;
			}
		}
	}
	/**
	 * Playback is stopped first, with a 100 ms wait. The audio and image names share one
	 * timestamp, so playback can find the PNG by swapping the extension. The recorder is set up in
	 * the order MediaRecorder requires: source, then format, then file and encoder.
	 */
	private void startRecording() {
		if (isPlaying) {
			stopPlayback();
			try {
				Thread.sleep(100);
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Set before prepare, so the failure path's stopRecording can reset it.
		isRecording =true;
        waveBitmap=null;
		String timeStamp=new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss").format(new Date());
		fileName = timeStamp + ".3gp";
		imageName = timeStamp + ".png";
		recordingPath =FileStorage.recordingsDir + File.separator + fileName;
		recorder=new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		recorder.setOutputFile(recordingPath);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		try {
			recorder.prepare();
			recorder.start();
		}
		catch (Exception e) {
			Log.e("AudioRecordTest", "prepare() failed");
			isRecordPressed=false;
			isRecordArmed=false;
			stopRecording();
		}
	}
	/**
	 * Disables and releases the visualizer and stops the player without releasing it; the next
	 * startPlayback or reset() releases the player.
	 */
	private void stopPlayback() {
		isPlaying=false;
		if (visualizer!=null) {
			visualizer.setEnabled(false);
			visualizer.release();
			visualizer=null;
		}
		if (player!=null) {
			try {
				player.stop();
			}
			catch (Exception e) {
			}
		}
        elapsedSeconds=0;
        setDigits("0000000000");
		// Both files are handed to the media scanner, with host cast to MainActivity as the
		// context; a failed scan is ignored.
		if (recordingPath!=null) {
			try {
				MediaScannerConnection.scanFile((MainActivity) host, new String[]{recordingPath}, new String[]{"audio/3gpp"}, null);
			}
			catch (Exception e) {
			}
		}
		if (imageName!=null) {
			try {
				MediaScannerConnection.scanFile((MainActivity) host, new String[]{FileStorage.waveFormsDir + File.separator + imageName}, new String[]{"image/png"}, null);
			}
			catch (Exception e) {
			}
		}
	}

	/**
	 * Stops and releases the recorder, saves the waveform image, then hands both files to the
	 * media scanner. All of this happens only while a recorder exists; a repeat call just zeroes
	 * the timer.
	 */
	private void stopRecording() {
		isRecording =false;
        elapsedSeconds=0;
        setDigits("0000000000");
		if (recorder!=null) {
			try {
				recorder.stop();
			}
			catch (Exception e) {
			}
			try {
				recorder.release();
			}
			catch (Exception e) {
			}
			recorder=null;
            saveWaveImage();
			if (recordingPath!=null) {
				try {
					MediaScannerConnection.scanFile((MainActivity) host, new String[]{recordingPath}, new String[]{"audio/3gpp"}, null);
				}
				catch (Exception e) {
				}
			}
			if (imageName!=null) {
				try {
					MediaScannerConnection.scanFile((MainActivity) host, new String[]{FileStorage.waveFormsDir + File.separator + imageName}, new String[]{"image/png"}, null);
				}
				catch (Exception e) {
				}
			}
		}
	}
	/**
	 * Stops recording and playback, releases the station, recorder and player, and clears the path
	 * fields, including the static recordingPath.
	 */
	public void reset() {
		if (isRecording) {
			stopRecording();
			try {
				Thread.sleep(100);
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (isPlaying) {
			stopPlayback();
			try {
				Thread.sleep(100);
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		try {
			if (station!=null) {
				if (station.isPlaying()) {
					station.stop();
				}
				station.release();
			}
		}
		catch (Exception e) {
		}
		station=null;
		try {
			if (recorder!=null) {
				recorder.release();
			}
		}
		catch (Exception e) {
		}
		recorder=null;
		try {
			if (player!=null) {
				player.release();
			}
		}
		catch (Exception e) {
		}
		player=null;
		fileName=null;
		// recordingPath is static, so clearing it here affects every instance of this screen.
		recordingPath=null;
        startTime=0;
        elapsedSeconds=0;
	}
}
