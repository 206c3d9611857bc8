/*
 * Sends a forward to the server as text fields plus image files through a LoaderManager loader.
 * submit turns FormParams4Group into the two maps and starts a DataLoader under LOADER_ID with the
 * URL from ApiUrls.addShareUrl. onCompleteInBackground parses the result status, and
 * SubmitLoaderCallbacks then reports the outcome to the ForwardListener. A new submit replaces any
 * submission this object still has running.
 */
package com.elnoren.mobile.forward;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.AlbumItem;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.StringUtils3;
import com.google.gson.Gson;

import app.content.GsonHolder;
import app.content.ImageUtils;

import java.io.File;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * 朋友圈转发 请求
 */
public class ForwardSubmitter implements DataLoader.OnCompleteListener {
    public static final int LOADER_ID = 65297;
    public static final float IMAGE_MAX_SIZE = 850;

    public LoaderManager loaderManager;
    public FragmentActivity activity;
    public ForwardListener listener;

    public ForwardSubmitter(FragmentActivity activity) {
        this.activity = activity;
        this.loaderManager = activity.getSupportLoaderManager();
    }

    /**
     * 提交数据
     *
     * @param fp
     */
    public void submit(FormParams4Group fp) {
        // LoaderManager.initLoader reuses an existing loader with the same id and its old
        // arguments, so the old one is destroyed first. The listener then hears onForwardReset
        // before the new request starts.
        loaderManager.destroyLoader(LOADER_ID);
        if (listener != null) {
            listener.onForwardReset();
        }

        HashMap<String, String> fieldsMap = new HashMap<String, String>();
        IdentityHashMap<String, File> filesMap = new IdentityHashMap<String, File>();
        // If reading the form throws, the exception is printed and the request still goes out with
        // whatever was added before the throw; a null form, for example, sends two empty maps.
        try {
            // 标题
            if (!StringUtils3.isBlank(fp.getTitle())) {
                fieldsMap.put("title", fp.getTitle());
            }
            // 内容
            if (!StringUtils3.isBlank(fp.getContent())) {
                fieldsMap.put("content", fp.getContent());
            }

            // url地址
            if (!StringUtils3.isBlank(fp.getFiles_url())) {
                fieldsMap.put("files_url", fp.getFiles_url());
            }
            // 图片列表
            addImageFiles(filesMap, fp.getImages());
            Gson gson = GsonHolder.gson();
            // Source and destination travel as JSON strings from GsonHolder's Gson, so their field
            // names form part of the request.
            fieldsMap.put("sourceInfo", gson.toJson(fp.getSourceInfo()));
            fieldsMap.put("destinationInfo", gson.toJson(fp.getDestinationInfo()));
            fieldsMap.put("remind", fp.getRemind() + "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 执行请求，初始化DataLoader载入器
        Bundle args = new Bundle();
        // The current account is used without a check, so it must be available when submit runs.
        args.putString("apiUrl", ApiUrls.addShareUrl(AccountManager.getInstance().getAccount().getUid(), 1));
        loaderManager.initLoader(LOADER_ID, args, new SubmitLoaderCallbacks(fieldsMap, filesMap));
    }

    /**
     * Each picture is compressed into the cache and the compressed file is sent. A picture whose
     * compressed path is empty or whose file is missing is skipped silently, so the server may
     * receive fewer images than were picked.
     */
    public final void addImageFiles(IdentityHashMap<String, File> filesMap, List<AlbumItem> imageList) {
        if (imageList == null || imageList.isEmpty())
            return;
        for (AlbumItem item : imageList) {
            String path = ImageUtils.compressPathToCache(activity, item.getMediaPath());
            if (StringUtils3.isEmpty(path) || !new File(path).exists()) {
                continue;
            }
            // Every image is a part named "files": the map tells keys apart by identity, so each
            // image gets a key of its own and none replaces another.
            filesMap.put(new String("files"), new File(path));
        }
    }

    public void setListener(ForwardListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCompleteInBackground(Context context, int loaderId, Result result) {
        // The status is parsed on the Result here, before onLoadFinished reads result.getStatus().
        if (loaderId == LOADER_ID) {
            DataParser.parseResultStatus(context, result);
        }
    }

    public class SubmitLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        public HashMap<String, String> fieldsMap;
        public IdentityHashMap<String, File> filesMap;

        public SubmitLoaderCallbacks(HashMap<String, String> fieldsMap, IdentityHashMap<String, File> filesMap) {
            this.fieldsMap = fieldsMap;
            this.filesMap = filesMap;
        }

        @Override
        public Loader<Result> onCreateLoader(int loaderId, Bundle args) {
            if (loaderId == LOADER_ID) {
                // The maps reach the DataLoader through the Bundle, which the Serializable HashMap
                // and IdentityHashMap types allow.
                args.putSerializable("fieldsMap", fieldsMap);
                args.putSerializable("filesMap", filesMap);
                DataLoader dataLoader = new DataLoader(getActivity(), args);
                dataLoader.setOnCompleteListener(ForwardSubmitter.this);
                return dataLoader;
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            int id = loader.getId();
            // The finished loader is destroyed at once, so its result is not delivered to these
            // callbacks a second time.
            getLoaderManager().destroyLoader(id);
            if (id == LOADER_ID) {
                // Status 1 counts as success and anything else as failure; onForwardFinished
                // follows either way, so cleanup that must run on both paths belongs there.
                if (result.getStatus() == 1) {
                    if (listener != null) {
                        listener.onForwardSucceeded(result);
                    }
                } else if (listener != null) {
                    listener.onForwardFailed(result);
                }
                if (listener != null) {
                    listener.onForwardFinished();
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }

    }

    /**
     * Call order for one submit: onForwardReset, then onForwardSucceeded or onForwardFailed, then
     * onForwardFinished.
     */
    public interface ForwardListener {
        void onForwardSucceeded(Result result);

        void onForwardFailed(Result result);

        void onForwardFinished();

        void onForwardReset();
    }

    private LoaderManager getLoaderManager() {
        return loaderManager;
    }

    private FragmentActivity getActivity() {
        return activity;
    }
}
