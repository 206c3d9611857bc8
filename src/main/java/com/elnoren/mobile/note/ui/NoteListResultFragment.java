/*
 * Shows one level of the notes list, with notebooks and notes mixed in one swipeable list, and
 * handles browsing, choosing, searching, syncing and per-item actions on it. onActivityCreated
 * reads the arguments into NoteListViewModel and then builds the toolbar, the list header and
 * NoteListAdapter before the first load. The view model owns the display items, the selection and
 * the modes; the fragment reacts to its LiveData results by repainting the adapter, empty tip,
 * footer and toolbar. Opening a notebook starts another screen for a result, and selections travel
 * between levels as DataHolder ids under NOTE_DATA_HOLDER_ID_KEY. EventBus events, registered with
 * the view, refresh the list, remove notes, end the sync banner or close the screen.
 */
package com.elnoren.mobile.note.ui;

import chat.listener2.SearchPresenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.log.LogFacade;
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
import com.elnoren.libhtmleditor.manager.NoteFloatManager;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseSearchFragment;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.group.TopicPraiseLoader;
import com.elnoren.mobile.login.UserNameChecker;
import com.elnoren.mobile.mobileoa.schedule.ScheduleHelper;
import com.elnoren.mobile.note.AttachmentShareHelper;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteBookSelectListener;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteStateNotifier;
import com.elnoren.mobile.note.NoteSyncManager;
import com.elnoren.mobile.note.bean.NoteListData;
import com.elnoren.mobile.note.bean.SelectNoteData;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.manager.NoteDataManager;
import com.elnoren.mobile.note.util.NoteConfigUtil;
import com.elnoren.mobile.note.viewmodel.NoteListViewModel;
import com.elnoren.mobile.note.widget.NewHeJiItem;
import com.elnoren.mobile.note.widget.NewNoteItem;
import com.elnoren.mobile.note.widget.NoteBookItem;
import com.elnoren.mobile.note.widget.NoteMenuPopup;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.resource.ui.CreateSubjectLauncher;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.util.ObjectSerializer;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import com.gartetor.util.ImageLoader2;
import com.gartetor.widget.PullToRefreshListView;
import com.gartetor.widget.SwipeListView;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

import app.cloudlog.NotePageLogger;
import app.event2.NoteBookContext;
import app.event2.NoteCidHolder;
import app.event2.NoteHolder;
import app.event2.OperTiming;
import app.net2.Resource2;
import app.util4.CommonUtils2;
import chat.listener2.SearchResultListener;
import task.TaskCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is itself the listener for its adapter rows, note content items, toolbar and
 * bottom-bar clicks, back presses and notebook selection, so most user actions arrive through the
 * interface methods below.
 */
@NBSInstrumented
public class NoteListResultFragment extends BaseSearchFragment implements BackPressHandler, NoteBookSelectListener, NoteListAdapter.NoteItemListener, View.OnClickListener, NewNoteItem.ContentItemListener, SearchPresenter {

    /**
     * Request codes for startActivityForResult and FragmentLauncher. onActivityResult routes on
     * them, and any code it does not handle, or a handled code whose result does not match, ends
     * in reloadNotes(). REQUEST_RUBBISH is used by two different child screens.
     */
    public static final int REQUEST_NOTE_RESULT = 588;
    public static final int REQUEST_NOTEBOOK_RESULT = 599;
    public static final int REQUEST_MOVE_FOLDER = 662;
    public static final int REQUEST_NOTEBOOK_EDIT = 636;
    public static final int REQUEST_BATCH_EDIT = 678;
    public static final int REQUEST_EDIT_NOTE = 679;
    public static final int REQUEST_RUBBISH = 680;
    public static final int REQUEST_COOPERATE = 688;
    public static final int REQUEST_CREATE_NOTICE = 0xff08;

    public static final int REQUEST_HEJI_NOTEBOOK = 0xff09;

    public static final int REQUEST_MOVE_TO_HEJI = 65314;

    /**
     * Extra and argument key under which a DataHolder id carrying SelectNoteData passes between
     * screens. readArguments loads the incoming selection from it, and buildDataHolder produces
     * the outgoing one.
     */
    public static final String NOTE_DATA_HOLDER_ID_KEY = "_note_data_holder_id";

    public CToolbar toolbar;
    public AppCompatTextView titleView;
    public ActionView leftAction;
    public ActionView rightAction;
    public ActionView rightAction2;

    public View editContainer;
    public View deleteContainer;
    public View moveContainer;
    public View shareContainer;
    public View subjectContainer;

    public SwipeListView listView;
    public View updateHeaderView;
    public ImageView syncIconView;
    public TextView syncTextView;
    public View loadingView;
    public View noDataView;
    public View noDataArrowView;
    public TextView noDataTextView;
    public View searchBarHeader;
    public SearchBar searchBar;
    public View searchContainer;

    /**
     * Created in onCreate. setListener2, onQueryChanged and the selection helpers check it for
     * null before use.
     */
    public NoteListViewModel viewModel;
    public NoteListAdapter adapter;
    /**
     * Holds the draft prompt so that a repeated or empty draft result can dismiss the one already
     * shown.
     */
    public CustomerDialog deplanDialog;

    /**
     * Bound to the main looper. It runs the delayed footer update in restoreListState and hides
     * the banner after a successful sync.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Read from the hejiNoteBook argument. When it is set and no notebooks are selected, the right
     * action shows a next label with a count, and finishWithResult goes to MoveNoteToHeJiActivity
     * instead of returning the selection.
     */
    public NoteBook heJiNoteBook;

    /**
     * Set by showSyncingProgress and stopped in stopSyncAnimation. It stays null until the sync
     * display has first been shown.
     */
    public AnimationDrawable updateAnimation;
    /**
     * Optional and null unless setSearchDataListener was called. Both uses in reloadList check it
     * first.
     */
    public SearchDataListener searchDataListener;

    public boolean isSettingBookPraise;

    /**
     * The left action behaves like back. The right action creates a note in a normal list but
     * confirms the selection in choice mode. The second right action clears drafts in the draft
     * notebook and opens the more menu elsewhere.
     */
    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar actionToolbar, View v) {
            if (v == toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            } else if (v == toolbar.getRightAction()) {
                if (!viewModel.isGetChoiceModel()) {
                    createNote();
                } else {
                    finishWithResult();
                }
            } else if (v == toolbar.getRightAction2()) {
                if (viewModel.isDraftNoteBook()) {
                    confirmClearDrafts();
                    return;
                }
                showMoreMenu(rightAction2);
            }
        }
    };

    public NBSTraceUnit _nbs_trace;

    private void hideSyncHeader() {
        updateHeaderView.setVisibility(View.GONE);
    }

    public static NoteListResultFragment newInstance(Bundle args) {
        NoteListResultFragment fragment = new NoteListResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Looks the notebook up by its local id in NoteBookDao. It returns silently when the cid is
     * empty or no notebook matches, so a stale id opens nothing and shows nothing.
     */
    public static void openNoteBookById(Activity activity, String notebookCid) {
        if (TextUtils.isEmpty(notebookCid)) {
            return;
        }
        NoteBook noteBook = NoteBookDao.getInstance(activity).getByLocalId(notebookCid);
        if (noteBook == null) {
            return;
        }
        startWithNoteBook(activity, noteBook);
    }

    public static void startWithNoteBook(Context context, NoteBook noteBook) {
        Bundle args = new Bundle();
        args.putParcelable("noteBook", noteBook);
        FragmentLauncher.startFragment(context, NoteListResultFragment.class, args);
    }

    /**
     * Like startWithNoteBook, plus notebookType, classId and courseId. readArguments copies these
     * into the view model. createNote forwards the two ids and, for notebookType 6, a special
     * source type.
     */
    public static void startWithNoteBookArgs(Context context, NoteBook noteBook, int notebookType, String classId, String courseId) {
        Bundle args = new Bundle();
        args.putParcelable("noteBook", noteBook);
        args.putInt("notebookType", notebookType);
        args.putString("classId", classId);
        args.putString("courseId", courseId);
        FragmentLauncher.startFragment(context, NoteListResultFragment.class, args);
    }

    @Override
    public void onNoteBookSelect(NoteBook selNoteBook) {
        updateNoteBookSelection(selNoteBook);
    }

    /**
     * Returns false before the view model exists instead of failing.
     */
    public boolean isBatchMode() {
        if (viewModel == null)
            return false;
        return viewModel.getBatchEdit();
    }

    /**
     * In search mode an empty keyword loads nothing; the method only tells searchDataListener
     * whether rows are already shown. A load already in flight is not started twice. The loading
     * view appears only over an empty list, so a refresh over existing rows keeps them visible
     * until the result arrives.
     */
    public final void reloadList() {
        if (viewModel.isSearchModel()
                && TextUtils.isEmpty(viewModel.getKeyword())) {
            if (searchDataListener != null) {
                searchDataListener.onSearchStateChanged(!viewModel.isDisplayEmpty());
            }
            return;
        }
        if (viewModel.getLoading()) {
            return;
        }
        if (viewModel.isDisplayEmpty()) {
            loadingView.setVisibility(View.VISIBLE);
        }
        // Each call observes a fresh LiveData tied to the view lifecycle. On arrival it ends the
        // pull-to-refresh, turns off load-more and reports the data state. It then refreshes the
        // footer, the search box and the empty tip, in that order.
        viewModel.loadNoteList().observe(getViewLifecycleOwner(), new Observer<NoteListData>() {
            @Override
            public void onChanged(@Nullable NoteListData noteListData) {
                loadingView.setVisibility(View.GONE);
                if (listView.isRefreshing()) {
                    listView.onRefreshComplete();
                }
                listView.setHasMoreData(false);
                if (searchDataListener != null) {
                    searchDataListener.onSearchStateChanged(!viewModel.isDisplayEmpty());
                }
                restoreListState();
                updateSearchContainer();
                updateEmptyTip();
            }
        });
    }

    public void resetSearchQuery() {
        viewModel.updateNoteBookCountsAndRecycle();
    }

    /**
     * Sends the selected notebooks and copies of the selected notes to MoveFolderActivity, with
     * isSearchMove saying whether a search listener is attached. A successful move comes back on
     * REQUEST_MOVE_FOLDER with RESULT_OK, which closes the swiped row and reloads.
     */
    public final void moveSelectedNotes() {
        if (viewModel.isSelectionEmpty()) {
            CxToast.makeText(getActivity(), "请选择要移动的笔记或文件夹").show();
            return;
        }
        Intent intent = new Intent(getActivity(), MoveFolderActivity.class);
        intent.putExtra("selNoteBookList", viewModel.getSelectedNoteBooks());
        intent.putExtra("selNoteList", viewModel.copyNotes(viewModel.getSelectedNotes()));
        intent.putExtra("isSearchMove", hasListener);
        startActivityForResult(intent, REQUEST_MOVE_FOLDER);
    }

    /**
     * Any change to the view model's item list repaints the adapter and recomputes the selection
     * count on the right action. onActivityCreated calls this after refreshViews has created the
     * adapter, which notifyDataSetChanged needs.
     */
    public final void observeItems() {
        viewModel.getItemsLiveData().observe(getViewLifecycleOwner(), new Observer<ArrayList<Parcelable>>() {
            @Override
            public void onChanged(@Nullable ArrayList<Parcelable> items) {
                notifyDataSetChanged();
                updateRightActionText();
            }
        });
    }

    @Override
    public void onItemSelected(NoteInfo item) {
        updateNoteSelection(item);
    }

    /**
     * Builds the forward attachment for the note under the current account. It serialises the
     * attachment to JSON with Gson and passes it to ScheduleHelper.createSchedule with type 1.
     */
    public final void shareNoteToChat(Note item) {
        if(item == null){
            return;
        }
        Attachment attachment = ForwardAttachmentFactory.createNoteAttachment(
                getActivity(), item, AccountManager.getInstance().getAccount());
        String attJson = new Gson().toJson(attachment);
        ScheduleHelper.createSchedule(getActivity(), 1, attJson);
    }

    @Override
    public void onNoteMove(final Note note) {

    }

    /**
     * In choice mode the host activity first gets result code 12 carrying this fragment's
     * arguments. With entries on the back stack the method returns true so the stack can pop.
     * Otherwise setResultWithHolder replaces that result with RESULT_CANCELED plus the selection
     * holder, and the method returns false.
     */
    @Override
    public boolean hasPrevious() {
        if (viewModel.isGetChoiceModel()) {
            Intent data = new Intent();
            data.putExtras(getArguments());
            getActivity().setResult(12, data);
        }
        FragmentManager fm = getFragmentManager();
        if (fm != null && fm.getBackStackEntryCount() > 0) {
            return true;
        } else {
            setResultWithHolder();
            return false;
        }
    }

    /**
     * The keyword is stored before the special inputs are checked. The two version keywords show a
     * dialog and leave the list as it was. Any other query clears the displayed items, and outside
     * choice mode the selection too, before reloading.
     */
    @Override
    public void onQueryChanged(String newQuery) {
        super.onQueryChanged(newQuery);
        if (viewModel == null) {
            return;
        }
        viewModel.setKeyword(newQuery);
        if (TextUtils.equals(newQuery, "richtexteditor_version")) {
            showRichTextVersion();
            return;
        } else if (TextUtils.equals(newQuery, "##cpeditor")) {
            showCpEditorVersion();
            return;
        }
        viewModel.clear();
        listView.hideLoadingFooter();

        /* 搜索复制功能选择，每次搜索清空原来的选择 */
        if (!viewModel.isGetChoiceModel() && adapter != null) {
            viewModel.clearSelected();
            updateEditContainer();
        }

        notifyDataSetChanged();

        reloadList();
    }

    /**
     * Calls showSyncingProgress for the animated icon and then replaces its text and color, so the
     * banner shows the shorter syncing text on a white background. The banner stays unclickable
     * until onSyncFinish enables it again.
     */
    public final void showSyncing() {
        showSyncingProgress();
        syncTextView.setText("正在同步...");
        syncTextView.setTextColor(getResources().getColor(R.color.blue_0099ff));
        updateHeaderView.setClickable(false);
        updateHeaderView.setVisibility(View.VISIBLE);
        updateHeaderView.setBackgroundColor(getResources().getColor(R.color.white));
    }

    /**
     * Builds the long-press popup for a note from pw_toolbar_3_3 and dims the row with its cover
     * until the popup closes. The slots do the following: btn0_0 copies the note attachment, btn0
     * calls onNoteOpen to toggle the top state, btn1 calls onNoteDelete to open the move screen,
     * btn2 calls onNoteShare for the delete confirmation, and btn4 opens batch edit. btn3 stays
     * hidden.
     */
    public final void showNoteMenu(final Note note, final NewNoteItem item, NoteBook parentNoteBook) {
        if (note == null) {
            return;
        }
        Context ctx = getActivity();
        item.cover.setVisibility(View.VISIBLE);
        // A getTop() value of 1 picks the unpin label; any other value picks the top label.
        int topStrId = -1;
        if (note.getTop() == 1) {
            //取消置顶
            topStrId = R.string.grouplist_Unpin;
        } else {
            //笔记置顶
            topStrId = R.string.grouplist_Top;
        }
        View menuView = LayoutInflater.from(ctx).inflate(
                R.layout.pw_toolbar_3_3, null);
        final PopupWindow popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(
                ctx.getResources().getColor(android.R.color.transparent)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                item.cover.setVisibility(View.GONE);
            }
        });
        Button btn0_0 = (Button) menuView.findViewById(R.id.btn0_0);
        btn0_0.setVisibility(View.VISIBLE);
        View line0_0 = menuView.findViewById(R.id.line0_0);
        line0_0.setVisibility(View.VISIBLE);
        btn0_0.setText(getActivity().getString(R.string.forward_copy));
        btn0_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                Attachment attachment = ForwardAttachmentFactory.createNoteAttachment(getActivity(), note, AccountManager.getInstance().getAccount());
                AttachmentShareHelper.copyAttachment(getActivity(), attachment);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        Button btn0 = (Button) menuView.findViewById(R.id.btn0);
        btn0.setText(getActivity().getString(topStrId));
        btn0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                onNoteOpen(note);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        View line0 = menuView.findViewById(R.id.line0);
        View line1 = menuView.findViewById(R.id.line1);
        View line2 = menuView.findViewById(R.id.line2);
        Button btn1 = (Button) menuView.findViewById(R.id.btn1);
        btn1.setText(getString(R.string.common_move));
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                onNoteDelete(note);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        Button btn2 = (Button) menuView.findViewById(R.id.btn2);
        btn2.setText(getString(com.gartetor.R.string.common_delete));
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                onNoteShare(note);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        Button btn3 = (Button) menuView.findViewById(R.id.btn3);
        btn3.setText(getString(R.string.pcenter_notice_daiban));
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                shareNoteToChat(note);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        View line3 = menuView.findViewById(R.id.line3);
        Button btn4 = menuView.findViewById(R.id.btn4);
        btn4.setText(getString(R.string.common_batch_edit));
        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                openBatchEdit();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        btn0.setVisibility(View.VISIBLE);
        btn1.setVisibility(View.VISIBLE);
        btn2.setVisibility(View.VISIBLE);
        line0.setVisibility(View.VISIBLE);
        line1.setVisibility(View.VISIBLE);
        btn3.setVisibility(View.GONE);
        line2.setVisibility(View.GONE);
        line3.setVisibility(View.VISIBLE);
        btn4.setVisibility(View.VISIBLE);
        // With edit status 5 every slot except btn2 is hidden. The only action left is then the
        // delete confirmation, which onNoteShare words differently for that status.
        if (note.getEditStatus() == 5) {
            btn0.setVisibility(View.GONE);
            btn1.setVisibility(View.GONE);
            line0.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
            btn3.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
            btn0_0.setVisibility(View.GONE);
            line0_0.setVisibility(View.GONE);
            line3.setVisibility(View.GONE);
            btn4.setVisibility(View.GONE);
        }

        // Measuring with UNSPECIFIED specs gives the popup's natural size before it is shown. That
        // size bounds the touch check below and sets how far the popup sits above the row.
        menuView.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int measuredWidth = menuView.getMeasuredWidth();
        final int measuredHeight = menuView.getMeasuredHeight();
        // A down event outside the measured bounds, or an outside event, dismisses the popup and
        // consumes the touch. Every other event goes on to the buttons.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                if ((event.getAction() == MotionEvent.ACTION_DOWN)
                        && ((x < 0) || (x >= measuredWidth) || (y < 0) || (y >= measuredHeight))) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    return true;
                }
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });
        // The popup sits one menu height above the row's top, but never closer than 30dp to the
        // window top. Example: a row top of 400px with a 150px menu gives 250px, while a row top
        // of 100px gives -50, which is raised to 30dp (90px at density 3). An invisible row leaves
        // the rect at zero, so it also gets the minimum.
        Rect rect = new Rect();
        if (item.getVisibility() == View.VISIBLE) {
            item.getGlobalVisibleRect(rect);
        }
        int offsetY = -measuredHeight + rect.top;
        int minOffsetY = (int) DimensionUtils.dpToPx(getContext(), 30);
        offsetY = offsetY < minOffsetY ? minOffsetY : offsetY;
        popupWindow.showAtLocation(item, Gravity.TOP, 0, offsetY);
        PopupManager.getInstance().register(popupWindow);

    }

    @Override
    public void onNoteBookShare(NoteBook book) {
        shareNoteBook(book);
    }

    /**
     * A note that is still waiting on a praise request is ignored. The add or cancel URL is chosen
     * from the flag before the flag is flipped.
     */
    public final void togglePraise(final NoteInfo noteInfo) {
        if (noteInfo.isPraiseing()) {
            return;
        }
        String url = noteInfo.getIsPraise() == 0 ? ApiUrls.addNotePraiseUrl(getActivity(), noteInfo.getCid()) :
                ApiUrls.cancelNotePraiseUrl(getActivity(), noteInfo.getCid());
        // The count and flag change optimistically before the request; a failed or refused request
        // restores them and clears the praising flag so the note can be toggled again.
        if (noteInfo.getIsPraise() == 0) {
            noteInfo.setIsPraise(1);
            noteInfo.setPraise_count(noteInfo.getPraise_count() + 1);
        } else {
            noteInfo.setIsPraise(0);
            noteInfo.setPraise_count(noteInfo.getPraise_count() - 1);
        }
        adapter.notifyDataSetChanged();
        TopicPraiseLoader praiseLoader = new TopicPraiseLoader(getActivity());
        noteInfo.setPraiseing(true);
        // Broadcasts the praising flag through NoteStateNotifier, with NotifyFrom.TOPICBODY as
        // source, once when the request starts and again when it ends.
        NoteStateNotifier.getInstance().notifyPraising(noteInfo.isPraiseing(), NotifyFrom.TOPICBODY, noteInfo);
        // Any result other than 1 goes to onError, so a refusal and a network failure both roll
        // back. Example: flag 0 and count 4 become 1 and 5 at once, and a refusal returns them to
        // 0 and 4. A success only clears the praising flag, because the adapter already shows the
        // new state.
        praiseLoader.fetchPraiseData(this, url, new TaskCallback<TData<PraiseResult>>() {
            @Override
            public void onComplete(TData<PraiseResult> tdata) {
                if (tdata.getResult() != 1) {
                    onError(null);
                    return;
                }
                noteInfo.setPraiseing(false);
                NoteStateNotifier.getInstance().notifyPraising(noteInfo.isPraiseing(), NotifyFrom.TOPICBODY, noteInfo);
            }

            @Override
            public void onError(Throwable cause) {
                if (noteInfo.getIsPraise() == 1) {
                    noteInfo.setIsPraise(0);
                    noteInfo.setPraise_count(noteInfo.getPraise_count() - 1);
                } else {
                    noteInfo.setIsPraise(1);
                    noteInfo.setPraise_count(noteInfo.getPraise_count() + 1);
                }
                noteInfo.setPraiseing(false);
                NoteStateNotifier.getInstance().notifyPraising(noteInfo.isPraiseing(), NotifyFrom.TOPICBODY, noteInfo);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    public final void togglePraiseBook(final NoteBook noteBook) {
        // One shared flag guards notebook praise for all notebooks. Both branches set it and clear
        // it on a non-loading result.
        if (isSettingBookPraise || noteBook == null) {
            return;
        }
        // The flag and count change before the request. On cancel the count is not taken below
        // zero: a count of 0 stays 0, and 3 becomes 2. The observers below only clear the shared
        // guard once the resource leaves the loading state.
        if (noteBook.getIsPraise() == 0) {
            noteBook.setIsPraise(1);
            noteBook.setPraiseCount(noteBook.getPraiseCount() + 1);

            isSettingBookPraise = true;
            viewModel.praiseNoteBook(noteBook).observe(getViewLifecycleOwner(), new Observer<Resource2<TData<PraiseResult>>>() {
                @Override
                public void onChanged(Resource2<TData<PraiseResult>> resource) {
                    if (resource.isLoading()) {
                        return;
                    }
                    isSettingBookPraise = false;
                }
            });
        } else {
            noteBook.setIsPraise(0);
            if (noteBook.getPraiseCount() > 0) {
                noteBook.setPraiseCount(noteBook.getPraiseCount() - 1);
            }
            isSettingBookPraise = true;
            viewModel.cancelPraiseNoteBook(noteBook).observe(getViewLifecycleOwner(), new Observer<Resource2<TData<PraiseResult>>>() {
                @Override
                public void onChanged(Resource2<TData<PraiseResult>> resource) {
                    if (resource.isLoading()) {
                        return;
                    }
                    isSettingBookPraise = false;
                }
            });
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Closes the swiped row and toggles the notebook's top state. A false result re-fetches the
     * notebook remotely through handleNoteBookToggle, which reloads on success. A true result
     * starts a note sync. The adapter repaints in both cases.
     */
    @Override
    public void onNoteBookLock(final NoteBook noteBook) {
        listView.closeItem();
        viewModel.toggleNoteBookTop(noteBook).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean result) {
                if (!result) {
                    handleNoteBookToggle(noteBook.getCid(), true);
                } else {
                    viewModel.syncNotes();
                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Loads the note's notebook by its cid first, and shows the menu once that LiveData delivers,
     * whether the notebook is found or not.
     */
    public final void loadNoteAndShowMenu(final Note note, final NewNoteItem item) {
        if (viewModel == null) {
            return;
        }
        viewModel.loadNoteBook(note.getNotebookCid()).observe(this, new Observer<NoteBook>() {
            @Override
            public void onChanged(@Nullable NoteBook noteBook) {
                showNoteMenu(note, item, noteBook);
            }
        });
    }

    /**
     * Closes the swiped row and toggles the note's top state. A false result re-reads the note's
     * status and reloads the list when that succeeds. The adapter repaints in both cases.
     */
    @Override
    public void onNoteOpen(final Note note) {
        listView.closeItem();
        viewModel.toggleNoteTop(note).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean result) {
                if (!result) {
                    handleNoteFlagResult(note.getCid(), true);
                }
                notifyDataSetChanged();
            }
        });
    }


    /**
     * Uses the same popup layout, dimming and placement as showNoteMenu, for a category 5 notebook
     * row. Visible actions: btn0_0 copies a notebook attachment, btn1 opens MoveFolderActivity for
     * the notebook through onNoteBookEdit, btn2 asks to delete it through onNoteBookDetail, and
     * btn4 opens batch edit. btn0 and btn3 are hidden.
     */
    public final void showHeJiMenu(final NoteBook item, final NewHeJiItem heJiItem) {
        if (item == null) {
            return;
        }
        Context ctx = getActivity();
        heJiItem.coverView.setVisibility(View.VISIBLE);
        View menuView = LayoutInflater.from(ctx).inflate(
                R.layout.pw_toolbar_3_3, null);
        final PopupWindow popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(
                ctx.getResources().getColor(android.R.color.transparent)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                heJiItem.coverView.setVisibility(View.GONE);
            }
        });
        Button btn0_0 = (Button) menuView.findViewById(R.id.btn0_0);
        btn0_0.setVisibility(View.VISIBLE);
        View line0_0 = menuView.findViewById(R.id.line0_0);
        line0_0.setVisibility(View.VISIBLE);
        btn0_0.setText(getActivity().getString(R.string.forward_copy));
        btn0_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                Attachment attachment = ForwardAttachmentFactory.createNoteBookAttachment(item);
                AttachmentShareHelper.copyAttachment(getActivity(), attachment);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        Button btn0 = (Button) menuView.findViewById(R.id.btn0);
        btn0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        View line0 = menuView.findViewById(R.id.line0);
        View line1 = menuView.findViewById(R.id.line1);
        View line2 = menuView.findViewById(R.id.line2);
        Button btn1 = (Button) menuView.findViewById(R.id.btn1);
        btn1.setText(getString(R.string.common_move));
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                onNoteBookEdit(item);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        Button btn2 = (Button) menuView.findViewById(R.id.btn2);
        btn2.setText(getString(com.gartetor.R.string.common_delete));
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                onNoteBookDetail(item);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        Button btn3 = (Button) menuView.findViewById(R.id.btn3);
        btn3.setText(getString(R.string.pcenter_notice_daiban));
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        View line3 = menuView.findViewById(R.id.line3);
        Button btn4 = menuView.findViewById(R.id.btn4);
        btn4.setText(getString(R.string.common_batch_edit));
        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                openBatchEdit();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        btn0.setVisibility(View.GONE);
        btn1.setVisibility(View.VISIBLE);
        btn2.setVisibility(View.VISIBLE);
        line0.setVisibility(View.GONE);
        line1.setVisibility(View.VISIBLE);
        btn3.setVisibility(View.GONE);
        line2.setVisibility(View.GONE);
        line3.setVisibility(View.VISIBLE);
        btn4.setVisibility(View.VISIBLE);

        menuView.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int measuredWidth = menuView.getMeasuredWidth();
        final int measuredHeight = menuView.getMeasuredHeight();
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                if ((event.getAction() == MotionEvent.ACTION_DOWN)
                        && ((x < 0) || (x >= measuredWidth) || (y < 0) || (y >= measuredHeight))) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    return true;
                }
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });
        Rect rect = new Rect();
        if (heJiItem.getVisibility() == View.VISIBLE) {
            heJiItem.getGlobalVisibleRect(rect);
        }
        // Same placement rule as showNoteMenu: one menu height above the row, but at least 30dp
        // from the top.
        int offsetY = -measuredHeight + rect.top;
        int minOffsetY = (int) DimensionUtils.dpToPx(getContext(), 30);
        offsetY = offsetY < minOffsetY ? minOffsetY : offsetY;
        popupWindow.showAtLocation(heJiItem, Gravity.TOP, 0, offsetY);
        PopupManager.getInstance().register(popupWindow);
    }

    /**
     * Starts a note sync in the view model rather than reloading the list directly.
     * onActivityResult falls back to this for results it does not handle.
     */
    public final void reloadNotes() {
        viewModel.syncNotes();
    }

    /**
     * Asks before deleting a notebook and states how many entries it holds. Example: a
     * getNumCount() of 7 formats note_notedeleteinfo with 7, while a count of 0 uses the
     * empty-notebook message. Only the positive button deletes.
     */
    @Override
    public void onNoteBookDetail(final NoteBook noteBook) {
        String format = getString(R.string.note_notedeleteinfo);
        String message = noteBook.getNumCount() == 0 ? getString(R.string.notebook_without_note_delete_notice)
                : String.format(format, Integer.valueOf(noteBook.getNumCount()));
        new CustomerDialog(getActivity()).addMessage(message).setNegativeButton(getString(R.string.something_xuexitong_cancle), null)
                .setPositiveButton(getString(R.string.something_xuexitong_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteNoteBook(noteBook);
                    }
                }).show();
    }

    /**
     * The search box inside the header is shown only when there are rows to search.
     */
    public final void updateSearchContainer() {
        if (!viewModel.isDisplayEmpty()) {
            searchContainer.setVisibility(View.VISIBLE);
        } else {
            searchContainer.setVisibility(View.GONE);
        }
    }

    public List<Note> searchNotes(String ketword, NoteBook noteBook) {
        return NoteDataManager.getInstance(getActivity()).searchNotesInBook(ketword, noteBook);
    }

    /**
     * Applies the notebook through viewModel.moveNoteBook. Only a result of 0 with a non-empty
     * message is shown as an error toast. Any other result, including null, repaints the list and
     * refreshes the selection count.
     */
    public final void updateNoteBookSelection(NoteBook noteBook) {
        if (viewModel == null) {
            return;
        }
        viewModel.moveNoteBook(noteBook).observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> result) {
                if (result != null && result.getResult() == 0 && !TextUtils.isEmpty(result.getErrorMsg())) {
                    CxToast.makeText(getContext(), result.getErrorMsg()).show();
                } else {
                    notifyDataSetChanged();
                    updateRightActionText();
                }

            }
        });
    }

    /**
     * Opens MoveFolderActivity for a single notebook. It returns on REQUEST_MOVE_FOLDER, the same
     * way as a batch move.
     */
    @Override
    public void onNoteBookEdit(NoteBook noteBook) {
        listView.closeItem();
        Intent intent = new Intent(getActivity(), MoveFolderActivity.class);
        intent.putExtra("selNoteBook", noteBook);
        startActivityForResult(intent, REQUEST_MOVE_FOLDER);
    }

    /**
     * Opens NoteBookEditActivity for the notebook, with the current notebook as parent. A
     * RESULT_OK on REQUEST_NOTEBOOK_EDIT re-reads the current notebook and reloads the list.
     */
    @Override
    public void onNoteBookTop(NoteBook noteBook) {
        NoteBookEditActivity.startWithNoteBook(this, null, noteBook, viewModel.getCurrentNoteBook(), REQUEST_NOTEBOOK_EDIT);
        listView.closeItem();
    }

    /**
     * Routed to the shared notebook praise toggle.
     */
    @Override
    public void onNoteBookRemove(NoteBook noteBook) {
        togglePraiseBook(noteBook);
    }


    /**
     * Used both for item taps in choice mode and for the onItemSelected callback. The error rule
     * matches updateNoteBookSelection: only result 0 with a message shows a toast.
     */
    public final void updateNoteSelection(Note note) {
        if (viewModel == null) {
            return;
        }
        viewModel.selectNote(note).observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> result) {
                if (result != null && result.getResult() == 0 && !TextUtils.isEmpty(result.getErrorMsg())) {
                    CxToast.makeText(getContext(), result.getErrorMsg()).show();
                } else {
                    notifyDataSetChanged();
                    updateRightActionText();
                }

            }
        });
    }

    /**
     * Confirms and then deletes a single note. Edit status 5 switches the prompt to the draft
     * wording.
     */
    @Override
    public void onNoteShare(final Note note) {
        String message = getString(R.string.note_deletenoteinfo);
        if (note.getEditStatus() == 5) {
            message = getString(R.string.note_draft_deletenoteinfo);
        }
        new CustomerDialog(getActivity()).addMessage(message).setNegativeButton(R.string.comment_cancle, null)
                .setPositiveButton(com.gartetor.R.string.common_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteNote(note);
                    }
                }).show();

    }

    /**
     * Does nothing when the mode does not change. Leaving batch mode empties the selection list
     * and hides the bottom edit bar before the adapter is told, so the repaint draws no checked
     * rows.
     */
    public void setBatchEdit(boolean batchEdit) {
        if (viewModel == null) {
            return;
        }
        if (batchEdit == viewModel.getBatchEdit()) {
            return;
        }
        if (!batchEdit) {
            viewModel.getSelectedItems().clear();
            updateEditContainer();
        }
        viewModel.setBatchEdit(batchEdit);
        if (adapter != null) {
            adapter.setBatchEdit(batchEdit);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * In choice mode the bottom edit bar is hidden here. Otherwise the bar follows whether
     * anything is selected.
     */
    public final void updateEditContainer() {
        if (viewModel == null) {
            return;
        }
        if (viewModel.isGetChoiceModel()) {
            editContainer.setVisibility(View.GONE);
            return;
        }

        if (viewModel.isSelectionEmpty()) {
            editContainer.setVisibility(View.GONE);
        } else {
            editContainer.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Each call builds a new auto-clearing holder from the current selection.
     */
    public void setResultWithHolder() {
        Intent intent = new Intent();
        DataHolder dataHolder = buildDataHolder();
        intent.putExtra(NOTE_DATA_HOLDER_ID_KEY, dataHolder.getHolderId());
        // The result is RESULT_CANCELED, but the selection still travels in the holder id so
        // the caller can read it.
        getActivity().setResult(Activity.RESULT_CANCELED, intent);
    }

    /**
     * Stores the keyword in the base-class field. readArguments copies it into the view model only
     * when a search listener is attached and the keyword is not empty.
     */
    public void setSearchKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void onNoteInfoChanged(NoteInfo noteInfo) {
        togglePraise(noteInfo);
    }

    /**
     * Opens NoteBatchEditFragment on the current notebook. Its RESULT_OK on REQUEST_BATCH_EDIT
     * reloads the list.
     */
    public final void openBatchEdit() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("pNoteBook", viewModel.getCurrentNoteBook());
        FragmentLauncher.startFragmentForResultFromFragment(this, NoteBatchEditFragment.class, bundle, REQUEST_BATCH_EDIT);
    }

    /**
     * Installs long-press, pull-to-refresh, click and scroll handling. initView calls it after the
     * list view has been found.
     */
    public final void initListListeners() {
        // Long presses are consumed in every case. Choice mode and header rows do nothing more,
        // and notebooks with cid -2, -3 or -4 are ignored. A note opens its menu, and a category 5
        // notebook opens showHeJiMenu. Other notebooks start batch edit when no search listener is
        // attached.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (viewModel.isGetChoiceModel()) {
                    return true;
                }
                if (position >= listView.getHeaderViewsCount()) {
                    Object clickedItem = parent.getItemAtPosition(position);
                    if (clickedItem instanceof NoteBook &&
                            (TextUtils.equals(((NoteBook) clickedItem).getCid(), "-2") ||
                                    TextUtils.equals(((NoteBook) clickedItem).getCid(), "-3") ||
                                    TextUtils.equals(((NoteBook) clickedItem).getCid(), "-4"))
                    ) {
                        return true;
                    } else if (clickedItem instanceof Note) {
                        final NewNoteItem item = (NewNoteItem) view;
                        Note note = (Note) clickedItem;
                        loadNoteAndShowMenu(note, item);
                        return true;

                    } else if (clickedItem instanceof NoteBook) {
                        NoteBook notebook = (NoteBook) clickedItem;
                        if (notebook.getCategory() == 5) {
                            final NewHeJiItem heJiItem = (NewHeJiItem) view;
                            listView.closeItem();
                            showHeJiMenu(notebook, heJiItem);
                            return true;
                        }
                        if (!hasListener) {
                            NoteListResultFragment.this.listView.dismissSwipe();
                            NoteListResultFragment.this.startBatchEdit();
                            return true;
                        }
                    }
                    // The remaining cases, notebooks under a search listener and rows of other
                    // types, mark the row as the slide position and reopen it as the swiped item.
                    listView.setSlidePosition(position);
                    onBatchEditCancel();
                }
                return true;
            }
        });


        // Reloads at once. In the draft notebook it then pulls drafts from the cloud and skips the
        // note sync. Elsewhere it flushes and syncs notes, and the sync's finish event also ends
        // the spinner if it is still refreshing.
        listView.setOnRefreshListener(new PullToRefreshListView.RefreshListener() {
            @Override
            public void onRefresh() {
                reloadList();
                if (viewModel.isDraftNoteBook() && getActivity() != null) {
                    // 拉取云端草稿的信息数据
                    NoteSyncManager.getInstance(getActivity()).pullDrafts();
                    return;
                }
                viewModel.flushNotes();
                viewModel.syncNotes();
            }
        });

        // Taps within 1000ms of the previous one are dropped, and so are header rows. With a
        // search listener the base selection is cleared before the tap is handled.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                if (CommonUtils2.isClickThrottledFor(1000)) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                if (position < listView.getHeaderViewsCount()) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                if (hasListener) {
                    clearSelection();
                }
                Object item = parent.getItemAtPosition(position);
                if (item instanceof NoteBook) {
                    NoteBook noteBook = (NoteBook) item;
                    NoteBookItem noteBookItem = null;
                    if (view instanceof NoteBookItem) {
                        noteBookItem = (NoteBookItem) view;
                    }
                    // With a heJiNoteBook target, tapping a notebook row whose checkbox is checked
                    // does not open that notebook.
                    if (heJiNoteBook != null && noteBookItem != null && noteBookItem.cb_selected.isChecked()) {
                        NBSActionInstrumentation.onItemClickExit();
                        return;
                    }
                    onNoteBookSelected(noteBook);
                } else if (item instanceof Note) {
                    final Note note = (Note) item;
                    // Choice mode toggles the note's selection. In the draft notebook, a category
                    // 2 note with extension data opens the notice editor and other notes open the
                    // note editor. Elsewhere the note opens in ShowNoteActivity.
                    if (viewModel.isGetChoiceModel()) {
                        updateNoteSelection(note);
                        NBSActionInstrumentation.onItemClickExit();
                        return;
                    }
                    if (viewModel.isDraftNoteBook()) {
                        if (note.getCategory() == 2 && note.getExtension() != null) {
                            openNoticeEditor(note);
                            NBSActionInstrumentation.onItemClickExit();
                            return;
                        }
                        editNote(note);
                        NBSActionInstrumentation.onItemClickExit();
                        return;
                    }
                    openNote(note);
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        // A finger drag brings back the floating music window. While a search listener is set, any
        // scroll that is not idle also hides the soft keyboard.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    AudioPlayerUiClient.showMusicWindowForAll();
                }

                if (listener != null) {
                    if (scrollState != SCROLL_STATE_IDLE) {
                        KeyboardUtils.hideSoftInput(getActivity().getCurrentFocus());
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {


            }
        });
    }

    /**
     * The cast requires the view to be a NewNoteItem. It shows the same menu as a long press.
     */
    @Override
    public void onAttachmentOperate(Note note, View view) {
        loadNoteAndShowMenu(note, (NewNoteItem) view);
    }

    /**
     * A full sync of all note data happens only when AccountManager reports isLoginDisabled() and
     * the count is null or at most 0. In any other account state the observer returns without
     * acting.
     */
    public void observeUnsyncCount(Context ctx) {
        viewModel.loadNoteCount().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer result) {
                if (!AccountManager.getInstance().isLoginDisabled()) {
                    return;
                }
                if (result == null || result <= 0) {
                    NoteDataManager.getInstance(ctx).syncAllNoteData();
                }
            }
        });
    }

    public void setSearchDataListener(SearchDataListener searchDataListener) {
        this.searchDataListener = searchDataListener;
    }

    /**
     * Called after each load, and after a search with an empty keyword, with whether the list
     * currently has rows.
     */
    public interface SearchDataListener {

        void onSearchStateChanged(boolean hasData);
    }

    /**
     * Throttled to one call per second and gated on the user name check. The editor starts only
     * after NoteFloatManager reports the float dismissed, and it receives the current notebook and
     * the class and course ids. notebookType 6 adds a special source type, and the new-note config
     * adds the cooperate flag. onActivityResult returns for request code 62226 without syncing.
     */
    public void createNote() {
        if (CommonUtils2.isClickThrottledFor(1000)) {
            return;
        }
        if (!UserNameChecker.ensureUserName(getContext(), false)) {
            return;
        }
        NoteFloatManager.getInstance(getContext()).notifyDismiss(getActivity(), new NoteFloatManager.OnDismissCallback() {
            @Override
            public void onDone() {
                Intent intent = new Intent(getActivity(), CreateNoteActivity.class);
                intent.putExtra("noteBook", viewModel.getCurrentNoteBook());
                intent.putExtra("useNewEditor", true);
                intent.putExtra("isSaveDraft", true);
                if (viewModel.getNoteBookType() == 6) {
                    intent.putExtra(CommonConstants.SOURCE_TYPE_KEY, CommonConstants.SOURCE_TYPE_SPECIAL);
                }
                if (NoteConfigUtil.isNewNoteEnabled(getContext())) {
                    intent.putExtra("isCooperateNoteNew", true);
                }
                intent.putExtra("classId", viewModel.getClassId());
                intent.putExtra("courseId", viewModel.getCourseId());
                NoteListResultFragment.this.startActivityForResult(intent, 62226);
            }
        });
    }

    public void createNoteBook() {
        NoteBookEditActivity.startWithParent(this,null, viewModel.getCurrentNoteBook(), REQUEST_NOTEBOOK_EDIT);
    }

    /**
     * With nothing selected nothing happens. More than 20 selected notes shows a limit toast, so
     * 21 is refused and 20 goes through. Otherwise the selected attachments are forwarded with
     * source type 9.
     */
    public final void forwardNotes() {
        if (viewModel.isSelectionEmpty()) {
            return;
        }
        if (viewModel.getSelectedNoteCount() > 20) {
            CxToast.makeText(getActivity(), "一次最多可转发20条笔记").show();
            return;
        }
        SourceData data = new SourceData();
        data.setSourceType(9);
        ForwardAttachmentFactory.startForward(getActivity(), 1, data, viewModel.getSelectedAttachments());
    }

    @Override
    public void updateSubmitButton(Button submitButton, int selectCount) {
        super.updateSubmitButton(submitButton, selectCount);
    }

    /**
     * Reads the stored note first. Edit status 5 or 3 blocks forwarding with a sync message. A
     * null note is not blocked, and the forward is built from the NoteInfo passed in.
     */
    public final void forwardNote(final NoteInfo noteInfo) {
        if (noteInfo == null) {
            return;
        }
        viewModel.loadNote(noteInfo.getCid()).observe(this, new Observer<Note>() {
            @Override
            public void onChanged(@Nullable Note note) {
                if (note != null && (note.getEditStatus() == 5
                        || note.getEditStatus() == 3)) {
                    CxToast.makeText(getActivity(), getString(R.string.forward_note_sync_message)).show();
                    return;
                }
                SourceData data = new SourceData();
                data.setSourceType(9);
                data.setChatAttachment(ForwardAttachmentFactory.createNoteInfoAttachment(getActivity(), noteInfo));
                ForwardAttachmentFactory.startForwardSingle(getActivity(), data);
            }
        });

    }

    /**
     * Keeps the search-model flag in step with hasListener when the listener arrives after the
     * view model exists. readArguments sets the same flag when the order is the other way round.
     */
    @Override
    public void setListener2(SearchResultListener listener) {
        super.setListener2(listener);
        if (viewModel != null) {
            viewModel.setSearchModel(hasListener);
        }
    }

    /**
     * Copies the arguments so the child's notebook does not overwrite this level's own. Routing by
     * cid: -4 goes to NoteListCooperateFragment, -3 to NoteListRubbishFragment, and -2 to this
     * fragment on REQUEST_RUBBISH. A category 5 notebook goes to NoteHeJiInfoActivity. Any other
     * notebook opens a nested instance of this fragment that also receives the current selection
     * holder and answers on REQUEST_NOTE_RESULT.
     */
    @Override
    public void onNoteBookSelected(NoteBook noteBook) {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        } else {
            args = new Bundle(args);
        }
        args.putParcelable("noteBook", noteBook);
        if (TextUtils.equals(noteBook.getCid(), "-4")) {
            FragmentLauncher.startFragmentForResultFromFragment(this, NoteListCooperateFragment.class, args, REQUEST_COOPERATE);
        } else if (TextUtils.equals(noteBook.getCid(), "-3")) {
            FragmentLauncher.startFragmentForResultFromFragment(this, NoteListRubbishFragment.class, args, REQUEST_RUBBISH);
        } else if (TextUtils.equals(noteBook.getCid(), "-2")) {
            FragmentLauncher.startFragmentForResultFromFragment(this, NoteListResultFragment.class, args, REQUEST_RUBBISH);
        } else if (noteBook.getCategory() == 5) {
            Intent intent = new Intent(getContext(), NoteHeJiInfoActivity.class);
            intent.putExtra("noteBook", noteBook);
            startActivityForResult(intent, REQUEST_HEJI_NOTEBOOK);
        } else {
            args.putString(NOTE_DATA_HOLDER_ID_KEY, buildDataHolder().getHolderId());
            FragmentLauncher.startFragmentForResultFromFragment(this, NoteListResultFragment.class, args, REQUEST_NOTE_RESULT);
        }
    }

    /**
     * Starts CreateNoteEditorFragment with draft saving and the save-draft prompt on, passing the
     * given template type.
     */
    public final void openTemplateEditor(String type) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSaveDraft", true);
        bundle.putBoolean("isShowSaveDraftPmt", true);
        bundle.putString("templateType", type);
        FragmentLauncher.startFragment(getContext(), CreateNoteEditorFragment.class, bundle);
    }

    /**
     * Shown instead of a search when the query equals the cp editor keyword. The title carries the
     * view model's cooperate version.
     */
    public final void showCpEditorVersion() {
        if (viewModel == null) {
            return;
        }
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setTitleText("脚本版本号:" + viewModel.getCooperateVersion());
        dialog.setPositiveButton(R.string.ok, null);
        dialog.show();
    }

    @Override
    public void onShare(NoteInfo noteInfo) {
        forwardNote(noteInfo);
    }

    /**
     * Refused with a toast when a special notebook is among the selection. Otherwise it builds a
     * subject from the selected notebooks and notes.
     */
    public final void openSharedResource() {
        if (viewModel.hasSpecialNoteBook()) {
            CxToast.makeText(getActivity(), "暂不支持").show();
            return;
        }
        CreateSubjectLauncher.openNotesSubject(getActivity(), viewModel.getSelectedNoteBooks(), viewModel.getSelectedNotes());
    }

    /**
     * Reached from the second right action in the draft notebook. Clearing runs only after the
     * positive button.
     */
    public final void confirmClearDrafts() {
        new CustomerDialog(getActivity()).addMessage(R.string.note_draft_clear_notice).setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.comment_clear, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearDrafts();
                    }
                }).show();

    }

    /**
     * With nothing displayed, the subject is built from the current notebook. Otherwise it uses
     * the notebooks on display plus the selected notes.
     */
    public final void openNoteResource() {
        if (viewModel.isDisplayEmpty()) {
            CreateSubjectLauncher.openNoteBookSubject(getActivity(), viewModel.getCurrentNoteBook());
            return;
        }
        CreateSubjectLauncher.openNotesSubject(getActivity(), viewModel.getNoteBooksFromDisplay(), viewModel.getSelectedNoteList());
    }

    public final void showRichTextVersion() {
        if (viewModel == null) {
            return;
        }
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setTitleText("脚本版本号:" + viewModel.getEditorVersion());
        dialog.setPositiveButton(R.string.ok, null);
        dialog.show();
    }

    /**
     * Opens the note with isScrollToReply set, passing the creator and notebook details from the
     * NoteInfo. It is throttled to one call per second like the other openers.
     */
    @Override
    public void onReply(NoteInfo noteInfo) {
        if (CommonUtils2.isClickThrottledFor(1000)) {
            return;
        }

        Intent intentNote = new Intent(getActivity(), ShowNoteActivity.class);
        intentNote.putExtra("noteId", noteInfo.getCid());
        intentNote.putExtra("isCooperateNoteNew", noteInfo.isCooperateNote());
        intentNote.putExtra("createrPuId", noteInfo.getCreaterPuid());
        intentNote.putExtra("createrId", noteInfo.getCreaterId());
        intentNote.putExtra("notebookCid", noteInfo.getNotebookCid());
        intentNote.putExtra("notebookName", noteInfo.getNotebookName());
        intentNote.putExtra("isScrollToReply", true);
        getActivity().startActivity(intentNote);
    }

    @Override
    public void onNoteCopy(final Note note) {

    }

    /**
     * After the delete, a note outside the draft notebook has its status re-read, and a sync
     * follows on success. The footer, search box and empty tip refresh whatever the result.
     */
    public final void deleteNote(final Note note) {
        listView.closeItem();
        viewModel.deleteNote(note).observe(this, new Observer<Object>() {
            @Override
            public void onChanged(@Nullable Object result) {
                if (!viewModel.isDraftNoteBook()) {
                    handleNoteFlagResult(note.getCid(), false);
                }
                restoreListState();
                updateSearchContainer();
                updateEmptyTip();
            }
        });
    }

    /**
     * After the delete the notebook is re-fetched remotely. On success resetSearchQuery refreshes
     * the counts and recycle state, and the footer, search box and empty tip refresh on any
     * result.
     */
    public final void deleteNoteBook(final NoteBook noteBook) {
        listView.closeItem();
        viewModel.deleteNoteBook(noteBook).observe(this, new Observer<Object>() {
            @Override
            public void onChanged(@Nullable Object result) {
                handleNoteBookToggle(noteBook.getCid(), false);
                restoreListState();
                updateSearchContainer();
                updateEmptyTip();
            }
        });
    }

    /**
     * After confirmation, deleteSelected is called and the footer, search box and empty tip
     * refresh straight away from the view model's current display.
     */
    public void confirmBatchDelete() {
        String msg = getString(R.string.note_batch_edit_delete_notice);
        new CustomerDialog(getActivity()).addMessage(msg).setNegativeButton(getString(R.string.cancel), null)
                .setPositiveButton(getString(com.gartetor.R.string.common_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        viewModel.deleteSelected();
                        restoreListState();
                        updateSearchContainer();
                        updateEmptyTip();
                    }
                }).show();
    }

    /**
     * searchBar must already have been inflated in onCreateView, because its container is looked
     * up here; that is why this runs from onViewCreated. The fragment handles every view click
     * itself through onClick.
     */
    public final void initView(View root) {
        toolbar = root.findViewById(R.id.toolbar);
        titleView = toolbar.getTitleView();
        leftAction = toolbar.getLeftAction();
        rightAction = toolbar.getRightAction();
        rightAction2 = toolbar.getRightAction2();
        editContainer = root.findViewById(R.id.edit_container);
        deleteContainer = root.findViewById(R.id.rl_delete);
        moveContainer = root.findViewById(R.id.rl_move);
        shareContainer = root.findViewById(R.id.rl_Share);
        subjectContainer = root.findViewById(R.id.rl_subject);
        listView = root.findViewById(R.id.lvTopic);
        updateHeaderView = root.findViewById(R.id.rl_updateHeader);
        syncIconView = root.findViewById(R.id.ivImage);
        syncTextView = root.findViewById(R.id.tv_Notice);
        loadingView = root.findViewById(R.id.viewLoading);
        noDataView = root.findViewById(R.id.vg_no_list_tip);
        noDataArrowView = root.findViewById(R.id.tv_no_data_arrow);
        noDataTextView = root.findViewById(R.id.tvNoDataTip);

        searchContainer = searchBar.findViewById(R.id.container);
        toolbar.setOnActionClickListener(toolbarActionListener);
        searchBar.setOnClickListener(this);
        toolbar.setOnClickListener(this);
        moveContainer.setOnClickListener(this);
        deleteContainer.setOnClickListener(this);
        shareContainer.setOnClickListener(this);
        subjectContainer.setOnClickListener(this);
        updateHeaderView.setOnClickListener(this);
        initListListeners();
    }

    /**
     * Reopens the list's current swiped item. The long-press handler also calls it after setting
     * the slide position.
     */
    @Override
    public void onBatchEditCancel() {
        listView.openCurrentItem();
    }

    public final void clearDrafts() {
        loadingView.setVisibility(View.VISIBLE);
        viewModel.clearAllNotes().observe(this, new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> apiResponse) {
                // The loading view is hidden on success or error; a loading or null response does
                // neither.
                if (apiResponse.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    TData<String> result = apiResponse.data;
                    if (result != null) {
                        // A result of 1 means the drafts were cleared and refreshes the list
                        // state. Any other result shows the server message or a fixed failure
                        // text.
                        if (result.getResult() == 1) {
                            notifyDataSetChanged();
                            updateEmptyTip();
                            updateSearchContainer();
                            restoreListState();
                        } else {
                            if (!TextUtils.isEmpty(result.getErrorMsg())) {
                                CxToast.makeText(getContext(), result.getErrorMsg()).show();
                            } else {
                                CxToast.makeText(getContext(), "清空失败!").show();
                            }
                        }
                    } else {
                        CxToast.makeText(getContext(), "清空失败!").show();
                    }
                } else if (apiResponse.isError()) {
                    loadingView.setVisibility(View.GONE);
                    if (apiResponse.throwable != null) {
                        CxToast.makeText(getActivity(), apiResponse.throwable.getMessage()).show();
                    } else {
                        CxToast.makeText(getContext(), "清空失败!").show();
                    }

                }
            }
        });
    }

    /**
     * A note whose edit status is not 0 has its status re-read before ShowNoteActivity opens, and
     * a sync follows on success. The current notebook's cid and name go along only when there is
     * one.
     */
    public final void openNote(Note note) {
        if (note.getEditStatus() != 0) {
            handleNoteFlagResult(note.getCid(), false);
        }
        Intent intent = new Intent(getActivity(), ShowNoteActivity.class);
        intent.putExtra("noteId", note.getCid());
        intent.putExtra("isCooperateNoteNew", note.isCooperateNote());
        if (viewModel.getCurrentNoteBook() != null) {
            intent.putExtra("notebookCid", viewModel.getCurrentNoteBook().getCid());
            intent.putExtra("notebookName", viewModel.getCurrentNoteBook().getName());
        }
        startActivity(intent);
    }

    @Override
    public void onNoteBookDelete(NoteBook noteBook) {

    }

    public final void onDeleteSelected() {
        confirmBatchDelete();
    }

    /**
     * Maps NoteMenuPopup callbacks onto this fragment. openNote and reorderNotes both open batch
     * edit, and the latter also logs the page. openNotes creates a note, moveToGroup forwards the
     * current notebook, createFolder opens the notebook editor, createFolderSubject builds a
     * subject and createRichText opens the template editor. The remaining callbacks do nothing.
     */
    public void showMoreMenu(View anchor) {
        NoteMenuPopup menu = new NoteMenuPopup();
        menu.setMenuListener(new NoteMenuPopup.NoteMenuListener() {
            @Override
            public void openNote() {
                startBatchEdit();
            }

            @Override
            public void openNotes() {
                createNote();
            }

            @Override
            public void reorderNotes() {
                NotePageLogger.logNoteBatchEditPage();
                openBatchEdit();
            }

            @Override
            public void moveToGroup() {
                shareNoteBook(viewModel.getCurrentNoteBook());
            }

            @Override
            public void shareRange() {
                gotoShareRange();
            }

            @Override
            public void createFolder() {
                createNoteBook();
            }

            @Override
            public void createFolderSubject() {
                if (viewModel.getCurrentNoteBook() == null) {
                    return;
                }
                NotePageLogger.logNoteFolderOneKeyTopicPage();
                openNoteResource();
            }

            @Override
            public void createRichText() {
                openTemplateEditor("");
            }

            @Override
            public void createLabel() {

            }

            @Override
            public void deleteNote() {

            }

            @Override
            public void restoreNote() {

            }

            @Override
            public void clearRecycleBin() {

            }
        });
        // Without a current notebook the root menu is built; otherwise the context menu for that
        // notebook.
        boolean hasDisplay = !viewModel.isDisplayEmpty();
        PopupWindow popupWindow = null;
        if (viewModel.getCurrentNoteBook() == null) {
            popupWindow = menu.createNoteMenu(getActivity(), hasDisplay);
        } else {

            // enableDelete ends up true exactly when the current notebook's pcid is null or empty.
            // For "" both tests pass, while "-1" or any other value already fails the first test.
            boolean enableDelete = false;
            if (TextUtils.isEmpty(viewModel.getCurrentNoteBook().getPcid()) && !TextUtils.equals(viewModel.getCurrentNoteBook().getPcid(), "-1")) {
                enableDelete = true;
            }

            if (viewModel.getCurrentNoteBook().getOpenedState() == 2) {
                popupWindow = menu.createContextMenu(getActivity(), true, true, enableDelete, viewModel.getCurrentNoteBook(), hasDisplay);
            } else {
                popupWindow = menu.createContextMenu(getActivity(), true, true, enableDelete, viewModel.getCurrentNoteBook(), hasDisplay);
            }
        }
        // Shown below the anchor, offset by 7dp and 1dp and aligned to its end.
        popupWindow.showAsDropDown(anchor, (int) DimensionUtils.dpToPx(getContext(), 7), (int) DimensionUtils.dpToPx(getContext(), 1), Gravity.BOTTOM | Gravity.END);
        PopupManager.getInstance().register(popupWindow);
    }

    /**
     * Waits for the float to close, then opens the editor in edit mode with editPos -1, draft
     * saving and the draft prompt. Cooperative notes also get cooperate set to false. The return
     * on REQUEST_EDIT_NOTE reloads the list.
     */
    public final void editNote(Note note) {
        NoteFloatManager.getInstance(getContext()).notifyDismiss(getActivity(), new NoteFloatManager.OnDismissCallback() {
            @Override
            public void onDone() {
                Intent intent = new Intent(getActivity(), CreateNoteActivity.class);
                intent.putExtra("editMode", true);
                intent.putExtra("editPos", -1);
                intent.putExtra("noteId", note.getCid());
                if (note.isCooperateNote()) {
                    intent.putExtra("cooperate", false);
                }
                intent.putExtra("isCooperateNoteNew", note.isCooperateNote());
                intent.putExtra("isSaveDraft", true);
                intent.putExtra("isShowSaveDraftPmt", true);
                startActivityForResult(intent, REQUEST_EDIT_NOTE);
            }
        });

    }

    public final void startBatchEdit() {
        openBatchEdit();
    }

    @Override
    public void onPraise(NoteInfo noteInfo) {
        togglePraise(noteInfo);
    }

    /**
     * Forwards a notebook with source type 10, where notes use 9.
     */
    public final void shareNoteBook(NoteBook noteBook) {
        SourceData data = new SourceData();
        data.setSourceType(10);
        data.setNoteBook(noteBook);
        ForwardAttachmentFactory.startForwardSingle(getActivity(), data);
    }

    /**
     * Loads the animated drawable into the icon and starts it. The cast requires note_update_anim
     * to inflate as an AnimationDrawable.
     */
    public final void showSyncingProgress() {
        syncTextView.setText("正在同步......");
        syncTextView.setTextColor(getResources().getColor(R.color.gray_868686));
        syncIconView.setImageResource(R.drawable.note_update_anim);
        updateAnimation = (AnimationDrawable) syncIconView.getDrawable();
        updateAnimation.start();
    }

    /**
     * Each call creates a new holder of the current selection with auto-clear set. Only its id
     * crosses screens.
     */
    public final DataHolder buildDataHolder() {
        return DataHolder.create(this, SelectNoteData.class).setValue(viewModel.getSelectedData()).setAutoClear(true);
    }

    public final void stopSyncAnimation() {
        if (updateAnimation != null) {
            updateAnimation.stop();
        }
        syncIconView.setImageResource(R.drawable.icon_note_updating);
    }

    public final void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Writes the selected count and a holder of the current selection into this fragment's own
     * arguments bundle, then copies the bundle into the intent. NoteSearchActivity answers on
     * REQUEST_NOTE_RESULT, which is handled like a nested notebook level.
     */
    public final void openSearch() {
        Intent intent = new Intent(getActivity(), NoteSearchActivity.class);
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putInt("selCount", viewModel.getSelectedItems().size());
        args.putString(NOTE_DATA_HOLDER_ID_KEY, buildDataHolder().getHolderId());
        intent.putExtras(args);
        startActivityForResult(intent, REQUEST_NOTE_RESULT);
    }

    /**
     * With a heJiNoteBook target and no notebooks selected, the selected notes go to
     * MoveNoteToHeJiActivity, whose RESULT_OK then closes this screen. Otherwise the selection
     * holder id is added to the activity's own intent, returned with RESULT_OK, and the activity
     * finishes.
     */
    public final void finishWithResult() {
        if (heJiNoteBook != null && viewModel.getSelectedNoteBookCount() <= 0) {
            Intent intent = new Intent(getContext(), MoveNoteToHeJiActivity.class);
            intent.putExtra("noteBook", heJiNoteBook);
            intent.putExtra(NOTE_DATA_HOLDER_ID_KEY, buildDataHolder().getHolderId());
            startActivityForResult(intent, REQUEST_MOVE_TO_HEJI);
            return;
        }
        Intent intent = getActivity().getIntent();
        intent.putExtra(NOTE_DATA_HOLDER_ID_KEY, buildDataHolder().getHolderId());
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * The order matters. readArguments fills the view model's modes and notebook, and refreshViews
     * reads them and creates the adapter. observeItems then needs that adapter, and reloadList
     * starts the first load.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        readArguments();
        observeSearchResults();
        refreshViews();
        observeItems();
        reloadList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_MOVE_FOLDER && resultCode == Activity.RESULT_OK) {
            listView.closeItem();
            reloadList();
            return;
        }
        // A nested level or search that returns RESULT_OK closes this level with the same data, so
        // a confirmed choice climbs the whole stack. Result 3 also closes this level when a search
        // listener or current notebook is set; at the root without a listener it falls through to
        // reloadNotes. Any other result that carries data copies the child's selection back
        // through its holder id.
        if (requestCode == REQUEST_NOTE_RESULT) {
            if (resultCode == Activity.RESULT_OK) {
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
                return;
            } else if (resultCode == 3) {
                if (hasListener || viewModel.getCurrentNoteBook() != null) {
                    getActivity().setResult(resultCode);
                    getActivity().finish();
                    return;
                }
            } else {
                if (data != null) {
                    String resultHolderId = data.getStringExtra(NOTE_DATA_HOLDER_ID_KEY);
                    viewModel.applySelectionFromHolder(resultHolderId).observe(this, new Observer<TData<String>>() {
                        @Override
                        public void onChanged(@Nullable TData<String> result) {
                            if (result != null && !TextUtils.isEmpty(result.getErrorMsg())) {
                                CxToast.makeText(getActivity(), result.getErrorMsg()).show();
                            } else if (result != null && result.getResult() == 1) {
                                notifyDataSetChanged();
                                updateRightActionText();
                            }
                        }
                    });
                    return;
                }
            }
        } else if (requestCode == REQUEST_NOTEBOOK_EDIT) {
            if (resultCode == Activity.RESULT_OK) {
                loadNoteBook(true);
                return;
            }
        } else if (requestCode == 62226) {
            return;
        } else if (requestCode == REQUEST_BATCH_EDIT) {
            if (resultCode == Activity.RESULT_OK) {
                reloadList();
                return;
            }
        } else if (requestCode == REQUEST_EDIT_NOTE) {
            reloadList();
            return;
        } else if (requestCode == REQUEST_RUBBISH) {

        } else if (requestCode == REQUEST_CREATE_NOTICE) {
            if (resultCode == Activity.RESULT_OK) {
                reloadList();
                return;
            }
        } else if (requestCode == REQUEST_HEJI_NOTEBOOK) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                NoteBook hejiNoteBook = data.getParcelableExtra("hejiNoteBook");
                if(hejiNoteBook != null){
                    viewModel.updateHejiNoteBook(hejiNoteBook);
                }
                return;
            }
        } else if (requestCode == REQUEST_MOVE_TO_HEJI) {
            if (resultCode == Activity.RESULT_OK) {
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
                return;
            }
        }

        // Reached for every unhandled code and for handled codes with another result, for example
        // REQUEST_RUBBISH or a cancelled REQUEST_BATCH_EDIT. It starts a note sync.
        reloadNotes();
    }


    /**
     * Tapping the sync banner shows progress and flushes notes, and onSyncFinish later ends that
     * display. Tapping the toolbar scrolls to the top.
     */
    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        if (view == updateHeaderView) {
            showSyncing();
            viewModel.flushNotes();
        } else if (view == moveContainer) {
            moveSelectedNotes();
        } else if (view == deleteContainer) {
            onDeleteSelected();
        } else if (view == shareContainer) {
            forwardNotes();
        } else if (view == subjectContainer) {
            openSharedResource();
        } else if (view == searchBar) {
            openSearch();
        } else if (view == toolbar) {
            scrollToTop();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * The view model is scoped to this fragment and created before the view, so readArguments and
     * the view setup can use it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(NoteListViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.note.ui.NoteListResultFragment", container);
        View view = inflater.inflate(R.layout.fragment_notebook_result_list, container, false);

        searchBarHeader = inflater.inflate(com.gartetor.R.layout.search_bar_normal, null);
        searchBar = searchBarHeader.findViewById(R.id.searchBar);

        // Registered per view creation and unregistered in onDestroyView, so a recreated view
        // registers the subscriber once again.
        EventBus.getDefault().register(this);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.note.ui.NoteListResultFragment");
        return view;
    }


    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Runs on the posting thread and is skipped once the host activity is destroyed. A note
     * carried by the event is removed from the list by the view model.
     */
    @Subscribe
    public void onNotifyDataSetChanged(NoteHolder holder) {
        if (ImageLoader2.isActivityDestroyed(getActivity())) {
            return;
        }
        Note note = holder.getNote();
        if (note != null) {
            viewModel.removeNoteAndRefresh(note);
        }
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.note.ui.NoteListResultFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.note.ui.NoteListResultFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),"com.elnoren.mobile.note.ui.NoteListResultFragment",this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),"com.elnoren.mobile.note.ui.NoteListResultFragment");
    }

    /**
     * Delivered on the main thread. Success shows the done state and hides the banner 2000ms
     * later. Failure keeps the banner visible in the failure colors and clickable, so a tap
     * retries through onClick. The list reloads only when the event asks for it and the fragment
     * is resumed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSyncFinish(OperTiming noteSyncFinishEvent) {
        if (listView.isRefreshing()) {
            listView.onRefreshComplete();
        }
        stopSyncAnimation();
        if (noteSyncFinishEvent.isSuccess()) {
            syncTextView.setText("同步完成");
            syncTextView.setTextColor(getResources().getColor(R.color.blue_0099ff));
            syncIconView.setImageResource(R.drawable.icon_note_updated_blue);
            handler.postDelayed(() -> hideSyncHeader(), 2000);
        } else {
            syncTextView.setText("笔记同步失败，请点击重试");
            syncTextView.setTextColor(getResources().getColor(R.color.color_ff3b30));
            syncIconView.setImageResource(R.drawable.icon_note_updated_failed);
            updateHeaderView.setBackgroundColor(getResources().getColor(R.color.color_11ff3b30));
        }
        updateHeaderView.setClickable(true);
        if (isResumed() && noteSyncFinishEvent.isReload()) {
            reloadList();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    /**
     * Ends the screen with the current selection through finishWithResult.
     */
    @Override
    public void clearResults() {
        finishWithResult();
    }

    /**
     * Loads the parent notebook by the current notebook's pcid and opens NoteBookEditActivity with
     * both. Without a current notebook it only logs.
     */
    public final void gotoShareRange() {
        if (viewModel.getCurrentNoteBook() == null) {
            LogFacade.createWriter().getLogger().info("ShareRange", "-----gotoShareRange----noteListViewModel.getNoteBook() == null---");
            return;
        }
        viewModel.loadNoteBook(viewModel.getCurrentNoteBook().getPcid()).observe(this, new Observer<NoteBook>() {
            @Override
            public void onChanged(@Nullable NoteBook noteBook) {
                LogFacade.createWriter().getLogger().info("ShareRange", "-----onChanged----notebookCid---");
                NoteBookEditActivity.startWithNoteBook(NoteListResultFragment.this, null, viewModel.getCurrentNoteBook(), noteBook, REQUEST_NOTEBOOK_EDIT);
            }
        });
    }

    /**
     * A list scrolled far down first jumps to row 10 so the smooth scroll stays short. Example:
     * first visible 40 jumps to 10 and animates to 0 after 20ms; first visible 6 animates straight
     * from there; first visible 0 does nothing.
     */
    public final void scrollToTop() {
        if (listView != null) {
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            if (firstVisiblePosition == 0) {
                return;
            }
            if (firstVisiblePosition > 10) {
                listView.setSelection(10);
            }
            listView.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    listView.smoothScrollToPosition(0);
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 20);
        }
    }

    /**
     * Passes the note through an auto-clearing DataHolder and reads receiveParams, ccParams and
     * summaryUuid from its extension JSON. An empty extension or malformed JSON leaves sends and
     * toccs unset and summary_uuid null.
     */
    public final void openNoticeEditor(Note note) {
        Intent intent = new Intent(getActivity(), CreateNoticeEditorActivity.class);
        intent.putExtra("editMode", true);
        DataHolder dataHolder = DataHolder.create(this, Note.class).setValue(note).setAutoClear(true);
        intent.putExtra("_note_holder_id", dataHolder.getHolderId());
        String extension = note.getExtension();
        String summaryUuid = null;
        try {

            if (!TextUtils.isEmpty(extension)) {
                JSONObject json = new JSONObject(extension);
                String sends = json.optString("receiveParams");
                String cc = json.optString("ccParams");
                intent.putExtra("sends", sends);
                intent.putExtra("toccs", cc);
                summaryUuid = json.optString("summaryUuid");
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        intent.putExtra("summary_uuid", summaryUuid);
        intent.putExtra("noteBookCid", note.getNotebookCid());
        intent.putExtra(CommonConstants.SOURCE_TYPE_KEY, CommonConstants.SOURCE_NOTICE);
        startActivityForResult(intent, REQUEST_CREATE_NOTICE);
    }

    /**
     * Only a plain list, with no choice mode and no search listener, checks for drafts. A null or
     * empty result closes any prompt already shown. Otherwise the first draft is offered, but only
     * while the fragment is resumed.
     */
    public final void observeSearchResults() {

        if (viewModel.isGetChoiceModel()) {
            return;
        }
        if (listener != null) {
            return;
        }

        viewModel.migrateAndLoadDrafts().observe(getViewLifecycleOwner(), new Observer<List<Note>>() {
            @Override
            public void onChanged(@Nullable List<Note> notes) {
                if (notes == null || notes.isEmpty()) {
                    if (deplanDialog != null && deplanDialog.isShowing()) {
                        deplanDialog.dismiss();
                    }
                    return;
                }
                if (!isResumed()) {
                    return;
                }
                showDraftPrompt(notes.get(0));
            }
        });
    }

    /**
     * The adapter receives the view model's display items and selection, the current notebook and
     * the modes. Search mode is set after the adapter is attached to the list.
     */
    public final void setupAdapter() {
        adapter = new NoteListAdapter(getActivity());
        adapter.setDeleteItemListener(this);
        adapter.setContentItemListener(this);

        adapter.setItems(viewModel.getDisplayItems());
        adapter.setNoteBook(viewModel.getCurrentNoteBook());
        adapter.setChoiceMode(viewModel.isGetChoiceModel());
        adapter.setMixedMode(true);
        adapter.setSelectedItems(viewModel.getSelectedItems());
        adapter.setSourceType(viewModel.getSourceType());
        listView.setAdapter(adapter);
        adapter.setSearchMode(viewModel.isSearchModel());
    }

    /**
     * The draft notebook and the root level need no notebook lookup and only reload when asked.
     * Otherwise the current notebook is re-read by cid and stored. If it no longer exists on the
     * first load (reload false), a toast is shown and the screen closes; with reload true a
     * missing notebook is ignored.
     */
    public final void loadNoteBook(boolean reload) {
        if (viewModel.isDraftNoteBook() || viewModel.isAtRootLevel()) {
            if (reload) {
                reloadList();
            }
            return;
        }

        // With no current notebook the empty cid is looked up. A null answer then closes nothing,
        // because boundCid is empty.
        String cid = viewModel.getCurrentNoteBook() == null ? "" : viewModel.getCurrentNoteBook().getCid();
        final String boundCid = cid;
        viewModel.loadNoteBook(cid).observe(getViewLifecycleOwner(), new Observer<NoteBook>() {
            @Override
            public void onChanged(@Nullable NoteBook noteBook) {
                if (noteBook != null) {
                    viewModel.setCurrentNoteBook(noteBook);
                    if (reload) {
                        reloadList();
                    }
                } else {
                    if (!TextUtils.isEmpty(boundCid) && !reload) {
                        CxToast.makeText(getContext(), R.string.notebook_note_exist).show();
                        getActivity().finish();
                    }
                }
            }
        });
    }

    /**
     * Reloads only while the fragment is resumed; events that arrive at other times are dropped.
     */
    @Subscribe
    public void refreshNoteList(NoteCidHolder cidHolder) {
        if (isResumed()) {
            reloadList();
        }
    }


    /**
     * Opens the move screen for one note. The extra is a deep copy with its editor data cleared,
     * so the note in the list keeps its own editor data.
     */
    @Override
    public void onNoteDelete(Note note) {
        listView.closeItem();
        Intent intent = new Intent(getActivity(), MoveFolderActivity.class);
        Object clone = ObjectSerializer.deepCopy(note);
        Note copy = (Note) clone;
        copy.setEditorData(null);
        intent.putExtra("selNote", copy);
        startActivityForResult(intent, REQUEST_MOVE_FOLDER);
    }

    /**
     * Sets up the footer, allows right swipes outside choice mode, and adds the search bar as a
     * header except in search mode. That header is why clicks and long presses skip positions
     * below getHeaderViewsCount().
     */
    public final void setupListView() {
        listView.setHasMoreData(false);
        listView.setFooterBackground(-657672);
        listView.setFooterPaddingBottom((int) DimensionUtils.dpToPx(getActivity(), 8));
        if (!viewModel.isGetChoiceModel()) {
            listView.setSwipeMode(SwipeListView.MODE_RIGHT);
        }
        listView.attachHeader();
        if (!viewModel.isSearchModel()) {
            listView.addHeaderView(searchBarHeader);
        }
        listView.setOpenLongClickMod(true);
    }

    /**
     * After 500ms on the main handler, the footer shows its end tip when rows exist and hides it
     * otherwise.
     */
    public final void restoreListState() {
        if (!viewModel.isDisplayEmpty()) {
            handler.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    listView.updateFooterTip(true, "");
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 500);
        } else {
            handler.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    listView.hideFooterTip();
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 500);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * The text is chosen in this order: no search results, then choice mode, then the -2 notebook,
     * then the general empty text with a tappable phrase, and finally the no-notebook text at the
     * root.
     */
    public final void updateEmptyText() {
        if (hasListener) {
            noDataTextView.setText(getString(com.gartetor.R.string.common_no_search_result));
        } else {
            if (viewModel.getCurrentNoteBook() != null) {
                if (viewModel.isGetChoiceModel()) {
                    noDataTextView.setText("还没有任何笔记哦");
                } else {
                    if (TextUtils.equals(viewModel.getCurrentNoteBook().getCid(), "-2")) {
                        noDataTextView.setText("草稿箱空空如也");
                        return;
                    }
                    String msg = getString(R.string.note_nonoteandwrite);
                    // The span covers the three characters found by indexOf; for example, index 5
                    // gives 5 to 8. If the resource text lacks the phrase, the text is shown plain
                    // and not clickable.
                    int wIndex = msg.indexOf("写一条");
                    if (wIndex >= 0) {
                        SpannableString spannableString = new SpannableString(msg);
                        ClickableSpan clickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                NBSActionInstrumentation.onClickEventEnter(widget);
                                createNote();
                                NBSActionInstrumentation.onClickEventExit();
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setColor(0xff0099ff);
                            }
                        };
                        spannableString.setSpan(clickableSpan, wIndex, wIndex + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        noDataTextView.setText(spannableString);
                        noDataTextView.setMovementMethod(LinkMovementMethod.getInstance());
                    } else {
                        noDataTextView.setText(msg);
                    }
                }
            } else {
                noDataTextView.setText("没有笔记文件夹,新建一个吧");
            }
        }
    }

    /**
     * The arrow appears only on an empty root list outside search and choice mode. In the draft
     * notebook the clear action is dimmed and inert while the list is empty, and active once rows
     * exist.
     */
    public final void updateEmptyTip() {
        if (!viewModel.isDisplayEmpty()) {
            if (viewModel.isDraftNoteBook()) {
                rightAction2.setTextColor(0xff0099ff);
                rightAction2.setClickable(true);
            }
            noDataView.setVisibility(View.GONE);
        } else {
            if (!viewModel.isSearchModel()) {
                if (viewModel.isGetChoiceModel()) {
                    noDataArrowView.setVisibility(View.GONE);
                } else if (viewModel.getCurrentNoteBook() != null) {
                    noDataArrowView.setVisibility(View.GONE);
                } else {
                    noDataArrowView.setVisibility(View.VISIBLE);
                }
            } else {
                noDataArrowView.setVisibility(View.GONE);
            }
            if (viewModel.isDraftNoteBook()) {
                rightAction2.setTextColor(0xff666666);
                rightAction2.setClickable(false);
            }
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Acts only on events from its own activity that carry no notebook. For the list source type
     * it opens a fresh root list, ends with result 3 and cancels delivery so later subscribers do
     * not handle the same event; otherwise it just ends with 3. A parent level that gets 3 on
     * REQUEST_NOTE_RESULT closes in turn when it has a notebook or a listener.
     */
    @Subscribe
    public void toNoteBook(NoteBookContext noteBookContext) {
        if (getActivity() == noteBookContext.getContext() && noteBookContext.getNoteBook() == null) {
            if (viewModel.getSourceType() == CommonConstants.SOURCE_TYPE_LIST) {
                FragmentLauncher.startFragment(getActivity(), NoteListResultFragment.class, new Bundle());
                getActivity().setResult(3);
                getActivity().finish();
                EventBus.getDefault().cancelEventDelivery(noteBookContext);
            } else {
                getActivity().setResult(3);
                getActivity().finish();
            }
        }
    }

    /**
     * At the root of a plain list while a sync is running, the syncing banner shows and the count
     * is skipped. Otherwise the count decides. Above 20 the banner asks to sync, capped at 99+
     * (150 shows 99+, 45 shows 45). From 1 to 20 the banner is hidden. At 0 or less it is hidden
     * and a full sync is checked, as it also is for a null count.
     */
    public final void observeUnsyncBanner() {
        if (listener == null && !viewModel.isGetChoiceModel()
                && viewModel.getCurrentNoteBook() == null && viewModel.isSyncRunning()) {
            LogFacade.createWriter().debug("isOnSync..");
            showSyncing();
            return;
        }
        viewModel.loadUnreadCount().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer result) {
                if (result == null) {
                    observeUnsyncCount(getActivity());
                } else {
                    int count = result;
                    if (count > 0) {
                        if (count > 20) {
                            syncIconView.setImageResource(R.drawable.icon_note_update);
                            if (count > 99) {
                                syncTextView.setText("您有99+条笔记未同步，点击同步");
                            } else {
                                syncTextView.setText("您有" + count + "条笔记未同步，点击同步");
                            }
                            syncTextView.setTextColor(getActivity().getResources().getColor(R.color.blue_0099ff));
                            updateHeaderView.setVisibility(View.VISIBLE);
                        } else if (count <= 20) {
                            updateHeaderView.setVisibility(View.GONE);
                        }
                    } else if (count <= 0) {
                        updateHeaderView.setVisibility(View.GONE);
                        observeUnsyncCount(getActivity());
                    }
                }
            }
        });
    }

    /**
     * Replaces any prompt that is open. The positive button opens the draft in the editor.
     */
    public final void showDraftPrompt(Note note) {
        if (deplanDialog != null && deplanDialog.isShowing()) {
            deplanDialog.dismiss();
        }
        deplanDialog = new CustomerDialog(getActivity());
        deplanDialog.addMessage("你有一篇未完成的笔记已保存至草稿箱，是否继续编辑？");
        deplanDialog.setNegativeButton("暂不编辑", null).
                setPositiveButton("继续编辑", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        editNote(note);
                        dialog.dismiss();
                    }
                });
        deplanDialog.show();
    }

    /**
     * A negative count leaves the action as it is. In the heJi move flow with no notebooks
     * selected, the action shows the next label: dimmed and inert at 0, active with the count
     * otherwise (3 selected gives the label followed by (3)). Other cases use the base submit
     * view, and the edit bar updates in both cases.
     */
    public void updateRightActionText() {
        int selectCount = viewModel.getSelectedCount();
        if (selectCount < 0) {
            return;
        }
        if (heJiNoteBook != null && viewModel.getSelectedNoteBookCount() <= 0) {
            if (rightAction != null) {
                if (selectCount == 0) {
                    rightAction.setTextColor(Color.parseColor("#999999"));
                    rightAction.setText(getString(R.string.login_regist_next));
                    rightAction.setClickable(false);
                } else {
                    rightAction.setTextColor(Color.parseColor("#0099ff"));
                    rightAction.setText(getString(R.string.login_regist_next) + "(" + selectCount + ")");
                    rightAction.setClickable(true);
                }
            }
        } else {
            updateSubmitActionView(rightAction, selectCount);
        }
        updateEditContainer();
    }

    /**
     * Without arguments the notebook stays null, which means the root list. The incoming selection
     * is loaded before the modes are set. The notebook is stored last and checked with
     * loadNoteBook(false), which closes the screen if the notebook was removed.
     */
    public final void readArguments() {
        NoteBook noteBook = null;
        Bundle args = getArguments();
        if (args != null) {
            noteBook = args.getParcelable("noteBook");
            int sourceType = args.getInt(CommonConstants.SOURCE_TYPE_KEY);
            boolean choiceModel = args.getBoolean("choiceModel", false);
            int limitCount = args.getInt("limitCount", 0);
            boolean onlyCanSelectOne = args.getBoolean("onlyCanSelectOne", false);
            int notebookType = args.getInt("notebookType", 0);
            //和集笔记本信息
            heJiNoteBook = args.getParcelable("hejiNoteBook");
            String classId = args.getString("classId");
            String courseId = args.getString("courseId");
            //传递之前选中的笔记信息
            String selectHolderId = args.getString(NOTE_DATA_HOLDER_ID_KEY);

            viewModel.loadSelectionFromHolder(selectHolderId);
            viewModel.setClassId(classId);
            viewModel.setCourseId(courseId);
            viewModel.setNoteBookType(notebookType);
            viewModel.setChoiceModel(choiceModel);
            viewModel.setLimitCount(limitCount);
            viewModel.setSourceType(sourceType);
            viewModel.setSearchModel(hasListener);
            if (hasListener && !TextUtils.isEmpty(keyword)) {
                viewModel.setKeyword(keyword);
            }
            viewModel.setOnlyCanSelectOne(onlyCanSelectOne);
        }
        viewModel.setCurrentNoteBook(noteBook);
        loadNoteBook(false);

    }

    /**
     * Re-reads a note's status. On result 1 it reloads the list, or starts a note sync when reload
     * is false. Other results change nothing.
     */
    public final void handleNoteFlagResult(String noteCid, boolean reload) {
        viewModel.loadNoteStatus(noteCid).observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> result) {
                if (result != null && result.getResult() == 1) {
                    if (reload) {
                        reloadList();
                    } else {
                        reloadNotes();
                    }
                }
            }
        });
    }

    /**
     * Choice and search modes show the right action without the new-topic icon; plain lists show
     * the icon.
     */
    public final void updateRightAction() {
        rightAction.setVisibility(View.VISIBLE);
        if (viewModel.isGetChoiceModel() || viewModel.isSearchModel()) {
            rightAction.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            rightAction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_new_topic, 0, 0, 0);
        }
    }

    /**
     * Re-fetches the notebook remotely. On result 1 it reloads the list, or refreshes counts
     * through resetSearchQuery when reload is false.
     */
    public final void handleNoteBookToggle(String cid, boolean reload) {
        viewModel.loadNoteBookRemote(cid).observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> result) {
                if (result != null && result.getResult() == 1) {
                    if (reload) {
                        reloadList();
                    } else {
                        resetSearchQuery();
                    }
                }
            }
        });
    }

    /**
     * The second right action is the menu button only in a plain list. In the draft notebook it
     * becomes a text clear button, the first right action is hidden and a page log is written.
     */
    public final void updateLeftActions() {
        rightAction2.setVisibility(View.GONE);
        if (!viewModel.isGetChoiceModel() && !viewModel.isSearchModel()) {
            rightAction2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_menu_left, 0, 0, 0);
            rightAction2.setVisibility(View.VISIBLE);
        }
        if (viewModel.isDraftNoteBook()) {
            titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_draft_title_icon, 0, 0, 0);
            rightAction2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            rightAction.setVisibility(View.GONE);
            rightAction2.setVisibility(View.VISIBLE);
            rightAction2.setText(R.string.common_clear);
            NotePageLogger.logNotebookDraftsPage();
        }
    }

    public final void updateTitleIcon() {
        titleView.setCompoundDrawablesWithIntrinsicBounds(viewModel.getTitleIconRes(), 0, 0, 0);
    }

    public final void updateTitleText() {
        titleView.setText(viewModel.getDisplayTitle());
    }

    /**
     * Sets all view state from the view model in one pass: the banner, actions and title first,
     * then the list header and adapter, then the empty text. It creates the adapter, so it must
     * run before anything calls notifyDataSetChanged.
     */
    public final void refreshViews() {
        editContainer.setVisibility(viewModel.isChoiceModelWithSelection() ? View.VISIBLE : View.GONE);
        toolbar.setVisibility(viewModel.isSearchModel() ? View.GONE : View.VISIBLE);
        searchContainer.setVisibility(View.GONE);
        observeUnsyncBanner();
        updateRightAction();
        updateLeftActions();
        updateTitleText();
        updateTitleIcon();
        setupListView();
        setupAdapter();
        updateEmptyText();
    }

}
