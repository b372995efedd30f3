/*
 * Buffers byte-buffer media samples between an upstream push port and a downstream pull port, so
 * each side can run at its own pace. consumeSample reads each upstream sample into a newly
 * allocated direct buffer, shifts its times by startTimeUs and appends it to a locked deque. The
 * first sample added to an empty deque posts a host message, and onNodeMessage then tells the pull
 * port that data is ready. produceSample drains the deque, asks upstream for more when it is
 * empty, and forwards end of stream once upstream has ended and the deque is empty. setBufferSize
 * must be called before start.
 */
package com.taobao.taopai.mediafw.impl;

import android.support.annotation.GuardedBy;

import com.taobao.taopai.mediafw.ConsumerPort;
import com.taobao.taopai.mediafw.MediaNodeHost;
import com.taobao.taopai.mediafw.MediaSample;
import com.taobao.taopai.mediafw.ProducerPort;
import com.taobao.taopai.mediafw.SimplePullPort;
import com.taobao.taopai.mediafw.SimplePushPort;
import com.taobao.taopai.mediafw.TypedConsumerPort;
import com.taobao.taopai.mediafw.TypedProducerPort;
import com.taobao.taopai.mediafw.TypedReader;
import com.taobao.taopai.mediafw.TypedWriter;
import com.taobao.tixel.logging.Log;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;

/**
 * A queue that handles three things
 * 0. cheap way of passing samples (less copies)
 * 1. detaches source and sink timelines. downstream node can produce due to it's internal constrainsts
 * 2. look ahead
 *
 * this implementation allocates buffers internally
 */
public class AllocateByteBufferSampleQueue extends AbstractMediaNode implements TypedConsumerPort<MediaSample<java.nio.ByteBuffer>>, TypedProducerPort<MediaSample<java.nio.ByteBuffer>> {

   private static final String TAG="SampleQueue";

   private static final int MSG_SAMPLE_AVAILABLE=1;
   private static final int MSG_SAMPLE_READY=1;

   private SimplePullPort pullPort;
   private SimplePushPort pushPort;

   /**
    * Most samples the deque may hold; consumeSample rejects input once this many are waiting,
    * before allocating any buffer.
    */
   private int capacity=10;

   @GuardedBy("this")
   private int status;

   @GuardedBy("this")
   private final ArrayDeque<MediaSample<ByteBuffer>> samples=new ArrayDeque<>();

   private long startTimeUs;
   /**
    * Capacity in bytes of the direct buffer allocated for every consumed sample; start throws
    * while it is 0.
    */
   private int bufferSize;

   public AllocateByteBufferSampleQueue(MediaNodeHost host) {
      super(host);
   }



   void setPullPort(SimplePullPort pullPort) {
      this.pullPort = pullPort;
   }

   void setPushPort(SimplePushPort pushPort) {
      this.pushPort = pushPort;
   }

   @Override
   public int consumeSample(TypedReader<MediaSample<ByteBuffer>> reader) {
      synchronized (this) {
         if (samples.size() >= capacity) {
            Log.warnFormat(TAG,"Node(%d, %s): sample queue is full", host.getID(), host.getName());
            return -11;
         }
      }

      final MediaSample<ByteBuffer> sample=new MediaSample<>();

      // Each queued sample owns a separate buffer, so queued samples never share memory.
      sample.buffer=ByteBuffer.allocateDirect(bufferSize);

      int result=reader.readSample(sample);

      if (result >= 0) {
         // Example: startTimeUs 2000000 and a read timestamp of 40000 give 2040000; duration is
         // offset by the same amount.
         sample.timestamp += startTimeUs;
         sample.duration += startTimeUs;

         boolean wasEmpty;

         synchronized (this) {
            wasEmpty=samples.isEmpty();
            samples.add(sample);
         }

         // Only an add to an empty deque posts a notification; later adds wait for downstream to
         // pull.
         if (wasEmpty) {
            host.sendNodeMessage(MSG_SAMPLE_READY, 0);
         }
      }

      return result;
   }

   public TypedConsumerPort<MediaSample<ByteBuffer>> findSinkPort(int index) {
      if (0 == index) {
         return this;
      }

      return null;
   }

   @Override
   public ConsumerPort getSinkPort(int index) {
      return findSinkPort(index);
   }

   @Override
   public ProducerPort getSourcePort(int index) {
      return findSourcePort(index);
   }

   public TypedProducerPort<MediaSample<ByteBuffer>> findSourcePort(int index) {
      if (0 == index) {
         return this;
      }

      return null;
   }

   @Override
   protected void onSinkPortLinkEos(int portIndex) {
      boolean wasEmpty;

      synchronized (this) {
         status |=1;
         wasEmpty=samples.isEmpty();
      }

      // If samples remain, end of stream is forwarded later by produceSample when it finds the
      // deque empty with bit 1 set.
      if (wasEmpty) {
         host.signalEndOfStream(0); // forward eos
         pullPort.onSampleAvailable(this);
      }
   }

   @Override
   public void onNodeMessage(int messageId, int parameter) {
      switch (messageId) {
         case MSG_SAMPLE_READY:
            if (pullPort != null) {
               pullPort.onSampleAvailable(this);
            }
            break;
      }
   }

   @Override
   public int produceSample(TypedWriter<MediaSample<java.nio.ByteBuffer>> writer) {
      final MediaSample<java.nio.ByteBuffer> sample;

      synchronized (this) {
         sample=samples.poll();

         if (null == sample) {
            // Upstream has ended and nothing is left, so end of stream is forwarded and a negative
            // code distinct from the retry code is returned.
            if (0 != (status&1)) {
               host.signalEndOfStream(0); // forward eos
               return -541478725;
            }
         }
      }

      if (null == sample) {
         // Empty but still running: another upstream sample is requested and -11 returned; the
         // pull port hears again through MSG_SAMPLE_READY once consumeSample adds a sample.
         pushPort.requestSample();
         return -11;
      }

      return writer.writeSample(sample);
   }

   @Override
   public int realize() throws Throwable {
      // Both links must be set, since produceSample and onSinkPortLinkEos use them without null
      // checks.
      if (null == pullPort || null == pushPort) {
         Log.debugFormat(TAG, "Node(%d, %s): realize: port not connected", host.getID(), host.getName());
         return -1;
      }

      return 0;
   }

   public void setBufferSize(int bufferSize) {
      this.bufferSize=bufferSize;
   }

   @Override
   public void setSinkPortLink(int portIndex, ProducerPort upstreamPort) {
      switch (portIndex) {
         case 0:
            // The upstream port must be a SimplePushPort; any other type throws ClassCastException
            // here.
            setPushPort((SimplePushPort)upstreamPort);
            break;

         default:
            throw new IndexOutOfBoundsException();
      }
   }

   @Override
   public void setSourcePortLink(int portIndex, ConsumerPort peerPort) {
      switch (portIndex) {
         case 0:
            setPullPort((SimplePullPort)peerPort);
            break;

         default:
            throw new IndexOutOfBoundsException();
      }
   }

   public void setStartTime(long startTimeUs) {
      this.startTimeUs=startTimeUs;
   }

   @Override
   public int start() {
      if (0 == bufferSize) {
         throw new IllegalStateException("buffer size not set: "+bufferSize);
      }

      return 0;
   }

   @Override
   public int stop() {
      return 0;
   }

}
