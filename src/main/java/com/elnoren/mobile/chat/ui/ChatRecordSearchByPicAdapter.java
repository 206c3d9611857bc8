/*
 * Lists search results as a grid of two kinds of rows: date label rows and picture rows, told
 * apart by each item's ItemType. getItemViewType returns the type's ordinal, onCreateViewHolder
 * builds a ChatRecordSearchDateHeader or an inflated picture layout from that ordinal, and
 * onBindViewHolder casts the holder to match. Picture rows load a video cover if the item has an
 * attachment and an image thumbnail if it does not. A tapped picture row passes its bound item to
 * the OnItemClickListener.
 */
package com.elnoren.mobile.chat.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.chat.bean.ChatRecordSearchByPicItemBean;
import com.elnoren.mobile.chat.widget.ChatRecordSearchDateHeader;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

public class ChatRecordSearchByPicAdapter extends RecyclerView.Adapter {
    /**
     * May be null, and then the adapter reports zero rows.
     */
    public List<ChatRecordSearchByPicItemBean> items;
    /**
     * Handed to each MyViewHolder when it is created.
     */
    public OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, ChatRecordSearchByPicItemBean itemBean);
    }

    public ChatRecordSearchByPicAdapter(List<ChatRecordSearchByPicItemBean> items, OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Label and picture items must get different ordinals, because onCreateViewHolder compares
        // against TYPE_LABEL's ordinal to pick the holder.
        return items.get(position).getItemType().ordinal();
    }

    /**
     * Existing holders keep the listener they were built with, so a new listener reaches only
     * holders created after this call.
     */
    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ChatRecordSearchByPicItemBean itemBean = items.get(position);
        // The cast depends on onCreateViewHolder having made a MyLabelHolder for label items and a
        // MyViewHolder for every other type.
        if (itemBean.getItemType() == ChatRecordSearchByPicItemBean.ItemType.TYPE_LABEL) {
            ((MyLabelHolder) holder).bind(itemBean);
        } else {
            ((MyViewHolder) holder).bind(itemBean);
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ChatRecordSearchByPicItemBean.ItemType.TYPE_LABEL.ordinal()) {
            // Label rows need no layout file: the header view itself is the row.
            TextView textView = new ChatRecordSearchDateHeader(parent.getContext());
            return new MyLabelHolder(textView);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_record_search_by_pic, null);
            return new MyViewHolder(view, itemClickListener);
        }
    }

    @NBSInstrumented
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView pictureView, videoIcon;
        /**
         * Replaced on each bind, so a click reports the item the recycled view shows now.
         */
        public ChatRecordSearchByPicItemBean item;
        public OnItemClickListener listener;

        public MyViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            pictureView = itemView.findViewById(R.id.ivPicture);
            videoIcon = itemView.findViewById(R.id.ivVideo);
            this.listener = listener;
            // The whole row is clickable, not just the image.
            itemView.setOnClickListener(this);
        }

        public void bind(ChatRecordSearchByPicItemBean itemBean) {
            item = itemBean;
            // An attachment marks a video item: its cover is shown and the video badge is made
            // visible. Otherwise the image thumbnail is loaded and the badge is hidden, so a
            // recycled row does not keep an old badge.
            if (itemBean.getAttachment() != null) {
                AttVideo video = itemBean.getAttachment().getAtt_video();
                ImageLoader2.loadImage(itemView.getContext(), video.getCoverUrl(), pictureView, R.drawable.ic_default_image);
                videoIcon.setVisibility(View.VISIBLE);
            } else {
                ImageLoader2.loadImage(itemView.getContext(), itemBean.getImage().getLitimg(), pictureView, R.drawable.ic_default_image);
                videoIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            // Clicks are ignored when no listener was supplied.
            if (listener != null) {
                listener.onItemClick(v, item);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    public class MyLabelHolder extends RecyclerView.ViewHolder {

        public TextView textView;

        public MyLabelHolder(TextView itemView) {
            super(itemView);
            textView = itemView;
        }

        public void bind(ChatRecordSearchByPicItemBean itemBean) {
            // Only the label text is bound; no click handling is attached to label rows.
            textView.setText(itemBean.getLabel());
        }
    }
}
