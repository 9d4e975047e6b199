/*
 * Marks the owning RadioStationPlayer as failed and logs the error codes. Server-died and unknown
 * errors reset the player to its idle state, so it needs setting up again before reuse. A
 * not-valid-for-progressive-playback error leaves the player as it is.
 */
package com.FenraDor.GhostHuntingKit2;

import android.media.MediaPlayer;
import android.util.Log;

class StationErrorListener implements MediaPlayer.OnErrorListener
{
    final RadioStationPlayer station;

    StationErrorListener(RadioStationPlayer radioStationPlayer)
    {
        super();
        station = radioStationPlayer;
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra)
    {
        station.hasError = true;
        Log.e("TAG", "Error on station ");
        // what and extra are joined with no separator, so what 1 and extra -1004 log as
        // Error(1-1004).
        Log.e("TAG", String.format("Error(%s%s)", what, extra));

        switch (what) {
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                // falls through to the reset
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                player.reset();
                break;
        }
        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener.
        return true;
    }
}
