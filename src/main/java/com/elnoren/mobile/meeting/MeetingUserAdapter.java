/*
 * Binds meeting attendees to list rows, showing a host tag for role 1 and member options for
 * everyone else. Each getView call fetches that attendee's profile over HTTP on a new thread. It
 * posts the JSON to a UserInfoHandler, which runs on the main thread and fills in the name, unit
 * and avatar. A handler reference stored on the row's holder lets late replies for a recycled row
 * be ignored. Helper methods size the name row against the screen width and show or hide the
 * flower statistics view.
 */
package com.elnoren.mobile.meeting;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.flower.FlowerManager;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.mobile.util.CollectionUtils;
import com.elnoren.study.account.AccountManager;
import app.sso.HttpHelper;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ImageLoader2;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.calvodor.multiVoice.ZalveToMeetingUserBean;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingUserAdapter extends BaseAdapter {

	public static int layoutResId = R.layout.item_meeting_member_manger;
	public Context context;
	/**
	 * Stays null until setUsers is called, because the constructor does not store its list
	 * argument; getCount reports 0 until then.
	 */
	public List<ZalveToMeetingUserBean> users;
	public LayoutInflater inflater;
	public FlowerManager flowerManager;

	public int offset = 0;
	public MeetingUserManagerFragment fragment;

	public MeetingUserAdapter(Context context, MeetingUserManagerFragment fragment, List<ZalveToMeetingUserBean> beans) {
		this.context = context;
		this.fragment = fragment;
		this.inflater = LayoutInflater.from(context);
		flowerManager = FlowerManager.getInstance();
	}

	@Override
	public int getCount() {
		// A null or empty list yields 0 rows, so the list never asks getView for a row before
		// setUsers has supplied data.
		return CollectionUtils.isEmpty(users) ? 0 : users.size();
	}

	@Override
	public ZalveToMeetingUserBean getItem(int position) {
		// Returns null only when the list is null or empty; an out-of-range position still throws
		// from List.get.
		if (CollectionUtils.isEmpty(users)) {
			return null;
		}
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflating with a null parent means the row root's layout attributes from XML are not
			// applied.
			convertView = inflater.inflate(layoutResId, null);
			viewHolder = new ViewHolder();
			viewHolder.memberLayout = convertView.findViewById(R.id.rlMember);
			viewHolder.avatarView = convertView.findViewById(R.id.meeting_ivAvatar);
			viewHolder.nameView = convertView.findViewById(R.id.meeting_tvMemberName);
			viewHolder.categoryView = convertView.findViewById(R.id.tv_meeting_member_category);
			viewHolder.unitView = convertView.findViewById(R.id.meeting_tvUnit);
			viewHolder.optionsLayout = convertView.findViewById(R.id.user_options);
			viewHolder.flowerView = convertView.findViewById(R.id.meeting_statisDataView);
			viewHolder.dividerView = convertView.findViewById(R.id.divler);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final ZalveToMeetingUserBean item = getItem(position);
		// Role 1 is the host
		viewHolder.categoryView.setVisibility(item.role == 1
				? View.VISIBLE
				: View.GONE);
		viewHolder.optionsLayout.setVisibility(item.role == 1
				? View.GONE
				: View.VISIBLE);

		// A new handler is made for each getView call and bound to the holder. With recycled rows,
		// a late reply is dropped once the row has been bound to a newer handler.
		final UserInfoHandler userInfoHandler = new UserInfoHandler();
		userInfoHandler.setViewHolder(viewHolder);
		viewHolder.userInfoHandler = userInfoHandler;
		// A new thread and request start every time the row is bound, so scrolling back to a row
		// fetches its profile again.
		new Thread(new Runnable() {
			public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

			@Override
			public void run() {
				NBSRunnableInstrumentation.preRunMethod(this);
				String userInfo = null;
				// The attendee account is passed as both of the last two arguments of the profile
				// URL builder.
				String url = ApiUrls.buildUserUrl(null, item.account, item.account);
				try {
					// Any exception is printed and leaves userInfo null, which the check below
					// treats like an empty reply.
					userInfo = HttpHelper.getText(url);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Nothing is posted on a failed or empty reply, so a recycled row keeps the name,
				// unit and avatar it showed before.
				if (StringUtils3.isEmpty(userInfo)) {
					NBSRunnableInstrumentation.sufRunMethod(this);
					return;
				}
				Message message = Message.obtain();
				message.what = UserInfoHandler.MSG_GET_NAME;
				message.obj = userInfo;
				// The handler was created in getView on the main thread, so handleMessage runs
				// there and may touch the row views.
				userInfoHandler.sendMessage(message);
				NBSRunnableInstrumentation.sufRunMethod(this);
			}
		}).start();
		return convertView;
	}

	/**
	 * Keeps the caller's list by reference, so the caller's later in-place edits show up after the
	 * next notifyDataSetChanged.
	 */
	public void setUsers(List<ZalveToMeetingUserBean> beans) {
		this.users = beans;
		notifyDataSetChanged();
	}

	public static class ViewHolder {
		public RelativeLayout memberLayout;
		public CircleImageView avatarView;
		public TextView nameView;
		public TextView categoryView;
		public TextView unitView;
		public LinearLayout optionsLayout;
		public StatisUserDataView flowerView;
		public View dividerView;
		public UserInfoHandler userInfoHandler;
	}

	/**
	 * Stacks the flower view under the name when the two cannot fit side by side. The space left
	 * is the screen width minus 52dp, 42dp and two 15dp margins. On a 1080px screen at density 3
	 * that is 1080 - 156 - 126 - 90 = 708px. A 500px name with a 250px flower (750px) goes below,
	 * while 400px plus 250px stays to the right.
	 */
	public final void layoutNameRow(ViewHolder viewHolder) {
		Display display = ScreenUtil.getDisplay(ScreenUtil.getWindowManager(context));
		int screenWidth = display.getWidth();

		int nameWidth = measureWidth(viewHolder.nameView);
		int flowerWidth = measureWidth(viewHolder.flowerView);

		int memberMeasuredWidth = (int) (screenWidth - DimensionUtils.dpToPx(context, 52.0F)
				- DimensionUtils.dpToPx(context, 42.0F)
				- DimensionUtils.dpToPx(context, 15.0F) * 2.0F);

		if (memberMeasuredWidth < nameWidth + flowerWidth) {
			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			viewHolder.nameView.setLayoutParams(lp1);
			RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp2.addRule(RelativeLayout.BELOW, viewHolder.nameView.getId());
			// A negative top margin pulls the stacked flower view 5px up toward the name.
			lp2.topMargin = -5;
			viewHolder.flowerView.setLayoutParams(lp2);
		} else {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.RIGHT_OF, viewHolder.nameView.getId());
			lp.addRule(RelativeLayout.CENTER_VERTICAL, viewHolder.nameView.getId());
			lp.topMargin = 0;
			viewHolder.flowerView.setLayoutParams(lp);
		}
	}

	/**
	 * UNSPECIFIED specs measure the view's natural width with no limit from a parent.
	 */
	public final int measureWidth(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return v.getMeasuredWidth();
	}

	/**
	 * Hides the flower view when there is no data, or when bindFlowerData returns 0 for the
	 * current account.
	 */
	public final void bindFlowerData(ViewHolder viewHolder, UserFlowerData data) {
		if (data == null) {
			viewHolder.flowerView.setVisibility(View.GONE);
		} else {
			if (viewHolder.flowerView.bindFlowerData(data, AccountManager.getInstance().getAccount()) == 0) {
				viewHolder.flowerView.setVisibility(View.GONE);
			} else {
				viewHolder.flowerView.setVisibility(View.VISIBLE);
			}
		}
	}

	public final void onUserInfoBound(ViewHolder viewHolder, String userId) {
	}

    /**
     * Inner, non-static class so it can reach the adapter's context; getView makes one per bind.
     */
    @NBSInstrumented
    public class UserInfoHandler extends Handler {
        public static final int MSG_GET_NAME = 0;

        public ViewHolder viewHolder;
        public transient NBSRunnableInspect nbsHandler;
    
        public UserInfoHandler() {
            nbsHandler = new NBSRunnableInspect();
        }

        public void setViewHolder(ViewHolder viewHolder) {
            this.viewHolder = viewHolder;
        }

        @Override
        public void handleMessage(Message msg) {
            NBSRunnableInstrumentation.preRunMethod(this);
            if (msg.what == MSG_GET_NAME) {
                if (viewHolder.userInfoHandler != this) {
                    NBSRunnableInstrumentation.sufRunMethod(this);
                    return;
                }
                String userInfo = (String) msg.obj;
                if (userInfo == null || userInfo.length() == 0) {
                    NBSRunnableInstrumentation.sufRunMethod(this);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(userInfo);
                    // The reply wraps the profile as a JSON string under msg, so it is parsed a
                    // second time. All four keys are read before any view changes, so one missing
                    // key throws JSONException and leaves the row untouched.
                    JSONObject msgBody = new JSONObject(jsonObject.getString("msg"));
                    String name = msgBody.getString("name");
                    String unit = msgBody.getString("schoolname");
                    String avatarUrl = msgBody.getString("pic");
                    String userId = msgBody.getString("uid");

                    // An empty name keeps the text already on the row, while an empty unit is
                    // replaced by a fixed placeholder label.
                    if (!TextUtils.isEmpty(name)) {
                        viewHolder.nameView.setText(name);
                    }
                    if (!TextUtils.isEmpty(unit)) {
                        viewHolder.unitView.setText(unit);
                    } else {
                        viewHolder.unitView.setText("未知单位");
                    }

                    // An empty avatar URL skips loading and leaves the image view as it was.
                    if (!TextUtils.isEmpty(avatarUrl)) {
                        ImageLoader2.loadImage(getContext(MeetingUserAdapter.this), avatarUrl, viewHolder.avatarView,
                                com.gartetor.R.drawable.icon_user_head_portrait);
                    }
                    // Hands the parsed uid to onUserInfoBound through the static bridge below.
                    MeetingUserAdapter.bindUserInfo(MeetingUserAdapter.this, viewHolder, userId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            NBSRunnableInstrumentation.sufRunMethod(this);
        }
    }

    /**
     * Static accessors the inner handler uses to reach adapter state.
     */
    public static Context getContext(MeetingUserAdapter adapter) {
        return adapter.context;
    }

    public static void bindUserInfo(MeetingUserAdapter adapter, ViewHolder viewHolder, String uid) {
        adapter.onUserInfoBound(viewHolder, uid);
    }
}
