/*
 * Runs a one-key operation handed in as an `OneKeyOperationItem` extra. It either creates a study
 * group, or creates or joins a group chat, for a list of member puids, then opens the result and
 * closes itself. Members come from the item itself or from its member URL, fetched through the
 * `LOADER_MEMBERS` loader. When opt is 1 or 2 the screen hides its own views and goes straight to
 * member loading and a confirm dialog. Otherwise the user picks group or chat from the two option
 * rows. Every network step is a `DataLoader` keyed by one of four loader ids. `completeListener`
 * parses the response in the background. `OperationLoaderCallback.onLoadFinished` routes the
 * parsed `Result` to a handler. Each handler except the member load ends the screen through
 * `finishWithResult`.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.bean.OneKeyOptCreateGroupItem;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.webapp.bean.OneKeyOperationItem;
import com.elnoren.study.account.AccountManager;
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
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class OneKeyOperationActivity extends BaseActivity {
    /**
     * Loader ids, one per request kind. `onCreateLoader`, `completeListener` and `onLoadFinished`
     * each branch on these same four values, so a new request kind needs a branch in all three.
     */
    public final static int LOADER_MEMBERS = 240;
    public final static int LOADER_CREATE_GROUP = 241;
    public final static int LOADER_CREATE_CHAT = 242;
    public final static int LOADER_ADD_CHAT_MEMBERS = 243;
    /**
     * `TYPE_*` picks what gets created once members are known, and `MODE_*` picks whether that
     * happens at once or after a confirm dialog. Both are carried through a member load by
     * `OperationLoaderCallback`.
     */
    public final static int TYPE_GROUP = 0;
    public final static int TYPE_CHAT = 1;
    public final static int MODE_DIRECT = 0;
    public final static int MODE_CONFIRM = 1;
    public Button backButton;
    public TextView titleText;
    public View rlCreateGroup;
    public View rlCreateWeChat;
    public View rlInputConcasts;
    public View pageLoading;
    /**
     * Filled by `parseIntentItem`; `onCreate` finishes before any other method runs if it stays
     * null, so later code dereferences it without checks.
     */
    public OneKeyOperationItem item;
    /**
     * Members whose puids are sent in every create or add request. `initData` seeds it from the
     * item, and a successful member load clears and replaces it.
     */
    public List<OneKeyOptCreateGroupItem> memberList = new ArrayList<>();
    /**
     * Returned to the caller by `onBackPressed` and by `finishWithResult(LOADER_CREATE_CHAT)`;
     * `onCreateChatResult` puts the new chat's JSON under "msg".
     */
    public Bundle resultExtras = new Bundle();
    /**
     * Set only by the positive buttons and never cleared, so once any dialog is confirmed, later
     * dismissals no longer close the screen.
     */
    public boolean isDialogConfirmed = false;
    public View rlTitle;
    public View rlContainer;
    public NBSTraceUnit _nbs_trace;

    /**
     * Attached to both confirm dialogs, so it fires on every dismissal, including after the
     * positive button.
     */
    public DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (isDialogConfirmed) {
                return;
            }
            // 对话框非确认关闭后，直接结束界面
            finishWithResult(-1);
        }
    };

    /**
     * Runs on the loader's background thread before `onLoadFinished`. It turns the raw response
     * into the typed data the handlers cast: a `ListData` of members, a `Group`, or just a status.
     */
    public DataLoader.OnCompleteListener completeListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            if (id == LOADER_MEMBERS) {
                DataParser.parseList(context, result, OneKeyOptCreateGroupItem.class);
            } else if (id == LOADER_CREATE_GROUP) {
                DataParser.parseObject(context, result, Group.class);
            } else if (id == LOADER_CREATE_CHAT || id == LOADER_ADD_CHAT_MEMBERS) {
                DataParser.parseResultStatus(context, result);
            }
        }
    };

    /**
     * Launches for a result, so the caller gets `resultExtras` back. The bundle must hold the item
     * under "oneKeyOperationItem" or the screen closes at once. Transition animations are turned
     * off.
     */
    public static void start(Activity activity, Bundle bundle, int requestCode) {
        Intent intent = new Intent(activity, OneKeyOperationActivity.class);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Same as `start`, but the result comes back to the fragment; `getActivity()` must be non-null
     * for the transition call.
     */
    public static void startFromFragment(Fragment fragment, Bundle bundle, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), OneKeyOperationActivity.class);
        intent.putExtras(bundle);
        fragment.startActivityForResult(intent, requestCode);
        fragment.getActivity().overridePendingTransition(0, 0);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Instrumentation hooks wrap each lifecycle method; the create-end hook is called on both
        // exit paths of `onCreate`.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onekeyoperation);

        // Without an item there is nothing to run, so the screen closes before any view or
        // listener is set up.
        if (!parseIntentItem()) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        initView();
        initData();
        bindClickListeners();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public final void initView() {
        rlTitle = findViewById(R.id.titleBar);
        backButton = (Button) findViewById(R.id.btnLeft);
        titleText = (TextView) findViewById(R.id.tvTitle);
        rlCreateGroup = findViewById(R.id.rlCreateGroup);
        rlCreateWeChat = findViewById(R.id.rlCreateWeChat);
        rlInputConcasts = findViewById(R.id.rlInputConcasts);
        pageLoading = findViewById(R.id.pageLoading);
        // Default layout for the picker case: loading hidden, the chat row shown, the
        // contacts-input row hidden.
        pageLoading.setVisibility(View.GONE);
        titleText.setText("一键操作");
        rlCreateWeChat.setVisibility(View.VISIBLE);
        rlInputConcasts.setVisibility(View.GONE);
        rlContainer = findViewById(R.id.rlContainer);

        // opt 1 and 2 skip the picker and go straight to member loading in confirm mode. Any other
        // opt leaves the picker visible, and only opt 0 lets back leave the screen.
        if (item.getOpt() == 1) {
            // 加载成员后确认创建小组
            resetViews();
            loadMembers(item.getMemberUrl(), TYPE_GROUP, MODE_CONFIRM);
        } else if (item.getOpt() == 2) {
            // 加载成员后确认创建群聊
            resetViews();
            loadMembers(item.getMemberUrl(), TYPE_CHAT, MODE_CONFIRM);
        }
    }


    /**
     * Runs after `initView`, but a member load that succeeds clears `memberList` before filling
     * it, so these seeded members only matter when no load replaces them.
     */
    public final void initData() {
        List<OneKeyOptCreateGroupItem> list = item.getMemeberPaids();
        if (list != null) {
            memberList.addAll(list);
        }
    }

    /**
     * Returns true only when the extras exist and hold a non-null parcelable under
     * "oneKeyOperationItem".
     */
    public final boolean parseIntentItem() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            item = bundle.getParcelable("oneKeyOperationItem");
            if (item != null) {
                return true;
            }
        }
        return false;
    }

    public final void bindClickListeners() {
        backButton.setOnClickListener(new ButtonClickListener());
        rlCreateGroup.setOnClickListener(new ButtonClickListener());
        rlCreateWeChat.setOnClickListener(new ButtonClickListener());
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

    @Override
    public void onPause() {
        // Turns off the exit animation, matching the zero transition used when starting.
        overridePendingTransition(0, 0);
        super.onPause();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onBackPressed() {
        // For any opt other than 0 back is ignored, and so is the title back button, which calls
        // this method. The screen then closes only through a handler or a dismissed dialog. For
        // opt 0 the caller gets `RESULT_OK` with `resultExtras`.
        if (item.getOpt() == 0) {
            Intent intent = new Intent();
            intent.putExtras(resultExtras);
            setResult(Activity.RESULT_OK, intent);
            super.onBackPressed();
        }
    }

    public final void loadMembers(String url, int type, int mode) {
        // Only item.getMemberUrl is checked, not the url argument. Both callers pass that same
        // value, so an empty member URL shows the toast and the screen closes. In direct mode
        // the check is skipped here, because the callers check it first.
        if (mode == MODE_CONFIRM && StringUtils3.isEmpty(item.getMemberUrl())) {
            CxToast.makeText(this, "参数不能为空").show();
            finishWithResult(-1);
            return;
        }
        // `initLoader` reuses a live loader with the same id and ignores new args. Destroying it
        // first makes each call fetch the given URL with the given type and mode.
        getSupportLoaderManager().destroyLoader(LOADER_MEMBERS);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", url);
        pageLoading.setVisibility(View.VISIBLE);
        getSupportLoaderManager().initLoader(LOADER_MEMBERS, bundle, new OperationLoaderCallback(type, mode));
    }

    /**
     * Built with type and mode for member loads, or with `fieldsMap` for the three write requests.
     * `onLoadFinished` reads only the fields that match the loader id.
     */
    public class OperationLoaderCallback implements LoaderManager.LoaderCallbacks<Result> {
        public int loadType;
        public int loadMode;
        public HashMap<String, String> fieldsMap;

        public OperationLoaderCallback() {
        }

        public OperationLoaderCallback(int loadType, int loadMode) {
            this.loadType = loadType;
            this.loadMode = loadMode;
        }

        public OperationLoaderCallback(HashMap<String, String> fieldsMap) {
            this.fieldsMap = fieldsMap;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // Any id other than the four returns null.
            DataLoader loader = null;
            if (id == LOADER_MEMBERS) {
                loader = new DataLoader(OneKeyOperationActivity.this, args);
                loader.setOnCompleteListener(completeListener);
            } else if (id == LOADER_CREATE_GROUP || id == LOADER_CREATE_CHAT || id == LOADER_ADD_CHAT_MEMBERS) {
                // The write requests carry their form fields in the loader args under "fieldsMap",
                // next to "apiUrl".
                args.putSerializable("fieldsMap", fieldsMap);
                loader = new DataLoader(OneKeyOperationActivity.this, args);
                loader.setOnCompleteListener(completeListener);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            pageLoading.setVisibility(View.GONE);
            int id = loader.getId();
            // Destroyed once handled, so the same result is not delivered again and the next
            // request with this id starts a new loader.
            getSupportLoaderManager().destroyLoader(id);
            if (id == LOADER_MEMBERS) {
                onMembersLoaded(result, this.loadType, this.loadMode);
            } else if (id == LOADER_CREATE_GROUP) {
                onGroupCreated(id, result);
            } else if (id == LOADER_CREATE_CHAT) {
                onCreateChatResult(id, result);
            } else if (id == LOADER_ADD_CHAT_MEMBERS) {
                onChatGroupResult(id, result);
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }

    }

    /**
     * 请求将指定成员加入已有群聊
     *
     * @param chatId 已有群聊的id
     */
    public final void requestAddChatMembers(String chatId) {
        // Nothing to add means no request, and the screen stays open.
        String puids = buildPuidList();
        if (StringUtils3.isEmpty(puids)) {
            return;
        }
        getSupportLoaderManager().destroyLoader(LOADER_ADD_CHAT_MEMBERS);
        String apiUrl = ApiUrls.getAddChatMembersUrl();
        Bundle args = new Bundle();
        HashMap<String, String> fieldsMap = new HashMap<>();
        fieldsMap.put("chatgroupid", chatId);
        fieldsMap.put("from", "client");
        // Here the puids are sent as a bracketed list, e.g. members "11" and "22" give "[11,22]".
        // Group and new-chat creation send the bare "11,22".
        fieldsMap.put("puids", "[" + puids + "]");
        args.putString("apiUrl", apiUrl);
        pageLoading.setVisibility(View.VISIBLE);
        getSupportLoaderManager().initLoader(LOADER_ADD_CHAT_MEMBERS, args, new OperationLoaderCallback(fieldsMap));
    }

    public final void requestCreateGroup() {
        String puids = buildPuidList();
        if (StringUtils3.isEmpty(puids)) {
            return;
        }
        getSupportLoaderManager().destroyLoader(LOADER_CREATE_GROUP);
        String apiUrl = ApiUrls.getCreateGroupUrl();
        Bundle args = new Bundle();
        HashMap<String, String> fieldsMap = new HashMap<>();
        // The item's creator puid is sent as creator, and the logged-in account's puid is sent
        // separately as "puid".
        fieldsMap.put("creator_puid", item.getCreatorPuid());
        fieldsMap.put("puids", puids);
        fieldsMap.put("bbsid", item.getBbsId());
        fieldsMap.put("name", item.getActiveName());
        fieldsMap.put("puid", AccountManager.getInstance().getAccount().getPuid());
        args.putString("apiUrl", apiUrl);
        pageLoading.setVisibility(View.VISIBLE);
        getSupportLoaderManager().initLoader(LOADER_CREATE_GROUP, args, new OperationLoaderCallback(fieldsMap));
    }

    /**
     * 新建群聊
     */
    public final void requestNewChatGroup() {
        String puids = buildPuidList();
        if (StringUtils3.isEmpty(puids)) {
            return;
        }
        getSupportLoaderManager().destroyLoader(LOADER_CREATE_CHAT);
        String apiUrl = ApiUrls.getCreateChatGroupUrl();
        Bundle args = new Bundle();
        HashMap<String, String> fieldsMap = new HashMap<>();
        fieldsMap.put("owner", item.getCreatorPuid());
        fieldsMap.put("puids", puids);
        // Sent as the constant "2" on every new chat.
        fieldsMap.put("utype", "2");
        fieldsMap.put("groupname", item.getActiveName());
        args.putString("apiUrl", apiUrl);
        pageLoading.setVisibility(View.VISIBLE);
        getSupportLoaderManager().initLoader(LOADER_CREATE_CHAT, args, new OperationLoaderCallback(fieldsMap));
    }

    /**
     * Joins member puids with commas in list order, e.g. members A, B and C give "A,B,C" and a
     * single member gives "A". An empty list returns null, which every caller treats as "do
     * nothing".
     */
    public final String buildPuidList() {
        if (memberList.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        if (memberList != null && !memberList.isEmpty()) {
            sb.append(memberList.get(0).getPuid());
            for (int i = 1; i < memberList.size(); i++) {
                String puid = memberList.get(i).getPuid();
                sb.append(",");
                sb.append(puid);
            }
            return sb.toString();
        }
        return null;
    }


    /**
     * The message toast and finish happen on failure too; only status 1 opens the new group's
     * topic list, using the `Group` parsed in the background.
     */
    public final void onGroupCreated(int id, Result result) {
        if (result.getStatus() == 1) {
            Group group = (Group) result.getData();
            GroupUtils.openTopicList(OneKeyOperationActivity.this, group);
        }
        CxToast.makeText(OneKeyOperationActivity.this, result.getMessage()).show();
        finishWithResult(id);
    }

    public final void onMembersLoaded(Result result, int type, int mode) {
        if (result.getStatus() == 1) {
            // The cast relies on `completeListener` having parsed this loader's result with
            // `parseList`.
            ListData<OneKeyOptCreateGroupItem> listData = (ListData<OneKeyOptCreateGroupItem>) result.getData();
            List<OneKeyOptCreateGroupItem> list = listData.getList();
            memberList.clear();
            memberList.addAll(list);
            // Direct mode is reached from `startCreateGroup` or `createChat` when the list was
            // empty, so it creates at once. Confirm mode comes from opt 1 or 2 and asks first.
            if (mode == MODE_DIRECT) {
                // 直接创建
                if (type == TYPE_GROUP) {
                    requestCreateGroup();
                } else if (type == TYPE_CHAT) {
                    createChat();
                }
            } else if (mode == MODE_CONFIRM) {
                // 确认后创建
                if (type == TYPE_GROUP) {
                    showCreateGroupDialog();
                } else if (type == TYPE_CHAT) {
                    showCreateChatDialog();
                }
            }
        } else {
            CxToast.makeText(OneKeyOperationActivity.this, result.getMessage()).show();
            finishWithResult(-1);
        }
    }


    /**
     * 加入已有群聊或创建新的群聊
     */
    public final void createChat() {
        // With members in hand, a blank group chat id means a new chat, and a non-blank one means
        // adding the members to that chat.
        if (!memberList.isEmpty()) {
            if (StringUtils3.isBlank(item.getGroupChatId())) {
                requestNewChatGroup();
            } else {
                requestAddChatMembers(item.getGroupChatId());
            }
        } else {
            // With no members and no URL the toast shows and the screen stays open. Otherwise
            // members are fetched in direct mode, and `onMembersLoaded` calls back into this
            // method with the list filled.
            if (StringUtils3.isEmpty(item.getMemberUrl())) {
                CxToast.makeText(this, "参数不能为空").show();
                return;
            }
            loadMembers(item.getMemberUrl(), TYPE_CHAT, MODE_DIRECT);
        }
    }

    /**
     * 处理将成员加入已有群聊的请求结果
     */
    public final void onChatGroupResult(int id, Result result) {
        try {
            // Reads the raw response body rather than the parsed status. A body that does not
            // parse is printed and skipped, and the screen still finishes below.
            JSONObject jsonObject = new JSONObject(result.getRawData());
            String errorMsg = jsonObject.optString("errorMsg");
            String msg = jsonObject.optString("msg");
            int res = jsonObject.optInt("result");
            // Result codes 1 and 2 both count as success and open the existing chat. Code 0 shows
            // "errorMsg", and any other code shows "msg".
            if (res == 1 || res == 2) {
                CxToast.makeText(this, "创建成功!").show();
                openChat(item.getGroupChatId());
            } else if (res == 0) {
                CxToast.makeText(this, errorMsg).show();
            } else {
                CxToast.makeText(this, msg).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finishWithResult(id);
    }

    public final void onCreateChatResult(int id, Result result) {
        // On success the response's "msg" object supplies "groupid". The id is stored back on the
        // item and the whole object goes into `resultExtras`, so the caller receives it.
        if (result.getStatus() == 1) {
            String data = result.getRawData();
            try {
                JSONObject jsonObject = new JSONObject(data);
                JSONObject msgJson = jsonObject.optJSONObject("msg");
                String groupId = msgJson.optString("groupid");
                item.setGroupChatId(groupId);
                resultExtras.putString("msg", msgJson.toString());
                openChat(groupId);
                CxToast.makeText(this, "创建成功!").show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            CxToast.makeText(this, result.getMessage()).show();
        }
        // Finishing with this id always returns `RESULT_OK`, even after a failure; then
        // `resultExtras` holds "msg" only if an earlier success put it there.
        finishWithResult(id);
    }

    /**
     * The chat screen takes the chat group id under the extra name "imGroupName".
     */
    public final void openChat(String groupId) {
        Intent intent = new Intent(OneKeyOperationActivity.this, ChattingActivity.class);
        intent.putExtra("imGroupName", groupId);
        startActivity(intent);
    }

    public final void showCreateGroupDialog() {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.addMessage("是否确认创建小组?");
        dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The flag is set before creating so `dismissListener` does not close the screen
                // while the request runs.
                isDialogConfirmed = true;
                startCreateGroup();
            }
        }).setNegativeButton("取消", null);
        // A dismissal without a confirm ends the screen through `finishWithResult(-1)`.
        dialog.setOnDismissListener(dismissListener);
        dialog.show();
    }

    /**
     * Same choice as `createChat`: request at once if members are known, else load them in direct
     * mode. An empty member URL only shows the toast.
     */
    public final void startCreateGroup() {
        if (!memberList.isEmpty()) {
            requestCreateGroup();
        } else {
            if (StringUtils3.isEmpty(item.getMemberUrl())) {
                CxToast.makeText(this, "参数不能为空").show();
                return;
            }
            loadMembers(item.getMemberUrl(), TYPE_GROUP, MODE_DIRECT);
        }
    }

    public final void showCreateChatDialog() {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.addMessage("是否确认创建群聊?");
        dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isDialogConfirmed = true;
                createChat();
            }
        }).setNegativeButton("取消", null);
        dialog.setOnDismissListener(dismissListener);
        dialog.show();
    }

    public final void finishWithResult(int loaderId) {
        // Only a chat creation hands data back to the caller. Every other id, including -1, just
        // finishes, and the caller receives whatever result was set before, which by Android's
        // default is `RESULT_CANCELED`.
        if (loaderId == LOADER_CREATE_CHAT) {
            Intent intent = new Intent();
            intent.putExtras(resultExtras);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (loaderId == LOADER_CREATE_GROUP) {
            finish();
        } else if (loaderId == LOADER_ADD_CHAT_MEMBERS) {
            finish();
        } else {
            finish();
        }
    }

    public final void resetViews() {
        rlTitle.setVisibility(View.GONE);
        rlCreateGroup.setVisibility(View.GONE);
        rlCreateWeChat.setVisibility(View.GONE);
        rlInputConcasts.setVisibility(View.GONE);
        // Alpha 00 makes the container fully transparent; together with the hidden title and rows,
        // only the dialog and loading view remain visible.
        rlContainer.setBackgroundColor(Color.parseColor("#00FFFFFF"));
    }

    @NBSInstrumented
    public class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view);
            int id = view.getId();
            // Routes by view id. The back button goes through `onBackPressed`, so it obeys the
            // same opt-0 rule as the system back key.
            if (id == R.id.btnLeft) {
                onBackPressed();
            } else if (id == R.id.rlCreateGroup) {
                showCreateGroupDialog();
            } else if (id == R.id.rlCreateWeChat) {
                showCreateChatDialog();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }
}
