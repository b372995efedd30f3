package com.taobao.taopai.business.edit;

import com.taobao.taopai.beautysdk.BeautyData;
import com.taobao.taopai.business.beautysticker.json.FilterRes1;
import com.taobao.taopai.business.project.SimpleFaceInfo;

/**
 * What the filter and beauty panels change on the composition they preview.
 */
public interface CompositorBridge {

    int getFilterIndex();

    void setFilter(FilterRes1 filter);

    void setFaceShaper(SimpleFaceInfo faceInfo);

    void setFaceBeautifier(BeautyData beautyData);
}
