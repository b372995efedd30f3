/*
 * Bottom panel offering crop, pen and mosaic tools plus a close button. onViewCreated reveals each
 * tool only when the shared Pissarro config allows it and routes taps to onClick. onClick logs a
 * named statistics event and passes the matching Type value to a single OnPanelClickListener. The
 * close button gets whatever close listener was stored before the view was created.
 */
package com.taobao.taopai.business.image.edit.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDelegate;
import android.util.ArrayMap;
import android.view.View;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.image.Pissarro;
import com.taobao.taopai.business.image.external.Config;
import com.taobao.taopai.business.util.TPUTUtil;

import java.util.Map;

/**
 * 底部编辑面板，裁剪、涂鸦、马赛克
 *
 */
public class BottomEditPanelFragment extends BaseFragment implements View.OnClickListener {
	public enum Type {
		CUT, PEN, MOSAIC
	}

	private OnPanelClickListener mOnPanelClickListener;
	private View.OnClickListener mOnCloseClickListener;

	static {
		// Runs once when the class loads and lets AppCompat inflate vector drawables referenced
		// from resources on platform versions without native vector support.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	@Override
	public int getLayoutResId() {
		return R.layout.taopai_bottom_edit_panel;
	}

	@Override
	public void onClick(View v) {
		// Without a panel listener a tap is dropped, statistic included.
		if (null != mOnPanelClickListener) {
			Map<String, String> pageProperties = new ArrayMap<>();
			pageProperties.put("biz_scene", Pissarro.getInstance().getConfig().getBizScene());
			pageProperties.put("biz_type", Pissarro.getInstance().getConfig().getBizType());
			int id = v.getId();
			// The statistic names differ from the Type names: CUT logs Clip and PEN logs Graffiti.
			if (id == R.id.cut) {
				Pissarro.getInstance().getStatistic().buttonClicked("Page_TaoAlbumEdit", "Clip", TPUTUtil.toKeyValueArray(pageProperties));
				mOnPanelClickListener.onPanelClick(Type.CUT);
			} else if (id == R.id.pen) {
				Pissarro.getInstance().getStatistic().buttonClicked("Page_TaoAlbumEdit", "Graffiti", TPUTUtil.toKeyValueArray(pageProperties));
				mOnPanelClickListener.onPanelClick(Type.PEN);
			} else if (id == R.id.mosaic) {
				Pissarro.getInstance().getStatistic().buttonClicked("Page_TaoAlbumEdit", "Mosaic", TPUTUtil.toKeyValueArray(pageProperties));
				mOnPanelClickListener.onPanelClick(Type.MOSAIC);
			}
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Config config = Pissarro.getInstance().getConfig();
		View pen = view.findViewById(R.id.pen);
		pen.setOnClickListener(BottomEditPanelFragment.this);
		if (config.isGraffitiEnabled()) {
			pen.setVisibility(View.VISIBLE);
		}
		View cut = view.findViewById(R.id.cut);
		cut.setOnClickListener(BottomEditPanelFragment.this);
		// Crop needs both the enabled flag and the support flag. If either is false, the layout's
		// own visibility stays in place.
		if (config.isClipEnabled() && config.isClipSupported()) {
			cut.setVisibility(View.VISIBLE);
		}
		View mal = view.findViewById(R.id.mosaic);
		mal.setOnClickListener(BottomEditPanelFragment.this);
		if (config.isMosaicEnabled()) {
			mal.setVisibility(View.VISIBLE);
		}
		// Reads the field at view creation, so setOnCloseClickListener must be called before then
		// to affect this button.
		view.findViewById(R.id.close).setOnClickListener(mOnCloseClickListener);
	}

	public void setOnCloseClickListener(View.OnClickListener onClickListener) {
		mOnCloseClickListener = onClickListener;
	}

	public void setOnPanelClickListener(OnPanelClickListener listener) {
		mOnPanelClickListener = listener;
	}

	public interface OnPanelClickListener {
		void onPanelClick(Type type);
	}
}
