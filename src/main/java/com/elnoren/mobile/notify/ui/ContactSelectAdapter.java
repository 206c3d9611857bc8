/*
 * Turns a mixed list of people, departments and groups into rows of a contact picker, and getView
 * picks the layout and binding from the runtime class of each item. Selection state is not kept
 * here. The host supplies the selected-person, fixed-person and department lists through setters,
 * and getView reads them through containsPerson, containsPuid and containsDeptId to choose checked
 * states and drawables. Group rows hand their checked state, folder entry and check changes to a
 * SelectorCallbacks object, which must be set before any Group item is bound because both group
 * binders call it without a null check. Department checkbox clicks go out through
 * DeptItemListener.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.elnoren.study.contacts.widget.FriendItemView;
import com.gartetor.util.ImageLoader2;
import com.gartetor.widget.CircleImageView;
import com.makeramen.roundedimageview.RoundedImageView;

import app.util4.ImageUrlUtils;

import java.util.ArrayList;

public class ContactSelectAdapter extends BaseAdapter {
    public Context context;
    /**
     * Elements may be ContactPersonInfo, ContactsDepartmentInfo or Group; an element of any other
     * class makes getView return the recycled view as it was passed in, with nothing bound to it.
     */
    public ArrayList listData;
    /**
     * When true, person rows show a checkbox whose state comes from the selection lists; when
     * false, the checkbox is hidden.
     */
    public boolean choiceModel;
    public DeptItemListener deptItemListener;
    public PersonItemListener personItemListener;
    public PersonGroupDataManager contactManager;
    /**
     * Read once in the constructor from the account current at that time, so a later account
     * switch does not change it.
     */
    public String currentUid;
    /**
     * Set through setFrom and compared with CommonConstants.FROM_HIDE_FOLLOW when person rows are
     * bound.
     */
    public int fromType;
    public String keyword;
    public boolean showContacts;

    //已经存在的人员
    public ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<ContactPersonInfo>();//已经选择的（包括自己添加的和从固定架构添加的）
    /**
     * containsPuid searches this list for any nonzero type, and a match takes priority over
     * selectedPersons and draws the fixed-checked icon.
     */
    public ArrayList<ContactPersonInfo> selectedFixedPersons = new ArrayList<ContactPersonInfo>();//从固定架构添加的
    //已经存在的部门
    public ArrayList<ContactsDepartmentInfo> selectedDeptIds = new ArrayList<ContactsDepartmentInfo>();
    /**
     * containsDeptId searches this list for type 0; getView consults it only when selectedDeptIds
     * has no match.
     */
    public ArrayList<ContactsDepartmentInfo> selectedDeptsAll = new ArrayList<ContactsDepartmentInfo>();//已经选择的全部部门

    /**
     * If this is null, bindFolderItem hides the folder's count.
     */
    public GroupManager groupManager;
    public SelectorCallbacks selectorCallbacks;
    public String fromString;
    /**
     * Only setFrom sets this, for FROM_HIDE_GROUP_CHECKBOX, and nothing in this class clears it;
     * it hides group checkboxes when the select mode is not 1.
     */
    public boolean groupCheckHidden = false;

    /**
     * listData is held by reference, so changes the caller makes to that same list appear after
     * the next refresh.
     */
    public ContactSelectAdapter(Context context, ArrayList listData) {
        this.context = context;
        this.listData = listData;
        contactManager = PersonGroupDataManager.getInstance(context);
        currentUid = AccountManager.getInstance().getAccount().getUid();
        groupManager = GroupManager.getInstance(context);
    }

    public interface PersonItemListener {
        void onFollowChanged(ContactPersonInfo personInfo, boolean isFollow);
    }

    public void setPersonItemListener(PersonItemListener personItemListener) {
        this.personItemListener = personItemListener;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public interface DeptItemListener {
        public void onDeptSelected(ContactsDepartmentInfo deptInfo);
    }

    public void setDeptItemListener(DeptItemListener deptItemListener) {
        this.deptItemListener = deptItemListener;
    }

    /**
     * Each of these setters stores the caller's list reference and does not copy it, so later
     * edits to that list show up in the next getView.
     */
    public void setSelectedDeptsAll(ArrayList<ContactsDepartmentInfo> selectedDeptsAll) {
        this.selectedDeptsAll = selectedDeptsAll;
    }

    public void setSelectedDeptIds(ArrayList<ContactsDepartmentInfo> selectedDeptIds) {
        this.selectedDeptIds = selectedDeptIds;
    }

    public void setSelectedFixedPersons(ArrayList<ContactPersonInfo> selectedFixedPersons) {
        this.selectedFixedPersons = selectedFixedPersons;
    }

    public void setSelectedPersons(ArrayList<ContactPersonInfo> selectedPersons) {
        this.selectedPersons = selectedPersons;
    }

    @Override
    public int getCount() {
        // A null listData reports zero rows, so the list shows as empty instead of throwing.
        return listData == null ? 0 : listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever items are inserted or removed.
        return position;
    }

    /**
     * Each row kind reuses only its own kind of view. Person rows need a FriendItemView, and
     * department and group rows need a tag of their own holder class, so a recycled row of another
     * kind is inflated fresh instead of being bound wrongly.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Object item = getItem(position);
        if (item instanceof ContactPersonInfo) {
            final ContactPersonInfo personInfo = (ContactPersonInfo) item;
            // A recycled view that is not a FriendItemView, such as a department row, is discarded
            // and a new person row is inflated.
            if (!(convertView instanceof FriendItemView)) {
                convertView = LayoutInflater.from(context).inflate(R.layout.activity_myfriends_item_forsearch, null);
            }
            // If the root of the inflated layout is not a FriendItemView, the plain view is
            // returned with no person data bound.
            if (!(convertView instanceof FriendItemView)) {
                return convertView;
            }
            FriendItemView friendItemView = (FriendItemView) convertView;
            //设置是否来自联系人模块
            friendItemView.setShowFrom(showContacts);
            // Both branches set the unit views explicitly because a recycled row may still carry
            // the other state from its previous person.
            if (TextUtils.isEmpty(personInfo.getDescription())) {
                friendItemView.unitLayout.setVisibility(View.GONE);
            } else {
                friendItemView.unitText.setText(personInfo.getDescription());
                friendItemView.unitText.setVisibility(View.VISIBLE);
                friendItemView.unitLayout.setVisibility(View.VISIBLE);
            }

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) friendItemView.lineView
                    .getLayoutParams();
            // Indents the divider by 99 dp, converted to pixels for the screen density.
            params.setMargins((int) DimensionUtils.dpToPx(context, 99), 0, 0, 0);
            friendItemView.bind(personInfo, false);

            if (choiceModel) {
                friendItemView.checkBox.setVisibility(View.VISIBLE);
                friendItemView.attentionText.setVisibility(View.GONE);
                friendItemView.attentionLayout.setVisibility(View.GONE);
                // The puid checks below decide the final checked state and drawable. A uid match
                // alone therefore ends up unchecked unless the puid is also in one of the selected
                // lists.
                friendItemView.checkBox.setChecked(containsPerson(personInfo));
                // Fixed persons are checked first. For example, puid "p1" in both
                // selectedFixedPersons and selectedPersons gets group_member_mr_checked, not
                // group_member_checked.
                if (containsPuid(personInfo.getPuid(), 1)) {
                    friendItemView.checkBox.setChecked(true);
                    friendItemView.checkBox.setButtonDrawable(com.gartetor.R.drawable.group_member_mr_checked);
                } else if (containsPuid(personInfo.getPuid(), 0)) {
                    friendItemView.checkBox.setChecked(true);
                    friendItemView.checkBox.setButtonDrawable(com.gartetor.R.drawable.group_member_checked);
                } else {
                    friendItemView.checkBox.setChecked(false);
                    friendItemView.checkBox.setButtonDrawable(com.gartetor.R.drawable.state_unchecked);
                }
            } else {
                friendItemView.checkBox.setVisibility(View.GONE);
                friendItemView.attentionText.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(keyword)) {
                    friendItemView.attentionLayout.setVisibility(View.GONE);
                } else {
                    friendItemView.attentionLayout.setVisibility(View.VISIBLE);
                }
                if (currentUid.equals(personInfo.getUid())) {
                    friendItemView.attentionText.setVisibility(View.GONE);
                    friendItemView.attentionLayout.setVisibility(View.GONE);
                }
                if (fromType == CommonConstants.FROM_HIDE_FOLLOW) {
                    friendItemView.attentionText.setVisibility(View.GONE);
                    friendItemView.attentionLayout.setVisibility(View.GONE);
                }
            }
            friendItemView.attentionText.setVisibility(View.GONE);
            friendItemView.attentionLayout.setVisibility(View.GONE);

            // A no-op listener replaces any listener from an earlier bind, so taps on deleteText
            // are consumed and do nothing.
            friendItemView.deleteText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //点击不做处理
                }
            });

        } else if (item instanceof ContactsDepartmentInfo) {
            final ContactsDepartmentInfo deptInfo = (ContactsDepartmentInfo) item;
            //解决复用
            DepartmentViewHolder holder;
            // A missing view, or one tagged with another holder class such as a group row, is
            // inflated fresh; otherwise the department holder in the tag is reused.
            if (convertView == null || !(convertView.getTag() instanceof DepartmentViewHolder)) {
                convertView = LayoutInflater.from(context).inflate(com.elnoren.mobile.R.layout.notice_department_item_forsearch, null);
                holder = new DepartmentViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (DepartmentViewHolder) convertView.getTag();
            }
            if (holder == null) {
                return convertView;
            }
            holder.nameText.setText(deptInfo.getName());
            // getOpen() is tested before getCustom(). For example, open 2 with custom 1 still
            // shows the functional icon and puts the unit text in the count slot.
            if (deptInfo.getOpen() == 2) {
                holder.photo.setImageResource(com.elnoren.mobile.R.drawable.icon_functional_department);
                holder.countText.setVisibility(View.VISIBLE);
                holder.countText.setText(deptInfo.getUnit());
                holder.selfCreateText.setVisibility(View.GONE);
            } else if (deptInfo.getCustom() == 1) {
                holder.photo.setImageResource(com.elnoren.mobile.R.drawable.icon_search_result_team);
                holder.countText.setVisibility(View.GONE);
                if (!TextUtils.equals("" + deptInfo.getCreatorid(), AccountManager.getInstance().getAccount().getUid())) {
                    holder.selfCreateText.setVisibility(View.GONE);
                } else {
                    holder.selfCreateText.setVisibility(View.GONE);
                }

            } else {
                holder.photo.setImageResource(com.elnoren.mobile.R.drawable.icon_search_result_dept);
                holder.countText.setVisibility(View.GONE);
                holder.selfCreateText.setVisibility(View.GONE);
            }

            // Same precedence as person rows: a match in selectedDeptIds (type 1) beats a match in
            // selectedDeptsAll (type 0).
            if (containsDeptId(deptInfo.getId(), 1)) {
                holder.checkBox.setChecked(true);
                holder.checkBox.setButtonDrawable(com.gartetor.R.drawable.group_member_mr_checked);
            } else if (containsDeptId(deptInfo.getId(), 0)) {
                holder.checkBox.setChecked(true);
                holder.checkBox.setButtonDrawable(com.gartetor.R.drawable.group_member_checked);
            } else {
                holder.checkBox.setChecked(false);
                holder.checkBox.setButtonDrawable(com.gartetor.R.drawable.state_unchecked);
            }

            // The listener is replaced on every bind so that it captures this row's deptInfo. A
            // click toggles the box at once, but the next bind recomputes the state from the
            // department lists, so the toggle only lasts if the listener updates those lists.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (deptItemListener != null) {
                        deptItemListener.onDeptSelected(deptInfo);
                    }
                }
            });
        } else if (item instanceof Group) {
            final Group groupInfo = (Group) item;
            GroupViewHolder holder;
            // Same reuse rule as department rows, keyed on GroupViewHolder in the tag.
            if (convertView == null || !(convertView.getTag() instanceof GroupViewHolder)) {
                convertView = LayoutInflater.from(context).inflate(com.elnoren.mobile.R.layout.notice_group_item_forsearch, null);
                holder = new GroupViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            if (holder == null) {
                return convertView;
            }
            // Restores the defaults that the folder and group binders change, such as a hidden
            // count or a folder click handler, so a recycled folder row does not carry them into a
            // group row.
            resetGroupHolder(holder);
            // getIsFolder() equal to 1 selects the folder binding; any other value is bound as a
            // regular group.
            if (groupInfo.getIsFolder() == 1) {
                bindFolderItem(holder, groupInfo);
            } else {
                bindGroupItem(holder, groupInfo);
            }
            // The creator and pinned badges are set in both directions on every bind so that
            // recycled rows are corrected.
            if (groupInfo.getIsCreater() == 1) {
                holder.selfText.setVisibility(View.VISIBLE);
            } else {
                holder.selfText.setVisibility(View.GONE);
            }
            if (groupInfo.getTop() == 0) {
                holder.topText.setVisibility(View.GONE);
            } else {
                holder.topText.setText(context.getString(com.elnoren.mobile.R.string.grouplist_Top));
                holder.topText.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    /**
     * 加载单个图像
     *
     * @param ivAvatar
     * @param url
     * @param defResId 默认加载图.
     */
    public final void loadAvatar(ImageView ivAvatar, String url, int defResId) {
        // Asks ImageUrlUtils for a square form of the url at size 120, then loads it into the view
        // using the view's own context, with defResId as the default image.
        String cur_url = ImageUrlUtils.squareUrl(url, 120);
        ImageLoader2.loadImage(ivAvatar.getContext(), cur_url, ivAvatar, defResId);
    }

    /**
     * Matches by uid, not puid. An empty uid on either side never matches, so two people without
     * uids are not counted as the same person.
     */
    public final boolean containsPerson(ContactPersonInfo personInfo) {
        if (personInfo != null && selectedPersons != null) {
            for (ContactPersonInfo info : selectedPersons) {
                if (info != null && !TextUtils.isEmpty(info.getUid()) && !TextUtils.isEmpty(personInfo.getUid())
                        && info.getUid().equals(personInfo.getUid())) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setChoiceModel(boolean choiceModel) {
        this.choiceModel = choiceModel;
    }

    /**
     * Stored as the row's tag; getView checks the tag's class to decide whether a recycled view
     * can be reused as a department row.
     */
    public static class DepartmentViewHolder {
        public CheckBox checkBox;
        public CircleImageView photo;
        public TextView nameText;
        public TextView selfCreateText;
        public TextView countText;

        public DepartmentViewHolder(View view) {
            checkBox = view.findViewById(com.elnoren.mobile.R.id.cb_selected);
            photo = view.findViewById(com.elnoren.mobile.R.id.ivPhoto);
            nameText = view.findViewById(com.elnoren.mobile.R.id.tv_name);
            selfCreateText = view.findViewById(com.elnoren.mobile.R.id.tv_self_create);
            countText = view.findViewById(com.elnoren.mobile.R.id.tvCount);
        }
    }

    /**
     * Stored as the row's tag so that group and folder rows can reuse each other's views after
     * resetGroupHolder.
     */
    public static class GroupViewHolder {
        public CheckBox checkBox;
        public RoundedImageView logoImage;
        public TextView nameText;
        public TextView countText;
        public TextView selfText;
        public TextView topText;
        public TextView enterFolderText;
        public TextView contentText;

        public GroupViewHolder(View view) {
            checkBox = view.findViewById(com.elnoren.mobile.R.id.cb_selector);
            logoImage = view.findViewById(com.elnoren.mobile.R.id.ga_icon);
            nameText = view.findViewById(com.elnoren.mobile.R.id.tv_name);
            countText = view.findViewById(com.elnoren.mobile.R.id.tv_count);
            selfText = view.findViewById(com.elnoren.mobile.R.id.tv_self);
            topText = view.findViewById(com.elnoren.mobile.R.id.tv_top);
            enterFolderText = view.findViewById(com.elnoren.mobile.R.id.tvEnterFolder);
            contentText = view.findViewById(com.elnoren.mobile.R.id.tvContent);
        }
    }

    /**
     * Type 0 searches selectedDeptsAll and any other value searches selectedDeptIds. Matching uses
     * id string equality, and an empty id or a null list gives false.
     */
    public final boolean containsDeptId(String id, int type) {
        if (type == 0) {

            if (TextUtils.isEmpty(id) || selectedDeptsAll == null) {
                return false;
            }
            for (ContactsDepartmentInfo deptId : selectedDeptsAll) {
                if (id.equals(deptId.getId())) {
                    return true;
                }
            }
        } else {
            if (TextUtils.isEmpty(id) || selectedDeptIds == null) {
                return false;
            }
            for (ContactsDepartmentInfo deptId : selectedDeptIds) {
                if (id.equals(deptId.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Type 0 searches selectedPersons and any other value searches selectedFixedPersons. Matching
     * uses puid string equality, and an empty puid or a null list gives false.
     */
    public final boolean containsPuid(String puid, int type) {
        if (type == 0) {
            if (TextUtils.isEmpty(puid) || selectedPersons == null) {
                return false;
            } else {
                for (ContactPersonInfo info : selectedPersons) {
                    if (puid.equals(info.getPuid())) {
                        return true;
                    }
                }
            }
        } else {
            if (TextUtils.isEmpty(puid) || selectedFixedPersons == null) {
                return false;
            } else {
                for (ContactPersonInfo info : selectedFixedPersons) {
                    if (puid.equals(info.getPuid())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Clears the enter-folder listener and text so that a recycled row cannot open the folder of
     * the row it showed before.
     */
    public final void resetGroupHolder(GroupViewHolder holder) {
        holder.countText.setVisibility(View.VISIBLE);
        holder.enterFolderText.setVisibility(View.VISIBLE);
        holder.enterFolderText.setOnClickListener(null);
        holder.enterFolderText.setText("");
        holder.logoImage.setVisibility(View.VISIBLE);
        holder.nameText.setVisibility(View.VISIBLE);
    }

    /**
     * Both select-mode branches disable the checkbox, so a folder row always draws
     * checkbox_unnable and never gets a change listener; select mode 1 also hides the box.
     */
    public final void bindFolderItem(GroupViewHolder holder, final Group groupInfo) {
        holder.contentText.setVisibility(View.GONE);
        if (selectorCallbacks.getSelectMode() == 1) {
            holder.checkBox.setVisibility(View.GONE);
            holder.checkBox.setEnabled(false);
        } else {
            if (groupCheckHidden) {
                holder.checkBox.setVisibility(View.GONE);
            } else {
                holder.checkBox.setVisibility(View.VISIBLE);
            }
            holder.checkBox.setEnabled(false);
        }
        // The old listener is removed before setChecked, so restoring the state of a recycled row
        // does not fire onGroupChecked for the group that row showed before.
        holder.checkBox.setOnCheckedChangeListener(null);
        boolean isChecked = selectorCallbacks.isGroupChecked(groupInfo);
        holder.checkBox.setChecked(isChecked);
        if (holder.checkBox.isEnabled()) {
            holder.checkBox.setButtonDrawable(com.gartetor.R.drawable.checkbox_group_member);
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    selectorCallbacks.onGroupChecked(groupInfo, isChecked);
                }
            });
        } else {
            holder.checkBox.setButtonDrawable(com.elnoren.mobile.R.drawable.checkbox_unnable);
        }

        // A folder that can be entered shows the enter link in place of the count; otherwise the
        // count stays and the link is hidden.
        if (selectorCallbacks.canEnterFolder(groupInfo)) {
            holder.enterFolderText.setVisibility(View.VISIBLE);
            holder.countText.setVisibility(View.GONE);
            holder.enterFolderText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    selectorCallbacks.onEnterFolder(groupInfo);
                }
            });
        } else {
            holder.countText.setVisibility(View.VISIBLE);
            holder.enterFolderText.setVisibility(View.GONE);
        }
        holder.logoImage.setImageResource(com.elnoren.mobile.R.drawable.ic_folder_course_group_42dp);

        holder.nameText.setText(groupInfo.getName());
        if (groupManager != null) {
            int groupCount = groupManager.getGroupCount(groupInfo);
            // A count of zero shows empty text rather than "0": 5 shows "5", and 0 shows "".
            holder.countText.setText(groupCount != 0 ? "" + groupCount : "");
        } else {
            holder.countText.setVisibility(View.GONE);
        }

    }

    /**
     * Unlike folders, regular groups get an enabled checkbox unless the select mode is 1. Tapping
     * the logo checks the box, and for a group that is not fixed this fires onGroupChecked through
     * the listener set below, but only if the box was unchecked before.
     */
    public final void bindGroupItem(final GroupViewHolder holder, final Group groupInfo) {
        if (selectorCallbacks.getSelectMode() == 1) {
            holder.checkBox.setVisibility(View.GONE);
            holder.checkBox.setEnabled(false);
        } else {
            if (groupCheckHidden) {
                holder.checkBox.setVisibility(View.GONE);
            } else {
                holder.checkBox.setVisibility(View.VISIBLE);
            }
            holder.checkBox.setEnabled(true);
        }

        // 点击图像时选中
        holder.logoImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                holder.checkBox.setChecked(true);
            }
        });

        // Removed before the state is restored, for the same reason as in bindFolderItem.
        holder.checkBox.setOnCheckedChangeListener(null);
        // Fixed groups are forced to checked with the fixed drawable and get no listener, so
        // toggling their box reports nothing to the callbacks.
        if (selectorCallbacks.isFixedGroup(groupInfo)) {
            holder.checkBox.setChecked(true);
            holder.checkBox.setButtonDrawable(com.gartetor.R.drawable.group_member_mr_checked);
        } else {
            holder.checkBox.setButtonDrawable(com.gartetor.R.drawable.checkbox_group_member);
            boolean isChecked = selectorCallbacks.isGroupChecked(groupInfo);
            holder.checkBox.setChecked(isChecked);
            // 绑定一个checkbox的事件
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    selectorCallbacks.onGroupChecked(groupInfo, isChecked);
                }
            });
        }


        // 绑定并设置小组图像
        if (groupInfo.getLogo_img() != null) {
            // Loads the small image of the logo with the default group head as the fallback; a
            // group without a logo object gets that drawable directly.
            loadAvatar(holder.logoImage, groupInfo.getLogo_img().getLitimg(), com.gartetor.R.drawable.ic_group_head_item);
        } else {
            holder.logoImage.setImageResource(com.gartetor.R.drawable.ic_group_head_item);
        }
        holder.nameText.setText(groupInfo.getName());
        // Regular groups never show the count slot, which resetGroupHolder had made visible; the
        // member number goes into contentText instead.
        holder.countText.setVisibility(View.GONE);
        // Member counts above 100000 or not positive hide the content line; other counts show it
        // again, so a recycled row hidden once does not stay hidden.
        if (!(groupInfo.getMem_count() > 100000) && groupInfo.getMem_count() > 0) {
            // 人数
            String memCount = context.getString(com.elnoren.mobile.R.string.grouplist_Sharedwith) + groupInfo.getMem_count();
            // For a count of 12, the text is the Sharedwith string, then 12, then the people
            // string and a trailing space.
            memCount += context.getString(com.elnoren.mobile.R.string.grouplist_people) + " ";
            //内容
            holder.contentText.setText(memCount);
            holder.contentText.setVisibility(View.VISIBLE);

        } else {
            holder.contentText.setVisibility(View.GONE);
        }
    }

    /**
     * Must be called before any Group item is bound, because both group binders call it without a
     * null check.
     */
    public void setSelectorCallbacks(SelectorCallbacks selectorCallbacks) {
        this.selectorCallbacks = selectorCallbacks;
    }

    public void setShowContacts(boolean showContacts) {
        this.showContacts = showContacts;
    }

    public final void bindFollowButton(FriendItemView friendItemView, final ContactPersonInfo personInfo,
                                  int follow) {
        if (follow == 2 || follow == 3) {
            if (follow == 2) {
                friendItemView.attentionText.setText(context.getString(com.elnoren.mobile.R.string.pcenter_message_addfirend_Added));
                friendItemView.attentionText.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(keyword) && follow == 3) {
                friendItemView.attentionText.setVisibility(View.GONE);
            } else {
                friendItemView.attentionText.setText(com.elnoren.mobile.R.string.persioninfo_added_friend);
            }
            friendItemView.attentionText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (personItemListener != null) {
                        personItemListener.onFollowChanged(personInfo, false);
                    }
                }
            });
            friendItemView.attentionLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (personItemListener != null) {
                        personItemListener.onFollowChanged(personInfo, false);
                    }
                }
            });
            friendItemView.attentionText.setBackgroundResource(com.gartetor.R.drawable.gray_btn_attachment);
            friendItemView.attentionText.setTextColor(context.getResources().getColor(com.elnoren.mobile.R.color.account_gray));
        } else {
            friendItemView.attentionText.setText(context.getString(com.elnoren.mobile.R.string.pcenter_message_addfirend_addFriend));
            friendItemView.attentionText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (personItemListener != null) {
                        personItemListener.onFollowChanged(personInfo, true);
                    }
                }
            });
            friendItemView.attentionLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (personItemListener != null) {
                        personItemListener.onFollowChanged(personInfo, true);
                    }
                }
            });
            friendItemView.attentionText.setBackgroundResource(com.gartetor.R.drawable.blue_btn_attachment);
            friendItemView.attentionText.setTextColor(context.getResources().getColor(com.elnoren.mobile.R.color.normal_blue));
        }
        if (follow == 1) {
            friendItemView.attentionMeText.setVisibility(View.VISIBLE);
        } else {
            friendItemView.attentionMeText.setVisibility(View.GONE);
        }
    }

    /**
     * The hiding is one-way: a later setFrom with another value leaves groupCheckHidden true.
     */
    public void setFrom(int from) {
        fromType = from;
        if (fromType == CommonConstants.FROM_HIDE_GROUP_CHECKBOX) {
            groupCheckHidden = true;
        }
    }

    public void setFromString(String fromString) {
        this.fromString = fromString;
    }

    /**
     * Lets the host own group selection; a getSelectMode() result of 1 hides the group checkbox in
     * both binders.
     */
    public interface SelectorCallbacks {
        int getSelectMode();

        //判断指定的小组是否被选中了
        boolean isGroupChecked(Group group);

        //是否为固定选中的小组
        boolean isFixedGroup(Group group);

        //小组选中状态变化时回调
        void onGroupChecked(Group group, boolean isChecked);

        //进入查看文件夹内的小组列表
        void onEnterFolder(Group group);

        //是否可进入文件夹
        boolean canEnterFolder(Group group);
    }

}
