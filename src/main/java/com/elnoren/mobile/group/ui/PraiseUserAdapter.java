/*
 * Lists the users who gave praise, one row each, with avatar, display name and the time of the
 * praise, and reports row clicks to an optional listener. getView inflates or reuses a row, resets
 * its recycled widgets, then delegates to loadAvatar and bindDetails. Display names prefer the
 * remark that the shared contact data manager holds for the user's uid, falling back to the user's
 * own name. Follow-button binding and flower lookup are separate helpers that read the listener
 * and flower list held by the adapter.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.elnoren.study.contacts.manager.AttentionManager;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import resource.cache.CacheFileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PraiseUserAdapter extends ArrayAdapter<PraiseUser> {
	public static int itemLayout=R.layout.item_praise_user;
	public Context context;
	public List<PraiseUser> praiseUsers;
	/**
	 * May stay null, in which case clicks on rows and on the follow button do nothing.
	 */
	public PraiseUserListener listener;
	public AttentionManager followStatusManager;
	public PersonGroupDataManager contactManager;
	public List<UserFlower> userFlowers;

	public interface PraiseUserListener{
		void onAddAttention(PraiseUser user);
		void onRemoveAttention(PraiseUser user);
		void onItemClick(PraiseUser user);
	}

	public PraiseUserAdapter(Context context,List<PraiseUser> praiseUsers,List<UserFlower> userFlowers) {
		super(context, itemLayout, praiseUsers);
		this.context = context;
        this.praiseUsers = praiseUsers;
		this.userFlowers = userFlowers;
		contactManager = PersonGroupDataManager.getInstance(context);
	}

	public void setListener(PraiseUserListener listener) {
		this.listener = listener;
	}

    public void setFollowStatusManager(AttentionManager followStatusManager) {
        this.followStatusManager = followStatusManager;
    }

	/**
	 * Drops the year when the timestamp falls in the current year ("MM-dd HH:mm"), otherwise keeps
	 * it ("yyyy-MM-dd HH:mm"); years are compared as formatted strings in the default time zone.
	 */
	public final String formatTime(long timeStamp){
		SimpleDateFormat formatYear = new SimpleDateFormat("yyyy");
		final Date now = new Date();
		String sNowYear = formatYear.format(now).toString();
		final Date aDate = new Date(timeStamp);
		String sTimeYear = formatYear.format(aDate).toString();
		SimpleDateFormat formatTime;
		if(sNowYear.equals(sTimeYear)) {
			formatTime = new SimpleDateFormat("MM-dd HH:mm");
		} else {
			formatTime = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		}
		return formatTime.format(aDate).toString();
	}
	
	/**
	 * 根据puid查找对应的flower
	 */
	public final UserFlower findFlower(String puid){
		// Linear scan returning the first flower whose puid matches, or null if none does; puid
		// must be non-null because equals is called on it.
		for (int i=0;i<userFlowers.size();i++) {
			if (puid.equals(userFlowers.get(i).getPuid())) {
				return userFlowers.get(i);
			}
		}
		return null;
	}

	public class ViewHolder{
		public CircleImageView avatar;
		public TextView nameView;
		public TextView unitView;
		public TextView schoolView;
		public TextView timeView;
		public TextView addFriendButton;
		public TextView attentionView;
		public StatisUserDataView userDataView;
	}

	/**
	 * Builds a minimal Account carrying only the name and the uid turned into a string; a null
	 * user gives null.
	 */
	public final Account toAccount(PraiseUser user) {
		if (user == null) {
			return null;
		}
		Account account = new Account();
		account.setName(user.getUname());
		account.setUid(user.getUid() + "");
		return account;
	}

	public final void loadAvatar(CircleImageView ivAvatar,String imageUrl) {
		if (StringUtils3.isEmpty(imageUrl)) {
			ivAvatar.setImageResource(com.gartetor.R.drawable.icon_user_head_portrait);
			return;
		}
		// Prefers a cached local file for the same URL; otherwise the remote URL is loaded. Empty
		// URLs reset the image to the default portrait.
		String localPath = CacheFileUtil.getFilePath(imageUrl);
		if (!StringUtils3.isEmpty(localPath)) {
			File file = new File(localPath);
			if (file.exists()) {
				Uri localUri = Uri.fromFile(file);
				imageUrl = localUri.toString();
			}
		}
		ImageLoader2.loadImage(context, imageUrl, ivAvatar, com.gartetor.R.drawable.icon_user_head_portrait);
	}

	public final void bindFollowButton(final PraiseUser user,final boolean isAttention,ViewHolder holder,int attention) {
		
		// The current account's own row is left untouched, so the button keeps the GONE state that
		// getView set.
		if(String.valueOf(user.getUid()).equals(AccountManager.getInstance().getAccount().getUid())){
			return;
		}
		int btnText = 0;
		int btnBg = 0;
		int btnColor = 0;
		// Users who are already followed get the remove label in gray; all others get the add
		// label in blue, and the same flag picks which listener callback a click fires.
		if (isAttention) {
			btnText = R.string.remove_friend_attention;
			btnBg = R.drawable.gray_btn_border_top5_left7;
			btnColor = R.color.account_gray;
		} else {
			btnText = R.string.add_friend_attention;
			btnBg = R.drawable.blue_btn_border_top5_left7;
			btnColor = R.color.user_change_btn;
		}
		holder.addFriendButton.setText(btnText);
		holder.addFriendButton.setTextColor(context.getResources().getColor(btnColor));
		holder.addFriendButton.setBackgroundResource(btnBg);
		holder.addFriendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				// The instrumentation exit call is repeated on this early return so every enter is
				// paired with an exit.
				if (listener == null) {
					NBSActionInstrumentation.onClickEventExit();
					return;
				}
				if (isAttention) {
					listener.onRemoveAttention(user);
				} else {
					listener.onAddAttention(user);
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		holder.addFriendButton.setVisibility(View.VISIBLE);
		// Only the value 1 shows the attention marker; any other value hides it.
		if (attention == 1) {
			holder.attentionView.setVisibility(View.VISIBLE);
		} else {
			holder.attentionView.setVisibility(View.GONE);
		}
	}
	
	public final void bindDetails(PraiseUser praiseUser,ViewHolder holder) {
		// Both views are made visible first so that a recycled row does not keep a GONE state from
		// an earlier user.
		holder.schoolView.setVisibility(View.VISIBLE);
		holder.timeView.setVisibility(View.VISIBLE);
		if(!StringUtils3.isBlank(praiseUser.getSchoolName())){
			holder.schoolView.setVisibility(View.GONE);
		}else{
			holder.schoolView.setVisibility(View.GONE);
		}
		// A zero insert time is treated as unknown and hides the time view instead of formatting
		// the epoch.
		if(praiseUser.getInsertTime()!=0){
			holder.timeView.setText(formatTime(praiseUser.getInsertTime()));
		}else{
			holder.timeView.setVisibility(View.GONE);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view = null;
		// A new row is inflated only when there is no view to recycle; its holder caches every
		// child lookup in the view tag so that reused rows skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(itemLayout, null);
			holder.avatar = (CircleImageView) view.findViewById(R.id.ivAvatar);
			holder.nameView = (TextView) view.findViewById(R.id.tvName);
			holder.unitView = (TextView) view.findViewById(R.id.tvUnit);
			holder.addFriendButton = (TextView) view.findViewById(R.id.tvAddFriend);
			holder.userDataView = (StatisUserDataView) view.findViewById(R.id.suView);
			holder.schoolView = (TextView) view.findViewById(R.id.tvSchool);
			holder.timeView = (TextView) view.findViewById(R.id.tvTime);
			holder.attentionView = (TextView) view.findViewById(R.id.tvAttentionMe);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		// Recycled rows may carry a visible follow button, its click handler, or the stats view
		// from an earlier user, so all three are cleared before binding.
		holder.addFriendButton.setVisibility(View.GONE);
		holder.addFriendButton.setOnClickListener(null);
		holder.userDataView.setVisibility(View.GONE);
		final PraiseUser praiseUser = getItem(position);
		loadAvatar(holder.avatar, praiseUser.getUphoto());
		String name;
		// The contact manager is fetched in the constructor; if that returns null, the user's own
		// name is used directly.
		if (contactManager != null) {
			name = contactManager.getRemarkByUidOrDefault(praiseUser.getUid() + "",
					praiseUser.getUname());
		} else {
			name = praiseUser.getUname();
		}
		holder.nameView.setText(name);
		bindDetails(praiseUser, holder);
		// A new click listener is set on every bind so that it captures this position's user
		// rather than the user the row showed before it was recycled.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				if (listener != null) {
					listener.onItemClick(praiseUser);
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		return view;
	}

}
