/*
 * Turns a list of album items into base64 file payloads for the web page on a background thread,
 * sending one bridge event per image. Items marked as originals are read as they are. All other
 * items are first shrunk by MediaSelectProtocol.compressAndSave into a timestamp-named JPEG in the
 * external image cache. onProgressUpdate forwards each JSON string to JS on the main thread.
 * onPostExecute deletes only the cache copies, empties the list that was passed in and hides the
 * wait indicator.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.content.Context;
import android.os.AsyncTask;
import android.webkit.MimeTypeMap;

import com.elnoren.core.ContextHelper;
import com.elnoren.mobile.R;
import com.elnoren.mobile.util.VideoUploadHelper;
import com.gartetor.common.AlbumItem;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.file.AppDirectories;

/**
 * 相册图片压缩任务
 *
 */
@NBSInstrumented
public class AlbumImageCopyTask extends AsyncTask<Void, String, List<String>> {
    final BaseJsExecutor executor;
    /**
     * Caller's own list, with each element cast to AlbumItem; onPostExecute clears it in place, so
     * the caller sees it emptied.
     */
    final List selectedImg;
    final Context appContext;
    final MediaSelectProtocol outer;

    public AlbumImageCopyTask(MediaSelectProtocol outer, BaseJsExecutor executor, List selectedImg, Context appContext) {
        this.outer = outer;
        this.executor = executor;
        this.selectedImg = selectedImg;
        this.appContext = appContext;
    }

    @Override
    public void onPreExecute() {
        // 提示用户等待
        executor.webClient.showLoading(ContextHelper.getString2(R.string.common_please_wait));
    }

    @Override
    public List<String> doInBackground(Void... params) {
        List<String> imgList = new ArrayList<>();
        for (Object item : selectedImg) {
            String comUri = "";
            JSONArray jsonArray = new JSONArray();
            JSONObject object = new JSONObject();
            AlbumItem albumItem = (AlbumItem) item;
            String fileName = "";
            String fileUri = "";
            try {
                fileUri = albumItem.getMediaPath();
                // Originals are encoded straight from their media path and never go into imgList,
                // so the user's file is never deleted afterwards.
                if (albumItem.isUploadOriginal()) {
                    File file = new File(fileUri);
                    fileName = file.getName();
                    comUri = fileUri;
                } else {
                    // The name is 17 digits, year through millisecond, plus ".jpg";
                    // compressAndSave writes JPEG, so the suffix matches the content.
                    fileName = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ".jpg";
                    File targetFile = new File(AppDirectories.getExternalCacheSubDirectory(appContext, "image").getDirectory(), fileName);
                    if (!targetFile.getParentFile().exists()) {
                        targetFile.getParentFile().mkdirs();
                    }

                    outer.compressAndSave(fileUri, targetFile.getAbsolutePath());

                    comUri = targetFile.getAbsolutePath();
                    fileName = targetFile.getName();
                    // Only these temporary copies are returned for deletion in onPostExecute.
                    imgList.add(comUri);
                }

                String extension = fileName.substring(fileName.lastIndexOf(".") + 1);
                object.put("name", fileName);
                object.put("type", MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
                String base64FileData = VideoUploadHelper.encodeFileToBase64(comUri);
                object.put("data", base64FileData);
                jsonArray.put(object);

                // Each image gets its own {"files":[{name,type,data}]} wrapper, so JS receives a
                // separate event per image rather than one combined list.
                JSONObject jObject = new JSONObject();
                jObject.put("files", jsonArray);
                String jsonString = jObject.toString();
                publishProgress(jsonString); // 返回到主线程
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return imgList;
    }

    @Override
    public void onPostExecute(List<String> comIdea) {
        // 删除临时图片
        for (String i : comIdea) {
            File file = new File(i);
            if (file.exists()) {
                file.delete();
            }
        }

        // 清除列表
        selectedImg.clear();
        executor.webClient.hideLoading();

    }

    @Override
    public void onProgressUpdate(String... values) {
        executor.triggerJsBridge(MediaSelectProtocol.CHOOSE_IMAGE_RESULT_ACTION, values[0]);
    }
}
