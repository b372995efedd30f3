/*
 * Turns raw PCM byte data into timestamped audio samples, either copying it straight into output
 * buffers or first resampling it to outputSampleRate through a ResampleContext. consumeSample
 * picks the path by whether a resampler exists. Both paths take an empty output sample with
 * takeReadySample, fill it, stamp it from the running frame count and pass it on with writeSample,
 * and hand unused samples back with queueReadySample. configureFormat records the format and
 * creates the resampler when the two rates differ. start retries that creation and starts the
 * external source, and stop waits for the source to stop before closing the resampler.
 */
package com.taobao.taopai.mediafw.impl;

import android.support.annotation.Nullable;

import com.taobao.taopai.media.ff.AVSupport;
import com.taobao.taopai.media.ff.ResampleContext;
import com.taobao.taopai.mediafw.MediaNodeHost;
import com.taobao.taopai.mediafw.MediaSample;
import com.taobao.taopai.mediafw.TypedConsumerPort;
import com.taobao.taopai.mediafw.TypedReader;
import com.taobao.tixel.android.media.MediaFormatSupport;
import com.taobao.tixel.api.mediafw.ExternalByteBufferSource;
import com.taobao.tixel.logging.Log;

import java.nio.ByteBuffer;
import java.util.concurrent.Future;

public class AudioBufferToSample extends AbstractUseBufferNode<ByteBuffer> implements TypedConsumerPort<java.nio.ByteBuffer> {

   private final static String TAG="AudioBufferToSample";

   private final ExternalByteBufferSource source;

   private final int chunkSize=512;

   /**
    * Scratch space for resampler input, and for reading data that is dropped when no output sample
    * is free.
    */
   private final ByteBuffer scratchBuffer=ByteBuffer.allocateDirect(8192);

   private ResampleContext resampler;

   /**
    * Frames sent so far; each timestamp is 1000000 * sampleCount / sampleRate in microseconds.
    */
   private long sampleCount;
   private int bytesPerFrame;
   private int sampleRate;
   private int pcmEncoding;
   private int channelCount;
   private int outputSampleRate;

   public AudioBufferToSample(MediaNodeHost host, @Nullable ExternalByteBufferSource source) {
      super(host);
      this.source=source;
   }

   /**
    * Empties frames the resampler still holds after a convert call, one full output buffer at a
    * time; a buffer with fewer pending frames than it holds goes back to the pool, and the rest
    * stays buffered.
    */
   private void drainResampled() {
      MediaSample<ByteBuffer> outSample;

      while (null != (outSample = takeReadySample())) {
         final int outSampleSize = outSample.buffer.capacity();
         // Example: a 4096-byte buffer with 4-byte frames (16-bit stereo) holds 1024 frames.
         final int outCapacity = outSampleSize / bytesPerFrame;
         final int outSampleCount = resampler.getOutSampleCount(0);

         if (outSampleCount < outCapacity) {
            queueReadySample(outSample);
            break;
         }

         outSample.timestamp = 1000000L * sampleCount / sampleRate;

         // Null input with zero frames only pulls out frames already held by the resampler.
         final int convertedSampleCount = resampler.convert(outSample.buffer, outCapacity, null, 0);

         outSample.buffer.limit(convertedSampleCount * bytesPerFrame);

         writeSample(outSample);

         sampleCount += convertedSampleCount;
      }

   }

   private int readPassThrough(TypedReader<ByteBuffer> reader) {
      MediaSample<ByteBuffer> sample;

      if (null != (sample = takeReadySample())) {
         final int len=reader.readSample(sample.buffer);

         if (len > 0) { // success
            sample.buffer.limit(len);

            // Example: 4096 bytes read at 4 bytes per frame advance sampleCount by 1024, so at
            // 44100 Hz the next timestamp is 23219 us later.
            final int num = len / bytesPerFrame;
            sample.timestamp = 1000000L * sampleCount / sampleRate;
            sampleCount += num;
            writeSample(sample);
         }
         else {
            // Nothing was read, so the sample goes back to the pool and len is passed on
            // unchanged.
            queueReadySample(sample);
         }

         return len;
      }
      else {
         Log.warnFormat(TAG, "Node(%d, %s): dropping audio sample", host.getID(), host.getName());
         // The reader is still drained into scratchBuffer so its data is consumed, but nothing is
         // sent.
         scratchBuffer.clear();
         return reader.readSample(scratchBuffer);
      }
   }

   private static ResampleContext createResampler(int sampleRate, int inputEncoding, int inputChannelCount, int outputSampleRate) {
      final int inputChannelFormat = AVSupport.mapIndexToChannelLayout(inputEncoding);
      if (-1 == inputChannelFormat) {
         Log.errorFormat(TAG, "unsupported pcm encoding: %d", inputEncoding);
         return null;
      }

      final long inputChannelLayout = AVSupport.toChannelLayout(inputChannelCount);
      if (0 == inputChannelLayout) {
         Log.errorFormat(TAG, "unsupported channel count: %d", inputChannelCount);
         return null;
      }

      final ResampleContext resampler = new ResampleContext();

      // Input and output share channel layout and sample format; only the rate changes.
      int err = resampler.configure(inputChannelLayout, inputChannelFormat, sampleRate, inputChannelLayout, inputChannelFormat, outputSampleRate);
      if (0 != err) {
         Log.errorFormat(TAG, "failed to create resampler: %d", err);
         resampler.close();
         return null;
      }

      return resampler;
   }

   private int readResampled(TypedReader<ByteBuffer> reader) {
      scratchBuffer.clear();

      final int bytesRead=reader.readSample(scratchBuffer);

      if (bytesRead <= 0) {
         return bytesRead;
      }

      final MediaSample<ByteBuffer> outSample = takeReadySample();
      if (null == outSample) {
         return bytesRead;
      }

      outSample.timestamp = 1000000L * sampleCount / sampleRate;
      final int outSampleSize = outSample.buffer.capacity();
      final int outCapacity = outSampleSize / bytesPerFrame;

      final int inSampleCount = bytesRead / bytesPerFrame;

      // convert writes at most outCapacity frames; any surplus stays in the resampler for
      // drainResampled below.
      final int convertedSampleCount = resampler.convert(outSample.buffer, outCapacity, scratchBuffer, inSampleCount);

      outSample.buffer.limit(bytesPerFrame * convertedSampleCount);

      Log.verboseFormat(TAG, "sending sample pts=%d", sampleCount);
      writeSample(outSample);

      sampleCount += convertedSampleCount;

      drainResampled();

      return bytesRead;
   }

   @Override
   public int consumeSample(final TypedReader<ByteBuffer> reader) {
      if (null == resampler) {
         return readPassThrough(reader);
      }
      else {
         return readResampled(reader);
      }
   }

   public void configureFormat(int sampleRate, int encoding, int channelCount, int outputSampleRate) {
      this.sampleRate = sampleRate;
      this.bytesPerFrame = MediaFormatSupport.getBufferSizeForChannels(encoding, channelCount);
      this.pcmEncoding = encoding;
      this.channelCount = channelCount;
      this.outputSampleRate = outputSampleRate;

      // A null result for an unsupported format leaves consumeSample on the pass-through path.
      if (outputSampleRate != sampleRate) {
         this.resampler = createResampler(sampleRate, encoding, channelCount, outputSampleRate);
      }
   }

   @Override
   public int start() {
      if (null == resampler && outputSampleRate != sampleRate) {
         resampler = createResampler(sampleRate, pcmEncoding, channelCount, outputSampleRate);
      }

      if (null != source) {
         source.startReceiving(this);
      }

      return 0;
   }

   @Override
   public int stop() throws Throwable {
      if (null != source) {
         Future<?> future = source.stopReceiving(null);
         if (null != future) {
            // Blocks until the source has stopped, before the resampler is closed below.
            future.get(); // wait until stop() is completed
         }
      }

      if (null != resampler) {
         resampler.close();
         resampler = null;
      }

      return 0;
   }

}
