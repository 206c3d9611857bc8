/*
 * Shows chat messages as rows with the playback time, the sender name and the message text, with
 * emoji rendering. It holds the caller's list by reference, so the owner changes that list and
 * then notifies this adapter. One row can be selected at a time. The first tap on a row highlights
 * it and shows its icon, and a second tap on the same row reports its message to clickListener.
 */
package com.elnoren.mobile.player.danmu;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.live.BigEmojis;
import com.elnoren.mobile.live.DanmakuModel;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import util.TimeFormatUtils;

import java.util.List;

public class VideoChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;

    /**
     * Shared with the owning fragment, which clears and refills this list; the adapter never
     * copies it.
     */
    public List<DanmakuModel> messages;

    public VideoChatAdapter(Context context, List<DanmakuModel> messages) {
        this.context = context;
        this.messages = messages;
    }

    public DanmakuClickListener clickListener;

    /**
     * -1 means nothing is selected. The value is a position, so it keeps pointing at the same
     * index after the list is refilled.
     */
    public int selectedPosition = -1;


    @Override
    public int getItemCount() {
        // A null list shows as zero rows.
        return messages == null ? 0 : messages.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        MessageViewHolder itemHolder = (MessageViewHolder) holder;
        final DanmakuModel danmaku = messages.get(position);
        // The time is cast to int and negative values are clamped to 0 before formatting, so -500
        // shows the same as 0.
        int time = (int) danmaku.getTime();
        if (time < 0) time = 0;
        String formatTime = TimeFormatUtils.stringForTime(time);
        itemHolder.timeText.setText(formatTime);

        bindMessageText(danmaku.getMessage().toString(), itemHolder);

        // The default background and icon are reset on every bind because holders are recycled.
        // Without this, a reused row would keep an old highlight.
        itemHolder.itemView.setBackgroundColor(Color.WHITE);
        itemHolder.selectIcon.setVisibility(View.GONE);
        if (selectedPosition == position) {
            itemHolder.itemView.setBackgroundColor(Color.parseColor("#F5F6FA"));
            itemHolder.selectIcon.setVisibility(View.VISIBLE);
        }

        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                // Example: with nothing selected, tapping row 3 selects it and redraws the list;
                // tapping row 3 again calls the listener with that row's message.
                if (selectedPosition == position) {
                    if (clickListener != null) {
                        clickListener.onDanmakuClick(danmaku);
                    }
                } else {
                    selectedPosition = position;
                    // A full refresh is needed because the row that was highlighted before must
                    // also be redrawn without its highlight.
                    notifyDataSetChanged();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Splits "name：message" on the full-width colon; only an exact two-part split sets the name.
     * Otherwise the whole text is the message, and nameText is cleared.
     */
    public final void bindMessageText(String text, MessageViewHolder itemHolder) {
        String[] split = text.split("：");
        if (split.length == 2) {
            itemHolder.nameText.setText(split[0] + "：");
            text = split[1];
        } else {
            itemHolder.nameText.setText("");
        }
        // The big emoji check runs only on the message part, after any name prefix has been split
        // off.
        boolean isBigEmoji = BigEmojis.isBigEmoji(text);
        if (isBigEmoji) {
            Spannable bigSpannable = BigEmojis.buildSpannable(context, text);//把文本转换为spannable
            itemHolder.chatText.setText(bigSpannable);

        } else {
            Spannable span = SmileUtils.getSmiledText(context, text);
            itemHolder.chatText.setText(span);
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // 1.创建一个View(选择层次)
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_video_chat,viewGroup,false);

        // 2.创建一个ViewHolder
        return new MessageViewHolder(view);
    }

    /**
     * ViewHolder,记得继承RecyclerView.ViewHolder
     *
     * */
   public class MessageViewHolder extends RecyclerView.ViewHolder {
        /**
         * These are looked up once per holder and reused on every bind.
         */
        public TextView timeText, nameText, chatText;
        public ImageView selectIcon;

        public MessageViewHolder(View itemView) {
            super(itemView);
            timeText = itemView.findViewById(R.id.tvChatTime);
            nameText = itemView.findViewById(R.id.tvName);
            chatText = itemView.findViewById(R.id.tvChat);
            selectIcon = itemView.findViewById(R.id.ivSelect);
        }

    }

    /**
     * May be left unset; taps on a selected row then do nothing.
     */
    public void setClickListener(DanmakuClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * 点击ChatItem回调
     *
     * */
    public interface DanmakuClickListener {
        /**
         * Called only when an already-selected row is tapped again.
         */
        void onDanmakuClick(DanmakuModel danmuItem);
    }

}
