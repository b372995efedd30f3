// Stand-in for fastjson's com.alibaba.fastjson.parser.Feature (fastjson can't be had; see com.alibaba.fastjson.JSON).
package com.alibaba.fastjson.parser;

/** Parser features; the stand-in's parser is always lenient (comments, single quotes, unquoted names). */
public enum Feature {
    AutoCloseSource,
    AllowComment,
    AllowUnQuotedFieldNames,
    AllowSingleQuotes,
    InternFieldNames,
    AllowISO8601DateFormat,
    AllowArbitraryCommas,
    UseBigDecimal,
    IgnoreNotMatch,
    SortFeidFastMatch,
    DisableASM,
    DisableCircularReferenceDetect,
    InitStringFieldAsEmpty,
    SupportArrayToBean,
    OrderedField;

    public final int mask;

    Feature() {
        mask = 1 << ordinal();
    }

    public static int of(Feature[] features) {
        int value = 0;
        if (features != null) {
            for (Feature feature : features) {
                value |= feature.mask;
            }
        }
        return value;
    }
}
