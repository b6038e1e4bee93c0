/*
 * Host.start must come first in every test, because it grants permissions, mounts storage and
 * installs a fresh Feed and output listener before the activity's setup reads them. AudioRecord
 * reads draw from the Feed, and every AudioTrack write is appended to played; when realTime is
 * set, both are paced to RATE. playedSamples later turns played back into samples. The static
 * state outlives a test, so soundCard resets it on each call. The WAV, noise and external-decoder
 * helpers let a test check the transmitted audio against a decode made outside the app.
 */
package com.drasavio.psk31;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Random;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part for the app under Robolectric: the user's permission grant, a mounted SD card,
 * the waterfall's surface, and a sound card that plays a recording into the AudioRecord and takes
 * what the AudioTrack plays, both at the real-time rate of 8000 samples a second.
 */
final class Host {
    /**
     * Both directions and the WAV header use this rate; at 16 bits mono, one second is 16000
     * bytes.
     */
    static final int RATE = 8000;
    /**
     * The listener's thread writes this while tests read it, so every access synchronizes on it.
     */
    static final ByteArrayOutputStream played = new ByteArrayOutputStream();
    static Feed feed;
    private static ShadowAudioTrack.OnAudioDataWrittenListener output;

    /** The sound card's input: the samples, then silence. */
    static final class Feed implements ShadowAudioRecord.AudioRecordSource {
        final short[] data;
        final boolean realTime;
        /**
         * Volatile because tests poll used() from another thread while the reader advances pos.
         */
        volatile int pos;
        /**
         * Stays -1 until the first read; pacing is measured from that read.
         */
        private long start = -1;

        Feed(short[] data, boolean realTime) {
            this.data = data;
            this.realTime = realTime;
        }

        /**
         * Once this is true, all further reads return zeros.
         */
        boolean used() {
            return pos >= data.length;
        }

        @Override
        public int readInShortArray(short[] buf, int off, int len, boolean blocking) {
            if (start < 0) {
                start = System.nanoTime();
            }
            if (realTime) {
                // Deadlines are counted from start rather than from the previous read, so sleep
                // overshoots don't add up. For example, a first read of 800 samples at pos 0
                // returns 100 ms after start, and the next such read returns 200 ms after start.
                sleepUntil(start + (long) ((pos + len) * 1e9 / RATE));
            }
            for (int i = 0; i < len; i++) {
                // Positions past the end of data give silence instead of failing.
                buf[off + i] = pos + i < data.length ? data[pos + i] : 0;
            }
            pos += len;
            return len;
        }
    }

    static void sleepUntil(long nanos) {
        // The wait is truncated to whole milliseconds, so a deadline less than 1 ms away causes no
        // sleep.
        long wait = (nanos - System.nanoTime()) / 1_000_000;
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                // The interrupt flag is restored so callers can still see it.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Feeds the input and takes the output; a write returns once its samples have played. */
    static Feed soundCard(short[] input, boolean realTime) {
        // A new Feed each call keeps an earlier test's position from carrying over.
        feed = new Feed(input, realTime);
        ShadowAudioRecord.setSource(feed);
        played.reset();
        // A one-element array lets the lambda record the time of the first write.
        final long[] start = {-1};
        // The listener is static, so the old one is removed first; otherwise each write would land
        // in played twice.
        if (output != null) {
            ShadowAudioTrack.removeAudioDataListener(output);
        }
        output = (track, bytes, format) -> {
            synchronized (played) {
                if (start[0] < 0) {
                    start[0] = System.nanoTime();
                }
                played.write(bytes, 0, bytes.length);
                if (realTime) {
                    // played.size() / 2 counts all samples written so far. With 1600 bytes, that
                    // is 800 samples, so the write returns 100 ms after the first one. The sleep
                    // happens while the lock is held, so a concurrent playedSamples waits until
                    // then.
                    sleepUntil(start[0] + (long) (played.size() / 2 * 1e9 / RATE));
                }
            }
        };
        ShadowAudioTrack.addAudioDataListener(output);
        return feed;
    }

    /** Starts the app as its launcher would, with the host's part done. */
    static ActivityController<psk> start(short[] input, boolean realTime) {
        // These are the runtime permissions the app checks, granted up front as the user would.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.WAKE_LOCK,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BROADCAST_STICKY);
        // With storage mounted, SDCard.checkSD reports true and the log folder can be made.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // This must happen before setup, so the AudioRecord that the activity creates reads from
        // this feed.
        soundCard(input, realTime);
        ActivityController<psk> controller = Robolectric.buildActivity(psk.class).setup();
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((Waterfall) controller.get().findViewById(R.id.View03)).getFakeSurfaceHolder();
        // Each callback the waterfall registered gets surfaceCreated, as when a device's surface
        // appears.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return controller;
    }

    /** Runs the main thread's work until cond holds; false after timeoutMs. */
    static boolean idleUntil(BooleanSupplier cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // Runs the work posted to the main thread, including updates that background threads
            // post.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return true;
            }
            // The condition has already been checked once, so a zero timeout still tests it.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // The 10 ms pause between polls lets the decoder and audio threads make progress.
            sleepUntil(System.nanoTime() + 10_000_000);
        }
    }

    /**
     * Expects a 44-byte header followed by 16-bit little-endian samples; an odd trailing byte is
     * dropped.
     */
    static short[] readWav(String path) throws IOException {
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            byte[] all = in.readAllBytes();
            short[] s = new short[(all.length - 44) / 2];
            ByteBuffer.wrap(all, 44, s.length * 2).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
            return s;
        }
    }

    static short[] playedSamples() {
        byte[] b;
        synchronized (played) {
            b = played.toByteArray();
        }
        // An odd trailing byte, if any, is dropped.
        short[] s = new short[b.length / 2];
        ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
        return s;
    }

    static void writeWav(String path, short[] s) throws IOException {
        // Writes a 44-byte PCM header: RIFF size 36 plus the data bytes, a 16-byte fmt chunk,
        // format 1, one channel, RATE, byte rate RATE * 2, block align 2, 16 bits. For example,
        // 8000 samples give 16000 data bytes and a RIFF size of 16036.
        ByteBuffer b = ByteBuffer.allocate(44 + s.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + s.length * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(s.length * 2);
        // The short view starts at the buffer's position, 44, and keeps its little-endian order,
        // so the samples follow the header.
        b.asShortBuffer().put(s);
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(b.array());
        }
    }

    /** What minimodem, an independent decoder, reads in the samples. */
    static String minimodem(short[] s, int mark, int space) throws Exception {
        java.io.File f = java.io.File.createTempFile("rtty", ".wav");
        writeWav(f.getPath(), s);
        Process p = new ProcessBuilder("minimodem", "--rx", "rtty", "-q", "-M", "" + mark, "-S", "" + space,
                "-f", f.getPath()).redirectErrorStream(true).start();
        // All output is read before waitFor, so a full pipe cannot stall the process.
        String text = new String(p.getInputStream().readAllBytes());
        p.waitFor();
        f.delete();
        return text;
    }

    /** Adds white noise at snrDb below the signal's power, measured in a 3 kHz band. */
    static short[] withNoise(short[] s, double snrDb, long seed) {
        double power = 0;
        for (short v : s) {
            power += (double) v * v;
        }
        // Mean square of the samples, taken as the signal's power.
        power /= s.length;
        // white noise spreads over 4 kHz; 3/4 of it falls in the 3 kHz band
        double sigma = Math.sqrt(power / Math.pow(10, snrDb / 10) * 4 / 3);
        // A fixed seed gives the same noise on every run.
        Random r = new Random(seed);
        short[] out = new short[s.length];
        for (int i = 0; i < s.length; i++) {
            // Sums are clamped to the 16-bit range rather than wrapping around.
            out[i] = (short) Math.max(-32768, Math.min(32767, s[i] + r.nextGaussian() * sigma));
        }
        return out;
    }
}
