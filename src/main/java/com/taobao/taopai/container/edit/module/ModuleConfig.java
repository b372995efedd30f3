/*
 * Builds JSON text that describes the editor's bottom toolbar groups, either as fixed strings or
 * assembled at runtime. Each group is a JSON object fragment, and the header and end constants
 * wrap those fragments into {"biz":"default","groups":[ ... ]}. The video builder picks fragments
 * from flags on the TaopaiParams it is given, and the image builder picks them from the Pissarro
 * singleton's Config. Both builders append fragments in a fixed order and put a comma only between
 * fragments, so the result is always a well-formed array, even when it is empty.
 */
package com.taobao.taopai.container.edit.module;

import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.image.Pissarro;
import com.taobao.taopai.business.image.external.Config;

public class ModuleConfig {
    /**
     * Opens the root object and the groups array; it is valid JSON only once MODULE_CONFIG_END is
     * appended after zero or more comma-separated group fragments.
     */
    public static final String MODULE_CONFIG_HEADER = " {\"biz\":\"default\",  \"groups\":[";
    public static final String MODULE_CONFIG_END = "]}";
    /**
     * Each group fragment holds one object with no trailing comma, so callers must supply the
     * separators themselves.
     */
    public static final String MODULE_FILTER = "     {       \"name\":\"滤镜\",       \"category\":\"bottomToolSet\",       \"showType\":\"PopupSqueeze\",       \"icon\":\"@resid:icon_edittool_filter\",       \"group\":\"Filter\",       \"modules\":[         {           \"name\":\"filter-panel\",           \"type\":\"Panel\"         }       ]     }";
    public static final String MODULE_CUT = "     {       \"name\":\"剪裁\",       \"category\":\"bottomToolSet\",       \"showType\":\"PopupSqueeze\",       \"icon\":\"@resid:icon_edittool_cut\",       \"group\":\"Cut\",       \"modules\":[\n         {\n           \"name\":\"cut-panel\",           \"type\":\"Panel\"         }       ]     }";
    public static final String MODULE_MUSIC = "     {       \"name\":\"音乐\",       \"category\":\"bottomToolSet\",       \"showType\":\"PopupSqueeze\",       \"icon\":\"@resid:icon_edittool_music\",       \"group\":\"Music\",       \"modules\":[\n         {\n           \"name\":\"music-panel\",           \"type\":\"Panel\"         }       ]     }";
    /**
     * This group lists two modules, a Panel and an Overlay, where the other video groups list a
     * single Panel.
     */
    public static final String MODULE_LABEL = "     {       \"name\":\"字幕\",       \"category\":\"bottomToolSet\",       \"showType\":\"PopupSqueeze\",       \"icon\":\"@resid:icon_edittool_font\",       \"group\":\"Label\",       \"modules\":[         {           \"name\":\"label-panel\",           \"type\":\"Panel\"         },         {           \"name\":\"label-overlay\",           \"type\":\"Overlay\"         }       ]     }";
    public static final String MODULE_EFFECT = "     {        \"name\":\"特效\",       \"category\":\"bottomToolSet\",       \"showType\":\"PopupSqueeze\",       \"icon\":\"@resid:icon_edittool_effect\",       \"group\":\"Effect\",       \"modules\":[         {           \"name\":\"effect-panel\",           \"type\":\"Panel\"         }       ]     }";
    /**
     * Unlike the other video groups, this one has no modules array and names a page to open
     * through openPageName.
     */
    public static final String MODULE_COVER = "     {        \"name\":\"封面\",       \"category\":\"bottomToolSet\",       \"showType\":\"OpenPage\",       \"openPageName\":\"SelectCover\",       \"icon\":\"@resid:icon_edittool_cover\",       \"group\":\"Cover\"     }";

    /**
    编辑页导航栏
     */
    public final static String EDIT_MODULE_CONFIG = MODULE_CONFIG_HEADER + MODULE_FILTER + "," + MODULE_CUT + "," + MODULE_MUSIC + "," + MODULE_LABEL + "," + MODULE_EFFECT + "," + MODULE_COVER + MODULE_CONFIG_END;

    /**
     * The image group fragments use the same shape as the video ones, but their showType is
     * "NULL".
     */
    public final static String MODULE_IMAGE_FILTER = "     {       \"name\":\"滤镜\",       \"category\":\"bottomToolSet\",       \"showType\":\"NULL\",       \"icon\":\"@resid:icon_edittool_image_filter\",       \"group\":\"Filter\",       \"modules\":[         {           \"name\":\"filter-panel\",           \"type\":\"Panel\"         }       ]     }";
    public final static String MODULE_IMAGE_PASTER = "     {       \"name\":\"贴纸\",       \"category\":\"bottomToolSet\",       \"showType\":\"NULL\",       \"icon\":\"@resid:icon_edittool_image_paster\",       \"group\":\"Paster\",       \"modules\":[         {           \"name\":\"filter-panel\",           \"type\":\"Panel\"         }       ]     }";
    public static final String MODULE_IMAGE_EDIT = "     {       \"name\":\"编辑\",       \"category\":\"bottomToolSet\",       \"showType\":\"NULL\",       \"icon\":\"@resid:icon_edittool_image_edit\",       \"group\":\"Edit\",       \"modules\":[         {           \"name\":\"mediacard-overlay\",           \"type\":\"Overlay\"         }       ]     }";
    public static final String MODULE_IMAGE_CUT = "     {       \"name\":\"裁剪\",       \"category\":\"bottomToolSet\",       \"showType\":\"NULL\",       \"icon\":\"@resid:icon_edittool_image_cut\",       \"group\":\"Crop\",       \"modules\":[         {           \"name\":\"filter-panel\",           \"type\":\"Panel\"         }       ]     }";
    public static final String MODULE_IMAGE_GOODS = "     {       \"name\":\"商品\",       \"category\":\"bottomToolSet\",       \"showType\":\"NULL\",       \"icon\":\"@resid:icon_edittool_image_goods\",       \"group\":\"Tag\",       \"modules\":[         {           \"name\":\"filter-panel\",           \"type\":\"Panel\"         }       ]     }";
    /**
     * This shares the "Tag" group with MODULE_IMAGE_GOODS and adds an autoShowType key.
     */
    public static final String MODULE_IMAGE_TAGS = "     {       \"name\":\"标签\",       \"category\":\"bottomToolSet\",       \"showType\":\"NULL\",       \"icon\":\"@resid:icon_edittool_image_tags\",       \"group\":\"Tag\",       \"autoShowType\":\"Overlay\",       \"modules\":[         {           \"name\":\"filter-panel\",           \"type\":\"Panel\"         }       ]     }";
    /**
     图片编辑导航栏
     */
    public final static String EDIT_IMAGE_MODULE_CONFIG = MODULE_CONFIG_HEADER + MODULE_IMAGE_FILTER + "," + MODULE_IMAGE_PASTER + "," + MODULE_IMAGE_GOODS + "," + MODULE_IMAGE_CUT + "," + MODULE_IMAGE_EDIT + "," + MODULE_IMAGE_TAGS + MODULE_CONFIG_END;

    /**
     * taopaiParams must be non-null because it is dereferenced at once. Filter, cut and cover are
     * opt-in through feature bits, while music, label and effect are included unless their off
     * flags are set.
     */
    public static final String buildModuleConfig(TaopaiParams taopaiParams){
        String moduleConfig = MODULE_CONFIG_HEADER;
        if(taopaiParams.hasFeatureBit(TaopaiParams.FEATURE_EDIT_UI_FILTER)){
            // moduleConfig still equals the header only before the first fragment is appended, so
            // the comma goes only before the second and later fragments. For example, with only
            // filter and music enabled, the result is header + FILTER + "," + MUSIC + END.
            moduleConfig = MODULE_CONFIG_HEADER.equals(moduleConfig) ? moduleConfig : (moduleConfig + ",");
            moduleConfig += MODULE_FILTER;
        }
        if(taopaiParams.hasFeatureBit(TaopaiParams.FEATURE_EDIT_UI_CUT)){
            moduleConfig = MODULE_CONFIG_HEADER.equals(moduleConfig) ? moduleConfig : (moduleConfig + ",");
            moduleConfig += MODULE_CUT;
        }
        if(!taopaiParams.isMusicOff()){
            moduleConfig = MODULE_CONFIG_HEADER.equals(moduleConfig) ? moduleConfig : (moduleConfig + ",");
            moduleConfig += MODULE_MUSIC;
        }
        if(!taopaiParams.isSubtitleOff()){
            moduleConfig = MODULE_CONFIG_HEADER.equals(moduleConfig) ? moduleConfig : (moduleConfig + ",");
            moduleConfig += MODULE_LABEL;
        }
        if(!taopaiParams.isVideoEffectOff()){
            moduleConfig = MODULE_CONFIG_HEADER.equals(moduleConfig) ? moduleConfig : (moduleConfig + ",");
            moduleConfig += MODULE_EFFECT;
        }
        // Cover needs its feature bit and a non-null bizScene that is none of the three listed
        // scene strings. A null bizScene therefore leaves cover out, and the equals calls are
        // never reached.
        if(taopaiParams.hasFeatureBit(TaopaiParams.FEATURE_EDIT_UI_COVER) && taopaiParams.bizScene!=null &&!taopaiParams.bizScene.equals("tb_message_bc") && !taopaiParams.bizScene.equals("tb_message_cc") && !taopaiParams.bizScene.equals("tb_right_guard")){
            // 以下业务场景不显示封面入口
            moduleConfig = MODULE_CONFIG_HEADER.equals(moduleConfig) ? moduleConfig : (moduleConfig + ",");
            moduleConfig += MODULE_COVER;
        }
        // If no group was chosen, this yields the header followed directly by "]}", which is an
        // object with an empty groups array.
        moduleConfig += MODULE_CONFIG_END;
        return moduleConfig;
    }

    /**
     * The order of appending here is filter, paster, edit, cut, goods, tags. This differs from the
     * order in EDIT_IMAGE_MODULE_CONFIG, which puts goods and cut before edit.
     */
    public static String buildImageModuleConfig()
    {
        // The flags are read from the singleton's current config each time this is called, so the
        // result follows whatever config is set at that moment.
        Config config=Pissarro.getInstance().getConfig();
        String moduleConfig = MODULE_CONFIG_HEADER;
        if(config.isFilterEnabled()){
            moduleConfig = MODULE_CONFIG_HEADER.equals(moduleConfig) ? moduleConfig : (moduleConfig + ",");
            moduleConfig += MODULE_IMAGE_FILTER;
        }
        if(config.isStickerEnabled()){
            // The operands of equals are swapped compared with the filter check, but the test is
            // the same: a comma goes in only when a fragment has already been appended.
            moduleConfig = moduleConfig.equals(MODULE_CONFIG_HEADER) ? moduleConfig : (moduleConfig + ",");
            moduleConfig += MODULE_IMAGE_PASTER;
        }
        if(config.isEditEnabled()){
            moduleConfig = moduleConfig.equals(MODULE_CONFIG_HEADER) ? moduleConfig : (moduleConfig + ",");
            moduleConfig += MODULE_IMAGE_EDIT;
        }
        if(config.isClipEnabled()){
            moduleConfig = moduleConfig.equals(MODULE_CONFIG_HEADER) ? moduleConfig : (moduleConfig + ",");
            moduleConfig += MODULE_IMAGE_CUT;
        }
        if(config.isGoodsEnabled()){
            moduleConfig = moduleConfig.equals(MODULE_CONFIG_HEADER) ? moduleConfig : (moduleConfig + ",");
            moduleConfig += MODULE_IMAGE_GOODS;
        }
        if(config.isTagEnabled()){
            moduleConfig = moduleConfig.equals(MODULE_CONFIG_HEADER) ? moduleConfig : (moduleConfig + ",");
            moduleConfig += MODULE_IMAGE_TAGS;
        }
        // Closes the groups array and the root object, giving an empty groups array when every
        // flag is false.
        moduleConfig += MODULE_CONFIG_END;
        return moduleConfig;
    }


}
