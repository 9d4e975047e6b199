package app.main;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Device stand-in for the microphone: a level that rises and falls, and an output file written when
 * recording starts.
 */
@Implements(MediaRecorder.class)
public class DeviceMediaRecorder extends ShadowMediaRecorder {
    private int reads = 0;

    @Implementation
    protected int getMaxAmplitude() {
        reads++;
        return (int) (16000 + 14000 * Math.sin(reads / 4.0));
    }

    @Override
    @Implementation
    protected void start() {
        super.start();
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            out.write("#!AMR\n".getBytes());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
