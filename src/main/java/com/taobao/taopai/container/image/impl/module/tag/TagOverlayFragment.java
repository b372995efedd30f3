/*
 * Shows and edits tags on the current image through a LabelGroup view backed by a TagManager.
 * onViewCreated links the two, registers with TagModuleGroup to receive added or edited tags, and
 * replays any tags that restoreDraft handed over before the view existed. LabelGroup reports the
 * tag and point the user picked through performAddTag. The next incoming tag then updates that
 * tag, or, if no tag was picked, is added at the stored point. After each change the whole tag
 * list is sent as JSON under "tags" for the current page, and saveDraft writes the manager's tags
 * into the draft.
 */
package com.taobao.taopai.container.image.impl.module.tag;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.draft.DraftHelperV2;
import com.taobao.taopai.business.image.edit.tag.LabelGroup;
import com.taobao.taopai.business.image.edit.tag.Tag;
import com.taobao.taopai.business.image.edit.tag.TagManager;
import com.taobao.taopai.container.edit.mediaeditor.ImageEditor;
import com.taobao.taopai.container.module.fragment.CustomFragment;
import com.taobao.taopai.container.plugin.PluginCompat;

import java.util.List;

public class TagOverlayFragment extends CustomFragment<TagOverlayModule> {
    private TagManager mTagManager;
    private LabelGroup mLabelGroup;
    private PluginCompat pluginCompat;

    private ImageEditor imageEditor;

    public TagOverlayFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pluginCompat = new PluginCompat(getModule().getEditorSession());
        imageEditor = getModule().getEditorSession().getImageEditor();
    }

    @Override
    public void restoreDraft(int page, Object data) {
        super.restoreDraft(page, data);
        // Accepts only a non-empty list whose first element is a Tag. The list is held until
        // onViewCreated adds it, because the TagManager does not exist yet.
        if (data instanceof List && ((List)data).size() > 0 && ((List)data).get(0) instanceof Tag){
            mTags = (List<Tag>)data;
        }
    }

    @Override
    public void saveDraft(DraftHelperV2 draftHelper) {
        super.saveDraft(draftHelper);
        // Depends on onViewCreated having created mTagManager.
        draftHelper.setTags(0, mTagManager);
    }

    /**
     * -1 means no existing tag has been picked; the coordinates hold the pixel point where a new
     * tag goes.
     */
    private int currentIndex = -1;
    private int currentX, currentY;
    /**
     * Records the tag index and pixel point that LabelGroup picked for the next addorUpdateTag
     * call to use; the direction and isAuto values are not kept.
     */
    LabelGroup.LabelGroupCallback mLabelGroupCallback = new LabelGroup.LabelGroupCallback() {
        @Override
        public void performAddTag(int index, String direction, int x, int y, boolean isAuto) {
            currentIndex = index;
            currentX = x;
            currentY = y;
        }
    };

    private List<Tag> mTags;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ly_tag_overlay, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLabelGroup = (LabelGroup) view.findViewById(R.id.labelGroup);
        mLabelGroup.setDeleteButton(view.findViewById(R.id.ll_delete_btn_and_text));
        mTagManager = new TagManager();
        mTagManager.setListener(mLabelGroup.new TagChangedListener());
        mLabelGroup.setTagManager(mTagManager);
        mLabelGroup.setLabelGroupCallback(mLabelGroupCallback);

        // once laid out, use the label group's bounds as the image rect and default new tags to its center
        mLabelGroup.post(()->{
            Rect rect = new Rect();
            rect.top = mLabelGroup.getTop();
            rect.left = mLabelGroup.getLeft();
            rect.right = mLabelGroup.getRight();
            rect.bottom = mLabelGroup.getBottom();
            currentX = mLabelGroup.getWidth() / 2;
            currentY = mLabelGroup.getHeight() / 2;
            mLabelGroup.updateImageRect(rect);
        });

        getModule().getTagModuleGroup().setOverlayInterface(new TagModuleGroup.IOverlayInterface() {
            @Override
            public void addorUpdateTag(String action, Tag tag) {
                // A picked index turns the incoming tag into an update of that existing tag.
                if (-1 != currentIndex){
                    Log.d("Edit", "updateTag: " + currentIndex + " " + tag.getTagName());
                    tag.setIndex(currentIndex);
                    mTagManager.updateTag(action, tag);
                } else {
                    // New tags face right. A -1 coordinate falls back to the relative centre (0.5,
                    // 0.5); otherwise the stored pixel point is used, which the posted layout
                    // block sets to the LabelGroup centre, for example 540,960 for a 1080x1920
                    // view.
                    tag.setDirection("right");
                    if (currentX == -1 || currentY == -1){
                        tag.setPosX(0.5f);
                        tag.setPosY(0.5f);
                    } else {
                        tag.setRealX(currentX);
                        tag.setRealY(currentY);
                    }
                    Log.d("Edit", "updateTag: " + currentIndex + " " + tag.getTagName());
                    mTagManager.addTag(null, tag);
                }

                // Sends the full tag set rather than only the changed tag, so the receiver gets
                // the page's complete state.
                pluginCompat.sendImageExtraMsg(imageEditor.getCurrentPage(), "tags", mTagManager.toJsonArray());
            }
        });

        if (mTags != null){
            for (Tag t : mTags){
                // Pixel coordinates are set to -1 before each restored tag is added. The list is
                // then dropped so the same tags are not added a second time.
                t.setRealX(-1f);
                t.setRealY(-1f);
                mTagManager.addTag(null, t);
            }
            mTags = null;
        }
    }
}
