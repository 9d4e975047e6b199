/*
 * Loading screen that does all of its work in update. It fills the static fields of Assets with
 * textures read through the engine's renderer, every one as RGB565, sets Assets.ServerUrl, and
 * then hands over to a new MainMenuScreen. The lifecycle and draw methods are empty, so this
 * screen draws nothing and releases nothing, and the textures stay in Assets after it is replaced.
 * Because the page change comes last, the menu screen is built only after every Assets field has
 * been assigned.
 */
package com.FenraDor.GhostHuntingKit2;

import app.engine.MediaHost;
import app.engine.Renderer;
import app.engine.Renderer.PixelFormat;
import app.engine.Screen;

public class AssetLoadScene extends Screen {

	/**
	 * Kept beside the copy passed to the superclass because update needs both the renderer and
	 * setPage from it.
	 */
	private MediaHost engine;

	public AssetLoadScene(MediaHost engine)
	{
		super(engine);
		this.engine = engine;
	}

	/**
	 * Empty because all work happens in update, and the loaded textures are kept in Assets rather
	 * than in this screen.
	 */
	@Override
	public void load() 
	{
	}

	@Override
	public void pause() 
	{
	}

	/**
	 * Nothing is drawn while the textures load.
	 */
	@Override
	public void render(float deltaTime) 
	{
	}

	@Override
	public void resume() 
	{
	}

	@Override
	public void dispose() 
	{		
	}

	/**
	 * Runs the whole load in one call with no progress state. Each assignment overwrites its
	 * field, so a second call would load every texture again before switching page.
	 */
	@Override
	public void update(float deltaTime) 
	{
		// Fetched once and reused for every load below.
		Renderer renderer = engine.getRenderer();

		// RGB565 is a 16-bit pixel format with no alpha channel; every texture in this method uses
		// it.
		Assets.PlayImage1 = renderer.loadTexture("play1.png", PixelFormat.RGB565);
		Assets.PlayImage2 = renderer.loadTexture("play2.png", PixelFormat.RGB565);
		Assets.StopImage1 = renderer.loadTexture("stop1.png", PixelFormat.RGB565);
		Assets.StopImage2 = renderer.loadTexture("stop2.png", PixelFormat.RGB565);
		Assets.StopImage3 = renderer.loadTexture("stop3.png", PixelFormat.RGB565);
		Assets.RecordImage1 = renderer.loadTexture("record1.png", PixelFormat.RGB565);
		Assets.RecordImage2 = renderer.loadTexture("record2.png", PixelFormat.RGB565);
		Assets.AnalyseImage1 = renderer.loadTexture("analyse1.png", PixelFormat.RGB565);
		Assets.AnalyseImage2 = renderer.loadTexture("analyse2.png", PixelFormat.RGB565);

		// Digits are loaded 1 to 9 and then 0. Each file goes to the field of the same digit, so
		// the order carries no meaning.
		Assets.Digit1Image = renderer.loadTexture("1.png", PixelFormat.RGB565);
		Assets.Digit2Image = renderer.loadTexture("2.png", PixelFormat.RGB565);
		Assets.Digit3Image = renderer.loadTexture("3.png", PixelFormat.RGB565);
		Assets.Digit4Image = renderer.loadTexture("4.png", PixelFormat.RGB565);
		Assets.Digit5Image = renderer.loadTexture("5.png", PixelFormat.RGB565);
		Assets.Digit6Image = renderer.loadTexture("6.png", PixelFormat.RGB565);
		Assets.Digit7Image = renderer.loadTexture("7.png", PixelFormat.RGB565);
		Assets.Digit8Image = renderer.loadTexture("8.png", PixelFormat.RGB565);
		Assets.Digit9Image = renderer.loadTexture("9.png", PixelFormat.RGB565);
		Assets.Digit0Image = renderer.loadTexture("0.png", PixelFormat.RGB565);
		Assets.BlankImage = renderer.loadTexture("blank.png", PixelFormat.RGB565);

		Assets.LogoImage = renderer.loadTexture("logo.png", PixelFormat.RGB565);
		Assets.Logo3Image = renderer.loadTexture("logo3.png", PixelFormat.RGB565);
		Assets.Logo300Image = renderer.loadTexture("300logo.png", PixelFormat.RGB565);
		Assets.UseRecorderImage = renderer.loadTexture("userecorder.png", PixelFormat.RGB565);
		Assets.TitleImage = renderer.loadTexture("title.png", PixelFormat.RGB565);
		Assets.TitleImage2 = renderer.loadTexture("title2.png", PixelFormat.RGB565);
		Assets.SgkImage1 = renderer.loadTexture("sgk1.png", PixelFormat.RGB565);
		Assets.FileManagerImage = renderer.loadTexture("filemanager.png", PixelFormat.RGB565);

		Assets.KnobImage = renderer.loadTexture("knob.png", PixelFormat.RGB565);
		Assets.PitchImage = renderer.loadTexture("pitch.png", PixelFormat.RGB565);
		Assets.SpeedImage = renderer.loadTexture("speed.png", PixelFormat.RGB565);
		Assets.AndroidVersionMessageImage = renderer.loadTexture("androidversionmessage.png", PixelFormat.RGB565);

		Assets.SweepLogoImage = renderer.loadTexture("sweeplogo.png", PixelFormat.RGB565);
		Assets.SpectrumGraphImage = renderer.loadTexture("spectrumgraph.png", PixelFormat.RGB565);
		Assets.WaveformImage = renderer.loadTexture("waveform.png", PixelFormat.RGB565);

		Assets.EmfDetectorImage = renderer.loadTexture("emfdetector.png", PixelFormat.RGB565);
		Assets.SpiritBoxImage = renderer.loadTexture("spiritbox.png", PixelFormat.RGB565);
		Assets.EvpRecorderImage = renderer.loadTexture("evprecorder.png", PixelFormat.RGB565);
		Assets.BackgroundImage = renderer.loadTexture("background.png", PixelFormat.RGB565);
		// KnobAltImage reads the same knob.png as KnobImage, which gives two separate textures of
		// one file.
		Assets.KnobAltImage = renderer.loadTexture("knob.png", PixelFormat.RGB565);

		Assets.ResetImage1 = renderer.loadTexture("reset1.png", PixelFormat.RGB565);
		Assets.ResetImage2 = renderer.loadTexture("reset2.png", PixelFormat.RGB565);
		Assets.FinishImage1 = renderer.loadTexture("finish1.png", PixelFormat.RGB565);
		Assets.FinishImage2 = renderer.loadTexture("finish2.png", PixelFormat.RGB565);
		Assets.FacebookImage = renderer.loadTexture("facebook.png", PixelFormat.RGB565);
		Assets.TwitterImage = renderer.loadTexture("twitter.png", PixelFormat.RGB565);
		Assets.WebImage = renderer.loadTexture("web.png", PixelFormat.RGB565);
		Assets.YoutubeImage = renderer.loadTexture("youtube.png", PixelFormat.RGB565);

		Assets.AmazonAppImage = renderer.loadTexture("amazonappimage.png", PixelFormat.RGB565);
		Assets.GoogleAppImage = renderer.loadTexture("googleappimage.png", PixelFormat.RGB565);
		Assets.RateAppImage = renderer.loadTexture("rateapp.png", PixelFormat.RGB565);
		Assets.RemindMeLaterImage = renderer.loadTexture("remindmelater.png", PixelFormat.RGB565);
		Assets.DontShowAgainImage = renderer.loadTexture("dontshowagain.png", PixelFormat.RGB565);

		Assets.DownloadSoundBankImage = renderer.loadTexture("downloadsoundbank.png", PixelFormat.RGB565);
		Assets.WatchVideoImage = renderer.loadTexture("watchvideo.png", PixelFormat.RGB565);
		Assets.MaybeLaterImage = renderer.loadTexture("maybelater.png", PixelFormat.RGB565);

		// Pairs ending in 1 and 2 are the normal and pressed looks. RecordingListScene draws the 2
		// image when the matching pressed flag is set.
		Assets.FirstImage1 = renderer.loadTexture("first1.png", PixelFormat.RGB565);
		Assets.FirstImage2 = renderer.loadTexture("first2.png", PixelFormat.RGB565);
		Assets.LastImage1 = renderer.loadTexture("last1.png", PixelFormat.RGB565);
		Assets.LastImage2 = renderer.loadTexture("last2.png", PixelFormat.RGB565);
		Assets.NextImage1 = renderer.loadTexture("next1.png", PixelFormat.RGB565);
		Assets.NextImage2 = renderer.loadTexture("next2.png", PixelFormat.RGB565);
		Assets.PreviousImage1 = renderer.loadTexture("previous1.png", PixelFormat.RGB565);
		Assets.PreviousImage2 = renderer.loadTexture("previous2.png", PixelFormat.RGB565);

		Assets.SubscriptionImage = renderer.loadTexture("subscription.png", PixelFormat.RGB565);
		Assets.MonthlyImage = renderer.loadTexture("monthly.png", PixelFormat.RGB565);
		Assets.YearlyImage = renderer.loadTexture("yearly.png", PixelFormat.RGB565);

		Assets.ThreePoundImage = renderer.loadTexture("3pound.png", PixelFormat.RGB565);
		Assets.TwentyFivePoundImage = renderer.loadTexture("25pound.png", PixelFormat.RGB565);
		Assets.GooglePlaySubscribeImage = renderer.loadTexture("googleplaysubscribe.png", PixelFormat.RGB565);
		Assets.AddTaxImage = renderer.loadTexture("addtax.png", PixelFormat.RGB565);
		Assets.PleaseSubscribeImage = renderer.loadTexture("pleasesubscribe.png", PixelFormat.RGB565);
		Assets.AlreadyHaveMonthlyImage = renderer.loadTexture("alreadyhavemonthly.png", PixelFormat.RGB565);
		Assets.AlreadyHaveYearlyImage = renderer.loadTexture("alreadyhaveyearly.png", PixelFormat.RGB565);
		Assets.PerMonthImage = renderer.loadTexture("permonth.png", PixelFormat.RGB565);
		Assets.PerYearImage = renderer.loadTexture("peryear.png", PixelFormat.RGB565);

		Assets.DownloadImage = renderer.loadTexture("download.png", PixelFormat.RGB565);
		Assets.RemoveAdsImage = renderer.loadTexture("removeads.png", PixelFormat.RGB565);

		Assets.ClickBackImage = renderer.loadTexture("clickback.png", PixelFormat.RGB565);

		// Assets.ServerUrl stays empty until this line runs. PlayerPrepareThread passes it to
		// RadioStationPlayer, so that thread must start after loading.
		Assets.ServerUrl = "http://203.0.113.10:8347";

		Assets.NeededPermissionsImage = renderer.loadTexture("neededpermissions.png", PixelFormat.RGB565);

		// Must stay last. MainMenuScreen and the screens opened from it read these fields, and any
		// texture loaded after this call would still be null while the menu is built.
		engine.setPage(new MainMenuScreen(engine), false);
	}
}
