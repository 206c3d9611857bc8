/*
 * Reuses ContactPersonFragment's contact list for picking people and adds two department-style
 * rows as a list header. After the parent sets up, it takes selPersonInfo from the arguments,
 * installs a ContactsPersonAdapter, swaps footerView for that header and hides the menu button's
 * container. A tap on a row is throttled and then routed by the row's displayed title. One title
 * relaunches ContactPersonFragment with a copy of this fragment's arguments. The other launches
 * ChooseAllContactPersonnelFragment with a newly built bundle. Both paths put the current
 * selection in ContactSelectionCache and start the target with request code 1.
 */
package com.elnoren.study.contacts.ui;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.book.ThrottleGate;
import selection.ContactSelectionCache;

import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.bean.ContactTabConfig;
import com.elnoren.study.contacts.widget.DeptItemView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;

@NBSInstrumented
public class PickPersonFragment
        extends ContactPersonFragment {
    public ContactsPersonAdapter contactAdapter;
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // selPersonInfo is replaced only when the argument exists; otherwise it keeps whatever
        // value it already had.
        if (bundle != null) {
            Parcelable parcelable = bundle.getParcelable("selPersonInfo");
            if (parcelable != null) {
                selPersonInfo = (SelPersonInfo) parcelable;
            }
        }
        contactAdapter = new ContactsPersonAdapter(activity);
        // When personList exists, footerView is removed from the headers and the department rows
        // are added in its place.
        if (this.personList != null) {
            this.personList.setAdapter(contactAdapter);
            this.personList.removeHeaderView(footerView);
            this.personList.addHeaderView(createDeptHeader(LayoutInflater.from(getContext())));
        }
        // The whole parent of btnMenu is hidden, not just the button.
        if (btnMenu != null && btnMenu.getParent() != null) {
            ((View) btnMenu.getParent()).setVisibility(View.GONE);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * Builds one vertical row per title, in array order; every row is given folderId as its fid.
     */
    public final LinearLayout createDeptHeader(LayoutInflater inflater) {
        LinearLayout header = new LinearLayout(activity);
        header.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        String[] headerTitles = new String[]{
                getString(R.string.pcenter_notes_group_addmember_organization),
                getString(R.string.pcenter_message_new_OrganizationContacts)
        };
        for (String headerTitle : headerTitles) {
            header.addView(createDeptItemView(inflater, headerTitle, folderId), params);
        }
        return header;
    }
    /**
     * The fake department has a user count of -1, and its count text is cleared after
     * setDepartmentInfo, so the visible count area shows no number.
     */
    public final DeptItemView createDeptItemView(LayoutInflater inflater, String title, String fid) {
        DeptItemView deptItemView = (DeptItemView) inflater.inflate(R.layout.item_contacts_dept_team, null);
        deptItemView.updateButtons(false, false, false);
        // The lambda captures fid, so each row passes the folder id it was built with.
        deptItemView.setOnClickListener(view -> onDeptItemClick(fid, view));
        ContactsDepartmentInfo departmentInfo = new ContactsDepartmentInfo();
        departmentInfo.setUsercount(-1);
        departmentInfo.setName(title);
        deptItemView.setDepartmentInfo(departmentInfo);
        deptItemView.countView.setText("");
        deptItemView.countView.setVisibility(View.VISIBLE);
        return deptItemView;
    }
    private void onDeptItemClick(String fid, View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        handleDeptClick((DeptItemView) view, fid);
        NBSActionInstrumentation.onClickEventExit();
    }
    public final void handleDeptClick(DeptItemView deptItemView, String fid) {
        // 防止重复点击
        if (ThrottleGate.isThrottled(500L)) {
            return;
        }
        // Routing compares the row's shown name with the two string resources; a row whose text
        // matches neither does nothing.
        if (TextUtils.equals(deptItemView.nameView.getText(), getString(R.string.pcenter_notes_group_addmember_organization))) {
            openOrganizationPicker(deptItemView, fid);
        } else if (TextUtils.equals(deptItemView.nameView.getText(), getString(R.string.pcenter_message_new_OrganizationContacts))) {
            openOrganizationContacts(deptItemView, fid);
        }
    }
    public final void openOrganizationPicker(DeptItemView deptItemView, String fid) {
        Bundle args = getArguments();
        // Working on a copy leaves this fragment's own arguments unchanged. The removed keys keep
        // the caller's values for dept, contacts mode and newTeamDept from reaching the launched
        // fragment.
        Bundle data = args == null ? new Bundle() : new Bundle(args);
        data.putBoolean("showDeptList", true);
        data.putBoolean("showSearchHeader", true);
        data.remove("dept");
        data.remove(CommonConstants.KEY_CONTACTS_MODE);
        data.remove("newTeamDept");
        data.putString("topTitle", deptItemView.nameView.getText().toString());
        data.putString("fid_mu", fid);
        data.putInt("fromPick", fromPick);
        // The current selection travels through ContactSelectionCache, not in the bundle.
        ContactSelectionCache.save(selectedPersons);
        FragmentLauncher.startFragmentForResultFromFragment(this, ContactPersonFragment.class, data, 1);
    }
    public final void openOrganizationContacts(DeptItemView deptItemView, String fid) {
        // Unlike openOrganizationPicker, this starts from an empty bundle, so none of this
        // fragment's arguments are passed on.
        Bundle bundle = new Bundle();
        bundle.putBoolean("showDeptList", true);
        bundle.putBoolean("showSearchHeader", true);
        bundle.remove("dept");
        bundle.putInt(CommonConstants.KEY_CONTACTS_MODE, CommonConstants.CONTACTS_MODE_ORGANIZATION);
        bundle.putInt("newTeamDept", 2);
        bundle.putString("from", "addGroupMember");
        bundle.putParcelableArrayList("selectedItems", new ArrayList<>());
        // People from selPersonInfo go through the cache, while its departments and common
        // receivers are placed in the bundle.
        ContactSelectionCache.save(selPersonInfo.getPersonList(new int[]{0}));
        bundle.putParcelableArrayList("selectedDeptItems", selPersonInfo.getDepartmentList(false));
        // Only FROM_ONLY_PERSON sets onlyChoicePerson to true and functionalDept to 0; every other
        // mFrom sets false and 1.
        if (mFrom == CommonConstants.FROM_ONLY_PERSON) {
            bundle.putBoolean("onlyChoicePerson", true);
            bundle.putInt("functionalDept", 0);
        } else {
            bundle.putBoolean("onlyChoicePerson", false);
            bundle.putInt("functionalDept", 1);
        }
        bundle.putInt("fromType", 0);
        bundle.putInt("fromNotice", 1);
        bundle.putInt("fromNoticeRouting", 0);
        bundle.putParcelable("selPersonInfo", selPersonInfo);
        bundle.putParcelableArrayList("selectedCommonReceiver", selPersonInfo.list_common);
        bundle.putInt("mFrom", mFrom);
        bundle.putInt("from_customized", ChooseContactsPersonnelActivity.maxSelectCount);
        // True only when fromPick is 1 and ContactTabConfig.dirty is set.
        bundle.putBoolean("isChooseOrganization", fromPick == 1 && ContactTabConfig.dirty);
        bundle.putString("topTitle", deptItemView.nameView.getText().toString());
        bundle.putString("fid_mu", fid);
        bundle.putString("serviceId", serviceId);
        bundle.putInt("fromPick", fromPick);
        FragmentLauncher.startFragmentForResultFromFragment(this, ChooseAllContactPersonnelFragment.class, bundle, 1);
    }
}
