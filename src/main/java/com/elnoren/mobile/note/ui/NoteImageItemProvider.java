/*
 * Binds one note image into a list row, sizing the ImageView from the picture's own dimensions and
 * loading it with Glide, and shows that image's upload state on the same row. convert recomputes
 * the usable width and hands off to bindImage, which loads the local file when its path names an
 * existing file and otherwise the thumbnail URL, running the same width/height scaling for both.
 * Each view holder owns one NoteImageUploadListener, kept in a map and pointed at the current
 * image on every bind. Its callbacks redraw the row's retry/progress overlay, mostly only when an
 * event's note cid and local path match that image. The note must be set before binding while
 * local is false, and setting local to true turns upload handling off.
 */
package com.elnoren.mobile.note.ui;

import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.NoteImageUploadManager;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteImageHolder;
import com.elnoren.mobile.util.ImageUtils;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.database.NoteImageDao;
import app.util4.ImageUrlUtils;
import com.chad.library.adapter.base.provider.BaseItemProvider;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

@NBSInstrumented
public class NoteImageItemProvider extends BaseItemProvider<Parcelable, BaseViewHolder> {

    /**
     * Receives image taps; the tap handler checks it for null, so binding works without one.
     */
    public com.elnoren.mobile.note.DynamicNoteListener contentItemListener;

    /**
     * Supplies the cid that keys uploads for this row; it is read on retry taps, in the
     * upload-state checks of bindImage and in the listener callbacks, so it must be set before
     * those run while local is false.
     */
    public Note note;
    /**
     * Progress updates are posted through it, so they run on the looper of the thread that
     * constructed the provider.
     */
    public Handler handler = new Handler();
    /**
     * Usable row width in pixels, recomputed on each convert; every sizing decision in bindImage
     * is measured against it.
     */
    public int imageWidth;
    public boolean local;    //为true时不处理上传状态
    /**
     * One upload listener per view holder, so a recycled holder reuses its listener instead of
     * gaining another; entries are never removed from the map.
     */
    private final Map<BaseViewHolder, NoteImageUploadListener> uploadListeners = new HashMap<>();

    /**
     * Returns the holder's existing listener with its image swapped to the one being bound, or
     * creates and stores one on first use, so callbacks always compare against the newest image.
     */
    private NoteImageUploadListener obtainUploadListener(BaseViewHolder holder, NoteImage image) {
        NoteImageUploadListener listener = uploadListeners.get(holder);
        if (listener == null) {
            listener = new NoteImageUploadListener(holder, image);
            uploadListeners.put(holder, listener);
        } else {
            listener.image = image;
        }
        return listener;
    }

    /**
     * Maps the file's EXIF orientation to 0, 90, 180 or 270 degrees; a path that is not an
     * existing regular file, an IOException, or any other orientation value (normal, mirrored,
     * transposed, undefined) all give 0.
     */
    public static int getImageRotation(String imagePath) {
        int rotation = 0;
        try {
            File file = new File(imagePath);
            if (file.isFile() && file.exists()) {
                ExifInterface exifInterface = new ExifInterface(imagePath);
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotation = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotation = 270;
                        break;
                    default:
                        break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotation;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_note_img_new;
    }

    @Override
    public int getItemViewType() {
        return 200;
    }

    /**
     * Reads only the image header (inJustDecodeBounds), so no pixels are allocated, then swaps
     * width and height for a 90 or 270 degree EXIF rotation so the result matches the picture as
     * shown; e.g. a 4000x3000 file tagged 90 gives (3000, 4000).
     */
    public final Point getImageBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        NBSBitmapFactoryInstrumentation.decodeFile(path, options);
        int rotation = getImageRotation(path);
        int width = options.outWidth;
        int height = options.outHeight;
        if (rotation == 90 || rotation == 270) {
            int temp = width;
            width = height;
            height = temp;
        }
        return new Point(width, height);
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, Parcelable parcelable, int position) {
        // Display width minus 30 dp, e.g. a 1080 px display at density 2 gives 1080 - 60 = 1020.
        imageWidth = (int) (ScreenUtil.getDisplay(ScreenUtil.getWindowManager(context)).getWidth()
                - DimensionUtils.dpToPx(context, 30.0F));
        // The cast requires every item routed to this view type to be a NoteImage; any other class
        // throws ClassCastException, while a null item is ignored by bindImage.
        bindImage((NoteImage) parcelable, baseViewHolder, position);
    }

    public void setContentItemListener(com.elnoren.mobile.note.DynamicNoteListener contentItemListener) {
        this.contentItemListener = contentItemListener;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public void setNote(Note note) {
        this.note = note;
    }

    public void bindImage(NoteImage noteImage, BaseViewHolder baseViewHolder, int itemPosition) {
        if (noteImage == null)
            return;
        final NoteImage image = noteImage;
        final int position = itemPosition;
        ImageView image_new = baseViewHolder.getView(R.id.ivImage);
        View imageNewContainer = baseViewHolder.getView(R.id.rl_container);
        final View llReload = baseViewHolder.getView(R.id.ll_reload);
        final TextView tvProcess = baseViewHolder.getView(R.id.tv_process);
        llReload.setVisibility(View.GONE);

        // The listener is fetched before the visibility check, so its image is updated even when
        // it is only being unregistered.
        final NoteImageUploadListener uploadListener = obtainUploadListener(baseViewHolder, image);
        // With a visible container the holder's listener is removed and added back for the newly
        // bound image; with a hidden container it is only removed.
        if (!local)
            if (imageNewContainer.getVisibility() == View.VISIBLE) {
                NoteImageUploadManager.getInstance(context).removeListener(uploadListener);
                NoteImageUploadManager.getInstance(context).addListener(uploadListener);
            } else {
                NoteImageUploadManager.getInstance(context).removeListener(uploadListener);
            }
        // A tap is dropped while CommonUtils.isFastClick(500) reports a fast repeat; otherwise the
        // bound image and its position go to onImageLongPress.
        image_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isFastClick(500)) {
                    return;
                }
                if (contentItemListener != null) {
                    contentItemListener.onImageLongPress(image, position);
                }
            }
        });

        // Retry disables itself and shows 0% at once, then queues the image under the note's cid;
        // the listener callbacks update the overlay from there.
        llReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llReload.setClickable(false);
                tvProcess.setText("0%");
                NoteImageUploadManager.getInstance(context).addAndUpload(new NoteImageHolder(note.getCid(), image));
            }
        });

        // Each bind starts from a neutral state (overlay hidden, image tappable, default
        // background) because the holder may still show a previous image's state.
        llReload.setVisibility(View.GONE);
        image_new.setClickable(true);
        image_new.setBackgroundResource(R.drawable.ic_default_image_bg);
        File file = null;
        if (!TextUtils.isEmpty(image.getLocalPath())) {
            file = new File(image.getLocalPath());
        }
        // A local path naming an existing regular file is preferred over the remote thumbnail.
        if (file != null && file.isFile()) {
            // An empty server URL shows the overlay, which is hidden again if the stored record
            // already has a URL, covering uploads that finished after this object was read.
            // Otherwise it shows 0% and stays untappable while the manager still holds the image,
            // or shows the upload-failed text and becomes tappable when it does not.
            if (TextUtils.isEmpty(image.getImgUrl()) && !local) {
                llReload.setVisibility(View.VISIBLE);
                if (NoteImageUploadManager.getInstance(context).containsImage(new NoteImageHolder(note.getCid(), image))) {
                    if (!TextUtils.isEmpty(NoteImageDao.getInstance(context).getById(image.getCode()).getImgUrl())) {
                        llReload.setVisibility(View.GONE);
                    } else {
                        llReload.setClickable(false);
                        tvProcess.setText("0%");
                    }
                } else {
                    if (!TextUtils.isEmpty(NoteImageDao.getInstance(context).getById(image.getCode()).getImgUrl())) {
                        llReload.setVisibility(View.GONE);
                    } else {
                        tvProcess.setText("上传失败，点击重新上传");
                        llReload.setClickable(true);
                    }
                }
            }
            // Widths under a third of imageWidth keep their natural size; wider images fill
            // imageWidth and are capped by ImageUtils.getMaxTextureSize(). With imageWidth 1020, a
            // 3000x2000 file is first clamped to 1020x680 and laid out MATCH_PARENT by 680, while
            // a 200x100 file stays 200x100.
            Point bounds = getImageBounds(file.getPath());
            // Existing layout params are edited in place and new ones are made only when the view
            // has none; setLayoutParams below applies them either way.
            ViewGroup.LayoutParams layoutParams = image_new.getLayoutParams();
            if (bounds.x >= imageWidth / 3) {
                if (bounds.x > imageWidth) {
                    bounds.y = (int) ((float) imageWidth / (float) bounds.x * (float) bounds.y);
                    bounds.x = imageWidth;
                }
                // Height that fills imageWidth at the image's aspect ratio, e.g. 600x400 with
                // imageWidth 1020 gives 1020 / 600 * 400 = 680.
                int decodeHeight = (int) ((float) imageWidth / (float) bounds.x * (float) bounds.y);
                int decodeWidth;
                // Past the cap, height is pinned to it and width shrunk in proportion, e.g.
                // 1020x20000 with a 4096 cap gives 4096 / 20000 * 1020 = 208.
                if (decodeHeight > ImageUtils.getMaxTextureSize()) {
                    decodeHeight = ImageUtils.getMaxTextureSize();
                    decodeWidth = (int) ((float) decodeHeight / (float) bounds.y * (float) bounds.x);
                    // The 1-pixel floors keep a zero from reaching the layout and Glide's override
                    // when the float-to-int cast truncates a tiny ratio to 0.
                    if (decodeHeight == 0) {
                        decodeHeight = 1;
                    }
                    if (decodeWidth == 0) {
                        decodeWidth = 1;
                    }
                    bounds.x = decodeWidth;
                    bounds.y = decodeHeight;
                    if (layoutParams == null) {
                        layoutParams = new ViewGroup.LayoutParams(decodeWidth, decodeHeight);
                    } else {
                        layoutParams.width = decodeWidth;
                        layoutParams.height = decodeHeight;
                    }
                } else {
                    if (decodeHeight == 0) {
                        decodeHeight = 1;
                    }
                    bounds.y = decodeHeight;
                    if (layoutParams == null) {
                        // The view spans the row while the height follows
                        // the computed ratio.
                        layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, decodeHeight);
                    } else {
                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        layoutParams.height = decodeHeight;
                    }
                }
            } else if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(bounds.x, bounds.y);
            } else {
                layoutParams.width = bounds.x;
                layoutParams.height = bounds.y;
            }
            image_new.setLayoutParams(layoutParams);
            // override makes Glide decode to the computed bounds rather than the file's full
            // resolution; the placeholder shows while loading, and error and fallback show the
            // default background on failure or a null model.
            RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_topic_image_border)
                    .error(R.drawable.ic_default_image_bg)
                    .fallback(R.drawable.ic_default_image_bg)
                    .override(bounds.x, bounds.y).dontAnimate();
            Glide.with(context)
                    .applyDefaultRequestOptions(options)
                    .asDrawable()
                    .load(file)
                    .into(image_new);
        } else {
            // With neither a local file nor a thumbnail there is nothing to load: the view is
            // cleared, made untappable and sized to imageWidth by a third of the display height,
            // and binding ends. This path requires the view to already have layout params.
            if (image.getLitimg() == null) {
                image_new.setClickable(false);
                image_new.setImageBitmap(null);
                image_new.setBackgroundResource(R.drawable.ic_default_image_bg);
                ViewGroup.LayoutParams param = image_new.getLayoutParams();
                param.height = ScreenUtil.getDisplay(ScreenUtil.getWindowManager(context)).getHeight()
                        / 3;
                param.width = imageWidth;
                image_new.setLayoutParams(param);
                return;
            }
            // The thumbnail dimensions stored on the image feed the same sizing rule as the
            // local-file branch.
            Point bounds = new Point(image.getLitWidth(), image.getLitHeight());
            ViewGroup.LayoutParams layoutParams = image_new.getLayoutParams();
            if (bounds.x >= imageWidth / 3) {
                // As in the local-file branch, the height is scaled with the clamped width so the
                // following ratio keeps the thumbnail's aspect.
                if (bounds.x > imageWidth) {
                    bounds.y = (int) ((float) imageWidth / (float) bounds.x * (float) bounds.y);
                    bounds.x = imageWidth;
                }
                int decodeHeight = (int) ((float) imageWidth / (float) bounds.x * (float) bounds.y);
                int decodeWidth;
                if (decodeHeight > ImageUtils.getMaxTextureSize()) {
                    decodeHeight = ImageUtils.getMaxTextureSize();
                    decodeWidth = (int) ((float) decodeHeight / (float) bounds.y * (float) bounds.x);
                    if (decodeHeight == 0) {
                        decodeHeight = 1;
                    }
                    if (decodeWidth == 0) {
                        decodeWidth = 1;
                    }
                    bounds.x = decodeWidth;
                    bounds.y = decodeHeight;
                    if (layoutParams == null) {
                        layoutParams = new ViewGroup.LayoutParams(decodeWidth, decodeHeight);
                    } else {
                        layoutParams.width = decodeWidth;
                        layoutParams.height = decodeHeight;
                    }
                } else {
                    if (decodeHeight == 0) {
                        decodeHeight = 1;
                    }
                    bounds.y = decodeHeight;
                    if (layoutParams == null) {
                        layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, decodeHeight);
                    } else {
                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        layoutParams.height = decodeHeight;
                    }
                }
            } else if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(bounds.x, bounds.y);
            } else {
                layoutParams.width = bounds.x;
                layoutParams.height = bounds.y;
            }
            image_new.setLayoutParams(layoutParams);

            RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_topic_image_border)
                    .fallback(R.drawable.ic_default_image_bg)
                    .error(R.drawable.ic_default_image_bg)
                    .override(bounds.x, bounds.y).dontAnimate();
            // The thumbnail URL passes through ImageUrlUtils.resizeUrl with the image's full width
            // and height and 1080; Glide still decodes to the computed bounds.
            String imageUrl = ImageUrlUtils.resizeUrl(image.getLitimg(), image.getWidth(), image.getHeight(), 1080);
            Glide.with(context)
                    .applyDefaultRequestOptions(options)
                    .asDrawable()
                    .load(imageUrl)
                    .into(image_new);
        }
    }

    /**
     * Upload callbacks for one row. Every callback returns at once when the provider is local, and
     * all but onProgress2 also when the event carries no image. All but onUploadStart redraw only
     * for events whose note cid and local path both match this listener's image, so events for
     * other images leave the row untouched.
     */
    public class NoteImageUploadListener implements NoteImageUploadManager.UploadListener {

        /**
         * Holder whose overlay views the callbacks update; it never changes, because
         * obtainUploadListener keys listeners by holder.
         */
        public BaseViewHolder holder;
        /**
         * Image the holder currently shows; replaced on every rebind and on upload success.
         */
        public NoteImage image;

        public NoteImageUploadListener(BaseViewHolder holder, NoteImage image) {
            this.holder = holder;
            this.image = image;
        }

        @Override
        public void onProgress2(NoteImageHolder noteUploadImage, long current, long total) {
            // Only this callback posts through the handler; the others update views directly on
            // the calling thread. The percentage uses long arithmetic with the multiply first,
            // e.g. 512 of 2048 bytes gives 51200 / 2048 = 25%.
            if (local) return;

            final NoteImageHolder imageHolder = noteUploadImage;
            final View llReload = holder.getView(R.id.ll_reload);
            final TextView tvProcess = (TextView) holder.getView(R.id.tv_process);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (imageHolder.getNoteImage() == null) return;
                    // The match is checked when the runnable runs, so progress for an image the
                    // holder no longer shows is dropped.
                    if (TextUtils.equals(imageHolder.getNoteCid(), note.getCid())
                            && TextUtils.equals(imageHolder.getNoteImage().getLocalPath(), image.getLocalPath())) {
                        llReload.setClickable(false);
                        tvProcess.setText(100 * current / total + "%");
                    }
                }
            });
        }

        @Override
        public void onRejected(NoteImageHolder noteUploadImage) {
            if (local) return;

            if (noteUploadImage.getNoteImage() == null) return;
            final NoteImageHolder imageHolder = noteUploadImage;
            final View llReload = holder.getView(R.id.ll_reload);
            final TextView tvProcess = (TextView) holder.getView(R.id.tv_process);
            if (TextUtils.equals(imageHolder.getNoteCid(), note.getCid())
                    && TextUtils.equals(imageHolder.getNoteImage().getLocalPath(), image.getLocalPath())) {
                tvProcess.setVisibility(View.VISIBLE);
                llReload.setClickable(true);
                tvProcess.setText("上传失败，点击重新上传");
                // Unlike onError, a rejection also shows a toast saying the image is too large and
                // should be cropped before upload.
                CxToast.makeText(context, "图片过大，请裁剪后上传").show();
            }
        }

        @Override
        public void onSuccess(NoteImageHolder noteUploadImage) {
            if (local) return;

            if (noteUploadImage.getNoteImage() == null) return;
            final NoteImageHolder imageHolder = noteUploadImage;
            final View llReload = holder.getView(R.id.ll_reload);
            if (TextUtils.equals(imageHolder.noteCid, note.getCid())
                    && TextUtils.equals(imageHolder.getNoteImage().getLocalPath(), image.getLocalPath())) {
                llReload.setVisibility(View.GONE);
                llReload.setClickable(false);
                // Re-reads the record by code from NoteImageDao, so this listener's later
                // comparisons and containsImage checks use the stored copy.
                image = NoteImageDao.getInstance(context).getById(image.getCode());

            }
        }

        @Override
        public void onError(NoteImageHolder noteUploadImage) {
            if (local) return;

            if (noteUploadImage.getNoteImage() == null) return;
            final NoteImageHolder imageHolder = noteUploadImage;
            final View llReload = holder.getView(R.id.ll_reload);
            final TextView tvProcess = (TextView) holder.getView(R.id.tv_process);
            if (TextUtils.equals(imageHolder.noteCid, note.getCid())
                    && TextUtils.equals(imageHolder.getNoteImage().getLocalPath(), image.getLocalPath())) {
                tvProcess.setVisibility(View.VISIBLE);
                // Makes the overlay tappable again with the upload-failed text, so the retry
                // handler from bindImage can re-queue the image.
                llReload.setClickable(true);
                tvProcess.setText("上传失败，点击重新上传");
            }
        }

        @Override
        public void onUploadStart(NoteImageHolder noteUploadImage) {
            if (local) return;

            if (noteUploadImage.getNoteImage() == null) return;
            final ImageView imageNew = (ImageView) holder.getView(R.id.ivImage);
            final View imageNewContainer = holder.getView(R.id.rl_container);
            final View llReload = holder.getView(R.id.ll_reload);
            final TextView tvProcess = (TextView) holder.getView(R.id.tv_process);
            // No cid/path match here: the row only asks whether the manager still holds its own
            // image, then shows a 0% untappable overlay if the stored record has no URL yet, or
            // hides the overlay if it has one.
            if (NoteImageUploadManager.getInstance(context).containsImage(new NoteImageHolder(note.getCid(), image))) {
                if (TextUtils.isEmpty(NoteImageDao.getInstance(context).getById(image.getCode()).getImgUrl())) {
                    llReload.setClickable(false);
                    tvProcess.setText("0%");
                    llReload.setVisibility(View.VISIBLE);
                } else {
                    llReload.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onCancelled(NoteImageHolder noteUploadImage) {
            if (local) return;

            if (noteUploadImage.getNoteImage() == null) return;
            final NoteImageHolder imageHolder = noteUploadImage;
            final View llReload = holder.getView(R.id.ll_reload);
            final TextView tvProcess = (TextView) holder.getView(R.id.tv_process);
            if (TextUtils.equals(imageHolder.noteCid, note.getCid())
                    && TextUtils.equals(imageHolder.getNoteImage().getLocalPath(), image.getLocalPath())) {
                // A cancelled upload is offered for retry like an error, without touching the
                // text's visibility.
                llReload.setClickable(true);
                tvProcess.setText("上传失败，点击重新上传");
            }
        }
    }
}
