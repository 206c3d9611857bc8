/*
 * Binds a list of GroupMember entries to swipeable list rows. Each entry becomes either a category
 * header (member type 1 or 2) or a member row showing a role tag, school name, join time and
 * action buttons hidden behind a swipe. Which actions appear depends on the GroupAuth permissions
 * and the member's manager level, and clicks go to an OnMemberActionListener. Every getView call
 * first resets the recycled ViewHolder, then shows only what the entry needs, and finally runs
 * layoutSwipePanel again so the hidden panel's offset matches the buttons now visible.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.GroupMember;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.CircleImageView;
import com.gartetor.widget.ViewSwipeListItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class GroupMemberAdapter extends ArrayAdapter<GroupMember>{
	public static int itemLayoutId = R.layout.item_group_member;
	/**
	 * Optional. Each click handler reads it only when clicked, so it can be set after rows are
	 * bound, and while it is null clicks are ignored.
	 */
	public OnMemberActionListener listener;
	public Context context;
	public LayoutInflater inflater;
	public GroupAuth groupAuth;
	public PersonGroupDataManager contactManager;
	
	/**
	 * Set only by the four-argument constructor; findUserFlower needs it to be non-null.
	 */
	public List<UserFlower> userFlowers;

	public GroupMemberAdapter(Context context, List<GroupMember> objects, GroupAuth groupAuth) {
		super(context, itemLayoutId, objects);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.groupAuth = groupAuth;
		// A missing GroupAuth is replaced by a fresh default instance so getView can read its
		// permission flags without null checks.
		if (groupAuth == null) {
			this.groupAuth = new GroupAuth();
		}
		contactManager = PersonGroupDataManager.getInstance(context);
	}
	
	public GroupMemberAdapter(Context context, List<GroupMember> objects, GroupAuth groupAuth, List<UserFlower> userFlowers) {
		this(context, objects, groupAuth);
		this.userFlowers = userFlowers;
	}
	
	/**
	 * Formats a millisecond timestamp in the default time zone, comparing only the formatted years
	 * of now and joinTime. A join time in the current year drops the year ("MM-dd HH:mm"); any
	 * other year keeps it ("yyyy-MM-dd HH:mm").
	 */
	public final String formatJoinTime(long joinTime){
		Date nowDate = new Date();
		SimpleDateFormat dateFormat_nowDate = new SimpleDateFormat("yyyy");
		String nowDateStr = dateFormat_nowDate.format(nowDate).toString();
		
		Date time = new Date(joinTime);
		SimpleDateFormat dateFormat_time = new SimpleDateFormat("yyyy");
		String timeStr = dateFormat_time.format(time).toString();
		if(nowDateStr.equals(timeStr)){
			SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
			return format.format(new Date(joinTime)).toString();
		}else{
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			return format.format(new Date(joinTime)).toString();
		}
	}
	
	/**
	 * Linear scan that returns the first UserFlower whose puid matches via StringUtils3.isEqual,
	 * or null when none matches.
	 */
	public final UserFlower findUserFlower(String puid){
		UserFlower flower = null;
		for(int i = 0; i<userFlowers.size();i++){
			if(StringUtils3.isEqual(puid, userFlowers.get(i).getPuid())){
				return userFlowers.get(i);
			}
		}
		return flower;
	}
	

	/**
	 * Builds a new Account carrying only uid, puid and name; a null member gives null.
	 */
	public final Account toAccount(GroupMember member) {
		if (member == null) {
			return null;
		}
		Account account = new Account();
		account.setUid(member.getUid());
		account.setPuid(member.getPuid());
		account.setName(member.getName());
		return account;
	}

	/**
	 * Recycled rows keep the previous entry's visibility, text and click listeners. Everything
	 * optional is therefore hidden and unhooked here, and each getView branch turns back on only
	 * what its entry needs. The panel is laid out again afterwards because hiding both buttons
	 * changes its width.
	 */
	public final void resetViewHolder(ViewHolder viewHolder) {
		viewHolder.categoryLayout.setVisibility(View.GONE);
		viewHolder.memberLayout.setVisibility(View.GONE);
		viewHolder.avatar.setImageResource(com.gartetor.R.drawable.icon_user_head_portrait);
		viewHolder.tagText.setText("");
		viewHolder.tagText.setVisibility(View.GONE);
		viewHolder.addFriendButton.setVisibility(View.GONE);
		viewHolder.addFriendButton.setOnClickListener(null);
		viewHolder.rightButton.setOnClickListener(null);
		viewHolder.rightButton.setVisibility(View.GONE);
		viewHolder.rightButton2.setOnClickListener(null);
		viewHolder.rightButton2.setVisibility(View.GONE);
		layoutSwipePanel(viewHolder);
		viewHolder.statisView.setVisibility(View.GONE);
	}

	public void openUserProfile(String uId) {
		Intent profileIntent = ProfileIntents.createIntentWithUid(getContext(), null, "" + uId);
		// Starting an activity from a non-Activity context, such as the application context,
		// requires FLAG_ACTIVITY_NEW_TASK.
		if (!Activity.class.isInstance(context)) {
			profileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		getContext().startActivity(profileIntent);
	}
	


	public final void loadAvatar(CircleImageView ivAvatar, String imageUrl){		
		ImageLoader2.loadImage(context, imageUrl, ivAvatar, com.gartetor.R.drawable.icon_user_head_portrait);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated once and its child views are cached in a ViewHolder stored as the
		// view's tag; recycled rows reuse that holder.
		if (convertView == null) {
			convertView = inflater.inflate(itemLayoutId, null);
			viewHolder = new ViewHolder();

			viewHolder.itemContainer = (LinearLayout) convertView.findViewById(R.id.itemContainer);
			viewHolder.categoryLayout = (RelativeLayout) convertView.findViewById(R.id.rlCategory);
			viewHolder.categoryText = (TextView) convertView.findViewById(R.id.tvCategory);
			viewHolder.topicCountText = (TextView) convertView.findViewById(R.id.tvTopicCount);

			viewHolder.memberLayout = (RelativeLayout) convertView.findViewById(R.id.rlMember);
			viewHolder.avatar = (CircleImageView) convertView.findViewById(R.id.ivAvatar);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.tvMemberName);
			viewHolder.tagText = (TextView) convertView.findViewById(R.id.tvMemberTag);
			viewHolder.unitText = (TextView) convertView.findViewById(R.id.tvUnit);
			viewHolder.addFriendButton = (TextView) convertView.findViewById(R.id.tvAddFriend);


			viewHolder.operationPanel = (LinearLayout) convertView.findViewById(R.id.rlOperationPanel);
			viewHolder.rightButton = (TextView) convertView.findViewById(R.id.btnRight);
			viewHolder.rightButton2 = (TextView) convertView.findViewById(R.id.btnRight2);
			viewHolder.statisView = (StatisUserDataView)convertView.findViewById(R.id.statisDataView);
			viewHolder.joinTimeText = (TextView)convertView.findViewById(R.id.tvJoinTime);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final GroupMember member = getItem(position);
		resetViewHolder(viewHolder);

		loadAvatar(viewHolder.avatar, member.getPic());


		// Type 1 is a plain category header with a name only, no count, and no swiping; the member
		// layout stays hidden from the reset.
		if (member.getMemberType() == 1) {
			viewHolder.categoryText.setText(member.getName());

			viewHolder.categoryLayout.setVisibility(View.VISIBLE);
			viewHolder.topicCountText.setOnClickListener(null);
			viewHolder.topicCountText.setVisibility(View.GONE);
			setSwipeable(convertView, false);
			return convertView;
		} else if (member.getMemberType() == 2) {
			viewHolder.categoryText.setText(member.getName());
			viewHolder.categoryLayout.setVisibility(View.VISIBLE);

			if (member.getTopicCount().equals("addMember")) {
				viewHolder.topicCountText.setText(context.getString(R.string.grouplist_list_addmember));
				viewHolder.topicCountText.setTextColor(Color.parseColor("#0099ff"));
				viewHolder.topicCountText.setVisibility(View.VISIBLE);
				viewHolder.topicCountText.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onAddMemberClick();
						}
					}
				});
			} else if (member.getTopicCount().equals("hideMember")) {
				viewHolder.topicCountText.setVisibility(View.GONE);
			} else {
				viewHolder.topicCountText.setText(member.getTopicCount());
				viewHolder.topicCountText.setTextColor(Color.parseColor("#FF999999"));
				viewHolder.topicCountText.setOnClickListener(null);
				viewHolder.topicCountText.setVisibility(View.VISIBLE);
			}
			setSwipeable(convertView, false);
			return convertView;
		} else {
			viewHolder.nameText.setText(member.getName());
			viewHolder.unitText.setText(member.getSchoolname());		
			viewHolder.joinTimeText.setText(formatJoinTime(member.getJoinTime()));
			// Swiping starts disabled and is enabled only when an action button is shown below.
			// Later calls override earlier ones, so the check against the current account must
			// come last.
			setSwipeable(convertView, false);
			
			// Manager level 5 gets the owner tag and level 1 the admin tag; any other value leaves
			// the tag hidden.
			if (member.getManager() == 5) {
				viewHolder.tagText.setText(R.string.topiclist_code_Owner);
				viewHolder.tagText.setBackgroundResource(R.drawable.bg_circular_bead_ff0099ff);
				viewHolder.tagText.setVisibility(View.VISIBLE);
			} else if (member.getManager() == 1) {
				viewHolder.tagText.setText(R.string.topiclist_code_Admin);
				viewHolder.tagText.setBackgroundResource(R.drawable.bg_circular_bead_ffecab2e);
				viewHolder.tagText.setVisibility(View.VISIBLE);
			}

			// Appointing or dismissing needs the addManager permission. Level 0 can be appointed
			// and level 1 dismissed; other levels, such as the owner (5), get no button.
			if (groupAuth.getAddManager() == 1) {
				if (member.getManager() == 0) {
					viewHolder.rightButton.setText(R.string.topiclist_code_Appoint);
					viewHolder.rightButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (listener != null) {
								listener.onAppointManager(member);
							}
						}
					});
					viewHolder.rightButton.setVisibility(View.VISIBLE);
					setSwipeable(convertView, true);
				} else if (member.getManager() == 1) {
					viewHolder.rightButton.setText(R.string.topiclist_code_DismissAppoint);
					viewHolder.rightButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (listener != null) {
								listener.onDismissManager(member);
							}
						}
					});
					viewHolder.rightButton.setVisibility(View.VISIBLE);
					setSwipeable(convertView, true);
				}
			}

			// Removal needs the delMem permission. With it, ordinary members (0) can always be
			// removed, but admins (1) only when addManager is also 1. For example, delMem 1 and
			// addManager 0 on an admin shows no remove button. Owners never get one.
			if (groupAuth.getDelMem() == 1 && (member.getManager() == 0 || (member.getManager() == 1 && groupAuth.getAddManager() == 1))) {
				viewHolder.rightButton2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onRemoveMember(member);
						}
					}
				});
				viewHolder.rightButton2.setVisibility(View.VISIBLE);
				setSwipeable(convertView, true);
			}
			
			// The current user's own row is never swipeable, even if buttons were made visible
			// above.
			if(AccountManager.getInstance().getAccount().getUid().equals(member.getUid())){
				setSwipeable(convertView, false);
			}

			// Measured again now that this entry's buttons are visible, so the off-screen offset
			// equals the panel's current width.
			layoutSwipePanel(viewHolder);
			
			viewHolder.memberLayout.setVisibility(View.VISIBLE);
			viewHolder.statisView.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Shows the add-friend button unless the member is the current user. Friends get the grey
	 * "added" style, and a click calls onOpenChat. Others get the blue style, and a click calls
	 * onAddFriend. Must run after resetViewHolder, which hides the button.
	 */
	public final void bindFriendButton(final GroupMember member, final boolean isFriend, ViewHolder viewHolder) {
		if (StringUtils3.isEqual(member.getUid(), AccountManager.getInstance().getAccount().getUid())) {
			viewHolder.addFriendButton.setVisibility(View.GONE);
			return;
		}

		String btnTxt = null;
		int btnTxtColor = 0;
		int btnResId = 0;
		if (isFriend) {
			btnTxt = context.getString(R.string.pcenter_message_addfirend_Added);
			btnResId = R.drawable.gray_btn_border_top5_left7;
			btnTxtColor = R.color.account_gray;
		} else {
			btnTxt = context.getString(R.string.pcenter_message_addfirend_addFriend);
			btnResId = R.drawable.blue_btn_border_top5_left7;
			btnTxtColor = R.color.user_change_btn;
		}
		viewHolder.addFriendButton.setText(btnTxt);
		viewHolder.addFriendButton.setTextColor(this.context.getResources().getColor(btnTxtColor));
		viewHolder.addFriendButton.setBackgroundResource(btnResId);
		viewHolder.addFriendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					if (isFriend) {
						listener.onOpenChat(member);
					} else {
						listener.onAddFriend(member);
					}
				}
			}
		});

		viewHolder.addFriendButton.setVisibility(View.VISIBLE);
	}

	public void setListener(OnMemberActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Callbacks for row actions; the adapter only forwards clicks and changes no data itself.
	 */
	public interface OnMemberActionListener {
		public void onAddFriend(GroupMember member);

		public void onOpenChat(GroupMember member);

		public void onAppointManager(GroupMember member);

		public void onDismissManager(GroupMember member);

		public void onRemoveMember(GroupMember member);

		public void onAddMemberClick();
	}

	/**
	 * Cached child views of one row layout; categoryLayout and memberLayout are alternative
	 * contents of the same row.
	 */
	public static class ViewHolder {
		public LinearLayout itemContainer;
		public RelativeLayout categoryLayout;
		public TextView categoryText;
		public TextView topicCountText;

		public RelativeLayout memberLayout;
		public CircleImageView avatar;
		public TextView nameText;
		public TextView tagText;
		public TextView unitText;
		public TextView addFriendButton;
		//增加的时间
		public TextView joinTimeText;


		public LinearLayout operationPanel;
		public TextView rightButton;
		public TextView rightButton2;
		
		public StatisUserDataView statisView;
	}

	/**
	 * Measures the operation panel with an unspecified size and sets a negative right margin of
	 * that width on the item container. This pushes the panel just past the row's right edge,
	 * where swiping can reveal it. For example, a panel measuring 150 px gives rightMargin -150.
	 * The container's layout params must support margins for the cast to hold.
	 */
	public final void layoutSwipePanel(ViewHolder viewHolder) {
		int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		viewHolder.operationPanel.measure(widthSpec, heightSpec);
		int operationPanelW = viewHolder.operationPanel.getMeasuredWidth();

		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) viewHolder.itemContainer.getLayoutParams();
		layoutParams.rightMargin = -operationPanelW;
		viewHolder.itemContainer.setLayoutParams(layoutParams);
	}

	/**
	 * Only rows whose root view is a ViewSwipeListItem can toggle sliding; any other view is left
	 * unchanged.
	 */
	public void setSwipeable(View itemView, boolean swipeable) {
		if (ViewSwipeListItem.class.isInstance(itemView)) {
			ViewSwipeListItem item = (ViewSwipeListItem) itemView;
			item.setSlideable(swipeable);
		}
	}
}
