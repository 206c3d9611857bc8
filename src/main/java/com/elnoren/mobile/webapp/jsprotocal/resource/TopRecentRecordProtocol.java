/*
 * Handles CLIENT_TOP_RECENT_RECORD calls from the web page, which pin or unpin a recent-resource
 * record and reorder records that are already pinned. execute hands the JSON message to a retry
 * job bound to the activity's lifecycle. updateRecentRecord parses the message through
 * parseResource and looks up the stored log for the current account. It then either moves an
 * already pinned record ahead of the first order or passes pin/unpin to the recent-resource
 * repository. The request JSON comes back with "status" 1 or 0 and goes to triggerCallback when it
 * is non-empty.
 */
package com.elnoren.mobile.webapp.jsprotocal.resource;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import app.content.GsonHolder;
import app.resource.db.ResourceLogDao;
import app.util4.CommonUtils2;
import com.elnoren.mobile.recent.RecentResourceRepository;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;
import task.JobFactory;
import task.TaskCallback;

import org.json.JSONObject;

@Protocol(name = "CLIENT_TOP_RECENT_RECORD")
public class TopRecentRecordProtocol extends BaseJsExecutor {

    public TopRecentRecordProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * Returns the request JSON with "status" added, or null when parseResource yields no resource.
     * If any step throws, it still tries to answer with status 0 so the page gets a reply.
     */
    private String updateRecentRecord(String message) {
        JSONObject object = null;
        try {
            object = new JSONObject(message);
            Resource resource = parseResource(object);
            if (resource == null) {
                return null;
            }
            // Any positive topsign also sets showInHp to 1; the reorder branch copies that flag
            // onto the stored log.
            if (resource.getTopsign() > 0) {
                resource.setShowInHp(1);
            }
            Context mContext = getActivity().getApplicationContext();
            String uid = AccountManager.getInstance().getAccount().getUid();
            ResourceLog l = ResourceLogDao.getInstance(getActivity()).findByKey(uid, resource.getCataid(), resource.getKey());
            boolean status = false;
            // Reorders only when both the stored log and the request have topsign 1. Any other
            // combination, including no stored log, goes to the pin/unpin path. Status is 1 here
            // even when no reorder is needed.
            if (l != null && l.getTopSign() == 1 && resource.getTopsign() == 1) {    // 只看置顶的结果
                Integer order = ResourceLogDao.getInstance(mContext).findFirstOrder(uid);
                status = true;
                // Moves the log just ahead of the order from findFirstOrder: a first order of 5
                // and a log at 8 gives 4. A log already at or below that order is left as it is.
                if (order != null && l.getOrderNumber() > order) {
                    l.setOrderNumber(order - 1);
                    l.setUpdateTime(System.currentTimeMillis());
                    l.setShowInHp(resource.getShowInHp());
                    // The stored JSON is replaced only when the request carried non-blank content,
                    // so a request with only key and cataid keeps the previous snapshot.
                    if (CommonUtils2.isNotBlank(resource.getContent())) {
                        l.setResourceJson(GsonHolder.gson().toJson(resource));
                    }
                    RecentResourceRepository.getInstance().uploadRecentResource(resource);
                    // updateLog returning zero or fewer rows reports status 0.
                    int result = ResourceLogDao.getInstance(mContext).updateLog(l);
                    if (result <= 0) { // 更新置顶顺序失败

                        status = false;
                    }
                }
            } else { // 置顶或者取消置顶
                // syncTopSign runs before saveLogTopSign, and only the save result decides status.
                // l may be null here when no log exists.
                RecentResourceRepository.getInstance().syncTopSign(resource, l);
                status = RecentResourceRepository.getInstance().saveLogTopSign(mContext, resource, l, resource.getTopsign());
            }
            object.put("status", status ? 1 : 0);
            return object.toString();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // Reuses the parsed request when there is one, so the page gets its own fields
                // back with status 0. If this put also throws, null is returned.
                return (object != null ? object : new JSONObject()).put("status", 0).toString();
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * Reads key, cataid, topsign and content with optString/optInt, so missing fields become empty
     * strings or 0 instead of throwing.
     */
    public final Resource parseResource(JSONObject object) {
        try {
            String key = object.optString("key");
            String cataid = object.optString("cataid");
            int topSign = object.optInt("topsign");
            String content = object.optString("content");
            Resource resource = new Resource();
            resource.setCataid(cataid);
            resource.setKey(key);
            resource.setTopsign(topSign);
            resource.setContent(content);
            return resource;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void execute(String message) {
        if (StringUtils3.isEmpty(message)) {
            return;
        }
        // The cast requires the hosting activity to be a LifecycleOwner. onError does nothing, and
        // a null or empty result sends no callback.
        JobFactory.createRetryJob()
                .submit(() -> updateRecentRecord(message))
                .enqueueWithLifecycle((LifecycleOwner) getActivity(), new TaskCallback<String>() {
                    @Override
                    public void onComplete(String result) {
                        if (StringUtils3.isEmpty(result) == false) {
                            triggerCallback(result);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {

                    }
                });
    }
}
