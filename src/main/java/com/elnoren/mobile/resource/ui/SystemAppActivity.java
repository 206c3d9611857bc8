/*
 * Shows the current user's built-in app entries (bookmarks, my courses, cloud drive, download
 * center) in a swipeable list, opens the screen behind a tapped entry, and lets the user hide an
 * entry through SystemAppEditActivity. Entries are read from ResourceSystemAppDao through a loader
 * whose DataLoader calls back into onLoadingInBackground, and the four default entries are created
 * and stored the first time the user has none. deliverResult copies the loaded list into the
 * resources list the adapter shows. After an edit returns, the change is written on a worker
 * thread, and a local broadcast then makes EditResultReceiver restart the loader so the list is
 * re-read from the store.
 */
package com.elnoren.mobile.resource.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elnoren.bookshelf.BookshelfActivity;
import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.bookmark.BookmarkListFragment;
import com.elnoren.mobile.dalnetia.bean.CloudParams;
import com.elnoren.mobile.resource.ResCourseFragment;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.resource.db.ResourceSystemAppDao;
import app.launch.FragmentIntents;

/**
 * 系统应用
 */
@NBSInstrumented
public class SystemAppActivity extends DefaultFragmentActivity
        implements View.OnClickListener,
        ResourceOptionsAdapter.OnOptionsClickListener,
        AdapterView.OnItemClickListener, DataLoader.OnLoadingListener {

    /**
     * Id of the single loader slot, which restartLoader destroys and re-creates under this id.
     */
    public static final int RESOURCE_LOADER_ID = 60960;

    /**
     * Matched in onActivityResult to recognise results coming back from the editor.
     */
    public static final int EDIT_REQUEST_CODE = 0xFF21;

    /**
     * Local broadcast action sent after an edited entry is written. The receiver registered in
     * onCreate reloads when it arrives; the value is used only as an action string.
     */
    public static final String SYSTEM_APP_EDIT_ACTION = "com.elnoren.mobile.resource.ui.SystemAppEditActivity";

    /**
     * Keys given to the four default entries through setKey as decimal strings. onActivityResult
     * matches entries by this key when it removes a hidden one.
     */
    public static final int BOOKMARK_KEY = 65535; //书签
    public static final int COURSE_KEY = 65534; //我的课程
    public static final int CLOUD_KEY = 65533; //webPan
    public static final int DOWNLOAD_KEY = 65532; //下载中心

    public TextView titleView;
    public Button backButton;

    public SwipeListView listView;
    /**
     * Built over the resources list, so notifyDataSetChanged must follow every change to that
     * list.
     */
    public ResourceOptionsAdapter adapter;

    public ResourceSystemAppDao resourceStore;

    /**
     * Cleared and refilled in place rather than replaced, because the adapter was built with this
     * instance.
     */
    public List<Resource> resources = new ArrayList<>();
    public EditResultReceiver editResultReceiver;
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_app);

        // The store must be set before the loader starts, because the loading callback reads it.
        resourceStore = ResourceSystemAppDao.getInstance(this);
        restartLoader();

        initView();
        registerEditReceiver();
NBSAppInstrumentation.activityCreateEndIns();
}

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Destroying first makes initLoader build a new DataLoader instead of reusing an existing one
     * and its old result, so every call triggers a fresh read from the store.
     */
    public final void restartLoader() {
        getSupportLoaderManager().destroyLoader(RESOURCE_LOADER_ID);
        getSupportLoaderManager().initLoader(RESOURCE_LOADER_ID, null, new ResourceLoaderCallbacks());
    }

    /**
     * Creates a DataLoader with this activity as its loading listener, and passes the finished
     * result to deliverResult.
     */
    public class ResourceLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(SystemAppActivity.this, args);
            loader.setOnLoadingListener(SystemAppActivity.this);
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            // The loader is used once. Destroying it here leaves no cached result to be delivered
            // again, and the next restartLoader starts from scratch.
            getSupportLoaderManager().destroyLoader(loader.getId());

            deliverResult(data);
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    /**
     * Reads the current user's entries from the store. If there are none, the four defaults are
     * inserted and read back. Otherwise entries whose cfid is not 0 are dropped, so an entry the
     * editor set to -1 stays hidden. Status 1 tells deliverResult the data is usable.
     */
    @Override
    public void onLoadingInBackground(DataLoader loader, Result result) {
        List<Resource> list = resourceStore.queryByUser(AccountManager.getInstance().getAccount().getUid());
        if (list.isEmpty()) {
            List<Resource> appList = createAppResources();
            resourceStore.insertAll(appList);
            // Queried again instead of returning appList, so the list holds what the store now
            // contains.
            list = resourceStore.queryByUser(AccountManager.getInstance().getAccount().getUid());
        } else {
            // Removal goes through the iterator so the list can be changed while it is being
            // walked.
            Iterator<Resource> iterator = list.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getCfid() != 0) {
                    iterator.remove();
                }
            }
        }
        result.setData(list);
        result.setStatus(1);
    }

    /**
     * Only status 1 replaces the list; any other status leaves the current entries on screen.
     */
    public final void deliverResult(Result result) {
        if (result.getStatus() == 1) {
            List<Resource> list = (List<Resource>) result.getData();
            resources.clear();
            resources.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * cfid 0 puts the entry in the visible list and the owner is the current uid. The content is a
     * JSON object whose appid onItemClick later compares with site_id_res_book_mark to pick the
     * screen to open.
     */
    public final Resource createBookmarkResource() {
        Resource resource = new Resource();
        try {
            resource.setCfid(0L);
            resource.setOwner(AccountManager.getInstance().getAccount().getUid());
            resource.setCataid("100000009");
            resource.setCataName(getString(R.string.app));
            resource.setKey(String.valueOf(BOOKMARK_KEY));
            JSONObject content = new JSONObject();
            content.put("appid", getString(R.string.site_id_res_book_mark));
            content.put("cataid", "100000009");
            content.put("appname", getString(R.string.bookCollections_Bookmarks));
            content.put("isWebapp", 0);
            resource.setContent(content.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resource;
    }

    /**
     * Built the same way as createBookmarkResource, with CLOUD_KEY and the cloud appid and name.
     */
    public final Resource createDalneTiaResource() {
        Resource resource = new Resource();
        try {
            resource.setCfid(0L);
            resource.setOwner(AccountManager.getInstance().getAccount().getUid());
            resource.setCataid("100000009");
            resource.setCataName(getString(R.string.app));
            resource.setKey(String.valueOf(CLOUD_KEY));
            JSONObject content = new JSONObject();
            content.put("appid", getString(R.string.site_id_res_cloud));
            content.put("cataid", "100000009");
            content.put("appname", getString(R.string.bookCollections_PCSyncCloudDrive));
            content.put("isWebapp", 0);
            resource.setContent(content.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resource;
    }

    /**
     * Built the same way as createBookmarkResource, with COURSE_KEY and the course appid and name.
     */
    public final Resource createCourseResource() {
        Resource resource = new Resource();
        try {
            resource.setCfid(0L);
            resource.setOwner(AccountManager.getInstance().getAccount().getUid());
            resource.setCataid("100000009");
            resource.setCataName(getString(R.string.app));
            resource.setKey(String.valueOf(COURSE_KEY));
            JSONObject content = new JSONObject();
            content.put("appid", getString(R.string.site_id_res_course));
            content.put("cataid", "100000009");
            content.put("appname", getString(R.string.bookCollections_myCourse));
            content.put("isWebapp", 0);
            resource.setContent(content.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resource;
    }

    /**
     * Built the same way as createBookmarkResource, with DOWNLOAD_KEY and the download appid and
     * title.
     */
    public final Resource createDownloadResource() {
        Resource resource = new Resource();
        try {
            resource.setCfid(0L);
            resource.setOwner(AccountManager.getInstance().getAccount().getUid());
            resource.setCataid("100000009");
            resource.setCataName(getString(R.string.app));
            resource.setKey(String.valueOf(DOWNLOAD_KEY));
            JSONObject content = new JSONObject();
            content.put("appid", getString(R.string.site_id_res_down));
            content.put("cataid", "100000009");
            content.put("appname", getString(R.string.downloadcenter_title));
            content.put("isWebapp", 0);
            resource.setContent(content.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resource;
    }

    /**
     * Inserted in this order on first use: bookmark, course, cloud, download.
     */
    public final List<Resource> createAppResources() {
        List<Resource> list = new ArrayList<>();
        list.add(createBookmarkResource());
        list.add(createCourseResource());
        list.add(createDalneTiaResource());
        list.add(createDownloadResource());
        return list;
    }

    /**
     * The entry travels as a Parcelable extra. The editor sends its changed copy back under the
     * same key, inside a "data" bundle.
     */
    public final void openEditor(Resource resource) {
        Intent intent = new Intent(this, SystemAppEditActivity.class);
        intent.putExtra("resource", resource);
        startActivityForResult(intent, EDIT_REQUEST_CODE);
    }

    public final void openBookmarkList() {
        startFragment(new Intent(this, BookmarkListFragment.class));
    }

    public final void openDalneTia() {
        //启动云盘
        CloudParams cloudParams = new CloudParams();
        cloudParams.setFolderEnable(1);
        cloudParams.setTitleClickAble(0);
        cloudParams.setCloudType(0);
        // The cloud service is looked up through ARouter by its interface and started with the
        // parameters set above.
        ARouter.getInstance().navigation(IDalneTiaService.class).startDalneTia(this, cloudParams);
    }

    public final void openCourseList() {
        Intent intent = new Intent(this, ResCourseFragment.class);
        Bundle bundle = new Bundle();
        bundle.putInt("toolBar", 1);
        bundle.putInt("mode", 26928);
        intent.putExtras(bundle);
        // ResCourseFragment is started through FragmentIntents, with the toolBar and mode values
        // passed as extras.
        FragmentIntents.startFragmentActivity(this, intent);
    }

    public final void openDownloadCenter() {
        BookshelfActivity.startFromActivity(this, null);
    }

    public final void initView() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(getResources().getString(R.string.system_app));

        backButton = (Button) findViewById(R.id.btnLeft);
        backButton.setOnClickListener(this);

        listView = (SwipeListView) findViewById(R.id.listView);
        // Pull-to-refresh is off, so the list reloads only through restartLoader. Swiping is
        // limited to MODE_RIGHT.
        listView.setRefreshEnabled(false);
        listView.setSwipeMode(SwipeListView.MODE_RIGHT);
        listView.setOnItemClickListener(this);

        adapter = new ResourceOptionsAdapter(this, resources);
        adapter.setOptionsListener(this);
        listView.setAdapter(adapter);
    }

    public final void registerEditReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SYSTEM_APP_EDIT_ACTION);

        editResultReceiver = new EditResultReceiver();
        // Registered with LocalBroadcastManager, so only broadcasts sent inside the app reach it.
        // onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(editResultReceiver, intentFilter);
    }

    public class EditResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter already limits what arrives.
            if (StringUtils3.isEqual(SYSTEM_APP_EDIT_ACTION, intent.getAction())) {
                restartLoader();
            }
        }
    }

    @Override
    public void onMoveClick(Resource resource) {
        // The swiped-open row is closed before the editor is launched.
        listView.closeItem();
        openEditor(resource);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // In the shown code, only the editor's saveSelectionAndFinish returns RESULT_OK with data.
        // Leaving the editor with back sets no result and is ignored here.
        if (requestCode == EDIT_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            Bundle bundle = data.getBundleExtra("data");
            Resource resource = bundle.getParcelable("resource");
            // The store write runs off the main thread. The broadcast is sent only after the
            // write, so the reload it triggers reads the updated entry.
            new Thread(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);

                    resourceStore.updateResource(resource);

                    Intent intent = new Intent();
                    intent.setAction(SYSTEM_APP_EDIT_ACTION);
                    LocalBroadcastManager.getInstance(SystemAppActivity.this).sendBroadcast(intent);
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }).start();
            //resource 被隐藏了
            if (resource.getCfid() == -1) {
                // A cfid of -1 means the editor hid the entry. It is removed from the screen at
                // once, matched by key, without waiting for the reload.
                Iterator<Resource> iterator = resources.iterator();
                while (iterator.hasNext()) {
                    Resource next = iterator.next();
                    if (StringUtils3.isEqual(resource.getKey(), next.getKey())) {
                        iterator.remove();
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // The back button is the only view wired to this listener.
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // The entry's content is parsed according to its category, and only AppInfo results are
        // handled. The appid picks the screen: for example, an appid equal to site_id_res_course
        // calls openCourseList. An appid that matches none of the four does nothing.
        Object object = ResourceClassBridge.parseContentByCataid(resources.get(position));
        if (object instanceof AppInfo) {
            AppInfo appInfo = (AppInfo) object;
            if (StringUtils3.isEqual(appInfo.getAppId(), getString(R.string.site_id_res_book_mark))) {
                openBookmarkList();
            } else if (StringUtils3.isEqual(appInfo.getAppId(), getString(R.string.site_id_res_course))) {
                openCourseList();
            } else if (StringUtils3.isEqual(appInfo.getAppId(), getString(R.string.site_id_res_cloud))) {
                openDalneTia();
            } else if (StringUtils3.isEqual(appInfo.getAppId(), getString(R.string.site_id_res_down))) {
                openDownloadCenter();
            }
        }
        NBSActionInstrumentation.onItemClickExit();}

    /**
     * These lifecycle overrides only add tracing calls around the superclass methods.
     */
    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
NBSAppInstrumentation.activityStartEndIns();
}

    @Override
    public void onResume() {
NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
super.onResume();
NBSAppInstrumentation.activityResumeEndIns();
}

    @Override
    public void onRestart() {
NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
super.onRestart();
NBSAppInstrumentation.activityRestartEndIns();
}

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Guarded because the receiver is set only in onCreate by registerEditReceiver.
        if (editResultReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(editResultReceiver);
        }
        super.onDestroy();
    }
}
