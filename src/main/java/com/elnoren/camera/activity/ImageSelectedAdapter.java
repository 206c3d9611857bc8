/*
 * Renders a horizontal strip of image thumbnails from a list of Uris and tracks one highlighted
 * position. The host calls setItemSelect to move the highlight, which clears the old one and
 * rebinds every row. Binding draws a 2dp blue border on the selected position and none on the
 * others. A tap on a row is passed to the ItemListener with that row's position and Uri.
 */
package com.elnoren.camera.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.library.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class ImageSelectedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Uri> imageList;
    private Context mContext;
    /**
     * Keys are adapter positions and the value true marks the highlight; a position with no entry
     * reads as false.
     */
    private SparseBooleanArray mSelectArray = new SparseBooleanArray();
    private ItemListener mItemListener;

    public ImageSelectedAdapter(Context mContext, List<Uri> imageList) {
        this.mContext = mContext;
        this.imageList = imageList;
    }

    public int getCurrentItem () {
        // Returns the storage slot holding true, not its key, or -1 when no entry is true.
        return mSelectArray.indexOfValue(true);
    }

    @Override
    public int getItemCount() {
        return imageList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        ImageHolder imageHolder = (ImageHolder) holder;
        final Uri imgUrl = imageList.get(position);
        // Glide loads the Uri asynchronously into the rounded view, so rows can be rebound without
        // waiting for decoding.
        Glide.with(mContext).load(imgUrl).into(imageHolder.ivItem);
        // Unselected rows get zero width and a transparent color, so a recycled view never keeps a
        // border from an earlier binding.
        if (mSelectArray.get(position)) {
            imageHolder.ivItem.setBorderColor(ContextCompat.getColor(mContext, R.color.cl_elnoren_blue));
            imageHolder.ivItem.setBorderWidth(DimensionUtils.dpToPx(mContext, 2.0f) * 1.0f);
        } else {
            imageHolder.ivItem.setBorderWidth(DimensionUtils.dpToPx(mContext, 0.0f) * 1.0f);
            imageHolder.ivItem.setBorderColor(ContextCompat.getColor(mContext,
                    com.elnoren.camera.R.color.study_jcamera_tranf));
        }
        imageHolder.itemView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (mItemListener != null && mItemListener != null) {
                    // The position and Uri were captured when the row was bound, so the listener
                    // gets the values from that binding.
                    mItemListener.onItemClick(position, imgUrl);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(com.elnoren.camera.R.layout.study_jcamera_item_preview, null);
        return new ImageHolder(view);
    }

    public void setItemListener (ItemListener itemListener) {
        mItemListener = itemListener;
    }

    public void setItemSelect(int position) {
        // Clearing first keeps at most one highlighted entry, which is what makes this a single
        // selection.
        mSelectArray.clear();
        mSelectArray.put(position, true);
        // A full rebind is needed because the previously highlighted row must also redraw without
        // its border.
        notifyDataSetChanged();
    }

    public static class ImageHolder extends RecyclerView.ViewHolder {

        private RoundedImageView ivItem;

        public ImageHolder(View itemView) {
            super(itemView);
            ivItem = (RoundedImageView) itemView.findViewById(com.elnoren.camera.R.id.iv_item);
        }
    }

    public interface ItemListener {
        void onItemClick(int position, Uri item);
    }
}
