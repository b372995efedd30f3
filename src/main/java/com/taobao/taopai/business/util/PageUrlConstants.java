/*
 * Holds the page addresses the app navigates to as public static strings, and picks which
 * image-edit page to open from a remote switch string. Several fields hold the same address under
 * different names, for example socialPreviewUrl and previewUrl, or imageEditUrl and
 * imageEditFallbackUrl. None of them is final, so any caller can reassign one and every later
 * reader sees the new value. chooseImageEditUrl reads the switch through OrangeUtil. For a listed
 * code, it hashes that code joined with the device id and scales the hash down to at most 100
 * before comparing it with a threshold.
 */
package com.taobao.taopai.business.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.ta.utdid2.device.UTUtdid;
import com.taobao.taopai.business.image.util.MD5Utils;

import java.util.List;

public class PageUrlConstants {


    public static String selectUrl = "http://h5.m.taobao.com/taopai/select.html";

    public static String uploadManagerUrl = "http://h5.m.taobao.com/taopai/uploadmanager.html";

    public static String publishUrl = "http://h5.m.taobao.com/taopai/publish.html";

    public static String videoEditUrl = "http://h5.m.taobao.com/taopai/videoedit.html";

    public static String socialPreviewUrl = "http://h5.m.taobao.com/taopai/social_preview.html";

    public static String imageGalleryUrl = "http://h5.m.taobao.com/taopai/image_gallery.html";

    public static String recordUrl = "http://h5.m.taobao.com/taopai/record.html";

    public static String tpRecordUrl = "http://h5.m.taobao.com/taopai/tprecord.html";

    public static String clipUrl = "http://h5.m.taobao.com/taopai/clip.html";

    public static String socialRecordUrl = "http://h5.m.taobao.com/taopai/socialrecord.html";

    public static String socialRecordRefactorUrl = "http://h5.m.taobao.com/taopai/socialrecord_refactor.html";

    public static String socialRecordV1Url = "http://h5.m.taobao.com/taopai/socialrecordv1.html";

    public static String smartRecommendUrl = "http://h5.m.taobao.com/taopai/smart_recommend.html";

    public static String shareLinkLocationUrl = "http://h5.m.taobao.com/taopai/share_link_loaction.html";

    public static String musicUrl = "http://h5.m.taobao.com/taopai/music.html";

    public static String otherMusicUrl = "http://h5.m.taobao.com/taopai/other_music.html";

    public static String mergeVideoUrl = "http://h5.m.taobao.com/taopai/merge_video.html";

    public static String socialLivePreviewUrl = "http://h5.m.taobao.com/taopai/social_live_preview.html";

    public static String imagePreviewUrl = "http://h5.m.taobao.com/taopai/image_preview.html";

    public static String imageEditUrl = "http://h5.m.taobao.com/taopai/imageedit.html";

    /**
     * Same address as imageEditUrl; chooseImageEditUrl returns this field whenever the new editor
     * is not chosen.
     */
    public static String imageEditFallbackUrl = "http://h5.m.taobao.com/taopai/imageedit.html";

    /**
     * Returned by chooseImageEditUrl when the switch is "*" or when the device's bucket falls
     * within a listed threshold.
     */
    public static String newImageEditUrl = "http://h5.m.taobao.com/taopai/new_imageedit.html";

    public static String mediaPickUrl = "http://h5.m.taobao.com/ugc_vision/qn/mediapick.html";

    public static String templateEditorUrl = "http://h5.m.taobao.com/ugc_vision/qn/template_editor.html";

    public static String flatRecordUrl = "https://h5.m.taobao.com/umi/flat_record.html";

    public static String relatedGoodsUrl = "https://h5.m.taobao.com/ugc_vision/qn/related_goods.html";

    public static String shareVideoCoverUrl = "http://h5.m.taobao.com/taopai/share_video_cover.html";

    public static String cropUrl = "http://h5.m.taobao.com/taopai/crop.html";

    public static String imageSelectUrl = "http://h5.m.taobao.com/taopai/image_select.html";

    public static String bindGoodsUrl = "http://h5.m.taobao.com/taopai/bind_goods.html";

    public static String shareVideoTagsUrl = "http://h5.m.taobao.com/taopai/share_video_tags.html";

    public static String locationSearchAddressUrl = "http://m.taobao.com/awp/mtb/location_component_searchaddress.htm";

    public static String livePreviewUrl = "http://h5.m.taobao.com/taopai/live_preview.html";

    public static String qnaUrl = "http://h5.m.taobao.com/taopai/qna.html";

    public static String posePhotoEditUrl = "http://h5.m.taobao.com/taopai/pose-photo-edit.html";

    public static String tpDefaultUrl = "http://h5.m.taobao.com/taopai/tpdefault.html";

    public static String goodsListUrl = "http://h5.m.taobao.com/taopai/goodslist.html";

    public static String qnTemplateUrl = "http://h5.m.taobao.com/taopai/qn_template.html";

    public static String qnTemplateDetailUrl = "http://h5.m.taobao.com/taopai/qn_template_detail.html";

    public static String draftListUrl = "http://h5.m.taobao.com/taopai/draftlist.html";

    public static String testOutputUrl = "http://h5.m.taobao.com/taopai/test_output.html";

    public static String homeOldUrl = "http://h5.m.taobao.com/taopai/home_old.html";

    public static String puzzleUrl = "http://h5.m.taobao.com/unipublish/puzzle.html";

    public static String goodsTagSelectUrl = "https://h5.m.taobao.com/umi/goods_tag_select.html";

    public static String socialPreviewRefactorUrl = "http://h5.m.taobao.com/taopai/social_preview_refactor.html";

    public static String degradeRecordUrl = "http://h5.m.taobao.com/taopai/degraderecord.html";

    public static String degradeImageEditUrl = "http://h5.m.taobao.com/taopai/degradeimageedit.html";

    public static String degradeVideoEditUrl = "http://h5.m.taobao.com/taopai/degradevideoedit.html";

    public static String previewUrl = "http://h5.m.taobao.com/taopai/social_preview.html";

    public static String mergeUrl = "http://h5.m.taobao.com/taopai/merge_video.html";

    public static String videoCoverUrl = "http://h5.m.taobao.com/taopai/share_video_cover.html";

    public static String templateLocalUrl = "http://h5.m.taobao.com/taopai/template_local.html";

    public static String templateEditUrl = "http://h5.m.taobao.com/taopai/template_edit.html";

    public static String RECORD_PAGE = "http://h5.m.taobao.com/taopai/socialrecord.html";

    public static String FILE_MANAGER_PAGE = "http://h5.m.taobao.com/taopai/uploadmanager.html";

    public static String VIDEO_CLIP_PAGE = "http://h5.m.taobao.com/taopai/clip.html";

    public static String DEGRADE_VIDEO_CLIP_PAGE = "http://h5.m.taobao.com/taopai/clip.html";

    /**
     * The switch string has three forms: "*" sends every device to the new page, "-" sends every
     * device to the fallback, and anything else must be a JSON array of strings shaped
     * "code|threshold", of which remarkCode selects the entries that apply.
     */
    public static String chooseImageEditUrl(String remarkCode, Context context) {

        // str is dereferenced at once by equals, so getImageRefactorList must not return null.
        String str = OrangeUtil.getImageRefactorList();

        if (str.equals("*")) {
            return newImageEditUrl;
        }else if(str.equals("-")){
            return imageEditFallbackUrl;
        }else{
            // A string that is not a JSON array of strings makes parseArray throw, and the
            // exception reaches the caller.
            List<String> results = JSON.parseArray(str, String.class);
            for (String result : results) {
                // Matching on remarkCode plus the bar keeps code "12" from matching an entry for
                // "123". Entries are tried in list order, and the first one that admits the device
                // wins.
                if (result.startsWith(remarkCode + "|")) {
                    String[] uuids = result.split("\\|");
                    // Joining the entry's code with the device's utdid buckets each device
                    // separately for each code.
                    long uuidCode = MD5Utils.hashToLong(uuids[0] + UTUtdid.instance(context).getValue());
                    // Drops trailing digits until the value is at most 100, e.g. 987654 → 98765 →
                    // 9876 → 987 → 98; a value already at or below 100 is left as is.
                    while (uuidCode > 100) {
                        uuidCode = uuidCode / 10;
                    }
                    // uuids[1] must be a decimal integer or parseInt throws. With bucket 98,
                    // threshold "99" picks the new page, while "50" moves on to the next entry.
                    if (uuidCode <= Integer.parseInt(uuids[1])) {
                        return newImageEditUrl;
                    }
                }
            }
            // Reached when no entry names remarkCode or no matching entry admits this device.
            return imageEditFallbackUrl;
        }
    }

}
