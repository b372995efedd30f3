/*
 * Repeats a source from loopStart, adding each finished pass length to accumulatedOffset so that
 * sample timestamps map onto a growing composition time until loopEnd is reached.
 */
package com.taobao.taopai.mediafw.impl;

public class AudioRepeater implements SeekingTimeEditor {

   private final long loopStart;
   private final long loopEnd;

   private long accumulatedOffset;
   private long period;

   public AudioRepeater(long loopStart, long loopEnd) {
      this.loopStart = loopStart;
      this.loopEnd = loopEnd;

      this.accumulatedOffset = loopStart;
   }

   @Override
   public int feedEndOfStream(long duration) {
      period = duration;
      // Each end of stream adds the pass length and records it as the wrapping period.
      accumulatedOffset += duration;

      if (accumulatedOffset >= loopEnd) {
         return 3;
      }

      return 1;
   }

   @Override
   public int feedSample(long timestamp, int result) {
      if (getCompositionTime(timestamp) >= loopEnd) {
         return 3;
      }

      return 0;
   }

   @Override
   public long getCompositionTime(long timestamp) {
      return accumulatedOffset + timestamp;
   }

   @Override
   public long getSampleTime(long compositionTime) {
      // Before any pass has ended, period is 0 and nothing wraps; e.g. period 3000, loopStart 0
      // and composition 7000 give 1000.
      return 0 == period ? loopStart + compositionTime : loopStart + compositionTime % period;
   }

   @Override
   public long getSeekTime() {
      return accumulatedOffset < 0 ? -loopStart : 0;
   }

   @Override
   public void reset() {
      accumulatedOffset = loopStart;
      period = 0;
   }

}
