/*
 * Keeps one shared instance that stores subscribed resources for the signed-in account and tells
 * registered listeners about changes. subscribeResource sends a resource to the server. On a
 * successful reply it saves the returned folder and source resource locally through
 * saveResourceIfAbsent, then asks ResourceManager on the main thread to refresh its in-memory
 * list. confirmRemoveCollection asks the user to confirm before handing the resource to
 * ResourceManager for deletion. Listeners sit in a plain HashSet and are called only when
 * notifyListeners is invoked.
 */
package com.elnoren.mobile.resource;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.loader.DataLoadThread;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;

import app.resource.db.ResourceDao;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ResourceSubscriber {

    /**
     * Volatile, so the double-checked creation in getInstance publishes a fully constructed
     * instance.
     */
    public static volatile ResourceSubscriber instance;
    /**
     * Because this is a HashSet, adding the same listener twice keeps one entry, and notification
     * order is not fixed.
     */
    public Set<ResourceListener> listeners = new HashSet<>();
    /**
     * Created when the class loads and bound to the main looper, so anything posted through it
     * runs on the UI thread.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static ResourceSubscriber getInstance() {
        if (instance == null) {
            synchronized (ResourceSubscriber.class) {
                if (instance == null) {
                    instance = new ResourceSubscriber();
                }
            }
        }
        return instance;
    }

    /**
     * 收藏夹标识和资源标识都相同则视为同一个资源。
     *
     * @param resource
     */
    public final boolean saveResourceIfAbsent(Context context, Account user, Resource resource) {
        // The lookup is scoped to the account uid, so the same catalog id and key can be stored
        // once per account.
        if (!ResourceDao.getInstance(context).exists(user.getUid(), resource.getCataid(), resource
                .getKey())) {
            // Only a new resource is stamped with owner, unit id and the next order value, and
            // these writes change the caller's object before the insert. When a match already
            // exists, the method returns true without touching either copy.
            resource.setOwner(user.getUid());
            resource.setUnitId(user.getFid());
            resource.setOrder(ResourceDao.getInstance(context).nextOrder());
            return ResourceDao.getInstance(context).insert(resource);
        }
        return true;
    }

    public void notifyListeners() {
        for (ResourceListener listener : listeners) {
            if (listener != null) {
                listener.onDataChanged();
            }
        }
    }

    public void removeListener(ResourceListener listener) {
        listeners.remove(listener);
    }

    public void addListener(ResourceListener listener) {
        listeners.add(listener);
    }

    /**
     * 订阅资源
     *
     * @param context
     * @param resource
     */
    public void subscribeResource(final Context context, Resource resource, final SubscribeCallback callback) {
        try {
            String url = ApiUrls.buildAddSpecialSubscribeUrl();
            HashMap<String, String> params = new HashMap<>();
            params.put("cataid", resource.getCataid());
            params.put("key", resource.getKey());
            params.put("content", resource.getContent());
            // onStart runs on the calling thread before the request starts.
            if (callback != null) {
                callback.onStart();
            }
            DataLoadThread loader = new DataLoadThread(context, 0, url, params);
            loader.setOnCompleteListener(new DataLoadThread.OnCompleteListener() {
                @Override
                public void onCompleteInBackground(final Context appContext, boolean loadStatus,
                                                   int loaderId, Result result) {
                    // parseObject fills the result data with a SubscribeResult; getData is read
                    // only when the status is 1.
                    DataParser.parseObject(appContext, result, SubscribeResult.class);
                    if (result.getStatus() == 1) {
                        SubscribeResult subscribe_Result = (SubscribeResult) result.getData();
                        Resource resCollection = subscribe_Result.getFolder();
                        // This return also skips the memory sync and onSubscribeDone below. A
                        // guest therefore gets no completion callback on a successful
                        // subscription, while a failed one still reaches both.
                        if (AccountManager.getInstance().isGuest()) {
                            // 游客不保存到本地，也不通知回调
                            return;
                        }
                        // The folder is saved before the source resource, each through the same
                        // insert-if-absent check, so resubscribing an already stored item adds no
                        // duplicate row.
                        if (resCollection != null) {
                            addResourceForUser(ResourceSubscriber.this, appContext, AccountManager.getInstance().getAccount(), resCollection);
                        }
                        Resource sourceVo = subscribe_Result.getSourceVo();
                        if (sourceVo != null) {
                            addResourceForUser(ResourceSubscriber.this, appContext, AccountManager.getInstance().getAccount(), sourceVo);
                        }
                    }
                    // The sync is posted to the main thread whatever the status. onSubscribeDone,
                    // by contrast, is called directly from this completion method and is not
                    // posted through the handler.
                    getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ResourceManager.getInstanceFor(appContext).syncMemoryResources(appContext, null);
                        }
                    });
                    if (callback != null) {
                        callback.onSubscribeDone(result);
                    }
                }
            });
            loader.loadData();
        } catch (Exception e) {
            // Only exceptions thrown while building and starting the request land here. Failures
            // inside the completion listener run later and are not caught by this block.
            e.printStackTrace();
        }
    }

    /**
     * Static wrapper that forwards to saveResourceIfAbsent on the given instance and returns its
     * result.
     */
    public static boolean addResourceForUser(ResourceSubscriber resourceSubscriber, Context context, Account account, Resource resource) {
        return resourceSubscriber.saveResourceIfAbsent(context, account, resource);
    }

    public void confirmRemoveCollection(final Context context, final Resource resource,
                                        final RemoveCollectionCallback callback) {
        CustomerDialog dialog = new CustomerDialog(context);
        String content = context.getString(R.string.something_xuexitong_isremoveclloction,
                "(>\ufe4f<)");
        // The delete wording is chosen only for a topic whose author puid, read from the content,
        // equals the current account's puid. Every other resource keeps the remove wording.
        if (StringUtils3.isEqual(resource.getCataid(),
                ResourceCatalog.CATA_TOPIC) && ResourceClassBridge.getAuthorPuid(resource.getContent()) != null && ResourceClassBridge
                .getAuthorPuid(resource.getContent()).equals(AccountManager.getInstance().getAccount().getPuid())) {
            content = context.getString(R.string.something_xuexitong_isdeleteclloction,
                    "(>\ufe4f<)");
        }
        dialog.setTitleText("提示");
        dialog.addMessage(content);
        dialog.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ResourceManager.getInstance().deleteResource(context, resource,
                        new ResourceManager.ResourceOperationCallback() {
                            @Override
                            public void onSuccess(Context appContext, List<Resource>
                                    resourceList, boolean status, String message) {

                            }

                            @Override
                            public void onFailure(Context appContext, List<Resource>
                                    resourceList, boolean status, String
                                                                  message) {
                                if (callback != null) {
                                    callback.onRemoved();
                                }
                            }

                            @Override
                            public void onStart() {

                            }

                        });
            }
        });
        dialog.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public interface ResourceListener {
        void onDataChanged();
    }

    public interface SubscribeCallback {
        void onStart();

        void onSubscribeDone(Result result);
    }

    public interface RemoveCollectionCallback {
        void onStart();

        void onRemoved();
    }
}
