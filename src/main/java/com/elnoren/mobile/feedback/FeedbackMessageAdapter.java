/*
 * Binds feedback chat messages into list rows, placing type-1 messages on the right and type-2
 * messages on the left, each shown as text or image with a spinner or resend icon chosen by the
 * message state. getView reuses one ViewHolder per row and loads the user's avatar once into a
 * shared bitmap. Each image is resolved to a local file; when the file is missing it is
 * downloaded, saved as PNG, and the list is refreshed so the next bind shows it from disk. Taps go
 * through MessageClickListener, which either resends through the registered OnSendListener or
 * opens a full-screen popup preview that zooms out from the tapped row and shrinks back to it.
 */
package com.elnoren.mobile.feedback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.core.util.PopupManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.widget.MsgImageView;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.weltarix.facesdk.util.CloseUtil;

import app.file.AppDirectories;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import resource.cache.CacheFileUtil;

@NBSInstrumented
public class FeedbackMessageAdapter
        extends ArrayAdapter<FeedbackMessage> {

    public static final String TAG = FeedbackMessageAdapter.class.getSimpleName();
    /**
     * Relative path under the app's external files directory; getImageDirectory appends it and
     * creates the folders when they are missing.
     */
    public static final String IMAGE_DIR = "elnoren" + File.separator + "iLibrary" + File.separator + "images";

    /**
     * Per-row click handler bound to one message and to the row view it was created for; the row
     * view is kept so a preview can start its zoom from that row's position on screen.
     */
    @NBSInstrumented
    public class MessageClickListener implements View.OnClickListener {

        public FeedbackMessage message;
        public View itemView;

        public MessageClickListener(FeedbackMessage msg, View v) {
            message = msg;
            itemView = v;
        }

        @Override
        public void onClick(View v) {
            // Each return path calls onClickEventExit, so every enter is matched by exactly one
            // exit.
            NBSActionInstrumentation.onClickEventEnter(v);
            int id = v.getId();
            if (id == R.id.ivRightTxtMsgResend ||
                    id == R.id.tvRightTxtMsg ||
                    id == R.id.ivRightImgMsgResend) {
                // State 2 is the state that shows the resend icon, so these taps resend; in any
                // other state a tap on the right-hand text does nothing.
                if (message.getState() == 2) {
                    sendMessage(message);
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
            }

            // An image tap resends only for a failed outgoing message of type 1. Every other image
            // tap, including incoming ones, opens the preview.
            if (id == R.id.mivRightImgMsg || id == R.id.mivLeftImgMsg) {
                if (message.getState() == 2
                        && message.getMessageType() == 1) {
                    sendMessage(message);
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                previewImageMessage(message, itemView);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * Caches every sub-view of a row so recycled rows skip findViewById; bindViewHolder fills it
     * once per inflated row and getView stores it as the row's tag.
     */
    public static class ViewHolder {
        public ImageView leftAvatar;
        public RelativeLayout leftTextLayout;
        public TextView leftText;
        public ProgressBar leftTextLoading;
        public ImageView leftTextResend;
        public RelativeLayout leftImageLayout;
        public MsgImageView leftImage;
        public ProgressBar leftImageLoading;
        public ImageView leftImageResend;

        public ImageView rightAvatar;
        public RelativeLayout rightTextLayout;
        public TextView rightText;
        public ProgressBar rightTextLoading;
        public ImageView rightTextResend;
        public RelativeLayout rightImageLayout;
        public MsgImageView rightImage;
        public ProgressBar rightImageLoading;
        public ImageView rightImageResend;

        public TextView timeText;
        public ViewSwitcher contentSwitcher;
    }

    /**
     * Receives messages to send or resend; sendMessage does nothing while no listener is set.
     */
    public interface OnSendListener {

        public abstract void onSend(FeedbackMessage msg);
    }

    /**
     * Current preview popup; showImagePreview replaces it each time, and previewImageMessage
     * checks it so only one preview is open at a time.
     */
    public PopupWindow popupWindow;
    public ImageLoader imageLoader;
    public Handler handler;
    public int layoutResource;
    public Context context;
    /**
     * Set by showImagePreview and animated by dismissPreview, which only touches them while the
     * popup is showing.
     */
    public ImageView previewImage;
    public View previewParent;
    /**
     * Vertical pivot of the preview zoom as a fraction of screen height; -1 until the first
     * preview computes it.
     */
    public float pivotY = -1;
    public GestureDetector gestureDetector;
    public View parentView;

    public String avatarUrl;
    public Bitmap placeholderBitmap;
    /**
     * Avatar bitmap shared by every row's right avatar; it is read from the cache file at
     * construction or filled by the first successful download.
     */
    public Bitmap cachedBitmap;

    public OnSendListener sendListener;

    public FeedbackMessageAdapter(Context context, View parentView,
                                  int layoutResource, List<FeedbackMessage> feedbackMessages) {
        super(context, layoutResource, feedbackMessages);
        this.context = context;
        this.layoutResource = layoutResource;
        imageLoader = ImageLoader.getInstance();
        handler = new Handler();
        this.parentView = parentView;

        // Guests leave avatarUrl null, so getView starts no avatar download for them.
        if (!AccountManager.getInstance().isGuest()) {
            avatarUrl = AccountManager.getInstance().getAccount().getPic();
        }
        // An avatar file saved earlier is decoded once here, so rows can show it without any
        // network load.
        String filePath = CacheFileUtil.getImagePath(avatarUrl);
        if (!StringUtils3.isEmpty(filePath)) {
            File avatarFile = new File(filePath);
            if (avatarFile.exists()) {
                cachedBitmap = NBSBitmapFactoryInstrumentation.decodeFile(filePath);
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new row is inflated and its holder built only once; a recycled row brings its holder
        // back through the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutResource, null);
            holder = new ViewHolder();
            bindViewHolder(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Image bubbles are capped by a size derived from the display dimensions, and the cap is
        // recomputed on every bind.
        int maxWidth = (int) DimensionUtils.dpToPx(context, 
        		ScreenUtil.getDisplay(ScreenUtil.getWindowManager(context)).getWidth() - 180);
        int maxHeight = (int) DimensionUtils.dpToPx(context,
        		ScreenUtil.getDisplay(ScreenUtil.getWindowManager(context)).getHeight() - 160);
        holder.leftImage.setMaxSize(maxWidth, maxHeight);
        holder.rightImage.setMaxSize(maxWidth, maxHeight);

        final FeedbackMessage feedbackMsg = getItem(position);

        // Set time for the message
        holder.timeText.setVisibility(View.VISIBLE);
        // Only the first row whose text equals the feedback_hint string counts as a hint and hides
        // its time; the time is set VISIBLE first because the row may be recycled from a hint row.
        boolean isHint = position == 0 &&
                context.getString(R.string.feedback_hint).equals(feedbackMsg.getContent());
        if (isHint) {
            holder.timeText.setVisibility(View.GONE);
        }
        // Messages from the current year use the month-day-time pattern without a year; messages
        // from any other year get the year in front.
        if (new SimpleDateFormat("yyyy", Locale.getDefault()).format(new Date(System.currentTimeMillis())).
                equals(new SimpleDateFormat("yyyy", Locale.getDefault()).format(new Date(feedbackMsg.getTime())))) {
            holder.timeText.setText(new SimpleDateFormat("M月dd日 HH:mm",
                    Locale.getDefault()).format(new Date(feedbackMsg.getTime())));
        } else {
            holder.timeText.setText(new SimpleDateFormat("yyyy年M月dd日 HH:mm", Locale.getDefault()).
                    format(new Date(feedbackMsg.getTime())));
        }

        // Once cachedBitmap is set every row uses it. Until then each bind with a non-empty
        // avatarUrl starts its own download, and each completed download fills the shared cache
        // and writes the file that the constructor reads the next time the adapter is created.
        if (cachedBitmap != null) {
            holder.rightAvatar.setImageBitmap(cachedBitmap);
        } else {
            // Load user avatar
            if (!StringUtils3.isEmpty(avatarUrl)) {
                imageLoader.loadImage(avatarUrl, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage == null) {
                            return;
                        }
                        cachedBitmap = loadedImage;
                        holder.rightAvatar.setImageBitmap(loadedImage);
                        String filePath = CacheFileUtil.getImagePath(avatarUrl);
                        if (!StringUtils3.isEmpty(filePath)) {
                            savePng(loadedImage, new File(filePath));
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
            }
        }

        // Every right-side view is hidden first because the row may be recycled from a different
        // message; only the views that match this message are turned back on below.
        holder.rightTextLayout.setVisibility(View.GONE);
        holder.rightImageLayout.setVisibility(View.GONE);
        holder.rightTextLoading.setVisibility(View.GONE);
        holder.rightTextResend.setVisibility(View.GONE);
        holder.rightImage.setProgressBarVisibility(View.GONE);
        holder.rightImageLoading.setVisibility(View.GONE);
        holder.rightImageResend.setVisibility(View.GONE);

        // Message type 1 goes on the right (switcher child 1). Media type 1 is text and 0 is
        // image, as FeedbackMessageParser sets them from whether an image URL is present.
        if (feedbackMsg.getMessageType() == 1) {
            holder.contentSwitcher.setDisplayedChild(1);
            if (feedbackMsg.getMediaType() == 1) {
                holder.rightTextLayout.setVisibility(View.VISIBLE);
                holder.rightText.setText(feedbackMsg.getContent());
                holder.rightText.setOnClickListener(new MessageClickListener(feedbackMsg, convertView));
                // State 1 shows the spinner (sendMessage sets it while sending) and state 2 shows
                // the resend icon; any other state shows neither.
                if (feedbackMsg.getState() == 1) {
                    holder.rightTextLoading.setVisibility(View.VISIBLE);
                }
                if (feedbackMsg.getState() == 2) {
                    holder.rightTextResend.setVisibility(View.VISIBLE);
                }
                holder.rightTextResend.setOnClickListener(new MessageClickListener(feedbackMsg, convertView));
            }

            if (feedbackMsg.getMediaType() == 0) {
                holder.rightImageLayout.setVisibility(View.VISIBLE);
                loadImageInto(feedbackMsg, holder.rightImage.getImageView());
                holder.rightImage.setOnClickListener(new MessageClickListener(feedbackMsg, convertView));
                if (feedbackMsg.getState() == 1) {
                    holder.rightImageLoading.setVisibility(View.VISIBLE);
                }
                if (feedbackMsg.getState() == 2) {
                    holder.rightImageResend.setVisibility(View.VISIBLE);
                }
                holder.rightImageResend.setOnClickListener(new MessageClickListener(feedbackMsg, convertView));
            }
        }

        holder.leftTextLayout.setVisibility(View.GONE);
        holder.leftImageLayout.setVisibility(View.GONE);
        holder.leftTextLoading.setVisibility(View.GONE);
        holder.leftTextResend.setVisibility(View.GONE);
        holder.leftImage.setProgressBarVisibility(View.GONE);
        holder.leftImageLoading.setVisibility(View.GONE);
        holder.leftImageResend.setVisibility(View.GONE);

        // Type 2 goes on the left (switcher child 0). Left text and the left resend icons get no
        // click listener, so tapping them does nothing, while left images open the preview.
        if (feedbackMsg.getMessageType() == 2) {
            holder.contentSwitcher.setDisplayedChild(0);
            if (feedbackMsg.getMediaType() == 1) {
                holder.leftText.setText(feedbackMsg.getContent());
                holder.leftTextLayout.setVisibility(View.VISIBLE);
                if (feedbackMsg.getState() == 1) {
                    holder.leftTextLoading.setVisibility(View.VISIBLE);
                }
                if (feedbackMsg.getState() == 2) {
                    holder.leftTextResend.setVisibility(View.VISIBLE);
                }
            }

            if (feedbackMsg.getMediaType() == 0) {
                holder.leftImageLayout.setVisibility(View.VISIBLE);
                loadImageInto(feedbackMsg, holder.leftImage.getImageView());
                holder.leftImage.setOnClickListener(new MessageClickListener(feedbackMsg, convertView));
                if (feedbackMsg.getState() == 1) {
                    holder.leftImageLoading.setVisibility(View.VISIBLE);
                }
                if (feedbackMsg.getState() == 2) {
                    holder.leftImageResend.setVisibility(View.VISIBLE);
                }
            }
        }

        return convertView;
    }

    /**
     * Shrinks the preview image back toward the pivot of the tapped row while fading the backdrop;
     * the popup is dismissed only when the fade ends, so both animations play out on screen.
     * Nothing happens when no preview is showing.
     */
    public void dismissPreview() {
        Animation fadeOutAnim = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        if (popupWindow != null && popupWindow.isShowing()) {
            ScaleAnimation oohAnim =
                    new ScaleAnimation(
                            1.0f, 0.0f, 1.0f, 0.0f,
                            Animation.RELATIVE_TO_PARENT, 0.5f,
                            Animation.RELATIVE_TO_PARENT, pivotY);
            oohAnim.setDuration(300);
            oohAnim.setFillBefore(true);
            oohAnim.setFillAfter(true);
            previewImage.startAnimation(oohAnim);
            previewParent.startAnimation(fadeOutAnim);
            fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    popupWindow.dismiss();
                }
            });
        }
    }

    /**
     * Creates the folders when they are missing and returns the path as a string.
     */
    public final String getImageDirectory() {
        File dir = new File(AppDirectories.getExternalFilesDirectory(context).getDirectory(), IMAGE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.toString();
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    /**
     * Looks up every row view by ID and hides the four bubble layouts, so a fresh row shows
     * nothing until getView decides what to show; returns the holder that was passed in.
     */
    public final ViewHolder bindViewHolder(View parent, ViewHolder holder) {
        holder.timeText = (TextView) parent.findViewById(R.id.tvMsgTime);
        holder.contentSwitcher = (ViewSwitcher) parent.findViewById(R.id.vsMsgContent);

        holder.leftAvatar = (ImageView) parent.findViewById(R.id.ivLeftAvator);
        holder.leftTextLayout = (RelativeLayout) parent.findViewById(R.id.rlLeftTxtMsg);
        holder.leftTextLayout.setVisibility(View.GONE);
        holder.leftText = (TextView) parent.findViewById(R.id.tvLeftTxtMsg);
        holder.leftTextLoading = (ProgressBar) parent.findViewById(R.id.pbLeftTxtMsgLoading);
        holder.leftTextResend = (ImageView) parent.findViewById(R.id.ivLeftTxtMsgResend);
        holder.leftImageLayout = (RelativeLayout) parent.findViewById(R.id.rlLeftImgMsg);
        holder.leftImageLayout.setVisibility(View.GONE);
        holder.leftImage = (MsgImageView) parent.findViewById(R.id.mivLeftImgMsg);
        holder.leftImageLoading = (ProgressBar) parent.findViewById(R.id.pbLeftLoadingImgMsg);
        holder.leftImageResend = (ImageView) parent.findViewById(R.id.ivLeftImgMsgResend);

        holder.rightAvatar = (ImageView) parent.findViewById(R.id.ivRightAvator);
        holder.rightTextLayout = (RelativeLayout) parent.findViewById(R.id.rlRightTxtMsg);
        holder.rightTextLayout.setVisibility(View.GONE);
        holder.rightText = (TextView) parent.findViewById(R.id.tvRightTxtMsg);
        holder.rightTextLoading = (ProgressBar) parent.findViewById(R.id.pbRightTxtMsgLoading);
        holder.rightTextResend = (ImageView) parent.findViewById(R.id.ivRightTxtMsgResend);
        holder.rightImageLayout = (RelativeLayout) parent.findViewById(R.id.rlRightImgMsg);
        holder.rightImageLayout.setVisibility(View.GONE);
        holder.rightImage = (MsgImageView) parent.findViewById(R.id.mivRightImgMsg);
        holder.rightImageLoading = (ProgressBar) parent.findViewById(R.id.pbRightLoadingImgMsg);
        holder.rightImageResend = (ImageView) parent.findViewById(R.id.ivRightImgMsgResend);
        return holder;
    }

    /**
     * Picks the image file in this order: a path already stored on the message, then the message's
     * image name inside the image folder, then a file named after the absolute hash of the image
     * URL plus .png. An existing file is shown directly and its path stored on the message;
     * otherwise the URL is downloaded and saved, and the image appears only after a later rebind.
     */
    public final void loadImageInto(final FeedbackMessage feedbackMsg, ImageView imageView) {
        // Loads image
        String filePath = feedbackMsg.getImagePath();
        if (filePath == null) {
            String imageDir = getImageDirectory();
            File namedFile = null;
            // Blank names are skipped, and resolveImageFile returns null for a name that resolves
            // outside the folder, which falls through to the URL-based name.
            if (imageDir != null && feedbackMsg.getImageName() != null &&
                    !feedbackMsg.getImageName().trim().equals("")) {
                namedFile = resolveImageFile(imageDir, feedbackMsg.getImageName());
            }
            if (namedFile != null) {
                filePath = namedFile.toString();
            } else if (imageDir != null &&
                    feedbackMsg.getImageUrl() != null && !feedbackMsg.getImageUrl().trim().equals("")) {
                File imageFile = new File(imageDir, Math.abs(feedbackMsg.getImageUrl().hashCode()) + ".png");
                filePath = imageFile.toString();
            }
        }
        // With no stored path, no usable name and no URL, nothing is loaded.
        if (filePath == null) {
            return;
        }

        File imageFile = new File(filePath);
        if (imageFile.exists()) {
            feedbackMsg.setImagePath(filePath);
            imageLoader.displayImage(Uri.fromFile(new File(feedbackMsg.getImagePath())).
                    toString(), imageView);
        } else {
            // loadImage only fetches the bitmap and does not bind it to imageView; the picture
            // appears when the saved file is found on the next bind.
            imageLoader.loadImage(feedbackMsg.getImageUrl(), new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUrl, View iv, final Bitmap loadedImage) {
                    if (loadedImage == null) {
                        return;
                    }

                    // The target file is recomputed with the same name-then-hash rule as above, so
                    // the next bind looks for the file under the same name.
                    final File file;
                    String dir = getImageDirectory();
                    if (dir == null) {
                        return;
                    }
                    File namedFile = null;
                    if (feedbackMsg.getImageName() != null && !feedbackMsg.getImageName().trim().equals("")) {
                        namedFile = resolveImageFile(dir, feedbackMsg.getImageName());
                    }
                    if (namedFile != null) {
                        file = namedFile;
                    } else {
                        file = new File(dir, Math.abs(imageUrl.hashCode()) + ".png");
                    }

                    // The PNG is written off the main thread, and the result is posted back
                    // through handler, which belongs to the thread that built the adapter; the
                    // message update and notifyDataSetChanged therefore run there.
                    new Thread(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            final boolean saved = savePng(loadedImage, file);
                            handler.post(new Runnable() {
                                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                                @Override
                                public void run() {
                                    NBSRunnableInstrumentation.preRunMethod(this);
                                    // The path is set and the list refreshed only when savePng
                                    // succeeded.
                                    if (saved) {
                                        feedbackMsg.setImagePath(file.toString());
                                        // The refresh rebinds the rows, and this time
                                        // loadImageInto finds the file and displays it from disk.
                                        notifyDataSetChanged();
                                    }
                                    NBSRunnableInstrumentation.sufRunMethod(this);
                                }
                            });
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    }).start();
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }
    }

    /**
     * Opens a preview only when a local file exists. Unlike loadImageInto it never downloads, so
     * an image whose file has not been saved yet gives no preview.
     */
    public final void previewImageMessage(FeedbackMessage feedbackMsg, View itemView) {
        // previewing one image is not completed, ignores all others
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }

        // Try to resolve an already cached image file
        if (feedbackMsg.getImagePath() == null) {
            // No image available
            if (feedbackMsg.getImageUrl() == null && feedbackMsg.getImageName() == null) {
                return;
            }

            File imageFile = null;
            if (feedbackMsg.getImageName() != null && !feedbackMsg.getImageName().trim().equals("")) {
                imageFile = resolveImageFile(getImageDirectory(), feedbackMsg.getImageName());
            }
            if (imageFile == null && feedbackMsg.getImageUrl() != null && !feedbackMsg.getImageUrl().trim().equals("")) {
                imageFile = new File(getImageDirectory(),
                        Math.abs(feedbackMsg.getImageUrl().hashCode()) + ".png");
            }
            // The path is stored only when the file exists; a missing file leaves the path null,
            // and the method returns below.
            if (imageFile != null && imageFile.exists()) {
                feedbackMsg.setImagePath(imageFile.toString());
            }
        }
        final FeedbackMessage msg = feedbackMsg;
        if (msg.getImagePath() == null) {
            return;
        }
        showImagePreview(msg, itemView);
    }

    /**
     * The state is set to 1 and the list refreshed before the listener runs, so the row shows its
     * spinner in place of the resend icon at once; without a listener the message is left
     * unchanged.
     */
    public final void sendMessage(FeedbackMessage msg) {
        if (sendListener != null) {
            msg.setState(1);
            notifyDataSetChanged();
            sendListener.onSend(msg);
        }
    }

    public void setOnSendListener(OnSendListener listener) {
        sendListener = listener;
    }

    /**
     * Builds a new full-screen, non-focusable popup each time, records where the tapped row sits
     * to use as the zoom pivot, and starts the zoom-in only after the image has loaded from its
     * file.
     */
    public final void showImagePreview(FeedbackMessage feedbackMsg, View itemView) {
        View previewView = LayoutInflater.from(context).inflate(R.layout.pw_preview_image, null);
        previewImage = (ImageView) previewView.findViewById(R.id.ivImage);
        previewParent = previewView.findViewById(R.id.parent);
        popupWindow = new PopupWindow(previewView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.transparent)));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(com.gartetor.R.style.popup_window_img_msg_preview);

        int[] location = new int[2];
        itemView.getLocationOnScreen(location);
        // pivotY is the row's vertical centre as a fraction of screen height: a row at y = 600
        // with height 200 on a 2000-pixel screen gives 700 / 2000 = 0.35.
        int y = location[1] + itemView.getHeight() / 2;
        int screenHeight = ScreenUtil.getDisplay(ScreenUtil.getWindowManager(context)).getHeight();
        pivotY = ((float) y) / screenHeight;

        // onDown returns true so the detector receives the rest of the gesture; a single tap-up
        // dismisses the preview, and scrolls and flings are consumed without any action.
        gestureDetector = new GestureDetector(previewParent.getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent arg0) {
                dismissPreview();
                return false;
            }

            @Override
            public void onShowPress(MotionEvent arg0) {
            }

            @Override
            public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent arg0) {
            }

            @Override
            public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
                return true;
            }

            @Override
            public boolean onDown(MotionEvent arg0) {
                return true;
            }
        });
        // Every double-tap callback returns false, which leaves taps to onSingleTapUp.
        gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent arg0) {
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent arg0) {
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent arg0) {
                return false;
            }
        });
        previewParent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        popupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
        PopupManager.getInstance().register(popupWindow);

        imageLoader.displayImage(Uri.fromFile(
                new File(feedbackMsg.getImagePath())).toString(), previewImage, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View ivImage, Bitmap loadedImage) {
                // Scales up from zero around the same pivot that dismissPreview shrinks back to,
                // so the image appears to grow out of the tapped row.
                ScaleAnimation zoomInAnim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                        Animation.RELATIVE_TO_PARENT, 0.5f,
                        Animation.RELATIVE_TO_PARENT, pivotY);
                zoomInAnim.setFillBefore(true);
                zoomInAnim.setFillAfter(true);
                zoomInAnim.setDuration(300);
                ivImage.startAnimation(zoomInAnim);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    /**
     * Returns the file only when its canonical path lies strictly inside dir. With dir /d/images,
     * the name a.png gives /d/images/a.png and is returned, while ../a.png gives /d/a.png and
     * yields null, as does a name that resolves to dir itself. An IOException during
     * canonicalisation also yields null.
     */
    private static File resolveImageFile(String dir, String name) {
        File base = new File(dir);
        File file = new File(base, name);
        try {
            String basePath = base.getCanonicalPath();
            if (file.getCanonicalPath().startsWith(basePath + File.separator)) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes bm to file as JPEG and reports success; returns false for null arguments or any
     * exception, and the stream is closed again in finally.
     */
    public static boolean saveJpeg(Bitmap bm, File file) {
        if (bm == null || file == null) {
            return false;
        }

        boolean result = false;
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 80 matters only for JPEG. If compress or close throws, false is returned.
            bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
            out.close();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            CloseUtil.close(out);
        }
        return result;
    }

    /**
     * Works like saveJpeg but writes PNG, for which the quality argument is ignored. Returns false
     * for null arguments or any exception; loadImageInto uses the result to decide whether to
     * store the path.
     */
    public static boolean savePng(Bitmap bm, File file) {
        if (bm == null || file == null) {
            return false;
        }

        boolean result = false;
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.PNG, 80, out);
            out.flush();
            out.close();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            CloseUtil.close(out);
        }
        return result;
    }
}
