/*
 * Shows each text label as a touch view over the video and keeps those views in step with the
 * decoration editor's "type_font" text tracks. On view creation it registers an add-font callback
 * with the module group. After the first layout pass, it rebuilds views for text tracks already
 * stored as decorations. Player progress shows only labels whose time range covers the position.
 * Taps select a label and notify the panel, and deletes remove both the view and its decoration.
 * saveFonts turns each view's on-screen bounds back into fractions of the container size and
 * re-applies every track.
 */
package com.taobao.taopai.container.edit.impl.modules.textlabel;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.edit.font.model.FontViewModel;
import com.taobao.taopai.business.project.ProjectCompat;
import com.taobao.taopai.business.view.TPSingleTouchView;
import com.taobao.taopai.container.edit.IObserver;
import com.taobao.taopai.container.edit.control.PlayerController;
import com.taobao.taopai.container.edit.mediaeditor.DecorationEditor;
import com.taobao.taopai.container.edit.mediaeditor.VideoEditor;
import com.taobao.taopai.container.module.fragment.CustomFragment;
import com.taobao.taopai.stage.text.TextRasterizer;
import com.taobao.tixel.dom.v1.TextTrack;
import com.taobao.tixel.dom.v1.TrackGroup;

import java.util.ArrayList;
import java.util.List;

public final class TextLabelOverlayFragment extends CustomFragment<TextLabelOverlayFragmentModule> implements IObserver {

    private VideoEditor mVideoEditor;
    private DecorationEditor mDecorationEditor;
    private PlayerController mPlayerController;

    private ViewGroup mContainerView;

    private ArrayList<FontViewModel> fontViewModels;

    /**
     * One rasterizer is reused to render every label's text into a bitmap.
     */
    private final TextRasterizer textRasterizer = new TextRasterizer();

    /**
     * Container size, recorded by the runnable posted in onViewCreated. saveFonts() reads it, so
     * both fields stay 0 until that runnable has run.
     */
    private int width = 0;
    private int height = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ly_textlabel_overlay, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The inflated root is the container every touch view is added to, and its size drives all
        // position and scale math.
        mContainerView = (ViewGroup) view;
        mVideoEditor = getModule().getEditorSession().getVideoEditor();
        mDecorationEditor = getModule().getEditorSession().getDecorationEditor();
        mPlayerController = getModule().getEditorSession().getPlayerController();
        // This is the group's shared list, so models added or removed here are also seen by the
        // panel fragment.
        fontViewModels = getModule().getModuleGroup().getFontViewModels();
        getModule().getEditorSession().addObserver(this);
        // Add-font callback. It builds a view for the group's selectedFont, appends that model to
        // the shared list and registers its track as a "type_font" decoration.
        getModule().getModuleGroup().setOverlayInterface(() -> {
            TextTrack creatFontTrack = createView(getModule().getModuleGroup().selectedFont);
            fontViewModels.add(getModule().getModuleGroup().selectedFont);

            DecorationEditor.Decoration decoration = new DecorationEditor.Decoration();
            decoration.type = "type_font";
            decoration.track = creatFontTrack;
            mDecorationEditor.applyDecoration(decoration);
        });
        //重构已有文字
        mContainerView.post(
                new Runnable() {
                    @Override
                    public void run() {
                        // Runs from a posted runnable, so it executes after layout, when the
                        // container reports its real width and height instead of 0.
                        reconstructExistFont(mContainerView.getWidth(),mContainerView.getHeight());
                        width = mContainerView.getWidth();
                        height = mContainerView.getHeight();
                    }
                }
        );
    }

    /**
     * Renders the text to a bitmap, wraps it in a touch view centred in the container, and writes
     * a centred box into the track as fractions of the video size. Example: a 200x50 bitmap on
     * 1000x500 video gives boxWidth 0.2 and boxHeight 0.1, so left 0.4, right 0.6, top 0.45,
     * bottom 0.55. The image scale is containerWidth*boxWidth/bitmapWidth, so a 500 px container
     * gives 500*0.2/200 = 0.5.
     */
    private TextTrack createView(FontViewModel fontViewModel) {
        final TPSingleTouchView touchView = new TPSingleTouchView(getContext());

        //渲染出图
        Bitmap textBitmap = textRasterizer.renderText(fontViewModel.textTrack.getText(), fontViewModel.textTrack.getFontSize()
                , fontViewModel.textTrack.getTextColor(), fontViewModel.textTrack.getTypeface());
        touchView.setImageBitmap(textBitmap);
        touchView.setOnDeleteListener(new FontViewDeleteListenerImpl(touchView));
        touchView.setOnClickListener(new FontViewClickListenerImpl(touchView));

        //视频宽高
        final int videoWidth = mVideoEditor.getVideoWidth();
        final int videoHeight = mVideoEditor.getVideoHeight();
        //容器的宽
        int containerWidth = mContainerView.getWidth();
        //按相对比例映射的4项数据的计算需要用到的数据
        float boxWidth = (float) textBitmap.getWidth() / videoWidth;
        float boxHeight = (float) textBitmap.getHeight() / videoHeight;

        final TextTrack textTrack = fontViewModel.textTrack;
        ProjectCompat.setLeftValue(textTrack, 0.5F - boxWidth / 2);
        ProjectCompat.setRightValue(textTrack, 0.5F + boxWidth / 2);
        ProjectCompat.setTopValue(textTrack, 0.5F - boxHeight / 2);
        ProjectCompat.setBottomValue(textTrack, 0.5F + boxHeight / 2);

        //缩放系数
        float mScaleRate = containerWidth * boxWidth / textBitmap.getWidth();
        touchView.setCenterPoint(new PointF(containerWidth / 2f, mContainerView.getHeight() / 2f));
        touchView.setImageScale(mScaleRate);

        // Storing the view on the model lets the click, delete and preview code find the model by
        // view identity.
        fontViewModel.touchView = touchView;
        fontViewCreated(fontViewModel);

        return textTrack;
    }

    /**
     * Delete handler. It first tells the panel through the group, which hides the drag range, then
     * detaches the view. Next it finds the model whose touchView is this exact view, drops it from
     * the shared list and removes its track's decoration.
     */
    private class FontViewDeleteListenerImpl implements TPSingleTouchView.OnDeleteListener {
        TPSingleTouchView tpSingleTouchView;

        public FontViewDeleteListenerImpl(TPSingleTouchView view) {
            tpSingleTouchView = view;
        }

        @Override
        public void onDelete() {
            getModule().getModuleGroup().removeFont();
            ((ViewGroup) tpSingleTouchView.getParent()).removeView(tpSingleTouchView);
            for (int index = 0; index < fontViewModels.size(); index++) {
                FontViewModel fontViewModel = fontViewModels.get(index);
                if (fontViewModel.touchView == tpSingleTouchView) {
                    // The break right after this removal keeps the shifted indices of the indexed
                    // loop from mattering.
                    fontViewModels.remove(fontViewModel);
                    //调用track 要传入type和track
                    DecorationEditor.Decoration decoration = new DecorationEditor.Decoration();
                    decoration.type = "type_font";
                    decoration.track = fontViewModel.textTrack;
                    mDecorationEditor.removeDecoration(decoration);
                    break;
                }
            }
        }
    }

    /**
     * Tap handler. It pauses playback and clears edit mode on every other label. The tapped label
     * becomes the group's selectedFont and is made editable, which also shows its time range on
     * the panel.
     */
    private class FontViewClickListenerImpl implements View.OnClickListener {
        TPSingleTouchView tpSingleTouchView;

        public FontViewClickListenerImpl(TPSingleTouchView view) {
            tpSingleTouchView = view;
        }

        @Override
        public void onClick(View view) {
            mPlayerController.pause();
            for (FontViewModel fontViewModel : fontViewModels) {
                if (fontViewModel.touchView != tpSingleTouchView) {
                    //非选中的View取消自己的选中状态
                    fontViewModel.touchView.setEditable(false);
                } else {
                    getModule().getModuleGroup().selectedFont = fontViewModel;
                    setFontEditable(fontViewModel, true);
                }
            }
        }
    }

    /**
     * Progress is in ms, and a label is visible for start <= progress < end. For example, with
     * start 1000 and end 4000, progress 3999 shows the label and 4000 hides it. Every label is
     * also taken out of edit mode.
     */
    private void preViewFonts(int progress) {
        if (fontViewModels == null || fontViewModels.size() == 0) {
            return;
        }
        for (FontViewModel fontViewModel : fontViewModels) {
            int startTime = ProjectCompat.getStartTime(fontViewModel.textTrack);
            int endTime = ProjectCompat.getEndTime(fontViewModel.textTrack);
            if (startTime <= progress && progress < endTime) {
                fontViewModel.touchView.setVisibility(View.VISIBLE);
            } else {
                fontViewModel.touchView.setVisibility(View.GONE);
            }
            if (fontViewModel.touchView.isEditable()) {
                fontViewModel.touchView.setEditable(false);
            }
        }
    }

    /**
     * Updates the view and, through the group, the panel's drag range, so both reflect the same
     * edit state.
     */
    private void setFontEditable(@NonNull FontViewModel fontViewModel, boolean editable) {
        fontViewModel.touchView.setEditable(editable);
        getModule().getModuleGroup().setFontEditable(fontViewModel, editable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the callback and observer stops the group and session from reaching this
        // fragment after it is destroyed.
        getModule().getModuleGroup().clearOverlayInterface();
        getModule().getEditorSession().removeObserver(this);
    }

    @Override
    public void onEditorDataChanged(String key) {

    }

    @Override
    public void onPlayStateChanged(String type, Object value) {
        switch (type) {
            // Only progress events are handled, and the value is cast to int milliseconds.
            case "state_player_video_progress":
                //预览文字
                preViewFonts((int)value);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCommandResponse(String taskID, Object result) {

    }

    public void fontAttachViews(ArrayList<FontViewModel> fontViewModels) {
        // A null or empty list adds nothing.
        if (fontViewModels == null || fontViewModels.size() == 0) {
            return;
        }
        for (FontViewModel fontViewModel : fontViewModels) {
            //将view加载上去
            mContainerView.addView(fontViewModel.touchView);
        }
    }
    //添加文字贴图
    public void fontViewCreated(FontViewModel fontViewModel) {
        //将view加载上去
        mContainerView.addView(fontViewModel.touchView);
    }

    /**
     * 重构已有文字 注意：需要在画布Layout完成后调用
     */
    public void reconstructExistFont(int width, int height) {
        //全部隐藏掉
        mDecorationEditor.setDecorationsVisible("type_font", false);
        //获取全部的textTrack
        List<DecorationEditor.Decoration> decorations = mDecorationEditor.getDecorations("type_font");

        // With no stored font decorations the method returns here, so the shared list is not
        // cleared and nothing is rebuilt. The decorations were hidden just above, while the touch
        // views built below show the same text.
        if (decorations == null || decorations.size() == 0) {
            return;
        }
        // The list is rebuilt entirely from the decorations, so the old models are dropped first.
        fontViewModels.clear();
        for (DecorationEditor.Decoration decoration : decorations) {
            // Every "type_font" decoration is cast to TextTrack.
            TextTrack textTrack = (TextTrack) decoration.track;

            //创建TPSingleTouchView，加载到画布上
            TPSingleTouchView tpSingleTouchView = new TPSingleTouchView(getContext());

            //绘制图片
            Bitmap fontBitmap = textRasterizer.renderText(textTrack.getText(), textTrack.getFontSize(), textTrack.getTextColor(), textTrack.getTypeface());
            tpSingleTouchView.setImageBitmap(fontBitmap);

            //设置3个效果参数
            //缩放系数
            float mScaleRate = width
                    * (textTrack.getRightValue() - textTrack.getLeftValue())
                    / fontBitmap.getWidth();
            // Maps the stored left/right fractions onto the container width. For example, width
            // 1000, left 0.4, right 0.6 and a 200 px bitmap give 1000*0.2/200 = 1.0.
            tpSingleTouchView.setImageScale(mScaleRate);
            //中心点
            PointF centerPoint = new PointF(width * (textTrack.getLeftValue() + textTrack.getRightValue()) / 2,
                    height * (textTrack.getTopValue() + textTrack.getBottomValue()) / 2);
            // The centre is the midpoint of the stored box times the container size. For example,
            // left 0.4, right 0.6, top 0.45, bottom 0.55 in a 1000x500 container gives (500, 250).
            tpSingleTouchView.setCenterPoint(centerPoint);

            //加入实体对象
            FontViewModel fontViewModel = new FontViewModel();
            fontViewModel.textTrack = textTrack;
            fontViewModel.touchView = tpSingleTouchView;
            fontViewModels.add(fontViewModel);

            //可删除
            tpSingleTouchView.setOnDeleteListener(new FontViewDeleteListenerImpl(tpSingleTouchView));
            //可选中
            tpSingleTouchView.setOnClickListener(new FontViewClickListenerImpl(tpSingleTouchView));

            //默认不投入编辑
            tpSingleTouchView.setEditable(false);
        }//for

        //设置选中的
        getModule().getModuleGroup().selectedFont = fontViewModels.get(decorations.size()-1);
        // The last rebuilt label is selected and made editable. preViewFonts below then clears
        // every label's edit mode, while selectedFont keeps pointing at this model.
        getModule().getModuleGroup().selectedFont.touchView.setEditable(true);
        //将所有的view一次加载上去
        fontAttachViews(fontViewModels);
        //显示正确的文字
        preViewFonts(mPlayerController.getCurrentMs());
        //重构好后更新轨道点位置
        updateEffectPoint();
    }

    /**
     * Uses the container size recorded after the first layout.
     */
    public void saveFonts() {
        saveFonts(width,height);
    }

    /**
     * 保存所有贴图记录上去
     */
    public void saveFonts(int width,int height) {
        //压入的点，先全部清空
        mDecorationEditor.clearDecorations("type_font");

        //更新各size点的相对位置
        for (FontViewModel fontViewModel : fontViewModels) {
            // All font decorations were cleared above, so re-applying each track leaves one
            // decoration per model. Each box edge is the view bound inset by half the control
            // size. For example, view left 100 with control width 40 gives 120, which becomes 0.12
            // in a 1000 px container.
            TPSingleTouchView tpSingleTouchView = fontViewModel.touchView;

            //左上x
            int left = tpSingleTouchView.getLeft() + tpSingleTouchView.getControlWidth() / 2;
            //左上y
            int top = tpSingleTouchView.getTop() + tpSingleTouchView.getControlHeight() / 2;

            //右下x
            int right = tpSingleTouchView.getRight() - tpSingleTouchView.getControlWidth() / 2;
            //右下y
            int bottom = tpSingleTouchView.getBottom() - tpSingleTouchView.getControlHeight() / 2;

            //ProjectCompat的相对位置hook
            ProjectCompat.setLeftValue(fontViewModel.textTrack, left / (float) width);
            ProjectCompat.setTopValue(fontViewModel.textTrack, top / (float) height);

            ProjectCompat.setRightValue(fontViewModel.textTrack, right / (float) width);
            ProjectCompat.setBottomValue(fontViewModel.textTrack, bottom / (float) height);

            //压入栈中
            DecorationEditor.Decoration decoration = new DecorationEditor.Decoration();
            decoration.type = "type_font";
            decoration.track = fontViewModel.textTrack;

            mDecorationEditor.applyDecoration(decoration);
        }
    }

    /**
     * 更新所有文字的轨道点位置参数
     */
    public void updateEffectPoint() {
        //首先更新effectPoints
        TrackGroup trackGroup = mVideoEditor.getTrackGroup();
        // Recomputes each model's effect point against the video's current track group.
        for (FontViewModel fontViewModel : fontViewModels) {
            //创建一个新的effectPoint设到当前Track上
            ProjectCompat.updateEffectPoint(fontViewModel.textTrack, trackGroup);
        }
    }
}
