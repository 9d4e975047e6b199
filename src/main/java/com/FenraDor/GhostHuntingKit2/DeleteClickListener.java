/*
 * On a Yes answer, deletes the recording named by SoundPlayerScreen's static filePath and its
 * matching waveform image, then shows a new RecordingListScene on the host. Any other button does
 * nothing.
 */
package com.FenraDor.GhostHuntingKit2;

import android.content.DialogInterface;

import app.engine.FileStorage;
import app.main.MainActivity;

import java.io.File;

class DeleteClickListener implements DialogInterface.OnClickListener {
    final DeleteDialogRunner runner;

    DeleteClickListener(DeleteDialogRunner runner) {
        this.runner = runner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(which==DialogInterface.BUTTON_POSITIVE) {
            try {
                // Must be built before the shared filePath is overwritten below.
                File delFile = new File(SoundPlayerScreen.filePath);
                // The image name comes from swapping the extension; for example, take1.3gp becomes
                // take1.png, which is looked for under waveFormsDir.
                String pngFileName = delFile.getName().replace(".3gp", ".png");
                FileStorage storage = ((MainActivity) this.runner.player.host).prefs;
                // After this line, filePath stays pointing at the image path, not at the
                // recording.
                SoundPlayerScreen.filePath = FileStorage.waveFormsDir + File.separator + pngFileName;
                delFile.delete();
                File delPngFile = new File(SoundPlayerScreen.filePath);
                if (delPngFile.exists())
                    delPngFile.delete();
            } catch (Exception e) {}

            // This is outside the try, so the list is shown even if a deletion throws.
            this.runner.player.host.setPage(new RecordingListScene(this.runner.player.host), false);
        }
    }
}
