/*
 * Adds resources to a user's collection folders, saves cloud files into picked folders through
 * CloudMicroCourseSaver, and cancels or deletes collected resources. It keeps the server, the
 * ResourceDao and CourseResourceDao rows and the in-memory tree held by ResourceManager in step.
 * Most operations build a parameter map, run a DataLoadThread, parse its Result and write the DAO
 * inside the completion listener, then post to the shared main-thread Handler to edit the tree,
 * call notifyChanged and report to a CopyCallback or SourceResultCallback. addResourceToFolder and
 * deleteResourcesLocally change the DAO and the tree first, report success, and only then send the
 * request. Tree entries are matched by cataid together with key, and an added entry replaces any
 * match and goes to the front of its folder.
 */
package com.elnoren.mobile.resource;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.DalneTiaFolderPicker;
import com.elnoren.mobile.dalnetia.CloudMicroCourseSaver;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.downloadcenter.download.DownloadDirs;
import com.elnoren.mobile.util.VideoUploadHelper;
import com.elnoren.mobile.webapp.ui.WebViewerUtil;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.loader.DataLoadThread;
import com.gartetor.loader.DataLoadThread.OnCompleteListener;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.util.AppConfig;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.content.GsonHolder;
import app.resource.db.CourseResourceDao;
import app.resource.db.ResourceDao;

/**
 * Holds only static members; the flows share nothing but mainHandler, the singleton DAOs,
 * AccountManager's current account and ResourceManager's tree.
 */
public class ResourceActions {

    /**
     * Handler bound to the main Looper; DAO work runs on worker threads or in DataLoadThread
     * listeners, and results are posted through this handler so the ResourceManager tree,
     * notifyChanged and most callbacks run on the UI thread. The field is public and not final, so
     * reassigning it changes where all later posts go.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns the Handler held in mainHandler; the methods below post through this getter rather
     * than the field.
     */
    public static android.os.Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Callback for the JSON-driven paths; each call passes back the srcInfo string it was given so
     * a caller with several requests in flight can tell them apart. onLoading fires once with the
     * loading text before the request or save starts, and onResult fires when it finishes.
     */
    public interface SourceResultCallback {
        public void onLoading(String srcInfo, String loadingMsg);

        public void onResult(String srcInfo, Result result);
    }

    /**
     * Callback for the folder add, save and delete paths: onStart marks that work has begun and
     * onResult carries the outcome, with status 1 marking success. Some early exits call onResult
     * without onStart, and the network-unavailable exits call neither.
     */
    public interface CopyCallback {
        public void onStart();

        public void onResult(Result result);
    }

    /**
     * Public entry to performAddResources with a caller-supplied account and hints; unlike
     * subscribeResourcesToFolder it neither drops entries with cataid "100000017" nor removes
     * resources the account already has, so subscribeResources must already be the final list to
     * send.
     */
    public static void addResourcesToFolder(
            final Context context, final Account account, final int mode,
            final Resource parentResource,
            final String srcFolderName,
            final List<Resource> srcResources,
            final List<Resource> subscribeResources, final CopyCallback callback,
            final String resultHint, final String errorHint) {
        performAddResources(context, account, mode, parentResource, srcFolderName, srcResources, subscribeResources, callback, resultHint, errorHint);
    }

    /**
     * Same as addCloudFileToFavorites with appid 4 passed to CloudMicroCourseSaver.
     */
    public static void addCloudFileToFavoritesDefault(Context context, DalneTiaFile1 parentFile, final Resource srcResource, final CopyCallback callback) {
        addCloudFileToFavorites(context, parentFile, srcResource, callback, 4);
    }

    /**
     * Thin wrapper over saveCloudFileFavorite; the appid goes unchanged to
     * CloudMicroCourseSaver.save.
     */
    public static void addCloudFileToFavorites(Context context, DalneTiaFile1 parentFile, Resource srcResource, final CopyCallback callback, int appid) {
        saveCloudFileFavorite(context, parentFile, srcResource, callback, appid);
    }

    /**
     * Drops everything up to and including the first underscore, so "ab_cd_1" becomes "cd_1"; a
     * key with no underscore comes back unchanged, and a null key throws NullPointerException from
     * indexOf, so callers must check for null first.
     */
    public static String getKeyWithoutPrefix(String key) {
        int offset = key.indexOf("_");
        if (offset != -1) {
            key = key.substring(offset + 1);
        }

        return key;
    }

    //删除先下载缓存
    public static void deleteDownloadCache(Context context, String cataId, String key) {
        // Acts only for cataid "100000001" with a non-null key; any other cataid, or a null cataid
        // or key, makes this a no-op. The key is stripped of its prefix first, so for key "x_42"
        // the files looked up are "42.zip" in the temp subscript directory and the "42" entry in
        // the subscript directory.
        if (StringUtils3.isEqual(cataId, "100000001") && key != null) {
            key = getKeyWithoutPrefix(key);
            String fastDownloadPath = new File(DownloadDirs.getTempSubscriptDir(context).getDirectory(), key + ".zip").getAbsolutePath();
            File zipFile = new File(fastDownloadPath);
            File preDownloadFile = new File(DownloadDirs.getSubscriptDir(context).getDirectory(), key);
            // The entry under the subscript directory is removed recursively, the zip as a single
            // file; each is deleted only if it exists, so a second call does nothing.
            if (preDownloadFile.exists()) {
                VideoUploadHelper.deleteRecursively(preDownloadFile);
            }
            if (zipFile.exists()) {
                zipFile.delete();
            }
        }
    }

    /**
     * Calls onStart before handing the save to CloudMicroCourseSaver, then turns the saver's
     * status and message into a Result for the callback. The saver decides which thread onResult
     * arrives on; nothing here posts to the main handler. A null callback still lets the save run.
     */
    public static void saveCloudFileFavorite(final Context c, DalneTiaFile1 parentFile, final Resource srcResource, final CopyCallback callback, int appid) {
        if (callback != null) {
            callback.onStart();
        }
        CloudMicroCourseSaver.getInstance(c).save(c, srcResource, parentFile, new CloudMicroCourseSaver.MicroCourseSaveListener() {
            @Override
            public void onResult(int status, String msg) {
                // Status 1 is the only success: the callback gets srcResource as data and the
                // localized subscribe_to_my_collection text. Any other status yields a Result
                // holding only the saver's message, with status and data left unset.
                if (status == 1) {
                    if (callback != null) {
                        Result result1 = new Result();
                        result1.setData(srcResource);
                        result1.setStatus(1);
                        result1.setMessage(c.getResources().getString(R.string.subscribe_to_my_collection));
                        callback.onResult(result1);
                    }
                } else {
                    Result result = new Result();
                    result.setMessage(msg);
                    if (callback != null) {
                        callback.onResult(result);
                    }
                }
            }
        }, appid);
    }

    /**
     * Mode 0 subscribe: the resources are sent as one batch together with srcFolderName, and the
     * reply is parsed as a new folder resource holding them (see performAddResources).
     */
    public static void subscribeResourcesWithName(Context context, Resource parentResource, String srcFolderName, List<Resource> srcResources, CopyCallback callback) {
        subscribeResourcesToFolder(context, 0, parentResource, srcFolderName, srcResources, callback);
    }

    /**
     * Mode 1 subscribe of a single resource; the folder name is null and is not sent in this mode.
     */
    public static void subscribeResource(Context context, Resource parentResource, Resource resource, CopyCallback callback) {
        List<Resource> list = new ArrayList<>();
        list.add(resource);
        subscribeResourcesToFolder(context, 1, parentResource, null, list, callback);
    }

    /**
     * Filters the selection, checks on a worker thread which resources the current account already
     * has, drops those, and hands the rest to performAddResources on the main thread. The account
     * is read from AccountManager both on the worker and when posting, so it must stay logged in
     * for the whole call.
     */
    public static void subscribeResourcesToFolder(
            final Context context,
            final int mode,
            final Resource parentResource,
            final String srcFolderName,
            final List<Resource> srcResources,
            final CopyCallback callback) {
        // Only the application context is kept, because the work continues after this method
        // returns and may finish after a passed-in Activity is gone.
        final Context applicationContext = context.getApplicationContext();
        // Mode 1 uses the localized subscribe_to_my_collection text; any other mode uses a fixed
        // Chinese hint meaning "you have collected all resources". The same hint is reported when
        // nothing is left to send.
        final String resultHint = mode == 1 ?
                applicationContext.getResources().getString(R.string.subscribe_to_my_collection) : "你已收藏了全部资源";
        final List<Resource> subscribeResources = new ArrayList<Resource>();
        // Entries with cataid "100000017" are never sent; only the others are copied into
        // subscribeResources, and srcResources itself is left unchanged.
        for (Resource res : srcResources) {
            if (!StringUtils3.isEqual(res.getCataid(), "100000017")) {
                subscribeResources.add(res);
            }
        }
        // When every entry was filtered out the callback gets success at once, with the empty list
        // as data and without onStart, so a caller must not wait for onStart before onResult.
        if (subscribeResources.isEmpty()) {
            if (callback != null) {
                Result result = new Result();
                result.setData(subscribeResources);
                result.setStatus(1);
                result.setMessage(resultHint);
                callback.onResult(result);
            }
            return;
        }
        final Result result = new Result();
        if (callback != null) {
            callback.onStart();
        }

        // The existence check goes through ResourceDao, so it runs on a new thread instead of the
        // caller's thread.
        new Thread() {
            @Override
            public void run() {
                // One query covers the whole list, keyed by the current account's uid.
                List<Resource> existResources = ResourceDao
                        .getInstance(applicationContext).queryExisting(
                                AccountManager.getInstance().getAccount().getUid(),
                                subscribeResources);
                // Removes from subscribeResources each resource whose cataid and key both match a
                // saved row; selecting A, B and C where B is already saved leaves A and C to send.
                // If all match, performAddResources reports success with resultHint.
                Iterator<Resource> iter = subscribeResources.iterator();
                while (iter.hasNext()) {
                    Resource r = iter.next();
                    for (Resource e : existResources) {
                        if (StringUtils3.isEqual(r.getCataid(), e.getCataid())
                                && StringUtils3.isEqual(r.getKey(), e.getKey())) {
                            iter.remove();
                            break;
                        }
                    }
                }
                // performAddResources is started from the main thread, so its early-success and
                // request-building error paths call the callback there; the unfiltered
                // srcResources is passed along beside the filtered list.
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        performAddResources(applicationContext, AccountManager.getInstance().getAccount(), mode, parentResource, srcFolderName, srcResources,
                                subscribeResources, callback, resultHint, "收藏失败");
                    }
                });
            }
        }.start();

    }

    /**
     * Sends subscribeResources to the batch subscribe URL under the folder identified by
     * parentResource's cfid, then mirrors the server's answer into ResourceDao and the
     * ResourceManager tree. Mode 1 stores one copy of the first resource in the target folder; any
     * other mode stores the folder returned by the server plus one child per sent resource.
     */
    public static void performAddResources(
            final Context applicationContext, final Account account, final int mode,
            final Resource parentResource,
            final String srcFolderName,
            final List<Resource> srcResources,
            final List<Resource> subscribeResources, final CopyCallback callback,
            final String resultHint, final String errorHint) {
        // An empty list is success with resultHint and no request; the callback runs synchronously
        // on the calling thread.
        if (subscribeResources.isEmpty()) {
            if (callback != null) {
                Result result = new Result();
                result.setData(subscribeResources);
                result.setStatus(1);
                result.setMessage(resultHint);
                callback.onResult(result);
            }
            return;
        }
        Result result = new Result();
        Map<String, String> params = new HashMap<String, String>();

        boolean error = false;
        // Any failure while building the request, such as content that is not valid JSON or a
        // parent whose contents are not a FolderInfo, sets error, fills result through
        // DataParser.processError and skips the request; the callback then gets that result
        // without a network call.
        try {
            JSONArray jsonResources = new JSONArray();
            for (Resource r : subscribeResources) {
                JSONObject jsonResource = new JSONObject();
                jsonResource.put("key", r.getKey());
                jsonResource.put("cataid", r.getCataid());
                jsonResource.put("content", r.getContent());
                // Each entry's source is the integer "_source_" field of its content JSON, or 0
                // when content is empty or the field is absent; for content {"_source_":3} the
                // value sent is 3.
                jsonResource.put("source", StringUtils3.isEmpty(r.getContent()) ? 0
                        : new JSONObject(r.getContent()).optInt("_source_"));
                jsonResources.put(jsonResource);
            }
            // The account's puid, the target cfid and the whole JSON array as one string under
            // "data" are always sent; srcFolderName is added only in mode 0, where the reply is
            // parsed as a folder.
            params.put("puid", account.getPuid());
            if (mode == 0) {
                params.put("srcFolderName", srcFolderName);
            }
            params.put("cfid", ((FolderInfo) parentResource.getContents()).getCfid() + "");
            params.put("data", jsonResources.toString());

        } catch (Exception e) {
            error = true;
            e.printStackTrace();
            DataParser.processError(applicationContext, result, e, null);
        }

        if (!error) {
            // The request goes out with loader id 0; the listener below runs when it completes,
            // does the DAO writes itself, and posts tree changes to the main handler.
            DataLoadThread thread = new DataLoadThread(applicationContext,
                    0, ApiUrls.addSubscribeBatchUrl(), params);
            thread.setOnCompleteListener(new OnCompleteListener() {
                @Override
                public void onCompleteInBackground(final Context applicationContext,
                                                   boolean noError, int loaderId, final Result result) {
                    // The reply is parsed only when the transport succeeded: mode 1 reads just a
                    // status, other modes read a Resource that becomes the result data. Everything
                    // below depends only on the result's status.
                    if (noError) {
                        if (mode == 1) {
                            DataParser.parseResultStatus(applicationContext, result);
                        } else {
                            DataParser.parseObject(applicationContext, result, Resource.class);
                        }
                    }
                    if (mode == 1) {
                        // Mode 1 mirrors only the first sent resource, which matches
                        // subscribeResource's single-element list. A fresh Resource is built so
                        // the copy in the folder carries its own cfid, owner, unit and order
                        // without changing the source object.
                        final Resource originRes = subscribeResources.get(0);
                        final Resource pResource = new Resource();
                        pResource.setCataid(originRes.getCataid());
                        pResource.setKey(originRes.getKey());
                        pResource.setContent(originRes.getContent());
                        // Only a confirmed subscription is written: the copy gets the target
                        // folder's cfid, the account uid as owner, its fid as unit and the next
                        // order from ResourceDao, then one row is inserted.
                        if (result.getStatus() == 1) {
                            pResource.setCfid(((FolderInfo) parentResource.getContents())
                                    .getCfid());
                            pResource.setOwner(account.getUid());
                            pResource.setUnitId(account.getFid());
                            int order = ResourceDao
                                    .getInstance(applicationContext).nextOrder();
                            pResource.setOrder(order);
                            ResourceDao
                                    .getInstance(applicationContext)
                                    .insert(pResource);
                        }
                        // Tree changes and the callback run on the main thread; on failure the
                        // callback still fires with the server's result and the tree is untouched.
                        getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (result.getStatus() == 1) {
                                    // The parent is looked up again by cataid and key in
                                    // ResourceManager's tree instead of editing parentResource
                                    // itself, so the change lands on the object the tree holds; if
                                    // it is not found, the DAO row exists but the tree does not
                                    // change.
                                    Resource p = ResourceManager.getInstanceFor(applicationContext).findInRoot(
                                            parentResource.getCataid(), parentResource.getKey());
                                    if (p != null) {
                                        // The child list is created on demand so a folder with no
                                        // children can take the new entry.
                                        if (p.getSubResource() == null) {
                                            p.setSubResource(new ArrayList<Resource>());
                                        }
                                        // Removes any child with the same cataid and key, so
                                        // re-adding a resource moves it to the front instead of
                                        // listing it twice.
                                        Iterator<Resource> iterator = p.getSubResource().iterator();
                                        while (iterator.hasNext()) {
                                            Resource rInFolder = iterator.next();
                                            if (StringUtils3.isEqual(rInFolder.getCataid(), pResource.getCataid())
                                                    && StringUtils3.isEqual(rInFolder.getKey(), pResource.getKey())) {
                                                iterator.remove();
                                            }
                                        }
                                        //放在最前面
                                        p.getSubResource().add(0, pResource);
                                        pResource.setParent(p);
                                        ResourceManager.getInstanceFor(applicationContext).notifyChanged();
                                    }
                                    // The result's data becomes the local copy even when the
                                    // parent was not found in the tree.
                                    result.setData(pResource);
                                }
                                if (callback != null) {
                                    callback.onResult(result);
                                }
                            }
                        });
                    } else {
                        // Mode 0: the reply is a new folder resource; it is stored first, then one
                        // child row per sent resource under that folder's cfid.
                        final List<Resource> pResources = new ArrayList<>();
                        final Resource pResource;
                        if (result.getStatus() == 1) {
                            // pResource is the folder parsed by DataParser.parseObject; its
                            // contents must be a FolderInfo, because every child takes its cfid
                            // from it.
                            pResource = (Resource) result.getData();
                            pResource.setOwner(account.getUid());
                            pResource.setUnitId(account.getFid());
                            int order = ResourceDao
                                    .getInstance(applicationContext).nextOrder();
                            pResource.setOrder(order);
                            ResourceDao
                                    .getInstance(applicationContext).insert(pResource);
                            // Orders are laid out so the children sit just below the folder: with
                            // nextOrder 50 and three resources, the folder gets 50, order drops to
                            // 46, and the children get 47, 48 and 49 in the order they were sent.
                            order -= (subscribeResources.size() + 1);
                            for (Resource r : subscribeResources) {
                                // Each child is a new Resource copying cataid, key and content
                                // from the sent one, owned by the account, and linked to the new
                                // folder as parent.
                                Resource pr = new Resource();
                                pr.setOwner(account.getUid());
                                pr.setUnitId(account.getFid());
                                pr.setCfid(((FolderInfo) pResource
                                        .getContents()).getCfid());
                                pr.setCataid(r.getCataid());
                                pr.setKey(r.getKey());
                                pr.setContent(r.getContent());
                                pr.setOrder(++order);
                                pr.setParent(pResource);
                                pResources.add(pr);
                            }
                            // All children are inserted in one insertAll call after the folder
                            // row.
                            ResourceDao
                                    .getInstance(applicationContext)
                                    .insertAll(pResources);
                        } else {
                            // pResource stays null on failure; the posted block reads it only
                            // after checking for status 1.
                            pResource = null;
                        }

                        getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (result.getStatus() == 1) {
                                    // The children built in the listener are attached here, just
                                    // before the folder is placed in the tree.
                                    pResource.setSubResource(pResources);
                                    Resource p = ResourceManager.getInstanceFor(applicationContext).findInRoot(
                                            parentResource.getCataid(), parentResource.getKey());
                                    if (p != null) {
                                        if (p.getSubResource() == null) {
                                            p.setSubResource(new ArrayList<Resource>());
                                        }
                                        Iterator<Resource> iterator = p.getSubResource().iterator();
                                        while (iterator.hasNext()) {
                                            Resource rInFolder = iterator.next();
                                            if (StringUtils3.isEqual(rInFolder.getCataid(), pResource.getCataid())
                                                    && StringUtils3.isEqual(rInFolder.getKey(), pResource.getKey())) {
                                                iterator.remove();

                                            }
                                        }
                                        //放在最前面
                                        p.getSubResource().add(0, pResource);
                                        pResource.setParent(p);
                                        ResourceManager.getInstanceFor(applicationContext).notifyChanged();
                                    }
                                    result.setData(pResource);
                                }
                                if (callback != null) {
                                    callback.onResult(result);
                                }
                            }
                        });
                    }
                }
            });
            thread.loadData();
        } else {
            if (callback != null) {
                callback.onResult(result);
            }
        }
    }

    /**
     * Optimistic add: a local row is written on a worker thread, the tree and callback are updated
     * on the main thread as success, and only then is the add sent to the server; the callback
     * does not wait for the server's answer. With no network the method returns at once and calls
     * neither onStart nor onResult.
     */
    public static void addResourceToFolder(final Context context, final Resource parentResource,
                                     final Resource srcResource, final CopyCallback callback) {
        if (ImageLoader2.isNetworkUnavailable(context)) {
            return;
        }
        final Context applicationContext = context.getApplicationContext();
        if (callback != null) {
            callback.onStart();
        }
        final Result result = new Result();
        new Thread() {
            @Override
            public void run() {
                try {
                    // The local copy takes owner and unit from the current account, cataid, key
                    // and content from the source, and cfid from the parent's FolderInfo; a parent
                    // whose contents are not a FolderInfo throws into the catch below.
                    final Resource pResource = new Resource();
                    pResource.setOwner(AccountManager.getInstance().getAccount().getUid());
                    pResource.setUnitId(AccountManager.getInstance().getAccount().getFid());
                    pResource.setCataid(srcResource.getCataid());
                    pResource.setKey(srcResource.getKey());
                    pResource.setContent(srcResource.getContent());
                    pResource.setCfid(((FolderInfo) parentResource.getContents()).getCfid());
                    int order = ResourceDao.getInstance(applicationContext).nextOrder();
                    pResource.setOrder(order);
                    // The row is stored with _flag 1, and the in-memory object's flag is set to 0
                    // once it is placed in the tree.
                    pResource.set_flag(1);
                    ResourceDao.getInstance(applicationContext).insert(pResource);

                    // Everything from the tree update to sending the request runs on the main
                    // thread; the DataLoadThread listener later does its own DAO work.
                    getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                pResource.set_flag(0);
                                Resource p = ResourceManager.getInstanceFor(applicationContext).findInRoot(
                                        parentResource.getCataid(), parentResource.getKey());
                                if (p != null) {
                                    if (p.getSubResource() == null) {
                                        p.setSubResource(new ArrayList<Resource>());
                                    }
                                    Iterator<Resource> iterator = p.getSubResource().iterator();
                                    while (iterator.hasNext()) {
                                        Resource rInFolder = iterator.next();
                                        if (StringUtils3.isEqual(rInFolder.getCataid(), pResource.getCataid())
                                                && StringUtils3.isEqual(rInFolder.getKey(), pResource.getKey())) {
                                            iterator.remove();
                                        }
                                    }
                                    //放在最前面
                                    p.getSubResource().add(0, pResource);
                                    pResource.setParent(p);
                                    ResourceManager.getInstanceFor(applicationContext).notifyChanged();
                                }
                                // Success is reported with the local copy before the server is
                                // contacted, so the server's outcome is not passed to this
                                // callback.
                                if (callback != null) {
                                    Result result1 = new Result();
                                    result1.setData(pResource);
                                    result1.setStatus(1);
                                    result1.setMessage(applicationContext.getResources().getString(R.string.subscribe_to_my_collection));
                                    callback.onResult(result1);
                                }

                                // Content that is not valid JSON gives source 0, as empty content
                                // does, so the request is still sent.
                                int parsedSource = 0;
                                try {
                                    parsedSource = StringUtils3.isEmpty(srcResource.getContent()) ? 0
                                            : new JSONObject(srcResource.getContent()).optInt("_source_");
                                } catch (JSONException je) {
                                    je.printStackTrace();
                                }
                                final int sourceValue = parsedSource;

                                // The request repeats the source resource's fields with the
                                // current account's uid, the parent's cfid, the parsed source and
                                // the app version.
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("uid", AccountManager.getInstance().getAccount().getUid());
                                params.put("cataid", srcResource.getCataid());
                                params.put("key", srcResource.getKey());
                                params.put("cfid", ((FolderInfo) parentResource.getContents()).getCfid() + "");
                                params.put("content", srcResource.getContent());
                                params.put("source", "" + sourceValue);
                                params.put("version", AppConfig.VERSION);

                                DataLoadThread thread1 = new DataLoadThread(applicationContext,
                                        0, ApiUrls.addFolderAddUrl(), params);
                                // The listener leaves the tree and the callback alone; it parses
                                // the server's resource and, on status 1, writes a row with a
                                // fresh order when ResourceDao.exists finds one for the account's
                                // uid with the returned cataid and key.
                                thread1.setOnCompleteListener(new OnCompleteListener() {
                                    @Override
                                    public void onCompleteInBackground(final Context applicationContext,
                                                                       boolean noError, int loaderId, final Result result) {
                                        if (noError) {
                                            DataParser.parseMsgObject(applicationContext,
                                                    result, Resource.class);
                                        }
                                        if (result.getStatus() == 1) {
                                            final Resource pResource = (Resource) result.getData();
                                            if (ResourceDao.getInstance(applicationContext).exists(
                                                    AccountManager.getInstance().getAccount().getUid(),
                                                    pResource.getCataid(), pResource.getKey())) {
                                                pResource.setOwner(AccountManager.getInstance().getAccount().getUid());
                                                pResource.setUnitId(AccountManager.getInstance().getAccount().getFid());
                                                int order = ResourceDao
                                                        .getInstance(applicationContext).nextOrder();
                                                pResource.setOrder(order);
                                                ResourceDao
                                                        .getInstance(applicationContext)
                                                        .insert(pResource);
                                            }
                                        }
                                    }
                                });
                                thread1.loadData();

                            } catch (final Exception e) {
                                // A failure in the main-thread block is reported through the outer
                                // result with a message from ImageLoader2.getErrorMessage and no
                                // status set.
                                e.printStackTrace();
                                result.setMessage(ImageLoader2.getErrorMessage(applicationContext, e));
                                if (callback != null) {
                                    callback.onResult(result);
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    // Failures on the worker, such as a missing account or a DAO error, come back
                    // with an error message from ImageLoader2; this callback runs on the worker
                    // thread, not through the main handler.
                    e.printStackTrace();
                    result.setMessage(ImageLoader2.getErrorMessage(applicationContext, e));
                    if (callback != null) {
                        callback.onResult(result);
                    }
                }
            }
        }.start();
    }

    /**
     * Same as pickFolderAndAdd with appid 4 passed on to the save.
     */
    public static void pickFolderAndAddDefault(Context context, final Resource srcResource, final CopyCallback callback) {
        pickFolderAndAdd(context, srcResource, 4, callback);
    }

    /**
     * Opens DalneTiaFolderPicker and, once a folder is picked, saves srcResource into it through
     * addCloudFileToFavorites; without network nothing is shown and the callback is not called.
     */
    public static void pickFolderAndAdd(Context context, final Resource srcResource, int appid, final CopyCallback callback) {
        if (ImageLoader2.isNetworkUnavailable(context)) {
            return;
        }
        final Context applicationContext = context.getApplicationContext();

        DalneTiaFolderPicker.pickFolder(context, new DalneTiaFolderPicker.FolderPickListener() {
            @Override
            public void onFolderPicked(DalneTiaFile1 parentFile, DalneTiaFile1 dir) {
                addCloudFileToFavorites(applicationContext, parentFile, srcResource, callback, appid);
            }

            // Cancelling the picker ends the flow silently: the callback gets neither onStart nor
            // onResult.
            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Reads srcInfo twice, as raw JSON for the loading text and as a Resource through Gson, then
     * saves that resource into parentFile with CloudMicroCourseSaver using appid 1. The saver's
     * status and message are passed straight through, with the parsed resource as data.
     */
    public static void addResourceFromJsonToFolder(final Activity activity,
                                                   final String srcInfo, DalneTiaFile1 parentFile,
                                                   final SourceResultCallback callback) {
        int sourceValue = 0;
        String loadingMsg = null;
        try {
            // optString returns an empty string, not null, for a missing "loadingMsg", so the
            // default text below applies only when srcInfo is not valid JSON. A missing "content"
            // object makes optJSONObject return null and the next line throw, which the catch
            // prints after loadingMsg is already set.
            JSONObject jsonObject = new JSONObject(srcInfo);
            loadingMsg = jsonObject.optString("loadingMsg");
            JSONObject resource = jsonObject.optJSONObject("content");
            sourceValue = resource.optInt("_source_", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadingMsg = loadingMsg != null ? loadingMsg : "正在添加";

        // Gson maps the whole srcInfo object onto Resource; malformed JSON throws out of this
        // method before any callback fires.
        final Resource resource = GsonHolder.gson().fromJson(srcInfo, Resource.class);

        if (callback != null) {
            callback.onLoading(srcInfo, loadingMsg);
        }
        // onLoading fires before the save starts, and every saver outcome reaches onResult with
        // its status unchanged.
        CloudMicroCourseSaver.getInstance(activity).save(activity, resource, parentFile, new CloudMicroCourseSaver.MicroCourseSaveListener() {
            @Override
            public void onResult(int status, String msg) {
                Result result = new Result();
                result.setMessage(msg);
                result.setStatus(status);
                result.setData(resource);
                if (callback != null) {
                    callback.onResult(srcInfo, result);
                }
            }
        }, 1);
    }

    /**
     * Adds an externally described resource to a collection folder: srcInfo is posted as-is under
     * "resinfo", and the server answers with the created Resource, which is stored locally and put
     * at the front of the parent folder in the tree. An exception while building the request is
     * printed and the callback is never called.
     */
    public static void addResourceFromJson(Context context,
                                           final String srcInfo, final Resource parentResource,
                                           final SourceResultCallback callback) {
        int sourceValue = 0;
        String loadingMsg = null;
        try {
            // As in addResourceFromJsonToFolder, the "_source_" field of the "content" object is
            // sent as source, staying 0 when srcInfo, content or the field is missing.
            JSONObject jsonObject = new JSONObject(srcInfo);
            loadingMsg = jsonObject.optString("loadingMsg");
            JSONObject resource = jsonObject.optJSONObject("content");
            sourceValue = resource.optInt("_source_", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            loadingMsg = loadingMsg != null ? loadingMsg : "正在添加";

            Map<String, String> params = new HashMap<String, String>();
            params.put("uid", AccountManager.getInstance().getAccount().getUid());
            // The parent's contents must be a FolderInfo; otherwise the cast throws, the catch
            // prints it and no request or callback follows.
            params.put("cfid", ((FolderInfo) parentResource.getContents()).getCfid() + "");
            params.put("source", "" + sourceValue);
            params.put("resinfo", srcInfo);
            params.put("version", AppConfig.VERSION);

            DataLoadThread thread = new DataLoadThread(
                    context,
                    0,
                    ApiUrls.addExternalSubscribeUrl(), params);
            thread.setOnCompleteListener(new OnCompleteListener() {
                @Override
                public void onCompleteInBackground(final Context applicationContext,
                                                   boolean noError, int loaderId, final Result result) {
                    if (noError) {
                        DataParser.parseMsgObject(applicationContext,
                                result, Resource.class);
                    }
                    // On success the returned resource gets owner, unit and next order and is
                    // inserted before the main-thread update, so the DAO row exists by the time
                    // the callback runs.
                    if (result.getStatus() == 1) {
                        final Resource pResource = (Resource) result.getData();
                        pResource.setOwner(AccountManager.getInstance().getAccount().getUid());
                        pResource.setUnitId(AccountManager.getInstance().getAccount().getFid());
                        int order = ResourceDao
                                .getInstance(applicationContext).nextOrder();
                        pResource.setOrder(order);
                        ResourceDao
                                .getInstance(applicationContext).insert(pResource);
                    }
                    // On failure the callback still fires with the server's result; on success the
                    // result data is the same object placed in the tree.
                    getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (result.getStatus() == 1) {
                                Resource p = ResourceManager.getInstanceFor(applicationContext).findInRoot(
                                        parentResource.getCataid(), parentResource.getKey());
                                if (p != null) {
                                    if (p.getSubResource() == null) {
                                        p.setSubResource(new ArrayList<Resource>());
                                    }
                                    // The parsed object serves as both the DAO row and the tree
                                    // entry; its parent link is set before children with the same
                                    // cataid and key are removed.
                                    final Resource pRes = (Resource) result.getData();
                                    pRes.setParent(p);
                                    Iterator<Resource> iterator = p.getSubResource().iterator();
                                    while (iterator.hasNext()) {
                                        Resource rInFolder = iterator.next();
                                        if (StringUtils3.isEqual(rInFolder.getCataid(), pRes.getCataid())
                                                && StringUtils3.isEqual(rInFolder.getKey(), pRes.getKey())) {
                                            iterator.remove();
                                        }
                                    }
                                    p.getSubResource().add(0, pRes);
                                    ResourceManager.getInstanceFor(applicationContext).notifyChanged();

                                    // notifyRefreshMode(1) is sent only when the parent was found
                                    // in the tree.
                                    WebViewerUtil.getInstance().notifyRefreshMode(1);
                                }
                            }
                            if (callback != null) {
                                callback.onResult(srcInfo, result);
                            }
                        }
                    });
                }
            });
            // onLoading fires after the listener is in place and just before loadData starts the
            // request.
            if (callback != null) {
                callback.onLoading(srcInfo, loadingMsg);
            }
            thread.loadData();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Cancels the subscriptions on the server first; only when the server reports status 1 are the
     * rows deleted from ResourceDao, cached downloads removed and the entries pulled from the
     * tree.
     */
    public static void deleteResourcesFromServer(
            final Context context, final List<Resource> srcResources,
            final CopyCallback callback) {
        final Context appContext = context.getApplicationContext();
        // Works on a copy, so changes the caller makes to srcResources after this call do not
        // alter what is removed once the server replies.
        final List<Resource> copyRes = new ArrayList<Resource>();
        copyRes.addAll(srcResources);
        try {
            JSONArray resources = new JSONArray();
            for (Resource r : copyRes) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("cataid", r.getCataid());
                jsonObject.put("key", r.getKey());
                resources.put(jsonObject);
            }
            // An empty list returns at once without onStart or onResult.
            if (resources.length() == 0) {
                return;
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("data", resources.toString());
            if (callback != null) {
                callback.onStart();
            }
            // The account uid goes into the URL; the body carries only the cataid and key pairs as
            // one JSON string under "data".
            DataLoadThread thread = new DataLoadThread(
                    context,
                    0,
                    ApiUrls.getCancelSubscribeUrl(AccountManager.getInstance().getAccount().getUid()), params);
            thread.setOnCompleteListener(new OnCompleteListener() {
                @Override
                public void onCompleteInBackground(final Context applicationContext,
                                                   boolean noError, int loaderId, final Result result) {
                    if (noError) {
                        DataParser.parseResultStatus(applicationContext, result);
                    }
                    // DAO deletes happen in the listener; a cached download is removed only for
                    // cataid "100000001" entries whose content names the current account's puid as
                    // author, as read by ResourceClassBridge.getAuthorPuid.
                    if (result.getStatus() == 1) {
                        ResourceDao.getInstance(applicationContext).deleteAll(copyRes);
                        for (Resource r : copyRes) {
                            if (StringUtils3.isEqual(r.getCataid(), "100000001") && StringUtils3.isEqual(ResourceClassBridge.getAuthorPuid(r.getContent()), AccountManager.getInstance().getAccount().getPuid())) {
                                deleteDownloadCache(appContext, r.getCataid(), r.getKey());
                            }
                        }
                    }
                    getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // The callback fires before the tree is edited, so a caller reading
                            // the tree inside onResult still sees the removed entries.
                            if (callback != null) {
                                callback.onResult(result);
                            }
                            if (result.getStatus() == 1) {
                                // Removes each deleted resource from the tree with a breadth-first
                                // search from the root; only children with cataid "100000017" are
                                // searched inside, and the search for one resource stops at its
                                // first match, so a resource present twice loses one copy per
                                // call.
                                Resource rRes = ResourceManager.getInstanceFor(applicationContext).getRootResource();
                                if (rRes.getSubResource() != null && !rRes.getSubResource().isEmpty()) {
                                    for (Resource r : copyRes) {
                                        boolean deleted = false;
                                        // A fresh queue per resource restarts the search at the
                                        // root.
                                        ArrayDeque<Resource> que = new ArrayDeque<>();
                                        que.add(rRes);
                                        while (que.size() != 0) {
                                            Resource el = que.poll();
                                            List<Resource> subList = el.getSubResource();
                                            if (subList != null) {
                                                Iterator<Resource> iterator = subList.iterator();
                                                while (iterator.hasNext()) {
                                                    Resource rInFolder = iterator.next();
                                                    if (StringUtils3.isEqual(rInFolder.getCataid(), r.getCataid())
                                                            && StringUtils3.isEqual(rInFolder.getKey(), r.getKey())) {
                                                        iterator.remove();
                                                        deleted = true;
                                                        break;
                                                    } else {
                                                        if (StringUtils3.isEqual(rInFolder.getCataid(), "100000017")) {
                                                            que.add(rInFolder);
                                                        }
                                                    }
                                                }
                                            }
                                            if (deleted) {
                                                break;
                                            }
                                        }

                                    }
                                }
                                // notifyChanged runs on every success, even when the root had no
                                // children to search.
                                ResourceManager.getInstanceFor(applicationContext).notifyChanged();
                            }
                        }
                    });
                }
            });
            thread.loadData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Single-resource form of deleteResourcesLocally.
     */
    public static void deleteResource(Context context, Resource resource, CopyCallback callback) {
        List<Resource> ret = new ArrayList<>();
        ret.add(resource);
        deleteResourcesLocally(context, ret, callback);
    }


    /**
     * Optimistic delete: ResourceDao.replaceAllFlagged runs on a worker thread, the entries are
     * removed from the tree, success is reported on the main thread, and only then is the cancel
     * sent to the server. ResourceDao.deleteAll runs only for the resources the server returns in
     * its list.
     */
    public static void deleteResourcesLocally(
            final Context context, final List<Resource> srcResources,
            final CopyCallback callback) {

        final Context applicationContext = context.getApplicationContext();
        if (callback != null) {
            callback.onStart();
        }
        final Result result = new Result();
        new Thread() {
            @Override
            public void run() {
                try {
                    // replaceAllFlagged runs before any tree change, so a DAO failure is reported
                    // through the outer catch with the tree left as it was.
                    ResourceDao.getInstance(applicationContext).replaceAllFlagged(srcResources);
                    getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Same breadth-first removal as in deleteResourcesFromServer: it
                                // descends only into children with cataid "100000017" and stops at
                                // the first match for each resource.
                                Resource rRes = ResourceManager.getInstanceFor(applicationContext).getRootResource();

                                if (rRes.getSubResource() != null && !rRes.getSubResource().isEmpty()) {
                                    for (Resource r : srcResources) {
                                        boolean deleted = false;
                                        ArrayDeque<Resource> que = new ArrayDeque<>();
                                        que.add(rRes);
                                        while (que.size() != 0) {
                                            Resource el = que.poll();
                                            List<Resource> subList = el.getSubResource();
                                            if (subList != null) {
                                                Iterator<Resource> iterator = subList.iterator();
                                                while (iterator.hasNext()) {
                                                    Resource rInFolder = iterator.next();
                                                    if (StringUtils3.isEqual(rInFolder.getCataid(), r.getCataid())
                                                            && StringUtils3.isEqual(rInFolder.getKey(), r.getKey())) {
                                                        iterator.remove();
                                                        deleted = true;
                                                        break;
                                                    } else {
                                                        if (StringUtils3.isEqual(rInFolder.getCataid(), "100000017")) {
                                                            que.add(rInFolder);
                                                        }
                                                    }
                                                }
                                            }
                                            if (deleted) {
                                                break;
                                            }
                                        }

                                    }
                                }


                                ResourceManager.getInstanceFor(applicationContext).notifyChanged();

                                // The success result is made fresh here with srcResources as data
                                // and the fixed Chinese message for "operation succeeded"; the
                                // outer result is used only for errors.
                                if (callback != null) {
                                    Result result = new Result();
                                    result.setStatus(1);
                                    result.setData(srcResources);
                                    result.setMessage("操作成功");
                                    callback.onResult(result);
                                }

                                // The request is built after the callback has fired; the server's
                                // answer is handled only in the listener and never reaches the
                                // callback.
                                JSONArray resources = new JSONArray();
                                for (Resource r : srcResources) {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("cataid", r.getCataid());
                                    jsonObject.put("key", r.getKey());
                                    resources.put(jsonObject);
                                }
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("uid", AccountManager.getInstance().getAccount().getUid());
                                params.put("version", AppConfig.VERSION);
                                params.put("data", resources.toString());
                                DataLoadThread thread = new DataLoadThread(
                                        applicationContext,
                                        0,
                                        ApiUrls.cancelSubscribeUrl(), params);
                                thread.setOnCompleteListener(new OnCompleteListener() {
                                    @Override
                                    public void onCompleteInBackground(Context applicationContext,
                                                                       boolean noError, int loaderId, Result result) {
                                        // The reply is parsed as a list of Resource; on status 1
                                        // exactly those are deleted from ResourceDao, and cached
                                        // downloads go for the cataid "100000001" ones authored by
                                        // the current account's puid.
                                        if (noError) {
                                            DataParser.parseList3(applicationContext, result,
                                                    Resource.class);
                                        }
                                        if (result.getStatus() == 1) {
                                            List<Resource> list = (List<Resource>) result.getData();
                                            ResourceDao.getInstance(applicationContext).deleteAll(list);
                                            for (Resource r : list) {
                                                if (StringUtils3.isEqual(r.getCataid(), "100000001") && StringUtils3.isEqual(ResourceClassBridge.getAuthorPuid(r.getContent()), AccountManager.getInstance().getAccount().getPuid())) {
                                                    deleteDownloadCache(applicationContext, r.getCataid(), r.getKey());
                                                }
                                            }
                                        }
                                    }
                                });
                                thread.loadData();

                            } catch (Exception e) {
                                e.printStackTrace();
                                result.setMessage(ImageLoader2.getErrorMessage(applicationContext, e));
                                if (callback != null) {
                                    callback.onResult(result);
                                }
                            }
                        }
                    });

                } catch (Exception e) {
                    // Failures on the worker reach the callback on that thread, not through the
                    // main handler, with the tree untouched.
                    e.printStackTrace();
                    result.setMessage(ImageLoader2.getErrorMessage(applicationContext, e));
                    if (callback != null) {
                        callback.onResult(result);
                    }
                }
            }
        }.start();
    }

    /**
     * Reads cataid, key, content and an optional loadingMsg from srcInfo, picks the dialog text
     * and whether the action deletes or cancels, and runs runResourceAction only when the positive
     * button is pressed. Invalid JSON is printed and no dialog is shown.
     */
    public static void confirmDeleteResource(final Activity activity, final String srcInfo, final SourceResultCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(srcInfo);
            final String cataId = jsonObject.optString("cataid");
            final String key = jsonObject.optString("key");
            String content = jsonObject.optString("content");
            // optString with a fallback returns "正在取消" only when the key is absent.
            final String loadingMsg = jsonObject.optString("loadingMsg", "正在取消");


            String dialogMsg;
            final boolean toDelete;
            // Cataid "100000002" deletes when the key contains "tea" and cancels otherwise; cataid
            // "100000001" whose content names the current account's puid as author deletes;
            // everything else cancels. For example cataid "100000002" with key "stu_9" asks
            // whether to drop the course and cancels.
            if (StringUtils3.isEqual(cataId, "100000002")) {
                if (key.contains("tea")) {
                    dialogMsg = "真的要删除课程吗(>_<)";
                    toDelete = true;
                } else {
                    dialogMsg = "真的要退课吗(>_<)";
                    toDelete = false;
                }
            } else if (StringUtils3.isEqual(cataId, "100000001") && StringUtils3.isEqual(ResourceClassBridge.getAuthorPuid(content), AccountManager.getInstance().getAccount().getPuid())) {
                dialogMsg = activity.getString(R.string.something_xuexitong_isdeleteclloction, "(>_<)");
                toDelete = true;
            } else {
                dialogMsg = activity.getString(R.string.something_xuexitong_isremoveclloction, "(>﹏<)");
                toDelete = false;
            }
            // Cancel only dismisses the dialog; the callback gets nothing, not even onLoading.
            final CustomerDialog dialog = new CustomerDialog(activity);
            dialog.setTitleText("提示");
            dialog.addMessage(dialogMsg);
            dialog.setNegativeButton(activity.getString(R.string.something_xuexitong_cancle), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialog.dismiss();
                }
            });
            // The dialog is dismissed before the request starts; onLoading from runResourceAction
            // follows.
            dialog.setPositiveButton(activity.getString(R.string.something_xuexitong_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialog.dismiss();
                    runResourceAction(activity, srcInfo, cataId, key, loadingMsg, toDelete, callback);
                }
            });
            dialog.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same action as the positive button of confirmDeleteResource but with no dialog; the caller
     * decides toDelete.
     */
    public static void cancelOrDeleteResource(
            Context context, String srcInfo,
            String cataid, String key, String loadingMsg, boolean toDelete, SourceResultCallback callback) {
        runResourceAction(context, srcInfo, cataid, key, loadingMsg, toDelete, callback);
    }

    /**
     * toDelete picks the delete URL built from key and cataid, otherwise the cancel-subscription
     * URL for the current account; the request carries no parameter map. On success the matching
     * rows and cached download go away and the entry is removed from its parent in the tree.
     */
    public static void runResourceAction(
            final Context context, final String srcInfo,
            final String cataid, final String key, final String loadingMsg, boolean toDelete, final SourceResultCallback callback) {

        final Context appContext = context.getApplicationContext();
        String url = toDelete ? ApiUrls.getDeleteResourcesUrl(key, cataid) :
                ApiUrls.buildCancelSubscribeUrl(AccountManager.getInstance().getAccount().getUid(), key, cataid);
        DataLoadThread thread = new DataLoadThread(context, 0, url);
        thread.setOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onCompleteInBackground(final Context applicationContext, boolean noError,
                                               int loaderId, final Result result) {
                if (noError) {
                    try {
                        // The raw reply is read directly: "result" 1 with a non-empty "data" array
                        // sets status 1 and takes cataid and key from its first element, while
                        // "result" 1 with an empty or missing array sets only the message. Any
                        // other "result" sets status 0 with "errorMsg"; a parse error leaves
                        // result as DataLoadThread returned it.
                        JSONObject object = new JSONObject(result.getRawData());
                        if (object.optInt("result") == 1) {
                            JSONArray array = object.optJSONArray("data");
                            if (array != null && array.length() > 0) {
                                JSONObject first = array.optJSONObject(0);
                                Resource r = new Resource();
                                r.setCataid(first.optString("cataid"));
                                r.setKey(first.optString("key"));
                                result.setData(r);
                                result.setStatus(1);
                            }
                            result.setMessage(object.optString("msg"));
                        } else {
                            result.setMessage(object.optString("errorMsg"));
                            result.setStatus(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Entries with cataid "100000002" are deleted from CourseResourceDao by account
                // uid, cataid, key and the resource's personId; every other cataid goes through
                // ResourceDao and deleteDownloadCache, which itself acts only for cataid
                // "100000001".
                if (result.getStatus() == 1) {
                    Resource res = (Resource) result.getData();
                    if (StringUtils3.isEqual(res.getCataid(), "100000002")) {
                        CourseResourceDao.getInstance(applicationContext).deleteByKey(
                                AccountManager.getInstance().getAccount().getUid(), res.getCataid(), res.getKey(), res.getPersonId());
                    } else {
                        ResourceDao.getInstance(applicationContext).deleteResource(AccountManager.getInstance().getAccount().getUid(), res.getCataid(),
                                res.getKey());
                        deleteDownloadCache(appContext, res.getCataid(), res.getKey());
                    }
                }
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (result.getStatus() == 1) {
                            Resource res = (Resource) result.getData();
                            // findInRoot looks the entry up by the returned cataid and key; it is
                            // removed only when found with a parent, while notifyRefreshMode(1) is
                            // sent on every success.
                            Resource p = ResourceManager.getInstanceFor(applicationContext).findInRoot(
                                    res.getCataid(), res.getKey());
                            if (p != null && p.getParent() != null) {
                                p.getParent().getSubResource().remove(p);
                                ResourceManager.getInstanceFor(applicationContext).notifyChanged();
                            }
                            WebViewerUtil.getInstance().notifyRefreshMode(1);
                        }
                        // The callback fires on both outcomes, on the main thread, with the same
                        // srcInfo.
                        if (callback != null) {
                            callback.onResult(srcInfo, result);
                        }
                    }
                });

            }
        });
        // onLoading fires after the listener is in place and before loadData starts the request.
        if (callback != null) {
            callback.onLoading(srcInfo, loadingMsg);
        }
        thread.loadData();
    }
}
