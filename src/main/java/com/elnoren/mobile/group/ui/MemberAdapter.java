/*
 * Binds contact members to rows chosen by each member's type code: a name with a phone, a name
 * with an email, a name with a department suffix, or an avatar with a name. Row views are recycled
 * through a holder kept in the view tag. Every bind attaches a fresh delete click listener that
 * reports the row's member to the registered OnMemberDeleteListener. Item ids come from each
 * member's own id rather than from its position.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.util.ImageLoader2;
import com.gartetor.widget.CircleImageView;

import image.ImageSize;

import java.util.ArrayList;

public class MemberAdapter extends BaseAdapter {
	public SSImageLoader imageLoader = SSImageLoader.getInstance();
	public ArrayList<ContactPersonInfo> members;
	public Context context;
	public ImageSize imageSize;

	public MemberAdapter(Context context, ArrayList<ContactPersonInfo> members) {
		super();
		this.context = context;
		this.members = members;
		// The avatar size is read from integer resources once, when the adapter is built.
		int avatarWidth = this.context
				.getResources().getInteger(R.integer.avatar_width);
		int avatarHeight = this.context.getResources().getInteger(
				R.integer.avatar_height);
		this.imageSize = new ImageSize(avatarWidth, avatarHeight);
	}

	/**
	 * Callback for a row's delete button; it receives the member shown in that row when the click
	 * happens.
	 */
	public interface OnMemberDeleteListener {
		void onDelete(ContactPersonInfo member);
	}

	public OnMemberDeleteListener itemListener;

	public void setOnItemListener(OnMemberDeleteListener itemListener) {
		this.itemListener = itemListener;
	}

	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public Object getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is taken from the member itself, so it stays tied to that member even when rows
		// move.
		return Long.valueOf(members.get(position).getId());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MemberViewHolder holder = null;
		if (convertView == null) {
			// The layout comes from the contacts module's resources, while most child ids come
			// from this app's R.
			convertView = LayoutInflater.from(context).inflate(
					com.elnoren.study.contacts.R.layout.item_member, null);
			holder = new MemberViewHolder();
			holder.avatarView = (CircleImageView) convertView
					.findViewById(R.id.iv_member);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.tv_member);
			holder.phoneIcon = (ImageView) convertView
					.findViewById(com.elnoren.study.contacts.R.id.iv_phone_email);
			holder.deleteView = (TextView) convertView
					.findViewById(R.id.tvDelete);
			convertView.setTag(holder);
		} else {
			holder = (MemberViewHolder) convertView.getTag();
		}
		final ContactPersonInfo member = members.get(position);

		if (member != null) {
			CircleImageView avatar = holder.avatarView;

			// Types 1, 2 and 3 hide the avatar. Every branch also sets the phone icon's visibility
			// because a recycled row may still show an earlier member's icon. For example, a type
			// 2 member named A with phone 123 shows "A  123" with the telephone icon.
			if (member.getType() == 2) {
				avatar.setVisibility(View.GONE);

				holder.nameView.setText(member.getName() + "  "
						+ member.getPhone());
				holder.phoneIcon.setImageResource(com.gartetor.R.drawable.btn_tel);
				holder.phoneIcon.setVisibility(View.VISIBLE);
			} else if (member.getType() == 3) { // 有邮箱
				avatar.setVisibility(View.GONE);

				holder.nameView.setText(member.getName() + "  "
						+ member.getEmail());
				holder.phoneIcon.setImageResource(com.elnoren.study.contacts.R.drawable.btn_email);
				holder.phoneIcon.setVisibility(View.VISIBLE);
			} else if (member.getType() == 1) {
				avatar.setVisibility(View.GONE);
				holder.phoneIcon.setVisibility(View.GONE);
				holder.nameView.setText(member.getName() + "（部门）");
			} else {
				holder.phoneIcon.setVisibility(View.GONE);
				holder.nameView.setText(member.getName());
				avatar.setVisibility(View.VISIBLE);
				String pic = member.getPic();
				ImageLoader2.loadImage(context,pic, avatar, com.gartetor.R.drawable.icon_user_head_portrait);
			}
		}
		// The listener is replaced on each bind and captures this position's final member, so a
		// recycled row deletes the member it now shows. The null check lets the code run when the
		// layout has no tvDelete.
		if (holder.deleteView != null) {
			holder.deleteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemListener != null) {
						itemListener.onDelete(member);
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Plain holder that getView fills once, when the row is inflated.
	 */
	public class MemberViewHolder {
		public CircleImageView avatarView;
		public ImageView phoneIcon;
		public TextView nameView;
		public TextView deleteView;
	}

}
