/*
 * Gives typed reads over a string lookup function. Each getter fetches raw text by key name
 * through getString, which logs any thrown error and turns it into null. A getter falls back to
 * the key's default when the text is null, and for integers also when the text does not parse.
 * Bitsets are parsed from comma-separated flag names into ORed values.
 */
package com.taobao.taopai.business.session;

import android.support.annotation.Nullable;

import com.taobao.tixel.api.function.Function;
import com.taobao.tixel.configuration.BitSet32Key;
import com.taobao.tixel.configuration.BooleanKey;
import com.taobao.tixel.configuration.IntegerKey;
import com.taobao.tixel.configuration.StringKey;
import com.taobao.tixel.logging.Log;

import java.util.StringTokenizer;

/**
 * 功能说明：
 * 提供获取各种类型（int、String、bool、bitset）的配置
 */
public final class SessionConfiguration
{
    private static final String TAG = "SessionConfig";

    private final Function<String,String> source;

    public SessionConfiguration(Function<String,String> source)
    {
        this.source = source;
    }

    /**
     * The default is used only when the text is absent. Present text is always parsed, so an empty
     * or unrecognised string gives 0 rather than the default.
     */
    private int getFlags(
            String name, int defaultValue,
            String[] choiceFlags, int[] choiceValues
    ) {
        final String text = getString(name);
        if( null == text )
            return defaultValue;

        return parseFlags(text, choiceFlags, choiceValues);
    }

    /**
     * Example: text "a,c" with flags {a,b,c} and values {1,2,4} gives 1|4 = 5. Unknown tokens are
     * ignored, and repeats change nothing. Tokens are not trimmed, so "a, c" only matches a. Empty
     * tokens such as in "a,,c" are skipped.
     */
    private static int parseFlags(String text, String[] choiceFlags, int[] choiceValues) {
        int value = 0;
        final StringTokenizer stringTokenizer = new StringTokenizer(text, ",");
        while (stringTokenizer.hasMoreTokens()) {
            final String token = stringTokenizer.nextToken();

            for (int i = 0; i < choiceFlags.length; ++i) {
                if (choiceFlags[i].equals(token)) {
                    value |= choiceValues[i];
                    break;
                }
            }
        }
        return value;
    }

    public int getBitSet(BitSet32Key bitSet32Key)  {
        return getFlags(bitSet32Key.name, bitSet32Key.defaultValue, bitSet32Key.choiceNames, bitSet32Key.choiceValues);
    }

    public int getInt(IntegerKey key)
    {
        return getInt(key, key.defaultValue);
    }

    public int getInt(IntegerKey key, int defaultValue) {
        int value = defaultValue;

        final String source = getString(key.name);

        if( null != source ) {
            try {
                // Text such as "12x" throws NumberFormatException; it is logged and the default is
                // kept.
                value = Integer.parseInt(source);
            } catch (Throwable e) {
                Log.e(TAG, "failed to get integer configuration", e);
            }
        }

        return value;
    }

    @Nullable
    public String getStringValue(StringKey key) {
        return getStringValue(key, key.defaultValue);
    }

    @Nullable
    public String getStringValue(StringKey key, @Nullable String defaultValue) {
        final String source = getString(key.name);

        if( null != source )
            return source;

        return defaultValue;
    }

    public boolean getBoolean(BooleanKey key) {
        return getBoolean(key, key.defaultValue);
    }

    public boolean getBoolean(BooleanKey key, boolean defaultValue) {
        boolean value = defaultValue;

        final String source = getString(key.name);

        if( null != source ) {
            try {
                // parseBoolean does not throw. Any text other than a case-insensitive "true", such
                // as "yes", gives false even when the default is true.
                value = Boolean.parseBoolean(source);
            } catch (Throwable e) {
                Log.e(TAG, "failed to get boolean configuration", e);
            }
        }

        return value;
    }

    public Function<String, String> getSource() {
        return source;
    }

    @Nullable
    public String getString(String name) {
        try {
            // Any error thrown by the source is logged and reported as a missing value.
            return source.apply(name);
        } catch (Throwable e) {
            Log.e(TAG, "failed to retrieve configuration", e);
            return null;
        }
    }

}
