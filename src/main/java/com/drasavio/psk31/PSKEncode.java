package com.drasavio.psk31;

import android.media.AudioTrack;

/**
 * PSK31 transmitter: varicode BPSK with cosine-shaped phase reversals, 31.25 baud in mode 0 and
 * 62.5 baud in mode 1, on a carrier 16 Hz (mode 0) or 32 Hz (mode 1) above the marker frequency.
 * A 0 bit reverses the phase, a 1 keeps it; characters are parted by 00. A preamble of reversals
 * opens the transmission, reversals fill the pauses and a steady carrier closes it.
 */
class PSKEncode {
    public interface OnCharReadyListener {
        public void PSKEncodePrintcharTX(char c, int txpointer);
        public void PSKEncodeFinishedTX();
    }

    private static final double AMPLITUDE = 16000;
    private OnCharReadyListener mListener;
    private Thread mThread;
    private volatile boolean mRunning;
    private String mText = "";
    private int mPointer;
    private int mBackspaces;
    private AudioTrack mTrack;
    private int mSymbolLength;
    private double mStep;
    private double mPhase;
    private double mSign = 1;

    public void setListener(OnCharReadyListener listener) {
        mListener = listener;
    }

    /**
     * The whole input text. Sent characters that were deleted are taken back with backspaces.
     */
    public synchronized void setText(String text) {
        mText = text;
        if (mPointer > text.length()) {
            mBackspaces += mPointer - text.length();
            mPointer = text.length();
        }
    }

    /**
     * flag is passed on by the caller and not used.
     */
    public void start(int mode, AudioTrack audioTrack, int frequency, int flag) {
        stop(0);
        mTrack = audioTrack;
        mSymbolLength = mode == 1 ? 128 : 256;
        mStep = 2 * Math.PI * (frequency + (mode == 1 ? 32 : 16)) / 8000.0;
        synchronized (this) {
            mPointer = 0;
            mBackspaces = 0;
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
     * reason: 1 pause, 3 back key, 4 Stop TX button; each ends with the postamble, then
     * PSKEncodeFinishedTX once.
     */
    public void stop(int reason) {
        mRunning = false;
        RTTYDecode.join(mThread);
        mThread = null;
    }

    private void send() {
        bits("00000000000000000000000000000000");
        while (mRunning) {
            char c;
            int pointer;
            synchronized (this) {
                if (mBackspaces > 0) {
                    mBackspaces--;
                    c = '\b';
                } else if (mPointer < mText.length()) {
                    c = mText.charAt(mPointer++);
                } else {
                    c = 0;
                }
                pointer = mPointer;
            }
            if (c == 0) {
                bits("0");
                continue;
            }
            if (c >= 128) {
                continue;
            }
            if (c != '\002' && c != '\003' && c != '\004') {
                bits(PSKDecode.VARICODE[c] + "00");
            }
            mListener.PSKEncodePrintcharTX(c, pointer);
            if (c == '\004') {
                mRunning = false;
            }
        }
        bits("11111111111111111111111111111111");
        mListener.PSKEncodeFinishedTX();
    }

    private void bits(String bits) {
        short[] samples = new short[mSymbolLength * bits.length()];
        int n = 0;
        for (int b = 0; b < bits.length(); b++) {
            boolean reverse = bits.charAt(b) == '0';
            for (int i = 0; i < mSymbolLength; i++) {
                double amplitude = reverse ? mSign * Math.cos(Math.PI * i / mSymbolLength) : mSign;
                mPhase += mStep;
                samples[n++] = (short) (AMPLITUDE * amplitude * Math.cos(mPhase));
            }
            if (reverse) {
                mSign = -mSign;
            }
        }
        mPhase %= 2 * Math.PI;
        mTrack.write(samples, 0, n);
    }
}
