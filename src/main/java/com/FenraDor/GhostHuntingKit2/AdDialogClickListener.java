/*
 * Handles the three buttons of the subscription dialog built by AdDialogRunnable. Yes opens a
 * SubscriptionScreen on the owning menu's game, No does nothing, and the neutral button stores 1
 * as both misses and skips in the activity's prefs.
 */
package com.FenraDor.GhostHuntingKit2;

import android.content.DialogInterface;

import app.main.MainActivity;

class AdDialogClickListener implements DialogInterface.OnClickListener 
{
	final AdDialogRunnable owner;

	AdDialogClickListener(AdDialogRunnable owner) 
	{
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		switch(which)
		{
		case DialogInterface.BUTTON_POSITIVE:
			//Yes button clicked
			owner.owner.game.setPage(new SubscriptionScreen(owner.owner.game), false);
			break;

		case DialogInterface.BUTTON_NEGATIVE:
			//No button clicked
			break;

		case DialogInterface.BUTTON_NEUTRAL:
			//Don't show again button clicked
			((MainActivity)owner.owner.game).prefs.setMisses(1);
			((MainActivity)owner.owner.game).prefs.setSkips(1);
			break;
		}
	} 
}
