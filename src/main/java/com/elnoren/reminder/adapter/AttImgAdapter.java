/*
 * Shows a list of attached images in a RecyclerView, one row per AttImage, each inflated from
 * item_img_add with an image and a delete flag. The adapter keeps the list reference it is handed,
 * so deleting a row also removes the entry from the caller's list. Each holder copies the click
 * and long-click listeners when it is created, and deleteMode is read on every bind. Both must
 * therefore be set before the rows they should affect are created or rebound.
 */
package com.elnoren.reminder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.attachment.bean.AttImage;
import com.elnoren.reminder.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.reminder.ReminderImageLoader;

import java.util.List;

public class AttImgAdapter extends RecyclerView.Adapter<AttImgAdapter.MyViewHolder> {
    public Context context;
    public List<AttImage> images;
    public OnItemClickListener onItemClickListener;
    public OnItemLongClickListener onItemLongClickListener;
    /**
     * Read only in onBindViewHolder, so a change through setDeleteMode shows or hides the delete
     * flags only after the rows are rebound, for example by setImages.
     */
    public boolean deleteMode;

    public AttImgAdapter(Context context, List<AttImage> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder is never asked for a position and never
        // reaches images.get.
        return this.images == null ? 0 : this.images.size();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The image view and the bound item's local URL are handed to ReminderImageLoader on every
        // bind, including rebinds after a removal.
        ReminderImageLoader.loadImage(context, holder.addedImage, this.images.get(position).getLocalUrl());
        holder.deleteFlag.setVisibility(deleteMode ? View.VISIBLE : View.GONE);
        // A new listener is attached on each bind and it captures the holder rather than the
        // bind-time position, so the flag still removes the item the row shows after earlier rows
        // were deleted.
        holder.deleteFlag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                // Uses the holder's adapter position at the time of the click. While a refresh is
                // pending that position is unknown, and the click is ignored.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    images.remove(adapterPosition);
                    // Refreshes the whole list rather than one item, so every row is rebound
                    // after the removal.
                    notifyDataSetChanged();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.item_img_add, parent, false);
        // The holder stores the listeners the adapter has right now; a listener set later through
        // the setters reaches only holders created after that call.
        return new MyViewHolder(contentView, onItemClickListener, onItemLongClickListener);
    }

    @NBSInstrumented
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public ImageView addedImage;
        public ImageView deleteFlag;
        public OnItemClickListener onItemClickListener;
        public OnItemLongClickListener onItemLongClickListener;


        public MyViewHolder(View itemView, OnItemClickListener onItemClickListener, OnItemLongClickListener onItemLongClickListener) {
            super(itemView);
            this.onItemClickListener = onItemClickListener;
            this.onItemLongClickListener = onItemLongClickListener;
            addedImage = itemView.findViewById(R.id.added_img_iv);
            deleteFlag = itemView.findViewById(R.id.del_img_flag);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            if (this.onItemClickListener != null) {
                // Reports the holder's layout position to the listener; when no listener was given
                // at creation the click does nothing.
                this.onItemClickListener.onItemClick(v, getPosition());
            }
            NBSActionInstrumentation.onClickEventExit();
        }

        @Override
        public boolean onLongClick(View v) {
            NBSActionInstrumentation.onLongClickEventEnter(v, this);
            if (this.onItemLongClickListener != null) {
                this.onItemLongClickListener.onItemLongClick(v, getPosition());
            }
            NBSActionInstrumentation.onLongClickEventExit();
            // Returning true consumes the long press, so the item click does not also fire for the
            // same touch, even when no long-click listener is set.
            return true;
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener{
        void onItemClick(View view,int position);
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener){
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public interface OnItemLongClickListener{
        void onItemLongClick(View view,int position );
    }

    /**
     * Replaces the list reference, null included, and rebinds every row, which also applies any
     * deleteMode change made before this call.
     */
    public void setImages(List<AttImage> images) {
        this.images = images;
        this.notifyDataSetChanged();
    }

    /**
     * Nothing is notified here; follow it with setImages or a notify call so the flags match the
     * new mode.
     */
    public void setDeleteMode(boolean en){
        this.deleteMode = en;
    }
}
