/*
 * Feeds a three-column album grid with three cell kinds, camera, image and video, picked from each
 * item's media type. Every cell is thumbWidth tall, a third of the screen width. In multi-choose
 * mode, set with setSingleChooseModel(false), image and video cells show a checkbox whose state
 * and number come from the listener, which owns the selection. A toggle flips the checkbox, tells
 * the listener, and rebinds the whole grid so that each cell's number is drawn again. Image cells
 * load a thumbnail file when one exists on disk and otherwise the media file; video cells load a
 * bitmap from the video file and show its duration.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.core.util.StringUtils2;
import com.elnoren.mobile.R;
import com.gartetor.common.AlbumItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import util.TimeFormatUtils;

import java.io.File;
import java.util.ArrayList;

public class AlbumRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int VIEW_TYPE_HEADER = 1;
    public static final int VIEW_TYPE_DEFAULT = 0;
    public Context context;
    /**
     * May be null, which getItemCount treats as empty, but getItem indexes it directly, so binding
     * needs a non-null list.
     */
    public ArrayList<AlbumItem> items;
    public int thumbWidth;
    /**
     * True by default: cells hide the selection layout and clicks only reach onItemClick.
     */
    public boolean singleChooseModel = true;
    public LayoutInflater inflater;
    public OnItemActionListener listener;

    /**
     * Selection state lives in the implementation: isItemSelected and getSelectionIndex are
     * queried on every bind, and onSelectionChanged is called after the checkbox has already been
     * flipped.
     */
    public interface OnItemActionListener {
        void onItemClick(int position);

        boolean isItemSelected(AlbumItem item);

        int getSelectionIndex(AlbumItem item);

        void onSelectionChanged(CheckBox checkBox, View mask, int position, boolean checked);

        void onCameraClick();
    }

    public void setSingleChooseModel(boolean singleChooseModel) {
        this.singleChooseModel = singleChooseModel;
    }

    /**
     * thumbWidth is computed once here, e.g. a 1080 px wide display gives 360 px cells, and is not
     * recomputed later.
     */
    public AlbumRecyclerAdapter(Context context, ArrayList<AlbumItem> images) {
        this.context = context;
        this.items = images;
        // one third of the screen width, so three thumbnails fit per row
        thumbWidth = ScreenUtil.getDisplay(ScreenUtil.getWindowManager(context)).getWidth() / 3;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's media type is the view type; onCreateViewHolder compares it to MEDIATYPE
        // ordinals, so any value other than the camera or video ordinal makes an image cell.
        return getItem(position).getMediaType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class, so a holder that matches none of the three classes is
        // left unbound.
        if (holder instanceof CameraViewHolder) {
            ((CameraViewHolder) holder).bind();
        } else if (holder instanceof ImageViewHolder) {
            ((ImageViewHolder) holder).bind(position);
        } else if (holder instanceof VideoViewHolder) {
            ((VideoViewHolder) holder).bind(position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // E.g. a camera item gets the camera layout, a video item the video layout, and every
        // other type falls to the image layout.
        if (viewType == AlbumItem.MEDIATYPE.TYPE_CAMERA.ordinal()) {
            return new CameraViewHolder(inflater.inflate(R.layout.adapter_camera_item, parent, false));
        } else if (viewType == AlbumItem.MEDIATYPE.TYPE_VIDEO.ordinal()) {
            return new VideoViewHolder(inflater.inflate(R.layout.adapter_video_list_item, parent, false));
        } else {
            return new ImageViewHolder(inflater.inflate(R.layout.adapter_image_list_item, parent, false));
        }
    }

    public class CameraViewHolder extends RecyclerView.ViewHolder {
        public View cameraView;

        public CameraViewHolder(@NonNull View itemView) {
            super(itemView);
            cameraView = itemView;
        }

        public void bind() {
            // The camera cell takes its height on each bind instead of in the constructor; its tag
            // is cleared and the click goes to onCameraClick.
            cameraView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, thumbWidth));
            cameraView.setTag(null);
            cameraView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (listener != null) {
                        listener.onCameraClick();
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public ImageView thumbView;
        public View maskView, selectLayout;
        public CheckBox checkBox;
        public TextView positionText;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            this.rootView = itemView;
            thumbView = (ImageView) itemView.findViewById(R.id.iv_thumb);
            maskView = itemView.findViewById(R.id.mask);
            selectLayout = itemView.findViewById(R.id.rlCbSelect);
            checkBox = (CheckBox) itemView.findViewById(R.id.cbSelect);
            positionText = (TextView) itemView.findViewById(R.id.tvSelPosition);
            // The height is fixed once per holder, so recycled holders keep it.
            itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, thumbWidth));
        }

        /**
         * The selection layout and number are reset first because holders are recycled; without
         * this a cell could keep the previous item's number or checkbox.
         */
        public void bind(final int position) {
            selectLayout.setVisibility(View.GONE);
            positionText.setText("");
            final AlbumItem item = getItem(position);
            // The listener captures the position at bind time; the full rebind after each toggle
            // rebuilds these listeners with current positions.
            thumbView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            if (!singleChooseModel) {
                selectLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        // Flipping before the callback means the listener receives the new state,
                        // e.g. an unchecked box reports checked=true, together with this cell's
                        // mask view.
                        checkBox.setChecked(!checkBox.isChecked());
                        if (listener != null) {
                            listener.onSelectionChanged(checkBox, maskView, position, checkBox.isChecked());
                        }
                        // Rebinds every cell, not just this one, so each selected cell shows the
                        // number getSelectionIndex now returns for it.
                        notifyDataSetChanged();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                // A cell counts as selected only when a listener exists and says so; its number is
                // printed exactly as getSelectionIndex returns it.
                if (listener != null && listener.isItemSelected(item)) {
                    // 选中
                    checkBox.setChecked(true);
                    if (listener != null) {
                        int selIndex = listener.getSelectionIndex(item);
                        positionText.setText("" + selIndex);
                    }
                } else {
                    // 不选中
                    checkBox.setChecked(false);
                }
                // Visible only in multi-choose mode; in single-choose mode it stays GONE from the
                // reset above.
                selectLayout.setVisibility(View.VISIBLE);
            }

            // The thumbnail file wins only when its path is non-empty and the file exists; e.g. an
            // empty thumb path, or one whose file is gone, falls back to the media path.
            String imagePath = "camera_default";
            if (items != null && items.size() > position) {
                if (StringUtils2.isEmpty(item.getThumbPath())) {
                    imagePath = item.getMediaPath();
                } else {
                    File file = new File(item.getThumbPath());
                    if (!file.exists()) {
                        imagePath = item.getMediaPath();
                    } else {
                        imagePath = item.getThumbPath();
                    }
                }
            }
            // The placeholder shows while loading, and override makes Glide size the image to a
            // thumbWidth square rather than the full source size.
            Glide.with(context)
                    .applyDefaultRequestOptions(
                            RequestOptions.placeholderOf(R.drawable.ic_default_image)
                                    .override(thumbWidth, thumbWidth))
                    .load(imagePath)
                    .into(thumbView);
        }
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbView;
        public View selectLayout;
        public CheckBox checkBox;
        public TextView positionText;
        public TextView durationText;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbView = (ImageView) itemView.findViewById(R.id.iv_video_thumb);
            selectLayout = itemView.findViewById(R.id.rlVideoSelect);
            checkBox = (CheckBox) itemView.findViewById(R.id.cbSelect);
            durationText = (TextView) itemView.findViewById(R.id.tvDuration);
            positionText = (TextView) itemView.findViewById(R.id.tvSelPosition);
            itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, thumbWidth));
        }

        public void bind(final int position) {
            final AlbumItem item = getItem(position);

            RequestManager manager = Glide.with(context);
            // The local video file is loaded as a bitmap, so the cell shows a still image rather
            // than playing the video.
            RequestBuilder<Bitmap> builder = manager.asBitmap().load(Uri.fromFile(new File(item.getMediaPath())));
            builder.into(thumbView);

            selectLayout.setVisibility(View.GONE);
            positionText.setText("");
            thumbView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            if (!singleChooseModel) {
                selectLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        checkBox.setChecked(!checkBox.isChecked());
                        if (listener != null) {
                            // Video cells have no mask, so the listener receives null where image
                            // cells pass their mask view.
                            listener.onSelectionChanged(checkBox, null, position, checkBox.isChecked());
                        }
                        notifyDataSetChanged();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                if (listener != null && listener.isItemSelected(item)) {
                    // 选中
                    checkBox.setChecked(true);
                    if (listener != null) {
                        int selIndex = listener.getSelectionIndex(item);
                        positionText.setText("" + selIndex);
                    }
                } else {
                    // 不选中
                    checkBox.setChecked(false);
                }
                selectLayout.setVisibility(View.VISIBLE);
            }

            // The duration is narrowed to int before TimeFormatUtils formats it for the label.
            String duration = TimeFormatUtils.stringForTime((int) item.getDuration());
            durationText.setText(duration);
        }
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * No bounds or null check; callers must pass a position below getItemCount.
     */
    public AlbumItem getItem(int position) {
        return items.get(position);
    }

    /**
     * A null or empty list is swapped for a new one, so an empty list the caller passed in is no
     * longer shared; a non-empty list is kept, and the grid is redrawn either way.
     */
    public void ensureItems() {
        if (items == null || items.size() == 0) {
            items = new ArrayList<>();
        }
        notifyDataSetChanged();
    }
}
