/*
 * Shows the people who have read one note, as a paged list whose request URL is built from the
 * note id. The note id and read count come from the fragment arguments, and the read count is
 * shown in the title bar. When the base class reports a total, the title is updated and the count
 * is broadcast as a sticky EventBus event. Tapping a row opens that person's profile. The friend
 * action opens a validation screen, and the list is redrawn when that screen returns OK or when
 * follow or friend events arrive while the fragment is started.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.BasePersonListFragment;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.contacts.ContactFlowerLoader;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.manager.AttentionManager;
import com.elnoren.study.contacts.ui.ContactListAdapter2;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.event2.CountIdType;
import app.social.bean.AttentionItemHolder;
import app.social.bean.PlaceholderBean;

public class NoteReaderFragment extends BasePersonListFragment<ContactPersonInfo> implements ContactListAdapter2.ItemListener{
    /**
     * Request code passed to ValidateFriendActivity; onActivityResult compares against it to
     * decide whether to redraw.
     */
    public static final int REQUEST_CODE_CONTACT = 65075;

    public ContactFlowerLoader personListManager;
    public AttentionManager contactManager;
    public String noteId;

    /**
     * Starts from the "readCount" argument and is replaced in onCountLoaded; the title text reads
     * it to pick singular or plural.
     */
    public int readCount;
    @Override
    public BaseAdapter createAdapter() {
        // The adapter wraps the same dataList as the base list, so notifyDataSetChanged shows
        // whatever that list holds.
        ContactListAdapter2 contactListAdapter=new FriendAdapter(activity, dataList);

        contactListAdapter.setItemListener(this);

        contactListAdapter.setFollowStatusManager(contactManager);

        return contactListAdapter;
    }

    @Override
    public Class<ContactPersonInfo> getItemClass()
    {
        return ContactPersonInfo.class;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // getArguments() is used without a null check, so the fragment must be created with
        // arguments. A missing "noteId" gives null, which buildUrl passes on. A missing
        // "readCount" gives 0.
        noteId  = getArguments().getString("noteId");
        readCount  = getArguments().getInt("readCount");

        super.onActivityCreated(savedInstanceState);
        // Called after the super call because it writes to titleBarView.
        updateReadCountText();
        personListManager = new ContactFlowerLoader(activity);
        // The managers are created after the adapter exists, so the adapter is handed
        // contactManager here once it has been created.
        contactManager = new AttentionManager(activity);
        ((ContactListAdapter2) adapter).setFollowStatusManager(contactManager);
        refreshList();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // A null result, which getItemAtPosition can return for rows that are not list
                // data such as headers, is skipped below.
                ContactPersonInfo person = (ContactPersonInfo) listView.getItemAtPosition(
                        position);
                if (person != null) {
                    openPersonProfile(person.getUid(), person.getPuid());
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
    }

    /**
     * For each flower entry, copies its count onto the first person whose uid or puid matches; the
     * break stops later duplicates from being updated. Example: flowers [uid=1], persons [p1
     * uid=1, p2 uid=1] leaves only p1 updated. It iterates a snapshot of dataList, but the person
     * objects are shared, so the change is visible through dataList.
     */
    public final void mergeFlowerData(List<UserFlower> listFlowerData) {

        List<ContactPersonInfo> copyDataList=new ArrayList<ContactPersonInfo>(dataList);

        for (UserFlower flower : listFlowerData) {
            for (ContactPersonInfo person : copyDataList) {
                if (StringUtils3.isEqual(person.getUid(), flower.getUid())
                        ||StringUtils3.isEqual(person.getPuid(), flower.getPuid())) {
                    person.setUserFlowerData(flower.getCount());
                    break;
                }
            }
        }
    }

    /**
     * Example: readCount 1 shows "1 " plus the singular string; 0 or 5 use the plural string.
     */
    public final void updateReadCountText() {

        if(readCount==1){
            titleBarView.titleText.setText(readCount + " " + getString(R.string.note_reader_count1));

        }else{
            titleBarView.titleText.setText(readCount + " " + getString(R.string.note_reader_count));

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and cancelled results are ignored here.
        if (requestCode == REQUEST_CODE_CONTACT && resultCode == Activity.RESULT_OK) {
                adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFriendAction(ContactPersonInfo contactPersonInfo, final boolean isFriend) {
        // The flag passed to the validation screen is the inverse of the current friend state.
        ValidateFriendActivity.startByUidAndPuid(getActivity(), REQUEST_CODE_CONTACT, contactPersonInfo.getUid(), contactPersonInfo.getPuid(), !isFriend);
    }

    @Override
    public void onDestroy() {
        // contactManager is created in onActivityCreated, so this assumes that method has run.
        contactManager.onDetach();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means the @Subscribe methods below
        // only run while the fragment is started. EventBus rejects a second registration of the
        // same subscriber, so the two calls must stay paired.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public String buildUrl(String lastValue, int bench, int nextPage) {
        // The paging values from the base class are passed through unchanged, and only noteId is
        // added.
        return ApiUrls.buildNoteReadPersonsPoffUrl(noteId, lastValue, bench, nextPage);
    }

    @Override
    public void onCountLoaded(int totalRight) {
        readCount=totalCount;
        updateReadCountText();
        // Because the event is sticky, subscribers that register later still receive the latest
        // count. It carries the count, the note id and the type 2.
        EventBus.getDefault().postSticky(new CountIdType(readCount,noteId,2));
        refreshList();
    }


    /**
     * Collects the persons whose flower data is still null, meaning mergeFlowerData has not
     * matched them. It works on a snapshot of dataList.
     */
    public final List<ContactPersonInfo>  getUnflowerPersons()
    {
        List<ContactPersonInfo>  unflowers=new ArrayList<>();
        List<ContactPersonInfo> copyDataList=new ArrayList<ContactPersonInfo>(dataList);
        for(ContactPersonInfo p:copyDataList)
        {
            if(p.getUserFlowerData()==null)
            {
                unflowers.add(p);
            }
        }
        return unflowers;
    }
    public void refreshList() {
           adapter.notifyDataSetChanged();

    }
    /**
     * 打开联系人信息
     *
     * @param uid
     */
    public final void openPersonProfile(String uid, String puid) {
        // The argument order is puid first, then uid.
        Intent intent = ProfileIntents.createIntentWithUid(getContext(),
                puid, uid);
        startActivity(intent);
    }

    /**
     * Both subscriber methods only redraw rows from the current data; they do not reload it.
     */
    @Subscribe
    public void updateFriendInfo(PlaceholderBean updateMyFriendEvent) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void updateFriendList(AttentionItemHolder followStatusUpdateEvent) {
        if (adapter != null) {
        	 adapter.notifyDataSetChanged();
        }
    }
}
