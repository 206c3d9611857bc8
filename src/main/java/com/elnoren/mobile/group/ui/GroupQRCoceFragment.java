/*
 * Shows a group's avatar, name and a QR code built from group data fetched from the server.
 * onCreateView checks login and the Group parceled under "groupInfo", fills the header from that
 * argument, then starts a loader whose callbacks pass the server's Group to showGroup. showGroup
 * draws the QR bitmap and wires a long press to a popup that can save it. onAttach must run first
 * because it sets both activity and loaderManager, which every later step uses. The lifecycle
 * overrides only wrap the superclass calls with tracing hooks.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.DefaultFragment;
import com.elnoren.core.util.PopupManager;
import com.elnoren.core.widget.CircleProgressBar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.widget.GroupHead;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import app.format.QrCodeUtil;

/**
 * 小组二维码页面
 */
@NBSInstrumented
public class GroupQRCoceFragment extends DefaultFragment implements
		View.OnClickListener {
	/**
	 * Single loader id used both to create and to destroy the group request; onCreateLoader
	 * returns null for any other id.
	 */
	public static final int LOADER_ID = 8;
	public Activity activity;
	public Bundle arguments;
	public Group group;
	public Button backButton;
	public TextView titleView;
	public CircleProgressBar progressBar;
	public GroupHead avatarView;
	public TextView nameView;

	public ImageView qrCodeView;

	public NBSTraceUnit traceUnit;
	public int qrPadding = 16;
	public LoaderManager loaderManager;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for toasts, finishing and the loader; it is set before onCreateView, which relies
		// on it.
		this.activity = activity;
		loaderManager = getLoaderManager();
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v);
		// Only the back button is registered with this listener, so a click on any other view is
		// ignored.
		if (v.equals(backButton)) {
			activity.finish();
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
				"com.elnoren.mobile.group.ui.GroupQRCoceFragment", container);
		// Guests are sent to login and this screen is popped; returning null leaves the fragment
		// with no view, so initView and the loader never run.
		if (AccountManager.getInstance().isGuest()) {
			AccountManager.getInstance().goToLogin();
			activity.onBackPressed();
			NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
					"com.elnoren.mobile.group.ui.GroupQRCoceFragment");
			return null;
		}

		arguments = getArguments();
		if (arguments != null) {
			group = (Group) arguments.getParcelable("groupInfo");
		}
		// Covers both missing arguments and a bundle without "groupInfo"; every later step
		// dereferences group.
		if (group == null) {
			CxToast.makeText(activity, "获取小组信息失败").show();
			activity.onBackPressed();
			NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
					"com.elnoren.mobile.group.ui.GroupQRCoceFragment");
			return null;
		}

		View view = inflater.inflate(R.layout.view_group_qrcode, container,
				false);
		initView(view);
        // The header is filled from the passed-in Group before the request, so name and avatar
        // appear while the QR code loads.
        startQrLoader();
		NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
				"com.elnoren.mobile.group.ui.GroupQRCoceFragment");
		return view;
	}

	public final void initView(View view) {
		titleView = (TextView) view.findViewById(R.id.tvTitle);
		titleView.setText("小组信息");
		avatarView = (GroupHead) view.findViewById(R.id.ivGroupAvatar);
		nameView = (TextView) view.findViewById(R.id.tvGroupName);


		backButton = (Button) view.findViewById(R.id.btnLeft);
		progressBar = (CircleProgressBar) view.findViewById(R.id.pbLoading);
		qrCodeView = (ImageView) view.findViewById(R.id.ivQRCode);

		// Groups without a logo image fall back to an avatar built from the photo list.
		if (group.getLogo_img() == null) {
			avatarView.setPhotoList(group.getPhotoList());
		} else {
			avatarView.setUrl(group.getLogo_img().getLitimg());
		}

        nameView.setText(group.getName());


		backButton.setOnClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracingInFragment(getClass().getName());
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause() {
		NBSFragmentSession.getInstance().fragmentSessionPause(
				getClass().getName(), this);
		super.onPause();
	}

	@Override
	public void onResume() {
		NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
				"com.elnoren.mobile.group.ui.GroupQRCoceFragment");
		super.onResume();
		NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
				"com.elnoren.mobile.group.ui.GroupQRCoceFragment");
	}


	@Override
	public void onStart() {
		NBSFragmentSession.getInstance().fragmentSessionStarted(
				getClass().getName(),
				"com.elnoren.mobile.group.ui.GroupQRCoceFragment", this);
		super.onStart();
		NBSFragmentSession.fragmentStartEnd(getClass().getName(),
				"com.elnoren.mobile.group.ui.GroupQRCoceFragment");
	}

	public final void startQrLoader() {
		// initLoader reuses an existing loader with the same id and ignores the new arguments, so
		// the old one is destroyed first to force a request with the current group and account.
		loaderManager.destroyLoader(LOADER_ID);

		progressBar.setVisibility(View.VISIBLE);
		Bundle args = new Bundle();
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// Request parameters are the group's bbsid, the current user's uid and maxW fixed at
		// "100", all encoded into the URL by ApiUrls.
		params.add(new BasicNameValuePair("bbsid", group.getBbsid()));
		params.add(new BasicNameValuePair("uid", AccountManager.getInstance()
				.getAccount().getUid()));
		params.add(new BasicNameValuePair("maxW", "100"));

		args.putString("url", ApiUrls.getCircleByParamsUrl(params));

		loaderManager.initLoader(LOADER_ID, args, new GroupQRLoaderCallbacks());
	}

	public class GroupQRLoaderCallbacks implements
			LoaderManager.LoaderCallbacks<TData<Group>> {
		@Override
		public Loader<TData<Group>> onCreateLoader(int id, Bundle args) {
			if (id == LOADER_ID) {
				// The loader reads the request URL from args under "url" and parses the response
				// into TData<Group>.
				return new DepDataLoader<>(activity, args, Group.class);
			}
			return null;
		}

		@Override
		public void onLoadFinished(Loader<TData<Group>> loader,
				TData<Group> data) {
			// Destroyed after the first delivery so the same result is not delivered again, for
			// example when the fragment is recreated; the next startQrLoader call builds a fresh
			// loader.
			loaderManager.destroyLoader(LOADER_ID);
			// A result of 1 is handled as success; any other value shows the server's error
			// message, or the group-null string resource when that message is empty.
			if (data.getResult() == 1) {
				showGroup(data.getData());
			} else {
				String msg = data.getErrorMsg();
				if (StringUtils3.isEmpty(msg)) {
					msg = getString(R.string.message_group_null);
				}
				CxToast.makeText(activity, msg).show();
			}
			// The spinner is hidden on both success and failure.
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onLoaderReset(Loader<TData<Group>> loader) {

		}
	}

	public final void showGroup(Group result) {
		if (null == result) {
			CxToast.makeText(activity, R.string.message_group_null).show();
			return;
		}
		// The size is 146 dp converted by DimensionUtils.dpToPx and truncated to int by the cast;
		// the bitmap is built from the group id and the server's current time.
		final Bitmap qrBitmap = QrCodeUtil.createGroupQr(
				result.getId(), result.getNowTime(), (int) DimensionUtils.dpToPx(activity, 146.0F));

		// If QR creation returns null, the image stays empty and no long press is attached.
		if (qrBitmap != null) {
			qrCodeView.setImageBitmap(qrBitmap);
			qrCodeView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					NBSActionInstrumentation.onLongClickEventEnter(view, this);
					showToolbarPopup(qrBitmap);
					NBSActionInstrumentation.onLongClickEventExit();
					// Returning false leaves the long press unconsumed, so other handlers on the
					// view may still react to it.
					return false;
				}
			});
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass()
				.getName());
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * 保存图片
	 *
	 * @param qrBitmap 展示的图片bitmap
	 */
	public final void showToolbarPopup(final Bitmap qrBitmap) {
		// Inflated without a parent, so the layout's root params are ignored and the popup's
		// MATCH_PARENT sizes apply instead.
		View popView = LayoutInflater.from(activity).inflate(R.layout.pw_group_qrcode_toolbar, null);
		// Passing true makes the popup focusable, so it takes key and touch input while it is
		// shown.
		final PopupWindow mPopWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		mPopWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
		mPopWindow.setOutsideTouchable(false);
		mPopWindow.setAnimationStyle(com.gartetor.R.style.popup_window);
		// Outside touches are disabled and the container fills the screen, so tapping it is how a
		// tap beside the buttons closes the popup.
		popView.findViewById(R.id.viewContainer).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				if (mPopWindow != null && mPopWindow.isShowing()) {
					mPopWindow.dismiss();
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		mPopWindow.showAtLocation((View) viewById(R.id.viewContainer), Gravity.CENTER, 0, 0);
		PopupManager.getInstance().add(mPopWindow);

		Button btnSave = (Button) popView.findViewById(R.id.btnSave);
		Button btnIdentify = (Button) popView.findViewById(R.id.btnIdentify);
		Button btnCancel = (Button) popView.findViewById(R.id.btnCancel);

		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NBSActionInstrumentation.onClickEventEnter(view);
				// Dismissed before saving so the popup closes even if saving fails; the toast
				// reports the boolean returned by ImageLoader2.saveImage.
				mPopWindow.dismiss();
				CxToast.makeText(getActivity(), ImageLoader2.saveImage(getActivity(), qrBitmap) ? "二维码保存成功" : "二维码保存失败").show();
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NBSActionInstrumentation.onClickEventEnter(view);
				mPopWindow.dismiss();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
	}
}
