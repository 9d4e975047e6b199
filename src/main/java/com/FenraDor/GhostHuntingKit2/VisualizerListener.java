/*
 * Stores each waveform and FFT capture from the Visualizer into the SoundPlayerScreen's waveform
 * and fftData fields, replacing the previous array.
 */
package com.FenraDor.GhostHuntingKit2;

import android.media.audiofx.Visualizer;

class VisualizerListener implements Visualizer.OnDataCaptureListener {
    final SoundPlayerScreen player;

    VisualizerListener(SoundPlayerScreen player) {
        this.player = player;
    }

    @Override
    public void onWaveFormDataCapture(Visualizer visualizer,
                                             byte[] bytes, int samplingRate) {
        // Only the reference is stored, so the screen reads whichever array the latest callback
        // passed.
        this.player.waveform = bytes;
    }

    @Override
    public void onFftDataCapture(Visualizer visualizer,
                                    byte[] bytes, int samplingRate) {
        this.player.fftData = bytes;
    }
}
