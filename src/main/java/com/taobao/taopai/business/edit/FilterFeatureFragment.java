/*
 * Filter tab of the editor. It builds a filter controller over this fragment's LinearLayout root,
 * starting from the filter index stored in the session project. Filter changes go to the hosting
 * activity when it implements the listener interface.
 */
package com.taobao.taopai.business.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.taobao.taopai.business.EditorComponent;
import com.taobao.taopai.business.R;
import com.taobao.taopai.business.edit.filter.TPEditFilterController;
import com.taobao.taopai.business.project.ProjectCompat;
import com.taobao.taopai.business.util.TPUTUtil;

public class FilterFeatureFragment extends TPEditFeatureBaseFragment {
    private TPEditFilterController filterController;
    private TPEditFilterController.IFilterChangedListener listener;

    @Override
    void initFeature() {

        EditorComponent component = getComponent();
        int trackType;
        // The controller is created only once and then reused, while initTrackHelper() runs on
        // every call.
        if (filterController == null) {
            trackType = ProjectCompat.getFilterIndex(component.getSessionClient().getProject());
            filterController = new TPEditFilterController(getActivity(), trackType, null, (LinearLayout) getView(), component.getFilterManager());
            filterController.setFilterChangedListener(listener);
        }
        filterController.initTrackHelper();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host that implements the listener receives filter changes. Otherwise listener
        // stays null and the controller is given null.
        if (context instanceof TPEditFilterController.IFilterChangedListener) {
            listener = (TPEditFilterController.IFilterChangedListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root must be a LinearLayout, because initFeature casts getView() to one.
        return (LinearLayout) inflater.inflate(R.layout.tp_edit_filter_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    void utTabVisible() {
        TPUTUtil.trackWatchFilterClick();
    }
}
