/*
 * Answers CLIENT_WEBPAGE_INFOLDER by sending the web page a list of link entries for a folder.
 * execute reads folderid. An id starting with notebook_ fetches that notebook's notes over the
 * network and observes the LiveData result on the fragment. Any other id is parsed as a long, and
 * the folder is read from the local resource database on a new thread. Both paths turn each item
 * into a name/link object and reply through webClient.callbackToJs with {"jsonResult": array
 * text}. An empty result sends no reply.
 */
package com.elnoren.mobile.webapp.jsprotocal.subject;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import app.api4.CourseApi;
import app.resource.db.ResourceDao;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import app.content.GsonHolder;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.ResTopic;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TDataList;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * id 为 notebook_cid 时，加载笔记本笔记
 * <p>instance : {"folderid":"id"}
 */
@Protocol(name = "CLIENT_WEBPAGE_INFOLDER")
public class InFolderWebpageProtocol extends BaseJsExecutor {

    /**
     * Bound to the main looper, so the reply built on the worker thread in loadFolderResources is
     * delivered to webClient on the UI thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Item keys: name and link for the item types handled, plus description only for ResWeb
     * entries that have a source config.
     */
    public static final String KEY_NAME = "name";

    public static final String KEY_LINK = "link";

    public static final String KEY_DESCRIPTION = "description";

    public InFolderWebpageProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    /**
     * Queries ResourceDao on a new Thread instead of the calling thread. Top-level entries come
     * first: each resource whose cataid is in the selectWebResources set becomes an item. Each
     * cataid 100000017 entry that parses to FolderInfo is then opened one level deep, and its web
     * items go under second-level next to the folder name. For example, a folder with two links
     * and one subfolder holding one link replies with three elements; the last is {name,
     * second-level:[one item]}.
     */
    private void loadFolderResources(final long folderId) {
        // The application context is taken on the calling thread and reused for both queries
        // inside the worker.
        final Context appContext = getActivity().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Resource> resourceList = ResourceDao.getInstance(appContext).queryByFolder
                        (AccountManager.getInstance().getAccount().getUid(), folderId);
                List<Resource> selectWebResources = selectWebResources(resourceList);
                List<Resource> selectNoteResources = selectNoteResources(resourceList);

                JSONArray jsonArray = new JSONArray();
                for (Resource e : selectWebResources) {
                    JSONObject jsonObject = toResourceJson(e);
                    if (jsonObject != null) {
                        jsonArray.put(jsonObject);
                    }
                }

                for (Resource e : selectNoteResources) {
                    Object object = ResourceClassBridge.parseContentByCataid(e);
                    // Entries that do not parse to FolderInfo are skipped, so only folders
                    // contribute nested lists.
                    if (!(object instanceof FolderInfo)) {
                        continue;
                    }
                    FolderInfo folderResource = (FolderInfo) object;
                    JSONObject jsonObject = null;
                    List<Resource> innerResourceList = ResourceDao.getInstance(appContext).queryByFolder
                            (AccountManager.getInstance().getAccount().getUid(), folderResource.getCfid());
                    List<Resource> selectInnerWebResources = selectWebResources(innerResourceList);
                    JSONArray innerArray = new JSONArray();
                    for (Resource innerResource : selectInnerWebResources) {
                        JSONObject jsonInnerObject = toResourceJson(innerResource);
                        if (jsonInnerObject != null) {
                            innerArray.put(jsonInnerObject);
                        }
                    }
                    try {
                        // A nested entry exists only for a folder with at least one web item.
                        // Folders inside that folder are not read.
                        if (innerArray.length() > 0) {
                            jsonObject = new JSONObject();
                            jsonObject.put("name", folderResource.getFolderName());
                            jsonObject.put("second-level", innerArray);
                        }
                        if (jsonObject != null) {
                            jsonArray.put(jsonObject);
                        }
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                }
                // When nothing matched, no reply is sent, so an empty folder gets no callback.
                if (jsonArray.length() > 0) {
                    try {
                        final JSONObject joResponse = new JSONObject();
                        // jsonResult holds the array as a string rather than a nested array, so
                        // the reply looks like {"jsonResult":"[...]"}.
                        joResponse.put("jsonResult", jsonArray.toString());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // This null check runs at post time on the main thread, after the
                                // worker has finished.
                                if (webClient != null) {
                                    webClient.callbackToJs(protocolName, joResponse.toString());
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    private String buildAppResourcesJson(long folderId) {
        List<Resource> resources = queryFolderResources(folderId);
        if (resources == null || resources.isEmpty()) {
            return "";
        }
        JSONObject jo = new JSONObject();
        try {
            JSONArray ja = new JSONArray();
            for (Resource e : resources) {
                if (StringUtils3.isEqual(e.getCataid(), "100000001")
                        || StringUtils3.isEqual(e.getCataid(), "100000005")
                        || StringUtils3.isEqual(e.getCataid(), "100000006")
                        || StringUtils3.isEqual(e.getCataid(), "100000008")
                        || StringUtils3.isEqual(e.getCataid(), "100000015")
                        || StringUtils3.isEqual(e.getCataid(), "100000020")
                        || StringUtils3.isEqual(e.getCataid(), "100000021")) {
                    Object object = ResourceClassBridge.parseContentByCataid(e);
                    JSONObject joItem = new JSONObject();
                    if (object instanceof AppInfo) {
                        AppInfo appInfo = (AppInfo) object;
                        joItem.put(KEY_NAME, appInfo.getName());
                        joItem.put(KEY_LINK, appInfo.getUrl());
                    } else if (object instanceof RssChannelInfo) {
                        RssChannelInfo rss = (RssChannelInfo) object;
                        joItem.put(KEY_NAME, rss.getChannel());
                        if (e.getCataid().equals("100000005")) {
                            joItem.put(KEY_LINK, String.format("https://app-host.example/webapp/scribe/index?skey=%s&stype=np", rss.getUuid()));
                        } else if (e.getCataid().equals("100000008")) {
                            joItem.put(KEY_LINK, String.format("https://app-host.example/webapp/scribe/index?skey=%s&stype=rss", rss.getUuid()));
                        }
                    } else if (object instanceof ResWeb) {
                        ResWeb res = (ResWeb) object;
                        joItem.put(KEY_NAME, res.getResTitle());
                        joItem.put(KEY_LINK, res.getResUrl());
                        if (res.getSourceConfig() != null) {
                            joItem.put(KEY_DESCRIPTION, GsonHolder.gson().toJson(res.getSourceConfig()));
                        }
                    } else if (object instanceof ResTopic) {
                        ResTopic resTopic = (ResTopic) object;
                        joItem.put(KEY_NAME, resTopic.getTitle());
                        joItem.put(KEY_LINK, resTopic.getShareUrl());
                    } else if (object instanceof ResNote) {
                        ResNote resNote = (ResNote) object;
                        joItem.put(KEY_NAME, resNote.getTitle());
                        joItem.put(KEY_LINK, resNote.getShareUrl());
                    }
                    ja.put(joItem);
                }
            }
            jo.put("jsonResult", ja.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * Returns null for any parsed type not listed, and callers drop nulls. RSS entries get a link
     * only for cataid 100000005 (stype np) or 100000008 (stype rss), built from the channel uuid;
     * other RSS cataids yield a name only. If a put throws, the partly filled object is still
     * returned.
     */
    private JSONObject toResourceJson(Resource e) {
        JSONObject joItem = new JSONObject();
        try {
            Object object = ResourceClassBridge.parseContentByCataid(e);
            if (object instanceof AppInfo) {
                AppInfo appInfo = (AppInfo) object;
                joItem.put(KEY_NAME, appInfo.getName());
                joItem.put(KEY_LINK, appInfo.getUrl());
            } else if (object instanceof RssChannelInfo) {
                RssChannelInfo rss = (RssChannelInfo) object;
                joItem.put(KEY_NAME, rss.getChannel());
                if (e.getCataid().equals("100000005")) {
                    joItem.put(KEY_LINK, String.format("https://app-host.example/webapp/scribe/index?skey=%s&stype=np", rss.getUuid()));
                } else if (e.getCataid().equals("100000008")) {
                    joItem.put(KEY_LINK, String.format("https://app-host.example/webapp/scribe/index?skey=%s&stype=rss", rss.getUuid()));
                }
            } else if (object instanceof ResWeb) {
                ResWeb res = (ResWeb) object;
                joItem.put(KEY_NAME, res.getResTitle());
                joItem.put(KEY_LINK, res.getResUrl());
                if (res.getSourceConfig() != null) {
                    joItem.put(KEY_DESCRIPTION, GsonHolder.gson().toJson(res.getSourceConfig()));
                }
            } else if (object instanceof ResTopic) {
                ResTopic resTopic = (ResTopic) object;
                joItem.put(KEY_NAME, resTopic.getTitle());
                joItem.put(KEY_LINK, resTopic.getShareUrl());
            } else if (object instanceof ResNote) {
                ResNote resNote = (ResNote) object;
                joItem.put(KEY_NAME, resNote.getTitle());
                joItem.put(KEY_LINK, resNote.getShareUrl());
            } else {
                joItem = null;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return joItem;
    }

    private List<Resource> queryFolderResources(long folderId) {
        return ResourceDao.getInstance(activity).queryByFolder(
                AccountManager.getInstance().getAccount().getUid(), folderId);
    }

    /**
     * Keeps the items whose cataid equals one of seven fixed ids, in list order, in a new list;
     * the input list is left unchanged.
     */
    private List<Resource> selectWebResources(List<Resource> resources) {
        List<Resource> result = new ArrayList<>();
        for (Resource e : resources) {
            if (StringUtils3.isEqual(e.getCataid(), "100000001")
                    || StringUtils3.isEqual(e.getCataid(), "100000005")
                    || StringUtils3.isEqual(e.getCataid(), "100000006")
                    || StringUtils3.isEqual(e.getCataid(), "100000008")
                    || StringUtils3.isEqual(e.getCataid(), "100000015")
                    || StringUtils3.isEqual(e.getCataid(), "100000020")
                    || StringUtils3.isEqual(e.getCataid(), "100000021")) {
                result.add(e);
            }
        }

        return result;
    }

    /**
     * Keeps only cataid 100000017, which loadFolderResources then parses as folders.
     */
    private List<Resource> selectNoteResources(List<Resource> resources) {
        List<Resource> result = new ArrayList<>();
        for (Resource e : resources) {
            if (StringUtils3.isEqual(e.getCataid(), "100000017")) {
                result.add(e);
            }
        }

        return result;
    }

    /**
     * Uses the account puid and a token-authenticated Retrofit client. The observer is bound to
     * getFragment(), so LiveData stops delivering once that fragment's lifecycle is destroyed.
     */
    private void loadNotebookNotes(String noteBookCid) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        CourseApi courseApi = RetrofitProvider.createTokenRetrofit("https://notes-host.example/").create(CourseApi.class);
        LiveData<Resource2<TDataList<NoteInfo>>> liveData = courseApi.getNoteList(puid, noteBookCid);
        liveData.observe(getFragment(), new Observer<Resource2<TDataList<NoteInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDataList<NoteInfo>> response) {
                // Loading shows the web client's spinner, and both success and error hide it. On
                // success, result 1 sends the note list, though an empty list sends nothing. Any
                // other result shows errorMsg as a toast when it is not blank.
                if (response.isLoading()) {
                    webClient.showLoading();
                } else if (response.isSuccess()) {
                    webClient.hideLoading();
                    TDataList<NoteInfo> data = response.data;
                    if (data.getResult() == 1) {
                        List<NoteInfo> notes = data.getData().getList();
                        String jsonResult = buildNoteJson(notes);
                        if (!StringUtils3.isBlank(jsonResult)) {
                            webClient.callbackToJs(protocolName, jsonResult);
                        }
                    } else {
                        String errorMsg = data.getErrorMsg();
                        if (!StringUtils3.isBlank(errorMsg)) {
                            CxToast.makeText(activity, errorMsg).show();
                        }
                    }
                } else if (response.isError()) {
                    webClient.hideLoading();
                }
            }
        });
    }

    /**
     * Returns "" for null or empty input, which the caller treats as no reply. Otherwise two notes
     * give {"jsonResult":"[{\"name\":..,\"link\":..},{...}]"}.
     */
    private String buildNoteJson(List<NoteInfo> noteList) {
        if (noteList == null || noteList.isEmpty()) {
            return "";
        }
        JSONObject jo = new JSONObject();
        try {
            JSONArray ja = new JSONArray();
            for (NoteInfo e : noteList) {
                JSONObject joItem = new JSONObject();
                joItem.put(KEY_NAME, e.getTitle());
                joItem.put(KEY_LINK, e.getUrl());
                ja.put(joItem);
            }
            jo.put("jsonResult", ja.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo.toString();

    }

    @Override
    public void execute(String value) {
        // Empty input is ignored, and invalid JSON is logged and ignored in the catch below.
        if (StringUtils3.isEmpty(value)) {
            return;
        }
        String id;
        try {
            JSONObject jo = new JSONObject(value);
            id = jo.optString("folderid");
            // optString gives "" for a missing key, so after trimming, both a missing id and a
            // whitespace-only id stop at the next check.
            id = id.trim();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (StringUtils3.isEmpty(id)) {
            return;
        }

        final String notebookPrefix = "notebook_";
        // For notebook_abc the cid passed on is abc. Any other id must be decimal text that fits
        // in a long.
        if (id.startsWith(notebookPrefix)) {
            String noteBookCid = id.substring(notebookPrefix.length());
            loadNotebookNotes(noteBookCid);
        } else {
            long folderId = Long.parseLong(id);
            loadFolderResources(folderId);
        }
    }
}
