/*
 * Receives Visualizer captures for an EvpRecordScreen. Each waveform capture replaces the screen's
 * rawWave array with the latest bytes, and FFT captures are ignored.
 */
package com.FenraDor.GhostHuntingKit2;

import android.media.audiofx.Visualizer;

class WaveformCaptureListener implements Visualizer.OnDataCaptureListener 
{
	final EvpRecordScreen owner;

	WaveformCaptureListener(EvpRecordScreen owner)
	{
		this.owner = owner;
	}

	@Override
	public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate)
	{
	}

	@Override
	public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate)
	{
		this.owner.rawWave = waveform;
	}
}
