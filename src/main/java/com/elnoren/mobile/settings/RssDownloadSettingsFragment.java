/*
 * Shows the signed-in user's RSS subscription collections as a checkable list for offline reading,
 * with one switch for Wi-Fi-only downloads and one for marking every collection offline.
 * onActivityCreated finds the views, builds the list and settings in initData, then binds to
 * RssDownloadService. Each change is written to SubscriptionDb and, once the service is connected,
 * also queued on or removed from the download binder. The field offlineCount is shared by every
 * path and keeps the all-offline switch in step with the items. onResume rebuilds the list when
 * the stored subscription version has moved on.
 */
package com.elnoren.mobile.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.RssCollectionsInfo;
import com.elnoren.mobile.rss.RssDownloadCollectionsInfo;
import com.elnoren.mobile.rss.RssDownloadService;
import com.elnoren.study.account.AccountManager;
import com.gartetor.widget.Switch;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

import app.favorite.RssPrefs;
import app.favorite.SubscriptionDb;
import app.favorite.UserSettingDao;
import app.rss.RssSettings;

/**
 * 订阅离线下载设置
 */
@NBSInstrumented
public class RssDownloadSettingsFragment extends Fragment implements ServiceConnection, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {
    public ListView listView;
    public Switch onlyWifiSwitch;
    public Switch allOnlineSwitch;
    public List<RssCollectionsInfo> collections;
    public CollectionsCheckAdapter adapter;
    public SubscriptionDb collectionStore;
    public UserSettingDao settingsStore;
    /**
     * Subscription version seen when the list was last built; onResume compares it with the stored
     * one to decide on a reload.
     */
    public long syncVersion = 0;
    public Context activity;

    public RssSettings downloadSettings;
    /**
     * Stays null until onServiceConnected runs, so every download call checks it first and only
     * the database is updated before then.
     */
    public RssDownloadService.DownloadBinder downloadBinder;
    public RssDownloadService.DownloadController downloadController;
    public NBSTraceUnit _nbs_trace;

    /**
     * Number of entries in collections whose readOffline flag is 1; the all-offline switch is on
     * exactly when this equals collections.size().
     */
    public int offlineCount = 0;       //离线阅读的数量

    public RssDownloadSettingsFragment() {

    }

    /**
     * Rebuilds collections in place from the rows for the account's fid and uid, dropping rows
     * whose site id starts with the fixed-site header and keeping only resource types 5 and 2. For
     * example, 3 kept rows with 2 of them offline give offlineCount 2 and the switch turns off.
     */
    public void loadCollections(){
        List<RssCollectionsInfo> temp = collectionStore.getBySchool(AccountManager.getInstance().getAccount().getFid(),
                AccountManager.getInstance().getAccount().getUid());
        //filter
        collections.clear();
        // Reset here because the count is rebuilt from scratch along with the list.
        offlineCount = 0;
        if (temp != null) {
            for (RssCollectionsInfo info : temp) {
                if (info.getSiteId().startsWith(getString(R.string.fixed_site_id_header))) {
                    continue;
                }

                if (info.getResourceType() == 5 ||
                        info.getResourceType() == 2) {
                    collections.add(info);
                    if (info.getReadOffline() == 1) {
                        offlineCount++;
                    }
                }
            }
        }

        // An empty list gives 0 == 0 and turns the switch on. Otherwise the switch follows
        // whether every entry is offline.
        allOnlineSwitch.setChecked(offlineCount == collections.size());
    }
    /**
     * Needs bindViews to have run first, since it writes to listView and both switches.
     */
    public final void initData() {
        collectionStore = SubscriptionDb.getInstance(getActivity().getApplicationContext());
        //get all site
        collections = new ArrayList<>();
        // collections must exist before this call, because loadCollections clears it and refills
        // it.
        loadCollections();

        adapter = new CollectionsCheckAdapter(activity, collections);
        // A checkbox inside a row goes straight to setCollectionOffline, while a tap on the row
        // goes through onItemClick.
        adapter.setListener(new CollectionsCheckAdapter.OnItemCheckedChangedListener() {
            @Override
            public void onItemCheckedChanged(RssCollectionsInfo collectionInfo, boolean checked) {
                setCollectionOffline(collectionInfo, checked);
            }
        });

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        String username = AccountManager.getInstance().getAccount().getUid();
        settingsStore = UserSettingDao.getInstance(getActivity().getApplicationContext());
        downloadSettings = settingsStore.getUserSetting(username);
        // With no stored row, a default with Wi-Fi-only off is used; it is saved only when the
        // Wi-Fi switch is changed.
        if (downloadSettings == null) {
            downloadSettings = new RssSettings();
            downloadSettings.setUsername(username);
            downloadSettings.setWifiOnly(0);
        }
        onlyWifiSwitch.setChecked(downloadSettings.getWifiOnly() == 1);
        // Listeners are attached after the initial setChecked calls, so restoring the saved state
        // here does not run onCheckedChanged.
        onlyWifiSwitch.setOnCheckedChangeListener(this);
        allOnlineSwitch.setOnCheckedChangeListener(this);

        syncVersion = RssPrefs.getSubscriptionVersion(activity);
    }

    public final void bindViews() {
        //initialize list view
        listView = (ListView) getActivity().findViewById(R.id.lv_downLoadSettingList);

        onlyWifiSwitch = (Switch) getActivity().findViewById(R.id.swh_OnlyWifi);
        allOnlineSwitch = (Switch) getActivity().findViewById(R.id.swh_AllOnline);
    }


    /**
     * Keeps the database, the download queue and offlineCount in step for one entry; it does not
     * change the entry's readOffline flag, which onItemClick sets before calling. The binder calls
     * are skipped while the service is not connected.
     */
    public void setCollectionOffline(RssCollectionsInfo collectionInfo, boolean checked) {
        RssDownloadCollectionsInfo collections = new RssDownloadCollectionsInfo(collectionInfo);
        if (checked) {
            if (downloadBinder != null) {
                downloadBinder.addDownload(collections);
            }
            collectionStore.markReadOffline(AccountManager.getInstance().getAccount().getFid(),
                    AccountManager.getInstance().getAccount().getUid(),
                    collectionInfo.getSiteId());
            // Pre-increment, so with 4 entries and 3 offline the count becomes 4 and the
            // all-offline switch turns on.
            if (++offlineCount == this.collections.size()) {
                allOnlineSwitch.setChecked(true);
            }
        } else {
            collectionStore.markNotReadOffline(AccountManager.getInstance().getAccount().getFid(),
                    AccountManager.getInstance().getAccount().getUid(),
                    collectionInfo.getSiteId());
            // The count drops before the switch is turned off, so onCheckedChanged sees, for
            // example, 3 < 4 and returns early instead of clearing the other entries.
            offlineCount--;
            allOnlineSwitch.setChecked(false);

            if (downloadBinder != null) {
                downloadBinder.removeDownload(collections);
            }
        }
    }

    /**
     * Binding with flags 0 leaves out BIND_AUTO_CREATE, so the connection callback only arrives if
     * the service is already running.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        bindViews();
        initData();

        Intent bind = new Intent(activity, RssDownloadService.class);
        activity.bindService(bind, this, 0);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The same downloadSettings object was handed to the binder in onServiceConnected, so the
        // change made here is visible there too.
        if (buttonView.getId() == R.id.swh_OnlyWifi) {
            downloadSettings.setWifiOnly(isChecked ? 1 : 0);
            settingsStore.saveSetting(downloadSettings);
            // When Wi-Fi-only is turned off, an idle controller that was waiting for a network is
            // marked ready and told to check the network and start.
            if (!isChecked) {
                if (downloadController != null && !downloadController.isBusy() && !downloadController.isNetReady()) {
                    downloadController.setNetReady(true);
                    downloadController.checkNetworkAndStart();
                }
            }
        }
        else if (buttonView.getId() == R.id.swh_AllOnline) {
            // Only entries not yet offline are marked and queued, then the count is set to the
            // full size.
            if (isChecked) {
                for (RssCollectionsInfo collectionInfo : collections) {
                    if (collectionInfo.getReadOffline() == 0) {
                        collectionInfo.setReadOffline(1);
                        RssDownloadCollectionsInfo collections = new RssDownloadCollectionsInfo(collectionInfo);
                        if (downloadBinder != null) {
                            downloadBinder.addDownload(collections);
                        }
                        collectionStore.markReadOffline(AccountManager.getInstance().getAccount().getFid(),
                                AccountManager.getInstance().getAccount().getUid(),
                                collectionInfo.getSiteId());
                    }
                }

                offlineCount = collections.size();
                adapter.notifyDataSetChanged();
            }
            else {
                if (offlineCount < collections.size()) {
                    // switched off because a single item was unchecked; keep the other items
                    return;
                }
                // Reached only when every entry was offline, so this clears all flags, all
                // database marks and the whole queue.
                for (RssCollectionsInfo collectionInfo : collections) {
                    collectionInfo.setReadOffline(0);
                    collectionStore.markNotReadOffline(AccountManager.getInstance().getAccount().getFid(),
                            AccountManager.getInstance().getAccount().getUid(),
                            collectionInfo.getSiteId());

                }

                if (downloadBinder != null) {
                    downloadBinder.clearDownloads();
                }

                offlineCount = 0;
                adapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.settings.RssDownloadSettingsFragment", container);
        View contentView = inflater.inflate(R.layout.rss_download_settings, null);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.settings.RssDownloadSettingsFragment");
        return contentView;
    }

    /**
     * Matches the bindService call in onActivityCreated.
     */
    @Override
    public void onDestroy() {
        activity.unbindService(this);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // Flips the entry's flag first, then applies the matching change through
        // setCollectionOffline, and redraws the rows.
        if (position >= 0 && position < collections.size()) {
            RssCollectionsInfo collectionInfo = collections.get(position);
            if (collectionInfo.getReadOffline() == 1) {
                collectionInfo.setReadOffline(0);
                setCollectionOffline(collectionInfo, false);
            }
            else {
                collectionInfo.setReadOffline(1);
                setCollectionOffline(collectionInfo, true);
            }
            adapter.notifyDataSetChanged();
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.settings.RssDownloadSettingsFragment");
        super.onResume();
        // A different stored version means the subscriptions changed elsewhere, so the list and
        // count are rebuilt.
        long version = RssPrefs.getSubscriptionVersion(activity);
        if (version != syncVersion) {
            syncVersion = version;
            loadCollections();
            adapter.notifyDataSetChanged();
        }
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.settings.RssDownloadSettingsFragment");
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Gives the service the user's download settings and keeps its controller for the Wi-Fi
        // switch.
        downloadBinder = (RssDownloadService.DownloadBinder) service;
        if (downloadBinder != null) {
            downloadBinder.setUserSiteInfo(downloadSettings);
            downloadController = downloadBinder.getDownloader();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.settings.RssDownloadSettingsFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.settings.RssDownloadSettingsFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
