/*
 * Title bar for the dynamic list with a "my" tab and a "friend" tab, built on NoteListTitleBar.
 * Tab changes arrive only through the RadioGroup's checked-change listener, because initViews
 * removes the buttons' click listeners. Each change restyles the tabs and reports type 21 for the
 * my tab, or 1 for any other tab, through onNoteTypeChanged. selectNoteType instead sets the
 * checked tab from a note type and group id and reports through onNoteTypeSelected. Whether the
 * friend tab shows at all depends on the current ServiceAppConfig.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteGroup;
import com.elnoren.mobile.study.bean.ServiceAppConfig;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;

public class DynamicListTitleBar extends NoteListTitleBar implements RadioGroup.OnCheckedChangeListener {

    /**
     * May be null, in which case both callbacks are skipped.
     */
    public NoteTypeListener listener;

    public DynamicListTitleBar(Context context) {
        super(context);
    }

    public DynamicListTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Set in getLayoutView and used by setTitleBackgroundColor.
     */
    public View container;
    public View line1;
    public View line2;

    @Override
    public View getLayoutView() {
        // Inflation attaches into this view on every call, so initViews looks the dividers up in
        // this view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_dynamic_list_title_bar, this);
        // inflate with a parent returns that parent, so the container is found inside this view.
        container = view.findViewById(R.id.container);
        return view;
    }

    /**
     * setFriendBtnDrawable ignores the resource passed here and only applies the config-driven
     * visibility.
     */
    @Override
    public void resetDefault() {
        this.titleView.setVisibility(View.GONE);
        setFriendBtnDrawable(R.drawable.white_ic_down);
    };

    @Override
    public void initViews() {
        super.initViews();

        // Looked up after super.initViews, since setFriendBtnDrawable uses line1.
        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);

        // With click listeners removed, selection reaches this class only through the radio group
        // listener set below.
        this.friendButton.setOnClickListener(null);
        this.groupsButton.setOnClickListener(null);
        this.friendButton.setTextSize(17f);
        this.groupsButton.setTextSize(17f);
        this.myButton.setTextSize(17f);
        this.myButton.setOnClickListener(null);

        // The groups button and its divider are always hidden in this bar.
        this.groupsButton.setVisibility(View.GONE);
        line2.setVisibility(View.GONE);

        this.radioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int noteType;
        // Any checked id other than rbtnMy maps to type 1.
        if (checkedId == R.id.rbtnMy) {
            noteType = 21;
        } else {
            noteType = 1;
        }
        this.applyTypeStyle(noteType);
        if (listener != null) {
            listener.onNoteTypeChanged(noteType);
        }
    }

    @Override
    public void setFriendBtnDrawable(int resId) {
        // When NoNoteOptions is 1 only the my tab shows; the friend tab and its divider are
        // hidden. resId is not used.
        if (ServiceAppConfig.getCurConfig().getNoNoteOptions() == 1) {
            this.myButton.setVisibility(View.VISIBLE);
            line1.setVisibility(View.GONE);
            this.friendButton.setVisibility(View.GONE);
        } else {
            this.myButton.setVisibility(View.VISIBLE);
            line1.setVisibility(View.VISIBLE);
            this.friendButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setFriendBtnText(String text) {
        this.friendButton.setText(text);
    }

    public void setRadioGroupCheckedListener(NoteTypeListener listener) {
        this.listener = listener;
    }

    /**
     * The value is passed to setBackgroundResource, so it must be a drawable or colour resource
     * id, not a colour value.
     */
    public void setTitleBackgroundColor(int color) {
        container.setBackgroundResource(color);
    }

    @Override
    public void setType(int type) {
        this.noteType = type;
        loadGroups();
    }

    @Override
    public void showPopup(PopupWindow popupWindow) {
        // Centered horizontally and placed 62dp below the top of the window.
        popupWindow.showAtLocation(this, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, (int) DimensionUtils.dpToPx(getContext(), 62f));
    }

    /**
     * onNoteTypeSelected comes from selectNoteType and onNoteTypeChanged from radio changes; both
     * receive 21 or 1.
     */
    public interface NoteTypeListener {

        void onNoteTypeSelected(int noteType);

        void onNoteTypeChanged(int noteType);

    }

    /**
     * Type 21 makes the my tab bold, dark and 18sp and the friend tab normal, grey and 17sp; any
     * other value does the reverse.
     */
    public void applyTypeStyle(int noteType) {
        if (noteType == 21) {
            myButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            myButton.setTextColor(getContext().getResources().getColor(R.color.color_333333));
            myButton.setTextSize(18f);
            friendButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            friendButton.setTextColor(getContext().getResources().getColor(com.gartetor.R.color.color_999999));
            friendButton.setTextSize(17f);
        } else {
            myButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            myButton.setTextColor(getContext().getResources().getColor(com.gartetor.R.color.color_999999));
            myButton.setTextSize(17f);
            friendButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            friendButton.setTextColor(getContext().getResources().getColor(R.color.color_333333));
            friendButton.setTextSize(18f);
        }
    }

    public void selectNoteType(int noteTypeNew, String GroupId, String name) {
        LogFacade.createWriter().logger().i("NoteListTitleBar", "--setSelNoteTypeNew---itemType=" + noteTypeNew + "--groupId==" + GroupId + "---name==" + name);
        // A non-empty group id always forces type 3, whatever type was passed in.
        if (!StringUtils3.isEmpty(GroupId)) {
            noteTypeNew = 3;
        }
        boolean existGroup = StringUtils3.isEmpty(GroupId);
        if (!existGroup) {
            int groupId = 0;
            // A group id that does not parse leaves groupId at 0 and falls through to the lookup
            // below.
            try {
                groupId = Integer.parseInt(GroupId);
            } catch (Exception e) {

            }
            if (groupId > 0) {
                NoteGroup g = new NoteGroup();
                // The id here is always 3, set by the override above; the group is tied to the
                // current account's puid.
                g.setId(noteTypeNew);
                g.setGroupId(GroupId);
                g.setName(name);
                g.setPuid(AccountManager.getInstance().getAccount().getPuid());
                setSelFriendGroupNew(g);
                friendButton.setChecked(true);
                myButton.setChecked(false);
                activeButton = friendButton;
                applyTypeStyle(1);
                LogFacade.createWriter().logger().i("NoteListTitleBar", "--setSelNoteTypeNew---noteGroup1111==" + (g != null ? g.toString() : null));
                if (listener != null) {
                    listener.onNoteTypeSelected(1);
                }
                return;
            }
        }
        // Lookup order: exact type and group id, then the type alone, then a new group built from
        // the arguments.
        NoteGroup noteGroup = findGroup(noteTypeNew, GroupId);
        if (noteGroup == null) {
            noteGroup = findGroup(noteTypeNew, null);
            if (noteGroup == null) {
                noteGroup = new NoteGroup(noteTypeNew, name);
                noteGroup.setGroupId(GroupId);
            }
        }
        // Only a resolved id of 21 selects the my tab; every other id, including 3, selects the
        // friend tab and reports 1.
        if (noteGroup.getId() == 21) {
            LogFacade.createWriter().logger().i("NoteListTitleBar", "--setSelNoteTypeNew---noteGroup2222==" + (noteGroup != null ? noteGroup.toString() : null));
            setSelFriendGroupNew(noteGroup);
            friendButton.setChecked(false);
            myButton.setChecked(true);
            activeButton = myButton;
            applyTypeStyle(21);
            if (listener != null) {
                listener.onNoteTypeSelected(21);
            }
        } else {
            setSelFriendGroupNew(noteGroup);
            friendButton.setChecked(true);
            myButton.setChecked(false);
            activeButton = friendButton;
            applyTypeStyle(1);
            LogFacade.createWriter().logger().i("NoteListTitleBar", "--setSelNoteTypeNew---noteGroup333==" + (noteGroup != null ? noteGroup.toString() : null));
            if (listener != null) {
                listener.onNoteTypeSelected(1);
            }
        }
    }
}
