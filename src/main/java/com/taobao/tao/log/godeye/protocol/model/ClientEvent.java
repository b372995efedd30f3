/*
 * Plain mutable record of one client event: a name, a boxed timestamp that may be null, and a
 * value of any type.
 */
package com.taobao.tao.log.godeye.protocol.model;

public class ClientEvent {
  private String event;
  private Long timestamp;
  private Object value;

  public ClientEvent() {

  }

  /**
   * Arguments come timestamp first, then event name, unlike the field order.
   */
  public ClientEvent(Long timestamp, String event, Object value) {
    this.timestamp = timestamp;
    this.event = event;
    this.value = value;
  }

  public String getEvent() {
    return event;
  }

  public Long getTimestamp() {
    return timestamp;
  }

  public Object getValue() {
    return value;
  }

  public void setEvent(String event) {
    this.event = event;
  }

  public void setTimestamp(Long timestamp) {
    this.timestamp = timestamp;
  }

  public void setValue(Object value) {
    this.value = value;
  }


}
