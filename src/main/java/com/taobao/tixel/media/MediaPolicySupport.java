package com.taobao.tixel.media;

public class MediaPolicySupport
{
  /**
   * checks if bit 2 (value 4) of the given policy is set
   *
   * @param policy policy value
   * @return true if the flag is set
   */
  public static boolean isMediaPolicyFlagSet(int policy) {
    // Only bit 2 matters: policy 5 gives true, policy 3 gives false.
    return 0 != (policy & 4);
  }
}
