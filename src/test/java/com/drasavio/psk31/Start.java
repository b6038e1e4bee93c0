package com.drasavio.psk31;

import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Starts the app under Robolectric as a program, not a test (the test command skips it):
 *   mvn -q test -Dtest=Start -Dwav=IN.wav [-Dout=OUT.wav]
 * IN.wav (8000 Hz, mono, 16 bit) plays into the AudioRecord at the real-time rate; what the
 * AudioTrack plays goes to OUT.wav. When the input is used up, it prints the window title and the
 * receive pane's text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShortWritingAudioTrack.class)
public class Start {
    @Test
    public void run() throws Exception {
        try (ActivityController<psk> app = Host.start(Host.readWav(System.getProperty("wav")), true)) {
            Host.idleUntil(() -> Host.feed.used(), 24 * 3600 * 1000L);
            // the last character's stop bit and the filters' delay
            Host.idleUntil(() -> false, 500);
            System.out.println("Title: " + app.get().getTitle());
            System.out.println("Received: " + ((TextView) app.get().findViewById(R.id.TextView1)).getText());
        }
        Host.writeWav(System.getProperty("out", "target/out.wav"), Host.playedSamples());
    }
}
