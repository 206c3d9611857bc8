/*
 * Forwards a topic (title, content, images and a ForwardFrom description of the source) to one or
 * more groups. The constructor reads these from a Bundle. forward wraps a single group, and
 * forwardToGroups builds the sourceInfo and destinationInfo JSON plus the optional fields, then
 * starts a DepDataLoader under LOADER_ID against the share URL of the current account.
 * ForwardLoaderCallbacks passes the field and file maps to the loader. When the loader finishes,
 * it destroys the loader, reports through OnForwardListener and shows a toast; on success it also
 * records the groups. After onStart, onComplete follows whether the request fails while being
 * built or the loader returns, and onSuccess follows only a result of 1.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ForwardFrom;
import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.AlbumItem;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;

import app.content.GsonHolder;
import app.content.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class GroupForwarder {
    /**
     * The one id used by destroyLoader, initLoader and the onCreateLoader check, so only one
     * forward request runs at a time.
     */
    public static final int LOADER_ID = 65297;
    public FragmentActivity activity;
    public LoaderManager loaderManager;

    public static final String FROM_KEY = "from";
    public static final float PREVIEW_SIZE = 850f;

    //以下为转发接口需要的参数
    public String title;   //转发的话题标题
    public String content; //转发的话题内容
    public ArrayList<AlbumItem> images;
    public ForwardFrom forwardFrom;

    public final int fromType; //来源类型
    public OnForwardListener listener;

    /**
     * Reads the keys "title", "imgList", "content", "forwardFrom" and "from". forwardFrom has to
     * be present, because forwardToGroups calls methods on it; an absent "from" gives fromType 0.
     */
    public GroupForwarder(FragmentActivity activity, Bundle bundle) {
        this.activity = activity;
        loaderManager = activity.getSupportLoaderManager();

        title = bundle.getString("title");
        images = bundle.getParcelableArrayList("imgList");
        content = bundle.getString("content");
        forwardFrom = bundle.getParcelable("forwardFrom");

        fromType = bundle.getInt(FROM_KEY);
    }

    /**
     * Each image is compressed into a cache copy. Items whose compressed path is empty, or whose
     * file does not exist, add nothing to filesMap.
     */
    public final void attachFiles(ArrayList<AlbumItem> imgList, HashMap<String, File> filesMap) {
        for (AlbumItem item : imgList) {
            String bigPath = ImageUtils.compressPathToCache(activity, item.getMediaPath());
            if (StringUtils3.isEmpty(bigPath) || !(new File(bigPath)).exists()) {
                continue;
            }
            filesMap.put("files", (new File(bigPath)));
        }
    }

    /**
     * 转发至群
     */
    public void forward(Group group, String uuid) {
        // Handles the single-group case by building a one-element list and a one-entry map from
        // the group id to its uuid.
        List<Group> groups = new ArrayList<>();
        groups.add(group);

        Map<String, String> map = new HashMap<>();
        map.put(group.getId(), uuid);

        forwardToGroups(groups, map);
    }

    /**
     * 转发至群
     */
    public void forwardToGroups(final List<Group> groups, final Map<String, String> map) {
        // Destroying first makes initLoader create a fresh loader with the new arguments;
        // otherwise initLoader would reuse an existing loader with this id and its old data.
        loaderManager.destroyLoader(LOADER_ID);

        if (listener != null) {
            listener.onStart();
        }

        List<NameValuePair> params = new ArrayList<>();
        HashMap<String, String> fieldsMap = new HashMap<>();
        HashMap<String, File> filesMap = new HashMap<>();

        try {
            // Sets the type on the shared ForwardFrom object itself, so it stays set for later
            // calls.
            forwardFrom.setType(1);

            // ForwardFrom is serialised with Gson and reparsed so it can be sent as a JSON object.
            // source_circles is stored as a string, not a nested array: for groups "a" and "b" it
            // holds the text [{"circleId":"a","uuid":...},{"circleId":"b","uuid":...}].
            String forwardFromStr = GsonHolder.gson().toJson(forwardFrom);
            JSONObject sourceInfoObj = new JSONObject(forwardFromStr);

            JSONObject destinationInfoObj = new JSONObject();
            destinationInfoObj.put("type", 1);
            destinationInfoObj.put("source_type", forwardFrom.getSource_type());
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < groups.size(); i++) {
                JSONObject json = new JSONObject();
                json.put("circleId", groups.get(i).getId());
                // A group with no entry in map gets no uuid key, because JSONObject.put with a
                // null value leaves the key out.
                json.put("uuid", map.get(groups.get(i).getId()));
                jsonArray.put(json);
            }
            destinationInfoObj.put("source_circles", jsonArray.toString());

            params.add(new BasicNameValuePair("sourceInfo", sourceInfoObj.toString()));
            params.add(new BasicNameValuePair("destinationInfo", destinationInfoObj.toString()));
            if (!StringUtils3.isEmpty(title)) {
                params.add(new BasicNameValuePair("title", title));
            }
            if (!StringUtils3.isEmpty(content)) {
                params.add(new BasicNameValuePair("content", content));
            }

            if (null != images && !images.isEmpty()) {
                attachFiles(images, filesMap);
            }

            // All names in params differ, so nothing is overwritten when they are copied into the
            // map handed to the loader.
            for (NameValuePair pair : params) {
                fieldsMap.put(pair.getName(), pair.getValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onComplete();
            }
            CxToast.makeText(activity, activity.getString(R.string.forward_failed)).show();
            return;
        }

        Bundle bundle = new Bundle();
        String url;
        // The loader gets the URL through the bundle key "url"; the field and file maps are added
        // to the same bundle in onCreateLoader.
        url = ApiUrls.addShareUrl(AccountManager.getInstance().getAccount().getUid(), 1);
        bundle.putString("url", url);
        loaderManager.initLoader(LOADER_ID, bundle, new ForwardLoaderCallbacks(fieldsMap, filesMap, groups));
    }

    public void setOnForwardListener(OnForwardListener onForwardListener) {
        listener = onForwardListener;
    }

    public interface OnForwardListener {
        void onStart();

        void onSuccess();

        void onComplete();
    }

    public final class ForwardLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<JSONObject>> {

        public HashMap<String, String> fieldsMap;
        public HashMap<String, File> filesMap;
        public List<Group> groupList;

        public ForwardLoaderCallbacks(HashMap<String, String> fieldsMap, HashMap<String, File> filesMap, List<Group> groups) {
            this.fieldsMap = fieldsMap;
            this.filesMap = filesMap;
            this.groupList = groups;
        }

        /**
         * args is the bundle passed to initLoader; both maps are HashMaps, so they can be stored
         * as Serializable. Any other id gets null.
         */
        @Override
        public Loader<TData<JSONObject>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_ID) {
                args.putSerializable("fieldsMap", fieldsMap);
                args.putSerializable("filesMap", filesMap);
                return new DepDataLoader<>(activity, args, JSONObject.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<JSONObject>> loader, TData<JSONObject> data) {
            // Destroyed first so that the finished result is not delivered again and the next
            // forward starts a new loader.
            loaderManager.destroyLoader(LOADER_ID);

            if (listener != null) {
                listener.onComplete();
            }
            // A result of 1 means success. The server's message is shown if it is non-empty;
            // otherwise the default success or failure string is shown.
            if (data.getResult() == 1) {
                String msg = data.getMsg();
                if (StringUtils3.isEmpty(msg)) {
                    msg = activity.getString(R.string.forward_successful);
                }
                CxToast.makeText(activity, msg).show();

                // The target groups are passed to ForwardHistoryHelper only after a successful forward.
                new ForwardHistoryHelper().addGroups(activity, groupList);

                if (listener != null) {
                    listener.onSuccess();
                }
            } else {
                String errorMsg = data.getErrorMsg();
                if (StringUtils3.isEmpty(errorMsg)) {
                    errorMsg = activity.getString(R.string.forward_failed);
                }
                CxToast.makeText(activity, errorMsg).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<JSONObject>> loader) {
        }
    }
}
