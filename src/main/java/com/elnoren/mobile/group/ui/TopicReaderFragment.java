/*
 * Pages through the readers of one topic using the base person-list fragment, with each request
 * URL built from topicId and uuid. The title shows the read count from the arguments until
 * onCountLoaded delivers a new one, and the count is then posted on EventBus as a CountIdType with
 * the topic id. Rows come from a FriendAdapter over dataList that calls back into onFriendAction.
 * Between onStart and onStop the fragment is subscribed to EventBus and redraws rows on follow or
 * friend events. Two helpers find rows that lack flower data and copy flower counts onto rows by
 * puid.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.BaseAdapter;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.BasePersonListFragment;
import com.elnoren.mobile.note.ui.FriendAdapter;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.contacts.ContactFlowerLoader;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.manager.AttentionManager;
import com.elnoren.study.contacts.ui.ContactListAdapter2;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.gartetor.util.StringUtils3;
import app.event2.CountIdType;
import app.social.bean.AttentionItemHolder;
import app.social.bean.PlaceholderBean;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

///////////////////////////////////////////////////////////////////////////
// 帖子已读用户列表
///////////////////////////////////////////////////////////////////////////
public class TopicReaderFragment extends BasePersonListFragment<ContactPersonInfo> implements ContactListAdapter2.ItemListener {
    public static final int REQUEST_VALIDATE_FRIEND = 0xFE33;
    public ContactFlowerLoader friendManager;
    public AttentionManager personManager;
    public int readCount;
    public String topicId;
    public String uuid;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Arguments are required here. A missing readCount reads as 0 and is shown as 0 until the
        // count loads.
        topicId = getArguments().getString("topicId");
        uuid = getArguments().getString("uuid");
        readCount = getArguments().getInt("readCount");

        showReadCount(readCount);
        // Both managers are created before super.onActivityCreated, and personManager must exist
        // before createAdapter, which passes it to the adapter.
        friendManager = new ContactFlowerLoader(activity);
        personManager = new AttentionManager(activity);
        super.onActivityCreated(savedInstanceState);
        refreshAdapter();
    }

    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    public void showReadCount(int readCount) {
        // For example, a count of 12 yields "12 " followed by the topiclist_code_readcount string.
        String countString = readCount + " " + getString(R.string.topiclist_code_readcount);
        titleBarView.titleText.setText(countString);
    }

    @Override
    public void onCountLoaded(int tempReadCount) {
        // The stored count and the posted event both use the inherited totalCount. The title uses
        // the passed value and is left unchanged when that value is 0.
        readCount = totalCount;
        if (tempReadCount != 0) {
            showReadCount(tempReadCount);
        }
        EventBus.getDefault().post(new CountIdType(readCount, topicId, 1));
        refreshAdapter();
    }

    @Subscribe
    public void updateFollowState(AttentionItemHolder holder) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void updateFriendInfo(PlaceholderBean placeholderBean) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public final List<ContactPersonInfo> getPersonsWithoutFlower() {
        List<ContactPersonInfo> persons = new ArrayList<>();
        // Iterates over a copy of dataList and returns the rows whose flower data is still null.
        for (ContactPersonInfo p : new ArrayList<>(dataList)) {
            if (p.getUserFlowerData() == null) {
                persons.add(p);
            }
        }
        return persons;
    }

    public final void applyFlowerData(List<UserFlower> flowers) {
        List<ContactPersonInfo> persons = new ArrayList<>(dataList);
        // Each flower is applied to the first row with an equal puid, and the break ends the
        // search there, so a duplicated puid updates only its first row. The copied list holds the
        // same row objects as dataList, so the counts end up in the adapter's data.
        for (UserFlower item : flowers) {
            for (ContactPersonInfo person : persons) {
                if (StringUtils3.isEqual(person.getPuid(), item.getPuid())) {
                    if (StringUtils3.isEmpty(person.getPuid())) {
                        person.setPuid(item.getPuid());
                    }
                    person.setUserFlowerData(item.getCount());
                    break;
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public String buildUrl(String lastValue, int size, int page) {
        return ApiUrls.getTopicReadPersonsUrl(topicId, uuid, lastValue, size, page);
    }

    @Override
    public Class<ContactPersonInfo> getItemClass() {
        return ContactPersonInfo.class;
    }

    @Override
    public BaseAdapter createAdapter() {
        ContactListAdapter2 adapter = new FriendAdapter(activity, dataList);
        adapter.setItemListener(this);
        adapter.setFollowStatusManager(personManager);
        return adapter;
    }

    @Override
    public void onFriendAction(ContactPersonInfo friend, boolean isCreate) {
        // The last argument is simply the negation of isCreate.
        ValidateFriendActivity.startByUid(activity, REQUEST_VALIDATE_FRIEND, friend.getUid(), isCreate ? false : true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_VALIDATE_FRIEND && resultCode == Activity.RESULT_OK) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        // personManager is detached before the base teardown; it exists only if onActivityCreated
        // has run.
        personManager.onDetach();
        super.onDestroy();
    }
}
