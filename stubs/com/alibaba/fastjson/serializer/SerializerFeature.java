// Stand-in for fastjson's com.alibaba.fastjson.serializer.SerializerFeature (fastjson can't be had; see com.alibaba.fastjson.JSON).
package com.alibaba.fastjson.serializer;

public enum SerializerFeature {
    /** Writes the type name (or class name) of a bean under its type key. */
    WriteClassName,
    /** Writes a repeated object in full; a cycle is cut with null either way. */
    DisableCircularReferenceDetect,
    /** Leaves out properties holding 0, false or null. */
    NotWriteDefaultValue,
    /** Writes null-valued properties. */
    WriteMapNullValue,
    PrettyFormat
}
