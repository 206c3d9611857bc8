/*
 * Adds or removes a friend at a web page's request, then tells the page the resulting relation.
 * execute passes the JSON to handleOperateFriend, which stores friendid and puid in fields and
 * starts ValidateFriendActivity for a result through the fragment. When that activity returns
 * RESULT_OK, onActivityResult reads the stored friendId and looks up the relation, loading the
 * attention list first if it is not loaded yet. It then calls back to JavaScript with friendid,
 * result and status. The fields carry state between the two calls, so a second execute before the
 * result arrives changes which friend is reported.
 */
package com.elnoren.mobile.webapp.jsprotocal.user;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.gartetor.task.TaskListener;
import com.gartetor.to.TDataList;
import com.gartetor.ui.WebClient;
import com.gartetor.util.ImageLoader2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加uid好友，如果操作功能=1，删除好友。
 */
@Protocol(name = "CLIENT_OPERATE_FRIEND")
public class OperateFriendProtocol extends BaseJsExecutor{
    /**
     * onActivityResult matches this request code to recognise the return from
     * ValidateFriendActivity.
     */
    public static final int REQUEST_CODE_VALIDATE_FRIEND = 0x9083;
    public PersonGroupDataManager friendManager;
    /**
     * Set by handleOperateFriend and read later in onActivityResult and in its asynchronous
     * listener.
     */
    public String friendId;
    public String friendPuid;

    public OperateFriendProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        friendManager = PersonGroupDataManager.getInstance(activity);
    }

    /**
     * Because the launch goes through Fragment.startActivityForResult, the result is delivered to
     * that fragment's onActivityResult.
     */
    public static void startValidateFriendActivity(Fragment fragment, int requestCode, String friendId, String friendPuid, boolean removeFriend) {
        Intent intent = new Intent(fragment.getContext(), ValidateFriendActivity.class);
        intent.putExtra("friendid", friendId);
        intent.putExtra("friendPid", friendPuid);
        intent.putExtra("removeFriend", removeFriend);
        fragment.startActivityForResult(intent, requestCode);
    }

    public void handleOperateFriend(final String jsonParam) {
        try {
            final JSONObject data = new JSONObject(jsonParam);
            friendId = data.optString("friendid");
            friendPuid = data.optString("puid");
            // Only operate 1 means removal. A missing operate value, or any other value such as 0
            // or 2, means add.
            final boolean removeFriend = data.optInt("operate") == 1;
            startValidateFriendActivity(getFragment(), REQUEST_CODE_VALIDATE_FRIEND, friendId, friendPuid, removeFriend);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a non-OK result, is ignored and the page gets no callback.
        // Inside this branch, result therefore reports 1.
        if (requestCode == REQUEST_CODE_VALIDATE_FRIEND && resultCode == Activity.RESULT_OK) {
            try {
                boolean result = resultCode == Activity.RESULT_OK;
                JSONObject resultData = new JSONObject();
                resultData.put("friendid", friendId);
                resultData.put("result", result ? 1 : 0);
                if (!TextUtils.isEmpty(friendId)) {
                    int relation;
                    // When the attention list is not loaded, the callback is sent from
                    // onPostExecute after loadMyAttention finishes. Otherwise it is sent at once
                    // from the else branch.
                    if (!PersonGroupDataManager.isAttentionLoaded()) {
                        friendManager.loadMyAttention(new TaskListener() {
                            @Override
                            public void onPreExecute() {
                            }

                            @Override
                            public void onPostExecute(Object taskResult) {
                                // Drops the callback if the activity was destroyed while the list
                                // was loading.
                                if (ImageLoader2.isActivityDestroyed(getActivity())) return;
                                TDataList groupList = (TDataList) taskResult;
                                try {
                                    JSONObject resultData = new JSONObject();
                                    resultData.put("friendid", friendId);
                                    resultData.put("result", result ? 1 : 0);
                                    int status = 0;
                                    // When the load does not report result 1, status stays 0.
                                    if (groupList.getResult() == 1) {
                                        int relation = friendManager.getRelationByUid(friendId);
                                        // The relation is moved up one step, 1 to 2 and 2 to 3,
                                        // and then 3 maps to status 2 while everything else maps
                                        // to 1. For example, relation 2 gives status 2, and
                                        // relations 1 or 0 give status 1.
                                        if (relation == 1) {
                                            relation = 2;
                                        } else if (relation == 2) {
                                            relation = 3;
                                        }
                                        status = relation == 3 ? 2 : 1;
                                    }
                                    resultData.put("status", status);
                                    webClient.callbackToJs(protocolName, resultData.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onUpdateProgress(Object progressData) {
                            }
                        });
                    } else {
                        // Applies the same relation-to-status mapping as the asynchronous branch,
                        // using data that is already loaded.
                        relation = friendManager.getRelationByUid(friendId);
                        if (relation == 1) {
                            relation = 2;
                        } else if (relation == 2) {
                            relation = 3;
                        }
                        resultData.put("status", relation == 3 ? 2 : 1);
                        webClient.callbackToJs(protocolName, resultData.toString());
                    }
                } else {
                    // Without a friend id no lookup is made, and status 0 is reported.
                    resultData.put("status", 0);
                    webClient.callbackToJs(protocolName, resultData.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void execute(String param) {
        // There is no empty-input check here. Malformed JSON is caught in handleOperateFriend, and
        // no activity starts.
        handleOperateFriend(param);
    }
}
