package com.drasavio.psk31;

/**
 * 2048-point FFT of 8000 Hz audio, 4000/1024 Hz per bin. calc writes the magnitude of bin i to
 * out[i] for i below 1024 and zeros to the upper half, so a reader may take out[i] alone or
 * combine it with out[2047 - i].
 */
class FFT {
    private static final int N = 2048;
    private final double[] mRe = new double[N];
    private final double[] mIm = new double[N];
    private final double[] mCos = new double[N / 2];
    private final double[] mSin = new double[N / 2];
    private double[] mWindow = new double[0];

    FFT() {
        for (int i = 0; i < N / 2; i++) {
            mCos[i] = Math.cos(2 * Math.PI * i / N);
            mSin[i] = -Math.sin(2 * Math.PI * i / N);
        }
    }

    /**
     * Takes up to 2048 samples through a Hann window and pads the rest with zeros.
     */
    public void calc(short[] samples, double[] out) {
        int n = Math.min(samples.length, N);
        if (mWindow.length != n) {
            mWindow = new double[n];
            for (int i = 0; i < n; i++) {
                mWindow[i] = 0.5 - 0.5 * Math.cos(2 * Math.PI * i / Math.max(n - 1, 1));
            }
        }
        for (int i = 0; i < N; i++) {
            mRe[i] = i < n ? samples[i] * mWindow[i] : 0;
            mIm[i] = 0;
        }
        // bit-reversal permutation, then radix-2 butterflies
        for (int i = 1, j = 0; i < N; i++) {
            int bit = N >> 1;
            for (; (j & bit) != 0; bit >>= 1) {
                j ^= bit;
            }
            j ^= bit;
            if (i < j) {
                double t = mRe[i];
                mRe[i] = mRe[j];
                mRe[j] = t;
            }
        }
        for (int len = 2; len <= N; len <<= 1) {
            int step = N / len;
            for (int i = 0; i < N; i += len) {
                for (int k = 0; k < len / 2; k++) {
                    double wr = mCos[k * step], wi = mSin[k * step];
                    int a = i + k, b = a + len / 2;
                    double xr = mRe[b] * wr - mIm[b] * wi;
                    double xi = mRe[b] * wi + mIm[b] * wr;
                    mRe[b] = mRe[a] - xr;
                    mIm[b] = mIm[a] - xi;
                    mRe[a] += xr;
                    mIm[a] += xi;
                }
            }
        }
        for (int i = 0; i < N / 2; i++) {
            out[i] = Math.sqrt(mRe[i] * mRe[i] + mIm[i] * mIm[i]);
            out[N - 1 - i] = 0;
        }
    }
}
