/*
 * Opens one user's shared notes from a web page: execute parses the JSON param and picks a title
 * from whether the puid is the signed-in account and from the sex field, then openShareNotes fills
 * a Bundle and opens FlowerDynamicListFragment with swipe. The name passed on comes from
 * PersonGroupDataManager, with the page's realname as the fallback argument.
 */
package com.elnoren.mobile.webapp.jsprotocal.note;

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

@Protocol(name = "CLIENT_OPEN_ABOUTUSER_SHARENOTES")
public class OpenAboutUserShareNotesProtocol extends BaseJsExecutor {

    public OpenAboutUserShareNotesProtocol( Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    public final void openShareNotes(Activity mActivity, String title, String uid,
                                String aboutUserName, int type) {
        Bundle bundle = new Bundle();
        // An empty uid returns without opening anything; execute passes "0" when puid is absent,
        // which is not empty and gets through.
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        bundle.putString("puid", uid);
        // The gender key receives the type argument, which execute fills from the sex field.
        bundle.putInt("gender", type);

        String attName = "";

        attName = PersonGroupDataManager.getInstance(mActivity).getRemarkByPuidOrDefault(uid, aboutUserName);

        bundle.putString("aboutUserName", attName);
        bundle.putString("tag", "note_topic");
        bundle.putString("title", title);
        FragmentLauncher.startFragmentWithSwipe(mActivity, FlowerDynamicListFragment.class, bundle, true);
    }

    @Override
    public void execute(String param) {
        if (StringUtils3.isEmpty(param)) {
            return;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(param);
            int puid = jsonObject.optInt("puid");
            String aboutUserName = jsonObject.optString("realname");
            int sex = jsonObject.optInt("sex");
            String title = "";
            String mPuid = AccountManager.getInstance().getAccount().getPuid();

            // Compared as strings: a puid of 123 becomes "123" and must equal the account puid
            // text exactly to get the "my notes" title.
            if (StringUtils3.isEqual(mPuid, "" + puid)) {
                title = activity.getString(R.string.js_xuexitong_mynote);
            } else {
                // A missing sex reads as 0 through optInt, so it gets the same title as an
                // explicit 0; any value other than 0 or 1 gets the third title.
                if (sex == 0) {
                    title = activity.getString(R.string.js_xuexitong_hernote);
                } else if (sex == 1) {
                    title = activity.getString(R.string.js_xuexitong_hisnote);
                } else {
                    title = activity.getString(R.string.js_xuexitong_himnote);
                }
            }
            openShareNotes(activity, title, puid + "", aboutUserName, sex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
