// Stand-in for the device microphone under Robolectric (not a real capture): ShadowAudioRecord's
// default source answers every read at once, so AudioRecoderThread would spin and flood the
// recording. This source gives silence at the real rate of AudioRecoderThread's format
// (44.1 kHz, mono, 16 bit). A run installs it with ShadowAudioRecord.setSource(new HostMicrophone()).
package com.dordero.core;

import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Arrays;

public class HostMicrophone implements ShadowAudioRecord.AudioRecordSource {
    private static final int BYTES_PER_SECOND = 44100 * 2;

    @Override
    public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
        Arrays.fill(audioData, offsetInBytes, offsetInBytes + sizeInBytes, (byte) 0);
        try {
            Thread.sleep(sizeInBytes * 1000L / BYTES_PER_SECOND);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return sizeInBytes;
    }
}
