/*
 * Builds one panel of a beauty/filter pager, chosen by the type string at this view's position: a
 * horizontal filter list, two beauty seek bars, or a face-template list with a detail editor. The
 * constructor inflates that panel and stores it in view. After that, input flows through adapter
 * callbacks and seek-bar listeners into RecorderModel (setFilter, setFaceBeautifier,
 * setFaceTemplate, setFaceShaper). The filter panel also receives FilterManager updates through
 * materialCallback, which refresh and scroll its list. Face editing shares state across
 * currentFace, selectedFaceIndex, selectedDetailIndex and each template's typeIndex and choosed
 * flags, which the listeners read and change.
 */
package com.taobao.taopai.business.beautyfilter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.taobao.taopai.beautysdk.BeautyData;
import com.taobao.taopai.business.R;
import com.taobao.taopai.business.beautysticker.json.FilterRes1;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.filter.FilterItemDecoration;
import com.taobao.taopai.business.project.SimpleFaceInfo;
import com.taobao.taopai.business.record.RecorderModel;
import com.taobao.taopai.business.ut.RecordPageTracker;
import com.taobao.taopai.business.util.ScreenUtils;
import com.taobao.taopai.business.util.TrackRecyclerViewHelper;

import java.util.ArrayList;
import java.util.List;

public class FilterPageContentView implements View.OnClickListener {

    private RecyclerView filterRecyclerView, faceRecyclerView;
    private RelativeLayout faceResetLayout;
    private LinearLayout faceDetailLayout;
    private RecyclerView faceDetailRecyclerView;
    public Context context;
    public View view;
    /**
     * Filter resources taken from FilterManager, and only for the filter panel; filter adapter
     * positions index into this list.
     */
    private ArrayList<FilterRes1> resArrayList;

    /**
     * Face templates from RecorderModel. Positions in this list are the indices that
     * incrementFaceUse, markFaceChosen and the face adapter callbacks use.
     */
    private List<FaceTemplateManager.TPFaceInfo> faceTemplates;

    private SeekBar faceBeautySeekBar;
    private SeekBar skinBeautySeekBar;
    private SeekBar faceProcessSeekBar;

    private TextView faceResetText;
    private BeautyData beautyData;


    /**
     * Template that the detail seek bar and the reset text edit. It starts as the template at
     * selectedFaceIndex and changes when a template is applied.
     */
    private FaceTemplateManager.TPFaceInfo currentFace;
    private FilterBeautyAdapter filterBeautyAdapter;
    private FaceBeautyAdapter faceBeautyAdapter;
    private final List<BeautyFilterType> types;
    private final RecorderModel recorderModel;
    /**
     * Index into types that picks which panel setupContent builds.
     */
    private int position;
    /**
     * Created on the first template tap and registered once with the recorder; later taps only
     * overwrite its templateID and name.
     */
    private SimpleFaceInfo faceInfo;
    private TrackRecyclerViewHelper trackHelper;

    private final FilterManager filterManger;
    private final FaceTemplateManager faceTemplateManager;
    private FaceDetailEditAdapter faceDetailAdapter;

    /**
     * Registered before setupFilterPanel creates filterBeautyAdapter, so each method skips its
     * work until the adapter exists.
     */
    private final FilterManager.MaterialCallback materialCallback = new FilterManager.MaterialCallback() {
        @Override
        public void onFilterUpdate(ArrayList<FilterRes1> filterArray) {
            if (filterBeautyAdapter != null) {
                filterBeautyAdapter.notifyDataSetChanged();
                filterBeautyAdapter.syncChosenFilter();
            }
        }

        @Override
        public void onFaceUpdate() {

        }

        @Override
        public void updateFilterItemStatus(String filePath) {
            if (filterBeautyAdapter != null) {
                filterBeautyAdapter.updateFilterItemStatus(filePath);
            }
        }

        @Override
        public void onItemOnClick(FilterRes1 res, int position) {
            if (filterBeautyAdapter != null) {
                filterBeautyAdapter.onItemOnClick(res, position);
                // Keeps the clicked item in view after the adapter has updated its selection.
                scrollFilterTo(position);
            }
        }
    };
    /**
     * selectedFaceIndex is a position in faceTemplates. selectedDetailIndex is a row in the detail
     * editor list; it starts at 1 and goes back to 0 when a different template is tapped.
     */
    private int selectedFaceIndex = 0, selectedDetailIndex = 1;
    private TaopaiParams params;
    private IProcessChangedListener processListener;
    private LinearLayoutManager filterLayoutManager;
    // The first progress change comes from the initial sync and is not tracked
    private boolean skinBeautyTracked = true, skinTypeTracked = true, teethBeautyTracked = true;

    /**
     * The panel is built at once, so every field that setupContent reads must be assigned before
     * it is called.
     */
    public FilterPageContentView(ViewGroup parent, int position, RecorderModel recorderModel
            , List<BeautyFilterType> types, FaceTemplateManager faceTemplateManager
            , FilterManager filterManager, TaopaiParams taopaiParams) {
        this.context = parent.getContext();
        this.position = position;
        this.recorderModel = recorderModel;
        this.types = types;
        this.filterManger = filterManager;
        this.faceTemplateManager = faceTemplateManager;
        this.params = taopaiParams;
        setupContent(parent);
    }

    /**
     * Field initializers run before the constructor body, so setupContent always sees true.
     * Changing this later only switches the branches in the seek-bar listener, the reset click and
     * syncFaceDetailProgress. The template list and detail adapter keep the value they were built
     * with.
     */
    public boolean useRateMode = true;

    /**
     * Sets the detail bar's range and position from currentFace for the selected row. With rate
     * mode off it reads the value at the row position; with rate mode on it first maps the row
     * through its sort order. Values are truncated, so 42.9 shows as 42. This needs the face panel
     * and a non-null currentFace.
     */
    private void syncFaceDetailProgress() {
        FaceDetailEditAdapter.EditInfo editInfo = faceDetailAdapter.getEditInfo(selectedDetailIndex);
        faceProcessSeekBar.setMax(editInfo.getMaxValue());

        if (!useRateMode) {
            float value = currentFace.shapeData.getRateValueByIndex(selectedDetailIndex);
            int progress = (int) value;
            faceProcessSeekBar.setProgress(progress);
        } else {
            int index = faceDetailAdapter.editInfos.get(selectedDetailIndex).getSortOrder();
            int progress = (int) currentFace.shapeData.getAMValueByIndex(index);
            faceProcessSeekBar.setProgress(progress);
        }
    }

    /**
     * Writes one beauty value by index, pushes the whole BeautyData to the recorder, then re-syncs
     * the bars from beautyData. Index 0 comes from faceBeautySeekBar and index 15 from
     * skinBeautySeekBar.
     */
    private void applyBeautyValue(int progress, int index) {
        if (beautyData != null) {
            beautyData.setValueByIndex(progress, index);
            recorderModel.setFaceBeautifier(beautyData);
        }
        syncBeautySeekBars(index);
    }


    private void initFaceDetailList(View view, boolean useRateMode) {
        faceDetailLayout = view.findViewById(R.id.taopai_face_detail);
        faceResetLayout = view.findViewById(R.id.taopai_face_reset_process);
        faceDetailRecyclerView = view.findViewById(R.id.taopai_record_face_detail_list);
        faceDetailAdapter = new FaceDetailEditAdapter(context, faceTemplateManager, useRateMode);
        // Closes the detail editor: marks the template at position as chosen, resumes face
        // tracking and swaps the template list back in.
        faceDetailAdapter.setEditCallback(new FaceDetailEditAdapter.FaceDetailEditInterface() {
            @Override
            public void onCallback(int position) {
                markFaceChosen(position);
                recorderModel.resumeFaceTracking();
                faceBeautyAdapter.notifyDataSetChanged();
                faceRecyclerView.setVisibility(View.VISIBLE);
                faceDetailLayout.setVisibility(View.GONE);
            }
        });
        faceDetailAdapter.setItemListener(new FaceDetailEditAdapter.OnItemListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Set before syncing, because syncFaceDetailProgress reads selectedDetailIndex.
                selectedDetailIndex = position;
                syncFaceDetailProgress();
                // Row 0 hides the reset control but keeps its space, since it uses INVISIBLE
                // rather than GONE.
                if (position > 0) {
                    faceResetLayout.setVisibility(View.VISIBLE);
                } else {
                    faceResetLayout.setVisibility(View.INVISIBLE);
                }
            }
        });
        faceDetailRecyclerView.setAdapter(faceDetailAdapter);
    }


    /**
     * Attached to faceBeautySeekBar. It writes index 0 and copies the value into skinBeauty.
     */
    private final SeekBar.OnSeekBarChangeListener skinBeautyChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Every change after the first is tracked, including programmatic setProgress calls,
            // because fromUser is not checked.
            if (!skinBeautyTracked)
                RecordPageTracker.TRACKER.trackBeautyClick("meifu", params);
            skinBeautyTracked = false;
            applyBeautyValue(progress, 0);
            if (beautyData != null)
                beautyData.skinBeauty = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
    /**
     * Attached to skinBeautySeekBar. It writes index 15 and copies the value into skinType.
     */
    private final SeekBar.OnSeekBarChangeListener skinTypeChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            applyBeautyValue(progress, 15);
            if (!skinTypeTracked)
                RecordPageTracker.TRACKER.trackBeautyClick("fuse", params);
            skinTypeTracked = false;
            if (beautyData != null)
                beautyData.skinType = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
    /**
     * Writes index 16 and copies the value into whitenTeeth; syncBeautySeekBars leaves both bars
     * unchanged for 16.
     */
    private final SeekBar.OnSeekBarChangeListener teethBeautyChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            applyBeautyValue(progress, 16);
            if (!teethBeautyTracked)
                RecordPageTracker.TRACKER.trackBeautyClick("meiya", params);
            teethBeautyTracked = false;
            if (beautyData != null)
                beautyData.whitenTeeth = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
    /**
     * Writes progress back into currentFace with the same row-to-index mapping that
     * syncFaceDetailProgress reads, so the bar and the template stay on one slot. The template is
     * then pushed to the recorder on each change.
     */
    private final SeekBar.OnSeekBarChangeListener faceProcessChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!useRateMode) {
                currentFace.shapeData.setValueByIndex(progress, selectedDetailIndex);
            } else {
                int sortOrder = faceDetailAdapter.editInfos.get(selectedDetailIndex).getSortOrder();
                currentFace.shapeData.setAMValueByIndex(progress, sortOrder);

            }
            recorderModel.setFaceTemplate(currentFace);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    @Override
    public void onClick(View view) {


    }

    public interface IProcessChangedListener {
        void onSkinBeauty(float value);

        void onFaceBeauty(float value);

        void onTeethBeauty(float value);
    }

    /**
     * Builds nothing when position is outside types or the type string is not one of the three
     * handled, and view then stays null.
     */
    private void setupContent(ViewGroup parent) {
        if (types != null && types.size() > position) {
            String type = types.get(position).type;

            if (TextUtils.equals(type, "filter")) {
                filterManger.setMaterialCallback(materialCallback);
                resArrayList = filterManger.getResArrayList();
                setupFilterPanel(parent);
            } else if (TextUtils.equals(type, "beauty")) {
                setupBeautyPanel(parent);
            } else if (TextUtils.equals(type, "face")) {
                setupFacePanel(parent);
            }


        }
    }

    /**
     * Loads the bars from beautyData: 0 updates faceBeautySeekBar, 15 updates skinBeautySeekBar,
     * 16 updates neither, and any other index (such as -1) updates both. A listener fires again
     * only if the new progress differs from the current one.
     */
    private void syncBeautySeekBars(int index) {
        switch (index) {
            case 16:
                break;
            case 0:
                faceBeautySeekBar.setProgress((int) beautyData.skinBeauty);
                break;
            case 15:
                skinBeautySeekBar.setProgress((int) beautyData.skinType);
                break;
            default:
                faceBeautySeekBar.setProgress((int) beautyData.skinBeauty);
                skinBeautySeekBar.setProgress((int) beautyData.skinType);
                break;
        }
    }


    private void setupFilterPanel(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View filterView = inflater.inflate(R.layout.taopai_record_filter, parent, false);
        filterView.setOnClickListener(View->onFilterPopClick(View));

        this.view = filterView;

        filterRecyclerView = filterView.findViewById(R.id.taopai_record_filter_pop_list);
        filterRecyclerView.addItemDecoration(new FilterItemDecoration(context));
        // Created once here and reused by initFilterScrollTracking.
        if (filterLayoutManager == null) {
            filterLayoutManager = new LinearLayoutManager(context);
            filterLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            filterRecyclerView.setLayoutManager(filterLayoutManager);
        }

        // The adapter below takes item 0 as its initial choice, so an empty list is first filled
        // with the default resources.
        if (resArrayList.isEmpty())
            resArrayList = filterManger.initBeautyFilterRes(resArrayList);
        filterBeautyAdapter = new FilterBeautyAdapter(context, filterManger, resArrayList, 0, resArrayList.get(0), FilterBeautyAdapter.TYPE_RECORD);
        filterBeautyAdapter.setFilterListener(new FilterBeautyAdapter.FilterInterface() {
            @Override
            public void onItemChoosed(int pos) {
                // Stores the list position on the resource before the recorder receives it.
                FilterRes1 res1 = resArrayList.get(pos);
                res1.filterIndex = pos;
                recorderModel.setFilter(res1);
            }
        });
        filterRecyclerView.setAdapter(filterBeautyAdapter);
        // Scrolls to the first resource flagged as chosen; if none is flagged, the list stays at
        // its start.
        for (FilterRes1 res1 : resArrayList) {
            if (res1.choosed) {
                scrollFilterTo(resArrayList.indexOf(res1));
                break;
            }
        }
    }

    static final void onFilterPopClick(View view) {
    }


    private void setupBeautyPanel(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View beautyView = inflater.inflate(R.layout.taopai_record_pop_beauty, parent, false);

        this.view = beautyView;
        beautyView.setOnClickListener(View->onBeautyPopClick(View));

        // The listeners and syncBeautySeekBars all read and write this shared BeautyData.
        beautyData = recorderModel.getFaceBeautyData();
        faceBeautySeekBar = beautyView.findViewById(R.id.tp_face_beauty);
        faceBeautySeekBar.setOnSeekBarChangeListener(skinBeautyChangeListener);
        skinBeautySeekBar = beautyView.findViewById(R.id.tp_skin_beauty);
        skinBeautySeekBar.setOnSeekBarChangeListener(skinTypeChangeListener);

        // -1 reaches the default case, which loads both bars; this initial change is the one the
        // tracked flags keep out of tracking.
        syncBeautySeekBars(-1);
    }

    static final void onBeautyPopClick(View view) {
    }

    static final void onFaceBeautyPopClick(View view) {
    }

    private void setupFacePanel(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View faceView = inflater.inflate(R.layout.taopai_record_face_beauty, parent, false);
        this.view = faceView;

        faceView.setOnClickListener(View->onFaceBeautyPopClick(View));

        faceProcessSeekBar = faceView.findViewById(R.id.tp_face_process);
        faceProcessSeekBar.setOnSeekBarChangeListener(faceProcessChangeListener);

        faceResetText = faceView.findViewById(R.id.taopai_face_reset_textview);
        // Restores the selected detail to the value kept in subShapeData, using the same rate or
        // sort-order mapping, then applies the template and re-syncs the bar.
        faceResetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentFace != null) {
                    if (!useRateMode) {
                        float value;
                        value = currentFace.subShapeData.getRateValueByIndex(selectedDetailIndex);
                        currentFace.shapeData.setValueByIndex(value, selectedDetailIndex);
                    } else {
                        int index = faceDetailAdapter.editInfos.get(selectedDetailIndex).getSortOrder();
                        float value = currentFace.subShapeData.getAMValueByIndex(index);
                        currentFace.shapeData.setAMValueByIndex(value, index);
                    }
                    recorderModel.setFaceTemplate(currentFace);
                    syncFaceDetailProgress();
                }
            }
        });

        faceRecyclerView = faceView.findViewById(R.id.taopai_record_face_pop_list);
        // Built with the constructor-time useRateMode.
        faceTemplates = recorderModel.getFaceInfoList(useRateMode);

        if (faceTemplates != null && faceTemplates.size() > 0) {
            // Default current template; the loop below may replace it with the one matching the
            // recorder's filter index.
            currentFace = faceTemplates.get(selectedFaceIndex);
        }
        faceRecyclerView.addItemDecoration(new FilterItemDecoration(context));


        initFaceDetailList(faceView,useRateMode);

        for (FaceTemplateManager.TPFaceInfo face : faceTemplates) {
            // The matched template also becomes the current one, so the detail editor its first
            // tap opens edits it. incrementFaceUse and selectedFaceIndex take a list position, so
            // using face.filterIndex works only while each template's filterIndex equals its index
            // in faceTemplates.
            if (face.filterIndex == recorderModel.getFilterIndex()) {
                incrementFaceUse(face.filterIndex);
                selectedFaceIndex = face.filterIndex;
                currentFace = face;
                break;
            }
        }
        faceBeautyAdapter = new FaceBeautyAdapter(context, faceTemplates);
        faceBeautyAdapter.setFilterInterface(new FaceBeautyAdapter.FilterInterface() {
            @Override
            public void onItemChoosed(int pos) {
                // Tracks every template tap, including taps that open the detail editor.
                RecordPageTracker.TRACKER.trackFaceBeautyClick(faceTemplates.get(pos).type + "", params);

                // typeIndex counts repeated applies. The first tap on a template sets it to 1
                // through incrementFaceUse, so a second tap on the same template opens the detail
                // editor instead of applying it again. Example: tap A (A 0→1, applied), tap A
                // again (editor opens), tap B (A→0, B→1, applied).
                if (faceTemplates.get(pos).typeIndex == 1) {
                    faceDetailAdapter.insertFaceInfo(faceTemplates.get(pos), pos, selectedDetailIndex);
                    faceRecyclerView.setVisibility(View.GONE);
                    faceDetailLayout.setVisibility(View.VISIBLE);
                    faceResetLayout.setVisibility(View.INVISIBLE);
                } else {
                    if (faceTemplates != null && faceTemplates.size() > 0) {
                        currentFace = faceTemplates.get(pos);
                        recorderModel.setFaceTemplate(currentFace);
                    }
                    incrementFaceUse(pos);
                    // selectedFaceIndex still holds the previous position here, so this refreshes
                    // the item being deselected.
                    faceBeautyAdapter.notifyItemChanged(selectedFaceIndex);
                }

                // A different template starts its detail editing at row 0.
                if (selectedFaceIndex != pos)
                    selectedDetailIndex = 0;
                faceBeautyAdapter.notifyItemChanged(pos);
                selectedFaceIndex = pos;
                if (faceInfo == null) {
                    faceInfo = new SimpleFaceInfo();
                    recorderModel.setFaceShaper(faceInfo);
                }
                FaceTemplateManager.TPFaceInfo type = faceTemplates.get(pos);
                faceInfo.templateID = type.templateID;
                faceInfo.name = type.name;
            }
        });
        faceRecyclerView.setAdapter(faceBeautyAdapter);
    }

    /**
     * Adds one to typeIndex at pos and resets typeIndex to 0 on every other template; pos must be
     * a valid index.
     */
    private void incrementFaceUse(int pos) {
        if (faceTemplates != null) {
            faceTemplates.get(pos).typeIndex += 1;
            for (int i = 0; i < faceTemplates.size(); i++) {
                if (i != pos) {
                    faceTemplates.get(i).typeIndex = 0;
                }
            }
        }
    }

    /**
     * Sets choosed at pos and clears it on every other template, under this object's lock.
     */
    private void markFaceChosen(int pos) {
        synchronized (this) {
            if (faceTemplates != null) {
                faceTemplates.get(pos).choosed = true;
                for (int i = 0; i < faceTemplates.size(); i++) {
                    if (i != pos) {
                        faceTemplates.get(i).choosed = false;
                    }
                }
            }
        }
    }

    /**
     * For position 2 or more, anchors item position-2 and shifts it left by half of dip2px(v + 18
     * + 78). Example: position 2 uses 18+18+78 = 114, so the offset is -dip2px(114)/2 at item 0;
     * position 5 uses 7.5+18+78 = 103.5 and anchors item 3. Positions 0 and 1 scroll back to the
     * start.
     */
    private void scrollFilterTo(int position) {
        if (position >= 2) {
            float v = 7.5f;
            if (position == 2)
                v = 18f;
            int dimension = ScreenUtils.dip2px(context, (v + 18f + 78f));
            int offset = (-dimension) / 2;
            LinearLayoutManager layoutManager = (LinearLayoutManager) filterRecyclerView.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(position - 2, offset);
        } else {
            LinearLayoutManager layoutManager = (LinearLayoutManager) filterRecyclerView.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(0, 0);
        }


    }

    /**
     * Does nothing for the beauty and face panels, which have no filter list. Otherwise it builds
     * the tracking helper and notifies it each time scrolling comes to rest.
     */
    public void initFilterScrollTracking() {
        if (filterRecyclerView == null || filterRecyclerView == null) {
            return;
        }
        if (filterLayoutManager == null) {
            filterLayoutManager = new LinearLayoutManager(context);
            filterLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            filterRecyclerView.setLayoutManager(filterLayoutManager);
        }
        trackHelper = new TrackRecyclerViewHelper(filterBeautyAdapter, filterLayoutManager);
        filterRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (trackHelper != null) {
                        trackHelper.onScrollIdle();
                    }
                }
            }
        });
    }


    /**
     * Replaces any listener set earlier.
     */
    public void setProcessChangedListener(IProcessChangedListener listener) {
        this.processListener = listener;
    }
}
