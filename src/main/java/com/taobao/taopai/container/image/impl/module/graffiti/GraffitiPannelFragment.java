/*
 * Shows the graffiti control panel: a color selector plus undo, cancel and confirm buttons.
 * Creating the view locks the editor's view pager and unlocks the overlay for drawing; detaching
 * locks the overlay again. Color picks and button presses go through the module's group to
 * whichever overlay is registered.
 */
package com.taobao.taopai.container.image.impl.module.graffiti;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.image.edit.view.ColorSelectorView;
import com.taobao.taopai.container.module.fragment.CustomFragment;
import com.taobao.taopai.container.plugin.PluginCompat;

public class GraffitiPannelFragment extends CustomFragment<GraffitiPannelModule> {

    private PluginCompat mPluginCompat;

    private ColorSelectorView mColorSelectorView;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ly_graffiti_panel, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public void onDetach() {
        super.onDetach();

        // Locking calls setIntercept on the overlay, which also clears its current-session
        // strokes, so they become permanent unless undone.
        getModule().getGroup().lockOverlay(true);


    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.undo).setOnClickListener(clickListener);
        view.findViewById(R.id.cancel).setOnClickListener(clickListener);
        view.findViewById(R.id.confirm).setOnClickListener(clickListener);

        mColorSelectorView = view.findViewById(R.id.color_selector);

        mColorSelectorView.setOnColorCheckedListener(colorCheckedListener);


        mPluginCompat = new PluginCompat(getModule().getEditorSession());
        // The pager stays locked until cancel or confirm unlocks it.
        mPluginCompat.setViewPagerLocked(true);

        // Because lockOverlay retries, drawing is enabled even if the overlay registers its
        // interface after this panel appears.
        getModule().getGroup().lockOverlay(false);
    }


    ColorSelectorView.OnColorCheckedListener colorCheckedListener = new ColorSelectorView.OnColorCheckedListener() {
        @Override
        public void onColorChecked(int color) {
            getModule().getGroup().setColor(color);
        }
    };


    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Cancel first removes the strokes drawn since the overlay was unlocked, then unlocks
            // the pager and closes the panel by the name "Graffiti". Confirm does the same but
            // keeps the strokes. Undo only drops the last stroke and leaves the panel open.
            if (id == R.id.cancel) {
                getModule().getGroup().resetCurrent();
                mPluginCompat.setViewPagerLocked(false);
                mPluginCompat.closePanelModule("Graffiti");
            } else if (id == R.id.confirm) {
                mPluginCompat.setViewPagerLocked(false);
                mPluginCompat.closePanelModule("Graffiti");
            } else if (id == R.id.undo) {
                getModule().getGroup().undo();
            }
        }
    };
}
