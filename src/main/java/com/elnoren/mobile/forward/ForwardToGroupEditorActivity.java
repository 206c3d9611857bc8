/*
 * Lets the user forward content to one or more chosen groups as a new post, with optional text,
 * images and attachments. onCreate reads forwardParams, selectedGroups and bbsid from the intent
 * extras. When a circle id is known, either given directly or taken from a single selected group,
 * it runs a loader that fetches that group and merges it into selectedGroups through
 * handleLoadResult. onSubmit is registered as the SubmitListener; it builds a FormParams4Group and
 * hands it to ForwardSubmitter, which answers through the ForwardListener callbacks. On success
 * the activity records forward history, may share the new topic to a chat or courses and send red
 * packets, then finishes with RESULT_OK and a message.
 */
package com.elnoren.mobile.forward;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ui.CreateRedPacketFragment;
import com.elnoren.mobile.chat.util.ChatShareUtil;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicEditResult;
import com.elnoren.mobile.group.TopicUploadParam;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.ui.ForwardHistoryHelper;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.redpaper.RedPaperUtils;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.AlbumItem;
import com.gartetor.loader.DataParser;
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

import config.AppConfig;
import app.config.DomainConfig;
import app.content.GsonHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 转发页面
 */
@NBSInstrumented
@Deprecated
public class ForwardToGroupEditorActivity extends ForwardEditorActivity implements ForwardEditorActivity.SubmitListener, ForwardSubmitter.ForwardListener {

    /**
     * One id serves initLoader, the id check in onLoadFinished and the background parse in
     * completeListener, so all three must keep using this constant.
     */
    public static final int LOADER_ID = 0x00006801;
    /**
     * Taken from the extras in onCreate. getInitialAttachments and onSubmit dereference it without
     * a null check, so the launching intent must supply it.
     */
    public ForwardParams forwardParams;
    /**
     * onCreate replaces this initial list with the extras list, which may be null.
     * handleLoadResult recreates it when null. sendTopicMessage and onForwardSucceeded check
     * isEmpty before reading element 0, but openExamination and openSignIn read element 0 without
     * any check.
     */
    public ArrayList<Group> selectedGroups = new ArrayList<Group>();//选择的转发群组
    /**
     * When non-blank, this circle id takes precedence over the bbsid of a single selected group as
     * the source of groupBbsid.
     */
    public String bbsid;       //所属圈子bbsid
    /**
     * Circle id read by startGroupLoader to build the request URL; it is assigned just before
     * every startGroupLoader call.
     */
    public String groupBbsid;
    public LinearLayout pushRemindLayout;
    public CheckBox sendToMemberCheckBox;
    public ForwardSubmitter presenter;
    /**
     * Filled once, on the first getAttachMenuItems call. The LinkedHashMap keeps insertion order,
     * which fixes the menu order, and later changes to selectedGroups do not rebuild it.
     */
    public LinkedHashMap<String, Integer> attachMenuItems = new LinkedHashMap<String, Integer>();
    /**
     * Maps a group id to the UUID sent for it, so a second onSubmit before onForwardFinished
     * clears the map sends the same UUID for the same group.
     */
    public Map<String, String> uuidByGroupId = new HashMap<>();
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());

        // The extras are read before super.onCreate, so forwardParams and selectedGroups are
        // already set if the base class's setup calls overridden methods that use them.
        Bundle bundle = getIntent().getExtras();
        forwardParams = bundle.getParcelable("forwardParams");
        selectedGroups = bundle.getParcelableArrayList("selectedGroups");
        bbsid = bundle.getString("bbsid");

        super.onCreate(savedInstanceState);

        presenter = new ForwardSubmitter(this);
        presenter.setListener(this);
        setSubmitListener(this);

        pushRemindLayout = (LinearLayout) findViewById(R.id.llShowPushRemind);
        sendToMemberCheckBox = findViewById(R.id.cbsendMessageToMember);

        pushRemindLayout.setVisibility(View.GONE);
        pushRemindLayout.setOnClickListener(this);
        // A view holds a single click listener, so this one replaces the listener set on the line
        // above, and a tap on the row runs only toggleSendToMember.
        pushRemindLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                toggleSendToMember();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // An explicit bbsid wins. Otherwise group info is loaded only when exactly one group was
        // selected and it has a non-blank bbsid; with zero or several groups no loader runs.
        if (!StringUtils3.isBlank(bbsid)) {
            groupBbsid = bbsid;
            startGroupLoader();
        } else {// 判断用户是否只选择了一个群组，如果选择了，获取群组信息判断是否允许邀请
            if (selectedGroups != null && selectedGroups.size() == 1) {
                Group group = selectedGroups.get(0);
                if (group != null) {
                    updateAddMemberVisibility(group);
                    if (!StringUtils3.isBlank(group.getBbsid())) {
                        groupBbsid = group.getBbsid();
                        startGroupLoader();
                    }
                }
            }
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public final void handleParams(Map<String, String> param) {
    }

    public final void toggleSendToMember() {
        // The check reads the box before it is flipped, so the dialog can appear only when the box
        // is about to be turned on and the "createTopicRemind" preference is still 0. The
        // int-to-string-to-int round trip yields the same value.
        if (!sendToMemberCheckBox.isChecked() && Integer.parseInt(SharedPrefsUtils.getInt2(this, "createTopicRemind", 0) + "") == 0) {
            showCreateTopicRemindDialog();
        }
        sendToMemberCheckBox.setChecked(!sendToMemberCheckBox.isChecked());
    }

    /**
     * Runs only in forward mode 2 and returns quietly when the source data or its picture list is
     * null. Each picture becomes an AlbumItem that carries both its local path and its URL, and
     * the whole list replaces the editor's selected images.
     */
    public final void attachSourcePictures() {
        if (forwardParams != null && forwardParams.getForwardMode() == 2) {
            SourceData sourceData = forwardParams.getSourceData();
            if (sourceData == null) {
                return;
            }
            List<ForwardPictureInfo> pictureInfoList = sourceData.getPictureInfoList();
            if (pictureInfoList == null) {
                return;
            }
            List<AlbumItem> selectedImages = new ArrayList<>();
            for (ForwardPictureInfo pictureInfo : pictureInfoList) {
                AlbumItem albumItem = new AlbumItem();
                albumItem.setMediaPath(pictureInfo.getLocalPath());
                albumItem.setMediaUrl(pictureInfo.getImgUrl());
                selectedImages.add(albumItem);
            }
            setSelectedImages(selectedImages);
        }
    }

    /**
     * Status 1 means the loader succeeded and its data was parsed into a Group by
     * completeListener. A selected entry with the same id is swapped in place for the loaded
     * group, which inherits the old entry's creator flag. For example, [A, B] with a loaded B'
     * becomes [A, B'] carrying B's flag, while a loaded C becomes [A, B, C]. Success enables
     * sending and attaches the source pictures; failure disables sending and shows the message.
     */
    public final void handleLoadResult(Result result) {
        int status = result.getStatus();
        if (status == 1) {
            Group group = (Group) result.getData();
            boolean hasSame = false;
            if (selectedGroups == null) {
                selectedGroups = new ArrayList<>();
            }
            for (int i = 0; i < selectedGroups.size(); i++) {
                Group selected = selectedGroups.get(i);
                if (group.getId().equals(selected.getId())) {
                    selectedGroups.remove(selected);
                    // 保留已选择群组的群主标记
                    group.setIsCreater(selected.getIsCreater());
                    selectedGroups.add(i, group);
                    hasSame = true;
                    break;
                }
            }
            if (!hasSame) {
                selectedGroups.add(group);
            }
            // The single-group case uses the freshly loaded group, which has just replaced or
            // become the only entry.
            if (selectedGroups != null && selectedGroups.size() == 1) {
                updateAddMemberVisibility(group);
            }
            setSendEnabled(true);
            attachSourcePictures();
        } else {
            setSendEnabled(false);
            CxToast.makeText(this, result.getMessage()).show();
        }
    }

    /**
     * Does nothing unless the remind box is checked and a result exists, and only the first group
     * is used. Official groups share through their bbsid to courses; other groups share only when
     * they have a non-empty group chat id; otherwise nothing is sent.
     */
    public void sendTopicMessage(TopicEditResult editResult) {
        if (selectedGroups.isEmpty()) {
            return;
        }
        if (sendToMemberCheckBox.isChecked() && editResult != null) {
            Group selectedGroup = selectedGroups.get(0);
            Topic topic = buildTopic(editResult, selectedGroup);
            if (isOfficialGroup(selectedGroup)) {
                ChatShareUtil.shareTopicToCourses(this, topic, selectedGroup.getBbsid());
            } else if (!StringUtils3.isEmpty(selectedGroup.getGroupChatId())) {
                ChatShareUtil.shareTopicToGroup(this, selectedGroup, topic);
            }
        }
    }

    /**
     * Server fields come from the edit result, while the title and content come from the editors.
     * The creator name is set after the uid is parsed inside the same try, so a non-numeric uid
     * leaves both creator id and creator name unset, and the topic is still returned.
     */
    public Topic buildTopic(TopicEditResult editResult, Group selectedGroup) {
        Topic topic = new Topic();
        topic.setId(editResult.getTopicId());
        topic.setShareUrl(editResult.getShareUrl());
        topic.setContent_imgs(editResult.getImg_data());
        topic.setCreate_time(editResult.getCreate_time());
        topic.setCreaterFacility(editResult.getCreaterFacility());
        topic.setPhoto(editResult.getPhoto());
        topic.setTitle(getTitleText());
        topic.setContent(getContentText());
        try {
            topic.setCreaterId(Integer.parseInt(AccountManager.getInstance().getAccount().getUid()));
            topic.setCreaterName(AccountManager.getInstance().getAccount().getName());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        topic.setGroup(selectedGroup);
        return topic;
    }

    public boolean isOfficialGroup(Group group) {
        // A group counts as official only when its deptId equals 10000; a null group is never
        // official.
        return group != null && group.getDeptId() == 10000;
    }

    @Override
    public void onForwardFinished() {
        // Clearing the map makes the next submit generate fresh UUIDs for every group.
        uuidByGroupId.clear();
        setSendEnabled(true);
        hideLoading();
    }

    @Override
    public void onForwardReset() {
        setSendEnabled(false);
        showLoading();
    }

    /**
     * The existing loader is destroyed first because LoaderManager.initLoader reuses a live loader
     * with the same id and would ignore the new URL. The secondary loading shown here is hidden
     * again in onLoadFinished.
     */
    public final void startGroupLoader() {
        Bundle data = new Bundle();
        // 加载群组信息
        String groupUrl = ApiUrls.getCircleUrl(null, groupBbsid, AccountManager.getInstance().getAccount().getPuid(), 256);
        data.putString("apiUrl", groupUrl);
        getSupportLoaderManager().destroyLoader(LOADER_ID);
        showSecondaryLoading();
        getSupportLoaderManager().initLoader(LOADER_ID, data, new GroupInfoLoaderCallbacks());
    }

    public final void updateAddMemberVisibility(Group groupInfo) {
        // A null group returns without touching the push-remind row.
        if (groupInfo == null) {
            return;
        }
        GroupAuth groupAuth = groupInfo.getGroupAuth();
        if (groupAuth != null) {
            if (groupAuth.getAddMem() == 1) {
                pushRemindLayout.setVisibility(View.GONE);
            } else {
                pushRemindLayout.setVisibility(View.GONE);
            }
        } else {
            pushRemindLayout.setVisibility(View.GONE);
        }
    }

    /**
     * onCreateLoader builds a DataLoader from the args bundle that holds "apiUrl" and attaches
     * completeListener for background parsing. onLoadFinished hides the spinner and destroys the
     * loader before dispatching, so the cached result is not delivered a second time.
     */
    public class GroupInfoLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(ForwardToGroupEditorActivity.this, args);
            loader.setOnCompleteListener(completeListener);
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            int id = loader.getId();
            hideSecondaryLoading();
            getSupportLoaderManager().destroyLoader(id);
            if (id == LOADER_ID) {
                handleLoadResult(result);
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    public DataLoader.OnCompleteListener completeListener = new DataLoader.OnCompleteListener() {

        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            if (id == LOADER_ID) {
                // Parsing into a Group runs on the loader's background thread, so handleLoadResult
                // can cast result.getData() to Group without parsing on the UI thread.
                DataParser.parseObject(context, result, Group.class);
            }
        }
    };

    @Override
    public LinkedHashMap<String, Integer> getAttachMenuItems() {
        // Examination and sign-in entries are added only when exactly one group is selected and
        // the current uid equals that group's creator id. The note entry depends on
        // AppConfig.ENABLE_NOTE. Because the map is cached, this choice is fixed at the first
        // call.
        if (attachMenuItems.isEmpty()) {
            attachMenuItems.put(getString(R.string.attach_picture), com.gartetor.R.drawable.image_icon);
            attachMenuItems.put(getString(R.string.attach_take_pic), com.gartetor.R.drawable.photograph_icon);
            attachMenuItems.put(getString(R.string.attach_voice), com.gartetor.R.drawable.item_voice);
            attachMenuItems.put(getString(R.string.attach_video), com.gartetor.R.drawable.item_chat_video);
            attachMenuItems.put(getString(R.string.attach_yun_pan), com.gartetor.R.drawable.item_att_cloud_file);
            attachMenuItems.put(getString(R.string.attach_local_file), R.drawable.item_att_file);
            attachMenuItems.put(getString(R.string.attach_qa), com.gartetor.R.drawable.item_chat_qa);
            attachMenuItems.put(getString(R.string.attach_my), com.gartetor.R.drawable.item_chat_my);
            if (selectedGroups.size() == 1) {
                Group selectGroup = selectedGroups.get(0);//只有群主可以发起考试与签到
                String uid = AccountManager.getInstance().getAccount().getUid();
                String createUid = selectGroup.getCreaterId();
                if (StringUtils3.isEqual(uid, createUid)) {
                    attachMenuItems.put(getString(R.string.attach_examination), com.gartetor.R.drawable.item_chat_test_mission);
                    attachMenuItems.put(getString(R.string.attach_sign_in), com.gartetor.R.drawable.item_chat_sign_in);
                }
            }
            attachMenuItems.put(getString(R.string.attach_grouplist), com.gartetor.R.drawable.item_chat_group);
            attachMenuItems.put(getString(R.string.attach_live), com.gartetor.R.drawable.item_chat_live);
            if (AppConfig.ENABLE_NOTE) {
                attachMenuItems.put(getString(R.string.attach_note), com.gartetor.R.drawable.item_chat_note);
            }
            attachMenuItems.put(getString(R.string.attach_location), com.gartetor.R.drawable.item_chat_location);
            attachMenuItems.put(getString(R.string.attach_linker), R.drawable.item_chat_linkers);
        }

        return attachMenuItems;
    }

    @Override
    public List<Attachment> getInitialAttachments() {
        // Returns the list held by forwardParams, which may be null.
        List<Attachment> attachments = forwardParams.getAttachmentList();
        List<Attachment> retAttList = new ArrayList<>();
        if (attachments != null) {
            retAttList.addAll(attachments);
        }
        return attachments;
    }

    @Override
    public void onSubmit() {
        // Sending is disabled and loading is shown before the form is built, and both are restored
        // on the early return when buildSourceInfo yields null.
        setSendEnabled(false);
        showLoading();
        FormParams4Group params4Group = new FormParams4Group();
        params4Group.setTitle(getTitleText());       // title
        params4Group.setContent(getContentText());       // content
        params4Group.setImages(getSelectedImages());
        SourceInfo sourceInfo = buildSourceInfo(forwardParams, 1);
        if (sourceInfo == null) {
            CxToast.makeText(this, "").show();
            setSendEnabled(true);
            AccountManager.getInstance().getAccount();
            hideLoading();
            return;
        }
        params4Group.setSourceInfo(sourceInfo);
        DestinationInfo4Group destinationInfo = new DestinationInfo4Group();
        destinationInfo.setSource_type(forwardParams.getSourceType());
        // The destination always has type 1. It gets one SourceCircle per non-null group, and null
        // entries are skipped without error.
        destinationInfo.setType(1);
        List<SourceCircle> sourceCircles = new ArrayList<>();
        for (Group group : selectedGroups) {
            if (group == null) {
                continue;
            }
            SourceCircle sourceCircle = new SourceCircle();
            sourceCircle.setCircleId(group.getId());
            String uuid = uuidByGroupId.get(group.getId());
            // A group id seen earlier in this round keeps its UUID. For example, group g1 gets u1
            // on the first tap; a second onSubmit before onForwardFinished sends u1 again, and
            // after onForwardFinished g1 gets a new UUID.
            if (StringUtils3.isBlank(uuid)) {
                uuid = UUID.randomUUID().toString();
                uuidByGroupId.put(group.getId(), uuid);
            }
            sourceCircle.setUuid(uuid);
            sourceCircles.add(sourceCircle);
        }
        destinationInfo.setSource_circles(sourceCircles);
        params4Group.setDestinationInfo(destinationInfo);
        // The checkbox maps to remind 1 when checked and 0 when not.
        if (sendToMemberCheckBox.isChecked()) {
            params4Group.setRemind(1);
        } else {
            params4Group.setRemind(0);
        }
        presenter.submit(params4Group);
    }

    /**
     * 红包入口
     */
    @Override
    public void openRedPacket() {
        Intent intent = new Intent(this, CreateRedPacketFragment.class);
        RedPaperParam createRedPaperParam = new RedPaperParam();
        createRedPaperParam.setStype("3");
        intent.putExtra("attachs", createRedPaperParam);
        intent.putExtra(CommonConstants.EXTRA_KEY, CommonConstants.EXTRA_VALUE);
        // The member count is summed over all selected groups. For example, groups with 12 and 30
        // members give 42.
        int memberCount = 0;
        for (Group group : selectedGroups) {
            memberCount += group.getMem_count();
        }
        intent.putExtra("memberCount", memberCount);
        startFragmentForResult(intent, 61477);
    }

    /**
     * 考试
     */
    @Override
    public void openExamination() {
        // Requires at least one selected group, and uses only the first. It returns without
        // opening anything when that group's bbsid is blank. The URL carries the account puid and
        // the group id, and buildPostParams supplies the post fields.
        Group selectGroup = selectedGroups.get(0);
        String bbsId = selectGroup.getBbsid();
        if (StringUtils3.isBlank(bbsId)) {
            return;
        }
        final WebViewerParams webViewerParams = new WebViewerParams();
        String url = String.format(DomainConfig.MOBILE_LEARN_URL + "testPaper/preAddQuestion?uid=%s&appType=6&notFromGroupCreateActive=false&groupId=%s", AccountManager.getInstance().getAccount().getPuid(), selectGroup.getId());
        webViewerParams.setUrl(url);
        webViewerParams.setUseClientTool(1);
        webViewerParams.setPostFields(buildPostParams());
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", webViewerParams);
        startActivityForResult(intent, 61490);

    }

    /**
     * 签到
     */
    @Override
    public void openSignIn() {
        final WebViewerParams webViewerParams = new WebViewerParams();
        // Same pattern as openExamination, but with no blank-bbsid check, so the URL is built from
        // whatever bbsid the first group has.
        Group selectGroup = selectedGroups.get(0);
        webViewerParams.setUrl(ApiUrls.produceSignViewWithBbsUrl(this, 6, selectGroup.getBbsid(), selectGroup.getId()));
        webViewerParams.setUseClientTool(1);
        webViewerParams.setPostFields(buildPostParams());
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", webViewerParams);
        startActivityForResult(intent, 61476);

    }

    @Override
    public void onForwardSucceeded(Result result) {
        //刷新圈子列表
        GroupManager.getInstance(this).refresh(this);
        //这里保存转发历史群
        if (!selectedGroups.isEmpty() && isOfficialGroup(selectedGroups.get(0))) {
            ForwardHistoryHelper forwardHistoryHelper = new ForwardHistoryHelper();
            forwardHistoryHelper.addSharedGroups(this, selectedGroups);
        } else {
            ForwardHistoryHelper forwardHistoryHelper = new ForwardHistoryHelper();
            forwardHistoryHelper.addGroups(this, selectedGroups);
        }
        // Any parse or sharing exception is only logged, so the activity still sets its result and
        // finishes. Topic sharing and red packets run only when the response's data object yields
        // a non-zero topic id.
        try {
            JSONObject response = new JSONObject(result.getRawData());
            long topicId = 0;
            if (response != null) {
                JSONObject data = response.optJSONObject("data");
                if (data != null) {
                    topicId = data.optLong("");
                }

                if (topicId != 0) {
                    TopicEditResult editResult = GsonHolder.gson().fromJson(response.optString("data"), TopicEditResult.class);
                    editResult.setTopicId(topicId);
                    sendTopicMessage(editResult);
                    Topic topic = new Topic();
                    topic.setId(topicId);
                    topic.setTitle(getTitleText());
                    topic.setContent(getContentText());
                    RedPaperUtils.sendTopicRedPapersToGroups(selectedGroups, topic, getSelectedImages(), getAttachments());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The server message is preferred; a blank one falls back to the forward_successful
        // string, returned under "success".
        String success = result.getMessage();
        if (StringUtils3.isBlank(success)) {
            success = getString(R.string.forward_successful);
        }
        Intent intent = new Intent();
        intent.putExtra("success", success);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * This and the following lifecycle and input overrides only wrap the superclass call with
     * tracing hooks and change no behaviour.
     */
    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        NBSGestureInstrument.dispatchTouchEvent(motionEvent);
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A blank server message is replaced before the toast is shown.
     */
    @Override
    public void onForwardFailed(Result result) {
        String error = result.getMessage();
        if (StringUtils3.isBlank(error)) {
            error = "";
        }
        CxToast.makeText(this, error).show();
    }

    /**
     * Empty overrides leave the title and content editors unchanged.
     */
    @Override
    public void setupTitleEdit(EditText etTitle) {

    }

    @Override
    public void setupContentEdit(EditText etContent) {

    }

    @Override
    public void setupTitleView(TextView tvTitle) {
        tvTitle.setText("");
    }

    @Override
    public void setupRightButton(Button btnRight) {
        // The right button shows the confirm label and is forced visible.
        btnRight.setText(getResources().getString(R.string.topiclist_code_Sure));
        btnRight.setTextColor(Color.parseColor(""));
        btnRight.setVisibility(View.VISIBLE);
    }

    /**
     * The title and content are set only when non-empty. Unlike onSubmit, each call creates a
     * fresh UUID. The attachments are serialized to JSON with the shared Gson instance.
     */
    public final TopicUploadParam buildUploadParam() {
        TopicUploadParam topicUploadParam = new TopicUploadParam();
        if (!StringUtils3.isEmpty(getTitleText())) {
            topicUploadParam.setTitle(getTitleText());
        }
        if (!StringUtils3.isEmpty(getContentText())) {
            topicUploadParam.setContent(getContentText());
        }
        String uuid = UUID.randomUUID() + "";
        topicUploadParam.setUuid(uuid);
        topicUploadParam.setUid(AccountManager.getInstance().getAccount().getUid());
        topicUploadParam.setAttachment(GsonHolder.gson().toJson(getAttachments()));
        return topicUploadParam;
    }


    /**
     * Only the positive button stores 1 under "createTopicRemind", the flag toggleSendToMember
     * checks. Closing the dialog any other way leaves the flag at 0, so the dialog returns the
     * next time the box is turned on.
     */
    public void showCreateTopicRemindDialog() {
        CustomerDialog dlg = new CustomerDialog(this);
        dlg.addMessage("");
        dlg.setPositiveButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPrefsUtils.putInt2(ForwardToGroupEditorActivity.this, "createTopicRemind", 1);
                dialog.dismiss();
            }
        })
                .show();
    }
}
