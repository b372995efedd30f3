/*
 * Stand-in for DinamicX's template descriptor (com.taobao.android.dinamicx): names one template
 * version and where it can be downloaded.
 */
package com.taobao.android.dinamicx.template.download;

public class DXTemplateItem {
    public String name;
    public long version;
    public String templateUrl;

    @Override
    public String toString() {
        return name + "@" + version;
    }
}
