/*
 * Robolectric tests of the main screen, psk, which Host starts with an empty recording, so the
 * decoder hears only silence, and with the ShortWritingAudioTrack shadow in place. One test checks
 * the receive layout, the title the decoder sets and the options menu. The other checks that the
 * BLUETOOTH preference turns SCO routing and communication mode on while the activity runs, and
 * off again once it pauses.
 */
package com.drasavio.psk31;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import android.content.Context;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShortWritingAudioTrack.class)
public class AppTest {

    @Test
    public void startsReceivingWithWaterfallFieldsAndMenu() {
        try (ActivityController<psk> app = Host.start(new short[0], true)) {
            psk p = app.get();
            assertTrue(p.findViewById(R.id.View03) instanceof Waterfall);
            assertEquals(View.VISIBLE, p.findViewById(R.id.View03).getVisibility());
            assertEquals("Start TX", ((TextView) p.findViewById(R.id.rxtxbutton)).getText().toString());
            // While receiving, the text input is GONE.
            assertEquals(View.GONE, p.findViewById(R.id.textinput).getVisibility());
            // the decoder reads the sound card and reports the marker: the title shows mark and space
            assertTrue(Host.idleUntil(() -> p.getTitle().toString().equals("MARK 600Hz        Space: 770"), 5000));
            Menu menu = new RoboMenu(p);
            assertTrue(p.onCreateOptionsMenu(menu));
            assertEquals("Logbook", menu.findItem(R.id.logbook).getTitle().toString());
            // Eight is the number of items that menuOpensEachScreen clicks: logbook, my info,
            // settings, help, privacy, other, about and exit.
            assertEquals(8, menu.size());
        }
    }

    @Test
    public void bluetoothSettingRoutesTheAudioThroughScoUntilPause() {
        // The preference is committed before Host.start, so the activity already sees it while it
        // starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("BLUETOOTH", true).commit();
        try (ActivityController<psk> app = Host.start(new short[0], true)) {
            AudioManager audio = (AudioManager) app.get().getSystemService(Context.AUDIO_SERVICE);
            assertTrue(audio.isBluetoothScoOn());
            assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
            // Pausing must undo both changes: SCO goes off and the mode returns to normal.
            app.pause();
            assertFalse(audio.isBluetoothScoOn());
            assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        }
    }
}
