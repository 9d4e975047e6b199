/*
 * Shows the menu's update dialog, then starts a LoadThread that runs checkForUpdates off the
 * calling thread.
 */
package com.FenraDor.GhostHuntingKit2;

class LoadStarterRunnable implements Runnable {
    final MainMenuScreen owner;

    LoadStarterRunnable(MainMenuScreen owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.showUpdateDialog();
        new LoadThread(this).start();
    }
}
