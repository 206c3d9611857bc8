/*
 * A note-editor row that shows one image of a note and reports taps and long presses to a
 * DynamicNoteListener. setNoteImage picks the display size and loads the picture with Glide. If
 * the note image has a local file, the size comes from the file's decoded bounds, corrected for
 * EXIF rotation. Otherwise it comes from the stored thumbnail width and height, or a fixed
 * placeholder box when there is no thumbnail. Taps and long presses on the row and on the inner
 * ImageView go to different listener methods, along with the position last given to setPosition.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.DynamicNoteListener;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.util.ImageUtils;

import java.io.File;
import java.io.IOException;

import app.util4.CommonUtils2;

public class ContentImageView extends LinearLayout implements View.OnClickListener {

    public ImageView imageView;
    public NoteImage noteImage;
    public boolean editMode = false;

    public DynamicNoteListener contentItemListener;

    public int position;

    /**
     * Screen width minus 30dp in pixels. It is the widest an image may be drawn, and it is
     * computed when the object is built. This works because field initializers run after the
     * LinearLayout constructor, so getContext() is already set.
     */
    public int maxImageWidth = (int) (ScreenUtil.getScreenSize(ScreenUtil.getDisplay(getContext())).getWidth() -
            DimensionUtils.dpToPx(getContext(), 30.0F));

    public ContentImageView(Context context) {
        this(context, null);
    }

    public ContentImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Inflates the row layout into this view, so imageView exists before setNoteImage or any
     * listener wiring can use it.
     */
    public final void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_note_img, this);
        imageView = (ImageView) findViewById(R.id.ivImage);
        // A long press on the image itself asks the listener whether a drag may start. Returning
        // false lets the press fall through as unhandled.
        imageView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (contentItemListener != null) {
                    return contentItemListener.canDragImage(noteImage, position);
                }
                return false;
            }
        });
        // A tap on the image is passed to onImageLongPress, while a tap on the row goes to
        // onImageClick. Taps within the 1000 ms window of isClickThrottledFor are dropped.
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils2.isClickThrottledFor(1000L)) {
                    return;
                }
                if (contentItemListener != null) {
                    contentItemListener.onImageLongPress(noteImage, position);
                }
            }
        });
        // A long press on the row outside the image asks canLongPressImage. Without a listener it
        // reports unhandled.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (contentItemListener != null) {
                    return contentItemListener.canLongPressImage(noteImage, position);
                }
                return false;
            }
        });
        setOnClickListener(this);
    }

    public void setEditMode(boolean editMode) {
        if (this.editMode != editMode) {
            this.editMode = editMode;
        }
    }

    /**
     * Returns the on-screen size for an image file without loading its pixels.
     */
    public final Point computeFileDisplaySize(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating a bitmap.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int degree = readExifRotation(path);
        int oWidth = opts.outWidth;
        int oHeight = opts.outHeight;
        // Photos stored sideways are measured as they will appear upright. For example, a
        // 4000x3000 file tagged 90 degrees is sized as 3000x4000.
        if (degree == 90 || degree == 270) {
            int w = oWidth;
            oWidth = oHeight;
            oHeight = w;
        }
        return computeDisplaySize(oWidth, oHeight);
    }

    /**
     * 获得图片旋转的角度
     */
    public static int readExifRotation(String path) {
        int degree = 0;
        try {
            File file = new File(path);
            if (file.isFile() && file.exists()) {
                ExifInterface exifInterface = new ExifInterface(path);
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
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

    /**
     * Scales an image's pixel size to fit maxImageWidth, then caps the height at the GPU texture
     * limit.
     */
    public final Point computeDisplaySize(int oWidth, int oHeight) {
        Point size = new Point();
        // Wide images are reduced by halving steps, not an exact ratio. With maxImageWidth 1000
        // and a 4000x3000 source, computeSampleWidth tries 2000, then 1000, then returns 500, and
        // the height becomes 500/4000*3000 = 375.
        if (oWidth > maxImageWidth) {
            int sampleSize = 2;
            size.x = computeSampleWidth(sampleSize, oWidth, maxImageWidth);
            if (size.x < maxImageWidth / 3) {
                size.x = size.x * 2;
                if (size.x > maxImageWidth) {
                    size.x = maxImageWidth;
                }
            }
            size.y = (int) (((float) size.x / (float) oWidth) * oHeight);
        } else {
            size.x = oWidth;
            size.y = oHeight;
        }
        // Over-tall results are clamped to the max texture size, and the width is rescaled from
        // the original ratio. For example, 500x20000 with a limit of 4096 becomes 102x4096.
        if (size.y > ImageUtils.getMaxTextureSize()) {
            size.y = ImageUtils.getMaxTextureSize();
            size.x = oWidth * size.y / oHeight;
        }
        // Keeps the height at least one pixel when scaling a very wide, thin image rounds it down
        // to zero.
        if (size.y == 0) {
            size.y = 1;
        }
        return size;
    }

    /**
     * Recursive halving. Each step divides the original width by a doubled sampleSize, so
     * the effective divisors are 2, 4, 8 and so on. The returned width is always
     * strictly below maxWidth. A maxWidth of 0 or less would keep recursing until the width
     * reaches zero.
     */
    public final int computeSampleWidth(int sampleSize, int width, int maxWidth) {
        int sampleWidth = width / sampleSize;
        if (sampleWidth < maxWidth) {
            return sampleWidth;
        }
        sampleSize = sampleSize * 2;
        return computeSampleWidth(sampleSize, width, maxWidth);
    }

    public NoteImage getNoteImage() {
        return noteImage;
    }

    /**
     * Binds a note image and lays out the ImageView before loading. The field is stored even when
     * null, and then nothing else changes.
     */
    public void setNoteImage(final NoteImage noteImg) {
        this.noteImage = noteImg;
        if (noteImg == null) {
            return;
        }
        // The default background shows behind the image until Glide draws into the view.
        imageView.setClickable(true);
        imageView.setBackgroundResource(R.drawable.ic_default_image_bg);
        File f = null;
        if (!TextUtils.isEmpty(noteImage.getLocalPath())) {
            f = new File(noteImage.getLocalPath());
        }
        // A real local file takes priority over the thumbnail, because its own bounds and EXIF
        // rotation can be read.
        if (f != null && f.isFile()) {
            Point size = computeFileDisplaySize(f.getPath());
            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
            // Images at least a third of the maximum width are stretched to the full row width
            // with the aspect ratio kept. For example, 500x375 with a maximum of 1000 gets height
            // 750 and width MATCH_PARENT.
            if (size.x >= maxImageWidth / 3) {
                int height = (int) ((float) maxImageWidth / (float) size.x * size.y);
                boolean reachTextureLimit = false;
                // Stretching can push the height past the texture limit. In that case the height
                // is clamped and the width is shrunk in proportion instead of filling the row.
                if (height > ImageUtils.getMaxTextureSize()) {
                    height = ImageUtils.getMaxTextureSize();
                    reachTextureLimit = true;
                }
                if (height == 0) {
                    height = 1;
                }
                // For example, 500x4000 with a maximum of 1000 and a limit of 4096 gives height
                // 8000, clamped to 4096, and width 4096/4000*500 = 512.
                if (reachTextureLimit) {
                    int width = (int) ((float) height / (float) size.y * size.x);
                    if (width == 0) {
                        width = 1;
                    }
                    if (lp == null) {
                        lp = new ViewGroup.LayoutParams(width, height);
                    } else {
                        lp.width = width;
                        lp.height = height;
                    }
                } else {
                    if (lp == null) {
                        lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                    } else {
                        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        lp.height = height;
                    }
                }
            } else {
                // Narrow images keep their computed size and are not enlarged, so small pictures
                // are not blown up to full width.
                if (lp == null) {
                    lp = new ViewGroup.LayoutParams(size.x, size.y);
                } else {
                    lp.width = size.x;
                    lp.height = size.y;
                }
            }
            imageView.setLayoutParams(lp);

            // override asks Glide to decode at the computed display size rather than the view's
            // bounds, which may be MATCH_PARENT. DiskCacheStrategy.ALL keeps both the source and
            // the resized result on disk.
            RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL).
                    placeholder(R.drawable.ic_topic_image_border).
                    error(R.drawable.ic_default_image_bg).
                    fallback(R.drawable.ic_default_image_bg).
                    override(size.x, size.y).dontAnimate();
            Glide.with(getContext()).
                    applyDefaultRequestOptions(options).
                    asDrawable().
                    load(f).
                    into(imageView);
        } else {
            // Without a local file the image cannot be tapped, but the row's own click and
            // long-press listeners still work.
            imageView.setClickable(false);
            if (noteImage.getLitimg() == null) {
                imageView.setBackgroundResource(R.drawable.ic_default_image_bg);
                ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                // With no thumbnail either, a fixed box a third of the screen tall and
                // maxImageWidth wide holds the slot.
                lp.height = ScreenUtil.getScreenSize(ScreenUtil.getDisplay(getContext())).getHeight() / 3;
                lp.width = maxImageWidth;
                imageView.setLayoutParams(lp);
            } else {
                // The thumbnail path uses the stored width and height as given, with no EXIF
                // correction, since no file is read. It then follows the same full-width and
                // texture-limit rules as the file branch.
                Point size = computeDisplaySize(noteImage.getLitWidth(), noteImage.getLitHeight());
                ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                if (size.x >= maxImageWidth / 3) {
                    int height = (int) ((float) maxImageWidth / (float) size.x * size.y);
                    boolean reachTextureLimit = false;
                    if (height > ImageUtils.getMaxTextureSize()) {
                        height = ImageUtils.getMaxTextureSize();
                        reachTextureLimit = true;
                    }
                    if (height == 0) {
                        height = 1;
                    }
                    if (reachTextureLimit) {
                        int width = (int) ((float) height / (float) size.y * size.x);
                        if (width == 0) {
                            width = 1;
                        }
                        if (lp == null) {
                            lp = new ViewGroup.LayoutParams(width, height);
                        } else {
                            lp.width = width;
                            lp.height = height;
                        }
                    } else {
                        if (lp == null) {
                            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                        } else {
                            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            lp.height = height;
                        }
                    }
                } else {
                    if (lp == null) {
                        lp = new ViewGroup.LayoutParams(size.x, size.y);
                    } else {
                        lp.width = size.x;
                        lp.height = size.y;
                    }
                }
                imageView.setLayoutParams(lp);

                RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL).
                        placeholder(R.drawable.ic_topic_image_border).
                        fallback(R.drawable.ic_default_image_bg).
                        error(R.drawable.ic_default_image_bg).
                        override(size.x, size.y).dontAnimate();
                // Loads the thumbnail source at the same override size, so the layout set above
                // and the decoded image match.
                Glide.with(getContext()).
                        applyDefaultRequestOptions(options).
                        asDrawable().
                        load(noteImg.getLitimg()).
                        into(imageView);
            }
        }
    }

    public void setContentItemListener(DynamicNoteListener contentItemListener) {
        this.contentItemListener = contentItemListener;
    }

    /**
     * The index is only echoed back to the listener, so the owner must update it whenever this row
     * moves.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public void onClick(View v) {
        // Row taps are throttled the same way as image taps before onImageClick is called.
        if (CommonUtils2.isClickThrottledFor(1000L)) {
            return;
        }
        if (contentItemListener != null) {
            contentItemListener.onImageClick(noteImage, position);
        }
    }
}
