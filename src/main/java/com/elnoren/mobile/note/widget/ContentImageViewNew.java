/*
 * Shows one image of a note in a frame sized from the picture, and shows its upload state.
 * setNoteImage picks a source: a local file whose bounds are decoded with EXIF rotation applied,
 * or else the stored thumbnail with its saved size. It then computes layout params and loads the
 * picture with Glide. For a local file with no image URL, it checks the upload queue and the image
 * DAO to choose between a percentage, a hidden overlay or a tap-to-retry failure. While the window
 * is visible on a non-local view, uploadListener is registered with the shared upload manager and
 * updates the same overlay for events that match this note's cid and local path.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ExifInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.NoteImageUploadManager;
import com.elnoren.mobile.note.DynamicNoteListener;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteImageHolder;
import com.elnoren.mobile.util.ImageFileUtil;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import app.database.NoteImageDao;
import app.util4.CommonUtils2;

import java.io.File;
import java.io.IOException;

/**
 * 新版笔记图片项
 */

@NBSInstrumented
public class ContentImageViewNew extends LinearLayout implements View.OnClickListener {

    public DynamicNoteListener contentItemListener;
    public ImageView img;
    public NoteImage noteImage;
    public int position;
    public View pictureShell, reloadLayout;
    public TextView processText;
    public Note note;
    /**
     * Widest the picture may be drawn, set once in the constructor. Images at least a third this
     * wide are fitted to it; narrower ones keep their own pixel size.
     */
    public int imageMaxWidth;
    public boolean editMode = false;
    /**
     * True between onAttachedToWindow and onDetachedFromWindow; read by every upload callback's
     * early-return guard.
     */
    public boolean attached;
    /**
     * Built with no looper argument, so it posts to the looper of the thread that constructed the
     * view; onProgress2 uses it for its text update.
     */
    public Handler handler = new Handler();
    /**
     * When true, no upload listener is registered and setNoteImage shows no upload overlay, even
     * for an image with no URL.
     */
    public boolean local;

    public ContentImageViewNew(Context context) {
        this(context, null);
    }

    public ContentImageViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Display width minus 30dp; e.g. a 1080px display at density 3 gives 1080 - 90 = 990.
        imageMaxWidth = (int) ((ScreenUtil.getDisplaySize(ScreenUtil.getDisplay(getContext())).getWidth() -
                DimensionUtils.dpToPx(getContext(), 30f)));
        initView();
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public final void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_note_img_new, this);
        img = findViewById(R.id.ivImage);
        pictureShell = findViewById(R.id.rl_container);
        reloadLayout = findViewById(R.id.ll_reload);
        processText = findViewById(R.id.tv_process);
        // The overlay stays hidden until setNoteImage finds an upload state to show.
        reloadLayout.setVisibility(GONE);
    }

    /**
     * Called on every setNoteImage; each set call replaces the earlier listener, so repeated binds
     * don't stack handlers. The handlers read noteImage and position when the event fires, so they
     * use the latest bound values.
     */
    public final void bindListeners() {
        img.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                NBSActionInstrumentation.onLongClickEventEnter(view, this);
                if (contentItemListener != null) {
                    // The listener's answer becomes the return value, so true consumes the long
                    // press on the picture.
                    boolean result = contentItemListener.canDragImage(noteImage, position);
                    NBSActionInstrumentation.onLongClickEventExit();
                    return result;
                }
                NBSActionInstrumentation.onLongClickEventExit();
                return false;
            }
        });
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // Taps on the picture within 500 ms of the last one are dropped; the rest go to
                // onImageLongPress.
                if (CommonUtils.isFastClick(500)) {
                    // 防止多次点击
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                if (contentItemListener != null) {
                    contentItemListener.onImageLongPress(noteImage, position);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Long presses on the frame outside the picture ask canLongPressImage instead.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                NBSActionInstrumentation.onLongClickEventEnter(view, this);
                if (contentItemListener != null) {
                    boolean result = contentItemListener.canLongPressImage(noteImage, position);
                    NBSActionInstrumentation.onLongClickEventExit();
                    return result;
                }
                NBSActionInstrumentation.onLongClickEventExit();
                return false;
            }
        });
        reloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // Disabled before enqueueing so a second tap can't add the same holder again; the
                // cancel, error and reject callbacks make it clickable again.
                reloadLayout.setClickable(false);
                processText.setText("0%");
                //若此图片ID为空则显示 上传失败，点击重新上传 > 点击重新上传 > 显示xx%，
                NoteImageUploadManager.getInstance(getContext()).addAndUpload(
                        new NoteImageHolder(note.getCid(), noteImage)
                );
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Taps on the frame outside the picture go to onClick below, which uses its own 1000 ms
        // throttle.
        setOnClickListener(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        if (CommonUtils2.isClickThrottledFor(1000)) {
            // 防止多次点击
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        if (contentItemListener != null) {
            contentItemListener.onImageClick(noteImage, position);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Local views never register. Registration follows window visibility: VISIBLE adds the
        // listener, any other value removes it, so a hidden window gets no upload updates.
        if (!local) {
            if (visibility == View.VISIBLE) {
                NoteImageUploadManager.getInstance(getContext()).addListener(uploadListener);
            } else {
                NoteImageUploadManager.getInstance(getContext()).removeListener(uploadListener);
            }
        }
    }

    public void setContentItemListener(DynamicNoteListener contentItemListener) {
        this.contentItemListener = contentItemListener;
    }

    public NoteImage getNoteImage() {
        return noteImage;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setEditMode(boolean editMode) {
        // Only stores the flag; nothing here redraws or changes listeners.
        if (this.editMode != editMode) {
            this.editMode = editMode;
        }
    }

    public void setNote(Note note) {
        this.note = note;
    }

    public void setNoteImage(final NoteImage noteImg) {
        this.noteImage = noteImg;
        // A null image is stored and the method returns, leaving the previous picture, size and
        // listeners in place.
        if (noteImg == null) {
            return;
        }
        bindListeners();
        // The overlay and clickability are reset first because the same view may be bound to a
        // different image.
        reloadLayout.setVisibility(GONE);
        img.setClickable(true);
        img.setBackgroundResource(R.drawable.ic_default_image_bg);
        final File imageFile;
        if (!TextUtils.isEmpty(noteImage.getLocalPath())) {
            imageFile = new File(noteImage.getLocalPath());
        } else {
            imageFile = null;
        }
        // isFile is false for a missing path or a directory, so those cases fall through to the
        // thumbnail branch.
        if (imageFile != null && imageFile.isFile()) {
            // 图片文件存在，且不为空
            if (TextUtils.isEmpty(noteImg.getImgUrl()) && !local) {
                reloadLayout.setVisibility(VISIBLE);
                if (NoteImageUploadManager.getInstance(getContext()).containsImage(new NoteImageHolder(note.getCid(), noteImg))) {
                    // 图片处于等待上传或上传中
                    if (!TextUtils.isEmpty(NoteImageDao.getInstance(getContext()).getById(noteImage.getCode()).getImgUrl())) {
                        //图片已上传成功 隐藏上传的loading图标
                        reloadLayout.setVisibility(GONE);
                    } else {
                        reloadLayout.setClickable(false);
                        processText.setText("0%");
                    }
                } else {
                    if (!TextUtils.isEmpty(NoteImageDao.getInstance(getContext()).getById(noteImage.getCode()).getImgUrl())) {
                        //图片已上传成功
                        reloadLayout.setVisibility(GONE);
                    } else {
                        //图片未上传且已不在上传队列中则设置失败
                        processText.setText("上传失败，点击重新上传");
                        reloadLayout.setClickable(true);
                    }
                }
            }
            // 解析尺寸
            final Point point = decodeImageSize(imageFile.getPath());
            ViewGroup.LayoutParams CP = img.getLayoutParams();
            // With imageMaxWidth 990: a 2000x1500 image is wide enough, so the height is scaled
            // first (990/2000*1500 = 742) and then the width is clamped to 990. A 200x100 image
            // falls to the else branch.
            if (point.x >= imageMaxWidth / 3) {
                if (point.x > imageMaxWidth) {
                    point.y = (int) ((float) imageMaxWidth / point.x * point.y);
                    point.x = imageMaxWidth;
                }

                // After clamping, point.x equals imageMaxWidth, so the height stays 742. A
                // narrower image is scaled up instead: 500x400 gives 990/500*400 = 792.
                int height = (int) ((float) imageMaxWidth / point.x * point.y);
                boolean clipped = false;
                // If the texture limit were 4096, a 990x20000 image would be cut to height 4096
                // and marked clipped.
                if (height > ImageFileUtil.getMaxTextureSize()) {
                    // 大图裁剪为最大支持的纹理尺寸
                    height = ImageFileUtil.getMaxTextureSize();
                    clipped = true;
                }
                // Keeps the height above zero; e.g. 3000x1 gives y = 990/3000*1 = 0, so the height
                // becomes 1.
                if (height == 0) {
                    height = 1;
                }

                if (clipped) {
                    // Width shrinks by the same ratio as the height: 4096/20000*990 = 202, floored
                    // at 1.
                    int width = (int) (((float) height) / point.y * point.x);
                    if (width == 0) {
                        width = 1;
                    }
                    point.x = width;
                    point.y = height;
                    if (CP == null) {
                        CP = new ViewGroup.LayoutParams(width, height);
                    } else {
                        CP.width = width;
                        CP.height = height;
                    }
                } else {
                    // Unclipped pictures span the parent; point.x is left unchanged and only
                    // point.y takes the new height.
                    point.y = height;
                    if (CP == null) {
                        // The unclipped image spans the container width at the
                        // computed height.
                        CP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                    } else {
                        CP.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        CP.height = height;
                    }
                }
            } else {
                // Narrow images keep their natural pixel size, e.g. 200x100.
                if (CP == null) {
                    CP = new ViewGroup.LayoutParams(point.x, point.y);
                } else {
                    CP.width = point.x;
                    CP.height = point.y;
                }
            }
            img.setLayoutParams(CP);
            // Both source and resized data are cached on disk. The border drawable shows while
            // loading and the default background shows on a failed or null load. override decodes
            // at the computed size, and no crossfade is played.
            RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_topic_image_border)
                    .error(R.drawable.ic_default_image_bg)
                    .fallback(R.drawable.ic_default_image_bg)
                    .override(point.x, point.y).dontAnimate();
            Glide.with(getContext()).applyDefaultRequestOptions(options).asDrawable()
                    .load(imageFile).into(img);
        } else {
            // 图片文件不存在
            if (noteImage.getLitimg() == null) {
                // 图片文件不存在，且缩略图为空
                img.setClickable(false);
                // Clears any earlier picture so a reused view doesn't show the previous image.
                img.setImageBitmap(null);
                img.setBackgroundResource(R.drawable.ic_default_image_bg);

                ViewGroup.LayoutParams CP = img.getLayoutParams();
                // The empty frame is one third of the display height tall and imageMaxWidth wide.
                CP.height = ScreenUtil.getDisplaySize(ScreenUtil.getDisplay(getContext())).getHeight() / 3;
                CP.width = imageMaxWidth;
                img.setLayoutParams(CP);
                return;
            }

            // 解析尺寸
            final Point point = new Point(noteImage.getLitWidth(), noteImage.getLitHeight());
            // The thumbnail uses its stored width and height, with no EXIF check, and the same
            // sizing rules as the local-file branch.
            ViewGroup.LayoutParams CP = img.getLayoutParams();
            if (point.x >= imageMaxWidth / 3) {
                // As in the local-file branch, the height is scaled before the width is clamped so
                // the aspect ratio holds.
                if (point.x > imageMaxWidth) {
                    point.y = (int) ((float) imageMaxWidth / point.x * point.y);
                    point.x = imageMaxWidth;
                }

                int height = (int) ((float) imageMaxWidth / point.x * point.y);
                boolean clipped = false;
                if (height > ImageFileUtil.getMaxTextureSize()) {
                    // 大图裁剪为最大支持的纹理尺寸
                    height = ImageFileUtil.getMaxTextureSize();
                    clipped = true;
                }
                if (height == 0) {
                    height = 1;
                }

                if (clipped) {
                    int width = (int) (((float) height) / point.y * point.x);
                    if (width == 0) {
                        width = 1;
                    }
                    point.x = width;
                    point.y = height;
                    if (CP == null) {
                        CP = new ViewGroup.LayoutParams(width, height);
                    } else {
                        CP.width = width;
                        CP.height = height;
                    }
                } else {
                    point.y = height;
                    if (CP == null) {
                        CP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                    } else {
                        CP.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        CP.height = height;
                    }
                }
            } else {
                if (CP == null) {
                    CP = new ViewGroup.LayoutParams(point.x, point.y);
                } else {
                    CP.width = point.x;
                    CP.height = point.y;
                }
            }
            img.setLayoutParams(CP);
            RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_topic_image_border)
                    .fallback(R.drawable.ic_default_image_bg)
                    .error(R.drawable.ic_default_image_bg)
                    .override(point.x, point.y).dontAnimate();
            Glide.with(getContext()).applyDefaultRequestOptions(options).asDrawable()
                    .load(noteImage.getLitimg()).into(img);
        }
    }

    /**
     * Returns the displayed width and height of the file at path, swapping them when EXIF says 90
     * or 270 degrees.
     */
    public final Point decodeImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header bounds are read, so no pixel memory is allocated; the result lands in
        // outWidth/outHeight.
        options.inJustDecodeBounds = true;
        NBSBitmapFactoryInstrumentation.decodeFile(path, options);
        //判断照片旋转角度
        int rotate = getExifRotation(path);
        int w = options.outWidth;
        int h = options.outHeight;
        //当角度为旋转角度为90°或270°时 宽高需要交换
        if (rotate == 90 || rotate == 270) {
            int temp = w;
            w = h;
            h = temp;
        }

        return new Point(w, h);
    }

    /**
     * Each callback acts only when the event's holder has the same note cid and local path as this
     * view, except onUploadStart, which checks the queue instead. The guard at the top skips
     * events only when the view is both detached and local.
     */
    public NoteImageUploadManager.UploadListener uploadListener = new NoteImageUploadManager.UploadListener() {
        @Override
        public void onCancelled(NoteImageHolder noteUploadImage) {
            if (!attached && local) {
                return;
            }
            if (noteUploadImage.getNoteImage() == null) {
                return;
            }
            if (TextUtils.equals(noteUploadImage.noteCid, note.getCid())
                    && TextUtils.equals(noteUploadImage.getNoteImage().getLocalPath(), noteImage.getLocalPath())) {
                reloadLayout.setClickable(true);
                processText.setText("上传失败，点击重新上传");
            }
        }

        @Override
        public void onError(NoteImageHolder noteUploadImage) {
            if (!attached && local) {
                return;
            }
            if (noteUploadImage.getNoteImage() == null) {
                return;
            }
            if (TextUtils.equals(noteUploadImage.noteCid, note.getCid())
                    && TextUtils.equals(noteUploadImage.getNoteImage().getLocalPath(), noteImage.getLocalPath())) {
                processText.setVisibility(VISIBLE);
                reloadLayout.setClickable(true);
                processText.setText("上传失败，点击重新上传");
            }
        }

        @Override
        public void onProgress2(NoteImageHolder noteUploadImage, final long transferred, final long total) {
            if (!attached && local) {
                return;
            }
            // The match check and the text update run in the posted runnable, on the handler's
            // looper.
            handler.post(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    if (noteUploadImage.getNoteImage() == null) {
                        NBSRunnableInstrumentation.sufRunMethod(this);
                        return;
                    }
                    if (TextUtils.equals(noteUploadImage.getNoteCid(), note.getCid())
                            && TextUtils.equals(noteUploadImage.getNoteImage().getLocalPath(), noteImage.getLocalPath())) {
                        reloadLayout.setClickable(false);
                        // Integer percentage: 512 of 2048 bytes gives 25%.
                        processText.setText((transferred * 100 / total) + "%");
                    }
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            });
        }

        @Override
        public void onRejected(NoteImageHolder noteUploadImage) {
            if (!attached && local) {
                return;
            }
            if (noteUploadImage.getNoteImage() == null) {
                return;
            }
            if (TextUtils.equals(noteUploadImage.getNoteCid(), note.getCid())
                    && TextUtils.equals(noteUploadImage.getNoteImage().getLocalPath(), noteImage.getLocalPath())) {
                processText.setVisibility(VISIBLE);
                reloadLayout.setClickable(true);
                processText.setText("上传失败，点击重新上传");
                // A rejection also shows a toast that the image is too large and should be cropped
                // before upload.
                CxToast.makeText(getContext(), "图片过大，请裁剪后上传").show();
            }
        }

        @Override
        public void onSuccess(NoteImageHolder noteUploadImage) {
            if (!attached && local) {
                return;
            }
            if (noteUploadImage.getNoteImage() == null) {
                return;
            }
            if (TextUtils.equals(noteUploadImage.noteCid, note.getCid())
                    && TextUtils.equals(noteUploadImage.getNoteImage().getLocalPath(), noteImage.getLocalPath())) {
                reloadLayout.setVisibility(View.GONE);
                reloadLayout.setClickable(false);
                // Reloads the record by code from the DAO and replaces the bound image with it.
                NoteImage image = (NoteImageDao.getInstance(getContext()).getById(noteImage.getCode()));
                noteImage = image;
            }
        }

        @Override
        public void onUploadStart(NoteImageHolder noteUploadImage) {
            if (!attached && local) {
                return;
            }
            if (noteUploadImage.getNoteImage() == null) {
                return;
            }
            // The event's holder is only checked for null; the decision uses this view's own image
            // and whether the queue holds it.
            if (NoteImageUploadManager.getInstance(getContext()).containsImage(
                    new NoteImageHolder(note.getCid(), noteImage))) {
                //判断是否已经上传成功
                if (TextUtils.isEmpty(NoteImageDao.getInstance(getContext()).getById(noteImage.getCode()).getImgUrl())) {
                    // 图片未上传成功
                    reloadLayout.setClickable(false);
                    processText.setText("0%");
                    reloadLayout.setVisibility(View.VISIBLE);
                } else {
                    reloadLayout.setVisibility(GONE);
                }
            }
        }
    };

    /**
     * 读取图片旋转角度
     */
    public static int getExifRotation(String path) {
        // Stays 0 for the normal orientation, for any orientation other than the three rotations,
        // for a missing file and when an IOException is caught.
        int degree = 0;
        try {
            File img = new File(path);
            if (img.isFile() && img.exists()) {
                ExifInterface exifInterface = new ExifInterface(path);
                int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (ori) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }
}
