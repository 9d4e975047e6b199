/*
 * Thread whose only work is calling checkForUpdates on the MainMenuScreen, reached through its
 * LoadStarterRunnable.
 */
package com.FenraDor.GhostHuntingKit2;

class LoadThread extends Thread {
    final LoadStarterRunnable owner;

    LoadThread(LoadStarterRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.owner.checkForUpdates();
    }
}
