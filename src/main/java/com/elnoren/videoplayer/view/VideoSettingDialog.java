/*
 * A bottom-anchored settings dialog with two panels: one holds horizontal speed and clarity lists,
 * the other lists the videos of a collection. setupViews runs from every constructor and sets the
 * content, configures the window and binds views and adapters in that order, because binding needs
 * the inflated layout. Speed items come from two string array resources, while clarities and
 * videos are pushed in by the owner through setClarityItems and setVideoItems. Every pick in any
 * list goes to the single SettingListener. The close buttons dismiss the dialog, and the
 * collection entry and back button switch panels by visibility.
 */
package com.elnoren.videoplayer.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.SpeedItem;
import com.elnoren.videoplayer.model.VideoItem;

import java.util.ArrayList;
import java.util.List;

public class VideoSettingDialog extends Dialog {

    private RelativeLayout settingLayout, collectionLayout;
    private ImageView closeButton, closeButton2;
    private RecyclerView speedList, clarityList;
    private RelativeLayout collectionEntry;
    private ImageView backButton;
    private TextView titleText;

    private RecyclerView collectionList;

    /**
     * The same list object is handed to the clarity adapter's constructor; setClarityItems edits
     * it in place and notifies that adapter instead of passing a new list.
     */
    private List<ClarityItem> clarities;

    private HoriClarityAdapter clarityAdapter;

    private VideoCollectionAdapter collectionAdapter;

    public VideoSettingDialog(@NonNull Context context) {
        super(context);
        clarities = new ArrayList<>();
        setupViews();
    }

    public VideoSettingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        clarities = new ArrayList<>();
        setupViews();
    }

    public VideoSettingDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        clarities = new ArrayList<>();
        setupViews();
    }

    public final void setupViews() {
        setContentView(R.layout.dialog_setting_more);
        configureWindow();
        bindViews();
    }

    /**
     * The back button can cancel the dialog, but a touch outside it cannot.
     */
    public final void configureWindow() {
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        Window window = getWindow();
        if (window == null) return;

        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        // Plain assignment replaces any flags already in the window attributes with this one.
        // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog's bounds reach the windows behind
        // it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // Spans the full screen width at the bottom, and its height fits the content.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        window.setAttributes(params);
    }

    public final void bindViews() {
        settingLayout = findViewById(R.id.rlSetting);
        collectionLayout = findViewById(R.id.rlCollection);
        closeButton = findViewById(R.id.close);
        closeButton2 = findViewById(R.id.close2);

        speedList = findViewById(R.id.rv_speed);
        speedList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        clarityList = findViewById(R.id.rv_clarity);
        clarityList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));

        collectionEntry = findViewById(R.id.click_Collection);
        backButton = findViewById(R.id.back);
        titleText = findViewById(R.id.tvTitle);

        collectionList = findViewById(R.id.rv_Collection);
        collectionList.setLayoutManager(new LinearLayoutManager(getContext()));
        // One listener class serves all four buttons and tells them apart by view identity.
        closeButton.setOnClickListener(new DialogClickListener());
        closeButton2.setOnClickListener(new DialogClickListener());
        collectionEntry.setOnClickListener(new DialogClickListener());
        backButton.setOnClickListener(new DialogClickListener());

        HoriSpeedAdapter hsa = new HoriSpeedAdapter(getContext());
        hsa.setItemClickListener(new HoriSpeedAdapter.HoriSpeedClickListener() {
            @Override
            public void onSpeedClick(int position, SpeedItem currentItem) {
                // The listener field is read at click time, so setListener can be called at any
                // point after construction.
                if (listener != null) {
                    listener.onSpeedSelected(currentItem);
                }
            }
        });
        // The speed items are built and given to the adapter before it is attached, so its first
        // layout already has them; the highlight starts at the adapter's own default.
        hsa.setSpeedItems(buildSpeedItems());
        speedList.setAdapter(hsa);

        clarityAdapter = new HoriClarityAdapter(getContext(), clarities);
        clarityAdapter.setClickListener(new HoriClarityAdapter.HoriClarityItemListener() {
            @Override
            public void onClarityClicked(ClarityItem currentItem) {
                if (listener != null) {
                    listener.onClaritySelected(currentItem);
                }
            }
        });
        clarityList.setAdapter(clarityAdapter);

        collectionAdapter = new VideoCollectionAdapter(getContext());
        collectionAdapter.setItemClickListener(new VideoCollectionAdapter.VideoClickListener() {
            @Override
            public void onVideoClick(VideoItem videoItem) {
                if (listener != null) {
                    listener.onVideoSelected(videoItem);
                }
            }
        });
        collectionList.setAdapter(collectionAdapter);
    }

    /**
     * Replaces the clarity entries and passes the given item to the adapter as the selected
     * clarity.
     */
    public void setClarityItems(List<ClarityItem> clarities, ClarityItem clarity) {
        this.clarities.clear();

        // A null list leaves the clarity list empty and does not change the selection.
        if (clarities == null) {
            clarityAdapter.notifyDataSetChanged();
            return;
        }

        this.clarities.addAll(clarities);
        // The selection is set only when the list is non-null.
        clarityAdapter.setSelectedClarityItem(clarity);
        clarityAdapter.notifyDataSetChanged();
    }

    public void setVideoItems(List<VideoItem> videoItems) {
        // A null list is ignored and the current videos stay shown, while any non-null list, even
        // an empty one, replaces them.
        if (videoItems == null) return;

        collectionAdapter.setVideoItems(videoItems);
    }

    /**
     * Entry i of the float array is parsed as the speed and paired with label i of the string
     * array. Arrays of different lengths give an empty list, so the speed row shows nothing. An
     * entry that is not a number makes Float.parseFloat throw NumberFormatException, which leaves
     * setupViews and the constructor.
     */
    public final List<SpeedItem> buildSpeedItems() {
        String[] speedFloats = getContext().getResources().getStringArray(R.array.video_speed_float);
        String[] speedStrings = getContext().getResources().getStringArray(R.array.video_speed_string);

        if (speedFloats == null || speedStrings == null || speedFloats.length != speedStrings.length) {
            return new ArrayList<>();
        }

        List<SpeedItem> speedItems = new ArrayList<>();
        for (int i = 0; i < speedFloats.length; i++) {
            float speed = Float.parseFloat(speedFloats[i]);
            speedItems.add(new SpeedItem(speedStrings[i], speed));
        }
        return speedItems;
    }

    /**
     * An inner class, so it can compare the clicked view with the dialog's own fields.
     */
    public class DialogClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v == closeButton || v == closeButton2) {
                dismiss();
            } else if (v == collectionEntry) {
                // Switching panels only changes visibility; both lists keep their adapters and
                // state, so going back shows the same selections.
                settingLayout.setVisibility(View.GONE);
                collectionLayout.setVisibility(View.VISIBLE);
            } else if (v == backButton) {
                settingLayout.setVisibility(View.VISIBLE);
                collectionLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shared by the speed, clarity and collection callbacks; while it is null, picks are not
     * reported.
     */
    private SettingListener listener;

    public void setListener(SettingListener listener) {
        this.listener = listener;
    }

    public interface SettingListener {
        void onVideoSelected(VideoItem videoItem);

        void onSpeedSelected(SpeedItem currentItem);

        void onClaritySelected(ClarityItem currentItem);
    }
}
