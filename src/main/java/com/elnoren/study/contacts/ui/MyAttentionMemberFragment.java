/*
 * Shows, in an expandable list, either the people the user follows (followType 1) or the people
 * who follow the user, together with the user's person groups. The data flows one way. onAttach
 * reads the arguments and creates the managers. onCreateView and initViews bind the views.
 * onActivityCreated configures the adapter and calls loadData, which leads to loadGroups and then
 * loadPersons. loadPersons either calls fetchRemote, whose callback comes back to loadPersons, or
 * sorts and shows the cached contacts. In choice mode, taps toggle entries in selectedPersons or
 * selectedDepts, and the right button returns them through setResult. Otherwise, taps open
 * profiles, chats, notes or favorites, depending on mode. sortMode drives both the comparator and
 * each row's rank text.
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
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

import app.social.bean.ContactsChangedEvent;
import app.social.bean.GroupsChangedEvent;
import app.util4.CommonUtils2;
import app.callback2.CallBackHub;

import selection.ContactSelectionCache;

import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.app.BaseSearchFragment;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.common.NoDataTipView;
import com.elnoren.mobile.forward.ForwardPictureInfo;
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
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.SortOptionIds;
import com.elnoren.study.contacts.manager.AttentionManager;
import com.elnoren.study.contacts.widget.ContactsPersonList;
import com.elnoren.study.contacts.widget.DeptItemView;
import com.elnoren.study.contacts.widget.FriendItemView;
import com.elnoren.study.contacts.widget.LetterBar;
import com.elnoren.study.contacts.widget.NotePopupHelper;
import com.elnoren.study.contacts.widget.UnitSortPopup;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.task.TaskCallback;
import com.gartetor.task.TaskListener;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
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

@NBSInstrumented
public class MyAttentionMemberFragment extends BaseSearchFragment implements BackPressHandler, View.OnClickListener, ExpandableListView.OnChildClickListener, ContactsPersonAdapter.ActionListener {
    /**
     * Request codes passed to startActivityForResult or the fragment launcher and matched again in
     * onActivityResult.
     */
    public static final int REQUEST_PERSON_ACTION = 5;
    public static final int REQUEST_EDIT = 6;
    public static final int REQUEST_SORT = 4;
    public static final int REQUEST_CHOOSE_GROUP = 999;
    public static final int REQUEST_CHOOSE_PERSON = 998;
    public static final int REQUEST_VALIDATE_FRIEND = 65043;
    public static final int REQUEST_SEARCH_PERSON = 65045;
    public static final int REQUEST_DIRECT_CHAT = 65042;

    /**
     * Both move constants equal 1001, so results started with REQUEST_MOVE_PERSON_ALT arrive in
     * the REQUEST_MOVE_PERSON branch of onActivityResult, which does nothing.
     */
    public static final int REQUEST_MOVE_PERSON = 1001;
    public static final int REQUEST_MOVE_PERSON_ALT = 1001;
    public static final int REQUEST_GROUP_MEMBER = 1000;
    public static final int REQUEST_PICK_CONTACT = 8;
    public static final int REQUEST_PICK_DEPT = 996;
    public static final int REQUEST_CHOOSE_ITEM = 3;
    public static final int REQUEST_PICK_GROUP = 1003;
    public static final int REQUEST_REFRESH = 1004;
    /**
     * Set to true when a remote fetch completes. loadPersons reads it so that an empty cache after
     * a fetch is shown as empty instead of fetching again. No code in this class sets it back to
     * false.
     */
    public boolean refreshPending = false;
    public static int REQUEST_PROFILE = 66;

    public static int REQUEST_OTHER = 2046;
    public FragmentActivity activity;
    public LoaderManager loaderManager;
    public PersonGroupDataManager personManager;
    public Button leftButton;
    public Button rightButton;
    public Button rightButton2;
    public ContactsPersonList personList;
    public FriendListAdapter2 adapter;
    public TextView titleView;
    public int followType = 1; // 1:我关注的人，默认；其他:关注我的人
    /**
     * Handed to the adapter in onActivityCreated and mirrored into ContactSelectionCache. onAttach
     * may replace it with the "selectedItems" argument list, so the adapter must be configured
     * after onAttach.
     */
    public ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<>();
    /**
     * Comes from the "list_person" argument and can be null after onAttach. Rows whose uid matches
     * an entry here cannot be toggled in onChildClick and are skipped by select-all.
     */
    public ArrayList<ContactPersonInfo> fixedPersons = new ArrayList<>();
    public View searchBarView;
    /**
     * Per-person statistics keyed by puid. attachFlowerData reads it, and resetFlowers may clear
     * it.
     */
    public List<FriendFlowerData> flowers = new ArrayList<FriendFlowerData>();
    /**
     * Used only by updateTitle, to clear the title's compound drawables 50 ms after the title text
     * is set.
     */
    public Handler handler86 = new Handler();
    public View waitView;
    public SSImageLoader imageLoader;
    public boolean showBottom = false;
    /**
     * Created in onAttach. loadPersons and filterPersons rebuild it in place, and
     * removeExistingMembers prunes it, so other code holding the reference sees each change.
     */
    public List<ContactPersonInfo> persons;
    public boolean isAddMember = false;
    public ArrayList<ContactsDepartmentInfo> selectedDepts = new ArrayList<>();
    public List<ContactsDepartmentInfo> departments = new ArrayList<>();
    public NoDataTipView noDataTip;
    /**
     * Read from the KEY_FROM argument (0 when absent). It decides what a person tap does, whether
     * department rows are selectable, and which buttons are visible.
     */
    public int mode;
    public DeptItemView attentionHeader;
    public TextView deleteText;
    public TextView moveText;
    public LinearLayout countLayout;
    public TextView countFlagText;
    public FriendGroup friendGroup = null;

    public ArrayList<ForwardPictureInfo> forwardPictures;
    /**
     * Read from the "ui_flag" argument. The value 11 swaps the title bar for the count row and
     * shows the person count there.
     */
    public int uiFlag = 0;
    /**
     * Set by pull-to-refresh and consumed by the next fetchRemote for followType 1, which then
     * reloads from the server instead of the ordinary path.
     */
    public boolean forceRefresh = false;
    /**
     * Also used as the index into SortOptionIds.sortOptionIdsWithLetter when the title is built,
     * so it must stay within that array's range.
     */
    public int sortMode = 0;//0 按最近关注,1按首字母排序，2专题订阅数，3 PV，4笔记数，5收藏数，6:阅读时长
    public View titleBar;
    public View bottomBar;
    public View dividerLine;
    public AttentionManager dataLoader;
    /**
     * Read from the "choiceModel" argument. It turns on row checkboxes, turns the right button
     * into a submit button, and turns off swipe actions.
     */
    public boolean choiceModel = false;
    public CheckBox  selectAllBox;
    public NBSTraceUnit _nbs_trace;

    /**
     * Stores only the keyword under "kw". Because KEY_FROM is not set, mode reads as 0 in onAttach
     * and followType as 0.
     */
    public static MyAttentionMemberFragment newSearchInstance(String kw) {

        MyAttentionMemberFragment f = new MyAttentionMemberFragment();

        Bundle args = new Bundle();
        args.putString("kw", kw);
        f.setArguments(args);

        return f;
    }

    /**
     * Copies the first matching flower count, matched by puid, onto the person. Iterating a
     * snapshot keeps the loop unaffected if flowers is cleared or changed meanwhile.
     */
    public final void attachFlowerData(ContactPersonInfo personInfo) {
        ArrayList<FriendFlowerData> flowerDatas = new ArrayList<>(flowers);
        for (int i = 0; i < flowerDatas.size(); i++) {
            FriendFlowerData flowerData = flowerDatas.get(i);
            if (flowerData != null && TextUtils.equals(flowerData.getPuid(), personInfo.getPuid())) {
                personInfo.setUserFlowerData(flowerData.getCount());
                break;
            }
        }
    }

    /**
     * Tags the fragment as FROM_FRIEND_FAVORITES, so tapping a person opens that person's
     * favorites if the rights bit allows it (see togglePersonSelection).
     */
    public static MyAttentionMemberFragment newInstance(boolean isFromHomeRes) {
        MyAttentionMemberFragment f = new MyAttentionMemberFragment();

        Bundle args = new Bundle();
        args.putInt(CommonConstants.KEY_FROM, CommonConstants.FROM_FRIEND_FAVORITES); // 收藏成员
        f.setArguments(args);

        return f;
    }

    /**
     * Runs from onCreateView after attentionHeader has been inflated. It depends on choiceModel,
     * isAddMember, showBottom, mode, followType and selectedPersons, which onAttach has already
     * filled from the arguments.
     */
    public void initViews(View v) {

        leftButton = v.findViewById(R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);

        selectAllBox = v.findViewById(R.id.btnAllSel);

        // Inside a BaseSearchActivity2 in choice mode, the host's submit button becomes
        // rightButton, so the `v == rightButton` test in onClick matches clicks on that host
        // button.
        if(choiceModel&&getActivity() instanceof BaseSearchActivity2){
            rightButton = ((BaseSearchActivity2) getActivity()).getSubmitButton();
        } else {
            rightButton = v.findViewById(R.id.btnRight);
        }
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        rightButton2 = v.findViewById(R.id.btnRight2);
        rightButton2.setVisibility(View.GONE);
        rightButton2.setOnClickListener(this);

        titleView = v.findViewById(R.id.tvTitle);
        personList = v.findViewById(R.id.lv_myfriends);

        LetterBar mLetterBar = v.findViewById(R.id.vg_letter_bar);
        personList.setLetterBar(mLetterBar);
        waitView = v.findViewById(R.id.pbWait);
        noDataTip = v.findViewById(R.id.vg_no_list_tip);
        titleView.setText(getTitleText());
        waitView.setVisibility(View.GONE);
        titleBar = v.findViewById(R.id.viewTitleBar);
        countLayout = v.findViewById(R.id.ll_layout_count);
        countLayout.setVisibility(View.GONE);
        countFlagText = v.findViewById(R.id.tv_count_flag);
        bottomBar = v.findViewById(R.id.llbottom);
        bottomBar.setVisibility(View.GONE);
        dividerLine = v.findViewById(R.id.viewline);
        moveText = v.findViewById(R.id.tvMove);
        if (isAddMember) {
            moveText.setText("添加");
        }
        bottomBar.setOnClickListener(this);
        deleteText = v.findViewById(R.id.tvDel);

        // The bottom action bar appears only when showBottom is set and mode is 0; in that case it
        // takes the place of the right button.
        if (showBottom && mode == 0) {
            bottomBar.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(View.GONE);
        }
        if (choiceModel) {
            rightButton2.setVisibility(View.GONE);
            rightButton2.setText("完成");
        }
        // Add-member screens need the right button, so it is shown again here even when the
        // bottom-bar branch above hid it.
        if (isAddMember) {
            rightButton.setVisibility(View.VISIBLE);
        }
        attentionHeader.updateButtons(false, false, false);
        attentionHeader.setOnClickListener(this);

        // Select-all is offered only when choosing from the "my attention" list. The box starts
        // checked, which in toggleSelectAll means nothing has been bulk-selected yet.
        if(choiceModel&&followType==1){
            selectAllBox.setVisibility(View.VISIBLE);
            selectAllBox.setOnClickListener(this);
            setSelectAllChecked(true);
        }
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // In sort mode 0 the title is plain text. Only other sort modes let a tap on the
                // title open the sort popup.
                if (sortMode == 0) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                showSortPopup(v);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Highlights the bottom bar when persons are already preselected from the arguments.
        if (selectedPersons == null || selectedPersons.size() == 0) {
            setBottomBarSelected(false);
        } else {
            setBottomBarSelected(true);
        }
    }

    /**
     * Removes spaces only from the field, not from the keyword, and matches case-sensitively with
     * String.contains. For example, field "Li Ming" becomes "LiMing", which matches "LiM" but not
     * "Li M". A null or empty field never matches.
     */
    public final boolean containsKeyword(String field, String keyword) {
        if (TextUtils.isEmpty(field)) {
            return false;
        }
        String compareStr = field.replaceAll(" ", "");
        if (compareStr.contains(keyword)) {
            return true;
        }
        return false;
    }

    /**
     * Does nothing without arguments. Otherwise it hands the arguments and the person to the
     * forward callback under REQUEST_PERSON_ACTION; a RESULT_OK coming back makes onActivityResult
     * finish the activity with RESULT_OK.
     */
    public final void openPersonAction(final ContactPersonInfo personInfo) {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        CallBackHub.getForwardCallBack().openContactCard(getActivity(), this, personInfo, bundle, REQUEST_PERSON_ACTION);

    }

    /**
     * Asks the manager to reload person groups from the server with a listener that ignores every
     * stage. Pull-to-refresh calls this next to fetchRemote without waiting for it to finish.
     */
    public final void refreshPersonCache() {
        personManager.loadPersonGroupsFromServer(new TaskListener() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onUpdateProgress(Object currentStatus) {

            }

            @Override
            public void onPostExecute(Object result) {

            }
        });
    }

    /**
     * A CompoundButton toggles its checked state before the click listener runs, so isChecked()
     * here already reflects the new state. When the box was checked ("select all" label) it is now
     * unchecked: everything is selected and the label changes to cancel-all. When it is now
     * checked again, the selection is cleared.
     */
    public final void toggleSelectAll() {
        if (mode == CommonConstants.FROM_SELECT_DEPT) {
            if (!selectAllBox.isChecked()) {
                selectedDepts.clear();
                selectedDepts.addAll(departments);
                setSelectAllChecked(false);
            } else {
                selectedDepts.clear();
                setSelectAllChecked(true);
            }
            updateDoneButton();
            adapter.notifyDataSetChanged();
        } else {
            if (!selectAllBox.isChecked()) {
                selectedPersons.clear();
                // Without fixed persons, every listed person is selected. Otherwise, people whose
                // uid appears in fixedPersons are skipped. For example, persons A, B, C with fixed
                // B select A and C.
                if (fixedPersons == null) {
                    selectedPersons.addAll(persons);
                } else {
                    for (int i = 0; i < persons.size(); i++) {
                        boolean isSameUid = false;
                        ContactPersonInfo person = persons.get(i);
                        for (ContactPersonInfo item : fixedPersons) {
                            if (person.getUid().equals(item.getUid())) {
                                isSameUid = true;
                                break;
                            }
                        }
                        if (!isSameUid) {
                            selectedPersons.add(person);
                        }
                    }
                }
                setSelectAllChecked(false);
                setBottomBarSelected(true);
            } else {
                selectedPersons.clear();
                setBottomBarSelected(false);
                setSelectAllChecked(true);
            }
            updateSelectedCount();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Letter mode (1) does not sort here. It turns on letter grouping in personList and only
     * assigns descriptions. Every other mode sorts the given list in place, then assigns rank
     * descriptions and pushes the list to personList.
     */
    public void sortPersons(List<ContactPersonInfo> listPersons) {
        if (sortMode == 1) {
            personList.setGroupByLetter(true);
            if (listPersons != null) {
                assignDescriptions(listPersons);
                personList.setListPerson(listPersons);
            }
            return;
        }
        if (listPersons == null) {
            return;
        }
        personList.setGroupByLetter(false);
        Comparator<ContactPersonInfo> comparator = new Comparator<ContactPersonInfo>() {

            @Override
            public int compare(ContactPersonInfo p1, ContactPersonInfo p2) {
                // The comparator reads sortMode on every comparison. Mode 0 orders by insertTime
                // descending, so the most recently followed person comes first; for example, times
                // 300 and 100 give 300 first.
                if (sortMode == 0) {
                    if (p1.getInsertTime() == p2.getInsertTime()) {
                        return 0;
                    }
                    return p1.getInsertTime() < p2.getInsertTime() ? 1 : -1;
                }
                UserFlowerData userFlowerData1 = p1.getUserFlowerData();
                UserFlowerData userFlowerData2 = p2.getUserFlowerData();
                // People without flower data sort after everyone who has it. Two people without
                // data compare equal and keep their relative order.
                if (userFlowerData1 == null) {
                    return (userFlowerData2 == null) ? 0 : 1;
                } else {
                    if (userFlowerData2 == null) {
                        return -1;
                    }
                }
                if (sortMode == 2) {
                    // The subscription-count difference is a long, and only its sign is returned.
                    // For example, counts 7 and 3 give 3 - 7 = -4, which returns -1, so the person
                    // with 7 comes first.
                    long count = userFlowerData2.getMySpecialsSubCount() - userFlowerData1.getMySpecialsSubCount();
                    return count == 0 ? 0 : (count > 0 ? 1 : -1);
                } else if (sortMode == 3) {
                    return Integer.compare(userFlowerData2.getPv(), userFlowerData1.getPv());
                } else if (sortMode == 4) {
                    return Integer.compare(userFlowerData2.getNote_topic_count(), userFlowerData1.getNote_topic_count());
                } else if (sortMode == 5) {
                    return Integer.compare(userFlowerData2.getSubCount(), userFlowerData1.getSubCount());
                } else if (sortMode == 6) {
                    return Integer.compare(userFlowerData2.getReadDuration(), userFlowerData1.getReadDuration());
                }
                // Sort modes not listed here compare every pair as equal. Collections.sort is
                // stable, so the input order is kept.
                return 0;
            }
        };

        // Sets a process-wide system property before sorting; the setting is not scoped to this
        // call.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        Collections.sort(listPersons, comparator);
        // Descriptions are built after sorting so that each rank number matches the person's final
        // position.
        assignDescriptions(listPersons);

        personList.setListPerson(listPersons);


        // Header visibility follows the fragment's persons field, not the list passed in.
        if (persons.isEmpty()) {
            attentionHeader.setVisibility(View.GONE);
        } else {
            attentionHeader.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The checked state shows the "select all" text, and the unchecked state shows the cancel-all
     * text, matching how toggleSelectAll reads the box.
     */
    public final void setSelectAllChecked(boolean checked) {
        if (checked) {
            selectAllBox.setChecked(true);
            selectAllBox.setText(getString(com.gartetor.R.string.selectAll));
        } else {
            selectAllBox.setChecked(false);
            selectAllBox.setText(getString(com.gartetor.R.string.grouplist_CancelAll));
        }
    }

    /**
     * Closes any open swipe row and starts validation with the inverted follow flag. A RESULT_OK
     * under REQUEST_VALIDATE_FRIEND later reloads groups and persons.
     */
    public void openValidate(ContactPersonInfo personInfo, boolean followed) {
        personList.dismissSwipe();
        ValidateFriendActivity.startByUid(activity, REQUEST_VALIDATE_FRIEND, personInfo.getUid(), !followed);
    }

    public final void openValidateByUid(String uid, boolean followed) {
        ValidateFriendActivity.startByUid(activity, REQUEST_VALIDATE_FRIEND, uid, !followed);
    }

    /**
     * Passes followed=false, so ValidateFriendActivity receives true, the same as openValidate for
     * a person who is not followed.
     */
    public void cancelAttention(ContactPersonInfo personInfo) {
        personList.dismissSwipe();
        openValidateByUid(personInfo.getUid(), false);
    }

    public final void openGroupEditor() {
        // Starts the group editor without a "personGroup" extra, unlike editDepartment, which
        // passes the group being edited.
        Intent intent = new Intent(activity, ModifyPersonGroupActivity.class);
        startActivity(intent);
    }

    /**
     * Builds a menu popup under the anchor. Item 0 dismisses the popup and opens the group editor.
     * Item 1 opens the edit fragment with sort key 9. Any other item opens the sort popup anchored
     * on the title. The popup is registered with PopupManager.
     */
    public final void openGroupManager(View anchorView) {
        NotePopupHelper helper = new NotePopupHelper();
        PopupWindow pop = helper.createPopupWindow(activity);
        helper.setListener(new NotePopupHelper.OnMenuItemSelectedListener() {

            @Override
            public void onItemSelected(int id) {
                if (id == 0) {
                    pop.dismiss();
                    openGroupEditor();
                } else if (id == 1) {
                    Bundle bundle = getArguments();
                    // Writes into this fragment's own arguments bundle, so "Sort_Key" stays there
                    // and travels with later uses of the arguments, such as the search intent and
                    // the group-member fragment.
                    bundle.putInt("Sort_Key", 9);
                    FragmentLauncher.startFragment(getContext(), MyAttentionMemberEditFragment.class, bundle);
                } else {
                    showSortPopup(titleView);
                }
            }
        });

        pop.showAsDropDown(anchorView);
        PopupManager.getInstance().add(pop);
    }

    /**
     * Stores the mode, switches the adapter's row style, and re-sorts through refreshList. It then
     * selects group 1 when department rows exist, otherwise group 0.
     */
    public final void setSortMode(int mode) {
        sortMode = mode;
        if (adapter != null) {
            adapter.setListStyle(mode);
        }
        refreshList();
        if (departments != null && !departments.isEmpty()) {
            personList.setSelectedGroup(1);
        } else {
            personList.setSelectedGroup(0);
        }
    }

    /**
     * The manager asks for confirmation and deletes on the server. A null result only hides the
     * spinner and ends the refresh. A result of 1 removes the group locally. Any other result
     * shows the server message, or a default text when that message is empty.
     */
    public final void deleteDepartment(final ContactsDepartmentInfo item) {
        personList.dismissSwipe();
        personManager.confirmDeleteGroups(activity, item.getId(), null, new TaskListener() {
            @Override
            public void onPreExecute() {
                waitView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onUpdateProgress(Object currentStatus) {

            }

            @Override
            public void onPostExecute(Object result) {
                waitView.setVisibility(View.GONE);
                personList.onRefreshComplete();

                if (result == null) return;
                TData tData = (TData) result;
                if (tData.getResult() == 1) {
                    departments.remove(item);
                    adapter.setDepartments(departments);

                    personList.refreshAdapter();
                    // The empty tip is changed only when both lists are empty; otherwise its
                    // visibility is left as it was.
                    if (departments.isEmpty() && persons.isEmpty()) {
                        if (persons.isEmpty() && departments.isEmpty()) {
                            noDataTip.setVisibility(View.VISIBLE);
                        } else {
                            noDataTip.setVisibility(View.GONE);
                        }
                    }
                } else {
                    String msg = tData.getErrorMsg();
                    if (StringUtils3.isEmpty(msg)) {
                        msg = "抱歉，删除分组失败~~(>_<)~~，请稍后再试";
                    }
                    CxToast.makeText(activity, msg).show();
                }
            }
        });
    }

    public final void editDepartment(ContactsDepartmentInfo departmentInfo) {
        personList.dismissSwipe();
        Intent intent = new Intent(activity, ModifyPersonGroupActivity.class);
        PersonGroup pg = new PersonGroup();
        // Department ids are built in loadGroups from integer group ids, which is what lets
        // parseInt convert them back.
        pg.setId(Integer.parseInt(departmentInfo.getId()));
        pg.setName(departmentInfo.getName());
        pg.setCnt(departmentInfo.getUsercount());
        intent.putExtra("personGroup", pg);
        startActivity(intent);
    }

    /**
     * Outside department-selection mode, opens the group's member list for REQUEST_GROUP_MEMBER.
     * It passes this fragment's arguments, changed in place, together with the group and
     * fixedPersons. In department-selection mode it only toggles the row's checkbox.
     */
    public final void openDepartment(ContactsDepartmentInfo departmentInfo, DeptItemView itemView) {

        if (mode != CommonConstants.FROM_SELECT_DEPT) {
            Bundle bundle = getArguments();
            if (bundle == null) {
                bundle = new Bundle();
            }
            if (choiceModel) {
                bundle.putBoolean("isAddMember", true);
            }
            bundle.putParcelable("personGroup", personManager.findPersonGroupById(departmentInfo.getId()));
            bundle.putBoolean("isShowAll", false);
            bundle.putParcelableArrayList("list_person", fixedPersons);
            FragmentLauncher.startFragmentForResultFromFragment(MyAttentionMemberFragment.this, PersonGroupMemberFragment.class, bundle, REQUEST_GROUP_MEMBER);
        } else {
            toggleDeptSelection(departmentInfo, itemView);
        }
    }

    /**
     * With no selected departments, the button shows the plain done text and cannot be clicked.
     * With three selected, it reads the done text followed by "(3)", becomes clickable, and turns
     * blue.
     */
    public final void updateDoneButton() {
        int size = selectedDepts.size();
        if (size == 0) {
            rightButton.setText(getString(com.gartetor.R.string.comment_done));
            rightButton.setClickable(false);
            rightButton.setTextColor(ContextCompat.getColor(activity, R.color.normal_gray));
        } else {
            String text = getString(com.gartetor.R.string.comment_done) + "(" + size + ")";
            rightButton.setText(text);
            rightButton.setClickable(true);
            rightButton.setTextColor(ContextCompat.getColor(activity, R.color.normal_blue));
        }
    }

    @Override
    public void onDeptItemClick(ContactsDepartmentInfo departmentInfo) {
        deleteDepartment(departmentInfo);
    }

    @Override
    public void onDeptClick(ContactsDepartmentInfo departmentInfo) {
        editDepartment(departmentInfo);
    }

    @Override
    public void onPersonMoreClick(ContactPersonInfo personInfo) {
        // Only the favorites and notes modes react to the more button, by opening the person's
        // profile for REQUEST_PROFILE.
        if (mode == CommonConstants.FROM_FRIEND_FAVORITES || mode == CommonConstants.FROM_FRIEND_NOTES) {
            openPersonProfile(personInfo);
        }
    }

    @Override
    public void onDeptSelect(DeptItemView deptItemView) {

    }

    @Override
    public void onOpenChatGroup() {

    }

    /**
     * After the manager confirms removal of the contact, the callback returns early if the
     * activity is already destroyed. Otherwise it hides the spinner and rebuilds the list from the
     * cache through loadPersons.
     */
    public final void deletePerson(final ContactPersonInfo personInfo) {
        personList.dismissSwipe();
        personManager.confirmRemoveFriend(activity, personInfo.getUid(), personInfo.getPuid(), new TaskCallback() {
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
                loadPersons();
            }
        });
    }

    public final void addPerson(final ContactPersonInfo personInfo) {
        // Passes the person's name and numeric id as text, together with the whole current persons
        // list. Success finishes the activity with RESULT_OK. Failure shows the server message, or
        // a default text when it is empty.
        personManager.addContactsToGroup(personInfo.getName(), "" + personInfo.getId(), persons, new TaskListener() {

            @Override
            public void onUpdateProgress(Object currentStatus) {

            }

            @Override
            public void onPreExecute() {
                waitView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(Object result) {
                waitView.setVisibility(View.GONE);
                if (result == null) return;
                TDataList tData = (TDataList) result;
                if (tData.getResult() == 1) {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                } else {
                    String msg = tData.getErrorMsg();
                    if (StringUtils3.isEmpty(msg)) {
                        msg = tData.getErrorMsg();
                    }
                    if (StringUtils3.isEmpty(msg)) {
                        msg = "抱歉，添加个人失败~~(>_<)~~，请稍后再试";
                    }
                    CxToast.makeText(activity, msg).show();
                }
            }
        });
    }

    public final void openPersonProfile(ContactPersonInfo personInfo) {
        // Opens the user-profile callback for REQUEST_PROFILE; a RESULT_OK coming back triggers
        // fetchRemote.
        CallBackHub.getUserProfileCallBack().openChatForResult(activity, this, personInfo.getUid(), null, REQUEST_PROFILE);
    }

    /**
     * Rebuilds persons from the cached contacts for followType. An empty cache before any fetch
     * triggers fetchRemote, whose callback sets refreshPending and comes back here, so at most one
     * automatic fetch happens per empty cache. Otherwise it queries follow states, sorts and
     * filters the list, and updates the empty tip, spinner and title.
     */
    public void loadPersons() {
        persons.clear();
        List<ContactPersonInfo> contactPersons = personManager.getNamedContacts(followType);
        persons.addAll(contactPersons);

        if (persons.isEmpty() && !refreshPending) {
            fetchRemote();
        } else {
            // Follow states arrive asynchronously. The adapter is redrawn when they arrive, after
            // the list below is already shown.
            dataLoader.queryPersonStates(persons, new TaskCallback() {
                @Override
                public void onPostExecute(Object result) {
                    adapter.notifyDataSetChanged();
                }
            });

            // The list must be set on personList first, because refreshList sorts whatever
            // personList currently holds.
            personList.setListPerson(persons);


            refreshList();

            // A hook with no body here. It runs only in the favorites and notes modes, and can be
            // overridden.
            if(mode == CommonConstants.FROM_FRIEND_FAVORITES||mode == CommonConstants.FROM_FRIEND_NOTES){
                onPersonsLoaded();
            }
            // Runs after sorting, so removing people who are already in groups does not change the
            // order of the rest.
            removeExistingMembers();

            resetFlowers(persons);
            if (persons.isEmpty() && departments.isEmpty()) {
                noDataTip.setVisibility(View.VISIBLE);
            } else {
                noDataTip.setVisibility(View.GONE);
            }
            waitView.setVisibility(View.GONE);
            updateTitle(false);
        }
    }

    public void onPersonsLoaded() {
    }

    /**
     * Builds a copy that keeps only people without flower data. The `i--` after each removal
     * re-checks the element that shifted into the freed slot. If at least one person lacks data,
     * the cached flowers list is cleared; if all have data, or the list is empty, it is kept.
     */
    public void resetFlowers(List<ContactPersonInfo> listPerson) {
        List<ContactPersonInfo> list = new ArrayList<>(listPerson);
        for (int i = 0; i < list.size(); i++) {
            ContactPersonInfo personInfo = list.get(i);
            UserFlowerData data = personInfo.getUserFlowerData();
            if (data != null) {
                list.remove(i--);
            }
        }
        if (list.isEmpty()) {
            return;
        }
        flowers.clear();
    }

    /**
     * Rebuilds the department rows from the manager's group copy, each deletable and carrying its
     * member count. It then reloads persons. This runs on GroupsChangedEvent, after a validation
     * returns RESULT_OK, and whenever a group-member screen returns.
     */
    public final void loadGroups() {
        departments.clear();
        List<PersonGroup> groups = PersonGroupDataManager.getPersonGroupsCopy();
        for (PersonGroup group : groups) {
            ContactsDepartmentInfo dept = new ContactsDepartmentInfo();
            dept.setId("" + group.getId());
            dept.setName(group.getName());
            dept.setCanDel(true);
            dept.setUsercount(group.getCnt());
            departments.add(dept);
        }

        adapter.setDepartments(departments);
        personList.refreshAdapter();
        if (persons.isEmpty() && departments.isEmpty()) {
            noDataTip.setVisibility(View.VISIBLE);
        } else {
            noDataTip.setVisibility(View.GONE);
        }
        loadPersons();
        updateTitle(false);
    }

    @Override
    public void onQueryChanged(String newText) {
        // filterPersons reads the keyword field inherited from BaseSearchFragment, so the
        // superclass call comes first.
        super.onQueryChanged(newText);
        filterPersons();
    }

    /**
     * An empty keyword leaves the current list untouched instead of restoring it. Otherwise
     * persons is rebuilt from the cached contacts for followType, keeping those that match any
     * searchable field.
     */
    public void filterPersons() {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        persons.clear();
        List<ContactPersonInfo> cachedPersons = personManager.getNamedContacts(followType);
        for (ContactPersonInfo person : cachedPersons) {
            if (containsKeywordFor(person,keyword)) {
                persons.add(person);
            }
        }
        personList.setListPerson(persons);
        personList.refreshAdapter();
        if(persons.isEmpty()){
            noDataTip.setVisibility(View.VISIBLE);
        } else {
            noDataTip.setVisibility(View.GONE);
        }
    }

    /**
     * Checks name, full pinyin, short pinyin, phone and email in that order and stops at the first
     * field that contains the keyword.
     */
    public boolean containsKeywordFor(ContactPersonInfo person,String kw){
        if(containsKeyword(person.getName(),kw)){
            return true;
        }
        if(containsKeyword(person.getFullpinyin(),kw)){
            return true;
        }
        if(containsKeyword(person.getSimplepinyin(),kw)){
            return true;
        }
        if(containsKeyword(person.getPhone(),kw)){
            return true;
        }
        if(containsKeyword(person.getEmail(),kw)){
            return true;
        }
        return false;
    }

    /**
     * Preview and read-only modes ignore the confirm action. Department mode returns selectedDepts
     * under "selectedDeptItems". Person mode finishes with RESULT_OK and an Intent with no extras.
     * In both selection modes, an empty selection returns without finishing.
     */
    public final void confirmSelection() {
        if (mode == CommonConstants.FROM_PREVIEW || mode == CommonConstants.FROM_READONLY) {
        } else if (mode == CommonConstants.FROM_SELECT_DEPT) {
            if (selectedDepts.isEmpty()) {
                return;
            }
            Intent data = new Intent();
            data.putParcelableArrayListExtra("selectedDeptItems", selectedDepts);
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        } else {
            if (selectedPersons.isEmpty()) {
                return;
            }
            Intent data = new Intent();
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }


    /**
     * Returns an empty string when the activity is destroyed or the fragment is detached, because
     * getString needs an attached context.
     */
    public final String getTitleText() {
        if(ImageLoader2.isActivityDestroyed(activity)||getActivity()==null){
            return "";
        }
        int resId = followType == 1 ? R.string.pcenter_message_my_attention : R.string.pcenter_message_attention_my;
        return getString(resId);
    }

    /**
     * In sort mode 0, the title is the base text plus the friend count; for example, 12 gives the
     * base text followed by "(12人)". With uiFlag 11, the count row shows the same number. Other
     * modes show the sort label, with an up arrow while the popup is open and a down arrow
     * otherwise.
     */
    public void updateTitle(boolean isPopup) {
        if (sortMode == 0) {
            int size = personManager.getFriendCount();
            if (size <= 0) {
                titleView.setText(getTitleText());
            } else {
                titleView.setText(getTitleText() + "(" + size + "人)");
            }
            if(uiFlag==11){
                if(size==0){
                    countFlagText.setVisibility(View.GONE);
                }else {
                    countFlagText.setText("人员数量(" + size + ")");
                    countFlagText.setVisibility(View.VISIBLE);
                }
            }
            handler86.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 50);
            titleView.setCompoundDrawablePadding((int) DimensionUtils.dpToPx(activity, 0f));
        } else {
            titleView.setText(SortOptionIds.sortOptionIdsWithLetter[sortMode]);
            titleView.setCompoundDrawablePadding((int) DimensionUtils.dpToPx(activity, 2f));
            if (isPopup) {
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.gartetor.R.drawable.ic_up, 0);
            } else {
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.gartetor.R.drawable.ic_down, 0);
            }
        }
    }

    /**
     * Selecting an entry in the popup applies the new sort and resets the title arrow. Dismissing
     * the popup restores a down arrow, or no arrow in mode 0. The popup is registered with
     * PopupManager so it can be tracked with other popups.
     */
    public final void showSortPopup(View v) {
        UnitSortPopup menu = new UnitSortPopup(sortMode);
        menu.setListener(new UnitSortPopup.UnitSelectListener() {
            @Override
            public void onUnitSelected(int mode) {
                setSortMode(mode);
                updateTitle(false);
            }
        });
        PopupWindow pop = menu.createSortPopup(activity);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (sortMode != 0) {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.gartetor.R.drawable.ic_down, 0);
                } else {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
        });
        // On API 24 and above, the popup is placed at an absolute window position. For example, an
        // anchor top at y=200 with height 48 px and 1 dp = 3 px gives y=251. Older versions use
        // showAsDropDown with a 1 dp offset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int[] location = new int[2];
            v.getLocationInWindow(location);
            pop.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, (int) (location[1] + v.getHeight() + DimensionUtils.dpToPx(activity, 1f)));
        } else {
            pop.showAsDropDown(v, 0, (int) DimensionUtils.dpToPx(activity, 1f));
        }
        // Runs after the popup is shown, so the title switches to the up arrow while the popup is
        // open.
        updateTitle(true);
        PopupManager.getInstance().add(pop);
    }


    /**
     * Drops from persons everyone whose puid appears among the grouped contacts. Each grouped
     * entry is removed from the copy when it matches, so it can cancel at most one person. For
     * example, persons A, B, C with grouped B leave A and C. Two null puids also count as a match.
     */
    public final void removeExistingMembers() {
        List<ContactPersonInfo> list = PersonGroupDataManager.getGroupedContactsCopy();
        if (list == null || list.size() <= 0 || persons == null || persons.size() <= 0) {
            return;
        }

        for (int i = 0; i < persons.size(); i++) {
            ContactPersonInfo personInfo = persons.get(i);
            String puid = personInfo.getPuid();
            for (int j = 0; j < list.size(); j++) {
                if (TextUtils.equals(puid, list.get(j).getPuid())) {
                    list.remove(j);
                    persons.remove(personInfo);
                    // persons.remove shifts later elements left, so the index steps back to
                    // examine the element that moved into this slot.
                    i--;
                    break;
                }
            }
        }

        personList.setListPerson(persons);
        personList.refreshAdapter();

        if (persons.isEmpty() && departments.isEmpty()) {
            noDataTip.setVisibility(View.VISIBLE);
        } else {
            noDataTip.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean hasPrevious() {
        // Reports a previous screen only when the inherited hasListener flag is set, which is the
        // search-embedded case.
        if (hasListener) {
            return true;
        }
        return false;
    }

    /**
     * In choice mode, the submit button shows the number of entries in selectedPersons, duplicates
     * included.
     */
    public final void updateSelectedCount() {
        if (selectedPersons != null) {
            if (choiceModel) {
                int count = 0;
                for (ContactPersonInfo person : selectedPersons) {
                    count++;
                }
                updateSubmitButton(rightButton, count);
            }

        }
    }

    @Override
    public void onDeptMoreClick(ContactsDepartmentInfo departmentInfo) {

    }

    @Override
    public void onDeptDelete(ContactsDepartmentInfo departmentInfo) {

    }

    @Override
    public void onDeptArrowClick(ContactsDepartmentInfo departmentInfo) {

    }

    @Override
    public void onPersonChecked(ContactPersonInfo personInfo, boolean followed) {
        openValidate(personInfo, followed);
    }

    @Override
    public void onPersonInfoClick(ContactPersonInfo personInfo) {
        personList.dismissSwipe();
        Intent intent = new Intent(getActivity(), MovePersonToPersonGroupActivity.class);
        ArrayList<ContactPersonInfo> list_person = new ArrayList<ContactPersonInfo>();
        list_person.add(personInfo);
        intent.putParcelableArrayListExtra("list_person", list_person);
        startActivityForResult(intent, REQUEST_MOVE_PERSON_ALT);
    }

    @Override
    public void onFollowClick(ContactPersonInfo person, boolean followed) {
        deletePerson(person);
    }

    @Override
    public void onPersonItemClick(ContactPersonInfo personInfo) {

    }

    /**
     * The empty-list hint depends on followType: one text for the "my attention" list and another
     * for followers.
     */
    public void updateEmptyTip() {
        if (followType == 1) {
            noDataTip.setTipText("快去关注别人吧");
        } else {
            noDataTip.setTipText("快去发挥人格魅力让别人关注你吧");
        }
    }

    /**
     * Re-sorts whatever personList currently holds. When sortMode is not 0, paging is turned off.
     * In mode 0, followType 1 is never paged, while the follower list asks the manager whether
     * more pages exist.
     */
    public void refreshList() {
        List<ContactPersonInfo> listPerson = personList.getList_person();
        if (listPerson != null) {
            sortPersons(listPerson);
        }

        if (listPerson == null || listPerson.isEmpty()) {
            attentionHeader.setVisibility(View.GONE);
        } else {
            attentionHeader.setVisibility(View.VISIBLE);
        }

        if (sortMode != 0) {// 非按最近关注排序时不显示更多
            personList.setHasMoreData(false);
            personList.hideFooterTip();
        } else {
            if (followType == 1) {
                personList.setHasMoreData(false);
            } else {
                personList.setHasMoreData(personManager.hasMorePages());
            }
            personList.updateFooterTip(true, null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Configures the adapter from the state filled in by onAttach. It runs after onCreateView,
        // whose views it uses: noDataTip, personList, searchBarView and rightButton.
        adapter = new FriendListAdapter2(getActivity());
        adapter.setActionListener(this);
        adapter.setSelectable(choiceModel);
        adapter.setFixedList(fixedPersons);
        adapter.setSelectedPersons(selectedPersons);
        adapter.setFrom(mode);
        adapter.setShowPersonLabel(false);
        adapter.setUsedInFriend(true);
        adapter.setShowAttention(true);
        adapter.setFollowStatusManager(dataLoader);
        // Only department-selection mode lets the adapter check department rows, and it shares
        // selectedDepts with the adapter for that.
        if (mode == CommonConstants.FROM_SELECT_DEPT) {
            adapter.setOnlyChoicePerson(false);
            adapter.setSelectedDepts(selectedDepts);
        } else {
            adapter.setOnlyChoicePerson(true);
        }
        adapter.setShowDeptLabel(false);

        noDataTip.hideArrow();
        // In a normal list, pull-to-refresh forces a server reload of both groups and persons. In
        // the search-embedded case there is no refresh or title bar, and the empty tip shows a
        // no-results message.
        if (!hasListener) {
            personList.setOnRefreshListener(new PullToRefreshExpandableListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    forceRefresh = true;
                    refreshPersonCache();
                    fetchRemote();
                }
            });
            personList.attachHeader();
            updateEmptyTip();
        } else {
            noDataTip.setTipText("抱歉，没有找到相应结果");
            titleBar.setVisibility(View.GONE);
        }
        searchBarView.setOnClickListener(this);

        // Outside choice mode, the right button shows the menu icon. It is hidden for the
        // followers list (followType 0) and, otherwise, in the attention-view and forward modes.
        if (!choiceModel) {
            rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.gartetor.R.drawable.home_menu_left, 0);
            if (followType != 0) {
                if (mode == CommonConstants.FROM_ATTENTION_VIEW || mode == CommonConstants.FROM_FORWARD) {
                    rightButton.setVisibility(View.GONE);
                }
            } else {
                rightButton.setVisibility(View.GONE);
            }
        }
        if (uiFlag == 11) {
            titleBar.setVisibility(View.GONE);
            countLayout.setVisibility(View.VISIBLE);
        } else {
            countLayout.setVisibility(View.GONE);
            // The search bar is added as a list header only for the non-search "my attention"
            // list; taps on it open the search screen in onClick.
            if (!hasListener && followType == 1) {
                personList.addHeaderView(searchBarView);
            }
        }

        // Swipe actions are turned off while choosing and when forwarding, so a tap on a row
        // always selects or forwards.
        if (choiceModel || mode == CommonConstants.FROM_FORWARD) {
            personList.setSwipeMode(SwipeExpandableListView.MODE_NONE);
        } else {
            personList.setSwipeMode(SwipeExpandableListView.MODE_RIGHT);
        }
        personList.setGroupByLetter(false);

        personList.setAdapter(adapter);
        personList.setOnChildClickListener(this);

        updateSelectedCount();

        // Loading starts last, once the adapter and listeners are attached, so the first results
        // have somewhere to go.
        loadData();

    }

    /**
     * In search mode, the cached contacts are filtered. Otherwise a network connection is required
     * even though loadGroups itself reads local copies; offline, the refresh spinner stops and a
     * toast is shown.
     */
    public void loadData() {
        if (hasListener) {
            filterPersons();
        } else {
            if (!CommonUtils2.isNetworkAvailable(activity)) {
                personList.onRefreshComplete();
                CxToast.makeText(activity, "亲，请检查你的网络连接…").show();
            } else {
                loadGroups();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches each request code. Most branches refresh data, or finish this activity and
        // pass the result upward on RESULT_OK.
        if (requestCode == REQUEST_REFRESH) {
            if (resultCode == Activity.RESULT_OK) {
                fetchRemote();
            }
        } else if (requestCode == REQUEST_VALIDATE_FRIEND) {
            if (resultCode == Activity.RESULT_OK) {
                loadGroups();
            }
        } else if (requestCode == REQUEST_PERSON_ACTION) {
            if (resultCode == Activity.RESULT_OK) {
                activity.setResult(Activity.RESULT_OK, new Intent());
                activity.finish();
            }
        } else if (requestCode == REQUEST_PROFILE) {
            if (resultCode == Activity.RESULT_OK) {
                fetchRemote();
            }
        } else if (requestCode == REQUEST_SEARCH_PERSON) {
            // Result code 11 with data restores the selection from ContactSelectionCache, saves it
            // back, updates the submit count and refetches. A RESULT_OK from search forwards the
            // chosen data and finishes.
            if (resultCode == 11 && data != null) {
                ArrayList<ContactPersonInfo> exceptList = ContactSelectionCache.get();
                if (exceptList != null) {
                    selectedPersons.clear();
                    selectedPersons.addAll(exceptList);
                    personList.refreshAdapter();
                    ContactSelectionCache.save(selectedPersons);
                    updateSelectedCount();
                }
                fetchRemote();
            } else if (resultCode == Activity.RESULT_OK) {
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
        } else if (requestCode == REQUEST_MOVE_PERSON) {

        } else if (requestCode == REQUEST_GROUP_MEMBER) {
            // Groups are reloaded for every result from the group-member screen. Only RESULT_OK
            // with data finishes; every other outcome saves the current selection to the cache.
            loadGroups();
            if (data != null) {
                if (resultCode == Activity.RESULT_OK) {
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                } else {
                    ContactSelectionCache.save(selectedPersons);
                }
            } else {
                ContactSelectionCache.save(selectedPersons);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Takes the activity from getActivity rather than the parameter, and creates the manager,
        // the follow-state loader and the persons list before any view exists.
        this.activity = getActivity();
        this.loaderManager = getLoaderManager();
        personManager = PersonGroupDataManager.getInstance(activity);
        dataLoader = new AttentionManager(activity);

        persons = new ArrayList<ContactPersonInfo>();
        imageLoader = SSImageLoader.getInstance();

        // The cache is cleared before the arguments are read. Later it holds selectedPersons,
        // together with whatever get() returns at that point.
        ContactSelectionCache.clear();


        Bundle bundle = getArguments();
        if (bundle != null) {
            choiceModel = bundle.getBoolean("choiceModel");

            showBottom = bundle.getBoolean("isShowBottom", false);
            // The "selectedItems" argument is removed after it is read, so a later attach does not
            // apply the same preselection again.
            ArrayList<ContactPersonInfo> persons = bundle.getParcelableArrayList("selectedItems");
            if (persons != null) {
                bundle.remove("selectedItems");
                selectedPersons = persons;
            }
            ArrayList<ContactPersonInfo> exceptList = ContactSelectionCache.get();
            if (exceptList != null) {
                selectedPersons.addAll(exceptList);
            }
            ContactSelectionCache.save(selectedPersons);
            mode = bundle.getInt(CommonConstants.KEY_FROM);
            // Bundle.getInt returns 0 when the key is missing, so any arguments without
            // "isfollower" switch to the followers list. Only a fragment with no arguments at all
            // keeps the default of 1.
            followType = bundle.getInt("isfollower");
            isAddMember = bundle.getBoolean("isAddMember", false);
            uiFlag = bundle.getInt("ui_flag");
            // Can set fixedPersons to null, which toggleSelectAll and onChildClick both check for.
            fixedPersons = bundle.getParcelableArrayList("list_person");
        }
    }

    /**
     * In search mode this only re-filters the cache. Offline, it stops the refresh and shows a
     * toast. Otherwise it starts a load whose callback ignores the result and rebuilds the list
     * from the cache through loadPersons.
     */
    public void fetchRemote() {
        if (hasListener) {
            filterPersons();
            return;
        }
        if (!CommonUtils2.isNetworkAvailable(activity)) {
            personList.onRefreshComplete();
            CxToast.makeText(activity, "亲，请检查你的网络连接…").show();
            return;
        }

        TaskCallback taskListener = new TaskCallback() {

            @Override
            public void onPreExecute() {
                waitView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(Object result) {
                if (ImageLoader2.isActivityDestroyed(activity) || getActivity() == null) {
                    return;
                }
                // Set before loadPersons, so an empty cache after this fetch shows the empty state
                // instead of starting another fetch.
                refreshPending = true;
                personList.onRefreshComplete();
                loadPersons();
            }
        };
        // The "my attention" list uses the server path only after pull-to-refresh and resets the
        // flag once the request is issued. The followers list always refreshes a page with true.
        if (followType == 1) {
            if (forceRefresh) {
                personManager.loadMyAttentionFromServer(taskListener);
            } else {
                personManager.loadMyAttention(taskListener);
            }
            forceRefresh = false;
        } else {
            personManager.refreshFriendsPage(taskListener, true);
        }

    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // The search intent receives a copy of this fragment's arguments. Before the copy is made,
        // the arguments bundle itself loses "ContactsDepartmentInfo" and gains the search source,
        // the selected count and fixedPersons.
        if (v == searchBarView) {
            Intent searchIntent = new Intent(activity, AttentionMemberSearchActivity.class);
            Bundle bundle = getArguments();
            if (bundle == null) {
                bundle = new Bundle();
            }
            if (bundle.containsKey("ContactsDepartmentInfo")) {
                bundle.remove("ContactsDepartmentInfo");
            }
            bundle.putInt(CommonConstants.KEY_SEARCH_FROM, CommonConstants.FROM_ATTENTION_SEARCH);
            bundle.putInt("selCount", selectedPersons == null ? 0 : selectedPersons.size());
            bundle.putParcelableArrayList("list_person", fixedPersons);
            searchIntent.putExtras(bundle);
            startActivityForResult(searchIntent, REQUEST_SEARCH_PERSON);
        } else if (v == rightButton) {
            if (choiceModel) {
                confirmSelection();
            } else {
                if (personList != null) {
                    personList.dismissSwipe();
                }
                openGroupManager(rightButton);
            }
        } else if (v == leftButton) {
            activity.onBackPressed();
        } else if (v != attentionHeader) {
            if (v == selectAllBox) {
                toggleSelectAll();
            } else if (v == rightButton2) {
                activity.onBackPressed();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onDestroy() {
        // Detaches the follow-state loader before the fragment is destroyed.
        dataLoader.onDetach();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.study.contacts.ui.MyAttentionMemberFragment", container);
        // Both views are inflated with no parent and before initViews, which configures
        // attentionHeader and rightButton. onActivityCreated later attaches searchBarView as a
        // list header.
        searchBarView = inflater.inflate(com.gartetor.R.layout.search_bar_normal, null);
        attentionHeader = (DeptItemView) inflater.inflate(R.layout.item_contacts_dept, null);
        View contentView = inflater.inflate(R.layout.activity_myfriends, null);
        initViews(contentView);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.study.contacts.ui.MyAttentionMemberFragment");
        return contentView;
    }

    @Override
    public boolean onBackPressed() {
        Intent intent = new Intent();
        activity.setResult(11, intent);
        if (!ImageLoader2.isActivityDestroyed(activity)) {
            activity.finish();
        }
        return true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters here to pair with the registration in onStart, so contact and group events
        // reach this fragment only while it is started.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.study.contacts" +
                ".ui.MyAttentionMemberFragment", this);
        super.onStart();
        // Registration lets onPersonGroupRefresh and updateList receive GroupsChangedEvent and
        // ContactsChangedEvent.
        EventBus.getDefault().register(this);
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.study.contacts.ui" +
                ".MyAttentionMemberFragment");
    }

    @Override
    public void clearSelection() {
        super.clearSelection();
        confirmSelection();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }

    @Subscribe
    public void onPersonGroupRefresh(GroupsChangedEvent event) {
        loadGroups();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.study.contacts.ui" +
                ".MyAttentionMemberFragment");
        super.onResume();
        // Guests always see the empty tip on resume. The adapter is then redrawn in case selection
        // or follow states changed while the fragment was away.
        if (AccountManager.getInstance().isGuest()) {
            noDataTip.setVisibility(View.VISIBLE);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.study.contacts" +
                ".ui.MyAttentionMemberFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);

    }

    /**
     * Any contact change reloads through loadData, so it needs a network connection just as the
     * first load did.
     */
    @Subscribe
    public void updateList(ContactsChangedEvent event) {
        loadData();
    }

    /**
     * A topsign of 0 becomes 1 and raises the header count by one; any other value becomes 0 and
     * lowers it. For example, a header count of 4 with an untopped person becomes 5. The header is
     * always made visible afterwards.
     */
    public void toggleTop(final ContactPersonInfo person) {
        if (person.getTopsign() == 0) {
            final int specialCount = getSpecialCount();
            showSpecialCount(specialCount + 1);
            person.setTopsign(1);
        } else {
            final int specialCount = getSpecialCount();
            showSpecialCount(specialCount - 1);
            person.setTopsign(0);
        }
        personList.refreshAdapter();
    }

    /**
     * Returns 0 when the header has no department attached yet, so the first toggle shows 1 or -1.
     */
    public final int getSpecialCount() {
        ContactsDepartmentInfo dept = attentionHeader.getDepartmentInfo();
        if (dept != null) {
            return dept.getUsercount();
        }
        return 0;
    }

    /**
     * Replaces the header's department object on every call instead of updating the existing one,
     * naming it from a string resource.
     */
    public final void showSpecialCount(int specialCount) {
        ContactsDepartmentInfo dept = new ContactsDepartmentInfo();
        dept.setName(getString(com.gartetor.R.string.pcenter_contents_SpecialFocus));
        dept.setUsercount(specialCount);
        attentionHeader.setDepartmentInfo(dept);
        attentionHeader.setVisibility(View.VISIBLE);
    }

    /**
     * The row's checkbox is the source of truth. Unchecking removes the first selected department
     * with the same id. Checking appends without looking for a duplicate. The done button then
     * shows the new count.
     */
    public final void toggleDeptSelection(ContactsDepartmentInfo entity, DeptItemView view) {

        if (view.checkBox.isChecked()) {
            view.checkBox.setChecked(false);
            for (int i = 0; i < selectedDepts.size(); i++) {
                ContactsDepartmentInfo itemEntity = selectedDepts.get(i);
                if (entity.getId().equals(itemEntity.getId())) {
                    selectedDepts.remove(i);
                    break;
                }
            }
        } else {
            view.checkBox.setChecked(true);
            selectedDepts.add(entity);
        }
        updateDoneButton();
    }


    public final void togglePersonSelection(ContactPersonInfo person, FriendItemView view) {
        if (choiceModel) {
            // When adding members to a group, people who are already users of friendGroup ignore
            // the tap.
            if (isAddMember && friendGroup != null && friendGroup.getUsers() != null) {
                for (FriendId fid : friendGroup.getUsers()) {
                    if (person.getUid().equals(fid.getUid())) {
                        return;
                    }
                }
            }
            // Unchecking removes the first selected person with the same uid and swaps the
            // checkbox drawable. Checking appends the person; duplicates are not checked.
            if (view.checkBox.isChecked()) {
                view.checkBox.setChecked(false);
                view.checkBox.setButtonDrawable(com.gartetor.R.drawable.state_unchecked);
                for (int i = 0; i < selectedPersons.size(); i++) {
                    ContactPersonInfo entity = selectedPersons.get(i);
                    if (person.getUid().equals(entity.getUid())) {
                        selectedPersons.remove(i);
                        break;
                    }
                }
            } else {
                view.checkBox.setChecked(true);
                view.checkBox.setButtonDrawable(com.gartetor.R.drawable.group_member_checked);
                selectedPersons.add(person);
            }
            updateSelectedCount();
        } else {
            if (mode == CommonConstants.FROM_FRIEND_FAVORITES) {
                // 好友收藏
                int rights = 0;
                // Rights is a decimal bit field. Bit 0x8 blocks viewing favorites: "12" (8+4)
                // shows the toast, while "4" or an empty value opens the favorites.
                if (!TextUtils.isEmpty(person.getRights())) {
                    rights = Integer.parseInt(person.getRights());
                }
                if ((rights & 0x8) == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("uid", person.getUid());
                    bundle.putString("name", person.getName());
                    CallBackHub.getSubscribeCallBack().openResource(activity, bundle);
                } else {
                    CxToast.makeText(getActivity(), "该好友收藏不公开哦，请查看其他好友的收藏吧").show();
                }

            } else if (mode == CommonConstants.FROM_FRIEND_NOTES) {
                // 好友笔记
                Bundle bundle = new Bundle();
                // The notes editor receives a title made of the person's display name followed by
                // the notes suffix, and the person's puid.
                bundle.putString("title", person.getShowName() + "的笔记");
                bundle.putString("fpuid", person.getPuid());
                CallBackHub.getNoteCallBack().openEditor(activity, bundle);
            } else if (mode == CommonConstants.FROM_CHAT) {
                //直接由弹出页面进入聊天界面
                Bundle bun = getArguments();
                // Adds the person to this fragment's own arguments, opens the chat, and finishes
                // with RESULT_OK.
                if (bun == null) {
                    bun = new Bundle();
                }
                bun.putParcelable("personInfo", person);

                CallBackHub.getChatCallBack().openChatting(getContext(), bun);
                getActivity().setResult(Activity.RESULT_OK, new Intent());
                getActivity().finish();
            } else if (mode == CommonConstants.FROM_FORWARD) {
                openPersonAction(person);
            } else {
                openPersonProfile(person);
            }
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The child object decides the branch. Department rows shown as DeptItemView go to
        // openDepartment; every other child is treated as a person row.
        Object itemEntity = personList.getExpandableListAdapter().getChild(groupPosition, childPosition);
        personList.dismissSwipe();
        if (itemEntity instanceof ContactsDepartmentInfo && v instanceof DeptItemView) {
            // 选择群组
            openDepartment((ContactsDepartmentInfo) itemEntity, (DeptItemView) v);
            return true;
        }
        // 选择人员
        ContactPersonInfo person = (ContactPersonInfo) itemEntity;
        // Fixed persons are locked: the click is consumed without changing the selection.
        if (fixedPersons != null && fixedPersons.size() > 0) {
            for (int i = 0; i < fixedPersons.size(); i++) {
                ContactPersonInfo fixedPerson = fixedPersons.get(i);
                if (fixedPerson.getUid().equals(person.getUid())) {
                    return true;
                }
            }
        }
        // Every path consumes the click. After a toggle, the bottom bar highlight follows whether
        // anything is selected.
        FriendItemView personView = (FriendItemView) v;
        togglePersonSelection(person, personView);
        if (selectedPersons == null || selectedPersons.size() == 0) {
            setBottomBarSelected(false);
        } else {
            setBottomBarSelected(true);
        }
        return true;
    }

    /**
     * Swaps between the highlighted colors (blue bar, white text) and the idle colors (grey bar,
     * blue text) for the bottom bar and its divider.
     */
    public final void setBottomBarSelected(boolean isSelected) {
        if (isSelected) {
            bottomBar.setBackgroundColor(ContextCompat.getColor(activity, R.color.bg_blue));
            moveText.setTextColor(ContextCompat.getColor(activity, R.color.white));
            deleteText.setTextColor(ContextCompat.getColor(activity, R.color.white));
            dividerLine.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
        } else {
            bottomBar.setBackgroundColor(ContextCompat.getColor(activity, com.gartetor.R.color.gray_style));
            moveText.setTextColor(ContextCompat.getColor(activity, R.color.bg_blue));
            deleteText.setTextColor(ContextCompat.getColor(activity, R.color.bg_blue));
            dividerLine.setBackgroundColor(ContextCompat.getColor(activity, com.gartetor.R.color.user_line));
        }
    }

    /**
     * Splits the seconds into minutes and remaining seconds, then appends each unit resource. For
     * example, 125 gives "2" plus the first unit and "5" plus the second. 120 gives only "2" plus
     * the first unit. 45 gives "45" plus the second unit, and 0 gives "0" plus the second.
     */
    public final String formatDuration(int readSecs) {
        int readMins = readSecs / 60;
        readSecs = readSecs % 60;

        String duration = "";
        if (readMins > 0) {
            duration = readMins + getString(R.string.message_contacts_time_xs);
            if (readSecs > 0) {
                duration += readSecs + getString(R.string.message_contacts_time_fz);
            }
        } else {
            duration = readSecs + getString(R.string.message_contacts_time_fz);
        }
        return duration;
    }

    /**
     * The description is cleared in sort modes 0 and 1. Otherwise one of four format strings is
     * chosen for ranks 1, 2, 3 or later, and the rank is formatted in. The label and value for the
     * current statistic are then appended, with 0 when the person has no flower data. For example,
     * rank 5 in mode 3 with 40 views uses the fourth format, with 5, then the label and "40".
     */
    @SuppressLint("StringFormatInvalid")
    public final void buildDescription(int order, ContactPersonInfo personInfo) {
        if (sortMode == 0 || sortMode == 1) {
            personInfo.setShowDesc(null);
            return;
        }

        String topping;

        if (order == 1) {
            topping = getString(R.string.message_contacts_pm);
        } else if (order == 2) {
            topping = getString(R.string.message_contacts_pm1);
        } else if (order == 3) {
            topping = getString(R.string.message_contacts_pm2);
        } else {
            topping = getString(R.string.message_contacts_pm3);
        }
        topping = String.format(topping, order);

        UserFlowerData data = personInfo.getUserFlowerData();
        if (sortMode == 2) {
            topping += getString(R.string.message_contacts_bscl);
            topping += data == null ? 0 : data.getMySpecialsSubCount();
        } else if (sortMode == 3) {
            topping += getString(R.string.message_contacts);
            topping += data == null ? 0 : data.getPv();
        } else if (sortMode == 4) {
            topping += getString(R.string.message_contacts_bjs);
            topping += data == null ? 0 : data.getNote_topic_count();
        } else if (sortMode == 5) {
            topping += getString(R.string.message_contacts_scs);
            topping += data == null ? 0 : data.getSubCount();
        } else if (sortMode == 6) {
            topping += getString(R.string.message_contacts_ydsc);
            topping += data == null ? 0 : formatDuration(data.getReadDuration());
        }
        personInfo.setShowDesc(topping);
    }

    /**
     * Positions are one-based, so the first person in the sorted list gets rank 1.
     */
    public final void assignDescriptions(List<ContactPersonInfo> personInfos) {
        for (int i = 0; i < personInfos.size(); i++) {
            ContactPersonInfo personInfo = personInfos.get(i);
            buildDescription(1 + i, personInfo);
        }
    }
}
