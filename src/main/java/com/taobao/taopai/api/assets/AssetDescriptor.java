package com.taobao.taopai.api.assets;

/**
 * A downloadable asset (a paster's zip) as the recorder applies it: its id, name and local zip.
 */
public class AssetDescriptor {
    public String tid;
    public String name;
    public String zipPath;
}
