/*
 * Checks the host end to end under Robolectric. Launch must end on the main menu with every Sized
 * field of Assets loaded. setPage must mark pages shown at once or after the fade, and taps must
 * arrive as regions in frame coordinates. The settings load must decode a Base64 config or fall
 * back to defaults. TouchPage is a blank page that only collects the regions it is handed on each
 * update.
 */
package com.FenraDor.GhostHuntingKit2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import app.engine.FileStorage;
import app.engine.MediaHost;
import app.engine.RegionProvider.Region;
import app.engine.Screen;
import app.engine.Sized;
import app.main.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HostTest {
    static class TouchPage extends Screen {
        final MediaHost host;
        final List<Region> touches = new ArrayList<>();

        TouchPage(MediaHost host) {
            super(host);
            this.host = host;
        }

        @Override public void load() { }
        /**
         * Collects regions whether or not the page is marked shown, so the test sees every touch.
         */
        @Override public void update(float deltaTime) { touches.addAll(host.getRegionProvider().getRegions()); }
        @Override public void render(float deltaTime) { }
        @Override public void pause() { }
        @Override public void resume() { }
        @Override public void dispose() { }
    }

    @Test
    public void launchEndsOnMainMenuWithEveryTextureLoaded() throws Exception {
        SGK2 activity = Host.launch(true);
        assertTrue(activity.getPage() instanceof MainMenuScreen);
        for (Field field : Assets.class.getFields()) {
            // Only fields declared as Sized are checked; fields of any other type are skipped.
            if (field.getType() == Sized.class) {
                assertNotNull(field.getName(), field.get(null));
            }
        }
    }

    @Test
    public void pageIsShownAtOnceOrAfterItsFadeAndTakesTouchesInFrameCoordinates() {
        SGK2 activity = Host.launch(true);
        TouchPage plain = new TouchPage(activity);
        activity.setPage(plain, false);
        assertTrue(plain.paused);

        TouchPage faded = new TouchPage(activity);
        activity.setPage(faded, true);
        // The fade is still running, so the flag stays false until the 300 ms animation ends; 40
        // frames cover 640 ms.
        assertFalse(faded.paused);
        Host.frames(40);
        assertTrue(faded.paused);

        Host.tap(activity, 300, 900);
        // A tap gives one down region and one up region. The delta of 1 allows for rounding in the
        // coordinate scaling.
        assertEquals(2, faded.touches.size());
        assertEquals(0, faded.touches.get(0).left);
        assertEquals(1, faded.touches.get(1).left);
        assertEquals(300, faded.touches.get(0).top, 1);
        assertEquals(900, faded.touches.get(0).right, 1);
    }

    @Test
    public void loadReadsAnEncodedConfigAndResetsOnOneThatDoesNotDecode() throws Exception {
        SGK2 activity = Host.launch(true);
        File config = new File(FileStorage.settingsDir, FileStorage.configFileName);
        // The test expects load to read 7 as the launch count, then rewrite the file in plain form
        // with the first field raised from 3 to 4.
        Host.write(config, Base64.encodeToString("3**7**0**0**0**".getBytes(), Base64.DEFAULT));
        activity.prefs.load();
        assertEquals(7, activity.prefs.getLaunchCount());
        assertEquals("4**7**0**0**0**", Host.read(config));

        // Text that is not a Base64 config makes load reset: the count becomes 0 and the file is
        // rewritten with default fields.
        Host.write(config, "not a config");
        activity.prefs.load();
        assertEquals(0, activity.prefs.getLaunchCount());
        assertEquals("1**0**0**0**0**", Host.read(config));
    }
}
