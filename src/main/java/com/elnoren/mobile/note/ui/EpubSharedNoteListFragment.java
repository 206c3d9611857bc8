/*
 * Shows a paged list of shared notes whose ids arrive as one comma-separated argument. The ids are
 * cut into slices of PAGE_SIZE, each slice is fetched through LoaderManager, and the results are
 * appended to noteList, the same list the adapter displays. onCreate reads the ids and registers
 * with EventBus, onCreateView builds and wires the views, and onActivityCreated creates the list
 * and adapter and starts the first load, so list methods depend on that order. Row actions arrive
 * through noteListener and lead to following, friend requests, opening, deleting, praising and
 * forwarding. EventBus events and activity results patch or reload that one noteList.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.GroupCacheManager;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.group.TopicPraiseLoader;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.note.CommonLog;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteActionListener;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteStateNotifier;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.manager.NoteDataManager;
import com.elnoren.mobile.note.widget.CommomLogListTitleBar;
import com.elnoren.mobile.note.widget.FloatListView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.gartetor.loader.DataListLoaderNew;
import com.gartetor.loader.MsgLoader;
import com.gartetor.to.TData;
import com.gartetor.to.TDataListNew;
import com.gartetor.to.TMsg;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.gartetor.widget.PullToRefreshListView;

import app.placeholder.GoToTopEvent;
import app.event2.NoteFetchResult;
import app.event2.NoteHolder;
import task.TaskCallback;
import app.util4.CommonUtils2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 保存在一个阅读本中所有共享笔记的列表
 */
public class EpubSharedNoteListFragment extends BaseFragment implements Button.OnClickListener, CommomLogListTitleBar.NoteGroupListener, NightModeHelper.NightModeListener {

    public static final int REQUEST_NOTE_LIST_RESULT = 1085;
    public static final int REQUEST_UNUSED = 65320;
    /**
     * Request code for the friend validation screen; onActivityResult only redraws the rows when
     * it comes back with RESULT_OK.
     */
    public static final int REQUEST_VALIDATE_FRIEND = 65059;
    /**
     * A RESULT_OK for this code reloads the list from the first page.
     */
    public static final int REQUEST_SHARE_NOTE = 1004;
    /**
     * Loader ids; each loader is destroyed before it is started again and again when it finishes,
     * so one id never serves two requests at once.
     */
    public static final int LOADER_NOTE_LIST = 0X42;//66
    public static final int LOADER_NOTE_DETAIL = 0X12;//18
    public static final int LOADER_FOLLOW_USER = 0X21;//33
    /**
     * Number of note ids sent per request; onCreate also derives pageCount from it.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * Open type that jumps to the note's last reply; types 1 and 2 are passed as plain literals
     * elsewhere.
     */
    public static final int OPEN_TYPE_REPLY = 3;
    public CommomLogListTitleBar titleBar;
    public FloatListView listView;
    public TextView titleView;
    public TextView noDataTipView;
    public ImageView backTopView;
    public Button leftButton, rightButton, rightButton2;
    public View loadingView;
    public View reloadView;
    public View container;
    public Activity activity;
    public NoteInfoAdapter adapter;
    /**
     * Pixel width of one of three image columns, computed in onActivityCreated and sent with every
     * list url.
     */
    public int columnWidth;

    public SqliteNoteDao noteDao;
    public PersonGroupDataManager contactManager;
    public LoaderManager loaderManager;

    /**
     * One list object for the fragment's whole life: it is cleared in place and handed to the
     * adapter, so changes show after notifyDataSetChanged.
     */
    public List<Parcelable> noteList;
    /**
     * 1-based number of the page being requested or last loaded; a failed page steps it back.
     */
    public int pageIndex = 1;
    /**
     * Row count recorded once the third page has loaded; it stays 0 before that, which keeps the
     * back-to-top button hidden.
     */
    public int itemCount = 0;
    /**
     * Posts work to the looper of the thread that constructs the fragment; used to run list
     * updates after onLoadFinished returns.
     */
    public Handler handler54 = new Handler();
    public String puid;

    /**
     * 逗号分隔的笔记id
     */
    public String noteCids;
    /**
     * Set only when noteCids holds a comma; with a single id it stays null, pageCount stays 1 and
     * buildPageCids never reads it.
     */
    public String[] noteCidArray;
    /**
     * Flower data gathered by updateFlowerList and matched to notes by creator puid.
     */
    public List<UserFlower> flowers;
    /**
     * Number of pages; e.g. 45 ids give (45 - 1) / 20 + 1 = 3, and 40 ids give 39 / 20 + 1 = 2.
     */
    public int pageCount = 1;
    /**
     * Comma-separated ids of the current page only, built by buildPageCids and sent by
     * buildNoteListUrl.
     */
    public String pageCids;

    /**
     * The ids travel in the arguments bundle under the key onCreate reads, so they are still there
     * when the fragment is recreated.
     */
    public static EpubSharedNoteListFragment newInstance(String noteCids) {
        EpubSharedNoteListFragment fragment = new EpubSharedNoteListFragment();

        Bundle args = new Bundle();
        args.putString("noteCids", noteCids);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Always asks the server to follow the creator, never to unfollow, using the creator id.
     */
    public void followCreator(NoteInfo note) {
        String createrId = note.getCreaterId();
        followUser(createrId, true);
    }

    /**
     * Does nothing for a null note or a creator without puid. The last argument passed on is the
     * inverse of cancel, so the delete callback below sends false.
     */
    public void requestAddFriend(NoteInfo note, boolean cancel) {
        if (note == null) {
            return;
        }
        String createrPuid = note.getCreaterPuid();
        if (StringUtils3.isEmpty(createrPuid)) {
            return;
        }

        ValidateFriendActivity.startByPuid(activity,
                REQUEST_VALIDATE_FRIEND, createrPuid, !cancel);
    }

    /**
     * Row callbacks from the adapter; each one runs the action in its body, e.g. onNoteEdit
     * follows the creator and onNoteCollect opens the creator's notebook list, while onNoteShare
     * and onNoteMove do nothing.
     */
    public NoteActionListener noteListener = new NoteActionListener() {
        @Override
        public void onNoteEdit(NoteInfo note) {
            followCreator(note);
        }

        @Override
        public void onNoteDelete(NoteInfo note) {
            requestAddFriend(note, true);
        }

        @Override
        public void onNoteShare(NoteInfo note) {

        }

        @Override
        public void onNoteCollect(NoteInfo note) {
            shareNoteToNotebook(note);
        }

        @Override
        public void onNoteTop(NoteInfo note) {
            // Ignores a second tap within 1000 ms so the reply screen does not open twice.
            if (CommonUtils2.isClickThrottledFor(1000)) {
                return;
            }
            openNoteFromList(note);
        }

        @Override
        public void onNotebookRename(String cid, String name) {
            openShareNoteList(cid, name);
        }

        @Override
        public void onNoteRemind(NoteInfo note) {
            // Same 1000 ms guard before opening the note in mode 2.
            if (CommonUtils2.isClickThrottledFor(1000)) {
                return;
            }
            openNoteDetail(note);
        }

        @Override
        public void onNoteMove(NoteInfo note) {

        }

        @Override
        public void onNoteReport(NoteInfo note) {
            // Asks for confirmation before removeNote changes the stored note and drops the row.
            showDeleteDialog(note);
        }

        @Override
        public void onNoteHide(NoteInfo note) {
            // The notebook cid decides the target: with none, the result list of all notebooks
            // opens; otherwise that notebook opens directly.
            String notebookCid = note.getNotebookCid();
            if (StringUtils3.isEmpty(notebookCid)) {
                //查看所有笔记本
                openNoteListResult();
            } else {
                //返回笔记本详情
                NoteListResultFragment.openNoteBookById(activity, notebookCid);
            }
        }

        @Override
        public void onNoteMenu(NoteInfo note, View anchor) {
            showMorePopup(note, anchor);
        }

        @Override
        public void onNoteUnlike(NoteInfo note) {
            // Goes through the sync check first, so a local note that is not yet synced is never
            // forwarded.
            checkNoteSyncAndShare(note);
        }

        @Override
        public void onNoteUnshare(NoteInfo note) {
            // Flips the praise state at once and sends the request; see togglePraise for the
            // rollback.
            togglePraise(note);

        }
    };

    /**
     * Pulls skin resources for the current mode; it needs every view already found, which is why
     * initViews calls it only at its end, and onNightModeChanged calls it again.
     */
    public final void applyTheme() {
        container.setBackgroundResource(NightModeHelper.getSkinResId(activity, R.color.background));
        listView.setBackgroundResource(NightModeHelper.getSkinResId(activity, R.color.background));
        titleView.setTextColor(NightModeHelper.getSkinColor(activity, R.color.CommentTextColor));
        titleBar.friendButton.setTextColor(NightModeHelper.getSkinColor(activity, R.color.CommentTextColor));
        titleBar.setTitleBackgroundColor(NightModeHelper.getSkinResId(activity, R.drawable.top_toolbar_bg));
        listView.setThemeMode(NightModeHelper.getMode());
    }

    /**
     * Opens the note at its last reply; startNoteActivity opens nothing if the note has no last
     * reply.
     */
    public void openNoteFromList(NoteInfo note) {
        if (note == null) {
            return;
        }
        openNoteByType(note, OPEN_TYPE_REPLY);
    }

    /**
     * The display name is the notebook name followed by the creator name in parentheses.
     */
    public final void shareNoteToNotebook(NoteInfo note) {
        String name = note.getNotebookName() + "(" + note.getCreaterName() + ")";
        openShareNoteList(note.getNotebookCid(), name);
    }

    /**
     * Passes the notebook cid and display name as extras to ShareNoteListActivity.
     */
    public final void openShareNoteList(String cid, String name) {
        Intent intent = new Intent(activity, ShareNoteListActivity.class);
        intent.putExtra("noteBookCid", cid);
        intent.putExtra("noteBookName", name);
        startActivity(intent);
    }

    /**
     * Type 2 opens the note with the edit and scroll-to-reply flags set.
     */
    public final void openNoteDetail(NoteInfo note) {
        if (note == null) {
            return;
        }
        openNoteByType(note, 2);
    }

    /**
     * Updates the stored status through noteDao, then uploads by cid with a null callback, so the
     * upload result is not observed here.
     */
    public final void removeNote(Note pNote) {
        noteDao.updateNoteStatus(pNote);
        NoteDataManager.getInstance(activity).uploadNoteByCid(pNote.getCid(), null);

        // Removes the first row with the same cid; the break matters because continuing a for-each
        // over an ArrayList after remove throws ConcurrentModificationException.
        for (Parcelable parcelable : noteList) {
            if (!(parcelable instanceof NoteInfo)) {
                continue;
            }

            NoteInfo note = (NoteInfo) parcelable;
            if (StringUtils3.isEqual(pNote.getCid(), note.getCid())) {
                noteList.remove(note);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns null when noteCids is blank, and loadNoteList still puts that null into the bundle.
     * Otherwise the url carries the user's puid, the current page's ids, a constant and
     * columnWidth.
     */
    public String buildNoteListUrl() {
        String listUrl = null;
        if (!StringUtils3.isBlank(noteCids)) {
            listUrl = ApiUrls.getNoteCidsUrl(puid, pageCids, 1 + 4 + 8 + 16 + 32 + 64, columnWidth);
        }
        return listUrl;
    }

    /**
     * pageIndex moves forward before pageCids is rebuilt; a failed load steps it back in
     * onLoadFinished.
     */
    public final void loadNextPage() {
        pageIndex += 1;
        buildPageCids();
        loadNoteList();
    }

    /**
     * Cuts noteCidArray into the slice for pageIndex when there is more than one page; a single
     * page sends the whole argument.
     */
    public final void buildPageCids() {
        if (pageCount > 1) {
            StringBuilder cidsStrBuilder = new StringBuilder();
            int start;
            // end is the last index of the page, inclusive; e.g. page 2 covers indices 20 to 39.
            int end = pageIndex * PAGE_SIZE - 1;
            // The loop runs to the end of the array, but only indices up to end are appended.
            for (start = (pageIndex - 1) * PAGE_SIZE; start < noteCidArray.length; start++) {
                if (start <= end) {
                    cidsStrBuilder.append(noteCidArray[start]);
                }
                // On a middle page a comma follows every id but the one at end; on the last page
                // it follows every id but the array's last. With 45 ids, page 3 gives indices 40
                // to 44 as five ids and four commas.
                if (pageIndex < pageCount && start < end) {
                    cidsStrBuilder.append(",");
                } else if (pageIndex == pageCount && start != (noteCidArray.length - 1)) {
                    cidsStrBuilder.append(",");
                }
            }
            pageCids = cidsStrBuilder.toString();
        } else {
            // With one page the argument is sent unchanged, which also covers a lone id with no
            // noteCidArray.
            pageCids = noteCids;
        }
    }

    /**
     * Fetches the server copy of one note; NoteDetailLoaderCallbacks then copies its text, images
     * and attachment into the matching row.
     */
    public final void loadNoteDetail(NoteInfo mNote) {
        if (mNote == null) {
            return;
        }

        loaderManager.destroyLoader(LOADER_NOTE_DETAIL);
        String url = ApiUrls.getUpdateNoteUrl(activity,
                mNote.getCid(), 1, 200);

        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        loaderManager.initLoader(LOADER_NOTE_DETAIL, bundle,
                new NoteDetailLoaderCallbacks());
    }

    /**
     * A tap on the title opens the title bar's select dialog; a tap on a row opens the note
     * details in mode 1.
     */
    public final void bindListeners() {
        titleBar.setNoteGroupListener(this);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleBar.showSelectDialog();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Drops taps within 1000 ms of the last one and taps after the activity is
                // destroyed.
                if (CommonUtils.isFastClick(1000)) {
                    return;
                }
                if (ImageLoader2.isActivityDestroyed(activity)) {
                    return;
                }

                Parcelable parcelable = (Parcelable) parent
                        .getItemAtPosition(position);
                if (parcelable == null) {
                    return;
                }


                // Rows that are not NoteInfo are ignored.
                if (parcelable instanceof NoteInfo) {
                    NoteInfo note = (NoteInfo) parcelable;
                    openNoteByType(note, 1);
                }

            }
        });
    }

    /**
     * Leaves the title bar alone when its tab group is gone; otherwise resets it to the friend
     * tab.
     */
    public void hideTitleBarIfVisible() {
        if (titleBar.tabGroup.getVisibility() == View.GONE) {
            return;
        }
        titleBar.resetToFriendTab();
    }

    /**
     * Must run before onActivityCreated, which uses rightButton, rightButton2 and listView found
     * here.
     */
    public final void initViews(View rootView) {
        titleBar = (CommomLogListTitleBar) rootView.findViewById(R.id.viewTitleBar);
        titleBar.showTitle(activity.getResources().getString(R.string.readbook_note));
        // A tap on the title bar scrolls up and, through scrollToTop, also reloads from page 1.
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop();
            }
        });

        listView = (FloatListView) rootView.findViewById(R.id.listView);
        loadingView = rootView.findViewById(R.id.viewLoading);
        reloadView = rootView.findViewById(R.id.viewReload);

        View mLoaderView = rootView.findViewById(R.id.viewReload2);
        mLoaderView.setClickable(false);
        noDataTipView = (TextView) rootView.findViewById(R.id.tvNoDataTip);

        reloadView.setOnClickListener(this);

        // Pull to refresh restarts from page 1, while reaching the footer asks for the next page.
        listView.setFooterMode(true);
        listView.setOnRefreshListener(new PullToRefreshListView.RefreshListener() {
            @Override
            public void onRefresh() {
                reloadNoteList();
            }
        });
        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.LoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                loadNextPage();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // The button shows once the last visible position passes itemCount, e.g. itemCount
                // 60 with first 55 and 8 visible gives 63 > 60. While itemCount is 0 the test
                // fails, so the button stays hidden until the third page has loaded.
                if ((firstVisibleItem + visibleItemCount) > itemCount && totalItemCount > 0 && itemCount > 0) {
                    backTopView.setVisibility(View.VISIBLE);
                } else {
                    backTopView.setVisibility(View.GONE);
                }
            }
        });

        leftButton = (Button) rootView.findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);
        leftButton.setText("");
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setCompoundDrawablesWithIntrinsicBounds(com.gartetor.R.drawable.navigation_img_back, 0, 0, 0);
        rightButton = (Button) rootView.findViewById(R.id.btnRight);
        rightButton.setOnClickListener(this);
        rightButton2 = (Button) rootView.findViewById(R.id.btnRight2);
        rightButton2.setOnClickListener(this);

        rightButton.setVisibility(View.GONE);
        rightButton2.setVisibility(View.GONE);
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        backTopView = (ImageView) rootView.findViewById(R.id.ivBackTop);
        container = rootView.findViewById(R.id.container);
        backTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop();
            }
        });
        // The listener is removed again in onDestroy.
        NightModeHelper.addListener(this);
        applyTheme();
    }

    public void onNoteListLoaded() {

    }

    /**
     * Loads the page that pageCids describes, so callers set pageIndex and pageCids first. Guests
     * get no request at all.
     */
    public final void loadNoteList() {
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        // Destroying first lets initLoader below build a new loader with the new url instead of
        // returning the previous loader for this id.
        loaderManager.destroyLoader(LOADER_NOTE_LIST);

        // The full-screen loading view appears only while the list is empty, so loading a further
        // page leaves the rows in view.
        if (adapter.getCount() == 0) {
            loadingView.setVisibility(View.VISIBLE);
            noDataTipView.setVisibility(View.GONE);
        }
        reloadView.setVisibility(View.GONE);

        String url = buildNoteListUrl();

        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        // Without a network connection the reload view is shown and no loader starts.
        if (!CommonUtils2.isNetworkAvailable(activity)) {
            loadingView.setVisibility(View.GONE);
            reloadView.setVisibility(View.VISIBLE);
            listView.onRefreshComplete();
            return;
        }
        loaderManager.initLoader(LOADER_NOTE_LIST, bundle,
                new NoteListLoaderCallbacks());
    }

    public final void showDeleteDialog(final NoteInfo note) {
        new CustomerDialog(activity)
                .addMessage(getString(R.string.note_deletenoteinfo))
                .setNegativeButton(getString(R.string.Timeline_code_Cancel), null)
                .setPositiveButton(getString(R.string.gTimeline_Delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeNote(note);
                    }
                })
                .show();
    }

    /**
     * Every tappable area of the popup, the hide row included, only dismisses it; the follow row
     * is hidden.
     */
    public final void showMorePopup(final NoteInfo note, View anchor) {
        View view = LayoutInflater.from(activity).inflate(
                R.layout.dynamic_popwindow_view, null);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        TextView tvAddAttetion = (TextView) view.findViewById(R.id.tvAddAttention);
        TextView tvShield = (TextView) view.findViewById(R.id.tvShield);
        TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        View llPoppu = view.findViewById(R.id.rlpop);
        View llShield = view.findViewById(R.id.llShield);
        tvAddAttetion.setVisibility(View.GONE);
        tvShield.setText(activity.getResources().getString(R.string.dont_show_ta_dynamic));
        llShield.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        llPoppu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // 设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);
        // 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        PopupManager.getInstance().add(popupWindow);
    }

    @Override
    public void onClick(View v) {
        // The back button closes the activity; the reload view retries the current page without
        // resetting pageIndex.
        if (v == leftButton) {
            activity.finish();
        } else if (v == reloadView) {
            loadNoteList();
        }
    }

    /**
     * Receives each page of notes and merges it into noteList, updating the loading, reload and
     * no-data views and the footer state.
     */
    public final class NoteListLoaderCallbacks implements
            LoaderManager.LoaderCallbacks<TDataListNew<NoteInfo>> {
        @Override
        public Loader<TDataListNew<NoteInfo>> onCreateLoader(int id, Bundle args) {
            // Any id other than LOADER_NOTE_LIST yields no loader.
            if (id == LOADER_NOTE_LIST) {
                return new DataListLoaderNew<>(activity, args,
                        NoteInfo.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TDataListNew<NoteInfo>> loader,
                                   TDataListNew<NoteInfo> data) {
            // Destroying the finished loader lets the next initLoader with this id start a fresh
            // request.
            loaderManager.destroyLoader(LOADER_NOTE_LIST);
            listView.onRefreshComplete();
            noDataTipView.setVisibility(View.GONE);
            reloadView.setVisibility(View.GONE);
            if (data.getResult() == 1) {
                loadingView.setVisibility(View.GONE);
                // Page 1 replaces the rows; later pages append to them.
                if (pageIndex == 1) {
                    noteList.clear();
                }

                // While noteList is empty the adapter is pointed at it again, so the adapter keeps
                // showing this same list object.
                if (noteList.isEmpty()) {
                    adapter.setItems(noteList);
                }

                List<NoteInfo> dataList = data.getData();
                if (dataList != null && !dataList.isEmpty()) {
                    noteList.addAll(dataList);
                }

                // itemCount is fixed to the row count after the third page, which the back-to-top
                // test in onScroll reads.
                if (pageIndex == 3) {
                    itemCount = noteList.size();
                }
                adapter.notifyDataSetChanged();
                if (noteList.isEmpty()) {
                    noDataTipView.setVisibility(View.VISIBLE);
                    showNoDataText();
                } else {
                    onNoteListLoaded();
                }

                // More data remains while pageIndex is below pageCount, e.g. page 2 of 3; page 3
                // of 3 turns the footer loading off.
                if (pageIndex < pageCount) {
                    listView.setHasMoreData(true);
                } else {
                    listView.setHasMoreData(false);
                }

            } else {
                // The failed page is stepped back so that the next request asks for it again.
                if (pageIndex > 1) {
                    pageIndex -= 1;
                    buildPageCids();
                }
                // After 1000 ms the no-data tip appears only if there are still no rows.
                handler54.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.GONE);
                        if (adapter != null && adapter.getCount() == 0) {
                            noDataTipView.setVisibility(View.VISIBLE);
                            showNoDataText();
                        }
                    }
                }, 1000);
            }

            // This runs after every result. Only a successful result may trigger the next page;
            // otherwise the footer tip is updated.
            handler54.post(new Runnable() {
                @Override
                public void run() {
                    // While pages remain and none is loading, the next page is asked for through
                    // the list view right away, without waiting for the user to scroll.
                    if (data.getResult() == 1 && listView.isHasMoreData() && !listView.isLoadingMoreData()) {
                        listView.loadNextPage();
                    } else {
                        listView.updateFooterTip(true, null);
                    }
                }
            });
        }

        @Override
        public void onLoaderReset(Loader<TDataListNew<NoteInfo>> loader) {
        }
    }

    /**
     * noteList and adapter exist only from here on; reloadNoteList, the loader callbacks and the
     * event handlers use them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        noteList = new ArrayList<>();
        adapter = new NoteInfoAdapter(activity);
        // Three columns share the screen width less 36 dp, e.g. 1080 px minus 108 px at density 3
        // gives 972 / 3 = 324 px.
        columnWidth = (int) ((ScreenUtil.getScreenSize(activity).getWidth() - DimensionUtils.dpToPx(activity, 36.0F)) / 3.0F);

        rightButton2.setCompoundDrawablesWithIntrinsicBounds(NightModeHelper.getSkinResId(activity, R.drawable.ic_new_topic), 0, 0, 0);
        rightButton2.setVisibility(View.GONE);
        rightButton.setCompoundDrawablesWithIntrinsicBounds(NightModeHelper.getSkinResId(activity, R.drawable.icon_common_log_add_person), 0, 0, 0);
        rightButton.setVisibility(View.GONE);

        // Row actions from the adapter go to noteListener.
        adapter.setContentItemListener(noteListener);

        listView.setAdapter(adapter);
        bindListeners();

        hideTitleBarIfVisible();
        // Starts at page 1 with the slice built from the arguments.
        reloadNoteList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The friend validation result only redraws the rows; the share result and request code
        // 62226 reload from page 1; each only on RESULT_OK.
        if (requestCode == REQUEST_VALIDATE_FRIEND) {
            //只有关注成功才刷新
            if (resultCode == Activity.RESULT_OK) {
                adapter.notifyDataSetChanged();
            }

        } else if (requestCode == REQUEST_SHARE_NOTE) {
            if (resultCode == Activity.RESULT_OK) {
                refreshList();
            }
        } else if (requestCode == 62226) {
            if (resultCode == Activity.RESULT_OK) {
                refreshList();
            }
        }
    }

    @Subscribe
    public void onBackTop(GoToTopEvent event) {
        // Only events of type 1 act, and scrollToTop also reloads the list.
        if (event.getType() == 1) {
            scrollToTop();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cached here because callbacks use activity, loaderManager and the data managers later.
        activity = getActivity();
        loaderManager = getLoaderManager();
        noteDao = SqliteNoteDao.getInstance(activity);
        contactManager = PersonGroupDataManager.getInstance(activity);
        puid = AccountManager.getInstance().getAccount().getPuid();
        Bundle bundle = getArguments();
        if (bundle != null) {
            noteCids = bundle.getString("noteCids");
            // A string without a comma, even a non-empty one, is not split.
            if (!StringUtils3.isEmpty(noteCids) && noteCids.contains(",")) {
                noteCidArray = noteCids.split(",");
                pageCount = (noteCidArray.length - 1) / PAGE_SIZE + 1;
            }
        }
        // Paired with unregister in onDestroy; the @Subscribe methods receive events from this
        // point on.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View contentView = inflater.inflate(
                R.layout.fragment_epub_opend_note_list, container, false);
        initViews(contentView);
        return contentView;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        NightModeHelper.removeListener(this);
        super.onDestroy();
    }

    /**
     * Drops a deleted note from the list when its event arrives; notes whose edit status is 5 are
     * skipped, as is an empty list.
     */
    @Subscribe
    public void onNoteDel(NoteHolder note) {
        if (ImageLoader2.isActivityDestroyed(activity)) {
            return;
        }
        Note pNote = note.getNote();
        if (pNote == null || pNote.getEditStatus() == 5) {
            return;
        }
        if (noteList == null || noteList.isEmpty()) {
            return;
        }
        for (Parcelable parcelable : noteList) {
            if (!(parcelable instanceof NoteInfo)) {
                continue;
            }

            NoteInfo tmp = (NoteInfo) parcelable;
            // Same single removal with break as in removeNote.
            if (StringUtils3.isEqual(pNote.getCid(), tmp.getCid())) {
                noteList.remove(tmp);
                break;
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * When the event asks for fresh data the note is fetched from the server. Otherwise counters,
     * praise state and notebook name are copied into every row with the same cid.
     */
    @Subscribe
    public void onNoteOpend(NoteFetchResult resultEvent) {
        NoteInfo note = resultEvent.getNoteInfo();
        boolean isGetNew = resultEvent.isGetNew();
        String noteCid = note.getCid();
        if (isGetNew) {
            loadNoteDetail(note);
        } else {
            for (Parcelable parcelable : noteList) {
                if (parcelable instanceof NoteInfo) {
                    NoteInfo temp = (NoteInfo) parcelable;
                    if (temp.getCid().equals(noteCid)) {
                        temp.setPraise_count(note.getPraise_count());
                        temp.setReadPersonCount(note.getReadPersonCount());
                        temp.setReply_count(note.getReply_count());
                        // With zero replies the cached last reply is dropped, so the reply open
                        // type then opens nothing.
                        if (note.getReply_count() == 0) {
                            temp.setLastReply(null);
                        }
                        // An empty incoming notebook name keeps the current one.
                        if (!StringUtils3.isEmpty(note.getNotebookName())) {
                            temp.setNotebookName(note.getNotebookName());
                        }
                        temp.setIsPraise(note.getIsPraise());
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onNightModeChanged() {
        applyTheme();
        adapter.notifyDataSetChanged();
    }

    /**
     * Carries the uid and the requested top sign so that a successful follow request can be
     * mirrored into contactManager.
     */
    public class ContactFollowLoaderCallbacks implements
            LoaderManager.LoaderCallbacks<TMsg<String>> {

        public ContactPersonInfo contactInfo;

        public ContactFollowLoaderCallbacks(ContactPersonInfo info) {
            contactInfo = info;
        }

        @Override
        public Loader<TMsg<String>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_FOLLOW_USER) {
                return new MsgLoader<String>(activity, args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TMsg<String>> loader, TMsg<String> data) {
            loaderManager.destroyLoader(LOADER_FOLLOW_USER);
            // The loading view that followUser showed is hidden on success and failure alike.
            loadingView.setVisibility(View.GONE);

            // On success the local contact is marked or cleared to match what was requested.
            if (data.getResult() == 1) {
                if (contactInfo.getTopsign() == 1) {
                    contactManager.markTop(contactInfo.getUid());
                } else {
                    contactManager.clearTopSign(contactInfo.getUid());
                }
                adapter.notifyDataSetChanged();
            } else {
                String error = data.getErrorMsg();
                // Falls back to a fixed tip when the server gives no error text.
                String tip = StringUtils3.isBlank(error) ? "加载失败了，稍候再试吧"
                        : error;
                CxToast.makeText(activity, tip).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<TMsg<String>> loader) {

        }

    }

    /**
     * Applies a freshly fetched note's title, content, images and attachment to its row in
     * noteList.
     */
    public final class NoteDetailLoaderCallbacks implements LoaderManager.LoaderCallbacks<TMsg<DynamicDataInfo>> {

        @Override
        public Loader<TMsg<DynamicDataInfo>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_NOTE_DETAIL) {
                return new MsgLoader<DynamicDataInfo>(activity, args,
                        DynamicDataInfo.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TMsg<DynamicDataInfo>> loader, TMsg<DynamicDataInfo> data) {
            loaderManager.destroyLoader(LOADER_NOTE_DETAIL);
            if (data.getResult() == 1) {
                DynamicDataInfo dynamics = data.getMsg();
                // A success without a body leaves the list untouched.
                if (dynamics == null) {
                    return;
                }
                for (Parcelable parcelable : noteList) {
                    if (parcelable instanceof NoteInfo) {
                        NoteInfo temp = (NoteInfo) parcelable;
                        // Only the first row with the matching cid is updated; then the loop
                        // stops.
                        if (StringUtils3.isEqual(temp.getCid(), dynamics.getNote().getCid())) {
                            temp.setTitle(dynamics.getNote().getTitle());
                            temp.setContent(dynamics.getNote().getContent());
                            temp.setImgs(dynamics.getNote().getImgs());
                            temp.setImgs_size(dynamics.getNote().getImgs_size());
                            temp.setAttachment(dynamics.getNote().getAttachment());
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            break;
                        }
                    }

                }
            }
        }

        @Override
        public void onLoaderReset(Loader<TMsg<DynamicDataInfo>> loader) {

        }
    }

    @Override
    public void onSelCommonLogChanged(CommonLog commomLog) {
        // Any selection change reloads from page 1.
        refreshList();
    }

    public final void openNoteListResult() {
        // Opens the notebook result list as a fragment for a result under
        // REQUEST_NOTE_LIST_RESULT.
        Bundle bundle = new Bundle();
        FragmentLauncher.startFragmentForResultFromFragment(this, NoteListResultFragment.class,
                bundle, REQUEST_NOTE_LIST_RESULT);
    }

    /**
     * isPraiseing blocks a second toggle while a request is in flight. The flag is cleared in
     * onComplete and in onError.
     */
    public final void togglePraise(NoteInfo note) {
        if (note.isPraiseing()) {
            return;
        }

        String url = "";
        // The current state picks the url: 0 adds a praise, any other value cancels it.
        if (note.getIsPraise() == 0) {
            url = ApiUrls.addNotePraiseUrl(activity, note.getCid());
        } else {
            url = ApiUrls.cancelNotePraiseUrl(activity, note.getCid());
        }

        // The count and state change optimistically before the server answers and are rolled back
        // if the request fails or the result is not 1.
        if (note.getIsPraise() == 0) {
            note.setIsPraise(1);
            note.setPraise_count(note.getPraise_count() + 1);
        } else {
            note.setIsPraise(0);
            note.setPraise_count(note.getPraise_count() - 1);
        }
        adapter.notifyDataSetChanged();
        TopicPraiseLoader praiseLoader = new TopicPraiseLoader(activity);
        note.setPraiseing(true);
        // Listeners are told the note now has a praise request in flight.
        NoteStateNotifier.getInstance().notifyPraising(note.isPraiseing(),
                NotifyFrom.TOPICBODY, note);
        praiseLoader.fetchPraiseData(this, url,
                new TaskCallback<TData<PraiseResult>>() {
                    @Override
                    public void onError(Throwable error) {
                        // Flipping again from the already flipped state undoes the optimistic
                        // change, e.g. state 0 with count 4 became 1 with 5 and returns to 0 with
                        // 4.
                        if (note.getIsPraise() == 0) {
                            note.setIsPraise(1);
                            note.setPraise_count(note.getPraise_count() + 1);
                        } else {
                            note.setIsPraise(0);
                            note.setPraise_count(note.getPraise_count() - 1);
                        }
                        note.setPraiseing(false);
                        adapter.notifyDataSetChanged();
                        NoteStateNotifier.getInstance().notifyPraising(note.isPraiseing(),
                                NotifyFrom.TOPICBODY, note);
                    }

                    @Override
                    public void onComplete(TData<PraiseResult> result) {
                        if (result.getResult() == 1) {
                            // On success the group cache is cleared and the changed note is
                            // broadcast.
                            GroupCacheManager.getInstance().clearCache();
                            NoteStateNotifier.getInstance().notifyNoteChanged(note, NotifyFrom.TOPICBODY);
                        } else {
                            // Any result other than 1 goes through onError, which also clears
                            // isPraiseing, hence the return.
                            onError(null);
                            return;
                        }
                        note.setPraiseing(false);
                        NoteStateNotifier.getInstance().notifyPraising(note.isPraiseing(),
                                NotifyFrom.TOPICBODY, note);
                    }
                });
    }

    /**
     * The list is cleared in place here, and pageIndex is reset before buildPageCids so the
     * first slice is rebuilt. The adapter keeps sharing the same list object.
     */
    public final void reloadNoteList() {
        noteList.clear();
        adapter.notifyDataSetChanged();
        pageIndex = 1;
        itemCount = 0;
        buildPageCids();
        loadNoteList();
    }

    /**
     * This clears the existing list in place, resets paging and rebuilds pageCids for the first
     * slice.
     */
    public void refreshList() {
        noteList.clear();
        adapter.notifyDataSetChanged();
        // Returns before any load when the views do not exist yet.
        if (listView == null) {
            return;
        }
        // Jumps to the first row and shows the loading view before the request starts.
        listView.setSelection(0);
        loadingView.setVisibility(View.VISIBLE);
        pageIndex = 1;
        itemCount = 0;
        buildPageCids();
        loadNoteList();
    }

    public final void showNoDataText() {
        String text = activity.getResources().getString(R.string.wf_no_data);
        noDataTipView.setText(text);
    }

    /**
     * Builds the follow url from the account's puid and uid, an empty person type and the follow
     * flag as 1 or 0, then starts the follow loader.
     */
    public void followUser(String uid, boolean follow) {
        loaderManager.destroyLoader(LOADER_FOLLOW_USER);

        AccountManager accountManager = AccountManager.getInstance();
        String puid = accountManager.getAccount().getPuid();
        String saveUid = accountManager.getAccount().getUid();
        String persionType = "";
        String personid = uid;
        String url = ApiUrls.getUpdateFollowTopSignUrl(puid, saveUid, persionType,
                personid, follow ? 1 : 0);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);

        loadingView.setVisibility(View.VISIBLE);
        // The requested state is kept so the callback can apply it to the local contact list after
        // success.
        ContactPersonInfo contactInfo = new ContactPersonInfo();
        contactInfo.setUid(uid);
        contactInfo.setTopsign(follow ? 1 : 0);
        loaderManager.initLoader(LOADER_FOLLOW_USER, bundle,
                new ContactFollowLoaderCallbacks(contactInfo));
    }

    public final void checkNoteSyncAndShare(NoteInfo note) {
        if (note == null) {
            return;
        }
        // Looks up a local copy by cid; with none, sharing goes on.
        Note pNote = noteDao.getNote(note.getCid());
        //本地原创笔记还没有同步， 需要先同步， 在获取cid之后才能分享到阅读圈
        if (pNote != null && (pNote.getEditStatus() == 5 || pNote.getEditStatus() == 3)) {
            CxToast.makeText(activity,
                    activity.getResources().getString(R.string.forward_note_sync_message))
                    .show();
            return;
        }
        shareNoteOrPrompt(note);
    }

    public final void shareNoteOrPrompt(NoteInfo mNote) {
        if (mNote == null) {
            return;
        }

        String puid = AccountManager.getInstance().getAccount().getPuid();
        // Someone else's note in opened state 0 or 2 needs confirmation first; the user's own
        // notes and other states forward directly.
        if (!StringUtils3.isEqual(mNote.getCreaterPuid(), puid) && (mNote.getOpenedState() == 0
                || mNote.getOpenedState() == 2)) {
            showSharePrivacyDialog(mNote);
        } else {
            forwardNote(mNote);
        }
    }

    public final void forwardNote(NoteInfo mNote) {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(9);
        // Wraps the note as a chat attachment with source type 9 and opens the forward screen for
        // a single target.
        sourceData.setChatAttachment(ForwardAttachmentFactory.createNoteInfoAttachment(activity, mNote));
        ForwardAttachmentFactory.startForwardSingle(activity, sourceData);
    }

    public final void showSharePrivacyDialog(final NoteInfo mNote) {
        CustomerDialog dialog = new CustomerDialog(activity);
        // State 0 and state 2 each show their own message; confirming either forwards the note.
        if (mNote.getOpenedState() == 0) {
            dialog.addMessage(getString(R.string.pcenter_notes_share_private_message));
        } else if (mNote.getOpenedState() == 2) {
            dialog.addMessage(getString(R.string.pcenter_notes_share_limit_message));
        }

        dialog.setNegativeButton(R.string.cancel, null);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                forwardNote(mNote);
            }
        });
        dialog.show();
    }

    /**
     * @param note     笔记
     * @param openType 打开笔记类型: 1=笔记详情, 2=编辑, 3=回复
     */
    public final void openNoteByType(final NoteInfo note, final int openType) {
        startNoteActivity(note, openType);
    }

    public final void scrollToTop() {
        if (listView != null) {
            int visibleItemCount = listView.getFirstVisiblePosition();
            // From far down, e.g. first visible row 50, the list first jumps to row 10 so the
            // smooth scroll stays short.
            if (visibleItemCount > 10) {
                listView.setSelection(10);
            }
            // After 20 ms the smooth scroll starts and the list is reloaded from page 1.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.smoothScrollToPosition(0);
                    reloadNoteList();
                }
            }, 20);

            backTopView.setVisibility(View.GONE);
        }
    }

    /**
     * Gives each note the first flower whose puid matches its creator's; a note without a match
     * keeps its previous flower data.
     */
    public final void applyFlowersToNotes() {
        if (noteList == null || flowers == null) {
            return;
        }

        for (Parcelable parcelable : noteList) {
            if (!(parcelable instanceof NoteInfo)) {
                continue;
            }

            NoteInfo note = (NoteInfo) parcelable;
            for (int i = 0; i < flowers.size(); i++) {
                UserFlower userFlower = flowers.get(i);
                if (userFlower != null
                        && StringUtils3.isEqual(note.getCreaterPuid(), userFlower.getPuid())) {
                    note.setFlowerData(userFlower);
                    break;
                }
            }
        }

        adapter.notifyDataSetChanged();
    }

    public final void updateFlowerList(List<UserFlower> result) {
        if (flowers == null) {
            flowers = new ArrayList<>();
        }

        // Walks backwards so removing index i does not shift entries still to be visited; a stored
        // flower is dropped when any new one shares its uid or its puid.
        for (int i = flowers.size() - 1; i >= 0; i--) {
            UserFlower userFlower = flowers.get(i);
            for (UserFlower newFlower : result) {
                if (StringUtils3.isEqual(userFlower.getUid(), newFlower.getUid())
                        || StringUtils3.isEqual(userFlower.getPuid(), newFlower.getPuid())) {
                    flowers.remove(i);
                    break;
                }
            }
        }

        // The new batch is appended after the matching old entries are dropped, so the latest data
        // replaces them.
        flowers.addAll(result);
        applyFlowersToNotes();
    }

    /**
     * Every type opens ShowNoteActivity as a shared note with the creator and notebook extras;
     * each type adds what differs.
     */
    public final void startNoteActivity(NoteInfo note, int openType) {
        if (openType == 1) {
            Intent intent = new Intent(activity, ShowNoteActivity.class);
            intent.putExtra("noteId", note.getCid());
            intent.putExtra(CommonConstants.KEY_OPEN_TYPE, CommonConstants.OPEN_TYPE_SHARED);
            intent.putExtra("createrId", note.getCreaterId());
            intent.putExtra("createrPuId", note.getCreaterPuid());
            intent.putExtra("notebookCid", note.getNotebookCid());
            intent.putExtra("isCooperateNoteNew", note.isCooperateNote());
            // An empty notebook name is replaced with the root folder label, and the note keeps
            // that label afterwards.
            if (TextUtils.isEmpty(note.getNotebookName())) {
                note.setNotebookName(this.getString(R.string.comment_root_folder));
            }
            intent.putExtra("notebookName", note.getNotebookName());
            startActivity(intent);
        } else if (openType == 2) {
            Intent intent = new Intent(activity, ShowNoteActivity.class);
            intent.putExtra("noteId", note.getCid());
            intent.putExtra(CommonConstants.KEY_OPEN_TYPE, CommonConstants.OPEN_TYPE_SHARED);
            intent.putExtra("createrPuId", note.getCreaterPuid());
            intent.putExtra("createrId", note.getCreaterId());
            intent.putExtra("notebookCid", note.getNotebookCid());
            intent.putExtra("notebookName", note.getNotebookName());
            intent.putExtra("isCooperateNoteNew", note.isCooperateNote());
            // Type 2 adds the edit and scroll-to-reply flags.
            intent.putExtra("edit", true);
            intent.putExtra("isScrollToReply", true);
            activity.startActivity(intent);
        } else if (openType == OPEN_TYPE_REPLY) {
            LastReply lastReply = note.getLastReply();
            // Without a last reply there is no reply id to jump to, so nothing opens.
            if (lastReply == null) {
                return;
            }
            Intent intent = new Intent(activity, ShowNoteActivity.class);
            intent.putExtra("noteId", note.getCid());
            intent.putExtra("isCooperateNoteNew", note.isCooperateNote());
            intent.putExtra("from", CommonConstants.FROM_REPLY_LIST);
            intent.putExtra("replyId", lastReply.getReplyId());
            intent.putExtra(CommonConstants.KEY_OPEN_TYPE, CommonConstants.OPEN_TYPE_SHARED);
            intent.putExtra("createrPuId", note.getCreaterPuid());
            intent.putExtra("createrId", note.getCreaterId());
            intent.putExtra("notebookCid", note.getNotebookCid());
            intent.putExtra("notebookName", note.getNotebookName());
            activity.startActivity(intent);
        }
    }

    /**
     * Public no-argument constructor the system uses when it recreates the fragment; the ids come
     * back through the arguments set in newInstance.
     */
    public EpubSharedNoteListFragment() {
    }


}
