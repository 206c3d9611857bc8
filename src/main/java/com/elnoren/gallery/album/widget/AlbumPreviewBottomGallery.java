/*
 * Shows the preview screen's strip of album images as a horizontal RecyclerView. One image can be
 * marked selected by matching its URI and is scrolled into view. setData replaces the list and
 * clears the selection, so setChooseAlbum has to run after it for the mark to survive. The inner
 * adapter is not static, so its per-item click handlers can read the listener stored on this view,
 * which may be set at any time.
 */
package com.elnoren.gallery.album.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.image2.GlideImageLoader;
import app.image2.ImageLoader2;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.gallery.R;
import com.elnoren.gallery.album.bean.Album;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;
import java.util.Objects;

public class AlbumPreviewBottomGallery extends FrameLayout {

    public LinearLayoutManager layoutManager;

    public AlbumAdapter2 adapter;

    public OnAlbumClickListener itemClickListener;

    public AlbumPreviewBottomGallery(@NonNull Context context) {
        this(context, null);
    }

    public AlbumPreviewBottomGallery(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlbumPreviewBottomGallery(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public final void initView() {
        inflate(getContext(), R.layout.cx_gallery_view_album_preview_bottom_gallery, this);
        RecyclerView recyclerView = findViewById(R.id.rv_image);
        // Horizontal and not reversed, so position 0 is at the left.
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AlbumAdapter2();
        recyclerView.setAdapter(adapter);
    }

    /**
     * If no item has a matching URI, the selection becomes -1 and no scroll happens.
     */
    public void setChooseAlbum(Album album) {
        adapter.selectAlbum(album);
        int selectedPosition = adapter.getSelectedPosition();
        if(selectedPosition != -1) {
            layoutManager.scrollToPosition(selectedPosition);
        }
    }

    /**
     * Keeps the passed list itself, so later changes to that list are seen on the next bind.
     */
    public void setData(List<Album> data) {
        adapter.setAlbums(data);
    }

    public void setOnItemClickListener(OnAlbumClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NBSInstrumented
    public class AlbumAdapter2 extends RecyclerView.Adapter<AlbumViewHolder> {

        public List<Album> albums;

        /**
         * -1 means no item is marked. It is reset by setAlbums and updated by selectAlbum.
         */
        public int selectedPosition = -1;

        public ImageLoader2 imageLoader = new GlideImageLoader();

        @NonNull
        @Override
        public AlbumViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cx_gallery_item_album_preview_bottom_gallery, parent, false);
            return new AlbumViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull AlbumViewHolder holder, int position) {
            // Assumes albums is non-null here, which holds because getItemCount reports 0 for a
            // null list.
            Album album = albums.get(position);
            imageLoader.loadImageSized(holder.imageView.getContext(), holder.imageView, album.getUri(), R.drawable.cx_gallery_ic_album_default_image);
            // Non-selected items get a transparent border instead of none, and the border width is
            // set on every bind. This keeps the layout the same whether or not an item is marked.
            if(selectedPosition == position) {
                holder.imageView.setBorderColor(Color.parseColor("#0099ff"));
            } else {
                holder.imageView.setBorderColor(Color.TRANSPARENT);
            }
            holder.imageView.setBorderWidth(DimensionUtils.dpToPx(holder.imageView.getContext(), 2.0F) * 1.0f);
            // A new listener is attached on every bind and captures this album. It reads
            // itemClickListener at tap time, so a listener set later still takes effect.
            holder.imageView.setOnClickListener(v -> {
                NBSActionInstrumentation.onClickEventEnter(v);
                if(itemClickListener != null) {
                    itemClickListener.onAlbumClick(album);
                }
                NBSActionInstrumentation.onClickEventExit();
            });
        }

        @Override
        public int getItemCount() {
            return albums == null ? 0 : albums.size();
        }

        public void setAlbums(List<Album> albums) {
            this.albums = albums;
            this.selectedPosition = -1;
            notifyDataSetChanged();
        }

        /**
         * Uses the first item whose URI matches by Objects.equals, which is null-safe: two null
         * URIs count as equal. A null album or a null list gives -1, which clears any current
         * mark.
         */
        public void selectAlbum(Album album) {
            int position = -1;
            if(album != null && albums != null) {
                for(int i = 0; i < albums.size(); i++) {
                    if(Objects.equals(album.getUri(), albums.get(i).getUri())) {
                        position = i;
                        break;
                    }
                }
            }
            // The whole list is refreshed only when the selection really changes, so the old and
            // new items are both redrawn.
            if(this.selectedPosition != position) {
                this.selectedPosition = position;
                notifyDataSetChanged();
            }
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }
    }

    public static class AlbumViewHolder extends RecyclerView.ViewHolder {

        public RoundedImageView imageView;

        public AlbumViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_item);
        }

    }

    public interface OnAlbumClickListener {

        void onAlbumClick(Album album);

    }

}
