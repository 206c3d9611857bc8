/*
 * Builds one folder row whose container carries action buttons (pin/unpin, edit, delete) pushed
 * past the row's right edge by a negative margin. The constructor inflates the row and caches its
 * views. bindFolder fills the name, count, pin tag and unread badge, calls setWidth to size and
 * show the action buttons and shift the container, switches between choice mode and normal mode,
 * then calls setListener. Button taps are forwarded to FolderItemListener, whose field is read at
 * click time, so the listener can be set before or after binding.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.util.TextHighlightUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class ViewNoticeFolderItem extends LinearLayout {
    public Context context;
    public View itemContainer;
    public View frontView;
    public ImageView iconView;
    public TextView nameText;
    public TextView stickText;
    public TextView editText;
    public TextView tagText;
    public TextView countText;
    public ImageView nextIcon;
    public TextView deleteText;
    public CheckBox checkBox;
    public View checkArea;
    public ImageView sortIcon;
    public TextView unreadCountText;
    /**
     * Read when a button is tapped; while it is null, taps are ignored.
     */
    public FolderItemListener listener;

    /**
     * bindFolder later sets its own frontView background, so a frontView background set here lasts
     * only until the next bind.
     */
    public void applyTheme() {
        itemContainer.setBackgroundResource(NightModeHelper.getSkinResId(context, R.drawable.background));
        frontView.setBackgroundResource(NightModeHelper.getSkinResId(context, com.gartetor.R.drawable.selector_list_item));
        countText.setTextColor(NightModeHelper
                .getSkinColor(context, R.color.CommentTextColor2));
        nameText.setTextColor(NightModeHelper
                .getSkinColor(context, R.color.CommentTextColor));
    }

    public ViewNoticeFolderItem(Context context) {
        this(context, null);
    }

    public ViewNoticeFolderItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        // Inflating with this as root attaches the layout's views directly to this LinearLayout,
        // which is why the findViewById calls below search it.
        LayoutInflater.from(getContext()).inflate(R.layout.item_noticefolder, this);
        itemContainer = findViewById(R.id.itemContainer);
        frontView = findViewById(R.id.viewFront);
        iconView = (ImageView) findViewById(R.id.ivIcon);
        nameText = (TextView) findViewById(R.id.tvName);
        stickText = (TextView) findViewById(R.id.tvStick);
        editText = (TextView) findViewById(R.id.tvEdit);
        tagText = (TextView) findViewById(R.id.tvTag);
        countText = (TextView) findViewById(R.id.tv_num_count);
        nextIcon = (ImageView) findViewById(R.id.icon_next);
        deleteText = (TextView) findViewById(R.id.tvDelete);
        checkBox = (CheckBox) findViewById(R.id.cb_selected);
        checkArea = findViewById(R.id.vCheckArea);
        sortIcon = (ImageView) findViewById(R.id.iv_sort);
        unreadCountText = (TextView) findViewById(R.id.tv_unread_count);
    }

    public void bindFolder(final Folders folders, boolean isChoiceModel) {
        TextHighlightUtils.setHighlighted(nameText, folders.getFolderName());
        nameText.setText(folders.getFolderName());
        // Appending "" turns the int into a String; passing the int alone would make TextView
        // treat it as a string resource id.
        countText.setText(folders.getNoticeCount() + "");
        // Only top == 1 counts as pinned here; the end padding of the name follows the same test,
        // 34 dp when the tag shows and 2 dp otherwise.
        tagText.setVisibility(folders.getTop() == 1 ? VISIBLE : GONE);
        if (folders.getTop() == 1) {
            nameText.setPadding(0, 0, (int) DimensionUtils.dpToPx(getContext(), 34.0F), 0);
        } else {
            nameText.setPadding(0, 0, (int) DimensionUtils.dpToPx(getContext(), 2.0F), 0);
        }
        // A count of zero or less hides the badge instead of showing "0".
        if (folders.getNoReadCount() > 0) {
            unreadCountText.setVisibility(VISIBLE);
            unreadCountText.setText(folders.getNoReadCount() + "");
        } else {
            unreadCountText.setVisibility(GONE);
        }
        setWidth(folders);
        frontView.setBackgroundResource(com.gartetor.R.drawable.selector_list_note_item);
        // Choice mode shows the checkbox and sort handle and hides the arrow and notice count;
        // normal mode does the reverse.
        if (isChoiceModel) {
            checkBox.setVisibility(VISIBLE);
            sortIcon.setVisibility(VISIBLE);
            nextIcon.setVisibility(GONE);
            countText.setVisibility(GONE);
        } else {
            checkBox.setVisibility(GONE);
            sortIcon.setVisibility(GONE);
            nextIcon.setVisibility(VISIBLE);
            countText.setVisibility(VISIBLE);
        }
        // Listeners are rebuilt on each bind so they capture this Folders object; a reused row
        // therefore reports the folder it was last bound to.
        setListener(folders);
    }

    private void setListener(final Folders folders) {
        stickText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // Repeated taps are dropped by the fast-click check, and the instrumentation exit
                // is still called so every enter stays paired with an exit.
                if (CommonUtils.isFastClick()) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }

                if (listener != null) {
                    // Unlike the tag test in bindFolder, only top == 0 means unpinned here; any
                    // other value sends onUnpin.
                    if (folders.getTop() == 0) {
                        listener.onPin(folders);
                    } else {
                        listener.onUnpin(folders);
                    }
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (CommonUtils.isFastClick()) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }

                if (listener != null) {
                    listener.onEdit(folders);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        deleteText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (CommonUtils.isFastClick()) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }

                if (listener != null) {
                    listener.onDelete(folders);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private void setWidth(Folders folders) {
        // The cast requires itemContainer's parent to be a LinearLayout; any other parent type
        // would throw ClassCastException.
        LinearLayout.LayoutParams params = (LayoutParams) itemContainer.getLayoutParams();
        // Adds up the dp width of the visible action buttons: unpinned normal folder 56 + 56 + 56
        // = 168, pinned 86 + 56 + 56 = 198, send folder only the 56 of delete.
        int totalDp = 0;
        if (folders.getSendFolder() == 1) {
            stickText.setVisibility(GONE);
            editText.setVisibility(GONE);
        } else {
            if (folders.getTop() == 0) {
                // The pin button is narrower than the unpin one, so its width and label are reset
                // on every bind to match the folder's current state.
                stickText.getLayoutParams().width = (int) DimensionUtils.dpToPx(context, 56.0F);
                stickText.setText(context.getString(R.string.grouplist_Top));
                stickText.setVisibility(VISIBLE);
                totalDp += 56;
            } else {
                stickText.getLayoutParams().width = (int) DimensionUtils.dpToPx(context, 86.0F);
                stickText.setText(context.getString(R.string.grouplist_Unpin));
                stickText.setVisibility(VISIBLE);
                totalDp += 86;
            }
            editText.setVisibility(VISIBLE);
            totalDp += 56;
        }
        deleteText.setVisibility(VISIBLE);
        totalDp += 56;
        float rightWidth = DimensionUtils.dpToPx(context, totalDp);
        // The margin is the button width in pixels plus one, negated; if 168 dp converts to 336 px
        // the margin becomes -337, placing the buttons just past the row's right edge.
        params.rightMargin = (int) (-rightWidth - 1.0F);
        itemContainer.setLayoutParams(params);
    }

    public void setNoticeFolderItemListener(FolderItemListener noticeFolderItemListener) {
        listener = noticeFolderItemListener;
    }

    /**
     * Callbacks for the row's action buttons; onPin and onUnpin are chosen by the folder's top
     * flag at tap time.
     */
    public interface FolderItemListener {
        void onPin(Folders folders);

        void onEdit(Folders folders);

        void onDelete(Folders folders);

        void onUnpin(Folders folders);
    }
}
