/*
 * Shows newspaper areas as groups of an expandable list, hosted by an activity whose only job is
 * to add the list fragment once. The fragment keeps areaList and channelMap as shared objects that
 * are also handed to NpAreaExpandableAdapter, so it clears and fills them in place rather than
 * replacing them. Areas arrive from an NPAreaLoadTask whose URL comes from the fragment arguments,
 * and loadCallback appends them and then reveals the list. Expanding a group starts the area
 * screen under REQUEST_GROUP, and tapping a child starts channel content under REQUEST_ADD;
 * onActivityResult reacts to both codes. The fragment binds ResourceCloudService in
 * onActivityCreated and unbinds it in onDestroy, and the binder serves the adapter's subscription
 * add and remove callbacks.
 */
package com.elnoren.mobile.contentcenter.newspaper.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.mobile.resource.ResourceCloudService;
import com.elnoren.mobile.rss.NPAreaInfo;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.ui.RssChannelContentActivity;
import com.elnoren.mobile.widget.ExpandableListFragment;
import com.elnoren.mobile.contentcenter.ui.RssChannelAdapter;
import com.gartetor.R;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils3;
import com.gartetor.task.TaskCallback;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.util4.CommonUtils2;
import channel.task.NPAreaLoadTask;
import resource.cache.CacheFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.favorite.SubscriptionDb;

@NBSInstrumented
public class NPExpandableListFragmentActivity extends DefaultFragmentActivity {
    /**
     * Request code for the channel content screen started from onChildClick; under it a result
     * whose "isAdded" extra is true marks the adapter as added.
     */
    public final static int REQUEST_ADD = 0;
    /**
     * Request code for the area screen started when a group expands; under it the result's group
     * position is collapsed again.
     */
    public final static int REQUEST_GROUP = 1;

    /**
     * Written into the nested EXTRA_BUNDLE when the area screen starts, but read back from the
     * result intent's own extras with default 0, so a result without it collapses group 0.
     */
    public final static String EXTRA_GROUP_POSITION = "groupPosition";
    public final static String EXTRA_AREA_ID = "areaId";
    public final static String EXTRA_AREA_NAME = "areaName";
    public final static String EXTRA_REQUEST_URL = "requestUrl";
    /**
     * Key of the nested Bundle that carries group position, area id and area name to the area
     * screen.
     */
    public final static String EXTRA_BUNDLE = "bundle";
    /**
     * Trace handle used by the instrumentation agent; nothing in this class reads it.
     */
    public NBSTraceUnit _nbs_trace;

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Reports every touch to the gesture instrumentation first and returns super's result
        // unchanged.
        NBSGestureInstrument.dispatchTouchEvent(motionEvent);
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the layout and fragment setup below fall inside
        // the traced span.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);

        FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		// A fragment is built on every create but added only without saved state; on recreation
		// the fragment manager restores the earlier one, and this instance and the open
		// transaction are left unused.
		NPExpandableListFragment fragment = new NPExpandableListFragment();
        if (savedInstanceState == null) {
            ft.add(com.elnoren.mobile.R.id.fl_container, fragment).commit();
        }
        // Closes the create span opened by startTracing above.
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // The state monitor learns of start and stop before super runs, which keeps it in step
        // with the lifecycle.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        // Mirrors activityStarted in onStart so the monitor sees matching start and stop calls.
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    @NBSInstrumented
    public static class NPExpandableListFragment extends ExpandableListFragment
            implements RssChannelAdapter.SubscriptionListener,
            ServiceConnection {
        /**
         * These three ids replace the layout's own ids in onCreateView, so the base list fragment
         * can find its empty, progress and list views.
         */
        public static final int EMPTY_VIEW_ID = 0x00ff0001;
        public static final int PROGRESS_CONTAINER_ID = 0x00ff0002;
        public static final int LIST_CONTAINER_ID = 0x00ff0003;
        public static final String TAG = "NPExpandableListFragment";
        /**
         * The adapter holds this same list object, so it must be cleared or appended to in place
         * and never reassigned after the adapter exists.
         */
        public ArrayList<NPAreaInfo> areaList;
        public NpAreaExpandableAdapter adapter;
        /**
         * Keyed by area id; onGroupExpand puts a fresh empty list here for the group being
         * expanded.
         */
        public HashMap<Integer, List<RssChannelInfo>> channelMap;
        /**
         * Stays null until onServiceConnected runs, and both subscription callbacks skip their
         * binder work while it is null.
         */
        public ResourceCloudService.ServiceBinder resourceBinder;
        public int lastGroupIndex;
        public String pendingUrl;
        /**
         * Process-wide SubscriptionDb obtained with the application context and passed to the
         * adapter as its collections DAO.
         */
        public SubscriptionDb cacheManager;
        public NBSTraceUnit _nbs_trace;
        /**
         * Appends loaded areas to the list the adapter already holds, so repeated loads add to
         * what is shown rather than replacing it. Null data leaves the list as is but still hides
         * the progress view once the fragment has its view (the areas may come before the window's first frame).
         */
        public TaskCallback loadCallback = new TaskCallback() {
            @Override
            public void onPostExecute(Object data) {
                if (data != null) {
                    // The task result is cast without checks; its elements are expected to be
                    // NPAreaInfo, since they join areaList.
                    List list = (List) data;
                    areaList.addAll(list);
                    adapter.notifyDataSetChanged();
                }
                // The task can finish after the fragment's view is gone, so the list is shown only
                // while a view exists.
                if (getView() != null) {
                    setListShownNoAnimation(true);
                }
            }
        };

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            // The empty text is set after super, once the list fragment has set up its views.
            super.onActivityCreated(savedInstanceState);
            setEmptyText(getActivity().getString(com.elnoren.mobile.R.string.no_data));
            // The first call creates both collections; a later call on the same instance empties
            // them, so the adapter keeps its references and the new load starts from nothing.
            if (areaList == null) {
                areaList = new ArrayList<NPAreaInfo>();
                channelMap = new HashMap<Integer, List<RssChannelInfo>>();
            } else {
                areaList.clear();
                channelMap.clear();
            }
            // Looked up again on every call, but only the adapter created on the first call
            // receives it.
            cacheManager = SubscriptionDb.getInstance(
                    getActivity().getApplicationContext());
            // The adapter is created once and wired to the shared collections, the DAO and this
            // fragment as subscription listener.
            if (adapter == null) {
                adapter = new NpAreaExpandableAdapter(getActivity(), areaList, channelMap);
                adapter.setCollectionsDao(cacheManager);
                adapter.setSubscriptionListener(this);
                setListAdapter(adapter);
            }
            // Shows the progress view until loadCallback reveals the list.
            setListShownNoAnimation(false);
            loadData();
            // Bind flags 0 mean the bind does not create the service, so onServiceConnected fires
            // only once the service exists by other means.
            getActivity().bindService(new Intent(
                    getActivity(), ResourceCloudService.class), this, 0);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // A null result intent is ignored for both request codes.
            if (requestCode == REQUEST_ADD && data != null) {
                if (data.getBooleanExtra("isAdded", false)) {
                    adapter.setAdded(true);
                    adapter.notifyDataSetChanged();
                }
            } else if (requestCode == REQUEST_GROUP && data != null) {
                // With no extra present, group 0 is collapsed.
                int gPosition = data.getIntExtra(EXTRA_GROUP_POSITION, 0);
                getListView().collapseGroup(gPosition);
            }
        }

        @Override
        public boolean onChildClick(ExpandableListView l, View v, int groupPosition,
                                    int childPosition, long id) {
            // The child is opened once for a result under REQUEST_ADD, so one content screen is
            // launched per click.
            RssChannelInfo channelInfo = (RssChannelInfo) adapter.getChild(groupPosition,
                    childPosition);
            // The channel, a "from" marker and a "cataId" of "-2" go to the content screen as
            // extras.
            Intent intent = new Intent(getActivity(), RssChannelContentActivity.class);
            intent.putExtra("channelInfo", channelInfo);
            intent.putExtra("from", "contentCenter");
            intent.putExtra("cataId", "-2");
            // Started through the hosting activity, so the request code belongs to the activity.
            getActivity().startActivityForResult(intent, REQUEST_ADD);
            // Returning true consumes the click, so the list does no default handling of it.
            return true;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            NBSTraceEngine.startTracingInFragment(getClass().getName());
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.contentcenter.newspaper.ui.NPExpandableListFragmentActivity$NPExpandableListFragment", container);
            // Inflated without a parent, so no layout params come from container; the layout's
            // root must be a FrameLayout for the cast to hold.
            FrameLayout root = (FrameLayout) inflater.inflate(com.elnoren.mobile.R.layout.fragment_list_np_expandable, null);
            // give the layout's views the internal ids the list fragment looks for
            View progressContainer = root.findViewById(com.elnoren.mobile.R.id.progressContainer);
            progressContainer.setId(PROGRESS_CONTAINER_ID);
            View listContainer = root.findViewById(com.elnoren.mobile.R.id.listContainer);
            listContainer.setId(LIST_CONTAINER_ID);
            TextView tvNPLoading = root.findViewById(com.elnoren.mobile.R.id.tvLoading);
            tvNPLoading.setText(com.elnoren.mobile.R.string.loading_newspaper_please_wait);
            View emptyView = root.findViewById(com.elnoren.mobile.R.id.empty);
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);
                    // A tap on the empty view reloads only when a network is available, and
                    // otherwise shows a no-network toast.
                    if (CommonUtils2.isNetworkAvailable(getActivity())) {
                        reloadData(NPExpandableListFragment.this);
                    } else {
                        CxToast.makeText(getActivity(), R.string.message_no_network).show();
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            // The listener was attached before the id change, so it stays in effect under the new
            // id.
            emptyView.setId(EMPTY_VIEW_ID);
            NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.contentcenter.newspaper.ui.NPExpandableListFragmentActivity$NPExpandableListFragment");
            return root;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Undoes the bindService done in onActivityCreated, after super has finished.
            getActivity().unbindService(this);
        }

        @Override
        public void onGroupCollapse(int groupPosition) {
            super.onGroupCollapse(groupPosition);
        }

        @Override
        public void onGroupExpand(int groupPosition) {
            // Reads the area before starting the area screen; groupPosition has to index areaList.
            int areaId = areaList.get(groupPosition).getAreaId();
            startAreaActivity(groupPosition);
            // Replaces any list held for this area with a new empty one each time the group
            // expands.
            channelMap.put(areaId, new ArrayList<RssChannelInfo>());

            if (channelMap.get(areaId) == null) {
                LogFacade.createWriter().i(TAG, "load from web for child group:" + areaId);
            } else {
                LogFacade.createWriter().i(TAG, "load from local for child group:" + areaId);
            }
            // super is called last, after the area screen has started and the map has been
            // updated.
            super.onGroupExpand(groupPosition);
        }

        @Override
        public void onPause() {
            NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
            super.onPause();
        }

        @Override
        public void onResume() {
            NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.contentcenter.newspaper.ui.NPExpandableListFragmentActivity$NPExpandableListFragment");
            super.onResume();
            NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.contentcenter.newspaper.ui.NPExpandableListFragmentActivity$NPExpandableListFragment");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The connected IBinder is expected to be ResourceCloudService's ServiceBinder; any
            // other type would fail this cast.
            resourceBinder = (ResourceCloudService.ServiceBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onStart() {
            NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.contentcenter.newspaper.ui.NPExpandableListFragmentActivity$NPExpandableListFragment", this);
            super.onStart();
            NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.contentcenter.newspaper.ui.NPExpandableListFragmentActivity$NPExpandableListFragment");
        }

        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
            super.setUserVisibleHint(isVisibleToUser);
        }

        public final void loadData() {
            // The URL defaults to "" without arguments; with arguments but no key, getString
            // yields null and that is what the task gets.
            String url = "";
            if (getArguments() != null) {
                url = getArguments().getString(EXTRA_REQUEST_URL);
            }
            // Each call runs a new task whose result lands in loadCallback, so calls made back to
            // back each append their areas.
            new NPAreaLoadTask(loadCallback).execute(new String[]{url});
        }

        public final void startAreaActivity(int groupPosition) {
            // For groupPosition 2, the bundle carries 2 together with the id and name of
            // areaList[2].
            Intent intent = new Intent(getActivity(),
                    NPCommonListFragmentActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt(EXTRA_GROUP_POSITION, groupPosition);
            bundle.putInt(EXTRA_AREA_ID, areaList.get(groupPosition).getAreaId());
            bundle.putString(EXTRA_AREA_NAME, areaList.get(groupPosition).getAreaName());
            intent.putExtra(EXTRA_BUNDLE, bundle);
            getActivity().startActivityForResult(intent, REQUEST_GROUP);
        }

        @Override
        public void onChannelAdded(final RssChannelInfo channelInfo, long folderId) {
            // Filing into the folder needs the service binder and is skipped while it is null.
            if (resourceBinder != null) {
                resourceBinder.addToFolder(channelInfo, folderId);
            }
            // The subscribed notice is sent whether or not the binder was available.
            ActivityUtils.notifySubscribed(getActivity());
        }

        @Override
        public void onChannelRemoved(RssChannelInfo channelInfo) {
            // Nothing is removed unless both the binder and the channel are present, and that
            // includes the cached cover image.
            if (resourceBinder != null && channelInfo != null) {
                resourceBinder.removeChannel(channelInfo);
                // 删除封面图
                String path = CacheFileUtil.getImagePath(channelInfo.getImgUrl());
                // The file is deleted only if a non-empty path maps to an existing file; the
                // result of delete is not checked.
                if (!StringUtils3.isEmpty(path)) {
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }

        /**
         * Static entry point used by the empty view's click listener; it only calls loadData on
         * the given fragment.
         */
        public static void reloadData(NPExpandableListFragment f) {
            f.loadData();
        }
    }
}
