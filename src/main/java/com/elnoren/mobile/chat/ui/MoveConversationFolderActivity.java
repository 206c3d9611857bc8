/*
 * Lets the user pick a destination folder for one or more conversations handed over in the
 * launching intent, and moves them there. onCreate reads the conversations, the current folder id
 * and an optional parent folder, then initData lists that parent (or a built root entry) first,
 * followed by its subfolders. Tapping a row moves the conversations through
 * ConversationFolderManager and finishes with RESULT_OK on success. Tapping into a folder through
 * the adapter opens another copy of this screen scoped to that folder, and a RESULT_OK coming back
 * from it is passed upward so the whole chain closes together.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ConversationFolder;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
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
public class MoveConversationFolderActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ConversationFolderAdapter.OnFolderClickListener {
    public NBSTraceUnit _nbs_trace;
    /**
     * Request codes that onActivityResult uses to tell a return from the create-folder screen
     * apart from a return from a nested copy of this screen.
     */
    public static final int REQUEST_CREATE_FOLDER = 101;
    public static final int REQUEST_MOVE_FOLDER = 269;

    public ListView folderList;
    public ConversationFolderAdapter folderAdapter;
    public ConversationFolderManager folderManager;
    public View loadingView;
    public TextView loadingText;
    public List<ConversationFolder> folders;

    /**
     * Conversations to move, filled in onCreate from either the batch extra or the
     * single-conversation extra.
     */
    public ArrayList<ConversationInfo> conversations;
    /**
     * Folder the conversations are in now. The adapter marks it, and onItemClick ignores taps on
     * it; initData may fill it in when the intent gave none.
     */
    public String currentFolderId;
    /**
     * Folder whose children are listed; null means the top level is shown under a built root
     * entry.
     */
    public ConversationFolder parentFolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        folderManager = ConversationFolderManager.getInstance(this);
        setContentView(R.layout.move_conversation_folder_layout);

        // The batch extra wins; the single "conversationInfo" extra is read only when no list was
        // passed, and is wrapped in a one-element list so later code always works on a list.
        conversations = getIntent().getParcelableArrayListExtra("listConversation");
        if (conversations == null) {
            conversations = new ArrayList<>();
            ConversationInfo conversationInfo = getIntent().getParcelableExtra("conversationInfo");
            conversations.add(conversationInfo);
        }
        currentFolderId = getIntent().getStringExtra("curFolderId");
        parentFolder = getIntent().getParcelableExtra("pFolder");

        // initViews must run first, because initData sets the adapter on folderList, which
        // initViews looks up.
        initViews();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    public final void initViews() {
        folderList = findViewById(R.id.listView);
        loadingView = findViewById(R.id.vLoading);
        loadingText = findViewById(R.id.tvLoading);
        ImageView createFolderBtn = findViewById(R.id.ivCreateFolder);
        createFolderBtn.setVisibility(View.VISIBLE);
        createFolderBtn.setOnClickListener(this);
        // Message for the loading overlay, which is shown only while a move is running.
        loadingText.setText("正在保存，请稍后...");
        findViewById(R.id.btnLeft).setOnClickListener(this);
        folderList.setOnItemClickListener(this);
    }

    public final void initData() {
        // With no folder id supplied, the folder of the first conversation is taken as the current
        // one for the whole batch.
        if (TextUtils.isEmpty(currentFolderId) && !conversations.isEmpty()) {
            String firstConversationFolderId = folderManager.getFolderIdOf(conversations.get(0));
            currentFolderId = firstConversationFolderId;
        }
        // The manager's subfolder list is copied into a new ArrayList, so the insert below changes
        // only this copy.
        folders = new ArrayList<>(folderManager.getSubFolders(parentFolder == null ? null : parentFolder.getId()));
        ConversationFolder parentFolderOrRoot = getParentFolderOrRoot();
        // The parent or root entry is always row 0, so the user can move conversations into the
        // folder they are browsing, not only into its children.
        folders.add(0, parentFolderOrRoot);

        folderAdapter = new ConversationFolderAdapter(this, folders);
        // Tells the adapter which row is the current folder.
        folderAdapter.setCurFolderId(currentFolderId);
        folderList.setAdapter(folderAdapter);
        folderAdapter.setListener(this);
    }

    /**
     * Returns parentFolder when one was passed; otherwise it builds a root entry with id "0" and
     * the localized root name.
     */
    public final ConversationFolder getParentFolderOrRoot() {
        ConversationFolder parentFolderOrRoot = null;
        if (parentFolder == null) {
            parentFolderOrRoot = new ConversationFolder();
            parentFolderOrRoot.setId("0");
            parentFolderOrRoot.setName(getString(R.string.note_root));
        } else {
            parentFolderOrRoot = parentFolder;
        }
        return parentFolderOrRoot;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // The left button behaves like system back; the create button opens the folder-creation
        // screen and waits for its result.
        if (v.getId() == R.id.btnLeft) {
            onBackPressed();
        } else if (v.getId() == R.id.ivCreateFolder) {
            Intent intent = new Intent(this, CreateConversationFolderActivity.class);
            startActivityForResult(intent, REQUEST_CREATE_FOLDER);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // Rows are looked up through the AdapterView, so row 0 is the parent or root entry that
        // initData inserted.
        ConversationFolder folder = (ConversationFolder) parent.getItemAtPosition(position);
        if (folder == null) {
            NBSActionInstrumentation.onItemClickExit();
            return;
        }

        // No move is made when the target is the current folder, where null and "" count as the
        // same; for example, a current id of "" and a target id of null returns here.
        if (isSameFolderId(currentFolderId, folder.getId())) {
            NBSActionInstrumentation.onItemClickExit();
            return;
        }
        // The move runs through the manager with this callback: onPreExecute shows the loading
        // overlay and onPostExecute hides it again before checking the outcome.
        folderManager.moveConversationsToFolder(conversations, folder.getId(), new TaskCallback() {
            @Override
            public void onPreExecute() {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(Object result) {
                loadingView.setVisibility(View.GONE);
                TData data = (TData) result;
                // Only a TData whose result is 1 counts as success. Otherwise the toast shows the
                // server's error message, or the generic unknown-error string when the message is
                // missing or empty.
                if (data == null || data.getResult() != 1) {
                    final String defaultError = getString(R.string.message_unknown_error);
                    String finalError = data == null || TextUtils.isEmpty(data.getErrorMsg())
                            ? defaultError
                            : data.getErrorMsg();
                    CxToast.makeText(MoveConversationFolderActivity.this, finalError).show();
                } else {
                    // RESULT_OK lets a parent copy of this screen close itself as well, through
                    // onActivityResult.
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public void onFolderClick(ConversationFolder folder) {
        // All extras of this screen's intent are copied, so the child gets the same conversations
        // and curFolderId; only "pFolder" is replaced with the tapped folder.
        Intent intent = new Intent(this, MoveConversationFolderActivity.class);
        Bundle bundle = new Bundle(getIntent().getExtras());
        bundle.putParcelable("pFolder", folder);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_MOVE_FOLDER);
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The list is rebuilt after any return from the create screen, whatever the result code,
        // so a new folder shows up.
        if (requestCode == REQUEST_CREATE_FOLDER) {
            initData();
        } else if (requestCode == REQUEST_MOVE_FOLDER && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * 验证fromId是否等于toId, null和""表示同一个
     * */
    public final boolean isSameFolderId(String fromId, String toId) {
        // Treats null and "" as equal, and otherwise compares the strings exactly. For example,
        // (null, "") gives true, ("5", "5") gives true and ("5", null) gives false.
        if (TextUtils.isEmpty(fromId) && TextUtils.isEmpty(toId)) {
            return true;
        }
        if (TextUtils.equals(fromId, toId)) {
            return true;
        }
        return false;
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The touch event goes to the gesture instrumentation first, then goes through normal
        // dispatch unchanged.
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }
}
