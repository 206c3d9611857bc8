/*
 * Opens an image viewer for image URLs sent by the page and, when the viewer returns a file path,
 * uploads that file and reports it to the page. execute stores uploadConfig, mirrorConfig and
 * showReview in fields, builds one TopicImage per imageUrls entry and starts the viewer with
 * PICK_IMAGE_REQUEST_CODE. onActivityResult hands the returned path to uploadFile, which uploads
 * through CloudUploader using those fields, and on success sendPreviewFile posts the file's name,
 * MIME type and ids under "CLIENT_PREVIEW_IMAGES". The fields carry state from one execute call to
 * the result that follows it.
 */
package com.elnoren.mobile.webapp.jsprotocal.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.elnoren.android.widget.CxToast;
import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.mobile.dalnetia.UploadCallback;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.upload.CloudUploadConfig;
import com.elnoren.mobile.dalnetia.upload.CloudUploader;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.common.PreviewConfig;
import com.gartetor.loader.Result;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import app.json.JsonUtils;
import app.util4.CommonUtils2;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

@Protocol(name = "CLIENT_PREVIEW_IMAGES")
public class PreviewImagesProtocol extends BaseJsExecutor {
    /**
     * JSON object of string pairs from the last execute; turned into upload settings only when not
     * blank.
     */
    public String uploadConfig;
    /**
     * Request code given to the viewer and checked in onActivityResult.
     */
    public static final int PICK_IMAGE_REQUEST_CODE = 0XFF00;
    /**
     * Overwritten for each image in execute, so it holds the last entry's value; when 1,
     * sendPreviewFile deletes the local file after reporting it.
     */
    public int showReview;
    public MirrorConfig mirrorConfig;

    public PreviewImagesProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    // 发送预览图片
    public final void sendPreviewFile(String path, String objectId, String resId) {
        // A missing file returns without telling the page.
        File fileToSend = new File(path);
        if (!fileToSend.exists()) {
            return;
        }
        try {
            String fileName = fileToSend.getName();
            JSONArray jsonArray = new JSONArray();
            JSONObject jo = new JSONObject();
            // The extension is the text after the last dot, e.g. "a.b.png" gives "png"; with no
            // dot lastIndexOf is -1 and the whole name is used.
            String ext = fileName.substring(fileName.lastIndexOf(".") + 1);
            jo.put("name", fileName);
            // An unknown extension yields a null MIME type, and JSONObject.put with null drops the
            // "type" key.
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            jo.put("type", type);
            jo.put("objectid", objectId);
            jo.put("resid", resId);
            jsonArray.put(jo);
            JSONObject files = new JSONObject();
            files.put("files", jsonArray);
            // Payload shape is {"files":[{"name","type","objectid","resid"}]}.
            triggerJsBridge("CLIENT_PREVIEW_IMAGES", files.toString());
            if (showReview == 1) {
                // Deletion happens only after the bridge call, so the page is told before the file
                // is gone.
                fileToSend.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All three conditions must hold; a cancelled viewer or a missing intent leaves nothing to
        // upload.
        if (requestCode == PICK_IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            final String path = data.getStringExtra("filePath");
            if (StringUtils3.isEmpty(path)) {
                return;
            }
            File file = new File(path);
            if (file.exists()) {
                uploadFile(path);
            }
        }
    }

    public final void uploadFile(final String path) {
        ImportFileInfo importFile = new ImportFileInfo(path);
        CloudUploadConfig cloudConfig = null;
        // When blank, cloudConfig stays null and the upload runs without extra settings.
        if (CommonUtils2.isNotBlank(uploadConfig)) {
            cloudConfig = new CloudUploadConfig();
            // The anonymous TypeToken keeps the generic Map<String, String> type for the JSON
            // parse.
            Type type = new TypeToken<Map<String, String>>() {
            }.getType();
            Map<String, String> params = JsonUtils.fromJsonType(uploadConfig, type);
            cloudConfig.setUploadConfigs(params);
        }
        // The mirror settings from the last execute are set on the shared uploader before each
        // upload.
        CloudUploader.getInstance().updateMirrorConfig(mirrorConfig);
        CloudUploader.getInstance().uploadWithConfig(Uri.fromFile(importFile), cloudConfig, new UploadCallback() {
            @Override
            public void onStart() {
                // The toast says the image is uploading and asks the user to wait.
                CxToast.makeText(activityFor(PreviewImagesProtocol.this), "图片正在上传，请稍后").show();
            }

            @Override
            public void onProgress(int progress, int total) {

            }

            @Override
            public void onResult(Result result) {
                // Only status 1 is handled; any other status sends nothing to the page.
                if (result.getStatus() == 1) {
                    DalneTiaFile1 file = (DalneTiaFile1) result.getData();
                    // Without an object id the page is not told.
                    if (file == null || CommonUtils2.isBlank(file.getObjectId())) {
                        return;
                    }
                    // path is the local file passed to uploadFile, so the same file is reported
                    // and possibly deleted.
                    sendPreviewWith(PreviewImagesProtocol.this, path, file.getObjectId(), file.getResid());
                }
            }
        });
    }

    @Override
    public void execute(String params) {
        if (StringUtils3.isEmpty(params)) {
            return;
        }
        ArrayList<TopicImage> imageList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(params);
            int showIndex = jsonObject.optInt("showIndex");
            // optString gives "" when the key is missing, which uploadFile treats as no config.
            uploadConfig = jsonObject.optString("uploadConfig");
            int isMirror = jsonObject.optInt("isMirror", 0);
            String fid = jsonObject.optString("fid");
            String previewConfigStr = jsonObject.optString("mirrorConfig", "");
            // Rebuilt on every call; isMirror defaults to 0 and the mirror config string to "".
            mirrorConfig = new MirrorConfig(fid, isMirror, previewConfigStr);
            JSONArray jsonArray = jsonObject.optJSONArray("imageUrls");
            // Matches a path segment of digits, an underscore and digits between slashes, such as
            // "/200_300/".
            String patternStr = "/[0-9]*[0-9]_[0-9]*[0-9]/";
            Pattern pattern = Pattern.compile(patternStr);
            // A missing imageUrls array makes jsonArray null; the exception is caught below and no
            // viewer opens.
            for (int i = 0; i < jsonArray.length(); i++) {
                TopicImage ti = new TopicImage();
                JSONObject jo = jsonArray.optJSONObject(i);
                String imageUrl = jo.optString("imageUrl");
                int edit = jo.optInt("edit");
                String originUrl = jo.optString("originUrl");
                int resultType = jo.optInt("resultType");
                int getOriginSize = jo.optInt("getOriginSize");
                showReview = jo.optInt("showReview");
                // For "star3" URLs without an originUrl, the size segment is replaced, e.g.
                // ".../200_300/a.jpg" becomes ".../origin/a.jpg".
                if (StringUtils3.isEmpty(originUrl)
                        && imageUrl.contains("star3")) {
                    if (!imageUrl.contains("/origin/")) {
                        Matcher matcher = pattern.matcher(imageUrl);
                        originUrl = matcher.replaceAll("/origin/");
                    }
                    // If the URL already contains "/origin/", originUrl is still empty here and
                    // falls back to imageUrl; non-"star3" URLs keep whatever originUrl was sent.
                    if (StringUtils3.isEmpty(originUrl)) {
                        originUrl = imageUrl;
                    }
                }
                PreviewConfig config = new PreviewConfig();
                config.setEdit(edit);
                config.setShowOpt(resultType);
                config.setShowReview(showReview);
                config.setGetOriginSize(getOriginSize);
                ti.setConfig(config);
                // imageUrl goes to setLitimg and the origin URL to setImgUrl.
                ti.setLitimg(imageUrl);
                ti.setImgUrl(originUrl);
                imageList.add(ti);
            }
            // An empty list opens nothing.
            if (!imageList.isEmpty()) {
                TopicImageViewerActivity.openFromFragmentWithWebp(getFragment(), imageList, showIndex, true, false,
                        PICK_IMAGE_REQUEST_CODE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static helpers that let the anonymous upload callback reach this protocol's activity and
     * sendPreviewFile.
     */
    private static Activity activityFor(PreviewImagesProtocol protocol) {
        return protocol.activity;
    }

    private static void sendPreviewWith(PreviewImagesProtocol protocol, String path, String objectId, String resId) {
        protocol.sendPreviewFile(path, objectId, resId);
    }
}
