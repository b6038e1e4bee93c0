/*
 * Sends PSK31 text through audio and reads it back. encode drives PSKEncode into an AudioTrack and
 * returns the samples played. decode feeds samples to PSKDecode through an AudioRecord and
 * collects the characters it prints. The tests chain the two for modes 0 and 1, with delayed
 * starts, noise, a deleted character and a 3 Hz carrier offset. One test checks the two strongest
 * spectral peaks Peak finds in two mixed carriers.
 */
package com.drasavio.psk31;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The PSK31 build's classes, on audio: what PSKEncode plays, PSKDecode reads back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShortWritingAudioTrack.class)
public class PskTest {
    /**
     * The round trips expect this lower case back unchanged.
     */
    static final String TEXT = "cq cq de dl1abc pse k";

    /** PSKEncode's output for text on the carrier of the given marker; a sent ~ is deleted again. */
    static short[] encode(String text, int mode, int marker) throws Exception {
        // encode only plays, so the sound card is given no input.
        Host.soundCard(new short[0], false);
        // The 16000-byte buffer holds 8000 16-bit samples, one second at 8000 Hz.
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, 16000, AudioTrack.MODE_STREAM);
        track.play();
        PSKEncode encoder = new PSKEncode();
        StringBuffer echo = new StringBuffer();
        CountDownLatch done = new CountDownLatch(1);
        // For "dl1abc~", left is "dl1abc" and reported is "dl1abc~\b": the listener must see each
        // ~ followed by a backspace.
        String left = text.replace("~", "");
        String reported = text.replace("~", "~\b");
        encoder.setListener(new PSKEncode.OnCharReadyListener() {
            public void PSKEncodePrintcharTX(char c, int pointer) {
                echo.append(c);
                if (c == '~') {
                    // Replacing the text with left, after the ~ has been reported, deletes the
                    // sent ~; the final assertion expects the encoder to report that deletion as
                    // '\b'.
                    encoder.setText(left);
                } else if (echo.length() == reported.length()) {
                    // Stops once every expected report has arrived, so nothing past the text is
                    // sent.
                    encoder.stop(4);
                }
            }

            public void PSKEncodeFinishedTX() {
                // Releases the wait below, so encode returns only after the encoder reports it has
                // finished.
                done.countDown();
            }
        });
        encoder.setText(text);
        encoder.start(mode, track, marker, 1);
        // Fails if the encoder does not finish within 20 seconds.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals(reported, echo.toString());
        return Host.playedSamples();
    }

    /**
     * Decodes audio with PSKDecode on the carrier of marker and returns every character it
     * printed, in order.
     */
    static String decode(short[] audio, int mode, int marker) {
        StringBuffer text = new StringBuffer();
        Host.Feed feed = Host.soundCard(audio, false);
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 16000);
        record.startRecording();
        PSKDecode decoder = new PSKDecode();
        decoder.setListener(new PSKDecode.OnCharReadyListener() {
            public void PSKDecodePrintcharRX(char c) {
                text.append(c);
            }

            public void PSKDecodeLevel(int level) {
            }

            public void PSKDecodeFinishRX() {
            }

            public int PSKDecodeSetWaterfall(short[] buffer, int n) {
                // Every waterfall call is answered with the marker passed to decode.
                return marker;
            }

            public void PSKDecodePrintFrequency(int frequency) {
            }
        });
        decoder.setSquelch(50);
        decoder.startWithAudio(mode, record, 0);
        // Waits up to 30 seconds until the feed has read 8000 samples, one second, past the end of
        // the audio, so the decoder also processes the tail after the signal ends.
        assertTrue(Host.idleUntil(() -> feed.pos >= audio.length + 8000, 30000));
        decoder.stop(1);
        return text.toString();
    }

    @Test
    public void eachModeDecodesWhatItSends() throws Exception {
        assertEquals(TEXT, decode(encode(TEXT, 0, 1000), 0, 1000));
        assertEquals(TEXT, decode(encode(TEXT, 1, 1000), 1, 1000));
    }

    @Test
    public void decodesWhereverTheSymbolsStartInTheCycle() throws Exception {
        String text = "the quick brown fox jumps over the lazy dog 0123456789";
        for (int mode = 0; mode <= 1; mode++) {
            short[] sent = encode(text, mode, 1000);
            // n is 256 for mode 0 and 128 for mode 1. The offsets step by n/4: 0, 64, 128, 192 for
            // mode 0, and 0, 32, 64, 96 for mode 1.
            int n = mode == 1 ? 128 : 256;
            for (int offset = 0; offset < n; offset += n / 4) {
                // New Java arrays are zero-filled, so the signal starts after offset samples of
                // silence.
                short[] late = new short[offset + sent.length];
                System.arraycopy(sent, 0, late, offset, sent.length);
                assertEquals("mode " + mode + ", " + offset + " samples later", text, decode(late, mode, 1000));
            }
        }
    }

    @Test
    public void deletedSentTextIsTakenBackWithABackspace() throws Exception {
        // A ~ deleted after it was sent should decode as the ~ followed by a backspace.
        assertEquals("dl1abc~\b", decode(encode("dl1abc~", 0, 1000), 0, 1000));
    }

    @Test
    public void decodesThroughNoiseAndWithTheCarrierOff() throws Exception {
        for (int mode = 0; mode <= 1; mode++) {
            // Uses contains rather than equals, so extra characters decoded from the noise are
            // allowed.
            assertTrue(decode(Host.withNoise(encode(TEXT, mode, 1000), 10, 2), mode, 1000).contains(TEXT));
            // Sent at 1003 Hz but decoded at 1000 Hz, so the decoder must follow a 3 Hz offset.
            assertEquals(TEXT, decode(encode(TEXT, mode, 1003), mode, 1000));
        }
    }

    @Test
    public void peakFindsTwoSignals200HzApart() throws Exception {
        // two preambles of reversals, carriers at 816 and 1016 Hz
        short[] a = encode(" ", 0, 800);
        // Both signals are a single space, so they carry only the reversals the existing comment
        // mentions.
        short[] b = encode(" ", 0, 1000);
        short[] both = new short[2048];
        for (int i = 0; i < both.length; i++) {
            // Skips the first 4000 samples, half a second. Averaging the two keeps the sum within
            // a short: at most (32767 + 32767) / 2.
            both[i] = (short) ((a[4000 + i] + b[4000 + i]) / 2);
        }
        double[] spectrum = new double[2048];
        new FFT().calc(both, spectrum);
        int[] peaks = new Peak(8000, 1024, 2500).calculateSpectrum(spectrum, 0);
        // Makes no assumption about the order of the two peaks.
        int low = Math.min(peaks[0], peaks[1]);
        int high = Math.max(peaks[0], peaks[1]);
        assertEquals(816, low, 8);
        assertEquals(1016, high, 8);
        // Expects exactly two peaks, so the third entry is 0.
        assertEquals(0, peaks[2]);
    }
}
