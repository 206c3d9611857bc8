/*
 * Adds resources to the signed-in user's collection under a folder the user picks, and removes a
 * resource after a confirm dialog. subscribe and subscribeAll open the folder picker, and the
 * picker's selection starts subscribeBatch. subscribeBatch runs on a new thread: it filters the
 * resources, posts them to the server, writes local database rows on success, then posts refresh
 * calls and the listener result back through mainHandler. showRemoveConfirmDialog leads to
 * unsubscribe, which follows the same thread-then-post pattern. The listener gets onStart on the
 * calling thread and onResult on the handler's thread, and onResult is skipped once the activity
 * is destroyed.
 */
package com.elnoren.mobile.resource;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ui.FolderMoveDialog;
import com.elnoren.mobile.resource.ui.MyAndFriendsSubDataFragment;
import com.elnoren.mobile.webapp.ui.WebViewerUtil;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.util.HttpUtil2;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

import app.resource.db.ResourceDao;

public class ResourceSubscriptionHelper {

    /**
     * Single mode takes its success text from a string resource and parses only the response
     * status. It stores the one resource directly in the chosen folder.
     */
    public static final int MODE_SINGLE = 0;
    /**
     * Batch mode also sends srcFolderId and parses the response into a Resource that acts as a new
     * folder. The resources are stored under that folder's cfid.
     */
    public static final int MODE_BATCH = 1;
    /**
     * A no-argument Handler binds to the Looper of the thread that constructs this helper. Every
     * listener result and refresh call is posted through it.
     */
    private Handler mainHandler = new Handler();

    /**
     * Guests are sent to login and get no dialog. The delete-or-remove choice is fixed when the
     * dialog is built and passed unchanged to unsubscribe.
     */
    public void showRemoveConfirmDialog(final Context context, final Resource resource, final OnSubscribeListener listener) {
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().goToLogin();
            return;
        }

        // True only when the cataid equals the fixed value and the author puid in the content
        // matches the current account's puid. Any other resource gets the remove wording and the
        // cancel-subscription URL.
        final boolean isCollection = StringUtils3.isEqual(resource.getCataid(), "100000001") &&
                StringUtils3.isEqual(ResourceClassBridge.getAuthorPuid(resource.getContent()), AccountManager.getInstance().getAccount().getPuid());
        CustomerDialog alertDialog = new CustomerDialog(context);
        if (isCollection) {
            alertDialog.addMessage(context.getString(R.string.something_xuexitong_isdeleteclloction, "(>_<)"));
        } else {
            alertDialog.addMessage(context.getString(R.string.something_xuexitong_isremoveclloction, "(>_<)"));
        }
        alertDialog.setNegativeButton(context.getString(R.string.something_xuexitong_cancle) , new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // The dialog is dismissed before the request starts, so it never waits on the network.
        alertDialog.setPositiveButton(context.getString(R.string.something_xuexitong_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                unsubscribe(context, resource, isCollection, listener);
            }
        });

        alertDialog.show();
    }

    /**
     * Reached only from showFolderPicker after a folder is chosen. The application context serves
     * string, database and parsing work; the original context is kept only for the
     * destroyed-activity check before onResult.
     */
    private void subscribeBatch(final Context context, final long folderId, final List<Resource> resourceList, final int mode, final OnSubscribeListener onSubscribeListener) {
        final Context appContext = context.getApplicationContext();
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().goToLogin();
            return;
        }
        // The failure text is fixed in the final post, so only the success text depends on the
        // mode.
        final String successMessage = mode == MODE_SINGLE ? appContext.getResources().getString(R.string.subscribe_to_my_collection) : "你已收藏了全部资源";

        // This Result is shared between the worker thread and the final posted runnable. If every
        // resource is filtered out, no request is sent and onResult reports the status of this
        // untouched Result.
        final Result result = new Result();
        if (onSubscribeListener != null) {
            onSubscribeListener.onStart();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Resources with the cataid below are skipped outright, and so are those the local
                // database already holds for the current uid. Example: three resources, one
                // already stored and one with that cataid, leave a single resource to send.
                List<Resource> toSubscribe = new ArrayList<>();
                for (Resource resource : resourceList) {
                    boolean xuexiTuanApp = StringUtils3.isEqual(resource.getCataid(), "100000017");
                    if (!xuexiTuanApp) {
                        boolean exists = ResourceDao.getInstance(appContext).exists(AccountManager.getInstance().getAccount().getUid(), resource.getCataid(), resource.getKey());
                        if (!exists) {
                            toSubscribe.add(resource);
                        }
                    }
                }

                if (!toSubscribe.isEmpty()) {
                    JSONArray jsonArray = new JSONArray();
                    for (Resource resource : toSubscribe) {
                        try {
                            JSONObject json = new JSONObject();
                            json.put("key", resource.getKey());
                            json.put("cataid", resource.getCataid());
                            json.put("content", resource.getContent());
                            // source stays 0 when the content is not valid JSON or lacks
                            // "_source_". A failure while building an entry drops only that entry
                            // from the array.
                            int source = 0;
                            try {
                                JSONObject contentJO = new JSONObject(resource.getContent());
                                source = contentJO.optInt("_source_");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            json.put("source", source);
                            jsonArray.put(json);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        String url = ApiUrls.getSubscribeUrl();
                        FormBody.Builder builder = new FormBody.Builder()
                                .add("puid", AccountManager.getInstance().getAccount().getPuid());
                        if (mode == MODE_BATCH) {
                            // srcFolderId comes from the first remaining resource only.
                            builder.add("srcFolderId", "" + toSubscribe.get(0).getCfid());
                        }
                        builder.add("cfid", "" + folderId)
                                .add("data", jsonArray.toString());
                        try {
                            String json = HttpUtil2.post(url, builder.build());
                            result.setRawData(json);
                            // Any exception from the post or the parse goes to processError, which
                            // fills in result. Control then falls through to the status check.
                            if (mode == MODE_BATCH) {
                                DataParser.parseObject(appContext, result, Resource.class);
                            } else {
                                DataParser.parseResultStatus(appContext, result);
                            }
                        } catch (Exception e) {
                            DataParser.processError(appContext, result, e, null);
                        }
                        // Status 1 counts as success. Only then are local rows written and refresh
                        // calls posted.
                        if (result.getStatus() == 1) {
                            if (mode == MODE_BATCH) {
                                // The returned Resource is stored as its own row with the current
                                // uid and fid and the next order. Its FolderInfo cfid then becomes
                                // the folder for every item.
                                Resource data = ((Resource) result.getData());
                                data.setOwner(AccountManager.getInstance().getAccount().getUid());
                                data.setUnitId(AccountManager.getInstance().getAccount().getFid());
                                int order = ResourceDao.getInstance(appContext).nextOrder();
                                data.setOrder(order);
                                ResourceDao.getInstance(appContext).insert(data);
                                FolderInfo folderInfo = ResourceClassBridge.resourceToFolderInfo(data);
                                // Items get the orders just below the folder's order. Example:
                                // nextOrder gives 50 and there are 3 items, so _order starts at 46
                                // and the pre-increment assigns 47, 48 and 49.
                                int _order = order - (toSubscribe.size() + 1);
                                for (Resource resource : toSubscribe) {
                                    long cfid = resource.getCfid();
                                    String owner = resource.getOwner();
                                    String unitId = resource.getUnitId();
                                    int order_sub = resource.getOrder();
                                    // store the resource locally under the new folder, then restore its original fields
                                    resource.setCfid(folderInfo.getCfid());
                                    resource.setOwner(AccountManager.getInstance().getAccount().getUid());
                                    resource.setUnitId(AccountManager.getInstance().getAccount().getFid());
                                    resource.setOrder(++_order);
                                    // The exists check runs after the owner is replaced, so it
                                    // looks up the current uid's rows.
                                    if (!ResourceDao.getInstance(appContext).exists(resource.getOwner(), resource.getCataid(), resource.getKey())) {
                                        ResourceDao.getInstance(appContext).insert(resource);
                                    }
                                    resource.setCfid(cfid);
                                    resource.setOwner(owner);
                                    resource.setUnitId(unitId);
                                    resource.setOrder(order_sub);
                                }

                            } else {
                                int order = ResourceDao.getInstance(appContext).nextOrder();
                                // Uses the first resource of the unfiltered list. In single mode
                                // that list has one element, and this code is reached only when
                                // that element passed the filter.
                                Resource resource = resourceList.get(0);
                                long cfid = resource.getCfid();
                                String owner = resource.getOwner();
                                String unitId = resource.getUnitId();
                                int order_sub = resource.getOrder();
                                // store the resource locally under the chosen folder, then restore its original fields
                                resource.setCfid(folderId);
                                resource.setOwner(AccountManager.getInstance().getAccount().getUid());
                                resource.setUnitId(AccountManager.getInstance().getAccount().getFid());
                                resource.setOrder(order);
                                if (!ResourceDao.getInstance(appContext).exists(resource.getOwner(), resource.getCataid(), resource.getKey())) {
                                    ResourceDao.getInstance(appContext).insert(resource);
                                }
                                resource.setCfid(cfid);
                                resource.setOwner(owner);
                                resource.setUnitId(unitId);
                                resource.setOrder(order_sub);
                            }
                            // Runs only on success and is posted before the result runnable.
                            // Because both go to the same handler from this thread, the reload and
                            // refresh broadcast run before onResult.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ResourceManager.getInstanceFor(appContext).reloadResources(appContext);
                                    WebViewerUtil.getInstance().notifyRefreshMode(1);
                                    MyAndFriendsSubDataFragment.sendRefreshBroadcast(appContext);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Always posted, after success, failure, a caught exception, or an empty filtered
                // list.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!ImageLoader2.isActivityDestroyed(context)) {
                            if (onSubscribeListener != null) {
                                onSubscribeListener.onResult(result.getStatus(), result.getStatus() == 1 ? successMessage : "收藏失败");
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * deleteSubject picks the delete URL; otherwise the cancel URL built with the current uid is
     * used. Only status 1 removes the local row and triggers the refresh.
     */
    private void unsubscribe(final Context context, final Resource resource, final boolean deleteSubject, final OnSubscribeListener onSubscribeListener) {
        final Context appContext = context.getApplicationContext();
        final Result result = new Result();
        if (onSubscribeListener != null) {
            onSubscribeListener.onStart();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url;
                if (deleteSubject) {
                    url = ApiUrls.getDeleteResourcesUrl(resource.getKey(), resource.getCataid());
                } else {
                    url = ApiUrls.buildCancelSubscribeUrl(AccountManager.getInstance().getAccount().getUid(), resource.getKey(), resource.getCataid());
                }
                try {
                    String json = HttpUtil2.get(url);
                    result.setRawData(json);
                    DataParser.parseResultStatus(appContext, result);
                    if (result.getStatus() == 1) {
                        ResourceDao.getInstance(appContext).deleteResource(AccountManager.getInstance().getAccount().getUid(), resource.getCataid(), resource.getKey());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                WebViewerUtil.getInstance().notifyRefreshMode(1);
                                MyAndFriendsSubDataFragment.sendRefreshBroadcast(appContext);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Network or parse errors are only printed. The final post still reports
                    // whatever status result holds.
                    e.printStackTrace();
                }

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!ImageLoader2.isActivityDestroyed(context)) {
                            if (onSubscribeListener != null) {
                                // The message is always empty here, unlike subscribeBatch, which
                                // supplies success or failure text.
                                onSubscribeListener.onResult(result.getStatus(), "");
                            }
                        }
                    }
                });
            }
        }).start();

    }

    /**
     * Wraps the resource in a one-element list so single and batch share one path.
     */
    public void subscribe(Context context, Resource resource, OnSubscribeListener onSubscribeListener) {
        List<Resource> list = new ArrayList<>();
        list.add(resource);
        showFolderPicker(context, list, MODE_SINGLE, onSubscribeListener);
    }

    /**
     * The list is passed as is. Filtering happens later in subscribeBatch, after the user picks a
     * folder.
     */
    public void subscribeAll(Context context, List<Resource> resourceList, OnSubscribeListener onSubscribeListener) {
        showFolderPicker(context, resourceList, MODE_BATCH, onSubscribeListener);
    }


    /**
     * Nothing is sent until a folder is selected. The selected folder Resource is ignored and only
     * its id is used.
     */
    private void showFolderPicker(final Context context, final List<Resource> resourceList, final int mode, final OnSubscribeListener onSubscribeListener) {
        ResourceFolderDialog resourceFolderDialog = new ResourceFolderDialog(context);
        resourceFolderDialog.setOnDialogPositiveListener(new FolderMoveDialog.OnFolderSelectListener() {
            @Override
            public void onFolderSelected(long folderId, Resource folder) {
                subscribeBatch(context, folderId, resourceList, mode, onSubscribeListener);
            }
        });
        resourceFolderDialog.showRoot();
    }


    /**
     * onStart is called on the caller's thread before the work starts. onResult is called later on
     * the handler's thread with the parsed status, where 1 means success.
     */
    public interface OnSubscribeListener {
        void onStart();

        void onResult(int status, String message);
    }
}
