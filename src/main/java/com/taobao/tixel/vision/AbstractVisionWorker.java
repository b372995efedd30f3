/*
 * Base worker that copies authCode and mode out of CreateInfo at construction and declares begin
 * and end hooks keyed by frame timestamp.
 */
package com.taobao.tixel.vision;

public abstract class AbstractVisionWorker extends VisionWorker {
  public interface StatisticsCallback {
    void onDetectBegin(long pts);
    void onDetectEnd(long pts);
  }

  public final String authCode;
  public final int mode;

  public AbstractVisionWorker(CreateInfo createInfo) {
    this.authCode = createInfo.authCode;
    this.mode = createInfo.mode;
  }
}
