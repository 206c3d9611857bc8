/*
 * Handles WebView page requests that need the host activity: file uploads, camera and microphone
 * access, geolocation prompts, JavaScript alert and confirm dialogs, titles, progress and
 * fullscreen video. A file chooser request is stored as the pending uploadCallback. It is routed
 * by uploadType first and by the page's accept type second, gated by a runtime permission request,
 * and then launched with startActivityForResult under request code 12. A denial answers with null
 * and clears the callback. Fullscreen video saves the window's UI flags and orientation when shown
 * and restores them when hidden, and customViewContainer marks whether a custom view is on screen.
 */
package app.webview2;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import app.file.AppDirectories;
import app.format.NotchUtil;
import appinfo.AppInfo2;
import permission.PermissionRequester;
import permission.PermissionResult;
import app.progress.PoServiceManager;
import app.util4.CommonUtils2;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.gartetor.R;
import com.gartetor.util.StringUtils3;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaWebChromeClient extends UploadChromeClient {

    /**
     * Values of uploadType that launchChooserForMimeType checks before it looks at the page's
     * accept type; any other non-empty uploadType falls to the mixed chooser.
     */
    public final static String IMAGE_TYPE = "image";
    public final static String IMAGE_FILE_TYPE = "image_file";
    public final static String FILE_TYPE = "file";
    /**
     * Compared with StringUtils3.isEqual against the page's accept type to pick the image, video
     * or audio path, and also set as the MIME type on the matching chooser intents.
     */
    public final String imageAcceptType = "image/*";
    public final String videoAcceptType = "video/*";
    public final String audioAcceptType = "audio/*";
    /**
     * Set while a fullscreen view is shown and cleared on hide; dismissCustomView uses it to ask
     * WebView to leave fullscreen.
     */
    public CustomViewCallback customViewCallback;
    public Activity activity;
    /**
     * Window state captured in onShowCustomView before the immersive flags and landscape are
     * forced, and put back in onHideCustomView.
     */
    public int originalOrientation;
    public int originalSystemUiVisibility;
    /**
     * Non-null from onShowCustomView until onHideCustomView; while it is set, a second custom view
     * is refused at once.
     */
    public ViewGroup customViewContainer;

    /**
     * The activity launches every chooser, hosts the dialogs and owns the window used for
     * fullscreen; the permission paths cast it to FragmentActivity, so those paths need one.
     */
    public MediaWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    private void onAudioPermission(PermissionResult result) throws Exception {
        if (result.granted) {
            // 录音
            startAudioCapture();
        } else {
            CxToast.makeText(activity, activity.getResources().getString(R.string.public_permission_record_audio)).show();
            resetUploadCallback();
        }
    }

    /**
     * Used for the IMAGE_FILE_TYPE upload type: a grant opens the image-document chooser with a
     * camera entry rather than the gallery picker.
     */
    private void onImageFilePermission(Boolean granted) throws Exception {
        if (granted)
            startImageChooser();
        else {
            CxToast.makeText(activity, activity.getResources().getString(R.string.public_permission_file_chooser)).show();
            resetUploadCallback();
        }
    }

    private void onImageAcceptPermission(Boolean granted) throws Exception {
        if (granted)
            startImagePicker();
        else {
            CxToast.makeText(activity, activity.getResources().getString(R.string.public_permission_file_chooser)).show();
            resetUploadCallback();
        }
    }

    private void onImageChooserPermission(Boolean granted) throws Exception {
        if (granted)
            startImagePicker();
        else {
            CxToast.makeText(activity, activity.getResources().getString(R.string.public_permission_file_chooser)).show();
            resetUploadCallback();
        }
    }

    /**
     * A grant opens the any-file chooser with camera, video and audio entries; the denial toast
     * uses its own text.
     */
    private void onMixedChooserPermission(Boolean granted) throws Exception {
        if (granted)
            startMixedChooser();
        else {
            CxToast.makeText(activity, activity.getResources().getString(R.string.public_permission_file_chooser2)).show();
            resetUploadCallback();
        }
    }

    private void onVideoPermission(PermissionResult result) throws Exception {
        if (result.granted) {
            // 摄影
            startVideoCapture();
        } else {
            CxToast.makeText(activity, activity.getResources().getString(R.string.public_permission_camera)).show();
            resetUploadCallback();
        }
    }


    /**
     * Answers a page's WebView PermissionRequest rather than an upload. A grant passes back every
     * resource the page asked for, and a denial refuses the whole request; the camera and combined
     * handlers below follow the same pattern.
     */
    private void onAudioCapturePermission(PermissionRequest request, Boolean granted)
            throws Exception {
        if (granted) {
            request.grant(request.getResources());
        } else {
            CxToast.makeText(activity,
                    activity.getResources().getString(R.string.public_permission_record_audio))
                    .show();
            request.deny();
        }
    }

    private void onCameraCapturePermission(PermissionRequest request, Boolean granted)
            throws Exception {
        if (granted) {
            request.grant(request.getResources());
        } else {
            CxToast.makeText(activity,
                    activity.getResources().getString(R.string.public_permission_camera))
                    .show();
            request.deny();
        }
    }

    /**
     * Outcome of the combined CAMERA and RECORD_AUDIO request; the page's request is granted only
     * when result.granted holds, and otherwise it is denied with a generic failure toast.
     */
    private void onVideoAudioCapturePermission(PermissionRequest request, PermissionResult result)
            throws Exception {
        if (result.granted) {
            request.grant(request.getResources());
        } else {
            CxToast.makeText(activity,
                    activity.getResources().getString(R.string.public_get_permission_fail_tip))
                    .show();
            request.deny();
        }

    }

    /**
     * Both the chooser's main EXTRA_INTENT and its single initial entry are sound-recording
     * intents, so the chooser lists recorder apps only.
     */
    public void startAudioCapture() {
        Intent intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(audioAcceptType);
        Intent chooserIntent = createChooserIntent(createAudioCaptureIntent());
        chooserIntent.putExtra(Intent.EXTRA_INTENT, intent);
        activity.startActivityForResult(chooserIntent, 12);
    }

    /**
     * Needs READ_EXTERNAL_STORAGE and CAMERA already granted; the photo is written to a file the
     * app picks, and imagePath records where it will be.
     */
    public void startCameraCapture() {
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // The file name is the current time in milliseconds, so a clock value of 123456 gives
            // 123456.jpg in the external cache subdirectory "image".
            File file = new File(AppDirectories.getExternalCacheSubDirectory(activity, "image").getDirectory(), System.currentTimeMillis() + ".jpg");
            imagePath = file.getAbsolutePath();
            if (!file.getParentFile().exists())
                file.getParentFile().mkdirs();
            // The camera app gets a content Uri from the FileProvider whose authority is the
            // application id plus ".appFileProvider", not a raw file path.
            Uri outputFileUri = FileProvider.getUriForFile(activity, AppInfo2.getApplicationId() + ".appFileProvider", file);
            final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            captureIntent.putExtra("orientation", 0);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            activity.startActivityForResult(captureIntent, 12);
        } else {
            // Without both permissions this call only asks for them under request code 0; nothing
            // is launched and imagePath stays as it was.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission
                    .READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 0);
        }
    }

    /**
     * Gallery picker wrapped in a chooser that also offers the camera when createCameraIntent can
     * build one.
     */
    public void startImagePicker() {
        activity.startActivityForResult(createImagePickIntent(), 12);
    }

    /**
     * The chooser's main intent and its one initial entry are both video capture intents, so only
     * recorder apps are listed.
     */
    public void startVideoCapture() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(videoAcceptType);
        Intent chooserIntent = createChooserIntent(createVideoCaptureIntent());
        chooserIntent.putExtra(Intent.EXTRA_INTENT, intent);
        activity.startActivityForResult(chooserIntent, 12);
    }

    /**
     * Plain GET_CONTENT for any MIME type, with no chooser wrapper and no permission request.
     */
    public void startAnyFileChooser() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        activity.startActivityForResult(i, 12);
    }

    /**
     * Any-file GET_CONTENT as the main choice, plus camera, video and audio capture entries; the
     * camera entry is dropped when createCameraIntent returns null.
     */
    public void startMixedChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        Intent chooserIntent = createChooserIntent(createCameraIntent(), createVideoCaptureIntent(), createAudioCaptureIntent());
        chooserIntent.putExtra(Intent.EXTRA_INTENT, intent);
        activity.startActivityForResult(chooserIntent, 12);
    }

    /**
     * An empty accept type leaves the choice to uploadType alone; with no uploadType either, the
     * any-file chooser opens.
     */
    public void openLegacyFileChooser(ValueCallback<Uri> uploadMsg) {
        openFileChooserWithType(uploadMsg, "");
    }

    /*
     * 文件选择回调
     */
    public void openFileChooserWithType(ValueCallback<Uri> uploadMsg, String acceptType) {
        // A second request is ignored while one is pending; only resetUploadCallback or the
        // uploadCallback setter clears it.
        if (uploadCallback != null)
            return;
        uploadCallback = uploadMsg;
        // Cleared so no path from an earlier capture remains; createCameraIntent sets a new one
        // when it builds a capture intent.
        imagePath = null;

        launchChooserForMimeType(acceptType);
    }

    /*
     * 文件选择回调
     */
    public void openFileChooserWithCapture(ValueCallback<Uri> uploadMsg, String acceptType, String
            capture) {
        // The capture hint is not used; the request is routed only by accept type and uploadType.
        openFileChooserWithType(uploadMsg, acceptType);
    }

    /**
     * Image-only GET_CONTENT as the main choice, with a camera entry when the permissions are
     * already held.
     */
    public final void startImageChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(imageAcceptType);
        Intent chooserIntent = createChooserIntent(createCameraIntent());
        chooserIntent.putExtra(Intent.EXTRA_INTENT, intent);
        activity.startActivityForResult(chooserIntent, 12);
    }

    /**
     * The page's PermissionRequest is kept in the lambda so it can be granted or denied once the
     * runtime RECORD_AUDIO answer arrives.
     */
    public final void requestAudioPermission(PermissionRequest request) {
        PermissionRequester permissionRequester = new PermissionRequester((FragmentActivity)
                activity);
        permissionRequester.request(Manifest.permission.RECORD_AUDIO)
                .subscribe(granted -> onAudioCapturePermission(request, granted));
    }

    /**
     * Asks for CAMERA and RECORD_AUDIO together and receives one combined PermissionResult.
     */
    public final void requestAvCapturePermission(PermissionRequest request) {
        PermissionRequester permissionRequester = new PermissionRequester((FragmentActivity)
                activity);
        permissionRequester.requestCombined(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO)
                .subscribe(permissionResult -> onVideoAudioCapturePermission(request,
                        permissionResult));
    }

    public final void requestCameraPermission(PermissionRequest request) {
        PermissionRequester permissionRequester = new PermissionRequester((FragmentActivity)
                activity);
        permissionRequester.request(Manifest.permission.CAMERA)
                .subscribe(granted -> onCameraCapturePermission(request, granted));
    }

    /**
     * Returns a 1×1 ARGB_8888 bitmap, whose pixels start fully transparent; only if creating it
     * throws does it use the platform's poster.
     */
    @Nullable
    @Override
    public Bitmap getDefaultVideoPoster() {
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            bitmap = super.getDefaultVideoPoster();
        }
        return bitmap;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback
            callback) {
        //询问用户是否允许定位
        CustomerDialog customerDialog = new CustomerDialog(activity);
        // The requesting origin is shown in the prompt so the user sees which site wants the
        // location.
        customerDialog.addMessage(origin + " 请求获取您的位置信息");
        customerDialog.setPositiveButton(activity.getString(R.string.ok_button), new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The third argument false means the choice is not remembered, so the same origin
                // is asked again next time.
                callback.invoke(origin, true, false);
                dialog.dismiss();
            }
        });
        customerDialog.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.invoke(origin, false, false);
                dialog.dismiss();
            }
        });
        // Not cancelable, so the prompt only closes through one of the two buttons and the
        // callback is always answered.
        customerDialog.setCancelable(false);
        customerDialog.show();
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    /**
     * 退出全屏显示
     */
    @Override
    public void onHideCustomView() {
        // Nothing to undo if no custom view is shown, which also makes repeated hide calls
        // harmless.
        if (customViewContainer == null)
            return;
        // 处理 custom view 隐藏后见面的变化

        // 显示 toolbar
        if (webContentController != null && webContentController
                .getToolbarView() != null)
            webContentController.getToolbarView().setVisibility(View.VISIBLE);
        // 处理并清理 custom view
        FrameLayout frameLayout = (FrameLayout) activity.getWindow().getDecorView();
        // Children are removed before the container leaves the decor view, and the field is nulled
        // so onShowCustomView will accept a new view.
        customViewContainer.removeAllViews();
        frameLayout.setBackgroundColor(Color.TRANSPARENT);
        frameLayout.removeView(customViewContainer);
        customViewContainer = null;
        // Restores the UI flags and orientation saved in onShowCustomView, leaving immersive mode
        // and forced landscape.
        activity.getWindow().getDecorView().setSystemUiVisibility(originalSystemUiVisibility);
        activity.setRequestedOrientation(originalOrientation);
        customViewCallback = null;
        // Listeners hear of the hide only after the window is restored.
        if (webClientCustomCallback != null)
            webClientCustomCallback.onHideCustomView();
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // 绑定一个提示消息
        Activity activity = this.activity.getParent();
        // An activity embedded in a parent uses the parent as dialog context; otherwise the
        // client's own activity is used.
        CustomerDialog customerDialog = new CustomerDialog(activity == null ? this
                .activity : activity);
        customerDialog.addMessage(message);
        customerDialog.setPositiveButton(android.R.string.ok, new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.confirm();
            }
        });
        customerDialog.setCancelable(false);

        customerDialog.show();
        // Returning true tells WebView the dialog is handled here, so it shows none of its own;
        // the page waits until result.confirm runs.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        try {
            // The message may be a JSON object; for example {"message":"Delete?","btnOk":"Yes"}
            // shows "Delete?" with a "Yes" button and the localized cancel label, since a missing
            // btnCancel reads as an empty string.
            JSONObject jsonObject = new JSONObject(message);
            String msg = jsonObject.optString("message");
            String acceptMsg = jsonObject.optString("btnOk");
            String cancelMsg = jsonObject.optString("btnCancel");

            // Blank button labels fall back to the app's own OK and cancel strings.
            if (StringUtils3.isBlank(acceptMsg))
                acceptMsg = activity.getString(R.string.ok_button);
            if (StringUtils3.isBlank(cancelMsg))
                cancelMsg = activity.getString(R.string.cancel);

            CustomerDialog dialog = new CustomerDialog(activity);
            dialog.addMessage(msg).setPositiveButton(acceptMsg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                    dialog.dismiss();
                }
            }).setNegativeButton(cancelMsg, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                    dialog.dismiss();
                }
            }).show();

            // Applied after show(); it only stops outside touches from closing the dialog.
            dialog.setCanceledOnTouchOutside(false);

        } catch (JSONException e) {
            e.printStackTrace();

            // A message that is not JSON, such as plain "Delete?", lands here and is shown as-is
            // with the system OK and No labels.
            Activity activity = this.activity.getParent();
            CustomerDialog customerDialog = new CustomerDialog(activity == null ? this
                    .activity : activity);
            customerDialog.addMessage(message);
            customerDialog.setPositiveButton(android.R.string.ok, new DialogInterface
                    .OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            });
            customerDialog.setNegativeButton(android.R.string.no, new DialogInterface
                    .OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                }
            });
            customerDialog.setCancelable(false);

            customerDialog.show();
        }

        // True in both branches, so WebView never shows its own confirm dialog.
        return true;
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {

        String[] resources = request.getResources();
        // Only requests whose resource names pass CommonUtils2.allNotBlank are routed.
        if (CommonUtils2.allNotBlank(resources)) {
            List<String> resourcesList = Arrays.asList(resources);
            // Video plus audio is checked first, so a request for both asks for both permissions
            // at once instead of matching the camera-only branch.
            if (resourcesList.contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE)
                    && resourcesList.contains(PermissionRequest.RESOURCE_AUDIO_CAPTURE))
                requestAvCapturePermission(request);
            else if (resourcesList.contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE))
                requestCameraPermission(request);
            else if (resourcesList.contains(PermissionRequest.RESOURCE_AUDIO_CAPTURE))
                requestAudioPermission(request);
        }
    }

    @Override
    public void onPermissionRequestCanceled(PermissionRequest request) {
        super.onPermissionRequestCanceled(request);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Progress goes to the global listener from PoServiceManager, when one is registered,
        // before the default handling.
        if (PoServiceManager.getInstance().getProgressListener() != null)
            PoServiceManager.getInstance().getProgressListener().onProgressChanged(view, newProgress);
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // 页面的 title
        LogFacade.createWriter().log("web title: " + title);
        // 标题与页面地址（含或不含协议头）相同时不显示
        if (title != null) {
            // 捕获异常，防止协议格式问题
            try {
                String url = view.getUrl();
                if (title.equals(url) || title.equals(url.substring(new URL
                        (url).getProtocol().length() + 3)))
                    title = "";
            } catch (Exception e) {
                // A null URL or one java.net.URL cannot parse ends up here, and the title is kept
                // unchanged.
                e.printStackTrace();
            }
        }
        super.onReceivedTitle(view, title);
        // A title set through setPageTitle takes priority: web titles reach the callback only
        // while pageTitle is empty, and an empty or blanked title is never sent.
        if (webClientCallback != null) {
            // 未指定页面标题时，解析出网页标题后才开始刷新
            if (CommonUtils2.isEmpty(pageTitle) && !CommonUtils2.isEmpty(title))
                webClientCallback.onReceivedTitle(view, title);
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
        // if a view already exists then immediately terminate the new one
        if (customViewContainer != null) {
            // The new view is ended at once through its own callback, and the one already shown
            // stays.
            customViewCallback.onCustomViewHidden();
            return;
        }
        // Listeners are told before the window changes, so they can hide their own views first.
        if (webClientCustomCallback != null)
            // 提醒目前开启全屏播放，需要对一些视图进行隐藏
            webClientCustomCallback.onShowCustomView(view);
        customViewContainer = new FullscreenContainer(view.getContext());
        // Saved before the immersive flags and landscape orientation below replace them.
        originalSystemUiVisibility = activity.getWindow().getDecorView()
                .getSystemUiVisibility();
        originalOrientation = activity.getRequestedOrientation();
        this.customViewCallback = customViewCallback;
        // 隐藏 toolbar
        if (webContentController != null && webContentController
                .getToolbarView() != null)
            webContentController.getToolbarView().setVisibility(View.GONE);
        FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        FrameLayout.LayoutParams viewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // On a notched screen the video is shifted right by the status bar height, keeping it
        // clear of the cutout in landscape.
        if (NotchUtil.hasNotch(activity))
            viewParams.leftMargin = NotchUtil.getStatusBarHeight(activity);
        customViewContainer.addView(view, viewParams);
        customViewContainer.setBackgroundColor(Color.BLACK);
        decorView.addView(customViewContainer, frameParams);
        // Hides the status and navigation bars and lays the content out under them for immersive
        // playback.
        activity.getWindow().getDecorView().setSystemUiVisibility(View
                .SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View
                .SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View
                .SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /*
     * 文件选择回调
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onShowFileChooser(final WebView webView, final ValueCallback<Uri[]>
            filePathCallback, FileChooserParams fileChooserParams) {
        // Stays false if building the request throws, which tells WebView no chooser was opened.
        boolean result = false;
        try {
            ValueCallback<Uri> valueCallback = new ValueCallback<Uri>() {
                @Override
                public void onReceiveValue(Uri uri) {
                    try {
                        // A null Uri, as sent by resetUploadCallback, becomes an empty array,
                        // which ends the page's file input with no selection.
                        Uri[] results = new Uri[]{};
                        if (uri != null)
                            results = new Uri[]{uri};
                        filePathCallback.onReceiveValue(results);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // Only the first accept type is used; an empty accept-type array throws here and is
            // caught below.
            openFileChooserWithType(valueCallback, fileChooserParams.getAcceptTypes()[0]);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends null to the pending callback and clears it; when it does nothing, no upload was
     * pending.
     */
    public final void resetUploadCallback() {
        if (uploadCallback != null) {
            uploadCallback.onReceiveValue(null);
            uploadCallback = null;
        }
    }

    public final void launchChooserForMimeType(String acceptType) {
        // uploadType takes priority: accept type matters only when uploadType is empty, and when
        // both are empty the any-file chooser opens without asking for permissions.
        if (StringUtils3.isEmpty(acceptType) && StringUtils3.isEmpty(uploadType))
            //弹层提示窗：选择文件
            startAnyFileChooser();
        else if (!StringUtils3.isEmpty(uploadType)) {
            // IMAGE_TYPE and IMAGE_FILE_TYPE both ask for CAMERA and WRITE_EXTERNAL_STORAGE, but
            // lead to the gallery picker and the image-document chooser respectively.
            if (uploadType.equals(IMAGE_TYPE)) {
                //弹层提示窗：拍照/选图
                PermissionRequester permissionRequester = new PermissionRequester((FragmentActivity) activity);
                permissionRequester.request(Manifest.permission.CAMERA, Manifest.permission
                        .WRITE_EXTERNAL_STORAGE)
                        .subscribe(this::onImageChooserPermission);
            } else if (uploadType.equals(IMAGE_FILE_TYPE)) {
                PermissionRequester permissionRequester = new PermissionRequester((FragmentActivity) activity);
                permissionRequester.request(Manifest.permission.CAMERA, Manifest
                        .permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(this::onImageFilePermission);
            } else if (uploadType.equals(FILE_TYPE))
                //弹层提示窗：选择文件
                startDocumentChooser();
            else {
                //弹层提示窗：选择文件/录音/拍照
                PermissionRequester permissionRequester = new PermissionRequester((FragmentActivity) activity);
                permissionRequester.request(Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest
                                .permission.CAMERA)
                        .subscribe(this::onMixedChooserPermission);
            }
        } else if (StringUtils3.isEmpty(uploadType) && !StringUtils3.isEmpty(acceptType)) {
            if (StringUtils3.isEqual(imageAcceptType, acceptType)) {
                PermissionRequester permissionRequester = new PermissionRequester((FragmentActivity) activity);
                permissionRequester.request(Manifest.permission.CAMERA, Manifest
                        .permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(this::onImageAcceptPermission);
            } else if (StringUtils3.isEqual(videoAcceptType, acceptType)) {
                //弹层提示窗：摄像
                PermissionRequester permissionRequester = new PermissionRequester((FragmentActivity) activity);
                // requestEach hands a PermissionResult to the handler rather than a plain Boolean.
                permissionRequester.requestEach(Manifest.permission.CAMERA)
                        .subscribe(permissionResult -> onVideoPermission(permissionResult));
            } else if (StringUtils3.isEqual(audioAcceptType, acceptType)) {
                //弹层提示窗：录音
                PermissionRequester permissionRequester = new PermissionRequester((FragmentActivity) activity);
                permissionRequester.requestEach(Manifest.permission.RECORD_AUDIO)
                        .subscribe(permissionResult -> onAudioPermission(permissionResult));
            } else {
                //弹层提示窗：选择文件
                startAnyFileChooser();
            }
        }
    }

    /**
     * Any-file GET_CONTENT shown through a chooser with no extra capture entries, because
     * createChooserIntent gets no intents.
     */
    public final void startDocumentChooser() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        Intent chooserIntent = createChooserIntent();
        chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
        activity.startActivityForResult(chooserIntent, 12);
    }

    /**
     * ACTION_PICK on the external image collection as the main choice, with the camera as an
     * initial entry when available.
     */
    public final Intent createImagePickIntent() {
        Intent pickIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent chooserIntent = createChooserIntent(createCameraIntent());
        chooserIntent.putExtra(Intent.EXTRA_INTENT, pickIntent);
        return chooserIntent;
    }

    public final Intent createVideoCaptureIntent() {
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }

    /**
     * Same file and FileProvider setup as startCameraCapture, but the intent is returned for use
     * as a chooser entry instead of being launched.
     */
    public final Intent createCameraIntent() {
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            File file = new File(AppDirectories.getExternalCacheSubDirectory(activity, "image").getDirectory(), System.currentTimeMillis() + ".jpg");
            imagePath = file.getAbsolutePath();
            if (!file.getParentFile().exists())
                file.getParentFile().mkdirs();
            Uri outputFileUri = FileProvider.getUriForFile(activity, AppInfo2.getApplicationId() + ".appFileProvider", file);
            final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            captureIntent.putExtra("orientation", 0);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            return captureIntent;
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission
                    .READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 0);
            // Returning null after asking for the permissions lets createChooserIntent drop the
            // camera entry, so the rest of the chooser still opens.
            return null;
        }
    }

    /**
     * Null intents are skipped; for example, (null, video, audio) gives a chooser with two initial
     * entries. Callers add EXTRA_INTENT afterwards as the main choice.
     */
    public final Intent createChooserIntent(Intent... intents) {
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        List<Intent> initialIntents = new ArrayList<>();
        for (Intent intent : intents) {
            if (intent != null)
                initialIntents.add(intent);
        }
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, initialIntents.toArray(new Intent[0]));
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");
        return chooserIntent;
    }

    public final Intent createAudioCaptureIntent() {
        return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
    }

    /**
     * Asks WebView to leave fullscreen through the saved callback; the window itself is restored
     * in onHideCustomView.
     */
    public void dismissCustomView() {
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
        }
    }

    //顶部容器
    public static class FullscreenContainer extends FrameLayout {

        /**
         * The black fill shows behind the video wherever it does not cover the screen.
         */
        public FullscreenContainer(Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }
    }


}
