/*
 * Extends the HTML editor fragment to create, edit and submit task content, choosing its path from
 * the "from" and "mode" arguments. onAttach reads those arguments and prepares the web viewer
 * parameters. onActivityCreated then loads an existing task, a student's work or forwarded
 * attachments into the editor. Most loads go through repository observers whose success branch
 * hands a Result to an on...Loaded or handle...Result method. Content reaches the web editor
 * through editorBridge, either after fixed delays or once onPageLoaded has set pageLoaded.
 * submitCard is the exit point: it either posts form fields to a web page opened for a result, or
 * saves or submits directly and finishes the activity on success.
 */
package com.elnoren.mobile.editor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.BaseGearBean;
import com.elnoren.fanya.common.model.Card;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.libhtmleditor.bean.CloudInfo;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.attachment.model.AttCourse;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.manager.AttachmentMessageSender;
import com.elnoren.mobile.chat.manager.ChatCmdManager;
import com.elnoren.mobile.course.persistence.MobileLearnRepository;
import com.elnoren.mobile.fanya.GroupActiveData;
import com.elnoren.mobile.fanya.MissionTask;
import com.elnoren.mobile.forward.ForwardParams;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebViewerUtil;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;

import app.api2.ApiUrls;
import app.config.DomainConfig;
import app.content.GsonHolder;
import app.net2.Resource2;

import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditorForTaskFragment extends EditorForHtmlFragment {

    /**
     * Used both when launching the publish page in submitWebMission and to recognise its answer in
     * onActivityResult; the two must match or the result is ignored.
     */
    public static final int REQUEST_CODE = 34928;

    /**
     * Values of the "from" argument. FROM_DEFAULT, FROM_GROUP and FROM_STUDENT take the web
     * publish path with a "下一步" button; FROM_ACTIVE, and any other value, takes the direct save or
     * submit path with a "提交" button.
     */
    public static final int FROM_DEFAULT = 0;
    public static final int FROM_ACTIVE = 1;
    public static final int FROM_GROUP = 2;
    public static final int FROM_STUDENT = 3;

    /**
     * Written by buildWebViewerParams, then by the "conf" argument in onActivityCreated, and by
     * initToolConfig; whichever write came last is what submitWebMission sends as "configs" and
     * submitStuMission sends as "config".
     */
    public String config = "";
    public int from;
    public String courseId2;
    public String classId;
    public String activeId = "";
    /**
     * Null until a load succeeds; submitWebMission refuses to proceed in edit mode while it is
     * null.
     */
    public MissionTask missionTask;
    /**
     * Starts as an empty list and is replaced by the forwarded attachments in mode 3.
     * loadAttachmentContent and buildCourseJson read element 0, so that path needs at least one
     * entry.
     */
    public List<Attachment> attachmentList = new ArrayList<>();
    public String stuId;
    /**
     * Taken from the loaded task and sent back as "editVersion" on a group save when it is not
     * blank.
     */
    public String editVersion;

    /**
     * When 1, submitMission saves through the group endpoint; any other value submits through the
     * student endpoint.
     */
    public int groupActive;
    public ForwardParams forwardParams;
    /**
     * 1 edits an existing task; 0 and 3 create one, and 3 also starts from forwarded attachments.
     */
    public int mode;
    public String extraContent;

    /**
     * Only read on the default path in edit mode: 1 sends activeLibraryOrNotBegin "2", and any
     * other value sends "0".
     */
    public int editType;

    /**
     * Created with the no-argument Handler constructor, so it posts to the looper of the thread
     * that constructs the fragment; used for the delayed attachment insertions.
     */
    public Handler handler24 = new Handler();
    /**
     * Set by onPageLoaded; fillMissionIntoEditor does nothing until it is true.
     */
    public boolean pageLoaded = false;
    /**
     * Passed by submitMission to saveGroupMission; the dialog retry in handleSaveResult passes
     * true directly instead of changing this field.
     */
    public boolean forceSave = false;

    /**
     * Any edit to the title re-enables submit, and after each change a toast warns once the
     * trimmed title has reached 200 characters. Because onActivityCreated also installs a
     * 200-character LengthFilter, the warning fires at the limit: typing the 200th character gives
     * a trimmed length of 200 and shows it.
     */
    public TextWatcher taskTitleWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence cs, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence cs, int start, int before, int count) {
            setSubmitEnabled(true);
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Trimming means surrounding spaces do not count toward the warning, although they
            // still count toward the input filter's limit.
            String title = editable.toString().trim();
            if (!StringUtils3.isEmpty(title)) {
                if (title.length() >= 200)
                    CxToast.makeText(getActivity(), "标题字数不能超过200字").show();
            }
        }

    };

    /**
     * Serialises the first attachment's course reference into a Course with one chapter holding
     * one card. Course fields come from the first entry of the forwarded course data. The
     * knowledge label fills both label and name, and the card carries only its id. If the first
     * attachment has no course, a Course with none of these fields set is serialised.
     */
    public final String buildCourseJson() {
        AttCourse attCourse = attachmentList.get(0).getAtt_course();
        Course bean = new Course();
        if (attCourse != null) {
            bean.imageurl = attCourse.getforwardCourse().getCourse().getData().get(0).getImageurl();
            bean.id = attCourse.getforwardCourse().getCourse().getData().get(0).getId();
            bean.name = attCourse.getforwardCourse().getCourse().getData().get(0).getName();
            bean.teacherfactor = attCourse.getforwardCourse().getCourse().getData().get(0)
                    .getTeacherfactor();

            Knowledge knowledge = new Knowledge();
            knowledge.label = attCourse.getKnowledgeLabel();
            knowledge.id = attCourse.getKnowledgeId();
            knowledge.name = attCourse.getKnowledgeLabel();
            List<Card> baseGearBeans = new ArrayList<>();
            Card c = new Card();
            c.id = attCourse.getCardId();
            baseGearBeans.add(c);
            knowledge.cardList = new ArrayList<>();
            knowledge.cardList.addAll(baseGearBeans);

            bean.chapterList.add(knowledge);
        }
        return GsonHolder.gson().toJson(bean);
    }

    /**
     * Collects the cloud-file attachments into CloudInfo records, with the file id stored as
     * objectid, and serialises them. Attachments without such a file are skipped, so a list with
     * none yields "[]".
     */
    public final String buildDalneTiaJson() {
        List<CloudInfo> cloudInfos = new ArrayList<>();
        for (Attachment attachment : attachmentList) {
            AttDalneTiaFile attDalneTiaFile = attachment.getAtt_dalnetia();
            if (attDalneTiaFile != null) {
                CloudInfo cloudInfo = new CloudInfo();
                cloudInfo.name = attDalneTiaFile.getName();
                cloudInfo.size = attDalneTiaFile.getSize();
                cloudInfo.objectid = attDalneTiaFile.getFileId();
                cloudInfos.add(cloudInfo);
            }
        }
        return GsonHolder.gson().toJson(cloudInfos);
    }

    /**
     * Builds the URL and title for the embedded editor page. The config and params JSON are
     * URL-encoded into query parameters; for example, the config becomes
     * %7Bnojob%3Atrue%2Cnomenu%3Atrue%7D. t is the current time in milliseconds, so each built URL
     * differs. On a JSON or encoding exception the stack trace is printed and the parameters are
     * returned as far as they were filled.
     */
    public final WebViewerParams buildWebViewerParams() {
        WebViewerParams webViewerParams = new WebViewerParams();
        try {
            // 前台页面config=方式传递参数
            config = "{nojob:true,nomenu:true}";
            JSONObject json = new JSONObject();
            json.put("courseid", courseId2);
            // Only the course id varies; class and knowledge ids are always sent as 0 here.
            json.put("classid", 0);
            json.put("knowledgeid", 0);
            String params = json.toString();
            String jsConfig = URLEncoder.encode(config, "UTF-8");
            String jsParams = URLEncoder.encode(params, "UTF-8");
            String url = String.format(
                    DomainConfig.ANANAS_URL + "ananas/editor-inner.html?conf=%s&params=%s&t=%s",
                    jsConfig,
                    jsParams,
                    System.currentTimeMillis() + "");
            webViewerParams.setUrl(url);
            // Default, group and student sources get the group_mission title; FROM_ACTIVE gets
            // submit_group_mission.
            if (from == FROM_DEFAULT || from == FROM_GROUP || from == FROM_STUDENT) {
                webViewerParams.setTitle(getContext().getString(R.string.group_mission));
            } else {
                webViewerParams.setTitle(getContext().getString(R.string.submit_group_mission));
            }
            webViewerParams.setUseClientTool(1);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return webViewerParams;
    }

    /**
     * On status 1 it records the task and its version, puts the title in the field at once, moves
     * the caret to its end and focuses it, and waits 3000 ms before filling the web editor. A null
     * task, or an empty title or content, becomes an empty string. Any other status shows the
     * server message, or "加载失败" when that message is empty.
     */
    public final void onMissionLoaded(Result result) {
        if (result.getStatus() == 1) {
            missionTask = (MissionTask) result.getData();
            if (missionTask != null) editVersion = missionTask.getCurrentVersion();

            String title = missionTask == null || StringUtils3.isEmpty(missionTask.getTitle())
                    ? ""
                    : missionTask.getTitle();
            // Copied into a final local so the delayed Runnable can read it.
            final String finalContent = missionTask == null || StringUtils3.isEmpty(missionTask.getContent())
                    ? ""
                    : missionTask.getContent();
            titleEdit.setText(title);

            // 增加延时加载webView
            titleEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The Runnable runs 3 s later, possibly after the activity has gone, so it
                    // stops instead of touching the editor or resources.
                    if (ImageLoader2.isActivityDestroyed(getContext())) {
                        return;
                    }
                    editorBridge.setContent(finalContent);
                    editorBridge.setPlaceholder(getResources().getString(R.string.mission_introduce));
                    // Loading is dismissed again once the content and placeholder are in place.
                    dismissLoading();
                }
            }, 3000);
            titleEdit.setSelection(titleEdit.getText().length());
            titleEdit.setFocusable(true);
            titleEdit.setFocusableInTouchMode(true);
            titleEdit.requestFocus();
            // The keyboard is shown on the main thread, 800 ms after the title gets focus.
            titleEdit.postDelayed(() -> ImageLoader2.showSoftInput(hostActivity, titleEdit), 800);
        } else {
            String errorMsg = result.getMessage();
            if (StringUtils3.isEmpty(errorMsg)) {
                errorMsg = "加载失败";
            }
            CxToast.makeText(hostActivity, errorMsg).show();
        }
    }

    /**
     * Handles the group save response, and submit is re-enabled first whatever the outcome. On
     * status 1 it asks for a refresh. If the payload's own status is 2, it shows the payload
     * message in a confirm dialog whose OK resends the same html and tree with forceSave true,
     * while Cancel only closes it. Otherwise it handles chat, toasts the payload message (or the
     * result message when there is no payload) and finishes with RESULT_OK. A null result does
     * nothing beyond re-enabling submit.
     */
    public final void handleSaveResult(Result result, String html, String tree) {
        setSubmitEnabled(true);
        if (result != null) {
            if (result.getStatus() == 1) {
                WebViewerUtil.getInstance().notifyRefreshMode(1);
                final GroupActiveData data = (GroupActiveData) result.getData();
                if (data != null && data.getStatus() == 2) {
                    CustomerDialog dialog = new CustomerDialog(getContext());
                    dialog.setTitleText(data.getMessage());
                    dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The retry goes back through saveGroupMission, so its response
                            // arrives here again; a second status 2 shows the dialog again.
                            saveGroupMission(html, tree, true);
                        }
                    });
                    dialog.show();
                } else {
                    openChatFromResult(result);
                    WebViewerUtil.getInstance().notifyRefreshMode(1);
                    CxToast.makeText(getContext(), data != null ? data.getMessage() : result.getMessage()).show();
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            } else {
                CxToast.makeText(getContext(), result.getMessage()).show();
            }
        }
    }

    /**
     * On status 1 it stores the task and calls fillMissionIntoEditor. On failure it toasts the
     * message, or the "加载失败" fallback when the message is empty.
     */
    public final void onStuMissionLoaded(Result result) {
        if (result.getStatus() == 1) {
            missionTask = (MissionTask) result.getData();
            // Fills only if the page has loaded; otherwise onPageLoaded fills later, so whichever
            // comes second, this result or the page load, performs the fill.
            fillMissionIntoEditor();
        } else {
            String errorMsg = result.getMessage();
            if (StringUtils3.isEmpty(errorMsg)) {
                errorMsg = "加载失败";
            }
            CxToast.makeText(hostActivity, errorMsg).show();
        }

    }

    /**
     * Loading is dismissed first. Status 1 triggers chat handling from the top-level data, a toast
     * and finishing with RESULT_OK. Any other status shows the message and re-enables submit so
     * the user can retry.
     */
    public final void handleSubmitResult(Result result) {
        dismissLoading();
        if (result.getStatus() == 1) {
            openChatFromData(result);
            CxToast.makeText(hostActivity, result.getMessage()).show();
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else {
            CxToast.makeText(hostActivity, result.getMessage()).show();
            setSubmitEnabled(true);
        }
    }

    /**
     * Builds the tool configuration JSON with nojob true and a list of tool names, stores its text
     * in config and parses the tools array into the inherited tools list. Any exception is printed
     * and leaves config and tools as they were before the failing step.
     */
    public final void initToolConfig() {
        try {
            JSONObject json = new JSONObject();
            if (from == 1) {
                json.put("nojob", true);
                JSONArray toolsArr = new JSONArray();
                toolsArr.put("image");
                toolsArr.put("camera");
                toolsArr.put("audio");
                toolsArr.put("cloud");
                toolsArr.put("file");
                toolsArr.put("note");
                toolsArr.put("chapter");
                json.put("tools", toolsArr);
                config = json.toString();
            } else {
                json.put("nojob", true);
                JSONArray toolsArr = new JSONArray();
                toolsArr.put("image");
                toolsArr.put("camera");
                toolsArr.put("audio");
                toolsArr.put("cloud");
                toolsArr.put("file");
                toolsArr.put("note");
                toolsArr.put("chapter");
                json.put("tools", toolsArr);
                config = json.toString();
            }
            // optString returns the array as JSON text, such as ["image","camera",...], which
            // parseToolList turns into the tool list.
            tools = parseToolList(json.optString("tools"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses how to serialise forwarded attachments from the type of the first one. Types 2, 3,
     * 4, 6, 26 and 29 send the whole list as JSON, 18 sends only cloud files, and 17 sends the
     * first course. Other types send nothing, and an empty list throws on get(0).
     */
    public final void loadAttachmentContent() {
        int attType = attachmentList.get(0).getAttachmentType();
        switch (attType) {
            case 2:
            case 3:
            case 4:
            case 6:
            case 26:
            case 29:
                String json = GsonHolder.gson().toJson(attachmentList);
                sendContentToEditor(attType, json);
                break;
            case 18:
                sendContentToEditor(attType, buildDalneTiaJson());
                break;
            case 17:
                sendContentToEditor(attType, buildCourseJson());
                break;
        }

    }


    /**
     * Schedules the insertion of the JSON into the web editor 3000 ms later on handler24, picking
     * the bridge call by type: 2 images, 18 cloud files, 3/4/6 files, 17 chapter, 26 resource
     * library, 29 video. Each Runnable returns early if the activity is destroyed by then. Types
     * not listed schedule nothing.
     */
    public final void sendContentToEditor(int attType, final String json) {
        switch (attType) {
            case 2:
                handler24.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ImageLoader2.isActivityDestroyed(getContext())) {
                            return;
                        }
                        editorBridge.insertImages(json);
                    }
                }, 3000);
                break;
            case 18:
                handler24.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ImageLoader2.isActivityDestroyed(getContext())) {
                            return;
                        }
                        editorBridge.insertCloud(json);
                    }
                }, 3000);
                break;
            case 3:
            case 4:
            case 6:
                handler24.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ImageLoader2.isActivityDestroyed(getContext())) {
                            return;
                        }
                        editorBridge.insertFiles(json);
                    }
                }, 3000);
                break;
            case 17:
                handler24.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ImageLoader2.isActivityDestroyed(getContext())) {
                            return;
                        }
                        editorBridge.insertChapter(json);
                    }
                }, 3000);
                break;
            case 26:
                handler24.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ImageLoader2.isActivityDestroyed(getContext())) {
                            return;
                        }
                        editorBridge.insertResourceLibrary(json);
                    }
                }, 3000);
                break;
            case 29:
                handler24.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ImageLoader2.isActivityDestroyed(getContext())) {
                            return;
                        }
                        editorBridge.insertVideo(json);
                    }
                }, 3000);
                break;
        }
    }


    /**
     * Fetches a student's info for groupActive and stuId and observes it with this fragment as
     * owner. While loading it hides the web progress. Success dismisses loading and passes the
     * Result to onMissionLoaded, while an error only dismisses loading and shows no message.
     */
    public final void loadStudentWork(String stuId) {
        MobileLearnRepository.getInstance().fetchStudentInfo(groupActive, stuId).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> apiResponse) {

                if (apiResponse.isLoading()) {
                    hideWebProgress();
                } else if (apiResponse.isSuccess()) {
                    dismissLoading();
                    onMissionLoaded(apiResponse.data);
                } else if (apiResponse.isError()) {
                    dismissLoading();
                }
            }
        });
    }


    /**
     * The second argument of activeDetailUrl is 1 for FROM_GROUP and 0 otherwise. The observer
     * mirrors loadStudentWork but routes success to onStuMissionLoaded.
     */
    public final void loadActiveData(String activeId) {
        String url = "";
        if (from == EditorForTaskFragment.FROM_GROUP) {
            url = ApiUrls.activeDetailUrl(activeId, 1);
        } else {
            url = ApiUrls.activeDetailUrl(activeId, 0);
        }
        MobileLearnRepository.getInstance().fetchApi(url).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> apiResponse) {

                if (apiResponse.isLoading()) {
                    hideWebProgress();
                } else if (apiResponse.isSuccess()) {
                    dismissLoading();
                    onStuMissionLoaded(apiResponse.data);
                } else if (apiResponse.isError()) {
                    dismissLoading();
                }
            }
        });
    }

    /**
     * Posts the group task as a form. groupId always carries stuId. title, editVersion, content
     * (the html) and activeId are added only when not blank. The forceSave parameter shadows the
     * field of the same name. html and tree are captured for handleSaveResult, so a confirmed
     * retry can resend them.
     */
    public final void saveGroupMission(final String html, final String tree, boolean forceSave) {
        String title = titleEdit.getText().toString().trim();
        try {
            String url = ApiUrls.studentSaveRenwuUrl();
            HashMap<String, Object> params = new HashMap<>();
            params.put("groupId", stuId);
            if (!StringUtils3.isBlank(title)) {
                params.put("title", title);
            }
            if (!StringUtils3.isBlank(editVersion)) {
                params.put("editVersion", editVersion);
            }
            if (!StringUtils3.isBlank(html)) {
                params.put("content", html);
            }
            if (!StringUtils3.isBlank(activeId)) {
                params.put("activeId", activeId);
            }
            // Omitted entirely when false rather than sent as "0".
            if (forceSave)
                params.put("forceSave", "1");
            MobileLearnRepository.getInstance().postFormWithHost(url, params).observe(this, new Observer<Resource2<Result>>() {
                @Override
                public void onChanged(@Nullable Resource2<Result> apiResponse) {

                    if (apiResponse.isLoading()) {
                        hideWebProgress();
                    } else if (apiResponse.isSuccess()) {
                        dismissLoading();
                        handleSaveResult(apiResponse.data, html, tree);
                    } else if (apiResponse.isError()) {
                        dismissLoading();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads data.chatData from the raw response. Its message array becomes attachments,
     * openChatView defaults to true, and an optional courseChatInfo supplies the chat id. For each
     * attachment whose chat course type is 5, an open-chat command goes to that chat, so two such
     * attachments send two commands. When openChatView is false, the attachments are sent to the
     * chat id, or to an empty id if none was given. A blank raw body returns at once; a missing
     * data, chatData or message entry throws inside the try, the catch prints it, and nothing is
     * sent.
     */
    public final void openChatFromResult(Result result) {
        try {
            if (StringUtils3.isBlank(result.getRawData())) {
                return;
            }
            JSONObject jsonObj = new JSONObject(result.getRawData());
            JSONObject dataObj = jsonObj.optJSONObject("data");
            JSONObject chatObj = dataObj.optJSONObject("chatData");
            Type type = new TypeToken<ArrayList<Attachment>>() {
            }.getType();
            ArrayList<Attachment> attachList = (ArrayList) GsonHolder.gson().fromJson(chatObj.optJSONArray("message").toString(), type);
            boolean openChatView = chatObj.optBoolean("openChatView", true);
            ChatCourseInfo courseChatInfo = null;
            JSONObject chatInfo = chatObj.optJSONObject("courseChatInfo");
            if (chatInfo != null) {
                courseChatInfo = GsonHolder.gson().fromJson(chatInfo.toString(), ChatCourseInfo.class);
            }

            String con = "";
            if (courseChatInfo != null && !StringUtils3.isEmpty(courseChatInfo.getChatid())) {
                con = courseChatInfo.getChatid();
                for (Attachment att : attachList) {
                    AttChatCourse attChatCourse = att.getAtt_chat_course();
                    if (attChatCourse != null && attChatCourse.getType() == 5) {
                        ChatCmdManager.getInstance(getActivity()).sendOpenChatCmd(con, true, courseChatInfo);
                    }
                }
            }
            if (!openChatView) {
                AttachmentMessageSender sender = new AttachmentMessageSender(hostActivity);
                sender.sendAttachments(con, true, attachList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same chat handling as openChatFromResult, but it reads message, openChatView and
     * courseChatInfo directly from the data object. It returns without action when data or its
     * message array is absent; only JSONException is caught here.
     */
    public final void openChatFromData(Result result) {
        try {
            if (StringUtils3.isBlank(result.getRawData())) {
                return;
            }
            JSONObject jsonObj = new JSONObject(result.getRawData());
            JSONObject dataObj = jsonObj.optJSONObject("data");
            if (dataObj == null || dataObj.optJSONArray("message") == null) {
                return;
            }
            Type type = new TypeToken<ArrayList<Attachment>>() {
            }.getType();
            ArrayList<Attachment> attachList = (ArrayList) GsonHolder.gson()
                    .fromJson(dataObj.optJSONArray("message").toString(), type);
            boolean openChatView = dataObj.optBoolean("openChatView", true);
            ChatCourseInfo courseChatInfo = null;
            JSONObject chatInfo = dataObj.optJSONObject("courseChatInfo");
            if (chatInfo != null) {
                courseChatInfo = GsonHolder.gson().fromJson(chatInfo.toString(), ChatCourseInfo.class);
            }

            String con = "";
            if (courseChatInfo != null && !StringUtils3.isEmpty(courseChatInfo.getChatid())) {
                con = courseChatInfo.getChatid();
                for (Attachment att : attachList) {
                    AttChatCourse attChatCourse = att.getAtt_chat_course();
                    if (attChatCourse != null && attChatCourse.getType() == 5) {
                        ChatCmdManager.getInstance(getActivity())
                                .sendOpenChatCmd(con, true, courseChatInfo);
                    }
                }
            }
            if (!openChatView) {
                AttachmentMessageSender sender = new AttachmentMessageSender(hostActivity);
                sender.sendAttachments(con, true, attachList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the stored task's title and content into the field and editor, sets the placeholder,
     * dismisses loading and focuses the title with the caret at its end, then shows the keyboard
     * 300 ms later. It does nothing before the page has loaded and expects missionTask to be set.
     */
    public final void fillMissionIntoEditor() {
        if (pageLoaded) {
            titleEdit.setText(missionTask.getTitle());
            editorBridge.setContent(missionTask.getContent());
            editorBridge.setPlaceholder(getContext().getResources().getString(R.string.mission_introduce));
            dismissLoading();
            titleEdit.setSelection(titleEdit.getText().length());
            titleEdit.setFocusable(true);
            titleEdit.setFocusableInTouchMode(true);
            titleEdit.requestFocus();
            //弹出键盘
            titleEdit.postDelayed(() -> ImageLoader2.showSoftInput(hostActivity, titleEdit), 300);

        }
    }

    /**
     * Its only button re-enables submit, because submitCard returns without submitting when this
     * dialog is shown.
     */
    public final void showEmptyTitleDialog() {
        CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.addMessage("标题与内容不能同时为空");
        dialog.setNeutralButton(getResources().getString(R.string.common_dialog_know),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setSubmitEnabled(true);
                    }
                });
        dialog.show();
    }

    /**
     * Posts the student's submission as a request body. stuId is always included; title, content
     * and config are added only when not blank. Success goes to handleSubmitResult.
     */
    public final void submitStuMission(String content, String codes, final String puid) {
        String title = titleEdit.getText().toString().trim();
        try {
            String url = ApiUrls.stuSubmitUrl();
            HashMap<String, Object> params = new HashMap<>();
            params.put("stuId", stuId);
            if (!StringUtils3.isBlank(title)) {
                params.put("title", title);
            }
            if (!StringUtils3.isBlank(content)) {
                params.put("content", content);
            }
            if (!StringUtils3.isBlank(config)) {
                params.put("config", config);
            }
            MobileLearnRepository.getInstance().postBody(url, params).observe(this, new Observer<Resource2<Result>>() {
                @Override
                public void onChanged(@Nullable Resource2<Result> apiResponse) {

                    if (apiResponse.isLoading()) {
                        hideWebProgress();
                    } else if (apiResponse.isSuccess()) {
                        dismissLoading();
                        handleSubmitResult(apiResponse.data);
                    } else if (apiResponse.isError()) {
                        dismissLoading();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When groupActive is 1 it saves through saveGroupMission, passing the content as html, the
     * codes as tree and the forceSave field. Any other value submits through submitStuMission.
     */
    public final void submitMission(final String content, final String codes) {
        final String puid = AccountManager.getInstance().getAccount().getPuid();
        if (groupActive == 1) {
            saveGroupMission(content, codes, forceSave);
        } else {
            submitStuMission(content, codes, puid);
        }
    }

    /**
     * Sends the task to a publish web page instead of calling the API. In edit mode it first needs
     * a loaded task; it takes the course id and puid from it, and the class id too except for
     * student sources. Without a loaded task it returns with submit re-enabled. In modes 0 and 3
     * the puid comes from the signed-in account; other modes leave it empty.
     */
    public final void submitWebMission(String contents, String codes) {
        String puid = "";
        if (mode == 1) {// 编辑模式
            if (missionTask == null) {
                setSubmitEnabled(true);
                return;
            }
            if (from != FROM_STUDENT)
                classId = missionTask.getClassId();
            courseId2 = missionTask.getCourseId();
            puid = missionTask.getPuid();
        } else if (mode == 0 || mode == 3) {// 创建模式
            puid = AccountManager.getInstance().getAccount().getPuid();
        }
        // A LinkedHashMap keeps the fields in insertion order when they are posted.
        HashMap<String, String> params = new LinkedHashMap<>();
        String title = titleEdit.getText().toString().trim();
        // Default source: eight base fields. In edit mode activeLibraryOrNotBegin is added, "2"
        // when editType is 1 and "0" otherwise. Group and student sources add isclone "1" and
        // activeLibraryOrNotBegin "1". Any other source leaves the map empty.
        if (from == FROM_DEFAULT) {
            if (mode != 1) {
                params.put("courseId", courseId2);
                params.put("puid", puid);
                params.put("classId", classId);
                params.put("title", title);
                params.put("content", contents);
                params.put("configs", config);
                params.put("codes", codes);
                params.put("aid", activeId);
            } else {// 编辑模式
                if (editType == 1) {
                    params.put("courseId", courseId2);
                    params.put("puid", puid);
                    params.put("classId", classId);
                    params.put("title", title);
                    params.put("content", contents);
                    params.put("configs", config);
                    params.put("codes", codes);
                    params.put("aid", activeId);
                    params.put("activeLibraryOrNotBegin", "2");
                } else {
                    params.put("courseId", courseId2);
                    params.put("puid", puid);
                    params.put("classId", classId);
                    params.put("title", title);
                    params.put("content", contents);
                    params.put("configs", config);
                    params.put("codes", codes);
                    params.put("aid", activeId);
                    params.put("activeLibraryOrNotBegin", "0");
                }
            }
        } else if (from == FROM_GROUP || from == FROM_STUDENT) {
            params.put("courseId", courseId2);
            params.put("puid", puid);
            params.put("classId", classId);
            params.put("title", title);
            params.put("content", contents);
            params.put("configs", config);
            params.put("codes", codes);
            params.put("aid", activeId);
            params.put("isclone", "1");
            params.put("activeLibraryOrNotBegin", "1");
        }
        WebViewerParams webViewerParams = new WebViewerParams();
        // Edit mode posts to the task publish URL; every other mode posts to the active library
        // publish URL. The page is opened for a result under REQUEST_CODE.
        String url = mode == 1 ? ApiUrls.renwuPublishUrl() : ApiUrls.activeLibraryPublishUrl();
        webViewerParams.setUrl(url);
        webViewerParams.setUseClientTool(1);
        webViewerParams.setToolbarType(2);
        webViewerParams.setPostFields(params);
        Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", webViewerParams);
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Rebuilds the tool configuration before the base class pushes tools, so the panel gets this
     * fragment's tool list.
     */
    @Override
    public void pushToolsToPanel() {
        initToolConfig();
        super.pushToolsToPanel();
    }

    /**
     * Runs after onAttach has read from, mode, the ids and the attachments. Before calling super
     * it sets config from the "conf" argument, sets the action label and starts the load for the
     * source and mode. Default, group and student sources load the active detail in mode 1 or the
     * forwarded attachments in mode 3; other sources load the student's work in mode 1. After
     * super it sets the hint, adds the title watcher and caps the title at 200 characters.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Replaces the value buildWebViewerParams wrote during onAttach.
        if (bundle != null) config = (String) bundle.get("conf");
        if (from == FROM_DEFAULT || from == FROM_GROUP || from == FROM_STUDENT) {
            rightAction.setActionText("下一步");
            if (mode == 1) {
                loadActiveData(activeId);
            } else if (mode == 3) {
                loadAttachmentContent();
            }
        } else {
            rightAction.setActionText("提交");
            if (mode == 1) {
                loadStudentWork(stuId);
            }
        }
        super.onActivityCreated(savedInstanceState);
        if (from == FROM_DEFAULT)
            titleEdit.setHint(getContext().getString(R.string.group_mission_introduce));
        else titleEdit.setHint("请输入标题");
        titleEdit.addTextChangedListener(taskTitleWatcher);
        titleEdit.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(200) // 最大长度
        });
    }

    /**
     * Only the publish page launched with REQUEST_CODE is handled. RESULT_OK finishes this
     * activity with RESULT_OK as well; any other result re-enables submit so the user can try
     * again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 这里requestCode 一定要等于开始时设置的
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            } else {
                setSubmitEnabled(true);
            }
        }
    }

    /**
     * from, the course id, class id and mode are always read. FROM_ACTIVE then reads stuId, aid
     * and groupActive. Otherwise mode 1 reads aid and editType, and mode 3 reads the forwarded
     * attachments. The built web viewer parameters are stored back into the same argument bundle.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle bundle = getArguments();
        if (bundle != null) {
            from = bundle.getInt("from");
            courseId2 = (String) bundle.get("courseId");
            classId = (String) bundle.get("classId");
            mode = bundle.getInt("mode");
            if (from == EditorForTaskFragment.FROM_ACTIVE) {
                stuId = (String) bundle.get("stuId");
                activeId = (String) bundle.get("aid");
                groupActive = bundle.getInt("groupActive");
            } else if (mode == 1) {
                activeId = (String) bundle.get("aid");
                editType = bundle.getInt("editType");
            } else if (mode == 3) {
                forwardParams = (ForwardParams) bundle.get("forwardParams");
                // forwardParams is dereferenced without a check, so in mode 3 the argument must be
                // present.
                attachmentList = forwardParams.getAttachmentList();
            }
            // Runs after from and courseId2 are read, because the title and URL depend on them.
            bundle.putParcelable("webViewerParams", buildWebViewerParams());
        }
    }

    /**
     * Hides the keyboard, then stops with a dialog when the trimmed title is empty and the content
     * is blank. It then sends default, group and student sources to the publish page and every
     * other source to submitMission.
     */
    @Override
    public void submitCard(String codes, String content) {
        KeyboardUtils.hideSoftInput(getActivity().getCurrentFocus());
        // A title alone or content alone is enough; for example, an empty title with non-blank
        // content passes.
        if (StringUtils3.isEmpty(titleEdit.getText().toString().trim()) && StringUtils3.isBlank(content)) {
            showEmptyTitleDialog();
            return;
        }
        if (from == FROM_DEFAULT || from == FROM_GROUP || from == FROM_STUDENT) {
            submitWebMission(content, codes);
        } else {
            submitMission(content, codes);
        }
    }

    /**
     * After the base class handles the page load, sets the placeholder, marks the page loaded and
     * fills the editor if a task has already arrived. If the task arrives later,
     * onStuMissionLoaded fills it instead.
     */
    @Override
    public void onPageLoaded(WebView view, String url) {
        super.onPageLoaded(view, url);
        editorBridge.setPlaceholder(getResources().getString(R.string.mission_introduce));
        pageLoaded = true;
        if (missionTask != null) {
            fillMissionIntoEditor();
        }
    }
}
