/*
 * Supplies a RecyclerView with one undo entry at position 0, followed by one entry per effect
 * resource, so effect indexes are shifted by one. Each holder is built by EffectViewHolder with
 * the track editor or with the callback, whichever the chosen constructor set. The other one stays
 * null, and the holder picks its branch by which one is present.
 */
package com.taobao.taopai.business.edit.effect;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.taobao.taopai.business.edit.EffectTrackEditor;

public class EffectListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_EFFECT = 1;
    private static final int TYPE_UNDO = 0;

    private final EffectViewHolder.EffectEditCallback callback;
    private final EffectRes[] effects;
    private EffectTrackEditor editor;

    public EffectListAdapter(EffectTrackEditor editor, EffectRes[] effects) {
        setHasStableIds(true);
        this.editor = editor;
        this.effects = effects;
        this.callback = null;
    }

    public EffectListAdapter(EffectRes[] effects, EffectViewHolder.EffectEditCallback callback) {
        setHasStableIds(true);
        this.editor = null;
        this.effects = effects;
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the undo entry at position 0.
        return this.effects.length + 1;
    }

    @Override
    public long getItemId(int position) {
        if (position == 0) {
            return 0;
        }
        else {
            // Position 1 maps to effects[0]. The id is the effect's identifier, not its position.
            return this.effects[position - 1].effect;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_UNDO;
        }
        else {
            return TYPE_EFFECT;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Undo holders need no binding, so only effect holders receive their EffectRes.
        switch (holder.getItemViewType()) {
            case TYPE_EFFECT:
                EffectRes effect = this.effects[position - 1];
                EffectViewHolder effectHolder = (EffectViewHolder)holder;
                effectHolder.bind(effect);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType decides whether EffectViewHolder uses the undo layout with click handling or
        // the effect layout with touch handling.
        return EffectViewHolder.create(parent, this.editor, viewType == TYPE_UNDO, this.callback);
    }
}
