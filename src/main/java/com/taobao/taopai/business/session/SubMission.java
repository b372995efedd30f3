package com.taobao.taopai.business.session;

/**
 * The step of the mission a session serves; reported as the mission type.
 */
public enum SubMission {
    RECORE("record"),
    IMPORT("import"),
    CLIPLOCAL("clipLocal"),
    VIDEOEDIT("videoEdit"),
    VIDEOMERGE("videoMerge"),
    PUBLISH("publish"),
    IMAGEEDIT("imageEdit"),
    IMAGEMERGE("imageMerge");

    private final String type;

    SubMission(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
