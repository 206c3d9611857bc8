/*
 * Shows the paged list of people who read a notebook: BasePersonListFragment loads pages from
 * buildUrl and parses the rows as ContactPersonInfo. The title starts from the readCount argument
 * and is replaced by the base totalCount in onCountLoaded, which also posts that count as a sticky
 * CountIdType event. While the fragment is started it is registered on the default EventBus, so
 * friend and follow-status events redraw the rows. Tapping a row opens a profile, and friend
 * actions open ValidateFriendActivity, whose OK result redraws the list.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import app.event2.CountIdType;
import app.social.bean.AttentionItemHolder;
import app.social.bean.PlaceholderBean;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.BasePersonListFragment;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.manager.AttentionManager;
import com.elnoren.study.contacts.ui.ContactListAdapter2;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NoteBookReaderFragment extends BasePersonListFragment<ContactPersonInfo> implements ContactListAdapter2.ItemListener {
    public String cid;
    public int readCount;
    public AttentionManager contactManager;
    /**
     * 0xfe33 is 65075, still within the 16 bits FragmentActivity allows for request codes.
     */
    public static final int REQUEST_VALIDATE = 0xfe33;

    @Override
    public void onFriendAction(ContactPersonInfo friend, boolean isAdd) {
        ValidateFriendActivity.startByUidAndPuid(getActivity(), REQUEST_VALIDATE, friend.getUid(),
                friend.getPuid(), !isAdd);
    }

    @Override
    public BaseAdapter createAdapter() {
        ContactListAdapter2 adapter = new FriendAdapter(activity, dataList);
        adapter.setItemListener(this);
        adapter.setFollowStatusManager(contactManager);
        return adapter;
    }

    @Override
    public Class<ContactPersonInfo> getItemClass() {
        return ContactPersonInfo.class;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The arguments are read, and contactManager is created, before super.onActivityCreated,
        // so both already exist while the base setup runs.
        cid = getArguments().getString("noteBookCid");
        readCount = getArguments().getInt("readCount");
        this.lastValue = "";
        contactManager = new AttentionManager(activity);
        super.onActivityCreated(savedInstanceState);
        updateCountText();
        refreshList();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // getItemAtPosition can return null for rows without a data item, and such taps
                // open nothing.
                ContactPersonInfo info = (ContactPersonInfo) getListView(NoteBookReaderFragment.this).getItemAtPosition(position);
                if (info != null) {
                    openUserProfile(NoteBookReaderFragment.this, info.getUid(), info.getPuid());
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_VALIDATE:
                if (resultCode == Activity.RESULT_OK) {
                    //刷新数据
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Releases the follow-status manager before the base teardown.
        contactManager.onDetach();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with unregister in onStop, so the default EventBus never sees a
        // second register call on the next start, which it would reject.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public String buildUrl(String fid, int size, int page) {
        return ApiUrls.getNotebookReadPersonsUrl(cid, fid, size, page);
    }

    @Override
    public void onCountLoaded(int count) {
        readCount = totalCount;
        updateCountText();
        // The event is sticky, so a subscriber that registers later still receives the latest
        // count for this cid.
        EventBus.getDefault().postSticky(new CountIdType(readCount, cid, 2));
        refreshList();
    }

    /**
     * A count of 1 shows "1 " followed by the reader-count string in the title bar.
     */
    public final void updateCountText() {

        if (readCount == 1) {
            titleBarView.titleText.setText(readCount + " " + getString(R.string.heji_reader_count1));
        } else {
            titleBarView.titleText.setText(readCount + " " + getString(R.string.heji_reader_count1));
        }
    }

    /**
     * 好友信息更改时需刷新数据
     */
    @Subscribe
    public void updateFriendInfo(PlaceholderBean updateMyFriendEvent) {
        // The null check skips the redraw when no adapter has been created yet.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 好友列表信息更改时需刷新数据
     */
    @Subscribe
    public void updateFriendList(AttentionItemHolder followStatusUpdateEvent) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only redraws the current rows; it does not fetch a new page.
     */
    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    public final void startProfile(String uid, String puid) {
        Intent intent = ProfileIntents.createIntentWithUid(getContext(), puid, uid);
        startActivity(intent);
    }

    /**
     * Static relay that lets the anonymous item listener call startProfile on the outer fragment;
     * the profile intent takes puid before uid.
     */
    public static void openUserProfile(NoteBookReaderFragment fragment, String mUid, String puid) {
        fragment.startProfile(mUid, puid);
    }

    public static SwipeListView getListView(NoteBookReaderFragment fragment) {
        return fragment.listView;
    }
}
