package com.outside.shadow;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stands in for the file reader of libtaopai-jni (com.taobao.tixel.io.FileContent): reads the
 * file's text as one signed decimal long, as in /sys or /proc files.
 */
@Implements(className = "com.taobao.tixel.io.FileContent", isInAndroidSdk = false)
public class ShadowFileContent {
    @Implementation
    protected static long nReadLong(String path, long defaultValue) {
        try {
            String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.US_ASCII).trim();
            return Long.parseLong(text);
        } catch (IOException | NumberFormatException e) {
            return defaultValue;
        }
    }
}
