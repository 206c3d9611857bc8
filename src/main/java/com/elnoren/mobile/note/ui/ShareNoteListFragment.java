/*
 * Shows a paged, pull-to-refresh list of shared notes and shared folders. Depending on the
 * arguments read in onAttach, the list covers all friends, one folder, or one user's notes.
 * onAttach reads the arguments and builds the adapter, onCreateView inflates the views and wires
 * them through initViews, and onActivityCreated sets the title-bar mode, attaches the row
 * callbacks and triggers the first loadData. loadData asks ShareNoteListViewModel for one page,
 * appends its notes to noteList, and rebuilds displayList from the returned folders followed by
 * every note loaded so far. EventBus subscribers keep both lists in step with notes that are
 * created, edited, deleted or opened elsewhere.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseSearchFragment;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.GroupCacheManager;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.group.TopicPraiseLoader;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteStateNotifier;
import com.elnoren.mobile.note.PublicNoteBookHelper;
import com.elnoren.mobile.note.ShareNoteBook;
import com.elnoren.mobile.note.bean.TShareNoteDataList;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.util.NoteConfigUtil;
import com.elnoren.mobile.note.viewmodel.ShareNoteListViewModel;
import com.elnoren.mobile.note.widget.NoteListTitleBar;
import com.elnoren.mobile.note.widget.ShareNoteItemView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.to.TData;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.gartetor.widget.PullToRefreshListView;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import app.database.NoteImageDao;
import app.event2.NewNoteInfo;
import app.event2.NoteFetchResult;
import app.event2.NoteHolder;
import app.event2.OperTiming;
import app.net2.Resource2;
import app.util4.CommonUtils2;
import task.TaskCallback;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as its own click listener for the title buttons, search bar, create view and list rows.
 * onClick dispatches by comparing the clicked view, and onItemClick dispatches by the type of the
 * clicked item.
 */
@NBSInstrumented
public class ShareNoteListFragment extends BaseSearchFragment implements AdapterView.OnItemClickListener, View
        .OnClickListener {
    /**
     * Page size sent with every request. loadData derives the next page number by dividing the
     * number of notes held by this value, so changing it changes which page a given list length
     * maps to.
     */
    public static final int PAGE_SIZE = 20;
    public static final int DEFAULT_REQUEST_CODE = 66;

    protected Activity hostActivity;
    /**
     * Inflated separately in onCreateView and added to the list as a header in initViews, so it is
     * not part of the fragment layout.
     */
    private View titleBarView;
    private View searchBarView;
    private NoteListTitleBar titleBar;
    private SwipeListView listView;
    private View loadingView;
    private View reloadView;
    private TextView emptyTipView;
    private View noDataView;
    private ImageView noDataImage;
    private TextView noDataHintView;
    private ImageView createView;
    private Button leftButton;
    private Button rightButton;
    private TextView titleText;

    /**
     * Handler created on the thread that constructs the fragment. It defers the refresh-complete
     * check after each load and hides the flower banner after a delay.
     */
    private Handler handler = new Handler();

    private ShareNoteListAdapter adapter;
    private NoteImageDao noteImageDao;
    /**
     * Screen width minus 30 dp, computed in onAttach and sent with every page request.
     */
    private int contentWidth;
    private NoteBookDao noteBookDao;
    private SqliteNoteDao noteDao;
    /**
     * Set by onQueryChanged and passed as the search parameter on every later request.
     */
    private String searchKeyword;
    private String noteBookCid;
    private String noteBookName;
    private String fpuid;
    private String title;
    /**
     * Accumulates notes across pages. Its size drives the next page number and the has-more check,
     * so it is replaced with an empty list before a pull-to-refresh and before the first load.
     */
    private List<NoteInfo> noteList;
    /**
     * Backing list handed to the adapter, mixing ShareNoteBook folders and NoteInfo notes. Each
     * successful load clears it and refills it with the folders first, then all of noteList.
     */
    private List<Parcelable> displayList;
    private String fromFlowers;
    private String myResumeCid;// 生成的简历文件夹cid
    private String myWorksCid;// 我的作品cid
    /**
     * Set to true in initViews and cleared at the end of the first showFlowerTipIfNeeded call, so
     * the banner is considered at most once per view creation.
     */
    private boolean pendingFlowerTip;

    private RelativeLayout personalNoteLayout;
    private TextView personalNoteText;
    private int noteAllCount;// 总的笔记数
    /**
     * Overwritten by each successful response and compared with the size of noteList to decide
     * whether more pages exist.
     */
    private int allCount;// 当前用户所可见的笔记数
    private Account userAccount;
    private int userSex;
    private Account currentUser;
    private NoteBook noteBook; // 文件夹
    private String noteCid;    // 笔记id
    private int enterType;
    /**
     * Read from the "enterMarkType" argument with a default of 0. Only the value 3 turns on the
     * check in loadData that closes the screen for another user's folder.
     */
    private int enterMarkType = 0;

    private ShareNoteListViewModel viewModel;

    /**
     * Arguments are attached only when noteBookCid is non-empty. With an empty cid the fragment
     * gets no arguments at all, so onAttach leaves the folder fields null and the friends-wide
     * list is shown.
     */
    public static ShareNoteListFragment newInstance(String noteBookCid, String noteBookName, String kw) {
        ShareNoteListFragment fragment = new ShareNoteListFragment();
        if (!StringUtils3.isEmpty(noteBookCid)) {
            Bundle args = new Bundle();
            args.putString("noteBookCid", noteBookCid);
            args.putString("noteBookName", noteBookName);
            args.putString("kw", kw);
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * Opens the same list for another folder in a new ShareNoteListActivity, passing the cid and
     * name under the keys that onAttach reads.
     */
    private void openShareNoteList(String noteBookCid, String noteBookName) {
        Intent intent = new Intent(hostActivity, ShareNoteListActivity.class);
        intent.putExtra("noteBookCid", noteBookCid);
        intent.putExtra("noteBookName", noteBookName);
        startActivity(intent);
    }

    /**
     * Creates the note in the notebook returned by PublicNoteBookHelper, not in the current
     * folder. The cooperative flag is added only when NoteConfigUtil enables new notes, and the
     * result comes back under request code 62226.
     */
    protected void openCreateNote() {
        Intent intent = new Intent(getActivity(), CreateNoteActivity.class);
        NoteBook noteBook = new PublicNoteBookHelper(hostActivity).getPublicNoteBook();
        intent.putExtra("noteBook", noteBook);
        if (NoteConfigUtil.isNewNoteEnabled(getContext())) {
            intent.putExtra("isCooperateNoteNew", true);
        }
        intent.putExtra("useNewEditor", true);
        startActivityForResult(intent, 62226);
    }

    @Override
    public void onQueryChanged(String kw) {
        super.onQueryChanged(kw);
        searchKeyword = kw;
        loadData();
    }

    // 上传简历或者上传作品
    protected void openCreateNoteWithTitle(String title) {
        // Unlike openCreateNote, this targets the fragment's own noteBook and passes
        // canChangeFolder as false, so the note stays in the resume or works folder. It is started
        // without a result code.
        Intent intent = new Intent(getActivity(), CreateNoteActivity.class);
        intent.putExtra("noteBook", noteBook);
        intent.putExtra("canChangeFolder", false);
        if (NoteConfigUtil.isNewNoteEnabled(getContext())) {
            intent.putExtra("isCooperateNoteNew", true);
        }
        intent.putExtra("title", title);
        intent.putExtra("useNewEditor", true);
        startActivity(intent);
    }

    /**
     * Forwards the folder as a whole by wrapping a NoteBook that holds only the cid and name.
     * forwardNote uses a different source type and an attachment instead.
     */
    private void forwardNoteBook(String noteBookCid, String noteBookName) {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(10);
        NoteBook noteBook = new NoteBook();
        noteBook.setCid(noteBookCid);
        noteBook.setName(noteBookName);
        sourceData.setNoteBook(noteBook);
        ForwardAttachmentFactory.startForwardSingle(hostActivity, sourceData);
    }

    /**
     * Must run after searchBarView is inflated, because that view is added as a list header and
     * given a click listener here. onCreateView keeps this order.
     */
    private void initViews(View contentView) {
        pendingFlowerTip = true;
        personalNoteLayout = (RelativeLayout) contentView.findViewById(R.id.rlPersonnalNote);
        personalNoteText = (TextView) contentView.findViewById(R.id.tvPersonnalNote);
        titleBarView = contentView.findViewById(R.id.viewTitleBar);
        // Tapping the title bar scrolls the list back to its first row.
        titleBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.setSelection(0);
            }
        });
        titleBar = (NoteListTitleBar) titleBarView;
        listView = contentView.findViewById(R.id.listView);
        listView.setFooterBackground(0xfff5f6f8);
        listView.setFooterPaddingBottom((int) DimensionUtils.dpToPx(hostActivity, 8));
        listView.setOnItemClickListener(this);
        loadingView = contentView.findViewById(R.id.viewLoading);
        reloadView = contentView.findViewById(R.id.viewReload);
        emptyTipView = contentView.findViewById(R.id.tvNoDataTip);
        emptyTipView.setText("亲，小伙伴还没有共享笔记哦");
        reloadView.setOnClickListener(this);
        noDataView = contentView.findViewById(R.id.viewNoData);
        noDataImage = (ImageView) contentView.findViewById(R.id.iv_img);
        noDataHintView = (TextView) contentView.findViewById(R.id.tvTip);
        createView = (ImageView) contentView.findViewById(R.id.tvCreate);

        // The resume and works folders get their own empty-state picture, hint and create button.
        // Other folders keep the generic tip set above, and in them createView gets no listener.
        if (noteBook != null && TextUtils.equals(myResumeCid, noteBook.getCid())) {
            noDataImage.setImageResource(R.drawable.icon_my_resume);
            noDataHintView.setText("您暂时还没有上传简历哦～");
            createView.setBackgroundResource(R.drawable.icon_upload_resume);
            createView.setOnClickListener(this);
        } else if (noteBook != null && TextUtils.equals(myWorksCid, noteBook.getCid())) {
            noDataImage.setImageResource(R.drawable.icon_my_works);
            noDataHintView.setText("快上传自己创作的各种作品吧");
            createView.setBackgroundResource(R.drawable.icon_upload_works);
            createView.setOnClickListener(this);
        }

        listView.attachHeader();
        // Pull-to-refresh swaps in fresh empty lists, so loadData requests page 1 and the result
        // replaces what was shown rather than extending it.
        listView.setOnRefreshListener(new PullToRefreshListView.RefreshListener() {
            @Override
            public void onRefresh() {
                noteList = new ArrayList<>();
                displayList = new ArrayList<>();
                loadData();
            }
        });
        // Loading the next page needs no extra state, because the page number comes from the
        // current size of noteList.
        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.LoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                loadData();
            }
        });
        // The search bar header is added only in the friends-wide mode (no folder cid and no user
        // puid), and only when hasListener is false.
        if (!hasListener && TextUtils.isEmpty(noteBookCid) && TextUtils.isEmpty(fpuid)) {
            listView.addHeaderView(searchBarView);
        }
        searchBarView.setOnClickListener(this);
        leftButton = (Button) contentView.findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);

        rightButton = (Button) contentView.findViewById(R.id.btnRight);
        rightButton.setOnClickListener(this);

        titleText = (TextView) contentView.findViewById(R.id.tvTitle);
    }

    protected void onDataChanged() {
    }

    /**
     * Fetches one page and reconciles the views with the response. It runs on first display,
     * refresh, next page, keyword change and reload taps.
     */
    private void loadData() {
        // 账户状态
        if (!AccountManager.getInstance().isLoginDisabled()) {
            // When AccountManager's isLoginDisabled returns false, the host activity is closed and
            // nothing is requested.
            hostActivity.finish();
            return;
        }
        // The full-screen loading view appears only while the adapter is empty, so paging or
        // refreshing a filled list keeps the rows on screen.
        if (adapter.getCount() == 0) {
            loadingView.setVisibility(View.VISIBLE);
        }
        reloadView.setVisibility(View.GONE);
        reloadView.setOnClickListener(null);

        // 分页
        int requestPageNum = 1 + noteList.size() / PAGE_SIZE;
        // Observed with the view lifecycle owner, so updates only arrive while the fragment's view
        // exists. The literal 128 and contentWidth are passed through to the view model as given.
        viewModel.loadShareNotes(AccountManager.getInstance().getAccount().getPuid(),
                fpuid,
                noteBookCid,
                null,
                searchKeyword,
                128,
                contentWidth,
                requestPageNum,
                PAGE_SIZE).observe(getViewLifecycleOwner(), new Observer<Resource2<TShareNoteDataList>>() {
            @Override
            public void onChanged(@Nullable Resource2<TShareNoteDataList> resource) {
                // Loading emissions are ignored; only a finished result changes the views.
                if (resource.isLoading()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                // Clears the pull-to-refresh state and footer tip before branching, so both the
                // success and failure paths start from a settled list.
                listView.onRefreshComplete();
                listView.hideFooterTip();

                emptyTipView.setVisibility(View.GONE);
                noDataView.setVisibility(View.GONE);

                TShareNoteDataList result = resource.data;
                // A missing body is replaced by an empty TShareNoteDataList, so the getters below
                // can be called without null checks on the result itself.
                if (result == null) {
                    result = new TShareNoteDataList();
                }

                if (result.getResult() == 1) {
                    if (result.getData() != null) {
                        allCount = result.getData().getAllCount();
                    }
                    // The display list is rebuilt on every successful page: cleared here, then
                    // filled with this response's folders, then with all accumulated notes. The
                    // adapter receives the same list instance through setItems.
                    displayList.clear();

                    // 展示好友文件夹
                    if (displayList.isEmpty()) {
                        if (result.getData() != null) {
                            adapter.setItems(displayList);
                            List<ShareNoteBook> ftList = result.getData().getFolderList();
                            if (ftList != null) {
                                displayList.addAll(ftList);
                            }
                        }
                    }

                    // 他人的私有文件夹不可预览，提示后退出
                    if (enterMarkType == 3 && result.getData() != null && result.getData().getOpenedState() == 0 &&
                            !StringUtils3.isEqual(result.getData().getCreaterPuid(), AccountManager.getInstance()
                                    .getAccount().getPuid())) {
                        // Reached only when enterMarkType is 3, openedState is 0 and the folder's
                        // creator differs from the signed-in user. It shows a toast, posts a
                        // NoteHolder for noteCid so subscribers such as onNoteDel can drop that
                        // note, then closes the activity without updating the list.
                        CxToast.makeText(hostActivity, R.string.notebook_detail_private_preview_tip).show();
                        if (!StringUtils3.isEmpty(noteCid)) {
                            Note note = new Note();
                            note.setCid(noteCid);
                            EventBus.getDefault().post(new NoteHolder(note));
                        }
                        hostActivity.finish();
                        return;
                    }

                    // New notes are appended to noteList, then all of noteList is copied into
                    // displayList after the folders, so earlier pages stay visible.
                    if (result.getData() != null && result.getData().getList() != null) {
                        noteList.addAll(result.getData().getList());
                        displayList.addAll(noteList);
                    }
                    adapter.notifyDataSetChanged();

                    // Paging stops once the notes held reach the reported total. With allCount 45,
                    // pages of 20, 20 and 5 give 45, so setHasMoreData(false) is called.
                    if (noteList.size() >= allCount) {
                        listView.setHasMoreData(false);
                    } else {
                        listView.setHasMoreData(true);
                    }

                    // An empty result shows the resume/works picture or the text tip. The right
                    // button follows the notebookDeleted flag only when a folder cid is set, and a
                    // non-empty server message replaces the default tip text.
                    if (displayList.isEmpty()) {
                        if (noteBook != null && (TextUtils.equals(myResumeCid, noteBook.getCid())
                                || TextUtils.equals(myWorksCid, noteBook.getCid()))) {
                            noDataView.setVisibility(View.VISIBLE);
                            emptyTipView.setVisibility(View.GONE);

                        } else {
                            noDataView.setVisibility(View.GONE);
                            emptyTipView.setVisibility(View.VISIBLE);
                            if (result.getData() != null && result.getData().getNotebookDeleted() == 1) {
                                // 文件夹被删除状态
                                if (!StringUtils3.isEmpty(noteBookCid)) {
                                    rightButton.setVisibility(View.GONE);
                                }
                            } else {
                                if (!StringUtils3.isEmpty(noteBookCid)) {
                                    rightButton.setVisibility(View.VISIBLE);
                                }
                            }
                            if (StringUtils3.isEmpty(result.getMsg())) {
                                emptyTipView.setText("亲，小伙伴还没有共享笔记哦");
                            } else {
                                emptyTipView.setText(result.getMsg());
                            }
                        }
                    } else {
                        // onDataChanged is an empty hook for subclasses, called only when
                        // something is displayed.
                        onDataChanged();
                    }
                } else {

                    // 加载失败
                    if (displayList.isEmpty()) {
                        reloadView.setVisibility(View.VISIBLE);
                        reloadView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loadData();
                            }
                        });
                    }
                    String errorMsg = result.getErrorMsg();
                    if (StringUtils3.isBlank(errorMsg)) {
                        errorMsg = "加载失败";
                    }
                    CxToast.makeText(hostActivity, errorMsg).show();
                }
                // After either outcome the footer tip is updated. A posted task then completes the
                // refresh on a later pass unless the list is still refreshing or loading more. The
                // flower banner check runs last.
                listView.updateFooterTip(true, null);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!listView.isRefreshing() && !listView.isLoadingMoreData()) {
                            listView.onRefreshComplete();
                        }
                    }
                });
                showFlowerTipIfNeeded();
            }
        });
    }

    /**
     * Opens the note by cid. For the special enter type it also passes isShowSign and
     * isShowTitleLeft as false.
     */
    private void openNote(NoteInfo noteInfo) {
        Intent intent = new Intent(hostActivity, ShowNoteActivity.class);
        intent.putExtra("noteId", noteInfo.getCid());
        intent.putExtra("isCooperateNoteNew", noteInfo.isCooperateNote());
        intent.putExtra(CommonConstants.EXTRA_ENTER_TYPE, CommonConstants.ENTER_TYPE_NOTE);
        if (enterType == CommonConstants.ENTER_TYPE_SPECIAL) {
            intent.putExtra("isShowSign", false);
            intent.putExtra("isShowTitleLeft", false);
        }
        startActivity(intent);
    }

    /**
     * Runs after every load but acts only once, because pendingFlowerTip is cleared at the end
     * whatever happened. The banner needs the "fromFlowers" entry, a viewer different from the
     * shown user, and hidden notes.
     */
    protected void showFlowerTipIfNeeded() {
        // 从送花入口进入时，提示有多少条私有笔记不可见
        if ("fromFlowers".equals(fromFlowers) && pendingFlowerTip) {
            // The hidden count is noteAllCount minus allCount, and it must be positive.
            // userAccount and currentUser come from the "userInfo" and "curUser" arguments.
            if (noteAllCount > 0 && (noteAllCount - allCount) > 0 && !currentUser.getUid().equals(userAccount.getUid())) {
                personalNoteLayout.setVisibility(View.VISIBLE);
                userSex = userAccount.getSex();
                SpannableString spannableString = new SpannableString("其中有" + (noteAllCount - allCount) + "条为" +
                        (userSex == 1 ? "他" : "她") + "的私有笔记，您不能看到哦");
                // The red span starts at index 3, right after the three-character prefix, and ends
                // at 4 plus the number of digits in the count. For 12 hidden notes it covers
                // indices 3 to 5: the two digits and the character after them.
                spannableString.setSpan(new ForegroundColorSpan(Color.RED), 3, 4 + String.valueOf(noteAllCount - allCount)
                        .length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The text is appended to whatever personalNoteText already holds. The banner
                // hides itself 5000 ms later through the handler.
                personalNoteText.append(spannableString);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        personalNoteLayout.setVisibility(View.GONE);
                    }
                }, 5000);
            }
        }
        pendingFlowerTip = false;
    }

    /**
     * Updates the like state before the request returns. With isPraise 0 and a count of 4, the row
     * shows 1 and 5 at once, and revertPraise restores 0 and 4 if the request fails or errors.
     */
    private void togglePraise(final NoteInfo noteInfo) {
        String url;
        // The URL is chosen from the state before the flip below, so a note that is not yet liked
        // gets the add URL.
        if (noteInfo.getIsPraise() == 0) {
            url = ApiUrls.addNotePraiseUrl(hostActivity, noteInfo.getCid());
        } else {
            url = ApiUrls.cancelNotePraiseUrl(hostActivity, noteInfo.getCid());
        }
        if (noteInfo.getIsPraise() == 0) {
            noteInfo.setIsPraise(1);
            noteInfo.setPraise_count(noteInfo.getPraise_count() + 1);
        } else {
            noteInfo.setIsPraise(0);
            noteInfo.setPraise_count(noteInfo.getPraise_count() - 1);
        }
        adapter.notifyDataSetChanged();
        TopicPraiseLoader loader = new TopicPraiseLoader(hostActivity);
        // The praising flag is set and broadcast before the request, then cleared and broadcast
        // again in both callbacks, so listeners always see a start and an end.
        noteInfo.setPraiseing(true);
        NoteStateNotifier.getInstance().notifyPraising(noteInfo.isPraiseing(), NotifyFrom.TOPICBODY, noteInfo);
        loader.fetchPraiseData(this, url, new TaskCallback<TData<PraiseResult>>() {
            @Override
            public void onComplete(TData<PraiseResult> result) {
                // The group cache is cleared only on success; on failure the local change is
                // undone.
                if (result.getResult() == 1) {
                    GroupCacheManager.getInstance().clearCache();
                    adapter.notifyDataSetChanged();
                    NoteStateNotifier.getInstance().notifyNoteChanged(noteInfo, NotifyFrom.TOPICBODY);
                } else {
                    revertPraise(noteInfo);
                }
                // The flag is reset once the request finishes.
                noteInfo.setPraiseing(false);
                NoteStateNotifier.getInstance().notifyPraising(noteInfo.isPraiseing(), NotifyFrom.TOPICBODY, noteInfo);
            }

            @Override
            public void onError(Throwable err) {
                revertPraise(noteInfo);
                noteInfo.setPraiseing(false);
                NoteStateNotifier.getInstance().notifyPraising(noteInfo.isPraiseing(), NotifyFrom.TOPICBODY, noteInfo);
            }
        });
    }

    /**
     * Flips the like state back by the same rule togglePraise used, undoing exactly one earlier
     * flip.
     */
    private void revertPraise(NoteInfo noteInfo) {
        if (noteInfo.getIsPraise() == 0) {
            noteInfo.setIsPraise(1);
            noteInfo.setPraise_count(noteInfo.getPraise_count() + 1);
        } else {
            noteInfo.setIsPraise(0);
            noteInfo.setPraise_count(noteInfo.getPraise_count() - 1);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Another user's note with openedState 0 or 2 needs confirmation through a dialog. The
     * signed-in user's own notes, and notes in any other state, are forwarded at once.
     */
    private void handleForward(NoteInfo noteInfo) {
        if (noteInfo == null) {
            return;
        }
        if (!StringUtils3.isEqual(noteInfo.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid
                ())) {
            if (noteInfo.getOpenedState() == 0 || noteInfo.getOpenedState() == 2) {
                showPrivateNoteDialog(noteInfo);
                return;
            }
        }
        forwardNote(noteInfo);
    }

    // 转发
    private void forwardNote(NoteInfo noteInfo) {
        // Wraps the note as a chat attachment built by ForwardAttachmentFactory and starts
        // forwarding it as a single item.
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(9);
        sourceData.setChatAttachment(ForwardAttachmentFactory.createNoteInfoAttachment(hostActivity, noteInfo));
        ForwardAttachmentFactory.startForwardSingle(hostActivity, sourceData);
    }

    /**
     * Picks the message by openedState. Confirming still forwards the note, and cancel only closes
     * the dialog.
     */
    private void showPrivateNoteDialog(final NoteInfo noteInfo) {
        CustomerDialog dialog = new CustomerDialog(hostActivity);
        if (noteInfo.getOpenedState() == 0) {
            dialog.addMessage(getString(R.string.pcenter_notes_share_private_message));
        } else if (noteInfo.getOpenedState() == 2) {
            dialog.addMessage(getString(R.string.pcenter_notes_share_limit_message));
        }
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                forwardNote(noteInfo);
            }
        });
        dialog.show();
    }

    /**
     * 点击笔记
     */
    private void onNoteItemClick(NoteInfo noteInfo) {
        openNote(noteInfo);
    }

    /**
     * For each note without flower data, attaches the first UserFlower whose uid equals the
     * creator id or whose puid equals the creator puid. A null list or null data returns early
     * without refreshing the adapter.
     */
    private void bindFlowerData(List<UserFlower> data) {
        if (noteList == null || data == null) {
            return;
        }
        for (NoteInfo noteInfo : noteList) {
            if (noteInfo.getFlowerData() != null) {
                continue;
            }
            for (int i = 0; i < data.size(); i++) {
                UserFlower userFlower = data.get(i);
                if (noteInfo.getCreaterId().equals(userFlower.getUid()) || noteInfo.getCreaterPuid().equals
                        (userFlower.getPuid())) {
                    noteInfo.setFlowerData(userFlower);
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Guarded because EventBus rejects registering the same subscriber twice. Unregistering
        // happens in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (StringUtils3.isEmpty(noteBookCid) && TextUtils.isEmpty(fpuid)) {
            if (hasListener) {
                titleBarView.setVisibility(View.GONE);
            } else {
                rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_new_topic, 0, 0, 0);
                rightButton.setVisibility(View.VISIBLE);
                titleText.setText("好友笔记");
                titleText.setVisibility(View.GONE);
            }
        } else {
            titleBar.radioGroup.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            leftButton.setVisibility(View.VISIBLE);
            if (!StringUtils3.isEmpty(noteBookCid)) {
                titleText.setText(noteBookName);
                rightButton.setCompoundDrawablesWithIntrinsicBounds(com.gartetor.R.drawable
                        .group_shared, 0, 0, 0);
                rightButton.setVisibility(View.VISIBLE);
            } else if (!StringUtils3.isEmpty(fpuid)) {
                if (!StringUtils3.isEmpty(title)) {
                    titleText.setText(title);
                } else {
                    titleText.setText(hostActivity.getString(R.string.tab_note));
                }
                rightButton.setVisibility(View.GONE);
            }
        }

        // 我的简历&我的作品
        if (noteBook != null && TextUtils.equals(myResumeCid, noteBook.getCid())) {
            titleText.setText(noteBookName);
            rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_new_topic, 0, 0, 0);
            rightButton.setVisibility(View.VISIBLE);
        }

        if (noteBook != null && TextUtils.equals(myWorksCid, noteBook.getCid())) {
            titleText.setText(noteBookName);
            rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_new_topic, 0, 0, 0);
            rightButton.setVisibility(View.VISIBLE);
        }

        // Row-level callbacks from ShareNoteItemView are routed here to navigation, forwarding and
        // liking.
        ShareNoteItemView.ContentItemListener listener = new ShareNoteItemView.ContentItemListener() {
            @Override
            public void onNotebookClick(String notebookCid, String notebookName) {
                openShareNoteList(notebookCid, notebookName);
            }

            @Override
            public void onCommentClick(NoteInfo noteInfo) {
                // 防止短时间内重复点击
                if (CommonUtils2.isClickThrottledFor(1000)) {
                    return;
                }
                // Without a last reply the comment tap does nothing. Otherwise the note opens at
                // that reply, with the creator and folder details attached.
                LastReply reply = noteInfo.getLastReply();
                if (reply == null) {
                    return;
                }
                Intent intent = new Intent(hostActivity, ShowNoteActivity.class);
                intent.putExtra("noteId", noteInfo.getCid());
                intent.putExtra("isCooperateNoteNew", noteInfo.isCooperateNote());
                intent.putExtra("from", CommonConstants.ENTER_TYPE_REPLY);
                intent.putExtra("replyId", reply.getReplyId());
                intent.putExtra("createrPuId", noteInfo.getCreaterPuid());
                intent.putExtra("createrId", noteInfo.getCreaterId());
                intent.putExtra("notebookCid", noteInfo.getNotebookCid());
                intent.putExtra("notebookName", noteInfo.getNotebookName());
                hostActivity.startActivity(intent);
            }

            @Override
            public void onShareClick(NoteInfo noteInfo) {
                // If the local copy has edit status 5 or 3, forwarding is blocked with a toast. A
                // note missing locally, or in any other status, goes on to handleForward.
                Note note = noteDao.getNote(noteInfo.getCid());
                if (note != null && (note.getEditStatus() == 5 || note.getEditStatus() == 3)) {
                    CxToast.makeText(hostActivity, "笔记未同步，请同步后再转发").show();
                    return;
                }
                handleForward(noteInfo);
            }

            @Override
            public void onReplyClick(NoteInfo noteInfo) {
                // 防止短时间内重复点击
                if (CommonUtils2.isClickThrottledFor(1000)) {
                    return;
                }
                // Opens the note with the edit flag set, starting it from getContext rather than
                // hostActivity.
                Intent intent = new Intent(getContext(), ShowNoteActivity.class);
                intent.putExtra("noteId", noteInfo.getCid());
                intent.putExtra("isCooperateNoteNew", noteInfo.isCooperateNote());
                intent.putExtra("edit", true);
                getContext().startActivity(intent);
            }

            @Override
            public void onPraiseClick(NoteInfo noteInfo) {
                togglePraise(noteInfo);
            }
        };
        adapter.setContentItemListener(listener);

        // The lists are reset and the first load runs only after the adapter is attached, because
        // loadData reads adapter.getCount.
        listView.setAdapter(adapter);
        noteList = new ArrayList<>();
        displayList = new ArrayList<>();
        loadData();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
        viewModel = new ViewModelProvider(this).get(ShareNoteListViewModel.class);
        noteImageDao = NoteImageDao.getInstance(activity);
        noteBookDao = NoteBookDao.getInstance(hostActivity);
        noteDao = SqliteNoteDao.getInstance(hostActivity);
        // The resume and works folder cids come from shared preferences and decide the special
        // empty states, titles and right-button actions.
        myResumeCid = SharedPrefsUtils.getString6(hostActivity, "MY_RESUME_CID", "");
        myWorksCid = SharedPrefsUtils.getString6(hostActivity, "MY_WORKS_CID", "");

        Bundle args = getArguments();
        if (args != null) {
            noteBookCid = args.getString("noteBookCid");
            noteBookName = args.getString("noteBookName");
            fpuid = args.getString("fpuid");
            title = args.getString("title");

            fromFlowers = args.getString("fromFlowers");
            userAccount = args.getParcelable("userInfo");
            currentUser = args.getParcelable("curUser");
            noteAllCount = args.getInt("noteAllCount");
            noteBook = args.getParcelable("noteBook");

            enterMarkType = args.getInt("enterMarkType", 0);
            noteCid = args.getString("noteCid");
            enterType = args.getInt(CommonConstants.EXTRA_ENTER_TYPE);
        }

        // A noteBook argument takes precedence over the separate cid and name arguments.
        if (noteBook != null) {
            noteBookCid = noteBook.getCid();
            noteBookName = noteBook.getName();
        }

        noteList = new ArrayList<>();
        displayList = new ArrayList<>();

        adapter = new ShareNoteListAdapter(hostActivity);
        // Rows are told they sit inside a folder whenever a folder cid is known.
        adapter.setFromNoteBook(!StringUtils3.isEmpty(noteBookCid));

        // If dpToPx(30) returns 90, a screen 1080 pixels wide gives a content width of 990.
        contentWidth = (int) (ScreenUtil.getScreenSize(activity).getWidth() - DimensionUtils.dpToPx(activity, 30));
    }

    @Override
    public void onClick(View v) {
        // 防止短时间内重复点击
        if (CommonUtils2.isClickThrottledFor(1000)) {
            return;
        }
        if (v == leftButton) {
            hostActivity.finish();
        } else if (v == searchBarView) {
            // 搜索跳转
            startActivity(new Intent(hostActivity, ShareNoteSearchActivity.class));
        } else if (v == rightButton) {
            // The right button creates a note when no folder is open, creates a titled upload in
            // the resume or works folder, and otherwise forwards the current folder.
            if (StringUtils3.isEmpty(noteBookCid) || StringUtils3.isEqual(myResumeCid, noteBookCid) || StringUtils3
                    .isEqual(myWorksCid, noteBookCid)) {
                if (StringUtils3.isEqual(myResumeCid, noteBookCid) || StringUtils3.isEqual(myWorksCid, noteBookCid)) {
                    String title = "";
                    if (StringUtils3.isEqual(myResumeCid, noteBookCid)) {
                        title = "上传简历";
                    } else if (StringUtils3.isEqual(myWorksCid, noteBookCid)) {
                        title = "上传作品";
                    }
                    openCreateNoteWithTitle(title);
                } else {
                    openCreateNote();
                }
            } else {
                forwardNoteBook(noteBookCid, noteBookName);
            }
        } else if (v == createView) {
            // The empty-state create button acts only in the resume and works folders, the only
            // folders where initViews gives it a listener.
            if (StringUtils3.isEqual(myResumeCid, noteBookCid) || StringUtils3.isEqual(myWorksCid, noteBookCid)) {
                String title = "";
                if (StringUtils3.isEqual(myResumeCid, noteBookCid)) {
                    title = "上传简历";
                } else if (StringUtils3.isEqual(myWorksCid, noteBookCid)) {
                    title = "上传作品";
                }
                openCreateNoteWithTitle(title);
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
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.note" +
                ".ui" + "" + "" + ".ShareNoteListFragment", container);
        super.onCreateView(inflater, container, savedInstanceState);
        // searchBarView must exist before initViews, which adds it as a header and sets its click
        // listener.
        searchBarView = inflater.inflate(com.gartetor.R.layout.search_bar_normal, null);
        View contentView = inflater.inflate(R.layout.fragment_share_note_list, null);

        initViews(contentView);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.note" +
                ".ui" + "" + "" + ".ShareNoteListFragment");
        return contentView;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // 防止短时间内重复点击
        if (CommonUtils2.isClickThrottledFor(1000)) {
            NBSActionInstrumentation.onItemClickExit();
            return;
        }
        Object o = adapterView.getItemAtPosition(position);
        if (o instanceof NoteInfo) {
            NoteInfo noteInfo = (NoteInfo) o;
            onNoteItemClick(noteInfo);
        } else if (o instanceof ShareNoteBook) {
            ShareNoteBook sBook = (ShareNoteBook) o;
            Intent intent = new Intent(hostActivity, ShareNoteListActivity.class);
            intent.putExtra("noteBookCid", sBook.getCid());
            intent.putExtra("noteBookName", sBook.getName());
            startActivity(intent);
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    @Subscribe
    public void onNewNote(NewNoteInfo newNoteInfo) {
        // 收到新建笔记后将新笔记插入到笔记列表第一条
        Note newNote = newNoteInfo.getNote();
        if (newNote == null) {
            return;
        }
        if (!newNoteInfo.isNew()) {
            for (NoteInfo info : noteList) {
                if (newNote.getCid().equals(info.getCid())) {
                    info.setContent(newNote.getContent());
                    info.setImgs(newNote.getImgs());
                    info.setAttachment(newNote.getAttachment());
                    info.setTitle(newNote.getTitle());
                    NoteInfo note = info;

                    for (int i = 0; i < displayList.size(); i++) {
                        Parcelable p = displayList.get(i);
                        if (p instanceof NoteInfo) {
                            Note tmp = (NoteInfo) p;
                            if (newNote.getCid().equals(tmp.getCid())) {
                                displayList.remove(i);
                                displayList.add(i, note);
                                break;
                            }
                        }
                    }
                    break;
                }
            }
        } else {
            ((List) noteList).add(0, newNote);
            displayList.add(0, newNote);
        }

        // The empty-state views are recomputed the same way as after a load, but with the default
        // tip text.
        if (displayList.isEmpty()) {
            if (noteBook != null && (TextUtils.equals(myResumeCid, noteBook.getCid())
                    || TextUtils.equals(myWorksCid, noteBook.getCid()))) {
                noDataView.setVisibility(View.VISIBLE);
                emptyTipView.setVisibility(View.GONE);
            } else {
                noDataView.setVisibility(View.GONE);
                emptyTipView.setVisibility(View.VISIBLE);
                emptyTipView.setText("亲，小伙伴还没有共享笔记哦");
            }
        } else {
            noDataView.setVisibility(View.GONE);
            emptyTipView.setVisibility(View.GONE);
        }
        onDataChanged();
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onNoteDel(NoteHolder noteHolder) {
        if (ImageLoader2.isActivityDestroyed(hostActivity)) {
            return;
        }
        Note note = noteHolder.getNote();
        if (note != null && note.getEditStatus() != 5) {
            if (noteList != null && !noteList.isEmpty()) {
                for (NoteInfo noteInfo : noteList) {
                    if (StringUtils3.isEqual(note.getCid(), noteInfo.getCid())) {
                        // Breaking right after the removal keeps the for-each loop from stepping
                        // over a modified list, which would throw ConcurrentModificationException.
                        noteList.remove(noteInfo);
                        displayList.remove(noteInfo);
                        break;
                    }
                }
            }
            if (displayList.isEmpty()) {
                if (noteBook != null && (TextUtils.equals(myResumeCid, noteBook.getCid())
                        || TextUtils.equals(myWorksCid, noteBook.getCid()))) {
                    noDataView.setVisibility(View.VISIBLE);
                    emptyTipView.setVisibility(View.GONE);
                } else {
                    noDataView.setVisibility(View.GONE);
                    emptyTipView.setVisibility(View.VISIBLE);
                    emptyTipView.setText("亲，小伙伴还没有共享笔记哦");
                }
            } else {
                noDataView.setVisibility(View.GONE);
                emptyTipView.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onNoteOpend(NoteFetchResult shareNoteOpenEvent) {
        NoteInfo openNote = shareNoteOpenEvent.getNoteInfo();
        for (NoteInfo noteInfo : noteList) {
            if (noteInfo.getCid().equals(openNote.getCid())) {
                noteInfo.setReadPersonCount(openNote.getReadPersonCount());
                noteInfo.setReadCount(openNote.getReadCount());
                noteInfo.setPraise_count(openNote.getPraise_count());
                noteInfo.setPraise_users(openNote.getPraise_users());
                noteInfo.setIsPraise(openNote.getIsPraise());
                noteInfo.setReply_count(openNote.getReply_count());
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren" +
                ".mobile.note.ui" + "" + "" + ".ShareNoteListFragment");
        super.onResume();
        // In friends-wide mode without hasListener, the title bar reloads its groups on every
        // resume.
        if (StringUtils3.isEmpty(noteBookCid) && StringUtils3.isEmpty(fpuid) && !hasListener) {
            titleBar.loadGroups();
        }
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren" +
                ".mobile.note.ui" + "" + "" + ".ShareNoteListFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren" +
                ".mobile.note.ui" + "" + "" + ".ShareNoteListFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren" +
                ".mobile.note.ui" + "" + "" + ".ShareNoteListFragment");
    }

    @Subscribe
    public void onSyncFinish(OperTiming syncEvent) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
