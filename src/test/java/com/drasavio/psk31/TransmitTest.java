/*
 * Drives transmitting through the psk main screen and checks the text input, the receive pane, the
 * log and the played audio. The first test turns on the RYRY preference, types into the input
 * while transmitting, and checks the echo, the blue span and two decodes of the played samples
 * taken after the app is closed. The second test runs a stored macro whose tags start and stop
 * transmitting, erase text, fill in the callsign and log the QSO. It then checks that receiving
 * reads the sound card again.
 */
package com.drasavio.psk31;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShortWritingAudioTrack.class)
public class TransmitTest {

    @Test
    public void typedTextIsSentEchoedAndColouredAfterRyry() throws Exception {
        // The preference is written before Host.start, so the activity reads it on start.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("RYRY", true).commit();
        try (ActivityController<psk> app = Host.start(new short[0], true)) {
            psk p = app.get();
            TextView pane = p.findViewById(R.id.TextView1);
            EditText input = p.findViewById(R.id.textinput);
            TextView trx = p.findViewById(R.id.rxtxbutton);
            // Starts transmitting; the button label changes to "Stop TX".
            trx.performClick();
            assertEquals("Stop TX", trx.getText().toString());
            for (char c : "cq de dl1abc 599".toCharArray()) {
                input.append(String.valueOf(c));
            }
            // The input gets "RYRY RYRY " put in front, and the typed text comes out in upper
            // case.
            assertEquals("RYRY RYRY CQ DE DL1ABC 599", input.getText().toString());
            assertTrue(Host.idleUntil(() -> pane.getText().toString().contains("RYRY RYRY CQ DE DL1ABC 599"), 10000));
            Spanned sent = input.getText();
            ForegroundColorSpan[] blue = sent.getSpans(0, sent.length(), ForegroundColorSpan.class);
            assertEquals(Color.BLUE, blue[blue.length - 1].getForegroundColor());
            // The last blue span ends at 26, the full length of "RYRY RYRY CQ DE DL1ABC 599", so
            // the whole text is marked as sent.
            assertEquals(26, sent.getSpanEnd(blue[blue.length - 1]));
            trx.performClick();
            // A second click stops; the label returns within 5 seconds.
            assertTrue(Host.idleUntil(() -> trx.getText().toString().equals("Start TX"), 5000));
        }
        short[] played = Host.playedSamples();
        // contains allows other characters around the text in minimodem's output.
        assertTrue(Host.minimodem(played, 600, 770).contains("RYRY RYRY CQ DE DL1ABC 599"));
        // after the app is closed, so that its own decoder reads nothing of the sound card
        assertEquals("RYRY RYRY CQ DE DL1ABC 599", RttyDecodeTest.decode(played, 10, false, 100, 0));
    }

    @Test
    public void macroTagsEraseLogAndStop() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("TEXT9", "<START>RYRY<ERASE>DE <MY:CALLSIGN><TOLOG><STOP>").putString("M_CALL", "DL1ABC")
                .putString("T_CALL", "DK2XY").commit();
        try (ActivityController<psk> app = Host.start(new short[0], true)) {
            psk p = app.get();
            TextView pane = p.findViewById(R.id.TextView1);
            TextView trx = p.findViewById(R.id.rxtxbutton);
            // The ninth macro button runs TEXT9; its <START> turns transmitting on at once.
            p.findViewById(R.id.m9).performClick();
            assertEquals("Stop TX", trx.getText().toString());
            // <STOP> ends transmitting without a click.
            assertTrue(Host.idleUntil(() -> trx.getText().toString().equals("Start TX"), 10000));
            // <ERASE> removes the RYRY already sent, so the pane shows only "DE DL1ABC".
            assertEquals("DE DL1ABC", pane.getText().toString().trim());
            Cursor logged = new dbHelper(p).getLog(0, "");
            assertTrue(logged.moveToFirst());
            // The first log row holds DK2XY in column 1.
            assertEquals("DK2XY", logged.getString(1));
            // receiving again: the decoder hands the sound card's blocks to the waterfall
            int read = Host.feed.pos;
            // The feed's position must advance within 2 seconds of transmitting ending.
            assertTrue(Host.idleUntil(() -> Host.feed.pos > read, 2000));
        }
    }
}
