/*
 * Shows a dialog with four rows, one per subject petal: collect, praise, comment and read counts.
 * Each row has a stage-based icon rotated by a quarter turn more than the row before. Both
 * constructors run initViews, which builds the empty row list, the adapter and the ratio manager.
 * setFlowerData fills the rows and refreshes the list, and show() opens the dialog only once rows
 * exist, so setFlowerData has to come first.
 */
package com.elnoren.mobile.resource.flower;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 点击花瓣,查看各花瓣的数值 Dialog
 */
public class FlowerDetailDialog extends Dialog {
    public static final String summerIntroUrl = "https://learn.example/html/intro/flower/summer.html";
    /**
     * Kept for the adapter, which inflates row views from this context rather than from the
     * dialog's own.
     */
    public Context context;
    public TextView titleView;
    public ListView listView;
    public View loadingView;
    public FlowerItemAdapter adapter;
    /**
     * Backing list for FlowerItemAdapter. Each map holds an Integer "drawable", a String "value"
     * and a Float "rotateDegree", and getView casts back to exactly these types.
     */
    public List<HashMap<String, Object>> items;
    public PetalRatioManager ratioManager;

    public FlowerDetailDialog(Context context) {
        super(context, R.style.customer_dialog);
        this.context = context;
        initViews();
    }

    public FlowerDetailDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        initViews();
    }

    /**
     * Maps a petal stage to an icon: 1 to 6 give the praise icon, and 7, 8 and 9 each have their
     * own. Any other stage falls back to the praise icon, including the 0 that PetalRatioManager
     * returns when no range matches.
     */
    public final int getStageDrawable(int stage) {
        if (stage <= 6 && stage > 0) {
            return R.drawable.dialog_flower_praise;
        }
        else if (stage == 7) {
            return R.drawable.dialog_flower_sub;
        }
        else if (stage == 8) {
            return R.drawable.dialog_flower_read;
        }
        else if (stage == 9) {
            return R.drawable.dialog_flower_review;
        }
        return R.drawable.dialog_flower_praise;
    }

    public void setFlowerData(String subjectName, SubFlowerData flowerData) {
        // A null subject leaves the rows as they were, so on a fresh dialog the list stays empty
        // and show() does nothing.
        if (flowerData == null) {
            return;
        }
        // Rows are read by index in the order getSubFlowerRatios returns them: collect, praise,
        // topic, read. That order must match the counts placed in the same rows below.
        titleView.setText(subjectName);
        //获取各数值比例
        RatioData[] ratioDatas = ratioManager.getSubFlowerRatios(getContext(), flowerData);
        //设置dialog摸个item信息
        HashMap<String, Object> item1 = new HashMap<>(),
                item2 = new HashMap<>(),
                item3 = new HashMap<>(),
                item4 = new HashMap<>();

        item1.put("drawable", getStageDrawable(ratioDatas[0].getStage()));
        item1.put("value", flowerData.getSubCount() + "人收藏");
        // The rotation must be a float literal, because getView unboxes it with a (float) cast; a
        // plain 0 would be stored as an Integer and fail that cast.
        item1.put("rotateDegree", 0.0f);

        item2.put("drawable", getStageDrawable(ratioDatas[1].getStage()));
        item2.put("value", flowerData.getPraiseCount() + "人点赞");
        item2.put("rotateDegree", 90.0f);

        item3.put("drawable", getStageDrawable(ratioDatas[2].getStage()));
        item3.put("value", flowerData.getTopicCount() + "人评论");
        item3.put("rotateDegree", 180.0f);

        item4.put("drawable", getStageDrawable(ratioDatas[3].getStage()));
        item4.put("value", flowerData.getReadCount() + "人阅读");
        item4.put("rotateDegree", 270.0f);

        // Earlier rows are cleared first, so each call shows only the four rows of this subject.
        items.clear();
        items.add(item1);
        items.add(item2);
        items.add(item3);
        items.add(item4);

        // Without this call the ListView keeps drawing the old rows, since the adapter reads the
        // shared list directly.
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs from both constructors. setContentView has to come before findViewById, or the lookups
     * return null.
     */
    public final void initViews() {
        super.setContentView(R.layout.dialog_flower_suject_view);
        items = new ArrayList<>();

        titleView = (TextView) findViewById(R.id.tvDialogTitle);
        listView = (ListView) findViewById(R.id.lvDetail);

        loadingView = findViewById(R.id.viewLoading);
        adapter = new FlowerItemAdapter();
        listView.setAdapter(adapter);

        // This is the shared singleton, so any dialog sees the same cached standard rows as
        // FlowerViewBinder.
        ratioManager = PetalRatioManager.getInstance();

    }

    @Override
    public void show() {
        // Blocks an empty dialog. For example, a null flowerData or a missing setFlowerData call
        // leaves items empty, so nothing appears.
        if (items != null&& !items.isEmpty()) {
            super.show();
        }
    }

    public class FlowerItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses recycled row views through the ViewHolder stored in the view's tag. Only a new
         * view pays for inflation and findViewById.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflates with a null parent, so the row's root layout params are not resolved
                // against the ListView.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_detail_sub_flower, null);
                holder.countView = (TextView) convertView.findViewById(R.id.itemCount);
                holder.icon = (ImageView) convertView.findViewById(R.id.itemPic);
                convertView.setTag(holder);
            } else {
                holder = ((ViewHolder) convertView.getTag());
            }
            HashMap<String, Object> item = items.get(position);
            if (item != null) {
                // The casts depend on the value types stored in setFlowerData. A map missing a key
                // would fail when null is unboxed.
                holder.icon.setImageResource((int) item.get("drawable"));
                holder.icon.setRotation((float) item.get("rotateDegree"));
                holder.countView.setText(((String) item.get("value")));
            }
            return convertView;
        }

        public class ViewHolder {
            public ImageView icon;
            public TextView countView;
        }
    }
}
