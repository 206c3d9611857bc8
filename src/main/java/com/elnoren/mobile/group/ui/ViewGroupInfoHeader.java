/*
 * Fills the header of a group-info screen from a Group passed to setData, and forwards taps to a
 * GroupInfoHeaderListener. Each GroupAuth flag compared to 1 decides whether a section is editable
 * or visible: name and avatar editing, the invite button, the visibility switch and the QR code
 * row. The reminder switch reads and writes GroupUnreadMessageDao by the group's bbsid, and each
 * constructor obtains that DAO for the current account before inflating. setData keeps the last
 * group, so refreshAvatar and the creator tap use it later.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.dao.GroupUnreadMessageDao;
import com.elnoren.mobile.group.widget.GroupHead;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.Switch;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ViewGroupInfoHeader extends RelativeLayout {

	private Context context;

	private View headerView;

	private RelativeLayout createrLayout;

	private TextView createerText;

	private TextView createTimeText;

	private TextView topicCountText;

	private TextView memberCountText;

	private View avatarLayout;

	private GroupHead avatarView;

	private Switch privateSwitch;

	/**
	 * Copied from GroupAuth.getDelMem in setData and returned by getDelMem; it is 0 before any
	 * group has been set.
	 */
	int delMem = 0;

	private RelativeLayout privateLayout;

	private RelativeLayout groupStateLayout;

	private TextView groupStateText;

	private RelativeLayout adminLayout;

	private ImageView inviteButton;

	private Switch redHintSwitch;

	/**
	 * Scoped to the account uid read at construction and used only for the reminder switch.
	 */
	private GroupUnreadMessageDao groupDao;

	private RelativeLayout nameLayout;

	private TextView nameText;

	private RelativeLayout qrCodeLayout;

	private TextView qrCodeText;

	private TextView authentication;
	
	private ImageView deleteButton;

	/**
	 * Height measured once, on the first layout pass.
	 */
	private int headerHeight;

	public int getDelMem() {
		return delMem;
	}

	/**
	 * Callbacks fired by taps and by the visibility switch in this header.
	 */
	public interface GroupInfoHeaderListener {

		void onEditGroupInfo(Group group);

		void onInviteClick();

		void onAvatarClick();

		void onAdminClick();

		void onExposeChanged(int isShow);

		void onGroupStateClick();

		void onQrCodeClick();

		void onDeleteClick();
	}

	private GroupInfoHeaderListener listener;

	private Group group;

	private SSImageLoader imageLoader = SSImageLoader.getInstance();

	public ViewGroupInfoHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The account uid is read before initView, so the DAO exists when the views are bound.
		groupDao = GroupUnreadMessageDao.getInstance(context, AccountManager
				.getInstance().getAccount().getUid());
		initView(context);
	}

	public ViewGroupInfoHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		groupDao = GroupUnreadMessageDao.getInstance(context, AccountManager
				.getInstance().getAccount().getUid());
		initView(context);
	}

	public ViewGroupInfoHeader(Context context) {
		super(context);
		groupDao = GroupUnreadMessageDao.getInstance(context, AccountManager
				.getInstance().getAccount().getUid());
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		// Inflated with no parent and then added with explicit MATCH_PARENT/WRAP_CONTENT params,
		// because the root's layout params are not applied without a parent.
		headerView = LayoutInflater.from(context).inflate(
				R.layout.view_group_info_header, null);
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		addView(headerView, lp);

		bindViews(headerView);

		getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						headerHeight = getHeight();
						// Removing the listener keeps only the first measured height.
						getViewTreeObserver().removeGlobalOnLayoutListener(
								this);
					}
				});
	}

	private void bindViews(View v) {
		this.nameLayout = (RelativeLayout) v.findViewById(R.id.rlGroupName);

		this.nameText = (TextView) v.findViewById(R.id.tvGroupName);

		this.createrLayout = (RelativeLayout) v
				.findViewById(R.id.rlGroupCreater);

		this.createerText = (TextView) v.findViewById(R.id.tvGroupCreater);

		this.createTimeText = (TextView) v.findViewById(R.id.tvCreateTime);

		this.topicCountText = (TextView) v.findViewById(R.id.tvTopicCount);

		this.memberCountText = (TextView) v.findViewById(R.id.tvGroupMembers);

		this.avatarLayout = v.findViewById(R.id.rlGroupAvatar);
		this.avatarView = (GroupHead) v.findViewById(R.id.ivGroupAvatar);

		this.qrCodeLayout = (RelativeLayout) v.findViewById(R.id.rlGroupQRCode);

		this.qrCodeText = (TextView) v.findViewById(R.id.tvLabGroupQRCode);

		this.redHintSwitch = (Switch) v.findViewById(R.id.cbRedHint);
		this.authentication = (TextView) v.findViewById(R.id.tvAuthenticationMethod);

		this.inviteButton = (ImageView) v.findViewById(R.id.btnInvit);
		// Hidden until setData finds the addMem permission set to 1.
		this.inviteButton.setVisibility(View.GONE);
		
		this.deleteButton = (ImageView) v.findViewById(R.id.btnDelete);
		this.deleteButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (listener != null) {
					listener.onDeleteClick();
				}
			}
		});
		
		this.privateLayout = (RelativeLayout) v.findViewById(R.id.rlPrivate);
		this.privateSwitch = (Switch) v.findViewById(R.id.cbPrivate);

		this.groupStateLayout = (RelativeLayout) v
				.findViewById(R.id.rlGroupState);
		// Starts hidden; setData only updates its text.
		this.groupStateLayout.setVisibility(View.GONE);
		this.groupStateText = (TextView) v.findViewById(R.id.tvGroupState);

		this.adminLayout = (RelativeLayout) v.findViewById(R.id.rlAdmin);

	}

	/**
	 * The uid is passed as a string and the profile screen is started from this view's context.
	 */
	public void openUserInfo(int uid) {
		Intent intent = ProfileIntents.createIntentWithUid(getContext(), null,
			 uid + "");
		getContext().startActivity(intent);
	}

	/**
	 * Uses the group kept by the last setData and does nothing before one has been set; a logo's
	 * thumbnail URL takes priority over the photo list.
	 */
	public void refreshAvatar() {
		if (group == null) {
			return;
		}
		if (group.getLogo_img() == null) {
			avatarView.setPhotoList(group.getPhotoList());
		} else {
			avatarView.setUrl(group.getLogo_img().getLitimg());
		}
	}

	public void setBtnDeleteVisiable(boolean deleteVisiable) {
		deleteButton.setVisibility(deleteVisiable ? View.VISIBLE : View.GONE);
	}

	/**
	 * A disabled invite button stays visible but stops taking clicks and shows the disabled icon.
	 */
	public void setBtnInvitEnableState(boolean bFlag) {
		inviteButton.setClickable(bFlag);
		inviteButton.setImageResource(bFlag ? R.drawable.ic_group_invite
				: R.drawable.ic_group_invite_disable);
	}

	/**
	 * A null group is ignored and the header keeps whatever it last showed.
	 */
	public void setData(final Group newGroup) {

		if (newGroup == null) {
			return;
		}
		group = newGroup;

		// modifyName 1 adds a right arrow with 6 dp padding and makes the name and avatar rows
		// tappable. Any other value clears the arrow and handlers so a reused header does not keep
		// an earlier group's edit actions. The join-check label is set only in this branch: the
		// first text when getIsCheck() is 1, the other text otherwise.
		if (newGroup.getGroupAuth() != null
				&& newGroup.getGroupAuth().getModifyName() == 1) {
			nameText.setCompoundDrawablesWithIntrinsicBounds(null,
					null,
					this.getResources().getDrawable(R.drawable.ic_right_arrow),
					null);
			nameText.setCompoundDrawablePadding((int) DimensionUtils
					.dpToPx(context, 6));
			nameLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onEditGroupInfo(newGroup);
					}
				}
			});

			avatarLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (listener != null) {
						listener.onAvatarClick();
					}
				}
			});

			if (group.getIsCheck() == 1) {
				authentication.setText("需要身份验证");
			} else {
				authentication.setText("允许任何人加入");
			}

		} else {
			nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
					null);
			nameText.setCompoundDrawablePadding((int) DimensionUtils.dpToPx(
					context, 0));
			nameLayout.setOnClickListener(null);
			avatarLayout.setOnClickListener(null);

		}

		try {
			nameText.setText(newGroup.getName());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The creator row is hidden, but its tap still resolves the creator id of the current
		// group. Example: "123" opens profile 123, while an empty id returns early and a
		// non-numeric id is caught.
		createrLayout.setVisibility(View.GONE);
		createrLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (StringUtils3.isEmpty(group.getCreaterId())) {
					return;
				}
				try {

					openUserInfo(Integer.parseInt(group.getCreaterId()));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		// The creation time is read as epoch milliseconds; a zero or negative value leaves the
		// earlier text in place.
		if (newGroup.getCreateTime() > 0) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String time = sdf.format(new Date(newGroup.getCreateTime()));
			createTimeText.setText(time);
		}

		createerText.setText(newGroup.getCreateRealName());

		topicCountText.setText(newGroup.getTopic_Count()
				+ "个");

		// Example: a count of 12 shows "(12人)"; a negative count keeps the earlier text.
		if (newGroup.getMem_count() >= 0) {
			memberCountText.setText("("
					+ newGroup.getMem_count()
					+ "人)");
		}

		if (newGroup.getLogo_img() == null) {
			avatarView.setPhotoList(newGroup.getPhotoList());
		} else {
			avatarView.setUrl(newGroup.getLogo_img().getLitimg());
		}

		// A tap opens the viewer only when there is a logo, passing its thumbnail URL as
		// "imageUrl" inside a Bundle stored under "args".
		avatarView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (newGroup.getLogo_img() == null) {
					return;
				}

				Intent intent = new Intent(context,
						UserAvatarViewerActivity.class);
				Bundle b = new Bundle();
				b.putString("imageUrl", newGroup.getLogo_img().getLitimg());
				intent.putExtra("args", b);

				context.startActivity(intent);
			}
		});

		boolean isRemind = groupDao.isRemindEnabled(newGroup.getBbsid());
		// The old listener is detached before setChecked so that loading the saved state does not
		// write back to the DAO.
		redHintSwitch.setOnCheckedChangeListener(null);
		redHintSwitch.setChecked(isRemind);
		redHintSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				groupDao.setRemind(newGroup.getBbsid(), !arg1);
			}
		});
		// Both default to 0 when there is no GroupAuth, which keeps the invite button and the
		// visibility row hidden.
		int addMem = 0;
		int modifyExpose = 0;
		if (newGroup.getGroupAuth() != null) {
			delMem = newGroup.getGroupAuth().getDelMem();
			addMem = newGroup.getGroupAuth().getAddMem();
			modifyExpose = newGroup.getGroupAuth().getModifyExpose();
		}

		if (addMem == 1) {
			inviteButton.setVisibility(View.VISIBLE);
			inviteButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (listener != null) {
						listener.onInviteClick();
					}
				}
			});
		} else {
			inviteButton.setVisibility(View.GONE);
		}

		// Cleared before setChecked so that loading the data does not fire onExposeChanged.
		privateSwitch.setOnCheckedChangeListener(null);

		if (modifyExpose == 1) {
			privateLayout.setVisibility(View.VISIBLE);
			// isShow 1 shows the switch as checked; any other value shows it unchecked.
			privateSwitch.setChecked(group.getIsShow() == 1 ? true : false);
			privateSwitch
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							listener.onExposeChanged(isChecked ? 1 : 0);
						}
					});

		} else {
			privateLayout.setVisibility(View.GONE);
			// Without expose permission, the group-state text gets the public-status name instead.
			groupStateText.setText(newGroup.getIspublicName());
		}

		// showBarcode 1 shows the QR row with a right arrow and routes its tap to onQrCodeClick.
		if (newGroup.getGroupAuth() != null
				&& newGroup.getGroupAuth().getShowBarcode() == 1) {
			qrCodeLayout.setVisibility(View.VISIBLE);
			qrCodeLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (listener != null) {
						listener.onQrCodeClick();
					}
				}
			});
			qrCodeText.setCompoundDrawablesWithIntrinsicBounds(null, null,
					this.getResources().getDrawable(R.drawable.ic_right_arrow),
					null);
		} else {
			qrCodeLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets the bitmap directly on the avatar view; a later setData or refreshAvatar replaces it
	 * with the logo or the photo list.
	 */
	public void setGroupAvatar(Bitmap bitmap) {
		avatarView.setImageBitmap(bitmap);
	}

	public void setGroupInfoHeaderListener(
			GroupInfoHeaderListener groupInfoHeaderListener) {
		this.listener = groupInfoHeaderListener;
	}

}
