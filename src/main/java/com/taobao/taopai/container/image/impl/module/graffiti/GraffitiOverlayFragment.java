/*
 * Hosts the drawing surface for one image page and connects it to the group. It takes its page
 * from restoreDraft, or else from the editor's current page when the view is created. A saved
 * DrawingTrack is held until the view exists and is then replayed into it. The fragment registers
 * as the group's overlay interface when its page is the current one, and again after each
 * page-change notification that still matches. Saving a draft passes the view's segments to the
 * draft helper.
 */
package com.taobao.taopai.container.image.impl.module.graffiti;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.draft.DraftHelperV2;
import com.taobao.taopai.container.edit.IObserver;
import com.taobao.taopai.container.module.fragment.CustomFragment;
import com.taobao.tixel.dom.v1.DrawingTrack;

import java.util.List;

public class GraffitiOverlayFragment extends CustomFragment<GraffitiOverlayModule> {

    private GraffitiView mGraffitiView;
    private View mView;

    private DrawingTrack mRestoreValue;
    /**
     * -1 means no page has been assigned yet; onViewCreated then adopts the editor's current page.
     */
    private int mCurrentPage = -1;

    IObserver mObserver = new IObserver() {
        @Override
        public void onCommandResponse(String key, Object value) {

        }

        @Override
        public void onEditorDataChanged(String key) {
            switch (key) {
                case "state_data_image_page_change":

                    // Only re-registers once the view exists and this fragment's page is the one
                    // now shown, so group commands reach the visible page's overlay.
                    if (mGraffitiView != null
                            && mCurrentPage == getModule().getEditorSession().getImageEditor().getCurrentPage()){
                        registerGroup();
                    }

                    break;
            }
        }

        @Override
        public void onPlayStateChanged(String key, Object value) {

        }
    };

    /**
     * The registered interface uses this fragment's views directly. locked(true) makes the root
     * non-clickable and sets the view's intercept flag, so touches stop drawing. locked(false)
     * reverses both.
     */
    private void registerGroup() {
        getModule().getGroup().setOverlayInterface(new GraffitiModuleGroup.IOverlayInterface() {
            @Override
            public void resetCurrent() {
                mGraffitiView.resetCurrent();
            }

            @Override
            public void setColor(int color) {
                mGraffitiView.setColor(color);
            }

            @Override
            public void undo() {
                mGraffitiView.undo();
            }

            @Override
            public void locked(boolean locked) {
                mView.setClickable(!locked);
                mGraffitiView.setIntercept(locked);
            }
        });
    }

    public List<GraffitiView.Segment> getSegments() {
        // Before onViewCreated there is no view, and this returns null.
        if (mGraffitiView != null) {
            return mGraffitiView.getSegments();
        }
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens in onViewCreated, once mGraffitiView and mView are set.
        getModule().getEditorSession().addObserver(mObserver);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ly_graffiti_overlay, null);

        return view;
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

        mGraffitiView = view.findViewById(R.id.graffiti_view);

        // The pending track is consumed once and cleared, so a recreated view does not replay it
        // again.
        if (mRestoreValue != null) {
            mGraffitiView.restore(mRestoreValue, getModule().getEditorSession().getDecorationEditor().getCanvasMakeFactory());
            mRestoreValue = null;
        }
        if (mCurrentPage == -1){
            mCurrentPage = getModule().getEditorSession().getImageEditor().getCurrentPage();
        }
        if (mCurrentPage == getModule().getEditorSession().getImageEditor().getCurrentPage()) {
            registerGroup();
        }

        // The view starts non-clickable; it becomes clickable only when the group sends
        // locked(false).
        view.setClickable(false);
    }

    @Override
    public void restoreDraft(int page, Object value) {
        super.restoreDraft(page, value);
        // Only DrawingTrack values are kept; any other value leaves the page and the pending track
        // unchanged.
        if (value instanceof DrawingTrack) {
            mCurrentPage = page;
            mRestoreValue = (DrawingTrack) value;
        }
    }

    @Override
    public void saveDraft(DraftHelperV2 draft) {
        super.saveDraft(draft);

        // Reads mGraffitiView without a check, so this must run after onViewCreated.
        draft.addGraffitiSegments(mGraffitiView.getSegments());
    }
}
