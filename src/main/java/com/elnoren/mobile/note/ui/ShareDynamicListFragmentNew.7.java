package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.main.CoverGuideManager;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteFinishListener;
import com.elnoren.mobile.note.bean.TDataDynamicList;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.manager.NoteDataManager;
import com.elnoren.mobile.note.viewmodel.DynamicNoteViewModel;
import com.elnoren.mobile.note.widget.DynamicListTitleBar;
import com.elnoren.mobile.note.widget.NoteListTitleBar;
import com.elnoren.mobile.note.widget.ShareDynamicRecommendItemView;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.study.bean.ServiceAppConfig;
import com.elnoren.mobile.study.home.mainpage2.widget.NestedScrollLayout;
import com.elnoren.mobile.study.home.mainpage2.widget.ShareNotePageIndicator;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.mobile.util.VideoAttachmentHelper;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.LoginAction;
import com.elnoren.study.contacts.ui.PersonGroupFragment;
import com.gartetor.util.LogFileUploader;
import com.gartetor.util.StringUtils3;
import com.gartetor.to.TData;
import com.google.android.material.appbar.AppBarLayout;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.yanzhenjie.recyclerview.DynamicSwipeRecyclerView;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.event2.NoteHolder;
import app.net2.Resource2;
import app.note.repository.NoteShareRepository;
import chat.listener2.SearchPresenter;
import chat.listener2.SearchResultListener;
import task.BackgroundWork;
import task.JobFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;

@NBSInstrumented
public class ShareDynamicListFragmentNew extends BaseFragment implements View.OnClickListener, NoteListTitleBar.NoteGroupListener,
        NightModeHelper.NightModeListener, SearchPresenter, ShareDynamicRecommendItemView.OnRecommendItemClickListener,
        ShareDynamicRecommendItemProvider.OnLoadMoreListener, SwipeRecyclerView.g_2,
        NoteFinishListener, DynamicListTitleBar.NoteTypeListener, ShareNotePageIndicator.OnIndicatorCallback {
    public static String LATEST_INSERT_NOTE_KEY = "dynamic_lastest_insert_note";
    public static Executor backgroundExecutor = ThreadPools.getExecutor();
    public String indexUpdateTime;
    public boolean isRefreshing;
    public long lastUpdateTime;
    public DynamicListCallback callback;
    public Boolean isLoading2 = false;
    public NestedScrollLayout nestedScrollLayout;
    public SqliteNoteDao noteDao2;
    public int pageIndex = 1;
    public int pageOffset = 0;
    public String indexId;
    public SearchBar searchBar;
    public List<String> selectedFriendIds;
    public AppBarLayout appBarLayout;
    public NoteBookDao noteDao;

    public int loadState;

    public TextView emptyTipText;
    public TextView friendsText;
    public View headerView;
    public View avatarView;
    public Activity activity;
    public Button retryButton;
    public Button addButton;
    public Button secondaryButton;
    public View headerContent;
    public int DEFAULT_GROUP_ID = 21;
    public TextView emptyTextView;

    public DynamicSwipeRecyclerView recyclerView;
    public LoadMoreFooter loadMoreFooter;
    public ShareDynamicListAdapterNew adapter;
    public List<Parcelable> dataList;
    public DynamicNoteViewModel viewModel;
    public View loadingView;
    public int listType = 1;
    public SearchResultListener presenter;
    public String keyword;
    public Handler mainHandler = new Handler();
    public DynamicListTitleBar titleBar;
    public boolean batchMode;
    public boolean batchEditArg;
    public ArrayList<DynamicDataInfo> selectedItems = new ArrayList<>();
    public View choiceBar;


    public View deleteCover;
    public View deleteView;
    public View dividerView;
    public View footerView;
    public View emptyView;


    public LoaderManager loaderManager;
    {
        indexUpdateTime = "";
        indexId = "";
        lastUpdateTime = 0;
    }

    public interface DynamicListCallback {
        void onRefreshRequested();

        void onLoadingChanged(boolean hasData);
    }


    public final void cacheUnsyncedNoteIds() {
        JobFactory.createBatchJob().submit(new BackgroundWork<Object>() {
            @Override
            public Object doInBackground() {
                StringBuilder stringBuilder = new StringBuilder();
                // Iterate over a copy, so changes to dataList while this background job runs do
                // not affect the loop.
                List<Parcelable> tempDataList = new ArrayList<>(dataList);
                if (!tempDataList.isEmpty()) {
                    // Only the first 20 items are checked
                    int size = tempDataList.size() > 20 ? 20 : tempDataList.size();
                    for (int i = 0; i < size; i++) {
                        Parcelable dynamicDataInfo = tempDataList.get(i);
                        if (dynamicDataInfo instanceof DynamicDataInfo) {
                            if (((DynamicDataInfo) dynamicDataInfo).getType() == 2) {
                                Note note = ((DynamicDataInfo) dynamicDataInfo).getNote();
                                String cid = note.getCid();
                                if (!StringUtils3.isEmpty(cid)) {
                                    Note localNote = getNoteDao(ShareDynamicListFragmentNew.this).getNote(cid);
                                    // Only locally stored notes with version 0 qualify, and only
                                    // if their edit status is neither 5 nor 2. Matching cids are
                                    // joined with a trailing comma, so two matches "a" and "b" are
                                    // stored as "a,b,".
                                    if (localNote != null && localNote.getVersion() == 0 && localNote.getEditStatus() != 5 && localNote.getEditStatus() != 2) {
                                        stringBuilder.append(cid).append(",");
                                    }
                                }
                            }
                        }
                    }
                }
                String cacheTemp = stringBuilder.toString();
                // The preference is written only when at least one cid matched. Otherwise the
                // value stored earlier is left untouched.
                if (!StringUtils3.isEmpty(cacheTemp)) {
                    SharedPrefsUtils.putString2(getActivity28(ShareDynamicListFragmentNew.this), LATEST_INSERT_NOTE_KEY, cacheTemp);
                }
                return null;
            }
        }).execute();
    }


    /**
     * Applies one page of the dynamic list result to the header, the load-more state and the empty
     * views. Nothing is changed when the result is null.
     */
    public final void handleListResult(TDataDynamicList<DynamicDataInfo> tDataList) {
        if (tDataList == null) return;
        int page = tDataList.getPage();
        int result = tDataList.getResult();
        if (result == 1 && tDataList.getData() != null) {
            // Only the first page decides whether the header and the add-focus entry are shown.
            // Later pages keep the choice made for page 1.
            if (page == 1) {
                //是否有推荐列表
                if (listType == 1 && tDataList.getData().getJudgeAttention() == 1
                        && !StringUtils3.isEmpty(tDataList.getData().getMsg()) && presenter == null) {
                    emptyTipText.setText(tDataList.getData().getMsg());
                    headerView.setVisibility(View.VISIBLE);
                    adapter.setShowAddFocus(true);
                } else {
                    headerView.setVisibility(View.GONE);
                    adapter.setShowAddFocus(false);
                }

            }
            loadingView.setVisibility(View.GONE);
            isRefreshing = true;
            // Concatenating with "" turns the value into a string. The value "-1" is compared
            // below to end load-more for list types other than 12.
            indexUpdateTime = tDataList.getData().getIndex_updateTime() + "";
            selectedFriendIds = tDataList.getData().getWordSegmentation();
            indexId = tDataList.getData().getIndex_Id() + "";
            // For page 3, the current list size is kept as pageOffset.
            if (page == 3)
                pageOffset = dataList.size();
            if (callback != null) {
                callback.onLoadingChanged(!dataList.isEmpty());
            }
            adapter.notifyDataSetChanged();
            // List type 12 decides whether more pages exist from the counts in the response. Other
            // types decide from indexUpdateTime alone.
            if (listType == 12) {

                if (presenter == null) {
                    int loadedCount = tDataList.getData().getAllCount();
                    // Load-more stays enabled while fewer items are shown than getAllCount
                    // reports. For example, 40 of 45 keeps it on, and 45 of 45 turns it off.
                    if ((dataList.size()) >= loadedCount) {
                        recyclerView.o(false, false);
                        loadMoreFooter.onLoadFinish(false, false);
                    } else {
                        recyclerView.o(false, true);
                        loadMoreFooter.onLoadFinish(false, true);
                    }
                } else {
                    // When a search presenter is set, the page number is compared with the page
                    // count instead of the total item count.
                    if (tDataList.getData().getPage() >= tDataList.getData().getPageCount()) {
                        recyclerView.o(false, false);
                        loadMoreFooter.onLoadFinish(false, false);
                    } else {
                        recyclerView.o(false, true);
                        loadMoreFooter.onLoadFinish(false, true);
                    }
                }
            } else {
                if (indexUpdateTime.equals("-1")) {
                    recyclerView.o(false, false);
                    loadMoreFooter.onLoadFinish(false, false);
                } else {
                    recyclerView.o(false, true);
                    loadMoreFooter.onLoadFinish(false, true);
                }
            }
            updateLoadMoreFooter();
            if (dataList.isEmpty()) {
                emptyTextView.setVisibility(View.VISIBLE);
                if (StringUtils3.isEmpty(tDataList.getMsg())) {
                    emptyTextView.setText(R.string.has_no_data);
                } else {
                    showEmptyTip(tDataList.getMsg());
                }
            } else {
                emptyTextView.setVisibility(View.GONE);
            }
            // The next request uses the page after the one just received, so a result for page 2
            // sets pageIndex to 3.
            pageIndex = page + 1;
        } else if (result == -2) {
            updateLoadMoreFooter();
            loadingView.setVisibility(View.GONE);
            if (dataList.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            updateLoadMoreFooter();
            loadingView.setVisibility(View.GONE);
            if (dataList.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void logDebug(String message) {
        LogFacade.createWriter().persist().i("ShareDynamicListFragmentNew", message);
    }


    /**
     * Removes a note through the view model. The item is taken out of the list whatever the
     * result. If the removal did not report true, invokeNa is also called with the note.
     */
    public final void observeNoteDeletion(final DynamicDataInfo info) {
        viewModel.removeNote(info.getNote()).observe(this, new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                boolean removeState = false;
                // Any value that is not a Boolean counts as a failed removal.
                if (o != null && o instanceof Boolean) {
                    removeState = (Boolean) o;
                }
                if (!removeState) {
                    invokeNa(ShareDynamicListFragmentNew.this, info.getNote());
                }
                dataList.remove(info);
                getAdapter(ShareDynamicListFragmentNew.this).notifyDataSetChanged();
                EventBus.getDefault().post(new NoteHolder(info.getNote()));
                setIndexUpdateTime(ShareDynamicListFragmentNew.this, System.currentTimeMillis());
                invokeJb(ShareDynamicListFragmentNew.this);
                //删除笔记
                NoteDataManager.getInstance(getActivity28(ShareDynamicListFragmentNew.this)).uploadNoteByCid(info.getNote().getCid(), null);
            }
        });
    }


    public final void resetAppBarOffset() {
        if (appBarLayout != null) {
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
            CoordinatorLayout.Behavior behavior = lp.getBehavior();
            if (behavior instanceof AppBarLayout.Behavior) {
                AppBarLayout.Behavior appBarBehavior = (AppBarLayout.Behavior) behavior;
                // The app bar offset is reset only when it is not already zero.
                if (appBarBehavior.getTopAndBottomOffset() != 0) {
                    appBarBehavior.setTopAndBottomOffset(0);
                }
            }
        }
        if (nestedScrollLayout != null && avatarView != null) {
            // The header state follows the avatar view: expanded while the avatar is visible,
            // collapsed otherwise.
            if (avatarView.getVisibility() == View.VISIBLE) {
                nestedScrollLayout.expandHeader();
            } else {
                nestedScrollLayout.collapseHeader();
            }
        }
    }

    /**
     * Does nothing when the item has no notebook. Once the repository call reports back, the item
     * is removed, whatever value it returns.
     */
    public final void observeNoteBookDeletion(final DynamicDataInfo info) {
        if (info == null || info.getNotebook() == null) return;
        NoteShareRepository.getInstance().saveNoteBook(info.getNotebook(), getActivity())
                .observe(this, new Observer<Object>() {
                    @Override
                    public void onChanged(Object s) {
                        dataList.remove(info);
                        getAdapter(ShareDynamicListFragmentNew.this).notifyDataSetChanged();
                        invokeJb(ShareDynamicListFragmentNew.this);
                        //删除数据
                        NoteDataManager.getInstance(getActivity28(ShareDynamicListFragmentNew.this)).uploadNoteByCid(info.getNotebook().getCid(), null);
                    }
                });
    }

    public final void updateChoiceBarVisibility() {
        if (selectedItems.isEmpty()) {
            choiceBar.setVisibility(View.GONE);
        } else {
            choiceBar.setVisibility(View.VISIBLE);
        }

    }

    public final void observeNoteSync(final Note note) {
        if (note == null) return;
        viewModel.shareNote(note).observe(this, new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(Resource2<TData<String>> response) {
                // The response is not used
            }
        });
    }

    public void setChoiceMode(boolean choiceModel) {
        // Setting the mode it already has is a no-op and does not refresh the adapter.
        if (choiceModel == batchMode) return;
        if (!choiceModel) {
            // Leaving choice mode clears the selection and hides the choice bar before the flag
            // changes.
            selectedItems.clear();
            updateChoiceBarVisibility();
        }
        batchMode = choiceModel;
        if (adapter != null) {
            adapter.setChoiceModel(batchMode);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPickerCancelled() {
        Bundle bundle = new Bundle();
        bundle.putString("title", getContext().getString(R.string.pcenter_message_my_Persongroup));
        FragmentLauncher.startFragmentForResultFromFragment(this,
                PersonGroupFragment.class, bundle, 1097);
    }

    public final void deleteSelectedItems() {
        // Nothing at all is deleted when containsOthersItems is true, not even the user's own
        // selected items.
        if (containsOthersItems()) {
            return;
        }
        // The loop runs over selectedItems, not dataList, so removing from dataList inside it does
        // not disturb the iteration. selectedItems itself is not cleared here.
        for (DynamicDataInfo info : selectedItems) {
            // Only type 2 items with a note and type 5 items with a notebook are removed. Other
            // selected items stay in the list.
            if (info.getType() == 2 && info.getNote() != null) {
                noteDao2.updateNoteStatus(info.getNote());
                dataList.remove(info);
                adapter.notifyDataSetChanged();
                EventBus.getDefault().post(new NoteHolder(info.getNote()));
            } else if (info.getType() == 5 && info.getNotebook() != null) {
                noteDao.updateNoteBookStatus(info.getNotebook());
                dataList.remove(info);
                adapter.notifyDataSetChanged();
            }
        }
        lastUpdateTime = System.currentTimeMillis();
        updateEmptyState();
        NoteDataManager.getInstance(activity).resetIfLoggedIn();
    }

    public final void setChoiceBarEnabled(boolean enable) {
        // Passing true shows the cover and the divider and makes the delete and footer views
        // unclickable. Passing false reverses all four.
        if (enable) {
            deleteCover.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            deleteView.setClickable(false);
            footerView.setClickable(false);
        } else {
            deleteCover.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
            deleteView.setClickable(true);
            footerView.setClickable(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewModel = new ViewModelProvider(getActivity()).get(DynamicNoteViewModel.class);
        LogFacade.createWriter().i("DynamicNoteViewModel", viewModel.toString());
        // loadState holds the screen height in pixels.
        loadState = getResources().getDisplayMetrics().heightPixels;
        AccountManager.getInstance().addAccountListener(this, accountListener);
        // With a search presenter the title bar is hidden and none of the button setup below is
        // applied.
        if (presenter != null) {
            titleBar.setVisibility(View.GONE);
        } else if (!batchEditArg) {
            addButton.setCompoundDrawablesWithIntrinsicBounds(NightModeHelper.getSkinResId(activity,
                    R.drawable.ic_new_topic), 0, 0, 0);
            addButton.setVisibility(View.VISIBLE);
            retryButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_dynamic_notebook, 0, 0, 0);
            retryButton.setVisibility(View.GONE);
            friendsText.setText("好友");
            friendsText.setVisibility(View.GONE);
            titleBar.setNoteGroupListener(this);
            titleBar.setRadioGroupCheckedListener(this);
            friendsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks are consumed without further action
                }
            });
            // The friends label is clickable only when getNoNoteOptions returns 0. Its click
            // listener does nothing either way.
            if (ServiceAppConfig.getCurConfig().getNoNoteOptions() == 0) {
                friendsText.setClickable(true);
            } else {
                friendsText.setClickable(false);
            }
        }
        setAdapterListeners();
        loadNoteGroup(new LoginAction() {
            @Override
            public void run() {
                // Cached list data is restored and observed only when there is no local cache
                // task.
                if (getLocalCacheTask(ShareDynamicListFragmentNew.this) == null) {
                    if (getHasPendingRefresh(ShareDynamicListFragmentNew.this)) {
                        dataList.addAll(DynamicNoteViewModel.getCachedParcelables());
                        getAdapter(ShareDynamicListFragmentNew.this).notifyDataSetChanged();
                        invokeKa(ShareDynamicListFragmentNew.this, DynamicNoteViewModel.getCachedDynamicList());
                        // The scroll is posted 500 ms after the adapter notification, to the
                        // position before getMaxCount, with getSortType as the offset.
                        getHandler(ShareDynamicListFragmentNew.this).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getLayoutManager(ShareDynamicListFragmentNew.this).scrollToPositionWithOffset(
                                        getMaxCount(ShareDynamicListFragmentNew.this) - 1,
                                        getSortType(ShareDynamicListFragmentNew.this));
                            }
                        }, 500);
                    }
                    getViewModel(ShareDynamicListFragmentNew.this).getDynamicListLiveData().observe(getViewLifecycleOwner(), cacheObserver);
                }
                getViewModel(ShareDynamicListFragmentNew.this).getUrlListLiveData().observe(getViewLifecycleOwner(), dynamicListObserver);
                // A pending refresh skips invokeIa and the local load. In both branches, has-more
                // is set to false.
                if (getHasPendingRefresh(ShareDynamicListFragmentNew.this)) {
                    setHasMore(ShareDynamicListFragmentNew.this, false);
                } else {
                    invokeIa(ShareDynamicListFragmentNew.this);
                    setHasMore(ShareDynamicListFragmentNew.this, false);
                    if (getLocalCacheTask(ShareDynamicListFragmentNew.this) == null) {
                        invokeHbNoArg(ShareDynamicListFragmentNew.this);
                    }
                }
            }

        });
        logDebug("-----onActivityCreated---------------------");
        LogFileUploader.init(activity.getApplicationContext());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The adapter is refreshed whatever the result code.
        if (requestCode == 65059) {
            adapter.notifyDataSetChanged();
            if (resultCode == Activity.RESULT_OK && listType == 12) {
                if (CoverGuideManager.getInstance().shouldShowNewNoteCover322()) {
                    CoverGuideManager.getInstance().notifyNewNoteCover(1);
                }
            }
        } else if (requestCode == 1004) {
            if (resultCode == Activity.RESULT_OK) {
                refreshList2();
            }
        } else if (requestCode == 65320) {
            // Attachments returned for a new note
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<Attachment> attachmentList = data.getParcelableArrayListExtra("attachmentList");
                if (attachmentList != null) createNote("live", attachmentList, null, null);
            }
        } else if (requestCode == 62241) {
            if (resultCode == Activity.RESULT_OK) {
                JCameraResult result = data.getParcelableExtra("data");
                ArrayList<ForwardPictureInfo> mList = new ArrayList<>();
                if (result != null) {
                    int mode = result.getOptMode();
                    //图片
                    if (mode == 1) {
                        List<Uri> uriList = result.getImageUris();
                        // With no image uris, no note is created.
                        if (uriList == null || uriList.isEmpty())
                            return;

                        String ocrText = result.getOcrResult();
                        for (Uri uri1 : uriList) {
                            String path = uri1.getSchemeSpecificPart();
                            ForwardPictureInfo info = new ForwardPictureInfo();
                            info.setLocalPath(path);
                            mList.add(info);
                        }
                        Uri uri = uriList.get(uriList.size() - 1);
                        String path = uri.getSchemeSpecificPart();

                        File file = new File(path);
                        createNote("camera", null, mList, ocrText);
                    } else if (mode == 2) {
                        //视频
                        Uri uri = result.getVideoUri();
                        // The video attachment is built on the IO executor. createNote is then
                        // posted back through the main handler, and it runs only if an attachment
                        // was produced.
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {

                                final Attachment attachment = VideoAttachmentHelper.createVideoAttachment(getContext(), uri);
                                getHandler(ShareDynamicListFragmentNew.this).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (attachment != null) {
                                            ArrayList<Attachment> attachments = new ArrayList<>();
                                            attachments.add(attachment);
                                            createNote("camera", attachments, null, null);
                                        }
                                    }
                                });
                            }
                        };

                        backgroundExecutor.execute(runnable);

                    }
                }
            }
        } else if (requestCode == 1096) {
            // Restores the cached list and the returned scroll position
            if (resultCode == Activity.RESULT_OK && data != null) {
                int scrollPosition = data.getIntExtra("scrollPosition", 0);
                int offsetY = data.getIntExtra("offsetY", 0);
                LogFacade.createWriter()
                        .i("offsetY", "------scrollPosition-----=" + scrollPosition + "------offsetY----=" + offsetY);
                dataList.clear();
                dataList.addAll(DynamicNoteViewModel.getCachedParcelables());
                adapter.notifyDataSetChanged();

                // The cached result is replayed through handleListResult, so the header, load-more
                // and empty views match the restored items.
                handleListResult(DynamicNoteViewModel.getCachedDynamicList());

                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Position 0 with offset 0 is used as is. Any other position is shifted by
                        // one, so position 4 scrolls to 5.
                        if (scrollPosition == 0 && offsetY == 0) {
                            getLayoutManager(ShareDynamicListFragmentNew.this).scrollToPositionWithOffset(scrollPosition, offsetY);
                        } else {
                            getLayoutManager(ShareDynamicListFragmentNew.this).scrollToPositionWithOffset(scrollPosition + 1, offsetY);
                        }
                    }
                }, 500);
            }
        } else if (requestCode == 62247) {
            // Chosen log file
            if (resultCode == Activity.RESULT_OK && data != null) {
                ImportFileInfo fileInfo = (ImportFileInfo) data.getSerializableExtra("file");
                // Only an existing file whose name ends in ".log" is uploaded. Anything else shows
                // a toast.
                if (fileInfo != null && fileInfo.exists() && fileInfo.getName().endsWith(".log")) {
                    LogFileUploader.upload(activity.getApplicationContext(), fileInfo);
                } else {
                    CxToast.makeText(activity, "请选择日志文件！").show();
                }
            }
        } else if (requestCode == 65289) {
            // Updates the edited notebook in the list
            if (resultCode == Activity.RESULT_OK && data != null) {
                NoteBook noteBook = data.getParcelableExtra("hejiNoteBook");
                if (noteBook != null) {
                    for (Parcelable p : dataList) {
                        // Every item is cast to DynamicDataInfo. Only the first type 5 notebook
                        // with the same cid is updated, and the loop then stops.
                        DynamicDataInfo dynamicDataInfo = (DynamicDataInfo) p;
                        if (dynamicDataInfo.getType() == 5 && dynamicDataInfo.getNotebook() != null) {
                            if (StringUtils3.isEqual(noteBook.getCid(), dynamicDataInfo.getNotebook().getCid())) {
                                dynamicDataInfo.getNotebook().setLogo(noteBook.getLogo());
                                dynamicDataInfo.getNotebook().setName(noteBook.getName());
                                dynamicDataInfo.getNotebook().setAuthorName(noteBook.getAuthorName());
                                break;
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == 1097) {
            // Friend groups are reloaded whatever the result code.
            titleBar.reloadFriendGroups();
        }
    }

}
