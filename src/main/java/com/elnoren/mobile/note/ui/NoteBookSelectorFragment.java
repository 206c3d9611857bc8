/*
 * Shows the notebooks under parentNoteBook, or the top level when it is null, and returns the one
 * the user taps as a one-element "selectedNotebooks" list with RESULT_OK. In save mode it first
 * turns a NoteInfo or Topic, received through a DataHolder, into a new Note that is saved locally
 * and then uploaded. Tapping into a notebook opens another instance of this fragment for that
 * notebook, with a fresh holder copy, and any RESULT_OK from that child or from the search screen
 * is passed straight up by finishing the activity. If setListener2 is called before the view is
 * created, the fragment serves as an embedded search-results panel: the toolbar is hidden, nothing
 * is loaded up front, and the list fills only through onQueryChanged. onAttach must run first,
 * because it creates the list, DAO and sort helper that onCreateView and loadNoteBooks rely on.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.library.data.DataHolder;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentHelper;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.ui.GroupForwarder;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteForwarder;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteSortHelper;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.manager.NoteDataManager;
import com.elnoren.mobile.util.ObjectSerializer;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.database.NoteImageDao;
import app.json.JsonUtils;
import chat.listener2.SearchPresenter;
import chat.listener2.SearchResultListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;

@NBSInstrumented
public class NoteBookSelectorFragment extends BaseFragment implements
                                                          NoteBookSelectorAdapter.NoteBookClickListener, SearchPresenter {
    /**
     * Separate request codes let onActivityResult tell a nested selector apart from the search
     * screen; results under the editor code are not handled there, and onResume reloads the list
     * instead.
     */
    public static final int REQUEST_FORWARD_NOTEBOOK = 0xff20;
    public static final int REQUEST_SEARCH_NOTEBOOK = 0xff18;
    public static final int REQUEST_EDIT_NOTEBOOK = 0xff22;
    public FragmentActivity activity;
    public Handler handler58;
    public Bundle arguments;
    public int from;
    /**
     * Cid of the notebook the item is already in; taps on that entry are ignored. The default "-2"
     * differs from the synthetic root's "-1", so by default no entry is excluded.
     */
    public String curNoteBookCid;
    /**
     * Backing list handed to the adapter; it is cleared and refilled in place, never replaced, and
     * each change ends with notifyDataSetChanged.
     */
    public List<NoteBook> noteBooks;
    public NoteBookSelectorAdapter adapter;
    public Button leftButton, rightButton;
    public TextView titleView;
    public View searchBar;
    public String title;
    public TextView tipView;
    public ListView listView;
    public NoteBookDao noteBookDao;
    public NoteForwarder dataLoader;
    public View loadingView, loadingView2;
    public NoteInfo noteInfo;
    public boolean isSaveMode;
    public Attachment attachment;
    public Topic topic;
    /**
     * Tells which type the holder named by "_data_holder_id_sel_person" carries: a NoteInfo or a
     * Topic.
     */
    public int holderType;
    public NoteBook parentNoteBook;
    public View reloadView;
    /**
     * Stays -1 unless the caller passes "openedState"; values <= 0 at top level add the synthetic
     * root entry.
     */
    public int openedState = -1;
    public NoteSortHelper noteBookCache;
    /**
     * Non-null switches the fragment into embedded search-panel mode.
     */
    public SearchResultListener listener;
    public NBSTraceUnit _nbs_trace;

    public static NoteBookSelectorFragment newInstance(Bundle bundle) {
        NoteBookSelectorFragment fragment = new NoteBookSelectorFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onQueryChanged(String query) {
        searchNoteBooks(query);
    }

    public void searchNoteBooks(String query) {
        // Blank queries return early and leave the current list as it is, since clearResults does
        // nothing either.
        if (StringUtils3.isBlank(query)) return;
        query = query.trim();

        List<NoteBook> resultList = NoteDataManager.getInstance(activity)
                .searchNoteBooksIn(query, parentNoteBook);

        // A null result counts as no matches, so the list is emptied rather than left stale.
        if (null == resultList) resultList = new ArrayList<>();
        showSearchResults(resultList);
    }

    @Override
    public void setListener2(SearchResultListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.note.ui.NoteBookSelectorFragment", container);
        View root = inflater.inflate(R.layout.fragment_notebook_selector, null);
        arguments = getArguments();
        // An empty Bundle makes every getter below return its default.
        if (null == arguments) arguments = new Bundle();

        from = arguments.getInt("from");
        parentNoteBook = arguments.getParcelable("pNoteBook");
        openedState = arguments.getInt("openedState", -1);
        curNoteBookCid = arguments.getString("curNoteBookCid", "-2");
        title = arguments.getString("title");
        isSaveMode = arguments.getBoolean("isSave", false);
        attachment = arguments.getParcelable("attachment");
        holderType =
                arguments.getInt(CommonConstants.HOLDER_TYPE_KEY);
        String holderId = arguments.getString("_data_holder_id_sel_person");
        // The holder is read only in save mode, and only for the payload type that holderType
        // names; an unknown type leaves both noteInfo and topic null, so selection just returns
        // the notebook.
        if (!StringUtils3.isEmpty(holderId) && isSaveMode) {
            if (holderType == CommonConstants.HOLDER_TYPE_NOTE_INFO) {
                DataHolder<NoteInfo> dataHolder = DataHolder.findById(holderId, NoteInfo.class);
                if (null != dataHolder) noteInfo = dataHolder.take();
            } else if (holderType == CommonConstants.HOLDER_TYPE_TOPIC) {
                DataHolder<Topic> dataHolder = DataHolder.findById(holderId, Topic.class);
                if (null != dataHolder) topic = dataHolder.take();
            }
        }

        dataLoader = new NoteForwarder(activity, arguments);
        dataLoader.setForwardListener(new SubmitCallback());
        adapter = new NoteBookSelectorAdapter(activity, noteBooks);
        adapter.setListener(this);
        adapter.setSelectedCid(curNoteBookCid);
        // initView must run before the title override below, because it sets its own default title
        // text (forward or my-note).
        initView(root);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        listView.setAdapter(adapter);
        // In search-panel mode a touch on the list hides the keyboard, and returning false lets
        // scrolling and item clicks go on; the list stays empty until a query arrives.
        if (listener != null) {
            listView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard();
                    return false;
                }
            });
        } else {
            // onResume also calls loadNoteBooks in this mode, so the list is reloaded each time
            // the fragment comes back to the front.
            loadNoteBooks();
        }
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.note.ui.NoteBookSelectorFragment");
        return root;
    }

    @Override
    public void clearResults() {
    }

    public final void initView(View root) {

        if (listener != null) {
            root.findViewById(R.id.viewToolbar).setVisibility(View.GONE);
        }
        leftButton = root.findViewById(R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                activity.onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        titleView = root.findViewById(R.id.tvTitle);
        titleView.setText(R.string.note_foward_to);
        rightButton = root.findViewById(R.id.btnRight);
        rightButton.setBackgroundResource(R.drawable.create_folder);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                openNoteBookEditor();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        tipView = root.findViewById(R.id.tvTip);
        if (isSaveMode) {
            tipView.setVisibility(View.VISIBLE);
            titleView.setText(R.string.dynamic_my_note);
        } else {
            tipView.setVisibility(View.GONE);
        }
        listView = root.findViewById(R.id.lvNoteBook);
        // The create button and the search header appear only in plain select mode. The header
        // takes list position 0, which is why item clicks resolve items through getItemAtPosition.
        if (listener == null && !isSaveMode) {
            rightButton.setVisibility(View.VISIBLE);
            searchBar = LayoutInflater.from(activity).inflate(
                    com.gartetor.R.layout.search_bar_normal, null);
            searchBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    Intent intent = new Intent(activity, NoteBookSelectorSearchActivity.class);
                    // The search screen gets a copy of the same arguments, so it runs with the
                    // same save mode, holder and parent settings.
                    intent.putExtras((Bundle) arguments.clone());
                    startActivityForResult(intent, REQUEST_SEARCH_NOTEBOOK);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            listView.addHeaderView(searchBar);
        }
        listView.setOnItemClickListener(new NoteBookItemClickListener());
        loadingView = root.findViewById(R.id.viewLoading);
        loadingView2 = root.findViewById(R.id.viewLoading2);
        reloadView = root.findViewById(R.id.viewReload);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                loadNoteBooks();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * The new notebook is created under the current parentNoteBook; the list shows it after the
     * reload in onResume.
     */
    public final void openNoteBookEditor() {
        NoteBookEditActivity.startWithFrom(this, null,
                parentNoteBook, openedState,
                CommonConstants.EDIT_FROM_DEFAULT, REQUEST_EDIT_NOTEBOOK);
    }

    public final void hideKeyboard() {
        KeyboardUtils.hideSoftInput(activity.getCurrentFocus());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from the search screen or from a nested selector is passed up with the same
        // data. Across several nested levels, each activity finishes in turn until the first
        // caller receives the chosen notebook.
        if (requestCode == REQUEST_SEARCH_NOTEBOOK
                && resultCode == Activity.RESULT_OK) {
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        } else if (requestCode == REQUEST_FORWARD_NOTEBOOK
                && resultCode == Activity.RESULT_OK) {
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }

    /**
     * Feedback for dataLoader's forward: the create button is locked and the second spinner shown
     * while it runs. Success finishes with RESULT_OK and no data, unlike a plain selection.
     */
    public final class SubmitCallback implements GroupForwarder.OnForwardListener {

        @Override
        public void onStart() {
            rightButton.setEnabled(false);
            loadingView2.setVisibility(View.VISIBLE);
        }

        @Override
        public void onComplete() {
            rightButton.setEnabled(true);
            loadingView2.setVisibility(View.GONE);
        }

        @Override
        public void onSuccess() {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    /**
     * Creates the shared state that every later step uses; noteBooks must exist before
     * onCreateView builds the adapter with it.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        activity = getActivity();
        handler58 = new Handler();
        noteBooks = new ArrayList<>();
        noteBookDao = NoteBookDao.getInstance(activity);
        noteBookCache = new NoteSortHelper(context);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
    NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.note.ui.NoteBookSelectorFragment");
        super.onResume();
        // Reloading on every resume picks up notebooks created in the editor; the embedded search
        // panel keeps its query results instead.
        if (listener == null) {
            loadNoteBooks();
        }
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.note.ui.NoteBookSelectorFragment");
    }

    @Override
    public void onPause() {
    NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onStart() {
    NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.note.ui.NoteBookSelectorFragment", this);
        super.onStart();
    NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.note.ui.NoteBookSelectorFragment");
    }

    /**
     * Rebuilds the list for the current level. Sorting runs before the synthetic entries are
     * added, so they always stay first. For example, at top level with openedState -1 and children
     * A and B, the list becomes [root "-1", A, B]. Inside parent P with children A and B, it
     * becomes [P, A, B], so P itself can be chosen.
     */
    public final void loadNoteBooks() {
        noteBooks.clear();
        String parentCid = parentNoteBook != null ? parentNoteBook.getCid() : null;
        List<NoteBook> temp = noteBookDao.getBooksOfParent(parentCid);
        if (null != temp && !temp.isEmpty()) {
            noteBooks.addAll(temp);
        }
        noteBookCache.fixSortConflicts(noteBooks);

        // This branch and the next exclude each other through the parentNoteBook check, so at most
        // one synthetic entry is prepended.
        if (openedState <= 0 && parentNoteBook == null) {
            NoteBook rootFolder = new NoteBook();
            rootFolder.setCid("-1");
            rootFolder.setName(getString(R.string.comment_root_folder));
            rootFolder.setOpenedState(-1);
            rootFolder.setShowIcon(false);
            noteBooks.add(0, rootFolder);
        }
        if (parentNoteBook != null) {
            NoteBook rootFolder = new NoteBook();
            rootFolder.setCid(parentNoteBook.getCid());
            rootFolder.setName(parentNoteBook.getName());
            rootFolder.setShowIcon(false);
            noteBooks.add(0, rootFolder);
        }
        adapter.notifyDataSetChanged();
    }

    public final void onNoteBookSelected(NoteBook noteBook) {
        // noteInfo wins when both are set. The save runs before the result is built, and the
        // selected notebook is returned in save mode too.
        if (isSaveMode) {
            if (noteInfo != null) {
                saveNoteInfoAsNote(noteInfo, noteBook);
            } else if (topic != null) {
                saveTopicAsNote(topic, noteBook);
            }
        }

        ArrayList<NoteBook> list = new ArrayList<>();
        list.add(noteBook);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("selectedNotebooks", list);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Search results get the same sort fix but no synthetic root or parent entry.
     */
    public final void showSearchResults(List<NoteBook> results) {
        noteBookCache.fixSortConflicts(results);
        noteBooks.clear();
        noteBooks.addAll(results);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }


    public final void saveTopicAsNote(Topic topic, NoteBook noteBook) {
        Note note = new Note();
        String noteId = UUID.randomUUID().toString();
        // Both an empty cid and the synthetic root's "-1" store the note with an empty notebook
        // cid, so "-1" never reaches the database as a notebook.
        if (StringUtils3.isEmpty(noteBook.getCid()) ||
                StringUtils3.isEqual(noteBook.getCid(), "-1")) {
            note.setNotebookCid("");
        } else {
            note.setNotebookCid(noteBook.getCid());
        }
        note.setCid(noteId);
        note.setTitle(topic.getTitle());
        note.setContent(topic.getContent());

        if (topic.getAttachment() != null) {
            // The copy keeps later changes to the topic's list out of the note.
            ArrayList<Attachment> temp = new ArrayList<>(topic.getAttachment());
            note.setAttachment(temp);
            if (!temp.isEmpty()) {
                // Collects only the non-empty attachment titles into a JSON array string, for
                // example ["a.pdf","b.doc"]. If none are left, attachTitles stays unset.
                JSONArray jsonArray = new JSONArray();
                for (Attachment attach : temp) {
                    String title = AttachmentHelper.getAttachmentTitle(attach);
                    if (!StringUtils3.isEmpty(title)) {
                        jsonArray.put(title);
                    }
                }
                if (jsonArray.length() > 0) {
                    note.setAttachTitles(jsonArray.toString());
                }
            }
        }
        note.setEditStatus(3);
        note.setCreateTime(System.currentTimeMillis());
        note.setUserId(AccountManager.getInstance().getAccount().getUid());
        // trans
        if (attachment != null) {
            // transInfo comes from the "attachment" argument, not from the topic's own
            // attachments.
            note.setTransInfo(JsonUtils.toJson(attachment));
        }
        if (topic.getEditorData() != null) {
            // Mutates the topic's editor data in place so that its id matches the new note's cid;
            // this is one reason onNoteBookClick passes a deep copy to a nested selector.
            topic.getEditorData().setId(noteId);
            note.setEditorId(noteId);
            note.setEditorData(topic.getEditorData());
            note.setIsRtf(1);
        }
        // save locally, then upload
        SqliteNoteDao.getInstance(activity).saveNote(note);
        NoteDataManager.getInstance(activity).uploadNoteByCid(noteId, null);
    }

    /**
     * Works like saveTopicAsNote but also stores images and the extension. Its attachment list is
     * set directly, without a copy, and its local attachment variable shadows the field, so
     * transInfo uses this.attachment.
     */
    public final void saveNoteInfoAsNote(NoteInfo noteInfo, NoteBook noteBook) {
        Note note = new Note();
        String noteId = UUID.randomUUID().toString();
        if (StringUtils3.isEmpty(noteBook.getCid()) ||
                StringUtils3.isEqual(noteBook.getCid(), "-1")) {
            note.setNotebookCid("");
        } else {
            note.setNotebookCid(noteBook.getCid());
        }
        note.setCid(noteId);
        note.setTitle(noteInfo.getTitle());
        note.setContent(noteInfo.getContent());

        ArrayList<Attachment> attachment = noteInfo.getAttachment();
        note.setAttachment(noteInfo.getAttachment());
        if (attachment != null && !attachment.isEmpty()) {
            JSONArray jsonArray = new JSONArray();
            for (Attachment attach : attachment) {
                String title = AttachmentHelper.getAttachmentTitle(attach);
                if (!StringUtils3.isEmpty(title)) {
                    jsonArray.put(title);
                }
            }
            if (jsonArray.length() > 0) {
                note.setAttachTitles(jsonArray.toString());
            }
        }

        note.setEditStatus(3);
        // imgs
        ArrayList<NoteImage> imgs = noteInfo.getImgs();
        note.setImgs(imgs);
        // Only images with a non-empty URL are written to the image table; all of them stay on the
        // note.
        if (imgs != null && !imgs.isEmpty()) {
            for (NoteImage img : imgs) {
                if (!StringUtils3.isEmpty(img.getImgUrl())) {
                    NoteImageDao.getInstance(activity).save(img);
                }
            }
        }

        note.setCreateTime(System.currentTimeMillis());
        note.setUserId(AccountManager.getInstance().getAccount().getUid());
        note.setExtension(noteInfo.getExtension());
        if (this.attachment != null) {
            note.setTransInfo(JsonUtils.toJson(this.attachment));
        }
        if (noteInfo.getEditorData() != null) {
            noteInfo.getEditorData().setId(noteId);
            note.setEditorId(noteId);
            note.setEditorData(noteInfo.getEditorData());
            note.setIsRtf(1);
        }

        SqliteNoteDao.getInstance(activity).saveNote(note);
        NoteDataManager.getInstance(activity).uploadNoteByCid(noteId, null);
    }

    @Override
    public void onNoteBookClick(NoteBook noteBook) {
        // Starts from this level's arguments and drops the holder id, because that holder was
        // already taken in onCreateView. A new auto-clearing holder with a deep copy is added for
        // the child, so the child can mutate its payload without touching this fragment's object.
        Bundle param = new Bundle();
        Bundle currentBundle = getArguments();
        if (null != currentBundle) param.putAll(currentBundle);
        if (param.containsKey("_data_holder_id_sel_person"))
            param.remove("_data_holder_id_sel_person");

        if (noteInfo != null) {
            String holderId = DataHolder.create(activity, NoteInfo.class)
                    .setValue(ObjectSerializer.deepCopy(noteInfo)).setAutoClear(true).getHolderId();
            param.putString("_data_holder_id_sel_person", holderId);
        } else if (topic != null) {
            String holderId = DataHolder.create(activity, Topic.class)
                    .setValue(ObjectSerializer.deepCopy(topic)).setAutoClear(true).getHolderId();
            param.putString("_data_holder_id_sel_person", holderId);
        }
        // The child lists the children of the tapped notebook; its RESULT_OK comes back under
        // REQUEST_FORWARD_NOTEBOOK and is passed up.
        param.putParcelable("pNoteBook", noteBook);
        FragmentLauncher.startFragmentForResultFromFragment(this, NoteBookSelectorFragment.class,
                param, REQUEST_FORWARD_NOTEBOOK);
    }

    @NBSInstrumented
    public final class NoteBookItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            NoteBook noteBook = (NoteBook) parent.getItemAtPosition(position);
            // Header rows such as the search bar have no item and yield null, so tapping them is
            // ignored here.
            if (null == noteBook) {
                NBSActionInstrumentation.onItemClickExit();
                return;
            }
            // Picking the notebook the item already lives in is treated as a no-op, and the screen
            // stays open.
            if (noteBook.getCid().equals(curNoteBookCid)) {
                NBSActionInstrumentation.onItemClickExit();
                return;
            }
            // In search-panel mode the owner is told to close the panel before the selection
            // finishes the activity.
            if (listener != null) {
                listener.onClosed();
            }
            onNoteBookSelected(noteBook);
            NBSActionInstrumentation.onItemClickExit();
        }

    }
}
