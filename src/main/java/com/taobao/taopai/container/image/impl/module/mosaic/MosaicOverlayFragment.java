/*
 * Hosts the MosaicView drawn over one image page and ties it to the editor session and the mosaic
 * module group. The fragment remembers its page in mCurrentPage. When its view is created, or when
 * the session reports a page change back to that page, it registers an IOverlayInterface so panel
 * commands reach its MosaicView. A track passed to restoreDraft is kept until onViewCreated
 * replays it, and saveDraft reads the segments back from the view.
 */
package com.taobao.taopai.container.image.impl.module.mosaic;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.draft.DraftHelperV2;
import com.taobao.taopai.container.edit.IObserver;
import com.taobao.taopai.container.edit.mediaeditor.ImageEditor;
import com.taobao.taopai.container.module.fragment.CustomFragment;
import com.taobao.tixel.dom.v1.DrawingTrack;

public class MosaicOverlayFragment extends CustomFragment<MosaicOverlayModule> {
    private MosaicView mMosaicView;
    /**
     * -1 means no page yet; onViewCreated then takes the editor's current page, unless
     * restoreDraft set one first.
     */
    private int mCurrentPage = -1;
    private DrawingTrack mRestoreValue;
    private ImageEditor mImageEditor;
    private View mView;

    /**
     * Only the page-change key is handled. The group is pointed at this fragment when the editor's
     * current page equals the page it holds, so commands reach the view for the visible page.
     */
    IObserver mObserver = new IObserver() {
        @Override
        public void onEditorDataChanged(String key) {
            switch (key) {
                case "state_data_image_page_change":
                    if (mMosaicView != null
                            && mCurrentPage == getModule().getEditorSession().getImageEditor().getCurrentPage()) {
                        registerGroup();
                    }
                    break;
            }
        }

        @Override
        public void onCommandResponse(String key, Object extra) {

        }

        @Override
        public void onPlayStateChanged(String key, Object extra) {

        }
    };

    private void registerGroup() {
        getModule().getModuleGroup().setOverlayInterface(new MosaicModuleGroup.IOverlayInterface() {
            @Override
            public void resetCurrent() {
                mMosaicView.resetCurrent();
            }

            @Override
            public void locked(boolean locked) {
                // Locking makes the root view non-clickable and passes the flag to
                // MosaicView.setIntercept; unlocking reverses both.
                mView.setClickable(!locked);
                mMosaicView.setIntercept(locked);
            }

            @Override
            public void setStrokeWidth(int strokeWidth) {
                mMosaicView.setStrokeWidth(strokeWidth);
            }

            @Override
            public void undo() {
                mMosaicView.undo();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens in onViewCreated. The interface methods use mMosaicView and
        // mView, which are assigned only there.
        getModule().getEditorSession().addObserver(mObserver);
        mImageEditor = getModule().getEditorSession().getImageEditor();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ly_mosaic_overlay, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getModule().getEditorSession().removeObserver(mObserver);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mView = view;
        mMosaicView = view.findViewById(R.id.mosaic_view);
        if (mCurrentPage == -1) {
            mCurrentPage = mImageEditor.getCurrentPage();
        }
        mMosaicView.setImagePath(mImageEditor.getImagePath(mCurrentPage));
        if (mCurrentPage == mImageEditor.getCurrentPage()) {
            registerGroup();
        }
        // The restored track is applied once and then cleared, so a recreated view does not replay
        // it.
        if (mRestoreValue!= null) {
            mMosaicView.restore(mRestoreValue, getModule().getEditorSession().getDecorationEditor().getCanvasMakeFactory());
            mRestoreValue = null;
        }

        // The view starts non-clickable; after this only locked() changes that.
        view.setClickable(false);
    }

    @Override
    public void restoreDraft(int currentPage, Object defaultMosaic) {
        super.restoreDraft(currentPage, defaultMosaic);
        if (defaultMosaic instanceof DrawingTrack) {
            mRestoreValue = (DrawingTrack) defaultMosaic;
            mCurrentPage = currentPage;
        }
    }

    @Override
    public void saveDraft(DraftHelperV2 draftHelperV2) {
        super.saveDraft(draftHelperV2);
        // Requires onViewCreated to have run, since mMosaicView is assigned only there.
        draftHelperV2.addMosaicSegments(mMosaicView.getMosaicSegments());
    }


}
