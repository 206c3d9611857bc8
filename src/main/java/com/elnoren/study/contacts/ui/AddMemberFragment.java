/*
 * Collects a selection of persons, departments and groups from several pickers and shows them in
 * one swipeable list with a submit button. Header buttons go through ActionClickListener to picker
 * methods, and each picker gets the current selection and a request code. onActivityResult matches
 * the code, replaces the matching source lists (selectedPersons, selectedDepartments,
 * selectedGroups) and calls refreshMemberList. That method rebuilds the derived selectedMembers
 * list, which the adapter shares, and updates the submit button. onAttach must set activity and
 * onCreateView must build the views before any picker or refresh runs; onContactSubmitted,
 * bindContactEditText and onSelectionChanged are empty overridable hooks.
 */
package com.elnoren.study.contacts.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import selection.ContactSelectionCache;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.study.contacts.ChooseMember;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.R;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.umeng.analytics.MobclickAgent;

import app.callback2.CallBackHub;

import java.util.ArrayList;
import java.util.List;

/**
 * All selection state lives in the instance fields below. Views and the adapter exist only after
 * onCreateView has called initView, so every method that touches them depends on that order.
 */
@NBSInstrumented
public class AddMemberFragment extends BaseFragment {

    /**
     * Request codes are distinct so onActivityResult can tell results apart. openPersonGroupPicker
     * and openAttentionMemberPicker both use REQUEST_PICK_ATTENTION_MEMBER, so their results are
     * handled by the same branch.
     */
    public static final int REQUEST_PICK_ATTENTION_MEMBER = 0xffe2;
    public static final int REQUEST_PICK_DEPARTMENT_MEMBERS = 0xffe3;
    public static final int REQUEST_PICK_GROUPS = 0xffe4;
    public static final int REQUEST_PICK_DEPARTMENT_USERS = 0xffe5;
    public static final int REQUEST_SEARCH_MEMBERS = 0xffe6;
    public static final int REQUEST_PICK_MY_ATTENTION = 0xffe7;
    /**
     * Used by pickFromAttentionGroupChat; the result is turned into persons through the chat
     * callback's getSelectedContacts, not read from an extra.
     */
    public static final int REQUEST_PICK_CONTACT = 7;

    public NBSTraceUnit traceUnit;
    /**
     * Assigned in onAttach from getActivity() and used as the Context for intents, inflaters,
     * toasts, analytics and the input method service; it is null until attach.
     */
    public Activity activity;
    public String title;
    public Button btnLeft;
    public TextView tvTitle;
    public Button btnRight;
    /**
     * Holds two header views before the adapter rows: the search bar from initSearchBar, then the
     * add-from buttons header from initListHeader.
     */
    public SwipeListView lvMember;
    // 加载状态view
    public View viewLoading;
    public View viewParent;

    public Button btnAddFromOrganization;
    public Button btnAddFromMyOrganization;
    public Button btnAddFromMyFriends;
    public Button btnAddFromGroup;
    public Button btnAddFromPersonGroup;
    public Button btnAddFromMyAttention;
    public Button btnAddFromAttentionMy;
    public Button btnAddFromAttentionGropChat;
    public EditText etContact;
    public Button btnAddFromContact;

    /**
     * Source lists for the selection. Pickers receive ArrayList copies of them, and results
     * replace their contents in place.
     */
    public List<ContactPersonInfo> selectedPersons = new ArrayList<>();
    public List<ContactsDepartmentInfo> selectedDepartments = new ArrayList<ContactsDepartmentInfo>();
    public List<Group> selectedGroups = new ArrayList<Group>();
    /**
     * Derived list that is rebuilt only by refreshMemberList. The same instance is handed to
     * ChooseMemberAdapter, so it must be cleared and refilled rather than reassigned, or the
     * adapter would keep showing the old list.
     */
    public List<ChooseMember> selectedMembers = new ArrayList<ChooseMember>();
    /**
     * Read from the arguments in onCreateView. When false, the organization pickers get
     * onlyChoicePerson=true; chooseGroup does the same for openGroupPicker.
     */
    public boolean chooseDepartment;
    public boolean chooseGroup;
    public ChooseMemberAdapter memberAdapter;
    public View searchBarView;

    /**
     * The bundle becomes the fragment arguments, which onCreateView reads for "title",
     * "chooseDepartment" and "chooseGroup"; onCreateView calls methods on it directly, so it must
     * not be null.
     */
    public static AddMemberFragment newInstance(Bundle bundle) {
        AddMemberFragment f = new AddMemberFragment();
        f.setArguments(bundle);
        return f;
    }

    /**
     * Appends to the source list and then rebuilds, so the adapter, the submit count and
     * onSelectionChanged all reflect the new person. It needs onCreateView to have run, because
     * refreshMemberList uses memberAdapter and btnRight.
     */
    public void addPerson(ContactPersonInfo person) {
        selectedPersons.add(person);
        refreshMemberList();
    }

    /**
     * Dispatches on the clicked view's id. A separate instance is attached to each button, and the
     * id decides the action. The instrumentation enter and exit calls bracket every branch,
     * including ids that match nothing.
     */
    @NBSInstrumented
    public class ActionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            int id = v.getId();
            if (id == R.id.btnLeft) {
                // The result is set before finishing so that the caller of the host activity
                // receives a cancellation.
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
            } else if (id == R.id.btnAddFromOrganization) {
                openOrganizationPicker();
            } else if (id == R.id.btnAddFromMyOrganization) {
                openMyOrganizationPicker();
            } else if (id == R.id.btnAddFromMyFriends) {
                pickFromMyFriends();
            } else if (id == R.id.btnAddFromGroup) {
                openGroupPicker();
            } else if (id == R.id.btnAddFromContact) {
                submitContactInput();
            } else if (id == R.id.btnRight) {
                // Passes the live selectedMembers list itself, not a copy, to the hook.
                onSelectionChanged(selectedMembers);
            } else if (id == R.id.btnAddFromPersonGroup) {
                openPersonGroupPicker();
            } else if (id == R.id.btnAddFromMyAttention) {
                openMyAttentionPicker();
            } else if (id == R.id.btnAddFromAttentionMy) {
                openAttentionMemberPicker();
            } else if (id == R.id.btnAddFromAttentionGropChat) {
                pickFromAttentionGroupChat();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * Starts from the host activity's intent extras, or from a new Bundle if there are none, then
     * adds the source type and person-only choice flags. Unlike the other pickers it sends no
     * current selection. Its result, through REQUEST_PICK_CONTACT, replaces selectedPersons with
     * whatever the chat callback returns.
     */
    public final void pickFromAttentionGroupChat() {
        hideKeyboard(etContact);
        Bundle bundle = activity.getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putInt(CommonConstants.KEY_SOURCE_TYPE, CommonConstants.SOURCE_CHAT_GROUP);
        bundle.putBoolean("choiceModel", true);
        bundle.putBoolean("onlyChoicePerson", true);
        CallBackHub.getChatCallBack().openMyChatGroups(activity, this, bundle, REQUEST_PICK_CONTACT);
    }

    /**
     * Sends a copy of selectedPersons as "selectedItems", because putParcelableArrayList needs an
     * ArrayList, and sets isfollower=1. openAttentionMemberPicker sends 0 in the same slot. The
     * result branch reads persons only from ContactSelectionCache.
     */
    public final void openMyAttentionPicker() {
        hideKeyboard(etContact);
        Bundle bundle = new Bundle();
        bundle.putBoolean("choiceModel", true);
        ArrayList<ContactPersonInfo> selItems = new ArrayList<>();
        selItems.addAll(selectedPersons);
        bundle.putParcelableArrayList("selectedItems", selItems);
        bundle.putInt("isfollower", 1);

        FragmentLauncher.startFragmentForResultFromFragment(this,
                MyAttentionMember2OneFragment.class, bundle, REQUEST_PICK_MY_ATTENTION);
        MobclickAgent.onEvent(activity, "getIntoContacts");         //友盟
    }

    /**
     * Sends the current persons along with isAddMember, showSearchHeader and the person-group
     * source type. The result comes back under REQUEST_PICK_ATTENTION_MEMBER, which reads the
     * "selectedItems" extra first and falls back to the cache.
     */
    public final void openPersonGroupPicker() {
        hideKeyboard(etContact);
        Bundle bundle = new Bundle();
        ArrayList<ContactPersonInfo> selItems = new ArrayList<>();
        selItems.addAll(selectedPersons);
        bundle.putParcelableArrayList("selectedItems", selItems);
        bundle.putBoolean("isAddMember", true);
        bundle.putBoolean("showSearchHeader", true);// 显示查找头布局
        bundle.putInt(CommonConstants.KEY_SOURCE_TYPE, CommonConstants.SOURCE_PERSON_GROUP);
        FragmentLauncher.startFragmentForResultFromFragment(this,
                PersonGroupFragment.class, bundle, REQUEST_PICK_ATTENTION_MEMBER);
        MobclickAgent.onEvent(activity, "getIntoContacts");         //友盟
    }

    public final void pickFromMyFriends() {
        hideKeyboard(etContact);

    }

    /**
     * Sends both persons and groups so that the picker can pre-check them. onlyChoicePerson is the
     * inverse of chooseGroup, so groups can be picked only when the arguments set
     * chooseGroup=true. The result returns through REQUEST_PICK_GROUPS.
     */
    public final void openGroupPicker() {
        Bundle bundle = new Bundle();
        ArrayList<ContactPersonInfo> selItems = new ArrayList<ContactPersonInfo>();
        selItems.addAll(selectedPersons);
        bundle.putParcelableArrayList("selectedItems", selItems);
        ArrayList<Group> selGroupItems = new ArrayList<Group>();
        selGroupItems.addAll(selectedGroups);
        bundle.putParcelableArrayList("selectedGroupItems", selGroupItems);
        bundle.putBoolean("onlyChoicePerson", !chooseGroup);
        CallBackHub.getGroupCallBack().openTopicDetail(activity, this, bundle, REQUEST_PICK_GROUPS);
    }

    /**
     * 我所在的部门选人
     */
    public final void openMyOrganizationPicker() {
        hideKeyboard(etContact);
        Bundle bundle = new Bundle();
        Intent intent = new Intent(activity, AddGroupMemberActivity.class);
        ArrayList<ContactPersonInfo> selItems = new ArrayList<ContactPersonInfo>();
        selItems.addAll(selectedPersons);
        bundle.putParcelableArrayList("selectedItems", selItems);
        ArrayList<ContactsDepartmentInfo> selItems2 = new ArrayList<ContactsDepartmentInfo>();
        selItems2.addAll(selectedDepartments);
        bundle.putParcelableArrayList("selectedDeptItems", selItems2);
        // The department source key is the only extra that differs from openOrganizationPicker;
        // the request code differs as well.
        bundle.putInt(CommonConstants.KEY_DEPT_SOURCE, CommonConstants.DEPT_SOURCE_MY_ORGANIZATION);
        bundle.putBoolean("selUserInDept", true);
        bundle.putBoolean("choiceModel", true);
        // Put straight on the intent, then merged with the bundle by putExtras. The keys differ,
        // so neither overwrites the other.
        intent.putExtra("onlyChoicePerson", !chooseDepartment);
        intent.putExtras(bundle);
        // The fragment's own startActivityForResult is used so that the result is delivered to
        // this fragment's onActivityResult.
        startActivityForResult(intent, REQUEST_PICK_DEPARTMENT_USERS);
    }

    /**
     * Opens the same activity as openMyOrganizationPicker without a department source, passing
     * copies of the current persons and departments. Departments are selectable only when
     * chooseDepartment is true.
     */
    public final void openOrganizationPicker() {
        hideKeyboard(etContact);
        Bundle bundle = new Bundle();
        Intent intent = new Intent(activity, AddGroupMemberActivity.class);
        ArrayList<ContactPersonInfo> selItems = new ArrayList<ContactPersonInfo>();
        selItems.addAll(selectedPersons);
        bundle.putParcelableArrayList("selectedItems", selItems);
        ArrayList<ContactsDepartmentInfo> selItems2 = new ArrayList<ContactsDepartmentInfo>();
        selItems2.addAll(selectedDepartments);
        bundle.putParcelableArrayList("selectedDeptItems", selItems2);
        bundle.putBoolean("selUserInDept", true);
        bundle.putBoolean("choiceModel", true);
        intent.putExtra("onlyChoicePerson", !chooseDepartment);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_PICK_DEPARTMENT_MEMBERS);
    }

    public final void openAttentionMemberPicker() {
        hideKeyboard(etContact);
        Bundle bundle = new Bundle();
        bundle.putBoolean("choiceModel", true);
        ArrayList<ContactPersonInfo> selItems = new ArrayList<>();
        selItems.addAll(selectedPersons);
        bundle.putParcelableArrayList("selectedItems", selItems);
        bundle.putInt("isfollower", 0);

        FragmentLauncher.startFragmentForResultFromFragment(this,
                AttentionMemberFragment.class, bundle, REQUEST_PICK_ATTENTION_MEMBER);
        MobclickAgent.onEvent(activity, "getIntoContacts");         //友盟
    }

    /**
     * Shows the loading view found in initView; calling it before initView would dereference null.
     */
    public void showLoading() {
        viewLoading.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        viewLoading.setVisibility(View.GONE);
    }

    /**
     * The label carries the count, and the button is hidden when nothing is selected. For example,
     * 3 members give the label "提交(3)" and a visible button, while 0 members hide it.
     */
    public final void updateSubmitButton() {
        int size = selectedMembers.size();
        if (size == 0) {
            btnRight.setText("提交");
            btnRight.setVisibility(View.GONE);
        } else {
            btnRight.setText("提交(" + size + ")");
            btnRight.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Trims the field first, so input that is only spaces counts as empty: it shows a toast and
     * returns without calling the hook. Input such as "  abc " reaches onContactSubmitted as
     * "abc", with an empty name.
     */
    public final void submitContactInput() {
        String contact = etContact.getText().toString().trim();
        if (StringUtils3.isEmpty(contact)) {
            CxToast.makeText(activity, "联系方式不能为空").show();
            return;
        }
        onContactSubmitted("", contact);
    }

    /**
     * Clears the text and also drops the keyboard for the same field.
     */
    public void clearContactInput() {
        etContact.setText("");
        hideKeyboard(etContact);
    }

    /**
     * Called by submitContactInput with a non-empty trimmed contact; it does nothing here and is
     * meant to be overridden.
     */
    public void onContactSubmitted(String name, String contact) {

    }

    public void bindContactEditText(EditText editText) {

    }

    /**
     * Uses the given view's window token, so the view must be attached and activity must be set;
     * flag 0 hides the keyboard unconditionally.
     */
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Receives the rebuilt list from refreshMemberList and the live selectedMembers from the
     * submit button; it does nothing here.
     */
    public void onSelectionChanged(List<ChooseMember> selectedList) {

    }

    /**
     * Rebuilds the combined member list in a fixed order: departments first, then groups, then
     * persons. Each entry is tagged with its MEMBER_TYPE ordinal, which removeMember later
     * compares against. For example, 1 department, 2 groups and 3 persons give 6 entries with the
     * department at index 0. The list is copied into selectedMembers, shown by the adapter and
     * passed to onSelectionChanged.
     */
    public final void refreshMemberList() {
        List<ChooseMember> allSelected = new ArrayList<ChooseMember>();
        ChooseMember member;
        for (ContactsDepartmentInfo department : selectedDepartments) {
            member = new ChooseMember();
            member.setDepartment(department);
            member.setMemberType(ChooseMember.MEMBER_TYPE.DEPARTMENT.ordinal());
            allSelected.add(member);
        }
        for (Group group : selectedGroups) {
            member = new ChooseMember();
            member.setGroup(group);
            member.setMemberType(ChooseMember.MEMBER_TYPE.GROUP.ordinal());
            allSelected.add(member);
        }
        for (ContactPersonInfo person : selectedPersons) {
            member = new ChooseMember();
            member.setPersonal(person);
            member.setMemberType(ChooseMember.MEMBER_TYPE.PERSONAL.ordinal());
            allSelected.add(member);
        }
        // Refilled in place because the adapter holds this exact list instance.
        selectedMembers.clear();
        selectedMembers.addAll(allSelected);
        // Notified only after the list is complete so that the adapter redraws once, with all
        // entries.
        memberAdapter.notifyDataSetChanged();
        updateSubmitButton();
        // Gets the local list, which is a different list object holding the same entries as
        // selectedMembers.
        onSelectionChanged(allSelected);
    }

    /**
     * Removes the first entry in the matching source list whose uid or id equals the member's,
     * using StringUtils3.isEqual, then rebuilds everything. If no entry matches, or the member
     * type is none of the three, the lists are unchanged but the display is still rebuilt.
     */
    public final void removeMember(ChooseMember chooseMember) {
        // Closes any swiped-open row before the data under it changes.
        lvMember.closeItem();
        if (chooseMember.getMemberType() == ChooseMember.MEMBER_TYPE.PERSONAL.ordinal()) {
            ContactPersonInfo person = chooseMember.getPersonal();
            for (int i = 0; i < selectedPersons.size(); i++) {
                if (StringUtils3.isEqual(selectedPersons.get(i).getUid(), person.getUid())) {
                    selectedPersons.remove(i);
                    break;
                }
            }
        } else if (chooseMember.getMemberType() == ChooseMember.MEMBER_TYPE.DEPARTMENT.ordinal()) {
            ContactsDepartmentInfo dept = chooseMember.getDepartment();
            for (int i = 0; i < selectedDepartments.size(); i++) {
                if (StringUtils3.isEqual(selectedDepartments.get(i).getId(), dept.getId())) {
                    selectedDepartments.remove(i);
                    break;
                }
            }
        } else if (chooseMember.getMemberType() == ChooseMember.MEMBER_TYPE.GROUP.ordinal()) {
            Group group = chooseMember.getGroup();
            for (int i = 0; i < selectedGroups.size(); i++) {
                if (StringUtils3.isEqual(selectedGroups.get(i).getId(), group.getId())) {
                    selectedGroups.remove(i);
                    break;
                }
            }
        }
        refreshMemberList();
    }

    /**
     * lvMember must be looked up before initSearchBar and initListHeader run, because both add
     * headers to it. The search bar is added first, so it sits above the buttons header.
     */
    public final void initView(View v) {
        btnLeft = (Button) v.findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(new ActionClickListener());

        tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        tvTitle.setText(title);

        btnRight = (Button) v.findViewById(R.id.btnRight);
        // Parses the color string into a color int for the submit label.
        btnRight.setTextColor(Color.parseColor("#0099FF"));
        btnRight.setOnClickListener(new ActionClickListener());

        lvMember = (SwipeListView) v.findViewById(R.id.lvMember);
        // Turns off pull-to-refresh on the list and sets its swipe mode, which exposes the delete
        // action on rows.
        lvMember.setRefreshEnabled(false);
        lvMember.setSwipeMode(SwipeListView.MODE_RIGHT);
        viewLoading = v.findViewById(R.id.viewLoading);

        viewParent = v.findViewById(R.id.parentView);

        initSearchBar();
        initListHeader();
    }

    public final void initSearchBar() {
        // Inflated without a parent, so it is built only as a list header. Tapping anywhere on it
        // opens the search activity in choice mode. No current selection is sent, so the result
        // replaces selectedPersons outright.
        searchBarView= LayoutInflater.from(activity).inflate(com.gartetor.R.layout.search_bar_normal, null);
        searchBarView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                Intent intent = new Intent(activity,
                        AllPersonSearchActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("showContacts", true);
                bundle.putBoolean("choiceModel", true);
                intent.putExtras(bundle);
                // Started from the fragment so that REQUEST_SEARCH_MEMBERS comes back to this
                // fragment.
                startActivityForResult(intent, REQUEST_SEARCH_MEMBERS);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        SearchBar searchBar= (SearchBar) searchBarView.findViewById(R.id.searchBar);
        // Only the hint text is set here; searching happens in the launched activity, not in this
        // bar.
        searchBar.setSearchText(getString(R.string.elnoren_finding_hint));
        lvMember.addHeaderView(searchBarView);
    }

    /**
     * Wires every add-from button to its own ActionClickListener instance. It hands etContact to
     * the bindContactEditText hook and then creates the adapter over selectedMembers. Row deletes
     * from the adapter go to removeMember, which keeps the source lists and the shown list in
     * sync.
     */
    public final void initListHeader() {
        View headerView = LayoutInflater.from(activity).inflate(
                R.layout.view_add_member_header, null);

        btnAddFromOrganization = (Button) headerView
                .findViewById(R.id.btnAddFromOrganization);
        btnAddFromOrganization.setOnClickListener(new ActionClickListener());

        btnAddFromMyOrganization = (Button) headerView
                .findViewById(R.id.btnAddFromMyOrganization);
        btnAddFromMyOrganization.setOnClickListener(new ActionClickListener());

        btnAddFromMyFriends = (Button) headerView
                .findViewById(R.id.btnAddFromMyFriends);
        btnAddFromMyFriends.setOnClickListener(new ActionClickListener());

        btnAddFromGroup = (Button) headerView
                .findViewById(R.id.btnAddFromGroup);
        btnAddFromGroup.setOnClickListener(new ActionClickListener());

        btnAddFromPersonGroup = (Button) headerView
                .findViewById(R.id.btnAddFromPersonGroup);
        btnAddFromPersonGroup.setOnClickListener(new ActionClickListener());

        btnAddFromMyAttention = (Button) headerView
                .findViewById(R.id.btnAddFromMyAttention);
        btnAddFromMyAttention.setOnClickListener(new ActionClickListener());

        btnAddFromAttentionMy = (Button) headerView
                .findViewById(R.id.btnAddFromAttentionMy);
        btnAddFromAttentionMy.setOnClickListener(new ActionClickListener());

        btnAddFromAttentionGropChat = (Button) headerView
                .findViewById(R.id.btnAddFromAttentionGropChat);
        btnAddFromAttentionGropChat.setOnClickListener(new ActionClickListener());

        etContact = (EditText) headerView.findViewById(R.id.etContact);
        // Called right after the lookup, so an override receives the real field before any input.
        bindContactEditText(etContact);

        btnAddFromContact = (Button) headerView
                .findViewById(R.id.btnAddFromContact);
        btnAddFromContact.setOnClickListener(new ActionClickListener());

        lvMember.addHeaderView(headerView);

        // The adapter gets the selectedMembers reference itself, which is why refreshMemberList
        // never reassigns that field.
        memberAdapter = new ChooseMemberAdapter(activity, selectedMembers);
        memberAdapter.setOnMemberActionListener(new ChooseMemberAdapter.OnMemberActionListener() {

            @Override
            public void onMemberDelete(ChooseMember chooseMember) {
                removeMember(chooseMember);
            }
        });
        lvMember.setAdapter(memberAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_ATTENTION_MEMBER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<ContactPersonInfo> datas = data
                        .getParcelableArrayListExtra("selectedItems");
                if (datas == null) {
                    datas = ContactSelectionCache.getSelectedPersons(true);
                }
                if (datas != null) {
                    selectedPersons.clear();
                    selectedPersons.addAll(datas);
                    refreshMemberList();
                }
            }
        } else if (requestCode == REQUEST_PICK_MY_ATTENTION) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Reads persons only from the cache, although the branch still requires data to be
                // non-null.
                ArrayList<ContactPersonInfo> datas = ContactSelectionCache.getSelectedPersons(true);
                if (datas != null) {
                    selectedPersons.clear();
                    selectedPersons.addAll(datas);
                    refreshMemberList();
                }
            }
        } else if (requestCode == REQUEST_PICK_DEPARTMENT_MEMBERS) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<ContactPersonInfo> datas = data
                        .getParcelableArrayListExtra("selectedItems");
                if (datas == null) {
                    datas = ContactSelectionCache.getSelectedPersons(true);
                }
                if (datas != null) {
                    selectedPersons.clear();
                    selectedPersons.addAll(datas);
                }
                // Departments are replaced only when the extra is present; otherwise the previous
                // departments stay.
                ArrayList<ContactsDepartmentInfo> departments = data
                        .getParcelableArrayListExtra("selectedDeptItems");
                if (departments != null) {
                    selectedDepartments.clear();
                    selectedDepartments.addAll(departments);
                }
                // Rebuilds only when both lists came back. If only one is non-null, that source
                // list is still replaced, but selectedMembers is not rebuilt until a later
                // refresh.
                if (datas != null && departments != null) {
                    refreshMemberList();
                }

            }
        } else if (requestCode == REQUEST_PICK_DEPARTMENT_USERS) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<ContactPersonInfo> datas = data
                        .getParcelableArrayListExtra("selectedItems");
                if (datas == null) {
                    datas = ContactSelectionCache.getSelectedPersons(true);
                }
                if (datas != null) {
                    selectedPersons.clear();
                    selectedPersons.addAll(datas);
                }
                ArrayList<ContactsDepartmentInfo> departments = data
                        .getParcelableArrayListExtra("selectedDeptItems");
                if (departments != null) {
                    selectedDepartments.clear();
                    selectedDepartments.addAll(departments);
                }
                // The same rule as the department-members branch: both lists must be present for
                // the display to be rebuilt.
                if (datas != null && departments != null) {
                    refreshMemberList();
                }
            }
        } else if (requestCode == REQUEST_PICK_GROUPS) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<ContactPersonInfo> datas = data
                        .getParcelableArrayListExtra("selectedItems");
                if (datas == null) {
                    datas = ContactSelectionCache.getSelectedPersons(true);
                }
                if (datas != null) {
                    selectedPersons.clear();
                    selectedPersons.addAll(datas);
                }
                // Groups are replaced only when "selectedGroupItems" is present, and the list is
                // rebuilt only when persons are present too.
                ArrayList<Group> groups = data.getParcelableArrayListExtra("selectedGroupItems");
                if (groups != null) {
                    selectedGroups.clear();
                    selectedGroups.addAll(groups);
                }
                if (datas != null && groups != null) {
                    refreshMemberList();
                }
            }
        } else if (requestCode == REQUEST_SEARCH_MEMBERS) {
            if (resultCode == Activity.RESULT_OK) {
                // A null intent is ignored even with RESULT_OK.
                if(data!=null){
                    ArrayList<ContactPersonInfo> datas = data
                            .getParcelableArrayListExtra("selectedItems");
                    if (datas == null) {
                        datas = ContactSelectionCache.getSelectedPersons(true);
                    }
                    if (datas != null) {
                        selectedPersons.clear();
                        selectedPersons.addAll(datas);
                        refreshMemberList();
                    }
                }
            }
        } else if (requestCode == REQUEST_PICK_CONTACT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Converts the whole extras bundle through the chat callback; a null result leaves
                // the selection unchanged.
                ArrayList<ContactPersonInfo> datas = CallBackHub.getChatCallBack().getSelectedContacts(data.getExtras());
                if (datas != null) {
                    selectedPersons.clear();
                    selectedPersons.addAll(datas);
                    refreshMemberList();
                }
            }
        }
    }

    @Override
    public void onStart() {
        // Performance-session calls wrap super.onStart, with the runtime class name and a fixed
        // class string as keys; the same pattern wraps onResume, onCreateView and the trace in
        // onCreate.
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),
                "com.elnoren.study.contacts.ui.AddMemberFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
                "com.elnoren.study.contacts.ui.AddMemberFragment");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.study.contacts.ui.AddMemberFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.elnoren.study.contacts.ui.AddMemberFragment");
    }

    @Override
    public void onPause() {
        // The session is paused before super.onPause, with this fragment passed in.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(),this);
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The visibility hint is reported to the session before the framework applies it.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser,
                getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Takes the activity from getActivity() rather than the parameter; after super.onAttach
        // both refer to the same host.
        this.activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.elnoren.study.contacts.ui.AddMemberFragment", container);
        Bundle bundle = getArguments();
        // The "title" argument falls back to a string resource when absent, and initView shows it.
        title = bundle.getString("title", getString(R.string.pcenter_notes_group_new_member));

        // getBoolean defaults to false, so the pickers stay person-only unless the arguments say
        // otherwise.
        chooseDepartment = bundle.getBoolean("chooseDepartment");
        chooseGroup = bundle.getBoolean("chooseGroup");
        // Inflated without attaching, as the framework attaches the returned root. initView runs
        // before returning, so all fields are set once onCreateView completes.
        View root = inflater.inflate(R.layout.fragment_add_member, container, false);
        initView(root);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.elnoren.study.contacts.ui.AddMemberFragment");
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Only defers to the superclass; all view setup has already happened in onCreateView.
        super.onActivityCreated(savedInstanceState);
    }

}
