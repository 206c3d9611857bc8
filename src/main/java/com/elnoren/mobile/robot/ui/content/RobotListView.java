/*
 * Wraps a SwipeRecyclerView with a vertical LinearLayoutManager and a RobotListAdapter; setData
 * swaps the shown robot answers in place.
 */
package com.elnoren.mobile.robot.ui.content;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.elnoren.mobile.R;
import com.elnoren.mobile.robot.bean.ContentEntity;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class RobotListView extends BaseContentView {

    /**
     * Handed to the adapter by reference, so setData must change this same list rather than
     * replace it for the adapter to see new items.
     */
    public final List<ContentEntity> data = new ArrayList<>();
    public SwipeRecyclerView recyclerView;
    public RobotListAdapter adapter;

    public RobotListView(Context context) {
        this(context, null);
    }

    public final void initView() {
        View.inflate(getContext(), R.layout.view_robot_list_view, this);

        recyclerView = findViewById(R.id.rv_robot);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new RobotListAdapter(getContext(), data);
        recyclerView.setAdapter(adapter);
    }

    public void setData(List<ContentEntity> datas) {
        data.clear();
        data.addAll(datas);
        // Tells the adapter every row may have changed, so all visible rows are rebound from the
        // new contents.
        adapter.notifyDataSetChanged();
    }

    public RobotListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RobotListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

}
