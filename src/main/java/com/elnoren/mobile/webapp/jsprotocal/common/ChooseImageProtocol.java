/*
 * Serves the page's image-choosing request. execute clears the previous selection, copies the JSON
 * options into fields, and uses the "camera" value (cameraType) to open a capture screen, a file
 * or video picker, the album selector or the bottom chooser sheet. Each of those screens answers
 * through onActivityResult under the request codes declared here, and results collect in
 * selectedUris and chooseOriginal. They are then either handed to the MediaSelectProtocol uploader
 * or base64-encoded here and sent to the page as CLIENT_CHOOSE_IMAGE_RESULT. Because the option
 * fields persist between a request and its result, the cameraType set in execute decides how a
 * later result is processed.
 */
package com.elnoren.mobile.webapp.jsprotocal.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.elnoren.android.util.UriFileReader;
import com.elnoren.android.widget.CxToast;
import com.elnoren.gallery.AlbumResult;
import com.elnoren.gallery.AlbumSelector;
import com.elnoren.gallery.CropConfig;
import com.elnoren.mobile.R;
import com.elnoren.mobile.exam.collect.FaceCollectSession;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.ImageCropHelper;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.WebPageStack;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.mobile.webapp.jsprotocal.MediaSelectProtocol;
import com.elnoren.mobile.webapp.jsprotocal.course.ActionEventProtocol;
import com.elnoren.mobile.widget.SimpleAnimationListener;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import appinfo.AppInfo2;
import ui.bottomoptions.BottomOptionsWindow;
import app.content.ImageUtils;
import permission.PermissionRequester;
import app.file.AppDirectories;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

@Protocol(name = "CLIENT_CHOOSE_IMAGE")
public class ChooseImageProtocol extends BaseJsExecutor implements View.OnClickListener {
    /**
     * Default cap on the longest image side, passed to compression in buildImageJson; execute
     * resets maxSideWidth to it when the request omits the key.
     */
    public static final int DEFAULT_MAX_SIDE_WIDTH = 850;
    /**
     * onActivityResult tests these codes in an if/else chain, so each must differ from the others
     * and from CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, or a result would land in the wrong
     * branch.
     */
    public static final int REQUEST_CAPTURE_IMAGE = 0xFF51;
    public static final int REQUEST_PICK_ALBUM = 0xFF52;
    public static int REQUEST_PICK_FILE = 0XFF54;
    public static int REQUEST_PICK_VIDEO = 0XFF55;
    public static int REQUEST_CHOOSE_IMAGES = 0xFF56;
    public static final int REQUEST_JCAMERA = 0xFF57;
    public static int REQUEST_MULTI_IMAGES = 0xFF58;
    /**
     * cameraType values branched on by execute and onActivityResult; any other value, such as 1 or
     * the -1 used for an absent key, opens the chooser and ends in uploadBase64Images.
     */
    public static final int TYPE_CAMERA = 0;
    public static final int TYPE_ALBUM = 2;
    public static final int TYPE_CROP = 3;
    public static final int TYPE_UPLOAD_FILES = 4;
    public static final int TYPE_UPLOAD_BASE64 = 5;
    public static final int TYPE_UPLOAD_MIRROR = 6;
    public static final int TYPE_PHOTO_ONLY = 7;
    public static final int TYPE_VIDEO_ONLY = 8;
    public BottomOptionsWindow chooseDialog;
    /**
     * Collects results across the result branches and is also handed to the album selector as its
     * preselected list; execute clears it, and so do most upload paths.
     */
    public List<Uri> selectedUris = new ArrayList<>();
    /**
     * Set by openCamera and read when REQUEST_CAPTURE_IMAGE returns.
     */
    public File cameraFile;
    public boolean allowsEditing;
    /**
     * Starts from a resource value; execute uses the current value as the default, so a request
     * without the key keeps the previous request's count.
     */
    public int maxImageCount = 9;
    public Animation slideInAnimation;
    public Animation slideOutAnimation;
    /**
     * Keeps toggleChooser from installing a second hide listener while the slide-out runs.
     */
    public boolean isAnimating = false;
    public int cameraType;
    /**
     * Limits the album to one pick and, together with allowsEditing, sends a captured photo to
     * cropping.
     */
    public boolean singleImage = false;
    public int isCropCover = 0;
    public int albumShowType = 2;
    /**
     * -1 when the request omits it; an album result with the original chosen replaces it with 1.0
     * in the compression branch.
     */
    public double compressQuality = -1.0;
    public int maxSideWidth = DEFAULT_MAX_SIDE_WIDTH;
    public MediaSelectProtocol uploader;
    /**
     * Bound to the looper of the thread that constructs the protocol; sendResultToPage posts to it
     * so page callbacks run there.
     */
    public Handler handler = new Handler();
    public int cameraQuality = 2;
    public int saveGallery = 1;
    public int saveVideoGallery = 1;
    public long maxVideoSize;
    public int maxVideoDuration;
    public int clickRecord;
    public String uploadParams;
    public String uploadConfig;
    public int showIdCard;
    /**
     * Set only for TYPE_VIDEO_ONLY requests and read only by the chooser's camera option.
     */
    public int captureType;
    public boolean chooseOriginal = false;
    public MirrorConfig mirrorConfig;
    public String pendingData;

    public ChooseImageProtocol(Activity activity, WebClient client) {
        super(activity, client);
        maxImageCount = activity.getResources().getInteger(R.integer.img_choose_maxSize);
        slideInAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_bottom);
        slideOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_out_bottom);
        // The chooser window is built once here; later requests only show or hide it.
        initChooser();
        // Assigned after initChooser, which is fine because the chooser listener reads uploader
        // only when an option is clicked.
        uploader = new MediaSelectProtocol();
    }

    @Override
    public void execute(String params) {
        try {
            FaceCollectSession.getInstance()
                    .logEvent(WebPageStack.getInstance().findPageId(getFragment()), "choose_image");
            // Clearing first keeps results from an earlier request from being sent again with this
            // one.
            selectedUris.clear();
            chooseOriginal = false;
            if (params != null) {
                JSONObject json = new JSONObject(params);
                singleImage = json.optBoolean("singleImage");
                // -1 marks an absent key, which is what lets the fallback key below be tried.
                cameraType = json.optInt("camera", -1);
                if (cameraType == -1) {
                    // 纠正前端拼写错
                    cameraType = json.optInt("camare", -1);
                }
                cameraQuality = json.optInt("cameraQuality", 2);
                saveGallery = json.optInt("saveGallery", 1);
                saveVideoGallery = json.optInt("saveVideoGallery", 1);
                compressQuality = json.optDouble("compressQuality", -1);
                showIdCard = json.optInt("showIdCard", 0);
                allowsEditing = json.optBoolean("allowsEditing", true);
                maxImageCount = json.optInt("maxImageCount", maxImageCount);
                maxSideWidth = json.optInt("maxSideWidth", DEFAULT_MAX_SIDE_WIDTH);
                // optLong gives 0 when the key is missing.
                maxVideoSize = json.optLong("maxVideoSize");
                maxVideoDuration = json.optInt("maxVideoDuration", 0);
                clickRecord = json.optInt("clickRecord", 0);
                isCropCover = json.optInt("isCropCover", 0);

                int isMirror = json.optInt("isMirror", 0);
                String fid = json.optString("fid");
                String mirrorConfigStr = json.optString("mirrorConfig", "");
                // Built on every request, even when isMirror is 0, because later upload calls take
                // it unconditionally.
                mirrorConfig = new MirrorConfig(fid, isMirror, mirrorConfigStr);

                uploadParams = json.optString("uploadParams");
                uploadConfig = json.optString("uploadConfig");
                // Both types open the camera with capture mode 257; showIdCard is honored only for
                // TYPE_UPLOAD_BASE64 and forced to 0 for TYPE_CAMERA.
                if (cameraType == TYPE_CAMERA || cameraType == TYPE_UPLOAD_BASE64) {
                    uploader.openIdCardCamera(getFragment(), cameraType == TYPE_CAMERA ? 0 : showIdCard, maxImageCount,
                            isCropCover, 257, cameraQuality, saveGallery, saveVideoGallery,
                            compressQuality, maxVideoDuration, clickRecord, REQUEST_JCAMERA);
                } else if (cameraType == TYPE_ALBUM) {
                    MediaSelectProtocol.openVideoSelectFragment(getFragment(), REQUEST_PICK_FILE, REQUEST_PICK_VIDEO);
                } else if (cameraType == TYPE_UPLOAD_FILES) {
                    // 0 asks for camera permission first, 1 shows the chooser and 2 opens the
                    // file/video picker; other values open nothing.
                    int thirdDataType = json.optInt("thirdDataType");
                    if (thirdDataType == 0) {
                        requestCameraPermission();
                    } else if (thirdDataType == 1) {
                        showChooser();
                    } else if (thirdDataType == 2) {
                        MediaSelectProtocol.openVideoSelectFragment(getFragment(), REQUEST_PICK_FILE, REQUEST_PICK_VIDEO);
                    }
                } else if (cameraType == TYPE_UPLOAD_MIRROR) {
                    openAlbumSelector();
                } else if (cameraType == TYPE_PHOTO_ONLY) { // 仅拍摄照片
                    // Same camera screen, but with capture mode 260 and no ID-card option.
                    uploader.openIdCardCamera(getFragment(), 0, maxImageCount, isCropCover,
                            260, cameraQuality, saveGallery, saveVideoGallery,
                            compressQuality, maxVideoDuration, clickRecord, REQUEST_JCAMERA);
                } else if (cameraType == TYPE_VIDEO_ONLY) { // 仅拍摄视频
                    // These two fields are refreshed only here, so other request types keep
                    // whatever the last video-only request set.
                    captureType = json.optInt("captureType", -1);
                    albumShowType = json.optInt("albumShowType", 2);
                    showChooser();
                } else {
                    showChooser();
                }

            } else {
                // With no params the chooser opens using field values left from earlier requests.
                showChooser();
            }

        } catch (Exception e) {
            // Any failure while parsing or dispatching falls back to the chooser; fields assigned
            // before the failure keep their new values.
            e.printStackTrace();

            showChooser();
        }
    }

    /**
     * Converts the EXIF orientation tag to clockwise degrees (90, 180 or 270); any other tag
     * value, including the mirrored ones, and any read error give 0.
     */
    public static int readExifRotation(String filePath) {
        int rotation = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(filePath);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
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
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotation;
    }

    /**
     * Casts the activity to FragmentActivity; if permission is granted the camera opens, and if
     * denied only a toast appears and nothing is sent to the page.
     */
    public final void requestCameraPermission() {
        new PermissionRequester((FragmentActivity) getActivity()).request(
                Manifest.permission.CAMERA).subscribe(aBoolean -> {
            if (aBoolean) {
                openCamera();
            } else {
                CxToast.makeText(
                        getActivity(), com.gartetor.R.string.fz_permission_camera).show();
            }
        });
    }

    /**
     * Rotates with filtering and writes a quality-100 JPEG, named by the current time to the
     * millisecond, into the external cache "image" folder. For example, degree 90 on a 2000x1500
     * bitmap gives 1500x2000. A write failure is only printed, and the file is still returned.
     */
    public static File saveRotatedBitmap(Context context, int degree, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        File dir = AppDirectories.getExternalCacheSubDirectory(context, "image").getDirectory();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String fileName = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ".jpg";
        File file = new File(dir, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            rotated.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches that add to selectedUris set this flag to request the shared dispatch at the
        // end; branches that upload directly or cancel leave it false.
        boolean isGoNext = false;
        if (requestCode == REQUEST_CAPTURE_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                if (cameraFile == null) {
                    // Returns without telling the page anything.
                    return;
                }
                if (singleImage && allowsEditing) {
                    // The crop result comes back through the CROP_IMAGE_ACTIVITY_REQUEST_CODE
                    // branch, which adds the cropped Uri.
                    cropImage(Uri.fromFile(cameraFile).toString());
                } else {
                    int degree = readExifRotation(cameraFile.getPath());
                    if (degree != 0) {
                        BitmapFactory.Options option = new BitmapFactory.Options();
                        // Halves each side, so a 4000x3000 photo decodes as 2000x1500 before
                        // rotation; this only happens when a rotation is needed, and unrotated
                        // photos keep full size.
                        option.inSampleSize = 2;
                        Bitmap bp = BitmapFactory.decodeFile(cameraFile.getPath(), option);
                        File rotatedImg = saveRotatedBitmap(getActivity(), degree, bp);
                        Uri uri = Uri.fromFile(rotatedImg);
                        selectedUris.add(uri);
                        // The decoded bitmap is no longer needed once the rotated copy is on disk.
                        bp.recycle();
                    } else {
                        Uri uri = Uri.fromFile(cameraFile);
                        selectedUris.add(uri);
                    }
                    isGoNext = true;
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Result codes other than OK and CANCELED do nothing here.
                app.livedata.EventBus2.getLiveDataByKey(ActionEventProtocol.eventKey).postValue("102");
            }
        } else if (requestCode == REQUEST_PICK_ALBUM) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                AlbumResult result = AlbumSelector.getResult(data);
                if (result != null && result.getSelectedList() != null) {
                    isGoNext = true;
                    chooseOriginal = result.isChooseOriginal();
                    List<Uri> selected = result.getSelectedList();
                    selectedUris.addAll(selected);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                app.livedata.EventBus2.getLiveDataByKey(ActionEventProtocol.eventKey).postValue("102");
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The crop result is read before resultCode is checked; any non-OK code counts as a
            // cancel.
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                selectedUris.add(result.getUri());
                isGoNext = true;
            } else {
                isGoNext = false;
                app.livedata.EventBus2.getLiveDataByKey(ActionEventProtocol.eventKey).postValue("102");
            }

        } else if (requestCode == REQUEST_PICK_FILE) {
            if (resultCode == Activity.RESULT_OK && data != null) { // 文件来源
                Uri uri = data.getData();
                if (cameraType == TYPE_UPLOAD_FILES) {
                    // Generic file uploads send the one Uri as is; other types go through the
                    // mirror-aware video upload with the size limit.
                    uploadSingleUri(uri);
                } else {
                    uploader.uploadVideoWithMirror(activity, mirrorConfig, uri, cameraType,
                            maxVideoSize, ChooseImageProtocol.this);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Unlike the other cancel paths, this also reports result -1 to the page through
                // sendCancelResult.
                sendCancelResult();
            }
        } else if (requestCode == REQUEST_PICK_VIDEO) {
            if (resultCode == Activity.RESULT_OK && data != null) { // 视频来源
                // The video picker returns its Uri as the "video_uri" string extra, not through
                // getData.
                Uri uri = Uri.parse(data.getStringExtra("video_uri"));
                if (cameraType == TYPE_UPLOAD_FILES) {
                    uploadSingleUri(uri);
                } else {
                    uploader.uploadVideoWithMirror(activity, mirrorConfig, uri, cameraType,
                            maxVideoSize, ChooseImageProtocol.this);
                }
            } else {
                sendCancelResult();
            }
        } else if (requestCode == REQUEST_CHOOSE_IMAGES) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Answer from the screen started by uploadImagesWithCompression; its "images"
                // string is passed on, and the selection is reset.
                String images = data.getStringExtra("images");
                uploader.sendImagesResult(images, cameraType, ChooseImageProtocol.this);
                selectedUris.clear();
                chooseOriginal = false;
            } else {
                app.livedata.EventBus2.getLiveDataByKey(ActionEventProtocol.eventKey).postValue("102");
            }
        } else if (requestCode == REQUEST_MULTI_IMAGES) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList cloudUploadBeans =
                        data.getParcelableArrayListExtra("data");
                if (cloudUploadBeans != null && !cloudUploadBeans.isEmpty()) {
                    uploader.sendCloudImageResult(cloudUploadBeans, cameraType, ChooseImageProtocol.this);
                    selectedUris.clear();
                    chooseOriginal = false;
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                app.livedata.EventBus2.getLiveDataByKey(ActionEventProtocol.eventKey).postValue("102");
            }
        } else if (requestCode == REQUEST_JCAMERA) { // 拍摄（照片&视频）
            if (resultCode == Activity.RESULT_OK && data != null) {
                JCameraResult jCameraResult = data.getParcelableExtra("data");
                if (jCameraResult != null) {
                    isGoNext = true;
                    // Opt mode 1 carries a list of image Uris; any other mode carries one video
                    // Uri.
                    if (jCameraResult.getOptMode() == 1) {
                        List<Uri> uris = jCameraResult.getImageUris();
                        if (uris == null || uris.isEmpty()) {
                            // An empty image list returns before the final dispatch even though
                            // isGoNext was already set.
                            return;
                        }
                        selectedUris.addAll(uris);
                    } else { // 拍摄视频
                        Uri videoUri = jCameraResult.getVideoUri();
                        // A video-only capture joins selectedUris and goes through
                        // uploadCompressedImages below; other types upload the video directly, so
                        // the dispatch is cancelled.
                        if (cameraType == TYPE_VIDEO_ONLY) {
                            selectedUris.add(videoUri);
                        } else {
                            isGoNext = false;
                            uploader.uploadVideoChecked(activity, mirrorConfig, videoUri, cameraType,
                                    maxVideoSize, ChooseImageProtocol.this, uploadConfig, uploadParams);
                        }
                    }
                }
            }
        }

        if (isGoNext) {
            // For example, a TYPE_UPLOAD_MIRROR album result with the original chosen is
            // compressed at quality 1.0 and answers under REQUEST_CHOOSE_IMAGES, while TYPE_CAMERA
            // and unlisted types fall to base64 encoding.
            if (cameraType == TYPE_CROP || cameraType == TYPE_UPLOAD_BASE64 || cameraType == TYPE_UPLOAD_MIRROR ||
                    cameraType == TYPE_PHOTO_ONLY) {
                uploader.uploadImagesWithCompression(getFragment(), mirrorConfig,
                        chooseOriginal ? 1.0 : compressQuality, selectedUris, REQUEST_CHOOSE_IMAGES, uploadParams, uploadConfig);
            } else if (cameraType == TYPE_UPLOAD_FILES) {
                uploadSelectedFiles();
            } else if (cameraType == TYPE_VIDEO_ONLY) {
                uploadCompressedImages();
            } else {
                uploadBase64Images();
            }
        }
    }

    /**
     * Uses fixed quality 1.0; selectedUris is cleared only when REQUEST_MULTI_IMAGES comes back
     * with data.
     */
    public final void uploadCompressedImages() {
        uploader.uploadCompressedImages(getFragment(), mirrorConfig,
                1.0, selectedUris, REQUEST_MULTI_IMAGES, uploadParams, uploadConfig);
    }

    public final void showChooser() {
        // The keyboard is hidden first so it does not cover the sheet.
        hideKeyboard();
        toggleChooser(true);
    }

    private void cropImage(String sourceImagePath) {
        // Asks for a 1:1 crop.
        ImageCropHelper.startCropFromFragment(getFragment(), sourceImagePath, 1, 1, CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    public final void uploadBase64Images() {
        webClient.showLoading(activity.getString(R.string.common_please_wait));
        // Works on a copy because both callbacks clear selectedUris, possibly while the loop is
        // still running.
        final List<Uri> urisToSend = new ArrayList<>(selectedUris);
        JobFactory.createRetryJob().submit(new BackgroundWork<Object>() {
            @Override
            public List<String> doInBackground() {
                for (Uri uri : urisToSend) {
                    try {
                        // Each image is sent in its own message, as a one-element "files" array;
                        // an image that fails is skipped and the rest are still sent.
                        JSONObject imgObj = buildImageJson(uri);
                        JSONArray array = new JSONArray();
                        array.put(imgObj);
                        JSONObject json = new JSONObject();
                        json.put("files", array);
                        // Runs inside doInBackground, so the page call is posted to the handler's
                        // looper.
                        sendResultToPage(json.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        }).enqueueWithLifecycle(getFragment(), new TaskCallback<Object>() {
            @Override
            public void onError(Throwable throwable) {
                webClient.hideLoading();
                selectedUris.clear();
                chooseOriginal = false;
            }

            @Override
            public void onComplete(Object result) {
                webClient.hideLoading();
                selectedUris.clear();
                chooseOriginal = false;
            }
        });
    }

    /**
     * Shows the loading indicator, passes the whole selection to the uploader, then clears the
     * selection after the call returns.
     */
    public final void uploadSelectedFiles() {
        webClient.showLoading(activity.getString(R.string.common_please_wait));
        if (selectedUris != null && !selectedUris.isEmpty()) {
            uploader.uploadImageFiles(activity, selectedUris, ChooseImageProtocol.this);
            selectedUris.clear();
            chooseOriginal = false;
        }
    }

    public final void uploadSingleUri(Uri uri) {
        uploader.uploadSingleFile(activity, uri, ChooseImageProtocol.this);
    }

    public final JSONObject buildImageJson(Uri uri) {
        Context context = getActivity().getApplicationContext();
        JSONObject imgObj = new JSONObject();
        try {
            // The compressed file supplies the name, extension and base64 data, falling back to
            // the original Uri if it is missing, and the temporary file is then deleted.
            String compressedPath = ImageUtils.compressUriWithOptions(context, uri, compressQuality, maxSideWidth);
            File imgFile = new File(compressedPath);
            String fileName = imgFile.exists() ? imgFile.getName() : "";
            // For a compressed path ending in "abc.jpg" this gives extension "jpg"; when the file
            // is missing the name is "" and lastIndexOf's -1 plus 1 gives substring(0), an empty
            // extension.
            String extension = fileName.substring(fileName.lastIndexOf(".") + 1);
            imgObj.put("name", fileName);
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            // An unknown or empty extension yields null, and org.json's put with a null value
            // leaves "type" out.
            String mimeType = mime.getMimeTypeFromExtension(extension);
            imgObj.put("type", mimeType);
            String base64 = UriFileReader.readUriToBase64String(context,
                    imgFile.exists() ? Uri.fromFile(imgFile) : uri);
            imgObj.put("data", base64);

            if (imgFile.exists()) {
                imgFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imgObj;
    }

    public final void sendCancelResult() {
        try {
            JSONObject imgObj = new JSONObject();
            // -1 marks a cancel; the camera type tells the page which request it belongs to.
            imgObj.put("result", -1);
            imgObj.put("camera", cameraType);
            triggerJsBridge("CLIENT_CHOOSE_IMAGE_RESULT", imgObj.toString());
            app.livedata.EventBus2.getLiveDataByKey(ActionEventProtocol.eventKey).postValue("102");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void sendResultToPage(final String data) {
        // Callers may be on a background thread; the page call runs on the handler's looper.
        handler.post(new Runnable() {
            @Override
            public void run() {
                triggerJsBridge("CLIENT_CHOOSE_IMAGE_RESULT", data);
            }
        });
    }

    public final void openCamera() {
        String cacheDir = ImageCropHelper.getImageCacheDir();
        // The file is named by the current milliseconds in the crop helper's cache folder, and its
        // parent folder is created if absent.
        cameraFile = new File(cacheDir, String.valueOf(System.currentTimeMillis()) + ".jpg");
        if (!cameraFile.getParentFile().exists()) {
            cameraFile.getParentFile().mkdirs();
        }
        // The authority must match a FileProvider declared for the app, or getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(activity, AppInfo2.getAppId() + ".appFileProvider", cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("orientation", 0);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Launched from the fragment with REQUEST_CAPTURE_IMAGE, which onActivityResult's first
        // branch handles.
        getFragment().startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
    }

    @SuppressLint("WrongConstant")
    public final void openAlbumSelector() {
        CropConfig cropConfig = CropConfig.create(allowsEditing);
        // Records the code in the base class's pendingRequestCodes before launching.
        pendingRequestCodes.add(REQUEST_PICK_ALBUM);
        AlbumSelector.newBuilder()
                .selectedMaxCount(singleImage ? 1 : maxImageCount) // 图片选择的数量
                .multiSelect(!singleImage) // 是否是多选
                .cropConfig(cropConfig) // 原图裁剪配置
                .selectedList(selectedUris) // 已经选中的原图数据集合
                .selectMode(albumShowType)
                .uriMode(AlbumSelector.UriMode.MEDIA)
                .startWithFragment(getFragment(), REQUEST_PICK_ALBUM);
    }

    /**
     * Offers two options, matched by their displayed titles. The camera option maps captureType 0,
     * 1 and 2 to capture modes 257, 258 and 260, and any other value to 257, so an absent
     * captureType (-1) gives 257. onCancel does nothing, so dismissing the sheet sends no result.
     */
    public void initChooser() {
        chooseDialog = new BottomOptionsWindow();
        chooseDialog.show(activity, buildChooserItems());
        BottomOptionsWindow.BottomOptionsClickListener imgItemSelectedListener = new BottomOptionsWindow.BottomOptionsClickListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onTitleClick(String title) {
                if (StringUtils3.isEqual(title, activity.getResources().getString(R.string.choose_camera))) {
                    int captureMode;
                    if (captureType == 0) {
                        captureMode = 257;
                    } else if (captureType == 1) {
                        captureMode = 258;
                    } else if (captureType == 2) {
                        captureMode = 260;
                    } else {
                        captureMode = 257;
                    }
                    uploader.openIdCardCamera(getFragment(), showIdCard, maxImageCount, isCropCover,
                            captureMode, cameraQuality, saveGallery, saveVideoGallery,
                            compressQuality, maxVideoDuration, clickRecord, REQUEST_JCAMERA);
                } else if (StringUtils3.isEqual(title, activity.getResources().getString(R.string.choose_pick))) {
                    openAlbumSelector();
                }
            }
        };
        chooseDialog.setOptionsClickListener(imgItemSelectedListener);
    }

    /**
     * Showing happens only if the sheet is not already visible. Hiding only installs a listener on
     * slideOutAnimation, leaving dismissal to its end callback, and is skipped while isAnimating
     * is set.
     */
    public final void toggleChooser(boolean isShown) {
        if (isShown && !chooseDialog.isShowing()) {
            chooseDialog.showAtBottom(rootView);
        } else if (!isShown && chooseDialog.isShowing()) {
            if (isAnimating) {
                return;
            }
            slideOutAnimation.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    chooseDialog.dismiss();
                    isAnimating = false;
                }
            });
        }
    }

    /**
     * These labels must equal the titles compared in onTitleClick, which matches by text, not by
     * position.
     */
    public final List<String> buildChooserItems() {
        List<String> items = new ArrayList<>();
        items.add(activity.getResources().getString(R.string.choose_camera));
        items.add(activity.getResources().getString(R.string.choose_pick));
        return items;
    }

    @Override
    public void onClick(View view) {

        // Both the cancel control and the main view hide the chooser.
        if (view.getId() == R.id.choose_canncel) {
            toggleChooser(false);
        } else if (view.getId() == R.id.rlMain) {
            toggleChooser(false);
        }
    }
}
