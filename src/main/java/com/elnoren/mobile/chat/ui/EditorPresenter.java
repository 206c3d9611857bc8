/*
 * Turns a list of group members into swipeable list rows. Each row is either a section header or a
 * member with a role tag, a mute sign and an operation panel of mute, appoint/dismiss and remove
 * buttons. getView recycles rows through MemberViewHolder and resets every view. It then enables
 * each button from the GroupAuth permissions and the member's manager and mute values, and finally
 * re-measures the panel so the row's negative margin fits the visible buttons. Clicks only forward
 * the member to the GroupMemberListener, which is read at click time. In a class chat,
 * setPanelStates can hide further buttons and redraws the list.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.android.log.LogFacade;
import com.elnoren.fanya.flower.ViewMoocPetal;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.elnoren.study.contacts.manager.AttentionManager;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.CircleImageView;
import com.gartetor.widget.ViewSwipeListItem;

import app.mooc.score.FlowerManager2;

import java.util.List;

/**
 * The ArrayAdapter holds the members, and getItem(position) returns the ContactPersonInfo for a
 * row. A getMemberType of 1 to 4 marks that row as a section header rather than a person.
 */
public class EditorPresenter extends ArrayAdapter<ContactPersonInfo> {

    public Context context;
    public LayoutInflater inflater;
    public PersonGroupDataManager contactManager;
    public GroupAuth groupAuth;
    /**
     * May stay null; every click handler checks it through getListener and then does nothing.
     */
    public GroupMemberListener listener;
    /**
     * Only the five-argument constructor sets this. While it is false, both shouldHide methods
     * return false and the manager tag reads 管理员 rather than 教师.
     */
    public boolean isClassChat;
    /**
     * Both panel states start at 0, so in a class chat both panels count as hidden until
     * setPanelStates supplies nonzero values.
     */
    public int mainPanelState;
    public int secondPanelState;

    /**
     * May be null; findFlowerByPuid then returns null for every member.
     */
    public List<UserFlower> userFlowers;

    public AttentionManager followStatusManager;


    public EditorPresenter(Context context, List<ContactPersonInfo> groupMembers,
                           GroupAuth groupAuth) {
        // ITEM_LAYOUT is static, which is what allows it to be passed to super() before any
        // instance field exists.
        super(context, ITEM_LAYOUT, groupMembers);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.groupAuth = groupAuth;
        // A null groupAuth is replaced by a default GroupAuth so getView can call its getters
        // without null checks.
        if (this.groupAuth == null)
            this.groupAuth = new GroupAuth();
        this.contactManager = PersonGroupDataManager.getInstance(this.context);
    }

    public EditorPresenter(Context context, List<ContactPersonInfo> groupMembers,
                           GroupAuth groupAuth, List<UserFlower> userFlowers) {
        this(context, groupMembers, groupAuth);
        this.userFlowers = userFlowers;
    }

    public EditorPresenter(Context context, List<ContactPersonInfo> groupMembers,
                           GroupAuth groupAuth, List<UserFlower> userFlowers,boolean isClassChat) {
        this(context, groupMembers, groupAuth);
        this.userFlowers = userFlowers;
        this.isClassChat = isClassChat;
    }

    public EditorPresenter(Context context, List<ContactPersonInfo> groupMembers,
                           GroupAuth groupAuth, FlowerManager2 moocFlowerLoader, ChatCourseInfo chatCourseInfo) {
        this(context, groupMembers, groupAuth);
    }

    /**
     * Static accessor used by the row click handlers. Because they read the listener when clicked,
     * a listener set after the rows are built still receives events.
     */
    public static GroupMemberListener getListener(EditorPresenter adapter) {
        return adapter.listener;
    }

    /**
     * Example: isClassChat true and secondPanelState 0 gives true. Outside a class chat the state
     * is ignored and this is always false.
     */
    public final boolean shouldHideSecondPanel() {
        return isClassChat && secondPanelState == 0;
    }

    public final boolean shouldHideMainPanel() {
        return isClassChat && mainPanelState == 0;
    }

    /**
     * Linear scan that returns the first UserFlower whose puid matches. Returns null when the list
     * is null or no entry matches.
     */
    public final UserFlower findFlowerByPuid(String puid) {
        if (userFlowers == null) {
            return null;
        }
        for (int i = 0; i < userFlowers.size(); i++) {
            if (StringUtils3.isEqual(puid, userFlowers.get(i).getPuid())) {
                return userFlowers.get(i);
            }
        }
        return null;
    }

    public void bindFlowerView(MemberViewHolder holder, ContactPersonInfo m) {
        holder.flowerView.setVisibility(View.GONE);
        UserFlower flower = findFlowerByPuid(m.getPuid());
        if (flower != null) {
            holder.flowerView.setVisibility(View.VISIBLE);
            Account account = m.toUserInfo();
            holder.flowerView.bindFlowerData(flower.getCount(), account);
        }
        holder.flowerView.setVisibility(View.GONE);
    }

    /**
     * Rows are recycled, so before binding, every optional view is set back to GONE, the cleared
     * buttons lose their click listeners and the avatar returns to the default portrait. Without
     * this, a header row or another member would inherit the previous row's buttons and handlers.
     */
    public final void resetViewHolder(MemberViewHolder holder) {
        holder.categoryLayout.setVisibility(View.GONE);
        holder.memberLayout.setVisibility(View.GONE);

        holder.avatar.setImageResource(com.gartetor.R.drawable.icon_user_head_portrait);
        holder.tagText.setText("");
        holder.tagText.setVisibility(View.GONE);
        holder.muteSign.setVisibility(View.GONE);
        holder.addFriendButton.setVisibility(View.GONE);
        holder.addFriendButton.setOnClickListener(null);
        holder.muteButton.setOnClickListener(null);
        holder.muteButton.setVisibility(View.GONE);
        holder.rightButton.setOnClickListener(null);
        holder.rightButton.setVisibility(View.GONE);
        holder.rightButton2.setOnClickListener(null);
        holder.rightButton2.setVisibility(View.GONE);
        // Measured after all the buttons are hidden, so the margin no longer reflects the buttons
        // of the member this view showed before.
        measureOperationPanel(holder);
        holder.statisDataView.setVisibility(View.GONE);

        //设置关互关
        holder.attentionMeText.setVisibility(View.GONE);
    }

    /**
     * Starting an activity from a context that is not an Activity requires FLAG_ACTIVITY_NEW_TASK,
     * so the flag is added only in that case.
     */
    public void startPersonActivity(String puid) {
        Intent intent = ProfileIntents.createIntentWithUid(getContext(), null, puid);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        getContext().startActivity(intent);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MemberViewHolder holder = null;
        // On first use the layout is inflated and each child is cached in a MemberViewHolder
        // stored as the view's tag; reused rows just read the tag back.
        if (convertView == null) {
            convertView = inflater.inflate(ITEM_LAYOUT, null);
            holder = new MemberViewHolder();
            holder.itemContainer = (LinearLayout) convertView.findViewById(R.id.itemContainer);
            holder.categoryLayout = (RelativeLayout) convertView.findViewById(R.id.rlCategory);
            holder.categoryText = (TextView) convertView.findViewById(R.id.tvCategory);
            holder.memberLayout = (RelativeLayout) convertView.findViewById(R.id.rlMember);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.ivAvatar);
            holder.nameText = (TextView) convertView.findViewById(R.id.tvMemberName);
            holder.tagText = (TextView) convertView.findViewById(R.id.tvMemberTag);
            holder.muteSign = (ImageView) convertView.findViewById(R.id.ivMuteSign);
            holder.unitText = (TextView) convertView.findViewById(R.id.tvUnit);
            holder.addFriendButton = (TextView) convertView.findViewById(R.id.tvAddFriend);

            holder.attentionLayout = (LinearLayout) convertView.findViewById(R.id.linearl_attention);

            holder.attentionMeText = (TextView) convertView.findViewById(R.id.tvAttentionMe);
            holder.operationPanel = (LinearLayout) convertView.findViewById(R.id.rlOperationPanel);
            holder.muteButton = (TextView) convertView.findViewById(R.id.btnMute);
            holder.rightButton = (TextView) convertView.findViewById(R.id.btnRight);
            holder.rightButton2 = (TextView) convertView.findViewById(R.id.btnRight2);

            holder.statisDataView = (ViewMoocPetal) convertView.findViewById(R.id.statisDataView);
            holder.flowerView = (StatisUserDataView) convertView.findViewById(R.id.userFlower);
            convertView.setTag(holder);
        } else {
            holder = (MemberViewHolder) convertView.getTag();
        }

        final ContactPersonInfo member = getItem(position);
        // The reset must run before loadAvatar, because it sets the default portrait that
        // loadAvatar leaves in place for an empty picture path.
        resetViewHolder(holder);
        loadAvatar(holder.avatar, member.getPic());
        // Member types 1 to 4 are section headers. Only the category text is shown, swiping is
        // turned off, and the method returns before any member views are bound.
        if (member.getMemberType() == 1) {
            holder.categoryText.setText("创建者、管理员");
            holder.categoryLayout.setVisibility(View.VISIBLE);
            setSlideable3(convertView, false);
            return convertView;
        } else if (member.getMemberType() == 2) {
            holder.categoryText.setText("管理员");
            holder.categoryLayout.setVisibility(View.VISIBLE);
            setSlideable3(convertView, false);
            return convertView;
        } else if (member.getMemberType() == 3) {
            holder.categoryText.setText("成员（按最新加入排序）");
            holder.categoryLayout.setVisibility(View.VISIBLE);
            setSlideable3(convertView, false);
            return convertView;
        } else if (member.getMemberType() == 4) {
            holder.categoryText.setText(context.getString(R.string.pcenter_wechat_Owner));
            holder.categoryLayout.setVisibility(View.VISIBLE);
            setSlideable3(convertView, false);
            return convertView;
        }
        holder.nameText.setText(member.getShowName(context));
        holder.unitText.setVisibility(View.GONE);

        // The tag chain is exclusive: a manager value of 5 or 1, or a smart-service member, takes
        // the tag. Only members matching none of these show the mute sign when muted.
        if (member.getManager() == 5) {
            holder.tagText.setText(context.getString(R.string.pcenter_wechat_Owner));
            holder.tagText.setBackgroundResource(R.drawable.bg_circular_bead_ff0099ff);
            holder.tagText.setVisibility(View.VISIBLE);
        } else if (member.getManager() == 1) {
            holder.tagText.setText(isClassChat ? "教师" : "管理员");
            holder.tagText.setBackgroundResource(R.drawable.bg_circular_bead_ffecab2e);
            holder.tagText.setVisibility(View.VISIBLE);
        } else if (member.isSmartService()) {
            holder.tagText.setText(context.getString(R.string.pcenter_wechat_customer_service));
            holder.tagText.setBackgroundResource(R.drawable.bg_validate_wechat);
            holder.tagText.setVisibility(View.VISIBLE);
            // Smart-service members get a fixed customer-service avatar set over whatever
            // loadAvatar set.
            holder.avatar.setImageResource(R.drawable.ic_chat_customer_service_header);
        } else if (member.getMute() == 1) {
            holder.muteSign.setVisibility(View.VISIBLE);
        }

        // The mute action is offered only when GroupAuth allows it and the member's manager value
        // is 0.
        if (groupAuth.getShowSignbanSet() == 1
                && member.getManager() == 0 //only for member
                ) {

            holder.muteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getListener(EditorPresenter.this) != null) {
                        // The mute value is read when the button is clicked, not when the row is
                        // bound. The same handler therefore mutes or unmutes depending on the
                        // member's value at that moment.
                        if (member.getMute() == 0) {
                            getListener(EditorPresenter.this).onMute(member);
                        } else {
                            getListener(EditorPresenter.this).onUnmute(member);
                        }
                    }
                }
            });
            if (member.getMute() == 0) {
                holder.muteButton.setText(context.getString(R.string.message_tip_mute_person));
            } else {
                // A muted member's button label depends on whether the group auth's add-manager
                // right is set.
                if (groupAuth.getAddManager() == 1) {
                    holder.muteButton.setText(context.getString(R.string.message_tip_unMute_person));
                } else {
                    holder.muteButton.setText(context.getString(R.string.message_tip_unMute_person2));
                }
            }
            holder.muteButton.setVisibility(View.VISIBLE);
            setSlideable3(convertView, true);
        }

        // Appoint/dismiss needs the add-manager right and only applies to manager values 0 and 1,
        // so a value of 5 gets no such button.
        if (groupAuth.getAddManager() == 1
                && (member.getManager() == 0
                || member.getManager() == 1)) {

            holder.rightButton.setOnClickListener(new View.OnClickListener()

            {
                @Override
                public void onClick(View v) {
                    if (getListener(EditorPresenter.this) != null) {
                        if (member.getManager() == 0) {
                            getListener(EditorPresenter.this).onAppointTeacher(member);
                        } else {
                            getListener(EditorPresenter.this).onDismissTeacher(member);
                        }
                    }
                }
            });
            if (member.getManager() == 0) {
                holder.rightButton.setText(isClassChat ? "设为教师" : context.getString(R.string.topiclist_code_Appoint));
            } else {
                holder.rightButton.setText(isClassChat ? "取消教师" : context.getString(R.string.topiclist_code_DismissAppoint));
            }
            holder.rightButton.setVisibility(View.VISIBLE);

            // When the main panel is hidden, only the button's visibility is dropped. Its click
            // listener stays bound and swiping is still enabled below.
            if (shouldHideMainPanel()) {
                holder.rightButton.setVisibility(View.GONE);
                LogFacade.createWriter().getLogger().i(TAG, isClassChat + " = btnRight GONE = " + mainPanelState);
            }

            setSlideable3(convertView, true);
        }

        // && binds tighter than ||, so this reads delMem == 1 && (manager == 0 || (manager == 1 &&
        // addManager == 1)). For example, delMem 1, manager 1 and addManager 0 gives no remove
        // button, while a manager value of 0 needs only delMem.
        if (groupAuth.getDelMem() == 1
                && (member.getManager() == 0
                || member.getManager() == 1
                && groupAuth.getAddManager() == 1)) {

            holder.rightButton2.setOnClickListener(new View.OnClickListener()

            {
                @Override
                public void onClick(View v) {
                    if (getListener(EditorPresenter.this) != null) {
                        getListener(EditorPresenter.this).onRemoveMember(member);
                    }
                }
            });
            holder.rightButton2.setVisibility(View.VISIBLE);

            // For a manager, removal follows the main panel state; for an ordinary member it
            // follows the second panel state, checked below.
            if (member.getManager() == 1) {
                if (shouldHideMainPanel()) {
                    LogFacade.createWriter().getLogger().i(TAG, " =checkEatIsGoneView btnRight2 GONE");
                    holder.rightButton2.setVisibility(View.GONE);
                }
            }
            setSlideable3(convertView, true);
        }

        // This check runs even when the remove block above was skipped, in which case the button
        // is already GONE.
        if (member.getManager() == 0) {
            if (shouldHideSecondPanel()) {
                LogFacade.createWriter().getLogger().i(TAG, " = checkEaSIsGoneView btnRight2 GONE");
                holder.rightButton2.setVisibility(View.GONE);
            }

        }

        // Placed after every setSlideable3(..., true) call so it overrides them: the signed-in
        // user's own row and smart-service rows cannot be swiped open.
        if (AccountManager.getInstance().getAccount().getUid().equals(member.getUid())
                || member.isSmartService()) {
            setSlideable3(convertView, false);
        }

        // Measured again now that this member's buttons are decided, so the negative margin
        // matches the buttons this member actually shows.
        measureOperationPanel(holder);
        holder.memberLayout.setVisibility(View.VISIBLE);

        //绑定花
        bindFlowerView(holder, member);

        return convertView;
    }

    /**
     * An empty path leaves the current image, which resetViewHolder set to the default portrait.
     * Otherwise that portrait is handed to the loader as its fallback.
     */
    public final void loadAvatar(CircleImageView ivAvatar, String pciPath) {
        if (StringUtils3.isEmpty(pciPath)) {
            return;
        }
        ImageLoader2.loadImage(context, pciPath, ivAvatar, com.gartetor.R.drawable.icon_user_head_portrait);
    }

    /**
     * Stores both states and calls notifyDataSetChanged so the visible rows are rebound with the
     * new hide rules.
     */
    public void setPanelStates(int mainPanelState, int secondPanelState) {
        this.mainPanelState = mainPanelState;
        this.secondPanelState = secondPanelState;
        notifyDataSetChanged();
    }

    public void setFollowStatusManager(AttentionManager followStatusManager) {
        this.followStatusManager = followStatusManager;
    }

    /**
     * 设置加关注行为操作
     */
    public final void bindFriendButton(final ContactPersonInfo member, MemberViewHolder holder, final int followStatus) {
        //不是自己情况下才显示
        if (!member.getUid().equals(AccountManager.getInstance().getAccount().getUid())) {
            // The whole block is skipped for the signed-in user's own row, which keeps the button
            // as the reset left it. Follow statuses 2 and 3 share a gray button whose click, like
            // a click on attentionLayout, calls onOpenChat; they differ only in label. Any other
            // status gets a blue button whose clicks call onAddFriend.
            holder.addFriendButton.setVisibility(View.VISIBLE);

            if (followStatus == 2 || followStatus == 3) {
                if (followStatus == 2) {
                    //不可再次关注
                    holder.addFriendButton.setText(context.getString(R.string.pcenter_message_addfirend_Added));
                } else {
                    holder.addFriendButton.setText(R.string.persioninfo_added_friend);
                }
                holder.addFriendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getListener(EditorPresenter.this) != null) {
                            getListener(EditorPresenter.this).onOpenChat(member);
                        }
                    }
                });
                holder.attentionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getListener(EditorPresenter.this) != null) {
                            getListener(EditorPresenter.this).onOpenChat(member);
                        }
                    }
                });
                holder.addFriendButton.setBackgroundResource(com.gartetor.R.drawable.gray_btn_border_5);
                holder.addFriendButton.setTextColor(context.getResources().getColor(R.color.account_gray));
            } else {
                //未关注
                holder.addFriendButton.setText(context.getString(R.string.pcenter_message_addfirend_addFriend));
                holder.addFriendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getListener(EditorPresenter.this) != null) {
                            getListener(EditorPresenter.this).onAddFriend(member);
                        }
                    }
                });
                holder.attentionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getListener(EditorPresenter.this) != null) {
                            getListener(EditorPresenter.this).onAddFriend(member);
                        }
                    }
                });

                holder.addFriendButton.setBackgroundResource(R.drawable.blue_btn_border_5);
                holder.addFriendButton.setTextColor(context.getResources().getColor(R.color.normal_blue));
            }


            //设置关注与被关注状态
            if (followStatus == 1) {
                // A status of 1 also shows attentionMeText, while still taking the add-friend
                // branch above.
                holder.attentionMeText.setVisibility(View.VISIBLE);
            } else {
                holder.attentionMeText.setVisibility(View.GONE);
            }

        }
    }

    public void setListener(GroupMemberListener listener) {
        this.listener = listener;
    }

    /**
     * Measures the panel with UNSPECIFIED specs, so it reports its natural width, then sets the
     * container's right margin to minus that width. For example, a panel measuring 240 px gives a
     * margin of -240. Buttons that are GONE take no width, so this must follow any change to the
     * panel buttons' visibility.
     */
    public final void measureOperationPanel(MemberViewHolder holder) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        holder.operationPanel.measure(spec, spec);
        int w = holder.operationPanel.getMeasuredWidth();
        // The container's layout params must be MarginLayoutParams, or this cast throws.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.itemContainer
                .getLayoutParams();
        lp.rightMargin = -w;
        holder.itemContainer.setLayoutParams(lp);
    }

    /**
     * Only ViewSwipeListItem rows can be swiped; for any other view this does nothing.
     */
    public void setSlideable3(View item, boolean enable) {
        if (ViewSwipeListItem.class.isInstance(item)) {
            ((ViewSwipeListItem) item).setSlideable(enable);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Only replaces the list. No notifyDataSetChanged is made here, so rows pick it up on their
     * next bind.
     */
    public void setUserFlowers(List<UserFlower> userFlowers) {
        this.userFlowers = userFlowers;
    }

    /**
     * One per inflated row, kept in the row view's tag so findViewById runs only once per view.
     */
    public static class MemberViewHolder {

        public LinearLayout itemContainer;
        public RelativeLayout categoryLayout;
        public TextView categoryText;
        public RelativeLayout memberLayout;
        public CircleImageView avatar;
        public TextView nameText;
        public TextView tagText;
        public ImageView muteSign;
        public TextView unitText;
        public TextView addFriendButton;

        public TextView attentionMeText;
        public LinearLayout attentionLayout;


        public LinearLayout operationPanel;
        public TextView muteButton;
        public TextView rightButton;
        public TextView rightButton2;
        public ViewMoocPetal statisDataView;
        public StatisUserDataView flowerView;

    }

    /**
     * Each callback receives the member of the clicked row. The adapter only chooses which
     * callback to call, based on the member's mute or manager value at click time.
     */
    public interface GroupMemberListener {
        void onMute(ContactPersonInfo member);

        void onUnmute(ContactPersonInfo member);

        void onRemoveMember(ContactPersonInfo member);

        void onAppointTeacher(ContactPersonInfo member);

        void onDismissTeacher(ContactPersonInfo member);

        void onOpenChat(ContactPersonInfo member);

        void onAddFriend(ContactPersonInfo member);
    }

    /**
     * Labels the log lines written when the panel states hide buttons.
     */
    public static String TAG = "ImGroupMemberAdapter";
    public static int ITEM_LAYOUT = R.layout.item_mooc_cource_member;

}
