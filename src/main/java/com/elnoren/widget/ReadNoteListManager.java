/*
 * Builds and drives a popup that lists a book's notes: it inflates the layout, fills a note
 * ListView from XML note parsers, and lets the user switch between their own notes and other
 * users' shared notes, forwarding choices to the caller's Handler as Messages with what codes 0 to
 * 4. Book types 51, 2 and 100 take a merged path that joins page notes from NoteXmlParser with
 * highlight entries from NoteXmlParserPdf through noteCombine; every other type lists the parser's
 * notes alone. Setters supply the parsers, book type and collaborating managers, which must be in
 * place before getRootView or a refresh runs; each refresh builds a fresh adapter.
 */
package com.elnoren.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.util.PopupManager;
import com.elnoren.reader.document.HighLightInfo;
import com.elnoren.reader.note.PdfNoteView;
import com.elnoren.reader.util.NoteXmlParser;
import com.elnoren.reader.util.NoteXmlParserPdf;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ReadNoteListManager {
    protected int mReadMode = 0;
    /**
     * Whether notes are currently shown; flipped by the view/hide button, which starts in the
     * shown state with the hide label.
     */
    private boolean mViewNote = true;
    private Handler noteHandler;
    /**
     * Edit state carried over to each newly built adapter, so a refresh keeps the delete controls
     * on or off as they were.
     */
    private boolean isEditMode = false;
    private ListView lvNotes;
    private ListView lvUsers;

    private CheckBox cbShareMyNote;
    private TextView tvShareMyNote;
    /**
     * Names of other users whose shared notes can be picked; backs userAdapter and is refilled by
     * setUserList.
     */
    private ArrayList<String> userList;

    private View vNoteListVerticalDivider;
    private View vNoNote;

    private Context mContext;
    private View noteListPopupView;
    private PdgNoteListAdapter mPdfNoteAdapter;
    private PdgSharedUsersAdapter userAdapter;
    /**
     * Logged-in user, used to drop the user's own name from the shared-users list and to decide
     * whether the share checkbox appears.
     */
    private String loginUserName;
    /**
     * User picked in the others list; null until a row is tapped, and sent with messages 2 and 4.
     */
    private String nowUserName;
    private NoteXmlParser mNoteXmlParser;
    private NoteXmlParserPdf mPdfNoteXmlParser;
    private ReadNoteManager mReadNoteManager;
    private BookCatalogManager mBookCatalogManager;
    private PdfNoteView mPdfNoteView;
    /**
     * 0 while the own-notes tab is active, 1 on the others tab.
     */
    private int mNoteListType;

    /**
     * Picks the list path: 51, 2 and 100 take the merged page-note and highlight path, every other
     * value the page-note-only path.
     */
    private int bookType;
    private Button btnRefresh;
    private Button btnSwitchOthers;
    private Button btnSwitchMine;
    private Button mBtnViewHideNote;
    private Button btnEdit;
    private NoteListHandler noteListHandler;
    /**
     * Page notes read from mNoteXmlParser and sorted; on the merged path only an input to
     * noteCombine, on the other path the adapter's data.
     */
    private List<Map<String, Object>> noteList;
    /**
     * Merged list built by noteCombine; the adapter's data on the merged path.
     */
    private List<Map<String, Object>> pdfNoteList;
    private CheckBox.OnCheckedChangeListener cbListener = new CheckBox.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Reports the share checkbox state as message 0, with arg1 1 when checked and 0 when
            // cleared.
            if (isChecked) {
                noteHandler.obtainMessage(0, 1, 0).sendToTarget();
            } else {
                noteHandler.obtainMessage(0, 0, 0).sendToTarget();
            }
        }

    };

    /**
     * Views must be inflated before any listener is attached, since every later step dereferences
     * them. The screen starts on the own-notes tab: mine selected and highlighted, divider hidden,
     * and the view/hide button labelled for hiding.
     */
    public ReadNoteListManager(Context context, int layoutResId, Handler handler, NoteXmlParser oldXMLParser) {
        mContext = context;
        noteHandler = handler;
        mNoteXmlParser = oldXMLParser;
        mNoteListType = 0;
        initViews(context, layoutResId);
        // Created with the no-argument Handler constructor, so REFRESH_NOTELIST messages run on
        // the Looper of the thread that builds this manager.
        noteListHandler = new NoteListHandler();
        lvNotes.setOnItemClickListener(new NoteListViewItemListener());
        setBtnOnClickListener();
        cbShareMyNote.setOnCheckedChangeListener(cbListener);
        userList = new ArrayList<String>();
        userAdapter = new PdgSharedUsersAdapter(context, R.layout.pdg_note_user_list_item, userList);
        lvUsers.setAdapter(userAdapter);
        lvUsers.setOnItemClickListener(new UserListOnItemClickListener());
        btnSwitchMine.setSelected(true);
        btnSwitchOthers.setSelected(false);
        btnSwitchMine.setTextColor(context.getResources().getColor(R.color.read_pdg_catalog_text_selected));
        btnSwitchOthers.setTextColor(Color.rgb(102, 102, 102));
        vNoteListVerticalDivider.setVisibility(View.GONE);
        mBtnViewHideNote.setText(R.string.hide_note);
    }

    /**
     * Confirmation dialog whose positive button deletes the note at position, where -1 deletes
     * every note; the negative button has no listener and only dismisses.
     */
    public Dialog createAlertDlg(String message, final int position) {
        Dialog dialog = new AlertDialog.Builder(mContext).setTitle(R.string.note_alert).setMessage(message).setPositiveButton(
                R.string.note_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteNoteList(position);
                    }
                }).setNegativeButton(R.string.note_cancle, null).create();
        return dialog;
    }

    /**
     * Clears each list before dropping it, so an adapter still holding the same list object also
     * sees it empty.
     */
    private void clearNoteList() {
        if (noteList != null) {
            noteList.clear();
            noteList = null;
        }
        if (pdfNoteList != null) {
            pdfNoteList.clear();
            pdfNoteList = null;
        }
    }

    /**
     * Routes a delete to the path matching bookType, then updates the empty-list placeholder.
     */
    private void deleteNoteList(int position) {
        if (bookType != 51 && bookType != 2 && bookType != 100) {
            deleteOldNoteList(position);
        } else {
            deletePdfNoteList(position);
        }
        setNoNoteViewVisibility();
    }

    /**
     * On this path noteList is the adapter's data, so removing from it and notifying keeps the
     * ListView aligned with the parser.
     */
    private void deleteOldNoteList(int position) {
        // -1 wipes every page from the parser as well as from the list.
        if (position == -1) {
            mNoteXmlParser.clearPages();
            noteList.clear();
            mPdfNoteAdapter.notifyDataSetChanged();
        } else {
            // pageNum is stored as a String and pageType as an Integer; both are handed to the
            // parser as strings to identify the page.
            int pageNum = Integer.parseInt((String) noteList.get(position).get("pageNum"));
            int pageType = (Integer) noteList.get(position).get("pageType");
            mNoteXmlParser.removePage(String.valueOf(pageNum), String.valueOf(pageType));
            noteList.remove(position);
            mPdfNoteAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Position indexes pdfNoteList, the merged list the adapter shows.
     */
    private void deletePdfNoteList(int position) {
        // Deleting all clears both parsers, both lists and, if a page view is attached, every
        // highlight drawn on it.
        if (position == -1) {
            mPdfNoteXmlParser.clearPages();
            mNoteXmlParser.clearPages();
            noteList.clear();
            pdfNoteList.clear();
            mPdfNoteAdapter.notifyDataSetChanged();
            if (mPdfNoteView != null) {
                mPdfNoteView.clearHighlightList();
            }
        } else {
            Map<String, Object> note = pdfNoteList.get(position);
            // An entry flagged txtNote carries its highlights under t_HIGH; each is removed from
            // the highlight XML by its parent and own node and taken off the page view.
            if ((Boolean) note.get("txtNote")) {
                List<HighLightInfo> hl = (List<HighLightInfo>) note.get("t_HIGH");
                for (HighLightInfo i : hl) {
                    mPdfNoteXmlParser.removeNode(i.mXmlParent, i.mXmlSelf);
                    if (mPdfNoteView != null) {
                        mPdfNoteView.removeHighlight(i);
                    }
                }
            }
            // noteCombine sets haszoomimg false on highlight-only entries, so only entries that
            // came from a page note reach this step; a merged page can pass both checks and lose
            // both parts.
            if ((Boolean) note.get("haszoomimg")) {
                int pageNum = Integer.parseInt((String) note.get("pageNum"));
                int pageType = (Integer) note.get("pageType");
                mNoteXmlParser.removePage(String.valueOf(pageNum), String.valueOf(pageType));
            }
            pdfNoteList.remove(position);
            mPdfNoteAdapter.notifyDataSetChanged();
        }
    }

    public NoteXmlParserPdf getPdfNoteXmlParser() {
        return mPdfNoteXmlParser;
    }

    /**
     * Refreshes before returning the view so the list reflects the parsers' current state; on the
     * others tab with no user chosen, the freshly loaded lists are emptied, leaving nothing listed
     * until a user is picked.
     */
    public View getRootView() {
        refreshNoteList();
        if (mNoteListType == 1) {
            if (nowUserName == null || nowUserName.length() <= 0) {
                clearNoteList();
            }
        }
        return noteListPopupView;
    }

    public NoteXmlParser getmNoteXmlParser() {
        return mNoteXmlParser;
    }

    /**
     * Only looks views up; listeners and initial states are set by the constructor afterwards.
     */
    public void initViews(Context context, int layoutResId) {
        noteListPopupView = LayoutInflater.from(context).inflate(layoutResId, null);
        lvNotes = (ListView) noteListPopupView.findViewById(R.id.note_list_lv_list);
        lvUsers = (ListView) noteListPopupView.findViewById(R.id.note_list_lv_users);
        btnEdit = (Button) noteListPopupView.findViewById(R.id.btn_edit_note_list);
        btnRefresh = (Button) noteListPopupView.findViewById(R.id.btn_note_refresh);
        btnSwitchOthers = (Button) noteListPopupView.findViewById(R.id.btnOthersNote);
        btnSwitchMine = (Button) noteListPopupView.findViewById(R.id.btnMyNote);
        cbShareMyNote = (CheckBox) noteListPopupView.findViewById(R.id.cbShareMyNote);
        tvShareMyNote = (TextView) noteListPopupView.findViewById(R.id.tvShareMyNote);
        mBtnViewHideNote = (Button) noteListPopupView.findViewById(R.id.btn_view_hide_note);
        vNoteListVerticalDivider = noteListPopupView.findViewById(R.id.note_list_vertical_divider);
        vNoNote = noteListPopupView.findViewById(R.id.vNoNote);
    }

    // Merges the page notes and the highlight notes, both sorted by page number, into one list.
    public List<Map<String, Object>> noteCombine(List<Map<String, Object>> pdfnolist) {
        // A fresh list is always returned, never null; if either input is null the result is
        // empty, page notes included.
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        if ( noteList == null || pdfnolist == null) {
            return list;
        }
        // When one side is empty the other is copied in order, with the same flags the merge below
        // sets.
        if (noteList.size() == 0 && pdfnolist.size() > 0) {
            Iterator<Map<String, Object>> it = pdfnolist.iterator();
            while (it.hasNext()) {
                Map<String, Object> _note = it.next();
                _note.put("haszoomimg", false);
                _note.put("txtNote", true);
                list.add(_note);
            }
        } else if (noteList.size() > 0 && pdfnolist.size() == 0) {
            Iterator<Map<String, Object>> it = noteList.iterator();
            while (it.hasNext()) {
                Map<String, Object> _note = it.next();
                _note.put("txtNote", false);
                list.add(_note);
            }
        } else if (noteList.size() > 0 && pdfnolist.size() > 0) {
            // Two-pointer merge by page number. Example: page notes on pages 2 and 5, highlights
            // on 2 and 3. Page 2 matches, so the page note takes the highlights' t_HIGH and
            // txtNote true; then 5 > 3 adds the page 3 highlight entry with haszoomimg false; then
            // the highlights run out and page 5 is added with txtNote false. Result order: 2, 3,
            // 5.
            int itx = 0, ity = 0;
            while (itx < noteList.size() || ity < pdfnolist.size()) {
                Map<String, Object> note = null, pdfnote = null;
                if (itx < noteList.size())
                    note = noteList.get(itx);
                if (ity < pdfnolist.size())
                    pdfnote = pdfnolist.get(ity);
                if (note != null && pdfnote != null) {
                    int p1 = Integer.parseInt(note.get("pageNum").toString());
                    int p2 = Integer.parseInt(pdfnote.get("pageNum").toString());
                    // Equal pages yield one entry, the page-note map itself now carrying the
                    // highlight list, so a single delete removes both.
                    if (p1 == p2) {
                        note.put("t_HIGH", pdfnote.get("t_HIGH"));
                        note.put("txtNote", true);
                        list.add(note);
                        itx++;
                        ity++;
                    } else if (p1 > p2) {
                        pdfnote.put("haszoomimg", false);
                        pdfnote.put("txtNote", true);
                        list.add(pdfnote);
                        ity++;
                    } else {
                        note.put("txtNote", false);
                        list.add(note);
                        itx++;
                    }
                } else if (note == null && pdfnote != null) {
                    pdfnote.put("haszoomimg", false);
                    pdfnote.put("txtNote", true);
                    list.add(pdfnote);
                    ity++;
                } else if (note != null && pdfnote == null) {
                    note.put("txtNote", false);
                    list.add(note);
                    itx++;
                }
            }
        }
        return list;
    }

    /**
     * Posts instead of notifying directly, so the adapter update runs on the handler's thread.
     */
    public void notifyDataSetChanged() {
        noteListHandler.obtainMessage(NoteListHandler.REFRESH_NOTELIST).sendToTarget();
    }

    /**
     * Rebuilds the data and adapter for the current bookType, then updates the placeholder at
     * once; the posted REFRESH_NOTELIST updates it again later.
     */
    public void refreshNoteList() {
        if (bookType == 51 || bookType == 2 || bookType == 100) {
            refreshPdfNoteList();
        } else {
            refreshOldNoteList();
        }
        setNoNoteViewVisibility();
    }

    /**
     * Does nothing without a parser, leaving the previous list and adapter in place.
     */
    public void refreshOldNoteList() {
        if (mNoteXmlParser == null) {
            return;
        }
        // Clearing before replacing empties the list the old adapter still holds.
        if (noteList != null) {
            noteList.clear();
            noteList = null;
        }
        noteList = new ArrayList<Map<String, Object>>();
        NoteListItemComparator comparator = new NoteListItemComparator();
        // This path hands noteListHandler to the parser, while the merged path passes null.
        mNoteXmlParser.loadNotesForDisplay(noteList, noteListHandler);

        // Sorted by page type, then page number.
        Collections.sort(noteList, comparator);
        // A new adapter per refresh, so the delete listener and current edit state must be
        // reattached each time.
        mPdfNoteAdapter = new PdgNoteListAdapter(mContext, noteList);
        mPdfNoteAdapter.setOnNoteDeleteListener(new NoteDeleteListener());
        mPdfNoteAdapter.setEditMode(isEditMode);
        lvNotes.setAdapter(mPdfNoteAdapter);
        noteListHandler.sendEmptyMessage(NoteListHandler.REFRESH_NOTELIST);
    }

    public void refreshPdfNoteList() {
        // Needs both parsers; if either is missing the previous list and adapter stay.
        if (mPdfNoteXmlParser == null || mNoteXmlParser == null) {
            return;
        }
        if (noteList != null) {
            noteList.clear();
            noteList = null;
        }
        if (pdfNoteList != null) {
            pdfNoteList.clear();
            pdfNoteList = null;
        }
        noteList = new ArrayList<Map<String, Object>>();
        PdfNoteListItemComparator pcomparator = new PdfNoteListItemComparator();
        // Page notes and highlights are both sorted by page alone. noteCombine merges by page
        // number only, so the page notes must also be in page order for the merge to hold.
        mNoteXmlParser.loadNotesForDisplay(noteList, null);
        Collections.sort(noteList, pcomparator);
        // The highlight list can be null, in which case noteCombine returns an empty list.
        List<Map<String, Object>> pdfnotelist = mPdfNoteXmlParser.getPageNotes();
        if (pdfnotelist != null) {
            Collections.sort(pdfnotelist, pcomparator);
        }
        // The merged list holds the same map objects as noteList, so flags added during the merge
        // are visible through both lists.
        pdfNoteList = noteCombine(pdfnotelist);
        mPdfNoteAdapter = new PdgNoteListAdapter(mContext, pdfNoteList);
        mPdfNoteAdapter.setOnNoteDeleteListener(new NoteDeleteListener());
        mPdfNoteAdapter.setEditMode(isEditMode);
        lvNotes.setAdapter(mPdfNoteAdapter);
        noteListHandler.sendEmptyMessage(NoteListHandler.REFRESH_NOTELIST);
    }

    public void setBookCatalogManager(BookCatalogManager bookCatalogManager) {
        this.mBookCatalogManager = bookCatalogManager;
    }

    public void setBookType(int book) {
        bookType = book;
    }

    /**
     * On the others tab the placeholder is always hidden; otherwise it shows when there is no
     * adapter yet or the adapter has no rows.
     */
    public void setNoNoteViewVisibility() {
        if (btnSwitchOthers.isSelected()) {
            vNoNote.setVisibility(View.GONE);
        } else {
            if (mPdfNoteAdapter != null && mPdfNoteAdapter.getCount() > 0) {
                vNoNote.setVisibility(View.GONE);
            } else {
                vNoNote.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setBtnOnClickListener() {
        // Refresh asks the caller, via message 4, for the chosen user's notes; nowUserName may
        // still be null.
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                noteHandler.obtainMessage(4, nowUserName).sendToTarget();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        btnSwitchMine.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                // Own-notes tab: sets type 0, hides the user list and refresh button, shows edit
                // and view/hide, then sends message 3.
                btnSwitchMine.setSelected(true);
                btnSwitchOthers.setSelected(false);
                btnSwitchMine.setTextColor(mContext.getResources().getColor(R.color.read_pdg_catalog_text_selected));
                btnSwitchOthers.setTextColor(Color.rgb(102, 102, 102));
                mNoteListType = 0;
                lvUsers.setVisibility(View.GONE);
                btnRefresh.setVisibility(View.GONE);
                mBtnViewHideNote.setVisibility(View.VISIBLE);
                btnEdit.setVisibility(View.VISIBLE);
                vNoteListVerticalDivider.setVisibility(View.GONE);
                // The share checkbox appears only for a non-empty login name other than
                // unRegister, compared ignoring case.
                if (loginUserName != null && loginUserName.length() > 0 && !loginUserName.equalsIgnoreCase("unRegister")) {
                    showShareMyNoteButton(View.VISIBLE);
                } else {
                    showShareMyNoteButton(View.GONE);
                }
                noteHandler.obtainMessage(3).sendToTarget();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        btnSwitchOthers.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                btnSwitchMine.setSelected(false);
                // Others tab: sets type 1 and shows the user list and refresh button, hiding the
                // own-note controls and the share checkbox.
                btnSwitchOthers.setSelected(true);
                btnSwitchMine.setTextColor(Color.rgb(102, 102, 102));
                btnSwitchOthers.setTextColor(mContext.getResources().getColor(R.color.read_pdg_catalog_text_selected));
                mNoteListType = 1;
                lvUsers.setVisibility(View.VISIBLE);
                btnRefresh.setVisibility(View.VISIBLE);
                btnEdit.setVisibility(View.GONE);
                mBtnViewHideNote.setVisibility(View.GONE);
                showShareMyNoteButton(View.GONE);
                vNoteListVerticalDivider.setVisibility(View.VISIBLE);

                // Empties the current own-note lists before other users' notes are requested.
                clearNoteList();
                // A user picked earlier is requested again with message 2; otherwise message 4
                // goes out with a null name.
                if (nowUserName != null) {
                    noteHandler.obtainMessage(2, nowUserName).sendToTarget();
                } else {
                    if (bookType != 51 && bookType != 2 && bookType != 100) {
                        if (noteList != null) {
                            noteList.clear();
                        }
                    } else {
                        if (noteList != null) {
                            noteList.clear();
                        }
                        if (pdfNoteList != null) {
                            pdfNoteList.clear();
                        }
                    }
                    noteHandler.obtainMessage(4, nowUserName).sendToTarget();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        mBtnViewHideNote.setOnClickListener(mViewHideNoteClickListener);
        btnEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                // Needs a prior refresh for mPdfNoteAdapter and setBookCatalogManager for the
                // back-button calls; toggles edit mode, relabels the button between edit and done,
                // and hides the back button while editing.
                if (mPdfNoteAdapter.isEditMode()) {
                    mPdfNoteAdapter.setEditMode(false);
                    mPdfNoteAdapter.notifyDataSetChanged();
                    btnEdit.setText(mContext.getResources().getString(R.string.edit));
                    isEditMode = false;
                    mBookCatalogManager.showBtnBack();
                } else {
                    mPdfNoteAdapter.setEditMode(true);
                    mPdfNoteAdapter.notifyDataSetChanged();
                    btnEdit.setText(mContext.getResources().getString(R.string.done));
                    isEditMode = true;
                    mBookCatalogManager.hiddenBtnBack();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * setChecked fires cbListener only when the state actually changes, so message 0 is sent just
     * in that case.
     */
    public void setNoteShared(boolean shared) {
        if (cbShareMyNote != null)
            cbShareMyNote.setChecked(shared);
    }

    public void setPdfNoteView( PdfNoteView view ) {
        mPdfNoteView = view;
    }

    public void setPdfNoteXmlParser(NoteXmlParserPdf noteparser) {
        this.mPdfNoteXmlParser = noteparser;
    }

    public void setReadNoteManager(ReadNoteManager readNoteManager) {
        this.mReadNoteManager = readNoteManager;
    }

    public void setUserList(String userlist) {
        // Expects a JSON array of objects each with a user_name field. Names equal to
        // loginUserName, ignoring case, are dropped; with no login name none are. A parse error,
        // including a missing field, is printed and ends the loop after the list was cleared,
        // without notifying the adapter.
        try {
            JSONArray ul = new JSONArray(userlist);
            userList.clear();
            for (int i = 0; i < ul.length(); i++) {
                String uname = ul.getJSONObject(i).getString("user_name");
                if (uname != null && !uname.equalsIgnoreCase(loginUserName)) {
                    userList.add(uname);
                }
            }
            userAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setUserName(String userName) {
        this.loginUserName = userName;
    }

    public void setViewNote(boolean vis) {
        mViewNote = vis;
    }

    public void setmNoteXmlParser(NoteXmlParser mNoteXmlParser) {
        this.mNoteXmlParser = mNoteXmlParser;
    }

    public void showShareMyNoteButton(int visible) {
        // Shows or hides the checkbox and its label together; takes a View visibility constant.
        if (cbShareMyNote != null)
            cbShareMyNote.setVisibility(visible);
        if (tvShareMyNote != null)
            tvShareMyNote.setVisibility(visible);
    }

    private View.OnClickListener mViewHideNoteClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            // Flips mViewNote and calls mReadNoteManager directly, not through a handler, with
            // what 1 and arg1 0 to hide or 1 to show; setReadNoteManager must have been called
            // first.
            if (mViewNote) {
                mViewNote = false;
                mBtnViewHideNote.setText(R.string.view_note);
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = 0;
                mReadNoteManager.onNotifyMessage(msg);
            } else {
                mViewNote = true;
                mBtnViewHideNote.setText(R.string.hide_note);
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = 1;
                mReadNoteManager.onNotifyMessage(msg);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    public class NoteDeleteListener implements PdgNoteListAdapter.OnNoteDeleteListener {

        @Override
        public void onDelete(int position) {
            // Every delete request asks for confirmation first; the shown dialog is also
            // registered with PopupManager.
            String msg = mContext.getString(R.string.note_sure_to_delete_page);
            Dialog dialog = createAlertDlg(msg, position);
            dialog.show();
            PopupManager.getInstance().addDialog(dialog);
        }
    }

    public class NoteListItemComparator implements Comparator<Map<String, Object>> {

        public int compare(Map<String, Object> note1, Map<String, Object> note2) {
            String note1SubPage = (String) note1.get("pageNum");
            String note2SubPage = (String) note2.get("pageNum");

            // Orders by pageType first, then numeric pageNum; for example type 1 page 9 sorts
            // before type 2 page 3.
            int note1Type = (Integer) note1.get("pageType");
            int note2Type = (Integer) note2.get("pageType");


            if(note1Type > note2Type){
                return 1;
            } else if(note1Type < note2Type){
                return -1;
            } else {
                int note1SubNum = Integer.parseInt(note1SubPage);
                int note2SubNum = Integer.parseInt(note2SubPage);
                if (note1SubNum > note2SubNum) {
                    return 1;
                } else if (note1SubNum < note2SubNum) {
                    return -1;
                } else {
                    return 0;
                }
            }
        }
    }
    public class PdfNoteListItemComparator implements Comparator<Map<String, Object>> {

        public int compare(Map<String, Object> note1, Map<String, Object> note2) {
            String note1SubPage = (String) note1.get("pageNum");
            String note2SubPage = (String) note2.get("pageNum");

            // Equal page numbers compare 0 whatever their pageType, and Collections.sort is
            // stable, so such entries keep their loaded order.
            int note1Page = Integer.parseInt(note1.get("pageNum").toString());
            int note2Page = Integer.parseInt(note2.get("pageNum").toString());

                if (note1Page > note2Page) {
                    return 1;
                } else if (note1Page < note2Page) {
                    return -1;
                } else {
                    int note1SubNum = Integer.parseInt(note1SubPage);
                    int note2SubNum = Integer.parseInt(note2SubPage);
                    if (note1SubNum > note2SubNum) {
                        return 1;
                    } else if (note1SubNum < note2SubNum) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
        }
    }

    @NBSInstrumented
    public class NoteListHandler extends Handler {
        public static final int REFRESH_NOTELIST = 0;

        @Override
        public void handleMessage(Message msg) {
            NBSRunnableInstrumentation.preRunMethod(this);
            // Only REFRESH_NOTELIST is acted on: it notifies the current adapter, if any, and
            // updates the placeholder.
            if (msg.what == REFRESH_NOTELIST) {
                if (mPdfNoteAdapter != null) {
                    mPdfNoteAdapter.notifyDataSetChanged();
                }
                setNoNoteViewVisibility();
            }
            NBSRunnableInstrumentation.sufRunMethod(this);
        }

        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    }


    @NBSInstrumented
    public class NoteListViewItemListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            int pageNum, pageType;
            // Sends message 1 with arg1 the page type and arg2 the page number of the tapped row.
            if (bookType == 51 || bookType == 2 || bookType == 100) {
                if ( pdfNoteList != null ) {
                    pageNum = Integer.parseInt(pdfNoteList.get(position).get("pageNum").toString());
                    pageType = Integer.parseInt(pdfNoteList.get(position).get("pageType").toString());
                } else {
                    // Without a merged list the jump falls back to page 1, type 6.
                    pageNum = 1;
                    pageType = 6;
                }
            } else {
                // On this path position indexes noteList, the adapter's data.
                pageNum = Integer.parseInt((String) noteList.get(position).get("pageNum"));
                pageType = (Integer) noteList.get(position).get("pageType");
            }
            noteHandler.obtainMessage(1, pageType, pageNum).sendToTarget();
            NBSActionInstrumentation.onItemClickExit();
        }
    }

    @NBSInstrumented
    public class UserListOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // Remembers the chosen user for later refreshes and tab switches, highlights the row,
            // and requests that user's notes with message 2.
            nowUserName = userList.get(position);
            userAdapter.setSelectedPos(position);
            userAdapter.notifyDataSetChanged();
            noteHandler.obtainMessage(2, nowUserName).sendToTarget();
            NBSActionInstrumentation.onItemClickExit();
        }
    }

}
