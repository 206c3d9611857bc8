/*
 * Shows a paged list of shielded users, with page URLs built by buildUrl and the list held in the
 * base class's shared dataList. Tapping a row opens that user's profile. The adapter's cancel
 * action calls onCancelShield, which runs one MsgLoader through UnshieldCallback and removes the
 * row when the server reports success. While the fragment is started it is registered on EventBus,
 * and UserPair events remove matching rows.
 */
package com.elnoren.mobile.note.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.common.DataListLoaderFragment;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactFlowerLoader;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.loader.MsgLoader;
import com.gartetor.to.TMsg;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.event2.UserPair;
import event.UpdateMyFriendEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DynamicShieldingUserFragment extends DataListLoaderFragment<ContactPersonInfo> implements ContactShieldAdapter.ContactShieldListener {

    /**
     * Loader id used by both unshieldUser and UnshieldCallback, so only one unshield request runs
     * at a time.
     */
    public static final int REQUEST_UNSHIELD_LOADER = 2;

    public ContactFlowerLoader shieldManager;


    @Override
    public BaseAdapter createAdapter() {
        // The adapter wraps the same dataList instance, so the removals made below only need
        // notifyDataSetChanged.
        ContactShieldAdapter adapter = new ContactShieldAdapter(dataList, activity);
        adapter.setListener(this);
        return adapter;
    }

    @Override
    public Class<ContactPersonInfo> getItemClass() {
        // Gives the generic base class the element type of the list rows.
        return ContactPersonInfo.class;
    }

    public void onListReady() {

    }

    @Override
    public String buildUrl(int pageNum, int pageSize) {
        // Page number and size go straight into the shielded-users endpoint.
        return ApiUrls.shieldingUsersUrl(activity, pageNum, pageSize);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        noDataTip.setTipText("暂无被屏蔽人员");
        hideLoadingView();

        shieldManager = new ContactFlowerLoader(activity);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // The row is found through the list view's own position lookup, and a null item
                // opens nothing.
                ContactPersonInfo person = (ContactPersonInfo) listView.getItemAtPosition(position);
                if (person != null) {
                    startPersonPage(person.getUid());
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        onListReady();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fragment receives events only between onStart and onStop, so UserPair events posted
        // while it is stopped leave rows in place.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDataLoaded() {
        // Despite its name, hideLoadingView hides the title bar, not loadingView.
        hideLoadingView();
        onListReady();
    }


    public final List<ContactPersonInfo> filterUsersWithoutFlower() {
        List<ContactPersonInfo> outLists = new ArrayList<>();
        // Iterates over a copy of the list, so the scan is unaffected if dataList changes during
        // it.
        List<ContactPersonInfo> noFlowerList = new ArrayList<>(dataList);
        for (ContactPersonInfo ciu : noFlowerList) {
            if (ciu.getUserFlowerData() == null) {
                outLists.add(ciu);
            }
        }
        return outLists;
    }


    /**
     * The row objects are shared with dataList, so the counts set here show on the adapter's rows,
     * but the adapter is not notified. For example, flowers for uids A and B with rows A and C set
     * a count only on A.
     */
    public final void applyFlowerData(List<UserFlower> data) {
        List<ContactPersonInfo> contactPersons = new ArrayList<>(dataList);
        for (UserFlower uf : data) {
            for (ContactPersonInfo ciu : contactPersons) {
                if (TextUtils.isEmpty(ciu.getUid()))
                    continue;

                if (ciu.getUid().equals(uf.getUid())) {
                    ciu.setUserFlowerData(uf.getCount());
                    // Only the first row with a matching uid gets each count.
                    break;
                }
            }
        }
    }

    @Override
    public void onCancelShield(ContactPersonInfo cpi) {
        if (cpi == null) {
            return;
        }
        // Passing shield value 0 requests removal of the shield.
        unshieldUser(cpi, 0);
    }

    @Subscribe
    public void refreshNoteList(UserPair userPair) {
        String uid = userPair.getUid();
        String pid = userPair.getPuid();
        // The event is ignored only when both ids are empty. An empty puid is not compared, but
        // an empty uid can still match a row whose uid is empty in the same way.
        if (TextUtils.isEmpty(uid) && TextUtils.isEmpty(pid)) return;
        // The break right after remove leaves the loop before the iterator moves over the changed
        // list. This pass removes at most one row by puid, and the next pass removes at most one
        // more by uid.
        for (ContactPersonInfo contactPersonInfo : dataList) {
            if (!TextUtils.isEmpty(pid) && TextUtils.equals(contactPersonInfo.getPuid(), pid)) {
                dataList.remove(contactPersonInfo);
                adapter.notifyDataSetChanged();
                break;
            }
        }
        for (ContactPersonInfo contactPersonInfo : dataList) {
            if (TextUtils.equals(contactPersonInfo.getUid(), uid)) {
                dataList.remove(contactPersonInfo);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Subscribe
    public void updateFriendInfo(UpdateMyFriendEvent updateMyFriendEvent) {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    public final void unshieldUser(ContactPersonInfo person, int shield) {
        // Destroying any earlier loader makes initLoader build a new one with these args and this
        // callback, instead of reusing the old loader and its cached result.
        loaderManager.destroyLoader(REQUEST_UNSHIELD_LOADER);
        loadingView.setVisibility(View.VISIBLE);

        // The request pairs the signed-in account's puid with the target person's puid.
        String url = ApiUrls.updateShieldingUserUrl(AccountManager.getInstance().getAccount().getPuid(), person.getPuid(), shield);
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(REQUEST_UNSHIELD_LOADER, args, new UnshieldCallback(person));

    }

    public final void startPersonPage(String uid) {
        Intent intent = ProfileIntents.createIntentWithUid(getContext(), null, uid);
        startActivity(intent);
    }

    public class UnshieldCallback implements LoaderManager.LoaderCallbacks<TMsg<String>> {

        public ContactPersonInfo person;

        public UnshieldCallback(ContactPersonInfo person) {
            this.person = person;
        }

        @Override
        public Loader<TMsg<String>> onCreateLoader(int id, Bundle args) {
            if (id == REQUEST_UNSHIELD_LOADER)
                return new MsgLoader(activity, args, String.class);

            // Any id other than the unshield id gets no loader.
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TMsg<String>> loader, TMsg<String> data) {
            // The loader is dropped on completion so that the next unshield starts a fresh
            // request.
            loaderManager.destroyLoader(REQUEST_UNSHIELD_LOADER);
            loadingView.setVisibility(View.GONE);
            // A result of 1 counts as success, and only then is the person captured by this
            // callback removed from the list.
            if (data.getResult() == 1) {
                dataList.remove(person);
                adapter.notifyDataSetChanged();
            } else {
                String msg = data.getErrorMsg();
                if (StringUtils3.isEmpty(msg)) {
                    // Used when the server returns no error text.
                    msg = "关闭失败了,请重试";
                }
                CxToast.makeText(activity, msg).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<TMsg<String>> loader) {
        }
    }

    public final void hideLoadingView() {
        titleBar.setVisibility(View.GONE);
    }
}
