/*
 * String constants naming message stages; several pairs hold equal values.
 */
package com.taobao.tao.log.monitor;

public class TLogStage {

  public static String MSG_REVEIVE= "MSG_RECEIVE";
  /**
   * Copied once at class initialization; since the fields aren't final, later changes to
   * MSG_REVEIVE don't reach it.
   */
  public static String MSG_REVEIVE_COUNT = MSG_REVEIVE;

  public static String MSG_HANDLE = "MSG_HANDLE";

  public static String MSG_PULL = "MSG_PULL";
  public static String MSG_SEND_COUNT = "MSG_SEND";
  public static String MSG_SEND = "MSG_SEND";


  public static String MSG_LOG_UPLOAD_COUNT = "MSG_LOG_UPLOAD";
  public static String MSG_LOG_UPLOAD= "MSG_LOG_UPLOAD";


}
