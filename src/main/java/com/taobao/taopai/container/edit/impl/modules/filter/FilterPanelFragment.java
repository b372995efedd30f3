/*
 * Shows a horizontal list of beauty filters and applies the one the user taps to the editing
 * session as a "type_filter" effect. onViewCreated sets things up in order: it takes the
 * EffectEditor from the module's session and the FilterManager from the activity's
 * EditorComponent, then registers materialCallback and loads the filter list. It then builds the
 * adapter and restores the chosen item from the session's current filter effect. FilterManager
 * later pushes list changes and per-item status into the adapter through materialCallback, and
 * rollback uses the two remembered positions to restore the choosed flags.
 */
package com.taobao.taopai.container.edit.impl.modules.filter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taobao.taopai.business.EditorComponent;
import com.taobao.taopai.business.R;
import com.taobao.taopai.business.beautyfilter.FilterBeautyAdapter;
import com.taobao.taopai.business.beautyfilter.FilterManager;
import com.taobao.taopai.business.beautysticker.json.FilterRes1;
import com.taobao.taopai.business.common.ObjectLocator;
import com.taobao.taopai.business.filter.FilterItemDecoration;
import com.taobao.taopai.business.util.TPUTUtil;
import com.taobao.taopai.business.util.TrackRecyclerViewHelper;
import com.taobao.taopai.container.edit.mediaeditor.EffectEditor;
import com.taobao.taopai.container.module.fragment.CustomFragment;
import com.taobao.taopai.container.plugin.PluginCompat;
import com.taobao.taopai.custom.CustomManager;

import java.util.ArrayList;
import java.util.List;

public final class FilterPanelFragment extends CustomFragment<FilterPanelFragmentEditorModule> {
    /**
     * Replaced in onViewCreated by the list FilterManager returns; indexed by adapter position in
     * the choose callback and in rollback.
     */
    private ArrayList<FilterRes1> resArrayList = new
            ArrayList<>();
    private RecyclerView mFilterRecyclerView;
    private FilterBeautyAdapter filterBeautyAdapter;
    private EffectEditor mEffectEditor;
    private FilterManager mFilterManager;

    private TrackRecyclerViewHelper helper;
    /**
     * Index of the last filter chosen in this panel, or -1 if none; rollback clears its choosed
     * flag.
     */
    private int mCurrentPosition = -1;
    /**
     * Index whose choosed flag was set when the list was loaded, or -1; rollback sets that flag
     * again.
     */
    private int mPrePosition = -1;
    /**
     * "image" picks the image-panel layout and wires the close clicks; any other value, including
     * null, gets the video layout.
     */
    private String from = "video";

    /**
     * The host activity must implement ObjectLocator, or this cast throws ClassCastException.
     */
    protected final EditorComponent getComponent() {
        return ((ObjectLocator<?>) getActivity()).locate(null, EditorComponent.class);
    }

    public FilterPanelFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the default "video" stays; with arguments but no "from" key, from
        // becomes null, which later checks treat like video.
        if (getArguments() != null) {
            from = getArguments().getString("from");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (from != null && from.equals("image")) {
            return  inflater.inflate(R.layout.ly_filter_image_panel, null);
        } else {
            return  inflater.inflate(R.layout.ly_filter_panel, null);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEffectEditor = getModule().getEditorSession().getEffectEditor();
        mFilterManager = this.getComponent().getFilterManager();
        // The callback is registered before the adapter and helper exist, which is why each
        // callback method checks them for null.
        mFilterManager.setMaterialCallback(materialCallback);

        mFilterRecyclerView = (RecyclerView) view.findViewById(R.id.tp_edit_video_filter);
        mFilterRecyclerView.addItemDecoration(new FilterItemDecoration(getContext()));
        // The loop keeps the last index flagged choosed as mPrePosition and then clears every
        // flag, so the adapter starts with nothing marked and the selection is set below from the
        // session's effects.
        resArrayList = mFilterManager.initBeautyFilterRes(resArrayList);
        for (int i = 0; i < resArrayList.size(); i++) {
            if (resArrayList.get(i).choosed) {
                mPrePosition = i;
            }
            resArrayList.get(i).choosed = false;
        }
        filterBeautyAdapter = new
                FilterBeautyAdapter(getContext(), mFilterManager, resArrayList, 0, null,
                FilterBeautyAdapter.TYPE_PREVIEW);
        List<EffectEditor.Effect> effects = mEffectEditor.getEffects("type_filter");

        // Title color and chosen background come from resource names resolved through
        // CustomManager. The panel background is applied only when its name is non-empty and
        // resolves to something other than Integer.MIN_VALUE.
        if (getArguments() != null) {
            String filterTitleColor = getArguments().getString("key_filterTitleColor");
            String filterChoosedBackground = getArguments().getString("key_filterChoosedBackground");
            int titleColorResId = CustomManager.getInstance().getResourceId(filterTitleColor);
            int choosedBackgroundResId = CustomManager.getInstance().getResourceId(filterChoosedBackground);
            filterBeautyAdapter.setViewStyle(titleColorResId, choosedBackgroundResId);

            String bgColor = getArguments().getString("key_module_bgcolor");
            if (bgColor != null && !"".equals(bgColor)) {
                int colorResId = CustomManager.getInstance().getResourceId(bgColor);
                if (colorResId != Integer.MIN_VALUE) {
                    int color = ContextCompat.getColor(getContext(), colorResId);
                    view.setBackgroundColor(color);
                }
            }
        }

        filterBeautyAdapter.setFilterListenerV2(new FilterBeautyAdapter.FilterInterfaceV2() {
            // Builds a new "type_filter" effect whose data is the tapped entry. The entry is
            // stamped with its list index so a later onViewCreated can read it back from the
            // session as the chosen position; pos is not used.
            @Override
            public void onItemChoosed(int pos, int position) {
                EffectEditor.Effect effect = new EffectEditor.Effect();
                effect.type = "type_filter";
                FilterRes1 filterRes1 = resArrayList.get(position);
                filterRes1.position = position;
                effect.data = filterRes1;
                mEffectEditor.applyEffect(effect);
                mCurrentPosition = position;

                TPUTUtil.VideoPreview.trackPreviewFilterChoose(
                        getModule().getTaopaiParams(),
                        resArrayList.get(position).name
                );
            }
        });
        mFilterRecyclerView.setAdapter(filterBeautyAdapter);
        int pos = 0;
        // Only the first filter effect is read, and its stored position becomes the chosen item,
        // with -1 choosing item 0. With no filter effect nothing is chosen. For example, an effect
        // saved from a tap on index 3 reopens with item 3 chosen.
        if (effects != null && effects.size() > 0) {
            pos = ((FilterRes1) effects.get(0).data).position;
            if (-1 != pos) {
                filterBeautyAdapter.setChosenPosition(pos);
            } else {
                filterBeautyAdapter.setChosenPosition(0);
            }
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mFilterRecyclerView.setLayoutManager(linearLayoutManager);
        // This listener is added before helper is created, hence the null check; once scrolling
        // settles, the helper handles the now-visible items.
        mFilterRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if ( newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (null != helper)
                        helper.onScrollIdle();
                }
            }
        });
        helper = new TrackRecyclerViewHelper(filterBeautyAdapter, linearLayoutManager, mFilterRecyclerView);
        helper.trackVisibleItems(false);

        //图片编辑退出按钮
        if (from != null && from.equals("image")) {
            // In image mode both the close button and the surrounding layout close the panel
            // through the same listener.
            View close = view.findViewById(R.id.close);
            FrameLayout layout = (FrameLayout) view.findViewById(R.id.tp_edit_filter_layout);
            close.setOnClickListener(clickListener);
            layout.setOnClickListener(clickListener);
        }
    }

    /**
     * Asks the session, through PluginCompat, to close the image editor module named "Filter".
     */
    OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // 关闭弹层
            PluginCompat plugin = new PluginCompat(getModule().getEditorSession());
            plugin.closeImageEditorModule("Filter");
            }
        };

    /**
     * After the base rollback, the entry flagged at load is flagged again and the entry picked
     * here is cleared. If both are the same index, the result is cleared, because the clear runs
     * last.
     */
    @Override
    public void rollback() {
        super.rollback();
        if (resArrayList != null) {
            if (mPrePosition != -1) {
                resArrayList.get(mPrePosition).choosed = true;
            }
            if (mCurrentPosition != -1) {
                resArrayList.get(mCurrentPosition).choosed = false;
            }
        }

    }

    private final FilterManager.MaterialCallback materialCallback = new FilterManager.MaterialCallback() {


        @Override
        public void onFaceUpdate() {
            // do nothing
        }

        // On a new list the adapter first re-syncs its chosen filter and then redraws, and visible
        // items are tracked again with true; the passed list itself is not read.
        @Override
        public void onFilterUpdate(ArrayList<FilterRes1> arrayList) {
            if (filterBeautyAdapter != null) {
                filterBeautyAdapter.syncChosenFilter();
                filterBeautyAdapter.notifyDataSetChanged();
            }
            if (helper != null) {
                helper.trackVisibleItems(true);
            }
        }

        @Override
        public void onItemOnClick(FilterRes1 res, int position) {
            if (filterBeautyAdapter != null) {
                filterBeautyAdapter.onItemOnClick(res, position);
            }
        }

        @Override
        public void updateFilterItemStatus(String zipUrl) {
            if (filterBeautyAdapter != null) {
                filterBeautyAdapter.updateFilterItemStatus(zipUrl);
            }
        }
    };

}
