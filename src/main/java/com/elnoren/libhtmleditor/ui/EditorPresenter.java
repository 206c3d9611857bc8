/*
 * Connects a native Android editor screen to a JavaScript editor page loaded in a WebView.
 * Page-side events handled here, such as onEditorLoaded or notifyCursorPos, are posted to the
 * main-thread Handler and then forwarded to EditorCallback. Native requests are built as script
 * strings that call the page's cxeditor object, and they go in one of three ways. executeJs fires
 * and forgets, evaluateJs returns a LiveData that receives the script's value, and
 * executeJsForResult registers an IdentifiedBase so dispatchResult or dispatchResults can later
 * route the answer by UUID. Clipboard paste turns app clipboard items into attachment, image or
 * HTML inserts, and pasted web images flow through PastedImageUploadHelper back into the page and
 * the note image store.
 */
package com.elnoren.libhtmleditor.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import resource.cache.CacheFileUtil;
import app.storage.ClipboardHelper;
import clipboard.AttachmentItem;
import clipboard.ClipContent;
import clipboard.ClipboardManager2;
import clipboard.PlainItem;
import clipboard.TextItem;
import app.database.NoteImageDao;
import app.note.widget.NoteDragHelperCompat;
import holder.EditingStatusHolder;
import app.callback2.CallBackHub;
import app.content.GsonHolder;
import app.htmleditor.IdentifiedBase;
import attachment2.AttachmentParser;
import note.NoteRemoteRepository;
import app.net2.Resource2;
import task.BackgroundWork;
import task.JobFactory;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.libhtmleditor.bean.EditingItemStatus;
import com.elnoren.libhtmleditor.bean.OpenImage;
import com.elnoren.libhtmleditor.bean.PastedImage;
import com.elnoren.libhtmleditor.manager.CommonHtmlEditorManager;
import com.elnoren.libhtmleditor.manager.EditorStatusManager3;
import com.elnoren.libhtmleditor.widget.EditorWebView;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.editor.bean.PlayVoiceAttachment;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.util.ImageUtils;
import com.elnoren.record.manager.AudioRecordManager;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.AlbumItem;
import com.gartetor.ui.WebClient;
import com.gartetor.util.DocumentNameUtils;
import com.gartetor.util.StringUtils3;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 处理编辑器相关
 */
public class EditorPresenter implements PastedImageUploadHelper.PastedImageUploadListener {
    /**
     * Page-side object name that executeJsForResult builds into every result-returning script, as
     * javaJs.onResult or javaJs.onResults; renaming it changes the generated calls.
     */
    public static final String jsObjectName = "javaJs";
    /**
     * Used by onClickAttachment both to fill a classId gap in course URLs and as a bundle extra
     * when an activity detail page is opened.
     */
    public String classId;
    public String courseId;
    /**
     * When true, onClickAttachment leaves course URLs without the classId and does not preview
     * type-19 attachments.
     */
    public boolean previewMode;
    public EditorCallback callback;
    /**
     * Read by isTeacherRole and written into course URLs as the roleType query value.
     */
    public int roleType;
    /**
     * Gates the image hand-off in getPasteContent: pasted HTML images go to the image upload
     * callback only when this is true.
     */
    public boolean autoInsert;
    /**
     * Result callbacks waiting for a page answer, matched by getUuid(). executeJsForResult adds to
     * it, and dispatchResult and dispatchResults remove from it. Every access runs under this
     * instance's lock, through the synchronized methods or block. The list is capped at ten, so an
     * eleventh outstanding request evicts the oldest entry, whose answer is then dropped.
     */
    public List<IdentifiedBase> pendingCallbacks = new ArrayList<>();
    /**
     * Defaults to the main looper and is replaced only by a non-null constructor argument; almost
     * every callback and UI action here is posted through it.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set to true in onMarkTimeCursor and playVoiceAttachment when playback is started from the
     * page; isVoicePlaying exposes it.
     */
    public boolean voicePlaying = false;
    /**
     * Holds the base context when the WebView was built with a MutableContextWrapper. It is cast
     * to Activity in setKeepScreenOn and to LifecycleOwner in commonGetRequest, commonPostRequest
     * and openVideo, so those paths need it to be a lifecycle-owning activity.
     */
    public Context context;
    public WebView webView;
    /**
     * Uploads pasted images and reports back through onUploaded and onFailed on this presenter.
     */
    public PastedImageUploadHelper uploadHelper;

    /**
     * Must run with a WebView that already has its final context, because the context is read once
     * here and kept for every later cast and toast.
     */
    public EditorPresenter(WebView webView, Handler mainHandler) {
        Context ctx = webView.getContext();
        this.context = ctx;
        // Unwraps the MutableContextWrapper so the stored context is the one it wraps, which the
        // later Activity and LifecycleOwner casts depend on.
        if (ctx instanceof MutableContextWrapper) {
            this.context = ((MutableContextWrapper) ctx).getBaseContext();
        }
        this.webView = webView;
        // A null handler keeps the default main-looper handler rather than leaving the field
        // empty.
        if (null != mainHandler) {
            this.mainHandler = mainHandler;
        }
        // The helper receives the unwrapped context, and bindLifecycle is given this presenter,
        // which implements the helper's PastedImageUploadListener.
        uploadHelper = new PastedImageUploadHelper(context);
        uploadHelper.bindLifecycle(this);

        // The drag helper is attached only on API 23 or later, and only when the view is an
        // EditorWebView; elsewhere no drag listener is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && webView instanceof EditorWebView) {
            NoteDragHelperCompat dragHelper = new NoteDragHelperCompat();
            dragHelper.setWebView(webView);
            dragHelper.setViewModel(this);
            ((EditorWebView) webView).setDragTouchHelperLisenter(dragHelper);
        }
    }

    public void setCallback(EditorCallback callback) {
        this.callback = callback;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setRoleType(int roleType) {
        this.roleType = roleType;
    }

    public void setPreviewMode(boolean previewMode) {
        this.previewMode = previewMode;
    }

    public void setAutoInsert(boolean autoInsert) {
        this.autoInsert = autoInsert;
    }

    public boolean isVoicePlaying() {
        return voicePlaying;
    }

    /**
     * Roles 1, 2 and 3 count as teacher; any other value, including the default 0, does not.
     * onClickAttachment uses this to let teachers open activities that are not yet issued.
     */
    public boolean isTeacherRole() {
        int role = roleType;
        return role == 1 || role == 2 || role == 3;
    }

    /**
     * Use this instead of executeJs when calling from a thread other than the UI thread, since
     * WebView script evaluation belongs on the UI thread.
     */
    public void executeJsOnMain(String js) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                executeJs(js);
            }
        });
    }

    /**
     * Forwards to the String overload of callback.setMode; noticeWindowHeight uses the int
     * overload of the same method.
     */
    public void setEditorStateType(String type) {
        if (null != callback) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.setMode(type);
                }
            });
        }
    }

    public void noticeWindowHeight(int windowHeight) {
        LogFacade.createWriter().i("HtmlEditor", "EditorNotice: windowHeight:" + windowHeight);
        if (null != callback) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.setMode(windowHeight);
                }
            });
        }
    }

    /**
     * The index is placed inside quotes, so the page receives it as a string such as '2' rather
     * than a number.
     */
    public void setMarkTimeCursor(String cid, int markTimeCursor) {
        executeFormattedJs("cxeditor.onMarktimeCur('%s', '%d')", cid, markTimeCursor);
    }

    /**
     * Parses the attachment, then on the main thread seeks playback to time and highlights which
     * segment of timeArr contains it. Nothing happens when the JSON does not parse or time is
     * negative.
     */
    public void onMarkTimeCursor(String json, int time, int[] timeArr) {
        Attachment attachment = AttachmentParser.parseAttachment(json);
        // Both checks run before posting, so an unparsable attachment or negative time never
        // reaches the seek call.
        if (null != attachment && time >= 0) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    voicePlaying = true;
                    CallBackHub.getVoiceVedioCallBack().seekTo(attachment, time);
                    // The seek always happens; segment highlighting is skipped only when timeArr
                    // is null or empty.
                    if (null != timeArr && timeArr.length > 0) {
                        int length = timeArr.length;
                        // find the segment the current time falls into
                        for (int i = 0; i < length; i++) {
                            // Worked case: with timeArr {0, 10, 20} and time 15, the loop fails at
                            // i=0 and matches at i=1 because 10 <= 15 < 20, so the cursor index is
                            // 1.
                            if (i + 1 < length && time >= timeArr[i] && time < timeArr[i + 1]) {
                                setMarkTimeCursor(attachment.getCid(), i);
                                return;
                            }
                            // Because this check sits inside the loop, it already fires at i=0.
                            // With timeArr {0, 10, 20} and time 25, index 2 is chosen. A time
                            // below timeArr[0], such as 5 with {10, 20}, matches neither check and
                            // sets no cursor.
                            if (time >= timeArr[length - 1]) {
                                setMarkTimeCursor(attachment.getCid(), length - 1);
                                return;
                            }
                        }
                    }
                }
            });
        }
    }

    public void setEditorIndex(int index) {
        if (null != callback) {
            mainHandler.post(() -> callback.setProgress(index));
        }
    }

    public void setEditorFlagA(boolean openFlag) {
        if (null != callback) {
            mainHandler.post(() -> callback.setEditable(openFlag));
        }
    }

    public void setEditorFlagB(boolean openFlag) {
        if (null != callback) {
            mainHandler.post(() -> callback.setRecording(openFlag));
        }
    }

    /**
     * Copies the uuids into a list and posts it with a wrapped start position; null or empty
     * input, or no callback, does nothing.
     */
    public void showImageGallery(String[] uuids, int position) {
        List<String> imageUrl = new ArrayList<>();
        if (null != uuids && uuids.length > 0) {
            Collections.addAll(imageUrl, uuids);
            if (callback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The modulo wraps an out-of-range position, so 4 with three images
                        // becomes 1. Java keeps the sign, so -1 stays -1.
                        callback.insertImages(imageUrl, position % imageUrl.size());
                    }
                });
            }
        }
    }

    /**
     * Builds {"objectId": ..., "imgUrl": ...} and passes it through updateAppImage, which inserts
     * it unquoted as a JS object literal. A JSONException is only printed.
     */
    public void updateImageObject(String imgUrl, String objectId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("objectId", objectId);
            jsonObject.put("imgUrl", imgUrl);
            updateAppImage(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void calculateEditorHeight() {
        LogFacade.createWriter().i("console", "-------calculateEditorHeightWithCaretPosition()------");
        executeJs("cxeditor.calculateEditorHeightWithCaretPosition()");
    }

    public void setEditorPair(String text, String translatedText) {
        if (null != callback) {
            mainHandler.post(() -> callback.saveDraft(text, translatedText));
        }
    }

    public void showEditorDialog(String title, String content) {
        if (null != callback) {
            mainHandler.post(() -> callback.showDialog(title, content));
        }
    }

    public void setEditorString(String html) {
        if (null != callback) {
            mainHandler.post(() -> callback.showAudio(html));
        }
    }

    public void forwardTriple(String realUrl, String url, String allAt) {
        if (null != callback) {
            mainHandler.post(() -> callback.insertLinkWithTitle(realUrl, url, allAt));
        }
    }

    /**
     * Unlike its neighbours, this calls the callback directly instead of posting, so it runs on
     * the caller's thread.
     */
    public void forwardToEditor(int position, String url, String realUrl) {
        if (null != callback) {
            callback.insertLink(position, url, realUrl);
        }
    }

    public void forwardStringToEditor(String string) {
        if (null != callback) {
            mainHandler.post(() -> callback.playAudio(string));
        }
    }

    public void requestStopRecording() {
        if (null != callback) {
            mainHandler.post(() -> callback.stopRecording());
        }
    }

    public void notifyEditorFocus(String focusStr) {
        if (null != callback) {
            mainHandler.post(() -> callback.setTitle2(focusStr));
        }
    }

    public void setEditorCenterPosition(String html, int centerX, int y) {
        if (null != callback) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Only the x coordinate is multiplied by the WebView's current scale; y is
                    // passed on as received.
                    callback.insertImage(html, (int) (webView.getScale() * centerX), y);
                }
            });
        }
    }

    public void updateEditorImage(String html, int y, String src, int position) {
        if (null != callback) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.insertAudio(html, y, src, position);
                }
            });
        }
    }

    public void updateEditorImageWithId(String html, int y, String src, int position, String id) {
        if (null != callback) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.insertAttachment(html, y, src, position, id);
                }
            });
        }
    }

    public void setEditorTitle(String title) {
        if (null != callback) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.copyText(title);
                }
            });
        }
    }

    /**
     * Both page coordinates are converted to view pixels with the scale read at run time, which is
     * 100 ms after the call. For example, 200 at scale 1.5 becomes 300.
     */
    public void notifyScrollRange(int firstY, int lastY) {
        if (null != callback) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.setCursorPosition((int) (firstY * webView.getScale()), (int) (lastY * webView.getScale()));
                }
            }, 100L);
        }
    }

    /**
     * The callback null check sits inside the runnable, so a callback set between posting and
     * running still receives the event. Methods such as notifyEditorChanged check before posting
     * instead, and drop the event if callback is null at call time.
     */
    public void onEditorLoaded() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != callback) {
                    callback.onEditorLoaded();
                }
            }
        });
    }

    public void notifyEditorChanged() {
        if (null != callback) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onEditorChanged();
                }
            });
        }
    }

    public void notifyEditorInit() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != callback) {
                    callback.onEditorInit();
                }
            }
        });
    }

    public void onEditorFinish() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != callback) {
                    callback.onEditorFinish();
                }
            }
        });
    }

    /**
     * Does not depend on callback; the image goes to the global image upload callback on the main
     * thread.
     */
    public void saveNoteImage(NoteImage noteImage) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                CallBackHub.getImageUploadCallBack().addImage(noteImage);
            }
        });
    }

    /**
     * Parses the clicked attachment on the main thread and routes it by attachment type. Type-15
     * course attachments may be blocked, sent to a detail page, or have their URL rewritten before
     * the preview.
     */
    public void onClickAttachment(Activity activity, String attachmentStr) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LogFacade.createWriter().i("HtmlEditor", "onClickAttachment:" + attachmentStr);
                // An attachment string that does not parse ends the click with no feedback.
                Attachment attachment = AttachmentParser.parseAttachment(attachmentStr);
                if (null == attachment) {
                    return;
                }
                // Type 29 is handed to onAttachmentClicked, which posts again before previewing.
                if (attachment.getAttachmentType() == 29) {
                    onAttachmentClicked(attachment);
                } else if (attachment.getAttachmentType() == 26) {
                    // A type-26 attachment whose cid equals AudioRecordManager's current cid is
                    // refused with a toast saying audio still being recorded cannot be played.
                    if (attachment.getAttachmentType() == 26
                            && TextUtils.equals(attachment.getCid(), AudioRecordManager.getCidValue())) {
                        CxToast.makeText(context, "不能播放正在录制的音频").show();
                        return;
                    }
                    CallBackHub.getForwardCallBack().previewAttachment(context, attachment);
                } else {
                    // Only type 15 with a non-null course part gets the live, activity and URL
                    // handling below; other types go straight to the generic preview at the end.
                    if (attachment.getAttachmentType() == 15) {
                        AttChatCourse attChatCourse = attachment.getAtt_chat_course();
                        if (null != attChatCourse) {
                            // Course type 4 is marked live by the code. It is refused only when
                            // all these hold: the callback reports live status 0, the live params'
                            // puid equals the signed-in account's puid, and an AudioRecordManager
                            // exists in state 1. Otherwise any status found is stored on the
                            // course before previewing.
                            if (attChatCourse.getType() == 4) {
                                //直播
                                if (null != callback) {
                                    LiveStatus liveStatus = callback.getLiveStatus(attachment);
                                    if (null != liveStatus) {
                                        // The puid is turned into a string by concatenating it
                                        // with an empty string, so it can be compared with the
                                        // account puid text.
                                        if (liveStatus.getLivestatus() == 0
                                                && attChatCourse.getLiveParams(LiveParams.class) != null
                                                && TextUtils.equals(""
                                                + attChatCourse.getLiveParams(LiveParams.class).getPuid(),
                                                AccountManager.getInstance().getAccount().getPuid())
                                                && null != AudioRecordManager.peekInstance()
                                                && AudioRecordManager.peekInstance().getState() == 1) {
                                            CxToast.makeText(context, "有录音正在进行，请稍后再试").show();
                                            return;
                                        }
                                        // The live status from the callback is written onto the
                                        // course object, so the preview opened below carries it.
                                        attChatCourse.setLiveStatus(liveStatus);
                                    }
                                }
                            } else if (attChatCourse.getAtype() == 5) {
                                //活动
                                if (attChatCourse.getStatus() == 0 && !isTeacherRole()) {
                                    CxToast.makeText(context, "活动未发放").show();
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("courseId", courseId);
                                    bundle.putString("classId", classId);
                                    bundle.putString("aid", attChatCourse.getAid());
                                    CallBackHub.getCourseCallBack().openDetailPage(context, bundle);
                                }
                                return;
                            }
                            // The course URL is rewritten in three steps, classId, roleType and
                            // ut, then stored back on the attachment before the preview.
                            String url = attChatCourse.getUrl();
                            if (!previewMode && !TextUtils.isEmpty(classId) && !TextUtils.isEmpty(url)) {
                                // Fills an empty classId parameter in place, or appends one with
                                // '&' when it is missing. For example, with classId 7,
                                // a?classId=&x=1 becomes a?classId=7&x=1, and a?x=1 becomes
                                // a?x=1&classId=7. An existing non-empty classId is kept.
                                if (url.contains("classId=&")) {
                                    url = url.replace("classId=", "classId=" + classId);
                                } else if (!url.contains("classId=")) {
                                    url = url + "&classId=" + classId;
                                }
                            }
                            if (!TextUtils.isEmpty(url)) {
                                // Any existing roleType value is overwritten up to the next & or
                                // #. With roleType 2, a?roleType=0#f becomes a?roleType=2#f;
                                // without the parameter, ?roleType=2 or &roleType=2 is appended
                                // depending on whether the URL already has a '?'.
                                if (url.contains("roleType=")) {
                                    url = url.replaceAll("roleType=[^&#]*", "roleType=" + roleType);
                                } else if (!url.contains("roleType=")) {
                                    if (!url.contains("?")) {
                                        url = url + "?roleType=" + roleType;
                                    } else {
                                        url = url + "&roleType=" + roleType;
                                    }

                                }
                                // Forces ut to t whether or not it exists. a?ut=s&b=1 becomes
                                // a?ut=t&b=1, and a URL with no ut gains ?ut=t or &ut=t. The [?&]
                                // anchor keeps a parameter such as but= from matching.
                                if (Pattern.compile("[?&]ut=").matcher(url).find()) {
                                    url = url.replaceAll("([?&])ut=[^&#]*", "$1ut=t");
                                } else {
                                    if (!url.contains("?")) {
                                        url = url + "?ut=t";
                                    } else {
                                        url = url + "&ut=t";
                                    }
                                }
                            }
                            attChatCourse.setUrl(url);
                            attachment.setAtt_chat_course(attChatCourse);
                        }
                    }
                    // Type 19 is previewed only outside previewMode; every other type that reaches
                    // here is previewed.
                    if (attachment.getAttachmentType() != 19 || !previewMode) {
                        CallBackHub.getForwardCallBack().previewAttachment(context, attachment);
                        // When the attachment carries a note part, the note editor is also closed
                        // after the preview has been started.
                        if (null != attachment.getAtt_note()) {
                            CallBackHub.getNoteCallBack().closeEditor();
                        }
                    }
                }
            }
        });
    }

    /**
     * Posts a preview through the forward callback, with no type checks.
     */
    public void onAttachmentClicked(Attachment attachment) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                CallBackHub.getForwardCallBack().previewAttachment(context, attachment);
            }
        });
    }

    public void setKeepScreenOn(boolean keep) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Keep-screen-on needs an Activity window, so any other context type is ignored.
                if (null != context && context instanceof Activity) {
                    if (keep) {
                        ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {
                        ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
            }
        });
    }

    /**
     * Parses the attachment before posting; a string that does not parse, or a missing callback,
     * drops the request.
     */
    public void reuploadFile(String json) {
        LogFacade.createWriter().i("HtmlEditor", "reuploadFile:" + json);
        Attachment attachment = AttachmentParser.parseAttachment(json);
        if (null != attachment && null != callback) {
            mainHandler.post(() -> callback.reuploadAttachment(attachment));
        }
    }

    /**
     * Both values are placed inside single quotes in the script.
     */
    public void openConnect(String setDomainUrl, String roleType) {
        executeFormattedJs("cxeditor.openConnect('%s', '%s')", setDomainUrl, roleType);
    }

    /**
     * The LiveData from evaluateJs is discarded, so the script's return value is not observed.
     */
    public void createCoopWsConnect() {
        evaluateJs("cxeditor.createCoopWsConnect()");
    }

    public void closeConnection() {
        evaluateJs("cxeditor.closeConnection()");
    }

    public void online() {
        executeJs("cxeditor.online()");
    }

    public void offline() {
        executeJs("cxeditor.offline()");
    }

    public void setEditorRawText(String title) {
        if (null != callback) {
            mainHandler.post(() -> callback.setRawText(title));
        }
    }

    public void setSelectedIds(String ids) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != callback) {
                    callback.showToast(ids);
                }
            }
        });
    }

    public void setNoticeButton(String isOnline) {
        executeFormattedJs("cxeditor.setNoticeButton(%s)", isOnline);
    }

    /**
     * Does nothing when webView is null. The json is inserted raw as a JS expression, and the
     * service config's getLimit() value is passed as the second argument. valueCallback receives
     * the script's result.
     */
    public void setNoticeInfor(String json, ValueCallback<String> valueCallback) {
        if (null != webView) {
            int clientId = CallBackHub.getServiceConfigCallBack().getLimit();
            webView.evaluateJavascript(String.format("cxeditor.setNoticeInfor(%s, %d)", json, clientId), valueCallback);
        }
    }

    public void setPaddingTop(int padding) {
        executeFormattedJs("cxeditor.setPaddingTop('%d')", padding);
    }

    /**
     * State 1 is sent for left and 2 for right, and only when the WebView implements
     * ScrollStateListener; otherwise both methods do nothing.
     */
    public void setScrollStateLeft() {
        if (webView instanceof ScrollStateListener) {
            ((ScrollStateListener) webView).setHorizontalScrollState(1);
        }
    }

    public void setScrollStateRight() {
        if (webView instanceof ScrollStateListener) {
            ((ScrollStateListener) webView).setHorizontalScrollState(2);
        }
    }

    /**
     * Saves a Word document sent by the page as a data URL into the cache directory. Data without
     * the docx base64 prefix is ignored, and so is empty data.
     */
    public void wordSaveCloud(String data, String name) {
        LogFacade.createWriter().i("HtmlEditor", "wordSaveCloud: title:" + name);
        if (!TextUtils.isEmpty(data)) {
            //处理base64
            final Pattern pattern = Pattern.compile("^data:application/vnd.openxmlformats-officedocument.wordprocessingml.document;base64,");
            final Matcher matcher = pattern.matcher(data);
            // find() with the ^ anchor requires the prefix at the very start, and matcher.end()
            // then strips it so only the base64 payload is decoded.
            if (matcher.find()) {
                data = data.substring(matcher.end());
                // The random UUID path gives each save a unique base, and the page-supplied name
                // is attached after an underscore.
                String basePath = CacheFileUtil.getFilePath(UUID.randomUUID().toString());
                String localPath = basePath + "_" + name;
                File baseDir = new File(basePath).getParentFile();
                // Nothing is written when the name would resolve outside the cache file's parent
                // directory, for example a name containing ../ segments. A path with no parent is
                // checked against the working directory instead.
                if (!isWithinDirectory(baseDir != null ? baseDir : new File("."), new File(localPath))) {
                    return;
                }
                LogFacade.createWriter().i("HtmlEditor", "wordSaveCloud: path:" + localPath);
                LogFacade.createWriter().i("HtmlEditor", "wordSaveCloud: data:" + data);
                ImageUtils.saveBase64ToFile(data, localPath);
            }
        }
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved before the prefix
     * test. An IOException while resolving counts as outside.
     */
    private static boolean isWithinDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            // The trailing separator stops a sibling from passing: with base /cache/a, the target
            // /cache/ab/x does not start with /cache/a/ and is rejected.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    public void becomeFocus() {
        evaluateJs("cxeditor.becomefocus()");
    }

    public void notifyEditorUrl(String url) {
        if (null != callback) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.removeVideo(url);
                }
            });
        }
    }

    public void editorPlayVideo(String json) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != callback) {
                    callback.playVideo(json);
                }
            }
        });
    }

    /**
     * Logs both values, then forwards cursor position and window height to callback.setSelection2
     * on the main thread.
     */
    public void notifyCursorPos(int cursorPos, int windowHeight) {
        LogFacade.createWriter().i("HtmlEditor", "EditorNotice: cursorPos:" + cursorPos + ",windowHeight:" + windowHeight);
        if (null != callback) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.setSelection2(cursorPos, windowHeight);
                }
            });
        }
    }

    /**
     * Both the JSON array and the courseID in the next method are inserted unquoted, so the page
     * receives them as JS expressions.
     */
    public void changeCourseActivityNumbers(String json) {
        executeFormattedJs("cxeditor.changeCourseActivityNumberArr(%s)", json);
    }

    public void changeCourseActivityNumber(String courseID, int number) {
        executeFormattedJs("cxeditor.changeCourseActivityNumber(%s, %d)", courseID, number);
    }

    public void reVoiceTitle(String json, String name) {
        LogFacade.createWriter().i("HtmlEditor", "revoiceTit:" + json);
        final Attachment attachment = AttachmentParser.parseAttachment(json);
        if (null != attachment && null != callback) {
            mainHandler.post(() -> callback.renameAttachment(attachment, name));
        }
    }

    public void renameVoiceAttachment(String json, String name) {
        LogFacade.createWriter().i("HtmlEditor", "revoiceTit:" + json);
        final Attachment attachment = AttachmentParser.parseAttachment(json);
        if (null != attachment && null != callback) {
            mainHandler.post(() -> callback.renameAttachment(attachment, name));
        }
    }

    public void cancelMarkTime(String name) {
        executeFormattedJs("cxeditor.cancelMarktimeCur('%s')", name);
    }

    public void playVoiceAt(int index, int[] progress, String attachmentJson, String attachmentList) {
        mainHandler.post(() -> playVoiceAttachment(index, attachmentJson, attachmentList));
    }

    /**
     * An empty list is dropped before posting, and playOpenImageAt later wraps current by the list
     * size.
     */
    public void playOpenImages(ArrayList<OpenImage> openImages, int current) {
        if (null != openImages && openImages.size() > 0 && null != callback) {
            mainHandler.post(() -> playOpenImageAt(openImages, current));
        }
    }

    public void setLockedId(String id) {
        if (null != callback) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onLocked(id);
                }
            });
        }
    }

    public void changeVoiceTitle(String name, String json) {
        executeFormattedJs("cxeditor.changevoiceTit('%s','%s')", name, json);
    }

    /**
     * After 100 ms the WebView content height is multiplied by scale and passed to
     * callback.setTextSize2 through applyContentHeight.
     */
    public void onDrawFinish(int height) {
        if (null != callback) {
            mainHandler.postDelayed(() -> applyContentHeight(), 100L);
        }
    }

    /**
     * Parses the page's editing status and, when it parses, records it and broadcasts it. It does
     * nothing when either webView or context is null.
     */
    public void onEditingItemStatusChanged(String jsValue) {
        LogFacade.createWriter().i("HtmlEditor", "onEditingItemStatusChanged:" + jsValue);
        if (null != webView && null != context) {
            EditingItemStatus editingItemStatus = EditingItemStatus.createFromJsValue(jsValue);
            if (editingItemStatus != null) {
                // The status is stored in the EditorStatusManager3 instance for this context and
                // then posted on the default EventBus as an EditingStatusHolder for subscribers.
                EditorStatusManager3.getInstance(context).setSavedStatus(editingItemStatus);
                EventBus.getDefault().post(new EditingStatusHolder(context, editingItemStatus));
            }
        }
    }

    public void syncEditor() {
        if (null != callback) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onBack();
                }
            });
        }
    }

    public void syncJson(String json) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != callback) {
                    callback.syncJson(json);
                }
            }
        });
    }

    /**
     * Asks the page to run its save routine; the result reaches resultCallback through the UUID
     * path of executeJsForResult.
     */
    public void saveNoteHandle(IdentifiedBase resultCallback) {
        executeJsForResult("cxeditor.saveNoteHandle()", resultCallback);
    }

    public void setContentEmpty() {
        executeJs("cxeditor.setContentEmpty()");
    }

    public void updateLiveStatus(String activityId, String num) {
        executeFormattedJs("cxeditor.liveStatus('%s',%s)", activityId, num);
    }

    public void setClassTime(String classtime) {
        if (null != callback) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.showTimeLimitDialog(classtime);
                }
            });
        }
    }

    /**
     * The JSON is inserted unquoted as a JS value; addAppImage relies on this to send a
     * one-element array.
     */
    public void addAppPlaceHolder(String json) {
        evaluateFormatted("cxeditor.addAppPlaceHolder(%s)", json);
    }

    /**
     * Calls the page's global setNoteHtml function, not a cxeditor method, and the html argument
     * is inserted raw.
     */
    public void setNoteHtml(String html) {
        executeFormattedJs("setNoteHtml(%s)", html);
    }

    /**
     * Both noteID and noteInfo are inserted unquoted; the script's return value goes to
     * valueCallback, and a null webView skips the call.
     */
    public void getNoteDetailHandle(String noteID, String noteInfo, ValueCallback<String> valueCallback) {
        LogFacade.createWriter().i("console", "getNoteDetailHandle:" + noteID + "-----noteInfor ===" + noteInfo);
        if (null != webView) {
            webView.evaluateJavascript(String.format("cxeditor.getNoteDetailHandle(%s, %s)", noteID, noteInfo), valueCallback);
        }
    }

    /**
     * src is inserted raw, with the service config's getLimit() value as the second argument.
     */
    public void replyNotice(String src) {
        executeFormattedJs("cxeditor.replyNotice(%s, %d)", src, CallBackHub.getServiceConfigCallBack().getLimit());
    }

    /**
     * 执行常用GET请求
     */
    public void commonGetRequest(String url, LinkedHashMap<String, String> params, String finalCallBack) {
        // A callback name becomes a format template, so onData turns into onData(%s). A null or
        // empty name stays as it is, and the response is then not sent back to the page.
        String finalCallBack1 = !TextUtils.isEmpty(finalCallBack) ? finalCallBack.concat("(%s)") : finalCallBack;
        // The repository LiveData is observed with the context as LifecycleOwner, so observation
        // ends with that lifecycle. LiveData.observe has to be called on the main thread, which is
        // why commonRequest posts this call.
        NoteRemoteRepository.getInstance().getFromNoteServer(url, params).observe((LifecycleOwner) context, new Observer<Resource2<String>>() {
            @Override
            public void onChanged(Resource2<String> stringResource2) {
                // Loading emissions are skipped; each later emission sends its data to the page.
                if (stringResource2.isLoading()) {
                    return;
                }
                String data = stringResource2.data;
                // A null or empty body is turned into an empty argument list, so onData(%s)
                // becomes onData().
                if (TextUtils.isEmpty(data)) {
                    data = "";
                }
                if (!TextUtils.isEmpty(finalCallBack1)) {
                    LogFacade.createWriter().i("console", "---commonGetRequest---finalCallBack=" + finalCallBack1 + "---data" + data);
                    // The body is placed raw inside the call: a JSON body {"a":1} runs as
                    // onData({"a":1}), so the page receives an object rather than a string.
                    evaluateJs(String.format(finalCallBack1, data));
                }
            }
        });
    }

    /**
     * POST请求
     */
    public void commonPostRequest(String url, LinkedHashMap<String, String> params, String finalCallBack) {
        // Same template and delivery as the GET variant: callback name plus (%s), loading states
        // skipped, and the body inserted raw.
        String finalCallBack1 = !TextUtils.isEmpty(finalCallBack) ? finalCallBack.concat("(%s)") : finalCallBack;
        NoteRemoteRepository.getInstance().postToNoteServer(url, params).observe((LifecycleOwner) context, new Observer<Resource2<String>>() {
            @Override
            public void onChanged(Resource2<String> stringResource2) {
                if (stringResource2.isLoading()) {
                    return;
                }
                String data = stringResource2.data;
                if (TextUtils.isEmpty(data)) {
                    data = "";
                }
                if (!TextUtils.isEmpty(finalCallBack1)) {
                    LogFacade.createWriter().i("console", "---commonPostRequest---finalCallBack=" + finalCallBack1 + "---data" + data);
                    evaluateJs(String.format(finalCallBack1, data));
                }
            }
        });
    }

    /**
     * 统一网络请求
     */
    public void commonRequest(String type, String url, LinkedHashMap<String, String> params, String callBack) {
        // An empty url ends the request before anything is posted.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The type is compared case-insensitively with get and post; any other value is ignored.
        // type must be non-null because toLowerCase is called on it.
        if (TextUtils.equals(type.toLowerCase(), "get")) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    commonGetRequest(url, params, callBack);
                }
            });
        } else if (TextUtils.equals(type.toLowerCase(), "post")) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    commonPostRequest(url, params, callBack);
                }
            });
        }
    }

    public void markCourse(String resourceKey, int markType, String cidKey, int markInCursor, int markOutCursor) {
        executeFormattedJs("cxeditor.markCourse('%s', %d, '%s', %d, %d)", resourceKey, markType, cidKey, markInCursor,
                markOutCursor);
    }

    /**
     * The cursor is placed inside quotes here, as in markFocus, so the page receives it as a
     * string.
     */
    public void markDoubt(String resourceKey, int markOnCursor) {
        executeFormattedJs("cxeditor.markDoubt('%s', '%d')", resourceKey, markOnCursor);
    }

    public void markFocus(String resourceKey, int markOnCursor) {
        executeFormattedJs("cxeditor.markFocus('%s', '%d')", resourceKey, markOnCursor);
    }

    /** The playing voice cid's position and length in seconds, shown on its bar in the page. */
    public void updateVoiceProgress(String cid, long position, int duration) {
        executeFormattedJs("cxeditor.playProgress('%s', %d, %d)", cid, position, duration);
    }

    public void videoMark(String cid, long markCursor, int duration) {
        executeFormattedJs("cxeditor.videoMark('%s', '%d', '%d')", cid, markCursor, duration);
    }

    public void removePartComment(String parentId, String partId) {
        executeFormattedJs("cxeditor.removePartComment('%s', '%s')", parentId, partId);
    }

    /**
     * Builds the script directly with String.format; the url is quoted and the status is sent as a
     * number.
     */
    public void updateFailImage(String url, int failStatus) {
        executeJs(String.format("cxeditor.updateFailImage('%s', %d)", url, failStatus));
    }

    /**
     * resourceKey is placed inside quotes; the page's answer comes back through resultCallback.
     */
    public void getAllmarkTimeString(String resourceKey, IdentifiedBase resultCallback) {
        executeJsForResult(String.format("cxeditor.getAllmarkTimeString('%s')", resourceKey), resultCallback);
    }

    public void getAllAnnex(IdentifiedBase resultCallback) {
        executeJsForResult("cxeditor.getAllAnnex()", resultCallback);
    }

    public void getOneAnnex(String resourceId, IdentifiedBase resultCallback) {
        executeJsForResult(String.format("cxeditor.getOneAnnex('%s')", resourceId), resultCallback);
    }

    public void addPartCommentStart(String replyText, String url, IdentifiedBase resultCallback) {
        executeJsForResult(String.format("cxeditor.addPartCommentStart('%s', '%s')", replyText, url), resultCallback);
    }

    public void addPartCommentEnd(String content, String replyContentId) {
        executeJs(String.format("cxeditor.addPartCommentEnd('%s','%s')", content, replyContentId));
    }

    public void getPartCommentContentByIds(String replyContentId, IdentifiedBase resultCallback) {
        executeJsForResult(String.format("cxeditor.getPartCommentContentByIds('%s')", replyContentId), resultCallback);
    }

    public void canclePartComment(String address) {
        executeJs(String.format("cxeditor.canclePartComment('%s')", address));
    }

    public void contrastContent(IdentifiedBase resultCallback) {
        executeJsForResult("cxeditor.contrastContent()", resultCallback);
    }

    public void saveNoteBack(String noteCId, String json) {
        evaluateFormatted("cxeditor.createNoteHandle(%s,%s)", noteCId, json);
    }

    /**
     * Empty or null sources default to an empty JS array. content goes in single quotes, while
     * sources and defaultContent are inserted raw. The third argument is always 0, and
     * valueCallback receives the script's result.
     */
    public void setNoteContent(String content, String sources, String defaultContent, ValueCallback<String> valueCallback) {
        if (TextUtils.isEmpty(sources)) {
            sources = "[]";
        }
        LogFacade.createWriter().i("HtmlEditor", "setNoteContent:" + content + "-----imgArr ===" + sources);
        if (null != webView) {
            final String script = String.format("cxeditor.setContent('%s', %s, %d, %s)", content, sources, 0, defaultContent);
            webView.evaluateJavascript(script, valueCallback);
        }
    }

    /**
     * Calls the page's global setNoteContent with content inserted raw and the service config's
     * getLimit() value as the second argument.
     */
    public void setNoteContentJs(String content, ValueCallback<String> valueCallback) {
        LogFacade.createWriter().i("HtmlEditor", "setNoteContent:" + content);
        if (null != webView) {
            int clientId = CallBackHub.getServiceConfigCallBack().getLimit();
            final String script = String.format("setNoteContent(%s, %d)", content, clientId);
            webView.evaluateJavascript(script, valueCallback);
        }
    }

    public void getAllRange() {
        executeJs("cxeditor.getAllrange()");
    }

    public void dataURLtoBlob(String json, IdentifiedBase resultCallback) {
        executeJsForResult(String.format("cxeditor.dataURLtoBlob('%s')", json), resultCallback);
    }

    public void getLabelEditData(IdentifiedBase resultCallback) {
        executeJsForResult(String.format("cxeditor.getLabelEditData()"), resultCallback);
    }

    public void setLabelEdit(String data, IdentifiedBase resultCallback) {
        executeJsForResult(String.format("cxeditor.setLabelEdit(%s)", data), resultCallback);
    }

    public void changeAnnex(String nameOrCid, String newCid) {
        evaluateFormatted("cxeditor.changeAnnex(%s,'%s')", nameOrCid, newCid);
    }

    public void changeAnnexImage(String nameOrCid, String newUrl) {
        evaluateFormatted("cxeditor.changeAnnexImg(%s,'%s')", nameOrCid, newUrl);
    }

    public void focusEditablePos(String realUrl) {
        executeFormattedJs("cxeditor.focusEditablePos('%s')", realUrl);
    }

    public void exitFullscreen(String cid, int position) {
        executeFormattedJs("cxeditor.exitFullscreen('%s',%d)", cid, position);
    }

    /**
     * Play state comes from the global voice/video callback; playVoiceAttachment treats state 1
     * together with a currentId of -1 as a separate case.
     */
    public final int getPlayState(Attachment attachment) {
        return CallBackHub.getVoiceVedioCallBack().getPosition(attachment);
    }

    /**
     * Builds an ordered play list from the page's attachment list and starts it at the entry
     * matching the current attachment. currentId is multiplied by 1000 for the start offset.
     */
    private void playVoiceAttachment(int currentId, String attachmentJson, String attachments) {
        // Both JSON inputs are required; an empty one ends the call before any parsing.
        if (TextUtils.isEmpty(attachmentJson) || TextUtils.isEmpty(attachments)) {
            return;
        }
        Attachment currentAttachment = AttachmentParser.parseAttachment(attachmentJson);
        if (null == currentAttachment) {
            return;
        }
        // When the forward callback can copy the attachment, the copy replaces the parsed one for
        // every check and cid comparison that follows.
        Attachment toPlayAttachment = CallBackHub.getForwardCallBack().copyAttachment(currentAttachment);
        if (null != toPlayAttachment) {
            currentAttachment = toPlayAttachment;
        }

        // Same refusal as in onClickAttachment: a type-26 attachment whose cid matches the
        // recorder's current cid is not played.
        if (currentAttachment.getAttachmentType() == 26
                && TextUtils.equals(currentAttachment.getCid(), AudioRecordManager.getCidValue())) {
            CxToast.makeText(context, "不能播放正在录制的音频").show();
            return;
        }
        // With play state 1 and currentId -1, the attachment is passed straight to play() and its
        // page animation is closed, and no list is built.
        if (getPlayState(currentAttachment) == 1 && currentId == -1) {
            CallBackHub.getVoiceVedioCallBack().play(currentAttachment);
            closeVoiceAnimate(currentAttachment.getCid());
            return;
        }
        // Any other negative currentId is clamped to 0, so the start offset is never negative.
        if (currentId < 0) {
            currentId = 0;
        }
        List<PlayVoiceAttachment> attachmentList = new ArrayList<>();
        int curentIndex = 0;
        if (!TextUtils.isEmpty(attachments)) {
            try {
                // The list is a JSON array of pairs [times, attachmentJson]. times is itself a
                // JSON array string of integers.
                JSONArray jsonArray = new JSONArray(attachments);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONArray array = jsonArray.getJSONArray(i);
                    if (null == array || array.length() <= 0) {
                        continue;
                    }
                    // An entry with only one element makes getString(1) throw. The catch below
                    // then stops parsing, and the entries already collected are kept.
                    String times = array.getString(0);
                    String attachmentText = array.getString(1);
                    if (TextUtils.isEmpty(attachmentText)) {
                        continue;
                    }
                    Attachment attachment = AttachmentParser.parseAttachment(attachmentText);
                    if (null != attachment) {
                        // Type-26 entries are kept as parsed, with their times list. Other types
                        // are kept only when copyAttachment returns a copy, and it is the copy
                        // that is added.
                        if (attachment.getAttachmentType() == 26) {
                            PlayVoiceAttachment voiceAttachment = new PlayVoiceAttachment();
                            voiceAttachment.setAttachment(attachment);
                            if (!TextUtils.isEmpty(times)) {
                                JSONArray timesJsonArray = new JSONArray(times);
                                if (timesJsonArray.length() > 0) {
                                    ArrayList<Integer> ms = new ArrayList<>();
                                    for (int m = 0; m < timesJsonArray.length(); m++) {
                                        ms.add(timesJsonArray.optInt(m, 0));
                                    }
                                    voiceAttachment.setTimes(ms);
                                }
                            }
                            // curentIndex records where the current cid lands in the filtered
                            // list. For entries [A(26), B(no copy), C(26)] with C current, the
                            // list is [A, C] and curentIndex is 1. With no match it stays 0.
                            if (TextUtils.equals(currentAttachment.getCid(), attachment.getCid())) {
                                curentIndex = attachmentList.size();
                            }
                            attachmentList.add(voiceAttachment);
                        } else {
                            toPlayAttachment = CallBackHub.getForwardCallBack().copyAttachment(attachment);
                            if (null != toPlayAttachment) {
                                PlayVoiceAttachment voiceAttachment = new PlayVoiceAttachment();
                                voiceAttachment.setAttachment(toPlayAttachment);
                                if (TextUtils.equals(currentAttachment.getCid(), toPlayAttachment.getCid())) {
                                    curentIndex = attachmentList.size();
                                }
                                attachmentList.add(voiceAttachment);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // A malformed entry ends parsing at that point rather than skipping it; later
                // entries are not read.
                e.printStackTrace();
            }
        }
        // No playable entries means nothing is started, and voicePlaying is left unchanged.
        if (attachmentList.isEmpty()) {
            return;
        }

        // A single start point made of the list index and the scaled offset. curentIndex 1 with
        // currentId 5 gives {{1, 5000}}.
        int[][] parts = {{curentIndex, currentId * 1000}};

        // Playback starts only for a type-26 current attachment, or for one the forward callback
        // can copy; otherwise the built list is dropped.
        if (currentAttachment.getAttachmentType() == 26 || null != CallBackHub.getForwardCallBack().copyAttachment(currentAttachment)) {
            voicePlaying = true;
            CallBackHub.getForwardCallBack().playVoiceList(context, attachmentList, curentIndex, parts);
        }
    }

    /**
     * The attachment is parsed before posting and passed to callback.openAttachment with the
     * index; an unparsable string or a missing callback drops it.
     */
    public void updateAttachmentAt(String string, int i) {
        Attachment att = AttachmentParser.parseAttachment(string);
        if (null != att && null != callback) {
            mainHandler.post(() -> callback.openAttachment(att, i));
        }
    }

    /**
     * The JSON is inserted unquoted, so it reaches the page as an object literal.
     */
    public void updateAppImage(String attachmentJson) {
        evaluateFormatted("cxeditor.updateAppImage(%s)", attachmentJson);
    }

    /**
     * Empty json skips the call. json is inserted raw and title in single quotes; in
     * insertAnnexBeforeList below, title is raw as well.
     */
    public void insertAnnexBefore(String title, String json) {
        if (!TextUtils.isEmpty(json)) {
            evaluateFormatted("cxeditor.insertAnnexBefore(%s,'%s')", json, title);
        }
    }

    public void insertAnnexBeforeList(String title, String json) {
        LogFacade.createWriter().i("insertAnnex", "---insertAnnexBeforeList---timemill=" + System.currentTimeMillis());
        if (!TextUtils.isEmpty(json)) {
            evaluateFormatted("cxeditor.insertAnnexBeforeList(%s, %s)", json, title);
        }
    }

    public void insertRecentImage(String src, String lsrc, String imgObject, String imgid) {
        evaluateFormatted("cxeditor.insertRecentImage('%s', '%s', '%s', '%s')", src, lsrc, imgObject, imgid);
    }

    /**
     * All four strings are inserted raw as JS expressions, followed by the numeric index.
     */
    public void insertImageListAndroid(String s1, String s2, String s3, String s4, int index) {
        evaluateFormatted("cxeditor.insertImageListAndroid(%s, %s, %s, %s, %d)", s1, s2, s3, s4, index);
    }

    /**
     * Sends jsonValue raw as the first argument, and an options object {cid, isPreview: true,
     * isCreator} as the second, to the page's initYedtior.
     */
    public void initPreviewEditor(String jsonValue, String cid, boolean isCreator) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cid", cid);
            jsonObject.put("isPreview", true);
            jsonObject.put("isCreator", isCreator);
            evaluateFormatted("cxeditor.initYedtior(%s, %s)", jsonValue, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps cid, the draft data and type into one object for the page's initDraftEditor.
     */
    public void initDraftEditor(String cid, String jsonValue, int type) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cid", cid);
            // Non-empty jsonValue is parsed into a nested object, so the page gets an object and
            // not escaped text. Invalid JSON throws here and is logged persistently, and then
            // nothing is sent.
            if (!TextUtils.isEmpty(jsonValue)) {
                jsonObject.put("resultData", new JSONObject(jsonValue));
            } else {
                // An empty value is put as it is; a null value removes the resultData key, as
                // JSONObject.put does with null.
                jsonObject.put("resultData", jsonValue);
            }
            jsonObject.put("type", type);
            evaluateFormatted("cxeditor.initDraftEditor(%s)", jsonObject.toString());
        } catch (JSONException e) {
            LogFacade.createWriter().persistent().i("console", "-----initDraftEditor----json=" + e.getMessage());
            e.printStackTrace();
        }
    }

    public void insertHtmlTrue() {
        executeJs("cxeditor.insertHTML(true)");
    }

    public void insertBlank() {
        executeJs("cxeditor.insertBlank()");
    }

    /**
     * An empty type sends nothing. Otherwise the type is wrapped as {"templateType": type} and
     * inserted as an object literal.
     */
    public void insertTemplate(String templateType) {
        if (TextUtils.isEmpty(templateType)) {
            return;
        }
        String json = buildTemplateJson(templateType);
        if (!TextUtils.isEmpty(json)) {
            evaluateFormatted("cxeditor.insertTemplate(%s)", json);
        }
    }

    /**
     * Returns null only when the JSON put fails, and insertTemplate treats that as nothing to
     * send.
     */
    public final String buildTemplateJson(String templateType) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("templateType", templateType);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jsonObject.toString();
    }

    public void getJsRangeText(IdentifiedBase resultCallback) {
        executeJsForResult("cxeditor.getRangeText()", resultCallback);
    }

    public void isEmptyRange(IdentifiedBase resultCallback) {
        executeJsForResult("cxeditor.isEmptyRange()", resultCallback);
    }

    /**
     * LiveData forms of the range queries. The value is the page result as WebView reports it,
     * JSON-encoded, so strings arrive with quotes.
     */
    public LiveData<String> isEmptyRangeData() {
        return evaluateJs("cxeditor.isEmptyRange()");
    }

    public LiveData<String> hasRange() {
        return evaluateJs("cxeditor.hasRange()");
    }

    public void getText(IdentifiedBase resultCallback) {
        executeJsForResult("cxeditor.getText()", resultCallback);
    }

    /**
     * Content height from the WebView is in CSS units, so it is multiplied by scale: 1000 at scale
     * 1.5 gives 1500 view pixels. callback is used without a null check, and onDrawFinish checks
     * it only when posting.
     */
    private void applyContentHeight() {
        int contentHeight = (int) (this.webView.getContentHeight() * this.webView.getScale());
        callback.setTextSize2(contentHeight);
    }

    public void getContent(IdentifiedBase resultCallback) {
        executeJsForResult("cxeditor.getContent()", resultCallback);
    }

    public void getEditContent(IdentifiedBase resultCallback) {
        executeJsForResult("cxeditor.getEditContent()", resultCallback);
    }

    public void getImageObjectIdAddUrl(IdentifiedBase resultCallback) {
        executeJsForResult("cxeditor.getImageObjectIdAddUrl()", resultCallback);
    }

    public void getSendPanelStatus(IdentifiedBase resultCallback) {
        executeJsForResult("cxeditor.sendPanelStatus()", resultCallback);
    }

    public void getTitle(IdentifiedBase resultCallback) {
        executeJsForResult("cxeditor.getTitle()", resultCallback);
    }

    public void hasEditorContent(IdentifiedBase resultCallback) {
        executeJsForResult("cxeditor.hasEditorContent()", resultCallback);
    }

    public void getTextSome(IdentifiedBase resultCallback) {
        executeJsForResult("cxeditor.getTextSome()", resultCallback);
    }

    public void addRecordMark(String str, long currentPos) {
        executeFormattedJs("cxeditor.addRecordMark('%s', '%d')", str, currentPos);
    }

    public void receiveBase64(String imgUrl, String imgLocalPath) {
        executeFormattedJs("cxeditor.receiveBase64('%s', '%s')", imgUrl, imgLocalPath);
    }

    public void refresh() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != callback) {
                    callback.clearFocus();
                }
            }
        });
    }

    /**
     * Builds the image object the page's replaceImg expects: id, objectId, either imgUrl or
     * localPath, then width and height. It is inserted as an object literal, and a JSONException
     * is only printed.
     */
    public void replaceImage(String imgId, String objectId, String imgUrl, int width, int height, boolean isLocal) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", imgId);
            jsonObject.put("objectId", objectId);
            // Even when isLocal is true, a value that starts with http goes under imgUrl. Any
            // other value, including an empty one, goes under localPath. When isLocal is false,
            // the value always goes under imgUrl.
            if (isLocal) {
                if (!TextUtils.isEmpty(imgUrl) && imgUrl.startsWith("http")) {
                    jsonObject.put("imgUrl", imgUrl);
                } else {
                    jsonObject.put("localPath", imgUrl);
                }
            } else {
                jsonObject.put("imgUrl", imgUrl);
            }
            jsonObject.put("width", width);
            jsonObject.put("height", height);
            evaluateFormatted("cxeditor.replaceImg(%s)", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same imgUrl or localPath choice as replaceImage, but without an id.
     */
    public void addAppImage(String imgUrl, String objectId, int width, int height, boolean isLocal) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("objectId", objectId);
            if (isLocal) {
                if (!TextUtils.isEmpty(imgUrl) && imgUrl.startsWith("http")) {
                    jsonObject.put("imgUrl", imgUrl);
                } else {
                    jsonObject.put("localPath", imgUrl);
                }
            } else {
                jsonObject.put("imgUrl", imgUrl);
            }
            jsonObject.put("width", width);
            jsonObject.put("height", height);
            // The single object is wrapped in an array, because addAppPlaceHolder passes its
            // argument to the page as a list.
            jsonArray.put(jsonObject);
            addAppPlaceHolder(jsonArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Evaluates $(document).height() in the page; the result arrives through the returned LiveData
     * as a string.
     */
    public LiveData<String> getDocumentHeight() {
        return evaluateJs("$(document).height()");
    }

    public LiveData<String> getAllData() {
        return evaluateJs("cxeditor.getAllData()");
    }

    public LiveData<String> getAllImages() {
        return evaluateJs("cxeditor.getAllImage()");
    }

    public LiveData<String> getAllImageIds() {
        return evaluateJs("cxeditor.getAllImageId()");
    }

    /**
     * A null image sends nothing. The image's code field is sent as the objectId, together with
     * its local path and size, followed by the byte progress and status.
     */
    public void updateImgProgress(NoteImage image, long current, long total, int status) {
        if (null != image) {
            JSONObject jsonObject = new JSONObject();
            try {
                String localPath = image.getLocalPath();
                LogFacade.createWriter().persistent()
                        .i("updateImgProgress", "--localPath==" + image.getLocalPath() + "---objectId==" + image.code);
                jsonObject.put("localPath", localPath);
                jsonObject.put("objectId", image.code);
                jsonObject.put("width", image.getWidth());
                jsonObject.put("height", image.getHeight());
                evaluateFormatted("cxeditor.updateImgProgress(%s, %d, %d, %d)", jsonObject.toString(), current, total, status);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The page's argument order is url, width, code, height, status, which differs from this
     * method's parameter order.
     */
    public void updateImage(String imgUrl, String imgCode, int width, int height, int status) {
        evaluateFormatted("cxeditor.updateImage('%s',%d,'%s',%d,%d)", imgUrl, width, imgCode, height, status);
    }

    public void updateImageObjectId(String imgUrl, String objectId) {
        evaluateFormatted("cxeditor.updateImageObjectId('%s','%s')", imgUrl, objectId);
    }

    public void openProgress(String json, int index, long duration, int status) {
        executeFormattedJs("cxeditor.openProgress(%s,%d,%d,%d)", json, index, duration, status);
    }

    public void lazyImg(int start, int end) {
        executeFormattedJs("cxeditor.lazyImg('%d','%d')", start, end);
    }

    public void removeImage(int index) {
        executeFormattedJs("cxeditor.removeImage(%d)", index);
    }

    /**
     * The boolean is sent as 1 or 0 because the format uses %d.
     */
    public void setHeji(String s1, String s2, boolean enabled) {
        evaluateFormatted("cxeditor.setHeji('%s','%s', %d)", s1, s2, enabled ? 1 : 0);
    }

    public void setFontSize(int size) {
        executeFormattedJs("cxeditor.setFontSize('%d')", size);
    }

    public void setTextColor(int color) {
        executeFormattedJs("cxeditor.setTextColor('%d')", color);
    }

    public void setTitle(String title) {
        executeFormattedJs("cxeditor.setTitle('%s')", title);
    }

    public void undo() {
        executeJs("cxeditor.undo()");
    }

    public void redo() {
        executeJs("cxeditor.redo()");
    }

    public void undoManagerSave() {
        executeJs("cxeditor.undoManagerSave()");
    }

    public void enabledEditingItems() {
        evaluateJs("cxeditor.enabledEditingItems()");
    }

    public void htmlGetWord() {
        evaluateJs("cxeditor.htmlGetWord()");
    }

    /**
     * Only logs; no script is sent to the page.
     */
    public void scrollToCursorPos() {
        LogFacade.createWriter().i("console", "-------scrollToCursorPos()------");
    }

    /**
     * These five methods have empty bodies and do nothing when called.
     */
    public void onEmptyPair(String s1, String s2) {}

    public void onEmptyPairA(String s1, String s2) {}

    public void onEmptyTriple(String s1, long start, long end) {}

    public void onEmptyA() {}

    public void onEmptyB() {}

    /**
     * Returns the callback's cursor position, or 0 when there is no callback.
     */
    public int getEditorState() {
        if (callback != null) {
            return callback.getCursorPosition();
        }
        return 0;
    }

    /**
     * Appends the app's user-agent suffix to the WebView default and publishes the result. It also
     * turns off password saving, and does nothing without a WebView.
     */
    public void setupUserAgent() {
        if (null != webView) {
            WebSettings settings = webView.getSettings();
            // Must read the current user agent before setting the new one, or the suffix would be
            // appended again on a second call.
            String userAgent = settings.getUserAgentString() + WebClient.studyUserAgent;
            // The shared default keeps the unescaped string; only the WebView receives the escaped
            // form.
            WebClient.defaultUserAgent = userAgent;
            LogFacade.createReporter().record("webview_htmlHelp_study_ua_" + WebClient.studyUserAgent);
            LogFacade.createReporter().record("webview_htmlHelp_ua_" + userAgent);
            // Escaping keeps any non-ASCII or control character in the suffix out of the header
            // value the WebView sends.
            settings.setUserAgentString(escapeUserAgent(userAgent));
            settings.setSavePassword(false);
        }
    }

    // escapes characters outside printable ASCII as \\uXXXX
    public final String escapeUserAgent(String userAgent) {
        StringBuilder builder = new StringBuilder();
        int length = userAgent.length();
        for (int i = 0; i < length; i++) {
            char charAt = userAgent.charAt(i);
            // The kept range is 0x20 (space) through 0x7E (~); DEL and everything above it are
            // escaped too.
            if (charAt > '\u001f' && charAt < '\u007f') {
                builder.append(charAt);
            } else {
                builder.append(String.format("\\u%04x", (int) charAt));
            }
        }
        return builder.toString();
    }

    /**
     * Inserts the HTML as a quoted string and then asks the callback to refresh; the refresh is
     * skipped when there is no callback.
     */
    private void pasteHtml(String content) {
        insertHtml(content);
        if (null != callback) {
            callback.refreshEditor();
        }
    }

    private void refreshEditor() {
        callback.refreshEditor();
    }

    private void insertHtmlFragment(String html) {
        insertHtml(html);
    }

    private void pasteClipboardImage(AlbumItem item) {
        callback.addAlbumImage(item);
    }

    /**
     * A fresh random cid is set before inserting. Without it, the pasted copy would share a cid
     * with its source, and cid lookups such as those in playVoiceAttachment and
     * openAttachmentFromList could pick the wrong one.
     */
    private void insertAttachmentWithNewCid(final Attachment att) {
        LogFacade.createWriter().print("insertAttachment..");
        att.setCid(UUID.randomUUID().toString());
        insertAttachmentJson(att, false);
    }

    /**
     * Wraps one attachment in a list so the page's insertAnnex always receives a JSON array. null
     * is ignored, and a serialization error leaves json null so nothing is inserted.
     */
    public void insertAttachmentJson(Attachment att, boolean refresh) {
        if (null == att) {
            return;
        }
        List<Attachment> attachments = new ArrayList<>();
        att.getCid();
        attachments.add(att);
        String json = null;
        try {
            json = new com.google.gson.GsonBuilder().disableHtmlEscaping().create().toJson(attachments);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(json)) {
            insertAnnexHtml(json);
        }
    }

    /**
     * Serializes the whole list with the same Gson settings; a null list serializes to null and
     * nothing is inserted.
     */
    public void insertAttachmentList(List<Attachment> attachments) {
        String json = null;
        try {
            json = new com.google.gson.GsonBuilder().disableHtmlEscaping().create().toJson(attachments);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(json)) {
            insertAnnexHtml(json);
        }
    }

    private void pasteAlbumImage(AlbumItem item) {
        callback.addAlbumImage(item);
    }

    private void pasteAttachmentWithNewCid(final Attachment att) {
        att.setCid(UUID.randomUUID().toString());
        insertAttachmentJson(att, false);
    }

    /**
     * current is wrapped by the list size, so 5 with three images previews index 2; callback is
     * used without a null check.
     */
    private void playOpenImageAt(ArrayList<OpenImage> openImages, int current) {
        callback.previewOpenImages(openImages, current % openImages.size());
    }

    /**
     * JSONObject.quote turns the HTML into a double-quoted JS string literal with quotes,
     * backslashes and newlines escaped, so markup is passed as text. For example, a"b becomes
     * "a\"b".
     */
    public void insertHtml(String html) {
        executeFormattedJs("cxeditor.insertHTML(%s)", JSONObject.quote(html));
    }

    /**
     * insertHTML(true) is sent first and insertAnnex second. Both go to the same WebView in call
     * order, and an empty JSON skips both.
     */
    public void insertAnnexHtml(String attachmentJson) {
        if (!TextUtils.isEmpty(attachmentJson)) {
            insertHtmlTrue();
            evaluateFormatted("cxeditor.insertAnnex(%s)", attachmentJson);
        }
    }

    /**
     * Inserts the literal text [群公告], meaning group notice, as quoted HTML.
     */
    private void insertGroupNotice() {
        insertHtml("[群公告]");
    }

    /**
     * The page animation call is delayed by 100 ms; closeVoiceAnimate uses the same delay.
     */
    public void openVoiceAnimate(String id) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                executeFormattedJs("cxeditor.openVoiceAnimate('%s')", id);
            }
        }, 100L);
    }

    public void setAttachmentDuration(Attachment attachment, long mills) {
        if (null != callback) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.updateProgress(attachment, mills);
                }
            }, 100L);
        }
    }

    public void closeVoiceAnimate(final String cid) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                executeFormattedJs("cxeditor.closeVoiceAnimate('%s')", cid);
            }
        }, 100L);
    }

    public void openVideoUrlRaw(String cid, final String url) {
        executeFormattedJs("cxeditor.openVideoUrl('%s','%s')", cid, url);
    }

    /**
     * The attachment is serialized with HTML escaping off and inserted as an object literal, while
     * url is placed inside quotes.
     */
    public void openVideoUrl(Attachment att, final String url) {
        if (null == att) {
            return;
        }
        executeFormattedJs("cxeditor.openVideoUrl(%s,'%s')", new com.google.gson.GsonBuilder().disableHtmlEscaping().create().toJson(att), url);
    }

    /**
     * Only type-29 attachments are handled. The forward callback supplies a LiveData of the
     * attachment, and every value it emits opens that attachment's video URL in the page.
     */
    public void openVideo(String json) {
        Attachment attachment = AttachmentParser.parseAttachment(json);
        if (null != attachment && attachment.getAttachmentType() == 29) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    LiveData<Attachment> data = CallBackHub.getForwardCallBack().observeAttachment(context, attachment);
                    if (null != data) {
                        // The observer is tied to the context as LifecycleOwner and reads
                        // getAtt_video().getUrl() on each emitted attachment, so each value needs
                        // its video part.
                        data.observe((LifecycleOwner) context,
                                video -> openVideoUrl(video, video.getAtt_video().getUrl()));
                    }
                }
            });
        }
    }

    public void setTeachContent() {
        evaluateJs("cxeditor.setTeachContent()");
    }

    public void focusEditor(String title) {
        evaluateJs(String.format("cxeditor.focusEditor('%s')", title));
    }

    /**
     * The javascript: prefix is added here, and the result callback is null, so the script's value
     * is discarded. A null WebView turns the call into a no-op after logging.
     */
    public void executeJs(String script) {
        LogFacade.createWriter().i("HtmlEditor", "executeJs:" + script);
        if (null != this.webView) {
            this.webView.evaluateJavascript("javascript:" + script, null);
        }
    }

    /**
     * The script is the format string, so any % meant literally in it must be written as %%.
     */
    public void executeFormattedJs(String script, Object... objects) {
        executeJs(String.format(script, objects));
    }

    private void pasteClipboardAlbumImage(AlbumItem item) {
        callback.addAlbumImage(item);
    }

    /**
     * Handles multi-copy or single-copy app clipboard content item by item and posts each
     * insertion to the main thread.
     */
    public String pasteBatch() {
        ClipContent clipContent;
        ClipboardManager2 clipboardManager2 = ClipboardManager2.getInstance();
        // Multi-copied content takes precedence; otherwise the single-copy content is used.
        if (clipboardManager2.isMultiCopied()) {
            clipContent = clipboardManager2.getMulti();
        } else {
            clipContent = clipboardManager2.getSingle();
        }
        LogFacade.createWriter().print("onPasteEventBatch = " + (clipboardManager2.isMultiCopied() ? "多选粘贴" : "单选粘贴"));
        if (clipContent != null && clipContent.size() > 0) {
            ClipboardHelper clipboardHelper = ClipboardHelper.create(context);
            for (int index = 0; index < clipContent.size(); index++) {
                ClipContent.ClipItem item = clipContent.getItem(index);
                if (item instanceof AttachmentItem) {
                    // For each attachment item, the system clipboard is overwritten with a
                    // plain-text notice saying attachments cannot be pasted here.
                    clipboardHelper.setPrimaryClip(ClipData.newPlainText("attachment", "不支持在此处粘贴附件"));
                    String attachment = ((AttachmentItem) clipContent.getItem(index)).getAttachment();
                    if (!TextUtils.isEmpty(attachment)) {
                        final Attachment att = AttachmentParser.parseAttachment(attachment);
                        if (null != att) {
                            // A type-25 web-page attachment whose web part has type 1 is replaced
                            // by the group-notice text; continue skips the attachment insert.
                            if (att.getAttachmentType() == 25) {
                                AttWebPage attWebPage = att.getAtt_web();
                                if (null != attWebPage && attWebPage.getType() == 1) {
                                    clipboardHelper.setPrimaryClip(ClipData.newPlainText("text", "[群公告]"));
                                    try {
                                        LogFacade.createWriter().print("insertHtml..");
                                        mainHandler.post(() -> insertGroupNotice());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        LogFacade.createWriter().printError("insertHtml  clipDataPublic error");
                                    }
                                    continue;
                                }
                            }
                            // Any other parsable attachment is inserted with a new cid on the main
                            // thread.
                            mainHandler.post(() -> insertAttachmentWithNewCid(att));
                        }
                    }
                } else if (item instanceof TextItem) {
                    // Text items are treated as images: the system clipboard is set to the
                    // placeholder [图片], meaning image, and the text is read as an image location.
                    clipboardHelper.setPrimaryClip(ClipData.newPlainText("image", "[图片]"));
                    String realUrl = ((TextItem) clipContent.getItem(index)).getText();
                    AlbumItem albumItem = new AlbumItem();
                    if (!TextUtils.isEmpty(realUrl)) {
                        // A value not starting with http is used as a local media path; an http
                        // value is used as a URL.
                        if (!realUrl.startsWith("http")) {
                            albumItem.setMediaPath(realUrl);
                        } else {
                            // For URLs containing img.example, the first size token such as
                            // 200_300cQ50 is replaced with origin. The character classes accept
                            // any of c, |, f, Q, 5 and 0 after the size, so 200_300 alone also
                            // matches.
                            if (realUrl.contains("img.example")) {
                                Pattern p = Pattern.compile("[1-9][0-9]+_[1-9][0-9]+[c|f]*[Q50]*");
                                Matcher m = p.matcher(realUrl);
                                realUrl = m.replaceFirst("origin");
                            }
                            albumItem.setMediaUrl(realUrl);
                        }
                        albumItem.setMediaType(AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal());
                        albumItem.setUploadOriginal(true);
                        if (null != callback) {
                            LogFacade.createWriter().print("onPasteImage..");
                            mainHandler.post(() -> pasteClipboardImage(albumItem));
                        }
                    }
                } else if (item instanceof PlainItem) {
                    // Plain items are written to the system clipboard as they are and inserted as
                    // quoted HTML; empty text is skipped.
                    String content = ((PlainItem) item).getText();
                    if (!TextUtils.isEmpty(content)) {
                        clipboardHelper.setPrimaryClip(ClipData.newPlainText("text", content));
                        try {
                            LogFacade.createWriter().print("insertHtml..");
                            mainHandler.post(() -> insertHtmlFragment(content));
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogFacade.createWriter().printError("insertHtml error");
                        }
                    }
                }
            }
            // A fixed three-space string is returned whenever the content had items, even if none
            // of them produced an insert; the inserts themselves are the posted runnables. No
            // content returns an empty string.
            return "   ";
        }
        return "";
    }

    /**
     * Delivers a page result to the first pending callback with the same UUID. The delivery is
     * posted with a 10 ms delay and the entry is removed at once; an unknown or evicted UUID is
     * ignored.
     */
    public synchronized void dispatchResult(String uuid, String result) {
        for (int i = 0; i < pendingCallbacks.size(); i++) {
            IdentifiedBase pending = pendingCallbacks.get(i);
            if (TextUtils.equals(uuid, pending.getUuid())) {
                // Removal happens right after posting, so a second answer with the same UUID finds
                // nothing.
                mainHandler.postDelayed(() -> pending.process(result), 10L);
                pendingCallbacks.remove(i);
                return;
            }
        }
    }

    /**
     * Same lookup as dispatchResult, but the results array goes to setTags instead of process.
     */
    public synchronized void dispatchResults(String uuid, String... results) {
        for (int i = 0; i < pendingCallbacks.size(); i++) {
            IdentifiedBase pending = pendingCallbacks.get(i);
            if (TextUtils.equals(uuid, pending.getUuid())) {
                mainHandler.postDelayed(() -> pending.setTags(results), 10L);
                pendingCallbacks.remove(i);
                return;
            }
        }
    }

    /**
     * Opens currentAttachment using the fuller entry from the page's list with the same cid. For
     * type 26 it opens all type-26 entries as a list instead.
     */
    public final void openAttachmentFromList(Activity activity, Attachment currentAttachment, String attachmentListJson) {
        List<Attachment> attachmentList = null;
        if (attachmentListJson != null) {
            try {
                // The page sends bare comma-separated objects, so brackets are added: {..},{..}
                // becomes [{..},{..}]. A parse error only prints and leaves the list null, which
                // ends the call.
                attachmentList = AttachmentParser.parseAttachmentList("[" + attachmentListJson + "]");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (null == attachmentList || attachmentList.isEmpty()) {
            return;
        }
        Attachment toPlayAttachment = null;
        for (Attachment attachment : attachmentList) {
            // Objects.equals lets a null cid match a null cid; the first match wins.
            if (Objects.equals(currentAttachment.getCid(), attachment.getCid())) {
                toPlayAttachment = attachment;
                break;
            }
        }
        if (null == toPlayAttachment) {
            return;
        }
        // For type 26, every type-26 entry is gathered in list order, and the current one's
        // position among them becomes the start index.
        if (toPlayAttachment.getAttachmentType() == 26) {
            List<Attachment> voiceAttachments = new ArrayList<>();
            int index = 0;
            for (Attachment attachment : attachmentList) {
                if (attachment.getAttachmentType() == 26) {
                    voiceAttachments.add(attachment);
                    if (Objects.equals(currentAttachment.getCid(), attachment.getCid())) {
                        // For [A(26), B(other), C(26)] with C current, voiceAttachments is [A, C]
                        // and index is 1.
                        index = voiceAttachments.size() - 1;
                    }
                }
            }
            if (!voiceAttachments.isEmpty()) {
                CallBackHub.getForwardCallBack().openAttachmentList(activity, voiceAttachments, index);
                if (callback != null) {
                    callback.hideRecordBar();
                }
            }
            return;
        }

        // Other types are previewed using the list entry, not the currentAttachment argument.
        CallBackHub.getForwardCallBack().previewAttachment(context, toPlayAttachment);
    }

    /**
     * Stores the uploaded image in the note image table in the background, and sends the page a
     * one-element JSON array so it replaces the pasted image. Any exception here is swallowed.
     */
    @Override
    public void onUploaded(PastedImage image) {
        if (null != image) {
            final List<PastedImage> pastedImages = new ArrayList<>();
            pastedImages.add(image);
            try {
                String json = GsonHolder.gson().toJson(pastedImages);
                LogFacade.createWriter().i("PastedImage", json);
                // The database save is submitted before the page update but runs on a background
                // job, so the page may be updated first.
                uploadPastedImage(image);
                replacePasteImages(json);
            } catch (Exception e) {
            }
        }
    }

    /**
     * The image's url is set to empty before sending, and the page receives it in the same
     * one-element array shape as on success.
     */
    @Override
    public void onFailed(PastedImage image) {
        if (null != image) {
            final List<PastedImage> pastedImages = new ArrayList<>();
            image.setUrl("");
            pastedImages.add(image);
            try {
                replacePasteImages(GsonHolder.gson().toJson(pastedImages));
            } catch (Exception e) {
            }
        }
    }

    /**
     * The JSON is placed inside single quotes, so the page receives it as a string and not as an
     * object.
     */
    public void replacePasteImages(String json) {
        executeFormattedJs("cxeditor.replacePasteImages('%s')", json);
    }

    /**
     * Implemented by a WebView that wants horizontal scroll state: 1 is sent by setScrollStateLeft
     * and 2 by setScrollStateRight.
     */
    public interface ScrollStateListener {
        void setHorizontalScrollState(int state);
    }

    /**
     * Needs both id and url. It upserts a NoteImage keyed by the pasted image id, taking size
     * hints from the URL, on a batch background job.
     */
    public void uploadPastedImage(PastedImage pastedImage) {
        if (null != pastedImage && !TextUtils.isEmpty(pastedImage.getId()) && !TextUtils.isEmpty(pastedImage.getUrl())) {
            JobFactory.createBatchJob().submit(new BackgroundWork<Object>() {
                @Override
                public Object doInBackground() {
                    // An existing row for the id is reused, so repeated uploads update the same
                    // record; otherwise a new image is created with code set to the id.
                    NoteImage noteImage = NoteImageDao.getInstance(context.getApplicationContext()).getById(pastedImage.getId());
                    if (null == noteImage) {
                        noteImage = new NoteImage();
                        noteImage.setCode(pastedImage.getId());
                    }
                    try {
                        // Width and height come from the rw and rh query parameters; both must be
                        // present. A URL ending in ?rw=640&rh=480 gives 640 by 480.
                        Uri uri = Uri.parse(pastedImage.getUrl());
                        String rw = uri.getQueryParameter("rw");
                        String rh = uri.getQueryParameter("rh");
                        if (!TextUtils.isEmpty(rw) && !TextUtils.isEmpty(rh)) {
                            // Non-numeric values throw NumberFormatException, which is caught, so
                            // the size is left as it was while the URL is still saved; values of 0
                            // or less are ignored one by one.
                            int width = Integer.parseInt(rw);
                            int height = Integer.parseInt(rh);
                            if (width > 0) {
                                noteImage.setWidth(width);
                            }
                            if (height > 0) {
                                noteImage.setHeight(height);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The URL is set on every path before saving, including when no size could be
                    // read.
                    noteImage.setImgUrl(pastedImage.getUrl());
                    NoteImageDao.getInstance(context.getApplicationContext()).save(noteImage);
                    return null;
                }
            }).execute();
        }
    }

    /**
     * The queue is fed from the main thread, whatever thread calls this.
     */
    public void uploadPastedImages(ArrayList<PastedImage> pastedImages) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                uploadHelper.enqueue(pastedImages);
            }
        });
    }

    /**
     * Unlike executeJs, no javascript: prefix is added and there is no null check on webView. The
     * value arrives JSON-encoded as WebView reports it, for example a string with its quotes.
     */
    public LiveData<String> evaluateJs(String script) {
        LogFacade.createWriter().i("HtmlEditor", "evaluateJavascript:" + script);
        MutableLiveData<String> data = new MutableLiveData<>();
        // postValue hands the result to observers on the main thread, whichever thread runs the
        // evaluation callback.
        webView.evaluateJavascript(script, value -> data.postValue(value));
        return data;
    }

    /**
     * With no arguments the script is used unformatted, so a literal % in it is not treated as a
     * format code.
     */
    public LiveData<String> evaluateFormatted(String script, Object... objects) {
        return evaluateJs(null != objects && objects.length > 0 ? String.format(script, objects) : script);
    }

    public void executeJsForResult(String script, IdentifiedBase resultCallback) {
        // Without a callback there is nowhere to deliver an answer, so the script just runs and
        // its value is dropped.
        if (null == resultCallback) {
            executeJs(script);
            return;
        }

        // Registration happens under the same lock as dispatchResult, so an answer cannot be
        // looked up while the list is being changed.
        synchronized (this) {
            pendingCallbacks.add(resultCallback);
            // Only ten requests can wait at once. Adding an eleventh removes the oldest, which
            // will then never be called.
            if (pendingCallbacks.size() > 10) {
                pendingCallbacks.remove(0);
            }
        }

        LogFacade.createWriter().i("HtmlEditor", "executeJsForResult:" + script);

        // The script becomes an argument, for example
        // javaJs.onResult('<uuid>',cxeditor.getText()), so the page evaluates it first and passes
        // its value along with the uuid. Cancelable callbacks use onResults, which matches
        // dispatchResults.
        webView.evaluateJavascript("javascript:" + jsObjectName + (resultCallback.isCancelable() ? ".onResults('" : ".onResult('") +
                resultCallback.getUuid() + "'," + script + ")", null);
    }

    /**
     * 查询剪贴板内容
     */
    public String getPasteContent() {
        // Reads the first item of the system clipboard, then tries app clipboard content, a
        // clipboard image URI and finally text. Structured content is inserted by posted runnables
        // and returns an empty string; text is returned as HTML.
        ClipData clipData = ClipboardHelper.create(context).getPrimaryClip();
        boolean paste = false;
        String html;
        if (null != clipData && clipData.getItemCount() > 0) {
            ClipData.Item item = clipData.getItemAt(0);
            ClipboardManager2 clipboardManager2 = ClipboardManager2.getInstance();
            // Multi-copied app content is handled entirely by pasteBatch, and its return value is
            // passed through.
            if (clipboardManager2.isMultiCopied()) {
                return pasteBatch();
            }
            LogFacade.createWriter().print("onPasteEvent = " + (clipboardManager2.isMultiCopied() ? "多选粘贴" : "单选粘贴"));
            ClipContent clipContent = clipboardManager2.getSingle();
            if (null != item && null != clipContent && clipContent.size() > 0) {
                if (null != clipData.getDescription() && TextUtils.equals(clipData.getDescription().getLabel(), "attachment")
                        && TextUtils.equals(clipContent.getLabel(), "attachment")) {
                    // App content is used only when both the system clip label and the app clip
                    // label are attachment; the pasted attachment gets a new cid.
                    String attachment = ((AttachmentItem) clipContent.getItem(0)).getAttachment();
                    if (!TextUtils.isEmpty(attachment)) {
                        final Attachment att = AttachmentParser.parseAttachment(attachment);
                        if (null != att) {
                            mainHandler.post(() -> pasteAttachmentWithNewCid(att));
                            return "";
                        }
                    }
                } else if (null != clipData.getDescription() && TextUtils.equals(clipData.getDescription().getLabel(), "html")
                        && TextUtils.equals(clipContent.getLabel(), "html")) {
                    // An html label pair inserts the stored HTML and refreshes the editor. Empty
                    // content falls through to the text handling below.
                    String htmlContent = ((AttachmentItem) clipContent.getItem(0)).getAttachment();
                    if (!TextUtils.isEmpty(htmlContent)) {
                        mainHandler.post(() -> pasteHtml(htmlContent));
                        return "";
                    }
                } else if (null != clipData.getDescription() && TextUtils.equals(clipData.getDescription().getLabel(), "image")
                        && TextUtils.equals(clipContent.getLabel(), "image")) {
                    // An image label pair becomes an album image. A non-http value is a local
                    // path, and an http value is a URL with the same size-token rewrite as
                    // pasteBatch.
                    String attachment = ((AttachmentItem) clipContent.getItem(0)).getAttachment();
                    AlbumItem albumItem = new AlbumItem();
                    if (!TextUtils.isEmpty(attachment)) {
                        if (!attachment.startsWith("http")) {
                            albumItem.setMediaPath(attachment);
                        } else {
                            albumItem.setMediaUrl(attachment.contains("img.example")
                                    ? Pattern.compile("[1-9][0-9]+_[1-9][0-9]+[c|f]*[Q50]*").matcher(attachment)
                                    .replaceFirst("origin") : attachment);
                        }
                        albumItem.setMediaType(AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal());
                        albumItem.setUploadOriginal(true);
                        if (null != callback) {
                            mainHandler.post(() -> pasteAlbumImage(albumItem));
                        }
                        // Returns once an image value exists, even when there is no callback and
                        // so nothing is posted.
                        return "";
                    }
                }
            } else if (null != item.getUri() && null != clipData.getDescription()
                    && clipData.getDescription().getMimeType(0).startsWith("image")) {
                // This image branch is reached only when app clipboard content is absent or empty,
                // and the system clip's first MIME type starts with image.
                Uri uri = item.getUri();
                try {
                    Bitmap bitmap = decodeUriBitmap(uri);
                    if (null != bitmap) {
                        // The decoded bitmap is written to the image cache and inserted as a local
                        // album image; if decoding or saving fails, text handling below runs
                        // instead.
                        String imgPath = ImageUtils.saveBitmapToCache(bitmap, "");
                        if (!TextUtils.isEmpty(imgPath)) {
                            AlbumItem albumItem = new AlbumItem();
                            albumItem.setMediaPath(imgPath);
                            albumItem.setMediaType(AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal());
                            albumItem.setUploadOriginal(true);
                            if (null != callback) {
                                mainHandler.post(() -> pasteClipboardAlbumImage(albumItem));
                            }
                            return "";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Text fallback: the result depends on whether the EditorWebView has a paste pending.
            if (null != item) {
                if (webView instanceof EditorWebView) {
                    // Only an EditorWebView can report a pending paste; any other WebView always
                    // takes the plain-text path.
                    paste = ((EditorWebView) webView).isPastePending();
                }
                if (paste) {
                    // With a pending paste, the item's HTML is preferred. Plain text is used only
                    // when there is no HTML, with newlines turned into <br>.
                    html = item.getHtmlText();
                    if (TextUtils.isEmpty(html) && !TextUtils.isEmpty(item.getText())) {
                        html = item.getText().toString();
                        if (!TextUtils.isEmpty(html) && html.contains("\n")) {
                            html = html.replaceAll("\n", "<br>");
                        }
                    }
                } else if (null != item.getText()) {
                    // Without a pending paste, only plain text is used, so a\nb becomes a<br>b.
                    html = item.getText().toString();
                    if (!TextUtils.isEmpty(html) && html.contains("\n")) {
                        html = html.replaceAll("\n", "<br>");
                    }
                } else {
                    html = null;
                }
            } else {
                html = null;
            }
        } else {
            html = null;
        }
        // Only a pending paste runs image extraction and the editor refresh below.
        if (paste) {
            if (!TextUtils.isEmpty(html)) {
                // saveHtmlImages may return rewritten HTML, which replaces the clipboard HTML when
                // non-empty; otherwise the original is returned.
                String pasteHtml = CommonHtmlEditorManager.getInstance(context).saveHtmlImages(null, html, new CommonHtmlEditorManager.ImageListCallback() {
                    @Override
                    public void onImagesReady(List<NoteImage> noteImages) {
                        // Found images are handed to the image upload callback 200 ms later, and
                        // only when autoInsert is true and the list is non-empty.
                        if (autoInsert && null != noteImages && !noteImages.isEmpty()) {
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    for (final NoteImage noteImage : noteImages) {
                                        CallBackHub.getImageUploadCallBack().addImage(noteImage);
                                    }
                                }
                            }, 200L);
                        }
                    }
                });
                if (!TextUtils.isEmpty(pasteHtml)) {
                    html = pasteHtml;
                }
            }
            // The refresh is posted even when the HTML is empty.
            if (null != callback) {
                mainHandler.post(() -> refreshEditor());
            }
        }

        // Empty or null HTML is returned as an empty string, never as null.
        if (!TextUtils.isEmpty(html)) {
            return html;
        }
        return "";
    }

    /**
     * Returns null for a null uri, an IOException, or a stream BitmapFactory cannot decode; the
     * stream is closed by try-with-resources.
     */
    public final Bitmap decodeUriBitmap(Uri uri) {
        Bitmap bitmap = null;
        if (null == uri) {
            return null;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            LogFacade.createWriter().e("Exception", e.getMessage(), e);
        }
        return bitmap;
    }

    public final String extractFirstImagePath(String html) {
        // Returns a path or URL for the first img with a non-empty src, or null when no img has
        // one. Later images are never examined, because every non-empty src returns.
        Elements elements = Jsoup.parseBodyFragment(html).select("img");
        if (null != elements && elements.size() > 0) {
            for (Element ele : elements) {
                String image = ele.attr("src");
                if (StringUtils3.isEmpty(image)) {
                    continue;
                }
                if (!StringUtils3.isEmpty(image)) {
                    //处理base64
                    final Pattern pattern = Pattern.compile("^data:image/(\\w{3,4});base64,");
                    // Only data:image/<ext>;base64 sources are written to disk. The extension must
                    // be 3 or 4 word characters, so png and jpeg match, while svg+xml does not and
                    // is returned as it is.
                    final Matcher matcher = pattern.matcher(image);
                    if (matcher.find()) {
                        String extension = matcher.group(1);
                        String data = image.substring(matcher.end());
                        // The file name is the md5 of the whole src plus the extension, so the
                        // same data URL maps to the same cache file every time.
                        String localPath = CacheFileUtil.getImagePath(DocumentNameUtils.md5(image) + "." + extension);
                        if (!StringUtils3.isEmpty(localPath)) {
                            // An existing file is reused without writing, so pasting the same
                            // image again costs no disk write.
                            if (new File(localPath).exists()) {
                                return localPath;
                            }
                            if (ImageUtils.saveBase64ToFile(data, localPath)) {
                                return localPath;
                            }
                        }
                    }
                }
                // Reached for a non-data src, an empty cache path, or a failed save; in each case
                // the original src is returned unchanged.
                return image;
            }
        }
        // No img elements, or none with a non-empty src, gives null instead of an empty string.
        return null;
    }

}
