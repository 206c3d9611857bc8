package com.elnoren.study.contacts.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;

import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.bean.ContactChain;
import com.elnoren.study.contacts.manager.RefreshListener;
import com.elnoren.study.contacts.viewmodel.BuildDeptViewModel;
import com.elnoren.study.contacts.widget.ContactsPersonList;
import com.gartetor.R;
import com.gartetor.to.TDataList;
import com.gartetor.widget.PullToRefreshAndLoadExpandableListView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import app.callback2.CallBackHub;
import chat.listener2.SearchPresenter;
import chat.listener2.SearchResultListener;
import popupmenu.PopupMenu2;
import task.BackgroundTaskHandle;
import com.elnoren.android.util.DimensionUtils;
import viewbuttons.ButtonHolder;

@NBSInstrumented
public class ContactPersonFragment extends BaseFragment
        implements BackPressHandler, View.OnClickListener, ContactsPersonAdapter.ActionListener,
        SearchPresenter, RefreshListener {
    public static boolean dataChanged = false;
    public int fromType;
    public ViewGroup contentContainer;
    public int flag;
    public Button cancelButton;
    public TextView titleView;
    public Button btnMenu;
    public View headerView;
    public TextView emptyTextView;
    public List<ContactsDepartmentInfo> deptList2;
    public FragmentActivity activity;
    public SearchResultListener actionCallback;
    public ContactsPersonList personList;
    public BuildDeptViewModel buildDeptViewModel;
    public View loadingView;
    public LiveData<TDataList<String>> buildDeptLiveData;
    public ProgressBar progressBar;
    public ContactChain<ContactsDepartmentInfo> departmentCache;
    public ContactsDepartmentInfo currentDept;
    public int deptPosition;
    public boolean choiceMode;
    public BackgroundTaskHandle asyncTaskHelper;
    public View footerView;
    public int mFrom;
    public int pageIndex = 0;
    public boolean friendsLoaded = false;
    public boolean isSearching = false;
    public boolean isEmptyShown = false;
    public boolean hasSearchResult = false;
    public boolean hasCachedData = false;
    public String deptKeyword = "";
    public String folderId = "";
    public int selectType = 0;
    public int addGroupMemberMode = 0;
    public String compareMode = "";
    public String serviceId = "";
    public SelPersonInfo selPersonInfo = new SelPersonInfo();

    public final void showPopupMenu(View view) {
        String[] popMenuItems = friendsLoaded
                ? new String[]{getString(com.elnoren.study.contacts.R.string.myfriend_addmember),
                getString(com.elnoren.study.contacts.R.string.pcenter_notes_group_topic_groupchat),
                getString(R.string.inviteCode_title)}
                : new String[]{getString(R.string.inviteCode_title)};

        new PopupMenu2().setMenuItems(Arrays.asList(popMenuItems))
                .setBackground(getResources().getDrawable(com.elnoren.library.R.mipmap.cl_toolbar_menu_background_r20dp))
                .setOnMenuItemClickListener(new PopupMenu2.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(String name) {
                        if (TextUtils.equals(name,
                                getString(com.elnoren.study.contacts.R.string.myfriend_addmember))) {
                            reloadPersons(ContactPersonFragment.this);
                        }
                        //点击的 排序的
                        else if (TextUtils.equals(name,
                                getString(com.elnoren.study.contacts.R.string.pcenter_contents_ApplicationRanks))) {
                            if ((personList.getList_person().isEmpty())) {
                                CxToast.makeText(activity, "没有可排序人员").show();
                                View loadingView = ContactPersonFragment.this.loadingView;
                                if (loadingView != null) {
                                    loadingView.setVisibility(View.GONE);
                                }

                            } else {
                                refreshEmptyView();
                            }
                        }
                        //点击的 邀请的
                        else if (TextUtils.equals(name, getString(R.string.inviteCode_title))) {
                            showDeptQrCode(ContactPersonFragment.this);
                        }

                        //点击的 群聊的
                        else if (TextUtils.equals(name,
                                getString(com.elnoren.study.contacts.R.string.pcenter_notes_group_topic_groupchat))) {
                            if (currentDept != null) {
                                showDepartmentInfo(ContactPersonFragment.this, currentDept);
                            }
                        }
                    }
                }).showWithGravity(btnMenu,
                -DimensionUtils.dpToPx(getContext(), 4.0F),
                -DimensionUtils.dpToPx(getContext(), -2.0F),
                Gravity.END | Gravity.BOTTOM);
    }

    public void initFieldAndLoadData() {
        LogFacade.createWriter().getLogger().i("ContactPersonFragment", "initFieldAndLoadData..");
        if (currentDept == null && actionCallback == null) {
            if (AccountManager.getInstance().getAccount().getType() != 1) {
                isEmptyShown = true;
            }

            if (hasSearchResult) {
                emptyTextView.setVisibility(View.GONE);
                loadData(1);

            } else if (isPickMode()) {
                if (!TextUtils.isEmpty(folderId) && !TextUtils.isEmpty(serviceId)) {
                    loadDepartmentList();
                }
            } else {
                resetDeptList();
            }
        } else {
            initLoadByType();
        }

    }

    public void setContentVisible(boolean visible) {
        contentContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDeptMoreClick(ContactsDepartmentInfo departmentInfo) {
        personList.hideMenu();
        Bundle extras = new Bundle();
        if (getArguments() != null) {
            extras.putAll(getArguments());
        }
        SelPersonInfo selPersonInfo = new SelPersonInfo();
        selPersonInfo.list_dept.add(departmentInfo);
        extras.putParcelable("selPersonInfo", selPersonInfo);
        extras.putString("groupName", departmentInfo.getName());
        extras.putInt("chatCreateFrom", 2);
        CallBackHub.getChatCallBack().createChat(getContext(), extras);
    }

    public final void initLoadByType() {
        LogFacade.createWriter().getLogger().i("ContactPersonFragment", "initFieldAndLoadData2");

        if (currentDept == null && actionCallback != null) {
            loadData(4);
        } else {
            if (currentDept.getCustom() == 1) {
                loadData(3);
            } else {
                loadData(2);
            }

        }
    }

    public void onDeptsLoaded(List<ContactsDepartmentInfo> deptList) {
        View loadingView = this.loadingView;
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        String uid = AccountManager.getInstance().getAccount().getPuid();
        int sp = SharedPrefsUtils.getInt(getContext(), uid + "_" + folderId + "_getAllContactSuccess", 0);
        LogFacade.createWriter().getLogger()
                .i("ContactPersonFragment", "showNoDataView2..." + "load=" + ContactManager.syncing + ",sp=" + sp);
        if (!TextUtils.isEmpty(folderId) && sp == 0) {
            if (ContactManager.syncing) {
                personList.showLoadingView();
            }
        }

    }

    public final void setLoadMoreListener() {
        if (isPickMode()) {
            personList.setLoadNextPageListener(
                    new PullToRefreshAndLoadExpandableListView.OnLoadNextPageListener() {
                        @Override
                        public void onLoadNextPage() {
                            LogFacade.createWriter().getLogger()
                                    .i("ContactPersonFragment", "LoadNextPage onLoad mLoadMoreType="
                                            + getLoadedPage(ContactPersonFragment.this));
                            if (getLoadedPage(ContactPersonFragment.this) == 1) {
                                loadDepartmentList();
                            } else if (getLoadedPage(ContactPersonFragment.this) == 2) {
                                reloadDeptInfo(ContactPersonFragment.this);
                            } else {
                                searchByKeyword(ContactPersonFragment.this, getDeptId(ContactPersonFragment.this));
                            }
                        }
                    });
        }
    }

    public final void showGroupNameError(String name) {
        if (name.length() == 0) {
            CxToast.makeText(activity, com.elnoren.study.contacts.R.string.message_create_group_name_null).show();
        } else if (Pattern.matches("^[0-9]+$", name)) {
            String msg = "";
            int length = name.length();
            if (length < 11) {
                msg = String.format(activity.getResources()
                        .getString(com.elnoren.study.contacts.R.string.message_create_group_phone_less), length);
            } else if (length > 11) {
                msg = String.format(activity.getResources()
                        .getString(com.elnoren.study.contacts.R.string.message_create_group_phone_more), length);
            } else if (length == 11) {
                msg = "亲，这个手机号不存在哦╯﹏╰";
            }
            CxToast.makeText(activity, msg).show();
        } else {
            CxToast.makeText(activity, com.elnoren.study.contacts.R.string.message_create_group_email_error).show();
        }
    }

    @Override
    public void onOpenChatGroup() {

        Bundle activityBundle = getArguments();
        if (null == activityBundle) {
            activityBundle = new Bundle();
        }
        activityBundle.putInt(CommonConstants.FROM, mFrom);
        activityBundle.putString("title",
                getStringRes(com.elnoren.study.contacts.R.string.pcenter_notes_group_addmember_MyGrouChatme));
        CallBackHub.getChatCallBack().selectChatGroup(activity, this, activityBundle,
                1);
    }

    @Override
    public void onDeptClick(ContactsDepartmentInfo departmentInfo) {
        Intent intent = new Intent(activity, BuildNewDeptActivity.class);
        intent.putExtra("dept", departmentInfo);
        startActivity(intent);
        personList.hideMenu();
    }

    public final void resetDeptList() {
        deptList2 = null;

        setNoDataVisible(true);
    }

    public final void onNoopClick(View view) {
    }

    public void setupToolbar() {
        Fragment parentFragment = getParentFragment();
        if (actionCallback == null) {
            personList.addHeaderView(footerView);
            footerView.setOnClickListener(this);
        }
        cancelButton.setVisibility(View.VISIBLE);
        if (actionCallback != null) {
            headerView.setVisibility(View.GONE);

        } else if (currentDept != null) {
            titleView.setText(currentDept.getName());
            if (mFrom == CommonConstants.FROM_SELECT_PERSON || addGroupMemberMode == 11) {
                if (choiceMode) {
                    setViewVisible(true);
                }
                else {
                    setViewVisible(false);
                }
            }
            else if ("contrast".equals(compareMode)) {
                setViewVisible(false);
            }
            else {
                setViewVisible(true);
            }
            if (friendsLoaded) {
                if (!choiceMode) {
                    btnMenu.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.toolbar_menu, 0);
                }
            } else {
                if (!choiceMode) {
                    btnMenu.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.toolbar_menu, 0);
                }
            }
            if (choiceMode) {
                updateSelectAllCheckBox(true);
            }
            else if (fromType != CommonConstants.FROM_SEND_MESSAGE) {
                if (hasCachedData) {
                    setViewVisible(true);
                } else {
                    setViewVisible(false);
                }
                btnMenu.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.toolbar_menu, 0);
            }
        }

        else {
            if (null == parentFragment || !(parentFragment instanceof ButtonHolder)) {
                setViewVisible(true);
            }
            if (choiceMode) {
                if (isPickMode()) {
                    if (!TextUtils.isEmpty(deptKeyword)) {
                        titleView.setText("" + deptKeyword);
                    } else {
                        titleView.setText(
                                getString(com.elnoren.study.contacts.R.string.pcenter_contents_selectcontants));
                    }
                } else {
                    titleView.setText(
                            getString(com.elnoren.study.contacts.R.string.pcenter_contents_selectcontants));
                }
            } else if (fromType == CommonConstants.FROM_SEND_MESSAGE) {
                titleView.setText(activity
                        .getString(com.elnoren.study.contacts.R.string.pcenter_message_SendWeChat_MyContacts));
                btnMenu.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.toolbar_menu, 0);

            } else {
                if (!TextUtils.isEmpty(deptKeyword)) {
                    titleView.setText("" + deptKeyword);
                    adjustTitleTextSize();
                }
                else {
                    titleView.setText(activity
                            .getString(com.elnoren.study.contacts.R.string.pcenter_message_SendWeChat_OrganizationContacts));
                }
                btnMenu.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.toolbar_menu, 0);
            }
        }
        if (!choiceMode) {
            if (fromType == CommonConstants.FROM_SEND_MESSAGE) {
                setViewVisible(true);
            } else {
                setViewVisible(false);
            }
        }
        cancelButton.setOnClickListener(this);

        btnMenu.setOnClickListener(this);
    }

    @Override
    public void onPersonChecked(ContactPersonInfo record, boolean select) {
    }

    public final void sortDepts(boolean isAsc) {

        try {

            if (isAsc) {
                Collections.sort(deptList2, (arg0, arg1) -> ContactPersonFragment.compareDeptCategory(arg0, arg1));
            } else {
                Collections.sort(deptList2, (arg0, arg1) -> compareDeptCategoryDesc(arg0, arg1));
            }
        } catch (Exception ex) {
            LogFacade.createWriter().getLogger().e("ContactPersonFragment", "sortDeptsByCategory ex=" + ex);
        }
    }

    @Override
    public void onPersonItemClick(final ContactPersonInfo personInfo) {
        new CustomerDialog(activity)
                .addMessage(personInfo.getShowName() + "还没有使用云帆客户端\n快邀请你的小伙伴吧")
                .setNegativeButton("取消", null)
                .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //发送短信的
                        sendInvitation(personInfo);
                    }
                }).show();
    }

    // 把部门作为一条人员记录加入或移出已选列表
    public final void updateSelectedDept(ContactsDepartmentInfo departmentInfo, boolean isAdd) {
        if (isPickMode() && selectType == 1) {
            return;
        }
        ArrayList<ContactPersonInfo> list = new ArrayList<>();
        ContactPersonInfo info = new ContactPersonInfo();
        info.setPic("");
        info.setDeptID(departmentInfo.getId());
        info.setName(departmentInfo.getName());
        if (isAdd) {
            list.add(info);
            selPersonInfo.addPersonList(list, 11);
        } else {
            List<ContactPersonInfo> selectedList = selPersonInfo.getPersonList(new int[]{11});
            for (int i = 0; i < selectedList.size(); i++) {
                if (TextUtils.equals(info.getDeptID(), selectedList.get(i).getDeptID())) {
                    selPersonInfo.removeItem(selectedList.get(i));
                }
            }
            list.remove(info);
        }
    }

    @Override
    public void onDeptDelete(ContactsDepartmentInfo departmentInfo) {
        startCreateGroupChat(departmentInfo);

    }

    public final boolean isSelfPerson(ContactPersonInfo person) {
        if (flag == 1) {
            if (TextUtils.equals(AccountManager.getInstance().getAccount().getPuid(),
                    person.getPuid())) {
                return true;
            }
        }
        return false;
    }

    public void refreshPersonList() {
        setPersonListData(personList.getList_person());
    }

    //搜索匹配
    public boolean matchPerson(ContactPersonInfo person, String key) {
        if (containsKeyword(person.getName(), key)) {
            return true;

        } else if (containsKeyword(person.getFullpinyin(), key)) {
            return true;

        } else if (containsKeyword(person.getSimplepinyin(), key)) {
            return true;

        }
        else if (key.length() > 3) {
            if (containsKeyword(person.getPhone(), key)) {
                return true;
            } else if (containsKeyword(person.getEmail(), key)) {
                return true;
            }
        }

        return false;
    }

}
