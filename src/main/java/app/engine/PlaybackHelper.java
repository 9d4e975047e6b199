/*
 * Changes a player's playback speed and sets pitch to the same factor, so 1.5 plays faster and
 * higher; needs API 23.
 */
package app.engine;

import android.annotation.TargetApi;
import android.media.MediaPlayer;
import android.media.PlaybackParams;

@TargetApi(23)
public class PlaybackHelper {
    public static void setSpeed(MediaPlayer mediaPlayer, float speed) {
        final PlaybackParams playbackParams = mediaPlayer.getPlaybackParams();
        playbackParams.setSpeed(speed);
        playbackParams.setPitch(playbackParams.getSpeed());
        mediaPlayer.setPlaybackParams(playbackParams);
    }
}
