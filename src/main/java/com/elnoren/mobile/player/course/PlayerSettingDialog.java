/*
 * A bottom-anchored player settings dialog with horizontal rows for speed, clarity and line, and a
 * second panel that lists collection videos. Every constructor runs initView, which inflates the
 * layout, sets up the window and then binds views and adapters. Choices made in any adapter go to
 * the one SettingCallback given to setCallback, and are dropped while none is set. The host fills
 * the rows through the set and select methods, and ToggleClickListener swaps the two panels or
 * dismisses the dialog.
 */
package com.elnoren.mobile.player.course;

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

import com.elnoren.fanya.aphone.ui.video.VideoLineBean;
import com.elnoren.mobile.R;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.SpeedItem;
import com.elnoren.videoplayer.model.VideoItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

public class PlayerSettingDialog extends Dialog {

    /**
     * Each panel toggle in ToggleClickListener leaves one of settingPanel and collectionPanel
     * visible and the other gone.
     */
    public RelativeLayout settingPanel;
    public RelativeLayout collectionPanel;
    public ImageView closeButton;
    public ImageView closeButton2;
    public RecyclerView speedList;
    public RecyclerView clarityList, lineList;
    public HoriSpeedAdapter speedAdapter;
    public HoriClarityAdapter clarityAdapter;
    /**
     * Null until setCallback; the adapter listeners check it on every click, so a callback set
     * after construction still gets later choices.
     */
    public SettingCallback callback;
    public RelativeLayout clickCollection;
    public ImageView backButton;
    public TextView titleView;

    public RecyclerView collectionList;
    public VideoCollectionAdapter collectionAdapter;
    public VideoLineAdapter lineAdapter;

    /**
     * Given to the clarity adapter in bindViews; setClarityItems refills this same list object
     * rather than assigning a new one.
     */
    public List<ClarityItem> clarityItems = new ArrayList<>();

    public PlayerSettingDialog(@NonNull Context context) {
        super(context);
        initView();
    }

    public PlayerSettingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initView();
    }

    public PlayerSettingDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView();
    }

    /**
     * setContentView must run before bindViews, because the findViewById lookups there search this
     * layout and would return null without it.
     */
    public final void initView() {
        setContentView(R.layout.player_dialog_setting);

        // 基础配置
        configureWindow();

        bindViews();


    }

    /**
     * Pairs two string arrays by index, so the i-th label goes with the i-th value parsed as a
     * float. If their lengths differ, for example 5 values and 4 labels, an empty list comes back
     * and the speed row is empty. A value that is not a number makes Float.parseFloat throw
     * NumberFormatException, which is not caught here.
     */
    public final List<SpeedItem> loadSpeedItems() {
        String[] videoSpeeds = getContext().getResources().getStringArray(com.elnoren.videoplayer.R.array.video_speed_float);
        String[] speedTexts = getContext().getResources().getStringArray(com.elnoren.videoplayer.R.array.video_speed_string);

        if (videoSpeeds == null || speedTexts == null || videoSpeeds.length != speedTexts.length) {
            return new ArrayList<>();
        }

        List<SpeedItem> speedItems = new ArrayList<>();
        for (int i = 0; i < videoSpeeds.length; i++) {
            float speed = Float.parseFloat(videoSpeeds[i]);
            SpeedItem item = new SpeedItem(speedTexts[i], speed);
            speedItems.add(item);
        }

        return speedItems;
    }


    /**
     * The back key cancels the dialog but a touch outside it does not. FLAG_NOT_TOUCH_MODAL lets
     * touches outside the window reach the windows behind it, and since flags is assigned rather
     * than OR-ed, any flags the window had before are replaced. If getWindow returns null, nothing
     * is changed.
     */
    public final void configureWindow() {
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
            window.setAttributes(params);
        }
    }

    /**
     * The speed, clarity and line lists scroll horizontally and the collection list vertically.
     * Each adapter listener forwards its choice to the matching SettingCallback method.
     */
    public final void bindViews() {
        settingPanel = (RelativeLayout) findViewById(R.id.rlSetting);
        collectionPanel = (RelativeLayout) findViewById(R.id.rlCollection);

        closeButton = (ImageView) findViewById(R.id.close);
        closeButton2 = (ImageView) findViewById(R.id.close2);

        speedList = (RecyclerView) findViewById(R.id.rv_speed);
        speedList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        clarityList = (RecyclerView) findViewById(R.id.rv_clarity);
        clarityList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        lineList = (RecyclerView) findViewById(R.id.rv_line);
        lineList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        clickCollection = (RelativeLayout) findViewById(R.id.click_Collection);
        backButton = (ImageView) findViewById(R.id.back);
        titleView = (TextView) findViewById(R.id.tvTitle);

        collectionList = (RecyclerView) findViewById(R.id.rv_Collection);
        collectionList.setLayoutManager(new LinearLayoutManager(getContext()));

        // Four separate instances, but each acts only on which view was clicked, so all behave
        // alike.
        closeButton.setOnClickListener(new ToggleClickListener());
        closeButton2.setOnClickListener(new ToggleClickListener());
        clickCollection.setOnClickListener(new ToggleClickListener());
        backButton.setOnClickListener(new ToggleClickListener());

        speedAdapter = new HoriSpeedAdapter(getContext());
        speedAdapter.setClickListener(new HoriSpeedAdapter.SpeedClickListener() {
            @Override
            public void onSpeedClick(int position, SpeedItem speedItem) {
                if (callback != null) {
                    callback.onSpeedSelected(speedItem);
                }
            }
        });
        // The speed items come from resources once, here; afterwards only the selected position
        // changes, through selectSpeed.
        speedAdapter.setSpeedItems(loadSpeedItems());
        speedList.setAdapter(speedAdapter);

        clarityAdapter = new HoriClarityAdapter(getContext(), clarityItems);
        clarityAdapter.setClickListener(new HoriClarityAdapter.ClarityClickListener() {
            @Override
            public void onClarityClick(ClarityItem clarityItem) {
                if (callback != null) {
                    callback.onClaritySelected(clarityItem);
                }
            }
        });
        clarityList.setAdapter(clarityAdapter);

        collectionAdapter = new VideoCollectionAdapter(getContext());
        lineAdapter = new VideoLineAdapter(getContext());

        collectionAdapter.setOnItemSelectListener(new VideoCollectionAdapter.OnItemSelectListener() {
            @Override
            public void onItemSelected(VideoItem videoItem) {
                if (callback != null) {
                    callback.onCollectionSelected(videoItem);
                }
            }
        });
        lineAdapter.setOnLineSelectListener(new VideoLineAdapter.OnLineSelectListener() {
            @Override
            public void onLineSelected(String line) {
                if (callback != null) {
                    callback.onLineSelected(line);
                }
            }
        });

        collectionList.setAdapter(collectionAdapter);
        lineList.setAdapter(lineAdapter);

    }

    /**
     * A null list clears the shown clarities and does not change the selection.
     */
    public void setClarityItems(List<ClarityItem> clarityItems, ClarityItem currentItem) {
        // notifyDataSetChanged runs even for null, so a cleared row is redrawn empty.
        this.clarityItems.clear();

        if (clarityItems != null) {
            this.clarityItems.addAll(clarityItems);
            clarityAdapter.setSelectedClarity(currentItem);
        }
        clarityAdapter.notifyDataSetChanged();
    }

    /**
     * A null list is ignored and the earlier collection items stay, unlike setClarityItems, which
     * clears on null.
     */
    public void setCollectionItems(List<VideoItem> clarityItems) {
        if (clarityItems != null)
            collectionAdapter.setItems(clarityItems);
    }

    /**
     * The position indexes the list built by loadSpeedItems.
     */
    public void selectSpeed(int lastSpeedPosition) {
        speedAdapter.updateSelectedPosition(lastSpeedPosition);
    }

    /**
     * Null is ignored, keeping the current lines.
     */
    public void setLineItems(List<String> lines) {
        if (lines != null)
            lineAdapter.setLines(lines);
    }

    /**
     * The item goes straight to the adapter, null included; this method calls no notify itself.
     */
    public void selectClarity(ClarityItem selectItem) {
        clarityAdapter.setSelectedClarity(selectItem);
    }

    /**
     * A null bean is ignored, keeping the current line selection.
     */
    public void selectLine(VideoLineBean videoLineBean) {
        if (videoLineBean != null)
            lineAdapter.selectByLine(videoLineBean);
    }

    public void setCallback(SettingCallback callback) {
        this.callback = callback;
    }

    /**
     * Decides by view identity: either close button dismisses, the collection entry swaps to the
     * collection panel, and the back button swaps back. Any other view does nothing. The enter and
     * exit calls bracket each click for the instrumentation agent.
     */
    @NBSInstrumented
    public class ToggleClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            if (v == closeButton || v == closeButton2) {
                dismiss();
            } else if (v == clickCollection) {
                settingPanel.setVisibility(View.GONE);
                collectionPanel.setVisibility(View.VISIBLE);
            } else if (v == backButton) {
                settingPanel.setVisibility(View.VISIBLE);
                collectionPanel.setVisibility(View.GONE);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * Each method is called from the matching adapter listener in bindViews, and only when
     * callback is non-null.
     */
    public interface SettingCallback {
        void onSpeedSelected(SpeedItem speedItem);

        void onClaritySelected(ClarityItem clarityItem);

        void onLineSelected(String line);

        void onCollectionSelected(VideoItem videoItem);
    }
}
