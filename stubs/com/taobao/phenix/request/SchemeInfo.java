/*
 * Stand-in for the Phenix image library's SchemeInfo (com.taobao.phenix.request): builds the URIs
 * that name a local resource or file for the image loader.
 */
package com.taobao.phenix.request;

public class SchemeInfo {

    public static String wrapRes(int resId) {
        return "res://" + resId;
    }

    public static String wrapFile(String path) {
        return "file://" + path;
    }
}
