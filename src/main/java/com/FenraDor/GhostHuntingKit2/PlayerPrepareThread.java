package com.FenraDor.GhostHuntingKit2;

import android.util.Log;

/**
 * Creates and prepares the player on its own thread, then sets the owner's flags once preparation
 * ends.
 */
class PlayerPrepareThread extends Thread
{
  final EvpRecordScreen owner;

  PlayerPrepareThread(EvpRecordScreen owner)
  {
    this.owner = owner;
  }

  @Override
  public void run()
  {
    try
    {
      this.owner.audioCapture = new RadioStationPlayer(Assets.ServerUrl);
      this.owner.audioCapture.setUpPlayer();
      this.owner.audioCapture.prepare();

      // Wait until the player is either prepared or has failed
      boolean ready = false;
      // Spins with no sleep until the player is prepared or has failed. A check that throws marks
      // the player as errored and ends the wait.
      while (!ready)
      {
        try
        {
          if (this.owner.audioCapture.isPrepared() || this.owner.audioCapture.hasError())
            ready = true;
        }
        catch (Exception checkException)
        {
          Log.e("TAG", "Exception within checking prepared");
          checkException.printStackTrace();
          this.owner.audioCapture.markError();
          ready = true;
        }
      }

      Log.e("TAG", "done");
      this.owner.isSaving = true;
      this.owner.isSeeking = true;
    }
    catch (Exception e)
    {
      // If creating or setting up the player throws, the player is cleared, loading is switched
      // off and a capture request is flagged.
      this.owner.audioCapture = null;
      this.owner.isLoadingAudio = false;
      this.owner.isCaptureRequested = true;
    }
  }
}
