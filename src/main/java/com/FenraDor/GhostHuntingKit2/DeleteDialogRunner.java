/*
 * Shows a Yes/No confirmation dialog for deleting the current recording. Being a Runnable, it can
 * be posted to run later. One DeleteClickListener handles both buttons and acts only on Yes.
 */
package com.FenraDor.GhostHuntingKit2;

import android.app.AlertDialog;

import app.main.MainActivity;

class DeleteDialogRunner implements Runnable {

    final SoundPlayerScreen player;

    DeleteDialogRunner(SoundPlayerScreen player) {
        this.player = player;
    }

    @Override
    public void run() {
        DeleteClickListener dialogClickListener = new DeleteClickListener(this);

        // The builder needs the activity as its context, so host is cast to MainActivity.
        AlertDialog.Builder builder = new AlertDialog.Builder((MainActivity) this.player.host);
        builder.setTitle("Delete File")
                .setMessage("Are you sure?")
                .setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }
}
