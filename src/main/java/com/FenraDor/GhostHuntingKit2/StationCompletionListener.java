/*
 * When the stream finishes, disables and releases the station's visualizer and clears the
 * reference, so later FFT callbacks store nothing and release skips it.
 */
package com.FenraDor.GhostHuntingKit2;

import android.media.MediaPlayer;

class StationCompletionListener implements MediaPlayer.OnCompletionListener
{
    final RadioStationPlayer station;

    StationCompletionListener(RadioStationPlayer radioStationPlayer)
    {
        super();
        station = radioStationPlayer;
    }

    @Override
    public void onCompletion(final MediaPlayer mediaPlayer) {

        if(station.visualizer != null)
        {
            try
            {
                // A failure to disable is ignored so that release still runs.
                station.visualizer.setEnabled(false);
            }
            catch (Exception ignore){

            }
            station.visualizer.release();

            station.visualizer = null;
        }
    }
}
