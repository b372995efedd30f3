package com.taobao.taopai.business.request.upload;

import java.io.Serializable;

/**
 * The upload task list as the upload manager page shows it.
 */
public class UploadTaskModel {

    /**
     * One task as the page draws it.
     */
    public static class UploadTaskBean implements Serializable {
        public String taskKey;
        public String localVideoPath;
        public String coverImg;
        public String duration;
        public String width;
        public String height;
        public String title;
        public String statusDesc;
        public String pushStatusDesc;
        public String videoType;
    }
}
