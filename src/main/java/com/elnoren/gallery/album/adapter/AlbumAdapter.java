/*
 * Shows a list of albums in a RecyclerView, optionally with one camera entry placed before them at
 * adapter position 0. setAlbums copies the given albums into the adapter's own list, stores the
 * camera flag and redraws, and getItemCount, getItemViewType and onBindViewHolder use that flag to
 * shift positions, so adapter position p maps to albums index p - 1 when the camera is shown. Each
 * album row shows its thumbnail, its selection state and number, and a duration overlay for
 * videos. Clicks on the select area, the row and the camera entry go to the AlbumActionListener,
 * which also supplies the thumbnail size once; that size is then cached.
 */
package com.elnoren.gallery.album.adapter;

import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.gallery.R;
import com.elnoren.gallery.album.bean.Album;

import app.image2.GlideImageLoader;
import app.image2.ImageLoader2;
import app.gallery.MediaUtils;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type values returned by getItemViewType and matched in onCreateViewHolder to pick the
     * layout and holder.
     */
    public static final int TYPE_ALBUM = 0;
    public static final int TYPE_CAMERA = 1;

    /**
     * When true, every bind hides the select container, so onSelectClick cannot be triggered from
     * a row.
     */
    public boolean hideSelect;

    public List<Album> albums = new ArrayList<>();
    public ImageLoader2 imageLoader = new GlideImageLoader();
    /**
     * Null until the first album bind, when getThumbSize fills it from the listener; after that
     * the same size is used for every row.
     */
    public Size thumbSize;
    public boolean showCamera;

    public AlbumActionListener listener;

    public AlbumAdapter(boolean hideSelect) {
        this.hideSelect = hideSelect;
    }

    private void handleSelectClick(Album album, View v) {
        if (listener != null) {
            listener.onSelectClick(album);
        }
    }

    private void handleItemClick(Album album, View v) {
        if (listener != null) {
            listener.onItemClick(album);
        }
    }

    private void handleCameraClick(View v) {
        if (listener != null) {
            listener.onCameraClick();
        }
    }

    @Override
    public int getItemCount() {
        // Example: 5 albums with showCamera true gives 6 rows; an empty list with the camera still
        // gives the single camera row.
        return (albums == null ? 0 : albums.size()) + (showCamera ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0, and only while showCamera is set, is the camera row; all other
        // positions are albums.
        return position == 0 && showCamera ? TYPE_CAMERA : TYPE_ALBUM;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AlbumViewHolder) {
            // The camera entry occupies the first position
            if (showCamera) {
                // Example: with the camera shown, adapter position 3 becomes albums index 2;
                // without this shift the last row would read one past the end of the list.
                position--;
            }
            // The position passed on is the index in albums, not the adapter position.
            bindAlbumItem(((AlbumViewHolder) holder), albums.get(position), position);
        } else if (holder instanceof CameraViewHolder) {
            bindCameraItem((CameraViewHolder) holder);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_CAMERA) {
            View cameraView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cx_gallery_item_album_camera, parent, false);
            return new CameraViewHolder(cameraView);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cx_gallery_item_album, parent, false);
        return new AlbumViewHolder(view);
    }

    public final void bindAlbumItem(AlbumViewHolder holder, Album item, int position) {
        ImageView imageView = holder.ivAlbum;
        View rlSelectContainer = holder.rlSelectContainer;
        CheckBox cbSelect = holder.cbSelect;
        TextView tvSelectNum = holder.tvSelectNum;
        View containerVideoDesc = holder.containerVideoDesc;
        TextView tvDuration = holder.tvDuration;

        // Visibility is set on every bind because a recycled row keeps whatever state its previous
        // album left.
        rlSelectContainer.setVisibility(hideSelect ? View.GONE : View.VISIBLE);
        cbSelect.setSelected(item.isSelected());
        // The number is shown only for selected albums and cleared otherwise, so a recycled row
        // does not show a stale number.
        tvSelectNum.setText(item.isSelected() ? item.getSelectedNum() + "" : "");
        Size thumbSize = getThumbSize();
        imageLoader.loadImage(imageView.getContext(), imageView, item.getUri(), thumbSize.getWidth(), thumbSize.getHeight(), R.drawable.cx_gallery_ic_album_default_image);

        // Both branches set the overlay's visibility, so a row that last showed a video hides the
        // overlay again for an image.
        if (item.getMediaMineType().isVideo()) {
            containerVideoDesc.setVisibility(View.VISIBLE);
            tvDuration.setText(MediaUtils.formatDuration(item.getDuration()));
        } else {
            containerVideoDesc.setVisibility(View.GONE);
        }

        // Listeners are set again on each bind so they capture this row's album; a recycled row
        // would otherwise report the album it showed before.
        rlSelectContainer.setOnClickListener(v -> handleSelectClick(item, v));
        holder.itemView.setOnClickListener(v -> handleItemClick(item, v));
    }

    public final void bindCameraItem(CameraViewHolder holder) {
        holder.itemView.setOnClickListener(this::handleCameraClick);
    }

    /**
     * Asks the listener only while no size is cached, so a listener must be set before the first
     * album row is bound.
     */
    public final Size getThumbSize() {
        if (thumbSize == null) {
            thumbSize = listener.getThumbSize();
        }
        return thumbSize;
    }

    public void setListener(AlbumActionListener listener) {
        this.listener = listener;
    }

    /**
     * The caller's list is copied, so later changes to albumList do not reach the adapter until
     * setAlbums is called again; null leaves the adapter with no albums.
     */
    public void setAlbums(List<Album> albumList, boolean showCamera) {
        this.showCamera = showCamera;
        this.albums.clear();
        if (albumList != null) {
            this.albums.addAll(albumList);
        }
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's views once so binds do not search the layout again; the ids come from
     * cx_gallery_item_album.
     */
    public static class AlbumViewHolder extends RecyclerView.ViewHolder {

        public ImageView ivAlbum;

        public View rlSelectContainer;

        public CheckBox cbSelect;

        public TextView tvSelectNum;

        public View containerVideoDesc;

        public TextView tvDuration;

        public AlbumViewHolder(@NonNull View itemView) {
            super(itemView);
            ivAlbum = itemView.findViewById(R.id.iv_album);

            rlSelectContainer = itemView.findViewById(R.id.rl_select_container);
            cbSelect = itemView.findViewById(R.id.cb_select);

            tvSelectNum = itemView.findViewById(R.id.tv_select_num);

            containerVideoDesc = itemView.findViewById(R.id.container_video_desc);
            tvDuration = itemView.findViewById(R.id.tv_duration);
        }
    }

    /**
     * Holds no views of its own; bindCameraItem only sets a click listener on the whole row.
     */
    public static class CameraViewHolder extends RecyclerView.ViewHolder {

        public CameraViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Callbacks for the three clickable targets, plus the source of the thumbnail size used by
     * every album row.
     */
    public interface AlbumActionListener {

        void onSelectClick(Album album);

        void onItemClick(Album album);

        void onCameraClick();

        Size getThumbSize();
    }

}
