package com.drasavio.psk31;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

/**
 * Opens the sound card for the main screen: an AudioRecord for receive and an AudioTrack for
 * transmit, both mono 16-bit PCM at the given sample rate. With bluetooth set, the audio is routed
 * through a Bluetooth SCO headset until finish().
 */
class Audio {
    private final int mSampleRate;
    private final AudioManager mAudioManager;
    private final boolean mBluetooth;
    private AudioRecord mAudioRecord;
    private AudioTrack mAudioTrack;

    Audio(int sampleRate, AudioManager audioManager, boolean bluetooth) {
        mSampleRate = sampleRate;
        mAudioManager = audioManager;
        mBluetooth = bluetooth;
        if (mBluetooth) {
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            mAudioManager.startBluetoothSco();
            mAudioManager.setBluetoothScoOn(true);
        }
    }

    /**
     * The buffer holds at least a second of audio, so a slow reader loses nothing.
     */
    public AudioRecord StartRX() {
        StopRX(0);
        int size = Math.max(AudioRecord.getMinBufferSize(mSampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 2 * mSampleRate);
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        mAudioRecord.startRecording();
        return mAudioRecord;
    }

    public void StopRX(int flag) {
        if (mAudioRecord != null) {
            mAudioRecord.stop();
            mAudioRecord.release();
            mAudioRecord = null;
        }
    }

    /**
     * A track still open from the last transmission is closed first.
     */
    public AudioTrack StartTX() {
        StopTX();
        int size = Math.max(AudioTrack.getMinBufferSize(mSampleRate, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT), mSampleRate / 2);
        mAudioTrack = new AudioTrack(mBluetooth ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC,
                mSampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, size,
                AudioTrack.MODE_STREAM);
        mAudioTrack.play();
        return mAudioTrack;
    }

    public void StopTX() {
        if (mAudioTrack != null) {
            mAudioTrack.stop();
            mAudioTrack.release();
            mAudioTrack = null;
        }
    }

    public void finish() {
        StopRX(0);
        StopTX();
        if (mBluetooth) {
            mAudioManager.setBluetoothScoOn(false);
            mAudioManager.stopBluetoothSco();
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }
}
