/*
 * Maps timestamps of a source played repeatedly over the range rangeStart to rangeEnd onto one
 * continuous composition timeline. Through its return codes it tells the caller when a pass has
 * ended and when totalDuration is reached. elapsedTime holds the composition time covered by
 * finished passes; feedSample and feedEndOfStream advance it, and reset clears it.
 */
package com.taobao.taopai.mediafw.impl;

import com.taobao.tixel.logging.Log;

public class AudioRangeRepeater implements SeekingTimeEditor {

   private static final String TAG = "AudioRangeRepeater";

   private final long rangeStart;
   private final long rangeEnd;

   private final long totalDuration;

   private final boolean absoluteTime;

   private long elapsedTime;

   private AudioRangeRepeater(Builder builder) {
      this.rangeStart = builder.rangeStart;

      // An empty or reversed range is logged and treated as open-ended.
      if (builder.rangeEnd <= rangeStart) {
         this.rangeEnd = Long.MAX_VALUE;
         Log.errorFormat(TAG, "invalid range: %d -> %d", builder.rangeStart, builder.rangeEnd);
      }
      else {
         this.rangeEnd = builder.rangeEnd;
      }

      // Example: range 1000 to 5000 with no duration and not infinite gives a single pass of 4000.
      this.totalDuration = builder.infinite || 0 != builder.duration ? builder.getTotalDuration() : rangeEnd - rangeStart;
      this.absoluteTime = builder.absoluteTime;
   }

   @Override
   public int feedEndOfStream(long duration) {
      // A source that ends inside the range adds only the part played, e.g. duration 3000 with
      // rangeStart 1000 adds 2000.
      elapsedTime += duration - rangeStart;

      if (elapsedTime >= totalDuration) {
         return 3;
      }

      return 1;
   }

   @Override
   public int feedSample(long timestamp, int result) {
      if (timestamp >= rangeEnd) {
         elapsedTime += rangeEnd - rangeStart;

         return 1;
      }

      if (timestamp < rangeStart) {
         Log.errorFormat(TAG, "BUG: sample time before selected range: %d < %d", timestamp, rangeStart);
         return 2;
      }


      // Example: elapsedTime 4000, rangeStart 1000 and timestamp 1500 give composition time 4500.
      if (getCompositionTime(timestamp) >= totalDuration) {
         return 3;
      }

      return 0;
   }

   @Override
   public long getCompositionTime(long timestamp) {
      long time = Math.max(0, timestamp - rangeStart);

      if (absoluteTime) {
         return timestamp;
      }

      return elapsedTime + time;
   }

   @Override
   public long getSampleTime(long compositionTime) {
      // Example: range 1000 to 5000 and composition time 9000 give 1000 + 9000 % 4000 = 2000.
      return rangeStart + compositionTime % (rangeEnd - rangeStart);
   }

   @Override
   public long getSeekTime() {
      return rangeStart;
   }

   @Override
   public void reset() {
      elapsedTime = 0;
   }

   public static class Builder {
      private long rangeStart;
      private long rangeEnd = Long.MAX_VALUE;
      private long duration = 0;
      private boolean infinite;

      private boolean absoluteTime;

      public Builder setDuration(long duration) {
         this.duration = duration;
         return this;
      }

      public Builder setRange(long rangeStart, long rangeEnd) {
         this.rangeStart = rangeStart;
         this.rangeEnd = rangeEnd;
         return this;
      }

      public Builder setInfinite(boolean infinite) {
         this.infinite = infinite;
         return this;
      }

      public AudioRangeRepeater build() {
         return new AudioRangeRepeater(this);
      }

      public Builder setAbsoluteTime(boolean absoluteTime) {
         this.absoluteTime = absoluteTime;
         return this;
      }

      long getTotalDuration() {
         if (infinite) {
            return Long.MAX_VALUE;
         }

         return 0 != duration ? duration : rangeEnd - rangeStart;
      }
   }
}
