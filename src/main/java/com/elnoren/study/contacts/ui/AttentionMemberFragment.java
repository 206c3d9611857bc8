/*
 * Shows one user's follow list as a swipe-free expandable list, either the people they follow or
 * the people following them, and lets the user open, follow, pick or sort those people. Arguments
 * read in onAttach set the mode, onCreateView and initViews bind the views, and onActivityCreated
 * configures the adapter and starts the first load. Loads go through the shared
 * PersonGroupDataManager, and each finished callback funnels into refreshPersonList, which
 * rebuilds personData, sorts it and updates the title, header and empty tip. In choice mode, the
 * selectedPersons list is shared with the adapter and handed back to the caller through an Intent
 * or ContactSelectionCache.
 */
package com.elnoren.study.contacts.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;

import app.callback2.CallBackHub;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.mobile.app.BaseSearchFragment;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.common.NoDataTipView;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.mobile.search.ui.BaseSearchActivity2;
import com.elnoren.mobile.util.SubmitButtonUtils;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.FriendGroup;
import com.elnoren.study.contacts.FriendId;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.elnoren.study.contacts.SortOptionIds;
import com.elnoren.study.contacts.manager.AttentionManager;
import com.elnoren.study.contacts.widget.ContactsPersonList;
import com.elnoren.study.contacts.widget.DeptItemView;
import com.elnoren.study.contacts.widget.FriendItemView;
import com.elnoren.study.contacts.widget.LetterBar;
import com.elnoren.study.contacts.widget.NotePopupHelper;
import com.elnoren.study.contacts.widget.UnitSortPopup;
import com.gartetor.R;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.ImageLoader2;
import com.gartetor.widget.PullToRefreshAndLoadExpandableListView;
import com.gartetor.widget.PullToRefreshExpandableListView;
import com.gartetor.widget.SwipeExpandableListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.social.bean.ContactsChangedEvent;
import app.util4.CommonUtils2;
import search.SearchListener;
import selection.ContactSelectionCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Fragment hosting the follow list; it is its own click, child-click and adapter action listener,
 * so the adapter's callbacks land in the methods below.
 */
@NBSInstrumented
public class AttentionMemberFragment extends BaseSearchFragment
        implements BackPressHandler,
        View.OnClickListener, ExpandableListView.OnChildClickListener, ContactsPersonAdapter.ActionListener {

    public ContactsPersonList personList;
    public LinearLayout countLayout;
    public TextView countText;
    public View bottomBar;
    public View lineView;
    public TextView moveText;
    public TextView deleteText;
    public View loadingView;
    public NoDataTipView noDataTip;
    public TextView titleView;
    public LoaderManager mLoaderManager;
    public View titleBar;
    public Button btnLeft;
    public Button btnRight2;
    public Button btnRight;
    public CheckBox selectAllBox;
    public View searchBar;
    /**
     * Created in onActivityCreated, so any call that touches it before then would hit null.
     */
    public FriendListAdapter adapter;
    public Activity activity;
    public SSImageLoader imageLoader;
    public DeptItemView deptHeader;
    /**
     * Set only after the first network load finishes, and it lets refreshPersonList tell "not
     * fetched yet" apart from "fetched and empty".
     */
    public boolean loaded = false;
    /**
     * Read from the "choiceModel" argument; when true, taps toggle checkboxes instead of opening
     * pages.
     */
    public boolean choiceMode = false;
    public int followType = 1;// 0:我是别人的关注,1:别人是我的关注
    /**
     * The same list object is handed to the adapter in onActivityCreated, so code that changes
     * selection mutates it in place (clear/addAll) rather than replacing it, keeping the adapter's
     * checkmarks in step.
     */
    public ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<>();
    /**
     * Replaced in onAttach by the "list_person" argument, which may be null, so every reader below
     * checks for null first.
     */
    public ArrayList<ContactPersonInfo> fixedList = new ArrayList<>();// 固定的成员，选人页面不可选择
    public PersonGroupDataManager dataManager;
    public List<FriendFlowerData> flowerList = new ArrayList<>();
    public AttentionManager attentionManager;
    /**
     * 0 keeps insertion-time order with paging, 1 groups by letter, 2 ranks by pv and 3 by read
     * duration; it also indexes SortOptionIds.sortOptionIdsWithLetter in updateTitle.
     */
    public int sortType = 0;
    /**
     * Created on the thread that constructs the fragment and used only to post the delayed
     * title-drawable reset in updateTitle.
     */
    public Handler handler = new Handler();
    public boolean showBottom = false;

    public static final int MODE_PICK_PERSON = 3;

    /**
     * Source for select-all in department-selection mode and part of the empty-list test in
     * refreshPersonList.
     */
    public List<ContactsDepartmentInfo> departments = new ArrayList<>();
    /**
     * Same list instance is given to the adapter in department-selection mode; toggleDept and
     * toggleSelectAll edit it in place.
     */
    public ArrayList<ContactsDepartmentInfo> selectedDepts = new ArrayList<>();

    public static int REQUEST_SHARE = 66;
    public static final int REQUEST_EDIT_MEMBER = 65042;
    public static final int REQUEST_REMOVE_MEMBER = 65043;// 从好友列表删除成员，带检查
    public static final int REQUEST_CREATE_GROUP = 65044;
    public static final int REQUEST_SEARCH_PICK = 65045;
    public static final int REQUEST_VALIDATE_FRIEND = 65046;
    public static final int REQUEST_SOCIAL_RESULT = 0xff01;

    public static final int REQUEST_CHAT_PICK = 5;

    public static final int REQUEST_GROUP_LEGACY_A = 998;
    public static final int REQUEST_BUILD_GROUP = 999;
    public static final int REQUEST_LEGACY_1000 = 1000;
    public static final int REQUEST_LEGACY_1001 = 1001;
    public static final int PAGE_MODE_4 = 4;
    public static final int PAGE_MODE_6 = 6;
    public static final int PAGE_MODE_8 = 8;
    public static final int REQUEST_LEGACY_1003 = 1003;
    public static final int REQUEST_RELOAD = 1004;
    public static final int REQUEST_ZONE = 996;
    public static int REQUEST_LEGACY_2046 = 2046;
    /**
     * Read from CommonConstants.KEY_PAGE_TYPE; it decides what a tap on a person opens and which
     * submit path is used.
     */
    public int pageType;
    public int sourceType;

    public boolean isAddMember = false;// 添加群成员
    /**
     * When set together with isAddMember, people already in this group cannot be ticked in
     * onPersonClicked.
     */
    public FriendGroup fixedGroup = null;// 已有的成员
    public int uiFlag = 0;
    public int defaultState = 0;

    public boolean searchActive = false; // 用于搜索界面进入

    /**
     * Stores the keyword under "kw" in the arguments; none of the other mode keys are set, so
     * onAttach reads their defaults.
     */
    public static AttentionMemberFragment newInstance(String kw) {
        AttentionMemberFragment fragment = new AttentionMemberFragment();
        Bundle bundle = new Bundle();
        bundle.putString("kw", kw);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 主页进入的更多收藏、更多笔记
     */
    public static AttentionMemberFragment newHomeInstance(boolean isFromHomeRes) {
        // Builds a fragment whose only argument is the favorite page type, so taps on a person
        // open that person's resources.
        AttentionMemberFragment fragment = new AttentionMemberFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(CommonConstants.KEY_PAGE_TYPE, CommonConstants.PAGE_TYPE_FAVORITE);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Hook called by refreshPersonList after each rebuild; empty here so subclasses can react to
     * the new list.
     */
    public void onPersonsLoaded(List<ContactPersonInfo> personsLoaded) {
    }

    /**
     * The special-focus count lives only in the header's department info, so 0 is returned until
     * setSpecialFocusCount has run once.
     */
    public final int getSpecialFocusCount() {
        ContactsDepartmentInfo info = this.deptHeader.getDepartmentInfo();
        if (info != null) {
            return info.getUsercount();
        }
        return 0;
    }

    /**
     * Replaces the header's department info with a fresh one holding only the name and count, and
     * makes the header visible.
     */
    public final void setSpecialFocusCount(int attentionCount) {
        ContactsDepartmentInfo info = new ContactsDepartmentInfo();
        info.setName(getString(R.string.pcenter_contents_SpecialFocus));
        info.setUsercount(attentionCount);
        deptHeader.setDepartmentInfo(info);
        deptHeader.setVisibility(View.VISIBLE);
    }

    // 切换置顶状态，同时更新特别关注人数
    public void toggleTop(ContactPersonInfo personInfo) {
        if (personInfo.getTopsign() == 0) {
            setSpecialFocusCount(getSpecialFocusCount() + 1);
            personInfo.setTopsign(1);
        } else {
            setSpecialFocusCount(getSpecialFocusCount() - 1);
            personInfo.setTopsign(0);
        }
        // Redraws the rows so the changed topsign shows at once without reloading data.
        personList.refreshAdapter();
    }


    /**
     * Rebuilds personData from the data manager's cached contacts for the current followType and
     * pushes it into the list.
     */
    public void refreshPersonList() {
        personData.clear();
        personData.addAll(dataManager.getNamedContacts(followType));
        // First call with nothing cached starts a network load and stops; loadPersons sets loaded
        // to true before it calls back here, so a second empty result falls through instead of
        // looping.
        if (personData.isEmpty() && !loaded) {
            loadPersons();
            return;
        }

        personList.setListPerson(personData);
        // Applies the current sort and footer state to the list that was just set.
        refreshList();
        if (this.pageType == CommonConstants.PAGE_TYPE_FAVORITE || pageType == CommonConstants.PAGE_TYPE_NOTE) {
            onListChanged();
        }
        onPersonsLoaded(this.personData);
        // The empty tip appears only when both people and departments are empty.
        if (this.personData.isEmpty() && this.departments.isEmpty()) {
            noDataTip.setVisibility(View.VISIBLE);
        } else {
            noDataTip.setVisibility(View.GONE);
        }
        loadingView.setVisibility(View.GONE);
        // Passing false draws the title in its closed, down-arrow state.
        updateTitle(false);
    }

    /**
     * Created in onAttach; holds the rows currently shown, either the full list or the keyword
     * matches from filterByKeyword.
     */
    public List<ContactPersonInfo> personData;

    /**
     * Fetches the next page with the false flag and, if the screen still exists, rebuilds the list
     * from the cache; wired to the list's load-next-page listener.
     */
    public void loadMore() {
        dataManager.refreshFriendsPage(
                new TaskCallback() {
                    @Override
                    public void onPostExecute(Object object) {
                        // The callback may arrive after the host activity is gone, and touching
                        // views then would fail, so it returns early.
                        if (ImageLoader2.isActivityDestroyed(activity) || getActivity() == null) {
                            return;
                        }
                        refreshPersonList();
                    }
                },
                false);
    }

    public void onListChanged() {
    }

    @Override
    public boolean hasPrevious() {
        // The fragment counts as having a previous screen only when it runs inside a search screen
        // that set searchListener.
        return searchListener != null;
    }


    /**
     * An empty keyword leaves personData as it is; otherwise the list is rebuilt from scratch so
     * earlier matches never linger.
     */
    public void filterByKeyword() {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        personData.clear();
        List<ContactPersonInfo> possibles = dataManager.getNamedContacts(followType);
        for (ContactPersonInfo person : possibles) {
            // Matching is a plain substring test, case-sensitive, over name, full and short
            // pinyin, phone and email, in that order.
            if (matchesPerson(person, keyword)) {
                personData.add(person);
            }
        }

        this.personList.setListPerson(personData);
        this.personList.refreshAdapter();
        if (this.personData.isEmpty()) {
            noDataTip.setVisibility(View.VISIBLE);
        } else {
            noDataTip.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true on the first field that matches, so later fields are not checked.
     */
    public boolean matchesPerson(ContactPersonInfo person, String kw) {
        if (matchesText(person.getName(), kw)) {
            return true;
        }
        if (matchesText(person.getFullpinyin(), kw)) {
            return true;
        }
        if (matchesText(person.getSimplepinyin(), kw)) {
            return true;
        }
        if (matchesText(person.getPhone(), kw)) {
            return true;
        }
        return matchesText(person.getEmail(), kw);
    }

    /**
     * Spaces are stripped from the field but not from the keyword. Example: name "Li Ming" becomes
     * "LiMing", so "LiM" matches but "Li M" does not; null or empty fields never match.
     */
    public final boolean matchesText(String text, String kw) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        text = text.replaceAll(" ", "");
        return text.contains(kw);
    }


    @Override
    public void onPersonInfoClick(ContactPersonInfo personInfo) {
    }

    @Override
    public void onPersonItemClick(ContactPersonInfo personInfo) {
    }

    @Override
    public void onOpenChatGroup() {
    }

    /**
     * Tapping a department row opens the group editor.
     */
    @Override
    public void onDeptClick(ContactsDepartmentInfo deptInfo) {
        openGroupEdit(deptInfo);
    }

    @Override
    public void onDeptSelect(DeptItemView previous) {

    }

    @Override
    public void onDeptItemClick(ContactsDepartmentInfo info) {

    }

    @Override
    public void onDeptDelete(ContactsDepartmentInfo info) {

    }

    @Override
    public void onDeptMoreClick(ContactsDepartmentInfo info) {

    }

    @Override
    public void onDeptArrowClick(ContactsDepartmentInfo info) {

    }

    /**
     * Forwards to the friend-validation screen, with the inverted follow flag described at
     * requestValidateFriend.
     */
    @Override
    public void onFollowClick(ContactPersonInfo personInfo, boolean add) {
        requestValidateFriend(personInfo, add);
    }

    @Override
    public void onQueryChanged(String query) {
        // The base class handles the query first; filtering runs only for a non-empty query, so
        // clearing the text leaves the last results on screen.
        super.onQueryChanged(query);
        if (!TextUtils.isEmpty(query)) {
            filterByKeyword();
            // Marks that the fragment is in search use; onActivityCreated checks this flag before
            // adding the search bar as a list header.
            this.searchActive = true;
        }
    }

    public void onKeywordSelected(String keyword) {
    }


    @Override
    public void onClick(View v) {
        // Instrumentation enter/exit calls bracket the handler; every branch falls through to the
        // exit call at the end.
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v == searchBar) {
            Intent intent = new Intent(activity, AttentionMemberSearchActivity.class);
            // The fragment's arguments are reused as the search screen's extras, with the
            // department entry dropped and the current selection count added as "selCount".
            Bundle bundle = getArguments();
            if (bundle == null) {
                bundle = new Bundle();
            }
            if (bundle.containsKey("ContactsDepartmentInfo")) {
                bundle.remove("ContactsDepartmentInfo");
            }
            bundle.putInt("selCount", this.selectedPersons == null ? 0 : this.selectedPersons.size());
            intent.putExtras(bundle);
            // The search screen's answer is handled under REQUEST_SEARCH_PICK in onActivityResult.
            startActivityForResult(intent, REQUEST_SEARCH_PICK);
        } else if (v == btnRight) {
            // The same right button submits in choice mode and opens the overflow menu otherwise.
            if (choiceMode) {
                submitSelection();
            } else {
                showMorePopup(btnRight);
            }
        } else if (v == btnLeft) {
            activity.onBackPressed();
        } else if (v == deptHeader) {
            // 特别关注头部不处理点击
        } else if (v == selectAllBox) {
            toggleSelectAll();
        } else if (v == this.btnRight2) {
            activity.onBackPressed();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Overflow menu for the right button; only menu id 2 does anything, opening the sort popup
     * under the title.
     */
    public final void showMorePopup(View parent) {
        NotePopupHelper helper = new NotePopupHelper();
        PopupWindow popupWindow = helper.createPopupWindow(activity);
        helper.setListener(new NotePopupHelper.OnMenuItemSelectedListener() {
            @Override
            public void onItemSelected(int buttonId) {
                if (buttonId == 2) {
                    openSortPopup(titleView);
                }
            }
        });
        popupWindow.showAsDropDown(parent);
        // Registered with PopupManager so it is tracked alongside the app's other popups.
        PopupManager.getInstance().addPopup(popupWindow);
    }


    /**
     * Sets the title text and its arrow; sortOpened chooses the up arrow while the sort popup is
     * showing.
     */
    public void updateTitle(final boolean sortOpened) {

        if (sortType == 0) {
            // Example: 5 loaded people with followType 1 show the title followed by "(5)"; with
            // followType 0 the count is the data manager's total, which can exceed the rows loaded
            // so far.
            int count = personData.size();
            if (followType == 0) {
                count = dataManager.getTotalCount();
            }
            if (count <= 0) {
                titleView.setText(getTitleText());
            } else {
                titleView.setText(getTitleText() + "(" + count + ")");
            }

            // In this ui mode the title is overwritten with a fixed label, and the separate count
            // line is shown only for a non-zero count.
            if (uiFlag == 11) {
                if (count == 0) {
                    countText.setVisibility(View.GONE);
                    titleView.setText("粉丝" + "(" + 0 + ")");

                } else {
                    countText.setVisibility(View.VISIBLE);
                    countText.setText("人员数量" + "(" + count + ")");
                    titleView.setText("粉丝" + "(" + count + ")");
                }
            }
            // The arrow is cleared 50 ms later on the main-thread handler, after the code that
            // follows has set the padding.
            handler.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 50);
            titleView.setCompoundDrawablePadding((int) DimensionUtils.dpToPx(activity, 0.0F));
        } else {
            // Non-default sorts show that option's label instead of the count.
            titleView.setText(SortOptionIds.sortOptionIdsWithLetter[sortType]);
            titleView.setCompoundDrawablePadding((int) DimensionUtils.dpToPx(activity, 2.0F));
            if (sortOpened) {
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up, 0);
            } else {
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
            }
        }
    }


    @Override
    public void onPersonMoreClick(ContactPersonInfo info) {
        // The row's "more" action opens the profile only on the favorite and note pages; elsewhere
        // it does nothing.
        if (pageType == CommonConstants.PAGE_TYPE_FAVORITE || pageType == CommonConstants.PAGE_TYPE_NOTE) {
            openUserProfile(info);
        }
    }

    @Override
    public void onPersonChecked(ContactPersonInfo info, boolean following) {
        // The following flag is not used; every check goes to the remove-friend confirmation flow.
        sendFollowRequest(info);
    }

    /**
     * Closes any open swipe, asks the data manager to confirm and remove, shows the spinner
     * meanwhile, and rebuilds the list from the cache when done.
     */
    public final void sendFollowRequest(final ContactPersonInfo personInfo) {
        personList.closeItem();
        dataManager.confirmRemoveFriend(activity, personInfo.getUid(), personInfo.getPuid(), new TaskCallback() {
            @Override
            public void onPreExecute() {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(Object result) {
                // Skips the view work if the activity was destroyed while the request ran.
                if (ImageLoader2.isActivityDestroyed(activity)) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                refreshPersonList();
            }
        });
    }

    public void unfollowPerson(ContactPersonInfo info) {
        personList.closeItem();
        // The false flag is inverted in removeFriendRequest, so the validation screen gets true.
        removeFriendRequest(info.getUid(), false);
    }

    public final void removeFriendRequest(String personId, boolean toRemove) {
        // The screen's result comes back under REQUEST_REMOVE_MEMBER and causes a list rebuild.
        ValidateFriendActivity.startByUid(activity, AttentionMemberFragment.REQUEST_REMOVE_MEMBER, personId, !toRemove);
    }

    public void requestValidateFriend(ContactPersonInfo info, boolean follow) {
        personList.closeItem();
        // The follow flag is passed inverted; the result returns under REQUEST_VALIDATE_FRIEND.
        ValidateFriendActivity.startByUid(activity, AttentionMemberFragment.REQUEST_VALIDATE_FRIEND, info.getUid(), !follow);
    }


    /**
     * Always hands the selection back and finishes, and returns true so the host does no further
     * back handling of its own.
     */
    @Override
    public boolean onBackPressed() {
        Intent intent = new Intent();
        // Chat-sourced pickers receive the selection through the shared cache instead of the
        // Intent; other callers get trimmed copies under "selectedItems".
        if (sourceType == CommonConstants.SOURCE_TYPE_CHAT) {
            ContactSelectionCache.cache(selectedPersons);
        } else {
            intent.putParcelableArrayListExtra("selectedItems", copySelectedPersons());
        }
        // Result code 11 carries the selection without confirming it; onActivityResult reads that
        // same code for REQUEST_SEARCH_PICK as "selection changed, keep picking".
        activity.setResult(11, intent);
        if (!ImageLoader2.isActivityDestroyed(activity)) {
            activity.finish();
        }
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Department children are consumed with no action, and the click is reported as handled in
        // every case.
        Object object = personList.getExpandableListAdapter().getChild(groupPosition, childPosition);
        personList.closeItem();
        if (object instanceof ContactsDepartmentInfo) {
            return true;
        }
        ContactPersonInfo personTemp = (ContactPersonInfo) object;
        // Members listed in fixedList are matched by uid and cannot be toggled or opened from
        // here.
        if (fixedList != null && fixedList.size() > 0) {
            for (int i = 0; i < fixedList.size(); i++) {
                if (fixedList.get(i).getUid().equals(personTemp.getUid())) {
                    // 已经是群成员
                    return true;
                }
            }
        }
        onPersonClicked(personTemp, (FriendItemView) v);
        // The bottom bar is highlighted while anything is selected and dimmed when the selection
        // is empty.
        if (selectedPersons != null && selectedPersons.size() != 0) {
            updateBottomBar(true);
        } else {
            updateBottomBar(false);
        }

        return true;
    }

    /**
     * In choice mode this toggles the person; otherwise the page type decides what opens.
     */
    public final void onPersonClicked(ContactPersonInfo person, FriendItemView itemView) {
        if (choiceMode) {
            // When adding to an existing group, people already in fixedGroup's users are skipped
            // by uid before the checkbox is touched.
            if (isAddMember) {
                if (fixedGroup != null && fixedGroup.getUsers() != null) {
                    List<FriendId> users = fixedGroup.getUsers();
                    boolean exists = false;
                    for (FriendId user : users) {
                        if (person.getUid().equals(user.getUid())) {
                            exists = true;
                            break;
                        }
                    }
                    if (exists) { // 如果是群成员，不添加
                        return;
                    }
                }
            }
            // The checkbox state on the row decides the direction; removal finds the entry by uid,
            // so a different but equal-uid object is still removed.
            boolean currentChecked = itemView.checkBox.isChecked();
            if (currentChecked) {
                itemView.checkBox.setChecked(false);
                itemView.checkBox.setButtonDrawable(R.drawable.state_unchecked);
                for (int i = 0; i < selectedPersons.size(); i++) {
                    ContactPersonInfo itemTemp = selectedPersons.get(i);
                    if (person.getUid().equals(itemTemp.getUid())) {
                        selectedPersons.remove(i);
                        break;
                    }
                }
            } else {
                itemView.checkBox.setChecked(true);
                itemView.checkBox.setButtonDrawable(R.drawable.group_member_checked);
                selectedPersons.add(person);
            }
            // Keeps the submit button or the search listener's count in step with the new
            // selection size.
            updateSubmitButton();
        } else if (pageType == CommonConstants.PAGE_TYPE_FAVORITE) {
            // The rights string is parsed as a decimal int, so a non-numeric value throws
            // NumberFormatException; empty counts as 0.
            int rights = 0;
            if (!TextUtils.isEmpty(person.getRights())) {
                rights = Integer.parseInt(person.getRights());
            }
            // Example: rights "12" gives 12 & 8 = 8, so only the toast is shown; rights "4" gives
            // 0 and the person's resources open.
            if ((rights & 8) == 0) {
                Bundle bundle = new Bundle();
                bundle.putString("uid", person.getUid());
                bundle.putString("name", person.getName());
                CallBackHub.getSubscribeCallBack().openResource(activity, bundle);
            } else {
                CxToast.makeText(getActivity(), "该好友收藏不公开哦，请查看其他好友的收藏吧").show();
            }
        } else {
            if (pageType == CommonConstants.PAGE_TYPE_NOTE) {
                // 打开别人的笔记
                Bundle data = new Bundle();
                data.putString("title", person.getShowName() + "的笔记");
                data.putString("fpuid", person.getPuid());
                CallBackHub.getNoteCallBack().openEditor(activity, data);

            } else if (pageType == CommonConstants.PAGE_TYPE_OPEN_CHAT) {
                // The current arguments plus the chosen person are handed to the chat screen, then
                // this screen finishes with RESULT_OK.
                Bundle arguments = getArguments();
                if (arguments == null) {
                    arguments = new Bundle();
                }
                arguments.putParcelable("personInfo", person);
                CallBackHub.getChatCallBack().openChatting(getContext(), arguments);
                getActivity().setResult(Activity.RESULT_OK, new Intent());
                getActivity().finish();
            } else if (pageType == CommonConstants.PAGE_TYPE_PROFILE) {
                forwardPerson(person);
            } else {
                openUserProfile(person);
            }
        }
    }

    /**
     * Without arguments there is nothing to forward with, so it returns; otherwise the contact
     * card flow reports back under REQUEST_CHAT_PICK.
     */
    public final void forwardPerson(final ContactPersonInfo uInfo) {

        final Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        CallBackHub.getForwardCallBack().openContactCard(getActivity(), this, uInfo, bundle,
                REQUEST_CHAT_PICK);

    }

    /**
     * Opens the person's profile for a result under REQUEST_SHARE, which onActivityResult accepts
     * and ignores.
     */
    public final void openUserProfile(ContactPersonInfo person) {
        CallBackHub.getUserProfileCallBack().openChatForResult(activity, this, person.getUid(), null, REQUEST_SHARE);
    }


    /**
     * The new sort type must be stored before refreshList, because the sort, the row descriptions
     * and the footer all read the field.
     */
    public final void applySort(int sortOption) {
        sortType = sortOption;
        refreshList();
    }

    /**
     * Sorts the list the view already holds, then sets header visibility and the paging footer.
     */
    public void refreshList() {
        List<ContactPersonInfo> listPerson = personList.getList_person();
        if (listPerson != null) {
            sortPersons(listPerson);
        }
        if (listPerson != null && !listPerson.isEmpty()) {
            deptHeader.setVisibility(View.VISIBLE);
        } else {
            deptHeader.setVisibility(View.GONE);
        }
        // Any sort other than the default turns paging off, since ranking a partly loaded list
        // would not hold once more pages arrived.
        if (sortType != 0) {
            personList.setHasMoreData(false);
            personList.hideFooterTip();
        } else {
            // The followed list is loaded whole, so only the follower list asks the data manager
            // whether more pages exist.
            if (followType == 1) {
                personList.setHasMoreData(false);
            } else {
                personList.setHasMoreData(dataManager.hasMorePages());
            }
            personList.updateFooterTip(true, null);
        }
    }

    /**
     * Letter grouping leaves ordering to the list view; the other sorts order the list in place
     * and then give it back to the view.
     */
    public void sortPersons(List<ContactPersonInfo> persons) {

        if (sortType == 1) {// 排序，显示组
            personList.setGroupByLetter(true);
            if (persons != null) {
                fillDescriptions(persons);

                personList.setListPerson(persons);
            }
        } else {
            if (persons == null) {
                return;
            }
            personList.setGroupByLetter(false);
            Comparator<ContactPersonInfo> comparator = new Comparator<ContactPersonInfo>() {
                @Override
                public int compare(ContactPersonInfo lhs,
                                   ContactPersonInfo rhs) {
                    // Default order is newest insertTime first. Example: times 100, 300 and 200
                    // end up as 300, 200, 100.
                    if (sortType == 0) {
                        // 关联时间倒序
                        if (lhs.getInsertTime() == rhs.getInsertTime()) {
                            return 0;
                        }
                        return Long.compare(rhs.getInsertTime(), lhs.getInsertTime());
                    }
                    UserFlowerData leftFlowerData = lhs.getUserFlowerData();
                    UserFlowerData rightFlowerData = rhs.getUserFlowerData();
                    // People without flower data sort after those with it, and two such people
                    // compare equal, so their order is kept.
                    if (leftFlowerData == null) {
                        if (rightFlowerData == null) {
                            return 0;
                        }
                        return 1;
                    }
                    if (rightFlowerData == null) {
                        return -1;
                    }
                    if (sortType == 2) {
                        // Higher pv or longer read duration comes first; ties keep their order
                        // because Collections.sort is stable.
                        return Integer.compare(rightFlowerData.getPv(), leftFlowerData.getPv());
                    } else if (sortType == 3) {
                        return Integer.compare(rightFlowerData.getReadDuration(), leftFlowerData.getReadDuration());
                    }
                    return 0;


                }
            };
            // Sets the JDK property that asks Arrays for its legacy merge sort before the sort
            // runs.
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            Collections.sort(persons, comparator);
            fillDescriptions(persons);
            personList.setListPerson(persons);
            // Header visibility here follows personData, while refreshList follows the view's
            // list; in the usual flow both are the same rows.
            if (personData.isEmpty()) {
                deptHeader.setVisibility(View.GONE);
            } else {
                deptHeader.setVisibility(View.VISIBLE);
            }


        }

    }

    /**
     * Rows are numbered from 1 in list order, so this must run after sorting for the ranks to be
     * right.
     */
    public final void fillDescriptions(List<ContactPersonInfo> persons) {
        for (int i = 0; i < persons.size(); i++) {
            ContactPersonInfo itemTemp = persons.get(i);
            fillShowDesc(i + 1, itemTemp);
        }
    }


    /**
     * Default and letter sorts clear the description; the ranking sorts fill in a rank plus a
     * metric.
     */
    public final void fillShowDesc(int row, ContactPersonInfo person) {
        if (sortType == 0 || sortType == 1) {// 未排序时不显示
            person.setShowDesc(null);
            return;
        }

        UserFlowerData flowerData = person.getUserFlowerData();
        {
            // Example: row 1 under sort 2 with pv 30 becomes "第1名，" plus the contacts label plus
            // "30"; missing flower data prints 0.
            String desc = String.format("第%d名，", row);
            if (sortType == 2) {
                desc = desc + getString(com.elnoren.study.contacts.R.string.message_contacts);
                desc = desc + (flowerData == null ? 0 : flowerData.getPv());
            } else if (sortType == 3) {
                desc = desc + "阅读时长：";
                desc = desc + (flowerData == null ? 0 : formatDuration(flowerData.getReadDuration()));
            }
            person.setShowDesc(desc);
        }
    }

    /**
     * Splits seconds by 60 into a quotient and a remainder. Example: 125 gives "2小时5分钟", 120 gives
     * "2小时", and 45 gives "45分钟".
     */
    public final String formatDuration(int readDuration) {
        int minute = readDuration / 60;
        int second = readDuration % 60;
        String text = "";
        if (minute > 0) {
            text = minute + "小时";
            if (second > 0) {
                text = text + second + "分钟";
            }
        } else {
            text = second + "分钟";
        }
        return text;
    }

    /**
     * Chat and pick-department pages submit nothing here; the others finish with RESULT_OK only
     * when their selection is non-empty.
     */
    public final void submitSelection() {
        if (pageType == CommonConstants.PAGE_TYPE_CHAT || pageType == CommonConstants.PAGE_TYPE_PICK_DEPT) {
            return;
        }
        if (pageType == CommonConstants.PAGE_TYPE_DEPT_SELECT) {
            if (!selectedDepts.isEmpty()) {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("selectedDeptItems", selectedDepts);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        } else {
            if (!selectedPersons.isEmpty()) {
                Intent intent = new Intent();
                if (sourceType == CommonConstants.SOURCE_TYPE_CHAT) {
                    // As in onBackPressed, chat sources read the selection from the shared cache
                    // rather than from the Intent.
                    ContactSelectionCache.cache(selectedPersons);
                } else {
                    intent.putParcelableArrayListExtra("selectedItems", copySelectedPersons());
                }

                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        }
    }

    /**
     * Each copy keeps only uid, puid, name and picture, which keeps the parcel in the result
     * Intent small.
     */
    public final ArrayList<ContactPersonInfo> copySelectedPersons() {
        ArrayList<ContactPersonInfo> copies = new ArrayList<>();
        for (ContactPersonInfo original : selectedPersons) {
            ContactPersonInfo copy = new ContactPersonInfo();
            copy.setUid(original.getUid());
            copy.setPuid(original.getPuid());
            copy.setName(original.getName());
            copy.setPic(original.getPic());
            copies.add(copy);
        }
        return copies;
    }


    /**
     * Copies the department's id, name, count and creator id into a FriendGroup for the editor;
     * the result comes back under REQUEST_BUILD_GROUP, which onActivityResult does not handle.
     */
    public final void openGroupEdit(ContactsDepartmentInfo departmentInfo) {
        personList.closeItem();
        Intent sintent = new Intent(activity, ModifyPersonGroupActivity.class);
        FriendGroup friendGroup = new FriendGroup();
        // The creator id is turned into a String by concatenating it with an empty string.
        friendGroup.setUid(departmentInfo.getCreatorid() + "");
        friendGroup.setId(departmentInfo.getId());
        friendGroup.setName(departmentInfo.getName());
        friendGroup.setCnt(departmentInfo.getUsercount());
        sintent.putExtra("friendGroup", friendGroup);
        startActivityForResult(sintent, REQUEST_BUILD_GROUP);
    }


    /**
     * Departments are matched by id when they are removed; the done button text follows the new
     * count.
     */
    public final void toggleDept(ContactsDepartmentInfo dept, DeptItemView deptView) {
        if (deptView.checkBox.isChecked()) {
            deptView.checkBox.setChecked(false);
            for (int j = 0; j < selectedDepts.size(); j++) {
                ContactsDepartmentInfo itemTemp = selectedDepts.get(j);
                if (dept.getId().equals(itemTemp.getId())) {
                    selectedDepts.remove(j);
                    break;
                }
            }
        } else {
            deptView.checkBox.setChecked(true);
            selectedDepts.add(dept);
        }

        updateDoneButton();
    }


    /**
     * With a search listener it filters the cache instead of fetching, and with no network it only
     * stops the pull-to-refresh spinner and shows a toast.
     */
    public void loadPersons() {
        if (this.searchListener != null) {
            filterByKeyword();
        } else {

            if (!CommonUtils2.isNetworkAvailable(activity)) {
                personList.onRefreshComplete();
                CxToast.makeText(activity, "亲，请检查你的网络连接…").show();
            } else {
                TaskCallback callback = new TaskCallback() {
                    @Override
                    public void onPreExecute() {
                        loadingView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onPostExecute(Object result) {
                        if (ImageLoader2.isActivityDestroyed(activity) || getActivity() == null) {
                            return;
                        }
                        // Set before refreshPersonList so an empty result does not start another
                        // load.
                        loaded = true;
                        personList.onRefreshComplete();
                        refreshPersonList();

                        // For the follower list, stack-from-bottom is toggled to true if needed
                        // and then always set back to false.
                        if (followType != 1) {
                            if (!personList.isStackFromBottom()) {
                                personList.setStackFromBottom(true);
                            }
                            personList.setStackFromBottom(false);
                        }
                    }
                };
                // The followed list is fetched in one call, and the follower list restarts paging
                // with the true flag, unlike loadMore's false.
                if (this.followType == 1) {
                    dataManager.loadMyAttention(callback);
                } else {
                    dataManager.refreshFriendsPage(callback, true);
                }
            }

        }
    }

    /**
     * Runs after the CheckBox has already flipped its own state, so an unchecked box means "select
     * everything"; the box is then left unchecked with the cancel-all label, and the checked box
     * shows the select-all label.
     */
    public final void toggleSelectAll() {
        if (pageType == CommonConstants.PAGE_TYPE_DEPT_SELECT) {
            if (!selectAllBox.isChecked()) {
                selectedDepts.clear();
                selectedDepts.addAll(departments);
                setSelectAllState(false);
            } else {

                selectedDepts.clear();
                setSelectAllState(true);
            }
            updateDoneButton();
            adapter.notifyDataSetChanged();
        } else {
            if (!selectAllBox.isChecked()) {
                selectedPersons.clear();
                // Select-all in person mode skips anyone in fixedList by uid, so fixed members
                // never enter the selection.
                if (fixedList != null) {
                    for (int i = 0; i < personData.size(); i++) {
                        ContactPersonInfo persanTemp = personData.get(i);
                        boolean contains = false;
                        for (ContactPersonInfo item : fixedList) {
                            if (persanTemp.getUid().equals(item.getUid())) {
                                contains = true;
                                break;
                            }
                        }
                        if (!contains) {
                            selectedPersons.add(persanTemp);
                        }
                    }
                } else {
                    selectedPersons.addAll(personData);
                }
                setSelectAllState(false);
                updateBottomBar(true);

            } else {
                selectedPersons.clear();
                updateBottomBar(false);
                setSelectAllState(true);

            }
            // The adapter reads the shared selection lists, so notifying it redraws every
            // checkbox.
            updateSubmitButton();
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * True gives a blue bar with white text and divider; false gives a gray bar with blue text.
     */
    public final void updateBottomBar(boolean isSelectPerson) {
        if (isSelectPerson) {
            bottomBar.setBackgroundColor(getResources().getColor(com.elnoren.study.contacts.R.color.bg_blue));
            moveText.setTextColor(getResources().getColor(com.elnoren.study.contacts.R.color.white));
            deleteText.setTextColor(getResources().getColor(com.elnoren.study.contacts.R.color.white));
            lineView.setBackgroundColor(getResources().getColor(com.elnoren.study.contacts.R.color.white));
        } else {
            bottomBar.setBackgroundColor(getResources().getColor(R.color.gray_style));
            moveText.setTextColor(getResources().getColor(com.elnoren.study.contacts.R.color.bg_blue));
            deleteText.setTextColor(getResources().getColor(com.elnoren.study.contacts.R.color.bg_blue));
            lineView.setBackgroundColor(getResources().getColor(R.color.user_line));
        }
    }

    /**
     * Checked pairs with the select-all label and unchecked with cancel-all; toggleSelectAll
     * depends on this pairing.
     */
    public final void setSelectAllState(boolean isSelectAll) {
        if (isSelectAll) {
            selectAllBox.setChecked(true);
            selectAllBox.setText(getString(R.string.selectAll));
        } else {
            selectAllBox.setChecked(false);
            selectAllBox.setText(getString(R.string.grouplist_CancelAll));

        }
    }

    /**
     * Does nothing outside choice mode; the loop counts the same number as selectedPersons.size().
     */
    public final void updateSubmitButton() {
        if (selectedPersons == null || !choiceMode) {
            return;
        }
        int count = 0;
        for (@SuppressWarnings("unused")
                ContactPersonInfo item : selectedPersons) {
            count++;
        }
        // Inside a search screen only the listener or button is updated; the follower list also
        // makes the button visible, and the followed list outside search is left unchanged.
        if (searchListener != null) {
            if (btnRight != null) {
                updateSubmitView(selectedPersons, count, btnRight);
            }
        } else if (followType == 0) {
            btnRight.setVisibility(View.VISIBLE);
            updateSubmitView(selectedPersons, count, btnRight);
        }

    }

    /**
     * A search screen gets the count through its listener and the button is left alone; otherwise
     * the shared helper redraws the button for num.
     */
    public final void updateSubmitView(ArrayList<ContactPersonInfo> selectedItems, int num, Button submitButton) {
        SearchListener listener = searchListener;
        if (listener != null) {
            listener.onSelectedCountChanged(num);
        } else {
            SubmitButtonUtils.updateSubmitButton(getActivity(), submitButton, num);
        }
    }

    /**
     * Zero selected departments leaves the button unclickable and gray. Example: 2 selected gives
     * the done label plus "(2)", clickable and blue.
     */
    public final void updateDoneButton() {
        int count = selectedDepts.size();
        if (count == 0) {
            btnRight.setText(getString(R.string.comment_done));
            btnRight.setClickable(false);
            btnRight.setTextColor(getResources().getColor(com.elnoren.study.contacts.R.color.normal_gray));
        } else {
            String text = getString(R.string.comment_done) + "(" + count + ")";
            btnRight.setText(text);
            btnRight.setClickable(true);
            btnRight.setTextColor(getResources().getColor(com.elnoren.study.contacts.R.color.normal_blue));
        }
    }

    /**
     * Picking an option resorts and redraws the title closed; dismissing resets the arrow to down
     * for non-default sorts and clears it for the default.
     */
    public final void openSortPopup(View property) {
        UnitSortPopup menu = new UnitSortPopup(sortType);
        menu.setListener(new UnitSortPopup.UnitSelectListener() {
            @Override
            public void onUnitSelected(int sort) {
                applySort(sort);
                updateTitle(false);
            }
        });

        PopupWindow popupWindow = menu.createSortPopup(activity);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (sortType != 0) {
                    titleView
                            .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
                } else {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
        });

        // On API 24 and newer the popup is placed at the anchor's window position plus its height
        // plus 1 dp; older versions drop it below the anchor with a 1 dp offset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int[] location = new int[2];
            property.getLocationInWindow(location);
            popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0,
                    (int) (location[1] + property.getHeight() + DimensionUtils.dpToPx(activity, 1.0F)));
        } else {
            popupWindow.showAsDropDown(property, 0, (int) DimensionUtils.dpToPx(activity, 1.0F));
        }
        // Draws the up arrow while the popup is open; the dismiss listener replaces it afterwards.
        updateTitle(true);
        PopupManager.getInstance().addPopup(popupWindow);
    }


    public final String getTitleText() {
        // getString needs an attached fragment, so an empty title is returned once the activity is
        // gone.
        if (ImageLoader2.isActivityDestroyed(activity) || getActivity() == null) {
            return "";
        }
        if (followType == 1) {
            return getString(com.elnoren.study.contacts.R.string.pcenter_message_my_attention);
        }
        return getString(com.elnoren.study.contacts.R.string.pcenter_message_attention_my);
    }


    /**
     * EventBus delivery happens only between onResume's register and onPause's unregister, so
     * changes made while paused are not picked up by this handler.
     */
    @Subscribe
    public void updateList(ContactsChangedEvent event) {
        reloadData();
    }

    /**
     * Refreshes from the data manager's cache rather than fetching, but still checks the network
     * first; in search mode it filters instead.
     */
    public void reloadData() {

        if (this.searchListener != null) {
            filterByKeyword();
        } else {
            if (!CommonUtils2.isNetworkAvailable(activity)) {
                personList.onRefreshComplete();
                CxToast.makeText(activity, "亲，请检查你的网络连接…").show();
            } else {
                refreshPersonList();
            }
        }
    }

    /**
     * Empty-tip text depends on the list: a prompt to follow others for followType 1, otherwise a
     * note that nobody follows the user yet.
     */
    public void updateEmptyTip() {
        if (this.followType == 1) {
            noDataTip.setTipText("快去关注别人吧");
        } else {
            noDataTip.setTipText("暂时还没有人关注您");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // Detaches the follow-status manager that onAttach created, before the base teardown.
        attentionManager.onDetach();
        super.onDestroy();
    }

    public NBSTraceUnit _nbs_trace;

    /**
     * Reads all mode arguments here, so initViews and onActivityCreated, which run later, already
     * see the final values.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        mLoaderManager = getLoaderManager();
        dataManager = PersonGroupDataManager.getInstance(activity);
        personData = new ArrayList<>();
        imageLoader = SSImageLoader.getInstance();
        attentionManager = new AttentionManager(activity);

        Bundle bundle = getArguments();
        if (bundle != null) {
            choiceMode = bundle.getBoolean("choiceModel", false);
            showBottom = bundle.getBoolean("isShowBottom", false);
            // A passed-in selection replaces the default list, and anything in
            // ContactSelectionCache is appended after it.
            ArrayList<ContactPersonInfo> temp = bundle.getParcelableArrayList("selectedItems");
            if (temp != null) {
                selectedPersons = temp;
            }
            ArrayList<ContactPersonInfo> cached = ContactSelectionCache.getCached();
            if (cached != null) {
                selectedPersons.addAll(cached);
            }

            pageType = bundle.getInt(CommonConstants.KEY_PAGE_TYPE);
            sourceType = bundle.getInt(CommonConstants.KEY_SOURCE_TYPE);
            // When no selection was passed, the live list is written back into the arguments so
            // the search screen receives it.
            if (choiceMode && temp == null) {
                bundle.putParcelableArrayList("selectedItems", selectedPersons);
            }
            // A missing "isfollower" key reads as 0, so with any arguments present the field's
            // default of 1 is overwritten.
            followType = bundle.getInt("isfollower");
            isAddMember = bundle.getBoolean("isAddMember", false);
            uiFlag = bundle.getInt("ui_flag");
            defaultState = bundle.getInt("default_state");
            // May set fixedList to null when the key is absent, which is why readers check for
            // null.
            fixedList = bundle.getParcelableArrayList("list_person");
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code either reloads from the network, rebuilds from the cache, or passes a
        // result on to this screen's caller.
        if (requestCode == REQUEST_RELOAD) {
            if (resultCode == Activity.RESULT_OK) {
                loadPersons();
            }
        } else if (requestCode == REQUEST_REMOVE_MEMBER) {// 移除好友完成
            if (resultCode == Activity.RESULT_OK) {
                refreshPersonList();
            }
        } else if (requestCode == REQUEST_CREATE_GROUP) {
            if (resultCode == Activity.RESULT_OK) {
                loadPersons();
            }
        } else if (requestCode == REQUEST_VALIDATE_FRIEND) {// 关注完成
            if (resultCode == Activity.RESULT_OK) {
                personList.refreshAdapter();
                refreshPersonList();
            }
        } else if (requestCode == REQUEST_SHARE) {
        } else if (requestCode == REQUEST_CHAT_PICK) {
            if (resultCode == Activity.RESULT_OK) {
                activity.setResult(Activity.RESULT_OK, new Intent());
                activity.finish();
            }
        } else if (requestCode == REQUEST_SEARCH_PICK) {
            // Code 11 from the search screen carries an updated selection, copied into the shared
            // list in place so the adapter keeps its reference; RESULT_OK means a final pick,
            // which is returned to this screen's caller.
            if (resultCode == 11 && data != null) {
                ArrayList<ContactPersonInfo> temp = data.getParcelableArrayListExtra("selectedItems");
                if (temp != null) {
                    selectedPersons.clear();
                    selectedPersons.addAll(temp);
                    personList.refreshAdapter();
                    updateSubmitButton();
                }
            } else if (resultCode == Activity.RESULT_OK) {
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
        } else if (requestCode == REQUEST_SOCIAL_RESULT) {
            if (resultCode == Activity.RESULT_OK) {
                // Only successful results go to the forward handler; super still runs for every
                // request code afterwards.
                CallBackHub.getForwardCallBack().handleActivityResult(requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.study.contacts.ui.AttentionMemberFragment", container);
        // The search bar and department header are inflated without a parent, because they are
        // added into the list or used as headers later.
        View sview = inflater.inflate(R.layout.search_bar_normal, null);
        searchBar = sview;
        deptHeader = (DeptItemView) inflater.inflate(com.elnoren.study.contacts.R.layout.item_contacts_dept,
                null);

        View view = inflater.inflate(com.elnoren.study.contacts.R.layout.activity_myfriends, null);
        // initViews reads deptHeader and the argument fields, so it must follow the inflations
        // above and onAttach.
        initViews(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.study.contacts.ui.AttentionMemberFragment");
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // The adapter gets the follow type, default state, fixed members and shared selection
        // lists; department lists are given only in department-selection mode.
        adapter = new FriendListAdapter(getActivity(), followType, defaultState);
        adapter.setActionListener(this);
        adapter.setSelectable(choiceMode);
        adapter.setFixedList(fixedList);// 已有的成员
        adapter.setSelectedPersons(selectedPersons);
        adapter.setFrom(pageType);
        adapter.setShowPersonLabel(false);
        adapter.setUsedInFriend(true);
        adapter.setAttention(true);
        adapter.setFollowStatusManager(attentionManager);
        if (pageType == CommonConstants.PAGE_TYPE_DEPT_SELECT) {
            adapter.setOnlyChoicePerson(false);
            adapter.setSelectedDepts(selectedDepts);
        } else {
            adapter.setOnlyChoicePerson(true);
        }
        adapter.setShowDeptLabel(false);

        noDataTip.hideArrow();
        // Outside search, pull-to-refresh triggers a network load and one refresh starts at once;
        // inside search the title bar is hidden and a no-results tip is used.
        if (this.searchListener == null) {
            personList.setOnRefreshListener(new PullToRefreshExpandableListView.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    loadPersons();
                }
            });

            personList.triggerRefresh();

            updateEmptyTip();
        } else {
            noDataTip.setTipText("抱歉，没有找到相应结果");
            titleBar.setVisibility(View.GONE);
        }
        searchBar.setOnClickListener(this);

        // Outside choice mode the right button becomes a menu button, hidden on the follower list
        // and on the home and profile page types.
        if (!choiceMode) {
            btnRight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_menu_left, 0, 0, 0);
            if (followType != 0) {
                if (pageType == CommonConstants.PAGE_TYPE_DEPT_HOME
                        || pageType == CommonConstants.PAGE_TYPE_PROFILE) {
                    btnRight.setVisibility(View.GONE);
                }
            } else {
                btnRight.setVisibility(View.GONE);
            }
        }

        if (searchListener != null) {
            titleBar.setVisibility(View.GONE);
            countLayout.setVisibility(View.GONE);
        } else if (uiFlag == 11) {
            titleBar.setVisibility(View.GONE);
            countLayout.setVisibility(View.VISIBLE);
            btnRight.setVisibility(View.GONE);
        } else {
            countLayout.setVisibility(View.GONE);
            // The search bar header is added only to the followed list outside search, and before
            // setAdapter, the order older ListView versions required for headers.
            if (!searchActive && followType == 1) {
                personList.addHeaderView(searchBar);
            }
        }
        personList.setSwipeMode(SwipeExpandableListView.MODE_NONE);
        personList.setGroupByLetter(false);
        personList.setAdapter(adapter);
        personList.setOnChildClickListener(this);
        personList
                .setLoadNextPageListener(new PullToRefreshAndLoadExpandableListView.OnLoadNextPageListener() {

                    @Override
                    public void onLoadNextPage() {
                        loadMore();
                    }
                });
        // reloadData fills rows from any cache right away, and loadPersons then fetches from the
        // network.
        updateSubmitButton();
        reloadData();
        loadPersons();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    /**
     * Clearing the selection through the base class also runs a submit, which does nothing when
     * the selection is empty.
     */
    @Override
    public void clearSelection() {
        super.clearSelection();
        submitSelection();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
        // Unregisters after the base pause, matching the registration made in onResume.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.study.contacts.ui.AttentionMemberFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.study.contacts.ui.AttentionMemberFragment");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.study.contacts.ui.AttentionMemberFragment");
        super.onResume();
        EventBus.getDefault().register(this);
        // Guests always see the empty tip, whatever data is loaded.
        if (AccountManager.getInstance().isGuest()) {
            noDataTip.setVisibility(View.VISIBLE);
        }

        // Redraws rows on return so changes to the shared selection made elsewhere show up.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.study.contacts.ui.AttentionMemberFragment");
    }

    /**
     * Binds views and sets their start state from the argument fields, so it depends on onAttach
     * having run.
     */
    public void initViews(View view) {
        this.btnLeft = (Button) view.findViewById(com.elnoren.study.contacts.R.id.btnLeft);
        this.btnLeft.setVisibility(View.VISIBLE);
        this.btnLeft.setOnClickListener(this);

        selectAllBox = (CheckBox) view.findViewById(com.elnoren.study.contacts.R.id.btnAllSel);
        // In choice mode inside a BaseSearchActivity2 the activity's submit button is used as
        // btnRight, so this fragment's clicks and text updates apply to the host's button.
        if (this.choiceMode && getActivity() instanceof BaseSearchActivity2) {
            BaseSearchActivity2 requiredActivity = (BaseSearchActivity2) getActivity();
            this.btnRight = requiredActivity.getSubmitButton();
        } else {
            this.btnRight = (Button) view.findViewById(com.elnoren.study.contacts.R.id.btnRight);
        }
        this.btnRight.setVisibility(View.VISIBLE);
        this.btnRight.setOnClickListener(this);

        this.btnRight2 = (Button) view.findViewById(com.elnoren.study.contacts.R.id.btnRight2);
        this.btnRight2.setVisibility(View.GONE);
        this.btnRight2.setOnClickListener(this);

        this.titleView = (TextView) view.findViewById(com.elnoren.study.contacts.R.id.tvTitle);
        this.personList = (ContactsPersonList) view
                .findViewById(com.elnoren.study.contacts.R.id.lv_myfriends);
        LetterBar letterBar = (LetterBar) view.findViewById(com.elnoren.study.contacts.R.id.vg_letter_bar);

        personList.setLetterBar(letterBar);
        this.loadingView = view.findViewById(com.elnoren.study.contacts.R.id.pbWait);
        this.noDataTip = (NoDataTipView) view.findViewById(com.elnoren.study.contacts.R.id.vg_no_list_tip);
        titleView.setText(getTitleText());
        loadingView.setVisibility(View.GONE);

        titleBar = view.findViewById(com.elnoren.study.contacts.R.id.viewTitleBar);
        countLayout = (LinearLayout) view.findViewById(com.elnoren.study.contacts.R.id.ll_layout_count);
        countText = (TextView) view.findViewById(com.elnoren.study.contacts.R.id.tv_count_flag);
        countText.setVisibility(View.GONE);

        bottomBar = view.findViewById(com.elnoren.study.contacts.R.id.llbottom);
        bottomBar.setVisibility(View.GONE);
        lineView = view.findViewById(com.elnoren.study.contacts.R.id.viewline);
        moveText = (TextView) view.findViewById(com.elnoren.study.contacts.R.id.tvMove);
        if (isAddMember) {
            moveText.setText("添加");
        }
        bottomBar.setOnClickListener(this);
        deleteText = (TextView) view.findViewById(com.elnoren.study.contacts.R.id.tvDel);

        // The bottom bar is shown only when requested and the page type is 0, and in that case it
        // replaces the right button.
        if (showBottom && pageType == 0) {
            bottomBar.setVisibility(View.VISIBLE);
            btnRight.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(View.GONE);
        }

        if (this.choiceMode) {
            btnRight2.setVisibility(View.GONE);
            btnRight2.setText("完成");
        }
        if (isAddMember) {
            btnRight.setVisibility(View.VISIBLE);
        }
        deptHeader.updateButtons(false, false, false);

        deptHeader.setOnClickListener(this);

        // Select-all is offered only when picking from the followed list and starts in the
        // checked, select-all-label state.
        if (this.choiceMode && followType == 1) {
            this.selectAllBox.setVisibility(View.VISIBLE);
            this.selectAllBox.setOnClickListener(this);
            setSelectAllState(true);
        }

        titleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // Tapping the title opens the sort popup only after a non-default sort was chosen
                // through the overflow menu.
                if (sortType == 0) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                openSortPopup(v);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Starts the bottom bar highlighted if a selection came in through the arguments or the
        // cache.
        if (selectedPersons == null || selectedPersons.size() == 0) {
            updateBottomBar(false);
        } else {
            updateBottomBar(true);
        }
    }

}
