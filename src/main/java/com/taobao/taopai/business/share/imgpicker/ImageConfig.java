package com.taobao.taopai.business.share.imgpicker;

/**
 * What the image picker is asked for: how many images, whether the one picked is cropped to an
 * aspect ratio, and the request code its result comes back under.
 */
public class ImageConfig {

    final ImageLoader imageLoader;
    boolean multiSelect = true;
    int maxSize = 9;
    boolean crop = true;
    int aspectX;
    int aspectY;
    int outputX;
    int outputY;
    int requestCode;

    private ImageConfig(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public static class Builder {
        private final ImageConfig config;

        public Builder(ImageLoader imageLoader) {
            config = new ImageConfig(imageLoader);
        }

        public Builder singleSelect() {
            config.multiSelect = false;
            config.maxSize = 1;
            return this;
        }

        public Builder closeCrop() {
            config.crop = false;
            return this;
        }

        public Builder requestCode(int requestCode) {
            config.requestCode = requestCode;
            return this;
        }

        /**
         * Crops the picked image to aspectX:aspectY; an output size of -1 keeps the cropped size.
         */
        public Builder crop(int aspectX, int aspectY, int outputX, int outputY) {
            config.aspectX = aspectX;
            config.aspectY = aspectY;
            config.outputX = outputX;
            config.outputY = outputY;
            return this;
        }

        public ImageConfig build() {
            return config;
        }
    }
}
