/*
 * Logs each buffering percentage MediaPlayer reports for a RadioStationPlayer stream at error
 * level, without changing any state.
 */
package com.FenraDor.GhostHuntingKit2;

import android.media.MediaPlayer;
import android.util.Log;

class StationBufferingListener implements MediaPlayer.OnBufferingUpdateListener
{
    final RadioStationPlayer station;

    StationBufferingListener(RadioStationPlayer radioStationPlayer)
    {
        super();
        station = radioStationPlayer;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Log.e("TAG", "----------Buffering: " + percent);
    }
}
