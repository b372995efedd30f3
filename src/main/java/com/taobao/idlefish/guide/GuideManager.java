/*
 * Returns a usable guide only when the remote guide data reports the name valid, otherwise a
 * placeholder guide object, so callers always receive a non-null IGuide.
 */
package com.taobao.idlefish.guide;

import com.idlefish.blink.FishModule;
import com.taobao.idlefish.guide.impl.Guide;
import com.taobao.idlefish.guide.impl.InvalidGuide;
import com.taobao.idlefish.guide.interf.IGuide;
import com.taobao.idlefish.guide.interf.PGuideManager;
import com.taobao.idlefish.guide.util.RemoteGuideData;

@FishModule(protocol = "com.taobao.idlefish.guide.interf.PGuideManager")
public class GuideManager implements PGuideManager {
    @Override
    public IGuide obtainGuide(String position, String name){
        // Validity is checked on the second argument alone, and that same value is passed first to
        // the Guide constructor.
        if(RemoteGuideData.isGuideValid(name)){
            return new Guide(name,position);
        }
        return new InvalidGuide();
    }
}
