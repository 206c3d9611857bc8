/*
 * Lets a user join a group from a scanned QR code. onCreateView builds the views, then
 * handleScanResult pulls the payload out of the "CaptureIsbn" argument, reads it as JSON and
 * passes its group id and time to validateQrCode, which starts the group-info loader. When that
 * loader succeeds, the returned Group is stored in the group field and bound to the views; on
 * failure the activity finishes. The add button then calls joinGroup. For groups that need
 * approval it shows a join dialog; otherwise it starts the join loader, whose success opens the
 * group's topic list and finishes the activity.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.JoinGroupWithDialogHelper;
import com.elnoren.mobile.group.branch.GroupUtils;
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
import org.json.JSONObject;

/**
 * 扫码加入群
 * 
 */
@NBSInstrumented
public class AddGroupByQRCodeFragment extends Fragment implements View.OnClickListener{

	/**
	 * Two different loader ids keep the group-info and join requests apart in the same
	 * LoaderManager, so destroying or restarting one never touches the other.
	 */
	public static final int JOIN_LOADER_ID = 9;
	public static final int GROUP_LOADER_ID = 10;

	public RelativeLayout contentLayout;
	public View containerView;
	public GroupHead groupHead;
	public TextView groupNameView;
	public TextView memberCountView;
	public Button addButton;
	public Button leftButton;

	public View loadingView;
	public TextView loadingText;

	public LoaderManager loaderManager;
	public Activity activity;
	public Bundle arguments;

	/**
	 * Null until the group-info loader succeeds; bindGroup and joinGroup both read it, so they
	 * rely on that load having finished.
	 */
	public Group group;

	public NBSTraceUnit traceUnit;

	public final void initView(View rootView) {
		groupNameView = (TextView) rootView.findViewById(R.id.tvGroupName);
		memberCountView = (TextView) rootView.findViewById(R.id.tvGroupMemb);
		groupHead = (GroupHead) rootView.findViewById(R.id.ivGroupAvatar);
		addButton = (Button) rootView.findViewById(R.id.btnAddGroup);
		leftButton = (Button) rootView.findViewById(R.id.btnLeft);

		loadingView = rootView.findViewById(R.id.vLoading);
		loadingText = (TextView) loadingView.findViewById(R.id.tvLoading);
		contentLayout = (RelativeLayout) rootView.findViewById(R.id.rlContent);
		containerView = rootView.findViewById(R.id.viewContainer);

		addButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);
	}

	public final void handleScanResult() {
		// The payload is taken from after the first "d=". If "d=" is missing, indexOf returns -1
		// and substring(1) passes on everything but the first character.
		String isbn = arguments.getString("CaptureIsbn");
		if (!StringUtils3.isBlank(isbn)) {
			int index = isbn.indexOf("d=");
			isbn = isbn.substring(index + 2);
			String decode = null;
			try {
				// Any failure here is only logged and leaves decode null, so the JSON step below
				// throws and its catch shows the QR error toast.
				byte[] value = ImageLoader2.decode(isbn);
				decode = new String(ImageLoader2.decrypt("YOUR_QR_CODE_KEY", value));
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				JSONObject jb = new JSONObject(decode);
				// optString returns an empty string for a missing key, so a payload without "c" or
				// "t" still reaches validateQrCode, with empty values.
				String groupId = jb.optString("c");
				String nowTime = jb.optString("t");
				validateQrCode(groupId, nowTime);
			} catch (Exception e) {
				e.printStackTrace();
				CxToast.makeText(activity, "二维码出错了").show();
			}
		} else {
			CxToast.makeTextRes(activity, R.string.message_scan_error).show();
		}
	}

	public final void validateQrCode(String groupId, String nowTime) {
		// initLoader reuses an existing loader with the same id and ignores new arguments, so the
		// old group loader is destroyed first to make the new URL take effect.
		loaderManager.destroyLoader(GROUP_LOADER_ID);
		loadingText.setText("正在验证二维码，请稍候…");
		loadingView.setVisibility(View.VISIBLE);
		Bundle args = new Bundle();
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("circleId", groupId));
		params.add(new BasicNameValuePair("puid", AccountManager.getInstance().getAccount().getPuid()));
		params.add(new BasicNameValuePair("nowTime", nowTime));
		params.add(new BasicNameValuePair("maxW", "100"));
		String url = ApiUrls.getGroupByQrCodeUrl(params);
		args.putString("url", url);
		loaderManager.initLoader(GROUP_LOADER_ID, args, new GroupInfoCallbacks());
	}

	public final void bindGroup() {
		// With no logo image the head is drawn from the member photo list; otherwise the logo's
		// small image URL is used. For example, mem_count 12 gives the member line "（共12人）".
		if (group.getLogo_img() == null) {
			groupHead.setPhotoList(group.getPhotoList());
		} else {
			groupHead.setUrl(group.getLogo_img().getLitimg());
		}
		groupNameView.setText(group.getName());
		memberCountView.setText("（共" + group.getMem_count() + "人）");
		// When status_join is 1 the add button is made unclickable, relabelled with hasAddGroupTip
		// and greyed, so joinGroup cannot be reached from it.
		if (group.getStatus_join() == 1) {
			addButton.setClickable(false);
			addButton.setText(R.string.hasAddGroupTip);
			addButton.setBackgroundResource(R.drawable.gray_corner_bg_btn);
		}
		// The content is only made visible once a group has been bound.
		contentLayout.setVisibility(View.VISIBLE);
	}

	public final void joinGroup() {
		// Groups with isCheck 1 go through JoinGroupWithDialogHelper, which receives the group as
		// a parcelable and reports back through the listener; all others are joined directly by
		// the join loader.
		if (group.getIsCheck() == 1) {// 需要审核
			Bundle args = new Bundle();
			args.putParcelable("group", group);
			JoinGroupWithDialogHelper helper = JoinGroupWithDialogHelper.newInstance(args);
			helper.setRequestListener(new JoinGroupWithDialogHelper.RequestListener() {
				@Override
				public void onRequestStart() {
				}

				@Override
				public void onCancel() {
				}

				@Override
				public void onJoinSuccess(Group group, String toastInfo) {
					// The group here is the listener parameter, not the field; its check flag is
					// cleared, and the server text is shown, or a fixed message when that text is
					// empty.
					group.setCheck(0);
					String toastMsg = toastInfo;
					if (StringUtils3.isEmpty(toastInfo)) {
						toastMsg = "您的申请已发送成功";
					}
					CxToast.makeText(activityOf(AddGroupByQRCodeFragment.this),toastMsg).show();
				}

				@Override
				public void onJoinFailed(String errorMsg) {
					String failMsg = errorMsg;
					if (StringUtils3.isEmpty(errorMsg)) {
						failMsg = "请求发送失败";
					}
					CxToast.makeText(activityOf(AddGroupByQRCodeFragment.this),failMsg).show();
				}

				@Override
				public void onJoinResult(TData<String> result) {

				}
			});
			helper.show(getFragmentManager(), "tag");
		} else {
			// Destroying first makes initLoader build a new loader with this URL instead of
			// delivering an earlier join result; the loading view stays up until
			// JoinGroupCallbacks hides it.
			getLoaderManager().destroyLoader(JOIN_LOADER_ID);
			loadingText.setText(R.string.joining_group);
			loadingView.setVisibility(View.VISIBLE);
			Bundle args = new Bundle();
			String bbsId = "";
			// bbsId stays an empty string when the group has no bbsid.
			if (group != null && !TextUtils.isEmpty(group.getBbsid())) {
				bbsId = group.getBbsid();
			}
			String url = ApiUrls.getJoinGroupUrl(AccountManager.getInstance().getAccount().getPuid(), group.getId(), bbsId);
			args.putString("url", url);
			getLoaderManager().initLoader(JOIN_LOADER_ID, args, new JoinGroupCallbacks());
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// activity and loaderManager are cached here because onCreateView, which the fragment
		// lifecycle runs after onAttach, already needs both for handleScanResult.
		this.activity = activity;
		loaderManager = getLoaderManager();
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v);
		if (v.equals(leftButton)) {
			activity.finish();
		} else if (v.equals(addButton)) {
			joinGroup();
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracingInFragment(getClass().getName());
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.group.ui.AddGroupByQRCodeFragment",
				container);
		arguments = getArguments();
		View rootView = inflater.inflate(R.layout.activity_add_group_byqrcode, container, false);
		// initView must run before handleScanResult, since validateQrCode writes to loadingText
		// and loadingView.
		initView(rootView);
		handleScanResult();
		NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.group.ui.AddGroupByQRCodeFragment");
		return rootView;
	}

	@Override
	public void onPause() {
		NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
		super.onPause();
	}

	@Override
	public void onResume() {
		NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.group.ui.AddGroupByQRCodeFragment");
		super.onResume();
		NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.group.ui.AddGroupByQRCodeFragment");
	}

	@Override
	public void onStart() {
		NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),
				"com.elnoren.mobile.group.ui.AddGroupByQRCodeFragment", this);
		super.onStart();
		NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.group.ui.AddGroupByQRCodeFragment");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Loads the group for a scanned code through DepDataLoader and hands the result back to the
	 * fragment through the static accessors.
	 */
	public class GroupInfoCallbacks implements LoaderManager.LoaderCallbacks<TData<Group>> {

		@Override
		public Loader<TData<Group>> onCreateLoader(int id, Bundle args) {
			// Returns null for any other id; this callback object is only passed with
			// GROUP_LOADER_ID.
			if (id == GROUP_LOADER_ID) {
				return new DepDataLoader<Group>(activityOf(AddGroupByQRCodeFragment.this), args, Group.class);
			} else {
				return null;
			}
		}

		@Override
		public void onLoadFinished(Loader<TData<Group>> loader, TData<Group> result) {
			// The loader is destroyed as soon as it delivers, so it is not kept or redelivered
			// later.
			loaderManagerOf(AddGroupByQRCodeFragment.this).destroyLoader(GROUP_LOADER_ID);
			// A result of 1 stores the group and binds it. Any other value shows the server's
			// error, or a fixed message if that is empty, and finishes the activity. The loading
			// view is hidden either way.
			if (result.getResult() == 1) {
				setGroupOf(AddGroupByQRCodeFragment.this, result.getData());
				refreshGroupInfo(AddGroupByQRCodeFragment.this);
			} else {
				String errorMsg = result.getErrorMsg();
				if (StringUtils3.isEmpty(errorMsg)) {
					errorMsg = "抱歉，验证失败了";
				}
				CxToast.makeText(activityOf(AddGroupByQRCodeFragment.this),errorMsg).show();
				activityOf(AddGroupByQRCodeFragment.this).finish();
			}
			loadingViewOf(AddGroupByQRCodeFragment.this).setVisibility(View.GONE);
		}

		@Override
		public void onLoaderReset(Loader<TData<Group>> loader) {

		}
	}

	public class JoinGroupCallbacks implements LoaderManager.LoaderCallbacks<TData<String>> {

		@Override
		public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
			if (id == JOIN_LOADER_ID) {
				return new DepDataLoader<String>(activityOf(AddGroupByQRCodeFragment.this), args, String.class);
			}
			return null;
		}

		@Override
		public void onLoadFinished(Loader<TData<String>> loader, TData<String> result) {
			// On success the local group is marked joined and its member count is raised by one,
			// for example from 12 to 13. The topic list is then opened with that group, the
			// activity finishes and the success message is toasted. Failure keeps the screen open
			// and shows the server's error.
			getLoaderManager().destroyLoader(JOIN_LOADER_ID);
			loadingViewOf(AddGroupByQRCodeFragment.this).setVisibility(View.GONE);
			if (result.getResult() == 1) {
				groupOf(AddGroupByQRCodeFragment.this).setStatus_join(1);
				groupOf(AddGroupByQRCodeFragment.this).setMem_count(groupOf(AddGroupByQRCodeFragment.this).getMem_count() + 1);
				GroupUtils.openTopicList(getActivity(), groupOf(AddGroupByQRCodeFragment.this));
				activityOf(AddGroupByQRCodeFragment.this).finish();
				CxToast.makeText(activityOf(AddGroupByQRCodeFragment.this),result.getMsg()).show();
			} else {
				CxToast.makeText(activityOf(AddGroupByQRCodeFragment.this),result.getErrorMsg()).show();
			}
			loadingViewOf(AddGroupByQRCodeFragment.this).setVisibility(View.GONE);
		}

		@Override
		public void onLoaderReset(Loader<TData<String>> loader) {

		}

	}

	/**
	 * These static accessors give the inner loader callbacks access to the fragment's fields and
	 * to bindGroup.
	 */
	public static Activity activityOf(AddGroupByQRCodeFragment fragment) {
		return fragment.activity;
	}

	public static LoaderManager loaderManagerOf(AddGroupByQRCodeFragment fragment) {
		return fragment.loaderManager;
	}

	public static Group groupOf(AddGroupByQRCodeFragment fragment) {
		return fragment.group;
	}

	public static Group setGroupOf(AddGroupByQRCodeFragment fragment, Group group) {
		fragment.group = group;
		return group;
	}

	public static void refreshGroupInfo(AddGroupByQRCodeFragment fragment) {
		fragment.bindGroup();
	}

	public static View loadingViewOf(AddGroupByQRCodeFragment fragment) {
		return fragment.loadingView;
	}
}
