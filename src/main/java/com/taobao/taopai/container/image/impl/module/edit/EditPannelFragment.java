/*
 * Shows the edit tool panel, where the pen, cut and mosaic buttons are made visible only when the
 * shared Pissarro config enables them. One click listener records a button-click statistic, closes
 * the "Edit" module and then opens the chosen tool's module. The close button only closes the
 * "Edit" module.
 */
package com.taobao.taopai.container.image.impl.module.edit;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.image.Pissarro;
import com.taobao.taopai.business.image.external.Config;
import com.taobao.taopai.business.util.TPUTUtil;
import com.taobao.taopai.container.module.fragment.CustomFragment;
import com.taobao.taopai.container.plugin.PluginCompat;

import java.util.Map;

public class EditPannelFragment extends CustomFragment<EditPannelModule> {

    private PluginCompat mPluginCompat;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The plugin helper is built from the module's editor session, so the module must be
        // attached by onCreate.
        mPluginCompat = new PluginCompat(getModule().getEditorSession());
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ly_edit_panel, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Config config = Pissarro.getInstance().getConfig();
        //涂鸦笔
        View pen = view.findViewById(R.id.pen);
        pen.setOnClickListener(clickListener);
        // Listeners are attached either way. A disabled tool is only left un-shown, keeping
        // whatever visibility the layout gives it.
        if (config.isGraffitiEnabled()) {
            pen.setVisibility(View.VISIBLE);
        }
        //裁剪
        View cut = view.findViewById(R.id.cut);
        cut.setOnClickListener(clickListener);
        // Cut needs both the cut flag and clip support.
        if (config.isCutEnabled() && config.isClipSupported()) {
            cut.setVisibility(View.VISIBLE);
        }
        //马赛克
        View mosaic = view.findViewById(R.id.mosaic);
        mosaic.setOnClickListener(clickListener);
        if (config.isMosaicEnabled()) {
            mosaic.setVisibility(View.VISIBLE);
        }
        //关闭面板
        view.findViewById(R.id.close).setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //基础参数
            Map<String, String> baseMap = new ArrayMap<>();
            baseMap.put("biz_scene", Pissarro.getInstance().getConfig().getBizScene());
            baseMap.put("biz_type", Pissarro.getInstance().getConfig().getBizType());
            int id = v.getId();
            if (id == R.id.cut) {
                Pissarro.getInstance().getStatistic().buttonClicked("Page_TaoAlbumEdit", "Clip", TPUTUtil.toKeyValueArray(baseMap));
                // Edit is closed first, then the tool module is opened with no extra arguments.
                mPluginCompat.closeImageEditorModule("Edit");
                mPluginCompat.showImageEditorModule("Crop", null);
            } else if ( id == R.id.pen) {
                Pissarro.getInstance().getStatistic().buttonClicked("Page_TaoAlbumEdit", "Graffiti", TPUTUtil.toKeyValueArray(baseMap));
                mPluginCompat.closeImageEditorModule("Edit");
                mPluginCompat.showImageEditorModule("Graffiti", null);
            } else if ( id == R.id.mosaic) {
                Pissarro.getInstance().getStatistic().buttonClicked("Page_TaoAlbumEdit", "Mosaic", TPUTUtil.toKeyValueArray(baseMap));
                mPluginCompat.closeImageEditorModule("Edit");
                mPluginCompat.showImageEditorModule("Mosaic", null);
            } else if ( id == R.id.close) {
                // Close records no statistic.
                mPluginCompat.closeImageEditorModule("Edit");
            }
        }
    };
}
