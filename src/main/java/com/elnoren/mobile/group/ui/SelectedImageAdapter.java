/*
 * RecyclerView adapter for a row of selected media tiles plus action tiles. getItemViewType
 * returns each AlbumItem's select type. onCreateViewHolder gives the add, gallery, take-photo,
 * voice-input and voice ordinals their own layouts, and any other value gets a thumbnail tile.
 * Binding connects each action tile to its OnImageActionListener callback. For thumbnails, it
 * picks the URI to display, shows a duration badge for videos and shows upload status through the
 * progress, cover and error views. Thumbnail, delete and error-icon taps go back to the listener
 * with the holder, whose item field is the bound AlbumItem.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.file.UriFile;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.widget.RoundProgressView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.gartetor.common.AlbumItem;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

public class SelectedImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The list the caller passed in, held without copying, so the caller's later changes show up
     * at the next bind.
     */
    public final List<AlbumItem> items;//图片数组集合
    public Context context;
    /**
     * Set through setListener. The action tiles and ItemClickListener call it directly, so it must
     * be set before the user can tap them.
     */
    public OnImageActionListener listener;
    public LayoutInflater inflater;

    public SelectedImageAdapter(Context context, List<AlbumItem> topicImages) {
        this.context = context;
        this.items = topicImages;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's select type is returned as the view type, and onCreateViewHolder compares it
        // with SELECT_TYPE ordinals.
        return items.get(position).getSelectType();
    }

    /**
     * Formats milliseconds as mm:ss below one hour and as HH:mm:ss from one hour on. For example,
     * 75000 gives "01:15" and 3725000 gives "01:02:05".
     */
    public final String formatDuration(long time) {
        SimpleDateFormat formatter;
        if (time < 3600000) {
            formatter = new SimpleDateFormat("mm:ss");
        } else {
            formatter = new SimpleDateFormat("HH:mm:ss");
        }
        // UTC makes the value print as elapsed time; the device's zone would add its offset to the
        // hours and minutes.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        return formatter.format(time);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Action tiles only get a click handler; they carry no item data.
        if (holder instanceof AddImageViewHolder) {
            ((AddImageViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    listener.onAddClick();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else if (holder instanceof GalleryViewHolder) {
            ((GalleryViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    listener.onGalleryClick();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else if (holder instanceof TakePhotoViewHolder) {
            ((TakePhotoViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    listener.onTakePhotoClick();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else if (holder instanceof VoiceInputViewHolder) {
            ((VoiceInputViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    listener.onVoiceInputClick();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else if (holder instanceof VoiceViewHolder) {
            ((VoiceViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    listener.onVoiceClick();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else if (holder instanceof ImageViewHolder) {
            final ImageViewHolder imageHolder = (ImageViewHolder) holder;
            imageHolder.item = items.get(position);
            // All overlays are reset first because a recycled holder may still show another item's
            // state.
            imageHolder.errorIcon.setVisibility(View.GONE);
            imageHolder.progressView.setVisibility(View.GONE);
            imageHolder.coverView.setVisibility(View.GONE);
            if (imageHolder.item.getMediaType() == AlbumItem.MEDIATYPE.TYPE_VIDEO.ordinal()) {
                imageHolder.progressView.setVisibility(View.GONE);
                imageHolder.videoLayer.setVisibility(View.VISIBLE);
                // getDuration is multiplied by 1000L, so it is taken as seconds: 75 becomes 75000
                // ms and prints "01:15". The L suffix makes the multiplication long.
                imageHolder.durationText.setText(formatDuration(imageHolder.item.getDuration() * 1000L));
                if (imageHolder.item.getUploadStatus() == 2) {//上传失败
                    imageHolder.progressView.setVisibility(View.GONE);
                    imageHolder.errorIcon.setVisibility(View.VISIBLE);
                    imageHolder.coverView.setVisibility(View.VISIBLE);
                } else if (imageHolder.item.getUploadStatus() == 3) {//上传完成
                    imageHolder.progressView.setVisibility(View.GONE);
                    imageHolder.errorIcon.setVisibility(View.GONE);
                } else {
                    // Any status other than 2 or 3 counts as in progress: the cover and the
                    // progress ring show the item's progress.
                    imageHolder.progressView.setVisibility(View.VISIBLE);
                    imageHolder.coverView.setVisibility(View.VISIBLE);
                    imageHolder.progressView.setProgress(imageHolder.item.getProgress());
                    imageHolder.errorIcon.setVisibility(View.GONE);
                }
                // Videos load getThumbPath, not the media path, into an 80dp square, with the
                // default drawable as both placeholder and error image.
                ImageLoader2.loadImage(context, imageHolder.item.getThumbPath(), imageHolder.thumbView, R.drawable.ic_default_image, R.drawable.ic_default_image, (int) DimensionUtils.dpToPx(context, 80), (int) DimensionUtils.dpToPx(context, 80));
            } else {
                String imageUrl;
                // Server items, and items that already have a media URL, prefer a local copy:
                // first an existing file, then a URI that UriFile resolves, and otherwise the
                // remote URL.
                if (imageHolder.item.isFromServer() || !StringUtils3.isEmpty(imageHolder.item.getMediaUrl())) {
                    // An empty local path goes straight to the remote URL.
                    if (StringUtils3.isEmpty(imageHolder.item.getMediaPath())) {
                        imageUrl = imageHolder.item.getMediaUrl();
                    } else {
                        File file = new File(imageHolder.item.getMediaPath());
                        if (file.exists()) {
                            imageUrl = Uri.fromFile(file).toString();
                        } else {
                            // A path that isn't an existing file is parsed as a URI string.
                            Uri sharedUri = Uri.parse(imageHolder.item.getMediaPath());
                            if (sharedUri != null) {
                                UriFile uriFile = UriFile.factory().fromUri(context, sharedUri);
                                // If UriFile resolves nothing, the remote URL is used instead.
                                if (uriFile != null) {
                                    imageUrl = uriFile.getUri().toString();
                                } else {
                                    imageUrl = imageHolder.item.getMediaUrl();
                                }
                            } else {
                                imageUrl = imageHolder.item.getMediaUrl();
                            }
                        }
                    }
                } else {//本地路径
                    // A local item with an empty path ends up with an empty string as its URL.
                    String imagePath = "";
                    if (!StringUtils3.isEmpty(imageHolder.item.getMediaPath())) {
                        File file = new File(imageHolder.item.getMediaPath());
                        if (file.exists()) {
                            imagePath = Uri.fromFile(file).toString();
                        } else {
                            Uri sharedUri = Uri.parse(imageHolder.item.getMediaPath());
                            if (sharedUri != null) {
                                imagePath = sharedUri.toString();
                            }
                        }
                    }
                    imageUrl = imagePath;
                    if (StringUtils3.isEmpty(imageHolder.item.getMediaUrl())) {//还没上传完成
                        // Same status mapping as for videos: 2 shows the error, 3 no overlay, and
                        // anything else shows progress.
                        if (imageHolder.item.getUploadStatus() == 2) {//上传失败
                            imageHolder.progressView.setVisibility(View.GONE);
                            imageHolder.errorIcon.setVisibility(View.VISIBLE);
                            imageHolder.coverView.setVisibility(View.VISIBLE);
                        } else if (imageHolder.item.getUploadStatus() == 3) {//上传完成
                            imageHolder.progressView.setVisibility(View.GONE);
                            imageHolder.errorIcon.setVisibility(View.GONE);
                        } else {
                            imageHolder.progressView.setVisibility(View.VISIBLE);
                            imageHolder.coverView.setVisibility(View.VISIBLE);
                            imageHolder.progressView.setProgress(imageHolder.item.getProgress());
                            imageHolder.errorIcon.setVisibility(View.GONE);
                        }
                    }
                }
                // Non-video tiles hide the duration badge, which a recycled video holder may have
                // left visible.
                imageHolder.videoLayer.setVisibility(View.GONE);
                ImageLoader2.loadImage(context, imageUrl, imageHolder.thumbView, R.drawable.ic_default_image, R.drawable.ic_default_image, (int) DimensionUtils.dpToPx(context, 80), (int) DimensionUtils.dpToPx(context, 80));
            }
            // Passes the holder so the listener can tell which item failed; this handler, unlike
            // the others, checks for a null listener.
            imageHolder.errorIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (listener != null)
                        listener.onRetryClick(imageHolder);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            // New listeners are attached on every bind, replacing the earlier ones, and
            // ItemClickListener routes them by view id.
            imageHolder.thumbView.setOnClickListener(new ItemClickListener(imageHolder));
            imageHolder.deleteButton.setOnClickListener(new ItemClickListener(imageHolder));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type that matches none of these ordinals falls through to the thumbnail layout.
        if (viewType == AlbumItem.SELECT_TYPE.SELECT_TYPE_ADD.ordinal()) {
            // Inflating with the parent and false gives the right layout params without attaching
            // the view; RecyclerView attaches it itself.
            View view = inflater.inflate(R.layout.item_reply_add_image, parent, false);
            return new AddImageViewHolder(view);
        } else if (viewType == AlbumItem.SELECT_TYPE.SELECT_TYPE_GALLERY.ordinal()) {
            View view = inflater.inflate(R.layout.item_reply_gallery, parent, false);
            return new GalleryViewHolder(view);
        } else if (viewType == AlbumItem.SELECT_TYPE.SELECT_TYPE_TAKE_PHOTO.ordinal()) {
            View view = inflater.inflate(R.layout.item_reply_take_photo, parent, false);
            return new TakePhotoViewHolder(view);
        } else if (viewType == AlbumItem.SELECT_TYPE.SELECT_TYPE_VOICE_INPUT.ordinal()) {
            View view = inflater.inflate(R.layout.item_reply_voice_input, parent, false);
            return new VoiceInputViewHolder(view);
        } else if (viewType == AlbumItem.SELECT_TYPE.SELECT_TYPE_VOICE.ordinal()) {
            View view = inflater.inflate(R.layout.item_reply_voice, parent, false);
            return new VoiceViewHolder(view);
        }

        View view = inflater.inflate(R.layout.item_reply_selected_image, parent, false);
        return new ImageViewHolder(view);
    }

    /**
     * Callbacks for every tile action; the thumbnail callbacks get the holder, whose item field is
     * the bound AlbumItem.
     */
    public interface OnImageActionListener {
        void onRetryClick(ImageViewHolder holder);

        void onImageClick(ImageViewHolder holder);

        void onDeleteClick(ImageViewHolder holder);

        void onAddClick();

        void onGalleryClick();

        void onTakePhotoClick();

        void onVoiceInputClick();

        void onVoiceClick();
    }

    public void setListener(OnImageActionListener onItemClickListener) {
        this.listener = onItemClickListener;
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        public final RoundedImageView thumbView;
        public final Button deleteButton;
        /**
         * Reassigned on every bind, so the listeners read the item currently shown, not the one
         * from when the holder was built.
         */
        public AlbumItem item;
        public final View rootView;
        //视频
        public final View videoLayer;
        public final TextView durationText;
        public final ImageView errorIcon;
        public final RoundProgressView progressView;
        public final View coverView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            thumbView = itemView.findViewById(R.id.ivImage);
            deleteButton = itemView.findViewById(R.id.btnDelete);
            videoLayer = itemView.findViewById(R.id.rl_video);
            durationText = itemView.findViewById(R.id.tv_length);
            errorIcon = itemView.findViewById(R.id.iv_error);
            progressView = itemView.findViewById(R.id.progressView);
            coverView = itemView.findViewById(R.id.viewCover);
        }
    }

    public class AddImageViewHolder extends RecyclerView.ViewHolder {
        public final ImageView addIcon;
        /**
         * Shadows the base class's itemView with the same view, assigned in the constructor.
         */
        public View itemView;

        public AddImageViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            addIcon = itemView.findViewById(R.id.ivAdd);
        }
    }

    public class GalleryViewHolder extends RecyclerView.ViewHolder {
        public View itemView;

        public GalleryViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }

    public class TakePhotoViewHolder extends RecyclerView.ViewHolder {
        public View itemView;

        public TakePhotoViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }

    public class VoiceInputViewHolder extends RecyclerView.ViewHolder {
        public View itemView;

        public VoiceInputViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }

    public class VoiceViewHolder extends RecyclerView.ViewHolder {
        public View itemView;

        public VoiceViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }

    /**
     * Routes thumbnail and delete taps by view id, using the holder captured at bind time; an
     * ivAdd tap goes to the gallery callback, and other ids do nothing.
     */
    @NBSInstrumented
    public final class ItemClickListener implements View.OnClickListener {
        public ImageViewHolder holder;

        public ItemClickListener(ImageViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            int id = v.getId();
            if (id == R.id.ivAdd) {//图库-继续添加
                listener.onGalleryClick();
            } else if (id == R.id.ivImage) {
                listener.onImageClick(holder);
            } else if (id == R.id.btnDelete) {
                listener.onDeleteClick(holder);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }
}
