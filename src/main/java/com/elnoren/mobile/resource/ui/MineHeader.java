/*
 * Inflates the header_my_collection layout into itself and wires six entries, each with an icon, a
 * label and a click handler that forwards the tap to one callback of an optional
 * OnHeaderItemClickListener set by the host. All constructors chain to the three-argument one,
 * which inflates first and then calls setupItems. setupItems configures each entry and finishes
 * with applyTheme, which recolors the background, labels and dividers from NightModeHelper skin
 * resources. applyTheme is public, so it can be run again later to repaint these views.
 * hideContent and showContent collapse or restore the inner content_view container.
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
import com.elnoren.mobile.main.NightModeHelper;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class MineHeader extends RelativeLayout {
    /**
     * Because inflate is called with attachToRoot true, it returns the root, so this is the header
     * itself. Every findViewById on it searches the header's own children.
     */
    public View contentView;
    /**
     * May be null. Each click handler checks it at tap time, so a tap with no listener set is
     * silently ignored.
     */
    public OnHeaderItemClickListener onItemClickedListener;

    /**
     * Hosts must implement all twelve callbacks. The entries built here call
     * onMyCollectionClicked, onCollectionClicked, onBookNoteClicked, onDownloadClicked,
     * onCreationClicked and onCloudClicked.
     */
    public interface OnHeaderItemClickListener {
        void onItemSlotAClicked();

        void onItemSlotBClicked();

        void onBookNoteClicked();

        void onItemSlotDClicked();

        void onItemSlotEClicked();

        void onItemSlotFClicked();

        void onDownloadClicked();

        void onItemSlotHClicked();

        void onCollectionClicked();

        void onMyCollectionClicked();

        void onCreationClicked();

        void onCloudClicked();
    }

    public MineHeader(Context context) {
        this(context, null);
    }

    public MineHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MineHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation must come before setupItems, because every entry looks up its views by id. An
        // id missing from the layout makes the following setText or setOnClickListener call throw
        // a NullPointerException.
        contentView = LayoutInflater.from(context).inflate(R.layout.header_my_collection, this, true);
        setupItems(contentView);
    }

    /**
     * 初始化各个Item
     *
     * @param v 视图
     */
    public final void setupItems(View v) {
        setupItem(v);
        setupItem2(v);
        setupItem3(v);
        setupItem5(v);
        setupItem6(v);
        setupItem7(v);

        // Runs after the entries are configured. It changes only text colors and backgrounds,
        // never the icons or label texts set above.
        applyTheme();
    }

    private void setupItem3(View v) {
        View itemView3 = v.findViewById(R.id.item_3);
        ImageView ivIcon = v.findViewById(R.id.iv_icon_3);
        ivIcon.setImageResource(R.drawable.ic_collection_note);
        TextView tvLabel = v.findViewById(R.id.tv_label_3);
        tvLabel.setText(getContext().getString(R.string.mine_title_booknote));
        itemView3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The enter and exit hooks bracket the dispatch. Exit runs after the listener
                // returns, whether or not a listener was set.
                NBSActionInstrumentation.onClickEventEnter(v);
                // Reads the listener through the static getter each time, so a listener replaced
                // later takes effect on the next tap.
                if (MineHeader.getOnItemClickedListener(MineHeader.this) != null) {
                    MineHeader.getOnItemClickedListener(MineHeader.this).onBookNoteClicked();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private void setupItem4(View v) {
    }

    private void setupItem5(View v) {
        View itemView5 = v.findViewById(R.id.item_5);
        ImageView ivIcon = v.findViewById(R.id.iv_icon_5);
        ivIcon.setImageResource(R.drawable.ic_collection_download);
        TextView tvLabel = v.findViewById(R.id.tv_label_5);
        tvLabel.setText(getContext().getString(R.string.mine_header_download));
        itemView5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (MineHeader.getOnItemClickedListener(MineHeader.this) != null) {
                    MineHeader.getOnItemClickedListener(MineHeader.this).onDownloadClicked();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private void setupItem6(View v) {
        View itemView6 = v.findViewById(R.id.item_6);
        ImageView ivIcon = v.findViewById(R.id.iv_icon_6);
        ivIcon.setImageResource(R.drawable.ic_collection_creation);
        TextView tvLabel = v.findViewById(R.id.tv_label_6);
        // Unlike the other labels, this text is a literal string rather than a string resource.
        tvLabel.setText("创作");
        itemView6.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (MineHeader.getOnItemClickedListener(MineHeader.this) != null) {
                    MineHeader.getOnItemClickedListener(MineHeader.this).onCreationClicked();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private void setupItem7(View v) {
        View itemView7 = v.findViewById(R.id.item_7);
        ImageView ivIcon = v.findViewById(R.id.iv_icon_7);
        ivIcon.setImageResource(R.drawable.ic_collection_cloud);
        TextView tvLabel = v.findViewById(R.id.tv_label_7);
        tvLabel.setText(getContext().getString(R.string.mine_header_clond));
        itemView7.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (MineHeader.getOnItemClickedListener(MineHeader.this) != null) {
                    MineHeader.getOnItemClickedListener(MineHeader.this).onCloudClicked();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private void setupItem8(View v) {
    }

    private void setupItem2(View v) {
        View itemView2 = v.findViewById(R.id.item_2);
        ImageView ivIcon = v.findViewById(R.id.iv_icon_2);
        ivIcon.setImageResource(R.drawable.ic_collection);
        TextView tvLabel = v.findViewById(R.id.tv_label_2);
        tvLabel.setText(getContext().getString(R.string.mine_header_collection));
        itemView2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (MineHeader.getOnItemClickedListener(MineHeader.this) != null) {
                    MineHeader.getOnItemClickedListener(MineHeader.this).onCollectionClicked();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * This first entry uses the unsuffixed ids item, iv_icon and tv_label, and it calls
     * onMyCollectionClicked. The entry with the plain ic_collection icon in setupItem2 calls
     * onCollectionClicked instead.
     */
    private void setupItem(View v) {
        View itemView = v.findViewById(R.id.item);
        ImageView ivIcon = v.findViewById(R.id.iv_icon);
        ivIcon.setImageResource(R.drawable.ic_collection_book_shelf);
        TextView tvLabel = v.findViewById(R.id.tv_label);
        tvLabel.setText(getContext().getString(R.string.mine_title_collection));
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (MineHeader.getOnItemClickedListener(MineHeader.this) != null) {
                    MineHeader.getOnItemClickedListener(MineHeader.this).onMyCollectionClicked();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    public void applyTheme() {
        // Backgrounds take a resource id from getSkinResId, while label text takes a resolved
        // color from getSkinColor.
        contentView.findViewById(R.id.content_view).setBackgroundResource(NightModeHelper.getSkinResId(getContext(), R.color.background));

        // The six labels recolored here are tv_label, tv_label_2, _3, _5, _6 and _7, one for each
        // entry configured in setupItems.
        TextView tvLabel = contentView.findViewById(R.id.tv_label);
        tvLabel.setTextColor(NightModeHelper.getSkinColor(getContext(), R.color.mineHeaderTextColor));

        TextView tvLabel2 = contentView.findViewById(R.id.tv_label_2);
        tvLabel2.setTextColor(NightModeHelper.getSkinColor(getContext(), R.color.mineHeaderTextColor));

        TextView tvLabel3 = contentView.findViewById(R.id.tv_label_3);
        tvLabel3.setTextColor(NightModeHelper.getSkinColor(getContext(), R.color.mineHeaderTextColor));

        TextView tvLabel5 = contentView.findViewById(R.id.tv_label_5);
        tvLabel5.setTextColor(NightModeHelper.getSkinColor(getContext(), R.color.mineHeaderTextColor));

        TextView tvLabel6 = contentView.findViewById(R.id.tv_label_6);
        tvLabel6.setTextColor(NightModeHelper.getSkinColor(getContext(), R.color.mineHeaderTextColor));

        TextView tvLabel7 = contentView.findViewById(R.id.tv_label_7);
        tvLabel7.setTextColor(NightModeHelper.getSkinColor(getContext(), R.color.mineHeaderTextColor));

        // Only the dividers view_d1, d2, d4, d5, d6 and d8 are recolored.
        contentView.findViewById(R.id.view_d1).setBackgroundResource(NightModeHelper
                .getSkinResId(getContext(), R.color.mineHeaderDividerColor));
        contentView.findViewById(R.id.view_d2).setBackgroundResource(NightModeHelper
                .getSkinResId(getContext(), R.color.mineHeaderDividerColor));
        contentView.findViewById(R.id.view_d4).setBackgroundResource(NightModeHelper
                .getSkinResId(getContext(), R.color.mineHeaderDividerColor));
        contentView.findViewById(R.id.view_d5).setBackgroundResource(NightModeHelper
                .getSkinResId(getContext(), R.color.mineHeaderDividerColor));
        contentView.findViewById(R.id.view_d6).setBackgroundResource(NightModeHelper
                .getSkinResId(getContext(), R.color.mineHeaderDividerColor));
        contentView.findViewById(R.id.view_d8).setBackgroundResource(NightModeHelper
                .getSkinResId(getContext(), R.color.mineHeaderDividerColor));
    }

    public void hideContent() {
        // GONE removes the container from layout entirely, so the header takes no space for it
        // until showContent sets it back to VISIBLE.
        contentView.findViewById(R.id.content_view).setVisibility(GONE);
    }

    public void showContent() {
        contentView.findViewById(R.id.content_view).setVisibility(VISIBLE);

    }


    public void setOnItemClickedListener(OnHeaderItemClickListener onItemClickedListener) {
        this.onItemClickedListener = onItemClickedListener;
    }

    /**
     * Returns null when no listener has been set. Every click handler tests for that before
     * calling it.
     */
    public static OnHeaderItemClickListener getOnItemClickedListener(MineHeader header) {
        return header.onItemClickedListener;
    }
}
