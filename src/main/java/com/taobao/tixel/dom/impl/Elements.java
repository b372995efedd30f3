/*
 * Parses attribute strings from the document into typed values, telling a variable reference
 * written as ${name} apart from a literal. unwrapVariable makes that test and returns the inner
 * name, which the color and object parsers turn into a named variable; otherwise the text is used
 * as a literal value.
 */
package com.taobao.tixel.dom.impl;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.taobao.tixel.dom.animation.LinearTimingFunction;
import com.taobao.tixel.dom.animation.TimingFunction;
import com.taobao.tixel.dom.text.TextTransform;
import com.taobao.tixel.dom.variable.ColorVariable;
import com.taobao.tixel.dom.variable.ObjectVariable;

public class Elements {
    static final String EXPRESSION_START = "${";
    static final String CLOSE_BRACE = "}";

    static final String LINEAR_KEYWORD = "linear";

    static final String UPPERCASE_KEYWORD = "uppercase";
    static final String CAPITALIZE_KEYWORD = "capitalize";

    /**
     * Parses a timing function name; anything unknown falls back to linear.
     */
    public static TimingFunction parseTimingFunction(@NonNull String str) {
        switch (str) {
            case LINEAR_KEYWORD:
                return LinearTimingFunction.LINEAR;
        }

        return LinearTimingFunction.LINEAR;
    }

    public static TextTransform parseTextTransform(String text) {
        // Matching is exact and case-sensitive, so any other value, including UPPERCASE in
        // capitals, gives NONE.
        switch (text) {
            case UPPERCASE_KEYWORD:
                return TextTransform.UPPERCASE;
            case CAPITALIZE_KEYWORD:
                return TextTransform.CAPITALIZE;
        }

        return TextTransform.NONE;
    }

    public static ColorVariable parseColorVariable(String text) {
        String name = unwrapVariable(text);
        if (null == name) {
            // A literal goes through Color.parseColor, which throws IllegalArgumentException for
            // text it cannot read.
            return ColorVariable.ofColor(Color.parseColor(text));
        } else {
            return ColorVariable.ofNamed(name);
        }
    }

    public static ObjectVariable<String> parseObjectVariable(@NonNull String text) {
        String name = unwrapVariable(text);
        if (null == name) {
            // A literal keeps the text as the value with no name; a reference keeps only the name,
            // e.g. ${title} gives the name title and a null value.
            return ObjectVariable.of(null, text);
        } else {
            return ObjectVariable.of(name, null);
        }
    }

    /**
     * 去除最外层的模板字符串
     */
    @Nullable
    private static String unwrapVariable(@NonNull String expression) {
        // Both markers must be present and the name is what lies between them, e.g. ${accent}
        // yields accent, while text that starts with ${ but lacks the closing brace yields null.
        if (expression.startsWith(EXPRESSION_START)
            && expression.endsWith(CLOSE_BRACE))
        {
            return expression.substring(EXPRESSION_START.length(),
                    expression.length() - CLOSE_BRACE.length());
        }

        // 如果不是变量的定义形式, 则直接返回null
        // 给调用者去处理.
        return null;
    }
}
