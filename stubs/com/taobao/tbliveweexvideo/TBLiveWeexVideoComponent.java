// Stand-in for the live video Weex component library, which can't be had: the class registered as
// the "video" component.
package com.taobao.tbliveweexvideo;

public class TBLiveWeexVideoComponent {
}
