/*
 * Binds one notice to a list row and routes taps on the row's action buttons to a
 * NoticeActionListener. The owner sets the list origin, the listener and the choice mode, then
 * calls setNoticeInfo, which fills the texts and marks from the NoticeInfo and relabels the
 * buttons for the trash. Every button click goes through act, which drops it in choice mode or
 * while the listener or notice is missing. The pin and recall buttons pick their callback from the
 * notice's top flag and from the origin.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.ui.NoticeTrashListFragment;
import com.elnoren.mobile.util.TextHighlightUtils;
import com.elnoren.mobile.util.TimeUtils;

/**
 * One notice of a notice list (inbox, sent, drafts, collection, trash): its title, sender and time, the pinned and
 * unread marks, the selection box of the batch mode, and the row's actions handed to a NoticeActionListener (in the
 * trash, Delete for good and Restore in Recall's place).
 * It uses the notice row layout (item_notice) that the summary rows share.
 */
public class ViewNoticeItem extends LinearLayout {

    /** The row actions; each list handles the ones it offers. */
    public interface NoticeActionListener {
        /**
         * Every callback has an empty default, so a list overrides only the actions it shows.
         */
        default void onDelete(NoticeInfo noticeInfo) {
        }

        default void onMove(NoticeInfo noticeInfo) {
        }

        default void onRecall(NoticeInfo noticeInfo) {
        }

        default void onPin(NoticeInfo noticeInfo) {
        }

        default void onUnpin(NoticeInfo noticeInfo) {
        }

        default void onMarkRead(NoticeInfo noticeInfo) {
        }

        default void onRecover(NoticeInfo noticeInfo) {
        }

        default void onMark(NoticeInfo noticeInfo) {
        }

        default void onForward(NoticeInfo noticeInfo) {
        }
    }

    public final TextView name;
    public final TextView time;
    public final TextView content;
    public final TextView top;
    public final TextView unread;
    public final TextView delete;
    public final TextView recall;
    public final TextView stick;
    public final TextView move;
    public final TextView read;
    public final CheckBox checkBox;
    /**
     * When true, the check box shows and act ignores every action button.
     */
    public boolean choiceModel;
    /**
     * Compared with NoticeTrashListFragment.FROM_TYPE to switch the recall button to Restore and
     * to change the labels.
     */
    public int from;
    public int noticeFoldModeShow;
    public int isShow;
    public String keyword;
    /**
     * The notice last bound; the click handlers read it at click time, not when they were set up.
     */
    public NoticeInfo noticeInfo;
    public NoticeActionListener listener;

    public ViewNoticeItem(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Inflating with this as parent adds the layout's views as children, so the findViewById
        // calls below find the row's own views.
        LayoutInflater.from(context).inflate(R.layout.item_notice, this);
        name = findViewById(R.id.tvName);
        time = findViewById(R.id.tvTime);
        content = findViewById(R.id.tvContent);
        top = findViewById(R.id.tv_top);
        unread = findViewById(R.id.tvUnread);
        delete = findViewById(R.id.tvDelete);
        recall = findViewById(R.id.tvRecall);
        stick = findViewById(R.id.tvStick);
        move = findViewById(R.id.tvMove);
        read = findViewById(R.id.tvRead);
        checkBox = findViewById(R.id.cb_selected);
        delete.setOnClickListener(v -> act(() -> listener.onDelete(noticeInfo)));
        recall.setOnClickListener(v -> act(() -> {
            // One button, two roles: in the trash it restores the notice, elsewhere it recalls it.
            if (from == NoticeTrashListFragment.FROM_TYPE) listener.onRecover(noticeInfo);
            else listener.onRecall(noticeInfo);
        }));
        move.setOnClickListener(v -> act(() -> listener.onMove(noticeInfo)));
        read.setOnClickListener(v -> act(() -> listener.onMarkRead(noticeInfo)));
        stick.setOnClickListener(v -> act(() -> {
            // A top value of 1 means pinned, so the button unpins; any other value pins.
            if (noticeInfo.getTop() == 1) listener.onUnpin(noticeInfo);
            else listener.onPin(noticeInfo);
        }));
    }

    /** Row actions do nothing in the batch (choice) mode or without a listener. */
    private void act(Runnable action) {
        if (listener != null && noticeInfo != null && !choiceModel) action.run();
    }

    public void setChoiceModel(boolean choiceModel) {
        this.choiceModel = choiceModel;
        // GONE frees the box's space, so the row closes up when the batch mode ends.
        checkBox.setVisibility(choiceModel ? VISIBLE : GONE);
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setNotice_fold_mode_show(int noticeFoldModeShow) {
        this.noticeFoldModeShow = noticeFoldModeShow;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setDeleteItemListener(NoticeActionListener listener) {
        this.listener = listener;
    }

    public void setNoticeInfo(NoticeInfo noticeInfo) {
        this.noticeInfo = noticeInfo;
        // An empty or null title falls back to the content; a null result shows as an empty
        // string, and trim drops surrounding blanks.
        String title = TextUtils.isEmpty(noticeInfo.getTitle()) ? noticeInfo.getContent() : noticeInfo.getTitle();
        TextHighlightUtils.setHighlighted(name, title == null ? "" : title.trim());
        content.setText(noticeInfo.getCreaterName());
        // The send time wins when positive, else the insert time; e.g. sendTime 0 and insertTime
        // 1700 shows the insert time, and both 0 leave the time blank.
        long when = noticeInfo.getSendTime() > 0 ? noticeInfo.getSendTime() : noticeInfo.getInsertTime();
        time.setText(when > 0 ? TimeUtils.formatRelativeTime(when, getContext()) : "");
        top.setVisibility(noticeInfo.getTop() == 1 ? VISIBLE : GONE);
        // An isread of 0 shows the unread mark; any other value hides it.
        unread.setVisibility(noticeInfo.getIsread() == 0 ? VISIBLE : GONE);
        stick.setText(noticeInfo.getTop() == 1 ? "Unpin" : "Pin");
        // from is read here, so setFrom must be called before setNoticeInfo for the trash labels
        // to appear.
        if (from == NoticeTrashListFragment.FROM_TYPE) {
            delete.setText("Delete");
            recall.setText("Restore");
        }
    }
}
