/*
 * Renders a list of group membership messages, one recycled row per message, and turns each
 * message's type and review state into avatar, texts, buttons and an optional flower-statistics
 * block. getView reuses or inflates a row, clears it with resetViewHolder, then fills only the
 * views that the message's type and isCheck value call for. Reject and agree taps go to the
 * GroupMessageListener set through setListener, and avatar taps open a profile through
 * openUserProfile. findFlowerByPuid searches the flower list given to the constructor, and
 * buildAccount picks the identity that the flower block shows.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.GroupMessage;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class GroupMessageAdapter extends ArrayAdapter<GroupMessage> {

    /**
     * Row layout passed to ArrayAdapter in the constructor and inflated by getView when no
     * recycled row is given.
     */
    public static int LAYOUT_ID = R.layout.item_group_message;
    public Context context;
    public LayoutInflater inflater;
    public GroupMessageListener listener;
    public SSImageLoader imageLoader = SSImageLoader.getInstance();
    /**
     * The constructor stores the caller's list, not a copy, so entries the caller adds or removes
     * are seen by findFlowerByPuid on the next getView.
     */
    public List<UserFlower> userFlowers;

    /**
     * Receives the reject and agree taps on pending rows of type 0 and 2; the int passed is -1 for
     * reject and 1 for agree, the same codes that isCheck uses for refused and agreed.
     */
    public interface GroupMessageListener {
        void onReject(GroupMessage message, int type);

        void onAgree(GroupMessage message, int type);
    }

    /**
     * The message list goes to ArrayAdapter, which serves getItem and the row count, while the
     * context and inflater are kept for building rows and reading resources.
     */
    public GroupMessageAdapter(Context context, List<GroupMessage> messages, List<UserFlower> userFlowers) {
        super(context, LAYOUT_ID, messages);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.userFlowers = userFlowers;
    }

    // 从花朵数据中查找特定puid的用户
    public final UserFlower findFlowerByPuid(String puid) {
        // Linear search that returns the first entry whose puid equals the argument, and null when
        // none does or the list is empty; getView only shows the flower block on a non-null
        // result.
        for (int i = 0; i < userFlowers.size(); i++) {
            if (userFlowers.get(i).getPuid().equals(puid)) {
                return userFlowers.get(i);
            }
        }
        return null;
    }

    /**
     * Rows are recycled, so every view that any branch of getView may change is put back to a
     * hidden, empty, listener-free state here. Without this, a row last used for a pending request
     * could keep its buttons and click listeners when it is reused for a message that shows none.
     * It also restores the button background that the agreed and refused branches replace with a
     * transparent colour.
     */
    public final void resetViewHolder(GroupMessageViewHolder viewHolder) {
        viewHolder.avatar.setOnClickListener(null);

        viewHolder.author.setText("");
        viewHolder.author.setVisibility(View.GONE);

        viewHolder.organization.setText("");
        viewHolder.organization.setVisibility(View.GONE);

        viewHolder.requestTime.setText("");

        viewHolder.request.setText("");
        viewHolder.request.setVisibility(View.GONE);

        viewHolder.requestContent.setText("");
        viewHolder.requestContent.setVisibility(View.GONE);

        viewHolder.primaryButton.setText("");
        viewHolder.primaryButton.setTextColor(Color.parseColor("#FF999999"));
        viewHolder.primaryButton.setBackgroundResource(R.drawable.bg_btn_common_border_white);
        viewHolder.primaryButton.setOnClickListener(null);
        viewHolder.primaryButton.setVisibility(View.GONE);

        viewHolder.secondaryButton.setText("");
        viewHolder.secondaryButton.setTextColor(Color.parseColor("#FF999999"));
        viewHolder.secondaryButton.setBackgroundResource(R.drawable.bg_btn_common_border_white);
        viewHolder.secondaryButton.setOnClickListener(null);
        viewHolder.secondaryButton.setVisibility(View.GONE);

        viewHolder.statisDataView.setVisibility(View.GONE);
    }

    /**
     * Builds the profile intent from the numeric id turned into a string, with null for the second
     * argument, and starts it from the adapter's context.
     */
    public final void openUserProfile(int personId) {
        Intent intent = ProfileIntents.createIntentWithUid(getContext(), null, "" + personId);
        getContext().startActivity(intent);
    }

    public void setListener(GroupMessageListener listener) {
        this.listener = listener;
    }


    /**
     * Picks whose identity the flower block shows: the requesting or inviting person for types 0
     * and 2, and the reviewer for type 3. Any other type, such as 1 or -1, falls through the
     * switch and returns an Account with no fields set. A null message returns null.
     */
    public final Account buildAccount(GroupMessage message) {
        if (message == null) return null;

        Account account = new Account();

        switch (message.getType()) {
            /*
             * type:
             * 0-申请加入小组的消息
             * 2-邀请加入小组的消息
             * 3-管理员审核结果的消息
             */
            case 0:
            // Types 0 and 2 share one case. The uid comes from personId and the puid from
            // inviterPuid, each made into a string by concatenating it with an empty string.
            case 2: {
                account.setUid("" + message.getPersonId());
                account.setPuid("" + message.getInviterPuid());
                account.setName(message.getU_name());
                break;
            }
            // Type 3 takes all three fields from the checking person's data instead.
            case 3: {
                account.setUid("" + message.getCheckPersonId());
                account.setPuid("" + message.getReviewerPuid());
                account.setName(message.getCheckPersonName());
                break;
            }
        }

        return account;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        GroupMessageViewHolder viewHolder = null;

        // The first time a row is built, its views are looked up once and kept in a holder stored
        // as the row's tag; the else branch gets them back from the tag, which avoids repeated
        // findViewById calls.
        if (convertView == null) {
            viewHolder = new GroupMessageViewHolder();
            convertView = inflater.inflate(LAYOUT_ID, null);

            viewHolder.avatar = convertView.findViewById(R.id.ivAvatar);

            viewHolder.author = convertView.findViewById(R.id.tvAuthor);
            viewHolder.organization = convertView.findViewById(R.id.tvOrganization);
            viewHolder.requestTime = convertView.findViewById(R.id.tvRequestTime);
            viewHolder.request = convertView.findViewById(R.id.tvRequest);
            viewHolder.requestContent = convertView.findViewById(R.id.tvRequestContent);

            viewHolder.primaryButton = convertView.findViewById(R.id.button);
            viewHolder.secondaryButton = convertView.findViewById(R.id.button2);

            viewHolder.statisDataView = convertView.findViewById(R.id.statisDataView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupMessageViewHolder) convertView.getTag();
        }

        // 重置
        resetViewHolder(viewHolder);

        // The message is taken by position from the list given to the constructor.
        final GroupMessage message = getItem(position);

        // The join description is appended to a label below. A null would be printed as the text
        // "null", so it is replaced with an empty string; this writes back into the message object
        // itself.
        if (message.getJoinDesc() == null) {
            message.setJoinDesc("");
        }

        // Type 0 is someone asking to join. It shows the applicant with the school and the target
        // group, and its buttons and time depend on isCheck: 0 pending, 1 agreed, 2 agreed by
        // another admin, -1 refused, -2 refused by another admin.
        if (message.getType() == 0) {
            viewHolder.avatar.setImage(message.getU_photo());
            viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    openUserProfile(message.getPersonId());
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            viewHolder.author.setText(message.getU_name());
            viewHolder.author.setVisibility(View.VISIBLE);

            viewHolder.organization.setText(message.getU_schoolName());
            viewHolder.organization.setVisibility(View.VISIBLE);

            viewHolder.request.setText("申请加入：" + message.getC_name());
            viewHolder.request.setVisibility(View.VISIBLE);

            viewHolder.requestContent.setText("验证信息：" + message.getJoinDesc());
            viewHolder.requestContent.setVisibility(View.VISIBLE);

            // Only the pending state shows the apply time and two live buttons. Every other state
            // shows the check time, and any isCheck value not listed leaves the time empty from
            // the reset.
            if (message.getIsCheck() == 0) { // 待审核
                viewHolder.requestTime.setText(ImageLoader2.formatTime(message.getApplyTime()));

                viewHolder.primaryButton.setText("拒绝");
                viewHolder.primaryButton.setTextColor(Color.parseColor("#FF999999"));
                viewHolder.primaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        // The listener is read when the button is tapped, not when the row is
                        // built, so a listener set after the rows are drawn is still used.
                        listener.onReject(message, -1);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                viewHolder.primaryButton.setVisibility(View.VISIBLE);

                viewHolder.secondaryButton.setText("同意");
                viewHolder.secondaryButton.setTextColor(Color.parseColor("#FF0099FF"));
                viewHolder.secondaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        listener.onAgree(message, 1);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                viewHolder.secondaryButton.setVisibility(View.VISIBLE);
            } else if (message.getIsCheck() == 1) { // 已同意
                viewHolder.requestTime.setText(ImageLoader2.formatTime(message.getCheckTime()));

                viewHolder.primaryButton.setText("已同意");
                viewHolder.primaryButton.setTextColor(Color.parseColor("#FF999999"));
                // Agreed and refused rows keep the primary button only as a status label: it has
                // no click listener, and its background is made transparent until the next reset
                // restores the border drawable.
                viewHolder.primaryButton.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                viewHolder.primaryButton.setVisibility(View.VISIBLE);
            } else if (message.getIsCheck() == 2) { // 已被其他管理员同意
                viewHolder.requestTime.setText(ImageLoader2.formatTime(message.getCheckTime()));

                viewHolder.request.setText("已被其他管理员同意");
                viewHolder.request.setVisibility(View.VISIBLE);
            } else if (message.getIsCheck() == -1) { // 已拒绝
                viewHolder.requestTime.setText(ImageLoader2.formatTime(message.getCheckTime()));

                viewHolder.primaryButton.setText("已拒绝");
                viewHolder.primaryButton.setTextColor(Color.parseColor("#FF999999"));
                viewHolder.primaryButton.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                viewHolder.primaryButton.setVisibility(View.VISIBLE);
            } else if (message.getIsCheck() == -2) { // 被其他管理员拒绝
                viewHolder.requestTime.setText(ImageLoader2.formatTime(message.getCheckTime()));

                viewHolder.request.setText("已被其他管理员拒绝");
                viewHolder.request.setVisibility(View.VISIBLE);
            }

            // The flower block appears only when the inviter's puid matches an entry in the flower
            // list; its account comes from buildAccount, so for type 0 the uid is the applicant's
            // personId.
            UserFlower userFlower = findFlowerByPuid(message.getInviterPuid() + "");
            if (userFlower != null) {
                viewHolder.statisDataView.bindFlowerData(userFlower.getCount(), buildAccount(message));
                viewHolder.statisDataView.setVisibility(View.VISIBLE);
            }

        } else if (message.getType() == 1) {
            // Type 1 is the result of the current user's own request to join, shown with the
            // group's image and name. The group logo's small image is used when a logo exists, and
            // the photo list otherwise. There is no profile click and no flower block.
            if (message.getLogo_img() != null) {
                viewHolder.avatar.setImage(message.getLogo_img().getLitimg());
            } else {
                viewHolder.avatar.setImage(message.getPhotoList());
            }
            viewHolder.author.setText(message.getC_name());
            viewHolder.author.setVisibility(View.VISIBLE);

            // Pending shows the apply time; every decided state shows the check time with a status
            // line.
            if (message.getIsCheck() == 0) { // 待审核
                viewHolder.requestTime.setText(ImageLoader2.formatTime(message.getApplyTime()));

                viewHolder.request.setText("审核中...");
                viewHolder.request.setVisibility(View.VISIBLE);
            } else if (message.getIsCheck() == 1) { // 已同意
                viewHolder.requestTime.setText(ImageLoader2.formatTime(message.getCheckTime()));

                viewHolder.request.setText("同意您加入小组");
                viewHolder.request.setVisibility(View.VISIBLE);

            } else if (message.getIsCheck() == 2) { // 已被其他管理员同意
                viewHolder.requestTime.setText(ImageLoader2.formatTime(message.getCheckTime()));

                viewHolder.request.setText("已被其他管理员同意");
                viewHolder.request.setVisibility(View.VISIBLE);
            } else if (message.getIsCheck() == -1) { // 已拒绝
                viewHolder.requestTime.setText(ImageLoader2.formatTime(message.getCheckTime()));

                viewHolder.request.setText("拒绝您加入小组");
                viewHolder.request.setVisibility(View.VISIBLE);
            } else if (message.getIsCheck() == -2) { // 被其他管理员拒绝
                viewHolder.requestTime.setText(ImageLoader2.formatTime(message.getCheckTime()));

                viewHolder.request.setText("已被其他管理员拒绝");
                viewHolder.request.setVisibility(View.VISIBLE);
            }
        } else if (message.getType() == 2) {
            // Type 2 is an invitation to the current user, shown with the inviter's avatar, name
            // and school and the name of the group.
            viewHolder.avatar.setImage(message.getU_photo());
            viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    openUserProfile(message.getPersonId());
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            viewHolder.author.setText(message.getU_name());
            viewHolder.author.setVisibility(View.VISIBLE);

            viewHolder.organization.setText(message.getU_schoolName());
            viewHolder.organization.setVisibility(View.VISIBLE);

            viewHolder.request.setText("邀请您加入：" + message.getC_name());
            viewHolder.request.setVisibility(View.VISIBLE);

            // The apply time is set first as the default, and the agreed and refused branches
            // overwrite it with the check time. Type 2 has no branch for isCheck 2 or -2, so those
            // rows keep the invitation text and the apply time.
            viewHolder.requestTime.setText(ImageLoader2.formatTime(message.getApplyTime()));

            // The pending invitation gets the same reject and agree buttons and codes as a pending
            // join request.
            if (message.getIsCheck() == 0) { // 待审核
                viewHolder.primaryButton.setText("拒绝");
                viewHolder.primaryButton.setTextColor(Color.parseColor("#FF999999"));
                viewHolder.primaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        listener.onReject(message, -1);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                viewHolder.primaryButton.setVisibility(View.VISIBLE);

                viewHolder.secondaryButton.setText("同意");
                viewHolder.secondaryButton.setTextColor(Color.parseColor("#FF0099FF"));
                viewHolder.secondaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        listener.onAgree(message, 1);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                viewHolder.secondaryButton.setVisibility(View.VISIBLE);
            } else if (message.getIsCheck() == 1) { // 已同意
                viewHolder.requestTime.setText(ImageLoader2.formatTime(message.getCheckTime()));

                viewHolder.primaryButton.setText("已同意");
                viewHolder.primaryButton.setTextColor(Color.parseColor("#FF999999"));
                viewHolder.primaryButton.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                viewHolder.primaryButton.setVisibility(View.VISIBLE);
            } else if (message.getIsCheck() == -1) { // 已拒绝
                viewHolder.requestTime.setText(ImageLoader2.formatTime(message.getCheckTime()));

                viewHolder.primaryButton.setText("已拒绝");
                viewHolder.primaryButton.setTextColor(Color.parseColor("#FF999999"));
                viewHolder.primaryButton.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                viewHolder.primaryButton.setVisibility(View.VISIBLE);
            }

            // The flower lookup for type 2 also uses the inviter's puid.
            UserFlower userFlower = findFlowerByPuid(message.getInviterPuid() + "");
            if (userFlower != null) {
                viewHolder.statisDataView.bindFlowerData(userFlower.getCount(), buildAccount(message));
                viewHolder.statisDataView.setVisibility(View.VISIBLE);
            }

        } else if (message.getType() == 3) {

            // Type 3 is a reviewer's decision, shown with the reviewer's photo, name and school; a
            // tap on the avatar opens the reviewer's profile by checkPersonId.
            viewHolder.avatar.setImage(message.getCheckPersonPhoto());
            viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    openUserProfile(message.getCheckPersonId());
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            viewHolder.author.setText(message.getCheckPersonName());
            viewHolder.author.setVisibility(View.VISIBLE);

            viewHolder.organization.setText(message.getCheck_schoolName());
            viewHolder.organization.setVisibility(View.VISIBLE);

            // Only isCheck 1 and -1 are handled. Any other value leaves the request line and the
            // time empty after the reset.
            if (message.getIsCheck() == 1) { // 已同意
                viewHolder.requestTime.setText(ImageLoader2.formatTime(message.getCheckTime()));

                viewHolder.primaryButton.setVisibility(View.GONE);

                viewHolder.request.setText("已同意加入：" + message.getC_name());
                viewHolder.request.setVisibility(View.VISIBLE);
            } else if (message.getIsCheck() == -1) { // 已拒绝
                viewHolder.requestTime.setText(ImageLoader2.formatTime(message.getCheckTime()));
                viewHolder.request.setText("已拒绝加入：" + message.getC_name());
                viewHolder.request.setVisibility(View.VISIBLE);

                viewHolder.primaryButton.setVisibility(View.GONE);
            }

            // For type 3, the flower lookup uses the reviewer's puid, which matches the identity
            // that buildAccount sets for this type.
            UserFlower userFlower = findFlowerByPuid(message.getReviewerPuid() + "");
            if (userFlower != null) {
                viewHolder.statisDataView.bindFlowerData(userFlower.getCount(), buildAccount(message));
                viewHolder.statisDataView.setVisibility(View.VISIBLE);
            }
        } else if (message.getType() == -1) {
            // Type -1 means a member left the group. The group image and name head the row, and
            // the line below names the member who left.
            if (message.getLogo_img() != null) {
                viewHolder.avatar.setImage(message.getLogo_img().getLitimg());
            } else {
                viewHolder.avatar.setImage(message.getPhotoList());
            }

            viewHolder.author.setText(message.getC_name());
            viewHolder.author.setVisibility(View.VISIBLE);

            viewHolder.requestTime.setText(ImageLoader2.formatTime(message.getApplyTime()));

            viewHolder.request.setText(message.getU_name() + " 退出了小组");
            viewHolder.request.setVisibility(View.VISIBLE);

        }

        // A message type outside 0, 1, 2, 3 and -1 still returns the row, left in its reset state
        // with only the avatar from any earlier use.
        return convertView;
    }

    /**
     * Holds the looked-up child views of one row, so getView can reach them through the row's tag.
     */
    public static class GroupMessageViewHolder {
        public GroupAvatar avatar;

        public TextView author;
        public TextView organization;
        public TextView requestTime;
        public TextView request;
        public TextView requestContent;

        /**
         * 主按钮
         */
        public TextView primaryButton;

        /**
         * 次按钮
         */
        public TextView secondaryButton;

        public StatisUserDataView statisDataView;
    }
}
