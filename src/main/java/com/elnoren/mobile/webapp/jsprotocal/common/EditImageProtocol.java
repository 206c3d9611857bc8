/*
 * Lets the web page edit an image and get the edited copy back. execute stores the colour and
 * output-type options and hands the URL to prepareImage. prepareImage uses a cached copy if one
 * exists, or downloads the image with Glide and saves it to the cache path. Either way it sets
 * imagePath and calls launchImageEditor, which starts the editor for a result. onActivityResult
 * uploads an edited file with uploadEditedImage, and a successful upload ends in sendEditedImage,
 * which reports the file to the page under this protocol's name. The fields carry state across
 * these asynchronous steps, so they must be set before the step that reads them.
 */
package com.elnoren.mobile.webapp.jsprotocal.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.annotation.Nullable;

import bitmap.ImageNameGenerator;
import app.imageeditor.ImageEditorLauncher;
import app.util4.HashUtil;

import com.bumptech.glide.Glide;
import com.elnoren.imageeditlibrary.EditorParams;
import com.elnoren.mobile.dalnetia.UploadCallback;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.upload.CloudUploader;
import com.elnoren.mobile.main.branch.ShareSettingsManager;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.loader.Result;
import com.gartetor.ui.WebClient;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;

import java.io.File;

import resource.cache.CacheFileUtil;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用图片编辑框架编辑图片
 */
@Protocol(name = "CLIENT_EDIT_IMAGE")
public class EditImageProtocol extends BaseJsExecutor {

    /**
     * Colour strings taken as-is from the request; optString leaves them "" when the keys are
     * missing. They become the editor's cover colour and background colour.
     */
    public String canvasColor;
    public String backgroundColor;
    /**
     * 1 makes the output a .png; any other value, including the default 0 from optInt, makes it a
     * .jpg. The same number is passed to the editor as its output type.
     */
    public int resultImageType;
    /**
     * 0xFF00 (65280) identifies the editor's result in onActivityResult.
     */
    public int requestCodeEdit = 0xFF00;

    /**
     * Local source file for the editor; it must be set before launchImageEditor runs. On the
     * download path it is written from a worker thread.
     */
    public String imagePath;

    public EditImageProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * Returns without effect if the source file is missing. Otherwise the output file goes in the
     * same folder as the source, under a new hashed name.
     */
    public final void launchImageEditor() {
        File file = new File(imagePath);
        if (!file.exists()) {
            return;
        }
        String name = file.getName();

        String saveName = HashUtil.hash(ImageNameGenerator.nextName());

        if (resultImageType == 1) {
            saveName = saveName + ".png";
        } else {
            saveName = saveName + ".jpg";
        }
        // Swaps the source file name for the new name, for example "/cache/a.jpg" with saveName
        // "h.png" becomes "/cache/h.png".
        String filePath = imagePath.replace(name, saveName);
        EditorParams params = new EditorParams();
        params.setImageUri(Uri.fromFile(file));
        params.setOutputPath(filePath);
        // The edited image is added to the gallery only when this per-activity setting flag is
        // true.
        params.setInsertGallery(ShareSettingsManager.getInstance().isUserHintShown(activity));
        params.setOutputType(resultImageType);

        params.setBackgroundColor(backgroundColor);
        params.setCoverColor(canvasColor);

        Intent intent = ImageEditorLauncher.createIntent(activity, params);
        // The editor's answer comes back through onActivityResult under requestCodeEdit.
        startFragmentForResult(intent, requestCodeEdit);
    }

    public final void prepareImage(String url) {
        // The cache path comes from the URL, so it is both where an existing copy is looked for
        // and where a download is saved.
        final String cachePath = CacheFileUtil.getImagePath(url);

        if (!StringUtils3.isEmpty(cachePath)) {
            File cacheFile = new File(cachePath);
            // A cached copy is reused at once, with no download and no loading indicator.
            if (cacheFile != null && cacheFile.exists()) {
                imagePath = cachePath;
                launchImageEditor();
                return;
            }
        }

        // The loading indicator is shown when the Glide load starts and hidden when it succeeds or
        // fails.
        Glide.with(activity).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {
                if (webClient != null) {
                    webClient.hideLoading();
                }
                // The bitmap is written on a separate thread, off the callback thread.
                // launchImageEditor then runs on that worker thread after the save.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ImageLoader2.saveBitmap(resource, cachePath);
                        imagePath = cachePath;
                        launchImageEditor();
                    }
                }).start();
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                if (webClient != null) {
                    webClient.showLoading();
                }
            }

            // On failure only the indicator is hidden. The editor is not opened and the page is
            // not told.
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                if (webClient != null) {
                    webClient.hideLoading();
                }
            }
        });
    }

    /**
     * Sends {"file":{"name","type","objectid","resid"}} to the page, or nothing if the file is
     * gone. For "h.png" the text after the last dot is "png", which MimeTypeMap turns into
     * "image/png". A name with no dot gives lastIndexOf -1, so the whole name is used as the
     * extension.
     */
    public final void sendEditedImage(String filePath, String objectId, String resId) {
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        try {
            String fileName = file.getName();


            JSONObject jsonObject = new JSONObject();
            String type = fileName.substring(fileName.lastIndexOf(".") + 1);
            jsonObject.put("name", fileName);
            jsonObject.put("type", MimeTypeMap.getSingleton().getMimeTypeFromExtension(type));
            jsonObject.put("objectid", objectId);
            jsonObject.put("resid", resId);

            JSONObject json = new JSONObject();
            json.put("file", jsonObject);

            triggerJsBridge("CLIENT_EDIT_IMAGE", json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Upload progress is ignored. Only status 1 with non-null data leads to sendEditedImage, and
     * any other result just hides the loading indicator.
     */
    public final void uploadEditedImage(final String filePath) {
        CloudUploader.getInstance().upload(Uri.fromFile(new File(filePath)), new UploadCallback() {
            @Override
            public void onStart() {
                if (webClient != null) {
                    webClient.showLoading();
                }
            }

            @Override
            public void onProgress(int upload, int total) {

            }

            @Override
            public void onResult(Result result) {
                if (webClient != null) {
                    webClient.hideLoading();
                }
                if (result.getStatus() == 1) {
                    DalneTiaFile1 uploadFileInfo = (DalneTiaFile1) result.getData();
                    if (uploadFileInfo != null) {
                        sendEditedImage(filePath, uploadFileInfo.getObjectId(), uploadFileInfo.getResid());
                    }
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only the editor's own request code with RESULT_OK counts. The result also needs
        // image_is_edit true and an existing saved file, so an unchanged image is neither uploaded
        // nor reported.
        if (requestCode == requestCodeEdit && resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String resultPath = intent.getStringExtra("save_file_path");
                boolean isEdit = intent.getBooleanExtra("image_is_edit", false);
                if (isEdit && !StringUtils3.isEmpty(resultPath)) {
                    File file = new File(resultPath);
                    if (file.exists()) {
                        uploadEditedImage(resultPath);
                    }
                }
            }
        }
    }

    /**
     * An empty argument or a missing imageUrl ends the call silently. The options are stored
     * before prepareImage because the later asynchronous steps read them from the fields.
     */
    @Override
    public void execute(String arg) {
        if (StringUtils3.isEmpty(arg)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(arg);
            String imageUrl = jsonObject.optString("imageUrl");
            if (StringUtils3.isEmpty(imageUrl)) {
                return;
            }

            backgroundColor = jsonObject.optString("backgroundColor");
            canvasColor = jsonObject.optString("canvasColor");
            resultImageType = jsonObject.optInt("resultImageType");
            prepareImage(imageUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
