/*
 * Holds one row of the effect list and turns input into edits. The undo row reacts to clicks.
 * Effect rows react to touch: pressing begins the effect and lifting or cancelling ends it, so an
 * effect lasts as long as the finger stays down. Each action goes to the callback when one was
 * given, otherwise to the EffectTrackEditor. bind must run before an effect row is touched so that
 * the current effect is set.
 */
package com.taobao.taopai.business.edit.effect;

import android.content.res.ColorStateList;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.edit.EffectTrackEditor;
import com.taobao.taopai.business.util.TPUTUtil;
import com.taobao.taopai.util.ViewCompat;

public class EffectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnTouchListener {

    /**
     * Alternative to the editor, for callers that handle undo and the beginning and end of an
     * effect themselves.
     */
    public interface EffectEditCallback {
        void onUndo();

        void onBeginEffect(EffectRes effect);

        void onEndEffect(EffectRes effect);
    }

    private EffectEditCallback callback;
    private EffectRes effect;
    private final EffectTrackEditor editor;

    public EffectViewHolder(View itemView, EffectTrackEditor editor, boolean undo, EffectEditCallback callback) {
        super(itemView);

        this.editor = editor;
        this.callback = callback;

        // Exactly one listener is installed per row, and it decides whether the row acts as undo
        // or as an effect button.
        if (undo) {
            itemView.setOnClickListener(this);
        }
        else {
            itemView.setOnTouchListener(this);
        }
    }

    public static EffectViewHolder create(ViewGroup parent, EffectTrackEditor editor, boolean undo, EffectEditCallback callback) {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(undo ? R.layout.taopai_item_edit_effect_undo : R.layout.taopai_item_edit_effect, parent, false);
        return new EffectViewHolder(view, editor, undo, callback);
    }

    public void bind(EffectRes effect) {
        this.effect = effect;

        // The icon background is tinted with the effect's own color.
        ColorStateList hilightedTint = ColorStateList.valueOf(effect.color);

        ImageView imageView = (ImageView) itemView.findViewById(R.id.iv_effect);
        imageView.setImageResource(this.effect.icon);
        ViewCompat.setBackgroundTintList(imageView, hilightedTint);

        TextView textView = (TextView) itemView.findViewById(R.id.txt_effect);
        textView.setText(this.effect.name);
    }

    @Override
    public void onClick(View v) {
        TPUTUtil.VideoEdit.trackDuangMagicRevoke();
        if (this.callback != null) {
            callback.onUndo();
        }
        else {
            this.editor.undo();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                this.itemView.setPressed(true);
                // Keeps the parent RecyclerView from taking the gesture as a scroll while the
                // effect is held. This is released again on up or cancel.
                this.itemView.getParent().requestDisallowInterceptTouchEvent(true);
                TPUTUtil.VideoEdit.buildMagicParam(this.effect);
                if (this.callback != null) {
                    callback.onBeginEffect(this.effect);
                    return true;
                }
                // Editor path: starts an overlay for this effect identifier, which is committed on
                // up or cancel.
                this.editor.beginOverlay(this.effect.effect);
                return true;
            }
            case MotionEvent.ACTION_UP:
            // Cancel is handled like up, so a begun effect is also ended when the gesture is taken
            // away.
            case MotionEvent.ACTION_CANCEL: {
                if (this.callback != null) {
                    this.callback.onEndEffect(this.effect);
                }
                else {
                    this.editor.commitOverlay();
                }
                this.itemView.getParent().requestDisallowInterceptTouchEvent(false);
                this.itemView.setPressed(false);
                return true;
            }
        }
        // Other actions, such as moves, are consumed too, so the gesture stays with this row.
        return true;
    }
}
