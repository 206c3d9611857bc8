/*
 * Shows a row of album images, loads each from its media path and draws a blue border around the
 * one selected item. Selection lives in selectedItems, keyed by adapter position. A tap, or a call
 * to selectItem, clears it, marks one position and rebinds every row so only that row keeps the
 * blue border. Taps are forwarded to the ItemClickListener set through setListener. When no
 * listener is set, taps change nothing.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.gartetor.common.AlbumItem;
import com.gartetor.util.ImageLoader2;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class ImageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ItemClickListener listener;
    public Context context;
    public List<AlbumItem> images;
    /**
     * Holds at most one true entry, because every writer clears the array before putting a
     * position. Positions that are absent read as false.
     */
    public SparseBooleanArray selectedItems = new SparseBooleanArray();

    public ImageListAdapter(Context context, List<AlbumItem> imageItem) {
        this.context = context;
        this.images = imageItem;
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,final int position) {
            // The cast holds because onCreateViewHolder only ever creates ImageViewHolder
            // instances.
            final ImageViewHolder holder1=(ImageViewHolder)holder;
            final AlbumItem image = images.get(position);
            String imagePath;
            imagePath = image.getMediaPath();
            ImageLoader2.loadImage(context, imagePath, holder1.imageView, R.drawable.ic_default_image);
            // Rows that are not selected get a transparent border rather than no border. The width
            // is set to 2dp in both cases, so selecting a row changes only its colour and never
            // its size.
            if (selectedItems.get(position)) {
                holder1.imageView.setBorderColor(ContextCompat.getColor(context, R.color.elnoren_blue));
            } else {
                holder1.imageView.setBorderColor(ContextCompat.getColor(context,R.color.transparent) );
            }
            holder1.imageView.setBorderWidth(DimensionUtils.dpToPx(context, 2.0F) + 0.0F);
            holder1.itemView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);
                    // With no listener, the tap returns before selectedItems is touched, so the
                    // selection is left as it was.
                    if (listener == null) {
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    // Clearing first keeps the selection to a single item. After the put, the
                    // check below is always true, so the tapped row turns blue at once, before the
                    // full rebind.
                    selectedItems.clear();
                    selectedItems.put(position,true);
                    if (selectedItems.get(position)) {
                        holder1.imageView.setBorderColor(ContextCompat.getColor(context, R.color.elnoren_blue));
                    } else {
                        holder1.imageView.setBorderColor(ContextCompat.getColor(context,R.color.transparent) );
                    }
                    holder1.imageView.setBorderWidth(DimensionUtils.dpToPx(context, 2.0F) + 0.0F);
                    // position and image are captured when the row is bound, so they refer to the
                    // data as it was at that bind.
                    listener.onItemClick(position,image);
                    // Rebinds all rows so the previously selected row is redrawn with a
                    // transparent border.
                    notifyDataSetChanged();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
         // Passing a null parent means the layout_ attributes on the root of the item layout are
         // not applied by the inflater.
         View v = LayoutInflater.from(context).inflate(R.layout.item_image_preview_pic, null);
         return new ImageViewHolder(v);
    }

    public interface ItemClickListener {
        void onItemClick(final int position, AlbumItem item);
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder{
        public RoundedImageView imageView;
        public ImageViewHolder(View v){
            super(v);
            imageView = v.findViewById(R.id.iv_item);
        }
    }

    public void setListener(ItemClickListener itemListener){
        this.listener = itemListener;
    }

    /**
     * Selects a position from code, for example the image to show first. It does not notify the
     * listener.
     */
    public void selectItem(int startShowPosition) {
        selectedItems.clear();
        selectedItems.put(startShowPosition,true);
        notifyDataSetChanged();
    }
}
