/*
 * Adapts contacts data for an expandable list. One or two header groups come first: the department
 * list, then a single creator person. After them come person groups, each labelled with a head
 * pinyin. updateGroupList rebuilds groupHeaders and headerCount from departments and creator, and
 * it runs from setDepartments, setCreator and every notifyDataSetChanged. Positions below
 * headerCount therefore map to headers, and later positions map to groups offset by headerCount.
 * Child rows are department views, chat-group rows or person views, and their buttons forward to
 * an ActionListener. Selection lives in the lists callers hand in (selectedPersons, selectedDepts,
 * selectedDeptIds, fixedList), which the adapter reads and changes in place.
 */
package com.elnoren.study.contacts.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.elnoren.android.log.LogFacade;
import com.elnoren.core.util.AndroidUtil;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactGroupUtils;
import com.elnoren.study.contacts.ContactPersonGroup;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.elnoren.study.contacts.manager.AttentionManager;
import com.elnoren.study.contacts.widget.DeptItemChatGroupView;
import com.elnoren.study.contacts.widget.DeptItemView;
import com.elnoren.study.contacts.widget.PersonItemView;
import com.gartetor.R;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.book.ThrottleGate;
import config.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsPersonAdapter extends BaseExpandableListAdapter {

    /**
     * Tag passed to the log writer when getChild finds an empty list.
     */
    public static final String TAG = "ContactsPersonAdapter";

    /**
     * Person groups shown after the headers; group index is groupPosition minus headerCount.
     * getGroupCount and getChildrenCount read its size, so it must be set before the list asks for
     * counts.
     */
    public List<ContactPersonGroup> groups;
    /**
     * When non-empty it fills header slot 0; header lookups compare groupHeaders entries with this
     * reference by identity, not by equals.
     */
    public List<ContactsDepartmentInfo> departments;
    public Context context;
    /**
     * Shown as its own one-child header group after the departments, and added to the flattened
     * person list in every select-all and deselect check.
     */
    public ContactPersonInfo creator;
    /**
     * When true, department rows never show a checkbox, even if selectable is on.
     */
    public boolean onlyChoicePerson = false;
    public boolean selectable;
    /**
     * Value 5 hides person checkboxes and makes department counts follow childCountMap.
     */
    public int listType = 0;
    /**
     * Number of header groups, 0 to 2, kept in step with groupHeaders by updateGroupList.
     */
    public int headerCount = 0;
    /**
     * Two slots filled in order: the departments list, then creator; unused slots are null.
     */
    public Object[] groupHeaders = new Object[2];
    /**
     * Setters replace these lists by reference, so the caller's own lists are the ones the adapter
     * mutates.
     */
    public ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<ContactPersonInfo>();
    public ArrayList<ContactsDepartmentInfo> selectedDepts = new ArrayList<ContactsDepartmentInfo>();
    /**
     * Checked with flag 1 in isDeptSelected, filled by selectAll and trimmed by removeDeselected.
     */
    public ArrayList<ContactsDepartmentInfo> selectedDeptIds = new ArrayList<ContactsDepartmentInfo>();
    public PersonGroupDataManager contactsManager;
    /**
     * Set in updateGroupList only while departments are present: true when person groups also
     * exist, which lets header labels show.
     */
    public boolean hasHeaderLabel = false;
    public boolean showDeptLabel = true;
    public boolean showPersonLabel = true;
    public SelectionListener selectionListener;
    public boolean usedInFriend = false;
    /**
     * Uid of the current account; stays null if reading it threw NumberFormatException in the
     * constructor.
     */
    public String uid;
    public int contactMark;
    /**
     * Becomes true once any department row has been bound, and is then passed to every later
     * person row.
     */
    public boolean deptShown = false;
    public int personId;
    /**
     * Computed per person row in bindPersonView and kept in the field between calls.
     */
    public boolean isSelf = false;
    /**
     * The value "contrast" turns off selection on person rows.
     */
    public String contrastFrom = "";
    /**
     * isFromChoosePersonnel compares this against ChooseContactsPersonnelActivity.maxSelectCount.
     */
    public int customizedFrom = 0;
    /**
     * Passed straight to setBackgroundColor, so it is read as an ARGB color int.
     */
    public int labelBackground = 0xF5F6F8;
    /**
     * Last DeptItemView bound for each department name, filled in getChildView; a repeated name
     * overwrites the earlier entry.
     */
    public Map<String, DeptItemView> deptViewMap = new HashMap<String, DeptItemView>();

    public int listStyle = 0;
    public int sourceStyle = 0;
    public int pageType = 0;
    public AttentionManager followStatusManager;
    public boolean hasSearch = false;
    /**
     * People treated as fixed. selectAll skips them, checkAllSelected skips them on request, and
     * person rows using them get the fixed-checked drawable.
     */
    public ArrayList<ContactPersonInfo> fixedList = new ArrayList<>();
    /**
     * With value 0 in choose-personnel mode, a department checkbox reflects only selectedDeptIds.
     */
    public int selectMode;

    /**
     * Keeps the context for inflating person rows and reads the account uid. A
     * NumberFormatException leaves uid null, so the personId comparison in bindPersonView never
     * matches.
     */
    public ContactsPersonAdapter(Context mContext) {
        context = mContext;
        contactsManager = PersonGroupDataManager.getInstance(context);
        try {
            uid = AccountManager.getInstance().getAccount().getUid();
        } catch (NumberFormatException e) {

        }
    }

    public void setListType(int fromnt) {
        listType = fromnt;
    }

    public void setCustomizedFrom(int from_customized) {
        customizedFrom = from_customized;
    }

    public void setHasSearch(boolean pHasSearch) {
        hasSearch = pHasSearch;
    }

    /**
     * A flag of 11 makes department counts show the same way selectable does.
     */
    public void setSelectableFlag(int selectable) {
        this.selectableFlag = selectable;
    }

    public void setSelectMode(int selectable) {
        selectMode = selectable;
    }

    /**
     * Rebuilds headers at once so that headerCount matches the new list before the next redraw.
     */
    public void setDepartments(List<ContactsDepartmentInfo> list_dept) {
        departments = list_dept;
        updateGroupList();
    }

    /**
     * Does not rebuild headers, so hasHeaderLabel only picks up the new groups on the next
     * updateGroupList.
     */
    public void setGroups(List<ContactPersonGroup> list_group) {
        groups = list_group;
    }

    /**
     * Wires five department buttons to listener calls: edit to onDeptClick, delete to
     * onDeptItemClick, checkbox to onDeptSelect with the view, chat group to onDeptMoreClick, and
     * group to onDeptArrowClick. Each bind replaces the listeners of a recycled view.
     * actionListener is read at click time, so a listener set later still gets the calls.
     */
    public final void bindDeptClicks(final DeptItemView deptView, final ContactsDepartmentInfo dept) {
        deptView.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Instrumentation enter and exit bracket each click handler; exit has to run on
                // every path out of the handler.
                NBSActionInstrumentation.onClickEventEnter(v);
                if (actionListener != null) {
                    actionListener.onDeptClick(dept);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        deptView.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (actionListener != null) {
                    actionListener.onDeptItemClick(dept);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        deptView.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (actionListener != null) {
                    actionListener.onDeptSelect(deptView);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        deptView.chatGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (actionListener != null) {
                    actionListener.onDeptMoreClick(dept);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        deptView.groupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (actionListener != null) {
                    actionListener.onDeptArrowClick(dept);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

    }

    /**
     * Invite goes to onPersonItemClick and delete goes to onPersonMoreClick, each carrying the
     * person of this bind.
     */
    public final void bindPersonClicks(PersonItemView personView, final ContactPersonInfo person) {
        personView.inviteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (actionListener != null) {
                    actionListener.onPersonItemClick(person);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        personView.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (actionListener != null) {
                    actionListener.onPersonMoreClick(person);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    public void setMultilevel(boolean pMultilevel) {
        multilevel = pMultilevel;
    }

    public boolean multilevel = false;

    public void setSourceStyle(int stype) {
        sourceStyle = stype;
    }

    public void setSelectionListener(SelectionListener onSelectedItemChanged) {
        selectionListener = onSelectedItemChanged;
    }

    public void setOnlyChoicePerson(boolean onlyChoicePerson) {
        this.onlyChoicePerson = onlyChoicePerson;
    }

    /**
     * Rebuilds headers because the creator takes or frees a header slot.
     */
    public void setCreator(ContactPersonInfo creator) {
        this.creator = creator;
        updateGroupList();
    }

    public void setLabelBackground(int pinyinLabelBg) {
        labelBackground = pinyinLabelBg;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * Stored by reference; isDeptSelected with flag 0 and checkAllSelected in choose-personnel
     * mode read this list.
     */
    public void setSelectedDepts(ArrayList<ContactsDepartmentInfo> pSelectedDeptItemListall) {
        selectedDepts = pSelectedDeptItemListall;
    }

    public void setSelectedDeptIds(ArrayList<ContactsDepartmentInfo> mSelectedDeptItemIdList) {
        selectedDeptIds = mSelectedDeptItemIdList;

    }

    /**
     * Stored by reference; it is used by the fixed checks in isPersonSelected, selectAll,
     * checkAllSelected and hasUnselectedPersons.
     */
    public void setFixedList(ArrayList<ContactPersonInfo> mSelectedFixedItemList) {
        fixedList = mSelectedFixedItemList;
    }

    public void setSelectedPersons(ArrayList<ContactPersonInfo> selectedItems) {
        // 已选联系人列表
        selectedPersons = selectedItems;
    }

    public void setShowDeptLabel(boolean showDeptLabel) {
        this.showDeptLabel = showDeptLabel;
    }

    public void setShowPersonLabel(boolean showPersonLabel) {
        this.showPersonLabel = showPersonLabel;
    }

    public void setListStyle(int stype) {
        listStyle = stype;
    }

    public void setUsedInFriend(boolean usedInFriend) {
        this.usedInFriend = usedInFriend;
    }

    /**
     * Status 2 and status 3 both show a gray already-added button, with only the text differing,
     * and clicking sends follow=false. Every other status shows a blue add button that sends
     * follow=true. Separately, status 1 shows attentionMeView. Example: status 1 gives a blue add
     * button plus the follows-me mark; status 3 gives gray text and hides the mark.
     */
    public void bindFollowButton(PersonItemView personItemView, final ContactPersonInfo person, int followStatus) {
        if (followStatus == 2
                || followStatus == 3) {
            if (followStatus == 2)
                personItemView.attentionView.setText(context.getString(R.string.pcenter_message_addfirend_Added));
            else
                personItemView.attentionView.setText(R.string.persioninfo_added_friend);

            personItemView.attentionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    // When the gate reports throttled for the 500 ms window, the handler returns
                    // early, calling exit first so the enter and exit calls stay paired.
                    if (ThrottleGate.isThrottled(500L)) {
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    if (actionListener != null) {
                        actionListener.onFollowClick(person, false);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            personItemView.attentionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (ThrottleGate.isThrottled(500L)) {
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    if (actionListener != null) {
                        actionListener.onFollowClick(person, false);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            personItemView.attentionView.setBackgroundResource(com.elnoren.study.contacts.R.drawable.gray_btn_border_5);
            personItemView.attentionView.setTextColor(context.getResources().getColor(com.elnoren.study.contacts.R.color.account_gray));

        } else {//未关注
            // Add-side clicks go through without the throttle check used on the added side.
            personItemView.attentionView.setText(context.getString(R.string.pcenter_message_addfirend_addFriend));

            personItemView.attentionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (actionListener != null) {
                        actionListener.onFollowClick(person, true);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            personItemView.attentionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (actionListener != null) {
                        actionListener.onFollowClick(person, true);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            personItemView.attentionView.setBackgroundResource(com.elnoren.study.contacts.R.drawable.blue_btn_border_5);
            personItemView.attentionView.setTextColor(context.getResources().getColor(com.elnoren.study.contacts.R.color.normal_blue));
        }
        //关注我的状态显示
        if (followStatus == 1) {
            // The follows-me mark is set on both paths, so a recycled row never keeps a stale
            // mark.
            personItemView.attentionMeView.setVisibility(View.VISIBLE);
        } else {
            personItemView.attentionMeView.setVisibility(View.GONE);
        }
    }

    /**
     * Drops from selectedDeptIds every department now in departments, and from selectedPersons the
     * people now listed plus the creator, matched by uid. It then redraws. Each inner loop removes
     * at most one match and breaks at once, so the list is not iterated again after it changes.
     * Example: two selected entries with uid "a" and one listed "a" leaves one "a" selected.
     */
    public void removeDeselected() {

        if (departments != null && !departments.isEmpty()) {
            for (ContactsDepartmentInfo dept : departments) {
                for (ContactsDepartmentInfo deptTmp : selectedDeptIds) {
                    // Prefixing "" turns a null id into the text "null" rather than throwing.
                    if (("" + deptTmp.getId()).equals(dept.getId())) {
                        selectedDeptIds.remove(deptTmp);
                        break;
                    }
                }
            }
        }

        List<ContactPersonInfo> flattenPersons = ContactGroupUtils.flattenPersons(groups);
        if (creator != null) {
            // Appending the creator lets the header person go through the same uid matching as
            // grouped people.
            flattenPersons.add(creator);
        }
        if (!flattenPersons.isEmpty()) {
            for (ContactPersonInfo tempPerson : flattenPersons) {
                for (ContactPersonInfo p : selectedPersons) {
                    if (TextUtils.equals(p.getUid(), tempPerson.getUid())) {
                        selectedPersons.remove(p);
                        break;
                    }
                }
            }
        }

        notifyDataSetChanged();
    }

    public String getContrastFrom() {
        return contrastFrom;
    }

    public Map<String, DeptItemView> getDeptViewMap() {
        return deptViewMap;
    }

    public int getHeaderCount() {
        return headerCount;
    }

    public List<ContactsDepartmentInfo> getDepartments() {
        return departments;
    }

    public List<ContactPersonGroup> getGroups() {
        return groups;
    }

    public Map<Integer, Integer> getChildCountMap() {
        return childCountMap;
    }

    /**
     * A header position returns either a department or creator itself. A later position returns a
     * person from group (groupPosition - headerCount) % groups.size(). Indices wrap by modulo; for
     * example 3 departments and childPosition 4 give index 1. An empty department list returns a
     * new empty ArrayList, and an empty person group returns a blank ContactPersonInfo, each with
     * a warning log.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Object result = null;
        if (groupPosition < headerCount) {
            Object tmpObj = groupHeaders[groupPosition];
            // 部门信息
            if (tmpObj == departments) {
                if (departments != null && departments.size() > 0) {
                    result = departments.get(childPosition % departments.size());
                } else {
                    LogFacade.createWriter().logger().w(TAG, "getChild 1 may empty");
                    result = new ArrayList<>();
                }
            } else {//创建人信息
                result = creator;
            }
        } else {
            ArrayList<ContactPersonInfo> personList = null;
            if (groups != null && groups.size() > 0) {
                int cpgIndex = (groupPosition - headerCount) % groups.size();
                personList = groups.get(cpgIndex).getPersonList();
            }
            if (personList != null && personList.size() > 0) {
                result = personList.get(childPosition % personList.size());
            } else {
                result = new ContactPersonInfo();
                LogFacade.createWriter().logger().w(TAG, "getChild 2 may empty");
            }
        }
        return result;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Packs positions as group*1000+child; for example group 2, child 7 gives 2007. Ids are
        // distinct only while childPosition stays below 1000.
        return groupPosition * 1000 + childPosition;
    }

    public int selectableFlag = 0;
    /**
     * Value 1 marks the current account's own person row with the fixed-checked drawable.
     */
    public int memberMode;
    /**
     * Every row callback checks this for null, so a missing listener turns clicks into no-ops.
     */
    public ActionListener actionListener;

    /**
     * Keyed by child position; read only when listType is 5, where a value of 1 hides the
     * department count.
     */
    public Map<Integer, Integer> childCountMap;

    /**
     * Departments whose fid is "-1000" get a chat-group row; other departments get a DeptItemView;
     * every other child is bound as a person. Rows reuse convertView only when it is already the
     * needed view type, otherwise they inflate a new one with no parent.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        Object child = getChild(groupPosition, childPosition);
        View result = null;

        if (child instanceof ContactsDepartmentInfo) {
            ContactsDepartmentInfo dept = (ContactsDepartmentInfo) child;
            if (!StringUtils3.isEqual(dept.getFid(), "-1000")) {
                final DeptItemView deptView;
                if (convertView == null || !(convertView instanceof DeptItemView)) {
                    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                    deptView = (DeptItemView) inflater.inflate(com.elnoren.study.contacts.R.layout.item_contacts_dept, null);
                } else {
                    deptView = (DeptItemView) convertView;
                }

                deptView.bindData(dept, selectable);
                deptShown = true;
                if (isLastChild) {
                    deptView.lineView.setVisibility(View.VISIBLE);
                } else {
                    deptView.lineView.setVisibility(View.VISIBLE);
                }

                // Every branch here only turns the count on. It shows when the row is selectable
                // or selectableFlag is 11, otherwise when AppConfig.showDeptCount is set.
                // Non-level-1 departments under FROM_CONTACTS always show it. Only listType 5 and
                // FROM_NEW_NOTICE, below, hide it.
                if (dept.getLevel() == 1) {
                    if (sourceStyle == 2 && sourceType == CommonConstants.FROM_CONTACTS) {
                        if (!selectable && selectableFlag != 11) {
                            if (AppConfig.showDeptCount) {
                                deptView.countView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            deptView.countView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (!selectable && selectableFlag != 11) {
                            if (AppConfig.showDeptCount) {
                                deptView.countView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            deptView.countView.setVisibility(View.VISIBLE);
                        }
                    }

                } else {
                    if (sourceType == CommonConstants.FROM_CONTACTS) {
                        deptView.countView.setVisibility(View.VISIBLE);
                    } else {
                        if (!selectable && selectableFlag != 11) {
                            if (AppConfig.showDeptCount) {
                                deptView.countView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            deptView.countView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // For listType 5 the count text is cleared; the count is hidden when childCountMap
                // maps this childPosition to 1, and shown otherwise.
                if (listType == 5) {
                    if (getChildCountMap() != null && getChildCountMap().get(childPosition) == 1){
                        deptView.countView.setText("");
                        deptView.countView.setVisibility(View.GONE);
                    }else {
                        deptView.countView.setText("");
                        deptView.countView.setVisibility(View.VISIBLE);
                    }
                }
                bindDeptClicks(deptView, dept);

                // Outside the person and member pickers, tapping the left area also fires
                // onDeptSelect, the same as the checkbox.
                if (selectable) {
                    if (!((from == CommonConstants.FROM_PERSON_PICKER) || (from == CommonConstants.FROM_MEMBER_PICKER)))
                        deptView.leftArea.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSActionInstrumentation.onClickEventEnter(v);
                                if (actionListener != null) {
                                    actionListener.onDeptSelect(deptView);
                                }
                                NBSActionInstrumentation.onClickEventExit();
                            }
                        });
                }

                // Runs after the count rules above, so this source always ends with the count
                // hidden.
                if (from == CommonConstants.FROM_NEW_NOTICE) {
                    deptView.countView.setVisibility(View.GONE);
                }

                // The base button set follows priority: deletable, then custom==1 with quit text,
                // then the default. The later checks overwrite it, so usedInFriend wins over
                // FROM_COOPERATION_CIRCLE when both apply.
                if (dept.isCanDel()) {
                    deptView.updateButtons(true, true, true);
                    deptView.deleteButton.setText(R.string.common_delete);
                } else if (dept.getCustom() == 1) {
                    deptView.updateButtons(false, true, true);
                    deptView.deleteButton.setText(R.string.grouplist_Quit);
                } else {
                    deptView.updateButtons(false, false, true);
                }
                if (from == CommonConstants.FROM_COOPERATION_CIRCLE) {
                    deptView.updateButtons(false, false, true);
                }
                if (usedInFriend) {
                    deptView.updateButtons(true, true, false);
                    deptView.deleteButton.setText(R.string.common_delete);
                }
                // When sourceStyle is 2 under FROM_CONTACTS, a department whose config has a
                // circle id gets its group button renamed. A custom department made by the current
                // user gets the first level flag. The second flag is on only when not searching,
                // and choose-personnel mode clears every flag. Any other source clears every flag.
                if (sourceStyle == 2 && sourceType == CommonConstants.FROM_CONTACTS) {
                    if (dept.getDeptConfig() != null && !TextUtils.isEmpty(dept.getDeptConfig().getCircleid())) {
                        deptView.groupButton.setText("小组");
                    }
                    if (dept.getCustom() == 1 && dept.getCreatorid() == deptView.currentUserId) {
                        deptView.updateButtonsForLevel(true, hasSearch ? false : true, false, 1);
                    } else if (isFromChoosePersonnel()) {
                        deptView.updateButtonsForLevel(false, false, false, 1);
                    } else {
                        deptView.updateButtonsForLevel(false, hasSearch ? false : true, false, 1);
                    }
                } else if (sourceType != CommonConstants.FROM_CONTACTS) {
                    deptView.updateButtonsForLevel(false, false, false, 1);
                }
                // Checkboxes show only when selectable, not person-only, and not a picker. In
                // choose-personnel mode with selectMode 0, selectedDeptIds alone decides checked
                // or unchecked. Otherwise selectedDeptIds gives the fixed drawable first, then
                // selectedDepts gives checked, and anything else is unchecked.
                if (selectable && !onlyChoicePerson) {
                    if (!((from == CommonConstants.FROM_PERSON_PICKER) || (from == CommonConstants.FROM_MEMBER_PICKER))) {
                        deptView.setSelect(true);
                        if (isFromChoosePersonnel() && selectMode == 0) {
                            if (isDeptSelected(dept.getId(), 1)) {
                                deptView.setCheckBoxChecked(true);
                                deptView.checkBox.setButtonDrawable(R.drawable.group_member_checked);
                            } else {
                                deptView.setCheckBoxChecked(false);
                                deptView.checkBox.setButtonDrawable(R.drawable.state_unchecked);
                            }
                        } else {
                            if (isDeptSelected(dept.getId(), 1)) {
                                deptView.checkBox.setButtonDrawable(R.drawable.group_member_mr_checked);
                            } else if (isDeptSelected(dept.getId(), 0)) {
                                deptView.setCheckBoxChecked(true);
                                deptView.checkBox.setButtonDrawable(R.drawable.group_member_checked);
                            } else {
                                deptView.setCheckBoxChecked(false);

                                deptView.checkBox.setButtonDrawable(R.drawable.state_unchecked);

                            }
                        }
                    } else {
                        deptView.setSelect(false);
                    }
                } else {
                    deptView.setSelect(false);
                }
                // Recorded after binding so callers can look the view up by department name.
                deptViewMap.put(dept.getName(), deptView);
                result = deptView;
            } else {
                // The chat-group row gets a new listener on each bind that forwards to
                // onOpenChatGroup when a listener is set.
                if (convertView == null || !(convertView instanceof DeptItemChatGroupView)) {
                    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                    convertView = inflater.inflate(com.elnoren.study.contacts.R.layout.item_dept_chat_group, null);
                }
                DeptItemChatGroupView deptItemChatGroupView = (DeptItemChatGroupView) convertView;
                deptItemChatGroupView.setDepartmentInfo(dept);
                deptItemChatGroupView.setOnOpenChatGroupListener(new DeptItemChatGroupView.OnOpenChatGroupListener() {
                    @Override
                    public void onOpenChatGroup() {
                        if (actionListener != null) {
                            actionListener.onOpenChatGroup();
                        }
                    }
                });
                result = deptItemChatGroupView;
            }
        } else {
            // The creator header child and blank placeholders also come through here as persons.
            ContactPersonInfo person = (ContactPersonInfo) child;
            result = bindPersonView(person, convertView);
        }

        return result;
    }

    /**
     * A department header counts all departments and a creator header counts one. A person group
     * counts its person list. A position at or above headerCount exists only when groups is
     * non-empty, since getGroupCount adds groups.size(), so the modulo never divides by zero
     * through normal list calls.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        int result = 0;
        if (groupPosition < headerCount) {
            Object tmpObj = groupHeaders[groupPosition];
            // 部门信息
            if (tmpObj == departments) {
                result = departments.size();
            } else {//创建人信息
                result = 1;
            }

        } else {
            int cpgIndex = (groupPosition - headerCount) % groups.size();
            ContactPersonGroup select = groups.get(cpgIndex);
            result = select.getPersonList().size();
        }
        return result;
    }

    @Override
    public Object getGroup(int groupPosition) {
        Object result = null;
        if (groupPosition < headerCount) {
            // Returns the header object itself: the departments list or the creator.
            result = groupHeaders[groupPosition];
        } else {
            int cpgIndex = 0;
            if (groups != null && groups.size() > 0) {
                cpgIndex = (groupPosition - headerCount) % groups.size();
            }
            result = groups.get(cpgIndex);
        }
        return result;
    }

    @Override
    public int getGroupCount() {
        // Example: two headers and 26 pinyin groups give 28 positions.
        int base = groups.size();
        return base + headerCount;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Always inflates a new view and ignores convertView. In choose-personnel mode person group
     * labels are hidden. Otherwise a group with an empty, non-null person list hides its label. On
     * the first person group, with header labels on, an empty pinyin shows ll_label0 in place of
     * the letter. On later groups, an empty pinyin hides the whole label.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        Object group = getGroup(groupPosition);
        View result = null;
        TextView labelTextView = null;

        if (group instanceof ContactPersonGroup) {
            ContactPersonGroup cpg = (ContactPersonGroup) group;
            View groupView = null;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            groupView = inflater.inflate(com.elnoren.study.contacts.R.layout.item_person_group, null);
            View itemView = groupView.findViewById(com.elnoren.study.contacts.R.id.itemContainer);
            if (isFromChoosePersonnel()) {
                itemView.setVisibility(View.GONE);
            } else {
                itemView.setVisibility(View.VISIBLE);

                labelTextView = (TextView) groupView.findViewById(com.elnoren.study.contacts.R.id.tv_label);
                labelTextView.setFocusable(false);
                labelTextView.setFocusableInTouchMode(false);
                // Kept out of focus and accessibility so the letter label is not announced as its
                // own item.
                labelTextView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                View line = groupView.findViewById(com.elnoren.study.contacts.R.id.v_line);
                // 数据为空则不显示数据头部
                if (cpg.getPersonList() != null && cpg.getPersonList().size() == 0) {
                    itemView.setVisibility(View.GONE);
                } else {
                    itemView.setVisibility(View.VISIBLE);
                }
                labelTextView.setText(cpg.getHeadPinyin());

                labelTextView.setBackgroundColor(labelBackground);
                final View ll_label0 = groupView.findViewById(com.elnoren.study.contacts.R.id.ll_label0);
                ll_label0.setFocusable(false);
                ll_label0.setFocusableInTouchMode(false);
                ll_label0.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                if (hasHeaderLabel && showPersonLabel && groupPosition == headerCount) {
                    if (StringUtils3.isEmpty(cpg.getHeadPinyin())) {
                        labelTextView.setVisibility(View.GONE);
                        line.setVisibility(View.GONE);
                        ll_label0.setVisibility(View.VISIBLE);
                    } else {
                        ll_label0.setVisibility(View.GONE);
                    }
                } else {
                    if (StringUtils3.isEmpty(cpg.getHeadPinyin())) {
                        itemView.setVisibility(View.GONE);
                    } else {
                        ll_label0.setVisibility(View.GONE);
                    }

                }
            }
            result = groupView;
        } else {
            // Header groups start with their label hidden; the department header shows it only
            // when showDeptLabel and hasHeaderLabel are both set.
            View groupView = null;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            groupView = inflater.inflate(com.elnoren.study.contacts.R.layout.item_dept_group, null);
            View itemView = groupView.findViewById(com.elnoren.study.contacts.R.id.itemContainer);
            itemView.setVisibility(View.GONE);

            if (sourceType == CommonConstants.FROM_CONTACTS) {
                labelTextView = (TextView) AndroidUtil.findChildView(groupView, com.elnoren.study.contacts.R.id.tv_label);
            }
            if (showDeptLabel && hasHeaderLabel && groupHeaders[groupPosition] == departments) {
                itemView.setVisibility(View.VISIBLE);
            } else if (showPersonLabel && hasHeaderLabel && groupHeaders[groupPosition] == groups) {
                itemView.setVisibility(View.VISIBLE);
            }

            result = groupView;
        }
        return result;
    }

    /**
     * Reuses convertView only when it is already a PersonItemView, otherwise it inflates
     * item_person with the adapter's context.
     */
    public View bindPersonView(final ContactPersonInfo person, View convertView) {
        PersonItemView personView;
        if (convertView == null || !(convertView instanceof PersonItemView)) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(com.elnoren.study.contacts.R.layout.item_person, null);
        }
        personView = (PersonItemView) convertView;
        personView.setContactMark(contactMark);
        // isSelf changes only when personId equals the account uid: rows of other people get true
        // and the owner's own row gets false. Example: personId 42 and uid "42" give true for uid
        // "7" and false for uid "42".
        if (("" + personId).equals(uid)) {
            isSelf = true;
            if (TextUtils.equals("" + personId, person.getUid())) {
                isSelf = false;
            }
        }
        // In a flat contacts search, the second button flag follows isSelf; elsewhere it follows
        // person.isCanDel(), but only when not searching.
        if (!multilevel && hasSearch && sourceType == CommonConstants.FROM_CONTACTS) {
            personView.setButtonsVisible(false, isSelf);
        } else {
            personView.setButtonsVisible(false, hasSearch ? false : person.isCanDel());
        }
        bindPersonClicks(personView, person);
        // Follow views are hidden on every person row; bindFollowButton is separate and is not
        // called here.
        personView.attentionView.setVisibility(View.GONE);
        personView.attentionLayout.setVisibility(View.GONE);
        if (from == CommonConstants.FROM_COOPERATION_CIRCLE) {
            personView.setButtonsVisible(false, false);
            personView.attentionView.setVisibility(View.GONE);
            personView.attentionLayout.setVisibility(View.GONE);
        }
        // Matches by puid when the member has one, otherwise by uid. Unchecking removes the first
        // match. Checking inserts at index 0 without a duplicate check, so the newest pick comes
        // first. A member with neither id returns without notifying; otherwise the listener
        // receives the live selectedPersons list.
        personView.setPersonItemListener(new PersonItemView.OnPersonItemListener() {
            @Override
            public void onPersonChecked(ContactPersonInfo member, boolean isChecked) {
                if (null != member && !StringUtils3.isEmpty(member.getPuid()) && selectedPersons != null) {
                    if (!isChecked) {//取消勾选 - 删除
                        for (int i = 0; i < selectedPersons.size(); i++) {
                            String puid = selectedPersons.get(i).getPuid();
                            if (TextUtils.equals(member.getPuid(), puid)) {
                                selectedPersons.remove(i);
                                break;
                            }
                        }

                    } else { // 选中 - 添加
                        selectedPersons.add(0, member);
                    }
                } else if (null != member && !StringUtils3.isEmpty(member.getUid()) && selectedPersons != null) {
                    if (!isChecked) {//取消勾选 - 删除
                        for (int i = 0; i < selectedPersons.size(); i++) {
                            String uid = selectedPersons.get(i).getUid();
                            if (member.getUid().equals(uid)) {
                                selectedPersons.remove(i);
                                break;
                            }
                        }

                    } else { // 选中 - 添加
                        selectedPersons.add(0, member);
                    }
                } else { // 传入的数据缺失必要字段
                    return;
                }
                if (selectionListener != null) {
                    selectionListener.onSelectionChanged(selectedPersons);
                }
            }
        });


        if ("contrast".equals(contrastFrom)) {
            personView.setSelect(false);
        } else {

            personView.setSelect(selectable);
        }

        if (listType == 5) {
            personView.checkBox.setVisibility(View.GONE);
        }
        personView.setHasSearch(hasSearch);
        personView.bindPersonWithDept(person, 0, personId, deptShown);
        // Clears the checked state from a recycled view before the selection rules below set it
        // again.
        personView.setChecked(false);

        // Order sets priority: the own row in memberMode 1 gets the fixed drawable, then a person
        // in fixedList, then one in selectedPersons as checked, and anyone else is unchecked.
        if (selectable) {
            personView.searchLineView.setVisibility(View.VISIBLE);
            personView.lineView.setVisibility(View.GONE);
            if (memberMode == 1 && TextUtils.equals(AccountManager.getInstance().getAccount().getPuid(), person.getPuid())) {
                personView.checkBox.setButtonDrawable(R.drawable.group_member_mr_checked);
            } else if (isPersonSelected(person.getPuid(), 1)) {
                personView.checkBox.setButtonDrawable(R.drawable.group_member_mr_checked);
            } else if (isPersonSelected(person.getPuid(), 0)) {
                personView.checkBox.setChecked(true);
                personView.checkBox.setButtonDrawable(R.drawable.group_member_checked);
            } else {//未选择状态
                personView.checkBox.setChecked(false);
                personView.checkBox.setButtonDrawable(R.drawable.state_unchecked);
            }
        } else {
            personView.searchLineView.setVisibility(View.GONE);
            personView.lineView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids come from positions, so they shift whenever headers or groups change.
        return false;
    }

    /**
     * Clears both slots, then fills departments first and creator second. Example: with both
     * present, slots are [departments, creator] and headerCount is 2, so the person groups start
     * at position 2; with only a creator, slots are [creator, null] and headerCount is 1.
     */
    public final void updateGroupList() {
        headerCount = 0;
        for (int i = 0; i < groupHeaders.length; i++) {
            groupHeaders[i] = null;
        }

        if (departments != null && !departments.isEmpty()) {
            groupHeaders[headerCount] = departments;
            headerCount++;
            hasHeaderLabel = groups != null && !groups.isEmpty();
        }

        if (creator != null) {
            groupHeaders[headerCount] = creator;
            headerCount++;
        }


    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child is clickable, which lets the list deliver child clicks to its own listener.
        return true;
    }

    /**
     * Returns true when at least one grouped person or the creator is not in fixedList. removeAll
     * relies on ContactPersonInfo.equals for the match. No people at all gives false.
     */
    public boolean hasUnselectedPersons() {
        List<ContactPersonInfo> flattenPersons = ContactGroupUtils.flattenPersons(groups);
        if (creator != null) {
            flattenPersons.add(creator);
        }
        boolean result = false;
        if (!flattenPersons.isEmpty()) {
            ArrayList<ContactPersonInfo> personInfos = new ArrayList<ContactPersonInfo>();
            personInfos.addAll(flattenPersons);
            personInfos.removeAll(fixedList);
            if (personInfos.size() > 0) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Flag 0 searches selectedDepts and any other flag searches selectedDeptIds, comparing ids
     * with equals. An empty id or a null list gives false.
     */
    public boolean isDeptSelected(String deptId, int falg) {
        boolean result = false;
        if (falg == 0) {
            if (TextUtils.isEmpty(deptId) || selectedDepts == null) {
                return false;
            } else {
                for (ContactsDepartmentInfo temp : selectedDepts) {
                    if (deptId.equals(temp.getId())) {
                        result = true;
                        break;
                    }
                }
            }
        } else {
            if (TextUtils.isEmpty(deptId) || selectedDeptIds == null) {
                return false;
            } else {
                for (ContactsDepartmentInfo temp : selectedDeptIds) {
                    if (deptId.equals(temp.getId())) {
                        result = true;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Flag 0 searches selectedPersons and any other flag searches fixedList, comparing puid. An
     * empty puid or a null list gives false.
     */
    public boolean isPersonSelected(String puid, int falg) {
        boolean result = false;
        if (falg == 0) {
            if (TextUtils.isEmpty(puid) || selectedPersons == null) {
                return false;
            } else {
                for (ContactPersonInfo temp : selectedPersons) {
                    if (puid.equals(temp.getPuid())) {
                        result = true;
                        break;
                    }
                }
            }
        } else {
            if (TextUtils.isEmpty(puid) || fixedList == null) {
                return false;
            } else {
                for (ContactPersonInfo temp : fixedList) {
                    if (puid.equals(temp.getPuid())) {
                        result = true;
                        break;
                    }
                }
            }
        }

        return result;
    }

    public final boolean isFromChoosePersonnel() {
        return customizedFrom == ChooseContactsPersonnelActivity.maxSelectCount;
    }

    public boolean isAllSelected() {
        // Passing false means fixed people must also be in selectedPersons for this to return
        // true.
        return checkAllSelected(false);
    }

    @Override
    public void notifyDataSetChanged() {
        // Headers are rebuilt before the base class notifies, so the count calls that follow see a
        // matching headerCount.
        updateGroupList();
        super.notifyDataSetChanged();
    }

    /**
     * Every department must appear in selectedDepts (choose-personnel mode) or selectedDeptIds.
     * Then every listed person, minus fixedList when removeFixed is set, must match a selected
     * entry. Non-empty data with an empty selection returns false; no data returns true. Example:
     * departments A and B with only A selected return false.
     */
    public boolean checkAllSelected(boolean removeFixed) {
        boolean result = true;
        if (departments != null && !departments.isEmpty()) {
            if (isFromChoosePersonnel()) {
                if (selectedDepts == null || selectedDepts.isEmpty()) {
                    return false;
                } else {
                    for (ContactsDepartmentInfo temp : departments) {
                        boolean find = false;
                        for (ContactsDepartmentInfo selected : selectedDepts) {
                            if (("" + selected.getId()).equals(temp.getId())) {
                                find = true;
                                break;
                            }
                        }
                        if (!find) {
                            return false;
                        }
                    }
                }
            } else {
                if (selectedDeptIds == null || selectedDeptIds.isEmpty()) {
                    return false;
                } else {
                    for (ContactsDepartmentInfo temp : departments) {
                        boolean find = false;
                        for (ContactsDepartmentInfo selected : selectedDeptIds) {
                            if (("" + selected.getId()).equals(temp.getId())) {
                                find = true;
                                break;
                            }
                        }
                        if (!find) {
                            return false;
                        }
                    }
                }
            }
        }

        List<ContactPersonInfo> flattenPersons = ContactGroupUtils.flattenPersons(groups);
        if (creator != null) {
            flattenPersons.add(creator);
        }

        if (!flattenPersons.isEmpty()) {
            if (selectedPersons == null || selectedPersons.isEmpty()) {
                return false;
            } else {
                List<ContactPersonInfo> personInfos = new ArrayList<>();
                personInfos.addAll(flattenPersons);
                if (removeFixed && fixedList != null)
                    personInfos.removeAll(fixedList);
                for (ContactPersonInfo temp : personInfos) {
                    boolean find = false;
                    for (ContactPersonInfo selected : selectedPersons) {
                        // Compares puid when both sides have one, otherwise falls back to uid, so
                        // entries that lack a puid can still match.
                        if (!StringUtils3.isEmpty(selected.getPuid()) && !StringUtils3.isEmpty(temp.getPuid())) {
                            if (TextUtils.equals(selected.getPuid(), temp.getPuid())) {
                                find = true;
                                break;
                            }
                        } else {
                            if (TextUtils.equals(selected.getUid(), temp.getUid())) {
                                find = true;
                                break;
                            }
                        }

                    }
                    if (!find) {
                        return false;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Appends every missing department to selectedDeptIds, not selectedDepts, and every missing
     * non-fixed person to the end of selectedPersons, using the same puid-then-uid match. It then
     * redraws; selectionListener is not called from here.
     */
    public void selectAll() {
        if (departments != null && !departments.isEmpty()) {
            for (ContactsDepartmentInfo temp : departments) {
                boolean find = false;
                for (ContactsDepartmentInfo selected : selectedDeptIds) {
                    if (("" + selected.getId()).equals(temp.getId())) {
                        find = true;
                        break;
                    }
                }
                if (!find) {
                    selectedDeptIds.add(temp);
                }
            }
        }

        List<ContactPersonInfo> flattenPersons = ContactGroupUtils.flattenPersons(groups);
        if (creator != null) {
            flattenPersons.add(creator);
        }

        if (!flattenPersons.isEmpty()) {
            List<ContactPersonInfo> personInfos = new ArrayList<>();
            personInfos.addAll(flattenPersons);
            if (fixedList != null)
                personInfos.removeAll(fixedList);

            for (ContactPersonInfo temp : personInfos) {
                boolean find = false;
                for (ContactPersonInfo selected : selectedPersons) {
                    if (!TextUtils.isEmpty(selected.getPuid()) && !TextUtils.isEmpty(temp.getPuid())) {
                        if (selected.getPuid().equals(temp.getPuid())) {
                            find = true;
                            break;
                        }
                    } else {
                        if (TextUtils.equals(selected.getUid(), temp.getUid())) {
                            find = true;
                            break;
                        }
                    }
                }
                if (!find) {
                    selectedPersons.add(temp);
                }
            }
        }
        notifyDataSetChanged();
    }


    public void setContactMark(int contactMark) {
        this.contactMark = contactMark;
    }

    public void setContrastFrom(String pContrastFrom) {
        contrastFrom = pContrastFrom;
    }

    public void setPersonId(int id) {
        this.personId = id;
    }

    /**
     * Compared with the FROM_* constants to hide counts and buttons or turn off the department
     * left-area tap.
     */
    public int from;
    /**
     * Set through setFromMode; FROM_CONTACTS changes count rules, button levels and search button
     * visibility.
     */
    public int sourceType;

    public void setActionListener(ActionListener deleteItemListener) {
        this.actionListener = deleteItemListener;
    }

    public void setChildCountMap(Map<Integer, Integer> map) {
        this.childCountMap = map;
    }

    public void setPageType(int stype) {
        pageType = stype;
    }

    public void setFollowStatusManager(AttentionManager followStatusManager) {
        this.followStatusManager = followStatusManager;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    /**
     * Row callbacks; the adapter only calls them after a null check on actionListener.
     */
    public interface ActionListener {
        void onPersonItemClick(final ContactPersonInfo person);

        void onPersonMoreClick(final ContactPersonInfo person);

        void onPersonChecked(ContactPersonInfo cpm, boolean check);

        void onDeptItemClick(final ContactsDepartmentInfo dept);

        void onDeptClick(final ContactsDepartmentInfo dept);

        void onDeptArrowClick(ContactsDepartmentInfo currentDept);

        void onDeptMoreClick(final ContactsDepartmentInfo dept);

        void onDeptSelect(DeptItemView cpm);

        void onOpenChatGroup();

        void onPersonInfoClick(final ContactPersonInfo cpm);

        void onDeptDelete(ContactsDepartmentInfo currentDept);

        void onFollowClick(final ContactPersonInfo cpm, boolean follow);

    }

    /**
     * 已选联系人变化时回调
     */
    public interface SelectionListener {
        /**
         * Receives the adapter's live selectedPersons list, not a copy.
         */
        void onSelectionChanged(List<ContactPersonInfo> personList);
    }

    public void setFromMode(int from3) {
        // Sets sourceType; from has its own setter, setFrom.
        this.sourceType = from3;
    }

    public void setMemberMode(int fromMemberMode) {
        this.memberMode = fromMemberMode;
    }
}
