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
      this.owner.station = new RadioStationPlayer(Assets.ServerUrl);
      this.owner.station.setUpPlayer();
      this.owner.station.prepare();

      // Wait until the player is either prepared or has failed
      boolean ready = false;
      // Spins with no sleep until the player is prepared or has failed. A check that throws marks
      // the player as errored and ends the wait.
      while (!ready)
      {
        try
        {
          if (this.owner.station.isPrepared() || this.owner.station.hasError())
            ready = true;
        }
        catch (Exception checkException)
        {
          Log.e("TAG", "Exception within checking prepared");
          checkException.printStackTrace();
          this.owner.station.markError();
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
      // off and a station request is flagged.
      this.owner.station = null;
      this.owner.isLoadingStation = false;
      this.owner.isStationRequested = true;
    }
  }
}
