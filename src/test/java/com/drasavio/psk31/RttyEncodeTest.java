/*
 * Sends text with RTTYEncode at a 600 Hz mark and checks what minimodem decodes from the played
 * samples and what the encoder reports. send starts the encoder on an AudioTrack and returns the
 * played samples. Its listener appends each reported character to echo. When the after character
 * is reported, the listener replaces the text; when a report is flagged as the end, it stops the
 * encoder. The tests cover the three shifts, reverse, switching between letters and figures,
 * characters Baudot lacks, and editing text before it is sent.
 */
package com.drasavio.psk31;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The encoder's rules; minimodem, an independent decoder, reads what it sends. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShortWritingAudioTrack.class)
public class RttyEncodeTest {
    /**
     * Gathers every character the encoder reports, across all sends in one test.
     */
    private final StringBuffer echo = new StringBuffer();

    /** Sends text; at the report of after, the input becomes edited. */
    private short[] send(String text, int mode, boolean reverse, char after, String edited) throws Exception {
        Host.soundCard(new short[0], false);
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, 16000, AudioTrack.MODE_STREAM);
        track.play();
        RTTYEncode encoder = new RTTYEncode();
        CountDownLatch done = new CountDownLatch(1);
        encoder.setListener(new RTTYEncode.OnCharReadyListener() {
            public void RTTYEncodePrintcharTX(char c, int pointer, boolean end) {
                echo.append(c);
                // Passing '\0' as after never matches, so the text stays unedited.
                if (c == after) {
                    encoder.setText(edited);
                } else if (end) {
                    encoder.stop();
                }
            }

            public void RTTYEncodeFinishedTX() {
                done.countDown();
            }
        });
        encoder.setText(text);
        encoder.start(mode, track, 600, reverse);
        // Fails if the encoder does not report finishing within 20 seconds.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return Host.playedSamples();
    }

    @Test
    public void sendsEachShiftAndReverse() throws Exception {
        // minimodem is given the mark and the space: 770, 1050 and 685 Hz for modes 10, 11 and 12.
        // With reverse set, the two are swapped, to 770 and 600.
        assertEquals("CQ DE DL1ABC 599", Host.minimodem(send("CQ DE DL1ABC 599", 10, false, '\0', ""), 600, 770).trim());
        assertEquals("CQ DE DL1ABC 599", Host.minimodem(send("CQ DE DL1ABC 599", 11, false, '\0', ""), 600, 1050).trim());
        assertEquals("CQ DE DL1ABC 599", Host.minimodem(send("CQ DE DL1ABC 599", 12, false, '\0', ""), 600, 685).trim());
        assertEquals("CQ DE DL1ABC 599", Host.minimodem(send("CQ DE DL1ABC 599", 10, true, '\0', ""), 770, 600).trim());
    }

    @Test
    public void switchesShiftsAndSkipsWhatBaudotLacks() throws Exception {
        // minimodem unshifts on space, so the second 599 needs its FIGS again
        short[] sent = send("ur 599 599 name 5nn-73, qth: bonn (jo30)#\\.", 10, false, '\0', "");
        // '#' and '\' are dropped both on air and in the echo, '.' is kept, and the text comes out
        // in upper case.
        assertEquals("UR 599 599 NAME 5NN-73, QTH: BONN (JO30).", Host.minimodem(sent, 600, 770).trim());
        assertEquals("UR 599 599 NAME 5NN-73, QTH: BONN (JO30).", echo.toString());
    }

    @Test
    public void textDeletedBeforeItIsSentIsNotSent() throws Exception {
        // When a 'Q' is reported, "CQ CQ" becomes "CQ DE". The expected "CQ DE" shows that the
        // "CQ" already sent stays, and the unsent " CQ" is replaced by " DE".
        short[] sent = send("CQ CQ", 10, false, 'Q', "CQ DE");
        assertEquals("CQ DE", Host.minimodem(sent, 600, 770).trim());
        assertEquals("CQ DE", echo.toString());
    }
}
