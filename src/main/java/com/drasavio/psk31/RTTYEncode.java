package com.drasavio.psk31;

import android.media.AudioTrack;

/**
 * RTTY transmitter: writes continuous-phase AFSK to the AudioTrack, ITA2 Baudot at 45.45 baud
 * with 1 start, 5 data and 1.5 stop bits, LTRS/FIGS sent where the shift changes. A figure after
 * a space gets FIGS again, for receivers that unshift on space. The mark tone is
 * the given frequency, the space tone the shift above it; reverse swaps them. While everything is
 * sent it idles on the mark tone.
 */
class RTTYEncode {
    public interface OnCharReadyListener {
        public void RTTYEncodePrintcharTX(char c, int txpointer, boolean end);
        public void RTTYEncodeFinishedTX();
    }

    private static final double AMPLITUDE = 16000;
    private OnCharReadyListener mListener;
    private Thread mThread;
    private volatile boolean mRunning;
    private String mText = "";
    private int mPointer;
    private AudioTrack mTrack;
    private double mPhase;
    private double mClock;
    private double mMarkStep;
    private double mSpaceStep;

    public void setListener(OnCharReadyListener listener) {
        mListener = listener;
    }

    /**
     * The whole input text; sending goes on from where it left off. Text deleted before it was
     * sent is not sent.
     */
    public synchronized void setText(String text) {
        mText = text;
        if (mPointer > text.length()) {
            mPointer = text.length();
        }
    }

    public void start(int mode, AudioTrack audioTrack, int frequency, boolean reverse) {
        stop();
        mTrack = audioTrack;
        int shift = RTTYDecode.shift(mode);
        mMarkStep = 2 * Math.PI * (reverse ? frequency + shift : frequency) / RTTYDecode.SAMPLE_RATE;
        mSpaceStep = 2 * Math.PI * (reverse ? frequency : frequency + shift) / RTTYDecode.SAMPLE_RATE;
        synchronized (this) {
            mPointer = 0;
        }
        mRunning = true;
        mThread = new Thread(new Runnable() {
            public void run() {
                send();
            }
        });
        mThread.start();
    }

    /**
     * Ends the transmission; RTTYEncodeFinishedTX follows once. The listener may call it from
     * RTTYEncodePrintcharTX.
     */
    public void stop() {
        mRunning = false;
        RTTYDecode.join(mThread);
        mThread = null;
    }

    private void send() {
        // a moment of mark tone lets the receiver settle, then LTRS sets a known shift
        tone(true, 12);
        boolean figures = false;
        boolean space = false;
        sendCode(RTTYDecode.LTRS);
        while (mRunning) {
            char c;
            int pointer;
            boolean end;
            synchronized (this) {
                c = mPointer < mText.length() ? Character.toUpperCase(mText.charAt(mPointer++)) : 0;
                pointer = mPointer;
                end = mPointer == mText.length();
            }
            if (c == 0) {
                // all is sent: idle on the mark tone
                tone(true, 1);
                continue;
            }
            int letter = RTTYDecode.LETTERS.indexOf(c);
            int figure = RTTYDecode.FIGURES.indexOf(c);
            if (letter > 0 || figure > 0) {
                if (letter <= 0 && (!figures || space)) {
                    figures = true;
                    sendCode(RTTYDecode.FIGS);
                } else if (figure <= 0 && figures) {
                    figures = false;
                    sendCode(RTTYDecode.LTRS);
                }
                sendCode(letter > 0 ? letter : figure);
                space = c == ' ';
            } else if (c >= ' ') {
                // not in the Baudot alphabet: skipped
                continue;
            }
            mListener.RTTYEncodePrintcharTX(c, pointer, end);
        }
        tone(true, 6);
        mListener.RTTYEncodeFinishedTX();
    }

    private void sendCode(int code) {
        tone(false, 1);
        for (int i = 0; i < 5; i++) {
            tone((code & (1 << i)) != 0, 1);
        }
        tone(true, 1.5);
    }

    /**
     * Writes the given number of bits of one tone. The bit clock runs on in fractions of a
     * sample, so 45.45 baud holds over long texts.
     */
    private void tone(boolean mark, double bits) {
        double step = mark ? mMarkStep : mSpaceStep;
        mClock += bits * RTTYDecode.BIT;
        int n = (int) mClock;
        mClock -= n;
        short[] samples = new short[n];
        for (int i = 0; i < n; i++) {
            mPhase += step;
            samples[i] = (short) (AMPLITUDE * Math.sin(mPhase));
        }
        mPhase %= 2 * Math.PI;
        mTrack.write(samples, 0, n);
    }
}
