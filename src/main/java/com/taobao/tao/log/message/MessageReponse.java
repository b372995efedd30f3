/*
 * Four public string fields, each null until assigned, carry a response.
 */
package com.taobao.tao.log.message;

public class MessageReponse {
  public String result = null;
  public String serviceId = null;
  public String dataId = null;
  public String userId = null;
}
