/*
 * Bottom sheet dialog offering a report action, playback speed choices and clarity choices. Every
 * constructor runs initView, which sets the content view, adjusts the window and then binds views,
 * in that order because bindViews looks up children of the content just set. Speed items are built
 * once from two string arrays when the dialog is created; clarity items arrive later through
 * showClarity. Each adapter keeps its own selection and reports clicks through a listener that the
 * dialog forwards to its SettingCallback; without a callback, clicks only change the highlight.
 */
package com.elnoren.mobile.study.home.mainpage2.videodetail.player;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.SpeedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频播放的相关设置页面: 报错, 优质分辨率, 倍速
 */
public class VideoSettingDialog extends Dialog implements View.OnClickListener {

    public ImageView closeButton;

    public LinearLayout reportLayout;

    public LinearLayout clarityLayout;

    /**
     * Kept as a field because showClarity feeds it after construction; the speed adapter needs no
     * later access and stays local to bindViews.
     */
    public ClarityAdapter clarityAdapter;

    public SettingCallback settingCallback;

    public VideoSettingDialog(@NonNull Context context) {
        super(context);
        initView();
    }

    public VideoSettingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initView();
    }

    public VideoSettingDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView();
    }

    public final GradientDrawable createBackground() {
        GradientDrawable gradientDrawable = new GradientDrawable();

        String color = "#000000";
        gradientDrawable.setColor(Color.parseColor(color));

        // The cast truncates the converted radius to whole pixels.
        int radius = (int) DimensionUtils.dpToPx(getContext(), 14);
        // The radii array holds x and y pairs in the order top-left, top-right, bottom-right,
        // bottom-left, so only the top two corners are rounded and the bottom edge stays square
        // against the screen bottom.
        gradientDrawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        return gradientDrawable;
    }


    public final void initView() {
        // Must run first, since bindViews calls findViewById on this content.
        setContentView(R.layout.dialog_main_video_setting);
        setupWindow();
        bindViews();
    }


    public final void setupWindow() {
        // Both the back key and a tap outside dismiss the dialog as a cancel.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        //noinspection ConstantConditions
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Anchored to the bottom and stretched to full width with height following the
            // content, so the sheet sits along the lower screen edge.
            params.gravity = Gravity.BOTTOM;
            // Existing window flags (such as dimming) are kept. FLAG_NOT_TOUCH_MODAL stays cleared
            // so touches outside the window's bounds reach this dialog and can cancel it.
            params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // ADJUST_RESIZE lets the window resize when a soft keyboard appears.
            params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
            // Changes made to params reach the window only when passed back through setAttributes.
            window.setAttributes(params);
        }
    }


    public final void bindViews(){

        RelativeLayout container = findViewById(R.id.rl_container);
        // Each dialog gets its own background drawable from createBackground.
        container.setBackground(createBackground());

        closeButton = findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);

        reportLayout = findViewById(R.id.ll_report);
        reportLayout.setOnClickListener(this);

        RecyclerView speedRecyclerView = findViewById(R.id.rv_speed);
        speedRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        // The lambda routes clicks through the dialog, so settingCallback is read at click time
        // and can be set or replaced after construction.
        SpeedAdapter speedAdapter = new SpeedAdapter(getContext());
        speedAdapter.setSpeedClickListener((position, speed) -> onSpeedSelected(position, speed));
        speedRecyclerView.setAdapter(speedAdapter);
        // Items are read from resources once here, and with mismatched arrays the list is empty
        // and no speed is shown.
        List<SpeedItem> speedItems = buildSpeedItems();
        speedAdapter.setSpeedItems(speedItems);

        clarityLayout = findViewById(R.id.ll_clarity);
        // This id is resolved from the video player library's R class, unlike the other lookups
        // here, yet it is still searched in this dialog's content.
        RecyclerView clarityRecyclerView = findViewById(com.elnoren.videoplayer.R.id.rv_clarity);
        clarityRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        clarityAdapter = new ClarityAdapter(getContext());
        clarityAdapter.setClarityClickListener(item -> onClaritySelected(item));
        clarityRecyclerView.setAdapter(clarityAdapter);
    }


    /**
     * 生成倍速播放区支持的倍速列表
     * @return 返回支持的列表
     */
    public final List<SpeedItem> buildSpeedItems() {
        // The two arrays are parallel: entry i of the first is parsed as the speed value and entry
        // i of the second is its label.
        String[] speedArray = getContext().getResources().getStringArray(com.elnoren.videoplayer.R.array.video_speed_float);
        String[] speedShowArray = getContext().getResources().getStringArray(com.elnoren.videoplayer.R.array.video_speed_string);
        // A length mismatch gives an empty list rather than pairing values with the wrong labels.
        if (speedArray.length != speedShowArray.length){
            return new ArrayList<>();
        }

        List<SpeedItem> speedList = new ArrayList<>();
        for (int i = 0; i < speedArray.length; ++i) {
            // Float.parseFloat throws NumberFormatException for an entry that is not a number, and
            // it would escape from the constructor through bindViews. For example, entries "1.5"
            // and "1.5x" give a SpeedItem labelled "1.5x" with speed 1.5.
            float itemSpeed = Float.parseFloat(speedArray[i]);
            speedList.add(new SpeedItem(speedShowArray[i],itemSpeed));
        }
        return speedList;
    }

    public void showClarity(List<ClarityItem> clarities, ClarityItem selectedClarity) {
        // A null or empty list hides the whole clarity row; the adapter keeps its old items in
        // that case.
        if (clarities == null || clarities.isEmpty()) {
            clarityLayout.setVisibility(View.GONE);
        }else{
            if (selectedClarity != null) {
                // Set before setClarityItems because setSelectedClarity does not notify; the
                // refresh from setClarityItems redraws with the new selection. A null selection
                // keeps the current one, initially the HD label string.
                clarityAdapter.setSelectedClarity(selectedClarity);
            }
            clarityAdapter.setClarityItems(clarities);
            clarityLayout.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        // Only close dismisses; a tap on the report row calls back and leaves the dialog open, and
        // speed or clarity clicks do not dismiss either.
        if (v == closeButton) {
            dismiss();
        }else if (v == reportLayout) {
            if (settingCallback != null) {
                settingCallback.onReportClick();
            }
        }
    }


    public void setSettingCallback(SettingCallback settingListener) {
        this.settingCallback = settingListener;
    }

    /**
     * position is unused here; the callback receives only the chosen SpeedItem.
     */
    private void onSpeedSelected(int position, SpeedItem speed){
        if ( settingCallback != null) {
            settingCallback.onSpeedSelected(speed);
        }
    }

    private void onClaritySelected(ClarityItem selected) {
        if ( settingCallback != null) {
            settingCallback.onClaritySelected(selected);
        }
    }

    /**
     * All three methods are called from click listeners, so they run on the main thread.
     */
    public interface SettingCallback {
        void onReportClick(); // 点击报错按钮的回调
        void onSpeedSelected(SpeedItem speedItem); // 选择播放速度的回调接口
        void onClaritySelected(ClarityItem claritySelected); // 选择视频清晰度的回调接口
    }




    /**
     * 倍速选择适配器
     */
    public static class SpeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        public Context context;
        public List<SpeedItem> speedItems = new ArrayList<>();
        /**
         * Index 1, the second row, is highlighted until a click or setSelectedPosition changes it.
         */
        public int selectedPosition = 1;
        public SpeedClickListener speedClickListener;

        public SpeedAdapter(Context context) {
            this.context = context;
        }

        public void setSpeedClickListener(SpeedClickListener speedClickListener) {
            this.speedClickListener = speedClickListener;
        }


        /**
         * Copies into the adapter's own list, so later changes to the caller's list are not shown
         * until this is called again; null clears the list.
         */
        public void setSpeedItems(List<SpeedItem> items) {
            speedItems.clear();
            if (items != null) {
                speedItems.addAll(items);
            }
            notifyDataSetChanged();
        }


        /**
         * Unlike a click, this changes the highlight without calling the listener.
         */
        public void setSelectedPosition(int selected) {
            selectedPosition = selected;
            notifyDataSetChanged();
        }


        @Override
        public int getItemCount() {
            return speedItems == null ? 0 : speedItems.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            SpeedViewHolder itemHolder = (SpeedViewHolder) holder;
            SpeedItem speedItem = speedItems.get(position);
            itemHolder.speedText.setText(speedItem.getName());

            // 设置选择状态
            if (selectedPosition == position) {
                itemHolder.speedText.setTextColor(Color.parseColor("#0099ff"));
            }else{
                itemHolder.speedText.setTextColor(Color.WHITE);
            }

            // position is captured at bind time and passed as both position and index; each
            // notifyDataSetChanged rebinds the rows and refreshes the captured value.
            itemHolder.itemView.setOnClickListener(v-> onSpeedClicked(position, position, speedItem, v));
        }


        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SpeedViewHolder(LayoutInflater.from(context).inflate(R.layout.item_main_video_setting_speed, parent, false));
        }

        private void onSpeedClicked(int position, int index, SpeedItem speed, View view){
            // Clicking the highlighted row does nothing, so the listener fires only on a change.
            if (selectedPosition == position) {
                return;
            }

            if (speedClickListener != null) {
                speedClickListener.onSpeedClick(index, speed);
                // The refresh this requests runs in a later layout pass, after selectedPosition is
                // updated below, so rows redraw with the new highlight.
                notifyDataSetChanged();
            }

            selectedPosition = position;
        }

        public interface SpeedClickListener{
            void onSpeedClick(int position, SpeedItem speed);
        }

        public static class SpeedViewHolder extends RecyclerView.ViewHolder {

            public TextView speedText;

            public SpeedViewHolder(@NonNull View itemView) {
                super(itemView);
                speedText = itemView.findViewById(R.id.tvItem);
            }
        }
    }



    /**
     * 码流清晰度选择适配器
     */
    public static class ClarityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public Context context;
        public List<ClarityItem> clarityItems = new ArrayList<>();
        /**
         * Selection is kept as the display string, not an index or item, so it survives
         * setClarityItems replacing the list and matches any item whose string is equal.
         */
        public String selectedClarity = ""; // 默认展示 “高清”
        public ClarityClickListener clarityClickListener;

        public ClarityAdapter(Context context) {
            this.context = context;
            // A Context is needed at construction because the default is read from a string
            // resource.
            this.selectedClarity = context.getString(com.elnoren.videoplayer.R.string.clarity_HD);
        }


        public void setClarityClickListener(ClarityClickListener clarityClickListener) {
            this.clarityClickListener = clarityClickListener;
        }


        public void setClarityItems(List<ClarityItem> items) {
            clarityItems.clear();
            if (items != null) {
                clarityItems.addAll(items);
            }
            notifyDataSetChanged();
        }

        public void setSelectedClarity(ClarityItem clarity) {
            // Only stores the string; the caller must trigger a refresh, as showClarity does by
            // calling setClarityItems afterwards.
            selectedClarity = clarity.getClarityString();
        }


        @Override
        public int getItemCount() {
            return clarityItems == null ? 0 : clarityItems.size();
        }


        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ClarityViewHolder itemHolder = (ClarityViewHolder)holder;
            ClarityItem item = clarityItems.get(position);
            String clarityStr = item.getClarityString();
            itemHolder.clarityText.setText(clarityStr);

            // 选中状态
            if (TextUtils.equals(selectedClarity, clarityStr)) {
                itemHolder.clarityText.setTextColor(Color.parseColor("#0099ff"));
            }else{
                itemHolder.clarityText.setTextColor(Color.WHITE);
            }

            // The click handler compares strings, so two items with the same string count as the
            // same choice.
            itemHolder.itemView.setOnClickListener(v-> onClarityClicked(clarityStr, item,v));
        }



        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ClarityViewHolder(LayoutInflater.from(context).inflate(R.layout.item_main_video_setting_clarity, parent, false));
        }


        private void onClarityClicked(String clickClarity, ClarityItem clarityItem, View view){
            // Re-clicking the current clarity is ignored, so the listener sees only changes.
            if (TextUtils.equals(selectedClarity, clickClarity)) {
                return;
            }

            // The rebind this requests runs later, after selectedClarity is set below, so the
            // newly chosen row is the one highlighted.
            notifyDataSetChanged();

            if (clarityClickListener != null) {
                clarityClickListener.onClarityClick(clarityItem);
            }
            selectedClarity = clickClarity;
        }

        public interface ClarityClickListener{
            void onClarityClick(ClarityItem clarity);
        }

        public static class ClarityViewHolder extends RecyclerView.ViewHolder {

            public TextView clarityText;

            public ClarityViewHolder(@NonNull View itemView) {
                super(itemView);
                clarityText = itemView.findViewById(com.elnoren.videoplayer.R.id.tvItem);
            }
        }
    }

}
