/*
 * Repacks audio samples of any size into output buffers supplied by the downstream node. Incoming
 * samples are queued by onProcessSample and empty output buffers by onProcessDone. Both then call
 * drainQueues, which copies input into output through mergePacket while both queues are non-empty,
 * sends each filled buffer to sampleSink and releases each fully copied input back to
 * sampleSource. framesWritten counts frames of the current input already sent, so a buffer started
 * partway through an input gets a later timestamp. End of stream can only be sent after
 * onProcessInput sets FLAG_INPUT_STARTED.
 */
package com.taobao.taopai.mediafw.impl;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Looper;

import com.taobao.taopai.mediafw.ConsumerPort;
import com.taobao.taopai.mediafw.IndexedSampleSourcePort;
import com.taobao.taopai.mediafw.MediaNodeHost;
import com.taobao.taopai.mediafw.MediaSample;
import com.taobao.taopai.mediafw.ProducerPort;
import com.taobao.taopai.mediafw.TypedWriterPort;
import com.taobao.taopai.mediafw.UseBufferSourcePort;
import com.taobao.tixel.android.media.MediaFormatSupport;
import com.taobao.tixel.logging.Log;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;

public class AudioSampleExchange extends AbstractHandlerNode implements TypedWriterPort, UseBufferSourcePort {

   private static final String TAG="ByteBufferSampleXCHG";

   /**
    * Set by onProcessInput; sendEndOfStream acts only after this is set.
    */
   private static final int FLAG_INPUT_STARTED=1;
   /**
    * Set once a sample carrying the end-of-stream flag has been marked or sent; sendEndOfStream
    * does nothing after that.
    */
   private static final int FLAG_EOS_SENT=2;

   private IndexedSampleSourcePort sampleSource;
   private TypedWriterPort<MediaSample<ByteBuffer>> sampleSink;

   /**
    * Input samples not yet fully copied; the head may be partly consumed, its position marking the
    * next byte to copy.
    */
   private ArrayDeque<MediaSample<ByteBuffer>> inputQueue=new ArrayDeque<>();

   /**
    * Empty or partly filled output buffers; the head is the one being filled.
    */
   private ArrayDeque<MediaSample<java.nio.ByteBuffer>> outputQueue=new ArrayDeque<>();

   /** bytes per audio frame */
   private int frameSize;

   private int sampleRate;

   /**
    * Frames of the head input already sent in earlier full output buffers; reset to 0 whenever an
    * input is fully consumed.
    */
   private int framesWritten;

   private int status;

   public AudioSampleExchange(MediaNodeHost host, Looper looper) {
      super(host, looper);
   }

   private void drainQueues() {
      while (!(inputQueue.isEmpty() || outputQueue.isEmpty())) {
         mergePacket();
      }

      // Runs after every drain, so an end of stream requested while a queue was empty is sent once
      // a buffer or input appears.
      sendEndOfStream(); // maybe we have sink eos signaled
   }

   private void mergePacket() {
      // merge as much data as possible
      MediaSample<ByteBuffer> in=inputQueue.peekFirst();
      MediaSample<ByteBuffer> out=outputQueue.peekFirst();

      // Timestamp is set only when an output buffer starts empty, e.g. 1024 frames already written
      // at 44100 Hz adds 23219 us. duration carries the decode time in this pipeline (see
      // DefaultMediaMuxer), so it is offset the same way.
      if (out.buffer.position() == 0) {
         out.timestamp = in.timestamp + currentPts();
         out.duration = in.duration + currentPts();
      }

      // Flags of the latest input overwrite the output's, so an end-of-stream flag on an input
      // reaches the output buffers filled from it.
      out.flags=in.flags;

      final int inSize=in.buffer.remaining();
      final int outSize=out.buffer.remaining();

      MediaSample<java.nio.ByteBuffer> outSample=null;
      MediaSample<java.nio.ByteBuffer> inSample=null;

      // the whole input fits into the output buffer
      if (inSize < outSize) {
         // A strictly smaller input is copied whole, and the output stays queued for more data
         // unless the input ends the stream; in that case it is flipped and sent partly filled.
         out.buffer.put(in.buffer);

         Log.verboseFormat(TAG, "Node(%d, %s): partial packet size=%d flags=%d pts=%d ", host.getID(), host.getName(), inSize, out.flags, out.timestamp);

         if (0 != (out.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM)) {
            out.buffer.flip();
            outputQueue.removeFirst(); // output is consumed
            outSample = out;
         }

         inputQueue.removeFirst(); // input is consumed
         inSample = in;

         framesWritten = 0;
      }
      else {
         // copy only as much input as fits into the output buffer
         int limit = in.buffer.limit();

         // The limit is narrowed so put copies exactly outSize bytes, then restored so the rest of
         // the input stays readable.
         in.buffer.limit(in.buffer.position() + outSize);

         out.buffer.put(in.buffer);

         in.buffer.limit(limit);

         // The buffer was cleared when queued, so its limit is the capacity and rewinding exposes
         // the whole filled buffer.
         out.buffer.rewind();

         Log.verboseFormat(TAG, "Node(%d, %s): send packet size=%d flags=%d pts=%d ", host.getID(), host.getName(), outSize, out.flags, out.timestamp);

         outputQueue.removeFirst(); // output is consumed
         outSample = out;

         // Example: 8192 bytes of input, a 4096-byte output and 4-byte frames send one buffer and
         // add 1024 frames, so at 48000 Hz the next buffer from this input starts 21333 us later.
         if (inSize > outSize) { // partial input
            inSample = null;

            // nothing to release

            framesWritten += (outSize / frameSize);
         }
         else {
            inputQueue.removeFirst();
            inSample = in;

            framesWritten = 0;
         }

      }

      if (null != inSample) {
         // signal previous node that the sample has been consumed
         Log.verboseFormat(TAG, "Node(%d, %s): releasing one in sample", host.getID(), host.getName());
         sampleSource.releaseSample(inSample.id, Long.MAX_VALUE);
      }

      if (null != outSample) {
         Log.verboseFormat(TAG, "Node(%d, %s): releasing one out sample", host.getID(), host.getName());

         if (0 != (outSample.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM)) {
            // Marked before writing, so a later sendEndOfStream does not add a second end of
            // stream.
            status |= FLAG_EOS_SENT;
         }

         sampleSink.writeSample(outSample);
      }

   }

   private void sendEndOfStream() {
      if (0 != (status&FLAG_INPUT_STARTED) && 0 == (status&FLAG_EOS_SENT)) {
         MediaSample<ByteBuffer> out;

         if (!inputQueue.isEmpty()) {
            // reuse the last input sample to carry the EOS flag
            out=inputQueue.getLast();
            // The flag goes on the newest queued input, and mergePacket copies input flags onto
            // each output it fills from that input.
            out.flags |= MediaCodec.BUFFER_FLAG_END_OF_STREAM;
            status |= FLAG_EOS_SENT;
         }
         else if (!outputQueue.isEmpty()) { // all input samples are released
            // With no pending input, the first output buffer carries the EOS flag downstream,
            // with only the bytes already written into it.
            out=outputQueue.removeFirst();
            // flip limits the buffer to the bytes already written, possibly none.
            out.buffer.flip();
            out.flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
            sampleSink.writeSample(out);
            status |= FLAG_EOS_SENT;
         }
      }
   } // sendEndOfStream()

   private long currentPts() {
      // Multiplying by a long first keeps the product from overflowing int; configure must have
      // set a nonzero sampleRate, or the division throws ArithmeticException.
      return framesWritten * 1_000_000L / sampleRate;
   }

   public TypedWriterPort<MediaSample<ByteBuffer>> findSinkPort(int index) {
      if (0 == index) {
         return this;
      }

      return null;
   }

   public UseBufferSourcePort<java.nio.ByteBuffer> findSourcePort(int index) {
      if (0 == index) {
         return this;
      }

      return null;
   }

   void setSampleSource(IndexedSampleSourcePort sampleSource) {
      this.sampleSource = sampleSource;
   }

   void setSampleSink(TypedWriterPort<MediaSample<ByteBuffer>> sampleSink) {
      this.sampleSink = sampleSink;
   }

   @Override
   public void addSampleBuffer(int id, java.lang.Object obj) {
      queueOutputBuffer(id, (java.nio.ByteBuffer)obj);
   }

   public boolean enqueueInput(MediaSample<java.nio.ByteBuffer> inSample) {
      runOrPost(0, 0, inSample);
      return true;
   }

   @Override
   public ConsumerPort getSinkPort(int index) {
      return findSinkPort(index);
   }

   @Override
   public ProducerPort getSourcePort(int index) {
      return findSourcePort(index);
   }

   public void queueOutputBuffer(int sampleId, java.nio.ByteBuffer buffer) {
      runOrPostLater(sampleId,0,buffer);
   }


   @Override
   public void recycleSample(final MediaSample sample) {
   }

   @Override
   public void setSinkPortLink(int portIndex, ProducerPort upstreamPort) {
      switch (portIndex) {
         case 0:
            setSampleSource((IndexedSampleSourcePort)upstreamPort);
            break;

         default:
            throw new IndexOutOfBoundsException();
      }
   }

   @Override
   public void setSourcePortLink(int portIndex, ConsumerPort peerPort) {
      switch (portIndex) {
         case 0:
            setSampleSink((TypedWriterPort<MediaSample<ByteBuffer>>)peerPort);
            break;

         default:
            throw new IndexOutOfBoundsException();
      }
   }

   public void configure(MediaFormat targetFormat) {
      sampleRate=targetFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
      frameSize=MediaFormatSupport.getAudioFrameSize(targetFormat);
   }

   @Override
   protected void onProcessDone(int sampleId, int operation, Object obj) {
      MediaSample<java.nio.ByteBuffer> out=new MediaSample<>();

      out.id=sampleId;
      out.buffer=(java.nio.ByteBuffer)obj;
      // clear resets position to 0 and limit to capacity, which mergePacket relies on to spot a
      // new buffer and to measure its free space.
      out.buffer.clear();

      outputQueue.addLast(out);

      Log.verboseFormat(TAG, "Node(%d, %s): doOutput out=%d", host.getID(), host.getName(), outputQueue.size());

      drainQueues();
   }

   @Override
   protected void onProcessInput(int operation) {
      status |= FLAG_INPUT_STARTED;
      sendEndOfStream();
   }

   @Override
   protected void onProcessSample(int operation, int sampleId, Object obj) {
      inputQueue.addLast((MediaSample<java.nio.ByteBuffer>)obj);

      Log.verboseFormat(TAG, "Node(%d, %s): doInput in=%d", host.getID(), host.getName(), inputQueue.size());

      drainQueues();
   }

   @Override
   protected int prepareStart() {
      // Both links must be set before start, since mergePacket uses them without null checks.
      if (null == sampleSink) {
         Log.infoFormat(TAG, "Node(%d, %s): source port not connected", host.getID(), host.getName());
         return -1;
      }

      if (null == sampleSource) {
         Log.infoFormat(TAG, "Node(%d, %s): sink port not connected", host.getID(), host.getName());
         return -1;
      }

      return 0;
   }

   @Override
   public boolean writeSample(Object obj) {
      return enqueueInput((MediaSample<java.nio.ByteBuffer>)obj);
   }

}
