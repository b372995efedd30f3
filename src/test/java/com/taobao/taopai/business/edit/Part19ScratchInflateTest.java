package com.taobao.taopai.business.edit;

import android.app.Application;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.taobao.taopai.business.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Part19ScratchInflateTest {
    @Test
    public void inflate() {
        android.app.Activity a = Robolectric.buildActivity(android.support.v7.app.AppCompatActivity.class).setup().get();
        a.setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        LayoutInflater inf = LayoutInflater.from(a);
        FrameLayout root = new FrameLayout(a);
        int[] ids = {R.layout.tp_merge_video_layout, R.layout.tp_edit_font_input_panel, R.layout.taopai_fragment_drawing_editor,
            R.layout.taopai_degrade_video_edit_fragment, R.layout.tp_edit_effect_fragment, R.layout.tp_edit_filter_fragment,
            R.layout.tp_edit_cut_fragment, R.layout.tp_edit_music_fragment, R.layout.taopai_item_edit_effect, R.layout.taopai_item_edit_effect_undo,
            R.layout.taopai_item_timeline, R.layout.taopai_item_color_picker_color, R.layout.taopai_drawing_drawing,
            R.layout.taopai_drawing_text, R.layout.taopai_drawing_editable_text, R.layout.taopai_item_share_tag, R.layout.tp_edit_font_fragment};
        for (int id : ids) {
            inf.inflate(id, root, false);
        }
        inf.inflate(R.layout.tp_edit_font_edit_layout, root, true);
        inf.inflate(R.layout.taopai_player, root, true);
        new com.taobao.taopai.business.view.RectangleOutlineProgressDrawable(a, R.style.Drawable_Taopai_RectangleOutlineProgress).setProgress(0.5f);
    }
}
