/*
 * Builds speed rows from two resource arrays and shows them in a RecyclerView. A tap stores the
 * row's position in a static field and passes the item to the SpeedListener. Because that field is
 * static, every CXSpeedView shares the last pick, and a panel created later can read it back
 * through getLastSpeedPosition to preselect the row.
 */
package com.elnoren.videoplayer.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.model.SpeedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The speed list shown in the player's side panel. Starts with the speeds of
 * R.array.video_speed_float / video_speed_string; the row last picked is remembered for the next
 * panel (getLastSpeedPosition, -1 before any pick).
 */
public class CXSpeedView extends LinearLayout {
    /**
     * Static, so the value outlives any single view and is shared by all instances in the process.
     */
    private static int lastSpeedPosition = -1;

    public interface SpeedListener {
        void onSpeedClick(SpeedItem speed);
    }

    private final SpeedAdapter adapter;
    private final List<SpeedItem> speedList = new ArrayList<>();
    private SpeedListener speedListener;

    public CXSpeedView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_video_speed, this, true);
        String[] speeds = context.getResources().getStringArray(R.array.video_speed_float);
        String[] names = context.getResources().getStringArray(R.array.video_speed_string);
        // Pairs the arrays by index and stops at the shorter one. For example, 5 speeds and 4
        // names give 4 items.
        for (int i = 0; i < speeds.length && i < names.length; i++) {
            // Float.parseFloat throws NumberFormatException if an entry is not a number.
            speedList.add(new SpeedItem(names[i], Float.parseFloat(speeds[i])));
        }
        RecyclerView list = findViewById(R.id.rvSpeed);
        list.setLayoutManager(new LinearLayoutManager(context));
        adapter = new SpeedAdapter(context, speedList);
        adapter.setItemClickListener((position, item) -> {
            // The position is recorded before the listener runs, and it is recorded even when no
            // listener is set.
            lastSpeedPosition = position;
            if (speedListener != null) {
                speedListener.onSpeedClick(item);
            }
        });
        list.setAdapter(adapter);
    }

    public void setSpeedList(List<SpeedItem> speeds) {
        speedList.clear();
        // The list is refilled in place because the adapter holds this instance. lastSpeedPosition
        // is left as it was.
        speedList.addAll(speeds);
        adapter.notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        adapter.setSelectedPosition(position);
    }

    public int getLastSpeedPosition() {
        // Returns -1 until a row has been tapped in any instance.
        return lastSpeedPosition;
    }

    public void setSpeedListener(SpeedListener speedListener) {
        this.speedListener = speedListener;
    }
}
