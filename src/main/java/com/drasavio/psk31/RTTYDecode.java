package com.drasavio.psk31;

import android.media.AudioRecord;

/**
 * RTTY receiver: ITA2 Baudot at 45.45 baud, 1 start, 5 data and 1.5 stop bits. The mark tone is
 * the waterfall's marker frequency and the space tone lies the shift above it (MODE 10, 11, 12:
 * 170, 450, 85 Hz); reverse swaps the two. ChebFilter band-limits the audio to the two tones, and
 * each tone's energy over one bit decides mark or space. A received space switches back to
 * letters (unshift on space).
 */
class RTTYDecode {
    public interface OnCharReadyListener {
        public void RTTYDecodePrintcharRX(char c);
        public void RTTYDecodeFinishRX();
        public void RTTYDecodePrintFrequency();
        public int RTTYDecodeSetWaterfall(short[] workingbuffer);
    }

    /** ITA2 letters and figures by 5-bit code, first bit sent as bit 0; '\0' prints nothing. */
    static final String LETTERS = "\0E\nA SIU\rDRJNFCKTZLWHYPQOBG\0MXV\0";
    static final String FIGURES = "\0003\n- '87\r\0004\0,\0:(5+)2\0006019?\0\0./=\0";
    static final int FIGS = 27;
    static final int LTRS = 31;
    static final int SAMPLE_RATE = 8000;
    static final double BIT = SAMPLE_RATE / 45.45;

    private OnCharReadyListener mListener;
    private Thread mThread;
    private volatile boolean mRunning;
    private volatile int mLevel;
    private volatile int mSquelch;

    public void setListener(OnCharReadyListener listener) {
        mListener = listener;
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    public void setSquelch(int squelch) {
        mSquelch = squelch;
    }

    static int shift(int mode) {
        return mode == 11 ? 450 : mode == 12 ? 85 : 170;
    }

    public void startWithAudio(final int mode, final AudioRecord audioRecord, final boolean reverse) {
        stop();
        mRunning = true;
        mThread = new Thread(new Runnable() {
            public void run() {
                decode(mode, audioRecord, reverse);
            }
        });
        mThread.start();
    }

    public void stop() {
        mRunning = false;
        RTTYDecode.join(mThread);
        mThread = null;
    }

    /**
     * Waits for a coder's thread to end, unless it is the caller: a listener may stop its coder.
     */
    static void join(Thread thread) {
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void decode(int mode, AudioRecord audioRecord, boolean reverse) {
        final short[] buffer = new short[1024];
        final short[] chunk = new short[256];
        final int n = (int) Math.round(BIT);
        // per tone: the in-phase and quadrature products of the last bit, and their sums
        final double[][] ring = new double[4][n];
        final double[] sum = new double[4];
        int pos = 0;
        ChebFilter high = null;
        ChebFilter low = null;
        int frequency = -1;
        double markStep = 0, spaceStep = 0, phase = 0;
        boolean lastMark = true;
        boolean figures = false;
        // sample counter inside a character; -1 while waiting for a start bit
        double clock = -1;
        int index = 0;
        int bits = 0;

        while (mRunning) {
            int got = audioRecord.read(buffer, 0, buffer.length);
            if (got <= 0) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    break;
                }
                continue;
            }
            int f = mListener.RTTYDecodeSetWaterfall(buffer);
            if (f != frequency) {
                frequency = f;
                int mark = reverse ? f + shift(mode) : f;
                int space = reverse ? f : f + shift(mode);
                markStep = 2 * Math.PI * mark / SAMPLE_RATE;
                spaceStep = 2 * Math.PI * space / SAMPLE_RATE;
                high = new ChebFilter(Math.max(Math.min(mark, space) - 100, 50), 1, 6);
                low = new ChebFilter(Math.max(mark, space) + 100, 0, 6);
                mListener.RTTYDecodePrintFrequency();
            }
            for (int start = 0; start < got; start += chunk.length) {
                int len = Math.min(chunk.length, got - start);
                System.arraycopy(buffer, start, chunk, 0, len);
                short[] filtered = low.calcFilter(high.calcFilter(chunk));
                for (int i = 0; i < len; i++) {
                    phase += 1;
                    double x = filtered[i];
                    double[] v = {x * Math.cos(markStep * phase), x * Math.sin(markStep * phase),
                            x * Math.cos(spaceStep * phase), x * Math.sin(spaceStep * phase)};
                    for (int k = 0; k < 4; k++) {
                        sum[k] += v[k] - ring[k][pos];
                        ring[k][pos] = v[k];
                    }
                    pos = (pos + 1) % n;
                    boolean mark = sum[0] * sum[0] + sum[1] * sum[1] > sum[2] * sum[2] + sum[3] * sum[3];
                    if (clock < 0) {
                        // the falling edge of a start bit; the one-bit sums put each bit's
                        // centre half a bit after its edge
                        if (lastMark && !mark) {
                            clock = 0;
                            bits = 0;
                            index = 0;
                        }
                    } else if (++clock >= (index + 0.5) * BIT) {
                        if (index == 0) {
                            if (mark) {
                                clock = -1;
                            }
                        } else if (index <= 5) {
                            bits |= (mark ? 1 : 0) << (index - 1);
                        } else {
                            clock = -1;
                            if (mark) {
                                if (bits == FIGS) {
                                    figures = true;
                                } else if (bits == LTRS) {
                                    figures = false;
                                } else {
                                    char c = (figures ? FIGURES : LETTERS).charAt(bits);
                                    if (c != 0 && mLevel >= mSquelch) {
                                        mListener.RTTYDecodePrintcharRX(c);
                                    }
                                    figures &= c != ' ';
                                }
                            }
                        }
                        index++;
                    }
                    lastMark = mark;
                }
            }
            // keeps the oscillators' phase small; whole periods of both tones are left out
            phase %= SAMPLE_RATE;
        }
        mListener.RTTYDecodeFinishRX();
    }
}
