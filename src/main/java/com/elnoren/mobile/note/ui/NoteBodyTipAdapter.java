/*
 * Shows a note's update text as a tip line in the note body list, reading the note from a
 * NoteDetailHeader item.
 */
package com.elnoren.mobile.note.ui;

import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteDetailHeader;
import com.elnoren.mobile.note.NoteInfo;
import com.gartetor.util.StringUtils3;

import com.chad.library.adapter.base.provider.BaseItemProvider;

public class NoteBodyTipAdapter extends BaseItemProvider<Parcelable, BaseViewHolder> {

    public LayoutInflater inflater;

    @Override
    public int getItemViewType() {
        return 900;
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_note_body_tip;
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, Parcelable parcelable, int position) {
        // Only items routed by view type 900 reach here, and they must be NoteDetailHeader
        // instances or this cast fails.
        NoteDetailHeader header = (NoteDetailHeader) parcelable;
        // A header without a note hides the tip.
        bindUpdateTip(header.getmNote(), baseViewHolder);
    }

    /**
     * Hides the tip when the note is null or its update text is empty, and otherwise shows the
     * text. Visibility is set on every path because a recycled holder may still show the tip from
     * an earlier bind.
     */
    public void bindUpdateTip(final NoteInfo note, BaseViewHolder baseViewHolder) {
        TextView tvEditTip = baseViewHolder.getView(R.id.TvTopicEditTip);
        if (note == null) {
            tvEditTip.setVisibility(View.GONE);
            return;
        }
        if (StringUtils3.isEmpty(note.getUpdateText())) {
            tvEditTip.setVisibility(View.GONE);
        } else {
            tvEditTip.setText(note.getUpdateText());
            tvEditTip.setVisibility(View.VISIBLE);
        }

    }


}
