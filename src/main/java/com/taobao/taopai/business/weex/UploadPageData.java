/*
 * Serializable payload for an upload page: an optional category, with CATEGORY_MATERIAL as one
 * known value, plus the list of upload task entries.
 */
package com.taobao.taopai.business.weex;

import android.support.annotation.Nullable;

import com.taobao.taopai.business.request.upload.UploadTaskModel;

import java.io.Serializable;
import java.util.List;

public class UploadPageData implements Serializable {
    public static final String CATEGORY_MATERIAL = "material";
    public @Nullable
    String category;
    public List<UploadTaskModel.UploadTaskBean> bizData;
}
