/*
 * Pairs a mode key with its display label in two public fields.
 */
package com.taobao.taopai.business.degrade.record;

public class RecordMode{
    public String modeKey;
    public String modeLabel;
}
