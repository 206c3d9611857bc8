/*
 * Binds a list of image items to RecyclerView rows, loads each thumbnail through the image loader,
 * and shows a border only on the row whose index equals selectPosition. Clicks go to an optional
 * ItemListener along with the bind-time position and item. The adapter never changes
 * selectPosition itself, so its owner calls setSelectPosition and refreshes rows to move the
 * highlight.
 */
package com.elnoren.mobile.group.branch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.bean.ImageCloudItem;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.util4.CommonUtils2;

import java.util.List;

public class ImageSelectedCoverAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int MAX_SELECTED_COUNT = 2;
    public Context context;
    public List<ImageCloudItem> images;
    /**
     * Index of the highlighted row. It defaults to the first item, and a value outside the list
     * highlights nothing.
     */
    public int selectPosition = 0;

    public ImageSelectedCoverAdapter(Context context, List<ImageCloudItem> images) {
        this.context = context;
        this.images = images;
    }

    public ItemListener itemListener;

    @Override
    public int getItemCount() {
        // Reads the list the caller passed in, so images must not be null, and changes to that
        // list appear only after a refresh.
        return images.size();
    }

    public interface ItemListener {
        int getItemCount2();

        void onItemClick(int position, ImageCloudItem imageItem);
    }

    public void setItemListener(ItemListener listener) {
        this.itemListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        ImageCoverViewHolder viewHolder = (ImageCoverViewHolder) holder;
        ImageCloudItem item = images.get(position);
        String url = item.getThumbnails();
        // Local paths are loaded through a file:// URI
        if (CommonUtils2.hasNonBlankText(url)) {
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                if (item.getThumbnails().startsWith("file://")) {
                    url = item.getThumbnails();
                } else {
                    url = "file://" + item.getThumbnails();
                }
            }
        }

        ImageLoader2.loadImage(context, url, viewHolder.getImageView(), R.drawable.bg_img_default);
        viewHolder.getBorderView().setVisibility(View.GONE);

        // Each bind sets the border again, because a recycled holder keeps whatever visibility its
        // previous row left.
        if (selectPosition == position) {
            viewHolder.getBorderView().setVisibility(View.VISIBLE);
        } else {
            viewHolder.getBorderView().setVisibility(View.GONE);
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // Without a listener, the click still closes its instrumentation bracket before
                // returning.
                if (itemListener == null) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                // position is the value captured when this row was bound, so it can be stale if
                // items moved without a rebind.
                itemListener.onItemClick(position, item);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_image_cover, null);
        return new ImageCoverViewHolder(v);
    }

    public static class ImageCoverViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public ImageView borderView;

        public ImageCoverViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_item);
            borderView = itemView.findViewById(R.id.tv_border_bg);
        }

        private ImageView getImageView() {
            return imageView;
        }

        private ImageView getBorderView() {
            return borderView;
        }
    }

    /**
     * Only stores the index, so rows already on screen keep their old border until they are
     * rebound.
     */
    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }
}
