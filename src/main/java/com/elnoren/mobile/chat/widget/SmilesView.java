package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.elnoren.mobile.chat.ui.EmojiGridAdapter;
import com.elnoren.mobile.chat.util.SmileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji grid of the chat's smile panel: the recently used emojis first, then all of them; a
 * tapped emoji goes to the listener.
 */
public class SmilesView extends FrameLayout {
    public interface OnItemClickListener {
        void onItemClick(SmileUtils.SmileData smileData);
    }

    private final GridView gridView;
    private final List<SmileUtils.SmileData> smiles = new ArrayList<>();
    private final EmojiGridAdapter adapter;
    private OnItemClickListener listener;

    public SmilesView(Context context) {
        super(context);
        gridView = new GridView(context);
        gridView.setNumColumns(7);
        adapter = new EmojiGridAdapter(context, 1, smiles);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dispatch(adapter.getItem(position));
            }
        });
        addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setRecentAndAllList(List<SmileUtils.SmileData> recent, List<SmileUtils.SmileData> all) {
        smiles.clear();
        if (recent != null) {
            smiles.addAll(recent);
        }
        if (all != null) {
            smiles.addAll(all);
        }
        adapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Hands an emoji (or the panel's delete key) to the listener. */
    public void dispatch(SmileUtils.SmileData smileData) {
        if (listener != null) {
            listener.onItemClick(smileData);
        }
    }
}
