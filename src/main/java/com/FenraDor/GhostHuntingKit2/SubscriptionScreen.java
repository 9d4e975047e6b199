/*
 * Shows the two subscription offers and starts a purchase when an offer's subscribe image is
 * tapped. render draws the page from top to bottom at fixed y positions, choosing the status line
 * by which plan is active. drawOffer stacks each offer in a column centred at a quarter and at
 * three quarters of the width. update drains the touch regions every frame but acts on them only
 * once the host has set paused. The back action opens the main menu without a fade.
 */
package com.FenraDor.GhostHuntingKit2;

import android.graphics.Color;

import java.util.List;

import app.billing.SubscriptionBilling;
import app.engine.MediaHost;
import app.engine.RegionProvider;
import app.engine.Renderer;
import app.engine.Screen;
import app.engine.Sized;
import app.main.MainActivity;

public class SubscriptionScreen extends Screen {

	private int screenWidth ;
	private MediaHost game;
	private int monthlyX;
	private int yearlyX;


	public SubscriptionScreen(MediaHost game) {
		super(game);

        this.game = game;
        screenWidth = this.game.getRenderer().getWidth();
		// The monthly offer is centred on the left half and the yearly offer on the right half.
		monthlyX = screenWidth / 4;
		// On the 1080-wide buffer the column centres are at 270 and 810.
		yearlyX = screenWidth * 3 / 4;
	}

	private boolean isTouchInside(RegionProvider.Region touch, Sized i, int centreX, int y)
	{
		// The bounds are strict. For an image of width w centred at 270, a touch counts only with
		// x strictly between 270 - w/2 and 270 + w/2 and y strictly between 720 and 720 plus the
		// height. A touch exactly on an edge misses.
		return touch.top > centreX - i.getWidth() / 2
				&& touch.top < centreX - i.getWidth() / 2 + i.getWidth()
				&& touch.right > y
				&& touch.right < y + i.getHeight();
	}

	private void handleTouches(List<RegionProvider.Region> eventList)
	{
		int len = eventList.size();
		for(int i = 0; i < len; i++) {
		    RegionProvider.Region event = eventList.get(i);
			// Only a lift (kind 1) counts, so a purchase starts on release, and downs and drags
			// are ignored. The first release that hits an offer returns and drops the rest of the
			// list.
			if(event.left == 1)	
			{
				// 720 must match the y at which drawOffer places the subscribe image, or taps and
				// drawing drift apart.
				if(isTouchInside(event, Assets.GooglePlaySubscribeImage, monthlyX, 720))
				{
					subscribe(SubscriptionBilling.MONTHLY);
					return;
				}
				else if(isTouchInside(event, Assets.GooglePlaySubscribeImage, yearlyX, 720))
				{
					subscribe(SubscriptionBilling.YEARLY);
					return;
				}
			}
		}
	}

	private void subscribe(String plan)
	{
		// hideAdsIfPurchased runs only when subscribe reports true.
		if(SubscriptionBilling.subscribe((MainActivity)game, plan))
		{
			((MainActivity)game).hideAdsIfPurchased();
		}
	}

	@Override
	public void load() 
	{
		// This is the back action: it replaces this page with a new main menu at once.
		game.setPage(new MainMenuScreen(game, false), false);
	}

	@Override
	public void render(float deltaTime) 
	{	
		Renderer r = game.getRenderer();
		r.setBackground(Color.BLACK);
		
		Sized i = Assets.LogoImage;
		r.drawTexture(i, screenWidth / 2 - i.getWidth() / 2, 20);
		
		i = Assets.SubscriptionImage;
		r.drawTexture(i, screenWidth / 2 - i.getWidth() / 2, 140);

		// Monthly is checked first, so if both plans are active the monthly message is shown.
		if(SubscriptionBilling.isActive(SubscriptionBilling.MONTHLY))
		{
			i = Assets.AlreadyHaveMonthlyImage;
		}
		else if(SubscriptionBilling.isActive(SubscriptionBilling.YEARLY))
		{
			i = Assets.AlreadyHaveYearlyImage;
		}
		else
		{
			i = Assets.PleaseSubscribeImage;
		}
		r.drawTexture(i, screenWidth / 2 - i.getWidth() / 2, 250);

		drawOffer(r, monthlyX, Assets.MonthlyImage, Assets.ThreePoundImage, Assets.PerMonthImage);
		drawOffer(r, yearlyX, Assets.YearlyImage, Assets.TwentyFivePoundImage, Assets.PerYearImage);

		i = Assets.AddTaxImage;
		r.drawTexture(i, screenWidth / 2 - i.getWidth() / 2, 850);

		i = Assets.RemoveAdsImage;
		r.drawTexture(i, screenWidth / 2 - i.getWidth() / 2, 920);

		i = Assets.ClickBackImage;
		r.drawTexture(i, screenWidth / 2 - i.getWidth() / 2, 1020);
	}

	private void drawOffer(Renderer r, int centreX, Sized plan, Sized price, Sized period)
	{
		r.drawTexture(plan, centreX - plan.getWidth() / 2, 400);
		r.drawTexture(price, centreX - price.getWidth() / 2, 500);
		r.drawTexture(period, centreX - period.getWidth() / 2, 600);
		r.drawTexture(Assets.GooglePlaySubscribeImage, centreX - Assets.GooglePlaySubscribeImage.getWidth() / 2, 720);
	}

	@Override
	public void dispose() {
		
		
	}

	@Override
	public void update(float deltaTime) 
	{
		// Regions are fetched even before the page is shown. Touches made during the fade-in are
		// thrown away rather than handled later.
		List<RegionProvider.Region> eventList = game.getRegionProvider().getRegions();

        if(paused)
		{
			handleTouches(eventList);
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
