/*
 * Shows a paged list of red papers for one sender, whose ids come from the launching intent's
 * extras. Loader results pass through ResultLoaderCallbacks: onCreateLoader builds a DataLoader
 * that reports back to onCompleteInBackground for parsing. onLoadFinished destroys the loader,
 * hides the loading view and hands the result to handleLoadResult, which appends items, drives the
 * paging footer and the empty and reload views, and sets up the flower loader. The adapter shares
 * the redPapers list with the activity and calls back through an OperationListener for reward,
 * avatar and option taps and for each row's flower. initView must run before pullData or any
 * result is handled, since both touch the views it finds.
 */
package com.elnoren.mobile.redpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.BaseFooter;
import com.elnoren.mobile.login.ui.PersonActivityLauncher;
import com.elnoren.mobile.resource.flower.FlowerLoader;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.ListData;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class RedPaperListActivity extends BaseActivity implements DataLoader.OnCompleteListener {

    /** 列表的LoaderId */
    public static final int LIST_LOADER_ID = 61702;
    /**
     * Request code passed to ValidateFriendActivity; onActivityResult refreshes the list only when
     * this code comes back with RESULT_OK.
     */
    public static final int VALIDATE_FRIEND_REQUEST = 61703;

    public static final int PAGE_SIZE = 20;

    public Button backButton;
    public TextView titleView;
    public ListView listView;
    public BaseFooter footer;
    public View loadingView;
    public View reloadView;
    public TextView emptyView;

    /**
     * Created lazily by initFlowerManager once a list result has been handled; it stays null
     * before that, and getUserFlower then gives null.
     */
    public FlowerLoader flowerManager;

    public NBSTraceUnit traceUnit;

    /**
     * Shared with the adapter built in initView, so items appended here show after
     * notifyDataSetChanged; the list is never replaced, only added to.
     */
    public List<RedPaper> redPapers = new ArrayList<RedPaper>();
    public RedPaperAdapter adapter;

    /**
     * One-based index of the next page; handleLoadResult raises it by one after each successful
     * result, except the early return for an empty first page.
     */
    public int pageIndex = 1;
    /**
     * Filled from the byUid and byPuid extras; canReward compares each row's ids with these.
     */
    public String senderUid;
    public String senderPuid;
    public String sid;
    public int category;

    /** 红包总数 */
    public int redPaperCount;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Gesture instrumentation sees every touch before normal dispatch; the return value is the
        // framework's own.
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    public final void startValidateFriend(RedPaper redPaper, boolean justFriend) {
        ValidateFriendActivity.startByUid(this, VALIDATE_FRIEND_REQUEST, redPaper.getUid(), justFriend);
    }

    /**
     * One puid per listed paper, in list order; duplicates and null puids are kept as they are.
     */
    public final List<String> getPuidList() {
        List<String> puids = new ArrayList<String>();
        for (RedPaper redPaper : redPapers) {
            puids.add(redPaper.getPuid());
        }

        return puids;
    }

    /**
     * Only LIST_LOADER_ID is handled. pageIndex advances only on success, so a retry after an error
     * asks for the failed page again.
     */
    public final void handleLoadResult(int id, Result result) {
        if (id == LIST_LOADER_ID) {
            if (result.getStatus() == 1) {
                ListData listData = (ListData) result.getData();
                List<RedPaper> redPapers = new ArrayList<RedPaper>();
                redPapers.addAll(listData.getList());
                // An empty page hides the whole list only when nothing is listed yet,
                // and returns before the flower loader is set up and before pageIndex advances.
                if (redPapers.size() == 0 && this.redPapers.isEmpty()) {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    return;
                } else {
                    listView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
                this.redPapers.addAll(redPapers);
                adapter.notifyDataSetChanged();
                // Example: with pageCount 3, page 1 enables loading and leaves the footer idle,
                // then pageIndex becomes 2; on page 3, 3 >= 3 shows no more and pageIndex becomes
                // 4. With pageCount 1, loading is turned off and the footer shows no more.
                int pageCount = listData.getPageCount();
                if (pageCount == 1) {
                    footer.setLoadEnable(false);
                } else {
                    footer.setLoadEnable(true);
                }
                if (pageIndex >= pageCount) {
                    footer.showNoMore();
                    if (this.redPapers.isEmpty()) {
                        footer.setLoadEnable(false);
                    }
                } else {
                    footer.showIdle();
                }
                pageIndex++;
            } else {
                // This checks the field, not the failed page, so the reload view appears only when
                // nothing is listed yet; otherwise the footer returns to idle so load-more can be
                // tried again.
                if (redPapers.isEmpty()) {
                    reloadView.setVisibility(View.VISIBLE);
                    reloadView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            pullData(false);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                } else {
                    footer.showIdle();
                }
                // The result's message is toasted on every failure, whichever view was shown.
                CxToast.makeText(this, result.getMessage()).show();
            }

            // Reached after a failure and after any result that lists something, so the flower
            // loader exists once the first page or error is handled, but not after an empty first
            // page.
            initFlowerManager();
        }
    }

    public final void initFlowerManager() {
        // Guarded so repeated results reuse one FlowerLoader and its listener.
        if (flowerManager == null) {
            flowerManager = new FlowerLoader(this, getSupportLoaderManager());
            flowerManager.setLoadListener(new FlowerLoader.FlowerLoadListener() {
                @Override
                public void onNothingToLoad() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    public final void initView() {
        backButton = (Button) findViewById(R.id.btnLeft);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        titleView = (TextView) findViewById(R.id.tvTitle);
        // Example: a redPaperCount of 5 yields the title 5 followed by the user_reward string.
        titleView.setText(redPaperCount + getString(R.string.user_reward));

        // 翻页底部
        listView = (ListView) findViewById(R.id.lv_red_paper);
        footer = new BaseFooter(this);
        // Load-more stays off until handleLoadResult sees a result with more than one page.
        footer.setLoadEnable(false);
        footer.setOnLoadMoreListener(new BaseFooter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                pullData(true);
            }

        });
        listView.addFooterView(footer);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

                // getCount includes the footer view added above, so count - 1 is the footer row:
                // load more is asked for only when scrolling stops with the footer visible.
                if (scrollState == SCROLL_STATE_IDLE && listView.getLastVisiblePosition() == listView.getCount() - 1) {
                    footer.loadMore();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        adapter = new RedPaperAdapter(this, redPapers);
        adapter.setOperationListener(new RedPaperAdapter.OperationListener() {
            @Override
            public void onRewardClick(RedPaper redPaper) {
                // Reward taps open friend validation with justFriend false and option taps with
                // true; both use the same request code.
                startValidateFriend(redPaper, false);
            }

            @Override
            public boolean canReward(RedPaper redPaper) {
                // True when the paper's uid matches the signed-in account or senderUid, or its
                // puid matches senderPuid; an empty id never counts as a match, so two empty ids
                // are not treated as equal.
                boolean isMe = !StringUtils3.isEmpty(redPaper.getUid()) && StringUtils3.isEqual(redPaper.getUid(), AccountManager.getInstance().getAccount().getUid());
                if (!isMe) {
                    isMe = !StringUtils3.isEmpty(redPaper.getUid()) && StringUtils3.isEqual(redPaper.getUid(), senderUid);
                    if (!isMe) {
                        isMe = !StringUtils3.isEmpty(redPaper.getPuid()) && StringUtils3.isEqual(redPaper.getPuid(), senderPuid);
                    }
                }
                return isMe;
            }

            @Override
            public UserFlower getUserFlower(RedPaper redPaper) {
                // Null until initFlowerManager has run.
                return flowerManager == null ? null : flowerManager.findFlower(redPaper.getPuid());
            }

            @Override
            public void onAvatarClick(RedPaper redPaper) {
                openPersonalInfo(redPaper);
            }

            @Override
            public void onOptionClick(RedPaper redPaper) {
                startValidateFriend(redPaper, true);
            }
        });
        listView.setAdapter(adapter);

        loadingView = findViewById(R.id.loading);
        reloadView = findViewById(R.id.reload);

        emptyView = (TextView) findViewById(R.id.tv_empty);
        // Hidden at start; handleLoadResult shows it only for an empty first page.
        emptyView.setVisibility(View.GONE);
    }


    public final void pullData(boolean pull) {
        // Only hides the reload view; the reload click, the footer's load-more listener and
        // onCreate all call this.
        reloadView.setVisibility(View.GONE);
    }

    public final void openPersonalInfo(RedPaper redPaper) {
        PersonActivityLauncher.startPersonActivity(this, redPaper.getUid(), redPaper.getPuid());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or a cancelled validation leaves the list untouched.
        if (requestCode == VALIDATE_FRIEND_REQUEST && resultCode == Activity.RESULT_OK) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCompleteInBackground(Context context, int id, Result result) {
        if (id == LIST_LOADER_ID) {
            // Runs only for the list loader; handleLoadResult later casts the result data to
            // ListData and copies its items into RedPaper lists, so those steps rely on the parse
            // here with RedPaper.class.
            DataParser.parseList(context, result, RedPaper.class);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_paper_list);
        Bundle extras = getIntent().getExtras();

        // getExtras must not be null here: the launching intent is expected to carry byUid,
        // byPuid, category, sid and redPaperCount, and getInt gives 0 for a missing int.
        senderUid = extras.getString("byUid");
        senderPuid = extras.getString("byPuid");
        category = extras.getInt("category");
        sid = extras.getString("sid");
        redPaperCount = extras.getInt("redPaperCount");

        // Views come first, since pullData hides reloadView, which initView looks up.
        initView();
        pullData(false);
        NBSAppInstrumentation.activityCreateEndIns();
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
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    /**
     * Callbacks for the activity's support LoaderManager; each loader id is passed on to
     * handleLoadResult, which acts only on LIST_LOADER_ID.
     */
    public final class ResultLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            int id = loader.getId();
            // The loader is destroyed before handling, so a later request with the same id builds
            // a fresh DataLoader in onCreateLoader instead of getting this result again.
            getSupportLoaderManager().destroyLoader(id);
            loadingView.setVisibility(View.GONE);
            handleLoadResult(id, result);
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle bundle) {
            // The bundle given to the LoaderManager becomes the loader's arguments, and the
            // activity is registered for the background completion callback.
            DataLoader loader = new DataLoader(RedPaperListActivity.this, bundle);
            loader.setOnCompleteListener(RedPaperListActivity.this);
            return loader;
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }
}
