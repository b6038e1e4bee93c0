/*
 * Runs RTTYDecode on minimodem WAV recordings and checks the text it prints. decode feeds the
 * samples through an AudioRecord at a fixed 600 Hz mark and collects every printed character. The
 * tests check that the level must reach the squelch before anything prints, the three shifts, and
 * reverse. One test checks FFT's bin layout on a pure tone.
 */
package com.drasavio.psk31;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The decoder's rules, on recordings made by minimodem, fed as fast as it reads. */
@RunWith(RobolectricTestRunner.class)
public class RttyDecodeTest {

    /**
     * The decoder is set with setLevel and setSquelch before startWithAudio, then stopped after
     * the feed has run one second past the audio.
     */
    static String decode(short[] audio, int mode, boolean reverse, int level, int squelch) {
        StringBuffer text = new StringBuffer();
        Host.Feed feed = Host.soundCard(audio, false);
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 16000);
        record.startRecording();
        RTTYDecode decoder = new RTTYDecode();
        decoder.setListener(new RTTYDecode.OnCharReadyListener() {
            public void RTTYDecodePrintcharRX(char c) {
                text.append(c);
            }

            public void RTTYDecodeFinishRX() {
            }

            public void RTTYDecodePrintFrequency() {
            }

            public int RTTYDecodeSetWaterfall(short[] buffer) {
                // The waterfall callback answers 600 every time, matching the mark of the
                // recordings.
                return 600;
            }
        });
        decoder.setLevel(level);
        decoder.setSquelch(squelch);
        decoder.startWithAudio(mode, record, reverse);
        assertTrue(Host.idleUntil(() -> feed.pos >= audio.length + 8000, 30000));
        decoder.stop();
        return text.toString();
    }

    static short[] wav(String name) throws Exception {
        // The path is relative to the working directory.
        return Host.readWav("src/test/resources/audio/" + name + ".wav");
    }

    @Test
    public void printsOnlyAtOrAboveTheSquelch() throws Exception {
        // A level of 9 under a squelch of 10 prints nothing; a level of 10 prints the whole call.
        assertEquals("", decode(wav("cq770"), 10, false, 9, 10));
        assertEquals("CQ CQ DE DL1ABC 599 73\n", decode(wav("cq770"), 10, false, 10, 10));
    }

    @Test
    public void waterfallSpectrumPeaksAtTheTonesBin() {
        short[] tone = new short[1024];
        for (int i = 0; i < tone.length; i++) {
            // A 1000 Hz sine of amplitude 10000, sampled at 8000 Hz.
            tone[i] = (short) (10000 * Math.sin(2 * Math.PI * 1000 * i / 8000));
        }
        double[] out = new double[2048];
        new FFT().calc(tone, out);
        int peak = 0;
        // Searches the first 640 bins. The peak at bin 256 for 1000 Hz means 3.90625 Hz per bin
        // (8000/2048), so 640 bins reach 2500 Hz.
        for (int i = 0; i < 640; i++) {
            peak = out[i] > out[peak] ? i : peak;
        }
        assertEquals(256, peak);
        // The mirrored bin, 2047 - 256 = 1791, must hold exactly 0.
        assertEquals(0, out[2047 - 256], 0);
    }

    /**
     * The call switches to FIGS for 1, back to LTRS for ABC, and to FIGS again for 599 73. After
     * QRL? and 599 the sender sends no LTRS: a space unshifts.
     */
    @Test
    public void decodesEachShiftAndReverse() throws Exception {
        // Modes 10, 11 and 12 pair with recordings whose spaces are 170, 450 and 85 Hz above the
        // 600 Hz mark. The last line decodes the reversed recording with reverse set.
        assertEquals("CQ CQ DE DL1ABC 599 73\n", decode(wav("cq770"), 10, false, 100, 10));
        assertEquals("QRL? DE W2XYZ/P 599 NAME IS ANN 73\n", decode(wav("qrl1050"), 11, false, 100, 10));
        assertEquals("CQ CQ DE DL1ABC 599 73\n", decode(wav("cq685"), 12, false, 100, 10));
        assertEquals("CQ CQ DE DL1ABC 599 73\n", decode(wav("cqreverse"), 10, true, 100, 10));
    }
}
