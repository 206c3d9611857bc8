/*
 * Keeps a process-wide list of friend groups and sends group requests through MsgTask.
 * updateGroupMembers compares the old and new member lists by uid. It then sends one request with
 * the comma-separated added and removed uids, or reports success at once when nothing differs.
 * Both request methods show the server's message through showResultToast, then pass the listener
 * only the integer result code.
 */
package com.elnoren.study.contacts;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.common.BaseManager;
import com.gartetor.task.MsgTask;
import com.gartetor.task.TaskListener;
import com.gartetor.to.TMsg;

import java.util.ArrayList;
import java.util.List;

public class ContactGroupService extends BaseManager {

    /**
     * Static, so every instance and caller reads and changes the same list; it stays null until
     * the first merge.
     */
    public static List<FriendGroup> friendGroups;

    public ContactGroupService(Context context) {
        super(context);
    }


    /**
     * Entries in list replace equal entries already held, using FriendGroup's equals, and are
     * appended at the end; list must be non-null.
     */
    public static void mergeFriendGroups(List<FriendGroup> list) {
        if(friendGroups == null) {
            friendGroups = new ArrayList<>();
        }
        for(FriendGroup fg : list) {
            if(friendGroups.contains(fg)) {
                friendGroups.remove(fg);
            }
        }
        friendGroups.addAll(list);
    }

    /**
     * Builds its URL with ApiUrls.delUserFriendGroupUrl for the given tag and forwards progress
     * and start events; the listener receives only the reply's result code.
     */
    public void fetchGroupDetail(String tag, final TaskListener listener) {
        String url = ApiUrls.delUserFriendGroupUrl(context, tag);
        MsgTask<String> task = new MsgTask<String>(context, url, String.class, new TaskListener() {
            @Override
            public void onUpdateProgress(Object result){
                if (listener != null) {
                    listener.onUpdateProgress(result);
                }
            }

            @Override
            public void onPreExecute() {
                if (listener != null) {
                    listener.onPreExecute();
                }
            }

            @Override
            public void onPostExecute(Object result) {
                TMsg<String> tm = (TMsg) result;
                showResultToast(tm);
                if (listener != null) {
                    listener.onPostExecute(tm.getResult());
                }
            }
        });
        task.execute(new String[0]);
    }

    public final void showResultToast(TMsg<String> tm) {
        // Code 1 with a message shows that message, and code 0 with an error message shows the
        // error; any other combination shows nothing.
        if (tm.getResult() == 1 && !TextUtils.isEmpty(tm.getMsg())) {
            CxToast.makeText(context,tm.getMsg()).show();
        } else if (tm.getResult() == 0 && !TextUtils.isEmpty(tm.getErrorMsg())) {
            CxToast.makeText(context,tm.getErrorMsg()).show();
        }

    }

    public void updateGroupMembers(String tag, List<ContactPersonInfo> listOldData,
                                   List<ContactPersonInfo> cpiList,
                                   final TaskListener listener){
        StringBuilder addbuff = new StringBuilder();
        StringBuilder delbuff = new StringBuilder();
        // This is not a copy: matched entries are removed from the caller's listOldData, which
        // afterwards holds only the members to delete.
        List<ContactPersonInfo> oldData = listOldData;
        if (oldData == null) {
            oldData = new ArrayList<ContactPersonInfo>();
        }
        //Acquire data to add or delete.
        for (ContactPersonInfo cpi2Add : cpiList) {
            // With old [A,B] and new [B,C], B is found and removed from the old list, C goes to
            // addbuff, and A is left for delbuff, giving "C," and "A,".
            boolean found = false;
            for (int i = 0; i < oldData.size(); i++) {
                ContactPersonInfo cpiOld = oldData.get(i);
                // Every uid in cpiList must be non-null, because equals is called on it.
                if (cpi2Add.getUid().equals(cpiOld.getUid())) {
                    found = true;
                    oldData.remove(i);
                    break;
                }
            }
            if (!found) {
                addbuff.append(cpi2Add.getUid());
                addbuff.append(",");
            }
        }
        for (ContactPersonInfo cpi2Del : oldData) {
            delbuff.append(cpi2Del.getUid())
            .append(",");
        }
        // When nothing differs, the listener gets 1 at once and no request is sent.
        if (addbuff.length() == 0 && delbuff.length() == 0) {
            if(listener != null) {
                listener.onPostExecute(1);
            }
            return;
        }
        // Both id strings keep their trailing comma when passed to the URL builder.
        String url = ApiUrls.addFriendGroupUserUrl(context,
                tag,
                addbuff.toString(),
                delbuff.toString());
        MsgTask<String> task = new MsgTask<String>(context, url, String.class, new TaskListener() {

            @Override
            public void onUpdateProgress(Object result){
                if(listener != null){
                    listener.onUpdateProgress(result);
                }
            }

            @Override
            public void onPreExecute() {
                if(listener != null) {
                    listener.onPreExecute();
                }
            }

            @Override
            public void onPostExecute(Object result) {
                TMsg<String> tm = (TMsg<String>) result;
                showResultToast(tm);
                if(listener != null) {
                    listener.onPostExecute(tm.getResult());
                }
            }
        });
        task.execute(new String[0]);
    }
}
