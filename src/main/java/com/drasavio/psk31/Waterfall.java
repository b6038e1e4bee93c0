/*
 * Renders a scrolling audio spectrum (a waterfall) with a frequency scale, a tuning marker,
 * optional peak bars and a level meter, and turns touch drags into a tuned frequency or a squelch
 * threshold. setSample supplies the audio buffer and enables drawing. A background thread then
 * repeatedly locks the surface and calls draw. Between frames it runs the FFT on the latest
 * buffer, and either computes peaks (MODE 0) or reports a two-tone level to the listener (MODE 1).
 * draw moves the bitmap down one row and paints the newest spectrum line at the top, so older
 * lines scroll toward the bottom. The drawing thread and the UI thread share the marker position,
 * peak positions and tuned frequency as plain fields.
 */
package com.drasavio.psk31;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.nio.ByteBuffer;

public class Waterfall extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * WaterFallThreshold receives the squelch value from setSquelch or a drag on the meter strip;
     * WaterFallRTTYLevel receives the MODE 1 level, capped at 100, from the drawing thread.
     */
    public interface OnWaterFallListener {
        public void WaterFallThreshold(int threshold);
        public void WaterFallRTTYLevel(int Level);
    }

    /**
     * setSquelch, the squelch drag and the MODE 1 level loop all call this without a null check,
     * so it must be set before any of them runs.
     */
    private OnWaterFallListener mListener;

    public void setListener(OnWaterFallListener listener) {
        mListener = listener;

    }
    private MySurfaceViewThread mySurfaceViewThread;
    private SurfaceHolder mHolder;
    private boolean mHasSurface;
    private FFT mFFT;
    private Peak mPeak;

    /**
     * Scratch array for the clipped spectrum that calcWaterfall averages to get its reference
     * level.
     */
    private final double mTempOutArray[] = new double[2048];
    /**
     * Pixel x of each peak bar; setPeaks writes it while drawing and the drag handler reads it to
     * snap the marker.
     */
    private final int mPeaksPosition[] = new int[100];

    private int MODE;
    /**
     * Sliding window of the 30 most recent level ratios; their sum is the reported level.
     */
    int avgbuffer[] = new int[30];

    private int mSpeed;
    private int mMode;
    private int mShift;
    private int mSignalStrength;
    private Bitmap mBitmap;
    /**
     * Holds the FFT output; calcWaterfall then overwrites its first bins in place with display
     * levels.
     */
    private double mOutArray[] = new double[2048];
    /**
     * Stays false until setSample first supplies audio; until then the thread only idles.
     */
    private boolean mCanDraw = false;
    /**
     * Upper edge in Hz of the displayed span; every pixel/Hz conversion uses x = Hz * width /
     * mEndFrequency.
     */
    private int mEndFrequency = 2500;
    private int mFreq = 0;
    private int mMarkerStep = 250;
    private int mSquelch = 0;
    /**
     * Meter strip width as a percent of view width; setParameters sets it to 5.
     */
    private int mPegelWidth = 200;
    /**
     * Frequency under the marker while dragging; it is copied to mFrequency only on release, and
     * mFrequency is what setSample returns.
     */
    private int mFrequencyTemp = 0;
    private int mFrequency = 800;
    private Canvas mCanvas;
    private int mCanvasHeight = 0;
    /**
     * mBuffer holds one copy of the bitmap; mShiftedBuffer is one row longer so that copy can be
     * written back one row lower.
     */
    private ByteBuffer mBuffer;
    private short mSoundBuffer[] = new short[1024];
    private short mCanvasWidth = 0;
    /**
     * Pixels per spectrum bin, set once the view size is known.
     */
    private float mStep = 2.0f;
    private Paint mBlackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mTempPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mXposition;
    private ByteBuffer mShiftedBuffer = null;
    private int[] mPeaks = new int[100];
    /**
     * Row where the newest line is painted; in MODE 0 the strip above it holds the peak bars.
     */
    private float mWaterfallYStart;
    private int mCounter = 0;
    /**
     * Number of level-loop iterations during which the reported level is forced to 0.
     */
    private int mLevelDelay = 0;

    public Waterfall(Context context) {
        super(context);
        init();
    }
    public Waterfall(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        MODE = BuildConfig.MODE;
        mHolder = getHolder();
        mHolder.addCallback(this);
        mHasSurface = false;

        mBlackPaint = new Paint();
        mBlackPaint.setStyle(Paint.Style.FILL);
        mBlackPaint.setColor(0xff000000);
        mBlackPaint.setStrokeWidth(1);
        mBlackPaint.setAntiAlias(false);
        mBlackPaint.setTextSize(25);
        mBlackPaint.setTypeface(Typeface.SERIF);

        mTempPaint = new Paint();
        mTempPaint.setStyle(Paint.Style.FILL);
        mTempPaint.setColor(0xffffffff);
        mTempPaint.setStrokeWidth(3);
        mTempPaint.setAntiAlias(false);
        mTempPaint.setTextSize(25);
        mTempPaint.setTypeface(Typeface.SERIF);

        mFFT = new FFT();
        mPeak = new Peak(8000, 1024, 2500);

    }

    /**
     * Creates the thread if none exists and starts it only when the surface already exists;
     * otherwise surfaceCreated starts it. A second call while a thread exists only re-arms the
     * level delay.
     */
    public void resume() {
        mLevelDelay = 100;
        if (mySurfaceViewThread == null) {
            mySurfaceViewThread = new MySurfaceViewThread();
            if (mHasSurface)
                mySurfaceViewThread.start();
        }
    }

    /**
     * Blocks until the thread ends, then drops it, because a finished Thread cannot be started
     * again and resume must build a new one.
     */
    public void pause() {
        if (mySurfaceViewThread != null) {
            mySurfaceViewThread.requestExitAndWait();
            mySurfaceViewThread = null;
        }
    }

    class MySurfaceViewThread extends Thread {
        private volatile boolean done;
        public MySurfaceViewThread() {
            done = false;
        }

        @Override
        public void run() {
            SurfaceHolder surfaceHolder = mHolder;

            long endTime;

            while (!done) {
                // No audio yet, so poll every millisecond.
                if (!mCanDraw) {
                    SystemClock.sleep(1);
                    continue;
                }
                // lockCanvas can return null; draw returns early on null, and posting null throws
                // the exception caught below.
                Canvas canvas = surfaceHolder.lockCanvas();
                draw(canvas);
                try {
                    surfaceHolder.unlockCanvasAndPost(canvas); // throws IAE
                } catch (IllegalArgumentException e) { }
                // The inner loop runs until mSpeed ms after this post, so mSpeed sets the time
                // between waterfall rows.
                endTime = System.currentTimeMillis();
                // runs at least once per frame, then until mSpeed ms have passed
                do {
                    try {
                        sleep(5);
                        // Recomputed each pass from the buffer last given to setSample, so the
                        // next draw uses the newest audio.
                        mFFT.calc(mSoundBuffer, mOutArray);
                        if (MODE == 0) {
                            mPeaks = mPeak.calculateSpectrum(mOutArray, mMode);
                        } else if (MODE ==  1) {

                            // The marker x is mapped to a bin by 640/width, 640 being the bin
                            // count for 2500 Hz; b is the bin mShift pixels to the right. With
                            // width 1280, x 400 and shift 87, a is 200 and b is 243.
                            int a = (int) (mXposition * 640 / mCanvasWidth);
                            int b = (int) ((mXposition + mShift)* 640 / mCanvasWidth);
                            // Geometric mean of the two tone bins: it is high only when both carry
                            // energy.
                            final int m1 = (int) Math.sqrt(mOutArray[a] * mOutArray[b]);
                            double sum = 0.0;
                            for (int i = 0; i < 640; i++) {
                                sum += mOutArray[i];
                            }
                            // Mean over all 640 bins, truncated; Math.max below keeps the divisor
                            // at least 1.
                            final double av = (int) (sum / 640.0);
                            // Shift the window left, dropping the oldest ratio, and store the
                            // newest at the end.
                            System.arraycopy(avgbuffer, 1, avgbuffer, 0, avgbuffer.length - 1);
                            avgbuffer[avgbuffer.length - 1] = (int) (m1 / Math.max(av, 1));

                            int sl = 0;
                            for (int i: avgbuffer) {
                                sl += i;
                            }
                            // Cap to 100; thirty ratios of 4 sum to 120 and are reported as 100.
                            if (sl > 100) {
                                sl =100;
                            }

                            // For the first 100 passes after resume the level reads 0; after that
                            // the counter stays at 0.
                            if (mLevelDelay-- <= 0) {
                                mLevelDelay = 0;
                            } else {
                              sl = 0;
                            }

                            mListener.WaterFallRTTYLevel(sl);
                        }
                    } catch (InterruptedException e) {
                        // Leaves only the inner loop; the outer loop goes on to the next frame
                        // unless done is set.
                        break;
                    }
                } while ((System.currentTimeMillis() - endTime) < mSpeed);
            }
        }

        /**
         * Runs on the caller's thread and blocks until the current frame and its mSpeed interval
         * finish.
         */
        public void requestExitAndWait() {
            done = true;
            try {
                join();
            } catch (InterruptedException e) { }
        }
    }

    /**
     * Called from the drawing thread with the locked canvas. On the first call with a nonzero view
     * size it allocates the bitmap and buffers and derives the scale values; until then, or with a
     * null canvas, nothing is drawn.
     */
    @Override
    public void draw(Canvas canvas) {

        if ((mCanvasWidth == 0) || (mCanvasHeight == 0)) {
            mCanvasHeight = getHeight();
            mCanvasWidth = (short) getWidth();
            if ((mCanvasHeight > 0) && (mCanvasWidth > 0)) {
                // Width divided by the 640 bins shown, e.g. 1280 px gives 2.0 px per bin.
                mStep = (float) mCanvasWidth / (((1024 * mEndFrequency) / 4000));
                mBitmap = Bitmap.createBitmap(mCanvasWidth, mCanvasHeight,
                        Bitmap.Config.ARGB_4444);
                mCanvas = new Canvas(mBitmap);
                // Both buffers are sized from the bitmap's row stride, so the one-row offset below
                // matches exactly one bitmap row.
                int siz = mBitmap.getRowBytes() * mBitmap.getHeight();
                mBuffer = ByteBuffer.allocateDirect(siz);
                mShiftedBuffer = ByteBuffer.allocateDirect(siz
                        + mBitmap.getRowBytes());
                // Restores a marker position that was set while the width was still 0.
                mXposition = ((mFreq * mCanvasWidth) / mEndFrequency);

                // In MODE 0, height/50 pixels at the top are reserved for peak bars.
                if (MODE == 0)
                    mWaterfallYStart = mCanvasHeight / 50;
                else
                    mWaterfallYStart = 0;

            }
        }

        if ((canvas == null) || (mBitmap == null) || (mBuffer == null)
                || (mShiftedBuffer == null))
            return;

        // Converts the FFT output into display levels before painting.
        mOutArray = calcWaterfall(mOutArray);

        // Schiebe Bitmap erst in buffer.
        mBitmap.copyPixelsToBuffer(mBuffer);
        mBuffer.rewind();
        // hinter 1 Zeile
        mShiftedBuffer.position(mBitmap.getRowBytes());
        // The first row of mShiftedBuffer is never written, so the top row keeps the zeroed bytes
        // from allocateDirect; the copy back reads only one bitmap's worth of bytes, which drops
        // the old bottom row.
        mShiftedBuffer.put(mBuffer);

        // Rewind both buffers so the next frame starts copying at offset 0.
        mBuffer.rewind();
        mShiftedBuffer.rewind();
        mBitmap.copyPixelsFromBuffer(mShiftedBuffer);

        // Zeichne eine neue Linie
        drawLine(mCanvas, mOutArray);
        canvas.drawColor(Color.rgb(0, 0, 0));
        canvas.drawBitmap(mBitmap, 0, 0, mBlackPaint);
        drawScale(canvas, mEndFrequency, mMarkerStep);
        drawMarker(canvas, mXposition);
        // Strip width in pixels, e.g. 5 percent of 1280 is 64.
        int len = (int) (mCanvasWidth * mPegelWidth / 100.0f);

        if (MODE == 0)
            setPeaks(len, mPeaks, canvas);
        setPegel(len, mCanvasHeight, mSignalStrength, canvas);

    }

    /**
     * Converts raw FFT output in place for the first a bins (640 for 2500 Hz) into magnitudes,
     * scales them so the clipped average maps to 20, then caps strong peaks at 500 for drawLine's
     * colour mapping.
     */
    private double[] calcWaterfall(final double out[]) {
        int i, k, pos;
        double avg;
        double max;

        final int a = (1024 * mEndFrequency) / 4000;

        for (i = 0; i < a; i++) {
            // Combines bin i with its mirror at 2047 - i into one magnitude, so the array must
            // hold 2048 values.
            out[i] = Math.sqrt(out[i] * out[i] + out[2047 - i] * out[2047 - i]);

        }

        /************************** Limiter ****************************************/

        for (i = 0, avg = 0.0; i < a; i++) {
            avg += out[i];
        }
        avg /= a;
        // Values above twice the mean are clipped to the mean, so a few strong signals do not
        // raise the reference level.
        for (i = 8; i < a; i++) {
            if (out[i] > (2 * avg)) {
                mTempOutArray[i] = avg;
            } else {
                mTempOutArray[i] = out[i];
            }
        }

        for (i = 8, avg = 0.0; i < a; i++) {
            avg += mTempOutArray[i];
        }

        // Divided by a, although the sum starts at bin 8.
        avg /= a;
        for (i = 8; i < a; i++) {
            for (k = 0; k < 8; k++) {
                mTempOutArray[i] += out[i + k];
            }
            mTempOutArray[i] /= 8;
        }

        /**************************** Wasserfall **************************************/
        for (i = 0; i < a; i++) {
            // With avg 0.5, a bin of 30 becomes 30 * 20 / 0.5 = 1200.
            out[i] = (out[i] * 20) / avg;
        }

        for (k = 32; k < (a - 32); k++) {
            // When a bin exceeds 500, find the strongest of the next 32 bins and rescale the 64
            // bins around it so that peak becomes 500; a max of 1200 scales that window by
            // 500/1200.
            if (out[k] > 500.0) {
                for (i = 0, max = 0.0, pos = 0; i < 32; i++) {
                    if (out[k + i] > max) {
                        max = out[k + i];
                        pos = k + i;
                    }
                }

                for (i = (pos - 32); i < (pos + 32); i++) {
                    out[i] = (out[i] * 500) / max;
                }
                // Together with k++, scanning resumes 33 bins past the peak, so one peak is scaled
                // once.
                k = pos + 32;
                if (k > a)
                    break;
            }

        }

        return out;
    }

    /**
     * Blanks the top strip to the right of the meter and draws a yellow bar for each peak
     * frequency, except the last entry of p. It also records each bar's x for snapping. With width
     * 1000, a 1000 Hz peak sits at x 400 and step is 0.4, so a mode 0 bar spans 394.8 to 406.8.
     */
    private void setPeaks(int len, int[] p, Canvas c) {
        int i;
        int xPos;

        mTempPaint.setColor(Color.BLACK);
        float step = mCanvasWidth * 1.0f / mEndFrequency;

        c.drawRect(len, 0, mCanvasWidth, mWaterfallYStart, mTempPaint);

        mTempPaint.setColor(Color.YELLOW);
        for (i = 0; i < (p.length - 1); i++) {
            int minus, plus;
            xPos = (mCanvasWidth * p[i]) / mEndFrequency;
            mPeaksPosition[i] = xPos;
            if (mMode == 0) {
                minus = 13;
                plus = 17;
            } else {
                minus =  30;
                plus = 38;
            }
            c.drawRect(xPos - (minus *step), 0, xPos + (plus * step),
                    mWaterfallYStart, mTempPaint);
        }

    }

    /**
     * Maps the mode to a bandwidth in Hz and stores its pixel width in mShift, which the MODE 1
     * level loop also reads. Width 1000 in mode 10 gives 170 Hz, or 68 px; an unlisted mode gives
     * width 0.
     */
    private void drawMarker(Canvas c, float xPos) {

        int bandWidth = 0;
        if (mMode == 0) {
            bandWidth = 31;
        } else if (mMode == 1) {
            bandWidth = 63;
        } else if (mMode == 2) {
            bandWidth = 125;
        } else if (mMode == 10) {
            bandWidth = 170;
        } else if (mMode == 11) {
            bandWidth = 450;
        } else if (mMode == 12) {
            bandWidth = 85;
        }

        mShift = (mCanvasWidth * bandWidth) / mEndFrequency;

        Paint pnt = new Paint();
        pnt.setStyle(Paint.Style.STROKE);
        pnt.setStrokeWidth(mCanvasWidth / 300);
        pnt.setAntiAlias(true);
        pnt.setAlpha(100);
        pnt.setColor(Color.GREEN);
        c.drawRect(xPos, mWaterfallYStart, xPos + mShift, mCanvasHeight, pnt);

    }

    /**
     * Paints one 2 px tall row at mWaterfallYStart, one mStep-wide rectangle per bin from bin 2
     * upward.
     */
    private void drawLine(Canvas c, double mo[]) {
        int i;
        double colIdx;
        int rd, bl;

        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);

        p.setStyle(Paint.Style.STROKE);
        p.setColor(android.graphics.Color.BLACK);
        p.setStrokeWidth(1);
        p.setAntiAlias(false);

        int a = (1024 * mEndFrequency) / 4000;

        for (i = 2; i < a; i++) {
            double vrd, vgr, vbl;
            colIdx = mo[i];
            // Red and green are v/2 and blue is 15*sqrt(v): the average 20 gives (10,10,67), dark
            // blue, and 500 gives (250,250,255), near white.
            vrd = colIdx / 2.0;
            vgr = Math.sqrt(colIdx) * 15;
            vbl = vgr;
            if (vbl < 1)
                vbl = 1;
            if (vbl > 256) {
                vbl = 255;
            }

            if (vrd < 0) {
                vrd = 0;
            }
            // Above v = 510 blue is removed, so the strongest bins turn yellow.
            if (vrd > 255) {
                vbl = 0;
                vrd = 255;
            }
            rd = (int) vrd;
            bl = (int) vbl;
            p.setColor(Color.rgb(rd, rd, bl));
            c.drawRect(mStep * i, mWaterfallYStart, (i * mStep) + mStep - 1,
                    mWaterfallYStart + 2, p);

        }
    }
    /**
     * Labels every step Hz below endFrequency - 50, e.g. 0 to 2250 for 2500 and 250, and shifts
     * the text left by width/40, or width/32 for four digits, to sit over its tick. Each tick
     * rises height/16 from the bottom.
     */
    private void drawScale(Canvas c, int endFrequency, int step) {

        Paint pnt = new Paint(Paint.ANTI_ALIAS_FLAG);
        pnt.setStyle(Paint.Style.FILL);
        pnt.setColor(Color.WHITE);
        pnt.setStrokeWidth(2);
        pnt.setAntiAlias(true);
        pnt.setTextSize(29);
        pnt.setTypeface(Typeface.MONOSPACE);
        pnt.setTextSize(c.getWidth() / 45.0f);
        final float offset = (mCanvasHeight / 16.0f);

        for (int i = 0; i < endFrequency - 50; i = i + step) {

            if (i < 1000) {
                c.drawText(Integer.toString(i), (i * mCanvasWidth)
                        / endFrequency - c.getWidth() / 40.0f, mCanvasHeight -
                        offset - offset / 2.0f, pnt);
            } else {
                c.drawText(Integer.toString(i), (i * mCanvasWidth)
                        / endFrequency - c.getWidth() / 32.0f, mCanvasHeight -
                        offset - offset / 2.0f, pnt);
            }
            c.drawLine((i * mCanvasWidth) / endFrequency, mCanvasHeight,
                    i * mCanvasWidth / endFrequency, mCanvasHeight - offset,
                    pnt);

        }
    }

    /**
     * Draws a vertical meter from the bottom up in segments height/20 tall with a quarter left as
     * a gap; the parameter mPegelWidth hides the field and receives the pixel width.
     */
    private void setPegel(int mPegelWidth, int height, int signal, Canvas c) {

        int ysignal = (mCanvasHeight * signal) / 100;
        Paint pnt = new Paint();
        pnt.setStyle(Paint.Style.FILL);
        pnt.setColor(Color.GREEN);
        pnt.setStrokeWidth(1);
        pnt.setAntiAlias(false);
        pnt.setTextSize(25);
        pnt.setTypeface(Typeface.SERIF);

        // Squelch line measured from the top: height 400 and squelch 25 give 300, so the bottom
        // quarter is below it.
        int posys = (100 - mSquelch);
        posys *= height;
        posys /= 100;
        double y2 = (height / 20);
        c.drawRect(0, 0, mPegelWidth + 2, height, mBlackPaint);

        int y = height;
        while (y >= 0) {
            // A segment is lit when its height above the bottom is within ysignal (signal 50 of
            // 400 gives 200). It is red below the squelch line and green above it, and dim when
            // unlit.
            if ((mCanvasHeight - y) > ysignal) {
                if (y < posys) {
                    pnt.setColor(Color.rgb(0, 100, 0));
                } else {
                    pnt.setColor(Color.rgb(100, 0, 0));
                }
            } else {
                if (y < posys) {
                    pnt.setColor(Color.rgb(0, 255, 0));
                } else {
                    pnt.setColor(Color.rgb(255, 0, 0));
                }
            }

            c.drawRect(2, y, mPegelWidth, y + (int) (y2 - (y2 / 4)), pnt);
            y -= y2;

        }

    }

    /**
     * Moves only the marker; the value returned by setSample is unchanged. Integer math truncates:
     * 1000 Hz on width 1000 gives x 400.
     */
    public void setFrequency(int frequency) {
        mFreq = frequency;
        mXposition = ((mFreq * mCanvasWidth) / mEndFrequency);
    }

    /**
     * Sets both the shown and the committed frequency, sets the mode, and resets the span to 2500
     * Hz, labels to every 250 Hz and the strip to 5 percent. Before the view is sized, x is 0
     * until draw recomputes it.
     */
    public void setParameters(int frequency, int mode) {
        final int PegelSlide = 5;

        mFreq = frequency;
        mFrequency = frequency;
        // a release that tuned nothing keeps this frequency
        mFrequencyTemp = frequency;
        mMode = mode;
        mEndFrequency = 2500;
        mMarkerStep = 250;
        mPegelWidth = PegelSlide;
        mXposition = ((frequency * mCanvasWidth) / mEndFrequency);

    }

    public void setSquelch(int squelch) {
        mSquelch = squelch;
        mListener.WaterFallThreshold(squelch);
    }

    /**
     * Milliseconds between waterfall rows.
     */
    public void setSpeed(int mSpeed) {
        this.mSpeed = mSpeed;
    }

    /**
     * Percent of the view height lit in the meter.
     */
    public void setSignalStrength(int signalStrength) {
        this.mSignalStrength = signalStrength;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHasSurface = true;
        if (mySurfaceViewThread != null) {
            mySurfaceViewThread.start();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // pause drops the thread, so a new surface shows nothing until resume is called again.
        mHasSurface = false;
        pause();
    }

    /**
     * Keeps a reference to the caller's array, which the FFT reads later on the drawing thread. It
     * returns the committed frequency, so the caller learns of a retune after a touch is released.
     */
    public int setSample(short sbuffer[], int frequency) {
        mSoundBuffer = sbuffer;
        mCanDraw = true;
        return mFrequency;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP: {
                // Waterfall
                Log.v("A4", " " + mFrequencyTemp);
                // Release commits the dragged frequency.
                mFrequency = mFrequencyTemp;
            }
            break;

            case MotionEvent.ACTION_MOVE: {

                // Waterfall
                float y = ev.getY();
                // Moves within 20 px of the top are ignored.
                if (y > 20) {

                    // Left of width/16 a drag sets the squelch; right of it the drag tunes.
                    int xpegel = (mCanvasWidth * 250) / 4000;
                    if (ev.getX() > xpegel) {
                        mXposition = ev.getX();

                        // step in pixel
                        float step = mCanvasWidth * 1f / mEndFrequency;

                        // snap the marker onto a nearby peak
                        for (int i = 0; i < 100; i++) {
                            float shift;
                            float minusShift;
                            if (mMode == 0) {
                                shift = 12;
                                minusShift = 31;
                            } else {
                                shift = 31;
                                minusShift = 63;
                            }
                            // In mode 0 the window runs from 31 Hz below a peak to 15.5 Hz above
                            // it, and the marker lands 12 Hz below the peak; later peaks in the
                            // array override earlier ones.
                            if (mXposition > mPeaksPosition[i] - (
                                    minusShift * step) &&
                                    mXposition < mPeaksPosition[i] + (
                                            minusShift / 2 * step)) {
                                mXposition = mPeaksPosition[i] - (shift * step);
                            }
                        }
                        // untere Grenze

                        // erweiterte untere Grenze zur vereinfachung
                        xpegel = (int) ((mCanvasWidth * mPegelWidth) / 100.0f);
                        // Keeps the marker right of the meter strip.
                        if (mXposition < xpegel) {
                            mXposition = xpegel;
                        }

                        // Keeps the marker width/80 from the right edge. The frequency below is Hz
                        // = end * x / width, so x 400 on width 1000 gives 1000 Hz.
                        xpegel = (mCanvasWidth * 50) / 4000;
                        if (mXposition > (mCanvasWidth - xpegel)) {
                            mXposition = (mCanvasWidth - xpegel);
                        }

                        // calculate Frequency;
                        mFrequencyTemp = (int) ((mEndFrequency *
                                mXposition) / mCanvasWidth);

                    } else {
                        // Top of the view gives 100 and the bottom gives 0; y 100 on height 400
                        // gives 75.
                        mSquelch = 100 - (int) ((y * 100.0) /
                                mCanvasHeight);

                        if (mSquelch > 100) {
                            mSquelch = 100;
                        } else if (mSquelch < 0) {
                            mSquelch = 0;
                        }
                        mListener.WaterFallThreshold(mSquelch);
                    }
                }

            }
            break;
        }

        // Returning true keeps move and release events coming for this gesture.
        return true;

    }

    /**
     * Empties the level window so the MODE 1 sum restarts from zero.
     */
    public void resetRTTYLevel() {
        for (int i = 0 ; i < avgbuffer.length; i++) {
            avgbuffer[i] = 0;
        }
    }
}
