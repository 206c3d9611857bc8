/*
 * Shows the members of one person group, or every grouped contact, in an expandable list where
 * they can be sorted, filtered by keyword, selected, moved, removed or validated. onAttach reads
 * the fragment arguments into pageType, choiceMode and the selection lists, and onCreateView and
 * initViews bind the views. onActivityCreated then configures the adapter and calls loadMembers.
 * reloadMembers fills loadedPersons from PersonGroupDataManager and passes it to sortPersons,
 * which orders it by sortType and writes a rank line into each person. selectedPersons is shared
 * by tap handling, select-all, the adapter and ContactSelectionCache, and screens opened from here
 * report back through onActivityResult, which mostly reloads.
 */
package com.elnoren.study.contacts.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

import app.callback2.CallBackHub;
import app.util4.CommonUtils2;

import selection.ContactSelectionCache;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.app.BaseSearchFragment;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.common.NoDataTipView;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.study.contacts.ContactFlowerLoader;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.FriendGroup;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.SortOptionIds;
import com.elnoren.study.contacts.manager.AttentionManager;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.elnoren.study.contacts.widget.ContactsPersonList;
import com.elnoren.study.contacts.widget.DeptItemView;
import com.elnoren.study.contacts.widget.FriendItemView;
import com.elnoren.study.contacts.widget.LetterBar;
import com.elnoren.study.contacts.widget.UnitSortPopup;
import com.elnoren.study.contacts.widget.ItemSelectPopup;
import com.gartetor.R;
import com.gartetor.task.TaskCallback;
import com.gartetor.task.TaskListener;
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
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the list fragment and as its own listener for title-bar buttons, the search bar, the
 * bottom bar, list child taps and adapter callbacks. pageType decides what a member tap does, and
 * choiceMode switches taps from opening a member to collecting it into selectedPersons.
 */
@NBSInstrumented
public class PersonGroupMemberFragment extends BaseSearchFragment implements View.OnClickListener,
        ExpandableListView.OnChildClickListener, ContactsPersonAdapter.ActionListener {

    @SuppressWarnings("unused")
    public static final int DEFAULT_LIMIT = 1000;
    /**
     * Request codes passed when other screens are started; onActivityResult compares requestCode
     * against them to decide whether to reload, finish or restore the selection.
     */
    public static final int REQUEST_MOVE_PERSON = 1001;
    public static final int REQUEST_ADD_MEMBER = 1004;
    /**
     * Used by openPersonProfile; an OK result under this code makes onActivityResult run
     * refreshFromServer.
     */
    public static int REQUEST_PERSON_INFO = 66;
    public static int MAX_SELECT = 2046;
    /**
     * Put under the "from" key of the bundle that openAddMember hands to the contact picker.
     */
    public static final String FROM_ADD_GROUP_MEMBER = "addGroupMember";
    public static final int REQUEST_CONTACT_ACTION = 3;
    public static final int REQUEST_DELETE_MEMBER = 0x0000FE12;
    public static final int REQUEST_VALIDATE_FRIEND = 0x0000FE13;
    public static final int REQUEST_SEARCH_PERSON = 0x0000FE15;
    public static final int REQUEST_CHOOSE_CONTACT = 5;
    public static final int REQUEST_BUILD_GROUP = 999;
    public LoaderManager loaderManager;
    public TextView titleView;
    public Button leftButton;
    public Button rightButton;
    public Button rightButton2;
    public CheckBox selectAllBox;
    /**
     * setListPerson replaces the content of this list, and getList_person returns it so
     * refreshSortedList can sort it again.
     */
    public ContactsPersonList personList;
    public FriendListAdapter memberAdapter;
    public View progressView;
    public NoDataTipView noDataTip;
    public View searchBar;
    public FragmentActivity activity;
    /**
     * Instance obtained in onAttach. getContactsInGroup supplies the members of personGroup, and
     * its server calls are the ones made by refreshFromServer and deleteMembers.
     */
    public PersonGroupDataManager contactsManager;
    /**
     * Members currently shown. It is created once as an ArrayList in onAttach and refilled in
     * place by reloadMembers and filterByKeyword; openAddMember casts it to ArrayList, which works
     * because of that construction.
     */
    public List<ContactPersonInfo> loadedPersons;
    /**
     * Created for this fragment in onAttach, asked for person states after each reload, and
     * detached in onDestroy.
     */
    public AttentionManager memberLoader;
    public boolean reloadPending = false;
    public PersonGroup personGroup;
    /**
     * Persons picked by taps in choice mode or by select-all. contains and remove compare with
     * equals, and onActivityResult refreshes the list in place with clear and addAll.
     */
    public ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<ContactPersonInfo>();
    /**
     * Replaced in onAttach by the "list_person" argument, so it is null when that argument is
     * absent; the null checks in onSelectAllClick and onChildClick depend on this. Persons whose
     * uid matches an entry ignore taps and are skipped by select-all.
     */
    public ArrayList<ContactPersonInfo> excludedPersons = new ArrayList<ContactPersonInfo>();
    /**
     * Read from KEY_FROM in onAttach and 0 when there are no arguments. It picks the tap action in
     * handlePersonClick, the swipe mode and the empty-list hint.
     */
    public int pageType;
    /**
     * When non-empty, loadMembers and refreshFromServer filter the local data instead of loading.
     * onQueryChanged sets it only for non-empty input, so clearing the query keeps the old value.
     */
    public String keyword;
    public View bottomLayout;
    public TextView moveText;
    public TextView deleteText;
    public View divider;
    /**
     * Statistics that attachFlowerData matches to persons by puid; fetchFlowerData clears it
     * before starting a new collection.
     */
    public List<FriendFlowerData> flowerDataList = new ArrayList<FriendFlowerData>();
    public boolean flowerLoading = false;
    // 0: by time added, 1: by letter, 2-6: by flower statistics
    public int sortType = 0;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the fragment; updateTitle uses it for the delayed arrow change.
     */
    public Handler handler = new Handler();
    /**
     * From "isShowBottom". initViews shows the bottom move/delete bar only when this is set and
     * pageType is 0.
     */
    public boolean showBottom = false;

    public List<ContactsDepartmentInfo> departments = new ArrayList<ContactsDepartmentInfo>();

    /**
     * Handed to the adapter on FROM_SELECT_DEPT pages; its size drives the text and state of
     * updateDoneButton.
     */
    public ArrayList<ContactsDepartmentInfo> selectedDepartments = new ArrayList<ContactsDepartmentInfo>();
    public View titleBar;
    /**
     * From "isAddMember". When true, taps toggle selection, select-all and a done button appear,
     * swipe is off, and back returns RESULT_CANCELED.
     */
    public boolean choiceMode = false;
    /**
     * From "isShowAll". When true, members come from the copy of all grouped contacts rather than
     * from personGroup, so personGroup may be unset only in that case, since reloadMembers and
     * filterByKeyword otherwise read its id.
     */
    public boolean showAll = false;
    /**
     * Set in onActivityCreated for plain list pages other than FROM_SELECT_DEPT; reloadMembers
     * then adds or removes searchBar as a list header depending on whether members exist.
     */
    public boolean showSearchHeader = false;
    /**
     * Set when the ranks menu entry opens the sort popup. Cleared when a sort with type 0 runs, or
     * when the popup closes with sortType 0.
     */
    public boolean ranksMode = false;
    public NBSTraceUnit _nbs_trace;

    /**
     * The new fragment's only argument is the name under "kw". With no KEY_FROM argument, pageType
     * reads as 0 in onAttach.
     */
    public static PersonGroupMemberFragment newSearchInstance(
            String name) {
        PersonGroupMemberFragment fragment = new PersonGroupMemberFragment();
        Bundle args = new Bundle();
        args.putString("kw", name);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Routed to finishWithSelection, so clearing search results ends the screen with RESULT_OK
     * when something is selected, except on create-chat and create-group pages.
     */
    @Override
    public void clearResults() {
        finishWithSelection();
    }

    /**
     * Sets KEY_FROM to FROM_SUBSCRIPTION whatever the flag, so taps open the member's resources
     * through handlePersonClick and row swipe is disabled.
     */
    public static PersonGroupMemberFragment newInstance(boolean isFromHomeRes) {
        PersonGroupMemberFragment fragment = new PersonGroupMemberFragment();
        Bundle args = new Bundle();
        args.putInt(CommonConstants.KEY_FROM, CommonConstants.FROM_SUBSCRIPTION);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs the fragment arguments, which are forwarded together with the contact; without them
     * nothing happens. Any result under REQUEST_CHOOSE_CONTACT finishes the host with RESULT_OK.
     */
    public final void chooseContact(final ContactPersonInfo info) {
        Bundle args = getArguments();
        if (args == null) return;

        CallBackHub.getForwardCallBack()
                .openContactCard(getActivity(), this, info, args, REQUEST_CHOOSE_CONTACT);
    }

    /**
     * Pull-to-refresh entry point. With a keyword it only refilters the local data. Offline it
     * stops the refresh indicator and shows a toast. Otherwise it asks the manager to load grouped
     * contacts from the server and rebuilds the list once that finishes.
     */
    public void refreshFromServer() {
        if (!TextUtils.isEmpty(keyword)) {
            filterByKeyword();
            return;
        }
        if (!CommonUtils2.isNetworkAvailable(activity)) {
            personList.onRefreshComplete();
            CxToast.makeText(activity, "亲，请检查你的网络连接…").show();
            return;
        }
        contactsManager.loadGroupedContactsFromServer(new TaskCallback() {
            @Override
            public void onPreExecute() {
                // The full progress view stays hidden during a server refresh; only personList's
                // refresh state shows activity.
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onPostExecute(Object result) {
                // The callback can arrive after the host activity is gone; returning early keeps
                // it away from views that no longer exist.
                if (ImageLoader2.isActivityDestroyed(activity))return;
                reloadPending = true;
                personList.onRefreshComplete();
                // Rebuilds the shown list from the manager's group data through reloadMembers.
                reloadMembers();
            }
        });
    }

    /**
     * Only redraws the list; the selection itself lives in selectedPersons.
     */
    public void onPersonSelected(ContactPersonInfo person) {
        personList.refreshAdapter();
    }

    /**
     * Returns a new list with later equals-duplicates removed and first occurrences kept in order;
     * the input list is not changed, and the cost is quadratic. Example [A,B,A,C,B]: the scan for
     * A removes index 2, giving [A,B,C,B], and the scan for B removes index 3, giving [A,B,C]. A
     * null input throws at isEmpty.
     */
    public final List<ContactPersonInfo> removeDuplicates(List<ContactPersonInfo> list_all) {
        List<ContactPersonInfo> list = new ArrayList<ContactPersonInfo>();
        if (list_all.isEmpty()) return list;

        list.addAll(list_all);
        for (int i = 0; i < list_all.size(); i++) {
            ContactPersonInfo person = list_all.get(i);
            // Counts copies of person met so far in this scan. It drops back to 1 after each
            // removal, so a third copy is removed as well.
            int matchCount = 0;
            for (int k = 0; k < list.size(); k++) {
                ContactPersonInfo person_temp = list.get(k);
                if (person.equals(person_temp)) matchCount++;
                if (matchCount == 2) {
                    // The later copy at k is removed and k steps back so the element that shifts
                    // into its place is still checked. The first occurrence keeps its position.
                    list.remove(k--);
                    matchCount--;
                }
            }
        }
        return list;
    }

    /**
     * isChecked is read after the click has already toggled the box, and updateSelectAllText keeps
     * "checked" paired with the select-all label. So a click on a box showing select-all arrives
     * unchecked and selects everything, and a click on the cancel-all label arrives checked and
     * clears the selection.
     */
    public final void onSelectAllClick() {
        // Department pages select or clear the whole departments list and update the done button
        // instead of the person count.
        if (pageType == CommonConstants.FROM_SELECT_DEPT) {
            if (!selectAllBox.isChecked()) {
                selectedDepartments.clear();
                selectedDepartments.addAll(departments);
                updateSelectAllText(false);
            } else {
                selectedDepartments.clear();
                updateSelectAllText(true);
            }
            updateDoneButton();
            memberAdapter.notifyDataSetChanged();
        } else {
            if (!selectAllBox.isChecked()) {
                // Excluded persons are matched by uid, not equals, and are left out; contains
                // keeps persons that are already selected from being added twice.
                if (excludedPersons != null) {
                    for (int i = 0; i < loadedPersons.size(); i++) {
                        boolean find = false;
                        ContactPersonInfo info = loadedPersons.get(i);
                        Iterator<ContactPersonInfo> iterator = excludedPersons.iterator();
                        while (iterator.hasNext()) {
                            ContactPersonInfo excludeinfo = iterator.next();
                            if (info.getUid().equals(excludeinfo.getUid())) {
                                find = true;
                                break;
                            }
                        }
                        if (!find && !selectedPersons.contains(info))
                            selectedPersons.add(info);
                    }
                } else {
                    for (int i = 0; i < loadedPersons.size(); i++) {
                        ContactPersonInfo info = loadedPersons.get(i);
                        if (!selectedPersons.contains(info)) selectedPersons.add(info);
                    }
                }
                updateSelectAllText(false);
                updateBottomBar(true);
            } else {
                // Only persons currently loaded are removed, so selections outside the shown list,
                // such as ones restored from the cache, remain.
                for (int i = 0; i < loadedPersons.size(); i++) {
                    ContactPersonInfo info = loadedPersons.get(i);
                    selectedPersons.remove(info);
                }
                updateBottomBar(false);
                updateSelectAllText(true);
            }
            updateSelectedCount();
            memberAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPersonInfoClick(ContactPersonInfo contactPersonInfo) {
        ArrayList<ContactPersonInfo> selectList = new ArrayList<ContactPersonInfo>();
        selectList.add(contactPersonInfo);
        openMovePersons(selectList);
    }

    /**
     * Closes any open swipe row first, then passes the persons under "list_person" and the group
     * under "personGroup". An OK result sets reloadPending and reloads.
     */
    private void openMovePersons(ArrayList<ContactPersonInfo> selectList) {
        personList.dismissSwipe();
        Intent intent = new Intent(getActivity(), MovePersonToPersonGroupActivity.class);
        intent.putParcelableArrayListExtra("list_person", selectList);
        intent.putExtra("personGroup", personGroup);
        startActivityForResult(intent, REQUEST_MOVE_PERSON);
    }

    /**
     * Letter mode (1) leaves ordering to personList's letter grouping and does no sorting here.
     * The other modes sort the given list in place, number each entry through updateDescriptions
     * and push the list to personList. In those modes an empty or null list only hides the list.
     */
    public void sortPersons(List<ContactPersonInfo> persons) {
        if (sortType == 1) {
            personList.setGroupByLetter(true);
            if (persons != null) {
                updateDescriptions(persons);
                personList.setListPerson(persons);
            }
        } else {
            // This path leaves the title and descriptions as they were, and the list stays hidden
            // until a later call with members makes it visible.
            if (persons == null || persons.isEmpty()) {
                personList.setVisibility(View.GONE);
                return;
            }
            personList.setVisibility(View.VISIBLE);
            if (sortType == 0) {
                ranksMode = false;
            }
            personList.setGroupByLetter(false);
            // Newest first for type 0, otherwise descending by the chosen statistic; missing data last
            Comparator comparator = new Comparator<ContactPersonInfo>() {
                @Override
                public int compare(ContactPersonInfo p1, ContactPersonInfo p2) {
                    if (sortType == 0) {
                        // Example: insert times 200 and 100 give -1 for the 200 entry, so it comes
                        // first. Equal times return 0, so the stable sort keeps their previous
                        // order.
                        if (p1.getInsertTime() == p2.getInsertTime()) return 0;
                        return p1.getInsertTime() >= p2.getInsertTime() ? -1 : 1;
                    } else {
                        UserFlowerData flowerData1 = p1.getUserFlowerData();
                        UserFlowerData flowerData2 = p2.getUserFlowerData();
                        // A person without statistics compares as greater than one with them, so
                        // such persons sink to the end; two persons without statistics compare
                        // equal.
                        if (flowerData1 == null) return flowerData2 == null ? 0 : 1;
                        if (flowerData2 == null) return -1;
                        if (sortType == 2) {
                            // Subtracting the first person's count from the second's puts larger
                            // counts first, and the difference is reduced to -1, 0 or 1. Counts 5
                            // and 9 give sub 4 and a result of 1, so the person with 9 leads.
                            long sub = flowerData2.getMySpecialsSubCount() - flowerData1.getMySpecialsSubCount();
                            if (sub == 0) return 0;
                            if (sub > 0) return 1;
                            return -1;
                        } else if (sortType == 3) {
                            // The arguments to Integer.compare are swapped to get descending
                            // order: pv 10 against 30 gives a positive result, placing the 30
                            // first.
                            return Integer.compare(flowerData2.getPv(), flowerData1.getPv());
                        } else if (sortType == 4) {
                            return Integer.compare(flowerData2.getNote_topic_count(), flowerData1.getNote_topic_count());
                        } else if (sortType == 5) {
                            return Integer.compare(flowerData2.getSubCount(), flowerData1.getSubCount());
                        } else if (sortType == 6) {
                            return Integer.compare(flowerData2.getReadDuration(), flowerData1.getReadDuration());
                        }
                        // A sort type not listed here treats all persons that have statistics as
                        // equal.
                        return 0;
                    }
                }
            };
            // Sets a process-wide system property before sorting; it stays set for every later
            // sort in the process.
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            // Collections.sort is stable, so ties keep the order they had before.
            Collections.sort(persons, comparator);
            // Descriptions are written after sorting because each one embeds the person's 1-based
            // position.
            updateDescriptions(persons);
            personList.setListPerson(persons);
        }
    }

    /**
     * Passing true shows the select-all label with the box checked, and false shows the cancel-all
     * label with it unchecked; onSelectAllClick relies on this pairing.
     */
    public final void updateSelectAllText(boolean isSelected) {
        if (isSelected) {
            selectAllBox.setChecked(true);
            selectAllBox.setText(getString(R.string.selectAll));
        } else {
            selectAllBox.setChecked(false);
            selectAllBox.setText(getString(R.string.grouplist_CancelAll));
        }
    }

    @Override
    public void onQueryChanged(String kw) {
        if (!TextUtils.isEmpty(kw)) {
            keyword = kw;
            filterByKeyword();
        }
    }

    /**
     * Passes the inverse of isAthentized to the validation screen. An OK result clears the
     * AttentionManager cache and reloads.
     */
    public void validateFriend(ContactPersonInfo person, boolean isAthentized) {
        personList.dismissSwipe();
        ValidateFriendActivity.startByUid(activity, REQUEST_VALIDATE_FRIEND, person.getUid(), !isAthentized);
    }

    @Override
    public void onDeptItemClick(ContactsDepartmentInfo deptInfo) {
    }

    /**
     * Builds a popup from the given resource ids and shows it 6 dp from the right and 64 dp from
     * the top, then registers it with PopupManager. Choosing an entry dismisses the popup first.
     * Add-member opens the picker, batch edit does nothing, and ranks opens the sort popup under
     * the title and sets ranksMode.
     */
    public final void showMoreMenu(final View v, int[] units) {
        ItemSelectPopup selectPopup = new ItemSelectPopup();
        selectPopup.setUnits(units);
        final PopupWindow popupWindow = selectPopup.createPopup(activity);
        selectPopup.setListener(new ItemSelectPopup.ItemSelectListener() {
            @Override
            public void onItemSelected(int unit) {
                popupWindow.dismiss();
                if (unit == com.elnoren.study.contacts.R.string.myfriend_addmember) {
                    openAddMember();
                } else if (unit == R.string.common_batch_edit) {
                } else if (unit == com.elnoren.study.contacts.R.string.myfriend_ranks) {
                    showSortPopup(titleView);
                    ranksMode = true;
                }
            }
        });
        popupWindow.showAtLocation(v, Gravity.TOP | Gravity.RIGHT, (int) DimensionUtils.dpToPx(activity, 6.0F), (int) DimensionUtils.dpToPx(activity, 64.0F));
        PopupManager.getInstance().addPopup(popupWindow);
    }

    @Override
    public void onDeptMoreClick(ContactsDepartmentInfo deptInfo) {
    }

    @Override
    public void onDeptArrowClick(ContactsDepartmentInfo deptInfo) {
    }

    /**
     * Caps the popup height at the screen space below the anchor. When the popup closes, its
     * dismiss listener sets the title arrow from sortType and clears ranksMode once sorting is
     * back to type 0.
     */
    public final void showSortPopup(View v) {
        UnitSortPopup sortPopup = new UnitSortPopup(sortType);
        sortPopup.setListener(new UnitSortPopup.UnitSelectListener() {
            @Override
            public void onUnitSelected(int unit) {
                applySortType(unit);
                updateTitle(false);
            }
        });
        int[] v2 = new int[2];
        v.getLocationInWindow(v2);
        // Example: an anchor whose top is at window y 180 and whose height is 56 gives 236, so on
        // a screen 1920 pixels tall popMaxLength is 1684.
        int avaliableLength = v2[1] + v.getHeight();
        int popMaxLength = ScreenUtil.getScreenSize(requireActivity()).getHeight() - avaliableLength;
        final PopupWindow sortWindow = sortPopup.createSortPopupWithHeight(activity, popMaxLength);
        sortWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (sortType != 0) {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
                } else {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    ranksMode = false;
                }
            }
        });
        int[] location = sortPopup.calculatePopupPosition(v, sortWindow.getContentView());
        // The popup is shifted 20 pixels left of the computed x position.
        int offsetX = location[0] - 20;
        int offsetY = location[1];
        sortWindow.showAtLocation(v, Gravity.START | Gravity.TOP, offsetX, offsetY);
        // Runs after showing so the title shows the up arrow while the popup is open; choosing an
        // option calls updateTitle(false) again.
        updateTitle(true);
        PopupManager.getInstance().addPopup(sortWindow);
    }

    /**
     * The field is stored before re-sorting because the comparator and setDescription read
     * sortType from the field, not from a parameter; the adapter receives the same value as its
     * list style.
     */
    public final void applySortType(int sortType) {
        this.sortType = sortType;
        if (memberAdapter != null) {
            memberAdapter.setListStyle(sortType);
        }
        refreshSortedList();
    }

    /**
     * On create-chat and create-group pages this does nothing. Elsewhere an empty selection keeps
     * the screen open; otherwise the host finishes with RESULT_OK and an Intent that carries no
     * extras.
     */
    public final void finishWithSelection() {
        if (pageType == CommonConstants.FROM_CREATE_CHAT || pageType == CommonConstants.FROM_CREATE_GROUP) {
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
     * Opens the profile by uid under REQUEST_PERSON_INFO; an OK result refreshes from the server.
     */
    public final void openPersonProfile(ContactPersonInfo person) {
        CallBackHub.getUserProfileCallBack()
                .openChatForResult(activity, this, person.getUid(), null, REQUEST_PERSON_INFO);
    }

    @Override
    public void onDeptDelete(ContactsDepartmentInfo deptInfo) {
    }

    /**
     * A department tap opens the group editing screen for that department.
     */
    @Override
    public void onDeptClick(ContactsDepartmentInfo deptInfo) {
        openBuildGroup(deptInfo);
    }

    @Override
    public void onDeptSelect(DeptItemView deptItemView) {
    }

    @Override
    public void onPersonItemClick(ContactPersonInfo person) {
    }

    /**
     * The checkbox callback opens friend validation and passes the check state as isAthentized.
     */
    @Override
    public void onPersonChecked(ContactPersonInfo person, boolean check) {
        validateFriend(person, check);
    }

    /**
     * Removes this person from the group through deleteMembers; the follow flag is not read.
     */
    @Override
    public void onFollowClick(ContactPersonInfo person, boolean follow) {
        List<ContactPersonInfo> personList = new ArrayList<ContactPersonInfo>();
        personList.add(person);
        deleteMembers(personList);
    }

    /**
     * Only subscription and note pages react, by opening the person's profile.
     */
    @Override
    public void onPersonMoreClick(ContactPersonInfo person) {
        if (pageType == CommonConstants.FROM_SUBSCRIPTION || pageType == CommonConstants.FROM_NOTE) {
            openPersonProfile(person);
        }
    }

    @Override
    public void onOpenChatGroup() {
    }

    /**
     * Adds searchBar only when the search header is wanted and the list has fewer than two header
     * views; reloadMembers calls this after each non-empty load.
     */
    public final void ensureSearchHeader() {
        if (showSearchHeader && personList.getHeaderViewsCount() < 2) {
            personList.addHeaderView(searchBar);
        }
    }

    /**
     * Launches the contact picker for this group with a fixed bundle and an empty "selectedItems"
     * list, after storing the current members in ContactSelectionCache. An OK result clears the
     * AttentionManager cache and reloads.
     */
    public void openAddMember() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("showDeptList", true);
        bundle.putBoolean("showSearchHeader", true);
        bundle.remove("dept");
        bundle.putInt(CommonConstants.KEY_CHOOSE_TYPE, CommonConstants.CHOOSE_TYPE_ADD_MEMBER);
        bundle.putInt("newTeamDept", 2);
        bundle.putString("pid", "");
        bundle.putString("from", FROM_ADD_GROUP_MEMBER);
        bundle.putInt(CommonConstants.KEY_FROM, CommonConstants.FROM_SELECT_MEMBER);
        bundle.putBoolean("onlyChoicePerson", true);
        bundle.putParcelableArrayList("selectedItems", new ArrayList<Parcelable>());
        bundle.putParcelable("personGroup", personGroup);
        bundle.putInt("falg", 101);
        // The cast works because loadedPersons is only ever assigned the ArrayList created in
        // onAttach.
        ContactSelectionCache.saveSelected(
                (ArrayList<ContactPersonInfo>) loadedPersons);
        FragmentLauncher.startFragmentForResultFromFragment(this, AllContactNewFragment2.class, bundle, REQUEST_ADD_MEMBER);
    }

    /**
     * With a selection, the bar turns blue with white text and divider; without one, it turns gray
     * with blue text and the line-coloured divider.
     */
    public final void updateBottomBar(boolean isSelected) {
        if (isSelected) {
            bottomLayout.setBackgroundColor(getResources().getColor(com.elnoren.study.contacts.R.color.bg_blue));
            moveText.setTextColor(getResources().getColor(
                    com.elnoren.study.contacts.R.color.white));
            deleteText.setTextColor(getResources().getColor(com.elnoren.study.contacts.R.color.white));
            divider.setBackgroundColor(getResources().getColor(com.elnoren.study.contacts.R.color.white));
        } else {
            bottomLayout.setBackgroundColor(getResources().getColor(R.color.gray_style));
            moveText.setTextColor(getResources().getColor(com.elnoren.study.contacts.R.color.bg_blue));
            deleteText.setTextColor(getResources().getColor(com.elnoren.study.contacts.R.color.bg_blue));
            divider.setBackgroundColor(getResources().getColor(R.color.user_line));

        }
    }

    /**
     * In choice mode a tap toggles the row's checkbox and the person's entry in selectedPersons,
     * updates the count and stops there. Otherwise pageType picks between resources, notes, chat,
     * forwarding and the profile.
     */
    public final void handlePersonClick(ContactPersonInfo person, FriendItemView view) {
        if (choiceMode) {
            if (view.checkBox.isChecked()) {
                view.checkBox.setChecked(false);
                view.checkBox.setButtonDrawable(R.drawable.state_unchecked);
                // Only the first entry equal to the person is removed.
                for (int i = 0; i < selectedPersons.size(); i++) {
                    ContactPersonInfo info = selectedPersons.get(i);
                    if (person.equals(info)) {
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
            return;
        }
        if (pageType == CommonConstants.FROM_SUBSCRIPTION) {
            // Rights must be empty, which counts as 0, or a decimal integer, since parseInt throws
            // otherwise. Example: "12" gives 12 & 8 = 8, so a toast appears instead of the
            // resources; "5" gives 0, so the resources open.
            int right = TextUtils.isEmpty(person.getRights()) ? 0 : Integer.parseInt(person.getRights());
            boolean noshow = (right & 8) != 0;
            if (noshow) {
                CxToast.makeText(getActivity(), "该好友收藏不公开哦，请查看其他好友的收藏吧").show();
            } else {
                Bundle b = new Bundle();
                b.putString("uid", person.getUid());
                b.putString("name", person.getName());

                CallBackHub.getSubscribeCallBack().openResource(activity, b);
            }
        } else if (pageType == CommonConstants.FROM_NOTE) {
            Bundle b = new Bundle();
            b.putString("title", person.getShowName() + "的笔记");
            b.putString("fpuid", person.getPuid());

            CallBackHub.getNoteCallBack().openEditor(activity, b);
        } else if (pageType == CommonConstants.FROM_CHAT) {
            // Reuses the fragment's own arguments bundle when there is one, so "personInfo" is
            // written into it; the host then finishes with RESULT_OK.
            Bundle args = getArguments();
            if (args == null) args = new Bundle();
            args.putParcelable("personInfo", person);

            CallBackHub.getChatCallBack().openChatting(getContext(), args);
            getActivity().setResult(Activity.RESULT_OK, new Intent());
            getActivity().finish();
        } else if (pageType == CommonConstants.FROM_FORWARD) {
            chooseContact(person);
        } else {
            openPersonProfile(person);
        }
    }

    /**
     * Example: two selected departments give the done label followed by "(2)", clickable and blue;
     * zero gives the plain label, gray and not clickable.
     */
    public final void updateDoneButton() {
        int size = selectedDepartments.size();
        if (size == 0) {
            rightButton.setText(getString(R.string.comment_done));
            rightButton.setClickable(false);
            rightButton.setTextColor(getResources().getColor(com.elnoren.study.contacts.R.color.normal_gray));
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(getString(R.string.comment_done)).append("(").append(size).append(")");
            rightButton.setText(sb.toString());
            rightButton.setClickable(true);
            rightButton.setTextColor(getResources().getColor(com.elnoren.study.contacts.R.color.normal_blue));
        }
    }

    /**
     * Does nothing outside choice mode, so the submit button tracks the count only while
     * selecting.
     */
    public final void updateSelectedCount() {
        if (selectedPersons != null && choiceMode) {
            int count = selectedPersons.size();
            updateSubmitButton(rightButton, count);
        }
    }

    /**
     * For sortType 0 the title is the group name plus the member count: a group named "Team" with
     * 12 loaded members shows "Team(12)", and 0 members shows just "Team"; with no personGroup the
     * text is left unchanged. Other types show that type's label from SortOptionIds by index, so
     * sortType must be a valid index there.
     */
    public void updateTitle(final boolean isShowingSortPanel) {
        if (sortType == 0) {
            int mTotalCount = 0;
            mTotalCount = loadedPersons.size();
            if (personGroup != null) {
                if (mTotalCount <= 0) titleView.setText(personGroup.getName());
                else titleView.setText(personGroup.getName() + "(" + mTotalCount + ")");
            }
            // The arrow change is posted 50 ms later, so it is applied after the code that follows
            // this call has run.
            handler.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    if (isShowingSortPanel) {
                        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up, 0);
                    } else {
                        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 50);
            // The default sort uses 0 dp drawable padding; other sorts use 2 dp next to the arrow.
            titleView.setCompoundDrawablePadding((int) DimensionUtils.dpToPx(activity, 0.0F));
        } else {
            titleView.setText(SortOptionIds.sortOptionIdsWithLetter[sortType]);
            titleView.setCompoundDrawablePadding((int) DimensionUtils.dpToPx(activity, 2.0F));
            if (isShowingSortPanel) {
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up, 0);
            } else {
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
            }
        }
    }

    /**
     * Copies the department's id, name, creator id as a string and user count into a FriendGroup
     * for the edit screen.
     */
    public final void openBuildGroup(ContactsDepartmentInfo deptInfo) {
        personList.dismissSwipe();
        Intent intent = new Intent(activity, ModifyPersonGroupActivity.class);
        FriendGroup friendGroup = new FriendGroup();
        friendGroup.setUid("" + deptInfo.getCreatorid());
        friendGroup.setId(deptInfo.getId());
        friendGroup.setName(deptInfo.getName());
        friendGroup.setCnt(deptInfo.getUsercount());
        intent.putExtra("friendGroup", friendGroup);
        startActivityForResult(intent, REQUEST_BUILD_GROUP);
    }

    /**
     * Sorts whatever list personList currently holds again, and skips the sort when that list is
     * null.
     */
    public final void refreshSortedList() {
        List<ContactPersonInfo> persons = personList.getList_person();
        if (persons != null) {
            sortPersons(persons);
        }
    }

    /**
     * Runs after onAttach and onCreateView, so the arguments, managers and views it uses are
     * already set. It configures the adapter from the parsed state and chooses between the normal
     * page, with pull-to-refresh, an empty hint and an add button, and the search page without a
     * title bar. It then sets the swipe mode and finally loads members.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        memberAdapter = new FriendListAdapter(getActivity());
        memberAdapter.setActionListener(this);
        memberAdapter.setSelectable(choiceMode);
        memberAdapter.setFixedList(excludedPersons);
        memberAdapter.setSelectedPersons(selectedPersons);
        memberAdapter.setPageType(pageType);
        memberAdapter.setShowDeptLabel(false);
        memberAdapter.setFollowStatusManager(memberLoader);
        if (!TextUtils.isEmpty(keyword)) {
            memberAdapter.setHasSearch(true);
        }
        memberAdapter.setShowPersonLabel(true);
        if (pageType == (CommonConstants.FROM_SELECT_DEPT)) {
            memberAdapter.setOnlyChoicePerson(false);
            memberAdapter.setSelectedDepts(selectedDepartments);
        } else {
            memberAdapter.setOnlyChoicePerson(true);
        }
        memberAdapter.setUsedInFriend(flowerLoading);
        memberAdapter.setAttention(false);
        // A page with no keyword and no searchListener is the normal list; anything else is
        // treated as a search page and loses its title bar.
        if (TextUtils.isEmpty(keyword) && searchListener == null) {
            personList.setOnRefreshListener(new PullToRefreshExpandableListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshFromServer();
                }
            });
            personList.attachHeader();
            noDataTip.hideArrow();
            if (!choiceMode) {
                if (pageType == CommonConstants.FROM_FORWARD || pageType == CommonConstants.FROM_SELECT_DEPT) {
                    noDataTip.setTipText(getString(R.string.has_no_data));
                } else {
                    final String hint = getString(com.elnoren.study.contacts.R.string.no_group_mage_and_create);
                    final String tag = getString(com.elnoren.study.contacts.R.string.no_group_mage_and_create_tag);
                    // The tag substring inside the hint becomes a tappable link that calls
                    // openAddMember, and the first nine characters are drawn grey;
                    // LinkMovementMethod is what lets a ClickableSpan in a TextView receive taps.
                    final int index = hint.indexOf(tag);
                    if (index < 0) {
                        noDataTip.setTipText(hint);
                        return;
                    } else {
                        SpannableString sp = new SpannableString(hint);
                        sp.setSpan(new ForegroundColorSpan(getResources().getColor(com.elnoren.study.contacts.R.color.color_cccccc)), 0, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        sp.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                NBSActionInstrumentation.onClickEventEnter(widget);
                                openAddMember();
                                NBSActionInstrumentation.onClickEventExit();
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setColor(getResources().getColor(com.elnoren.study.contacts.R.color.blue_0099ff));
                                ds.setUnderlineText(false);
                            }
                        }, index, index + tag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        noDataTip.tipView.setText(sp);
                        noDataTip.tipView.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                }
            } else {
                noDataTip.setTipText(getString(R.string.has_no_data));
            }
        } else {
            noDataTip.setTipText(getString(R.string.has_no_data));
            noDataTip.hideArrow();
            titleBar.setVisibility(View.GONE);
        }
        searchBar.setOnClickListener(this);
        if (!choiceMode) {
            rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_group_add, 0);
            // The add icon is shown, but the button is hidden on read-only and forward pages.
            if (pageType == CommonConstants.FROM_READ_ONLY || pageType == CommonConstants.FROM_FORWARD)
                rightButton.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(keyword) && pageType != CommonConstants.FROM_SELECT_DEPT && searchListener == null) {
            showSearchHeader = true;
        }
        // Swipe actions are off while selecting and on pages where a tap opens content, and
        // right-swipe is on elsewhere.
        if (choiceMode || pageType == CommonConstants.FROM_SUBSCRIPTION || pageType == CommonConstants.FROM_NOTE || pageType == CommonConstants.FROM_CHAT) {
            personList.setSwipeMode(SwipeExpandableListView.MODE_NONE);
        } else {
            personList.setSwipeMode(SwipeExpandableListView.MODE_RIGHT);
        }
        personList.setGroupByLetter(false);
        personList.setAdapter(memberAdapter);
        personList.setOnChildClickListener(this);
        // Runs before loading so the submit button already shows the count of a selection restored
        // in onAttach.
        updateSelectedCount();
        loadMembers();
    }

    /**
     * Most codes reload local members after an OK result. REQUEST_CHOOSE_CONTACT finishes
     * regardless of the result. REQUEST_SEARCH_PERSON either passes the search screen's OK result
     * on, or, for any other result, takes back the selection left in ContactSelectionCache.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (requestCode == REQUEST_ADD_MEMBER) {
            if (resultCode == Activity.RESULT_OK) {
                AttentionManager.getInstance(activity)
                        .clearCache();
                reloadMembers();
            }
        } else if (requestCode == REQUEST_CHOOSE_CONTACT) {
            activity.setResult(Activity.RESULT_OK, new Intent());
            activity.finish();
        } else if (requestCode == REQUEST_MOVE_PERSON) {
            if (resultCode == Activity.RESULT_OK) {
                reloadPending = true;
                reloadMembers();
            }
        } else if (requestCode == REQUEST_VALIDATE_FRIEND) {
            if (resultCode == Activity.RESULT_OK) {
                AttentionManager.getInstance(activity).clearCache();
                reloadMembers();
            }
        } else if (requestCode == REQUEST_SEARCH_PERSON) {
            // A null data intent leaves everything unchanged, even with RESULT_OK.
            if (data != null) {
                if (resultCode == Activity.RESULT_OK) {
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                } else {
                    ArrayList<ContactPersonInfo> list = ContactSelectionCache.getSelected();
                    if (list != null) {
                        selectedPersons.clear();
                        selectedPersons.addAll(list);
                        personList.refreshAdapter();
                        // Stored again so the cache and selectedPersons match for the next screen.
                        ContactSelectionCache.saveSelected(selectedPersons);
                        updateSelectedCount();
                        memberAdapter.notifyDataSetChanged();
                    }
                }
            }
        } else if (requestCode == REQUEST_PERSON_INFO && resultCode == Activity.RESULT_OK) {
            refreshFromServer();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = getActivity();
        loaderManager = getLoaderManager();
        contactsManager = PersonGroupDataManager.getInstance(activity);
        loadedPersons = new ArrayList<ContactPersonInfo>();
        memberLoader = new AttentionManager(activity);
        Bundle bundle = getArguments();
        if (bundle != null) {
            showBottom = bundle.getBoolean("isShowBottom", false);
            showAll = bundle.getBoolean("isShowAll", false);
            ArrayList<ContactPersonInfo> list = bundle.getParcelableArrayList("selectedItems");
            // A "selectedItems" argument replaces the initial list object; otherwise the empty
            // list from the field initializer stays.
            if (list != null) {
                selectedPersons = list;
            }
            // When nothing was passed in, an earlier selection is loaded from
            // ContactSelectionCache, and the result is stored back so the cache and this list
            // start out equal.
            if (selectedPersons == null || selectedPersons.isEmpty()) {
                ArrayList<ContactPersonInfo> temp = ContactSelectionCache.loadSelected(false);
                if (temp != null) {
                    selectedPersons.addAll(temp);
                }
            }
            ContactSelectionCache.saveSelected(selectedPersons);
            pageType = bundle.getInt(CommonConstants.KEY_FROM);
            personGroup = bundle.getParcelable("personGroup");
            choiceMode = bundle.getBoolean("isAddMember", false);
            // Writes the parsed flag back into the arguments under "choiceModel".
            bundle.putBoolean("choiceModel", choiceMode);
            excludedPersons = bundle.getParcelableArrayList("list_person");
        }
    }

    @Override
    public boolean onBackPressed() {
        if (choiceMode) {
            Intent data = new Intent();
            activity.setResult(Activity.RESULT_CANCELED, data);
            activity.finish();
        } else {
            activity.finish();
        }
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        Object child = personList.getExpandableListAdapter().getChild(groupPosition, childPosition);
        personList.dismissSwipe();
        ContactPersonInfo info = (ContactPersonInfo) child;
        if (excludedPersons != null && excludedPersons.size() > 0) {
            for (int i = 0; i < excludedPersons.size(); i++) {
                ContactPersonInfo temp = excludedPersons.get(i);
                if (temp.getUid()
                        .equals(info.getUid())) {
                    return true;
                }
            }
        }
        handlePersonClick(info, (FriendItemView) v);
        if (selectedPersons == null || selectedPersons.size() == 0)
            updateBottomBar(false);
        else
            updateBottomBar(true);
        return true;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v == searchBar) {
            // The search screen gets the fragment arguments with isShowAll forced to false; when
            // arguments exist, the flag is written into that bundle itself. Its result returns
            // under REQUEST_SEARCH_PERSON.
            Intent intent = new Intent(activity, SearchPersonGroupMemberActivity.class);
            Bundle bundle = getArguments();
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putBoolean("isShowAll", false);
            if (choiceMode) {
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_SEARCH_PERSON);
            } else {
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_SEARCH_PERSON);
            }
        } else if (v == rightButton) {
            // In choice mode the right button finishes with the selection; otherwise it opens the
            // add-member picker.
            if (choiceMode) {
                finishWithSelection();
            } else {
                openAddMember();
            }
        } else if (v == leftButton) {
            onBackPressed();
        } else if (v == selectAllBox) {
            onSelectAllClick();
        } else if (v == rightButton2) {
            // The second right button behaves like back.
            onBackPressed();
        } else if(v==bottomLayout){
            if(!choiceMode){
                if(selectedPersons!=null&&selectedPersons.size()!=0) {
                    // The selected persons are passed to the move screen.
                    openMovePersons(new ArrayList<ContactPersonInfo>(selectedPersons));
                }
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    /**
     * searchBar is inflated on its own without a parent so it can later be added to, or removed
     * from, the list as a header. initViews here reads state that onAttach has already parsed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.study.contacts.ui.PersonGroupMemberFragment", container);
        searchBar = inflater.inflate(R.layout.search_bar_normal, null);
        View view = inflater.inflate(com.elnoren.study.contacts.R.layout.activity_myfriends, null);
        initViews(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.study.contacts.ui.PersonGroupMemberFragment");
        return view;
    }

    @Override
    public void onDestroy() {
        // Detaches the member loader created in onAttach before the fragment is destroyed.
        memberLoader.onDetach();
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
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.study.contacts.ui.PersonGroupMemberFragment");
        super.onResume();
        if (memberAdapter != null) memberAdapter.notifyDataSetChanged();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.study.contacts.ui.PersonGroupMemberFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.study.contacts.ui.PersonGroupMemberFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.study.contacts.ui.PersonGroupMemberFragment");
    }

    /**
     * Splits seconds into whole minutes and remaining seconds, each followed by a unit string from
     * resources; the seconds part is dropped when there are minutes and no remainder. Examples:
     * 125 gives "2"+xs+"5"+fz, 120 gives "2"+xs, 45 gives "45"+fz, and 0 gives "0"+fz.
     */
    public final String formatDuration(int seconds) {
        int minutes = seconds / 60;
        int ss = seconds % 60;
        String duration = "";
        if (minutes > 0) {
            duration += (minutes + getString(com.elnoren.study.contacts.R.string.message_contacts_time_xs)) + "";
            if (ss > 0) {
                duration += (ss + getString(com.elnoren.study.contacts.R.string.message_contacts_time_fz)) + "";
            }
        } else {
            duration += (ss + getString(com.elnoren.study.contacts.R.string.message_contacts_time_fz)) + "";
        }
        return duration;
    }

    /**
     * position is 1-based. Positions 1, 2 and 3 each use their own format string and later
     * positions share a fourth; the statistic for the current sortType is then appended after its
     * label, using 0 when there is no data. Example: sortType 5, position 4 and subCount 7 give
     * pm3 formatted with 4, then the scs label, then "7". Types 0 and 1 clear the description.
     */
    @SuppressLint("StringFormatInvalid")
    public final void setDescription(int postion, ContactPersonInfo person) {
        if (sortType == 0 || sortType == 1) {
            person.setShowDesc(null);
            return;
        }
        String desc;
        if (postion == 1) {
            desc = String.format(getString(com.elnoren.study.contacts.R.string.message_contacts_pm), postion);
        } else if (postion == 2) {
            desc = String.format(getString(com.elnoren.study.contacts.R.string.message_contacts_pm1), postion);
        } else if (postion == 3) {
            desc = String.format(getString(com.elnoren.study.contacts.R.string.message_contacts_pm2), postion);
        } else {
            desc = String.format(getString(com.elnoren.study.contacts.R.string.message_contacts_pm3), postion);
        }
        UserFlowerData userFlowerData = person.getUserFlowerData();
        if (sortType == 2) {
            desc += getString(com.elnoren.study.contacts.R.string.message_contacts_bscl);
            desc += (userFlowerData == null ? 0 : userFlowerData.getMySpecialsSubCount()) + "";
        } else if (sortType == 3) {
            desc += getString(com.elnoren.study.contacts.R.string.message_contacts);
            desc += (userFlowerData == null ? 0 : userFlowerData.getPv()) + "";
        } else if (sortType == 4) {
            desc += getString(com.elnoren.study.contacts.R.string.message_contacts_bjs);
            desc += (userFlowerData == null ? 0 : userFlowerData.getNote_topic_count()) + "";
        } else if (sortType == 5) {
            desc += getString(com.elnoren.study.contacts.R.string.message_contacts_scs);
            desc += (userFlowerData == null ? 0 : userFlowerData.getSubCount()) + "";
        } else if (sortType == 6) {
            desc += getString(com.elnoren.study.contacts.R.string.message_contacts_ydsc);
            // Reading duration goes through formatDuration, while missing data gives a plain 0.
            desc += (userFlowerData == null ? 0 : formatDuration(userFlowerData.getReadDuration()));
        }
        person.setShowDesc(desc);
    }

    /**
     * Positions follow the list's current order, so this must run after sorting.
     */
    public final void updateDescriptions(List<ContactPersonInfo> persons) {
        for (int i = 0; i < persons.size(); i++) {
            ContactPersonInfo person = persons.get(i);
            setDescription(i + 1, person);
        }
    }

    /**
     * Attaches the count of the first entry whose puid equals the person's; TextUtils.equals also
     * treats two null puids as equal. The loop runs over a copy of flowerDataList.
     */
    public final void attachFlowerData(ContactPersonInfo person) {
        ArrayList<FriendFlowerData> list = new ArrayList<FriendFlowerData>(flowerDataList);
        Iterator<FriendFlowerData> it = list.iterator();
        while (it.hasNext()) {
            FriendFlowerData item = it.next();
            if (TextUtils.equals(item.getPuid(), person.getPuid())) {
                person.setUserFlowerData(item.getCount());
                break;
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Relies on choiceMode, showBottom, pageType and personGroup from onAttach. Binds the
     * title-bar and bottom-bar views, sets this fragment as their click listener and sets up the
     * choice-mode controls.
     */
    public void initViews(View view) {
        leftButton = (Button) view.findViewById(com.elnoren.study.contacts.R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        selectAllBox = (CheckBox) view.findViewById(com.elnoren.study.contacts.R.id.btnAllSel);
        rightButton = (Button) view.findViewById(com.elnoren.study.contacts.R.id.btnRight);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        rightButton2 = (Button) view.findViewById(com.elnoren.study.contacts.R.id.btnRight2);
        rightButton2.setVisibility(View.GONE);
        rightButton2.setOnClickListener(this);
        titleView = (TextView) view.findViewById(com.elnoren.study.contacts.R.id.tvTitle);
        personList = (ContactsPersonList) view.findViewById(com.elnoren.study.contacts.R.id.lv_myfriends);
        LetterBar bar = (LetterBar) view.findViewById(com.elnoren.study.contacts.R.id.vg_letter_bar);
        personList.setLetterBar(bar);
        progressView = view.findViewById(com.elnoren.study.contacts.R.id.pbWait);
        noDataTip = (NoDataTipView) view.findViewById(com.elnoren.study.contacts.R.id.vg_no_list_tip);

        if (personGroup != null) {
            titleView.setText(personGroup.getName());
        }
        progressView.setVisibility(View.GONE);
        titleBar = view.findViewById(com.elnoren.study.contacts.R.id.viewTitleBar);
        bottomLayout = view.findViewById(com.elnoren.study.contacts.R.id.llbottom);
        bottomLayout.setVisibility(View.GONE);
        divider = view.findViewById(com.elnoren.study.contacts.R.id.viewline);
        moveText = (TextView) view.findViewById(com.elnoren.study.contacts.R.id.tvMove);
        if (choiceMode) moveText.setText("添加");
        bottomLayout.setOnClickListener(this);
        deleteText = (TextView) view.findViewById(com.elnoren.study.contacts.R.id.tvDel);
        // The bottom move/delete bar replaces the right button only when requested and on pages
        // with type 0.
        if (showBottom && pageType == 0) {
            bottomLayout.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
        if (choiceMode) {
            rightButton2.setVisibility(View.GONE);
            rightButton2.setText("完成");
        }
        if (choiceMode) rightButton.setVisibility(View.VISIBLE);
        // In choice mode select-all appears and starts on the select-all label, checked.
        if (choiceMode) {
            selectAllBox.setVisibility(View.VISIBLE);
            selectAllBox.setOnClickListener(this);
            updateSelectAllText(true);
        }
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // Title taps open the sort popup only once a non-default sort is active; with
                // sortType 0 they do nothing.
                if (sortType == 0) {
                } else {
                    showSortPopup(titleView);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Bottom bar colours start out from whatever selection onAttach restored.
        if (selectedPersons == null || selectedPersons.size() == 0)
            updateBottomBar(false);
        else
            updateBottomBar(true);
    }

    /**
     * Checks name, full pinyin, short pinyin, phone and email in that order and stops at the first
     * match.
     */
    public boolean matchesKeyword(ContactPersonInfo person, String kw) {
        if (containsKeyword(person.getName(), kw)) return true;

        if (containsKeyword(person.getFullpinyin(), kw)) return true;

        if (containsKeyword(person.getSimplepinyin(), kw)) return true;

        if (containsKeyword(person.getPhone(), kw)) return true;

        if (containsKeyword(person.getEmail(), kw)) return true;

        return false;
    }

    /**
     * Spaces are removed from the content only, and matching is case-sensitive. Example: "Li Lei"
     * becomes "LiLei", so "iLe" matches while "li" and "Li Lei" do not. Empty or null content
     * never matches.
     */
    public final boolean containsKeyword(String content, String kw) {
        if (TextUtils.isEmpty(content))
            return false;
        content = content.replaceAll(" ", "");
        if (content.contains(kw))
            return true;
        return false;
    }

    /**
     * Closes any open swipe row, then does nothing for an empty list. Otherwise asks the manager
     * to confirm and remove these members from personGroup, showing the progress view while that
     * runs.
     */
    public final void deleteMembers(final List<ContactPersonInfo> listSelectMember) {
        personList.dismissSwipe();
        if (listSelectMember.isEmpty()) {
            return;
        }

        contactsManager.confirmRemoveMembers(activity, "" + personGroup.getId(), listSelectMember, new TaskListener() {
            @Override
            public void onPreExecute() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onUpdateProgress(Object progress) {
            }

            @Override
            public void onPostExecute(Object result) {
                if (ImageLoader2.isActivityDestroyed(activity))return;
                progressView.setVisibility(View.GONE);
                // A null result only ends the refresh, and result code 1 reloads; any other result
                // shows the server message or a default text and leaves the list unchanged.
                if (result == null) {
                    personList.onRefreshComplete();
                } else {
                    TDataList data = (TDataList) result;
                    if (data.getResult() == 1) {
                        personList.onRefreshComplete();
                        reloadMembers();
                    } else {
                        String msg = data.getErrorMsg();
                        if (StringUtils3.isEmpty(msg)) {
                            msg = "抱歉，删除成员失败~~(>_<)~~，请稍后再试";
                        }
                        CxToast.makeText(activity, msg).show();
                    }
                }
            }
        });
    }

    /**
     * With a keyword it filters locally. Offline, nothing is loaded and a toast appears; otherwise
     * reloadMembers rebuilds the list.
     */
    public void loadMembers() {
        if (!TextUtils.isEmpty(keyword)) {
            filterByKeyword();
            return;
        }
        if (!CommonUtils2.isNetworkAvailable(activity)) {
            personList.onRefreshComplete();
            CxToast.makeText(activity, "亲，请检查你的网络连接…").show();
            return;
        }
        reloadMembers();
    }

    /**
     * Works on a copy and drops persons that already carry statistics: 5 persons with 2 already
     * filled leave 3 to collect. If none remain, it returns before clearing flowerDataList;
     * otherwise the rest go to a new ContactFlowerLoader.
     */
    public void fetchFlowerData(List<ContactPersonInfo> persons) {
        ArrayList<ContactPersonInfo> list = new ArrayList<ContactPersonInfo>(persons);
        for (int i = 0; i < list.size(); i++) {
            ContactPersonInfo item = list.get(i);
            UserFlowerData flowerData = item.getUserFlowerData();
            if (flowerData != null) {
                list.remove(i);
                // Stepping i back keeps the element that shifted into slot i from being skipped.
                i--;
            }
        }
        if (list.isEmpty()) {
            return;
        }
        flowerDataList.clear();
        ContactFlowerLoader flowerLoader = new ContactFlowerLoader(activity);
        flowerLoader.collectPuids(list);
    }

    /**
     * Refills loadedPersons in place and starts an asynchronous state query that only redraws when
     * it finishes. It then sorts and shows the list at once, and updates the empty state, search
     * header, select-all visibility and title. personGroup must be set unless showAll is on.
     */
    public void reloadMembers() {
        loadedPersons.clear();
        if (showAll) {
            loadedPersons.addAll(PersonGroupDataManager.getGroupedContactsCopy());
        } else {
            loadedPersons.addAll(contactsManager.getContactsInGroup("" + personGroup.getId()));
        }
        memberLoader.queryPersonStates(loadedPersons, new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                memberAdapter.notifyDataSetChanged();
            }
        });
        // Sorting comes before the empty checks; sortPersons already hides the list when nothing
        // was loaded.
        sortPersons(loadedPersons);
        if (pageType == CommonConstants.FROM_SUBSCRIPTION || pageType == CommonConstants.FROM_NOTE) {
            onMembersLoaded();
        }
        fetchFlowerData(loadedPersons);
        if (loadedPersons.isEmpty()) {
            noDataTip.setVisibility(View.VISIBLE);
            // With no members the search header is taken off so only the empty hint shows.
            if (showSearchHeader) personList.removeHeaderView(searchBar);
            if (choiceMode) selectAllBox.setVisibility(View.GONE);
        } else {
            noDataTip.setVisibility(View.GONE);
            ensureSearchHeader();
            if (choiceMode) selectAllBox.setVisibility(View.VISIBLE);
        }
        progressView.setVisibility(View.GONE);
        updateTitle(false);
    }

    /**
     * Called by reloadMembers only on subscription and note pages. It does nothing here, and being
     * public and non-final it can be overridden.
     */
    public void onMembersLoaded() {

    }

    /**
     * Rebuilds loadedPersons from the members matching keyword and shows them without sorting them
     * or writing descriptions. In showAll choice mode duplicates are removed first, and the list
     * returned by getGroupedContactsCopy is overwritten in place with the deduplicated result.
     */
    public void filterByKeyword() {
        loadedPersons.clear();
        List<ContactPersonInfo> list;
        if (showAll) {
            list = PersonGroupDataManager.getGroupedContactsCopy();
            if (choiceMode) {
                List<ContactPersonInfo> temp = removeDuplicates(list);
                list.clear();
                list.addAll(temp);
            }
        } else {
            list = contactsManager.getContactsInGroup("" + personGroup.getId());
        }
        for (ContactPersonInfo person : list) {
            if (matchesKeyword(person, keyword)) loadedPersons.add(person);
        }
        personList.setListPerson(loadedPersons);
        personList.refreshAdapter();
        if (loadedPersons.isEmpty()) noDataTip.setVisibility(View.VISIBLE);
        else noDataTip.setVisibility(View.GONE);
    }
}
