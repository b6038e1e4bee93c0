package com.drasavio.psk31;

import java.util.Arrays;

/**
 * Finds PSK signals in the waterfall's spectrum: a signal is a hump about as wide as the mode's
 * bandwidth (31 Hz in mode 0, 63 Hz in mode 1) that stands well above the median level.
 */
class Peak {
    private final double mHzPerBin;
    private final int mBins;

    /**
     * bins is the number of spectrum bins from 0 Hz to half the sample rate; only those up to
     * endFrequency are searched.
     */
    Peak(int sampleRate, int bins, int endFrequency) {
        mHzPerBin = sampleRate / 2.0 / bins;
        mBins = (int) (endFrequency / mHzPerBin);
    }

    /**
     * Returns the frequencies in Hz of the signals found, strongest first; unused entries are 0.
     */
    public int[] calculateSpectrum(double[] spectrum, int mode) {
        int[] peaks = new int[100];
        int width = (int) Math.round((mode == 1 ? 63 : 31) / mHzPerBin);
        double[] smooth = new double[mBins];
        for (int i = 0; i < mBins; i++) {
            for (int k = i - width / 2; k <= i + width / 2; k++) {
                if (k >= 0 && k < mBins) {
                    smooth[i] += spectrum[k];
                }
            }
        }
        double[] sorted = smooth.clone();
        Arrays.sort(sorted);
        // above the noise, and within 40 dB of the strongest, which leaks into its neighbourhood
        double threshold = Math.max(4 * sorted[mBins / 2], sorted[mBins - 1] / 100);
        boolean[] taken = new boolean[mBins];
        for (int found = 0; found < peaks.length - 1; found++) {
            int best = -1;
            for (int i = 0; i < mBins; i++) {
                if (!taken[i] && smooth[i] > threshold && (best < 0 || smooth[i] > smooth[best])) {
                    best = i;
                }
            }
            if (best < 0) {
                break;
            }
            peaks[found] = (int) Math.round(best * mHzPerBin);
            // a signal's own side lines fall within twice its bandwidth
            for (int i = Math.max(0, best - 2 * width); i <= Math.min(mBins - 1, best + 2 * width); i++) {
                taken[i] = true;
            }
        }
        return peaks;
    }
}
