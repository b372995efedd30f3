/*
 * Holds an output format code and an image size; the one-argument ImageSize makes a square with
 * width equal to height.
 */
package com.taobao.taopai.common;

public class Options {
    public static class ImageSize {
        public int height;
        public int width;

        public ImageSize(int size) {
            this.width = size;
            this.height = size;
        }

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public int format;
    public ImageSize size;
}
