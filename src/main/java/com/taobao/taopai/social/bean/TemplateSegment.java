/*
 * Holds one template segment's file path, thumbnail, source clips and duration; clear deletes
 * every clip's video file and then the segment's own file.
 */
package com.taobao.taopai.social.bean;

import android.graphics.Bitmap;

import com.taobao.taopai.clip.TPVideoBean;
import com.taobao.taopai.utils.TPFileUtils;

import java.util.List;

public class TemplateSegment {
    public String filePath;
    public Bitmap thumbnail;
    public List<TPVideoBean> clips;
    public long duration;

    public void clear(){
        if(clips != null && !clips.isEmpty()){
            for(TPVideoBean tpVideoBean : clips){
                TPFileUtils.deleteFile(tpVideoBean.videoPath);
            }
        }
        TPFileUtils.deleteFile(filePath);

    }

}
