/*
 * Shows stickers as draggable touch views inside a label group that sits over the edited image,
 * and turns them into draft data and back. Once the view exists, the fragment registers a listener
 * on the module group. A sticker added from elsewhere is then checked against the configured
 * maximum, has its image loaded, and is placed at the group's center. Tracks handed over by
 * restoreDraft are held until onViewCreated, which replays them with their saved position, scale
 * and rotation. saveDraft reads the same values back from each sticker view whose tag is a Paster.
 */
package com.taobao.taopai.container.image.impl.module.paster;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.draft.DraftHelperV2;
import com.taobao.taopai.business.image.Pissarro;
import com.taobao.taopai.business.image.adaptive.image.ImageOptions;
import com.taobao.taopai.business.image.edit.entities.Paster;
import com.taobao.taopai.business.image.edit.tag.LabelGroup;
import com.taobao.taopai.business.image.edit.view.SinglePointTouchView;
import com.taobao.taopai.business.image.external.Config;
import com.taobao.taopai.business.util.ToastUtil;
import com.taobao.taopai.business.util.UgcExtraUtils;
import com.taobao.taopai.container.module.fragment.CustomFragment;
import com.taobao.taopai.embed.ImageSupport;
import com.taobao.tixel.dom.v1.PasterTrack;

import java.util.List;

public class PasterOverlayFragment extends CustomFragment<PasterOverlayModule> {

    /**
     * Holds the sticker views; it is only set in onViewCreated, so every method that reads it
     * needs the view to exist.
     */
    private LabelGroup mLabelGroup;

    /**
     * Read from the Pissarro singleton when the fragment is constructed; it supplies the sticker
     * limit.
     */
    private Config mConfig = Pissarro.getInstance().getConfig();

    /**
     * Tracks from restoreDraft that are waiting for the view; null once they have been replayed.
     */
    private List<PasterTrack> mPasterTracks;

    /**
     * Places a sticker view at the center of labelGroup and wires its listeners. It returns null
     * when the bitmap is missing or the fragment has no context, and callers then leave the
     * sticker out.
     */
    @Nullable
    private SinglePointTouchView addStickerView(LabelGroup labelGroup, Bitmap sticker) {
        if (sticker == null || getContext() == null) return null;
        // Callers run this through labelGroup.post, so views are touched on the UI thread even
        // when the image callback arrives on another thread.
        Point point = new Point(labelGroup.getWidth() / 2, labelGroup.getHeight() / 2);
        final SinglePointTouchView button = new SinglePointTouchView(getContext());
        button.setImageBitmap(sticker, point);
        button.setEditable(true);

        labelGroup.addStickerView(button);
        // A touch inside the sticker turns its edit handles on and a touch outside turns them off;
        // the checks skip setEditable when the state already matches.
        button.setOnRegionDetectListener(new SinglePointTouchView.OnRegionDetectListener() {
            @Override
            public void onDetectInArea() {
                if (!button.getEditable()) button.setEditable(true);
            }

            @Override
            public void onDetectOutArea() {
                if (button.getEditable()) button.setEditable(false);
            }
        });
        // Deleting a sticker also removes its image URL from the taopai params, found through the
        // Paster stored as the view's tag; a view without that tag leaves the params unchanged.
        button.setOnDeleteListener(new SinglePointTouchView.OnDeleteListener() {
            @Override
            public void onDelete(View v) {
                if(v.getTag()!=null&&v.getTag() instanceof Paster){
                    Paster paster = (Paster) v.getTag();
                    UgcExtraUtils.removePaster(getModule().getTaopaiParams(),paster.getImgUrl());

                }
            }
        });
        return button;
    }

    /**
     * Counts only sticker views, so other children of the group do not use up the limit.
     */
    private int getAddedStickerCount(ViewGroup labelGroup) {
        int count = 0;
        int size = labelGroup.getChildCount();
        for (int i = 0; i < size; i++) {
            View view = labelGroup.getChildAt(i);
            if (view instanceof SinglePointTouchView) count++;
        }
        return count;
    }

    /**
     * Replays restored tracks. Like the listener's path, it checks the limit and loads the image,
     * but it then overrides the sticker's center, scale and rotation with the saved values, and a
     * failed load is ignored.
     */
    public void addPaster(Paster paster ,Point point,float scale,float degree) {
        int addedCount = getAddedStickerCount(mLabelGroup);
        // With a limit of 5 and 5 stickers already shown, a toast names the limit and nothing is
        // added.
        if (addedCount >= mConfig.getMaxStickerCount()) {
            Context context = getContext();
            if (context != null)
                ToastUtil.showToast(context, R.string.taopai_pissarro_maximum_sticker, mConfig.getMaxStickerCount());
            return;
        }



        ImageOptions options = new ImageOptions.Builder().build();
        ImageSupport.getImageBitmap(paster.getImgUrl(), options)
                .subscribe(
                        drawable -> {
                            BitmapDrawable bitmapDrawable = drawable;

                            // A one-element array lets the posted lambda assign the view, because
                            // lambdas can only capture effectively final locals.
                            final SinglePointTouchView[] view = {null};
                            mLabelGroup.post(() -> {
                                view[0] = addStickerView(mLabelGroup,bitmapDrawable.getBitmap());
                                if (view[0] != null){
                                    view[0].setTag(paster);
                                    // Replaces the center that addStickerView chose with the saved
                                    // point.
                                    view[0].mCenterPoint = point;
                                    view[0].setSacle(scale);
                                    view[0].setDegree(degree);
                                }
                            });

                        }, throwable -> {

                        }
                );
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ly_paster_overlay, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mLabelGroup = (LabelGroup) view.findViewById(R.id.labelGroup);
        mLabelGroup.setDeleteButton(view.findViewById(R.id.ll_delete_btn_and_text));

        // Registered only once the view exists, so PasterModuleGroup.addPaster reaches this
        // fragment only from then on.
        getModule().getModuleGroup().setOverlayInterface(new PasterModuleGroup.IOverlayInterface() {
            @Override
            public void addPaster(Paster paster) {
                // The limit is checked when the request arrives, before the image has loaded and
                // before its view is added.
                int addedCount = getAddedStickerCount(mLabelGroup);
                if (addedCount >= mConfig.getMaxStickerCount()) {
                    Context context = getContext();
                    if (context != null)
                        ToastUtil.showToast(context, R.string.taopai_pissarro_maximum_sticker, mConfig.getMaxStickerCount());
                    return;
                }


                // The URL is recorded before the image loads and removed again if the load
                // fails.
                UgcExtraUtils.addPaster(getModule().getTaopaiParams(), paster.getImgUrl());

                ImageOptions options = new ImageOptions.Builder().build();
                ImageSupport.getImageBitmap(paster.getImgUrl(), options)
                        .subscribe(
                                drawable -> {
                                    addPasterBitmap(paster,drawable);
                                }, throwable -> {
                                    UgcExtraUtils.removePaster(getModule().getTaopaiParams(), paster.getImgUrl());
                                }
                        );
            }

            private void addPasterBitmap(Paster paster,BitmapDrawable bitmapDrawable) throws Exception{
                    mLabelGroup.post(new Runnable() {
                        @Override
                        public void run() {
                            // The tag ties the view to its Paster, which both the delete listener
                            // and saveDraft read.
                            View view =  addStickerView(mLabelGroup, bitmapDrawable.getBitmap());
                            if (view != null)view.setTag(paster);
                        }
                    });



            }
        });

        // Replays the tracks kept by restoreDraft, which therefore has to run before the view is
        // created. Each track goes through the same limit check, so tracks beyond the maximum are
        // dropped with a toast.
        if (mPasterTracks != null) {
            for (PasterTrack pasterTrack : mPasterTracks) {
                Paster paster = new Paster();
                paster.setImgUrl(pasterTrack.getSourceUri());
                addPaster(paster,pasterTrack.getPosition(),pasterTrack.getScale(),pasterTrack.getRotationZValue());
            }

            // Cleared so that a recreated view does not add the same stickers again.
            mPasterTracks = null;
        }
    }

    @Override
    public void restoreDraft(int apiVersion, Object draftEntity) {
        super.restoreDraft(apiVersion, draftEntity);
        if (draftEntity instanceof List) {
            List tempList = (List) draftEntity;
            if (tempList.size() > 0 && tempList.get(0) instanceof PasterTrack) {
                mPasterTracks = (List<PasterTrack>) draftEntity;
            }
        }
    }

    @Override
    public void saveDraft(DraftHelperV2 helper) {
        super.saveDraft(helper);

        int size = mLabelGroup.getChildCount();
        for (int i = 0; i < size; i++) {
            View child = mLabelGroup.getChildAt(i);
            if (child instanceof SinglePointTouchView){
                SinglePointTouchView view1 = (SinglePointTouchView) child;

                Object tag = view1.getTag();
                if (tag!=null&&tag instanceof Paster){
                    helper.addPaster(0,(Paster)view1.getTag(),view1.mCurrentSacle,view1.mDegree,view1.mCenterPoint);
                }

            }




        }

    }
}
