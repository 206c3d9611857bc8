/*
 * Renders one list row that shows a Note as a summary: the relative update time, a title derived
 * from the note's fields, and a line naming its receivers, which is parsed from the note's
 * extension JSON. Construction inflates the row layout and caches its child views, and setNote
 * then fills them in. Call setChoiceModel and setKeyword before setNote, because setNote reads
 * both at once, while deleteItemListener is only read when delete is clicked. The row exposes only
 * its delete action, and a tap on it hands the bound note to the listener.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.util.TimeUtils;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.notify.bean.NoticePersonnelInfo;
import com.elnoren.mobile.util.TextHighlightUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.json.JsonUtils;
import com.google.gson.reflect.TypeToken;
import app.util4.CommonUtils2;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewSummaryItem extends LinearLayout {
    public Context context;
    public LayoutInflater inflater;
    public int from;
    public boolean choiceModel;
    public GroupAvatar avatar;
    public ImageView sign;
    public LinearLayout container;
    public TextView name;
    public TextView top;
    public TextView time;
    public TextView content;
    public TextView searchContent;
    public TextView unread;
    public CheckBox selectBox;
    public DeleteItemListener deleteItemListener;
    public TextView delete;
    public TextView recall;
    public TextView stick;
    public TextView move;
    public TextView unreadCount;
    public View noticeBody;
    //悬赏块儿
    public LinearLayout rewardView;
    public TextView rewardUserName;
    public TextView subjectName;
    public TextView rewardMoney;
    public TextView rewardTime;
    public TextView read;
    public String keyword;

    public ViewSummaryItem(Context context) {
        super(context);
        init(context);
    }

    public ViewSummaryItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setChoiceModel(boolean on) {
        choiceModel = on;
    }

    public void setDeleteItemListener(DeleteItemListener deleteItemListener) {
        this.deleteItemListener = deleteItemListener;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setKeyword(String keyword){
        this.keyword = keyword;
    }

    /**
     * Binds the note into views that init has already cached, and resets the visibility of each
     * view it touches, so a reused row keeps none of those from an earlier bind. The check box
     * shows only in choice mode, and the reward block is always hidden here.
     */
    public void setNote(final Note note) {
        if (choiceModel) {
            selectBox.setVisibility(VISIBLE);
        } else {
            selectBox.setVisibility(GONE);
        }
        unreadCount.setVisibility(GONE);
        rewardView.setVisibility(View.GONE);
        noticeBody.setVisibility(View.VISIBLE);
        //笔记消息
        time.setText(TimeUtils.formatRelativeTime(note.getUpdateTime(), context));
        String name;
        // Picks the title in this order: the trimmed title if it is not blank; otherwise, while a
        // keyword is set, a fixed placeholder; otherwise the trimmed content; otherwise an image
        // label when the image list is non-empty or imgsStr is not empty, "[]" or "null";
        // otherwise an attachment label when attachments is not empty or "[]"; otherwise an
        // unnamed label.
        if (isBlank(note.getTitle())) {
            if(!TextUtils.isEmpty(keyword)){
                name = "无标题";
            }else if(!isBlank(note.getContent())){
                name = note.getContent().trim();
            }else if(!((note.getImgs() == null || note.getImgs().isEmpty()) && (TextUtils.isEmpty(note.getImgsStr()) || "[]".equals(note.getImgsStr()) || "null".equals(note.getImgsStr())))){
                name = "【图片】";
            }else if(!(TextUtils.isEmpty(note.getAttachments()) || "[]".equals(note.getAttachments()))){
                name = "【附件】";
            }else{
                name = "【未命名】";
            }
        } else {
            name = note.getTitle().trim();
        }

        TextHighlightUtils.setHighlighted(this.name, name);
        content.setVisibility(VISIBLE);
        unread.setVisibility(GONE);
        avatar.setImageResource(R.drawable.icon_summary);
        // An empty string comes back when no receiver has type 1, so TextUtils.isEmpty covers both
        // that case and null, and the receivers line is hidden.
        String receiverNames = getReceiverNames(note.getExtension());
        if (!TextUtils.isEmpty(receiverNames)) {
            content.setText(context.getString(R.string.pcenter_message_Tosomeone_d) + receiverNames);
            content.setVisibility(VISIBLE);
        } else {
            content.setVisibility(GONE);
        }
        unreadCount.setVisibility(GONE);
        showDeleteOnly();
        this.top.setVisibility(GONE);
        this.sign.setVisibility(GONE);
        // Registers a new click listener on every bind, replacing the old one, so delete always
        // refers to the note bound last.
        setListener(note);
    }

    /**
     * True for null, for an empty string, or when the regex finds no non-whitespace character, so
     * "  \t" counts as blank. The pattern is compiled again on each call.
     */
    public final boolean isBlank(String str) {
        if (str == null || str.length() == 0) {
            return true;
        } else {
            return !Pattern.compile("\\S").matcher(str).find();
        }
    }

    /**
     * Reads receiveParams from the extension JSON as a list and joins the names of entries whose
     * type is 1, each followed by "、". The trailing separator is then removed, so A and B give
     * "A、B". It returns null for an empty extension, a missing receiveParams, a list that
     * anyCollectionEmpty reports as empty, or a JSONException.
     */
    public final String getReceiverNames(String extension) {
        if (TextUtils.isEmpty(extension)) return null;
        try {
            JSONObject extensionObj = new JSONObject(extension);
            String receiveParams = extensionObj.optString("receiveParams");
            if (TextUtils.isEmpty(receiveParams)) return null;
            ArrayList<NoticePersonnelInfo> list = JsonUtils.fromJsonType(receiveParams, new TypeToken<ArrayList<NoticePersonnelInfo>>() {
            }.getType());
            if (CommonUtils2.anyCollectionEmpty(list)) return null;
            StringBuilder sb = new StringBuilder();

            for (NoticePersonnelInfo personnelInfo : list) {
                if (personnelInfo.getType() != 1) continue;
                sb.append(personnelInfo.getName()).append("、");
            }

            // The guard keeps deleteCharAt from running on an empty builder, which would throw.
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            return sb.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs once from each constructor, and every other method depends on the views cached here.
     * The reward children are looked up inside rewardView rather than the whole row.
     */
    public final void init(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.item_notice, this);
        avatar = (GroupAvatar) findViewById(R.id.iv_icon);
        container = (LinearLayout) findViewById(R.id.itemContainer);
        name = (TextView) findViewById(R.id.tvName);
        top = (TextView) findViewById(R.id.tv_top);
        time = (TextView) findViewById(R.id.tvTime);
        content = (TextView) findViewById(R.id.tvContent);
        searchContent = (TextView) findViewById(R.id.search_content);
        unread = (TextView) findViewById(R.id.tvUnread);
        delete = (TextView) findViewById(R.id.tvDelete);
        recall = (TextView) findViewById(R.id.tvRecall);
        stick = (TextView) findViewById(R.id.tvStick);
        unreadCount = (TextView) findViewById(R.id.tv_unread_count);
        noticeBody = findViewById(R.id.vNoticeBody);
        sign = (ImageView) findViewById(R.id.iv_sign);
        selectBox = (CheckBox) findViewById(R.id.cb_selected);
        move = (TextView) findViewById(R.id.tvMove);
        read = (TextView) findViewById(R.id.tvRead);

        rewardView = (LinearLayout) findViewById(R.id.vReward);
        rewardUserName = (TextView) rewardView.findViewById(R.id.tvRewardUserName);
        subjectName = (TextView) rewardView.findViewById(R.id.tvSubjectName);
        rewardMoney = (TextView) rewardView.findViewById(R.id.tvRewardMoney);
        rewardTime = (TextView) rewardView.findViewById(R.id.tvRewardTime);
        avatar.setShape(1);
    }

    /**
     * Hides stick, recall and move, then pulls the container's right margin in by 56dp plus one
     * pixel so that it shifts right by that amount. At a density of 2, dpToPx gives 112, and the
     * cast of -112 - 1 gives -113.
     */
    public final void showDeleteOnly() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) container.getLayoutParams();
        stick.setVisibility(GONE);
        recall.setVisibility(GONE);
        move.setVisibility(GONE);
        delete.setVisibility(VISIBLE);
        params.rightMargin = (int) (-DimensionUtils.dpToPx(context, 56) - 1);
        container.setLayoutParams(params);
    }

    private void setListener(final Note note) {
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // A click that isFastClick reports as too quick is dropped. The instrumentation
                // exit still runs first, so each enter is paired with an exit.
                if (CommonUtils.isFastClick()) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                // Delete does nothing while choice mode is on or when no listener is set.
                if (deleteItemListener != null && !choiceModel) {
                    deleteItemListener.onDeleteItem(note);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Implemented by the owner of the row to carry out the deletion of the given note.
     */
    public interface DeleteItemListener {
        void onDeleteItem(Note note);
    }

}
