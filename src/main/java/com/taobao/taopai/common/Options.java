package com.taobao.taopai.common;

/**
 * Plain holder of an output format and image size; nothing here checks either value.
 */
public class Options {
    public static class ImageSize {
        public int height;
        public int width;

        /**
         * A single dimension gives a square size, for example 720 becomes 720 by 720.
         */
        public ImageSize(int i) {
            this.width = i;
            this.height = i;
        }

        public ImageSize(int i, int i2) {
            this.width = i;
            this.height = i2;
        }
    }

    public int format;
    public ImageSize size;
}
