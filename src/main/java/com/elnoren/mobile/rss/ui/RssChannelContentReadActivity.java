/*
 * Pages through the current account's favorited RSS items, one article per page. onCreate binds
 * RssCloudService, builds the view tree, creates the FavoriteDao and the
 * RssViewPagerFragmentAdapter, then loads the page of favorites that contains the intent's
 * position. FavoriteItemsPageTask passes items one by one through onUpdateProgress into
 * appendItem, which adds each to the adapter and jumps to the one whose id matches the intent's
 * "id". The pager callbacks share state: the scroll state and edgeHintEnabled drive the first and
 * last article toasts, currentPosition lets onActivityResult reach the shown fragment, and
 * cloudService records subscriptions added from an article.
 */
package com.elnoren.mobile.rss.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.RssChannelItemInfo;
import com.elnoren.mobile.rss.RssCloudService;
import com.elnoren.study.account.AccountManager;
import com.gartetor.scholarship.ui.BookDetailActivity;
import com.gartetor.task.TaskCallback;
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

import app.favorite.FavoriteDao;
import app.favorite.RssPrefs;
import app.favorite.SiteNewsCache;
import app.rss.FavoriteItemsPageTask;
import app.rss.PageInfo2;
import app.rss.RssPageLoadTask;

@NBSInstrumented
public class RssChannelContentReadActivity extends DefaultFragmentActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener,NewRssArticleFragment.OnAddRssSubscriptionListener,ServiceConnection {

    public Context context;
    public View rootView;
    public View loadingView;
    public ViewPager viewPager;
    public ArrayList<RssChannelItemInfo> items;
    /**
     * 起始页面id，等数据直接设置当前页面
     */
    public String targetId;
    /**
     * 起始id,在列表中的位置
     */
    public int startPosition;
    /**
     * 这个position是adapter上的
     */
    public int currentPosition;
    public RssViewPagerFragmentAdapter pagerAdapter;

    /**
     * The per-account FavoriteDao, created in initPager and handed to every page task.
     */
    public FavoriteDao rssManager;

    /**
     * Null until onServiceConnected fires; onAddChannel checks it before recording.
     */
    public RssCloudService.LocalBinder cloudService;

    /**
     * True while the user is dragging the pages
     */
    public boolean userDragging = true;

    /**
     * Stays false until the first page finishes loading, so the edge toasts in onPageScrolled do
     * not fire while the initial items arrive.
     */
    public boolean edgeHintEnabled = false;

    public RssPageLoadTask contentLoader;

    /**
     * Counts the items appended since creation; appendItem reads it as the index of the item being
     * added.
     */
    public int loadedCount = 0;

    /**
     * 1-based number of the favorites page last requested.
     */
    public int pageNum = 1;


    /**
     * Checked together with userDragging before the last-article toast; loadPage sets it to false
     * when the result's total page count exceeds pageNum.
     */
    public boolean hasNextPage = true;

    @SuppressWarnings("unused")
    public String TAG = RssChannelContentReadActivity.class.getSimpleName();

    /**
     * onPageSelected skips read tracking while this is null.
     */
    public SiteNewsCache readStatusManager;

    public NBSTraceUnit traceUnit;

    public final void initPage() {
        int pos = getIntent().getIntExtra("position", 0);
        // Pages hold 20 items, so positions 1..20 map to page 1 and position 21 to page 2. The
        // default 0 gives (-1)/20 = 0 under Java's truncating division, which is page 1.
        pageNum = (pos - 1) / 20 + 1;
        loadPage();
    }

    public final void loadPage() {
        FavoriteItemsPageTask task = new FavoriteItemsPageTask(this);
        task.setFavoriteDao(rssManager);
        // The callback receives onPreExecute, then onUpdateProgress once per item, then
        // onPostExecute with a PageInfo2.
        task.setAsyncTaskListener(new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                PageInfo2 pageInfo = (PageInfo2) result;
                if (!edgeHintEnabled) {
                    edgeHintEnabled = true;
                }
                // 稍作停留后隐藏加载进度
                new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        // run() is called directly rather than posted, so this 500 ms pause
                        // happens on the thread that delivers onPostExecute, before the loading
                        // view is hidden.
                        SystemClock.sleep(500);
                        loadingView.setVisibility(View.GONE);
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }

                }.run();
                if (pageInfo.getTotalPage() > pageNum) {
                    hasNextPage = false;
                }
            }

            @Override
            public void onPreExecute() {
                loadingView.setVisibility(View.VISIBLE);
                // Clearing the adapter before the first item arrives makes a repeated loadPage
                // replace the list rather than extend it; loadedCount is not reset here.
                pagerAdapter.clearChannelItems();
            }

            @Override
            public void onUpdateProgress(Object progress) {
                appendItem(progress);
            }
        });
        task.setPageNo(pageNum);
        // The argument array is empty because the page number and the DAO are passed through
        // setters beforehand.
        task.execute(new String[0]);
    }

    public final void loadNextPage() {
        // Incremented before the task runs, so it requests the page after the last one. There is
        // no onPreExecute here, so existing items stay and the new ones are appended.
        pageNum++;
        FavoriteItemsPageTask task = new FavoriteItemsPageTask(this);
        task.setAsyncTaskListener(new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
            }

            @Override
            public void onUpdateProgress(Object progress) {
                appendItem(progress);
            }
        });
        task.setFavoriteDao(rssManager);
        task.setPageNo(pageNum);
        task.execute(new String[0]);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        context = this;
        targetId = getIntent().getStringExtra("id");
        // Converts the intent's 1-based position to a zero-based one, which getOnItemClickPosition
        // returns.
        startPosition = getIntent().getIntExtra("position", 1) - 1;
        
        // Bind RSS cloud service
        Intent intent = new Intent(this, RssCloudService.class);
        // Flags of 0 leave out BIND_AUTO_CREATE, so onServiceConnected arrives only if the service
        // has already been created by another client or a start call.
        bindService(intent, this, 0);
        
        // The order matters: injectViews sets viewPager and loadingView, initPager uses viewPager
        // and creates rssManager and pagerAdapter, and the task callbacks in initPage use all of
        // them.
        injectViews();
        initPager();
        initPage();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public final void injectViews() {
        rootView = LayoutInflater.from(this).inflate(R.layout.rss_channel_content_viewpager, null);
        setContentView(rootView);
        viewPager = (ViewPager) rootView.findViewById(R.id.vpReadContent);
        loadingView = rootView.findViewById(R.id.pbRssReadWait);
    }

    public final void initPager() {
        rssManager = FavoriteDao.getInstance(getApplicationContext(),
                AccountManager.getInstance().getAccount().getUid());
        items = new ArrayList<>();
        pagerAdapter = new RssViewPagerFragmentAdapter(
                getSupportFragmentManager(), items, this);
        pagerAdapter.setViewType(1);
        // This activity receives the scroll and selection events that drive the edge toasts,
        // currentPosition and read marking.
        viewPager.setOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);
    }

    public final void appendItem(Object object) {
        RssChannelItemInfo info = (RssChannelItemInfo) object;
        pagerAdapter.addChannelItem(info);
        // Notifying after every item lets the pager show the first articles before the whole page
        // has loaded.
        pagerAdapter.notifyDataSetChanged();


        // loadedCount is read before it is incremented, so it is the index this item took. For
        // example, if the third item appended matches targetId, the pager jumps to index 2.
        if (info.getId().equals(targetId)) {
            viewPager.setCurrentItem(loadedCount);
        }
        loadedCount++;
    }
    
    @Override
    public int getOnItemClickPosition() {
        return startPosition;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Uses currentPosition from the last onPageSelected to get the fragment shown in the
        // pager; only a BookDetailFragment receives the result.
        Fragment f = (Fragment) pagerAdapter.instantiateItem(viewPager, currentPosition);


        if (f instanceof BookDetailActivity.BookDetailFragment) {
           ((BookDetailActivity.BookDetailFragment)f).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        NBSActionInstrumentation.onClickEventExit();
    }
    
    @Override
    public void onBackPressed() {
        // Closes the activity with finish() alone, without calling the superclass handler.
        finish();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onAddChannel(RssChannelInfo channelInfo, String cataId, int position, long folderId) {
    	// Save version to preference file
    	RssPrefs.setSubscriptionVersion(context, System.currentTimeMillis());
    	    	
    	// Record the action simultaneously
    	if (cloudService != null) {
    		// When the service was never connected, the action is not recorded, though the version
    		// above has already been saved.
    		cloudService.recordAction(cataId, channelInfo.getUuid(), channelInfo.getChannel(), channelInfo.getResourceType());
    	}
	}

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    	// The cast works only when the binder is the in-process RssCloudService.LocalBinder.
    	cloudService = (RssCloudService.LocalBinder) service;
    }

	@Override
    public void onServiceDisconnected(ComponentName name) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Dragging sets the flag and settling clears it, while the idle state keeps the last
        // value. A setCurrentItem scroll passes through settling, so it shows no toasts.
        switch (state) {
            case ViewPager.SCROLL_STATE_DRAGGING:
                userDragging = true;
                break;

            case ViewPager.SCROLL_STATE_SETTLING:
                userDragging = false;
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (edgeHintEnabled) {
            // Position 0 with a zero pixel offset means the first page sits fully in place; during
            // a user drag this is an attempt to go before the first article.
            if (position == 0 && positionOffsetPixels == 0) {
                if (userDragging)  {
                    CxToast.makeText(this, getString(R.string.message_fisrt_article)).show();
                }
            } else if (position == items.size() - 1 && positionOffsetPixels == 0) {
                // The same check at the last index of items, shown only while hasNextPage is true.
                if (hasNextPage && userDragging) {
                    CxToast.makeText(context, R.string.message_last_article).show();
                }
            }
        }
    }
    @Override
    public void onPageSelected(int position) {
        NBSActionInstrumentation.onPageSelectedEnter(position, this);
        String nid = items.get(position).getId();
            // Kept for onActivityResult, which forwards results to the fragment at this index.
            currentPosition = position;
        // check if the article had been read
        if (readStatusManager != null) {
            // Marks the article read for the current account's uid only when that uid is not
            // already in its read list, so repeated visits do not mark it again.
            if (!readStatusManager.getNews(nid).getAlreadyReadedUsers().contains(AccountManager.getInstance().getAccount().getUid())) {
                // mark as readed and store data locally
                readStatusManager.markAsRead(nid, AccountManager.getInstance().getAccount().getUid());
            }
        }
        NBSActionInstrumentation.onPageSelectedExit();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches go to the NBS gesture monitor before normal dispatch.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onRestart() {
        // Restart, resume and start each call an NBS hook before and after the superclass call;
        // stop only reports before super.
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
