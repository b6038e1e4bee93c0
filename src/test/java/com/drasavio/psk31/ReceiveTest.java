/*
 * Runs the whole psk activity through Host.start on RTTY audio. The tests check the receive pane,
 * the window title and the saved preferences after waterfall touches. The title, such as "MARK
 * 600Hz        Space: 770", shows the tuning. Touches in the waterfall's left strip set the
 * squelch; touches elsewhere retune.
 */
package com.drasavio.psk31;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShortWritingAudioTrack.class)
public class ReceiveTest {

    @Test
    public void noisyCallShowsInTheReceivePane() throws Exception {
        // The cq770 recording with noise added; 600 Hz mark and 770 Hz space, per the title
        // asserted below.
        short[] call = Host.withNoise(RttyDecodeTest.wav("cq770"), 10, 1);
        try (ActivityController<psk> app = Host.start(call, true)) {
            psk p = app.get();
            TextView pane = p.findViewById(R.id.TextView1);
            // Waits up to 5 seconds for the title, which shows the activity is up and tuned to 600
            // Hz.
            assertTrue(Host.idleUntil(() -> p.getTitle().toString().startsWith("MARK 600Hz"), 5000));
            // a tap, and the squelch set again in the left strip, leave the marker where it is
            Waterfall waterfall = p.findViewById(R.id.View03);
            float w = waterfall.getWidth();
            float h = waterfall.getHeight();
            long t = SystemClock.uptimeMillis();
            // A tap in the middle (down and up), then a move and up at x = 2, 90% of the height
            // down, inside the left strip.
            waterfall.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w / 2, h / 2, 0));
            waterfall.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, w / 2, h / 2, 0));
            waterfall.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 2, h * 0.9f, 0));
            waterfall.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 2, h * 0.9f, 0));
            // The RTTY text is expected in upper case within 12 seconds.
            assertTrue(Host.idleUntil(() -> pane.getText().toString().contains("CQ CQ DE DL1ABC 599 73"), 12000));
            // The title must be unchanged: still a 600 Hz mark with the 170 Hz shift to 770.
            assertEquals("MARK 600Hz        Space: 770", p.getTitle().toString());
        }
    }

    @Test
    public void touchingTheWaterfallRetunesAndItsLeftStripSetsTheSquelch() {
        try (ActivityController<psk> app = Host.start(new short[0], true)) {
            psk p = app.get();
            Waterfall waterfall = p.findViewById(R.id.View03);
            assertTrue(Host.idleUntil(() -> p.getTitle().toString().startsWith("MARK 600Hz"), 5000));
            int w = waterfall.getWidth();
            int h = waterfall.getHeight();
            long t = SystemClock.uptimeMillis();
            // x at 1000/2500 of the width, expected to retune to 1000 Hz per the title check, so
            // the width spans 2500 Hz; the 170 Hz shift gives Space 1170.
            waterfall.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, w * 1000f / 2500, h / 2f, 0));
            waterfall.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, w * 1000f / 2500, h / 2f, 0));
            assertTrue(Host.idleUntil(() -> p.getTitle().toString().equals("MARK 1000Hz        Space: 1170"), 5000));
            // In the left strip, 75% of the height down; the saved squelch below is "25", that is
            // 100 - 75.
            waterfall.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 2, h * 0.75f, 0));
            // Preferences are checked after pausing the activity.
            app.pause();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(p);
            // The squelch is stored as a string and the frequency as an int.
            assertEquals("25", prefs.getString("SQUELCH", ""));
            assertEquals(1000, prefs.getInt("FREQUENCY", 0));
        }
    }

    @Test
    public void silencePrintsNothing() {
        // Three seconds of zero samples.
        try (ActivityController<psk> app = Host.start(new short[3 * Host.RATE], true)) {
            TextView pane = app.get().findViewById(R.id.TextView1);
            // The wait's result is not checked; the pane is read whether or not the input was used
            // up in time.
            Host.idleUntil(() -> Host.feed.used(), 5000);
            assertEquals("", pane.getText().toString().trim());
        }
    }
}
