/*
 * Builds a header row of three entries (recent, download and cloud) from one inflated layout, and
 * forwards a tap on each entry's container to a single listener. The constructor inflates the
 * layout and binds all three entries, so icons, labels and click handlers exist before any caller
 * sets a listener. Each handler reads the listener field at tap time, so a listener set or
 * replaced later still gets the clicks. showContent and hideContent toggle only the llContentView
 * section, not the whole view.
 */
package com.elnoren.mobile.resource.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

/**
 * 头部入口面板：最近使用、下载、云盘
 */
public class HeaderSubscripItemView extends RelativeLayout {

    public View rootView;
    /**
     * May stay null; a tap then runs only the instrumentation enter and exit calls.
     */
    public ItemClickListener listener;

    public interface ItemClickListener {
        void onHeaderClick();

        void onRecentClick();

        void onDownloadClick();

        void onCloudClick();
    }

    public HeaderSubscripItemView(Context context) {
        this(context, null);
    }

    public HeaderSubscripItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderSubscripItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With attachToRoot true, inflate returns this view itself, so every later findViewById on
        // rootView searches the inflated children.
        rootView = LayoutInflater.from(context).inflate(R.layout.header_item_subscript_view, this, true);
        initItems();
    }

    /**
     * GONE removes the content section from layout, so the header shrinks rather than leaving a
     * blank gap.
     */
    public void hideContent() {
        rootView.findViewById(R.id.llContentView).setVisibility(GONE);
    }


    /**
     * Entries map to fixed slots: recent uses rlItem1, ivItem1 and tvItem1, and the other two bind
     * methods use slots 2 and 3 the same way.
     */
    public final void bindRecentItem() {
        View rl = rootView.findViewById(R.id.rlItem1);
        ImageView iv = rootView.findViewById(R.id.ivItem1);
        iv.setImageResource(R.drawable.ic_recent_used);
        TextView tv = rootView.findViewById(R.id.tvItem1);
        tv.setText(getContext().getString(R.string.bookCollections_RecentlyViewed));
        rl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check sits between enter and exit, so the exit call still runs when no
                // listener is set.
                NBSActionInstrumentation.onClickEventEnter(v);
                if(listener != null){
                    listener.onRecentClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Same pattern as the recent entry, bound to slot 2, with taps forwarded to onDownloadClick.
     */
    public final void bindDownloadItem() {
        View rl = rootView.findViewById(R.id.rlItem2);
        ImageView iv = rootView.findViewById(R.id.ivItem2);
        iv.setImageResource(R.drawable.ic_folder_download);
        TextView tv = rootView.findViewById(R.id.tvItem2);
        tv.setText(getContext().getString(R.string.mine_header_download));
        rl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if(listener != null){
                    listener.onDownloadClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Bound to slot 3, with taps forwarded to onCloudClick.
     */
    public final void bindCloudItem() {
        View rl = rootView.findViewById(R.id.rlItem3);
        ImageView iv = rootView.findViewById(R.id.ivItem3);
        iv.setImageResource(R.drawable.ic_folder_yunpan);
        TextView tv = rootView.findViewById(R.id.tvItem3);
        tv.setText(getContext().getString(R.string.mine_header_clond));
        rl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if(listener != null){
                    listener.onCloudClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Runs from the constructor after inflation, because each bind method looks up views inside
     * rootView. Calling it again resets the same icons and texts and replaces the click handlers.
     */
    public final void initItems(){
        bindRecentItem();
        bindDownloadItem();
        bindCloudItem();
    }

    public void showContent() {
        rootView.findViewById(R.id.llContentView).setVisibility(VISIBLE);
    }

    /**
     * Passing null clears the listener, so later taps reach no callback.
     */
    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }
}
