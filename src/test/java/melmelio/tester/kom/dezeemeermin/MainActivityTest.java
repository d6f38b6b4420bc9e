/*
 * Robolectric tests for MainActivity, which plays a 45 s story with a media player and changes the
 * picture in an image view on a timed schedule. Each test gets a freshly set-up activity from
 * start(), moves the paused main looper forward with runFor, and reads the current picture through
 * shown(). The tests cover start-up, the picture schedule, tapping, pause and resume, and
 * teardown.
 */
package melmelio.tester.kom.dezeemeermin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.WindowManager;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "melmelio.tester.kom.dezeemeermin")
public class MainActivityTest {
    ActivityController<MainActivity> controller;
    MainActivity a;

    @Before
    public void start() {
        // The host decodes no sound: it is told the story lasts 45 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(45000, 0));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        a = controller.get();
    }

    /**
     * Moves the main looper's clock forward, running every posted task that falls due within ms
     * milliseconds.
     */
    void runFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    Bitmap shown() {
        // The cast requires the image view to hold a BitmapDrawable; any other drawable throws.
        return ((BitmapDrawable) a.imv.getDrawable()).getBitmap();
    }

    @Test
    public void startPlaysStoryWithPrincessAndKeepsScreenOn() {
        runFor(100);
        assertTrue(a.mp.isPlaying());
        assertSame(a.btmprincesje, shown());
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void picturesFollowTheSchedule() {
        Bitmap[] want = {a.btmprincesje, a.btmdolfijn, a.btmzeepaardje, a.btmprincesje, a.btmdolfijn, a.btmprincesje, a.btmplaatje2};
        // Times count from the start, and each step waits only the gap since the previous one, so
        // the second step runs 12100 - 11900 = 200 ms.
        long[] at = {11900, 12100, 15100, 18100, 23000, 34000, 42100};
        for (int i = 0; i < at.length; i++) {
            runFor(at[i] - (i > 0 ? at[i - 1] : 0));
            assertSame("at " + at[i], want[i], shown());
        }
    }

    @Test
    public void tapReplaysOnlyAfterTheStory() {
        runFor(30000);
        a.imv.performClick();
        // A tap mid-story must not restart it, so dtme still shows about 30 s.
        assertTrue(a.dtme >= 29900);
        // 30 s + 16 s = 46 s, past the 45 s story length.
        runFor(16000);
        assertFalse(a.mp.isPlaying());
        a.imv.performClick();
        assertEquals(0, a.dtme);
        assertTrue(a.mp.isPlaying());
        assertEquals(0, a.mp.getCurrentPosition());
        runFor(100);
        assertSame(a.btmprincesje, shown());
    }

    @Test
    public void pauseStopsAndResumeGoesOn() {
        runFor(20000);
        controller.pause();
        assertFalse(a.mp.isPlaying());
        long paused = a.dtme;
        runFor(10000);
        // The story clock does not advance while paused.
        assertEquals(paused, a.dtme);
        controller.resume();
        assertTrue(a.mp.isPlaying());
        // 20 s before the pause plus 3 s after it gives 23 s, the dolphin's slot in the schedule,
        // so paused time is not counted.
        runFor(3000);
        assertSame(a.btmdolfijn, shown());
    }

    @Test
    public void resumeAfterTheStoryStartsOver() {
        runFor(46000);
        controller.pause().resume();
        assertEquals(0, a.dtme);
        assertTrue(a.mp.isPlaying());
    }

    @Test
    public void closeRestoresBrightnessAndReleasesPlayer() {
        WindowManager.LayoutParams dimmed = a.getWindow().getAttributes();
        dimmed.screenBrightness = 0.2f;
        a.getWindow().setAttributes(dimmed);
        controller.pause().stop().destroy();
        // -1 is the window default, meaning no brightness override.
        assertEquals(-1f, a.getWindow().getAttributes().screenBrightness, 0f);
        // END is the player state after release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(a.mp).getState());
    }
}
