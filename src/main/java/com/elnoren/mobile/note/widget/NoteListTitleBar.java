/*
 * Title bar for a note list: three radio tabs, a left button, a select-all toggle and a title,
 * plus a group picker that chooses which NoteGroup the list shows. listGroup is the shared list of
 * choices, refilled in place from config-driven default entries (buildDefaultGroups) and from
 * cached or freshly loaded PersonGroups converted by toNoteGroup. showGroupDialog and
 * showGroupPicker hand that list to a NoteGroupSelectDialog and, once the async load finishes,
 * refill it and re-resolve the current choice. selNoteGroup holds the current choice and
 * lastNoteGroup the one before; the setSel* methods change them and report to NoteGroupListener,
 * while tab clicks post NoteGroupTab events on EventBus. When getNoNoteOptions() is 1,
 * buildDefaultGroups adds only the type 21 entry, the friend arrow is hidden and the active friend
 * tab does not open the picker.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.core.util.AndroidUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteFinishListener;
import com.elnoren.mobile.note.NoteGroup;
import com.elnoren.mobile.study.bean.ServiceAppConfig;
import com.elnoren.mobile.study.home.mainpage2.widget.ShareNotePageIndicator;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.gartetor.task.TaskListener;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import config.AppConfig;
import app.event2.NoteGroupTab;

/**
 * onClick brackets its work with NBSActionInstrumentation enter and exit calls, which must stay
 * paired on every return path.
 */
@NBSInstrumented
public class NoteListTitleBar extends LinearLayout implements View.OnClickListener {
    public static final String TAG = "NoteListTitleBar";

    public static final int MODE_DEFAULT = 0;
    public static final int MODE_EDIT = 1;

    public RadioButton myButton;
    public RadioButton friendButton;
    public RadioButton groupsButton;

    public Button leftButton;
    public TextView selectAllView;

    public interface NoteGroupListener {
        void onNoteGroupsUpdated(List<NoteGroup> groups);

        void onNoteGroupSelected(NoteGroup group);

        void onCreateGroupRequested();

        void onPickerCancelled();
    }

    public RadioGroup radioGroup;
    public TextView titleView;

    /**
     * Toggled by each select-all click; it drives the label and the value passed to
     * selectAllListener.onStateChanged.
     */
    public boolean allSelected = false;
    public NoteFinishListener selectAllListener;

    public NoteGroupPopup dialogHelper;

    /**
     * Recreated by each showGroupDialog and showGroupPicker call and lazily by selectGroup; async
     * callbacks read this field when they finish, so they act on whichever dialog is current at
     * that moment.
     */
    public NoteGroupSelectDialog groupDialog;

    /**
     * Current choice, starting as a type 21 entry from resetAllGroup. The setSel* methods copy it
     * into lastNoteGroup before replacing it and compare with equals, so an equal group is not
     * reported again.
     */
    public NoteGroup selNoteGroup;
    public NoteGroup lastNoteGroup;

    /**
     * Cleared and refilled in place, never replaced, so the object returned by getListGroup and
     * passed to onNoteGroupsUpdated is the same one later mutated.
     */
    public List<NoteGroup> listGroup = new ArrayList<>();

    public NoteGroupListener noteGroupListener;
    /**
     * Set only by resetDefault; a click opens the group dialog only when it hits this button and
     * it is friendButton, so before resetDefault every tab click just posts an event.
     */
    public Button activeButton;
    /**
     * Set by setType and sent with each NoteGroupTab event.
     */
    public int noteType = 0;

    /**
     * Last arrow icon resource, kept so setFriendBtnText can re-apply it after changing the label.
     */
    public int friendBtnDrawable = 0;

    /**
     * Optional; only setSelFriendGroupNew updates it, and not for type 21 groups.
     */
    public ShareNotePageIndicator pageIndicator;

    /**
     * Both constructors inflate and bind the views at once, so every view field is set before any
     * other method runs.
     */
    public NoteListTitleBar(Context context) {
        super(context);
        initViews();
    }

    public NoteListTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    // Null and empty group ids count as the same id.
    private boolean isSameGroupId(String id1, String id2) {
        // Example: null and "" match; "5" and null do not, since TextUtils.equals then compares
        // them directly.
        if (TextUtils.isEmpty(id1) && TextUtils.isEmpty(id2)) {
            return true;
        }
        return TextUtils.equals(id1, id2);
    }

    /**
     * Re-applies friendBtnDrawable after the label changes, which also keeps the icon hidden when
     * getNoNoteOptions() is 1.
     */
    private void setFriendBtnText(int resId) {
        friendButton.setText(resId);
        setFriendBtnDrawable(friendBtnDrawable);
    }

    /**
     * Leaves only converted friend groups with no default entries, unlike rebuildGroupList; a null
     * input leaves the list empty.
     */
    public final void addFriendGroups(List<PersonGroup> friendGroups) {
        listGroup.clear();
        if (friendGroups == null) {
            return;
        }
        for (PersonGroup pg : friendGroups) {
            NoteGroup ng = toNoteGroup(pg);
            listGroup.add(ng);
        }
    }

    /**
     * Default entries come first, then friend groups in input order; a null input keeps only the
     * defaults. findGroup's index fallback depends on this order.
     */
    public final void rebuildGroupList(List<PersonGroup> friendGroups) {
        listGroup.clear();
        buildDefaultGroups();
        if (friendGroups == null) {
            return;
        }
        for (PersonGroup pg : friendGroups) {
            NoteGroup ng = toNoteGroup(pg);
            listGroup.add(ng);
        }
    }

    public NoteGroup getLastNoteGroup() {
        return lastNoteGroup;
    }

    /**
     * Inflating with this as root attaches the layout and returns this view, so the later child
     * lookups search the bar itself.
     */
    public View getLayoutView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.view_note_list_title_bar, this);
    }

    public List<NoteGroup> getListGroup() {
        return listGroup;
    }

    /**
     * Recreates the type 21 entry if the field was set to null, so callers never get null.
     */
    public NoteGroup getSelNoteGroup() {
        if (selNoteGroup == null) {
            selNoteGroup = new NoteGroup(21, getResources().getString(R.string.pcenter_notes_all_me));
        }
        return selNoteGroup;
    }

    /**
     * Returns the bar to tab mode with the friend tab checked and active and a down arrow; needed
     * before the friend tab can open the group dialog.
     */
    public void resetDefault() {
        titleView.setVisibility(GONE);
        radioGroup.check(R.id.rbtnFriend);
        activeButton = friendButton;
        setFriendBtnDrawable(R.drawable.white_ic_down);
    }

    /**
     * The numeric id becomes the group id text (id 42 gives "42"), the type is always 3, and puid
     * comes from the current account.
     */
    public final NoteGroup toNoteGroup(PersonGroup pg) {
        NoteGroup ng = new NoteGroup();
        ng.setGroupId("" + pg.getId());
        ng.setName(pg.getName());
        ng.setId(3);
        ng.setPuid(AccountManager.getInstance().getAccount().getPuid());
        return ng;
    }

    /**
     * An exact match needs both type and group id. Otherwise a non-empty list yields the first
     * entry when the My tab is checked and the second (or the only one) for other tabs, so a
     * non-null result does not prove a match; only an empty list gives null. Example: list [type
     * 21, type 1], friend tab checked, no match returns the type 1 entry.
     */
    public NoteGroup findGroup(int noteType, String groupId) {
        for (NoteGroup ng : listGroup) {
            if (ng.getId() == noteType && isSameGroupId(ng.getGroupId(), groupId)) {
                return ng;
            }
        }
        // No exact match: fall back to a default entry of the list
        if (!listGroup.isEmpty()) {
            if (radioGroup.getCheckedRadioButtonId() == R.id.rbtnMy) {
                return listGroup.get(0);
            } else {
                if (listGroup.size() > 1) {
                    return listGroup.get(1);
                } else {
                    return listGroup.get(0);
                }
            }
        }
        return null;
    }

    /**
     * Each tab, the left button and the select-all view report to onClick; resetAllGroup then sets
     * the starting choice.
     */
    public void initViews() {
        View layout = getLayoutView();
        titleView = (TextView) AndroidUtil.findChildView(layout, R.id.tvTitle);
        selectAllView = (TextView) AndroidUtil.findChildView(layout, R.id.btnAllSel);
        radioGroup = (RadioGroup) AndroidUtil.findChildView(layout, R.id.rgContainer);
        friendButton = (RadioButton) AndroidUtil.findChildView(layout, R.id.rbtnFriend);
        groupsButton = (RadioButton) AndroidUtil.findChildView(layout, R.id.rbtnGroups);
        myButton = (RadioButton) AndroidUtil.findChildView(layout, R.id.rbtnMy);
        leftButton = layout.findViewById(R.id.btnLeft);
        friendButton.setOnClickListener(this);
        groupsButton.setOnClickListener(this);
        myButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        selectAllView.setOnClickListener(this);
        resetAllGroup();
    }

    /**
     * Builds a new instance on each call; the setSel* methods compare by equals, not identity.
     */
    public void resetAllGroup() {
        selNoteGroup = new NoteGroup(21, getResources().getString(R.string.pcenter_notes_all_me));
    }

    /**
     * Appends without clearing, so callers clear first. The type 21 entry is always first, and
     * with getNoNoteOptions() 1 it is the only one. After it, each only when its condition holds:
     * type 1 when getNoNoteAttention() is 0, type 12 when the account has unit config whose
     * getUnitPrivate() is not 1 and SHOW_RECOMMEND_NOTES is set, type 13 when fid equals none of
     * reservedFid1, reservedFid2 and noFid and getNoNoteUnit() is 0, and type 10 when
     * SHOW_FRIEND_NOTES is set. Every entry gets the current account's puid.
     */
    public void buildDefaultGroups() {
        Context ctx = getContext();
        Resources res = ctx.getResources();

        if (ServiceAppConfig.getCurConfig().getNoNoteOptions() == 1) {
            NoteGroup myAllGroup = new NoteGroup(21, res.getString(R.string.pcenter_notes_all_me));
            myAllGroup.setPuid(AccountManager.getInstance().getAccount().getPuid());
            listGroup.add(myAllGroup);
            return;
        }
        NoteGroup myAllGroup = new NoteGroup(21, res.getString(R.string.pcenter_notes_all_me));
        myAllGroup.setPuid(AccountManager.getInstance().getAccount().getPuid());
        listGroup.add(myAllGroup);
        if (ServiceAppConfig.getCurConfig().getNoNoteAttention() == 0) {
            NoteGroup allGroup = new NoteGroup(1, res.getString(R.string.pcenter_notes_all_all));
            allGroup.setPuid(AccountManager.getInstance().getAccount().getPuid());
            listGroup.add(allGroup);
        }

        if (AccountManager.getInstance().getAccount().getUnitConfigInfo() != null
                && AccountManager.getInstance().getAccount().getUnitConfigInfo().getUnitPrivate() != 1) {
            boolean isDisplay = AppConfig.SHOW_RECOMMEND_NOTES;
            if (isDisplay) {
                NoteGroup cmGroup = new NoteGroup(12, res.getString(R.string.pcenter_notes_recommend));
                cmGroup.setPuid(AccountManager.getInstance().getAccount().getPuid());
                listGroup.add(cmGroup);
            }
        }
        String fid = AccountManager.getInstance().getAccount().getFid();
        if (!TextUtils.equals(fid, NoteGroupSelectDialog.reservedFid1) && !TextUtils.equals(fid, NoteGroupSelectDialog.reservedFid2) && !TextUtils.equals(fid, NoteGroupSelectDialog.noFid)
                && ServiceAppConfig.getCurConfig().getNoNoteUnit() == 0) {
            NoteGroup schoolGroup = new NoteGroup(13, res.getString(R.string.pcenter_notes_same_unit));
            schoolGroup.setPuid(AccountManager.getInstance().getAccount().getPuid());
            listGroup.add(schoolGroup);
        }
        boolean isDisplayFriend = AppConfig.SHOW_FRIEND_NOTES;
        if (isDisplayFriend) {
            NoteGroup friendsGroup = new NoteGroup(10, res.getString(R.string.pcenter_notes_all));
            friendsGroup.setPuid(AccountManager.getInstance().getAccount().getPuid());
            listGroup.add(friendsGroup);
        }

    }

    /**
     * Fills the list at once from defaults and, when getNoNoteOptions() is 0, cached friend
     * groups, then refreshes again after the async load; the listener can therefore get
     * onNoteGroupsUpdated twice.
     */
    public void loadGroups() {
        listGroup.clear();
        buildDefaultGroups();
        if (ServiceAppConfig.getCurConfig().getNoNoteOptions() == 0) {
            List<PersonGroup> groups = PersonGroupDataManager.getPersonGroupsCopy();
            PersonGroupDataManager.getInstance(getContext()).getPersonGroupsAsync(new TaskListener() {
                @Override
                public void onUpdateProgress(Object param) {
                }

                @Override
                public void onPreExecute() {
                }

                @Override
                public void onPostExecute(Object result) {
                    List<PersonGroup> groups = PersonGroupDataManager.getPersonGroupsCopy();
                    rebuildGroupList(groups);
                    if (noteGroupListener != null) {
                        noteGroupListener.onNoteGroupsUpdated(listGroup);
                    }
                    if (selNoteGroup == null) {
                        return;
                    }
                    // Re-resolves the choice in the rebuilt list; since the list always holds the
                    // type 21 entry and findGroup falls back to a default entry, a group that
                    // disappeared moves the choice to that entry. setSelFriendGroupNew leaves the
                    // friend tab label unchanged.
                    NoteGroup ng = findGroup(selNoteGroup.getId(), selNoteGroup.getGroupId());
                    if (ng == null) {
                        return;
                    }
                    setSelFriendGroupNew(ng);
                }
            });
            // Runs right after the async request starts, from the cached copy; the callback
            // rebuilds the list again when its load finishes.
            rebuildGroupList(groups);
        }
        if (noteGroupListener != null) {
            noteGroupListener.onNoteGroupsUpdated(listGroup);
        }

    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Only a click on the active friend tab opens the dialog; any other tab click, including
        // the friend tab while not active, reaches the last branch.
        if (v == activeButton) {
            if (activeButton == friendButton) {
                // This early return must call onClickEventExit itself to keep the instrumentation
                // calls paired.
                if (ServiceAppConfig.getCurConfig().getNoNoteOptions() == 1) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;

                }
                showGroupDialog();
            }
        } else if (v == leftButton) {
            if (selectAllListener != null) {
                selectAllListener.onFinish();
            }
        } else if (v == selectAllView) {
            // State flips first, then the label follows: selected shows the unselect-all text,
            // unselected the select-all text.
            allSelected = !allSelected;
            if (allSelected) {
                selectAllView.setText(R.string.downloadres_unSelectAll);
            } else {
                selectAllView.setText(R.string.downloadres_selectAll);
            }
            if (selectAllListener != null) {
                selectAllListener.onStateChanged(allSelected);
            }
        } else {
            // Checking the radio is left to the RadioGroup; this only reports the note type, the
            // clicked view id and the current choice.
            EventBus.getDefault().post(new NoteGroupTab(noteType, v.getId(), selNoteGroup));
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * When getNoNoteOptions() is 0, a non-empty cache replaces the list with friend groups only
     * (no defaults); an empty cache starts a server load with no listener, so the list stays as it
     * was here. The tab group then gets a fixed 178 dp width.
     */
    public final void applyTypeLayout() {
        if (ServiceAppConfig.getCurConfig().getNoNoteOptions() == 0) {
            List<PersonGroup> groups = PersonGroupDataManager.getPersonGroupsCopy();
            if (groups == null || groups.isEmpty()) {
                PersonGroupDataManager.getInstance(getContext()).loadPersonGroupsFromServer(null);
            } else {
                addFriendGroups(groups);
            }
        }
        radioGroup.getLayoutParams().width = (int) DimensionUtils.dpToPx(getContext(), 178.0F);
    }

    /**
     * Hides the tabs and shows the batch-edit title and the left button, whose click calls
     * selectAllListener.onFinish.
     */
    public void showBatchEditMode() {
        radioGroup.setVisibility(View.GONE);
        titleView.setText(R.string.common_batch_edit);
        titleView.setVisibility(View.VISIBLE);
        leftButton.setVisibility(View.VISIBLE);
    }

    /**
     * A non-empty groupId forces type 3, the type toNoteGroup gives friend groups, and a null
     * groupId keeps the given type. A positive numeric id selects a new NoteGroup built from the
     * arguments without consulting the list; otherwise the dialog is searched by type and id, then
     * by type alone, and a new group is built last. Example: "abc" stays 0 after parsing, so it
     * goes to the lookups with type 3. The dialog is created here but not shown.
     */
    public void selectGroup(int type, String groupId, String groupName) {
        if (!StringUtils3.isEmpty(groupId)) {
            type = 3;
        }
        if (groupDialog == null) {
            groupDialog = new NoteGroupSelectDialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        }
        groupDialog.addGroupsWithDefaults(listGroup);

        if (!StringUtils3.isEmpty(groupId)) {
            int parsedGroupId = 0;
            try {
                parsedGroupId = Integer.parseInt(groupId);
            } catch (Exception e) {
            }
            if (parsedGroupId > 0) {
                NoteGroup ng = new NoteGroup();
                ng.setId(type);
                ng.setGroupId(groupId);
                ng.setName(groupName);
                ng.setPuid(AccountManager.getInstance().getAccount().getPuid());
                setSelFriendGroup(ng);
                return;
            }
        }
        NoteGroup g = groupDialog.findGroup(type, groupId);
        if (g != null) {
            setSelFriendGroup(g);
        } else {
            g = groupDialog.findGroup(type, null);
            if (g != null) {
                setSelFriendGroup(g);
            } else {
                g = new NoteGroup(type, groupName);
                g.setGroupId(groupId);
                setSelFriendGroup(g);
            }
        }
    }

    /**
     * Builds a fresh dialog, fills it from the cache, shows it with an up arrow and restores the
     * down arrow on dismiss; when getNoNoteOptions() is 1 the dialog is given an empty list.
     */
    public void showGroupDialog() {
        groupDialog = new NoteGroupSelectDialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        if (ServiceAppConfig.getCurConfig().getNoNoteOptions() == 0) {
            List<PersonGroup> groups = PersonGroupDataManager.getPersonGroupsCopy();
            PersonGroupDataManager.getInstance(getContext()).getPersonGroupsAsync(new TaskListener() {
                @Override
                public void onUpdateProgress(Object param) {
                }

                @Override
                public void onPreExecute() {
                }

                @Override
                public void onPostExecute(Object result) {
                    if (groupDialog != null) {
                        List<PersonGroup> groups = PersonGroupDataManager.getPersonGroupsCopy();
                        // Here the list holds friend groups only, unlike showGroupPicker;
                        // selection sync goes through setSelFriendGroupUp so the arrow stays up
                        // while the dialog shows.
                        addFriendGroups(groups);
                        groupDialog.addGroupsWithDefaults(listGroup);
                        if (selNoteGroup == null) {
                            return;
                        }
                        NoteGroup ng = groupDialog.findGroup(selNoteGroup.getId(), selNoteGroup.getGroupId());
                        if (ng == null) {
                            return;
                        }
                        groupDialog.setSelectedId(ng.getId());
                        groupDialog.setSelectedGroupId(ng.getGroupId());
                        setSelFriendGroupUp(ng);
                        groupDialog.refreshGrid();
                    }
                }
            });
            addFriendGroups(groups);
        } else {
            listGroup.clear();
        }
        groupDialog.addGroupsWithDefaults(listGroup);
        // Passes the current choice's type and group id to the dialog before it is shown.
        if (selNoteGroup != null) {
            groupDialog.setSelectedId(selNoteGroup.getId());
            groupDialog.setSelectedGroupId(selNoteGroup.getGroupId());
        }
        groupDialog.setListener(new NoteGroupSelectDialog.OnGroupSelectListener() {
            @Override
            public void onTypeChanged(int type) {
            }

            @Override
            public void onGroupSelected(NoteGroup group) {
                // Re-picking the current group is ignored; any other pick updates the label and
                // listener through setSelFriendGroup.
                if (selNoteGroup.equals(group)) {
                    return;
                }
                setSelFriendGroup(group);
            }

            @Override
            public void onPersonGroupSelected() {
                if (noteGroupListener != null) {
                    noteGroupListener.onPickerCancelled();
                }
            }

            @Override
            public void onConfirmed() {
            }
        });

        // Touching outside dismisses this dialog, which fires the dismiss listener and resets the
        // arrow.
        groupDialog.setCanceledOnTouchOutside(true);
        groupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setFriendBtnDrawable(R.drawable.white_ic_down);
            }
        });
        setFriendBtnDrawable(R.drawable.white_ic_up);
        groupDialog.show();
    }

    /**
     * Stores resId even when the icon is hidden, so a later setFriendBtnText re-applies it. With
     * getNoNoteOptions() 1 all compound drawables are cleared; otherwise the icon sits at the
     * right edge with 20 px padding.
     */
    public void setFriendBtnDrawable(int resId) {
        friendBtnDrawable = resId;
        if (ServiceAppConfig.getCurConfig().getNoNoteOptions() == 1) {
            friendButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            friendButton.setCompoundDrawablePadding(0);
        } else {
            friendButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
            friendButton.setCompoundDrawablePadding(20);
        }
    }

    public void setNoteGroupListener(NoteGroupListener noteGroupListener) {
        this.noteGroupListener = noteGroupListener;
    }

    public void setOnSelectAllListener(NoteFinishListener listener) {
        this.selectAllListener = listener;
    }

    public void setPageIndicator(ShareNotePageIndicator pageIndicator) {
        this.pageIndicator = pageIndicator;
    }

    /**
     * Ignores null and groups equal to the current one; otherwise moves the current choice to
     * lastNoteGroup, relabels the friend tab and notifies the listener.
     */
    public void setSelFriendGroup(NoteGroup group) {
        if (group == null) {
            return;
        }
        if (group.equals(selNoteGroup)) {
            return;
        }
        lastNoteGroup = selNoteGroup;
        selNoteGroup = group;
        setFriendBtnText(group.getName());
        if (noteGroupListener != null) {
            noteGroupListener.onNoteGroupSelected(group);
        }
    }

    /**
     * Like setSelFriendGroup but leaves the tab label alone and updates the page indicator
     * instead, except for type 21 groups.
     */
    public void setSelFriendGroupNew(NoteGroup group) {
        if (group == null) {
            return;
        }
        if (group.equals(selNoteGroup)) {
            return;
        }
        lastNoteGroup = selNoteGroup;
        selNoteGroup = group;
        if (pageIndicator != null && group.getId() != 21) {
            pageIndicator.setCurrentNoteGroup(group);
        }
        if (noteGroupListener != null) {
            noteGroupListener.onNoteGroupSelected(group);
        }
    }

    /**
     * The arrow update comes before the equality check, so it runs even when the group is
     * unchanged: white up when the friend tab is checked, blue up otherwise, and only while the
     * dialog is showing.
     */
    public void setSelFriendGroupUp(NoteGroup group) {
        if (group == null) {
            return;
        }
        if (groupDialog != null && groupDialog.isShowing()) {
            if (friendButton.isChecked()) {
                setFriendBtnDrawable(R.drawable.white_ic_up);
            } else {
                setFriendBtnDrawable(R.drawable.blue_ic_up);
            }
        }

        if (group.equals(selNoteGroup)) {
            return;
        }
        lastNoteGroup = selNoteGroup;
        selNoteGroup = group;
        setFriendBtnText(group.getName());
        if (noteGroupListener != null) {
            noteGroupListener.onNoteGroupSelected(group);
        }
    }

    /**
     * applyTypeLayout runs on each call and may replace listGroup from the cache.
     */
    public void setType(int type) {
        noteType = type;
        applyTypeLayout();
    }

    /**
     * Unlike showGroupDialog, the list here always holds defaults plus friend groups, the dialog
     * gets it through setGroups, selection goes through setSelFriendGroupNew, and outside touches
     * do not dismiss.
     */
    public void showGroupPicker() {
        groupDialog = new NoteGroupSelectDialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);

        if (ServiceAppConfig.getCurConfig().getNoNoteOptions() == 0) {
            List<PersonGroup> groups = PersonGroupDataManager.getPersonGroupsCopy();
            PersonGroupDataManager.getInstance(getContext()).getPersonGroupsAsync(new TaskListener() {
                @Override
                public void onUpdateProgress(Object param) {
                }

                @Override
                public void onPreExecute() {
                }

                @Override
                public void onPostExecute(Object result) {
                    if (groupDialog != null) {
                        List<PersonGroup> groups = PersonGroupDataManager.getPersonGroupsCopy();
                        rebuildGroupList(groups);
                        groupDialog.setGroups(listGroup);
                        if (noteGroupListener != null) {
                            noteGroupListener.onNoteGroupsUpdated(listGroup);
                        }
                        if (selNoteGroup == null) {
                            return;
                        }
                        NoteGroup ng = groupDialog.findGroup(selNoteGroup.getId(), selNoteGroup.getGroupId());
                        if (ng == null) {
                            return;
                        }
                        groupDialog.setSelectedId(ng.getId());
                        groupDialog.setSelectedGroupId(ng.getGroupId());
                        setSelFriendGroupNew(ng);
                        groupDialog.refreshGrid();
                    }
                }
            });
            rebuildGroupList(groups);
            if (noteGroupListener != null) {
                noteGroupListener.onNoteGroupsUpdated(listGroup);
            }
        } else {
            // With getNoNoteOptions() 1 the list ends up holding only the default entries, which
            // rebuildGroupList yields for an empty input.
            listGroup.clear();
            rebuildGroupList(new ArrayList<PersonGroup>());
            if (noteGroupListener != null) {
                noteGroupListener.onNoteGroupsUpdated(listGroup);
            }
        }
        groupDialog.setGroups(listGroup);
        if (selNoteGroup != null) {
            groupDialog.setSelectedId(selNoteGroup.getId());
            groupDialog.setSelectedGroupId(selNoteGroup.getGroupId());
        }
        groupDialog.setListener(new NoteGroupSelectDialog.OnGroupSelectListener() {
            @Override
            public void onTypeChanged(int type) {
                // Keeps the tabs in step with the dialog: type 21 checks the My tab, any other
                // type the friend tab.
                if (type == 21) {
                    radioGroup.check(R.id.rbtnMy);
                } else {
                    radioGroup.check(R.id.rbtnFriend);
                }
            }

            @Override
            public void onGroupSelected(NoteGroup group) {
                if (selNoteGroup.equals(group)) {
                    return;
                }
                setSelFriendGroupNew(group);
            }

            @Override
            public void onPersonGroupSelected() {
                if (noteGroupListener != null) {
                    noteGroupListener.onPickerCancelled();
                }
            }

            @Override
            public void onConfirmed() {
                // The dialog's confirm action is forwarded as onCreateGroupRequested.
                if (noteGroupListener != null) {
                    noteGroupListener.onCreateGroupRequested();
                }
            }
        });
        // Starts the dialog on type 21 when the My tab is checked, otherwise on type 1.
        groupDialog.setCheckedType(radioGroup.getCheckedRadioButtonId() == R.id.rbtnMy ? 21 : 1);
        groupDialog.setCanceledOnTouchOutside(false);
        groupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        groupDialog.show();
    }

    public void showPopup(PopupWindow popupWindow) {
        showPopupAt(popupWindow, friendButton);
    }

    /**
     * Drops the popup below the anchor, shifted left by 25 dp through the negative x offset.
     */
    public void showPopupAt(PopupWindow popupWindow, View anchorView) {
        int xOff = (int) -DimensionUtils.dpToPx(getContext(), 25.0F);
        popupWindow.showAsDropDown(anchorView, xOff, 0);
    }

    /**
     * Same as the resource-id overload; the remembered arrow icon is re-applied after the text
     * change.
     */
    public void setFriendBtnText(String text) {
        friendButton.setText(text);
        setFriendBtnDrawable(friendBtnDrawable);
    }

}
