/*
 * Shows note groups in a grid with one trailing person-group cell, plus a radio row for switching
 * type, and passes grid taps, confirm and type changes to an OnGroupSelectListener before
 * dismissing itself. The caller fills groups through buildGroups, addGroupsWithDefaults or
 * setGroups. It sets selectedId and selectedGroupId to mark the highlighted cell and sets
 * checkedType, all before the first show, because onCreate reads checkedType once and the adapter
 * reads groups on every layout pass. GroupListAdapter reads the dialog's groups, selection fields
 * and listener directly rather than holding copies, so refreshGrid is enough to redraw after they
 * change.
 */
package com.elnoren.mobile.note.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.helper.StatusBarUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.note.NoteGroup;
import com.elnoren.mobile.study.bean.ServiceAppConfig;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

import config.AppConfig;

public class NoteGroupSelectDialog extends Dialog implements RadioGroup.OnCheckedChangeListener {

    public Context context;
    public Button confirmButton;
    public GridView gridView;
    public List<NoteGroup> groups;
    public int selectedId;
    public String selectedGroupId;
    /**
     * Read only in onCreate: 21 checks rbtnMy and any other value checks rbtnFriend, so
     * setCheckedType after the dialog has been created changes nothing on screen.
     */
    public int checkedType = 21;
    public RadioButton friendRadio;
    public RadioButton groupRadio;
    public RadioButton myRadio;
    public RadioGroup typeRadioGroup;
    public View firstLine;
    public View secondLine;
    public View dividerView;
    public Handler handler;
    public OnGroupSelectListener listener;
    /**
     * buildGroups leaves out the group with id 13 when the account fid equals any of these three
     * strings.
     */
    public static String reservedFid1 = "9136";
    public static String reservedFid2 = "22166";
    public static String noFid = "0";

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only rbtnMy maps to 21; rbtnGroups, rbtnFriend and any other id leave type at 1, so
        // checking rbtnFriend calls onTypeChanged(1) and then dismisses the dialog.
        int type = 1;
        switch (checkedId) {
            case R.id.rbtnMy:
                type = 21;
                break;
            case R.id.rbtnGroups:
                break;
            case R.id.rbtnFriend:
                break;
            default:
                break;
        }
        if (listener != null) {
            listener.onTypeChanged(type);
        }
        dismiss();
    }

    public class GroupListAdapter extends BaseAdapter {

        // One extra trailing item opens the person group entry
        @Override
        public int getCount() {
            // groups must be non-null by the time the grid asks; an empty list still yields one
            // cell, the person-group entry.
            return groups.size()+1;
        }

        @Override
        public Object getItem(int position) {

            // The trailing person-group position has no backing group, so it returns null.
            if(position<groups.size()) {
                return groups.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell keeps its old click listener, background and text colour, so both
            // branches below reset all three.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.popupwindow_item_dynamic,null);
            }
            TextView tvView = (TextView) convertView.findViewById(R.id.tv_item);
            View llContainer = convertView.findViewById(R.id.ll_container);
            tvView.setTextColor(NightModeHelper.getSkinColor(context, R.color.CommentTextColor));
            if(position<groups.size()) {
                final NoteGroup group = groups.get(position);
                tvView.setText(group.getName());
                llContainer.setBackgroundResource(R.drawable.dynamic_title_item_gray_bg);
                llContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        if (listener != null) {
                            listener.onGroupSelected(group);
                        }
                        dismiss();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
               // A cell is highlighted only when its numeric id equals selectedId and its group id
               // matches selectedGroupId, with null and empty counting as equal; e.g. id 12 with
               // groupId null matches selectedId 12 and selectedGroupId "".
               if( (group.getId() == selectedId && isEqualOrBothEmpty(group.getGroupId(),selectedGroupId)))
               {
                   tvView.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
               }
               else
               {
                   tvView.setTextColor(context.getResources().getColor(R.color.color_333333));
               }
            }
            else
            {
                // The trailing cell always uses the highlight colour and the blue background, and
                // reports onPersonGroupSelected instead of onGroupSelected.
                tvView.setText(context.getString(R.string.pcenter_message_my_Persongroup));
                tvView.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
                llContainer.setBackgroundResource(R.drawable.dynamic_title_item_blue_bg);
                llContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        if (listener != null) {
                            listener.onPersonGroupSelected();
                        }
                        dismiss();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
            return convertView;
        }
    }

    /**
     * Only this constructor keeps the Handler; the other two leave handler null.
     */
    public NoteGroupSelectDialog(Context context, int themeResId, Handler handler) {
        super(context, themeResId);
        this.handler = handler;
        this.context = context;


    }

    public NoteGroupSelectDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public NoteGroupSelectDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * gridView is assigned only in onCreate, so this must not run before the dialog has been
     * created.
     */
    public void updateGridBackground() {
        gridView.setBackgroundResource(NightModeHelper.getSkinResId(context, R.color.background));
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so (null, "") gives true, while ("a", null) and
     * ("a", "b") fall through to TextUtils.equals and give false.
     */
    public final boolean isEqualOrBothEmpty(String a, String b) {
        if (TextUtils.isEmpty(a) && TextUtils.isEmpty(b)) {
            return true;
        }
        return TextUtils.equals(a, b);
    }

    /**
     * Returns the first group whose id and group id both match under the null/empty rule; with no
     * match it falls back to the first group, and it returns null only for an empty list. Example:
     * findGroup(99, null) on groups with ids [21, 1] returns the id 21 group.
     */
    public NoteGroup findGroup(int id, String groupId) {
        for (NoteGroup _group : groups) {
            if (_group.getId() == id && isEqualOrBothEmpty(_group.getGroupId(), groupId)) {
                return _group;
            }
        }
        if (!groups.isEmpty()) {
            return groups.get(0);
        }
        return null;
    }

    /**
     * Always replaces groups with a new list, dropping anything added before, and stamps each
     * default group with the current account's puid.
     */
    public final void buildGroups() {
        groups = new ArrayList<NoteGroup>();
        Resources res = context.getResources();
       // With getNoNoteOptions() equal to 1 the list holds just the id 21 group and every later
       // check is skipped.
       if(ServiceAppConfig.getCurConfig().getNoNoteOptions()==1)
       {
           NoteGroup myNote = new NoteGroup(21, res.getString(R.string.pcenter_notes_all_me));
           myNote.setPuid(AccountManager.getInstance().getAccount().getPuid());
           groups.add(myNote);
           return;
       }

        // The order is fixed: 21 first, then 1 if getNoNoteAttention() is 0, 12 if a unit config
        // exists, getUnitPrivate() is not 1 and recommendNotesEnabled is set, 13 if the fid is
        // none of the three reserved strings and getNoNoteUnit() is 0, and finally 10 if
        // allNotesEnabled.
        NoteGroup myNote = new NoteGroup(21, res.getString(R.string.pcenter_notes_all_me));
        myNote.setPuid(AccountManager.getInstance().getAccount().getPuid());
        groups.add(myNote);
        if(ServiceAppConfig.getCurConfig().getNoNoteAttention()==0)
        {
            NoteGroup friendNote = new NoteGroup(1, res.getString(R.string.pcenter_notes_all_all));
            friendNote.setPuid(AccountManager.getInstance().getAccount().getPuid());
            groups.add(friendNote);
        }

        if(AccountManager.getInstance().getAccount().getUnitConfigInfo()!=null && AccountManager.getInstance().getAccount().getUnitConfigInfo().getUnitPrivate()!=1 && AppConfig.recommendNotesEnabled )
        {
            NoteGroup recommendNote = new NoteGroup(12, res.getString(R.string.pcenter_notes_recommend));
            recommendNote.setPuid(AccountManager.getInstance().getAccount().getPuid());
            groups.add(recommendNote);
        }
        String fid= AccountManager.getInstance().getAccount().getFid();
        if(!TextUtils.equals(fid,reservedFid1) && !TextUtils.equals(fid,reservedFid2) && !TextUtils.equals(fid,noFid))
        {
           if( ServiceAppConfig.getCurConfig().getNoNoteUnit()==0)
           {
               NoteGroup recommendNote = new NoteGroup(13, res.getString(R.string.pcenter_notes_same_unit));
               recommendNote.setPuid(AccountManager.getInstance().getAccount().getPuid());
               groups.add(recommendNote);
           }
        }

        if(AppConfig.allNotesEnabled) {
            NoteGroup allNote = new NoteGroup(10, res.getString(R.string.pcenter_notes_all));
            allNote.setPuid(AccountManager.getInstance().getAccount().getPuid());
            groups.add(allNote);
        }

    }

    /**
     * Before onCreate has attached the adapter this does nothing; the grid reads current data once
     * it is shown.
     */
    public void refreshGrid() {
        if (gridView != null && gridView.getAdapter() != null) {
            ((GroupListAdapter) gridView.getAdapter()).notifyDataSetChanged();
        }
    }

    public void setCheckedType(int type) {
        this.checkedType = type;
    }

    /**
     * Defaults come first and the given groups follow; unlike setGroups, no id 21 entry is
     * filtered out, so one in the input appears twice.
     */
    public void addGroupsWithDefaults(List<NoteGroup> groups) {
        buildGroups();
        this.groups.addAll(groups);
    }

    /**
     * Clears and refills the existing list in place when there is one; null or empty input leaves
     * groups empty but non-null. Example: input ids [21, 1, 12] become [1, 12].
     */
    public void setGroups(List<NoteGroup> groups) {
        if (this.groups != null) {
            this.groups.clear();
        } else {
            this.groups = new ArrayList<NoteGroup>();
        }
        if (groups != null && !groups.isEmpty()) {
            for (NoteGroup group : groups) {
                // 排除我的笔记
                if (group.getId() == 21) {
                    continue;
                }
                this.groups.add(group);
            }
        }
    }

    public void setListener(OnGroupSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_note_group);
        // Tapping the outer container dismisses without calling the listener.
        findViewById(R.id.rlcontainer).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        confirmButton = (Button) findViewById(R.id.btnRight);
        gridView = (GridView) findViewById(R.id.gridView);
        friendRadio = (RadioButton) findViewById(R.id.rbtnFriend);
        groupRadio = (RadioButton) findViewById(R.id.rbtnGroups);
        myRadio = (RadioButton) findViewById(R.id.rbtnMy);
        typeRadioGroup = (RadioGroup) findViewById(R.id.rgContainer);
        firstLine = findViewById(R.id.line1);
        secondLine = findViewById(R.id.line2);

        // rbtnGroups and its divider stay hidden, leaving only rbtnMy and rbtnFriend visible.
        friendRadio.setOnClickListener(null);
        groupRadio.setOnClickListener(null);
        myRadio.setOnClickListener(null);
        groupRadio.setVisibility(View.GONE);
        secondLine.setVisibility(View.GONE);
        // The initial check is set before the change listener is attached at the end of setup, so
        // it does not fire onCheckedChanged, which would report a type and dismiss the dialog at
        // once.
        if (checkedType == 21) {
            myRadio.setChecked(true);
            friendRadio.setChecked(false);
        } else {
            myRadio.setChecked(false);
            friendRadio.setChecked(true);
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);

                if (listener != null) {
                    listener.onConfirmed();
                }

                dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        typeRadioGroup.setOnCheckedChangeListener(this);

        // The grid asks the adapter for its count as soon as it lays out, so groups must already
        // be filled here.
        gridView.setAdapter(new GroupListAdapter());
        updateGridBackground();
    }

    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
    }
    public void setSelectedGroupId(String selectedGroupId) {
        this.selectedGroupId = selectedGroupId;
    }

    /**
     * onGroupSelected, onPersonGroupSelected and onTypeChanged each fire from a tap that then
     * dismisses the dialog, as does onConfirmed from the confirm button.
     */
    public static interface OnGroupSelectListener {
        void onGroupSelected(NoteGroup group);

        void onConfirmed();

        void onTypeChanged(int type);
        void onPersonGroupSelected();

    }

    /**
     * Status-bar styling is applied after super.show(), once the dialog window is showing; with
     * protection enabled the bar is blended using the protection level, otherwise the plain style
     * is applied.
     */
    @Override
    public void show() {
        super.show();
        StatusBarUtils.setLightStatusBar(getWindow());
        if (AppLifecycleManager.getInstance().isProtectionEnabled()) {
            StatusBarUtils.setStatusBarBlendColor(getWindow(),
                    AppLifecycleManager.getInstance().getProtectionLevel(),
                    -1, true);
        } else {
            StatusBarUtils.applyStatusBarStyle(getWindow(), -1, true);
        }
    }
}
