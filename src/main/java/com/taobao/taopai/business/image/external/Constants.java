/*
 * Records which edit features were used and reports crop clicks. The graffiti and sticker flags
 * are static, so every page in the process shares them until a setter changes them. The crop
 * methods send button-click events for page "Page_TaoAlbumEdit" through Pissarro's statistic.
 */
package com.taobao.taopai.business.image.external;

import com.taobao.taopai.business.image.Pissarro;

public class Constants {

    /**
     * 功能使用统计: which edit features a page used, and crop clicks.
     */
    public static class Statictis {
        /**
         * Static, so the value outlives any single page and is seen by all readers.
         */
        private static boolean graffitiUsed;
        private static boolean stickerUsed;

        public static void setGraffitiUsed(boolean used) {
            graffitiUsed = used;
        }

        public static void setStickerUsed(boolean used) {
            stickerUsed = used;
        }

        public static boolean isGraffitiUsed() {
            return graffitiUsed;
        }

        public static boolean isStickerUsed() {
            return stickerUsed;
        }

        public static void trackCrop(boolean confirmed) {
            // Control name "Crop", with the argument "confirm=true" or "confirm=false".
            Pissarro.getInstance().getStatistic().buttonClicked("Page_TaoAlbumEdit", "Crop", "confirm=" + confirmed);
        }

        public static void trackCropConfirm(boolean confirmed) {
            // The same as trackCrop, but with the control name "CropConfirm".
            Pissarro.getInstance().getStatistic().buttonClicked("Page_TaoAlbumEdit", "CropConfirm", "confirm=" + confirmed);
        }
    }
}
