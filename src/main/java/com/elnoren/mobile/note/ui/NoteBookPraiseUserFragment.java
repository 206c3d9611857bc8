/*
 * Shows the paged list of users who praised a notebook: BasePersonListFragment loads pages from
 * the URL built in buildUrl and parses the rows as NotePraiseUser. The title starts from the
 * praiseCount argument and is rewritten from the base totalCount once onCountLoaded fires. Tapping
 * a row opens that user's profile. The adapter's friend action opens ValidateFriendActivity, and
 * its OK result redraws the list. An AttentionManager supplies follow status to the adapter and is
 * detached in onDestroy.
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
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.note.NotePraiseUser;
import com.elnoren.study.contacts.ContactFlowerLoader;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.manager.AttentionManager;
import com.elnoren.study.contacts.ui.ContactListAdapter2;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class NoteBookPraiseUserFragment extends BasePersonListFragment<NotePraiseUser> implements ContactListAdapter2.ItemListener {
    public String cid;
    public int praiseCount;
    public ContactFlowerLoader userLoader;
    public AttentionManager contactManager;
    /**
     * 0xfe23 is 65059, which fits within the 16 bits FragmentActivity allows for request codes.
     */
    public static final int REQUEST_VALIDATE = 0xfe23;

    @Override
    public void onFriendAction(ContactPersonInfo friend, boolean isAdd) {
        // The validation result is matched against REQUEST_VALIDATE in onActivityResult.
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
    public Class<NotePraiseUser> getItemClass() {
        return NotePraiseUser.class;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Both values come from the arguments under "noteBookCid" and "praiseCount"; a missing
        // praiseCount reads as 0, so the title shows "0 ..." until the count loads.
        cid = getArguments().getString("noteBookCid");
        praiseCount = getArguments().getInt("praiseCount");
        super.onActivityCreated(savedInstanceState);
        updateCountText();
        userLoader = new ContactFlowerLoader(activity);
        contactManager = new AttentionManager(activity);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // The list is reached through the static getListView helper with the outer
                // instance; getItemAtPosition can return null for rows without a data item, and
                // such taps do nothing.
                NotePraiseUser user = (NotePraiseUser) getListView(NoteBookPraiseUserFragment.this).getItemAtPosition(position);
                if (user != null) {
                    openUserProfile(NoteBookPraiseUserFragment.this,user.getUid(),user.getPuid());
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only REQUEST_VALIDATE is handled, and only an OK result redraws the rows.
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
        // Detaches the follow-status manager before the base teardown runs.
        contactManager.onDetach();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public String buildUrl(String fid, int size, int page) {
        // Concatenating with an empty string turns a null cid into the text "null" rather than
        // failing.
        return ApiUrls.getNotebookPraisesUrl(cid + "", fid, size, page);
    }

    @Override
    public void onCountLoaded(int count) {
        // praiseCount is copied from the base field totalCount, then the title is redrawn.
        praiseCount = totalCount;
        updateCountText();
        List<PraiseUser> praiseUsers = new ArrayList<>();
        for (NotePraiseUser u: dataList) {
            PraiseUser user = new PraiseUser();
            user.setUid(u.getCreaterUserId());
            user.setPuid(u.getCreaterPuid());
            if(!StringUtils3.isEmpty(u.getFid())){
                user.setFid(Integer.parseInt(u.getFid()));
            }
            user.setSchoolName(u.getSchoolName());
            user.setInsertTime(u.getInsertTime());
            user.setUname(u.getCreateUserName());
            user.setUphoto(u.getUphoto());
            praiseUsers.add(user);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Writes the count, a space and a string resource into the title bar, so a count of 3 shows "3
     * " followed by that text.
     */
    public void updateCountText() {

        if (praiseCount == 1) {
            titleBarView.titleText.setText(praiseCount + " " + getString(R.string.note_heji_praise_count1));
        } else {
            titleBarView.titleText.setText(praiseCount + " " + getString(R.string.note_heji_praise_count1));
        }
    }


    /**
     * createIntentWithUid takes puid before uid, the reverse of this method's parameter order.
     */
    public final void startProfile(String uid, String puid) {
        Intent intent = ProfileIntents.createIntentWithUid(getContext(), puid, uid);
        startActivity(intent);
    }

    /**
     * Static relay used by the anonymous item listener, which passes the outer fragment in
     * explicitly.
     */
    public static void openUserProfile(NoteBookPraiseUserFragment fragment,String mUid, String puid) {
        fragment.startProfile(mUid, puid);
    }

    public static SwipeListView getListView(NoteBookPraiseUserFragment fragment) {
        return fragment.listView;
    }
}
