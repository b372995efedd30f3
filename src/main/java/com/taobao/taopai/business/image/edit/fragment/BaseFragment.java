/*
 * Gives each editor fragment a fixed layout inflation path, access to the editor component through
 * its host activity, and a single hidden-state listener. Subclasses supply only the layout id.
 * onResume calls onHiddenChanged(false) while visible, so the listener and any override also hear
 * about resumes, not only about show and hide calls.
 */
package com.taobao.taopai.business.image.edit.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.taopai.business.EditorComponent;
import com.taobao.taopai.business.common.ObjectLocator;

public abstract class BaseFragment extends Fragment {
	private OnHiddenChangedListener mOnHiddenChangedListener;

	protected final EditorComponent getComponent() {
		// The host activity must implement ObjectLocator; otherwise the cast throws
		// ClassCastException.
		return (EditorComponent) ((ObjectLocator) getActivity()).locate(null, EditorComponent.class);
	}

	public abstract int getLayoutResId();

	@Nullable
	@Override
	public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The view is not attached to the container here because the fragment manager adds the
		// returned view itself.
		return inflater.inflate(getLayoutResId(), container, false);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (mOnHiddenChangedListener != null) {
			mOnHiddenChangedListener.onHiddenChanged(this, hidden);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isVisible()) {
			onHiddenChanged(false);
		}
	}

	public void setOnHiddenChangedListener(OnHiddenChangedListener l) {
		mOnHiddenChangedListener = l;
	}

	public static interface OnHiddenChangedListener {
		public void onHiddenChanged(Fragment f, boolean hidden);
	}
}
