/*
 * When a seek finishes, restarts playback unless the SoundPlayerScreen marked the seek as pending
 * or is not playing.
 */
package com.FenraDor.GhostHuntingKit2;

import android.media.MediaPlayer;
import android.util.Log;

class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
    final SoundPlayerScreen player;

    SeekCompleteListener(SoundPlayerScreen player) {
        this.player = player;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        try {
            Log.d("TAG", "onSeekComplete() current pos : "
                    + mp.getCurrentPosition());
        } catch (Exception e) {
            // nothing
        }
        // The pending flag is cleared here, so a later completed seek while playing will call
        // start.
        if (this.player.seekPending || !this.player.playing) {
            this.player.seekPending = false;
        } else {
            mp.start();
        }
    }

}
