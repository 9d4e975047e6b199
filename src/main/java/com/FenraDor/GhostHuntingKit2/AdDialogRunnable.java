/*
 * Builds and shows the subscription offer dialog. Its three buttons share one
 * AdDialogClickListener.
 */
package com.FenraDor.GhostHuntingKit2;

import android.app.AlertDialog;

import app.main.MainActivity;

class AdDialogRunnable implements Runnable 
{
	final MainMenuScreen owner;

	AdDialogRunnable(MainMenuScreen owner) 
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		AdDialogClickListener dialogClickListener = new AdDialogClickListener(this);
		// The cast requires owner.game to be a MainActivity; any other type throws
		// ClassCastException here.
		AlertDialog.Builder builder = new AlertDialog.Builder((MainActivity)owner.game);
		builder.setTitle("Fed up of Adverts?").setMessage("Setup a Monthly or Yearly Subscription to remove all adverts, get FREE Soundbank Downloads, and get some cool subscriber only features").
				setPositiveButton("Yes", dialogClickListener)
				.setNegativeButton("No", dialogClickListener).setNeutralButton("Don't show again", dialogClickListener).show();
	}
}
