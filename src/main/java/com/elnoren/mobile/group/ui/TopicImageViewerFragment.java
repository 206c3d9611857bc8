/*
 * Shows one image of a paged viewer and offers actions on it. onCreateView runs findViews,
 * initArguments, initScreen and initListeners in that order. initArguments picks a source: a cloud
 * object, a URL pair or a local path. loadOriginalImage then chooses a local file, a cached
 * original, a Glide download or, in the two chat modes, a direct HTTP download, and each of these
 * ends in showImageWithPreview, which records currentImagePath. The menu, editor, forward,
 * gallery, cloud and QR actions all read that path. While the screen-cast status is 1, pan and
 * zoom gestures go through ScaleCheckHandler with a short delay and are reported to the host
 * activity and to a server call.
 */
package com.elnoren.mobile.group.ui;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.os.LifecycleAwareHandler;
import com.elnoren.android.scan.ScanHelper;
import com.elnoren.android.scan.ScanResult;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.android.widget.CxToast;
import com.elnoren.bookshelf.BookshelfActivity;
import com.elnoren.core.ChildFragment;
import com.elnoren.core.ContextHelper;
import com.elnoren.core.util.PopupManager;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.imageeditlibrary.EditorParams;
import com.elnoren.mobile.common.view.BottomItem;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.dalnetia.DalneTiaFolderPicker;
import com.elnoren.mobile.dalnetia.DalneTiaSaver;
import com.elnoren.mobile.dalnetia.CloudObject;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.IllegalParams;
import com.elnoren.mobile.dalnetia.upload.CloudUploadManager;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.forward.ForwardActivity;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.MediaBridge;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.main.QrCodeScanHandler;
import com.elnoren.mobile.main.branch.ShareSettingsManager;
import com.elnoren.mobile.note.AttachmentShareHelper;
import com.elnoren.mobile.ocr.OcrCropImageActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceActions;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.gartetor.common.PreviewConfig;
import com.gartetor.glide.ProgressInterceptor;
import com.elnoren.mobile.util.ProgressListener;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.util.DocumentNameUtils;
import com.gartetor.util.FileUtils;
import com.gartetor.util.ImageFileUtil;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

import app.storage.ClipboardHelper;
import cloud.belrafen.api.CloudFileApi;
import network.ResponseConverter;
import app.format.ColorInterpolator;
import app.format.NotchUtil;
import app.bitmap.BitmapUtils;
import app.circle.GroupApi;
import app.http.NetworkClient;
import bitmap.ImageNameGenerator;
import app.image.ImageUtils;
import resource.cache.CacheFileUtil;
import app.imageeditor.ImageEditCallback;
import app.imageeditor.ImageEditorLauncher;
import app.media.MediaStoreUtils;
import modules.ModuleRegistry;
import permission.PermissionRequester;
import permission.PermissionResult;
import ui.bottomoptions.GridOptionsPopup;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import app.solvitor.IllegalParamsUploader;
import app.file.AppDirectories;
import task.BackgroundTaskHandle;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;
import app.util4.CommonUtils2;
import app.util4.HashUtil;
import app.util4.ImageUrlUtils;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * A fragment that implements BackPressHandler so that an open upload panel takes the first back
 * press, and OnPreDrawListener for the fade-to-black background animation. Most fields are public
 * and are written from several callbacks; background workers hand their results back through
 * mainHandler.
 */
@NBSInstrumented
public class TopicImageViewerFragment extends BaseFragment implements BackPressHandler, ViewTreeObserver.OnPreDrawListener {

    /**
     * Argument keys read in initArguments. The total count and the offset drive the "n/total"
     * indicator, and the image item supplies the URLs, the local path and the config.
     */
    public static final String KEY_TOTAL_COUNT = "totalCount";
    public static final String KEY_OFFSET = "offset";
    public static final String KEY_IMAGE_ITEM = "imageItem";

    /**
     * Argument key with a default of false. While it is false, thumbnail loads do not fetch the
     * original's size.
     */
    public static final String KEY_CAN_CHECK_ORI_IMG = "canCheckOriImg";//是否可以查看原图
    /**
     * Argument key. When the bundle exists but lacks this key, getBoolean returns false and the
     * tap-to-close listeners are not installed. When there is no bundle at all, taps do close the
     * page.
     */
    public static final String KEY_CAN_CLICK_CLOSE = "canClickClose";
    /**
     * Argument key that defaults to true and is passed to buildThumbnailUrl.
     */
    public static final String KEY_WEBP = "webp"; //是否使用webp

    public static Executor EXECUTOR = ThreadPools.getExecutor();

    /**
     * Gates the original-size lookup after a thumbnail load. initImageUrls clears it when the
     * original is small enough to be shown directly.
     */
    public boolean canCheckOriImgFlag = false;
    /**
     * Byte size of the original last found by showOriginalSize. downloadOriginal uses it as the
     * total for progress when the response gives no content length.
     */
    public long originalSize = 0L;
    /**
     * Cached QR detection for the menu: -1 means not scanned yet, 0 means no code, 1 means a code
     * was found. Once it is 0 or 1, showImageMenu reuses it instead of decoding the image again.
     */
    public int qrResult = -1;//是否是二维码  0  1  -1

    public View rootView;
    public View editLayout;
    public View saveLayout;
    public View shareLayout;
    public View moreLayout;
    public View deleteLayout;
    public ImageView editImage;
    public ImageView shareImage;
    public ImageView saveImage;
    public ImageView moreImage;
    public TextView reviewText;

    public int position;
    public int totalCount;

    /**
     * Holds MODE_PORTRAIT (1), or 0 for landscape. updateOrientationMode and
     * onConfigurationChanged set it, and computeScales reads it to choose its fitting rules.
     */
    public int orientationMode = MODE_PORTRAIT;

    public View bottomBar;
    public TextView checkOriginalText;
    public ImageView cancelImage;
    public View checkOriginalLayout;
    public View errorLayout;

    public TextView errorText;
    public TextView retryText;
    public TextView noImageErrorText;
    public View errorView;
    public TextView indicatorText;
    public SubsamplingScaleImageView imageView;
    public GifImageView gifView;
    public ProgressBar loadingBar;
    public TopicImage topicImage;

    public View uploadView;
    public ProgressBar uploadProgressBar;
    public TextView closeUploadButton;
    public TextView uploadProgressText;
    public View uploadingLayout;
    public View uploadSuccessLayout;
    public View uploadFailLayout;
    public TextView retryUploadText;

    /**
     * May be an http URL or a local path. showImageWithPreview only uses it as a preview when it
     * names an existing file.
     */
    public String thumbnailUrl;//缩略图
    public String originalUrl; //原图
    /**
     * Per-image switches for edit, delete, download, replace, review and menu options. After
     * initArguments it is never null, because each branch there assigns either a new PreviewConfig
     * or a config already checked as non-null.
     */
    public PreviewConfig previewConfig;
    /**
     * Path of an on-device copy. When that file exists, showLocalImage displays it and no download
     * starts.
     */
    public String localPath;
    /**
     * Built in initScreen. Only the touch listener that initListeners installs in cast mode feeds
     * it events.
     */
    public GestureDetector gestureDetector;//双击检测

    public SmartTouchLayout touchLayout;
    public QrCodeScanHandler scanPresenter;
    public int screenHeight;
    public int menuFlag;

    /**
     * The latest options popup, kept so that onDestroy can dismiss it.
     */
    public GridOptionsPopup imageMenu;

    /**
     * Low-resolution preview shown while the full image decodes. It is set from a local thumbnail
     * file and is reused by later showImageWithPreview calls that pass no preview.
     */
    public ImageSource previewSource;
    /**
     * The {initial, minimum, maximum} scales from the last computeScales call. It is null until an
     * image is shown, and resetImage does nothing while it is null.
     */
    public float[] fitScales = null;
    /**
     * EXIF rotation in degrees of the last shown file; resetImage applies it again.
     */
    public int rotation = 0;
    /**
     * The only orientations handed to the image view. Rotation results are checked against this
     * list before they are applied.
     */
    public static final List<Integer> ROTATION_VALUES = Arrays.asList(0, 90, 180, 270);

    /**
     * Created once per fragment. It receives the message that scheduleScaleCheck queues with a
     * delay.
     */
    public ScaleCheckHandler scaleHandler = new ScaleCheckHandler();

    /**
     * Non-cancellable "recognizing" dialog for the QR menu action; the delayed result runnable
     * dismisses it.
     */
    public ProgressDialog progressDialog;

    public boolean useWebp; //使用WebP
    public Activity hostActivity;
    public String extraJson;
    public String extraText;
    /**
     * True while a syncCenter request is in flight. Further syncCenter calls return early until
     * the request ends.
     */
    public boolean isLocating = false;
    public ChildFragment.OnStartFragmentInChildListener childCallback;

    /**
     * Directory named image_preview, taken from the media bridge storage once per fragment
     * instance during construction.
     */
    public final File cacheDir = ModuleRegistry.get(MediaBridge.class)
            .storage()
            .getDir("image_preview");

    /**
     * Request codes for activities started here. onActivityResult handles
     * REQUEST_IMAGE_EDIT_FORWARD and REQUEST_OCR, as well as the literal 993.
     */
    public static final int REQUEST_EDIT_IMAGE = 16538;
    public static final int REQUEST_IMAGE_EDIT_FORWARD = 16539;
    public static final int REQUEST_IMAGE_ACTION = 16540;
    public static final int REQUEST_OCR = 16541;
    public String logFileName = "imagePreview.log";

    /**
     * The menu's background QR scan. Starting a new scan cancels the previous one if it is still
     * pending.
     */
    public BackgroundTaskHandle scanTask;
    /**
     * Output of the last editor session. Cloud upload and the DalneTia save use it instead of
     * currentImagePath when it is set.
     */
    public String editedImagePath;
    /**
     * Editor activity that is waiting for a follow-up (a folder pick or a forward) before it is
     * finished. It is cleared after either outcome.
     */
    public AppCompatActivity pendingActivity;
    public static final int MODE_PORTRAIT = 1;
    /**
     * Allows one automatic retry per load chain: the first failure clears it and retries, and the
     * second failure shows an error. The retry buttons set it again.
     */
    public boolean allowRetry = true;

    public OnImageEditedListener editListener;
    public static final int MAX_RETRY_COUNT = 3;

    //相关网络请求取消
    public Target<File> glideTarget;

    /**
     * computeScales subtracts its top from the screen height. In a freshly constructed Rect that
     * top is 0.
     */
    public Rect visibleRect = new Rect();
    /**
     * The file currently displayed. It is set at the start of showImageWithPreview and read by
     * every action.
     */
    public String currentImagePath;
    /**
     * Centre captured when the image finished loading. syncCenter measures the pan from it, and
     * resetImage copies it back into currentCenter.
     */
    public PointF initialCenter;
    public PointF currentCenter;
    /**
     * Updated on every scale change so that rotateImage can reapply the zoom after changing the
     * orientation.
     */
    public float currentScale = 1.0F;
    /**
     * Main-thread handler tied to this fragment's lifecycle. The download and scan workers post
     * their results through it.
     */
    public Handler mainHandler = new LifecycleAwareHandler(this);

    /**
     * One listener is shared by every clickable view and dispatches by identity. The final branch
     * covers the image, error and GIF views, which only get this listener when tap-to-close is
     * allowed.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == checkOriginalText) {
                // The original's cache path is derived from the thumbnail URL both here and in the
                // cancel branch, so a cancel deletes the same file the download would fill.
                String oriPath = CacheFileUtil.getOriginalImagePath(thumbnailUrl);
                downloadOriginal(oriPath, originalSize);
            } else if (v == cancelImage) {
                if (Glide.with(hostActivity) != null) {
                    // Clearing the stored target stops the original download, and removing the
                    // listener stops percentage updates. The partly written file is then deleted
                    // and the button gets its size label back.
                    Glide.with(hostActivity).clear(glideTarget);
                    ProgressInterceptor.removeListener(originalUrl);
                    String oriPath = CacheFileUtil.getOriginalImagePath(thumbnailUrl);
                    if (!StringUtils3.isEmpty(oriPath)) {
                        File file = new File(oriPath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    cancelImage.setVisibility(View.GONE);
                    checkOriginalText.setEnabled(true);
                    showOriginalSize();
                }
            } else if (v == closeUploadButton) {
                // Cancels the upload before hiding the panel, in the same order as onBackPressed.
                cancelUploadTask();
                uploadView.setVisibility(View.GONE);
            } else if (v == retryUploadText) {
                uploadToCloud();
            } else if (v != imageView && v != errorView && v != gifView) {
                if (v == reviewText) {
                    openImageEditor();
                } else if (v == editImage) {
                    openImageEditor();
                } else if (v == moreLayout) {
                    showImageMenu();
                } else if (v == shareLayout) {
                    forwardImage();
                } else if (v == saveLayout) {
                    requestSaveToGallery();
                } else if (v == deleteLayout) {
                    onDeleteClicked();
                }
            } else {
                //单击关闭页面
                scaleHandler.setCanSend(false);
                // A single tap closes the page. Scale reports were switched off just before, so a
                // check still queued does not report after the page leaves.
                close();
            }
        }
    };

    /**
     * A long press on the image or the GIF opens the options menu. Returning true consumes the
     * event so it is not also handled as a click.
     */
    public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            showImageMenu();
            return true;
        }
    };

    /**
     * Callbacks from the zoomable view. Only readiness, the loaded centre and preview failure
     * change state here.
     */
    public SubsamplingScaleImageView.OnImageEventListener imageEventListener = new SubsamplingScaleImageView.OnImageEventListener() {
        @Override
        public void onImageLoadError(Exception e) {
        }

        @Override
        public void onImageLoaded() {
            // Both centres start equal, so syncCenter sees an offset of zero until the user pans.
            initialCenter = imageView.getCenter();
            currentCenter = imageView.getCenter();
        }

        @Override
        public void onPreviewLoadError(Exception e) {
            // Only the spinner is hidden when the preview fails; the full image may still load.
            loadingBar.setVisibility(View.GONE);
        }

        @Override
        public void onPreviewReleased() {
        }

        @Override
        public void onReady() {
            // onReady fires once the base layer can be drawn. In the two chat modes the spinner is
            // not touched here; the download callbacks hide it.
            errorLayout.setVisibility(View.GONE);
            if (viewMode() != CommonConstants.MODE_CHAT_SEND && viewMode() != CommonConstants.MODE_CHAT_VIEW) {
                loadingBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onTileLoadError(Exception e) {
        }
    };

    /**
     * Every pan or zoom change schedules the delayed scale check again; zoom changes also record
     * the new scale for rotateImage.
     */
    public SubsamplingScaleImageView.OnStateChangedListener stateChangedListener = new SubsamplingScaleImageView.OnStateChangedListener() {
        @Override
        public void onCenterChanged(PointF newCenter, int origin) {
            scheduleScaleCheck();
        }

        @Override
        public void onScaleChanged(float newScale, int origin) {
            currentScale = newScale;
            scheduleScaleCheck();
        }
    };

    /**
     * Mode read from the arguments. MODE_CHAT_SEND and MODE_CHAT_VIEW send downloads through
     * loadImageWithChat and start the original download along with the thumbnail.
     */
    public int viewMode;

    private int viewMode() {
        return viewMode;
    }

    /**
     * replaceImage calls it with the edited file and this page's position, and only when the
     * config's showOpt is 1.
     */
    public interface OnImageEditedListener {
        void onImageEdited(String newFilePath, int position);
    }

    public interface OnActionListener {
        void onAction();
    }

    /**
     * Copies the file into the media store under the name taken from the image URL. The success
     * toast only follows a save that did not throw; a failure is printed and no toast appears.
     */
    public final void saveImageToGallery(String imageFilePath) {
        try {
            MediaStoreUtils.saveImageFile(getContext(), new File(imageFilePath), getImageFileName());
            CxToast.makeMessage(getActivity(), getString(R.string.preview_image_save)).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Permission granted saves currentImagePath. Both kinds of denial show the same toast and call
     * this fragment's onBackPressed, which only acts while the upload panel is visible.
     */
    private void onPermissionResult(PermissionResult permission) throws Exception {
        if (permission.granted) {
            saveImageToGallery(currentImagePath);
        } else if (permission.shouldShowRationale) {
            CxToast.makeText(getContext(), R.string.public_permission_external_storage_failed).show();
            onBackPressed();
        } else {
            CxToast.makeText(getContext(), R.string.public_permission_external_storage_failed).show();
            onBackPressed();
        }
    }

    /**
     * onCreateView reads the arguments, so they are set here before the fragment is attached.
     */
    public static TopicImageViewerFragment newInstance(Bundle extras) {
        TopicImageViewerFragment fragment = new TopicImageViewerFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    public void loadOriginalImage() {
        if (showLocalImage()) return;
        LogFacade.createWriter().log("originalImgUrl----" + originalUrl);
        loadingBar.setVisibility(View.VISIBLE);
        String oriPath = CacheFileUtil.getOriginalImagePath(originalUrl);
        File oriFile = new File(oriPath);

        //使用预览图替换原图地址位置
        String previewPath = getLocalFilePath(originalUrl);
        if (!StringUtils3.isBlank(previewPath) && new File(previewPath).exists()) {
            showImage(new File(previewPath));
            startEditIfNeeded();
        } else if (oriFile.exists()) {
            LogFacade.createWriter().log("oriFile----" + oriFile.getAbsolutePath());
            // The thumbnail is offered as a preview; showImageWithPreview ignores it unless it is
            // an existing file.
            if (!StringUtils3.isBlank(thumbnailUrl)) {
                showImageWithPreview(oriFile, new File(thumbnailUrl));
            } else {
                showImage(oriFile);
            }
            startEditIfNeeded();
        } else {
            if (previewConfig.getJustShowOriginImg() == 1) {
                //直接加载原图
                showOrLoadOriginal(oriPath, oriFile);
                return;
            }
            // For an http thumbnail URL this File is not a file, so previewSource is only set for
            // local thumbnails.
            File thumbnail = new File(thumbnailUrl);
            if (thumbnail.isFile()) {
                previewSource = ImageSource.uri(Uri.fromFile(thumbnail));
            }
            loadImage(thumbnailUrl);
            // In the chat modes the original download starts right after the thumbnail instead of
            // waiting for the user.
            if (viewMode == CommonConstants.MODE_CHAT_SEND || viewMode == CommonConstants.MODE_CHAT_VIEW) {
                showOrLoadOriginal(oriPath, oriFile);
            }
        }
    }

    public final void cancelUploadTask() {
        CloudUploadManager.getInstance().cancelUpload();
    }

    /**
     * Saves the edited image if there is one and the shown image otherwise, through a copy in the
     * temp cache. The saver's message is toasted whatever its code. Nothing happens when the
     * chosen path names no existing file.
     */
    public final void saveToDalneTia(DalneTiaFile1 file, DalneTiaFile1 rootFile) {
        String path = currentImagePath;
        if (!StringUtils3.isBlank(editedImagePath)) {
            path = editedImagePath;
        }
        if (!StringUtils3.isEmpty(path)) {
            File f = new File(path);
            if (f.exists()) {
                f = copyToTemp(f);
                if (f != null) {
                    DalneTiaSaver.getInstance(getActivity()).resolveUriAndSave(getActivity(), Uri.fromFile(f), file,
                            rootFile, new DalneTiaSaver.SaveCallback() {
                                @Override
                                public void onResult(int code, String msg) {
                                    CxToast.makeMessage(getActivity(), msg).show();
                                }
                            });
                }
            }
        }
    }

    /**
     * Decides whether the menu gets the QR item. The shown file is decoded and scanned off the
     * main thread, and the first code's content is the result. The callback caches 1 or 0 in
     * qrResult and opens the menu. An error opens the menu without the QR item and leaves qrResult
     * at -1, so the next long press scans again.
     */
    public final void scanQrCodeForMenu() {
        if (scanTask != null && !scanTask.isCanceled()) {
            scanTask.cancel();
        }
        // The application context is taken here so the worker does not use the activity context.
        if (getContext() == null) return;
        Context appContext = getContext().getApplicationContext();
        if (appContext == null) return;
        scanTask = JobFactory.createBatchJob()
                .submit(new BackgroundWork<String>() {
                    @Override
                    public String doInBackground() {
                        String result = null;
                        File f = new File(currentImagePath);
                        if (f.exists()) {
                            Bitmap bitmap = ImageUtils.decodeSampledUri(appContext, Uri.fromFile(f), null, 48000000);
                            if (bitmap != null) {
                                ScanResult scanResult = ScanHelper.scanBitmap(bitmap);
                                // Only the first detected code is used; a null scan result means
                                // no code.
                                result = scanResult == null ? null : scanResult.scans[0].content;
                            }
                        }
                        return result;
                    }
                });
        scanTask.enqueue(new TaskCallback<String>() {
            @Override
            public void onComplete(String result) {
                // The scan can finish after the fragment is detached. In that case nothing is
                // shown and qrResult stays at -1.
                if (!isAdded()) {
                    return;
                }
                qrResult = TextUtils.isEmpty(result) ? 0 : 1;
                showMenu(qrResult);
            }

            @Override
            public void onError(Throwable pThrowable) {
                showMenu(0);
            }
        });
    }

    public final boolean canSaveImage() {
        return ShareSettingsManager.getInstance().isShareEnabled(getContext());
    }

    /**
     * One-shot: the flag is cleared before the editor opens, so later loads (a thumbnail followed
     * by the original) do not open it again.
     */
    public final void startEditIfNeeded() {
        if (previewConfig.getImmediatelyEdit() == 1) {
            //图片生效后，启动编辑
            previewConfig.setImmediatelyEdit(0);
            openImageEditor();
        }
    }

    /**
     * Explicit menu action. It shows a non-cancellable dialog, registers it with PopupManager, and
     * decodes and scans on a plain thread. A non-empty result goes to the scan handler; otherwise
     * an alert says nothing was found.
     */
    public final void scanQrCode(final String picturePath) {
        progressDialog = new ProgressDialog(hostActivity, R.style.ScanProgressDialog);
        progressDialog.setMessage("正在识别...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        PopupManager.getInstance().add(progressDialog);

        final Context appContext = getContext().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                File f = new File(picturePath);
                if (f.exists()) {
                    Bitmap bitmap = ImageUtils.decodeSampledUri(appContext, Uri.fromFile(f), null, 48000000);
                    if (bitmap != null) {
                        ScanResult scanResult = ScanHelper.scanBitmap(bitmap);
                        result = scanResult == null ? null : scanResult.scans[0].content;
                    }
                }
                final String finalResult = result;
                // The 1000 ms delay starts after the scan has finished, so the dialog stays up for
                // the scan time plus one second.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (finalResult != null && finalResult.length() != 0) {
                            //处理结果
                            handleScanResult(finalResult);
                        } else {
                            new AlertDialog.Builder(requireContext())
                                    .setMessage(R.string.tips_not_scanned)
                                    .setCancelable(false)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    })
                                    .show();
                        }
                    }
                }, 1000);
            }
        }).start();
    }

    /**
     * True only for originals that start with http, ignoring case, and contain the literal marker
     * below, which is matched case-sensitively. This decides whether the check-original row may be
     * shown.
     */
    public final boolean isOriginalAvailable() {
        if (CommonUtils2.isNotEmpty(originalUrl)) {
            if (originalUrl.toLowerCase().startsWith("http")) {
                return originalUrl.contains("star3");
            }
        }
        return false;
    }

    /**
     * Only acts while the cast status is 1. It drops any pending check and queues a new one 200 ms
     * later, so a burst of pan events ending at time t produces one check at t+200 ms.
     */
    public final void scheduleScaleCheck() {
        if (ClassCastScreenManager.getInstance().status != 1)
            return;
        //更新图片中心点
        scaleHandler.removeMessages(1);
        scaleHandler.sendEmptyMessageDelayed(1, 200);
    }

    /**
     * Asks for storage write permission on every call. The result goes to onPermissionResult,
     * which saves only when the permission is granted.
     */
    public final void requestSaveToGallery() {
        new PermissionRequester(this)
                .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(permission -> onPermissionResult(permission));
    }

    @SuppressLint("CheckResult")
    public final void loadImage(final String imageUrl) {
        errorLayout.setVisibility(View.GONE);
        int localFlag = 0;//判断图片是否本地存在
        String loadLoc;
        if (imageUrl.startsWith("/") || imageUrl.startsWith("file")) {
            loadLoc = imageUrl;
        } else {
            loadLoc = getLocalFilePath(imageUrl);
            if (StringUtils3.isBlank(loadLoc)) {
                //判断本地有无原图之前进行过加载并缓存的原图
                loadLoc = CacheFileUtil.getOriginalImagePath(imageUrl);
                File oriTemp = new File(loadLoc);
                if (oriTemp.exists()) {
                    localFlag = 1;
                } else if (viewMode != CommonConstants.MODE_CHAT_SEND && viewMode != CommonConstants.MODE_CHAT_VIEW) {
                    loadLoc = CacheFileUtil.getImagePath(imageUrl);
                }
            }
        }

        // A missing file passes the chosen path on as the place to copy the download to.
        if (StringUtils3.isEmpty(loadLoc) || !new File(loadLoc).exists()) {
            loadImageWithGlide(loadLoc, imageUrl);
        } else {
            showImage(new File(loadLoc));
            startEditIfNeeded();
            // localFlag 1 means the shown file already is the original, so the size button is only
            // refreshed when a thumbnail is shown.
            if (canCheckOriImgFlag && 0 == localFlag) {
                showOriginalSize();
            }
        }
    }

    /**
     * Opens the folder picker. A pick saves the image and finishes the waiting editor activity if
     * there is one; a cancel only forgets that activity.
     */
    public final void pickCloudFolder() {
        DalneTiaFolderPicker.pickFolder(getContext(), new DalneTiaFolderPicker.FolderPickListener() {
            @Override
            public void onFolderPicked(DalneTiaFile1 file, DalneTiaFile1 rootFile) {
                saveToDalneTia(file, rootFile);
                if (pendingActivity != null) {
                    pendingActivity.finish();
                    pendingActivity = null;
                }
            }

            @Override
            public void onCancel() {
                pendingActivity = null;
            }
        });
    }

    /**
     * With no preview passed, showImageWithPreview falls back to any stored previewSource.
     */
    public final void showImage(final File file) {
        showImageWithPreview(file, null);
    }

    /**
     * Returns {initial, minimum, maximum} scales for the image, measured against the screen width
     * and the screen height below visibleRect.top. It reads the bounds in bitmapOptions and, as a
     * side effect, switches inJustDecodeBounds off on that same object. A width or height of zero
     * gives {1, 1, 1}.
     */
    public final float[] computeScales(BitmapFactory.Options bitmapOptions, int rotationDegrees) {
        int screenWidth = ScreenUtil.getScreenSize(getActivity()).getWidth();
        int visibleRectHeight = ScreenUtil.getScreenSize(getActivity()).getHeight() - visibleRect.top;
        int w = bitmapOptions.outWidth;
        int h = bitmapOptions.outHeight;

        // After this swap, w is the image's vertical extent on screen and h its horizontal one.
        // Orientations in (0, 90] or (180, 270] turn the image sideways, so the raw sizes already
        // match, while 0 and 180 are swapped. For example, a 1000x3000 photo at 0 degrees gives
        // w=3000 and h=1000.
        if ((rotationDegrees <= 0 || rotationDegrees > 90) && (rotationDegrees <= 180 || rotationDegrees > 270)) {
            int temp = h;
            h = w;
            w = temp;
        }
        bitmapOptions.inJustDecodeBounds = false;
        if (w != 0 && h != 0) {
            float initScale;
            float minScale;
            float maxScale;
            // Portrait example with a 1080x2340 screen, top 0, w=3000 and h=1000:
            // initScale=1080/1000=1.08, minScale=min(2340/3000=0.78, 1.08)=0.78,
            // maxScale=max(3*0.78=2.34, 2*1.08=2.16)=2.34. An image taller than the visible area
            // starts fitted to width but can be zoomed out to its full height.
            if (w >= visibleRectHeight) {
                if (orientationMode == MODE_PORTRAIT) {
                    initScale = (float) screenWidth / h;
                    minScale = Math.min((float) visibleRectHeight / w, initScale);
                    maxScale = Math.max(3 * minScale, 2 * initScale);
                } else {
                    minScale = (float) visibleRectHeight / w;
                    maxScale = Math.max(3 * minScale, (float) screenWidth / h);
                    initScale = minScale;
                }
            } else {
                if (orientationMode == MODE_PORTRAIT) {
                    initScale = (float) screenWidth / h;
                    minScale = Math.min((float) visibleRectHeight / w, initScale);
                } else {
                    // In landscape the smaller of the fit-height and fit-width scales is used, so
                    // the whole image starts visible. For example, fit-height 0.5 and fit-width
                    // 1.2 give initScale 0.5, minScale 0.5 and maxScale 1.5.
                    float fitHeightScale = (float) visibleRectHeight / w;
                    initScale = (float) screenWidth / h;
                    if (!(fitHeightScale > initScale)) {
                        initScale = fitHeightScale;
                    }
                    minScale = Math.min(fitHeightScale, initScale);
                }
                // A short image may be zoomed to three times its minimum scale.
                maxScale = minScale * 3;
            }
            return new float[]{initScale, minScale, maxScale};
        }
        return new float[]{1, 1, 1};
    }

    /**
     * Every load path ends in this display step. It returns silently when the fragment is detached
     * or the file is missing. Otherwise it records the path, the EXIF rotation and the fitted
     * scales. GIFs then go to the GIF view and all other images to the zoomable view at the
     * initial scale. Exceptions are only logged.
     */
    public final void showImageWithPreview(final File file, File loadImg) {
        if (!isAdded()) return;
        if (file == null || !file.exists()) {
            return;
        }
        try {
            // Recorded before decoding, so the actions refer to this file even if display fails
            // below.
            currentImagePath = file.getAbsolutePath();
            int degrees = BitmapUtils.readExifRotation(file.getAbsolutePath());
            rotation = degrees;
            BitmapFactory.Options options = decodeBounds(file);
            float[] scales = computeScales(options, degrees);
            fitScales = scales;
            if (ImageFileUtil.isGif(file)) {
                gifView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                loadingBar.setVisibility(View.GONE);
                gifView.setImageURI(Uri.fromFile(file));
            } else {
                gifView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                // SCALE_TYPE_CUSTOM makes the view use the computed minimum instead of its own
                // fit.
                imageView.setMinScale(scales[1]);
                imageView.setMaxScale(scales[2]);
                loadingBar.setVisibility(View.GONE);
                imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CUSTOM);
                LogFacade.createWriter().log("setImageFile----" + file.getAbsolutePath());
                // Tiling is disabled, so the whole image is decoded at once instead of in tiles.
                ImageSource source = ImageSource.uri(Uri.fromFile(file)).tilingDisabled();
                // The library only accepts a preview when the main source has its dimensions set.
                // They are filled in here, swapped for 90 and 270 degrees to match the shape on
                // screen.
                if (loadImg != null && loadImg.exists()) {
                    previewSource = ImageSource.uri(Uri.fromFile(loadImg));
                    if (degrees == 90 || degrees == 270) {
                        source.dimensions(options.outHeight, options.outWidth);
                    } else {
                        source.dimensions(options.outWidth, options.outHeight);
                    }
                    // With a preview, the state's orientation is -1, the library's
                    // ORIENTATION_USE_EXIF. Without one, the EXIF degrees read above are passed
                    // directly.
                    imageView.setImage(source, previewSource, new ImageViewState(scales[0],
                            new PointF(0, 0), -1));
                } else if (previewSource != null) {
                    if (degrees == 90 || degrees == 270) {
                        source.dimensions(options.outHeight, options.outWidth);
                    } else {
                        source.dimensions(options.outWidth, options.outHeight);
                    }
                    imageView.setImage(source, previewSource, new ImageViewState(scales[0],
                            new PointF(0, 0), -1));
                } else {
                    imageView.setImage(source, new ImageViewState(scales[0],
                            new PointF(0, 0), degrees));
                }
                // A double tap zooms in and moves the tapped point to the centre without
                // animation.
                imageView.setDoubleTapZoomStyle(SubsamplingScaleImageView.ZOOM_FOCUS_CENTER_IMMEDIATE);
            }
        } catch (Exception e) {
            LogFacade.createWriter().log("setImageFileException----" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Puts HTML on the clipboard with a plain-text fallback; a null text becomes an empty string.
     */
    public final void copyHtmlToClipboard(Context c, String html, String text) {
        ClipboardHelper.create(c).setPrimaryClip(ClipData.newHtmlText("HTML Text", text == null ? "" : text, html));
    }

    public void setOnEditImageListener(OnImageEditedListener listener) {
        editListener = listener;
    }

    public final BottomItem createEditorMenuItem(String title, int icon) {
        BottomItem bottomItem = new BottomItem();
        bottomItem.setTitle(title);
        bottomItem.setIcon(icon);
        return bottomItem;
    }

    /**
     * Forwards a temp copy of the shown file, not the file itself, with
     * REQUEST_IMAGE_EDIT_FORWARD. If there is no readable current file, a not-found toast is
     * shown.
     */
    public final void forwardImage() {
        if (!TextUtils.isEmpty(currentImagePath) && new File(currentImagePath).isFile()) {
            File src = new File(currentImagePath);
            if (src.exists()) {
                forwardPicture(copyToTemp(src).getAbsolutePath(), null, REQUEST_IMAGE_EDIT_FORWARD);
            }
        } else {
            CxToast.makeText(hostActivity, R.string.image_note_found).show();
        }
    }

    /**
     * Fills the check-original label with the original's size. When the config asks for it, an
     * HTTP HEAD request reads Content-Length off the main thread while the label is first reset to
     * the bare title. Otherwise the size comes from the URL's _fileSize parameter. The row is
     * hidden when the size is unknown or, on the HEAD path, 204800 bytes or less.
     */
    public final void showOriginalSize() {
        if (!isAdded()) return;
        if (previewConfig.getGetOriginSize() == 1) {
            //需要原图大小，走接口
            JobFactory.createBatchJob()
                    .submit(new BackgroundWork<Long>() {
                        @Override
                        public Long doInBackground() {
                            long size = 0L;
                            // HEAD fetches only the headers. A missing header parses as 0, which
                            // hides the row below, and an exception also leaves the size at 0.
                            try (Response response = NetworkClient.newHttpRequest(originalUrl).head().build().execute()) {
                                if (response.isSuccessful() && response.body() != null) {
                                    size = Long.parseLong(response.header("content-length", "0"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return size;
                        }
                    })
                    .enqueue(new TaskCallback<Long>() {
                        @Override
                        public void onComplete(Long imgSize) {
                            // The callback can arrive after the activity has finished, so the
                            // views are only touched while it is still alive.
                            if (hostActivity != null && !hostActivity.isFinishing()) {
                                if (imgSize > 204800L) {
                                    checkOriginalText.setText(getString(R.string.check_original_img)
                                            + "(" + formatFileSize(imgSize) + ")");
                                    originalSize = imgSize;
                                    updateCheckOriginalVisibility();
                                } else {
                                    checkOriginalLayout.setVisibility(View.GONE);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable pThrowable) {
                        }
                    });
            checkOriginalText.setText(R.string.check_original_img);
        } else {
            int size = parseFileSize(originalUrl);
            if (size != -1) {
                long sizeBytes = size;
                checkOriginalText.setText(getString(R.string.check_original_img) + "(" + formatFileSize(sizeBytes) + ")");
                originalSize = sizeBytes;
                updateCheckOriginalVisibility();
            } else {
                checkOriginalText.setText(R.string.check_original_img); //隐藏文件大小
                checkOriginalLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Uses 1024-based units with one decimal: 512 gives 512B, 1536 gives 1.5K and 3145728 gives
     * 3.0M. String.format uses the default locale, so the decimal separator may be a comma.
     */
    public static String formatFileSize(long orgSizeB) {
        float size = orgSizeB;
        if (size < 1024f) {
            return orgSizeB + "B";
        } else if (orgSizeB < 1024 * 1024) {
            return String.format("%.1f", size / 1024f) + "K";
        } else if (orgSizeB < 1024 * 1024 * 1024) {
            return String.format("%.1f", size / (1024f * 1024f)) + "M";
        } else {
            return String.format("%.1f", orgSizeB / (1024.0 * 1024.0 * 1024.0)) + "G";
        }
    }

    public void onDeleteClicked() {
    }

    /**
     * Shown only when the config's delete is 1, and hidden when there is no config.
     */
    public void updateDeleteVisibility() {
        deleteLayout.setVisibility(previewConfig != null && previewConfig.getDelete() == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * The popup returns the chosen title, so each branch compares it with the same string resource
     * that buildMenuItems used. Changing a title in only one of the two places breaks the match.
     * Titles that match no branch do nothing.
     */
    public final void onMenuItemSelected(String menuStr) {
        if (StringUtils3.isEqual(getResources().getString(R.string.forward_shard), menuStr)) {
            forwardImage();
        } else if (StringUtils3.isEqual(getResources().getString(R.string.common_collection), menuStr)) {
            //收藏到网盘
            uploadToCloud();
        } else if (Objects.equals(getString(R.string.ocr_text_recognition), menuStr)) {
            try {
                if (CommonUtils2.isNotEmpty(currentImagePath)) {
                    File file = new File(currentImagePath);
                    if (file.exists()) {
                        // OCR receives the mode and the file path. Its OK result is passed on to
                        // the host in onActivityResult.
                        Intent ocrIntent = new Intent(getContext(), OcrCropImageActivity.class);
                        ocrIntent.putExtra(CommonConstants.KEY_MODE, viewMode);
                        ocrIntent.putExtra("image_path", currentImagePath);
                        startActivityForResult(ocrIntent, REQUEST_OCR);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (StringUtils3.isEqual(getResources().getString(R.string.common_edit_img), menuStr)) {
            openImageEditor();
        } else if (StringUtils3.isEqual(getResources().getString(R.string.save_cloud), menuStr)) {
            pickCloudFolder();
        } else if (StringUtils3.isEqual(getResources().getString(R.string.save_image_to_gallery), menuStr)) {
            requestSaveToGallery();
        } else if (StringUtils3.isEqual(getResources().getString(R.string.extact_qr_code), menuStr)) {
            //二维码提取
            if (!StringUtils3.isBlank(currentImagePath)) {
                scanQrCode(currentImagePath);
            }
        } else if (StringUtils3.isEqual(getResources().getString(R.string.forward_copy), menuStr)) {
            if (TextUtils.isEmpty(currentImagePath)) {
                return;
            }
            AttachmentShareHelper.copyImage(hostActivity, currentImagePath);
        } else if (StringUtils3.isEqual(getResources().getString(R.string.topic_Report), menuStr)) {
            // The report id is DocumentNameUtils.md5 of the image URL, and the context fields are
            // copied from the jsonSrt argument when it is present. A malformed argument throws
            // JSONException, which skips the report.
            if (topicImage != null && !TextUtils.isEmpty(topicImage.getImgUrl())) {
                String result = DocumentNameUtils.md5(topicImage.getImgUrl());
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("image", topicImage.getImgUrl());
                    if (!TextUtils.isEmpty(extraJson)) {
                        JSONObject jsonRes = new JSONObject(extraJson);
                        jsonObject.put("msgId", jsonRes.optString("msgId"));
                        jsonObject.put("groupids", jsonRes.optString("groupids"));
                        jsonObject.put("puid", jsonRes.optString("puid"));
                        jsonObject.put("tuid", jsonRes.optString("tuid"));
                    }
                    openReport("image", result, jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void updateEditVisibility() {
        editLayout.setVisibility(previewConfig != null && previewConfig.getEdit() == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Launches the forward screen with mode, source and attachments. When an activity is given,
     * the result returns to that activity; otherwise it returns to this fragment.
     */
    public void startForward(AppCompatActivity activity, int messageType, SourceData sourceData, ArrayList<Attachment> attachList, int requestCode) {
        Intent intent = new Intent(hostActivity, ForwardActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("sourceData", sourceData);
        bundle.putInt("forwardMode", messageType);
        bundle.putParcelableArrayList("attachments", attachList);
        intent.putExtras(bundle);
        if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Returns true when localPath exists and was handed over for display, which ends
     * loadOriginalImage early. The thumbnail is offered as the preview.
     */
    public final boolean showLocalImage() {
        if (!StringUtils3.isBlank(localPath) && new File(localPath).exists()) {
            LogFacade.createWriter().log("localPath----" + localPath);
            if (!StringUtils3.isBlank(thumbnailUrl)) {
                showImageWithPreview(new File(localPath), new File(thumbnailUrl));
            } else {
                showImageWithPreview(new File(localPath), null);
            }
            startEditIfNeeded();
            return true;
        }
        return false;
    }

    /**
     * 进入转发页
     */
    public final void forwardPicture(String path, @Nullable AppCompatActivity activity, int requestCode) {
        // Builds a forward of one picture with mode 2. The thumbnail URL is included unless the
        // config shows originals only. After launch, whenever the image has an object, its preview
        // name and object id are reported with the account's puid and fid.
        List<ForwardPictureInfo> pictureList = new ArrayList<>();
        ForwardPictureInfo forwardPictureInfo = new ForwardPictureInfo();
        forwardPictureInfo.setLocalPath(path);
        if (previewConfig.getJustShowOriginImg() != 1) {
            forwardPictureInfo.setImgUrl(thumbnailUrl);
        }
        pictureList.add(forwardPictureInfo);
        SourceData sourceData = new SourceData();
        sourceData.setPictureInfoList(pictureList);
        startForward(activity, 2, sourceData, null, requestCode);
        // 上报图片的非法参数
        if (topicImage != null && topicImage.getImageObject() != null) {
            List<IllegalParams> list = new ArrayList<>();
            IllegalParams illegalParams = new IllegalParams();
            illegalParams.setFileName(topicImage.getImageObject().getPreviewName());
            illegalParams.setObjectId(topicImage.getImageObject().getObjectId());
            list.add(illegalParams);
            IllegalParamsUploader.getInstance()
                    .reportIllegalParams(AccountManager.getInstance().getAccount().getPuid(), AccountManager.getInstance()
                            .getAccount().getFid(), list);
        }
    }

    /**
     * Uses the cached QR result when it is known, and scans first only when it is still -1.
     */
    public final void showImageMenu() {
        menuFlag = 0;
        if (qrResult == -1) {
            scanQrCodeForMenu();
        } else {
            showMenu(qrResult);
        }
    }

    public final com.elnoren.mobile.common.view.BottomItem createMenuItem(String title, int turnkey) {
        com.elnoren.mobile.common.view.BottomItem bottomItem = new com.elnoren.mobile.common.view.BottomItem();
        bottomItem.setTitle(title);
        bottomItem.setIcon(turnkey);
        return bottomItem;
    }

    public final void updateCheckOriginalVisibility() {
        if (isOriginalAvailable()) {
            checkOriginalLayout.setVisibility(View.VISIBLE);
        } else {
            checkOriginalLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 获取本地路径
     */
    public final String getLocalFilePath(String url) {
        if (StringUtils3.isBlank(url)) {
            return null;
        }

        if (url.startsWith("file://")) {
            try {
                return Uri.parse(url).getPath();
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Builds a fresh popup each time, anchored at the bottom of the image view. The isAdded check
     * covers scan callbacks that arrive after the fragment is detached.
     */
    public final void showMenu(int isQrCode) {
        if (!isAdded()) return;
        imageMenu = new GridOptionsPopup();
        imageMenu.show(getContext(), buildMenuItems(isQrCode));
        imageMenu.setCancelListener(new GridOptionsPopup.CancelableOptionsListener() {
            @Override
            public void onOptionSelected(String s) {
                onMenuItemSelected(s);
            }

            @Override
            public void onCancel() {

            }
        });
        imageMenu.showAtBottom(imageView);
    }

    /**
     * Returns the last path segment of the image URL, which is used as the gallery file name. It
     * returns null when the URL has no path or anything throws, including when topicImage is null.
     */
    public final String getImageFileName() {
        try {
            Uri uri = Uri.parse(topicImage.getImgUrl());
            String path = uri.getPath();
            if (path != null) {
                File file = new File(path);
                return file.getName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void updateReviewVisibility() {
        reviewText.setVisibility(previewConfig != null && previewConfig.getShowReview() == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads only the dimensions through the instrumentation wrapper around
     * BitmapFactory.decodeFile, so no pixel buffer is allocated.
     */
    public final BitmapFactory.Options decodeBounds(File file) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        NBSBitmapFactoryInstrumentation.decodeFile(file.getAbsolutePath(), opt);
        return opt;
    }

    /**
     * Shown when request 993 returns result 1. Its negative button opens the bookshelf.
     */
    public final void showBookshelfDialog() {
        new CustomerDialog(getContext())
                .addMessage(com.gartetor.R.string.already_add_to_bookshelf)
                .setNegativeButton(com.gartetor.R.string.goto_bookshelf, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openBookshelf();
                    }
                })
                .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Items come in this order: save, edit, cloud, share, copy, OCR, QR, report. Save is left out
     * when download is 1, and edit unless edit is 1 and the file is not a GIF. The QR item only
     * appears when the scan found a code.
     */
    public final List<com.elnoren.mobile.common.view.BottomItem> buildMenuItems(int isQrCode) {
        List<com.elnoren.mobile.common.view.BottomItem> menu = new ArrayList<>();
        if (previewConfig.getDownload() != 1) {
            menu.add(createMenuItem(getResources().getString(R.string.save_image_to_gallery), R.drawable.ic_option_save));
        }
        if (previewConfig.getEdit() == 1 && !ImageFileUtil.isGif(new File(currentImagePath))) {
            menu.add(createMenuItem(getResources().getString(R.string.common_edit_img), R.drawable.ic_option_edit));
        }
        menu.add(createMenuItem(getResources().getString(R.string.save_cloud), R.drawable.ic_option_cloud));
        menu.add(createMenuItem(getResources().getString(R.string.forward_shard), R.drawable.ic_option_share));
        menu.add(createMenuItem(getResources().getString(R.string.forward_copy), R.drawable.ic_option_copy));
        menu.add(createMenuItem(getString(R.string.ocr_text_recognition), R.drawable.ic_option_ocr));
        if (isQrCode == 1) {
            menu.add(createMenuItem(getResources().getString(R.string.extact_qr_code), R.drawable.ic_option_qrcode));
        }
        menu.add(createMenuItem(getResources().getString(R.string.topic_Report), R.drawable.ic_option_report));
        return menu;
    }

    /**
     * The sense is inverted here: download 1 hides the save button.
     */
    public void updateSaveVisibility() {
        saveLayout.setVisibility(previewConfig != null && previewConfig.getDownload() == 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * Looks through the query for _fileSize, decoding key and value as UTF-8;
     * ...?a=1&_fileSize=153600 gives 153600. Returns -1 for an invalid URL, no query, no such key,
     * an empty value or any parse error, including a value beyond int range.
     */
    public final int parseFileSize(String link) {
        try {
            if (!URLUtil.isValidUrl(link)) {
                return -1;
            }
            URL url = new URL(link);
            String urlQuery = url.getQuery();
            if (urlQuery == null) {
                return -1;
            }
            String[] params = urlQuery.split("&");
            if (params != null) {
                for (String kv : params) {
                    String key;
                    int i = kv.indexOf("=");
                    // A pair without '=' counts as a key with no value, so a bare _fileSize gives
                    // no size.
                    if (i > 0) {
                        key = kv.substring(0, i);
                        key = URLDecoder.decode(key, "UTF-8");
                    } else {
                        key = kv;
                    }
                    if (key.equals("_fileSize")) {
                        String value = null;
                        if (i > 0 && kv.length() > i + 1) {
                            value = kv.substring(i + 1);
                            value = URLDecoder.decode(value, "UTF-8");
                        }
                        if (!StringUtils3.isBlank(value)) {
                            return Integer.parseInt(value);
                        }
                    }
                }
            }

        } catch (Exception e) {
        }
        return -1;
    }

    public void setShareVisibility(int visibility) {
        shareLayout.setVisibility(visibility);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing bookshelf instance forward and closes any
     * activities above it.
     */
    public final void openBookshelf() {
        Intent intent = new Intent(getContext(), BookshelfActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public final void showToast(String text) {
        CxToast.makeMessage(requireActivity(), text).show();
    }

    /**
     * Launches the editor on the shown file and does nothing without one. The output goes next to
     * the source under a hashed, generated name ending in .jpg. The editor menu always has forward
     * and cloud save, plus direct send in MODE_CHAT_SEND, replace when the config allows it, and
     * save when sharing is enabled.
     */
    public final void openImageEditor() {
        if (StringUtils3.isBlank(currentImagePath)) {
            return;
        }
        File src = new File(currentImagePath);
        if (!src.exists()) {
            return;
        }
        String fileName = src.getName();
        String pictureName = HashUtil.hash(ImageNameGenerator.nextName());
        // String.replace swaps every occurrence of the file name in the path, not only the last
        // segment.
        String editFileSaveLocal = currentImagePath.replace(fileName, pictureName + ".jpg");

        ArrayList<BottomItem> items = new ArrayList<>();//底部功能菜单
        items.add(createEditorMenuItem(getString(com.elnoren.imageeditlibrary.R.string.image_edit_forward), R.drawable.ic_option_share));
        if (viewMode == CommonConstants.MODE_CHAT_SEND) {
            items.add(createEditorMenuItem(getString(R.string.image_edit_direct_send), R.drawable.ic_option_send));
        }
        if (previewConfig.getReplace() == 1)
            items.add(createEditorMenuItem(getString(com.elnoren.imageeditlibrary.R.string.image_edit_replace_image), R.drawable.ic_option_replace));
        //上传云盘
        items.add(createEditorMenuItem(getString(com.elnoren.imageeditlibrary.R.string.image_edit_save_to_cloud), R.drawable.ic_option_cloud));
        if (ShareSettingsManager.getInstance().isShareEnabled(getContext()))
            items.add(createEditorMenuItem(getString(com.elnoren.imageeditlibrary.R.string.image_edit_save_image), R.drawable.ic_option_save));

        EditorParams params = new EditorParams();
        params.setImageUri(Uri.fromFile(src));
        params.setOutputPath(editFileSaveLocal);
        params.setInsertGallery(false);
        params.setMenuList(items);//功能菜单
        params.setShowMenu(previewConfig.getShowOpt());

        ImageEditorLauncher.getInstance().launch(getContext(), params, new ImageEditCallback() {
            @Override
            public boolean onEditRequested(AppCompatActivity activity, String imagePath, boolean isEdit, String option) {
                // Only edit results lead to any action. The callback returns true when the edited
                // file is missing and for cloud save and forward, which hand the editor activity
                // on, and false otherwise. With showOpt 1 the chosen option is matched by title;
                // otherwise the edited path and the original URL go back to the host, which then
                // finishes.
                if (isEdit) {
                    editedImagePath = imagePath;//保存编辑完成后本地路径
                    File file = new File(imagePath);
                    if (StringUtils3.isBlank(imagePath) || !file.exists()) {
                        return true;
                    }

                    if (previewConfig.getShowOpt() == 1) {
                        if (StringUtils3.isEqual(getString(com.elnoren.imageeditlibrary.R.string.image_edit_save_to_cloud), option)) {
                            pickCloudFolder();
                            // Kept so that pickCloudFolder's callback can finish the editor once a
                            // folder is chosen.
                            pendingActivity = activity;
                            return true;
                        } else if (StringUtils3.isEqual(getString(com.elnoren.imageeditlibrary.R.string.image_edit_forward), option)) {
                            // Started from the editor activity with request code 241, so the
                            // forward result goes to that activity, not to this fragment.
                            forwardPicture(imagePath, activity, 241);
                            return true;
                        } else if (StringUtils3.isEqual(getString(com.elnoren.imageeditlibrary.R.string.image_edit_save_image), option)) {
                            saveImageToGallery(imagePath);
                        } else if (StringUtils3.isEqual(getString(com.elnoren.imageeditlibrary.R.string.image_edit_replace_image), option)) {
                            replaceImage(imagePath, position);
                        } else if (StringUtils3.isEqual(getString(R.string.image_edit_direct_send), option)) {
                            Intent intentData = new Intent();
                            intentData.putExtra("filePath", editedImagePath);
                            // Direct send returns only the edited file path and closes the host.
                            hostActivity.setResult(Activity.RESULT_OK, intentData);
                            hostActivity.finish();
                        }
                    } else {
                        Intent intentData = new Intent();
                        intentData.putExtra("filePath", editedImagePath);
                        intentData.putExtra("originalUrl", originalUrl);
                        hostActivity.setResult(Activity.RESULT_OK, intentData);
                        hostActivity.finish();
                    }
                }

                return false;
            }
        });
    }

    /**
     * Gives an unnamed upload a timestamped .jpg name, turns it into a resource for the current
     * account and lets the user pick a folder. The result message is toasted only while the
     * fragment is attached.
     */
    public final void addToResources(DalneTiaFile1 file) {
        if (StringUtils3.isEmpty(file.getName())) {
            file.setName("图片"
                    + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                    + ".jpg");
        }
        Resource res = DalneTiaFileUtils.toResourceWithAccount(file, AccountManager.getInstance().getAccount());
        ResourceActions.pickFolderAndAddDefault(getContext(), res, new ResourceActions.CopyCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onResult(Result result) {
                if (!isAdded()) {
                    return;
                }
                CxToast.makeMessage(getActivity(), result.getMessage()).show();
            }
        });
    }

    /**
     * Opens this app's details screen in the system settings. It does nothing when the activity is
     * missing or finishing.
     */
    public final void openAppSettings(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent localIntent = new Intent();
        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        localIntent.setData(Uri.fromParts("package", ContextHelper.getContext()
                .getPackageName(), null));
        activity.startActivity(localIntent);
    }

    public void handleScanResult(CharSequence value) {
        String qrResult = value.toString();//二维码处理
        scanPresenter.handleScanResult(qrResult);
    }

    /**
     * On screens with a notch, the indicator is pushed below the status bar by a top margin of the
     * same height. It also records the screen height and orientation and creates the QR handler
     * and the double-tap detector.
     */
    public final void initScreen() {
        if (NotchUtil.hasNotch(hostActivity)) {
            int top = NotchUtil.getStatusBarHeight(hostActivity);
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            param.setMargins(0, top, 0, 0);
            param.addRule(RelativeLayout.CENTER_HORIZONTAL);
            indicatorText.setLayoutParams(param);
        }

        screenHeight = ScreenUtil.getScreenSize(getActivity()).getHeight();
        updateOrientationMode();
        scanPresenter = new QrCodeScanHandler(this);
        gestureDetector = new GestureDetector(hostActivity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap changes the zoom without any pan event, so the scale check is
                // scheduled here as well.
                scheduleScaleCheck();
                return super.onDoubleTap(e);
            }
        });
    }

    public final Button findButton(View view, int id) {
        return (Button) view.findViewById(id);
    }

    /**
     * Receives the resolved cloud object. An empty link shows the cloud error view with retry.
     * Otherwise the screen-sized URL becomes the thumbnail, the link becomes the original, and
     * loading starts. If the host's current image is this same object, the original is also
     * requested through the activity.
     */
    public final void onCloudObjectLoaded(final CloudObject b) {
        int width = ImageUrlUtils.getTargetScreenWidth(requireActivity().getWindowManager());
        int height = ImageUrlUtils.getTargetScreenHeight(requireActivity().getWindowManager());
        String imgUrl = ImageUrlUtils.sizeUrl(b.getHttp(), height, width);
        if (CommonUtils2.isEmpty(b.getHttp())) {
            showCloudErrorView();
        } else {
            topicImage.setLitimg(imgUrl);
            topicImage.setImgUrl(b.getHttp());
            thumbnailUrl = topicImage.getLitimg();
            originalUrl = topicImage.getImgUrl();
            localPath = topicImage.getLocalPath();
            previewConfig = topicImage.getConfig();

            loadOriginalImage();

            if (getActivity() instanceof TopicImageViewerActivity) {
                TopicImage t = ((TopicImageViewerActivity) getActivity()).getCurrentTopicImage();
                if (t != null && t.getImageObject() != null
                        && Objects.equals(t.getImageObject().getObjectId(), b.getObjectid())) {
                    loadOriginalInActivity();
                }
            }
        }
    }

    /**
     * Derives both URLs. The thumbnail comes from litimg, or from imgUrl when that is blank, sized
     * for the screen. The original is imgUrl, or the thumbnail when imgUrl is empty. A missing
     * config is replaced before loading begins.
     */
    public final void initImageUrls() {
        String thumbUrl = topicImage.getLitimg();
        if (StringUtils3.isBlank(thumbUrl)) {
            thumbUrl = topicImage.getImgUrl();
        }
        thumbnailUrl = buildThumbnailUrl(thumbUrl);
        originalUrl = topicImage.getImgUrl();
        if (StringUtils3.isEmpty(originalUrl)) {
            originalUrl = thumbnailUrl;
        }
        int size = parseFileSize(originalUrl);
        // A known size under 200*1024 shows the original straight away and hides the size button;
        // _fileSize=150000 passes, 250000 does not.
        if (size != -1 && size < 200 * 1024) {
            thumbnailUrl = originalUrl;
            canCheckOriImgFlag = false;
        }
        localPath = topicImage.getLocalPath();
        previewConfig = topicImage.getConfig();
        if (previewConfig == null) {
            previewConfig = new PreviewConfig();
        }
        loadOriginalImage();
    }

    /**
     * Connects every view to the shared click listener, adding the tap-to-close views only when
     * allowed. Swipe-to-exit is on and the touch layout's own zoom is off, which leaves zooming to
     * the image view.
     */
    public final void initListeners() {
        boolean canClickClose = true;
        final Bundle bundle = getArguments();
        if (bundle != null) {
            canClickClose = bundle.getBoolean(KEY_CAN_CLICK_CLOSE);
        }
        checkOriginalText.setOnClickListener(clickListener);

        cancelImage.setOnClickListener(clickListener);
        saveLayout.setOnClickListener(clickListener);
        editImage.setOnClickListener(clickListener);
        shareLayout.setOnClickListener(clickListener);
        moreLayout.setOnClickListener(clickListener);
        deleteLayout.setOnClickListener(clickListener);

        closeUploadButton.setOnClickListener(clickListener);
        retryUploadText.setOnClickListener(clickListener);
        if (canClickClose) {
            imageView.setOnClickListener(clickListener);//单击关闭页面
            errorView.setOnClickListener(clickListener);
            gifView.setOnClickListener(clickListener);
        }

        reviewText.setOnClickListener(clickListener);
        imageView.setOnImageEventListener(imageEventListener);
        //开启移动退出
        touchLayout.setMoveExitEnable(true);
        touchLayout.setZoomEnable(false);
        imageView.setOnLongClickListener(longClickListener);
        gifView.setOnLongClickListener(longClickListener);

        imageView.setOnStateChangedListener(stateChangedListener);

        // This extra listener exists only while the cast status is 1. A press turns scale reports
        // off. A release turns them back on and schedules a check, unless the finger moved less
        // than 5 dp on both axes, which counts as a tap. It always returns false so the image view
        // still gets every event.
        if (ClassCastScreenManager.getInstance().status == 1) {
            imageView.setOnTouchListener(new View.OnTouchListener() {
                private float x;
                private float y;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (gestureDetector != null) {
                        gestureDetector.onTouchEvent(event);
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        scaleHandler.setCanSend(true);
                        if (Math.abs(event.getX() - x) < DimensionUtils.dpToPx(hostActivity, 5) &&
                                Math.abs(event.getY() - y) < DimensionUtils.dpToPx(hostActivity, 5)) {
                            return false;
                        }
                        scheduleScaleCheck();
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        scaleHandler.setCanSend(false);
                        x = event.getX();
                        y = event.getY();
                    }
                    return false;
                }
            });
        }
    }

    public final void updateOrientationMode() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientationMode = 0;
        } else {
            orientationMode = MODE_PORTRAIT;
        }

    }

    /**
     * Reads the arguments and chooses the load path. A config together with an image object
     * fetches the cloud object first. An item with no URL or path gets a default config and shows
     * nothing. Anything else goes through initImageUrls. A missing bundle is replaced by an empty
     * one, so every key takes its default.
     */
    public void initArguments() {
        Bundle bundle = getArguments();
        if (null == bundle) {
            previewConfig = new PreviewConfig();
            bundle = new Bundle();
        }
        canCheckOriImgFlag = bundle.getBoolean(KEY_CAN_CHECK_ORI_IMG, false);
        useWebp = bundle.getBoolean(KEY_WEBP, true);
        topicImage = bundle.getParcelable(KEY_IMAGE_ITEM);
        position = bundle.getInt(KEY_OFFSET);
        totalCount = bundle.getInt(KEY_TOTAL_COUNT);
        viewMode = bundle.getInt(CommonConstants.KEY_MODE);
        extraJson = bundle.getString("jsonSrt", "");
        if (topicImage == null) {
            previewConfig = new PreviewConfig();
        } else {
            if (topicImage.getConfig() != null && topicImage.getImageObject() != null) {
                previewConfig = topicImage.getConfig();
                loadCloudObject();
            } else if (StringUtils3.isBlank(topicImage.getImgUrl())
                    && StringUtils3.isBlank(topicImage.getLitimg())
                    && StringUtils3.isBlank(topicImage.getLocalPath())) {
                previewConfig = new PreviewConfig();
            } else {
                initImageUrls();
            }
        }
        updateEditVisibility();
        updateDeleteVisibility();

        // Shows the page as 1-based: offset 0 with a total of 5 gives 1/5.
        indicatorText.setText((position + 1) + "/" + totalCount);

        if (previewConfig != null) {
            if (previewConfig.getShowReview() == 1) {
                reviewText.setVisibility(View.VISIBLE);
            } else {
                reviewText.setVisibility(View.GONE);
            }

//        根据设置权限 决定是否显示保存按钮
            saveLayout.setVisibility(previewConfig.getDownload() == 1 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Runs first in onCreateView because every later init step uses these views. The spinner
     * starts visible and the upload panel starts hidden.
     */
    public void findViews(View bodyView) {
        loadingBar = bodyView.findViewById(R.id.pbLoading);
        loadingBar.setVisibility(View.VISIBLE);
        indicatorText = bodyView.findViewById(R.id.tvIndicator);
        imageView = bodyView.findViewById(R.id.ivImage);
        errorText = bodyView.findViewById(R.id.error_text);
        retryText = bodyView.findViewById(R.id.tv_retry);
        errorView = bodyView.findViewById(R.id.vg_error_view2);
        noImageErrorText = bodyView.findViewById(R.id.error_text_no_image);
        errorLayout = bodyView.findViewById(R.id.rl_error_view);

        checkOriginalLayout = bodyView.findViewById(R.id.rlCheckOriginalImg);
        bottomBar = bodyView.findViewById(R.id.bottom_bar);
        checkOriginalText = bottomBar.findViewById(R.id.tvProgress);
        cancelImage = bottomBar.findViewById(R.id.ivCanncel);
        saveImage = bottomBar.findViewById(R.id.iv_save);
        saveLayout = bottomBar.findViewById(R.id.fl_save);
        editImage = bottomBar.findViewById(R.id.iv_edit);
        editLayout = bottomBar.findViewById(R.id.fl_edit);
        shareLayout = bottomBar.findViewById(R.id.fl_share);
        shareImage = bottomBar.findViewById(R.id.iv_share);
        deleteLayout = bottomBar.findViewById(R.id.fl_delete);
        moreLayout = bottomBar.findViewById(R.id.fl_more);
        moreImage = bottomBar.findViewById(R.id.iv_more);
        rootView = bodyView.findViewById(R.id.rootView);

        uploadView = bodyView.findViewById(R.id.upload_view);
        uploadView.setVisibility(View.GONE);
        uploadProgressBar = uploadView.findViewById(R.id.progress_bar);
        closeUploadButton = uploadView.findViewById(R.id.btn_close);
        uploadProgressText = uploadView.findViewById(R.id.tv_progress);
        uploadingLayout = uploadView.findViewById(R.id.rl_upload);
        uploadSuccessLayout = uploadView.findViewById(R.id.rl_upload_success);
        uploadFailLayout = uploadView.findViewById(R.id.rl_upload_fail);
        retryUploadText = uploadView.findViewById(R.id.tv_fail_reload);
        retryUploadText.setText("上传失败");

        touchLayout = bodyView.findViewById(R.id.fingerGroup);
        reviewText = bodyView.findViewById(R.id.tvReview);
        gifView = bodyView.findViewById(R.id.ivGifView);
    }

    /**
     * Shows the cached original, or downloads originalUrl to oriPath.
     */
    public final void showOrLoadOriginal(final String oriPath, File oriTemp) {

        if (oriTemp.exists()) {
            LogFacade.createWriter().log("justShowImage----" + oriTemp.getAbsolutePath());
            showImage(oriTemp);
        } else {
            LogFacade.createWriter().log("loadImageWithGlide----" + oriPath);
            loadImageWithGlide(oriPath, originalUrl);
        }
    }

    /**
     * Retry allows the single automatic retry again and asks for the cloud object once more.
     */
    public final void showCloudErrorView() {
        loadingBar.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allowRetry = true;
                loadCloudObject();
            }
        });
    }

    @Override
    public boolean hasPrevious() {
        return true;
    }

    /**
     * Retry allows the single automatic retry again and restarts from the thumbnail URL.
     */
    public final void showLoadErrorView() {
        loadingBar.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allowRetry = true;
                loadImage(thumbnailUrl);
            }
        });
    }

    /**
     * Removes the long-press menus so that no action can target an image that never loaded.
     */
    public final void showNoImageError(String tip) {
        errorView.setVisibility(View.VISIBLE);
        if (imageView != null) {
            imageView.setOnLongClickListener(null);
        }

        if (gifView != null) {
            gifView.setOnLongClickListener(null);
        }

        noImageErrorText.setText(tip);
    }

    /**
     * Looks up the cloud object by resource id, object id, fid and mirror flag and observes the
     * result. Loading states are skipped, and only a successful response that carries data moves
     * on to onCloudObjectLoaded.
     */
    public final void loadCloudObject() {
        if (topicImage.getImageObject() != null) {
            CloudFileApi.getInstance().getCloudObjectByMirror(topicImage.getImageObject().getResId(),
                    topicImage.getImageObject().getObjectId(),
                    topicImage.getImageObject().getFid(),
                    topicImage.getImageObject().getIsMirror(), "").observe(getViewLifecycleOwner(), new Observer<Resource2<CloudObject>>() {
                @Override
                public void onChanged(@Nullable Resource2<CloudObject> apiResponse) {
                    if (apiResponse != null && !apiResponse.isLoading()) {
                        if (apiResponse.isSuccess()) {
                            if (apiResponse.data != null) {
                                onCloudObjectLoaded(apiResponse.data);
                            }
                        } else {
                            apiResponse.isError();
                        }
                    }
                }
            });
        }

    }

    /**
     * Chat-mode download without Glide. A non-http URL is rejected with a toast. Otherwise an
     * OkHttp GET runs on a batch worker and writes the body to oriPath. Results come back through
     * mainHandler: success shows the file, 404 shows a not-found message, and other codes or
     * exceptions retry once before showing a failure message.
     */
    public final void loadImageWithChat(final String oriPath, final String http) {
        if (ImageLoader2.isActivityDestroyed(getActivity())) return;
        loadingBar.setVisibility(View.VISIBLE);
        if (!http.startsWith("http")) {
            CxToast.makeMessage(getContext(), "图片预览地址出错了！").show();
            return;
        }
        LogFacade.createWriter()
                .begin()
                .entry()
                .write("loadImageWithChat" + "\n" +
                        "url: " + http + "\n" +
                        "oriPath: " + oriPath);
        JobFactory.createBatchJob()
                .submit(new BackgroundWork<Void>() {
                    // Every result handler checks isAdded, because it runs after the network call,
                    // when the page may already be gone.
                    private void onDownloaded(String path) {
                        if (isAdded()) {
                            loadingBar.setVisibility(View.GONE);
                            showImage(new File(path));
                            startEditIfNeeded();
                            if (canCheckOriImgFlag) {
                                showOriginalSize();
                            }
                        }
                    }

                    private void onNotFound() {
                        if (isAdded()) {
                            loadingBar.setVisibility(View.GONE);
                            showNoImageError(getString(R.string.img_load_not_exist));
                        }
                    }

                    private void onLoadFailed(String path, String url) {
                        if (isAdded()) {
                            loadingBar.setVisibility(View.GONE);
                            if (allowRetry) {
                                allowRetry = false;
                                loadImageWithChat(path, url);
                            } else {
                                showNoImageError(getString(R.string.img_load_fail2));
                            }
                        }
                    }

                    private void onLoadException(String path, String url) {
                        if (isAdded()) {
                            loadingBar.setVisibility(View.GONE);
                            if (allowRetry) {
                                allowRetry = false;
                                loadImageWithChat(path, url);
                            } else {
                                showNoImageError(getString(R.string.img_load_fail2));
                            }
                        }
                    }

                    @Override
                    public Void doInBackground() {
                        try (Response response = NetworkClient.newHttpRequest(http).build().execute()) {
                            LogFacade.createWriter()
                                    .begin()
                                    .entry()
                                    .write("loadImageWithChat\nurl: " + http
                                            + "\nresponse code:" + response.code()
                                            + " body: " + (response.body() != null));
                            if (response.isSuccessful() && response.body() != null) {
                                // The file is written completely before the post, so onDownloaded
                                // always finds the whole file.
                                FileUtils.writeStreamToFile(oriPath, response.body().byteStream(), null);
                                mainHandler.post(() -> onDownloaded(oriPath));
                            } else if (response.code() == 404) {
                                mainHandler.post(() -> onNotFound());
                            } else {
                                mainHandler.post(() -> onLoadFailed(oriPath, http));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogFacade.createWriter().begin().entry().logError("loadImageWithChat\nurl: " + http, e);
                            mainHandler.post(() -> onLoadException(oriPath, http));
                        }
                        return null;
                    }
                })
                .execute();
    }

    /**
     * 进入glide加载程序中
     */
    public final void loadImageWithGlide(final String url, String originalUrl) {
        // Downloads through Glide's downloadOnly, which yields a file from Glide's cache; the chat
        // modes branch off first. On success the file is copied to url, the cache path chosen by
        // the caller, and shown. The first failure retries once, and the second shows the retry
        // view.
        if (ImageLoader2.isActivityDestroyed(getActivity())) return;
        if (viewMode == CommonConstants.MODE_CHAT_SEND || viewMode == CommonConstants.MODE_CHAT_VIEW) {
            loadImageWithChat(url, originalUrl);
            return;
        }

        loadingBar.setVisibility(View.VISIBLE);
        RequestManager manager = Glide.with(hostActivity);
        RequestBuilder<File> requestBuilder = manager.downloadOnly();
        RequestOptions options = new RequestOptions();
        // dontTransform keeps the file as it was downloaded. Applying these defaults to the
        // manager also affects later loads started through the same manager.
        options.dontTransform().autoClone();
        manager.applyDefaultRequestOptions(options);
        requestBuilder.load(originalUrl);
        requestBuilder.listener(new RequestListener<File>() {
            /**
             * 图片加载失败
             */
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                LogFacade.createWriter().log("onLoadFailed----" + e.getMessage());
                loadingBar.setVisibility(View.GONE);
                if (allowRetry) {
                    allowRetry = false;
                    loadImageWithGlide(url, originalUrl);
                } else {
                    showLoadErrorView();
                }
                return false;
            }

            @Override
            public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                if (!isAdded()) {
                    return false;
                }
                LogFacade.createWriter().log("onResourceReady----" + resource.getAbsolutePath());
                loadingBar.setVisibility(View.GONE);
                if (resource.isFile() && resource.exists()) {
                    if (!StringUtils3.isBlank(url)) {
                        ImageLoader2.copyFile(resource, new File(url));
                    }
                    showImage(resource);
                    startEditIfNeeded();
                }
                if (canCheckOriImgFlag) {
                    showOriginalSize();
                }
                return false;
            }
        });
        requestBuilder.preload();
    }

    /**
     * Downloads the original when the user asks. It shows the cancel icon, turns the label into a
     * percentage driven by the progress interceptor keyed by URL, and downloads through Glide.
     * Success copies the file to oriPath and shows it. A failure or an unusable file restores the
     * button and the size label.
     */
    public final void downloadOriginal(final String oriPath, final long orgLength) {
        if (cancelImage.getVisibility() == View.GONE) {
            cancelImage.setVisibility(View.VISIBLE);
        }

        checkOriginalText.setText("0%");
        checkOriginalText.setEnabled(false);
        ProgressInterceptor.addListener(originalUrl, new ProgressListener() {
            @Override
            public void onProgress(long readLength, long contentLength, boolean isFinish) {
                // Percentage of bytes read. When the server gives no length (-1), the size from
                // showOriginalSize is the total; 512000 read of 2048000 gives 25%.
                int curIndex = (int) (readLength * 100f / (contentLength == -1 ? orgLength : contentLength));
                checkOriginalText.setText(curIndex + "%");
                // The listener is keyed by URL and removed once the download ends, so a later
                // download of the same URL does not pile up listeners.
                if (isFinish) {
                    ProgressInterceptor.removeListener(originalUrl);
                    onOriginalDownloaded();
                }
            }
        });
        RequestManager manager = Glide.with(hostActivity);
        RequestBuilder<File> requestBuilder = manager.downloadOnly();
        RequestOptions options = new RequestOptions();
        options.dontTransform().autoClone();
        manager.applyDefaultRequestOptions(options);
        requestBuilder.load(originalUrl);
        requestBuilder.listener(new RequestListener<File>() {
            /**
             * 图片加载失败
             */
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                ProgressInterceptor.removeListener(originalUrl);
                if (!isAdded()) {
                    return false;
                }
                cancelImage.setVisibility(View.GONE);
                checkOriginalText.setEnabled(true);
                showOriginalSize();
                return false;
            }

            @Override
            public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                if (!isAdded()) {
                    return false;
                }
                if (!isAdded()) {
                    return false;
                }
                if (resource != null && resource.isFile() && resource.exists()) {
                    if (!StringUtils3.isBlank(oriPath)) {
                        ImageLoader2.copyFile(resource, new File(oriPath));
                    }
                    showImage(resource);
                    onOriginalDownloaded();
                } else {
                    cancelImage.setVisibility(View.GONE);
                    checkOriginalText.setEnabled(true);
                    showOriginalSize();
                }
                return false;
            }
        });
        // The target is kept so that the cancel icon can clear this exact request.
        glideTarget = requestBuilder.preload();

    }

    /**
     * A forward with OK finishes the waiting editor activity, and pendingActivity is cleared
     * either way. Request 993 with result 1 offers the bookshelf dialog. An OCR OK result with
     * data is passed on as the host's own result, and the host closes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_IMAGE_EDIT_FORWARD) {
            if (resultCode == Activity.RESULT_OK) {
                Activity activity = pendingActivity;
                if (activity != null) {
                    activity.finish();
                }
            }
            pendingActivity = null;
        } else if (requestCode == 993) {
            if (resultCode == 1) {
                showBookshelfDialog();
            }
        } else if (requestCode == REQUEST_OCR && resultCode == Activity.RESULT_OK && data != null) {
            hostActivity.setResult(Activity.RESULT_OK, data);
            hostActivity.finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept from attach and used for dialogs, Glide requests and results across the fragment.
        hostActivity = activity;
    }

    /**
     * Returns true only when it closes an open upload panel and cancels its upload; false lets the
     * host handle back.
     */
    @Override
    public boolean onBackPressed() {
        if (uploadView.getVisibility() == View.VISIBLE) {
            uploadView.setVisibility(View.GONE);
            cancelUploadTask();
            return true;
        }
        return false;
    }

    /**
     * Showing the current file again recomputes the fitted scales for the new screen shape. The
     * zoom and pan from before are not kept.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientationMode = 0;
        } else {
            orientationMode = MODE_PORTRAIT;
        }
        if (StringUtils3.isBlank(currentImagePath)) {
            return;
        }
        showImage(new File(currentImagePath));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    /**
     * The init order matters: views first, then arguments (which may already start loading and use
     * views), then screen metrics and handlers, then listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle args) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.group.ui.TopicImageViewerFragment", container);
        View bodyView = inflater.inflate(R.layout.fragment_topic_image_viewer, container, false);

        findViews(bodyView);
        initArguments();
        initScreen();
        initListeners();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.group.ui.TopicImageViewerFragment");
        return bodyView;
    }

    /**
     * Removes pending scale checks so the handler does not touch the view after destruction. It
     * also dismisses an open menu and clears the editor launcher.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        scaleHandler.removeMessages(1);
        if (imageMenu != null && imageMenu.isShowing()) {
            imageMenu.dismiss();
        }
        ImageEditorLauncher.clear();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    /**
     * Fades the root background from transparent to opaque black over 300 ms. Returning true lets
     * the current frame draw, and every call starts a new animation.
     */
    @Override
    public boolean onPreDraw() {
        ValueAnimator animator = ValueAnimator.ofFloat(0.f, 1.f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rootView.setBackgroundColor(ColorInterpolator.blendColor((Float) animator.getAnimatedValue(), 0, 0xFF000000));
            }
        });
        animator.setDuration(300);
        animator.start();
        return true;
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.group.ui.TopicImageViewerFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.group.ui.TopicImageViewerFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.group.ui.TopicImageViewerFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.group.ui.TopicImageViewerFragment");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Passes the thumbnail URL and the page position to the host activity's sendOperation and
     * refreshes the current page. This only happens for cloud-backed images that have a thumbnail.
     */
    public void loadOriginalInActivity() {
        if (topicImage == null || topicImage.getImageObject() == null || StringUtils3.isBlank(thumbnailUrl)) {
            return;
        }
        List<String> urls = new ArrayList<>();
        urls.add(thumbnailUrl);
        if (getActivity() instanceof TopicImageViewerActivity) {
            ((TopicImageViewerActivity) getActivity()).sendOperation(1, 1, urls, position);
            ((TopicImageViewerActivity) getActivity()).refreshCurrentFragment();
        }
    }

    /**
     * 同步中心点
     */
    public final void syncCenter() {
        // Reports the pan and zoom of the shown image to the server. It is skipped with no
        // thumbnail, while a request is in flight, before a centre exists, or when the source size
        // is zero.
        if (StringUtils3.isBlank(thumbnailUrl))
            return;
        if (isLocating)
            return;
        PointF finalCenterPoint = imageView.getCenter();
        if (finalCenterPoint == null)
            return;
        currentCenter = finalCenterPoint;
        float finalCenterX = finalCenterPoint.x;
        float finalCenterY = finalCenterPoint.y;
        int appliedOrientation = imageView.getOrientation();
        if (imageView.getSWidth() == 0 || imageView.getSHeight() == 0 || initialCenter == null)
            return;
        // Offsets are divided by the source size, with width and height swapped for 90 and 270
        // degrees. For example, source width 2000, initial x 1000 and current x 1500 give coeX =
        // (1000-1500)/2000 = -0.25.
        float coeY;
        float coeX;
        if (appliedOrientation == 90 || appliedOrientation == 270) {
            coeY = (initialCenter.y - finalCenterY) / imageView.getSWidth();
            coeX = (initialCenter.x - finalCenterX) / imageView.getSHeight();
        } else {
            coeY = (initialCenter.y - finalCenterY) / imageView.getSHeight();
            coeX = (initialCenter.x - finalCenterX) / imageView.getSWidth();
        }
        float currentScale = imageView.getScale();
        try {
            // The converter keeps the raw JSON and lets DataParser fill in the status. A new
            // client is built for every call, and any exception while building resets isLocating.
            GroupApi mGroupApi = RetrofitProvider.createRetrofitBuilderWithToken()
                    .setJsonConverter(new ResponseConverter<Result>() {
                        @Override
                        public Result convert(ResponseBody value) throws IOException {
                            String json = value.string();
                            Result result = new Result();
                            result.setRawData(json);
                            DataParser.parseResultStatus(hostActivity, result);
                            return result;
                        }
                    })
                    .build("https://x.app.example/")
                    .create(GroupApi.class);
            mGroupApi.imageControlByGesture(thumbnailUrl, currentScale, coeX, coeY)
                    .observe(this, new Observer<Resource2<Result>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<Result> result) {
                            // Loading sets isLocating, so later checks are skipped until success
                            // or error clears it. A success whose status is not 1 toasts its
                            // message.
                            if (result.isLoading()) {
                                loadingBar.setVisibility(View.VISIBLE);
                                isLocating = true;
                            } else if (result.isSuccess()) {
                                Result data = result.data;
                                if (data.getStatus() != 1) {
                                    CxToast.makeMessage(hostActivity, data.getMessage()).show();
                                }
                                isLocating = false;
                                loadingBar.setVisibility(View.GONE);
                            } else if (result.isError()) {
                                isLocating = false;
                                loadingBar.setVisibility(View.GONE);
                            }
                        }
                    });
        } catch (Exception exception) {
            isLocating = false;
        }
    }

    /**
     * 根据手机屏幕高宽，对图片进行裁剪
     */
    public String buildThumbnailUrl(String thumbUrl) {
        // Asks for the thumbnail at screen size, or at the image's own rw/rh size when both are
        // positive and either is smaller than the screen. With a 1080x2340 screen, rw=800 and
        // rh=600 ask for 800x600, while rw=2000 and rh=3000 ask for 1080x2340. Missing or
        // unparsable values fall back to the screen size.
        int screenHeight = ScreenUtil.getScreenSize(requireActivity()).getHeight();
        int screenWidth = ScreenUtil.getScreenSize(getActivity()).getWidth();
        int imageWidth = 0;
        int imageHeight;
        try {
            Uri uri = Uri.parse(thumbUrl);
            String rw = uri.getQueryParameter("rw");
            String rh = uri.getQueryParameter("rh");
            if (!StringUtils3.isEmpty(rw) && !StringUtils3.isEmpty(rh)) {
                imageWidth = Integer.parseInt(rw);
                imageHeight = Integer.parseInt(rh);
            } else {
                imageHeight = 0;
                imageWidth = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            imageHeight = 0;
        }
        if (imageWidth > 0 && imageHeight > 0 && (imageWidth < screenWidth || imageHeight < screenHeight)) {
            //返回图片小于屏幕尺寸
            screenHeight = imageHeight;
            screenWidth = imageWidth;
        }
        return ImageUrlUtils.buildImageUrl(thumbUrl, screenWidth, screenHeight, 0, useWebp);
    }

    /**
     * Hands over to the activity's back handling with a fade transition. It does nothing when the
     * fragment is detached.
     */
    public final void close() {
        if (isAdded()) {
            getActivity().onBackPressed();
            getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    // 完成后1秒消失
    public final void onOriginalDownloaded() {
        checkOriginalText.setText(getResources().getString(R.string.complete_down_image));
        cancelImage.setVisibility(View.GONE);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skipped when the activity is finishing or the fragment is detached, since the
                // views may already be gone.
                if (getActivity() != null && getActivity().isFinishing() || !isAdded()) {
                    return;
                }
                checkOriginalLayout.setVisibility(View.GONE);
            }
        }, 1000);
    }

    /**
     * Copies the file into the external cache's temp folder and returns the copy. The name is the
     * image object's preview name, or a timestamped .jpg name when there is no object or no
     * preview name. The folder is created if it is missing.
     */
    public final File copyToTemp(File src) {
        File temp = AppDirectories.getExternalCacheSubDirectory(getContext(), "temp").getDirectory();
        if (!temp.exists()) {
            temp.mkdirs();
        }
        DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        String editFileSaveLocal;
        if (topicImage == null) {
            editFileSaveLocal = "图片" + format.format(date) + ".jpg";
        } else if (topicImage.getImageObject() == null) {
            editFileSaveLocal = "图片" + format.format(date) + ".jpg";
        } else {
            if (StringUtils3.isBlank(topicImage.getImageObject().getPreviewName())) {
                editFileSaveLocal = "图片" + format.format(date) + ".jpg";
            } else {
                editFileSaveLocal = topicImage.getImageObject().getPreviewName();
            }
        }
        File newPath = new File(temp, editFileSaveLocal);
        // A preview name that resolves outside temp, such as one containing ../, is replaced by
        // the timestamped name so the copy stays in that folder.
        if (!isInsideDirectory(temp, newPath)) {
            newPath = new File(temp, "图片" + format.format(date) + ".jpg");
        }
        ImageLoader2.copyFile(src, newPath);
        return newPath;
    }

    /**
     * Compares canonical paths with a trailing separator, so a sibling such as temp2/x does not
     * count as inside temp. Any IOException counts as outside.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Notifies the listener, only when showOpt is 1, and then shows the edited file in place on
     * this page.
     */
    public void replaceImage(String item, int poi) {
        if (editListener != null && previewConfig.getShowOpt() == 1) {
            editListener.onImageEdited(item, poi);
        }
        showImage(new File(item));
    }

    /**
     * Glide cache key built from an id string and a signature key. Both feed the disk-cache digest
     * and both decide equality and the hash, so two keys match only when both the id and the
     * signature match.
     */
    public class CacheKey implements Key {
        public final String cacheId;
        public final Key signatureKey;

        public CacheKey(String cacheId, Key signatureKey) {
            this.cacheId = cacheId;
            this.signatureKey = signatureKey;
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            try {
                // Every Java platform supports UTF-8, so this catch is not reached in practice.
                messageDigest.update(cacheId.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            signatureKey.updateDiskCacheKey(messageDigest);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            CacheKey cacheKey = (CacheKey) o;

            return cacheId.equals(cacheKey.cacheId) && signatureKey.equals(cacheKey.signatureKey);
        }

        @Override
        public int hashCode() {
            int result = cacheId.hashCode();
            result = 31 * result + signatureKey.hashCode();
            return result;
        }
    }

    public final void openReport(String contentType, String contentId, String extraContent) {
        Intent intent = new Intent(hostActivity, GroupReportActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("uid", AccountManager.getInstance().getAccount().getUid());
        bundle.putString("puid", AccountManager.getInstance().getAccount().getPuid());
        bundle.putString("type", contentType);
        bundle.putString("sourceIdstr", contentId);
        bundle.putString("sourceContent", extraContent);
        intent.putExtra("args", bundle);
        startActivity(intent);
    }

    /**
     * Returns to the fitted state. It applies the initial scale, the EXIF orientation brought into
     * 0..359 (-90 becomes 270), and centre point (0, 0). It needs an image to have been shown
     * first.
     */
    public void resetImage() {
        if (isAdded() && fitScales != null) {
            currentCenter = initialCenter;
            currentScale = fitScales[0];
            int orientation = (rotation + 360) % 360;
            if (ROTATION_VALUES.contains(orientation)) {
                imageView.setOrientation(orientation);
            }
            imageView.setScaleAndCenter(fitScales[0], new PointF(0, 0));
        }
    }

    /**
     * Turns the image 90 degrees anticlockwise: 0 becomes 270, 270 becomes 180, 180 becomes 90 and
     * 90 becomes 0. An orientation driven by EXIF is first resolved to the angle actually applied.
     * The last recorded scale and centre are then applied again.
     */
    public void rotateImage() {
        int o = imageView.getOrientation();
        if (o == SubsamplingScaleImageView.ORIENTATION_0) {
            imageView.setOrientation(270);
        } else {
            if (o == SubsamplingScaleImageView.ORIENTATION_USE_EXIF) {
                o = imageView.getAppliedOrientation();
            }
            o -= 90; //逆时针旋转
            int rotation = (o + 360) % 360;
            if (ROTATION_VALUES.contains(rotation)) {
                imageView.setOrientation(rotation);
            }
        }
        imageView.setScaleAndCenter(currentScale, currentCenter);
    }

    /**
     * 收藏到网盘
     */
    public final void uploadToCloud() {
        // Uploads the edited file, or the shown one, as a temp copy and shows progress in the
        // upload panel. Status 1 shows success, hides the panel and offers to add the returned
        // file to resources. Any other status shows the failure view and hides the panel after
        // 1000 ms.
        String path = currentImagePath;
        if (!StringUtils3.isBlank(editedImagePath)) {
            path = editedImagePath;
        }
        if (!StringUtils3.isEmpty(path)) {
            File f = new File(path);
            if (f.exists()) {
                f = copyToTemp(f);
                if (f != null) {
                    CloudUploadManager.getInstance().uploadUriWithProgress(this, new CloudUploadManager.UploadProgressListener() {
                        @Override
                        public void onProgress(long progress, long max, boolean done) {
                            uploadProgressBar.setMax((int) max);
                            uploadProgressBar.setProgress((int) progress);
                            // Percentage as an int: 300 of 1200 gives 25%.
                            uploadProgressText.setText(((int) (progress * 1.0 / max * 100)) + "%");
                        }

                        @Override
                        public void onStart() {
                            uploadingLayout.setVisibility(View.VISIBLE);
                            uploadFailLayout.setVisibility(View.GONE);
                            uploadSuccessLayout.setVisibility(View.GONE);
                            uploadProgressBar.setProgress(0);
                            uploadProgressText.setText("");
                        }
                    }, Uri.fromFile(f), new Observer<Object>() {
                        @Override
                        public void onChanged(@Nullable Object value) {
                            if (value instanceof Result) {
                                Result result = (Result) value;
                                if (result.getStatus() == 1) {
                                    uploadingLayout.setVisibility(View.GONE);
                                    uploadFailLayout.setVisibility(View.GONE);
                                    uploadSuccessLayout.setVisibility(View.VISIBLE);
                                    uploadView.setVisibility(View.GONE);
                                    DalneTiaFile1 file = (DalneTiaFile1) result.getData();
                                    if (file != null) {
                                        addToResources(file);
                                        loadingBar.setVisibility(View.GONE);
                                    }
                                } else {
                                    uploadView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            uploadView.setVisibility(View.GONE);
                                        }
                                    }, 1000);
                                    uploadSuccessLayout.setVisibility(View.GONE);
                                    uploadFailLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Handles the delayed message 1 from scheduleScaleCheck. While sending is allowed, it tells
     * the host activity whether the image is at minimum scale (0) or zoomed in (1), then calls
     * syncCenter. The no-argument Handler constructor binds it to the looper of the thread that
     * creates it.
     */
    @NBSInstrumented
    public class ScaleCheckHandler extends Handler {
        /**
         * Off while a finger is down or after a closing tap, so checks that arrive then do
         * nothing.
         */
        private boolean canSend = true;

        private ScaleCheckHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            if (!isCanSend())
                return;
            if (imageView.getScale() == imageView.getMinScale()) {
                if (getActivity() instanceof TopicImageViewerActivity) {
                    ((TopicImageViewerActivity) getActivity()).onZoomChanged(0, true);
                    ((TopicImageViewerActivity) getActivity()).updateRockerVisibility(0);
                }
            } else {
                if (getActivity() instanceof TopicImageViewerActivity) {
                    ((TopicImageViewerActivity) getActivity()).onZoomChanged(1, true);
                    ((TopicImageViewerActivity) getActivity()).updateRockerVisibility(1);
                }
            }
            syncCenter();
        }

        public boolean isCanSend() {
            return canSend;
        }

        public void setCanSend(boolean canSend) {
            this.canSend = canSend;
        }
    }

}
