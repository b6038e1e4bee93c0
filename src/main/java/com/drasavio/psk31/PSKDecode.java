/*
 * Runs the PSK receiver on its own thread. startWithAudio stops any running decoder, then starts
 * decode, which reads the AudioRecord until mRunning is cleared. decode hands each buffer to the
 * listener's waterfall, which returns the marker frequency, and rebuilds the filters when it
 * changes. The level, character, frequency and finish callbacks all run on the decoder thread.
 * stop clears the volatile flag and joins that thread.
 */
package com.drasavio.psk31;

import android.media.AudioRecord;

import java.util.Arrays;

/**
 * PSK31 receiver. ChebFilter band-limits the audio around the carrier (the marker frequency + 16
 * Hz in mode 0, + 32 Hz in mode 1); the carrier is mixed to zero and summed over one symbol. The
 * symbol clock follows the strongest point of the symbol period, the carrier follows the phase
 * drift from symbol to symbol, and a reversal between two symbols is a 0 bit. Two 0 bits end a
 * varicode character.
 */
class PSKDecode {
    public interface OnCharReadyListener {
        public void PSKDecodePrintcharRX(char c);
        public void PSKDecodeLevel(int level);
        public void PSKDecodeFinishRX();
        public int PSKDecodeSetWaterfall(short[] workingbuffer, int n);
        public void PSKDecodePrintFrequency(int frequencyrx);
    }

    /** PSK31 varicode by ASCII code. */
    static final String[] VARICODE = {
            "1010101011", "1011011011", "1011101101", "1101110111", "1011101011", "1101011111", "1011101111", "1011111101",
            "1011111111", "11101111", "11101", "1101101111", "1011011101", "11111", "1101110101", "1110101011",
            "1011110111", "1011110101", "1110101101", "1110101111", "1101011011", "1101101011", "1101101101", "1101010111",
            "1101111011", "1101111101", "1110110111", "1101010101", "1101011101", "1110111011", "1011111011", "1101111111",
            "1", "111111111", "101011111", "111110101", "111011011", "1011010101", "1010111011", "101111111",
            "11111011", "11110111", "101101111", "111011111", "1110101", "110101", "1010111", "110101111",
            "10110111", "10111101", "11101101", "11111111", "101110111", "101011011", "101101011", "110101101",
            "110101011", "110110111", "11110101", "110111101", "111101101", "1010101", "111010111", "1010101111",
            "1010111101", "1111101", "11101011", "10101101", "10110101", "1110111", "11011011", "11111101",
            "101010101", "1111111", "111111101", "101111101", "11010111", "10111011", "11011101", "10101011",
            "11010101", "111011101", "10101111", "1101111", "1101101", "101010111", "110110101", "101011101",
            "101110101", "101111011", "1010101101", "111110111", "111101111", "111111011", "1010111111", "101101101",
            "1011011111", "1011", "1011111", "101111", "101101", "11", "111101", "1011011",
            "101011", "1101", "111101011", "10111111", "11011", "111011", "1111", "111",
            "111111", "110111111", "10101", "10111", "101", "110111", "1111011", "1101011",
            "11011111", "1011101", "111010101", "1010110111", "110111011", "1010110101", "1011010111", "1110110101",
    };

    /**
     * Must be set before startWithAudio; decode calls it without a null check.
     */
    private OnCharReadyListener mListener;
    private Thread mThread;
    private volatile boolean mRunning;
    /**
     * Characters are printed only while the signal level (0 to 100) is at least this.
     */
    private volatile int mSquelch;

    public void setListener(OnCharReadyListener listener) {
        mListener = listener;
    }

    public void setSquelch(int squelch) {
        mSquelch = squelch;
    }

    /**
     * bufferSize is the number of samples read at a time; 0 takes 1024.
     */
    public void startWithAudio(final int mode, final AudioRecord audioRecord, final int bufferSize) {
        // Ends any earlier decoder first, so only one thread reads the AudioRecord.
        stop(0);
        mRunning = true;
        mThread = new Thread(new Runnable() {
            public void run() {
                decode(mode, audioRecord, bufferSize > 0 ? bufferSize : 1024);
            }
        });
        mThread.start();
    }

    public void stop(int flag) {
        mRunning = false;
        // Does not wait when called from a listener callback on the decoder thread itself.
        RTTYDecode.join(mThread);
        mThread = null;
    }

    private void decode(int mode, AudioRecord audioRecord, int bufferSize) {
        final short[] buffer = new short[bufferSize];
        final short[] chunk = new short[256];
        // Samples per symbol at 8000 Hz: 256 gives 31.25 baud, 128 gives 62.5 baud.
        final int n = mode == 1 ? 128 : 256;
        final int offset = mode == 1 ? 32 : 16;
        // Rings keep the last n mixed products, so sumI and sumQ are a moving sum over exactly one
        // symbol.
        final double[] ringI = new double[n];
        final double[] ringQ = new double[n];
        final double[] energy = new double[n];
        double sumI = 0, sumQ = 0, lastI = 0, lastQ = 0;
        double carrier = 0, phase = 0, quality = 0;
        // marker starts at -1, so the first buffer builds the filters unless the waterfall itself
        // returns -1.
        int marker = -1, shown = -1, pos = 0, best = 0, since = 0, code = 0, level = 0;
        ChebFilter high = null;
        ChebFilter low = null;

        while (mRunning) {
            int got = audioRecord.read(buffer, 0, buffer.length);
            // On no data or a read error it waits 10 ms; an interrupt ends decoding.
            if (got <= 0) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    break;
                }
                continue;
            }
            int f = mListener.PSKDecodeSetWaterfall(buffer, got);
            if (f != marker) {
                marker = f;
                // A new marker resets the carrier and drops any drift correction.
                carrier = f + offset;
                // Example: marker 1000 in mode 0 gives carrier 1016 and a band of 916 to 1116 Hz;
                // the lower edge is never below 50 Hz.
                high = new ChebFilter(Math.max(carrier - 100, 50), 1, 6);
                low = new ChebFilter(carrier + 100, 0, 6);
            }
            for (int start = 0; start < got; start += chunk.length) {
                int len = Math.min(chunk.length, got - start);
                System.arraycopy(buffer, start, chunk, 0, len);
                // The last chunk may be short; only its first len filtered samples are used.
                short[] filtered = low.calcFilter(high.calcFilter(chunk));
                for (int i = 0; i < len; i++) {
                    phase = (phase + 2 * Math.PI * carrier / 8000.0) % (2 * Math.PI);
                    double vi = filtered[i] * Math.cos(phase);
                    double vq = -filtered[i] * Math.sin(phase);
                    // Adds the new product and removes the one it overwrites from n samples ago.
                    sumI += vi - ringI[pos];
                    sumQ += vq - ringQ[pos];
                    ringI[pos] = vi;
                    ringQ[pos] = vq;
                    energy[pos] = 0.9 * energy[pos] + 0.1 * (sumI * sumI + sumQ * sumQ);
                    // Takes the position of greatest smoothed energy, which is where the
                    // one-symbol sum best lines up with a symbol.
                    if (pos == (best + n / 2) % n) {
                        // half a symbol after the last one: the next is taken at the peak, wherever it lies
                        for (int k = 0; k < n; k++) {
                            if (energy[k] > energy[best]) {
                                best = k;
                            }
                        }
                    }
                    since++;
                    // A symbol is read at the best position once more than half a symbol has
                    // passed, and always after 1.5 symbols. With n 256 that is between 129 and 384
                    // samples.
                    if ((pos == best && since > n / 2) || since >= n + n / 2) {
                        since = 0;
                        // the phase step from the last symbol: about 0 or pi for a clean signal
                        double re = sumI * lastI + sumQ * lastQ;
                        double im = sumQ * lastI - sumI * lastQ;
                        lastI = sumI;
                        lastQ = sumQ;
                        double power = re * re + im * im;
                        if (power > 0) {
                            // Doubling the angle before atan2 makes 0 and pi alike, so a reversal
                            // adds no drift. Example: 0.1 rad per symbol with n 256 moves the
                            // carrier by 0.1 × 0.1 × 8000 / (2π × 256), about 0.05 Hz.
                            double drift = Math.atan2(2 * re * im, re * re - im * im) / 2;
                            carrier += 0.1 * drift * 8000.0 / (2 * Math.PI * n);
                            carrier = Math.max(marker + offset - 20, Math.min(marker + offset + 20, carrier));
                            // cos 2θ averaged: near 1 for clean 0 or pi steps, near 0 for noise.
                            quality = 0.9 * quality + 0.1 * (re * re - im * im) / power;
                        }
                        level = (int) Math.max(0, Math.min(100, quality * 100));
                        mListener.PSKDecodeLevel(level);
                        // Same phase (re > 0) is a 1 bit, a reversal a 0.
                        code = (code << 1) | (re > 0 ? 1 : 0);
                        if ((code & 3) == 0) {
                            // Example: 'e' arrives as 1100; code 12 ends in 00, and 12 >> 2 = 3 is
                            // "11", found at index 101. Idle reversals leave code 0, whose string
                            // "0" is not in the table, so nothing is printed.
                            int c = Arrays.asList(VARICODE).indexOf(Integer.toBinaryString(code >> 2));
                            if (c >= 0 && level >= mSquelch) {
                                mListener.PSKDecodePrintcharRX((char) c);
                            }
                            code = 0;
                        }
                        // Twelve bits hold the longest code (ten bits) plus its two closing zeros.
                        code &= 0xfff;
                        if ((int) carrier != shown) {
                            shown = (int) carrier;
                            mListener.PSKDecodePrintFrequency(shown);
                        }
                    }
                    pos = (pos + 1) % n;
                }
            }
        }
        // Called on the decoder thread, also after an interrupt.
        mListener.PSKDecodeFinishRX();
    }
}
