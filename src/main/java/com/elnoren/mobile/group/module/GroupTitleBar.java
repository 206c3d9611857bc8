/*
 * A title bar inflated from a layout, holding a two-tab radio group (friend and groups), a plain
 * title view hidden behind it, and the note group currently chosen as a filter. Tab clicks are not
 * handled here: a click on any tab other than selectedButton posts a NoteGroupSelection event on
 * the default EventBus, carrying the clicked view id and the current group. showGroupPopup opens a
 * NoteGroupPopup under the friend tab. Picking a different group there goes through
 * setSelFriendGroup, which relabels the tab and tells noteGroupListener. The friend tab's
 * right-hand arrow points up while the popup is open and down again once it is dismissed.
 */
package com.elnoren.mobile.group.module;

import android.content.Context;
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
import com.elnoren.core.util.PopupManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteGroup;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

import app.group.ui.NoteGroupSelection;

import org.greenrobot.eventbus.EventBus;

@NBSInstrumented
public class GroupTitleBar extends LinearLayout implements View.OnClickListener {

    public RadioGroup radioGroup;
    public TextView titleView;
    public RadioButton friendButton;
    public RadioButton groupsButton;
    /**
     * Holds the tab last chosen through selectFriendTab or selectGroupsTab, and onClick ignores
     * clicks on it. It stays null until one of those runs, so until then every tab click posts an
     * event.
     */
    public Button selectedButton;

    public List<NoteGroup> noteGroups;
    public NoteGroup selNoteGroup;
    public NoteGroupListener noteGroupListener;

    public interface NoteGroupListener {
        void onNoteGroupSelected(NoteGroup selectedNoteGroup);
    }

    public GroupTitleBar(Context context) {
        super(context);
        initView();
    }

    public GroupTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void selectFriendTab(){
        radioGroup.check(com.elnoren.mobile.R.id.rbtnFriend);
        selectedButton = friendButton;
        // Clears any arrow left on the friend tab, which is the only button this class gives
        // compound drawables to.
        friendButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    public void selectGroupsTab(){
        radioGroup.check(com.elnoren.mobile.R.id.rbtnGroups);
        selectedButton = groupsButton;
        // Clears the friend tab's drawables here as well, not the groups tab's.
        friendButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    public final void initView() {
        // Passing this as the root attaches the inflated children to the bar itself, so the
        // lookups below can find them; the inflate must run first.
        LayoutInflater.from(getContext()).inflate(com.elnoren.mobile.R.layout.view_group_title_bar,
                this);
        titleView = AndroidUtil.findChildView(this, com.elnoren.mobile.R.id.tvTitle);
        radioGroup = AndroidUtil.findChildView(this, com.elnoren.mobile.R.id.rgContainer);
        friendButton = AndroidUtil.findChildView(this, com.elnoren.mobile.R.id.rbtnFriend);
        groupsButton = AndroidUtil.findChildView(this, com.elnoren.mobile.R.id.rbtnGroups);

        friendButton.setOnClickListener(this);
        groupsButton.setOnClickListener(this);

        // The starting group has id 4 and the "all" label. The popup's entries use ids 1 and 8, so
        // when the popup first opens no row is checked.
        selNoteGroup = new NoteGroup(4, getResources().getString(com.elnoren.mobile.R.string
                .pcenter_notes_all_all));

    }
    public NoteGroupPopup groupPopup;

    public void showGroupPopup() {
        // One popup object is created and reused, so its group list is built only once.
        if (groupPopup == null) {
            groupPopup = new NoteGroupPopup(getContext());
        }

        // The listener is set again on every call, so the shared popup always reports back to this
        // bar.
        groupPopup.setListener(new NoteGroupPopup.OnNoteGroupSelectedListener() {
            @Override
            public void onNoteGroupSelected(NoteGroup selectedGroup) {
                if (selNoteGroup.equals(selectedGroup)){
                    return;
                }
                setSelFriendGroup(selectedGroup);
            }
        });
        // Passes the current group's id so the popup can check the matching row.
        PopupWindow popupWindow = groupPopup.createPopupWindow(getContext(), selNoteGroup.getId());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores the downward arrow however the popup closes, whether by a row tap, an
                // outside touch or the back key.
                friendButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.white_ic_down, 0);
            }
        });
        // A negative x offset moves the popup 20 dp, converted to pixels, to the left of the
        // friend tab's left edge.
        int xoff = -(int) DimensionUtils.dpToPx(getContext(), 20);
        popupWindow.showAsDropDown(friendButton, xoff, 0);
        PopupManager.getInstance().add(popupWindow);
        // Shows the upward arrow while the popup is open; the dismiss listener above switches it
        // back.
        friendButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.white_ic_up, 0);
    }

    public void setSelFriendGroup(NoteGroup noteGroup) {
        // Null and unchanged groups return early, so the tab label and noteGroupListener only
        // change on a real change of selection.
        if (noteGroup == null) {
            return;
        }
        if (noteGroup.equals(selNoteGroup)) {
            return;
        }
        selNoteGroup = noteGroup;
        // The group with id 8 always shows the "particular" string resource instead of its own
        // name. The popup builds its id 8 entry from that same resource, so the label matches what
        // was tapped.
        if (8 == noteGroup.getId()) {
            friendButton.setText(R.string.pcenter_notes_all_particular);
        } else {
            friendButton.setText(noteGroup.getName());
        }
        if (noteGroupListener != null) {
            noteGroupListener.onNoteGroupSelected(noteGroup);
        }
    }

    public void showTitle(String title) {
        // Hides the tabs and shows a fixed title instead. Nothing in this class switches the tabs
        // back on.
        radioGroup.setVisibility(GONE);
        titleView.setText(title);
        titleView.setVisibility(VISIBLE);
    }

    public NoteGroup getSelNoteGroup() {
        return selNoteGroup;
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        // The early return must also call onClickEventExit, so that every onClickEventEnter is
        // matched by an exit.
        if (view == selectedButton){
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        // Subscribers tell the tabs apart by the view id (rbtnFriend or rbtnGroups) and also
        // receive the group currently selected.
        EventBus.getDefault().post(new NoteGroupSelection(view.getId(),selNoteGroup));
        NBSActionInstrumentation.onClickEventExit();
    }

    public void setNoteGroupListener(NoteGroupListener noteGroupListener) {
        this.noteGroupListener = noteGroupListener;
    }
}
