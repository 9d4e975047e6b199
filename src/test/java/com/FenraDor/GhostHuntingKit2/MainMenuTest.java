/*
 * Drives the main menu flows through the Host helpers. It covers the update check's station
 * address with a reachable, failing or absent server, and the microphone refusal and second
 * request. It also covers the advert prompt's thresholds and buttons, the subscription page, the
 * rating choices and the social icons. Each case launches a fresh activity, often after writing a
 * config into the app's Settings folder. It then taps at frame coordinates and checks the current
 * page, the stored config, the started intents or the frame-buffer colours.
 */
package com.FenraDor.GhostHuntingKit2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import app.billing.SubscriptionBilling;
import app.main.Host;
import app.update.UpdateServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    private static final String FALLBACK = "http://203.0.113.10:8347";

    private String stationAfterUpdateCheck(String served) throws Exception {
        // null means no server at all; any other text starts a local UpdateServer serving that
        // text.
        UpdateServer server = served == null ? null : new UpdateServer(served);
        if (server != null) {
            server.useAsProxy();
        }
        try {
            SGK2 activity = Host.launch(true);
            Host.waitForUpdateCheck(activity);
            // The reachable flag must be true exactly when a server was started. With the "fail"
            // text the server is reachable, yet the station stays at the fallback.
            assertEquals(server != null, activity.updateServerReachable);
            return Assets.ServerUrl;
        } finally {
            // The proxy properties are cleared and the server is stopped, so the next call in the
            // same test starts without either.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            if (server != null) {
                server.stop();
            }
        }
    }

    @Test
    public void updateCheckTakesTheServedStationAndKeepsTheFallbackOtherwise() throws Exception {
        assertEquals("http://127.0.0.1:9000/stream", stationAfterUpdateCheck("http://127.0.0.1:9000/stream"));
        assertEquals(FALLBACK, stationAfterUpdateCheck("fail"));
        assertEquals(FALLBACK, stationAfterUpdateCheck(null));
    }

    @Test
    public void refusedMicrophoneShowsTheNeededPermissionsImageAndATapAsksAgain() {
        SGK2 activity = Host.launch(true);
        Host.waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        // Answers the first microphone request with a refusal under request code 2, so no flag
        // changes.
        activity.onRequestPermissionsResult(2, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {PackageManager.PERMISSION_DENIED});
        Host.frames(3);
        Bitmap frame = Host.frameBuffer(activity);
        // After a refusal, the pixel at (200, 630) must be close to the dark red of the
        // needed-permissions image.
        assertTrue(Host.near(0xB71C1C, frame.getPixel(200, 630)));

        Host.tap(activity, 540, 720);
        // The tap at (540, 720) must issue a new request; assertNotSame compares the request
        // objects.
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
        Host.allowMic(activity);
        Host.frames(3);
        assertTrue(activity.hasAllPermissions());
        // With all three permissions granted, the pixels at x 300 and y 510, 740 and 860 must show
        // green, blue and yellow.
        assertTrue(Host.near(0x2E7D32, frame.getPixel(300, 510)));
        assertTrue(Host.near(0x1565C0, frame.getPixel(300, 740)));
        assertTrue(Host.near(0xF9A825, frame.getPixel(300, 860)));
    }

    private static void writeConfig(String config) throws Exception {
        Host.write(new File(Host.storage("Settings"), "config.ini"), config);
    }

    /**
     * Holds the latest launched activity, so the button test can read its prefs and page after
     * advertPrompt returns.
     */
    private SGK2 activity;

    private AlertDialog advertPrompt(String config, long installedDaysAgo) throws Exception {
        writeConfig(config);
        // The dialog shown before this launch is remembered, so a dialog left by an earlier launch
        // in the same test is not taken for the prompt.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        activity = Host.launch(true);
        String name = activity.getPackageName();
        // Moves the install time back by whole days; for example, 3 days is 259200000 ms. This
        // happens before waiting for the update check.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(name).firstInstallTime = System.currentTimeMillis() - installedDaysAgo * 24 * 60 * 60 * 1000;
        Host.waitForUpdateCheck(activity);
        Host.allowMic(activity);
        Host.frames(5);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only a new, showing dialog with exactly this title counts; anything else returns null.
        boolean prompt = dialog != before && dialog.isShowing() && "Fed up of Adverts?".equals(shadowOf(dialog).getTitle().toString());
        return prompt ? dialog : null;
    }

    @Test
    public void advertPromptAppearsPastEitherThresholdAndNotOnceDisabledOrBought() throws Exception {
        // With the second config field 0 and an install from today there is no prompt. A second
        // field of 4, or an install 3 days old, brings the prompt up.
        assertEquals(null, advertPrompt("1**0**0**0**0**", 0));
        assertTrue(advertPrompt("1**4**0**0**0**", 0) != null);
        assertTrue(advertPrompt("1**0**0**0**0**", 3) != null);
        assertEquals(null, advertPrompt("1**9**1**0**1**", 5));
        // The plan is reset in finally, so later tests start with no active plan even if this
        // assertion fails.
        SubscriptionBilling.setActiveForTest(SubscriptionBilling.YEARLY, true);
        try {
            assertEquals(null, advertPrompt("1**9**0**0**0**", 5));
        } finally {
            SubscriptionBilling.setActiveForTest(SubscriptionBilling.YEARLY, false);
        }
    }

    @Test
    public void advertPromptButtonsOpenSubscriptionCloseOrStopItForGood() throws Exception {
        AlertDialog dialog = advertPrompt("1**9**0**0**0**", 0);
        // Negative must close the dialog, neutral must store the prompt as disabled, and positive
        // must open the subscription page.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.frames(1);
        assertFalse(dialog.isShowing());

        dialog = advertPrompt("1**9**0**0**0**", 0);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Host.frames(1);
        assertTrue(activity.prefs.isPromptDisabled());

        dialog = advertPrompt("1**9**0**0**0**", 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.frames(1);
        assertTrue(activity.getPage() instanceof SubscriptionScreen);
    }

    @Test
    public void subscribingThroughTheBillingStandInUnlocksNothingAndBackReturns() {
        SGK2 activity = Host.ready();
        // (540, 870) on the menu opens the subscription page. Then (270, 770) and (810, 770) land
        // inside the monthly and yearly subscribe images, whose tops are at y 720.
        Host.tap(activity, 540, 870);
        assertTrue(activity.getPage() instanceof SubscriptionScreen);
        Host.tap(activity, 270, 770);
        Host.tap(activity, 810, 770);
        // Neither plan becomes active, so hideAdsIfPurchased never runs and the prompt stays
        // enabled.
        assertFalse(SubscriptionBilling.isActive(SubscriptionBilling.MONTHLY));
        assertFalse(SubscriptionBilling.isActive(SubscriptionBilling.YEARLY));
        assertFalse(activity.prefs.isPromptDisabled());
        assertTrue(Host.near(0x4E342E, Host.frameBuffer(activity).getPixel(150, 260)));
        // Back runs the page's load, which puts a new main menu in its place.
        activity.onBackPressed();
        assertTrue(activity.getPage() instanceof MainMenuScreen);
    }

    private void rate(int y, String state, String store) throws Exception {
        // The config is written before launch, so the menu starts with the first field at 11.
        writeConfig("11**0**0**0**0**");
        SGK2 activity = Host.ready();
        Host.tap(activity, 540, 580);
        assertTrue(activity.getPage() instanceof RatingScreen);
        Host.tap(activity, 540, y);
        assertTrue(activity.getPage() instanceof EvpRecordScreen);
        assertTrue(Host.read(new File(Host.storage("Settings"), "config.ini")).startsWith(state));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity gives null when nothing was started, and that compares equal to
        // an expected null.
        assertEquals(store, intent == null ? null : intent.getDataString());
    }

    @Test
    public void ratingChoicesDisableOrRestartTheCountAndGoOnToTheRecorder() throws Exception {
        // Two choices store -1 and open a store page. The choice at 960 stores 0 and starts
        // nothing, and the one at 1110 stores -1 and starts nothing.
        rate(575, "-1**", "https://play.google.com/store/apps/details?id=com.lanternworks.huntingkit");
        rate(775, "-1**", "https://www.amazon.com/gp/mas/dl/android?p=com.lanternworks.huntingkit");
        rate(960, "0**", null);
        rate(1110, "-1**", null);
    }

    @Test
    public void socialIconsStartTheirBrowserIntents() {
        SGK2 activity = Host.ready();
        // Four icons 125 px apart on the row at y 1108, each expected to start a view intent for
        // its own address.
        int[] xs = {353, 478, 603, 728};
        String[] addresses = {"http://www.facebook.com/LanternWorks", "http://www.twitter.com/LanternWorks", "http://www.lanternworks.example", "http://www.youtube.com/LanternWorks"};
        for (int i = 0; i < xs.length; i++) {
            Host.tap(activity, xs[i], 1108);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(addresses[i], intent.getDataString());
        }
    }
}
