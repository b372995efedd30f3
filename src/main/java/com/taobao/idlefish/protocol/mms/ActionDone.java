package com.taobao.idlefish.protocol.mms;

import java.util.List;

/**
 * 选择或编辑结束
 */
public interface ActionDone {

    /**
     * @param result PMultiMediaSelector.RLT_DONE / RLT_DRAFT / RLT_CANCEL / RLT_EXCEPT / RLT_PERMISSION_DENIED
     */
    void onDone(int result, List<MmsImg> imgs, List<MmsVideo> videos);
}
