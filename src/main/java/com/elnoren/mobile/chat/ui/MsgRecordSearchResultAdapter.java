/*
 * Binds message search results to list rows: avatar, sender name, relative time, and the message
 * text shortened so the keyword stays visible and highlighted. The constructor works out the text
 * width once, as screen width minus 70dp, and takes the keyword from the context when that context
 * is a KeywordProvider. Row taps go to the listener set through setItemClickListener.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.MsgRecordDetail;
import com.elnoren.mobile.util.TimeUtils;
import com.elnoren.mobile.chat.widget.ConversationAvatar2;
import com.elnoren.mobile.common.KeywordProvider;
import com.elnoren.mobile.util.TextHighlightUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class MsgRecordSearchResultAdapter extends RecyclerView.Adapter {
    public Context context;
    public List<MsgRecordDetail> details;
    public String keyword;
    /**
     * Pixel width allowed for the content text, worked out once; ellipsizeAroundKeyword compares
     * measured text against it.
     */
    public int availableWidth;

    public MsgRecordSearchResultAdapter(Context context, List<MsgRecordDetail> details) {
        this.context = context;
        this.details = details;
        availableWidth = (int) (ScreenUtil.getScreenSize(ScreenUtil.getDisplay(context)).getWidth()
                - DimensionUtils.dpToPx(context, 70.0F));
        // For any other context the keyword stays null, and the content is always shown from its
        // start.
        if (context instanceof KeywordProvider) {
            keyword = ((KeywordProvider) context).getKeyword();
        }
    }

    public class MsgRecordViewHolder extends RecyclerView.ViewHolder {
        public ConversationAvatar2 avatar;
        public TextView timeView, titleView, contentView;
        public View itemView;

        public MsgRecordViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.avatar = itemView.findViewById(R.id.iv_icon);
            this.timeView = itemView.findViewById(R.id.tvTime);
            this.titleView = itemView.findViewById(R.id.tvTitle);
            this.contentView = itemView.findViewById(R.id.tvContent);
        }

        public void bind(final MsgRecordDetail detail) {
            avatar.setImage(detail.getPic());
            titleView.setText(detail.getName());
            String timeStr = TimeUtils.formatRelativeTime(detail.getLastMsgTime(), itemView.getContext());
            // An empty formatted time hides the time view; views are recycled, so it is made
            // visible again for the next row that has a time.
            if (TextUtils.isEmpty(timeStr)) {
                timeView.setVisibility(View.GONE);
            } else {
                timeView.setText(timeStr);
                timeView.setVisibility(View.VISIBLE);
            }
            MsgRecordSearchResultAdapter.this.ellipsizeAroundKeyword(contentView, detail.getContent());
            // itemClickListener is read when the tap happens, so a listener set after binding is
            // still used.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (itemClickListener != null) {
                        itemClickListener.onDetailClick(detail);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    /**
     * Measures the text at 16sp. When it is wider than availableWidth and the keyword starts after
     * index 2, it builds "..." plus the text from two characters before the keyword. If that
     * shortened string fits, the full text is shown ellipsized at the start; otherwise the
     * shortened string is shown ellipsized at the end. For example, text "abcdefghij keyword" has
     * the keyword at 11, which gives "...j keyword".
     */
    public final void ellipsizeAroundKeyword(TextView textView, String text) {
        Paint textPaint = new Paint();
        textPaint.setTextSize(DimensionUtils.spToPx(context, 16.0F));
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        int textWidth = bounds.width();
        int keywordPos = keyword == null ? -1 : text.indexOf(keyword);
        textView.setEllipsize(TextUtils.TruncateAt.END);

        // keywordPos > 2 also rules out -1 (no keyword, or keyword not found), so those texts take
        // the plain branch.
        if (availableWidth < textWidth && keywordPos > 2) {
            String subText = "..." + text.substring(keywordPos - 2);
            textPaint.getTextBounds(subText, 0, subText.length(), bounds);
            if (bounds.width() < availableWidth) {
                textView.setEllipsize(TextUtils.TruncateAt.START);
                TextHighlightUtils.setHighlighted(textView, text);
            } else {
                TextHighlightUtils.setHighlighted(textView, subText);
            }
        } else {
            TextHighlightUtils.setHighlighted(textView, text);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return details == null ? 0 : details.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.item_msg_record_search_result, parent, false);
        return new MsgRecordViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MsgRecordDetail detail = details.get(position);
        ((MsgRecordViewHolder) holder).bind(detail);
    }


    public MsgRecordItemClickListener itemClickListener;

    public void setItemClickListener(MsgRecordItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface MsgRecordItemClickListener {
        void onDetailClick(MsgRecordDetail detail);
    }
}
