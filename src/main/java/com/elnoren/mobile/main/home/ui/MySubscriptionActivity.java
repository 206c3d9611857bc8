/*
 * Base screen for a grid of subscribed resources that the user can open, reorder by dragging, and
 * delete in edit mode. onCreate sets the shared shelf layout, lets the subclass bind its grid and
 * adapter through injectViews and createAdapter, binds the cloud sync service, then calls
 * loadData; the load callbacks clear and refill the shared items list that the adapter shows.
 * isSubjectMode decides whether deletions and new orders go to rssDao or subjectDao. A reload also
 * follows whenever the stored subscription version changes by the next resume, or when a cloud
 * sync finishes.
 */
package com.elnoren.mobile.main.home.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.android.log.LogFacade;
import com.elnoren.bookshelf.GridView;
import com.elnoren.core.widget.GLViewSwitcher;
import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.resource.ResourceCloudService;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.RssCollectionsInfo;
import com.elnoren.study.account.AccountManager;
import com.gartetor.task.TaskListener;
import com.gartetor.ui.RightFlingFinishActivity;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.favorite.RssPrefs;
import app.favorite.SubscriptionDb;
import app.launch.AppLoadTask;
import app.launch.AppRefreshTask;
import app.note.cache.AppInfoCache;
import app.rss.RssChannelConverter;
import app.rss.RssCollectionsLoadTask;
import resource.cache.CacheFileUtil;

@NBSInstrumented
public abstract class MySubscriptionActivity extends RightFlingFinishActivity
        implements View.OnClickListener,
        HomeResourceAdapter.OnItemClickListener, ServiceConnection,
        HomeResourceAdapter.OnSelectedNumListener {
    public static final String TAG = "MySubscriptionActivity";

    /**
     * Subscription version seen at the last load; onResume reloads whenever the stored version
     * differs from it.
     */
    public long lastSyncTime = 0;

    /**
     * Grid layout inflated by the subclass in injectViews and shown through viewSwitcher in
     * onCreate.
     */
    public View inflatedView;

    public Button addButton, deleteButton, doneButton, backButton;
    public TextView titleView;

    /**
     * Shared list behind the adapter: LoadCallback clears and fills it, deleteSelected removes
     * from it, and persistOrder reads its order after a drop.
     */
    public List<IResourceInfo> items;
    public HomeResourceAdapter adapter;

    public com.elnoren.bookshelf.GridView gridView;
    public GLViewSwitcher viewSwitcher;

    /**
     * rssDao is assigned in onCreate in every mode, but subjectDao only when isSubjectMode is
     * true, so subject paths must not run in other modes.
     */
    public SubscriptionDb rssDao;
    public AppInfoCache subjectDao;

    public RssCollectionsLoadTask loadTask;
    public AppLoadTask subjectTask;

    public RelativeLayout emptyLayout;
    public TextView emptyTipView;
    public int lastPosition = 0;
    /**
     * When true, persistOrder writes the ids from last to first.
     */
    public boolean reverseOrder;
    /**
     * Stays true until the first load finishes, so onEmptyList runs at most once per creation.
     */
    public boolean firstLoad;

    public ResourceCloudService.ServiceBinder cloudBinder;
    public ResourceCloudService.CloudSyncListener cloudListener;

    public abstract void onAddClicked();

    public abstract void onItemOpen(IResourceInfo item);

    public abstract void createAdapter();

    public abstract boolean isSubjectMode();

    /**
     * Hook called after each load finishes, just before the empty tip is refreshed.
     */
    public void onDataLoaded() {
        // do nothing
    }

    /**
     * For each selected item, removes it from items, deletes its stored record for the current
     * account, tells the cloud service when bound, and deletes its cached logo. An item that is
     * neither RssChannelInfo nor AppInfo keeps an empty aid and logo URL.
     */
    public void deleteSelected() {
        Set<IResourceInfo> selected = adapter.getSelectedItems();
        for (IResourceInfo info : selected) {
            items.remove(info);

            String aid = "";
            String logoUrl = "";
            if (info instanceof RssChannelInfo) {
                RssChannelInfo channelInfo = (RssChannelInfo) info;
                aid = channelInfo.getUuid();
                logoUrl = channelInfo.getImgUrl();
            } else if (info instanceof AppInfo) {
                AppInfo appInfo = (AppInfo) info;
                aid = appInfo.getAid();
                logoUrl = appInfo.getLogoUrl();
            }

            if (isSubjectMode()) {
                // The two stores take the account ids in a different order: subjectDao takes uid
                // then fid, while rssDao takes fid then uid.
                subjectDao.deleteByKey(aid, AccountManager.getInstance().getAccount().getUid(), AccountManager.getInstance().getAccount().getFid());
            } else {
                rssDao.removeSubscription(aid, AccountManager.getInstance().getAccount().getFid(),
                        AccountManager.getInstance().getAccount().getUid());
            }

            if (cloudBinder != null) {
                cloudBinder.removeChannel(info);
            }

            // An empty path means there is no cached logo to delete.
            String path = CacheFileUtil.getImagePath(logoUrl);
            if (!StringUtils3.isEmpty(path)) {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        // The selection is cleared only after the loop, so the loop runs over the full set.
        selected.clear();
        adapter.notifyDataSetChanged();
        updateEmptyTip();
    }

    public String getCataId() {
        return "";
    }

    public String getEmptyTip() {
        return getResources().getString(R.string.tip_app_no_data);
    }

    /**
     * The default of -1 is not positive, so onServiceConnected registers no cloud listener.
     */
    public int getResourceType() {
        return -1;
    }

    public String getUid3() {
        return AccountManager.getInstance().getAccount().getUid();
    }

    public String getFid3() {
        return AccountManager.getInstance().getAccount().getFid();
    }

    public void onChannelSettings(RssChannelInfo channelInfo) {
        // do nothing
    }

    /**
     * Binds the header controls of the shared layout; subclasses call this first and then bind
     * their own grid. deleteButton must be bound before updateDeleteCount runs.
     */
    public void injectViews() {
        final ImageView doneView = (ImageView) findViewById(R.id.btnDone);
        doneView.setVisibility(View.GONE);

        addButton = (Button) findViewById(R.id.btnSubmit);
        addButton.setText("");
        addButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(com.gartetor.R.drawable.icon_group_add),
                null, null, null);
        addButton.setBackgroundResource(0);
        addButton.setPadding(0, 0, 0, 0);

        deleteButton = (Button) findViewById(R.id.btnRight2);
        updateDeleteCount(0);

        doneButton = (Button) findViewById(R.id.btnCancel);
        doneButton.setText("完成");

        backButton = (Button) findViewById(R.id.btnBack);

        titleView = (TextView) findViewById(R.id.tvTitle);

        emptyLayout = (RelativeLayout) findViewById(R.id.rl_no_list_tip);
        emptyTipView = (TextView) findViewById(R.id.tv_no_data_tip);
        emptyTipView.setText(getEmptyTip());

        addButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    public final void updateEmptyTip() {
        if (items.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs a refresh for this category and reloads only when it reports a change and the screen is
     * not finishing; onCreate calls it in subject mode before the usual loadData.
     */
    public final void confirmThenLoad() {
        AppRefreshTask refreshTask = new AppRefreshTask(this);
        refreshTask.setOnAppChangedListener(new AppRefreshTask.OnAppChangedListener() {
            @Override
            public void onAppChanged(Boolean result) {
                if (result && !isFinishing()) {
                    loadData();
                }
            }
        });
        refreshTask.execute(new String[]{getCataId()});
    }

    public void loadData() {
        if (loadTask != null && !loadTask.isCancelled() && !loadTask.isFinished()) {
            loadTask.cancel(true);
        }
        loadTask = new RssCollectionsLoadTask(this);
        loadTask.setTaskListener(new LoadCallback());
        loadTask.setCollectionsDao(rssDao);
        // Load type 2 is the default; the shown subclasses override loadData.
        loadTask.execute(new Integer[]{2});
    }

    /**
     * Keeps items in step with one load: the list is cleared before it starts, grows by one per
     * progress result, and is finalized when the load ends.
     */
    public class LoadCallback implements TaskListener {
        @Override
        public void onPreExecute() {
            items.clear();
        }

        @Override
        public void onUpdateProgress(Object result) {
            if (result instanceof AppInfo) {
                AppInfo appInfo = (AppInfo) result;
                items.add(appInfo);
            } else if (result instanceof RssCollectionsInfo) {
                RssCollectionsInfo rssInfo = (RssCollectionsInfo) result;
                RssChannelInfo item = RssChannelConverter.toChannelInfo(rssInfo);
                item.setAddState(2);
                items.add(item);
            }
            // The grid is refreshed after every single item, so entries appear while the load is
            // still running.
            adapter.notifyDataSetChanged();
            gridView.requestLayout();
        }

        @Override
        public void onPostExecute(Object result) {
            // Only the first load after creation can trigger onEmptyList, and only if it produced
            // zero items.
            if (firstLoad) {
                if (items.size() == 0) {
                    onEmptyList();
                }
                firstLoad = false;
            }

            onDataLoaded();
            updateEmptyTip();

            // notify data changed
            adapter.notifyDataSetChanged();
            gridView.requestLayout();
            // The fixed positions are recomputed after each load because the adapter count may
            // have changed.
            gridView.setUndragablePositions(getFixedPositions());
        }
    }

    public int[] getFixedPositions() {
        // By default the last adapter position cannot be dragged; with a count of 6 that is
        // position 5.
        return new int[]{adapter.getCount() - 1};
    }

    public void onEmptyList() {
        // do nothing
    }

    @Override
    public void onBackPressed() {
        // Back leaves edit mode first and closes the screen only on a second press.
        if (adapter.isEditMode()) {
            setEditMode(false);
        } else {
            super.onBackPressed();
        }
    }

    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v.equals(addButton)) {
            onAddClicked();
        } else if (v.equals(deleteButton)) {
            // Deletes the selection, then leaves edit mode.
            deleteSelected();
            setEditMode(false);
        } else if (v.equals(backButton) || v.equals(doneButton)) {
            onBackPressed();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before injectViews, because its findViewById calls need it.
        setContentView(R.layout.channel_shelf);
        injectViews();

        // items is created after injectViews but before createAdapter, which hands it to the
        // adapter.
        items = new ArrayList<IResourceInfo>();
        createAdapter();
        gridView.setOnDragListener(new GridView.OnDragListener() {
            @Override
            public void onDrag(int x, int y) {
            }

            @Override
            public void onDragStart(int position) {
                if (!adapter.isEditMode()) {
                    setEditMode(true);
                }
            }

            @Override
            public void onDrop(int oldPosition, int newPosition) {
                adapter.moveItem(oldPosition, newPosition);
                // The new order is saved right after every drop, from the order items has after
                // moveItem.
                persistOrder();
            }
        });
        gridView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        adapter.setSelectedNumListener(this);

        viewSwitcher.switchPrevious(inflatedView);

        // The RSS store is opened in every mode because persistOrder and deleteSelected use it
        // whenever isSubjectMode is false.
        rssDao = SubscriptionDb.getInstance(getApplicationContext());

        lastSyncTime = RssPrefs.getSubscriptionVersion(this);
        firstLoad = true;

        // setEditMode needs both the adapter and the buttons, so it runs only after both exist.
        setEditMode(false);
        if (isSubjectMode()) {
            // subjectDao is opened before confirmThenLoad and loadData, which both use it.
            subjectDao = AppInfoCache.getInstance(getApplicationContext(), getCataId());
            confirmThenLoad();
        }

        Intent intent = new Intent(this, ResourceCloudService.class);
        // Flag 0 does not create the service; a connection arrives only if the service is already
        // running.
        bindService(intent, this, 0);

        loadData();
    }

    @Override
    public void onDestroy() {
        // Cancels any pending RSS load so its callbacks no longer touch this screen's views.
        if (null != loadTask) {
            loadTask.cancel(true);
            loadTask = null;
        }

        unbindCloudService();
        unbindService(this);

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        // Another screen may have changed the stored version: a stored 7 against a last-seen 5
        // triggers a reload and records 7.
        long curVersion = RssPrefs.getSubscriptionVersion(this);
        if (curVersion != lastSyncTime) {
            loadData();
            lastSyncTime = curVersion;
        }

        super.onResume();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        cloudBinder = (ResourceCloudService.ServiceBinder) service;
        if (cloudBinder != null) {
            // Only a positive resource type gets a sync listener; with the default of -1 the
            // binder is kept but nothing is registered.
            if (getResourceType() > 0) {
                cloudListener = new ResourceCloudService.CloudSyncListener() {
                    @Override
                    public void onSyncFinished() {
                        loadData();
                    }

                    @Override
                    public void onHistoryLoaded() {
                        // Once history has loaded, a sync for the same type follows, and its
                        // finish then triggers loadData.
                        cloudBinder.syncWithCloud(false, getResourceType());
                    }
                };
                cloudBinder.addListener(cloudListener);

                if (!AccountManager.getInstance().isGuest() && getResourceType() >= 0) {
                    cloudBinder.loadHistory(getResourceType());
                }
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        LogFacade.createWriter().i(TAG, "onServiceDisconnected");
        unbindCloudService();
    }

    public final void unbindCloudService() {
        // Both references are cleared only when a listener was registered, so a binder without a
        // listener stays set.
        if (cloudBinder != null && cloudListener != null) {
            cloudBinder.removeListener(cloudListener);
            cloudBinder = null;
            cloudListener = null;
        }
    }

    /**
     * Edit mode swaps the add and back buttons for the delete and done buttons, and leaving it
     * swaps them back.
     */
    public final void setEditMode(boolean editMode) {
        adapter.setEditMode(editMode);
        addButton.setVisibility(editMode ? View.GONE : View.VISIBLE);
        deleteButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
        backButton.setVisibility(editMode ? View.GONE : View.VISIBLE);
        doneButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(int position, boolean isControl) {
        // A position equal to items.size() or beyond returns here before items.get. A null item
        // stands for the add cell.
        if (items.size() <= position) {
            return;
        }

        final IResourceInfo item = items.get(position);
        if (null == item) {
            onAddClicked();
        } else {
            if (!isControl) {
                onItemOpen(item);
            } else {
                // The cast requires the tapped item to be an RssChannelInfo.
                onChannelSettings((RssChannelInfo) item);
            }

            lastPosition = position;
        }
    }

    /**
     * Collects each item's mySiteId in display order, reversed when reverseOrder is set: items A,
     * B, C give C, B, A.
     */
    public final void persistOrder() {
        List<String> ids = new ArrayList<String>();
        if (reverseOrder) {
            for (int i = items.size() - 1; i >= 0; i--) {
                ids.add(items.get(i).mySiteId());
            }
        } else {
            for (int i = 0; i < items.size(); i++) {
                ids.add(items.get(i).mySiteId());
            }
        }

        if (isSubjectMode()) {
            subjectDao.updateOrders(ids, AccountManager.getInstance().getAccount().getFid(), AccountManager.getInstance().getAccount().getUid());
        } else {
            if (null != rssDao) {
                rssDao.reorder(ids, AccountManager.getInstance().getAccount().getFid(), AccountManager.getInstance().getAccount().getUid());
            }
        }
    }

    public final void updateDeleteCount(int count) {
        // delete_num is a format string that takes the selected count.
        final String text = getResources().getString(com.gartetor.R.string.delete_num);
        deleteButton.setText(String.format(text, count));
    }

    @Override
    public void onSelectedNumChanged(int count) {
        updateDeleteCount(count);
        final String text = getResources().getString(com.gartetor.R.string.delete_num);
        deleteButton.setText(String.format(text, count));
    }
}
