/*
 * Compresses each picked image Uri in the background through ImageUtils, using quality 30.0 and
 * MAX_IMAGE_DIMENSION. It base64-encodes each result and publishes one
 * {"files":[{name,type,data}]} JSON string per image, which onProgressUpdate forwards to JS on the
 * main thread. A wait indicator is shown before the work and hidden after it, and onPostExecute
 * deletes the compressed files and empties the caller's list.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.MimeTypeMap;

import com.elnoren.android.util.UriFileReader;
import com.elnoren.core.ContextHelper;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.content.ImageUtils;

/**
 * Uri图片压缩任务
 *
 */
@NBSInstrumented
public class UriImageCompressTask extends AsyncTask<Void, String, List<String>> {
    /**
     * Compresses each Uri and sends it to JS. Note that "data" is read from the compressed file
     * when it exists, otherwise from the original Uri.
     */
    final BaseJsExecutor executor;
    /**
     * Caller's own list, with each element cast to Uri; onPostExecute clears it in place.
     */
    final List selectedImg;
    final Context context;
    final MediaSelectProtocol outer;

    public UriImageCompressTask(MediaSelectProtocol outer, BaseJsExecutor executor, List selectedImg, Context context) {
        this.outer = outer;
        this.executor = executor;
        this.selectedImg = selectedImg;
        this.context = context;
    }

    @Override
    public void onPreExecute() {
        // 提示用户等待
        executor.webClient.showLoading(ContextHelper.getString2(R.string.common_please_wait));
    }

    @Override
    public List<String> doInBackground(Void... params) {
        ArrayList<String> imgList = new ArrayList<>();
        for (Object item : selectedImg) {
            String comUri = "";
            JSONArray jsonArray = new JSONArray();
            JSONObject object = new JSONObject();
            Uri uri = (Uri) item;


            try {
                // The returned path is the compressed file; it is what gets encoded when present
                // and deleted afterwards.
                comUri = ImageUtils.compressUriWithOptions(context, uri, 30.0, MediaSelectProtocol.MAX_IMAGE_DIMENSION);
                File file = new File(comUri);
                // The path is listed before its existence is checked; onPostExecute's exists test
                // skips any path that was never written.
                imgList.add(comUri);

                String fileName = "";
                // When no compressed file exists, the name stays empty.
                if(file.exists()){
                    fileName = file.getName();
                }

                String extension = fileName.substring(fileName.lastIndexOf(".") + 1);
                object.put("name", fileName);
                object.put("type", MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
                String base64FileData = UriFileReader.readUriToBase64String(context, file.exists() ? Uri.fromFile(file) : uri);
                object.put("data", base64FileData);
                jsonArray.put(object);

                JSONObject jObject = new JSONObject();
                jObject.put("files", jsonArray);
                String jsonString = jObject.toString();
                publishProgress(jsonString); // 返回到主线程
            } catch (Exception e) {
                // A failing Uri is logged and skipped; the remaining items still publish.
                e.printStackTrace();
            }
        }

        // imgList holds the compressed files, which are deleted in onPostExecute.
        return imgList;
    }

    /**
     * Runs on the main thread after every item has been handled.
     */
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
       // Each published string becomes its own bridge call, so JS gets one event per image.
       executor.triggerJsBridge(MediaSelectProtocol.CHOOSE_IMAGE_RESULT_ACTION, values[0]);
    }
}
