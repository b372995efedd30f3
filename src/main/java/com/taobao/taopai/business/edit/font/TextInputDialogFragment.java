/*
 * Shows a text-entry dialog where the user types text, picks the default (-1) or monospace (-2)
 * font and a swatch color, then returns the result as an Intent. Builder packs text, index,
 * typeface, color and a read-only-color flag into the arguments. onCreate copies color and
 * typeface into fields, and onCreateView seeds the input, swatches and font buttons from them.
 * Confirm or cancel goes through sendResult, which copies every argument into the Intent, adds
 * text, typeface, size and color, and delivers it to the target fragment or an OnActivityResult
 * activity; the static getters read those extras back.
 */
package com.taobao.taopai.business.edit.font;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.ui.common.OnActivityResult;
import com.taobao.taopai.business.util.ToastUtil;
import com.taobao.taopai.business.view.FontEditText;
import com.taobao.taopai.business.view.TPRoundClipView;
import com.taobao.taopai.stage.Typefaces;

public class TextInputDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Set by Builder.setIndex and copied unchanged into the result Intent by sendResult, so
     * getIndex returns whatever index the caller passed in.
     */
    private static final String KEY_INDEX = "index";
    private static final String KEY_TYPEFACE = "typeface";
    /**
     * Read only on the activity path of sendResult, where only values above 0 deliver a result.
     */
    private static final String KEY_REQUEST_CODE = "request-code";
    private static final String KEY_TEXT = "text";
    private static final String KEY_TEXT_SIZE = "text-size";
    private static final String KEY_TEXT_COLOR = "text-color"; // 用户选择的文字颜色
    private static final String KEY_RO_TEXT_COLOR = "ro-text-color";

    private FontEditText etInput;

    private View       vCancel;
    private ViewGroup  llColorPicker;
    private Drawable   mHintDrawable;
    private View       vConfirm;
    /**
     * -1 goes with the default font button and -2 with the monospace one; any other value from the
     * arguments is applied through Typefaces but leaves the default button highlighted.
     */
    private int        typeface = -1;
    /**
     * Set in onCreate from the arguments (white when absent) and again on each swatch click; sent
     * as-is on confirm.
     */
    private int        textColor = -1;
    /**
     * Child position in llColorPicker of the swatch whose click target is marked selected,
     * matching the tag on each swatch group; -1 means none.
     */
    private int        lastChooseTag = -1;

    public TextInputDialogFragment() {
    }

    public static int getIndex(Intent data) {
        return data.getIntExtra(KEY_INDEX, -1);
    }

    /**
     * The getter defaults apply only when an extra is missing; a cancel result stores null text
     * and 0 for color, size and typeface, so the getters return those values instead.
     */
    public static String getText(Intent data) {
        return data.getStringExtra(KEY_TEXT);
    }

    public static int getTextColor(Intent data) {
        return data.getIntExtra(KEY_TEXT_COLOR, Color.WHITE);
    }

    public static float getTextSize(Intent data) {
        return data.getFloatExtra(KEY_TEXT_SIZE, 1);
    }

    public static int getTypeface(Intent data) {
        return data.getIntExtra(KEY_TYPEFACE, -1);
    }

    /**
     * The view is the first child of a swatch group, the TPRoundClipView holding the color; the
     * color is previewed on the input at once and kept in textColor for onConfirm.
     */
    private void onColorPickerColorClick(View view) {
        int c = ((TPRoundClipView) view).getColor();
        textColor = c;
        etInput.setTextColor(c);
    }

    /**
     * Empty text shows a toast and keeps the dialog open with nothing sent. Otherwise the size is
     * the EditText's current text size in pixels, and the dialog is dismissed before the result
     * goes out; dismiss does not call onCancel, so only one result is sent.
     */
    private void onConfirm() {
        String text = etInput.getText().toString();
        if (TextUtils.isEmpty(text)) {
            ToastUtil.showToast(getContext(), R.string.taopai_text_empty_error_toast);
            return;
        }

        float textSize = etInput.getTextSize();

        dismiss();
        sendResult(Activity.RESULT_OK, text, textSize, textColor, typeface);
    }

    /**
     * The Intent starts as a copy of all arguments, then the named extras replace the original
     * text, typeface and color and add the size. A target fragment takes priority and gets its
     * target request code; otherwise the activity must implement OnActivityResult and the stored
     * request code must be above 0. When neither holds, nothing is delivered.
     */
    private void sendResult(int resultCode, String text, float textSize, int textColor, int typeface) {
        Bundle args = getArguments();
        Intent act = new Intent();
        act.putExtras(args);
        act.putExtra(KEY_TEXT, text);
        act.putExtra(KEY_TYPEFACE, typeface);
        act.putExtra(KEY_TEXT_SIZE, textSize);
        act.putExtra(KEY_TEXT_COLOR, textColor);
        Fragment fragment = getTargetFragment();
        // getInt gives 0 when the key is missing, which fails the 0 < check below.
        int activityRequestCode = args.getInt(KEY_REQUEST_CODE);

        if (null != fragment) {
            fragment.onActivityResult(getTargetRequestCode(), resultCode, act);
        } else if (getActivity() instanceof OnActivityResult && 0 < activityRequestCode) {

            ((OnActivityResult) getActivity()).onActivityResult(activityRequestCode, resultCode, act);
            return;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Sends -2 as the result code, distinct from Activity.RESULT_OK (-1) and RESULT_CANCELED
        // (0), with null text and zeros. The framework calls this when the dialog is cancelled,
        // and the cancel button calls it directly.
        sendResult(-2, null, 0, 0, 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.tv_font_input_cancel == id) {
            // Called by hand because dismiss alone does not trigger onCancel, so the cancel button
            // reports the same -2 result as a framework cancel.
            onCancel(getDialog());
            dismiss();
        } else if (R.id.tv_font_input_confirm == id) {
            onConfirm();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // DialogFragment needs setStyle before its dialog is created. Arguments must already be
        // set, as createFragment does; missing keys fall back to white and -1.
        setStyle(STYLE_NO_FRAME, R.style.Theme_Taopai_Dialog_TextInput);
        Bundle arguments = getArguments();
        textColor = arguments.getInt(KEY_TEXT_COLOR, Color.WHITE);
        typeface = arguments.getInt(KEY_TYPEFACE, -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.tp_edit_font_input_panel, container, false);

        etInput = (FontEditText) root.findViewById(R.id.et_font_input);

        // From API 21 the EditText opens the keyboard itself on focus; older versions get the
        // explicit showSoftInput in onResume.
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            etInput.setShowSoftInputOnFocus(true);
        }

        vCancel = root.findViewById(R.id.tv_font_input_cancel);
        vCancel.setOnClickListener(this);

        vConfirm = root.findViewById(R.id.tv_font_input_confirm);
        vConfirm.setOnClickListener(this);

        final View btnDefaultFont = root.findViewById(R.id.btn_edit_font_default);
        // Starts selected so a font button is highlighted even when the argument typeface is
        // neither -1 nor -2 and no performClick runs at the end.
        btnDefaultFont.setSelected(true);
        // The two font buttons act as a pair: each selects itself, deselects the other, stores its
        // code in typeface and applies the matching Typeface; a null lookup keeps the current face
        // on the input.
        btnDefaultFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(true);
                root.findViewById(R.id.btn_edit_font_monospace).setSelected(false);
                TextInputDialogFragment.this.typeface = -1;
                Typeface temp = Typefaces.getTypeface(typeface);
                if (temp != null) {
                    etInput.setTypeface(temp);
                }
            }
        });
        root.findViewById(R.id.btn_edit_font_monospace).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(true);
                root.findViewById(R.id.btn_edit_font_default).setSelected(false);
                TextInputDialogFragment.this.typeface = -2;
                Typeface temp = Typefaces.getTypeface(typeface);
                if (temp != null) {
                    etInput.setTypeface(temp);
                }
            }
        });

        Bundle arguments = getArguments();
        // When true, the color picker and the style picker row are hidden below, so the color from
        // the arguments is returned unchanged.
        final boolean readOnlyTextColor = arguments.getBoolean(KEY_RO_TEXT_COLOR, false);

        String inputText = arguments.getString(KEY_TEXT);
        // Uses the typeface from the arguments; the matching font button is selected at the end of
        // this method.
        Typeface typefaceLocal = Typefaces.getTypeface(typeface);

        if (inputText != null) {
            etInput.append(inputText);
        }
        //selected default;
        etInput.setTextColor(textColor);

        if (typefaceLocal != null) {
            etInput.setTypeface(typefaceLocal);
        }

        // v is the second child of a swatch group, the click target, and its parent's first child
        // holds the color. The target recorded in lastChooseTag is then deselected, and the
        // parent's tag becomes the new lastChooseTag.
        View.OnClickListener colorPickerColorClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(true);
                ViewGroup vg = (ViewGroup) v.getParent();
                onColorPickerColorClick(vg.getChildAt(0));
                // 与上一次选择的不同，把上一次默认选择清除
                if (lastChooseTag != -1) {
                    ViewGroup lastvg = (ViewGroup) llColorPicker.getChildAt(lastChooseTag);
                    View old = lastvg.getChildAt(1);
                    old.setSelected(false);
                }
                lastChooseTag = (int) ((ViewGroup) v.getParent()).getTag();
            }
        };

        llColorPicker = (ViewGroup) root.findViewById(R.id.color_picker);
        // Each entry of this resource array becomes one swatch, and entries that are not colors
        // fall back to black; the array is recycled after the loop.
        TypedArray colors = getResources().obtainTypedArray(R.array.taopai_edit_color_picker);
        int length = colors.length();
        for (int i = 0; i < length; i++) {
            ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.taopai_item_color_picker_color, llColorPicker, false);

            int color = colors.getColor(i, Color.BLACK);

            ((TPRoundClipView) vg.getChildAt(0)).setColor(color);

            vg.getChildAt(1).setOnClickListener(colorPickerColorClick);
            // The tag equals the child position i, which lets the click listener find the previous
            // swatch with getChildAt(lastChooseTag).
            vg.setTag(i);
            llColorPicker.addView(vg);
            // The swatch matching the color from the arguments is marked selected without changing
            // textColor.
            if (lastChooseTag == -1 && color == textColor) {
                // Only the first matching swatch is marked; if textColor matches no entry, none is
                // marked.
                vg.getChildAt(1).setSelected(true);
                lastChooseTag = i;
            }
        }
        colors.recycle();
        if (readOnlyTextColor) {
            llColorPicker.setVisibility(View.GONE);
            View llStylePicker = root.findViewById(R.id.ll_style_picker);
            llStylePicker.setVisibility(View.GONE);
        }
        // Runs last, so the dialog opens with the font button matching the typeface selected.
        if (typeface == -2) {
            // performClick runs the font listener above, which highlights the button and applies
            // the face, so the -1 and -2 cases end in the same state as a user tap.
            root.findViewById(R.id.btn_edit_font_monospace).performClick();
        } else if (typeface == -1) {
            root.findViewById(R.id.btn_edit_font_default).performClick();
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (null != mHintDrawable) {
            mHintDrawable.setCallback(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is requested on every resume, so returning to the dialog puts the cursor back in
        // the input.
        etInput.requestFocus();

        if (Build.VERSION_CODES.LOLLIPOP > Build.VERSION.SDK_INT) {
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(etInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Defaults are index 0, typeface -1, null text, white and an editable color; getArguments
     * turns them into the fragment's Bundle.
     */
    public static class Builder {
        private int index;
        private int typeface = -1;
        private String text;
        private int    textColor = Color.WHITE; // 当前的选择的
        private boolean readOnlyTextColor = false;

        public Builder() {
        }

        public Builder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setReadOnlyTextColor(boolean readOnly) {
            this.readOnlyTextColor = readOnly;
            return this;
        }

        /**
         * Adds to the argument Bundle the request code that sendResult needs above 0 for the
         * activity path; the fragment path works only if a target fragment is set on the returned
         * fragment.
         */
        public TextInputDialogFragment createFragment(
                OnActivityResult target,
                int requestCode) {
            Bundle args = getArguments();
            args.putInt(KEY_REQUEST_CODE, requestCode);
            TextInputDialogFragment fragment = new TextInputDialogFragment();
            fragment.setArguments(args);
            return fragment;
        }

        public Builder setTypeface(int typeface) {
            this.typeface = typeface;
            return this;
        }

        public Builder setIndex(int index) {
            this.index = index;

            return this;
        }

        /**
         * Builds a new Bundle on each call, so later setter calls do not change fragments already
         * created.
         */
        public Bundle getArguments() {
            Bundle args = new Bundle();
            args.putString(KEY_TEXT, text);
            args.putInt(KEY_INDEX, index);
            args.putInt(KEY_TYPEFACE, typeface);
            args.putInt(KEY_TEXT_COLOR, textColor);
            args.putBoolean(KEY_RO_TEXT_COLOR, readOnlyTextColor);
            return args;
        }
    }

}
