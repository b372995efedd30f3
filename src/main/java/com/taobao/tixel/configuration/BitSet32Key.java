/*
 * Configuration key for an int bit set, with a default value and arrays of choice names and choice
 * values that are stored as given, without copying or length checks; instances come only from
 * create.
 */
package com.taobao.tixel.configuration;

public class BitSet32Key extends Key<Integer>
{
    public final int defaultValue;
    public final int[] choiceValues;
    public final String[] choiceNames;

    private BitSet32Key(String name, int defaultValue, String[] choiceNames, int[] choiceValues)
    {
        super(name);
        this.defaultValue = defaultValue;
        this.choiceNames = choiceNames;
        this.choiceValues = choiceValues;
    }

    static public BitSet32Key create(String name, int defaultValue, String[] choiceNames, int[] choiceValues)
    {
        return new BitSet32Key(name, defaultValue, choiceNames, choiceValues);
    }
}
