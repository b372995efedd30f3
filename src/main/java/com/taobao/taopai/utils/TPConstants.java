package com.taobao.taopai.utils;

import java.util.Arrays;
import java.util.List;

public class TPConstants {

    /**
     * Scenes whose recordings go to the social preview page rather than to publish.
     */
    private static final List<String> SOCIAL_BIZ_SCENES = Arrays.asList("tbonion", "tbonion_rate", "iHome");

    public static boolean isSocialBizScene(String bizScene) {
        return bizScene != null && SOCIAL_BIZ_SCENES.contains(bizScene);
    }
}
