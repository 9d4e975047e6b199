/*
 * Shows a rating prompt with four stacked buttons drawn at y 500, 700, 900 and 1050. A tap on any
 * button clears Assets.ratingDue, updates the saved prompt preferences and switches to
 * EvpRecordScreen. The two store buttons then also open a store page.
 */
package com.FenraDor.GhostHuntingKit2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;

import java.util.List;

import app.engine.MediaHost;
import app.engine.RegionProvider;
import app.engine.Renderer;
import app.engine.Screen;
import app.engine.Sized;
import app.main.MainActivity;

public class RatingScreen extends Screen {

	private int screenWidth ;
	private int screenHeight ;
	private MediaHost game;


	public RatingScreen(MediaHost game) {
		super(game);

        this.game = game;
        screenWidth = this.game.getRenderer().getWidth();
        screenHeight = this.game.getRenderer().getHeight();
		
	}



	/**
	 * Reads event.top as x and event.right as y, with strict bounds. With screenWidth 1080 and a
	 * 400 px wide image, x must fall strictly between 340 and 740. Remind-me-later calls
	 * prefs.reset, while the other three buttons call markFailed.
	 */
	private void handleTouches(List<RegionProvider.Region> eventList, float deltaTime) 
	{
		int len = eventList.size();
		for(int i = 0; i < len; i++) {
		    RegionProvider.Region event = eventList.get(i);
			if(event.left == 1)	
			{
				if(event.top > screenWidth / 2 - Assets.GoogleAppImage.getWidth() / 2 
						&& event.top < screenWidth / 2 - Assets.GoogleAppImage.getWidth() / 2 + Assets.GoogleAppImage.getWidth()
						&& event.right > 500
						&& event.right < 500 + Assets.GoogleAppImage.getHeight())
				{
					((MainActivity)game).prefs.markFailed();
					Assets.ratingDue = false;
					game.setPage(new EvpRecordScreen(game), true);
					openStore(true);
					
					return;
				}
				else if(event.top > screenWidth / 2 - Assets.AmazonAppImage.getWidth() / 2 
						&& event.top < screenWidth / 2 - Assets.AmazonAppImage.getWidth() / 2 + Assets.AmazonAppImage.getWidth() 
						&& event.right > 700 
						&& event.right < 700 + Assets.AmazonAppImage.getHeight())
				{
					((MainActivity)game).prefs.markFailed();
					Assets.ratingDue = false;
					game.setPage(new EvpRecordScreen(game), true);
					openStore(false);
					
					return;
				}
				else if(event.top > screenWidth / 2 - Assets.RemindMeLaterImage.getWidth() / 2 
						&& event.top < screenWidth / 2 - Assets.RemindMeLaterImage.getWidth() / 2 + Assets.RemindMeLaterImage.getWidth() 
						&& event.right > 900 
						&& event.right < 900 + Assets.RemindMeLaterImage.getHeight())
				{
					((MainActivity)game).prefs.reset();
					Assets.ratingDue = false;
					game.setPage(new EvpRecordScreen(game), true);
					return;
				}
				else if(event.top > screenWidth / 2 - Assets.DontShowAgainImage.getWidth() / 2 
						&& event.top < screenWidth / 2 - Assets.DontShowAgainImage.getWidth() / 2 + Assets.DontShowAgainImage.getWidth() 
						&& event.right > 1050 
						&& event.right < 1050 + Assets.DontShowAgainImage.getHeight())
				{
					((MainActivity)game).prefs.markFailed();
					Assets.ratingDue = false;
					game.setPage(new EvpRecordScreen(game), true);
					return;
				}
			}
		}
	}

	@Override
	public void load() 
	{
		
	}

	@Override
	public void render(float deltaTime) 
	{	
		Renderer r = game.getRenderer();
		r.setBackground(Color.BLACK);
		
		Sized i = Assets.LogoImage;
		r.drawTexture(i, screenWidth / 2 - i.getWidth() / 2, 20);
		
		i = Assets.TitleImage;
		r.drawTexture(i, 0, 130);
		
		i = Assets.RateAppImage;
		r.drawTexture(i, screenWidth / 2 - i.getWidth() / 2, 270);
		
		i = Assets.GoogleAppImage;
		r.drawTexture(i, screenWidth / 2 - i.getWidth() / 2, 500);
		
		i = Assets.AmazonAppImage;
		r.drawTexture(i, screenWidth / 2 - i.getWidth() / 2, 700);

		i = Assets.RemindMeLaterImage;
		r.drawTexture(i, screenWidth / 2 - i.getWidth() / 2, 900);
		
		i = Assets.DontShowAgainImage;
		r.drawTexture(i, screenWidth / 2 - i.getWidth() / 2, 1050);
	
	}

	@Override
	public void dispose() {
		
		
	}

	/**
	 * true picks the first store link and false the second; either way the link opens through an
	 * ACTION_VIEW intent.
	 */
	public void openStore(boolean google)
	{
		try {
			Uri uri = null;
			Intent intent = null;
			if(google)
			{
				uri = Uri.parse("https://play.google.com/store/apps/details?id=com.lanternworks.huntingkit");
				intent = new Intent(Intent.ACTION_VIEW, uri);
			}
			else
			{
				uri = Uri.parse("https://www.amazon.com/gp/mas/dl/android?p=com.lanternworks.huntingkit");
				intent = new Intent(Intent.ACTION_VIEW, uri);
			}
			
			((MainActivity)game).startActivity(intent);
		} catch (ActivityNotFoundException anfe) {
			// no app can open the store link; ignore
		}
	}
	
	@Override
	public void update(float deltaTime) 
	{
		List<RegionProvider.Region> eventList = game.getRegionProvider().getRegions();

        // Touches are handled only while the inherited paused field is true, and any exception
        // from handling is dropped.
        if(paused)
		{
			try
			{
				handleTouches(eventList, deltaTime);
			}
			catch(Exception ex)
			{

			}
		}
	}

	@Override
	public void pause() 
	{
		
	}

	@Override
	public void resume() {
		
	}
}
