package com.taobao.idlefish.protocol.ab;

/**
 * One chosen experiment variable: its name and its value (or the given default when it has none).
 */
public interface IABResult {

    String getName();

    String getValueAsString(String defaultValue);
}
