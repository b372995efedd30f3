package com.taobao.taopai.business.edit.effect;

/**
 * One entry of the effect list: the effect id written into the effect track, its highlight
 * colour, its display name and its icon drawable.
 */
public class EffectRes {
    public int effect;
    public int color;
    public String name;
    public int icon;
}
