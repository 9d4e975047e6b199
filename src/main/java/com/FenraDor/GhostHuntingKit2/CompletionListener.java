/*
 * When a MediaPlayer finishes, logs its final position, stops it and hands control back to the
 * shared SoundPlayerScreen through stopPlayback.
 */
package com.FenraDor.GhostHuntingKit2;

import android.media.MediaPlayer;
import android.util.Log;

class CompletionListener implements MediaPlayer.OnCompletionListener {

    final SoundPlayerScreen player;

    CompletionListener(SoundPlayerScreen player) {
        this.player = player;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Logging and stop are each wrapped separately, so a failure in either still lets
        // stopPlayback run.
        try {
            Log.d("TAG", "onComplete() current pos : "
                    + mp.getCurrentPosition());
        } catch (Exception e) {
            // nothing
        }
        try {
            mp.stop();
        } catch (Exception e) {
            // nothing
        }
        this.player.stopPlayback();
    }
}
