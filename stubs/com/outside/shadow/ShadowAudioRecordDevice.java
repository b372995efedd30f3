package com.outside.shadow;

import android.media.AudioFormat;
import android.media.AudioRecord;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.nio.ByteBuffer;

/**
 * Stands in for the device's microphone behind android.media.AudioRecord, in place of Robolectric's,
 * whose reads return at once: the room is silent, and a blocking read waits until the sound it asks
 * for has been captured, at the record's rate, on the clock the app reads (as the camera stand-in's
 * frames are), so the sound keeps time with the pictures as on a device.
 */
@Implements(AudioRecord.class)
public class ShadowAudioRecordDevice {
    @RealObject
    private AudioRecord record;
    private long startedNanos;
    private long bytesRead;

    @Implementation
    protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
        // 40 ms of 16-bit sound
        return sampleRate * channelCount * 2 / 25;
    }

    @Implementation
    protected int native_start(int syncEvent, int sessionId) {
        startedNanos = org.robolectric.shadows.ShadowSystem.nanoTime();
        bytesRead = 0;
        return AudioRecord.SUCCESS;
    }

    /** Waits (when blocking) until the bytes are captured; gives how many there are. */
    private int capture(int sizeInBytes, boolean blocking) {
        final int frameBytes = record.getChannelCount()
                * (AudioFormat.ENCODING_PCM_FLOAT == record.getAudioFormat() ? 4 : AudioFormat.ENCODING_PCM_8BIT == record.getAudioFormat() ? 1 : 2);
        final long bytesPerSecond = (long) record.getSampleRate() * frameBytes;
        final int size = sizeInBytes / frameBytes * frameBytes;
        while (true) {
            final long captured = (org.robolectric.shadows.ShadowSystem.nanoTime() - startedNanos) * bytesPerSecond / 1000000000L - bytesRead;
            final long available = Math.min(size, captured / frameBytes * frameBytes);
            if (available >= size || (!blocking && available >= 0)) {
                bytesRead += Math.max(available, 0);
                return (int) Math.max(available, 0);
            }
            try {
                Thread.sleep(Math.max(1, (size - available) * 1000 / bytesPerSecond));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return 0;
            }
        }
    }

    @Implementation
    protected int native_read_in_byte_array(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
        final int n = capture(sizeInBytes, isBlocking);
        java.util.Arrays.fill(audioData, offsetInBytes, offsetInBytes + n, (byte) 0);
        return n;
    }

    @Implementation
    protected int native_read_in_short_array(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
        final int n = capture(sizeInShorts * 2, isBlocking) / 2;
        java.util.Arrays.fill(audioData, offsetInShorts, offsetInShorts + n, (short) 0);
        return n;
    }

    @Implementation
    protected int native_read_in_direct_buffer(Object jBuffer, int sizeInBytes, boolean isBlocking) {
        final int n = capture(sizeInBytes, isBlocking);
        final ByteBuffer buffer = ((ByteBuffer) jBuffer).duplicate();
        for (int i = 0; i < n; i++) {
            buffer.put(i, (byte) 0);
        }
        return n;
    }
}
