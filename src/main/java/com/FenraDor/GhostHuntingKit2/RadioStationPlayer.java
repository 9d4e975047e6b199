/*
 * Plays a network audio stream through MediaPlayer and keeps the latest FFT frame from a
 * Visualizer attached to its audio session. setUpPlayer must run first, because release,
 * setVolume, isPlaying, prepare and stop all use the player it creates; prepare comes next.
 * onPrepared builds a fresh Visualizer, enables capture and starts playback. hasError is set by
 * any setup failure and by StationErrorListener.
 */
package com.FenraDor.GhostHuntingKit2;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.util.Log;

import java.io.IOException;

public class RadioStationPlayer implements
    Visualizer.OnDataCaptureListener,
    MediaPlayer.OnPreparedListener {

    private MediaPlayer mediaPlayer;
    private volatile boolean prepared = false;
    /**
     * Package-visible so StationErrorListener can set it; volatile so reads see writes made from
     * player callbacks.
     */
    volatile boolean hasError = false;
    private final String streamUrl;

    Visualizer visualizer;
    /**
     * Holds the latest FFT frame, stored only while the visualizer is enabled; it is null until
     * the first capture.
     */
    protected byte[] fftData;


    public RadioStationPlayer(String stationUrl) {
        super();
        streamUrl = stationUrl;
    }

    public void release() {

        if (visualizer != null) {
            visualizer.setEnabled(false);
            visualizer.release();
            visualizer = null;
        }


        // The visualizer is released before the player; this needs setUpPlayer to have run.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.release();
    }

    public void setVolume(float volume) {
        mediaPlayer.setVolume(volume, volume);
    }

    public byte[] getAudioData() {
        if(fftData != null)
        {
            return fftData;
        }

        // Returns an empty array rather than null before any capture, so callers can read its
        // length directly.
        return new byte[0];
    }

    public void setUpPlayer() {


        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        try {
           mediaPlayer.setDataSource(streamUrl);
        } catch (IllegalArgumentException e) {
            hasError = true;
            Log.e("TAG", "illegal argument exception");
        } catch (IllegalStateException e) {
            hasError = true;
            Log.e("TAG", "illegal state exception");
        } catch (IOException e) {
            hasError = true;
            Log.e("TAG", "io exception");
        }

        try {

            // Listeners are attached only when the data source was accepted; the player stays
            // assigned either way.
            if (!hasError) {
                mediaPlayer.setOnBufferingUpdateListener(new StationBufferingListener(this));
                mediaPlayer.setOnCompletionListener(new StationCompletionListener(this));
                mediaPlayer.setOnErrorListener(new StationErrorListener(this));
                mediaPlayer.setOnPreparedListener(this);
            }
        } catch (Exception e) {
            hasError = true;
            Log.e("TAG", "exception from method setup");
        }

    }

    public boolean hasError() {
        return hasError;
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void prepare() {
        mediaPlayer.prepareAsync();
    }


    public void markError() {
        hasError = true;
    }

    public void stop() {
       mediaPlayer.stop();
    }

    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] wavedata, int samplingRate) {
    }

    @Override
    public void onFftDataCapture(Visualizer visualizer, byte[] fftdata, int samplingRate) {
        try {
            if (this.visualizer != null && this.visualizer.getEnabled()) {
                this.fftData = fftdata;
            }

        } catch (Exception e) {

        }
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        prepared = true;
        Log.e("TAG", "Radio Station prepared, datasource=" + streamUrl);

        // A visualizer left from an earlier prepare is torn down first.
        if (visualizer != null) {
            try {
                visualizer.setEnabled(false);
            } catch (Exception e) {

            }


            visualizer.release();
            visualizer = null;
        }



        try {
            visualizer = new Visualizer(player.getAudioSessionId());
        } catch (Exception ex) {
            try {
                // Falls back to the field's session id if building from the callback player's id
                // throws; if both throw, the visualizer stays null.
                visualizer = new Visualizer(mediaPlayer.getAudioSessionId());
            } catch (Exception ez) {

            }
        }

        if (visualizer != null) {

            try {
                // Capture must be disabled while the size changes. It then uses the largest
                // allowed size and half the maximum rate, and asks for both waveform and FFT
                // callbacks.
                visualizer.setEnabled(false);
            } catch (Exception ex) {

            }

            int[] range = Visualizer.getCaptureSizeRange();
            int captureSize = range[1];
            visualizer.setCaptureSize(captureSize);
            visualizer.setDataCaptureListener(this, Visualizer.getMaxCaptureRate()/2, true, true);

            visualizer.setEnabled(true);
        }

        // Playback starts whether or not a visualizer could be made.
        player.start();


    }
}
