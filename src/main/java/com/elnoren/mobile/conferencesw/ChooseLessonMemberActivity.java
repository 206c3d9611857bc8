/*
 * Shows the current lesson's members in a list with optional check boxes, seeds the starting
 * selection from the launching intent, and returns the chosen members to the caller. A single
 * selectedUsers list is the state that the adapter, the select-all box and the toolbar's done
 * count all depend on. Every change, whether a row toggle or the select-all box, edits that list,
 * redraws the adapter and then calls refreshSelectionViews. The right toolbar action converts the
 * list to contacts with toContact and finishes with RESULT_OK; the left one finishes without
 * calling setResult.
 */
package com.elnoren.mobile.conferencesw;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencehx.LessonMember;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks members of the online class now in progress, for a web page of the class (the
 * CLIENT_CHOOSE_KETANGUSERS protocol). Extras: "choiceModel" (check boxes shown), "isSelectedAll"
 * (1: everyone starts checked) and "selPuids" (the puids that start checked). Done returns
 * "selPersonInfo", the checked people as contacts (puid, name, picture), and "isSelectedAll", 1
 * when every member was checked.
 */
public class ChooseLessonMemberActivity extends BaseActivity {

    public static final String EXTRA_CHOICE_MODEL = "choiceModel";
    public static final String EXTRA_SELECTED_ALL = "isSelectedAll";
    public static final String EXTRA_SEL_PUIDS = "selPuids";
    public static final String EXTRA_SEL_PERSON_INFO = "selPersonInfo";

    public CToolbar toolbar;
    public CheckBox selectAllBox;
    public RecyclerView recyclerView;
    public OnlineCourseMember4ChooseAdapter adapter;
    /**
     * Handed to the adapter once in onCreate and afterwards only changed in place, each change
     * followed by notifyDataSetChanged; its order is roster order for the starting selection, then
     * the order of later checks, and returnSelection keeps that order.
     */
    public final List<UserStatusData> selectedUsers = new ArrayList<>();
    public boolean choiceModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_lesson_member);
        Intent intent = getIntent();
        // Check boxes are shown unless the caller passes false; selectedAll defaults to 0 and
        // selPuids may be null, which together start with nothing checked.
        choiceModel = intent.getBooleanExtra(EXTRA_CHOICE_MODEL, true);
        int selectedAll = intent.getIntExtra(EXTRA_SELECTED_ALL, 0);
        ArrayList<String> selPuids = intent.getStringArrayListExtra(EXTRA_SEL_PUIDS);

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(R.string.course_online_choose_members);
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        toolbar.setOnActionClickListener(this::onToolbarAction);

        adapter = new OnlineCourseMember4ChooseAdapter(this);
        adapter.setChoiceMode(choiceModel);
        for (UserStatusData user : adapter.getMembers()) {
            // A member starts checked when selectedAll is 1, or when its puid is in selPuids: with
            // selectedAll 0 and selPuids ["a", "c"], only the members with puids a and c are
            // added, in roster order.
            if (selectedAll == 1 || (selPuids != null && selPuids.contains(user.getPuid()))) {
                selectedUsers.add(user);
            }
        }
        adapter.setSelectedUsers(selectedUsers);
        adapter.setMemberCheckListener(this::toggleMember);

        recyclerView = findViewById(R.id.rv_members);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        selectAllBox = findViewById(R.id.cb_select_all);
        selectAllBox.setVisibility(choiceModel ? View.VISIBLE : View.GONE);
        // By the time the click listener runs the box has already toggled, so isChecked is the new
        // state: checking it selects every member, unchecking it clears the selection.
        selectAllBox.setOnClickListener(v -> setAllSelected(selectAllBox.isChecked()));
        // Must come after selectAllBox is assigned, since refreshSelectionViews writes to it; it
        // sets the box and the done count to match the starting selection.
        refreshSelectionViews();
    }

    public final void toggleMember(UserStatusData user) {
        if (user == null) {
            return;
        }
        // remove returns false when the member was not selected, so a single call flips the state;
        // matching goes by the equals of UserStatusData.
        if (!selectedUsers.remove(user)) {
            selectedUsers.add(user);
        }
        adapter.notifyDataSetChanged();
        refreshSelectionViews();
    }

    public final void setAllSelected(boolean all) {
        // Clearing first keeps the list free of duplicates when all members are added back.
        selectedUsers.clear();
        if (all) {
            selectedUsers.addAll(adapter.getMembers());
        }
        adapter.notifyDataSetChanged();
        refreshSelectionViews();
    }

    public final boolean isAllSelected() {
        List<UserStatusData> members = adapter.getMembers();
        // An empty roster counts as not all selected, so the box stays unchecked and
        // returnSelection reports 0; containsAll ignores any extra entries in the selection.
        return !members.isEmpty() && selectedUsers.containsAll(members);
    }

    public final void refreshSelectionViews() {
        selectAllBox.setChecked(isAllSelected());
        toolbar.getRightAction().setActionText(getString(R.string.course_online_choose_done, selectedUsers.size()));
    }

    private void onToolbarAction(CToolbar bar, View action) {
        if (action == toolbar.getLeftAction()) {
            finish();
        } else if (action == toolbar.getRightAction()) {
            returnSelection();
        }
    }

    public final void returnSelection() {
        List<ContactPersonInfo> persons = new ArrayList<>();
        for (UserStatusData user : selectedUsers) {
            persons.add(toContact(user));
        }
        SelPersonInfo selPersonInfo = new SelPersonInfo();
        selPersonInfo.addPersonList(persons, 0);
        Intent data = new Intent();
        data.putExtra(EXTRA_SEL_PERSON_INFO, selPersonInfo);
        // Recomputed at return time, so a selection that began with isSelectedAll 1 reports 0 once
        // any member was unchecked.
        data.putExtra(EXTRA_SELECTED_ALL, isAllSelected() ? 1 : 0);
        setResult(RESULT_OK, data);
        finish();
    }

    /** The member as a contact: puid, name and picture as the roster holds them. */
    public static ContactPersonInfo toContact(UserStatusData user) {
        ContactPersonInfo person = new ContactPersonInfo();
        person.setPuid(user.getPuid());
        person.setUid(String.valueOf(user.getUid()));
        LessonMember member = user.getLessonMember();
        if (member != null) {
            // The username wins and the plain name is used only when the username is null or
            // empty; with no lesson member only puid and uid are set.
            person.setName(TextUtils.isEmpty(member.getUsername()) ? member.getName() : member.getUsername());
            person.setPic(member.getPic());
        }
        return person;
    }
}
