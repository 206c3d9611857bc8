/*
 * Shows ClarityItem rows in a RecyclerView and reports taps. The view owns the list that its
 * adapter shares. setClarityData refills that list in place, setSelectedClarity marks the played
 * clarity, and a tapped row is forwarded to the ClarityListener.
 */
package com.elnoren.videoplayer.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.model.ClarityItem;

import java.util.ArrayList;
import java.util.List;

/** The clarity list shown in the player's side panel; the played clarity is highlighted. */
public class CXClarityView extends LinearLayout {
    public interface ClarityListener {
        void onClarityClick(ClarityItem clarity);
    }

    private final ClarityAdapter adapter;
    /**
     * The adapter is given this same instance, so the list is changed in place and never
     * reassigned.
     */
    private final List<ClarityItem> clarities = new ArrayList<>();
    private ClarityListener clarityListener;

    public CXClarityView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_video_clarity, this, true);
        RecyclerView list = findViewById(R.id.rvClarity);
        list.setLayoutManager(new LinearLayoutManager(context));
        adapter = new ClarityAdapter(context, clarities);
        // Reads the listener when a tap happens, so it may be set after construction. Taps made
        // while it is null are dropped.
        adapter.setClickListener(item -> {
            if (clarityListener != null) {
                clarityListener.onClarityClick(item);
            }
        });
        list.setAdapter(adapter);
    }

    public void setClarityData(List<ClarityItem> items) {
        clarities.clear();
        // items must not be null, because addAll throws on null.
        clarities.addAll(items);
        adapter.notifyDataSetChanged();
    }

    public void setSelectedClarity(ClarityItem clarity) {
        adapter.setSelectedClarityItem(clarity);
        // Redraws every row, so the old highlight is cleared along with the new one being drawn.
        adapter.notifyDataSetChanged();
    }

    public void setClarityListener(ClarityListener clarityListener) {
        this.clarityListener = clarityListener;
    }
}
