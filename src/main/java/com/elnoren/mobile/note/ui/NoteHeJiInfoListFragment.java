/*
 * Shows one notebook collection as a swipeable list of notebooks, notes and threaded comments, and
 * lets the user edit or delete entries, reply to comments and toggle likes on them. Loading runs
 * as a chain: reloadList optionally loads the owner's notes first, then loadHeJiInfo fetches the
 * collection, then loadComments pages in top-level replies with their second-level children. The
 * fragment and its view model share one item list, and every feature edits that list in place and
 * then calls notifyDataSetChanged. The paging cursor, the loaded top-level replies and the
 * reply-editing state live in fields on the fragment. Child screens report back through
 * onActivityResult, which usually ends in another reloadList.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.media.audioplayer.ui.AudioPlayerUiClient;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.library.data.DataHolder;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseSearchFragment;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.CooperateNoteReply;
import com.elnoren.mobile.group.CooperateReplyListener;
import com.elnoren.mobile.group.GroupCacheManager;
import com.elnoren.mobile.group.PraiseReplyResult;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.live.LiveStatusManager2;
import com.elnoren.mobile.login.UserNameChecker;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteBookSelectListener;
import com.elnoren.mobile.note.NoteReplyOrder;
import com.elnoren.mobile.note.bean.HeJiResult;
import com.elnoren.mobile.note.bean.SelectNoteData;
import com.elnoren.mobile.note.bean.TDataPageOffListNew;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.util.NoteApiCalls;
import com.elnoren.mobile.note.util.NoteConfigUtil;
import com.elnoren.mobile.note.views.NoteHeJiPraiseViewHolder;
import com.elnoren.mobile.note.widget.HeJiListAddNoteView;
import com.elnoren.mobile.note.widget.NoteBookHeJiInfoListItem;
import com.elnoren.mobile.note.widget.NoteHeJiInfoListItem;
import com.elnoren.mobile.office.widget.OffsetLinearLayoutManager;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.error.ErrorMessages;
import chat.listener2.SearchResultListener;
import app.net2.Resource2;
import app.note.repository.NoteShareRepository;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;
import app.util4.CommonUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;

/**
 * Implements all the adapter, swipe-menu, load-more and reply-widget callback interfaces itself,
 * so each row, menu and input box reports straight back to this one object and shares its fields
 * and view model.
 */
@NBSInstrumented
public class NoteHeJiInfoListFragment extends BaseSearchFragment implements
        BackPressHandler,
        NoteBookSelectListener,
        View.OnClickListener,
        NoteBookHeJiInfoListItem.OnHeJiClickListener,
        NoteHeJiInfoListItem.OnNoteHeJiClickListener, HeJiListAddNoteView.OnAddHeJiNoteListener, CooperateReplyListener, SwipeRecyclerView.LoadMoreListener, NoteHeJiPraiseViewHolder.NoteHeJiOrderListener {

    /**
     * Of these request codes, onActivityResult checks REQUEST_NOTEBOOK_CHILD,
     * REQUEST_NOTEBOOK_EDIT, REQUEST_NOTE_EDIT, REQUEST_NOTE_SAVE, REQUEST_NOTE_MOVE,
     * REQUEST_IMAGE_PICK and REQUEST_SHOW_NOTE; note creation launched from this class uses the
     * literal 62226 instead.
     */
    public static final int REQUEST_NOTEBOOK_CHILD = 588;
    public static final int REQUEST_NOTEBOOK_EXTRA = 599;
    public static final int REQUEST_NOTEBOOK_EDIT = 636;
    public static final int REQUEST_NOTE_EDIT = 662;
    public static final int REQUEST_NOTE_SAVE = 678;
    public static final int REQUEST_NOTE_MOVE = 679;
    public static final int REQUEST_NOTE_COPY = 680;
    public static final int REQUEST_NOTE_SHARE = 688;
    public static final int REQUEST_IMAGE_PICK = 65288;
    public static final int REQUEST_SUB_ITEM = 6;
    public static final int REQUEST_SHOW_NOTE = 65289;
    public static final int REQUEST_NOTE_CREATE = 13;

    /**
     * Extra key that carries a DataHolder id in arguments and result intents, so the selection
     * data is passed by holder id instead of as a parcel.
     */
    public static final String NOTE_DATA_HOLDER_KEY = "_note_data_holder_id";

    /**
     * Number of top-level comments asked for per page in loadComments.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * Passed unchanged as an argument of every listCommonReplies page request.
     */
    public static final int REQUEST_LIMIT = 720;

    public NBSTraceUnit nbsTraceUnit;

    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Created in onCreate and scoped to this fragment; it holds the shared item list, the current
     * notebook, the search, choice and owner flags, the reply order and the like (praise) users.
     */
    public HeJiInfoListViewModel viewModel;
    public NoteHeJiInfoListAdapter adapter;
    /**
     * Told after each collection load whether the list has content; it receives the negation of
     * viewModel.isListEmpty().
     */
    public OnSearchDataListener searchDataListener;

    public CToolbar toolbar;
    public AppCompatTextView titleView;
    public ActionView leftAction;
    public ActionView rightAction;
    public ActionView rightAction2;
    public SwipeRecyclerView recyclerView;
    /**
     * Despite its name this is the reload view (R.id.viewReload); it is shown after a failed load
     * and clicking it calls resetAndReload.
     */
    public View onPopupShown;
    public View loadingView;
    public View noListTipView;
    public TextView noDataTipText;
    public View noDataArrowView;


    public CreateNoteMenuPopup popupMenu;

    /**
     * Reply-input state shared between showReplyBox/startReply and onReplyResult: replyParent is
     * the comment being answered and EditReply is the comment being edited; onReplyResult clears
     * both once a result or cancel arrives.
     */
    public CooperateNoteReply replyParent, EditReply;
    public boolean isEditMode;
    /**
     * Paging cursor for comments, taken from the last response's poff lastValue; the empty string
     * requests the first page, and resetAndReload puts it back to empty.
     */
    public String pageOffset = "";
    /**
     * Last-page indicator from the response's poff; when it is 1 the load-more footer is told
     * there are no more pages.
     */
    public int page;
    /**
     * Top-level comments loaded so far, each carrying its children in second_data; this list is
     * the source for rebuilding the comment rows in the shared item list and is kept ordered by
     * sortTopicReplies.
     */
    public List<CooperateNoteReply> topicReplies = new ArrayList();
    /**
     * Built in onActivityCreated with adapterUpdateListener, so live-status updates from reply
     * attachments trigger an adapter refresh.
     */
    public LiveStatusManager2 liveStatusManager;
    public OffsetLinearLayoutManager layoutManager;
    /**
     * Obtained in onActivityCreated; loader id 6 serves reply deletion and id 13 serves like
     * toggling.
     */
    public LoaderManager loaderManager;

    public LoadMoreFooter loadMoreFooter;

    /**
     * Builds right-side swipe buttons per row type: a note gets insert then delete, and a notebook
     * gets edit plus delete only when the adapter holds more than one notebook, so the last
     * notebook cannot be swiped away. Indexes 0 and 1 match the order swipeMenuItemClickListener
     * expects.
     */
    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            Parcelable item = adapter.getItem(position);
            if (item instanceof Note) {
                rightMenu.addMenuItem(createMenuButton(getResources().getString(R.string.comment_insert), getResources().getColor(R.color.color_commen_move)));
                rightMenu.addMenuItem(createMenuButton(getResources().getString(com.gartetor.R.string.common_delete), getResources().getColor(R.color.common_delete)));
            } else if (item instanceof NoteBook) {
                int noteBookCount = adapter.countNoteBooks();
                rightMenu.addMenuItem(createMenuButton(getResources().getString(R.string.note_Edit), getResources().getColor(R.color.color_commen_stick)));
                if (noteBookCount > 1) {
                    rightMenu.addMenuItem(createMenuButton(getResources().getString(com.gartetor.R.string.common_delete), getResources().getColor(R.color.common_delete)));
                }
            }
        }
    };


    /**
     * Maps the tapped button index back to an action for the row type; index 0 and 1 follow the
     * order in which swipeMenuCreator added the buttons, so both must change together.
     */
    public OnItemMenuClickListener swipeMenuItemClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
            Parcelable item = adapter.getItem(adapterPosition);
            int position = menuBridge.getPosition();
            if (item instanceof Note) {
                final Note note = (Note) item;
                if (position == 0) {
                    onInsert(note,adapterPosition);
                } else if (position == 1) {
                    onDelete(note);
                }
            } else if (item instanceof NoteBook) {
                final NoteBook noteBook = (NoteBook) item;
                if (position == 0) {
                    onEditClick(noteBook);
                } else if (position == 1) {
                    onDeleteClick(noteBook);
                }
            }
            // Closes the open swipe menu after any action, including taps on an index that matched
            // nothing.
            recyclerView.smoothCloseMenu();
        }
    };


    /**
     * Builds one swipe button whose width fits its label at 16sp plus 24dp of padding, so long
     * labels are not clipped.
     */
    public final SwipeMenuItem createMenuButton(String title, int color) {
        textPaint.setTextSize(DimensionUtils.spToPx(getContext(), 16.0F));
        // The measured text width is truncated to int before the padding is added; for example a
        // 96.7px label plus 24dp at density 2 (48px) gives a width of 144.
        int width = (int) ((int) textPaint.measureText(title) + DimensionUtils.dpToPx(getContext(), 24.0F));
        return new SwipeMenuItem(getContext())
                .setBackgroundColor(color)
                .setText(title)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(width)
                .setHeight(Color.WHITE);
    }

    /**
     * Shared paint used only to measure button labels; its text size is reset on every
     * createMenuButton call.
     */
    public Paint textPaint = new Paint();

    public static NoteHeJiInfoListFragment newInstance(Bundle args) {
        NoteHeJiInfoListFragment fragment = new NoteHeJiInfoListFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Opens this fragment in its host screen for the given notebook; readArguments finishes the
     * activity if this notebook is null.
     */
    public static void startWithNoteBook(Context context, NoteBook noteBook) {
        Bundle args = new Bundle();
        args.putParcelable("noteBook", noteBook);
        FragmentLauncher.startFragment(context, NoteHeJiInfoListFragment.class, args);
    }

    /**
     * Does nothing when the cid is empty or no local notebook matches it, so callers get no
     * feedback in those cases.
     */
    public static void startByNoteBookCid(Activity activity, String notebookCid) {
        if (TextUtils.isEmpty(notebookCid)) return;
        NoteBook noteBook = NoteBookDao.getInstance(activity).getByLocalId(notebookCid);
        if (noteBook == null) return;
        startWithNoteBook(activity, noteBook);
    }

    /**
     * Same as startWithNoteBook but adds the notebook type, class id and course id to the
     * arguments.
     */
    public static void startWithArgs(Context context, NoteBook noteBook,
                                     int notebookType, String classId, String courseId) {
        Bundle args = new Bundle();
        args.putParcelable("noteBook", noteBook);
        args.putInt("notebookType", notebookType);
        args.putString("classId", classId);
        args.putString("courseId", courseId);
        FragmentLauncher.startFragment(context, NoteHeJiInfoListFragment.class, args);
    }

    public void setUpdateRootUiListener(UpdateRootUiListener listener) {
        this.updateRootUiListener = listener;
    }

    @Override
    public void onItemClick(final NoteBook noteBook) {
        selectNoteBookHook(noteBook);
    }

    /**
     * Reuses one popup instance and installs a fresh listener on every call, so the actions always
     * target the notebook passed in last. The first option creates a sibling notebook and the
     * second opens note creation inside this notebook.
     */
    public final void showNoteBookPopup(final NoteBook noteBook) {
        if (popupMenu == null) {
            popupMenu = new CreateNoteMenuPopup(getActivity());
        }
        popupMenu.setTextOne("加同级单元");
        popupMenu.setTextTwo("加子级笔记");
        popupMenu.setMenuItemClickListener(new CreateNoteMenuPopup.MenuItemClickListener() {
            @Override
            public void onCancelClick() {
                popupMenu.dismiss();
            }

            @Override
            public void onTipClick() {

            }

            @Override
            public void onTextOneClick() {
                // The sort value is computed by the view model relative to the tapped notebook and
                // passed to the notebook editor so the new sibling lands right after it.
                double sort = viewModel.computeSortAfter(noteBook);
                openNoteBookEdit(sort);
            }

            @Override
            public void onTextTwoClick() {
                showEditNoteBook(noteBook);
            }
        });
        // Registered with PopupManager after showing so it can be tracked alongside other open
        // popups.
        popupMenu.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
        PopupManager.getInstance().add(popupMenu);
    }


    @Override
    public void onReplyPraised(CooperateNoteReply cooperateNoteReply) {
        // Starts the server request that deletes this reply, through showReplyDialog with no
        // TopicReply.
        this.showReplyDialog(null, cooperateNoteReply);
    }

    /**
     * Opens the note viewer for REQUEST_SHOW_NOTE, whose result always triggers a reload. The
     * note's notebook is resolved from the local database to pass its cid and name.
     */
    public final void openNoteDetailView(Note note) {
        Intent intent = new Intent(getActivity(), ShowNoteActivity.class);
        intent.putExtra("noteId", note.getCid());
        intent.putExtra("isCooperateNoteNew", note.isCooperateNote());
        String notebookCid = note.getNotebookCid();
        // When the note has no notebook cid, or no local notebook matches it, an empty cid and a
        // fixed root-folder label are sent instead.
        if (!TextUtils.isEmpty(notebookCid)) {
            NoteBook noteBook = NoteBookDao.getInstance(getContext()).getByLocalId(notebookCid);
            if (noteBook != null) {
                intent.putExtra("notebookCid", noteBook.getCid());
                intent.putExtra("notebookName", noteBook.getName());
            } else {
                intent.putExtra("notebookCid", "");
                intent.putExtra("notebookName", "根目录");
            }
        } else {
            intent.putExtra("notebookCid", "");
            intent.putExtra("notebookName", "根目录");
        }
        startActivityForResult(intent, REQUEST_SHOW_NOTE);
    }

    @Override
    public CooperateNoteReply findReplyById(long replyId) {
        // Searches only the top-level replies in topicReplies, not their second_data children;
        // returns null when nothing matches.
        return findReplyByIdInternal(replyId);
    }

    /**
     * Orders top-level replies by top value, highest first, then by creation time: oldest first
     * when the reply order is 2 and newest first otherwise.
     */
    public final void sortTopicReplies() {
        if (topicReplies == null) return;
        Collections.sort(topicReplies, new Comparator<CooperateNoteReply>() {
            @Override
            public int compare(CooperateNoteReply o1, CooperateNoteReply o2) {
                // Example: with order 2, replies (top 0, t=5), (top 1, t=9), (top 0, t=3) sort to
                // (1,9), (0,3), (0,5), because top wins before time.
                if (o1.getTop() == o2.getTop()) {
                    if (viewModel.getReplyOrderValue() == 2) {
                        return Long.compare(o1.getCreate_time(), o2.getCreate_time());
                    }
                    return Long.compare(o2.getCreate_time(), o1.getCreate_time());
                }
                return Integer.compare(o2.getTop(), o1.getTop());
            }
        });
    }


    /**
     * Returns the first selected notebook, or null when nothing is selected, as "hejiNoteBook"
     * with RESULT_OK and closes the host activity.
     */
    public final void finishWithResult() {
        List selectedItems = viewModel.getSelectedNoteBooks();
        NoteBook heji = null;
        if (selectedItems != null && !selectedItems.isEmpty()) {
            heji = (NoteBook) selectedItems.get(0);
        }
        Intent intent = new Intent();
        intent.putExtra("hejiNoteBook", heji);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public void onAddClick(final NoteBook noteBook) {
        showNoteBookPopup(noteBook);
    }

    /**
     * Nothing happens when the first row is already visible. Otherwise the list is moved near the
     * top first so the smooth scroll only has a short way to run.
     */
    public final void scrollToTop() {
        if (recyclerView != null) {
            final RecyclerView rv = recyclerView;
            //获取滚动到屏幕的Item项
            LinearLayoutManager m = (LinearLayoutManager) rv.getLayoutManager();
            int firstVisibleItemPosition = m.findFirstVisibleItemPosition();
            int lastVisibleItemPosition = m.findLastVisibleItemPosition();
            //如果第一个Item已经显示，则无需滑动
            if (firstVisibleItemPosition == 0)
                return;

            // Jumps straight to row 10 when the viewport is past it, so smooth scrolling never
            // animates over a long list.
            if (lastVisibleItemPosition > 10) {
                recyclerView.scrollToPosition(10);
            }

            // Waits 20ms so the jump above is laid out before the smooth scroll to row 0 starts.
            rv.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    recyclerView.smoothScrollToPosition(0);
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 20);
        }

    }


    public final void refreshLoadMore() {
        updateLoadMoreState();
    }

    @Override
    public void onReplyEdited(CooperateNoteReply cooperateNoteReply) {

    }

    @Override
    public void onReplyRemoved(CooperateNoteReply cooperateNoteReply) {
        replyToComment(cooperateNoteReply);
    }


    /**
     * Shows the empty-list tip only when the view model's list is empty. The extra arrow hint
     * appears only outside search and choice modes and only when no notebook is set.
     */
    public final void updateNoListTip() {
        if (!viewModel.isListEmpty()) {
            noListTipView.setVisibility(View.GONE);
        } else {
            if (!viewModel.isSearchModel()) {
                if (viewModel.isChoiceModel()) {
                    noDataArrowView.setVisibility(View.GONE);
                } else {
                    if (viewModel.getNoteBook() != null) {
                        noDataArrowView.setVisibility(View.GONE);
                    } else {
                        noDataArrowView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                noDataArrowView.setVisibility(View.GONE);
            }
            noListTipView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onReplyReported(CooperateNoteReply cooperateNoteReply) {

    }

    @Override
    public void onReplyCopied(CooperateNoteReply cooperateNoteReply) {

    }

    public void praiseUser(PraiseUser user) {
        viewModel.addPraiseUser(user);
    }


    /**
     * When a notebook is open and nothing is selected, the right toolbar action becomes a
     * clickable "done" button in a fixed blue. A negative count changes nothing, and any other
     * count is handed to updateSubmitActionView.
     */
    public void updateCommentButton() {
        int selectedCount = viewModel.getSelectedCount();

        if (viewModel.getNoteBook() != null && selectedCount == 0) {
            rightAction.setTextColor(Color.parseColor("#0099ff"));
            rightAction.setText(getString(R.string.comment_done));
            rightAction.setClickable(true);
            return;
        }

        if (selectedCount < 0) {
            return;
        }
        updateSubmitActionView(rightAction, selectedCount);
    }

    @Override
    public void onSearch(String searchText) {
        super.onSearch(searchText);
    }

    /**
     * Strips every comment row from the shared list and re-appends the rows from topicReplies, so
     * the list again matches the current reply tree and its order.
     */
    public final void removeReplyItems() {
        List<Parcelable> items = viewModel.getList();
        if (items != null && !items.isEmpty()) {
            // Walks backwards so that removing an element does not shift the indexes still to be
            // visited.
            for (int i = items.size() - 1; i >= 0; i--) {
                if (items.get(i) instanceof CooperateNoteReply) {
                    items.remove(i);
                }
            }
        }
        addReplyItems();
    }

    /**
     * Appends each top-level reply followed directly by its second_data children, flattening the
     * tree into the display order the adapter shows.
     */
    public final void addReplyItems() {
        if (topicReplies != null && !topicReplies.isEmpty()) {
            List<Parcelable> items = viewModel.getList();
            List<CooperateNoteReply> group = new ArrayList<>();
            for (CooperateNoteReply reply : topicReplies) {
                // The temporary group list is reused for each reply; addAll copies its elements
                // into the shared list, so clearing it next time does not affect rows already
                // added.
                group.clear();
                group.add(reply);
                List<CooperateNoteReply> subs = reply.getSecond_data();
                if (subs != null && !subs.isEmpty()) {
                    group.addAll(subs);
                }
                items.addAll(group);
            }
        }
    }

    @Override
    public void onReplyQuoted(CooperateNoteReply editReply, CooperateNoteReply parentReply) {
        replyTo(editReply, parentReply);
    }

    /**
     * Refreshes the notebook name for this cid and reloads the list with accountChanged true, but
     * only when reload is true and the server result is 1.
     */
    public final void syncNoteBookAndReload(String cid, final boolean reload) {
        // Observed with the fragment as lifecycle owner rather than its view, so the callback can
        // still arrive while the fragment has no view.
        viewModel.loadNoteBookName(cid).observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> data) {
                if (data != null && data.getResult() == 1 && reload) {
                    reloadList(true);
                }
            }
        });
    }


    public UpdateRootUiListener updateRootUiListener;
    public AdapterUpdateListener adapterUpdateListener = new AdapterUpdateListener();

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    public void dismissReplyDialog() {

    }

    public void onFinishWithResult() {
        finishWithResult();
    }

    public void openUserProfile(String uId, String puid) {
        startActivity(ProfileIntents.createIntentWithUid(getContext(), puid, uId));
    }

    @Override
    public void onEditClick(NoteBook noteBook) {
        recyclerView.smoothCloseMenu();
        openNoteBookEditActivity(noteBook);
    }

    /**
     * Ignores rapid repeat taps. Otherwise it sends a cancel-like request when the reply is
     * already liked (isPraise 1) and an add-like request otherwise, then PraiseLoaderCallbacks
     * applies the change locally once the server succeeds.
     */
    public final void togglePraise(CooperateNoteReply cooperateNoteReply) {
        if (CommonUtils.isFastClick())
            return;
        // initLoader would hand back an existing loader with id 13 and its old arguments, so the
        // old one is destroyed first to force a new request with this URL.
        loaderManager.destroyLoader(13);
        loadingView.setVisibility(View.VISIBLE);
        String url = "";
        if (cooperateNoteReply.getIsPraise() == 1) {
            url = ApiUrls.cancelReplyPraiseUrl(cooperateNoteReply.getUuid(), viewModel.getNoteBook().getCid());
        } else {
            url = ApiUrls.addReplyPraiseUrl(cooperateNoteReply.getUuid(), viewModel.getNoteBook().getCid());
        }
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(13, args, new PraiseLoaderCallbacks(cooperateNoteReply));
    }

    @Override
    public void onReplyRefreshed(CooperateNoteReply cooperateNoteReply) {
        togglePraise(cooperateNoteReply);
    }


    public final void onActivityResultHook() {

    }

    @Override
    public void onCheckClick(Note note) {

    }

    public final void onNoteRefreshHook() {

    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Passes the current user's puid and the number of loaded top-level replies to the view
     * model's removePraiseUser.
     */
    public void reportReplyCount(String currentPuid) {
        viewModel.removePraiseUser(currentPuid, topicReplies.size());
    }

    /**
     * Opens the reply input to answer this comment, with no list position (-1).
     */
    public final void replyToComment(CooperateNoteReply cooperateNoteReply) {
        showReplyBox(cooperateNoteReply, -1);
    }

    @Override
    public void onReplyTimeChanged(CooperateNoteReply cooperateNoteReply, long replyId, int position) {

    }

    public final void openReportPage(String type, long sourceId, String sourceIdstr) {
        Intent intent = new Intent(this.getContext(), GroupReportActivity.class);
        Bundle args = new Bundle();
        args.putString("uid", AccountManager.getInstance().getAccount().getUid());
        args.putString("puid", AccountManager.getInstance().getAccount().getPuid());
        args.putString("type", type);
        args.putLong("sourceId", sourceId);
        args.putString("sourceIdstr", sourceIdstr);
        intent.putExtra("args", args);
        this.startActivity(intent);
    }

    /**
     * Prepares a new reply to parent: sets the input title to include the parent's author, leaves
     * edit mode so onReplyResult treats the result as a new reply, and opens input type 0.
     */
    public final void showReplyBox(final CooperateNoteReply parent, int position) {
        replyParent = parent;
        UpdateRootUiListener updateRootUiListener = this.updateRootUiListener;
        if (updateRootUiListener != null) {
            updateRootUiListener.setReviewTitle(this.getString(R.string.topic_review) + " " + parent.getCreater_name());
        }
        // Dropping EditReply here is what makes onReplyResult take the new-reply branch instead of
        // overwriting an existing comment.
        if (isEditMode) {
            this.setEditMode(false);
            this.EditReply = null;
        }
        if (this.updateRootUiListener != null) {
            this.updateRootUiListener.showReplyInput(0, position, this.EditReply, this.replyParent);
        }
    }

    public final void setEditMode(boolean isEditMode) {
        this.isEditMode = isEditMode;
    }

    public final void replyTo(CooperateNoteReply cooperateNoteReply, CooperateNoteReply cooperateNoteReply1) {
        startReply(cooperateNoteReply, cooperateNoteReply1, -1);
    }

    @Override
    public View getReplyView() {
        return null;
    }

    /**
     * Enters edit mode for reply under parentReply. The root UI opens input type 1 when the reply
     * has images and type 0 otherwise, and onReplyResult later copies the edited content back into
     * this same object.
     */
    public final void startReply(CooperateNoteReply reply, CooperateNoteReply parentReply, int position) {
        this.setEditMode(true);
        this.EditReply = reply;
        this.replyParent = parentReply;
        List<TopicImage> images = reply.getImg_data();
        if (images != null && images.size() > 0) {
            if (this.updateRootUiListener != null) {
                this.updateRootUiListener.showReplyInput(1, position, this.EditReply, this.replyParent);
            }
        } else if (this.updateRootUiListener != null) {
            this.updateRootUiListener.showReplyInput(0, position, this.EditReply, this.replyParent);
        }
    }

    /**
     * Applies what the reply input returned. A null bundle cancels and clears both the edit target
     * and the parent. A bundle without "reply" clears only the parent. Otherwise the result is
     * either added as a new comment or copied into EditReply.
     */
    public void onReplyResult(Bundle bundle) {
        if (bundle != null) {
            TopicReply topicReply = (TopicReply) bundle.getParcelable("reply");
            if (topicReply == null) {
                this.replyParent = null;
            } else {
                CooperateNoteReply newReply = topicReply.converReply();
                if (this.EditReply == null) {
                    // Answering an existing comment: the comment may be top-level or a child, so
                    // each top-level reply and its children are searched for replyParent's id, and
                    // the new reply always goes under the top-level comment that contains it.
                    if (this.replyParent != null) {
                        // 找到被回复的评论所在的一级评论
                        CooperateNoteReply topReply = null;
                        CooperateNoteReply target = null;
                        Iterator<CooperateNoteReply> iterator = this.topicReplies.iterator();

                        while (iterator.hasNext()) {
                            CooperateNoteReply item = iterator.next();
                            List<CooperateNoteReply> children = item.getSecond_data();
                            CooperateNoteReply found = null;
                            // A top-level reply whose own id matches is taken directly; otherwise
                            // its children are scanned. Example: answering child 42 inside
                            // top-level 7 gives topReply 7 and target 42.
                            if (item.getId() != this.replyParent.getId() && children != null) {
                                for (CooperateNoteReply child : children) {
                                    if (child.getId() == this.replyParent.getId()) {
                                        found = child;
                                        break;
                                    }
                                }
                            } else if (item.getId() == this.replyParent.getId()) {
                                found = item;
                            }
                            if (found != null) {
                                topReply = item;
                                target = found;
                                break;
                            }
                        }

                        if (topReply != null) {
                            // When the answered comment is a child, the new reply records that
                            // child's author puid and name as its reply-to, so the two-level
                            // display still shows whom it answers.
                            if (!target.equals(topReply)) {
                                CooperateNoteReply replyTo = new CooperateNoteReply();
                                replyTo.setReplyToPuid(this.replyParent.getCreaterPuid());
                                replyTo.setReplyToName(this.replyParent.getCreater_name());
                                newReply.setReplyTo(replyTo);
                            }

                            // Creates the children list when absent so the first child can be
                            // appended. If no top-level match was found, nothing is added, but the
                            // list is still re-sorted and rebuilt below.
                            if (topReply.getSecond_data() == null) {
                                topReply.setSecond_data(new ArrayList());
                            }

                            topReply.getSecond_data().add(newReply);
                        }
                    } else {
                        // Marks the new reply as top-level with parent id -1; the delete callback
                        // relies on this value to tell top-level from child replies.
                        newReply.setParent_id(-1L);
                        // Places it where the current order expects: at the end for oldest-first
                        // order 2, at the front otherwise. sortTopicReplies then settles it
                        // against top values.
                        if (viewModel.getReplyOrderValue() == 2) {
                            this.topicReplies.add(newReply);
                        } else {
                            this.topicReplies.add(0, newReply);
                        }
                    }

                    // Sorts, then rebuilds the comment rows, because the shared list holds a
                    // flattened copy of the tree that does not update on its own.
                    this.sortTopicReplies();
                    this.removeReplyItems();
                    this.replyParent = null;
                    RecyclerView.Adapter listAdapter = this.adapter;
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Edit result: content and images are always replaced, attachments only when
                    // the result has some, so an edit without attachments keeps the old ones.
                    this.EditReply.setContent(newReply.getContent());
                    this.EditReply.setImg_data(newReply.getImg_data());
                    if (newReply.getAttachment() != null && newReply.getAttachment().size() > 0) {
                        this.EditReply.setAttachment(newReply.getAttachment());
                    }

                    RecyclerView.Adapter listAdapter = this.adapter;
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }

                    this.EditReply = null;
                    this.replyParent = null;
                }
            }
        } else {
            this.EditReply = null;
            this.replyParent = null;
        }
    }

    /**
     * Reads the notebook and choice mode from the arguments and sets the default reply order; it
     * must run before setupViews because the adapter reads these values.
     */
    public final void readArguments() {
        Bundle args = getArguments();
        NoteBook noteBook = null;
        if (args != null) {
            noteBook = args.getParcelable("noteBook");
        }
        // Without a notebook the screen cannot work, so the activity is closed and no view-model
        // state is set.
        if (noteBook == null) {
            getActivity().finish();
            return;
        }
        // Default reply order for this notebook: type 0 with orders 2, which sortTopicReplies
        // treats as oldest first.
        NoteReplyOrder replyOrder = new NoteReplyOrder();
        replyOrder.setCid(noteBook.getCid());
        replyOrder.setType(0);
        replyOrder.setOrders(2);
        viewModel.setReplyOrder(replyOrder);
        // args cannot be null here, since a non-null notebook could only come from it.
        viewModel.setChoiceModel(args.getBoolean("choiceModel"));
        viewModel.setNoteBook(noteBook);
    }

    @Override
    public void onAddNoteClicked() {
        // Looks up the current notebook in the local database by its cid off the main thread, then
        // opens note creation for it. Nothing happens if the view model has no notebook, the
        // lookup finds none, or the lookup fails.
        JobFactory.createBatchJob()
                .submit(new BackgroundWork<NoteBook>() {
                    @Override
                    public NoteBook doInBackground() {
                        if (viewModel.getNoteBook() == null) {
                            return null;
                        }
                        return NoteBookDao.getInstance(getContext()).getByLocalId(viewModel.getNoteBook().getCid());
                    }
                })
                .enqueueWithLifecycle(getViewLifecycleOwner(), new TaskCallback<NoteBook>() {
                    @Override
                    public void onComplete(NoteBook o) {
                        if (o != null) {
                            showEditNoteBook(o);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });

    }

    @Override
    public void onReplyAdded(CooperateNoteReply cooperateNoteReply, CooperateNoteReply cooperateNoteReply1, int position) {
        startReply(cooperateNoteReply, cooperateNoteReply1, position);
    }


    /**
     * The recycler view must be set up before the adapter is attached; the empty-view text is then
     * set once.
     */
    public final void setupViews() {
        initRecyclerView();
        initAdapter();
        updateEmptyView();
    }

    @Override
    public void updateSubmitButton(Button btnSubmit, int selCount) {
        super.updateSubmitButton(btnSubmit, selCount);
    }

    /**
     * Loads the collection and then, on success, its first page of comments. On failure the owner
     * still gets comments unless accountChanged is true; anyone else sees an error toast and the
     * reload view.
     */
    public final void loadHeJiInfo(final boolean accountChanged) {
        viewModel.loadHeJiInfo(accountChanged).observe(getViewLifecycleOwner(), new Observer<TData<HeJiResult>>() {
            @Override
            public void onChanged(TData<HeJiResult> result) {
                loadingView.setVisibility(View.GONE);
                // Reported before the result is checked, so the listener hears the list state even
                // when the load failed.
                if (searchDataListener != null) {
                    searchDataListener.onEmptyStateChanged(!viewModel.isListEmpty());
                }

                if (result == null || result.getResult() != 1) {
                    if (viewModel.isOwner() && !accountChanged) {
                        loadComments();
                    } else {
                        // Fixed fallback message used when the server sends no error text.
                        String message = "获取合集失败";
                        if (result != null && !TextUtils.isEmpty(result.getErrorMsg())) {
                            message = result.getErrorMsg();
                        }

                        CxToast.makeText(getContext(), message).show();
                        onPopupShown.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (updateRootUiListener != null) {
                        updateRootUiListener.onNoteBookLoaded(viewModel.getNoteBook());
                    }
                    updateNoListTip();
                    // Comments restart from an empty list here, but only outside search mode and
                    // when the account did not change; pageOffset is left as it is, so callers
                    // that need page one reset it first, as resetAndReload does.
                    if (!(viewModel.isSearchModel() || accountChanged)) {
                        topicReplies.clear();
                        loadComments();
                    }
                }


                // Runs for both success and failure, so the footer always matches the new item
                // count.
                refreshLoadMore();

                onNoteRefreshHook();
            }
        });
    }

    /**
     * Opens another instance of this fragment for the chosen notebook, copying the current
     * arguments so modes such as choiceModel carry over. The current selection travels as a
     * DataHolder id.
     */
    @Override
    public void onNoteBookSelected(NoteBook noteBook) {
        Bundle args = this.getArguments();
        Bundle newArgs = args == null ? new Bundle() : new Bundle(args);
        newArgs.putParcelable("noteBook", noteBook);
        // Nested levels return through REQUEST_NOTEBOOK_CHILD in onActivityResult, which passes
        // RESULT_OK up and finishes, so a pick deep in the tree closes every level.
        newArgs.putString(NOTE_DATA_HOLDER_KEY, this.createDataHolder().getHolderId());
        FragmentLauncher.startFragmentForResultFromFragment(this,
                NoteHeJiInfoListFragment.class,
                newArgs,
                REQUEST_NOTEBOOK_CHILD);
    }

    /**
     * Requests the next page of top-level comments using the stored pageOffset and reply order,
     * then appends only the replies not already loaded, adds their rows to the shared list, and
     * updates the footer and load-more state.
     */
    public final void loadComments() {
        NoteApiCalls.listCommonReplies(viewModel.getNoteBook().getCid(),
                        "",
                        pageOffset,
                        PAGE_SIZE,
                        viewModel.getReplyOrderValue(),
                        0,
                        "notebook", REQUEST_LIMIT, 0)
                .observe(getViewLifecycleOwner(), new Observer<Resource2<TDataPageOffListNew<CooperateNoteReply>>>() {
                    @Override
                    public void onChanged(Resource2<TDataPageOffListNew<CooperateNoteReply>> resource) {
                        String message;
                        if (resource.isSuccess()) {
                            TDataPageOffListNew<CooperateNoteReply> replyResult = resource.data;
                            if (replyResult != null
                                    && replyResult.getData() != null
                                    && replyResult.getResult() == 1) {

                                // Saves the cursor for the next onLoadMore call; when poff is
                                // missing, the old cursor and page stay as they were.
                                if (replyResult.getData().getPoff() != null) {
                                    pageOffset = "" + replyResult.getData().getPoff().getLastValue();
                                    page = replyResult.getData().getPoff().getLastPage();
                                }
                                // A last page of 1 is reported to the list and the footer with
                                // false as the second argument, so auto load-more stops; other
                                // values leave it on.
                                if (page == 1) {
                                    recyclerView.loadMoreFinish(false, false);
                                    loadMoreFooter.onLoadFinish(false, false);
                                } else {
                                    recyclerView.loadMoreFinish(false, true);
                                    loadMoreFooter.onLoadFinish(false, true);
                                }

                                List<CooperateNoteReply> data = replyResult.getData().getData();
                                if (data != null) {
                                    // Drops replies from the new page whose id is already in
                                    // topicReplies; only the first match per loaded reply is
                                    // removed. Example: loaded ids 1,2 and page ids 2,3 leave only
                                    // 3.
                                    for (int i = 0; i < topicReplies.size(); i++) {
                                        CooperateNoteReply cooperateNoteReply = topicReplies.get(i);
                                        for (int j = 0; j < data.size(); j++) {
                                            CooperateNoteReply reply = data.get(j);
                                            if (cooperateNoteReply.getId() == reply.getId()) {
                                                data.remove(j);
                                                break;
                                            }
                                        }
                                    }
                                    // Decides once, on the first page when no like row exists yet:
                                    // a page with at least two replies adds the like row, fewer
                                    // removes it.
                                    if (topicReplies.isEmpty() && !viewModel.containsPraiseItem()) {
                                        if (!data.isEmpty() && data.size() > 1) {
                                            viewModel.addPraiseItem();
                                        } else {
                                            viewModel.removePraiseItem();
                                        }
                                    }

                                    // New rows go at the end of the shared list in server order,
                                    // each parent followed by its children, before
                                    // sortTopicReplies reorders topicReplies.
                                    for (CooperateNoteReply item : data) {
                                        viewModel.getList().add(item);
                                        List<CooperateNoteReply> subs = item.getSecond_data();
                                        if (subs != null && !subs.isEmpty()) {
                                            viewModel.getList().addAll(subs);
                                        }
                                    }

                                    // Feeds each reply's attachments to the live-status manager,
                                    // which refreshes the adapter when statuses change.
                                    addAttachments(data);
                                    topicReplies.addAll(data);
                                }
                                sortTopicReplies();

                                // The adapter footer is shown only with two or more top-level
                                // replies.
                                if (topicReplies.isEmpty() || topicReplies.size() <= 1) {
                                    adapter.setShowFooter(false);
                                } else {
                                    adapter.setShowFooter(true);
                                }
                                adapter.notifyDataSetChanged();
                                updateLoadMoreState();
                            } else {
                                // A response with result other than 1 keeps auto load-more on and
                                // shows an error in the footer, so scrolling can retry the same
                                // cursor.
                                recyclerView.loadMoreFinish(false, true);
                                loadMoreFooter.showLoadError();
                                message = replyResult != null ? replyResult.getErrorMsg() : null;
                                if (StringUtils3.isEmpty(message)) {
                                    message = "评论加载失败";
                                }
                                CxToast.makeText(getContext(), message).show();
                            }
                            updateLoadMoreState();
                        } else if (resource.isError()) {
                            recyclerView.loadMoreFinish(false, true);
                            loadMoreFooter.showLoadError();
                            message = ErrorMessages.getMessage(resource.throwable);
                            if (StringUtils3.isEmpty(message)) {
                                message = "评论加载失败";
                            }
                            CxToast.makeText(getContext(), message).show();
                        }
                    }
                });
    }

    /**
     * Starting point of every reload. An empty search only reports the list state, and a load
     * already in progress is not started twice. Owners load their notes before the collection;
     * others go straight to loadHeJiInfo.
     */
    public void reloadList(final boolean accountChanged) {
        onPopupShown.setVisibility(View.GONE);
        // With no keyword in search mode there is nothing to ask for, so only the empty state is
        // reported.
        if (viewModel.isSearchModel() && TextUtils.isEmpty(viewModel.getKeyword())) {
            if (searchDataListener != null) {
                searchDataListener.onEmptyStateChanged(!viewModel.isListEmpty());
            }
            return;
        }

        if (viewModel.isLoading()) {
            return;
        }

        // The full-screen spinner is shown only for an empty list, so refreshing existing content
        // does not cover it.
        if (viewModel.isListEmpty()) {
            loadingView.setVisibility(View.VISIBLE);
        }

        if (viewModel.isOwner()) {
            viewModel.loadOwnedNotes(accountChanged).observe(getViewLifecycleOwner(), new Observer<TData<HeJiResult>>() {
                @Override
                public void onChanged(TData<HeJiResult> result) {
                    if (result != null && result.getResult() == 1) {
                        updateNoListTip();
                        // After an account change the chain stops after the owner's notes; the
                        // collection info and comments are loaded only when the account stayed the
                        // same.
                        if (!accountChanged) {
                            loadHeJiInfo(accountChanged);
                        } else {
                            loadingView.setVisibility(View.GONE);
                        }
                    } else {
                        loadingView.setVisibility(View.GONE);
                        String message = "获取合集失败";
                        if (result != null && !TextUtils.isEmpty(result.getErrorMsg())) {
                            message = result.getErrorMsg();
                        }
                        CxToast.makeText(getContext(), message).show();
                        onPopupShown.setVisibility(View.VISIBLE);
                    }
                    refreshLoadMore();
                    onNoteRefreshHook();
                }
            });
        } else {
            loadHeJiInfo(accountChanged);
        }
    }

    @Override
    public void showMessage(String userId, String puid) {
        hideKeyboard();
        openUserProfile(userId, puid);
    }

    /**
     * Shows the load-more footer only when the rows, minus headers and footers, are more than one
     * screen's visible span; both visible positions must be valid, since -1 means nothing is laid
     * out yet.
     */
    public final void updateLoadMoreState() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        int firstPos = layoutManager.findFirstVisibleItemPosition();

        int footerCount = recyclerView.getFooterCount();
        int headerCount = recyclerView.getHeaderCount();
        // Example: 30 adapter items with 1 footer and 0 headers, rows 0 to 9 visible: 29 > 9, so
        // the footer shows. With 8 items all visible (0 to 7): 7 > 7 fails, so it hides.
        if ((recyclerView.getAdapter().getItemCount() - footerCount - headerCount) > (lastVisibleItem - firstPos) && lastVisibleItem != -1 && firstPos != -1) {
            loadMoreFooter.showFootView();
        } else {
            loadMoreFooter.hideFootView();
        }
    }

    /**
     * Called on back press. In choice mode the host activity's result is set to code 12 carrying
     * the arguments. Returns true while this fragment manager has back-stack entries; otherwise it
     * sets a cancelled result with the selection holder and returns false.
     */
    @Override
    public boolean hasPrevious() {
        if (viewModel.isChoiceModel()) {
            Intent intent = new Intent();
            intent.putExtras(getArguments());
            getActivity().setResult(12, intent);
        }

        FragmentManager fm = getFragmentManager();
        if (fm != null && fm.getBackStackEntryCount() > 0) {
            return true;
        }
        setResultHolder();

        return false;
    }

    /**
     * Posts RESULT_CANCELED with the holder id so the caller can still read the current selection
     * after a back press.
     */
    public void setResultHolder() {
        Intent data = new Intent();
        data.putExtra(NOTE_DATA_HOLDER_KEY, createDataHolder().getHolderId());
        getActivity().setResult(Activity.RESULT_CANCELED, data);
    }

    /**
     * Wraps the view model's selected-note data in a DataHolder tied to this fragment with
     * auto-clear on; only its id is put into intents.
     */
    public final DataHolder createDataHolder() {
        return DataHolder.create(this, SelectNoteData.class)
                .setValue(viewModel.getSelectNoteData())
                .setAutoClear(true);
    }

    /**
     * Binds views and prepares the load-more footer; the toolbar is hidden, so the root screen
     * provides the visible title and actions.
     */
    public final void initView(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setVisibility(View.GONE);
        titleView = toolbar.getTitleView();
        leftAction = toolbar.getLeftAction();
        rightAction = toolbar.getRightAction();
        rightAction2 = toolbar.getRightAction2();
        recyclerView = view.findViewById(R.id.lvTopic);
        onPopupShown = view.findViewById(R.id.viewReload);
        loadingView = view.findViewById(R.id.viewLoading);
        noListTipView = view.findViewById(R.id.vg_no_list_tip);
        noDataArrowView = view.findViewById(R.id.tv_no_data_arrow);
        noDataTipText = view.findViewById(R.id.tvNoDataTip);

        // The footer starts finished and hidden and calls back into this fragment, as load-more
        // listener, when it is waiting to load more.
        loadMoreFooter = new LoadMoreFooter(getActivity());
        loadMoreFooter.setBackgroundColor(getResources().getColor(com.gartetor.R.color.bg_color_f5f6f8));
        loadMoreFooter.onLoadFinish(false, false);
        loadMoreFooter.hideFootView();
        loadMoreFooter.onWaitToLoadMore(this);
        onPopupShown.setOnClickListener(this);

        setListeners();
    }

    /**
     * Starts comments from page one again, then reloads without an account change.
     */
    public void resetAndReload() {
        page = 0;
        pageOffset = "";
        reloadList(false);
    }

    @Override
    public void onReplyCountChanged(CooperateNoteReply cooperateNoteReply, int position) {
        showReplyBox(cooperateNoteReply, position);
    }

    @Override
    public void onReplyHidden(CooperateNoteReply cooperateNoteReply) {

    }

    /**
     * Order matters: the loader manager and live-status manager must exist before any load
     * callbacks use them, and arguments must be read before views and adapter are built, because
     * they read the notebook and modes. The first reload comes last.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loaderManager = getLoaderManager();
        liveStatusManager = new LiveStatusManager2(getContext(), adapterUpdateListener);
        readArguments();
        setupViews();
        observeNoteChanges();
        reloadList(false);
    }

    /**
     * Any change posted to the view model's list triggers a full adapter refresh; the posted list
     * itself is not read.
     */
    public final void observeNoteChanges() {
        viewModel.getListLiveData().observe(getViewLifecycleOwner(), new Observer<ArrayList<Parcelable>>() {
            @Override
            public void onChanged(ArrayList<Parcelable> noteBooks) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Sets the footer as both the added footer and the load-more view, with auto load-more calling
     * onLoadMore. Swipe menus are switched on only for the owner.
     */
    public final void initRecyclerView() {
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        recyclerView.setLoadMoreListener(this);

        if (viewModel.isOwner()) {
            recyclerView.setSwipeItemMenuEnabled(true);
        }
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemMenuClickListener(swipeMenuItemClickListener);

        layoutManager = new OffsetLinearLayoutManager(getActivity(), OffsetLinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setFocusable(false);
        recyclerView.setHasFixedSize(true);
        // All item animations are set to zero and change animations are off, so the frequent
        // notifyDataSetChanged calls redraw rows at once instead of animating them.
        recyclerView.getItemAnimator().setAddDuration(0);
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * Connects the adapter to view-model state and to this fragment's callbacks. The rest of the
     * fragment edits the list from viewModel.getList() and then notifies the adapter.
     */
    public final void initAdapter() {
        adapter = new NoteHeJiInfoListAdapter(getActivity());
        adapter.setItems(viewModel.getList());
        adapter.setNoteBook(viewModel.getNoteBook());
        adapter.setChoiceModel(viewModel.isChoiceModel());
        adapter.setSelectedNoteBooks(viewModel.getSelectedItems());
        adapter.setOnHeJiClickListener(this);
        adapter.setOnNoteHeJiClickListener(this);
        adapter.setOnAddHeJiNoteListener(this);
        adapter.setReplyListener(this);
        adapter.setReplyOrder(viewModel.getReplyOrderValue());
        adapter.setFooterVisibility(View.GONE);
        adapter.setEnablePraise(true);
        adapter.setOnNoteHeJiOrderListener(this);
        recyclerView.setAdapter(adapter);
        adapter.setSearchMode(viewModel.isSearchModel());
    }


    /**
     * Opens the notebook editor for selNoteBook under the current notebook; a RESULT_OK answer on
     * REQUEST_NOTEBOOK_EDIT reloads the list.
     */
    public final void openNoteBookEditActivity(NoteBook selNoteBook) {
        NoteBookEditActivity.startWithNoteBook(this, null, selNoteBook, viewModel.getNoteBook(), REQUEST_NOTEBOOK_EDIT);
        recyclerView.smoothCloseMenu();
    }

    @Override
    public void onDeleteClick(NoteBook noteBook) {
        recyclerView.smoothCloseMenu();
        confirmDeleteNoteBook(noteBook);
    }


    @Override
    public void setReplyState(int position, CooperateNoteReply cooperateNoteReply, boolean success) {

    }

    @Override
    public void onReplyStatusChanged(CooperateNoteReply reply, int position) {

    }

    @Override
    public void onReplyUpdated(CooperateNoteReply editReply, long parentId) {

    }

    @Override
    public void onReplyShared(CooperateNoteReply cooperateNoteReply) {
        if (cooperateNoteReply == null) return;
        openReportPage("commonReply", cooperateNoteReply.getId(), "");
    }

    public List<PraiseUser> getPraiseUsers() {
        if (viewModel == null) return null;
        return viewModel.getPraiseUsers();
    }

    @Override
    public void onReplySelected(CooperateNoteReply cooperateNoteReply) {

    }

    /**
     * Asks for confirmation first; only the positive button continues to deleteNoteBookIfAllowed.
     */
    public void confirmDeleteNoteBook(final NoteBook selNoteBook) {
        String deleteConfirm = this.getString(R.string.note_deletenoteinfo);
        new CustomerDialog(getActivity()).addMessage(deleteConfirm)
                .setNegativeButton(getString(R.string.something_xuexitong_cancle), null)
                .setPositiveButton(getString(R.string.something_xuexitong_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteNoteBookIfAllowed(selNoteBook);
                    }
                }).show();

    }

    /**
     * Counts the books that share the selected notebook's parent cid in the local database, off
     * the main thread. With more than one it calls saveNoteBook on the shared repository and
     * reloads once that reports back; otherwise it shows a toast. Lookup errors are ignored.
     */
    public final void deleteNoteBookIfAllowed(final NoteBook selNoteBook) {

        JobFactory.createBatchJob()
                .submit(new BackgroundWork<Integer>() {
                    @Override
                    public Integer doInBackground() {
                        // getPcid is the parent's cid, so the count includes the selected notebook
                        // itself; a count of 1 means it is the only one left.
                        return NoteBookDao.getInstance(getContext()).countChildBooks(selNoteBook.getPcid());
                    }
                })
                .enqueueWithLifecycle(getViewLifecycleOwner(), new TaskCallback<Integer>() {
                    @Override
                    public void onComplete(Integer count) {
                        if (count != null && count.intValue() > 1) {
                            NoteShareRepository.getInstance().saveNoteBook(selNoteBook, getContext())
                                    .observe(getViewLifecycleOwner(), new Observer<Object>() {
                                        @Override
                                        public void onChanged(Object o) {
                                            reloadList(true);
                                        }
                                    });
                        } else {
                            CxToast.makeText(getContext(), "得保留一个目录").show();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * Opens note creation placed at this row's position. The sort value is computed right away
     * from the tapped note and position, before the notebook is loaded.
     */
    @Override
    public void onInsert(final Note note, int position) {
        recyclerView.smoothCloseMenu();
        final double newSort = viewModel.computeNoteSort(note,position);
        viewModel.loadNoteBook(note.getNotebookCid()).observe(getViewLifecycleOwner(), new Observer<NoteBook>() {
            @Override
            public void onChanged(NoteBook noteBook) {

                Intent intent = new Intent(getContext(), CreateNoteActivity.class);
                intent.putExtra("noteBook", noteBook);
                intent.putExtra("useNewEditor", true);
                intent.putExtra("isSaveDraft", true);
                intent.putExtra("canChangeHeji", true); //允许修改合集关系
                if (NoteConfigUtil.isNewNoteEnabled(getContext())) {
                    intent.putExtra("isCooperateNoteNew", true); // 新版协作笔记，canChangeHeji true
                }
                intent.putExtra("hejiSort", newSort);
                intent.putExtra(CommonConstants.EXTRA_ENTRY_TYPE, CommonConstants.ENTRY_TYPE_COOPERATE);
                // Request code 62226 is shared with showEditNoteBook, and onActivityResult reloads
                // the list for it whatever the result code.
                startActivityForResult(intent, 62226);
            }
        });
    }

    @Override
    public void onDelete(Note note) {
        recyclerView.smoothCloseMenu();
        confirmDeleteNote(note);
    }


    /**
     * Ignores taps within 1000ms of the previous one and stops unless the user-name check passes.
     * The new note is then sorted after the notebook's current highest sort.
     */
    public void showEditNoteBook(final NoteBook noteBook) {
        if (CommonUtils2.isClickThrottledFor(1000L)) return;
        if (!UserNameChecker.ensureUserName(getContext(), false)) return;

        viewModel.loadSort(noteBook.getCid()).observe(getViewLifecycleOwner(), new Observer<Double>() {
            @Override
            public void onChanged(Double sort) {
                // Example: a stored sort of 4.0 gives 5.0; with no stored sort the note gets 1.
                double newSort = (sort != null) ? sort + 1 : 1;
                Intent intent = new Intent(getActivity(), CreateNoteActivity.class);
                intent.putExtra("noteBook", noteBook);
                intent.putExtra("useNewEditor", true);
                intent.putExtra("isSaveDraft", true);
                if (NoteConfigUtil.isNewNoteEnabled(getContext())) {
                    intent.putExtra("isCooperateNoteNew", true); // 新版协作笔记
                }
                intent.putExtra("hejiSort", newSort);
                // Unlike onInsert, this entry does not allow moving the note to another folder.
                intent.putExtra("canChangeFolder", false);
                startActivityForResult(intent, 62226);
            }
        });
    }

    /**
     * Opens the notebook editor to create a notebook under the current one with the given sort, on
     * REQUEST_NOTEBOOK_EDIT.
     */
    public void openNoteBookEdit(double sort) {
        NoteBookEditActivity.startWithSort(this,
                null, viewModel.getNoteBook(), sort, REQUEST_NOTEBOOK_EDIT);
    }

    public void confirmDeleteNote(final Note note) {
        String deleteConfirm = getString(R.string.note_deletenoteinfo);
        new CustomerDialog(getActivity()).addMessage(deleteConfirm)
                .setNegativeButton(R.string.comment_cancle, null)
                .setPositiveButton(com.gartetor.R.string.common_delete, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteNoteAndRefresh(note);
                    }
                }).show();
    }

    /**
     * When the view model reports the deletion, the rows, empty tip and footer are refreshed; the
     * view model is expected to have updated the shared list already.
     */
    public final void deleteNoteAndRefresh(Note note) {
        viewModel.deleteNote(note).observe(getViewLifecycleOwner(), new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                adapter.notifyDataSetChanged();
                updateNoListTip();
                updateLoadMoreState();
            }
        });
    }

    public void hideKeyboard() {
        KeyboardUtils.hideSoftInput(getActivity().getCurrentFocus());
    }

    /**
     * Sends the delete request for a reply, using cooperateNoteReply when given and topicReply
     * otherwise. Only the CooperateNoteReply is passed on, so local removal happens only in that
     * case.
     */
    public void showReplyDialog(TopicReply topicReply, CooperateNoteReply cooperateNoteReply) {
        try {
            // Destroys loader 6 first so initLoader starts a new request with this URL rather than
            // reusing the previous one.
            loaderManager.destroyLoader(6);
            loadingView.setVisibility(View.VISIBLE);
            String url = "";
            if (cooperateNoteReply != null) {
                url = ApiUrls.deleteReplyWithProductUrl(cooperateNoteReply.getUuid(), viewModel.getNoteBook().getCid(), "notebook");
            } else {
                url = ApiUrls.deleteReplyWithProductUrl(topicReply.getUuid(), viewModel.getNoteBook().getCid(), "notebook");
            }
            Bundle args = new Bundle();
            args.putString("url", url);
            loaderManager.initLoader(6, args, new DeleteReplyLoaderCallbacks(cooperateNoteReply));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Switches the reply order between 2 (oldest first) and 1 (newest first), then rebuilds the
     * comment rows from topicReplies in the new order without asking the server again.
     */
    @Override
    public void onReplyOrderClick() {
        HeJiInfoListViewModel model = viewModel;
        if (model == null) return;
        if (model.getReplyOrderValue() == 2) {
            viewModel.setReplyOrderValue(1);
        } else {
            viewModel.setReplyOrderValue(2);
        }
        sortTopicReplies();
        // The view model removes the old comment rows before the tree is flattened back into the
        // list.
        viewModel.removeCooperateReplies();

        for (CooperateNoteReply item1 : topicReplies) {
            viewModel.getList().add(item1);
            List<CooperateNoteReply> subs = item1.getSecond_data();
            if (subs != null && !subs.isEmpty()) {
                viewModel.getList().addAll(subs);
            }
        }
        if (adapter != null) {
            adapter.setReplyOrder(viewModel.getReplyOrderValue());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Walks the top-level replies only and returns the first with the given id, or null at the
     * end.
     */
    public final CooperateNoteReply findReplyByIdInternal(long replyId) {
        Iterator<CooperateNoteReply> iterator = this.topicReplies.iterator();

        CooperateNoteReply reply;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            reply = iterator.next();
        } while (reply.getId() != replyId);

        return reply;
    }

    /**
     * Each reply's attachment list is passed to the live-status manager, whose updates refresh the
     * adapter through AdapterUpdateListener.
     */
    public final void addAttachments(List<CooperateNoteReply> replies) {
        if (replies != null) {
            Iterator<CooperateNoteReply> iterator = replies.iterator();

            while (iterator.hasNext()) {
                CooperateNoteReply reply = iterator.next();
                this.liveStatusManager.updateLiveIdsFromAttachments(reply.getAttachment());
            }

        }
    }

    @Override
    public void setListener2(SearchResultListener listener) {
        super.setListener2(listener);
    }


    /**
     * Called by auto load-more when the footer comes into view; loads the page after the stored
     * cursor.
     */
    @Override
    public void onLoadMore() {
        loadMoreFooter.onLoading();
        loadComments();
    }

    /**
     * Most results reload the list with accountChanged true, which updates the owner's notes only.
     * RESULT_OK from a child notebook level is passed up and closes this level too.
     */
    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        if (requestCode == REQUEST_NOTE_EDIT && resultCode == Activity.RESULT_OK) {
            recyclerView.smoothCloseMenu();
            reloadList(true);
            return;
        }
        // Child notebook level: RESULT_OK bubbles the data upward and finishes. Code 3 does the
        // same when a base-class listener is set or a notebook is open. Any other code returns
        // without further action when data is present.
        if (requestCode == REQUEST_NOTEBOOK_CHILD) {
            if (resultCode == Activity.RESULT_OK) {
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
                return;
            }
            if (resultCode == 3) {
                if (hasListener || viewModel.getNoteBook() != null) {
                    getActivity().setResult(resultCode);
                    getActivity().finish();
                    return;
                }
            } else if (data != null) {
                data.getStringExtra(NOTE_DATA_HOLDER_KEY);
                return;
            }
        } else if (requestCode == REQUEST_NOTE_SAVE) {
            if (resultCode == Activity.RESULT_OK) {
                reloadList(true);
                return;
            }
        } else {
            if (requestCode == REQUEST_NOTE_MOVE) {
                reloadList(true);
                return;
            }
            if (requestCode == REQUEST_NOTEBOOK_EDIT) {
                if (resultCode == Activity.RESULT_OK) {
                    reloadList(true);
                }
                return;
            }
            // Code 62226 comes from both note creation paths; it reloads for any result code and
            // then still reaches onActivityResultHook.
            if (requestCode == 62226) {
                reloadList(true);
            } else if (requestCode == REQUEST_IMAGE_PICK) {
                if (resultCode == Activity.RESULT_OK) {
                    reloadList(true);
                    return;
                }
            } else if (requestCode == REQUEST_SHOW_NOTE) {
                reloadList(true);
            }
        }
        // Reached only by paths that did not return early above.
        onActivityResultHook();
    }


    /**
     * A set base-class listener means the list is a search result, so the search-specific empty
     * text is used; otherwise a fixed no-notes text is shown.
     */
    public final void updateEmptyView() {
        if (this.hasListener) {
            noDataTipText.setText(getString(com.gartetor.R.string.common_no_search_result));//没有搜索结果
        } else {
            noDataTipText.setText("还没有任何笔记哦");
        }
    }

    /**
     * Inflates the list layout, wrapped in the tracing library's start and end calls for this
     * fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.note.ui.NoteHeJiInfoListFragment", container);
        View onCreateView = inflater.inflate(R.layout.fragment_note_heji_info_list, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.note.ui.NoteHeJiInfoListFragment");
        return onCreateView;
    }

    /**
     * Toolbar taps scroll to the top; taps on the reload view reset paging and reload. Tracing
     * calls wrap the handling.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v == toolbar) {
            scrollToTop();
        } else if (v == onPopupShown) {
            resetAndReload();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
        // Obtained from this fragment's ViewModelProvider, so the same instance survives
        // configuration changes.
        viewModel = new ViewModelProvider(this).get(HeJiInfoListViewModel.class);
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.note.ui.NoteHeJiInfoListFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.note.ui.NoteHeJiInfoListFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.note.ui.NoteHeJiInfoListFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.note.ui.NoteHeJiInfoListFragment");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Item taps are throttled to one per 1000ms and ignore header rows. Notebooks go to
     * onItemClick and notes open in the note viewer.
     */
    public final void setListeners() {
        recyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (CommonUtils2.isClickThrottledFor(1000L)) return;
                if (position < recyclerView.getHeaderCount()) return;
                // With a base-class listener set, the selection is cleared before the tap is
                // handled.
                if (hasListener) {
                    clearSelection();
                }
                Parcelable item = adapter.getItem(position);
                if (item == null) return;
                if (item instanceof NoteBook) {
                    NoteBook noteBook = (NoteBook) item;
                    NoteHeJiInfoListFragment.this.onItemClick(noteBook);
                } else if (item instanceof Note) {
                    Note note = (Note) item;
                    openNoteDetailView(note);
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Starting a drag asks the audio player UI to show its music window.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    AudioPlayerUiClient.showMusicWindowForAll();
                }

                // While the list moves and a base-class listener is set, the keyboard is hidden
                // from whatever view has focus.
                if (listener != null && newState != RecyclerView.SCROLL_STATE_IDLE) {
                    KeyboardUtils.hideSoftInput(getActivity().getCurrentFocus());
                }

                // Rechecked on every scroll state change so the footer follows what is now
                // visible.
                updateLoadMoreState();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    public final void selectNoteBookHook(NoteBook noteBook) {

    }

    public void setOnSearchDataListener(OnSearchDataListener searchDataListener) {
        this.searchDataListener = searchDataListener;
    }

    public void setPraiseUsers(List<PraiseUser> praiseUsers) {
        HeJiInfoListViewModel model = this.viewModel;
        if (model == null) {
            return;
        }
        model.setPraiseUsers(praiseUsers);
    }

    @Override
    public void showReplyPopup(PopupWindow popupWindow) {

    }

    /**
     * Receives !viewModel.isListEmpty(), so true here means the list has content.
     */
    public interface OnSearchDataListener {
        void onEmptyStateChanged(boolean isEmpty);
    }

    @Override
    public void onReplyFavored(CooperateNoteReply cooperateNoteReply) {

    }

    /**
     * Root screen that hosts the reply input and title; this fragment tells it when the notebook
     * has loaded and asks it to open the reply box.
     */
    public interface UpdateRootUiListener {
        void onNoteBookLoaded(NoteBook noteBook);

        void setReviewTitle(String title);

        /**
         * inputType is 1 for an edited reply that has images and 0 otherwise; position is the list
         * row, or -1 when the caller did not know it.
         */
        void showReplyInput(int inputType, int position, CooperateNoteReply editReply, CooperateNoteReply parentReply);
    }

    /**
     * Handles the delete-reply response for loader 6 and removes the deleted reply from both the
     * reply tree and the shared list on success.
     */
    public class DeleteReplyLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<String>> {
        public CooperateNoteReply reply;

        public DeleteReplyLoaderCallbacks(CooperateNoteReply cooperateNoteReply) {
            this.reply = cooperateNoteReply;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            // Builds a request only for id 6; the URL comes from the "url" argument.
            if (id == 6) {
                return new DepDataLoader<>(NoteHeJiInfoListFragment.this.getContext(), args, String.class);
            } else {
                return null;
            }
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> tData) {
            // Destroys the finished loader so the next delete runs a new request.
            loaderManager.destroyLoader(6);
            loadingView.setVisibility(View.GONE);
            // On success the group cache is cleared and the server's message is shown before the
            // local lists are changed.
            if (tData.getResult() == 1) {
                GroupCacheManager.getInstance().clearCache();
                CxToast.makeText(NoteHeJiInfoListFragment.this.getContext(), tData.getMsg()).show();

                if (this.reply != null) {
                    if (this.reply != null) {
                        for (CooperateNoteReply item : topicReplies) {
                            // A reply with parent id other than -1 is a child: it is removed by
                            // uuid from the children of the top-level reply whose id equals that
                            // parent id, and the loop goes on to the next top-level reply.
                            if (this.reply == null || this.reply.getParent_id() != -1L) {
                                // 删除的是二级回复，从所属一级评论的子列表中移除
                                if (this.reply != null && this.reply.getParent_id() != -1L
                                        && this.reply.getParent_id() == item.getId()) {
                                    List<CooperateNoteReply> childs = item.getSecond_data();
                                    for (CooperateNoteReply child : childs) {
                                        if (child != null && StringUtils3.isEqual(child.getUuid(), this.reply.getUuid())) {
                                            childs.remove(child);
                                            item.setSecond_data(childs);
                                            break;
                                        }
                                    }
                                }
                                continue;
                            }
                            // A top-level reply is removed from topicReplies together with its
                            // children's rows in the list; the loop stops right after removing, so
                            // the iterator is not used again.
                            if (StringUtils3.isEqual(item.getUuid(), this.reply.getUuid())) {
                                topicReplies.remove(item);
                                if (item.getSecond_data() != null) {
                                    viewModel.getList().removeAll(item.getSecond_data());
                                }
                                break;
                            }
                        }

                        // Removes the first list row whose uuid matches the deleted reply; its
                        // children, if any, were already removed above.
                        List<Parcelable> dataSource = viewModel.getList();
                        for (int i = 0; i < dataSource.size(); i++) {
                            Parcelable item = dataSource.get(i);
                            if (item instanceof CooperateNoteReply) {
                                CooperateNoteReply listReply = (CooperateNoteReply) item;
                                if (this.reply != null && StringUtils3.isEqual(listReply.getUuid(), this.reply.getUuid())
                                        && StringUtils3.isEqual(listReply.getUuid(), this.reply.getUuid())) {
                                    dataSource.remove(item);
                                    break;
                                }
                            }
                        }
                    }

                    // After a top-level deletion the view model may drop the like row, and the
                    // footer hides once one or no top-level replies remain.
                    if (this.reply != null && this.reply.getParent_id() == -1L) {
                        viewModel.removePraiseItemIfEmpty(topicReplies.size());
                        if (topicReplies.size() <= 1 && adapter != null) {
                            adapter.setShowFooter(false);
                        }
                    }

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else {
                // Fixed fallback shown when the server gives no error text.
                String message = tData.getErrorMsg();
                if (StringUtils3.isEmpty(message)) {
                    message = "抱歉，回复删除失败~~(>_<)~~，请稍后再试";
                }

                CxToast.makeText(NoteHeJiInfoListFragment.this.getContext(), message).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {
        }
    }

    /**
     * Handles the like toggle response for loader 13 and flips the state locally only when the
     * server returns result 1.
     */
    public final class PraiseLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<PraiseReplyResult>> {
        public CooperateNoteReply reply;

        public PraiseLoaderCallbacks(CooperateNoteReply cooperateNoteReply) {
            this.reply = cooperateNoteReply;
        }

        @Override
        public Loader<TData<PraiseReplyResult>> onCreateLoader(int id, Bundle args) {
            if (id == 13) {
                return new DepDataLoader<>(NoteHeJiInfoListFragment.this.getContext(), args, PraiseReplyResult.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<PraiseReplyResult>> loader, TData<PraiseReplyResult> tData) {
            // Destroyed for the same reason as in the delete callback: the next toggle must send a
            // new request.
            loaderManager.destroyLoader(13);
            loadingView.setVisibility(View.GONE);
            if (tData.getResult() != 1) {
                return;
            }

            if (reply != null) {
                // Only top-level replies are searched, matched by uuid. Example: a reply with
                // isPraise 0 and count 3 becomes isPraise 1 with count 4, and toggling again
                // returns it to 0 and 3.
                for (CooperateNoteReply item : topicReplies) {
                    if (item != null && StringUtils3.isEqual(item.getUuid(), reply.getUuid())) {
                        if (item.getIsPraise() == 0) {
                            item.setIsPraise(1);
                            item.setPraiseCount(item.getPraiseCount() + 1);
                        } else {
                            item.setIsPraise(0);
                            item.setPraiseCount(item.getPraiseCount() - 1);
                        }
                        break;
                    }
                }

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }


        @Override
        public void onLoaderReset(Loader<TData<PraiseReplyResult>> loader) {

        }
    }

    /**
     * Given to LiveStatusManager2 so any live-status update redraws all rows; it does nothing
     * while no adapter exists.
     */
    public class AdapterUpdateListener implements LiveStatusManager2.StatusUpdateListener {

        @Override
        public void onUpdate() {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
