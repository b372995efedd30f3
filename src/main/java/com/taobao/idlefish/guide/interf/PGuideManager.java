/*
 * Module protocol through which callers obtain guide instances by page and position.
 */
package com.taobao.idlefish.guide.interf;

import com.taobao.idlefish.protocol.Protocol;

public interface PGuideManager extends Protocol {
    public IGuide obtainGuide(String pageName, String positionName);
}
