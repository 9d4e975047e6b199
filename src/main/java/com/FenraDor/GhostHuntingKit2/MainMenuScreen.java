/*
 * Draws the main menu and drives its start-up sequence from the engine's per-frame update and
 * render calls. update posts LoadStarterRunnable once, advances the permission chain in
 * checkPermissions, and posts an AdDialogRunnable once everything is ready. It also moves the
 * sweep line that drawVisualizer paints, and turns a touch inside a button rectangle into a page
 * switch or a browser intent. checkForUpdates runs after showUpdateDialog, stores the station
 * address in Assets.ServerUrl and sets updateChecked, and only then do permission requests begin.
 * Menu buttons are drawn and hit-tested only when the activity reports all permissions granted.
 */
package com.FenraDor.GhostHuntingKit2;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import app.engine.MediaHost;
import app.engine.RegionProvider;
import app.engine.Renderer;
import app.engine.Screen;
import app.engine.Sized;
import app.main.MainActivity;

public class MainMenuScreen extends Screen {

	/**
	 * The host is cast to MainActivity throughout for permission flags, preferences and starting
	 * intents, so any other host type makes those casts throw.
	 */
	MediaHost game;
	Paint whitePaint;
	Paint textPaint;
	Paint smallTextPaint;
	/**
	 * Created by showUpdateDialog and dismissed unconditionally by checkForUpdates, so the dialog
	 * must be shown before the check runs.
	 */
	private ProgressDialog updateDialog;


	private int screenWidth ;
	private int screenHeight ;
    /**
     * Set by checkPermissions once the mic, write and read steps all report granted; it gates the
     * prompt in update.
     */
    private boolean ready = false;




    /**
     * The visualizer box sits 150 px in from each side (its width is screenWidth minus 300) and is
     * 100 px tall at y 325.
     */
    private int visualizerX;
    private int visualizerY;
    private int visualizerWidth;
    private int visualizerHeight;
    /**
     * waveOffset is the sweep line's x inside the box; waveDirection 0 moves it right and 1 moves
     * it left.
     */
    private int waveOffset = 0;
    private int waveDirection = 0;

    private boolean started = false;
    /**
     * Volatile because checkForUpdates does network reads and so sets this from a thread other
     * than the one update reads it on.
     */
    private volatile boolean updateChecked = false;
    /**
     * Cleared when the prompt is posted, so the prompt is posted at most once per screen instance.
     */
    private boolean navigationPending = true;


	/**
	 * Reads the renderer size once, so all layout values stay fixed for the life of the screen.
	 */
	public MainMenuScreen(MediaHost game) {
		super(game);
		this.game = game;
		whitePaint = new Paint();
		whitePaint.setTextSize(30);
		whitePaint.setTextAlign(Align.LEFT);
		whitePaint.setAntiAlias(true);
		whitePaint.setColor(Color.WHITE);

		textPaint = new Paint();
		textPaint.setTextSize(30);
		textPaint.setTextAlign(Align.CENTER);
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.BLACK);

		smallTextPaint = new Paint();
		smallTextPaint.setTextSize(25);
		smallTextPaint.setTextAlign(Align.CENTER);
		smallTextPaint.setAntiAlias(true);
		smallTextPaint.setColor(Color.BLACK);


		screenWidth = this.game.getRenderer().getWidth();
		screenHeight = this.game.getRenderer().getHeight();

        visualizerX = 150;
        visualizerY = 325;
        visualizerWidth = screenWidth-300;
        visualizerHeight = 100;
	}

	/**
	 * Same setup as the one-argument constructor; passing false marks the starter as already run,
	 * so update never posts it.
	 */
	public MainMenuScreen(MediaHost game, boolean runStarter) {
		super(game);
		this.game = game;
		whitePaint = new Paint();
		whitePaint.setTextSize(30);
		whitePaint.setTextAlign(Align.LEFT);
		whitePaint.setAntiAlias(true);
		whitePaint.setColor(Color.WHITE);

		textPaint = new Paint();
		textPaint.setTextSize(30);
		textPaint.setTextAlign(Align.CENTER);
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.BLACK);

		smallTextPaint = new Paint();
		smallTextPaint.setTextSize(25);
		smallTextPaint.setTextAlign(Align.CENTER);
		smallTextPaint.setAntiAlias(true);
		smallTextPaint.setColor(Color.BLACK);


		screenWidth = this.game.getRenderer().getWidth();
		screenHeight = this.game.getRenderer().getHeight();

        visualizerX = 150;
        visualizerY = 325;
        visualizerWidth = screenWidth-300;
        visualizerHeight = 100;

        // skip the starter runnable when it is not wanted
        if (!runStarter) {
            started = true;
        }
	}

	/**
	 * Reads touch.top as the x coordinate and touch.right as the y coordinate; both bounds are
	 * strict and the far edge drops one more pixel, so with targetX 100 and targetWidth 50 only x
	 * 101 to 148 counts.
	 */
	private boolean isTouchInside(RegionProvider.Region touch, int targetX, int targetY, int targetWidth, int targetHeight) {
		if(touch.top >  targetX &&
				touch.top < targetX + targetWidth-1 &&
				touch.right > targetY &&
				touch.right < targetY + targetHeight-1)
			return true;
		else
			return  false;
	}

	 /**
	  * Reads the whole response body and joins its lines with no separator, so an empty body gives
	  * an empty string; IOException propagates to checkForUpdates.
	  */
	 private String getStationUrl() throws IOException {
		URL site = new URL("http://www.lanternworks.example/getradiostation.php");
		URLConnection tc = site.openConnection();
		BufferedReader in = new BufferedReader(new InputStreamReader(
		tc.getInputStream()));
		String station = "";
		String line;
		while ((line = in.readLine()) != null) {
		   station += line;
		}
		in.close();
		return station;
	}

	@Override
	public void load() {
	}

	@Override
	public void render(float delta) {
		Renderer r = game.getRenderer();
		r.setBackground(Color.BLACK);

		Sized i = Assets.BackgroundImage;
		r.drawTexture(i, 0, 0);

		i = Assets.LogoImage;
		r.drawTexture(i, screenWidth / 2 - i.getWidth() / 2, 20);

		i = Assets.TitleImage;
		r.drawTexture(i, 0, 130);

		i = Assets.SgkImage1;
		r.drawTexture(i, screenWidth / 2 - i.getWidth() / 2, 250);

		// only show main menu if permissions are set
		if (((MainActivity) game).hasAllPermissions()) {
			i = Assets.UseRecorderImage;
			r.drawTexture(i, screenWidth / 2 - i.getWidth() / 2, 500);

			i = Assets.FileManagerImage;
			r.drawTexture(i, screenWidth / 2 - i.getWidth() / 2, 730);

			i = Assets.SubscriptionImage;
			r.drawTexture(i, screenWidth / 2 - i.getWidth() / 2, 850);
		} else {
			// Without all permissions this one image replaces the three menu buttons; touching it
			// calls resetFlags in update.
			i = Assets.NeededPermissionsImage;
			r.drawTexture(i, screenWidth / 2 - i.getWidth() / 2, 620);
		}




		r.drawText("Copyright © 2014 - All Rights Reserved", screenWidth / 2, 970, textPaint);
		r.drawText("Lantern Works (R) - www.lanternworks.example", screenWidth / 2, 1010, textPaint);
		r.drawText("Leading Innovation in ITC Mobile Software", screenWidth / 2, 1050, smallTextPaint);
		
		// The same logo sits in both bottom corners, 148 px from the right edge and 20 px from the
		// left.
		r.drawTexture(Assets.Logo3Image, screenWidth - 148, 1017);
		r.drawTexture(Assets.Logo3Image, 20, 1017);
		
		// These x offsets from centre match the 77 by 77 hit boxes tested in update.
		r.drawTexture(Assets.FacebookImage, screenWidth / 2 - 225, 1070);
		r.drawTexture(Assets.TwitterImage, screenWidth / 2 - 100, 1070);
		r.drawTexture(Assets.WebImage, screenWidth / 2 + 25, 1070);
		r.drawTexture(Assets.YoutubeImage, screenWidth / 2 + 150, 1070);

        drawVisualizer(r);

		try {
			// Each frame pauses 2 ms; an interrupt only prints its trace and the frame still ends
			// normally.
			Thread.sleep(2);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

    /**
     * Paints a filled box, a dark green grid on a 20 px pitch and a bright green line at
     * waveOffset; each line call passes equal x ends for verticals or equal y ends for
     * horizontals.
     */
    public void drawVisualizer(Renderer r) {

        r.fillRect(visualizerX,  visualizerY, visualizerWidth, visualizerHeight);

        // vertical lines
        for (int x = 1; x < visualizerWidth/20; x++) {
            // With screenWidth 1080 the box is 780 wide and 780/20 is 39, so x runs 1 to 38 and
            // lines fall 20 to 760 px in, leaving both edges to the fill.
            r.drawRoundRect(visualizerX + (x * 20),  visualizerY + 2, visualizerX + (x * 20),  visualizerY + visualizerHeight - 2, Color.rgb(0, 80, 0));
        }


        // horizontal lines
        for (int y = 1; y < 5; y++) {
            // y 1 to 4 places rows at 20, 40, 60 and 80 inside the 100 px height.
            r.drawRoundRect(visualizerX + 2, visualizerY + (y * 20), visualizerX + visualizerWidth-2, visualizerY + (y * 20), Color.rgb(0, 80, 0));
        }

        // The 2 px inset plus waveOffset, which update caps at width minus 4, keeps the sweep line
        // inside the box; it spans y 4 to height minus 5.
        r.drawRoundRect(visualizerX + 2 + waveOffset, visualizerY + 4, visualizerX + 2 + waveOffset, visualizerY + visualizerHeight - 5, Color.GREEN);


    }




    @Override
	public void dispose() {
	}

	/**
	 * Steps run in a fixed order: one-time starter post, permission step, optional prompt, sweep
	 * animation, then touches. Any exception is printed and the rest of the frame is skipped.
	 */
	@Override
	public void update(float delta) {
		try
		{
			if (!started) {
				// Set before posting, so the starter is posted only once even though it runs later
				// on the UI thread.
				started = true;
				((MainActivity) game).runOnUiThread(new LoadStarterRunnable(this));
			}

			checkPermissions();



			List<RegionProvider.Region> eventList = game.getRegionProvider().getRegions();

			if (ready && navigationPending) {
				// Posts only after ready, only while the prompt is not disabled, and only when the
				// launch or time threshold is reached.
				if (!((MainActivity) game).prefs.isPromptDisabled() && (((MainActivity) game).prefs.isLaunchThresholdReached() || ((MainActivity) game).prefs.isTimeThresholdReached()) ) {
					navigationPending = false;
					// A handler on the main looper makes the dialog task run on the UI thread.
					final Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new AdDialogRunnable(this));
				}
			}



            // The line moves 6 px per update and bounces. With width 780, an offset of 774 becomes
            // 780, which passes 776, so it is clamped to 776 and turns left. Going left, it stops
            // at 0 and turns right.
            if (waveDirection == 0) {
				waveOffset = waveOffset + 6;
				if (waveOffset > visualizerWidth - 4) {
					waveDirection = 1;
                    waveOffset = visualizerWidth - 4;
				}
			} else {
				waveOffset = waveOffset - 6;
				if (waveOffset < 0) {
					waveDirection = 0;
                    waveOffset = 0;
				}
			}

			// Each button hit returns at once, so later events in the same list are dropped.
			int len = eventList.size();

			for (int i = 0; i < len; i++) {
				RegionProvider.Region event = eventList.get(i);

				if (event.left == 1) { // touch event
					// The recorder box uses a fixed 180 px height from y 500 instead of the image
					// height; when a rating is due, the tap opens RatingScreen instead.
					if (((MainActivity) game).hasAllPermissions() && isTouchInside(event, screenWidth / 2 - Assets.UseRecorderImage.getWidth() / 2,
							500, Assets.UseRecorderImage.getWidth(), 180)) {

						if (Assets.ratingDue) {
							game.setPage(new RatingScreen(game), false);
						} else {
							game.setPage(new EvpRecordScreen(game), true);
						}
						return;
					}

					if (!((MainActivity) game).hasAllPermissions() && isTouchInside(event, screenWidth / 2 - Assets.NeededPermissionsImage.getWidth() / 2,
							620, Assets.NeededPermissionsImage.getWidth(), Assets.NeededPermissionsImage.getHeight())){
						((MainActivity) game).resetFlags();
						return;
					}

					// The file manager box starts at y 720 and is 80 px tall while its image is
					// drawn at 730; this check does not depend on permissions.
					if (isTouchInside(event, screenWidth / 2 - Assets.FileManagerImage.getWidth() / 2,
							720, Assets.FileManagerImage.getWidth(), 80)) {
						game.setPage(new RecordingListScene(game), false);
						return;
					}

					// The subscription box covers y 831 to 908 while its image is drawn at 850.
					if (isTouchInside(event, screenWidth / 2 - Assets.SubscriptionImage.getWidth() / 2,
							830, Assets.SubscriptionImage.getWidth(), 80)) {
						game.setPage(new SubscriptionScreen(game), false);
						return;
					}

					// Each social box opens its page in whatever app handles ACTION_VIEW for the
					// link.
					if (isTouchInside(event, screenWidth / 2 - 225, 1070, 77, 77)) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/LanternWorks"));
						((MainActivity)game).startActivity(intent);
						return;

					}

					if (isTouchInside(event, screenWidth / 2 - 100, 1070, 77, 77)) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.twitter.com/LanternWorks"));
						((MainActivity)game).startActivity(intent);
						return;
					}

					if (isTouchInside(event, screenWidth / 2 + 150, 1070, 77, 77)) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/LanternWorks"));
						((MainActivity)game).startActivity(intent);
						return;
					}

					if (isTouchInside(event, screenWidth / 2 + 25, 1070, 77, 77)) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.lanternworks.example"));
						((MainActivity)game).startActivity(intent);
						return;
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Advances the permission chain only after updateChecked is set: microphone first, then
	 * storage write, then storage read, with internet asked once the mic is ready. Each pending
	 * flag is cleared before its request, so a step issues at most one system request. A
	 * permission that is already granted sets its granted and ready flags directly.
	 */
	private void checkPermissions() {

		if (updateChecked) {

			if (((MainActivity) game).micRequestPending) {
				((MainActivity) game).micRequestPending = false;
				if (ContextCompat.checkSelfPermission((MainActivity) this.game, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
					// Request code 2 identifies the microphone request when the result returns to
					// the activity; write, read and internet use 1, 0 and 3.
					ActivityCompat.requestPermissions((MainActivity) this.game, new String[]{Manifest.permission.RECORD_AUDIO},
							2);
				} else {
					((MainActivity) game).micPermissionGranted = true;
					((MainActivity) game).micReady = true;
				}
			}

			if (((MainActivity) game).micReady) {
				if (((MainActivity) game).storageWriteRequestPending) {
					((MainActivity) game).storageWriteRequestPending = false;
					// Above API 28 no write permission is requested and the step counts as
					// granted; the read step below does the same.
					if (Build.VERSION.SDK_INT > 28) {
						((MainActivity) game).storagePermissionGranted = true;
						((MainActivity) game).writeReady = true;
					} else {
						if (ContextCompat.checkSelfPermission((MainActivity) this.game, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
							ActivityCompat.requestPermissions((MainActivity) this.game, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									1);
						} else {
							((MainActivity) game).storagePermissionGranted = true;
							((MainActivity) game).writeReady = true;
						}
					}
				}

				// The read step waits for writeReady, so the mic, write and read steps finish in
				// order, possibly over several frames.
				if (((MainActivity) game).writeReady) {
					if (((MainActivity) game).readStorageRequestPending) {
						((MainActivity) game).readStorageRequestPending = false;
						if (Build.VERSION.SDK_INT > 28) {
							((MainActivity) game).readPermissionGranted = true;
							((MainActivity) game).readReady = true;
						} else {
							if (ContextCompat.checkSelfPermission((MainActivity) this.game, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
								ActivityCompat.requestPermissions((MainActivity) this.game, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
										0);
							} else {
								((MainActivity) game).readPermissionGranted = true;
								((MainActivity) game).readReady = true;
							}
						}
					}

					if (((MainActivity) game).readReady) {
					}
				}

				// Internet depends only on micReady and is not part of the ready test below.
				if (((MainActivity) game).internetRequestPending) {
					((MainActivity) game).internetRequestPending = false;

					if (ContextCompat.checkSelfPermission((MainActivity) this.game, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions((MainActivity) this.game, new String[]{Manifest.permission.INTERNET},
								3);
					} else {
						((MainActivity) game).internetPermissionGranted = true;
						((MainActivity) game).internetReady = true;
					}
				}
			}
		}

		// hideAdsIfPurchased runs only on the frame where ready first turns true.
		if (((MainActivity) game).micReady && ((MainActivity) game).writeReady && ((MainActivity) game).readReady &&
				((MainActivity) game).micPermissionGranted && ((MainActivity) game).readPermissionGranted &&
				((MainActivity) game).storagePermissionGranted )
		{
			if (!ready) {
				((MainActivity) game).hideAdsIfPurchased();
			}
			ready = true;
		}
	}


	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}



	/**
	 * Does blocking network reads, so it must run off the UI thread. updateServerReachable starts
	 * true and drops to false on any exception, which leaves Assets.ServerUrl unchanged. On
	 * success or failure it ends by setting updateChecked, which starts the permission chain.
	 */
	public void checkForUpdates()
	{
		try {
			((MainActivity) game).updateServerReachable = true;

			URL url;
			BufferedReader dis = null;
			String vers = "";
			url = new URL("http://www.lanternworks.example/");
			dis = new BufferedReader(new InputStreamReader(url.openStream()));
			String line = "";
			// Only the first line of this response is read.
			if ((line = dis.readLine()) != null) {
				vers = vers + line;
			}
			dis.close();
			Assets.ServerUrl = getStationUrl();
			// A body of fail, in any letter case, switches ServerUrl to a fixed fallback address.
			if(Assets.ServerUrl.equalsIgnoreCase("fail"))
			{
				Assets.ServerUrl = "http://203.0.113.10:8347";

			}
		}
		catch(Exception e)
		{
			((MainActivity) game).updateServerReachable = false;
		}

		updateDialog.dismiss();
		updateChecked = true;
	}

	/**
	 * Must run on the UI thread before checkForUpdates; the dialog is not cancelable, so it stays
	 * until that method dismisses it.
	 */
	public void showUpdateDialog()
	{
		updateDialog = new ProgressDialog(((MainActivity) game));
		updateDialog.setTitle("Checking For Updates");
		updateDialog.setMessage("Please wait...");
		updateDialog.setCancelable(false);
		updateDialog.show();
	}
}
