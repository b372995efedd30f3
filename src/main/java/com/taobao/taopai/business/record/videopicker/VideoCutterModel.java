package com.taobao.taopai.business.record.videopicker;

/**
 * The model of the clip page. The page keeps its trim and crop state in its views and video infos,
 * so this model holds nothing yet.
 */
public class VideoCutterModel {
}
