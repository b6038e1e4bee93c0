package com.drasavio.psk31;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShortWritingAudioTrack.class)
public class ReceiveTest {

    @Test
    public void noisyCallShowsInTheReceivePane() throws Exception {
        short[] call = Host.withNoise(RttyDecodeTest.wav("cq770"), 10, 1);
        try (ActivityController<psk> app = Host.start(call, true)) {
            TextView pane = app.get().findViewById(R.id.TextView1);
            assertTrue(Host.idleUntil(() -> pane.getText().toString().contains("CQ CQ DE DL1ABC 599 73"), 12000));
        }
    }

    @Test
    public void silencePrintsNothing() {
        try (ActivityController<psk> app = Host.start(new short[3 * Host.RATE], true)) {
            TextView pane = app.get().findViewById(R.id.TextView1);
            Host.idleUntil(() -> Host.feed.used(), 5000);
            assertEquals("", pane.getText().toString().trim());
        }
    }
}
