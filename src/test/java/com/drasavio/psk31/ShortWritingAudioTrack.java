package com.drasavio.psk31;

import android.media.AudioTrack;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Host stand-in for the sound card output (from shared/recipe).
 * Robolectric 4.18.1's ShadowAudioTrack handles write(byte[]) and write(ByteBuffer) only:
 * write(short[]) reaches the unshadowed native_write_short, returns 0 and tells no listener.
 * Use with @Config(shadows = ShortWritingAudioTrack.class).
 */
@Implements(AudioTrack.class)
public class ShortWritingAudioTrack extends ShadowAudioTrack {
  @Implementation
  protected int native_write_short(short[] data, int off, int size, int format, boolean blocking) {
    byte[] b = new byte[size * 2];
    ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(data, off, size);
    int n = native_write_byte(b, 0, b.length, format, blocking);
    return n < 0 ? n : n / 2;
  }
}
