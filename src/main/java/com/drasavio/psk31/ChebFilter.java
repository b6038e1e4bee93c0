/*
 * Designs a recursive low- or high-pass filter for audio sampled at 8000 Hz and applies it block
 * by block to 16-bit samples. newValue builds the coefficients by cascading second-order sections
 * in filter, lowering the order by two until the first 22 coefficients all stay within ±240.
 * calcFilter then runs the difference equation and keeps the last mOrder inputs and outputs
 * between calls, so consecutive blocks join without a gap. Recomputing the coefficients clears
 * that history, and each block's result goes into one buffer that every call reuses.
 */
package com.drasavio.psk31;

import java.util.Arrays;

import static java.lang.Math.cos;
import static java.lang.Math.exp;
import static java.lang.Math.log;
import static java.lang.Math.pow;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;
import static java.lang.Math.tan;

class ChebFilter {
    /**
     * Feed-forward (mACoef) and feedback (mBCoef) weights; only indexes 0 to 22 are ever written,
     * and feedback terms are stored negated so calcFilter can add them.
     */
    private final double[] mACoef = new double[43];
    private final double[] mBCoef = new double[43];

    private static final int FILTER_LENGTH = 512;
    private int mOrder;
    /**
     * Past inputs and outputs, where index j holds the value from j samples back; the shifts in
     * calcFilter need mOrder below 40.
     */
    private final double[] mSampleStack = new double[40];
    private final double[] mBufferStack = new double[40];
    private final short[] mBuffer = new short[FILTER_LENGTH];
    private final double[] mDoubleBuffer = new double[FILTER_LENGTH];

    ChebFilter(double frq, int type, int order) {
        mOrder = 0;
        newValue(frq, type, order);
    }

    /**
     * An attempt with any coefficient above 240 in magnitude is redone two orders lower, so order
     * 8 failing retries at 6. The loop also stops once order reaches zero or below and keeps that
     * last attempt even if it failed; mOrder holds the order actually used.
     */
    public void newValue(double frq, int type, int order) {

        boolean bValid;
        do {
            filter(frq, type, order);
            bValid = true;
            for (int i = 0; i < 22; i++) {
                if (Math.abs(mACoef[i]) > 240 || Math.abs(mBCoef[i]) > 240) {
                    bValid = false;
                }
            }
            order -= 2;
        } while (!bValid && order > 0);


    }

    /**
     * Multiplies in one second-order section per pole pair (mOrder / 2 sections, so odd orders
     * round down), then scales the numerator for unity gain at DC (type 0) or at half the sample
     * rate (type 1).
     */
    private void filter(double frq, int type, int order) {
        // x holds the coefficients of the current second-order section,
        // ca/cb the accumulated numerator/denominator polynomials
        final double[][] x = new double[2][5];
        final double[] ca = new double[24];
        final double[] cb = new double[24];
        final double[] a = new double[24];
        final double[] b = new double[24];

        int sample_rate = 8000;
        mOrder = order;
        // Polynomials sit two slots up so the index x1 - 2 in the product loop never goes
        // negative; ca[2] = cb[2] = 1 starts both as the constant 1.
        for (int i = 0; i <= 22; i++) {
            ca[i] = 0;
            cb[i] = 0;
        }
        ca[2] = 1;
        cb[2] = 1;


        for (int i = 1; i <= mOrder / 2; i++) {
            double zlti = (Math.PI / (mOrder * 2) + (i - 1) * Math.PI / mOrder);
            double pltr = -cos(zlti);
            double plti = sin(zlti);
            double eps = sqrt(pow(1.0101010101010102, 2.0) - 1.0f);
            double vx = (1.0F / mOrder) * log(1.0f / eps + sqrt(1.0f / pow(eps, 2.0) + 1));
            double kx = (1.0F / mOrder) * log(1.0F / eps + sqrt(1.0F / pow(eps, 2.0) - 1.0F));
            kx = (exp(kx) + exp(-kx)) / 2.0F;
            pltr = pltr * ((exp(vx) - exp(-vx)) / 2.0f) / kx;
            plti = plti * ((exp(vx) + exp(-vx)) / 2.0f) / kx;
            // Bilinear transform of the pole pair at a fixed prototype frequency; x[0][2..4] is
            // the section numerator and x[0][0..1] its denominator.
            double t = 2.0f * tan(0.5);
            double w = 2.0f * Math.PI * (frq / sample_rate);
            double m = pow(pltr, 2.0f) + pow(plti, 2.0f);
            double d = 4.0f - 4.0f * pltr * t + m * pow(t, 2.0f);
            x[0][4] = pow(t, 2.0f) / d;
            x[0][3] = 2.0f * pow(t, 2.0f) / d;
            x[0][2] = pow(t, 2.0f) / d;
            x[0][1] = (8.0f - 2.0f * m * pow(t, 2.0f)) / d;
            x[0][0] = (-4.0f - 4.0f * pltr * t - m * pow(t, 2.0f)) / d;

            // zlti is reused as the constant that moves the prototype to frq; any type other than
            // 0 or 1 leaves it 0, so x[1] equals x[0].
            if (type == 1)
                zlti = -cos(w / 2.0f + 0.5f) / cos(w / 2.0f - 0.5f);
            else {
                zlti = 0;
            }
            if (type == 0)
                zlti = sin(0.5f - w / 2.0f) / sin(w / 2.0f + 0.5f);
            d = 1.0f + x[0][1] * zlti - x[0][0] * pow(zlti, 2.0f);
            x[1][4] = (x[0][4] - x[0][3] * zlti + x[0][2] * pow(zlti, 2.0f)) / d;
            x[1][3] = (-2.0f * x[0][4] * zlti + x[0][3] + x[0][3] * pow(zlti, 2.0f) - 2.0f * x[0][2] * zlti) / d;
            x[1][2] = (x[0][4] * pow(zlti, 2.0f) - x[0][3] * zlti + x[0][2]) / d;
            x[1][1] = (2.0f * zlti + x[0][1] + x[0][1] * pow(zlti, 2.0f) - 2.0f * x[0][0] * zlti) / d;
            x[1][0] = (-pow(zlti, 2.0f) - x[0][1] * zlti + x[0][0]) / d;

            // Negating the odd terms maps each frequency f to half the sample rate minus f.
            if (type == 1) {
                x[1][3] = -x[1][3];
            }
            if (type == 1) {
                x[1][1] = -x[1][1];
            }

            // Snapshot of the old products, because ca and cb are overwritten while lower indexes
            // are still read.
            for (int x1 = 0; x1 <= 22; x1++) {
                a[x1] = ca[x1];
                b[x1] = cb[x1];
            }
            for (int x1 = 2; x1 <= 22; x1++) {
                ca[x1] = a[x1] * x[1][4] + a[x1 - 1] * x[1][3] + a[x1 - 2] * x[1][2];
                cb[x1] = b[x1] - b[x1 - 1] * x[1][1] - b[x1 - 2] * x[1][0];
            }
        }
        // Dropping the denominator's leading 1 and negating the rest yields the feedback weights
        // that calcFilter adds.
        cb[2] = 0;
        for (int x1 = 0; x1 <= 20; x1++) {
            ca[x1] = ca[x1 + 2];
            cb[x1] = -cb[x1 + 2];
        }
        double s = 0;
        double b11 = 0;
        // Evaluates numerator and feedback sums at z = 1 (type 0), or at z = -1 through
        // alternating signs (type 1); dividing by s / (1 - b11) sets the gain there to 1.
        for (int x1 = 0; x1 <= 20; x1++) {
            if (type == 0) s += ca[x1];
            if (type == 0) b11 += cb[x1];
            if (type == 1) s += ca[x1] * pow(-1, x1);
            if (type == 1) b11 += cb[x1] * pow(-1, x1);
        }
        s = s / (1.0f - b11);
        for (int x1 = 0; x1 <= 20; x1++) {
            ca[x1] = ca[x1] / s;
        }


        for (int i = 0; i < 22 + 1; i++) {
            mACoef[i] = ca[i];
            mBCoef[i] = cb[i];
        }

        // Stops old samples from passing through the new coefficients.
        Arrays.fill(mSampleStack, 0.f);
        Arrays.fill(mBufferStack, 0.f);
    }

    /**
     * Filters only the first 256 samples (half of FILTER_LENGTH), so fSample needs at least 256
     * entries; the shared mBuffer is returned, and the next call overwrites it.
     */
    public short[] calcFilter(short[] fSample) {

        for (int i = 0; i < FILTER_LENGTH / 2; i++) {
            // Inputs shift before the new sample is stored, outputs only after the sum, so
            // mBufferStack[j] for j >= 1 holds the output from j samples back.
            System.arraycopy(mSampleStack, 0, mSampleStack, 1, mOrder);
            mSampleStack[0] = fSample[i];
            mBufferStack[0] = mACoef[0] * mSampleStack[0];

            for (int j = 1; j <= mOrder; j++)
                mBufferStack[0] += mACoef[j] * mSampleStack[j] + mBCoef[j] * mBufferStack[j];
            System.arraycopy(mBufferStack, 0, mBufferStack, 1, mOrder);
            // The cast drops the fraction.
            mBuffer[i] = (short) mBufferStack[0];
        }
        return mBuffer;
    }
}
