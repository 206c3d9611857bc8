/*
 * Shows one of two follow lists for the signed-in account, chosen by followType, in a
 * ContactsPersonList. Rows can be sorted, filtered by keyword, opened, followed or removed, and
 * picked in a choice mode. onAttach reads the arguments, creates the data managers and restores
 * the selection. onCreateView binds the views, and onActivityCreated configures the adapter before
 * calling refreshData and loadPersons. Every load ends in applyPersonList, which refills the
 * shared persons list, queries follow states, sorts through refreshListView and sortPersons, and
 * updates the title. The selection list is shared with the adapter and with ContactSelectionCache,
 * and EventBus contact-change events re-run refreshData while the fragment is started.
 */
package com.elnoren.study.contacts.ui;

import android.annotation.SuppressLint;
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
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

import app.callback2.CallBackHub;
import app.social.bean.ContactsChangedEvent;
import app.social.bean.GroupsChangedEvent;
import app.util4.CommonUtils2;
import selection.ContactSelectionCache;

import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.app.BaseSearchFragment;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.common.NoDataTipView;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.mobile.search.ui.BaseSearchActivity2;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.FriendGroup;
import com.elnoren.study.contacts.FriendId;
import com.elnoren.study.contacts.PersonGroup;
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
import com.gartetor.task.TaskCallback;
import com.gartetor.util.ImageLoader2;
import com.gartetor.widget.PullToRefreshExpandableListView;
import com.gartetor.widget.SwipeExpandableListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The fragment is its own listener for view clicks, expandable-list child clicks and adapter row
 * actions, so every user action enters through one of the overrides below.
 */
@NBSInstrumented
public class MyAttentionMember2OneFragment extends BaseSearchFragment implements BackPressHandler, View.OnClickListener,
        ExpandableListView.OnChildClickListener, ContactsPersonAdapter.ActionListener {
    /**
     * These request codes are matched by plain equality in onActivityResult. REQUEST_MOVE_PERSON
     * and REQUEST_CODE_1001 both equal 1001, so the result started by onPersonInfoClick is handled
     * by the REQUEST_CODE_1001 branch.
     */
    public final static int REQUEST_SCAN = 0XFF01;
    public final static int REQUEST_VALIDATE_FRIEND = 0xFE13;// 验证结果代码
    public static final int REQUEST_PERSON_PROFILE = 0x05;
    public static final int REQUEST_VALIDATE_FRIEND_ALT = 0xFE12;
    public static final int REQUEST_SEARCH_PERSON = 0XFE15;
    public static final int REQUEST_CODE_998 = 998;
    public static final int REQUEST_CODE_999 = 999;
    public static final int REQUEST_GROUP_MEMBER = 1000;
    public static final int REQUEST_MOVE_PERSON = 1001;
    public static final int REQUEST_CODE_4 = 4;
    public static final int REQUEST_CODE_6 = 6;
    public static final int REQUEST_CODE_8 = 8;
    public static final int REQUEST_CODE_1003 = 1003;
    public static final int REQUEST_CODE_996 = 996;
    public static final int REQUEST_CODE_3 = 3;
    /**
     * requestChat is a mutable static shared by every instance. openChat uses it as the request
     * code, and onActivityResult compares against it, so changing it affects both sides at once.
     */
    public static int requestChat = 66;
    public static int REQUEST_CODE_2046 = 2046;
    public static final int REQUEST_CODE_1001 = 1001;
    public static final int REQUEST_HOME_RESULT = 1004;
    /**
     * Created in onAttach and handed to the adapter as its follow-status manager. applyPersonList
     * uses it to query follow states, and onDestroy detaches it.
     */
    public AttentionManager personCache;
    public FragmentActivity activity;
    public LoaderManager loaderManager;
    /**
     * Stops applyPersonList from reloading without end: while it is false, an empty list triggers
     * reloadPersons. Each load callback sets it to true before calling applyPersonList again, so a
     * second empty result shows the empty tip instead.
     */
    public boolean dataLoaded = false;// 标识数据是否加载完成
    /**
     * Created when the fragment is constructed and bound to that thread's looper. updateTitle uses
     * it to post the delayed clearing of the title arrow.
     */
    public Handler handler = new Handler();
    public PersonGroupDataManager contactsManager;
    /**
     * 1：我关注的；
     * 0：关注我的；
     */
    public int followType = 1;

    /**
     * Created in onAttach and refilled in place by applyPersonList and filterPersons. The same
     * instance is passed to personList.setListPerson, so the view and this field share one list.
     */
    public List<ContactPersonInfo> persons;
    public ContactsPersonList personList;

    public Button leftButton;
    public Button rightButton;
    public Button rightButton2;
    public TextView titleText;
    public CheckBox selectAllBox;
    public FriendListAdapter2 adapter;
    public View waitView;
    public NoDataTipView noDataTip;
    public View searchBar;
    public View titleBar;
    public LinearLayout countLayout;
    public TextView countText;

    public View bottomBar;
    public TextView moveText;
    public TextView deleteText;
    public View dividerLine;

    /**
     * Read from the "choiceModel" argument. It decides whether rows are selectable, whether swipe
     * is disabled, and whether a click toggles selection or opens something.
     */
    public boolean choiceMode = false;
    /**
     * Read from the CommonConstants.KEY_FROM argument. handlePersonClick uses it to choose where a
     * row click leads and finishWithSelection uses it to decide whether to finish.
     */
    public int pageType;
    public int sourceType;
    public int checkAllFlag = 0;
    /**
     * The adapter receives this exact list in onActivityCreated. Later updates therefore use clear
     * and addAll instead of assigning a new list, which keeps the adapter's reference current.
     * onAttach may replace it before the adapter exists.
     */
    public ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<ContactPersonInfo>();
    /**
     * 设置固定样式的Person，在adapter里面根据这个来判断是否要加固定装饰样式
     */
    public ArrayList<ContactPersonInfo> excludedPersons = new ArrayList<ContactPersonInfo>();
    // 花朵数据列表
    public List<FriendFlowerData> flowerDataList = new ArrayList<FriendFlowerData>();
    // 排序类型：0：按加入时间排序；1：按字母排序；2：按专题订阅数；3：按浏览量；4：按笔记主题数；5：按订阅数量；6：按阅读时长
    public int sortType = 0;
    /**
     * Set from the "isShowBottom" argument. initViews shows the bottom action bar only when this
     * is true and pageType is 0.
     */
    public boolean showBottom = false;
    public boolean addMember = false;
    public FriendGroup friendGroup = null;
    /**
     * Set from the "ui_flag" argument. The value 11 hides the title bar and count layout in
     * onActivityCreated, and in updateTitle it drives the count text.
     */
    public int uiFlag = 0;

    /**
     * Set to true by the pull-to-refresh listener before reloadPersons. It is cleared right after
     * a load request is issued, not when the load finishes.
     */
    public boolean refreshing = false;
    /**
     * Set to true before the reload that follows a search result, so that reload's onPreExecute
     * keeps the wait view hidden instead of showing it.
     */
    public boolean needReload = false;
    /**
     * Taken from the "forbidSwripe" argument. When true it overrides every other swipe rule in
     * onActivityCreated with MODE_NONE.
     */
    public boolean forbidSwipe = false;
    public NBSTraceUnit traceUnit;

    /**
     * Stores the keyword in the arguments under "kw". No arguments key read by onAttach is set
     * here, so every setting keeps its default.
     */
    public static MyAttentionMember2OneFragment newInstanceWithKeyword(String kw) {
        MyAttentionMember2OneFragment f = new MyAttentionMember2OneFragment();
        Bundle b = new Bundle();
        b.putString("kw", kw);
        f.setArguments(b);
        return f;
    }

    /**
     * Sets only KEY_FROM to FROM_FAVORITES. onAttach then gives pageType that value, so a row
     * click opens the person's resources and the more action opens a chat.
     */
    public static MyAttentionMember2OneFragment newInstance(boolean isFromHomeRes) {
        MyAttentionMember2OneFragment f = new MyAttentionMember2OneFragment();
        Bundle b = new Bundle();
        b.putInt(CommonConstants.KEY_FROM, CommonConstants.FROM_FAVORITES);
        f.setArguments(b);
        return f;
    }

    @Subscribe
    public void onPersonGroupRefresh(GroupsChangedEvent event) {
    }

    /**
     * After the base class clears, finishWithSelection may close the host with RESULT_OK, unless
     * the page type or an empty selection makes it return early.
     */
    @Override
    public void clearSelection() {
        super.clearSelection();
        finishWithSelection();
    }

    /**
     * Fetches the list from the server. The completion callback first checks that the activity is
     * alive and the fragment is still attached, because the view fields may be gone otherwise. It
     * then marks the data as loaded, ends the pull-refresh animation and rebuilds the list.
     */
    public final void loadPersons() {
        TaskCallback callback = new TaskCallback() {
            @Override
            public void onPreExecute() {
                waitView.setVisibility(View.GONE);
            }

            @Override
            public void onPostExecute(Object result) {
                if (ImageLoader2.isActivityDestroyed(activity) || getActivity() == null) {
                    return;
                }
                dataLoaded = true;
                personList.onRefreshComplete();
                applyPersonList();
            }
        };
        contactsManager.loadMyAttentionFromServer(callback);
        // This runs right after the request call returns, not inside the callback.
        refreshing = false;
    }

    /**
     * request for finished load persons data
     */
    public void onPersonsLoaded() {
    }

    /**
     * Local search over already-loaded contacts: an empty inherited keyword leaves the list
     * untouched. Otherwise persons is rebuilt from the named contacts of the current followType
     * that matchPerson accepts, and the empty tip follows the result.
     */
    public void filterPersons() {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        persons.clear();
        for (ContactPersonInfo person : contactsManager.getNamedContacts(followType)) {
            if (matchPerson(person, keyword)) {
                persons.add(person);
            }
        }
        personList.setListPerson(persons);
        personList.refreshAdapter();

        if (persons.isEmpty()) {
            noDataTip.setVisibility(View.VISIBLE);
        } else {
            noDataTip.setVisibility(View.GONE);
        }
    }

    /**
     * Outside department-select mode it opens the group-member screen for REQUEST_GROUP_MEMBER. In
     * department-select mode it only toggles the row's checkbox.
     */
    public final void openDepartment(ContactsDepartmentInfo dept, DeptItemView itemView) {// openPersonGroup
        if (pageType != CommonConstants.FROM_DEPT_SELECT) {
            // The fragment's own arguments Bundle is reused, so the keys put below stay in this
            // fragment's arguments afterwards.
            Bundle bundle = getArguments();
            if (bundle == null) {
                bundle = new Bundle();
            }
            if (choiceMode) {
                bundle.putBoolean("isAddMember", true);// 设置添加成员标识
            }

            bundle.putParcelable("personGroup", contactsManager.findPersonGroupById(dept.getId()));
            bundle.putBoolean("isShowAll", false);
            bundle.putParcelableArrayList("list_person", excludedPersons);
            FragmentLauncher.startFragmentForResultFromFragment(this, PersonGroupMemberFragment.class, bundle, REQUEST_GROUP_MEMBER);
        } else {
            toggleDeptCheck(dept, itemView);
        }
    }

    /**
     * Returns silently when there are no arguments. The profile result arrives as
     * REQUEST_PERSON_PROFILE, and onActivityResult finishes the host with RESULT_OK when the
     * profile screen returns RESULT_OK.
     */
    public final void openPersonPage(final ContactPersonInfo person) {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        CallBackHub.getForwardCallBack().openContactCard(getActivity(), this, person, args, REQUEST_PERSON_PROFILE);
    }

    @Override
    public void onOpenChatGroup() {
    }

    @Override
    public void onDeptMoreClick(ContactsDepartmentInfo dept) {
    }

    /**
     * The follow flag is ignored: every follow toggle from a row goes to confirmRemoveFriend.
     */
    @Override
    public void onFollowClick(ContactPersonInfo person, boolean follow) {
        confirmRemoveFriend(person);
    }

    /**
     * Sends a one-element list under "list_person", the same key the bulk screens use for person
     * lists.
     */
    @Override
    public void onPersonInfoClick(ContactPersonInfo person) {
        personList.dismissSwipe();
        Intent intent = new Intent(getActivity(), MovePersonToPersonGroupActivity.class);
        ArrayList<ContactPersonInfo> selected = new ArrayList<ContactPersonInfo>();
        selected.add(person);
        intent.putParcelableArrayListExtra("list_person", selected);
        startActivityForResult(intent, REQUEST_MOVE_PERSON);
    }

    /**
     * A row's more action opens a chat only on the favorites and notes pages. On any other page it
     * does nothing.
     */
    @Override
    public void onPersonMoreClick(ContactPersonInfo person) {
        if (pageType == CommonConstants.FROM_FAVORITES || pageType == CommonConstants.FROM_NOTES) {
            openChat(person);
        }
    }

    /**
     * hasListener is inherited and marks the search-result mode, in which reloadPersons and
     * refreshData filter locally instead of going to the network.
     */
    @Override
    public boolean hasPrevious() {
        return hasListener;
    }

    /**
     * Network reload of the current list. In search mode it only filters. When offline it ends the
     * pull-refresh animation and shows a toast. Otherwise the load's callback mirrors loadPersons
     * and ends in applyPersonList.
     */
    public void reloadPersons() {
        if (hasListener) {
            filterPersons();
            return;
        }

        if (!CommonUtils2.isNetworkAvailable(activity)) {
            personList.onRefreshComplete();
            CxToast.makeText(activity, "亲，请检查你的网络连接…").show();
        } else {
            TaskCallback callback = new TaskCallback() {
                @Override
                public void onPreExecute() {
                    // needReload is true only on the reload that follows a search result, and then
                    // the wait view stays hidden.
                    if (needReload) {
                        waitView.setVisibility(View.GONE);
                    } else {
                        waitView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPostExecute(Object result) {
                    if (ImageLoader2.isActivityDestroyed(activity) || getActivity() == null) {
                        return;
                    }
                    dataLoaded = true;
                    personList.onRefreshComplete();
                    applyPersonList();
                }
            };

            // 异步刷新好友列表
            if (followType == 1) {
                if(refreshing) {
                    contactsManager.loadMyAttention(callback);
                }else {
                    contactsManager.loadMyAttention(callback);
                }
                refreshing = false;
            } else {
                contactsManager.refreshFriendsPage(callback, true);
            }
        }
    }

    @Override
    public void onPersonItemClick(ContactPersonInfo person) {

    }

    public void onPersonUpdated(ContactPersonInfo person) {
        personList.refreshAdapter();
    }

    /**
     * The base class handles the keyword first, and filterPersons then reads the inherited keyword
     * field.
     */
    @Override
    public void onSearch(String keyword) {
        super.onSearch(keyword);
        filterPersons();
    }

    /**
     * A CheckBox toggles before its click listener runs, and setSelectAllState keeps checked
     * paired with the select-all label. A click that leaves the box unchecked therefore means the
     * user asked to select everything. A click that leaves it checked means cancel all.
     */
    public final void onSelectAllClicked() {
        if (pageType == CommonConstants.FROM_DEPT_SELECT) {
            if (!selectAllBox.isChecked()) {
                setSelectAllState(false);
            } else {
                setSelectAllState(true);
            }
            setDoneButtonDisabled();
            adapter.notifyDataSetChanged();
        } else {
            // Select all: every row whose uid is not in excludedPersons is added. For example,
            // persons A, B and C with B excluded gives a selection of A and C, and the label turns
            // to cancel-all.
            if (!selectAllBox.isChecked()) {
                selectedPersons.clear();
                if (excludedPersons != null) {
                    for (int i = 0; i < persons.size(); i++) {
                        ContactPersonInfo temp = persons.get(i);
                        boolean found = false;
                        for (ContactPersonInfo excluded : excludedPersons) {
                            if (temp.getUid().equals(excluded.getUid())) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            selectedPersons.add(temp);
                        }
                    }
                } else {
                    selectedPersons.addAll(persons);
                }
                setSelectAllState(false);
                setBottomBarSelected(true);
            } else {
                selectedPersons.clear();
                setBottomBarSelected(false);
                setSelectAllState(true);
            }
            updateSelectedCount();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * sortType 1 groups by letter and keeps the given order. Other types sort the list in place
     * with the comparator and then write the rank texts. The same list instance is handed back to
     * personList.
     */
    public void sortPersons(List<ContactPersonInfo> persons) {
        if (sortType == 1) {//字母排序
            personList.setGroupByLetter(true);
            if (persons != null) {
                setPersonDescs(persons);
                personList.setListPerson(persons);
            }
        } else {
            if (persons == null) {
                return;
            }
            personList.setGroupByLetter(false);
            Comparator<ContactPersonInfo> comparator = new Comparator<ContactPersonInfo>() {
                @Override
                public int compare(ContactPersonInfo lhs, ContactPersonInfo rhs) {
                    // sortType 0 puts the newest insert time first, for example 2000 before 1000.
                    if (sortType == 0) {
                        if (lhs.getInsertTime() == rhs.getInsertTime()) {
                            return 0;
                        }
                        return Long.compare(rhs.getInsertTime(), lhs.getInsertTime());
                    } else {
                        // For metric sorts, rows without flower data go last, and two such rows
                        // compare equal.
                        UserFlowerData flower1 = lhs.getUserFlowerData();
                        UserFlowerData flower2 = rhs.getUserFlowerData();
                        if (flower1 == null) {
                            if (flower2 == null) {
                                return 0;
                            }
                            return 1;
                        }
                        if (flower2 == null) {
                            return -1;
                        }
                        // Each metric sorts in descending order. For example, page views of 30 and
                        // 10 put the 30 row first. The long difference is reduced to its sign so
                        // it cannot overflow an int. Any other sortType returns 0, and
                        // Collections.sort, being stable, keeps the existing order.
                        if (sortType == 2) {
                            long v = flower2.getMySpecialsSubCount() - flower1.getMySpecialsSubCount();
                            return v == 0 ? 0 : v > 0 ? 1 : -1;
                        } else if (sortType == 3) {// 按浏览量
                            return Integer.compare(flower2.getPv(), flower1.getPv());
                        } else if (sortType == 4) { // 按笔记主题数
                            return Integer.compare(flower2.getNote_topic_count(), flower1.getNote_topic_count());
                        } else if (sortType == 5) { // 按订阅数量
                            return Integer.compare(flower2.getSubCount(), flower1.getSubCount());
                        } else if (sortType == 6) { // 按阅读时长
                            return Integer.compare(flower2.getReadDuration(), flower1.getReadDuration());
                        }
                    }
                    return 0;
                }
            };
            // 使用旧版归并排序
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            Collections.sort(persons, comparator);
            setPersonDescs(persons);
            personList.setListPerson(persons);
        }
    }

    public final void buildSpecialFocusDept(int count) {
        ContactsDepartmentInfo d = new ContactsDepartmentInfo();
        d.setName(getString(R.string.pcenter_contents_SpecialFocus));
        d.setUsercount(count);
    }

    /**
     * Re-sorts whatever list personList currently holds and then sets its paging. Only the default
     * sort on the followType 0 list can report more pages, using contactsManager.hasMorePages;
     * every other combination turns paging off.
     */
    public void refreshListView() {
        List<ContactPersonInfo> currentPersons = personList.getList_person();
        if (currentPersons != null) {
            sortPersons(currentPersons);
        }
        if (sortType != 0) {
            personList.setHasMoreData(false);
            personList.hideFooterTip();
        } else {
            if (followType == 1) {
                personList.setHasMoreData(false);
            } else {
                personList.setHasMoreData(contactsManager.hasMorePages());// 是否有内容，决定加载状态的图标
            }
            personList.updateFooterTip(true, null);
        }
    }

    /**
     * The flag passed on is the inverse of attention, so a row that reports checked passes false.
     */
    public void requestValidateFriend(ContactPersonInfo person, boolean attention) {
        personList.dismissSwipe();
        ValidateFriendActivity.startByUid(activity, REQUEST_VALIDATE_FRIEND, person.getUid(), !attention);
    }

    /**
     * Same path as requestValidateFriend with attention false: startValidateFriend inverts false,
     * so the call ends with true.
     */
    public void removeFriend(ContactPersonInfo person) {
        personList.dismissSwipe();
        startValidateFriend(person.getUid(), false);
    }

    /**
     * Builds a two-item popup anchored at v and registers it with PopupManager. The item id 0
     * opens the batch-edit fragment. Any other id opens the sort menu, anchored on the title
     * instead of v.
     */
    public final void showMoreMenu(View v) {
        int[] items = new int[]{R.string.common_batch_edit, com.elnoren.study.contacts.R.string.pcenter_message_ranks};

        NotePopupHelper helper = new NotePopupHelper();
        helper.setItems(items);

        PopupWindow pw = helper.createPopupWindow(activity);
        helper.setListener(new NotePopupHelper.OnMenuItemSelectedListener() {
            @Override
            public void onItemSelected(int id) {
                if (id == 0) {
                    Bundle args = getArguments();
                    // These keys are written into this fragment's own arguments Bundle, which is
                    // then passed to the edit fragment.
                    args.putInt("Sort_Key", 9);
                    args.putInt("person_key", 8);
                    FragmentLauncher.startFragment(MyAttentionMember2OneFragment.this.getContext(), MyAttentionMemberEditFragment.class, args);
                } else {
                    showSortMenu(titleText);
                }
            }
        });

        pw.showAsDropDown(v);
        PopupManager.getInstance().addPopupWindow(pw);
    }

    /**
     * The sort popup starts on the current sortType. A choice re-sorts through setSortType and
     * shows the closed arrow. Dismissing the popup leaves a down arrow only for non-default sorts.
     */
    public final void showSortMenu(View v) {
        UnitSortPopup sortPopup = new UnitSortPopup(sortType);
        sortPopup.setListener(new UnitSortPopup.UnitSelectListener() {
            @Override
            public void onUnitSelected(int which) {
                setSortType(which);
                updateTitle(false);
            }
        });

        final PopupWindow pw = sortPopup.createSortPopup(activity);
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (sortType != 0) {
                    titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
                } else {
                    titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
        });
        // From Android N the popup is placed by absolute window position: x is 0 and y is the
        // anchor's top plus its height plus 1 dp. For example, an anchor at y 120 px and 48 px
        // tall gives 169 px plus one dp. Older versions use showAsDropDown with the same 1 dp
        // offset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int[] pos = new int[2];
            v.getLocationInWindow(pos);
            pw.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, (int) (pos[1] + v.getHeight() + DimensionUtils.dpToPx(activity, 1)));
        } else {
            pw.showAsDropDown(v, 0, (int) DimensionUtils.dpToPx(activity, 1));
        }
        // Shows the up arrow while the popup is open.
        updateTitle(true);
        PopupManager.getInstance().addPopupWindow(pw);
    }

    /**
     * The adapter gets the new style before refreshListView re-sorts, so the rows redraw in the
     * matching layout.
     */
    public final void setSortType(int type) {
        sortType = type;
        if (adapter != null) {
            adapter.setListStyle(sortType);
        }
        refreshListView();
    }

    /**
     * Returns without finishing on the browse, manage and department-select pages, or when nothing
     * is selected. Otherwise it finishes the host with RESULT_OK and an Intent that has no extras.
     */
    public final void finishWithSelection() {
        if (pageType == CommonConstants.FROM_BROWSE || pageType == CommonConstants.FROM_MANAGE || pageType == CommonConstants.FROM_DEPT_SELECT) {
            return;
        }
        if (selectedPersons.isEmpty()) {
            return;
        }
        Intent data = new Intent();
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    @Override
    public void onDeptSelect(DeptItemView selectItem) {
    }

    @Override
    public void onDeptItemClick(ContactsDepartmentInfo dept) {
    }

    @Override
    public void onDeptArrowClick(ContactsDepartmentInfo dept) {
    }

    @Override
    public void onDeptClick(ContactsDepartmentInfo dept) {
        openModifyGroup(dept);
    }

    @Override
    public void onDeptDelete(ContactsDepartmentInfo dept) {
    }

    /**
     * A checkbox change is routed into the validate-friend screen instead of changing the
     * selection.
     */
    @Override
    public void onPersonChecked(ContactPersonInfo person, boolean checked) {
        requestValidateFriend(person, checked);
    }

    /**
     * A RESULT_OK from the chat reloads the list in onActivityResult.
     */
    public final void openChat(ContactPersonInfo person) {
        CallBackHub.getUserProfileCallBack().openChatForResult(activity, this, person.getUid(), person.getPuid(), requestChat);
    }

    public void updateEmptyTip() {
        if (followType == 1) {
            noDataTip.setTipText("快去关注别人吧");
        } else {
            noDataTip.setTipText("快去发挥人格魅力让别人关注你吧");
        }
    }

    /**
     * Resets the submit button to its done label and makes it unclickable and gray. It is called
     * after every department toggle and department-mode select-all.
     */
    public final void setDoneButtonDisabled() {
        rightButton.setText(getString(R.string.comment_done));
        rightButton.setClickable(false);
        rightButton.setTextColor(getResources().getColor(com.elnoren.study.contacts.R.color.normal_gray));
    }

    /**
     * Does nothing outside choice mode. Otherwise the inherited updateSubmitButton updates
     * rightButton with the current count.
     */
    public final void updateSelectedCount() {
        if (this.selectedPersons == null || !choiceMode) {
            return;
        }
        int count = this.selectedPersons.size();
        updateSubmitButton(rightButton, count);
    }

    /**
     * Under the default sort the title shows the count in parentheses when positive, for example
     * "title(5)" for 5 contacts and just the title for 0. The arrow is cleared on the handler
     * after 50 ms. Other sorts show the option name from SortOptionIds, so sortType must be a
     * valid index there, plus an up or down arrow.
     */
    public void updateTitle(final boolean open) {
        if (sortType == 0) {
            int count = contactsManager.getFriendCount();
            if (count <= 0) {
                titleText.setText(getTitleText());
            } else {
                titleText.setText(getTitleText() + "(" + count + ")");
            }
            // With uiFlag 11, a count of zero hides the count text, and any other count writes it
            // out.
            if (uiFlag == 11) {
                if (count == 0) {
                    countText.setVisibility(View.GONE);
                } else {
                    countText.setText("人员数量(" + count + ")");
                }
            }
            handler.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 50);
            titleText.setCompoundDrawablePadding((int) DimensionUtils.dpToPx(activity, 0));
        } else {
            titleText.setText(SortOptionIds.sortOptionIdsWithLetter[sortType]);

            titleText.setCompoundDrawablePadding((int) DimensionUtils.dpToPx(activity, 2));
            if (open) {
                titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up, 0);
            } else {
                titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
            }
        }
    }

    /**
     * Tests name, full pinyin, simple pinyin, phone and email in that order, and stops at the
     * first field that contains the keyword.
     */
    public boolean matchPerson(ContactPersonInfo person, String keyword) {
        if (containsKeyword(person.getName(), keyword)) {
            return true;
        }
        if (containsKeyword(person.getFullpinyin(), keyword)) {
            return true;
        }
        if (containsKeyword(person.getSimplepinyin(), keyword)) {
            return true;
        }
        if (containsKeyword(person.getPhone(), keyword)) {
            return true;
        }
        if (containsKeyword(person.getEmail(), keyword)) {
            return true;
        }
        return false;
    }

    /**
     * Spaces are removed only from the source, and the match is case-sensitive. For example,
     * "Zhang San" matches "gS" because it becomes "ZhangSan", while a keyword containing a space
     * can never match. A null or empty source never matches.
     */
    public final boolean containsKeyword(String source, String keyword) {
        if (TextUtils.isEmpty(source)) {
            return false;
        }
        String stripped = source.toString().replaceAll(" ", "");
        if (stripped.contains(keyword)) {
            return true;
        }
        return false;
    }

    public void onKeywordChanged(String keyword) {
    }

    /**
     * Drops every person whose puid matches an entry in a copy of the grouped contacts. Each match
     * also removes that contact, so it can cancel only one person. The list is then shown with the
     * empty tip updated.
     */
    public final void removeDuplicatePersons() {
        List<ContactPersonInfo> contactPersons = PersonGroupDataManager.getGroupedContactsCopy();
        if (contactPersons == null || contactPersons.size() <= 0) {
            return;
        }
        if (persons == null || persons.size() <= 0) {
            return;
        }
        for (int i = 0; i < persons.size(); i++) {
            ContactPersonInfo person = persons.get(i);
            String puid = person.getPuid();
            for (int j = 0; j < contactPersons.size(); j++) {
                if (TextUtils.equals(puid, contactPersons.get(j).getPuid())) {
                    contactPersons.remove(j);
                    persons.remove(person);
                    // Stepping back keeps the element that shifted into slot i from being skipped.
                    // For example, with [A, B] and A matched, i becomes -1 and the loop next
                    // checks B at 0.
                    i--;
                    break;
                }
            }
        }
        personList.setListPerson(persons);
        personList.refreshAdapter();

        if (persons.isEmpty()) {
            noDataTip.setVisibility(View.VISIBLE);
        } else {
            noDataTip.setVisibility(View.GONE);
        }
    }

    /**
     * Search mode filters locally. When offline it stops the refresh and shows a toast. Otherwise
     * it rebuilds from already-loaded data, and updateTitle also covers the early-return path of
     * applyPersonList, which skips its own title update.
     */
    public void refreshData() {
        if (hasListener) {
            filterPersons();
            return;
        }
        if (!CommonUtils2.isNetworkAvailable(activity)) {
            personList.onRefreshComplete();
            CxToast.makeText(activity, "亲，请检查你的网络连接…").show();
        } else {
            applyPersonList();
            updateTitle(false);
        }
    }

    /**
     * Central rebuild used by every load callback. It copies the named contacts for followType
     * into persons, starts the follow-state query that refreshes the adapter when done, sorts and
     * shows the list, and updates the empty tip, wait view and title.
     */
    public void applyPersonList() {
        persons.clear();
        persons.addAll(contactsManager.getNamedContacts(followType));
        // An empty list before any load has finished triggers one network reload instead of
        // showing the empty tip.
        if (persons.isEmpty() && !dataLoaded) {
            reloadPersons();
            return;
        }
        personCache.queryPersonStates(persons, new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                adapter.notifyDataSetChanged();
            }
        });
        personList.setListPerson(persons);
        refreshListView();
        if (pageType == CommonConstants.FROM_FAVORITES || pageType == CommonConstants.FROM_NOTES) {
            onPersonsLoaded();
        }

        if (persons.isEmpty()) {
            noDataTip.setVisibility(View.VISIBLE);
        } else {
            noDataTip.setVisibility(View.GONE);
        }
        waitView.setVisibility(View.GONE);
        updateTitle(false);
    }

    /**
     * Runs before onCreateView, so everything initViews reads is set here.
     * ContactSelectionCache.init runs before the cache is read.
     */
    @Override
    public void onAttach(Activity attachedActivity) {
        super.onAttach(attachedActivity);
        activity = getActivity();
        loaderManager = getLoaderManager();
        contactsManager = PersonGroupDataManager.getInstance(attachedActivity);
        personCache = new AttentionManager(attachedActivity);
        persons = new ArrayList<ContactPersonInfo>();
        ContactSelectionCache.init();

        Bundle arguments = getArguments();
        if (arguments != null) {
            choiceMode = arguments.getBoolean("choiceModel");
            showBottom = arguments.getBoolean("isShowBottom", false);//是否展示底部操作栏
            // The argument list is removed once taken, so a later attach with the same arguments
            // does not apply it again. Cached persons are then appended without removing
            // duplicates, and the merged list is registered back with the cache.
            ArrayList<ContactPersonInfo> selected = arguments.getParcelableArrayList("selectedItems");
            if (selected != null) {
                arguments.remove("selectedItems");
                this.selectedPersons = selected;
            }
            ArrayList<ContactPersonInfo> selected1 = ContactSelectionCache.getSelectedPersons();
            if (selected1 != null) {
                this.selectedPersons.addAll(selected1);
            }
            ContactSelectionCache.setSelectedPersons(this.selectedPersons);

            pageType = arguments.getInt(CommonConstants.KEY_FROM, 0);
            sourceType = arguments.getInt(CommonConstants.KEY_SOURCE, 0);
            // With arguments present but no "isfollower" key, followType becomes 0. Without any
            // arguments it keeps its initial value of 1.
            followType = arguments.getInt("isfollower", 0);
            checkAllFlag = arguments.getInt("checkAll", 0);
            addMember = arguments.getBoolean("isAddMember", false);
            uiFlag = arguments.getInt("ui_flag", 0);

            // This can set excludedPersons to null, which is why later code checks it before use.
            excludedPersons = arguments.getParcelableArrayList("list_person");
            forbidSwipe = arguments.getBoolean("forbidSwripe", false);
        }
    }

    /**
     * Always consumes the back press and sets result code 11, the same code onActivityResult
     * treats specially for REQUEST_SEARCH_PERSON, before finishing unless the activity is already
     * destroyed.
     */
    @Override
    public boolean onBackPressed() {
        Intent data = new Intent();
        activity.setResult(11, data);
        if (ImageLoader2.isActivityDestroyed(activity)) {
            return true;
        }
        activity.finish();
        return true;
    }

    /**
     * A department only opens when both the child object and its view are department types.
     * Anything else is treated as a person. Rows in excludedPersons are consumed without any
     * action, and every path returns true.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        ExpandableListAdapter adapter = personList.getExpandableListAdapter();
        Object object = adapter.getChild(groupPosition, childPosition);
        personList.dismissSwipe();
        if (object instanceof ContactsDepartmentInfo && v instanceof DeptItemView) {
            openDepartment((ContactsDepartmentInfo) object, (DeptItemView) v);
            return true;
        } else {
            ContactPersonInfo person = (ContactPersonInfo) object;
            if (excludedPersons != null && excludedPersons.size() > 0) {
                for (int i = 0; i < excludedPersons.size(); i++) {
                    if (excludedPersons.get(i).getUid().equals(person.getUid())) {
                        return true;
                    }
                }
            }
            handlePersonClick(person, (FriendItemView) v);
            // The bottom bar turns blue while anything is selected and gray when the selection is
            // empty.
            if (selectedPersons == null || selectedPersons.size() == 0) {
                setBottomBarSelected(false);
            } else {
                setBottomBarSelected(true);
            }
            return true;
        }
    }

    /**
     * Swaps the colors of the bar, its two texts and its divider between a blue selected style and
     * a gray idle style.
     */
    public final void setBottomBarSelected(boolean isSelected) {
        if (isSelected) {
            bottomBar.setBackgroundColor(getResources().getColor(com.elnoren.study.contacts.R.color.bg_blue));
            moveText.setTextColor(getResources().getColor(com.elnoren.study.contacts.R.color.white));
            deleteText.setTextColor(getResources().getColor(com.elnoren.study.contacts.R.color.white));
            dividerLine.setBackgroundColor(getResources().getColor(com.elnoren.study.contacts.R.color.white));
        } else {
            bottomBar.setBackgroundColor(getResources().getColor(R.color.gray_style));
            moveText.setTextColor(getResources().getColor(com.elnoren.study.contacts.R.color.bg_blue));
            deleteText.setTextColor(getResources().getColor(com.elnoren.study.contacts.R.color.bg_blue));
            dividerLine.setBackgroundColor(getResources().getColor(R.color.user_line));
        }
    }

    /**
     * 切换部门选中状态
     */
    public final void toggleDeptCheck(ContactsDepartmentInfo dept, DeptItemView deptItemView) {
        // Flips only the row's checkbox and then resets the done button.
        if (deptItemView.checkBox.isChecked()) {
            deptItemView.checkBox.setChecked(false);
        } else {
            deptItemView.checkBox.setChecked(true);
        }
        setDoneButtonDisabled();
    }

    /**
     * In choice mode a click toggles selection. When adding members, a person already in
     * friendGroup is ignored. Outside choice mode pageType decides the target: resources, notes,
     * an @ mention in chat, the profile, or by default a chat.
     */
    public final void handlePersonClick(ContactPersonInfo person, FriendItemView view) {
        if (choiceMode) {
            if (addMember) {
                if (friendGroup != null && friendGroup.getUsers() != null) {
                    for (FriendId user : friendGroup.getUsers()) {
                        if (person.getUid().equals(user.getUid())) {
                            return;
                        }
                    }
                }
            }

            if (view.checkBox.isChecked()) {
                view.checkBox.setChecked(false);
                view.checkBox.setButtonDrawable(R.drawable.state_unchecked);
                // Unchecking removes the first selected entry with the same uid, so a copy equal
                // by uid is found even if it is a different object. Checking appends without
                // testing for duplicates.
                for (int i = 0; i < selectedPersons.size(); ++i) {
                    ContactPersonInfo contactPersonInfo = selectedPersons.get(i);
                    if (person.getUid().equals(contactPersonInfo.getUid())) {
                        selectedPersons.remove(i);
                        break;
                    }
                }
            } else {
                view.checkBox.setChecked(true);
                view.checkBox.setButtonDrawable(R.drawable.group_member_checked);
                selectedPersons.add(person);
            }

            updateSelectedCount();
        } else {
            if (pageType == CommonConstants.FROM_FAVORITES) {
                // rights is parsed as an int, with empty treated as 0. When the bit with value 8
                // is set, a toast is shown instead. For example, "12" gives 12 & 8 = 8 and the
                // toast, while "4" gives 0 and opens the resources.
                int rights = TextUtils.isEmpty(person.getRights()) ? 0 : Integer.parseInt(person.getRights());
                if ((rights & 8) != 0) {
                    CxToast.makeText(getActivity(), "该好友收藏不公开哦，请查看其他好友的收藏吧").show();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("uid", person.getUid());
                    bundle.putString("name", person.getName());
                    CallBackHub.getSubscribeCallBack().openResource(activity, bundle);
                }
            } else if (pageType == CommonConstants.FROM_NOTES) {
                Bundle b = new Bundle();
                b.putString("title", person.getShowName() + "的笔记");
                b.putString("fpuid", person.getPuid());
                CallBackHub.getNoteCallBack().openEditor(activity, b);
            } else if (pageType == CommonConstants.FROM_CHAT_SELECT) {// 选择@人员
                Bundle bundle = getArguments();
                if (bundle == null) {
                    bundle = new Bundle();
                }
                // The person is added to this fragment's own arguments, the chat is opened, and
                // the host finishes with RESULT_OK.
                bundle.putParcelable("personInfo", person);
                CallBackHub.getChatCallBack().openChatting(getContext(), bundle);
                getActivity().setResult(Activity.RESULT_OK, new Intent());
                getActivity().finish();
            } else if (pageType == CommonConstants.FROM_PERSON_PAGE)
                openPersonPage(person);
            else {
                openChat(person);
            }
        }
    }

    /**
     * Runs after the views exist. The adapter receives the same excludedPersons and
     * selectedPersons lists, so later changes to them show up on the next notify. The fragment
     * then calls refreshData for data already loaded, followed by loadPersons for a server fetch
     * outside search mode.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new FriendListAdapter2(getActivity());
        adapter.setActionListener(this);
        adapter.setSelectable(choiceMode);
        adapter.setFixedList(excludedPersons);//设置人员不可更改状态
        adapter.setSelectedPersons(selectedPersons);//设置人员选中状态
        adapter.setFrom(pageType);
        adapter.setShowPersonLabel(false);
        adapter.setUsedInFriend(true);
        adapter.setShowAttention(true);
        adapter.setFollowStatusManager(personCache);
        if (pageType == CommonConstants.FROM_DEPT_SELECT) {
            adapter.setOnlyChoicePerson(false);
        } else {
            adapter.setOnlyChoicePerson(true);
        }
        adapter.setShowDeptLabel(false);
        noDataTip.hideArrow();

        // Pull-to-refresh, the list header and the empty-list hint are set up only outside search
        // mode. In search mode a no-result hint is used and the title bar is hidden.
        if (!hasListener) {
            personList.setOnRefreshListener(new PullToRefreshExpandableListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshing = true;
                    reloadPersons();
                }
            });
            personList.attachHeader();
            updateEmptyTip();
        } else {
            noDataTip.setTipText("抱歉，没有找到相应结果");
            titleBar.setVisibility(View.GONE);
        }
        searchBar.setOnClickListener(this);
        // Outside choice mode rightButton opens the menu. It is hidden for followType 0, and for
        // followType 1 on the hide-menu and person-page pages.
        if (!choiceMode) {
            rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_menu_left, 0, 0, 0);
            if (this.followType != 0) {
                if ((pageType == CommonConstants.FROM_HIDE_MENU) || (pageType == CommonConstants.FROM_PERSON_PAGE)) {
                    rightButton.setVisibility(View.GONE);
                }
            }else{
                rightButton.setVisibility(View.GONE);
            }
        }
        if (uiFlag == 11) {
            titleBar.setVisibility(View.GONE);
            countLayout.setVisibility(View.GONE);
        } else {
            countLayout.setVisibility(View.GONE);
            // The search bar becomes a list header only on the followType 1 list outside search
            // mode. It is also the click target checked in onClick.
            if (!hasListener && this.followType == 1) {
                this.personList.addHeaderView(searchBar);
            }
        }
        if (forbidSwipe) {//是否打开滑动删除操作
            personList.setSwipeMode(SwipeExpandableListView.MODE_NONE);//禁止侧滑删除功能
        } else {
            // Swipe actions are off in choice mode and on the person page. Otherwise they open
            // from the right.
            personList.setSwipeMode(choiceMode || pageType == CommonConstants.FROM_PERSON_PAGE ? SwipeExpandableListView.MODE_NONE : SwipeExpandableListView.MODE_RIGHT);
        }
        personList.setGroupByLetter(false);
        personList.setAdapter(adapter);
        personList.setOnChildClickListener(this);
        updateSelectedCount();
        refreshData();
        if (!hasListener) {
            this.loadPersons();
        }
    }

    /**
     * Each request code is handled separately and super runs last for every code. Profile, scan
     * and chat results act only on RESULT_OK. REQUEST_VALIDATE_FRIEND and REQUEST_CODE_1001 take
     * no action.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_HOME_RESULT) {
            if (resultCode == Activity.RESULT_OK) {
                reloadPersons();
            }
        } else if (requestCode == REQUEST_VALIDATE_FRIEND) {
        } else if (requestCode == REQUEST_PERSON_PROFILE) {// 查看个人主页返回数据
            if (resultCode == Activity.RESULT_OK) {
                activity.setResult(Activity.RESULT_OK, new Intent());
                activity.finish();
            }
        } else if (requestCode == REQUEST_SCAN) {
            if (resultCode == Activity.RESULT_OK) {
                CallBackHub.getForwardCallBack().handleActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == requestChat) {
            if (resultCode == Activity.RESULT_OK) {
                reloadPersons();
            }
        } else if (requestCode == REQUEST_SEARCH_PERSON) {//点击搜索返回结果
            // Result code 11 from search copies the cached selection into the existing list,
            // keeping the adapter's reference, and reloads with the wait view hidden. RESULT_OK
            // forwards the search data and finishes the host.
            if (resultCode == 11 && data != null) {
                ArrayList<ContactPersonInfo> selected = ContactSelectionCache.getSelectedPersons();
                if (selected != null) {
                    this.selectedPersons.clear();
                    this.selectedPersons.addAll(selected);
                    personList.refreshAdapter();
                    ContactSelectionCache.setSelectedPersons(this.selectedPersons);
                    updateSelectedCount();
                }

                needReload = true;
                reloadPersons();
            } else if (resultCode == Activity.RESULT_OK) {
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
        } else if (requestCode == REQUEST_CODE_1001) {//单个好友移动到新分组

        } else if (requestCode == REQUEST_GROUP_MEMBER) {// 进入添加人员返回数据处理
            // Only RESULT_OK with data forwards and finishes. Every other outcome registers this
            // fragment's list with ContactSelectionCache again.
            if (data != null) {
                if (resultCode == Activity.RESULT_OK) {
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                } else {
                    ContactSelectionCache.setSelectedPersons(this.selectedPersons);
                }
            } else {
                ContactSelectionCache.setSelectedPersons(this.selectedPersons);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // The search screen gets this fragment's own arguments, minus any department key, plus the
        // search source, the current selection count and the excluded list under "list_person".
        if (v == searchBar) {
            Intent intent = new Intent(activity, AttentionMemberSearchActivity.class);
            Bundle bundle = getArguments();
            if (bundle == null) {
                bundle = new Bundle();
            }
            if (bundle.containsKey("ContactsDepartmentInfo")) {
                bundle.remove("ContactsDepartmentInfo");
            }
            bundle.putInt(CommonConstants.KEY_SEARCH_FROM, CommonConstants.SEARCH_FROM_ATTENTION);
            int count = 0;
            if (this.selectedPersons == null) {
                count = 0;
            } else {
                count = this.selectedPersons.size();
            }
            bundle.putInt("selCount", count);
            bundle.putParcelableArrayList("list_person", excludedPersons);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_SEARCH_PERSON);
        } else if (v == rightButton) {
            // In choice mode rightButton submits the selection. Otherwise it closes any open swipe
            // row before showing the menu.
            if (choiceMode) {
                finishWithSelection();
            } else {
                if (personList != null) {
                    personList.dismissSwipe();
                }
                showMoreMenu(rightButton);
            }
        } else if (v == leftButton) {
            activity.onBackPressed();
        } else if (v == selectAllBox) {
            onSelectAllClicked();
        } else if (v == rightButton2) {
            activity.onBackPressed();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The trace is started before super.onCreate so the whole creation is recorded.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.study.contacts.ui.MyAttentionMember2OneFragment", container);
        // The search bar is inflated separately with no parent because onActivityCreated may add
        // it as a list header.
        searchBar = inflater.inflate(R.layout.search_bar_normal, null);
        View localView = inflater.inflate(com.elnoren.study.contacts.R.layout.activity_myfriends, null);
        initViews(localView);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.study.contacts.ui.MyAttentionMember2OneFragment");
        return localView;
    }

    /**
     * Binds and sets up the views using the argument fields from onAttach. Later steps can
     * override earlier ones: addMember forces rightButton visible even when the bottom bar or
     * sourceType hid it.
     */
    public void initViews(View view) {
        leftButton = (Button) view.findViewById(com.elnoren.study.contacts.R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        selectAllBox = (CheckBox) view.findViewById(com.elnoren.study.contacts.R.id.btnAllSel);
        if (choiceMode && getActivity() instanceof BaseSearchActivity2) {
            // In choice mode inside a BaseSearchActivity2, the host's submit button takes the
            // place of the layout's own right button, and all later calls configure that host
            // button.
            rightButton = ((BaseSearchActivity2) getActivity()).getSubmitButton();
        } else {
            rightButton = (Button) view.findViewById(com.elnoren.study.contacts.R.id.btnRight);
        }
        if (sourceType == CommonConstants.SOURCE_HIDE_RIGHT_BUTTON) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
        }
        rightButton.setOnClickListener(this);
        rightButton2 = (Button) view.findViewById(com.elnoren.study.contacts.R.id.btnRight2);
        rightButton2.setVisibility(View.GONE);
        rightButton2.setOnClickListener(this);
        titleText = (TextView) view.findViewById(com.elnoren.study.contacts.R.id.tvTitle);
        personList = (ContactsPersonList) view.findViewById(com.elnoren.study.contacts.R.id.lv_myfriends);
        LetterBar letterBar = (LetterBar) view.findViewById(com.elnoren.study.contacts.R.id.vg_letter_bar);
        personList.setLetterBar(letterBar);
        waitView = view.findViewById(com.elnoren.study.contacts.R.id.pbWait);
        noDataTip = (NoDataTipView) view.findViewById(com.elnoren.study.contacts.R.id.vg_no_list_tip);
        titleText.setText(getTitleText());
        waitView.setVisibility(View.GONE);
        titleBar = view.findViewById(com.elnoren.study.contacts.R.id.viewTitleBar);

        countLayout = (LinearLayout) view.findViewById(com.elnoren.study.contacts.R.id.ll_layout_count);
        countLayout.setVisibility(View.GONE);
        countText = (TextView) view.findViewById(com.elnoren.study.contacts.R.id.tv_count_flag);

        bottomBar = view.findViewById(com.elnoren.study.contacts.R.id.llbottom);
        bottomBar.setVisibility(View.GONE);
        dividerLine = view.findViewById(com.elnoren.study.contacts.R.id.viewline);

        moveText = (TextView) view.findViewById(com.elnoren.study.contacts.R.id.tvMove);
        if (addMember) {
            moveText.setText("添加");
        }
        bottomBar.setOnClickListener(this);

        deleteText = (TextView) view.findViewById(com.elnoren.study.contacts.R.id.tvDel);
        //对底部操作栏进行显示
        if (showBottom && pageType == 0) {
            // The bottom bar appears only when showBottom is set and pageType is 0, and then it
            // takes the place of rightButton.
            bottomBar.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(View.GONE);
        }

        if (choiceMode) {
            rightButton2.setVisibility(View.GONE);
            rightButton2.setText("完成");
        }

        if (addMember) {
            rightButton.setVisibility(View.VISIBLE);
        }
        // Select-all exists only in choice mode on the followType 1 list. A checkAll argument of 1
        // hides it, and it starts checked, which shows the select-all label.
        if (choiceMode && this.followType == 1) {
            if (checkAllFlag == 1) {// 是否隐藏全选按钮
                selectAllBox.setVisibility(View.GONE);
            } else {
                selectAllBox.setVisibility(View.VISIBLE);
            }
            selectAllBox.setOnClickListener(this);
            setSelectAllState(true);
        }
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // Clicking the title does nothing under the default sort. Any other sort reopens
                // the sort menu.
                if (sortType == 0) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                showSortMenu(v);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        if (selectedPersons == null || selectedPersons.size() == 0) {
            setBottomBarSelected(false);
        } else {
            setBottomBarSelected(true);
        }
    }

    @Override
    public void onDestroy() {
        // Detaches the follow-status manager created in onAttach before the base class is
        // destroyed.
        personCache.onDetach();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.study.contacts.ui.MyAttentionMember2OneFragment");
        super.onResume();
        // Guests always get the empty tip, and the adapter is redrawn on each resume.
        if (AccountManager.getInstance().isGuest()) {
            noDataTip.setVisibility(View.VISIBLE);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.study.contacts.ui.MyAttentionMember2OneFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.study.contacts.ui.MyAttentionMember2OneFragment", this);
        super.onStart();
        // Registration is paired with unregister in onStop, so updateList receives contact-change
        // events only while the fragment is started.
        EventBus.getDefault().register(this);
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.study.contacts.ui.MyAttentionMember2OneFragment");
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 确认删除对方
     */
    public final void confirmRemoveFriend(final ContactPersonInfo person) {
        // Closes any open swipe row before the confirmation flow. This callback checks only
        // whether the activity is destroyed, then hides the wait view and rebuilds the list from
        // the manager's data.
        personList.dismissSwipe();
        TaskCallback taskCallback = new TaskCallback() {
            @Override
            public void onPreExecute() {
                waitView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(Object result) {
                if (ImageLoader2.isActivityDestroyed(activity)) {
                    return;
                }
                waitView.setVisibility(View.GONE);
                applyPersonList();
            }
        };
        contactsManager.confirmRemoveFriend(activity, person.getUid(), person.getPuid(), taskCallback);
    }

    /**
     * The department id must be a numeric string because it is parsed as an int. The screen is
     * started without a result code, so nothing here reacts when it closes.
     */
    public final void openModifyGroup(ContactsDepartmentInfo dept) {
        personList.dismissSwipe();
        Intent intent = new Intent(activity, ModifyPersonGroupActivity.class);
        PersonGroup group = new PersonGroup();
        group.setId(Integer.parseInt(dept.getId()));
        group.setName(dept.getName());
        group.setCnt(dept.getUsercount());
        intent.putExtra("personGroup", group);
        startActivity(intent);
    }

    /**
     * Returns an empty string once the activity is destroyed or the fragment is detached, which
     * keeps getString from being called without a context.
     */
    public final String getTitleText() {
        if (ImageLoader2.isActivityDestroyed(activity) || getActivity() == null) {
            return "";
        }
        return getString(this.followType == 1 ? com.elnoren.study.contacts.R.string.pcenter_message_my_attention : com.elnoren.study.contacts.R.string.pcenter_message_attention_my);
    }

    /**
     * 将阅读时长转换成文字表述
     */
    public final String formatDuration(int second) {
        // Splits seconds into minutes and remainder. For example, 125 gives "2" plus the first
        // unit string plus "5" plus the second. 120 gives only "2" plus the first unit. 45 and 0
        // give just the seconds with the second unit.
        int minute = second / 60; //分
        int sec = second % 60;  //秒
        String text = "";
        if (minute > 0) {
            text = minute + getString(com.elnoren.study.contacts.R.string.message_contacts_time_xs);
            if (sec > 0) {
                text += sec + getString(com.elnoren.study.contacts.R.string.message_contacts_time_fz);
            }
        } else {
            text = sec + getString(com.elnoren.study.contacts.R.string.message_contacts_time_fz);
        }
        return text;
    }

    @Override
    public void setUserVisibleHint(boolean visibleToUser) {
        NBSFragmentSession.setUserVisibleHint(visibleToUser, getClass().getName());
        super.setUserVisibleHint(visibleToUser);
    }

    /**
     * The default and letter sorts clear the text. Other sorts build a rank label, chosen for
     * positions 1, 2 and 3 with a shared one beyond that and formatted with the position, then add
     * the metric's label and value, using 0 without flower data. For example, position 5 under
     * sortType 3 with 40 page views gives the fourth rank label for 5 followed by the page-view
     * label and 40.
     */
    @SuppressLint("StringFormatInvalid")
    public final void setPersonDesc(int postion, ContactPersonInfo person) {
        if (sortType == 0 || sortType == 1) {
            person.setShowDesc(null);//清除原有desc数据
            return;
        }

        String subDesc = postion == 1 ? getString(com.elnoren.study.contacts.R.string.message_contacts_pm) :
                postion == 2 ? getString(com.elnoren.study.contacts.R.string.message_contacts_pm1) :
                        postion == 3 ? getString(com.elnoren.study.contacts.R.string.message_contacts_pm2) :
                                getString(com.elnoren.study.contacts.R.string.message_contacts_pm3);
        subDesc = String.format(subDesc, postion);

        UserFlowerData flowerData = person.getUserFlowerData();
        if (sortType == 2) {
            subDesc += getString(com.elnoren.study.contacts.R.string.message_contacts_bscl);
            long subSpecific = flowerData == null ? 0 : flowerData.getMySpecialsSubCount();
            subDesc += subSpecific;
        } else if (sortType == 3) {// 按浏览量
            subDesc += getString(com.elnoren.study.contacts.R.string.message_contacts);
            subDesc += flowerData == null ? 0 : flowerData.getPv();
        } else if (sortType == 4) { // 按笔记主题数
            subDesc += getString(com.elnoren.study.contacts.R.string.message_contacts_bjs);
            subDesc += flowerData == null ? 0 : flowerData.getNote_topic_count();
        } else if (sortType == 5) { // 按订阅数
            subDesc += getString(com.elnoren.study.contacts.R.string.message_contacts_scs);
            subDesc += flowerData == null ? 0 : flowerData.getSubCount();
        } else if (sortType == 6) {// 阅读时长
            subDesc += getString(com.elnoren.study.contacts.R.string.message_contacts_ydsc);
            subDesc += flowerData == null ? 0 : formatDuration(flowerData.getReadDuration());
        }
        person.setShowDesc(subDesc);
    }

    /**
     * 为person设置desc描述文字
     */
    public final void setPersonDescs(List<ContactPersonInfo> persons) {
        // Ranks are 1-based in the list's current order, so this must run after sorting, as
        // sortPersons does.
        for (int i = 0; i < persons.size(); ++i) {
            setPersonDesc(i + 1, persons.get(i));
        }
    }

    /**
     * Checked always pairs with the select-all label and unchecked with cancel-all.
     * onSelectAllClicked depends on this pairing to read the user's intent.
     */
    public final void setSelectAllState(boolean isAll) {
        if (isAll) {
            selectAllBox.setChecked(true);
            selectAllBox.setText(getString(R.string.selectAll));
        } else {
            selectAllBox.setChecked(false);
            selectAllBox.setText(getString(R.string.grouplist_CancelAll));
        }
    }

    @Subscribe
    public void updateList(ContactsChangedEvent event) {
        // Each contact-change event rebuilds the list through refreshData, with the same
        // search-mode and offline rules.
        refreshData();
    }

    /**
     * 验证好友
     */
    public final void startValidateFriend(final String uid, boolean remove) {
        // The final argument is the inverse of remove.
        ValidateFriendActivity.startByUid(activity, REQUEST_VALIDATE_FRIEND, uid, !remove);
    }
}
