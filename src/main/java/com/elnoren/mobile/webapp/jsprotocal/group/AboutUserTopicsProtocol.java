/*
 * Handles CLIENT_OPEN_ABOUTUSER_TOPICS by reading a user's id, name and sex from a JSON string. It
 * opens FlowerDynamicListFragment with a swipe launch to list that user's topics. execute chooses
 * the title the same way as for groups, then passes the id as text to openUserTopicsFragment,
 * which fills the argument bundle.
 */
package com.elnoren.mobile.webapp.jsprotocal.group;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.ui.FlowerDynamicListFragment;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import org.json.JSONObject;

/**
 * 打开与某用户有关的讨论列表
 */
@Protocol(name = "CLIENT_OPEN_ABOUTUSER_TOPICS")
public class AboutUserTopicsProtocol extends BaseJsExecutor {

    public AboutUserTopicsProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * The name shown is whatever PersonGroupDataManager.getRemarkByPuidOrDefault returns for this
     * puid, with the page's name given as the fallback argument. The tag is fixed to "note_topic"
     * for the list screen.
     */
    public final void openUserTopicsFragment(Activity activity, String title, String puid,
                                        String aboutUserName, int gender) {
        Bundle bundle = new Bundle();
        // From execute the puid is id + "", which is never empty, so this guard only stops direct
        // callers passing null or "". The bundle built just above is discarded in that case.
        if (TextUtils.isEmpty(puid))
            return;
        bundle.putString("puid", puid);
        bundle.putInt("gender", gender);
        bundle.putString("aboutUserName", PersonGroupDataManager.getInstance(activity).
                getRemarkByPuidOrDefault(puid, aboutUserName));
        bundle.putString("tag", "note_topic");
        bundle.putString("title", title);
        FragmentLauncher.startFragmentWithSwipe(activity, FlowerDynamicListFragment.class, bundle,true);
    }

    @Override
    public void execute(String params) {
        if (StringUtils3.isEmpty(params)) {
            return;
        }
        try {
            JSONObject jObject = new JSONObject(params);
            int id = jObject.optInt("puid");
            String name = jObject.optString("realname");
            int gender = jObject.optInt("sex");
            String title;
            // A match with the logged-in puid gives the "my" title first. Otherwise sex 0 or a
            // missing sex picks her, 1 picks his, and any other value picks ta.
            if (StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), id + "")) {
                title = activity.getString(R.string.js_xuexitong_myTopic);
            } else if (gender == 0) {
                title = activity.getString(R.string.js_xuexitong_herTopic);
            } else if (gender == 1) {
                title = activity.getString(R.string.js_xuexitong_hisTopic);
            } else {
                title = activity.getString(R.string.js_xuexitong_taTopic);
            }
            // The id goes on as text, so a missing puid arrives as "0".
            openUserTopicsFragment(activity, title, id + "", name, gender);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
