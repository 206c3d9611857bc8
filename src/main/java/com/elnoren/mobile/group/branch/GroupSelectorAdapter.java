/*
 * Renders Group rows for the group selector list, binding folder rows and plain group rows
 * differently on the same recycled layout. getView reuses a view holder and resets the views a
 * previous row may have changed. It then picks a bind method from getIsFolder() and applies the
 * creator and pinned labels last. Selection state lives outside the adapter: the
 * GroupSelectorListener given to setCallbacks answers membership, checked state, selection mode
 * and folder entry, and it receives checkbox changes and folder taps. fromType, onlyChoiceGroup
 * and showCheckBox decide which count, content and checkbox views appear.
 */
package com.elnoren.mobile.group.branch;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.elnoren.mobile.R;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.Group;
import com.gartetor.util.ImageLoader2;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.util4.ImageUrlUtils;

import java.util.List;

public class GroupSelectorAdapter extends ArrayAdapter<Group> {
    /**
     * Supplied by the screen that owns the selection; the adapter only queries it and forwards
     * user actions to it.
     */
    public interface GroupSelectorListener {
        boolean isMember(Group group);

        boolean isGroupChecked(Group group);

        void onGroupChecked(Group group, boolean checked);

        boolean canEnterFolder(Group group);

        void onEnterFolder(Group group);

        int getSelectMode();

    }

    /**
     * setCallbacks must have been called before the list is drawn, since both bind methods call
     * the listener without a null check.
     */
    @Override
    @NonNull
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupItemViewHolder vh;
        if (convertView == null) {
            // Inflated without a parent. The holder is kept as the view's tag so a recycled view
            // skips the findViewById lookups.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_selector2, null);
            vh = new GroupItemViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (GroupItemViewHolder) convertView.getTag();
        }
        // A recycled view that carries no holder tag is returned without being bound.
        if (vh == null) {
            return convertView;
        }
        // A recycled row keeps the visibility, text colour and enter-folder listener of its last
        // group, so these defaults are restored before either bind method runs.
        resetItemViews(vh);

        Group grp = getItem(position);
        if (grp.getIsFolder() == 1) {
            bindFolderItem(vh, grp);
        } else {
            bindGroupItem(vh, grp);
        }

        // The creator label shows only when getIsCreater() is 1, and it is hidden in the
        // FROM_MEMBER_COUNT list.
        if (grp.getIsCreater() == 1) {
            if (fromType == CommonConstants.FROM_MEMBER_COUNT) {
                vh.self.setVisibility(View.GONE);
            } else {
                vh.self.setVisibility(View.VISIBLE);
            }
        } else {
            vh.self.setVisibility(View.GONE);
        }
        // Any non-zero getTop() marks a pinned group. As with the creator label, the pinned label
        // is hidden when fromType is FROM_MEMBER_COUNT.
        if (grp.getTop() == 0) {
            vh.top.setVisibility(View.GONE);
        } else {
            vh.top.setText(context.getString(R.string.grouplist_Top));
            if (fromType == CommonConstants.FROM_MEMBER_COUNT) {
                vh.top.setVisibility(View.GONE);
            } else {
                vh.top.setVisibility(View.VISIBLE);
            }

        }
        return convertView;
    }

    public final void resetItemViews(GroupItemViewHolder vh) {
        vh.count.setVisibility(View.VISIBLE);
        vh.enterFolder.setVisibility(View.GONE);
        vh.enterFolder.setOnClickListener(null);
        vh.checkBox.setVisibility(View.VISIBLE);
        vh.name.setVisibility(View.VISIBLE);
        vh.name.setTextColor(Color.parseColor("#FF333333"));
    }

    public static class GroupItemViewHolder {
        public GroupItemViewHolder(View itemView) {
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_selector);
            icon = (RoundedImageView) itemView.findViewById(R.id.ga_icon);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            count = (TextView) itemView.findViewById(R.id.tv_count);
            self = (TextView) itemView.findViewById(R.id.tv_self);
            top = (TextView) itemView.findViewById(R.id.tv_top);
            enterFolder = (TextView) itemView.findViewById(R.id.tvEnterFolder);
            content = (TextView) itemView.findViewById(R.id.tvContent);
        }

        public CheckBox checkBox;
        public RoundedImageView icon;
        public TextView name;
        public TextView count;
        public TextView self;
        public TextView top;
        public TextView enterFolder;
        public TextView content;
    }

    public final GroupManager groupManager;
    public boolean showCheckBox = false;
    public Context context;
    public int fromType;
    public boolean onlyChoiceGroup;
    public GroupSelectorListener callbacks;

    /**
     * With this constructor showCheckBox stays false, so rows in multi-select show their checkbox.
     */
    public GroupSelectorAdapter(Context context, List<Group> list, GroupManager gman) {
        super(context, R.layout.item_group_selector2, list);
        this.context = context;
        groupManager = gman;
    }

    public GroupSelectorAdapter(Context context, List<Group> list, GroupManager gman, boolean isCheckBoxShow) {
        super(context, R.layout.item_group_selector2, list);
        this.context = context;
        this.groupManager = gman;
        this.showCheckBox = isCheckBoxShow;
    }

    public final void loadAvatar(ImageView ivAvatar, String path, int defImg) {
        // Requests a square variant of size 120 through ImageUrlUtils, then hands it to the loader
        // with the fallback drawable.
        String url = ImageUrlUtils.squareUrl(path, 120);
        ImageLoader2.loadImage(ivAvatar.getContext(), url, ivAvatar, defImg);
    }

    /**
     * Folder rows are never selectable here. The checkbox is disabled in every mode, visible only
     * in multi-select when showCheckBox is false, and drawn with the disabled drawable.
     */
    public final void bindFolderItem(final GroupItemViewHolder vh, final Group grp) {
        vh.content.setVisibility(View.GONE);

        if (callbacks.getSelectMode() == GroupSelector.MODE_SINGLE) {
            vh.checkBox.setVisibility(View.GONE);
            vh.checkBox.setEnabled(false);
        } else {
            if (showCheckBox) {
                vh.checkBox.setVisibility(View.GONE);
            } else {
                vh.checkBox.setVisibility(View.VISIBLE);
            }
            vh.checkBox.setEnabled(false);

        }

        // The old listener is removed before setChecked, so restoring this row's state on a
        // recycled view does not report a change for the group that view showed before.
        vh.checkBox.setOnCheckedChangeListener(null);
        final boolean checked = callbacks.isGroupChecked(grp);
        vh.checkBox.setChecked(checked);
        if (vh.checkBox.isEnabled()) {
            vh.checkBox.setButtonDrawable(com.gartetor.R.drawable.checkbox_group_member);
            vh.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                    callbacks.onGroupChecked(grp, arg1);
                }
            });
        } else {
            vh.checkBox.setButtonDrawable(R.drawable.checkbox_unnable);
        }

        // When the folder can be entered, the enter button takes the place of the count. The tap
        // is wrapped in the NBS instrumentation enter and exit calls around onEnterFolder.
        if (callbacks.canEnterFolder(grp)) {
            vh.enterFolder.setVisibility(View.VISIBLE);
            vh.count.setVisibility(View.GONE);
            vh.enterFolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);
                    callbacks.onEnterFolder(grp);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            vh.count.setVisibility(View.VISIBLE);
            vh.enterFolder.setVisibility(View.GONE);
        }
        vh.icon.setImageResource(R.drawable.ic_folder_course_group_42dp);
        vh.name.setText(grp.getName());
        // Without a GroupManager there is no source for the count, so the count view is hidden. A
        // count of 0 shows as empty text, and 7 shows as 7.
        if (groupManager != null) {
            int pp = groupManager.getGroupCount(grp);
            String psCount = pp != 0 ? (pp + "") : "";
            vh.count.setText(psCount);
        } else {
            vh.count.setVisibility(View.GONE);
        }
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public final void bindGroupItem(final GroupItemViewHolder vh, final Group grp) {

        // In multi-select, group checkboxes are enabled, unlike folder rows; in single-select they
        // are hidden and disabled.
        if (callbacks.getSelectMode() == GroupSelector.MODE_SINGLE) {
            vh.checkBox.setVisibility(View.GONE);
            vh.checkBox.setEnabled(false);
        } else {
            if (showCheckBox) {
                vh.checkBox.setVisibility(View.GONE);
            } else {
                vh.checkBox.setVisibility(View.VISIBLE);
            }
            vh.checkBox.setEnabled(true);
        }
        vh.checkBox.setOnCheckedChangeListener(null);
        // Existing members appear checked and locked with the member drawable. They get no
        // listener, so they can't be unchecked or reported.
        if (callbacks.isMember(grp)) {
            vh.checkBox.setEnabled(false);
            vh.checkBox.setChecked(true);
            vh.checkBox.setButtonDrawable(com.gartetor.R.drawable.group_member_mr_checked);
        } else {
            vh.checkBox.setButtonDrawable(com.gartetor.R.drawable.checkbox_group_member);
            boolean ck = callbacks.isGroupChecked(grp);
            vh.checkBox.setChecked(ck);
            vh.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                    callbacks.onGroupChecked(grp, arg1);
                }
            });
        }

        // With no logo the icon view shows the default group image.
        if (grp.getLogo_img() != null) {
            loadAvatar(vh.icon, grp.getLogo_img().getLitimg(), com.gartetor.R.drawable.ic_group_head_item);
        } else {
            vh.icon.setImageResource(com.gartetor.R.drawable.ic_group_head_item);
        }
        vh.name.setText(grp.getName());
        // The count view shows only with onlyChoiceGroup or in the FROM_MEMBER_COUNT list;
        // otherwise the member count moves to the content line.
        if (onlyChoiceGroup) {
            vh.count.setVisibility(View.VISIBLE);
        } else {
            if (fromType == CommonConstants.FROM_MEMBER_COUNT) {
                vh.count.setVisibility(View.VISIBLE);
            } else {
                vh.count.setVisibility(View.GONE);
            }
        }
        // Member count display: 0 gives empty text and anything above 100000 gives 10w+. So 100001
        // becomes 10w+, while 100000 shows as 100000.
        if (fromType == CommonConstants.FROM_MEMBER_COUNT) {
            vh.content.setVisibility(View.GONE);
            int person = grp.getMem_count();
            if (person == 0) {
                vh.count.setText("");
            } else if (grp.getMem_count() > 100000) {
                vh.count.setText("10w+");
            } else {
                vh.count.setText("" + person);
            }
        } else {
            vh.count.setText("");
            // Outside FROM_MEMBER_COUNT the count text is blanked. The content line shows the
            // shared-with string, the count and the people string only for counts from 1 to
            // 100000, e.g. 250. Zero, negative or larger counts hide the content line.
            if (grp.getMem_count() > 100000 || grp.getMem_count() <= 0) {
                vh.content.setVisibility(View.GONE);
            } else {
                String person = context.getString(R.string.grouplist_Sharedwith) + grp.getMem_count() + context.getString(R.string.grouplist_people) + " ";
                vh.content.setText(person);
                vh.content.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setOnlyChoiceGroup(boolean val) {
        onlyChoiceGroup = val;
    }

    public void setCallbacks(GroupSelectorListener listener) {
        callbacks = listener;
    }
}
