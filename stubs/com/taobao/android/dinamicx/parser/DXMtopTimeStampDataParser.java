// Stand-in for DinamicX (the dynamic card template engine), which can't be had (an engine; no
// template renders here): the parser of the gateway time stamp expression.
package com.taobao.android.dinamicx.parser;

public class DXMtopTimeStampDataParser {
}
