/*
 * Loads one red packet's status and shows the opening dialog for it. onAttach reads the
 * redPacketId argument and onActivityCreated starts loadRedPacket, which fetches JSON on a private
 * single-thread executor and gets the parsed reply back through a TaskCallback. A successful reply
 * goes to bindPacket, which records the status tag, fills the view holder and wires buttons that
 * either open the split web page or close the host. A null reply, a non-1 result and onError each
 * show a toast and finish the host; the static helpers at the end forward to the instance and are
 * what the anonymous callbacks call.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.chat.RedPacketForOpen;
import com.elnoren.mobile.chat.manager.RedPacketManager;
import com.elnoren.mobile.chat.widget.RedPacketViewHolder;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.R;
import com.gartetor.to.TMsg;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.json.JsonUtils;
import app.sso.HttpHelper;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;
import com.google.gson.reflect.TypeToken;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@NBSInstrumented
public class OpenRedPacketFragment extends BaseFragment {

	/**
	 * Owned by this fragment: the fetch runs here, and onDestroy calls shutdownNow, which attempts
	 * to interrupt a request still in flight.
	 */
	public ExecutorService executor = Executors.newSingleThreadExecutor();
	public String redPacketId;
	public Activity activity;
	public RedPacketViewHolder viewHolder;
	public NBSTraceUnit traceUnit;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Host kept for the click handlers and callbacks, which reach it through getHostActivity.
		this.activity = getActivity();
		// Read here so it is set before onActivityCreated passes it to loadRedPacket.
		redPacketId = getArguments().getString("redPacketId");
	}

	@Override
	public void onCreate(Bundle bundle) {
		NBSTraceEngine.startTracingInFragment(getClass().getName());
		super.onCreate(bundle);
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
				"com.elnoren.mobile.chat.ui.OpenRedPacketFragment", container);
		// The holder gives access to the child views used later by loading and binding.
		View view = inflater.inflate(com.elnoren.mobile.R.layout.fragment_open_red_packet, null);
		viewHolder = new RedPacketViewHolder(view);
		// A tap on the root view closes the screen; the no-op listener on mainLayout makes that
		// panel clickable, so taps inside it are consumed there instead of reaching the root and
		// closing.
		view.setOnClickListener(OpenRedPacketFragment.this::onCloseClick);
		viewHolder.mainLayout.setOnClickListener(OpenRedPacketFragment::onBlankClick);
		NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
				"com.elnoren.mobile.chat.ui.OpenRedPacketFragment");
		return view;
	}

	private void onCloseClick(View view) {
		NBSActionInstrumentation.onClickEventEnter(view);
		activity.finish();
		NBSActionInstrumentation.onClickEventExit();
	}

	/**
	 * Only the tracing hooks run; attached to mainLayout it just swallows taps.
	 */
	public static void onBlankClick(View view) {
		NBSActionInstrumentation.onClickEventEnter(view);
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		loadRedPacket(redPacketId);
	}

	/**
	 * Shows the loading layout, then fetches the status URL built from the id off the main thread.
	 * doInBackground turns any exception into null. onComplete drops the reply if the fragment was
	 * detached or the host destroyed, hides loading, then binds when result is 1 and otherwise
	 * toasts the server's error message and finishes.
	 */
	public final void loadRedPacket(String redPacketId) {
		viewHolder.loadingLayout.setVisibility(View.VISIBLE);

		final String url = ApiUrls.buildPacketStatusUrl(redPacketId);
		JobFactory.createRetryJob().submit(new BackgroundWork<TMsg<RedPacketForOpen>>() {
			@Override
			public TMsg<RedPacketForOpen> doInBackground() {
				try {
					return JsonUtils.fromJsonType(HttpHelper.getText(url),
							new TypeToken<TMsg<RedPacketForOpen>>() {}.getType());
				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}
		}, executor).enqueue(new TaskCallback<TMsg<RedPacketForOpen>>() {
			@Override
			public void onComplete(TMsg<RedPacketForOpen> redPacketTMsg) {
				// The reply can arrive after the user has left; without this check the code below
				// would touch views and finish a host that is already gone.
				if (!isAdded() || getHostActivity(OpenRedPacketFragment.this).isDestroyed()) return;

				getViewHolder(OpenRedPacketFragment.this).loadingLayout.setVisibility(View.GONE);

				if (redPacketTMsg == null) {
					CxToast.makeText(getHostActivity(OpenRedPacketFragment.this), "").show();
					getHostActivity(OpenRedPacketFragment.this).finish();
				} else {
					if (redPacketTMsg.getResult() == 1) {
						RedPacketForOpen packetForOpen = redPacketTMsg.getMsg();
						applyPacket(OpenRedPacketFragment.this, packetForOpen);
					} else {
						String errorMsg = redPacketTMsg.getErrorMsg();
						if (TextUtils.isEmpty(errorMsg)) {
							errorMsg = "";
						}
						CxToast.makeText(getHostActivity(OpenRedPacketFragment.this), errorMsg).show();
						getHostActivity(OpenRedPacketFragment.this).finish();
					}
				}
			}

			@Override
			public void onError(Throwable e) {
				CxToast.makeText(getHostActivity(OpenRedPacketFragment.this), "").show();
				getHostActivity(OpenRedPacketFragment.this).finish();
			}
		});
	}

	@Override
	public void onDestroy() {
		executor.shutdownNow();

		super.onDestroy();
	}

	/**
	 * The status tag is saved under redPacketId before anything else, so even status -1, which
	 * jumps straight to the web page with isOpen false and leaves, is recorded.
	 */
	public final void bindPacket(final RedPacketForOpen packet) {
		RedPacketManager.getInstance(getContext()).setRedPacketStatus(redPacketId, packet.getStatustag());

		if (packet.getStatus() == -1) {
			openWebPage(packet.getId(), false);
			return;
		}

		viewHolder.mainLayout.setVisibility(View.VISIBLE);
		viewHolder.closeButton.setVisibility(View.VISIBLE);
		bindSender(packet);

		viewHolder.userNameView.setText(String.format(getString(com.elnoren.mobile.R.string.message_someone_red_packet), packet.getName()));

		// Status 1 keeps the title and wires the open button to the web page with isOpen true; any
		// other status, e.g. 0 or 2, hides the open button, description and title and shows the
		// packet content as a tip instead.
		if (packet.getStatus() == 1) {
			viewHolder.packetTitleView.setText(packet.getTitle());
			viewHolder.openButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					NBSActionInstrumentation.onClickEventEnter(view);
					// Taps that CommonUtils.isFastClick(300L) flags are dropped, but the exit hook
					// still runs so enter and exit stay paired.
					if (CommonUtils.isFastClick(300L)) {
						NBSActionInstrumentation.onClickEventExit();
						return;
					}

					openPacket(OpenRedPacketFragment.this, packet.getId(), true);
					NBSActionInstrumentation.onClickEventExit();
				}
			});
		} else {
			viewHolder.openButton.setVisibility(View.GONE);
			viewHolder.sendDescView.setVisibility(View.GONE);
			viewHolder.packetTitleView.setVisibility(View.GONE);
			viewHolder.packetTipView.setVisibility(View.VISIBLE);
			viewHolder.packetTipView.setText(packet.getContent());
		}

		// Packet type 3 hides the more-info link while keeping its layout space, since INVISIBLE
		// still takes room; other types make it open the same web page with isOpen false, and type
		// 1 also sets its own description text.
		if (packet.getPacketType() == 3) {
			viewHolder.moreInfoView.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.moreInfoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					NBSActionInstrumentation.onClickEventEnter(view);
					if (CommonUtils.isFastClick(300L)) {
						NBSActionInstrumentation.onClickEventExit();
						return;
					}

					openPacket(OpenRedPacketFragment.this, packet.getId(), false);
					NBSActionInstrumentation.onClickEventExit();
				}
			});

			if (packet.getPacketType() == 1) {
				viewHolder.sendDescView.setText("发了一个拼手气红包");
			}
		}

		viewHolder.closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NBSActionInstrumentation.onClickEventEnter(view);
				getHostActivity(OpenRedPacketFragment.this).finish();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
	}

	/**
	 * Loads the avatar with a default head-portrait drawable and opens the sender's profile by uid
	 * when the avatar is tapped.
	 */
	public final void bindSender(final RedPacketForOpen packet) {
		ImageLoader2.loadImage(activity, packet.getPicture(), viewHolder.avatarView, R.drawable.icon_user_head_portrait);
		viewHolder.avatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NBSActionInstrumentation.onClickEventEnter(view);
				Intent intent = ProfileIntents.createIntentWithUid(getContext(), null, packet.getUid());
				startActivity(intent);
				NBSActionInstrumentation.onClickEventExit();
			}
		});
	}

	/**
	 * Builds viewer params with the split URL, passing isOpen as 1 or 0, starts the web viewer
	 * with them under the webViewerParams key, then finishes the host so back does not return to
	 * this dialog.
	 */
	public final void openWebPage(String id, boolean isOpen) {
		WebViewerParams params = new WebViewerParams();
		params.setUrl(ApiUrls.buildRedPacketSplitUrl(id, isOpen ? 1 : 0));

		params.setUseClientTool(3);
		params.setCanPull(true);

		Intent intent = new Intent(activity, WebAppViewerActivity.class);
		intent.putExtra("webViewerParams", params);
		activity.startActivity(intent);
		activity.finish();
	}

	@Override
	public void onPause() {
		NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
		super.onPause();
	}

	@Override
	public void onResume() {
		NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
				"com.elnoren.mobile.chat.ui.OpenRedPacketFragment");
		super.onResume();
		NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
				"com.elnoren.mobile.chat.ui.OpenRedPacketFragment");
	}

	@Override
	public void onStart() {
		NBSFragmentSession.getInstance()
				.fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.chat.ui.OpenRedPacketFragment", this);
		super.onStart();
		NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.chat.ui.OpenRedPacketFragment");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * These four static methods only forward to the given fragment's field or method.
	 */
	public static Activity getHostActivity(OpenRedPacketFragment fragment) {
		return fragment.activity;
	}

	public static RedPacketViewHolder getViewHolder(OpenRedPacketFragment fragment) {
		return fragment.viewHolder;
	}

	public static void applyPacket(OpenRedPacketFragment fragment, RedPacketForOpen packet) {
		fragment.bindPacket(packet);
	}

	public static void openPacket(OpenRedPacketFragment fragment, String id, boolean isOpen) {
		fragment.openWebPage(id, isOpen);
	}
}
