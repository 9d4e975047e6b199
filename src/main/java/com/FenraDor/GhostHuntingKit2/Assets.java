/*
 * Static holder for the textures and settings that screens share. AssetLoadScene assigns the Sized
 * fields and ServerUrl, and screens such as RecordingListScene read them directly with no
 * accessors or null checks. Every Sized field stays null until AssetLoadScene.update has run, so a
 * screen that reads one earlier gets null. Because the fields are static, every screen sees the
 * same instances, and reassigning a field affects all later reads.
 */
package com.FenraDor.GhostHuntingKit2;

import app.engine.Sized;

public class Assets
{
	/**
	 * Each pair ending in 1 and 2 holds the normal and pressed images. RecordingListScene also
	 * takes the layout widths for all four paging buttons from FirstImage1.
	 */
	public static Sized FirstImage1;
	public static Sized FirstImage2;
	public static Sized LastImage1;
	public static Sized LastImage2;
	public static Sized NextImage1;
	public static Sized NextImage2;
	public static Sized PreviousImage1;
	public static Sized PreviousImage2;
	public static Sized Digit1Image;
	public static Sized Digit2Image;
	public static Sized Digit3Image;
	public static Sized Digit4Image;
	public static Sized Digit5Image;
	public static Sized Digit6Image;
	public static Sized Digit7Image;
	public static Sized Digit8Image;
	public static Sized Digit9Image;
	public static Sized Digit0Image;
	public static Sized BlankImage;
	public static Sized StopImage1;
	public static Sized StopImage2;
	public static Sized StopImage3;
	public static Sized PlayImage1;
	public static Sized PlayImage2;
	public static Sized RecordImage1;
	public static Sized RecordImage2;
	public static Sized AnalyseImage1;
	public static Sized AnalyseImage2;
	public static Sized FinishImage1;
	public static Sized FinishImage2;
	public static Sized ResetImage1;
	public static Sized ResetImage2;
	public static Sized LogoImage;
	public static Sized BackgroundImage;
	public static Sized TitleImage;
	public static Sized SgkImage1;
	public static Sized EmfDetectorImage;
	public static Sized EvpRecorderImage;
	public static Sized SpiritBoxImage;
	public static Sized KnobImage;
	/**
	 * Loaded from the same file as KnobImage, but as a separate texture.
	 */
	public static Sized KnobAltImage;
	public static Sized SpectrumGraphImage;
	public static Sized WaveformImage;
	public static Sized Logo300Image;
	public static Sized Logo3Image;
	public static Sized SweepLogoImage;
	public static Sized YoutubeImage;
	public static Sized TwitterImage;
	public static Sized FacebookImage;
	public static Sized WebImage;
	public static Sized DownloadSoundBankImage;
	public static Sized WatchVideoImage;
	public static Sized MaybeLaterImage;
	public static Sized AmazonAppImage;
	public static Sized GoogleAppImage;
	public static Sized RateAppImage;
	public static Sized RemindMeLaterImage;
	public static Sized DontShowAgainImage;
	public static Sized AndroidVersionMessageImage;
	public static Sized SubscriptionImage;
	public static Sized FileManagerImage;
	public static Sized MonthlyImage;
	public static Sized YearlyImage;
	public static Sized ThreePoundImage;
	public static Sized TwentyFivePoundImage;
	public static Sized GooglePlaySubscribeImage;
	public static Sized AddTaxImage;
	public static Sized PleaseSubscribeImage;
	public static Sized AlreadyHaveMonthlyImage;
	public static Sized AlreadyHaveYearlyImage;
	public static Sized PerMonthImage;
	public static Sized PerYearImage;
	public static Sized RemoveAdsImage;
	public static Sized UseRecorderImage;
	public static Sized ClickBackImage;
	public static Sized NeededPermissionsImage;
	public static Sized DownloadImage;

	/**
	 * Empty until AssetLoadScene sets it. PlayerPrepareThread builds its RadioStationPlayer from
	 * this value.
	 */
	public static String ServerUrl="";
	public static boolean ratingDue=false;
	/**
	 * These three are filled by AssetLoadScene like the fields above.
	 */
	public static Sized PitchImage;
	public static Sized SpeedImage;
	public static Sized TitleImage2;
}
