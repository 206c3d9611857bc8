/*
 * Connects a WebView that hosts a rich-text editor page with native code in both directions.
 * Outgoing calls build JavaScript on the page's zss_editor object and run it in one of three ways:
 * executeJs with no result, evaluateJsForLiveData returning LiveData, or executeJsWithCallback,
 * which queues an IdentifiedBase in pendingJsCallbacks until dispatchJsResult or
 * dispatchJsResultArray matches its uuid. Incoming calls carry string labels, usually attachment
 * JSON parsed by AttachmentParser, and are posted to mainHandler before reaching EditorCallback or
 * CallBackHub. The course fields set through the setters shape how onClickAttachment rewrites
 * URLs, and paste handling combines the system clipboard with ClipboardManager2's stored content.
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
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.storage.ClipboardHelper;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.libhtmleditor.bean.EditingItemStatus;
import com.elnoren.libhtmleditor.manager.CommonHtmlEditorManager;
import com.elnoren.libhtmleditor.manager.EditorStatusManager2;
import com.elnoren.libhtmleditor.widget.EditorWebView;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.editor.bean.PlayVoiceAttachment;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.util.ImageUtils;
import com.elnoren.record.manager.AudioRecordManager;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.AlbumItem;
import com.gartetor.ui.WebClient;
import com.gartetor.util.DocumentNameUtils;
import com.gartetor.util.StringUtils3;

import resource.cache.CacheFileUtil;
import clipboard.AttachmentItem;
import clipboard.ClipContent;
import clipboard.ClipboardManager2;
import clipboard.PlainItem;
import clipboard.TextItem;
import app.note.widget.NoteDragHelper;
import holder.EditingStatusHolder;
import app.callback2.CallBackHub;
import app.htmleditor.IdentifiedBase;
import attachment2.AttachmentParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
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
 *
 * 编辑器相关Javascript的调用, 记录编辑器的cursor位置.
 *
 */
public class EditorJsBridge {
    /**
     * Matches the literal object name that executeJsWithCallback calls onResult/onResults on, so
     * the page must expose this bridge under this name for callback results to come back.
     */
    public static final String JS_INTERFACE_NAME = "javaJs";
    /**
     * Holds the unwrapped base context when the WebView was built on a MutableContextWrapper; it
     * is used for toasts, clipboard and content-resolver access, and openVideoAttachment casts it
     * to LifecycleOwner.
     */
    public Context context;
    public WebView webView;
    /**
     * Requests waiting for a page result, matched by uuid. Access is synchronized on this bridge,
     * and executeJsWithCallback caps the list at 10 entries by dropping the oldest.
     */
    public List<IdentifiedBase> pendingJsCallbacks = new ArrayList<>();
    /**
     * Defaults to the main looper; the constructor replaces it only when a non-null handler is
     * passed. Page-triggered methods post through it so EditorCallback and UI work run on this
     * handler's thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public EditorCallback editorCallback;
    /**
     * courseId and classId go into the detail-page bundle and the chat-course URL rewrite in
     * onClickAttachment.
     */
    public String courseId, classId;
    /**
     * When true, onClickAttachment leaves the classId parameter of chat-course URLs untouched and
     * does not preview type-19 attachments.
     */
    public boolean courseMode;
    /**
     * Values 1, 2 and 3 count as a manager role in isManagerRole; the raw value is also written
     * into chat-course URLs as roleType.
     */
    public int roleType;
    /**
     * Set to true when playback is requested through playAttachmentAtTime or startVoicePlay; read
     * through isVoicePlaying.
     */
    public boolean voicePlaying = false;

    public EditorJsBridge(WebView webView, Handler mainHandler) {
        context = webView.getContext();
        // Unwrapping matters because a MutableContextWrapper is not a LifecycleOwner, so the cast
        // in openVideoAttachment would fail on the wrapper itself.
        if (context instanceof MutableContextWrapper) {
            context = ((MutableContextWrapper) context).getBaseContext();
        }
        this.webView = webView;
        // A null handler leaves the default main-looper handler in place.
        if (mainHandler != null) {
            this.mainHandler = mainHandler;
        }

        // The drag helper is attached only on API 23 and above and only to an EditorWebView; it
        // receives both the WebView and this bridge.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (webView instanceof EditorWebView) {
                NoteDragHelper mNoteDragHelper = new NoteDragHelper();
                mNoteDragHelper.setWebView(webView);
                mNoteDragHelper.setViewModel(this);
                ((EditorWebView) webView).setDragTouchHelperLisenter(mNoteDragHelper);
            }
        }
    }

    /**
     * Most forwarding methods check this callback when they are called and silently do nothing
     * while it is null.
     */
    public void setEditorCallback(EditorCallback editorCallback) {
        this.editorCallback = editorCallback;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    /**
     * Set the role before onClickAttachment runs, because the role is both written into URLs and
     * used for the activity-release check.
     */
    public void setRoleType(int roleType) {
        this.roleType = roleType;
    }

    /**
     * Read when a chat-course attachment is clicked; see courseMode above.
     */
    public void setCourseMode(boolean courseMode) {
        this.courseMode = courseMode;
    }

    public void openConnect(String label, String dest) {
        // Both values are placed between single quotes without escaping, so they must not contain
        // quote characters.
        executeFormattedJs("zss_editor.openConnect('%s', '%s')", label, dest);
    }

    public void openCoprConnect(String label, String dest) {
        executeFormattedJs("zss_editor.openCoprConnect('%s', '%s')", label, dest);
    }

    public void openProgress(String label, int startTime, int endTime, int key, long index) {
        // The long index is formatted with %d, the same as the int arguments.
        executeFormattedJs("zss_editor.openProgress('%s',%d,%d,%d,%d)", label, startTime, endTime, key, index);
    }

    public void playProgress(String label, long backUpindex, long index) {
        // Runs through evaluateJsFormatted; the LiveData it returns is dropped here.
        evaluateJsFormatted("zss_editor.playProgress('%s', %d, %d)", label, backUpindex, index);
    }

    /**
     * Parses label as attachment JSON. Nothing happens if parsing fails or seconds is negative. On
     * the main thread the player seeks, and then the mark segment that contains seconds is
     * highlighted.
     */
    public void playAttachmentAtTime(String label, int seconds, int[] times) {
        Attachment attachment = AttachmentParser.parseAttachment(label);
        if (attachment != null && seconds >= 0) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    voicePlaying = true;
                    CallBackHub.getVoiceVedioCallBack().seekTo(attachment, seconds);
                    if (times != null && times.length > 0) {
                        int len = times.length;
                        int i = 0;
                        while (true) {
                            if (i < len) {
                                // Finds the segment [times[i], times[i+1]) that contains seconds.
                                // With times {0,10,30} and seconds 15, i=0 fails (15 is not below
                                // 10) and i=1 matches, so mark 1 is highlighted.
                                if (i + 1 < len && seconds >= times[i] && seconds < times[i + 1]) {
                                    onMarkTimeCur(attachment.getCid(), i);
                                    break;
                                }
                                // Any time at or past the last mark selects the last index. With
                                // times {0,10,30} and seconds 40, this fires at i=0 and marks 2. A
                                // time before times[0] marks nothing.
                                if (seconds >= times[len - 1]) {
                                    onMarkTimeCur(attachment.getCid(), len - 1);
                                    break;
                                }
                                i++;
                            } else {
                                break;
                            }
                        }
                    }
                }
            });
        }
    }


    public void onMarkTimeCur(String cid, int count) {
        // The mark index is passed as a quoted string, not as a JS number.
        executeFormattedJs("zss_editor.onMarktimeCur('%s', '%d')", cid, count);
    }

    /**
     * Forwards to openUrl on the main thread; the URL is dropped when no callback is set.
     */
    public void setEditingUrl(String url) {
        if (editorCallback != null) {
            mainHandler.post(() -> {
                editorCallback.openUrl(url);
            });
        }
    }

    public void sendPanelStatus(IdentifiedBase onResult) {
        // The result arrives later through dispatchJsResult, keyed by onResult's uuid.
        executeJsWithCallback("zss_editor.sendPanelStatus()", onResult);
    }

    /**
     * Only seconds and the two labels reach startVoicePlay; the playback work is deferred to
     * mainHandler.
     */
    public void playVoiceFromPosition(int seconds, int[] times, String label, String label2) {
        mainHandler.post(() -> {
            startVoicePlay(seconds, label, label2);
        });
    }

    /**
     * label is the clicked attachment's JSON, and label2 is a JSON array of [timesJson,
     * attachmentJson] pairs that forms the playlist. Both must be non-empty. seconds == -1
     * together with voice status 1 hands the attachment to play() and closes its animation instead
     * of building a list.
     */
    private void startVoicePlay(int  seconds, String label, String label2) {
        if (!TextUtils.isEmpty(label)&&!TextUtils.isEmpty(label2)) {
            Attachment attachment = AttachmentParser.parseAttachment(label);
            if (attachment == null) {
                return;
            }
            // A copy from the forward callback replaces the parsed attachment when one is
            // returned; the cid comparisons below use whichever object results.
            Attachment fromAttachment = CallBackHub.getForwardCallBack().copyAttachment(attachment);
            if (fromAttachment != null) {
                attachment = fromAttachment;
            }

            // A type-26 attachment whose cid equals the one the recorder is using cannot be
            // played; a toast is shown and the call returns.
            if (attachment.getAttachmentType() == 26 && TextUtils.equals(attachment.getCid(), AudioRecordManager.getCidValue())) {
                CxToast.makeText(context, "不能播放正在录制的音频").show();
                return;
            }

            if (getVoiceStatus(attachment) == 1 && seconds == -1) {
                CallBackHub.getVoiceVedioCallBack().play(attachment);
                closeVoiceAnimate(attachment.getCid());
                return;
            }
            // Any other negative start, including -1 when the status is not 1, is clamped to 0
            // seconds.
            if (seconds < 0) {
                seconds = 0;
            }

            int defaultPlayIndex = 0;
            List<PlayVoiceAttachment> voiceAttachmentList=new ArrayList<>();
            // A JSONException, for example from an entry with fewer than two elements, ends the
            // loop but keeps the entries already collected.
            try {
                JSONArray jsonArray = new JSONArray(label2);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONArray categoryObject = jsonArray.getJSONArray(i);
                    if (categoryObject != null && categoryObject.length() > 0) {
                        String time = categoryObject.getString(0);
                        String att = categoryObject.getString(1);
                        if (!TextUtils.isEmpty(att)) {
                            Attachment tmpAttachment = AttachmentParser.parseAttachment(att);
                            if (tmpAttachment != null) {
                                // Type-26 entries are kept as they are and get their mark times
                                // parsed, with non-numbers becoming 0. Other types are kept only
                                // when the forward callback can copy them, and they carry no
                                // times.
                                if (tmpAttachment.getAttachmentType() == 26) {
                                    PlayVoiceAttachment playVoiceAttachment = new PlayVoiceAttachment();
                                    playVoiceAttachment.setAttachment(tmpAttachment);
                                    if (!TextUtils.isEmpty(time)) {
                                        JSONArray timeArray = new JSONArray(time);
                                        if (timeArray.length() > 0) {
                                            ArrayList<Integer> timeList = new ArrayList<>();
                                            for (int j = 0; j < timeArray.length(); j++) {
                                                timeList.add(timeArray.optInt(j, 0));
                                            }
                                            playVoiceAttachment.setTimes(timeList);
                                        }
                                    }
                                    if (TextUtils.equals(attachment.getCid(), tmpAttachment.getCid())) {
                                        // Records the index the entry is about to take. For label2
                                        // [["[0]",A],["",B],["[3]",C]] where C is the clicked cid
                                        // and all three are kept, defaultPlayIndex becomes 2. If
                                        // no entry matches, it stays 0.
                                        defaultPlayIndex = voiceAttachmentList.size();
                                    }
                                    voiceAttachmentList.add(playVoiceAttachment);
                                } else {
                                    tmpAttachment = CallBackHub.getForwardCallBack().copyAttachment(tmpAttachment);
                                    if (tmpAttachment != null) {
                                        PlayVoiceAttachment playVoiceAttachment = new PlayVoiceAttachment();
                                        playVoiceAttachment.setAttachment(tmpAttachment);
                                        if (TextUtils.equals(attachment.getCid(), tmpAttachment.getCid())) {
                                            defaultPlayIndex = voiceAttachmentList.size();
                                        }
                                        voiceAttachmentList.add(playVoiceAttachment);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (voiceAttachmentList.isEmpty()) return;
            // Start point as {list index, milliseconds}; seconds 12 at index 2 gives {{2, 12000}}.
            int[][] start = {{defaultPlayIndex, seconds * 1000}};
            // The list plays only if the clicked attachment is type 26 or the forward callback can
            // copy it; this calls copyAttachment a second time.
            if (attachment.getAttachmentType() == 26 || CallBackHub.getForwardCallBack().copyAttachment(attachment) != null) {
                voicePlaying = true;
                CallBackHub.getForwardCallBack().playVoiceList(context, voiceAttachmentList, defaultPlayIndex, start);
            }
        }
    }


    public void openVideoUrl(String objectId, String duration) {
        // Both values are wrapped in single quotes; openVideoAttachment passes the video URL as
        // the second value.
        executeFormattedJs("zss_editor.openVideoUrl('%s','%s')", objectId, duration);
    }

    /**
     * Sends two JS object literals: {cid, time} and the Gson form of the attachment. HTML escaping
     * is disabled so characters like < and & stay literal in the JSON. Serialization errors are
     * printed and the call is skipped; a null attachment is ignored.
     */
    public void insertCourseVideo(Attachment attachment, double current) {
        if (attachment != null) {
            attachment.getCid();
            try {
                String attrachmentJson = new com.google.gson.GsonBuilder().disableHtmlEscaping().create().toJson(attachment);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("cid", attachment.getCid());
                jsonObject.put("time", current);
                evaluateJsFormatted("zss_editor.insertCourseVideo(%s,%s)", jsonObject.toString(), attrachmentJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setClassTime(String label) {
        // The label goes to showError on the main thread.
        if (editorCallback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    editorCallback.showError(label);
                }
            });
        }
    }


    public void becomeFocus(){
         // The LiveData result is discarded; only the side effect on the page is wanted.
         evaluateJsForLiveData("zss_editor.becomefocus()");
    }


    /**
     * The value posted is the JSON-encoded string that evaluateJavascript reports, for example a
     * quoted string, or "null" when the expression is undefined.
     */
    public LiveData<String> getHasRange(){
        return evaluateJsForLiveData("zss_editor.hasRange()");
    }

    public void restoreRange(){
        evaluateJsForLiveData("zss_editor.restoreRange()");
    }

    public void getWord(){
        evaluateJsForLiveData("zss_editor.htmlGetWord()");
    }

    public void setLabel(String label) {
        if (editorCallback != null) {
            mainHandler.post(() -> {
                editorCallback.openLabel(label);
            });
        }
    }

    public void setEditorNote(String str) {
        if (editorCallback != null) {
            mainHandler.post(() -> {
                editorCallback.showAudio(str);
            });
        }
    }

    public void playAudio(String label) {
        if (editorCallback != null) {
            mainHandler.post(() -> {
                editorCallback.playAudio(label);
            });
        }
    }

    public LiveData<String> getDocumentHeight() {
        // Evaluates a jQuery expression, so the page must have $ loaded.
        return evaluateJsForLiveData("$(document).height()");
    }

    /**
     * Forwards the line number to setProgress on the main thread.
     */
    public void setEditorCursorLine(int line) {
        if (editorCallback != null) {
            mainHandler.post(() -> {
                editorCallback.setProgress(line);
            });
        }
    }

    /**
     * The flag is forwarded to setRecording, not to setEditable.
     */
    public void setEditableFlag( boolean isEditable) {
        if (editorCallback != null) {
            mainHandler.post(() -> {
                editorCallback.setRecording(isEditable);
            });
        }
    }

    /**
     * Forwards to setEditable on the main thread.
     */
    public void setWritable( boolean writable) {
        if (editorCallback != null) {
            mainHandler.post(() -> {
                editorCallback.setEditable(writable);
            });
        }
    }


    /**
     * Logs the raw JSON, then, if it parses and a callback exists, asks the callback to remove
     * that attachment on the main thread.
     */
    public void reuploadFile(String attachmentJson) {
        LogFacade.createWriter().i("HtmlEditor", "reuploadFile:" + attachmentJson);
        Attachment attachment = AttachmentParser.parseAttachment(attachmentJson);
        if (attachment != null && editorCallback != null) {
           mainHandler.post(() -> {
                editorCallback.removeAttachment(attachment);
            });
        }
    }


    /**
     * @param attachmentCid  附件的json
     * @param newName        名称
     */
    public void revoiceTit(String attachmentCid, String newName) {
        // Despite the parameter name, the whole value is parsed as attachment JSON. Unparseable
        // input or a missing callback drops the rename.
        LogFacade.createWriter().i("HtmlEditor", "revoiceTit:" + attachmentCid);
        Attachment attachment = AttachmentParser.parseAttachment(attachmentCid);
        if (attachment != null && editorCallback != null) {
            mainHandler.post(() -> {
                editorCallback.renameAttachment(attachment, newName);
            });

        }
    }

    /**
     * Behaves the same as revoiceTit, including the log text.
     */
    public void revoiceTitAsync(String attachmentCid, String newName) {
        LogFacade.createWriter().i("HtmlEditor", "revoiceTit:" + attachmentCid);
        Attachment attachment = AttachmentParser.parseAttachment(attachmentCid);
        if (attachment != null && editorCallback != null) {
            mainHandler.post(() -> {
                editorCallback.renameAttachment(attachment, newName);
            });

        }
    }


    /**
     * 处理粘贴事件，返回要由网页插入的文本
     *
     * @return
     */

    public String handlePaste() {
        // Only the first ClipData item is read. A multi-copy in ClipboardManager2 takes priority
        // over everything. When native code inserts the content itself, a run of spaces is
        // returned as a placeholder; otherwise the clipboard text is returned for the page to
        // insert. The result is never null.
        ClipData clipData = ClipboardHelper.create(context).getPrimaryClip();
        String content = null;
        boolean shouldRefreshEditor = false;
        if (clipData != null && clipData.getItemCount() > 0) {
            ClipData.Item item = clipData.getItemAt(0);
            ClipboardManager2 clipboardManager = ClipboardManager2.getInstance();
            if (clipboardManager.isMultiCopied()) {
                return pasteSelectedItems();
            }
            LogFacade.createWriter().log("onPasteEvent = " + (clipboardManager.isMultiCopied() ? "多选粘贴" : "单选粘贴"));
            ClipContent clipContent = clipboardManager.getSingle();
            if (item == null || clipContent == null || clipContent.size() <= 0) {
                // This branch runs when the app's own clipboard store is empty and the system
                // clip's first MIME type is an image. The image is decoded from its URI, cached as
                // a file, and added as an original-quality picture; six spaces are returned once
                // the cache path is non-empty, even if no callback is set.
                if (item.getUri() != null && clipData.getDescription() != null && clipData.getDescription().getMimeType(0).startsWith("image")) {
                    Uri mediaUri = item.getUri();
                    try {
                        Bitmap bitmap = decodeClipboardImage(mediaUri);
                        if (bitmap != null) {
                            String uriPath = ImageUtils.saveBitmapToCache(bitmap, "");
                            if (!TextUtils.isEmpty(uriPath)) {
                                AlbumItem uriAlbumItem = new AlbumItem();
                                uriAlbumItem.setMediaPath(uriPath);
                                uriAlbumItem.setMediaType(AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal());
                                uriAlbumItem.setUploadOriginal(true);
                                if (editorCallback != null) {
                                    mainHandler.post(() -> {
                                        editorCallback.addAlbumImage(uriAlbumItem);
                                    });
                                }
                                return "      ";
                            }
                        }
                    } catch (Exception e) {
                        // Decode or save failures fall through to the plain-text handling below
                        // instead of aborting the paste.
                        e.printStackTrace();
                    }
                }
            } else if (clipData.getDescription() != null && TextUtils.equals(clipData.getDescription().getLabel(), "attachment") && TextUtils.equals(clipContent.getLabel(), "attachment")) {
                String attachmentJson = ((AttachmentItem) clipContent.getItem(0)).getAttachment();
                if (!TextUtils.isEmpty(attachmentJson)) {
                    Attachment attachment = AttachmentParser.parseAttachment(attachmentJson);
                    if (attachment != null) {
                        mainHandler.post(() -> {
                            // insertPastedAttachment gives the copy a fresh random cid, so it does
                            // not share an identifier with the original that getOneAnnex lookups
                            // use.
                            insertPastedAttachment(attachment);
                        });
                        return "   ";
                    }
                }
            } else if (clipData.getDescription() != null && TextUtils.equals(clipData.getDescription().getLabel(), "html") && TextUtils.equals(clipContent.getLabel(), "html")) {
                // In the html case the markup is carried in the AttachmentItem's attachment field.
                String text = ((AttachmentItem) clipContent.getItem(0)).getAttachment();
                if (!TextUtils.isEmpty(text)) {
                    mainHandler.post(() -> {
                        insertPastedHtml(text);
                    });
                    return "   ";
                }
            } else if (clipData.getDescription() != null && TextUtils.equals(clipData.getDescription().getLabel(), "image") && TextUtils.equals(clipContent.getLabel(), "image")) {
                String img = ((AttachmentItem) clipContent.getItem(0)).getAttachment();
                AlbumItem albumItem = new AlbumItem();
                if (!TextUtils.isEmpty(img)) {
                    // A value that does not start with http is treated as a local file path. URLs
                    // are set as a media URL instead.
                    if (!img.startsWith("http")) {
                        albumItem.setMediaPath(img);
                    } else {
                        // For URLs containing the checked host string, the first size token is
                        // replaced with "origin"; "/200_300cQ50/a.jpg" becomes "/origin/a.jpg".
                        if (img.contains("imagehost.example")) {
                            Pattern pattern = Pattern.compile("[1-9][0-9]+_[1-9][0-9]+[c|f]*[Q50]*");
                            Matcher matcher = pattern.matcher(img);
                            img = matcher.replaceFirst("origin");
                        }
                        albumItem.setMediaUrl(img);
                    }
                    albumItem.setMediaType(AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal());
                    albumItem.setUploadOriginal(true);

                    if (editorCallback != null) {
                        mainHandler.post(() -> {
                            insertPastedPicture(albumItem);
                        });
                    }
                    return "      ";
                }
            }
            // Also reached when a labelled branch found an empty payload, so the paste falls back
            // to the clip's text.
            if (item != null) {
                if (webView instanceof EditorWebView) {
                    shouldRefreshEditor = ((EditorWebView) webView).isPastePending();
                }

                // While the EditorWebView has a paste pending, HTML text is preferred. Plain text
                // is used only when there is no HTML, and newlines become <br>, so "a\nb" becomes
                // "a<br>b".
                if (shouldRefreshEditor) {
                    content = item.getHtmlText();
                    if (TextUtils.isEmpty(content) && !TextUtils.isEmpty(item.getText())) {
                        content = item.getText().toString();
                        if (!TextUtils.isEmpty(content) && content.contains("\n")) {
                            content = content.replaceAll("\n", "<br>");
                        }
                    }
                } else {
                    if (item.getText() != null) {
                        content = item.getText().toString();
                        if (!TextUtils.isEmpty(content) && content.contains("\n")) {
                            content = content.replaceAll("\n", "<br>");
                        }
                    }
                }
            }
        }
        if (shouldRefreshEditor) {
            if (!TextUtils.isEmpty(content)) {
                // Image references in the pasted HTML are rewritten by saveHtmlImages; an empty
                // result keeps the original content.
                String newContent = CommonHtmlEditorManager.getInstance(context).saveHtmlImages(null, content);
                if (!TextUtils.isEmpty(newContent)) {
                    content = newContent;
                }
            }

            // The refresh is requested whenever a paste was pending, even if no content was found.
            if (editorCallback != null) {
                mainHandler.post(() -> {
                    editorCallback.refreshEditor();
                });
            }
        }
        if (!TextUtils.isEmpty(content)) {
            return content;
        } else {
            return "";
        }
    }

    /**
     * Returns null for a null URI, an I/O failure, or a stream BitmapFactory cannot decode. The
     * stream is closed by try-with-resources. Exceptions other than IOException propagate to the
     * caller.
     */
    public final Bitmap decodeClipboardImage(Uri uri) {
        if (uri == null) {
            return null;
        }
        Bitmap bitmap = null;
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
            LogFacade.createWriter().e("Exception", e.getMessage(), e);
        }
        return bitmap;
    }

    public String pasteSelectedItems() {
        ClipboardManager2 clipboardManager = ClipboardManager2.getInstance();
        ClipContent clipContent;
        if (clipboardManager.isMultiCopied()) {
            //ext 多选粘贴
            clipContent = clipboardManager.getMulti();
        } else {
            clipContent = clipboardManager.getSingle();
        }
        LogFacade.createWriter().log("onPasteEventBatch = " + (clipboardManager.isMultiCopied() ? "多选粘贴" : "单选粘贴"));
        if (clipContent != null && clipContent.size() > 0) {
            ClipboardHelper clipboardHelper = ClipboardHelper.create(context);
            for (int i = 0; i < clipContent.size(); i++) {
                ClipContent.ClipItem clipItem = clipContent.getItem(i);
                if (clipItem instanceof AttachmentItem) {
                    clipboardHelper.setPrimaryClip(ClipData.newPlainText("attachment", "不支持在此处粘贴附件"));
                    String attachmentJson = ((AttachmentItem) clipContent.getItem(i)).getAttachment();
                    if (!TextUtils.isEmpty(attachmentJson)) {
                        Attachment attachment = AttachmentParser.parseAttachment(attachmentJson);
                        if (attachment != null) {
                            // A type-25 web-page attachment whose att_web type is 1 is pasted as
                            // the literal text "[群公告]" instead of as an attachment; continue skips
                            // the generic insert below.
                            if (attachment.getAttachmentType() == 25) {
                                AttWebPage attWebPage = attachment.getAtt_web();
                                if (attWebPage != null && attWebPage.getType() == 1) {
                                    clipboardHelper.setPrimaryClip(ClipData.newPlainText("text", "[群公告]"));
                                    try {
                                        LogFacade.createWriter().log("insertHtml..");
                                        mainHandler.post(() -> {
                                            insertGroupNotice();
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        LogFacade.createWriter().error("insertHtml  clipDataPublic error");
                                    }
                                    continue;
                                }
                            }
                            // Other attachments are inserted with a new random cid through
                            // insertAttachmentWithLog.
                            mainHandler.post(() -> {
                                insertAttachmentWithLog(attachment);
                            });
                        }
                    }
                } else if (clipItem instanceof TextItem) {
                    // A TextItem's text is treated as an image path or URL, using the same
                    // local/remote rules and host rewrite as handlePaste.
                    clipboardHelper.setPrimaryClip(ClipData.newPlainText("image", "[图片]"));
                    String img = ((TextItem) clipContent.getItem(i)).getText();
                    AlbumItem albumItem = new AlbumItem();
                    if (!TextUtils.isEmpty(img)) {
                        if (!img.startsWith("http")) {
                            albumItem.setMediaPath(img);
                        } else {
                            if (img.contains("imagehost.example")) {
                                Pattern pattern = Pattern.compile("[1-9][0-9]+_[1-9][0-9]+[c|f]*[Q50]*");
                                Matcher matcher = pattern.matcher(img);
                                img = matcher.replaceFirst("origin");
                            }
                            albumItem.setMediaUrl(img);
                        }
                        albumItem.setMediaType(AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal());
                        albumItem.setUploadOriginal(true);

                        if (editorCallback != null) {
                            LogFacade.createWriter().log("onPasteImage..");
                            mainHandler.post(() -> {
                                editorCallback.addAlbumImage(albumItem);
                            });
                        }
                    }
                } else if (clipItem instanceof PlainItem) {
                    String content = ((PlainItem) clipItem).getText();
                    if (!TextUtils.isEmpty(content)) {
                        clipboardHelper.setPrimaryClip(ClipData.newPlainText("text", content));
                        try {
                            LogFacade.createWriter().log("insertHtml..");
                            mainHandler.post(() -> {
                                insertPastedText(content);
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogFacade.createWriter().error("insertHtml error");
                        }
                    }
                }
            }
            return "   ";
        } else {
            return "";
        }
    }

    public boolean isVoicePlaying() {
        return voicePlaying;
    }

    /**
     * The callback's getPosition value is used as a status; startVoicePlay treats 1 specially.
     */
    public final int getVoiceStatus(Attachment attachment) {
        return CallBackHub.getVoiceVedioCallBack().getPosition(attachment);
    }

    public void scrollToCursorPos2() {
        // Scrolls the page so the caret is visible; no result is returned.
        LogFacade.createWriter().i("console", "-------scrollToCursorPos()------");
        executeJs("zss_editor.scrollToCursorPos()");
    }

    public void getAllRange() {
        executeJs("zss_editor.getAllrange()");
    }

    public void setPlaceHolder(String imgUrl, String placeHolder) {
        // Both values are quoted with single quotes and not escaped.
        executeJs(String.format("zss_editor.setPlaceHolder('%s', '%s')", imgUrl, placeHolder));
    }

    public void getAllImage(IdentifiedBase onResult) {
        // The image data comes back asynchronously to onResult by uuid.
        executeJsWithCallback("zss_editor.getAllImage()", onResult);
    }


    public void updateImage(String imgPath, String imgName, int imgSize, int width, int height) {
        // The JS call receives the size before the name, which is the reverse of this method's
        // parameter order.
        evaluateJsFormatted("zss_editor.updateImage('%s',%d,'%s',%d,%d)", imgPath, imgSize, imgName, width, height);
    }


    /**
     * allAttachment is a comma-separated run of attachment JSON objects; wrapping it in brackets
     * turns it into one array. Null, unparseable or empty input and a clicked cid missing from the
     * list all return without action.
     */
    public final void showAttachmentList(Activity activity, Attachment attachment, String allAttachment) {
        List<Attachment> attachmentList = null;
        if (allAttachment != null) {
            try {
                attachmentList = AttachmentParser.parseAttachmentList("[" + allAttachment + "]");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (attachmentList == null || attachmentList.isEmpty()) {
            return;
        }
        Attachment targetAttachment = null;
        for (Attachment attachment1 : attachmentList) {
            if (Objects.equals(attachment.getCid(), attachment1.getCid())) {
                targetAttachment = attachment1;
                break;
            }
        }
        if (targetAttachment == null) {
            return;
        }
        // For audio, the playlist holds only type-26 entries, in page order. Given [A26, Bdoc,
        // C26] with C clicked, audioList is [A, C] and selectedPosition is 1. The keyboard is
        // dismissed after the list opens.
        if (targetAttachment.getAttachmentType() == 26) {
            List<Attachment> audioList = new ArrayList<>();
            int selectedPosition = 0;
            for (Attachment audioAttachment : attachmentList) {
                if (audioAttachment.getAttachmentType() == 26) {
                    audioList.add(audioAttachment);
                    if (Objects.equals(attachment.getCid(), audioAttachment.getCid())) {
                        selectedPosition = audioList.size() - 1;
                    }
                }
            }

            if (!audioList.isEmpty()) {
                CallBackHub.getForwardCallBack().openAttachmentList(activity, audioList, selectedPosition);
                if (editorCallback != null) {
                    editorCallback.dismissKeyboard();
                }
            }

        } else {
            // Any other type opens a single preview of the page's copy rather than the clicked
            // object.
            CallBackHub.getForwardCallBack().previewAttachment(context, targetAttachment);
        }
    }


    /**
     * The position is taken modulo the URL count, so 3 URLs and position 4 select index 1. A
     * negative position stays negative because Java's % keeps the sign. Null or empty arrays do
     * nothing.
     */
    public void showImagePreview(String[] imgUrls, int position) {
        List<String> imageUrl = new ArrayList<>();
        if (imgUrls != null && imgUrls.length > 0) {
            Collections.addAll(imageUrl, imgUrls);
            if (editorCallback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        editorCallback.insertImages(imageUrl, position % imageUrl.size());
                    }
                });
            }
        }
    }

    public void enableEditingItems() {
        // The LiveData result is discarded.
        evaluateJsForLiveData("zss_editor.enabledEditingItems()");
    }

    public void updateImageProgress(String imgPath, long cid, long value, int width) {
        // The long cid and value are formatted with %d; the path is single-quoted.
        evaluateJsFormatted("zss_editor.updateImgProgress('%s', %d, %d, %d)", imgPath, cid, value, width);

    }

    public void updateFailImage(String imgPath, int width) {
        // The width is inserted as a JS number.
        executeJs(String.format("zss_editor.updateFailImage('%s', %d)", imgPath, width));
    }

    public void insertImageListAndroid(String imgUrls, String width, String height, String cid, int parameter) {
        // The string arguments are inserted without quotes, so callers must pass ready-made JS
        // literals such as arrays or quoted strings.
        evaluateJsFormatted("zss_editor.insertImageListAndroid(%s, %s, %s, %s, %d)", imgUrls, width, height, cid, parameter);
    }

    public void insertImage(String imgUrl, String imgName, int width, int height) {
        evaluateJsFormatted("zss_editor.insertImage('%s','%s',%d,%d)", imgUrl, imgName, width, height);
    }

    public void updateImageObjectId(String oldCid, String newCid) {
        // Swaps an image's id on the page from oldCid to newCid.
        evaluateJsFormatted("zss_editor.updateImageObjectId('%s','%s')", oldCid, newCid);
    }

    public void updateImageUrl(String imgPath, String newPath) {
        evaluateJsFormatted("zss_editor.updateImageUrl('%s','%s')", imgPath, newPath);
    }

    public void getEditContent(IdentifiedBase onResult) {
        executeJsWithCallback("zss_editor.getEditContent()", onResult);
    }

    public void restoreRangeText(IdentifiedBase onResult) {
        executeJsWithCallback("zss_editor.restoreRangeText()", onResult);
    }

    public void getRangeText(IdentifiedBase onResult) {
        executeJsWithCallback("zss_editor.getRangeText()", onResult);
    }

    public void changeVoiceTitle( String linkId, String label) {
        // JSONObject.quote wraps each value in double quotes and escapes quotes, backslashes and
        // control characters, so any text forms a valid JS string literal.
        executeFormattedJs("zss_editor.changevoiceTit(%s,%s)", JSONObject.quote(linkId), JSONObject.quote(label));
    }

    public void getAllAnnex(IdentifiedBase onResult) {
        executeJsWithCallback("zss_editor.getAllAnnex()", onResult);
    }

    /**
     * 修改附件
     * val changeAnnex = 'zss_editor.changeAnnex(%s, "%s")'
     */
    public void changeAnnex(String name, String html) {
        // name is inserted unquoted and html inside single quotes, so name must already be a JS
        // literal.
        evaluateJsFormatted("zss_editor.changeAnnex(%s,'%s')", name, html);
    }

    /**
     * Forwards the cid and content to saveDraft on the main thread.
     */
    public void updateAnnexAsync(String attachmentCid, String content) {
        if (editorCallback != null) {
            mainHandler.post(() -> {
                editorCallback.saveDraft(attachmentCid, content);
            });
        }
    }

    public void setTeachContent() {
        evaluateJsForLiveData("zss_editor.setTeachContent()");
    }

    public void getAllData(IdentifiedBase onResult) {
        executeJsWithCallback("zss_editor.getAllData()", onResult);
    }

    public void getMarkTimeString(String unique, IdentifiedBase onResult) {
        // unique is single-quoted; the result goes to onResult by uuid.
        executeJsWithCallback(String.format("zss_editor.getAllmarkTimeString('%s')", unique), onResult);
    }

    public void cancelMarkTime(String unique) {
        executeFormattedJs("zss_editor.cancelMarktimeCur('%s')", unique);
    }

    public void contrastAllData(IdentifiedBase onResult) {
        executeJsWithCallback("zss_editor.contrastAllData()", onResult);
    }

    public void markCourse(String mark, int status, String coursePath, int timeFormatSeconds, int version) {
        // Strings are single-quoted and the numbers are inserted as JS numbers.
        executeFormattedJs("zss_editor.markCourse('%s', %d, '%s', %d, %d)", mark, status, coursePath, timeFormatSeconds, version);
    }

    public void markTime(String mark, long timeMills) {
        // The millisecond value is passed as a quoted string.
        executeFormattedJs("zss_editor.mark('%s', '%d')", mark, timeMills);
    }

    public void videoMark(String mark, long timeMills, int type) {
        // Both numbers are passed as quoted strings.
        executeFormattedJs("zss_editor.videoMark('%s', '%d', '%d')", mark, timeMills, type);
    }

    public void markDoubt(String mark, int status) {
        executeFormattedJs("zss_editor.markDoubt('%s', '%d')", mark, status);
    }

    public void markFocus(String mark, int status) {
        executeFormattedJs("zss_editor.markFocus('%s', '%d')", mark, status);
    }

    public void markVoiceBefore() {
        // Calls the page function under its exact spelling, markVoiceBofore.
        executeJs("zss_editor.markVoiceBofore()");
    }

    public LiveData<String> getAllImageId() {
        return evaluateJsForLiveData("zss_editor.getAllImageId()");
    }

    /**
     * State 1 marks the start of horizontal scrolling and setHorizontalScrollEnd sets state 2;
     * nothing happens if the WebView does not implement HorizontalScrollable.
     */
    public void setHorizontalScrollStart() {
        if (webView instanceof HorizontalScrollable) {
            ((HorizontalScrollable) webView).setHorizontalScrollState(1);
        }
    }

    public void setHorizontalScrollEnd() {
        if (webView instanceof HorizontalScrollable) {
            ((HorizontalScrollable) webView).setHorizontalScrollState(2);
        }
    }

    /**
     * The refresh request reaches the callback as onBack.
     */
    public void refreshEditorDisplay() {
        if (editorCallback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    editorCallback.onBack();
                }
            });
        }
    }

    public void setLabelEdit(String label, IdentifiedBase onResult) {
        // label is inserted unquoted, so it must be a JS literal such as a JSON object.
        executeJsWithCallback(String.format("zss_editor.setLabelEdit(%s)", label), onResult);
    }

    public void convertDataUrlToBlob(String dataUrl, IdentifiedBase onResult) {
        // The data URL is single-quoted; the converted result returns through onResult.
        executeJsWithCallback(String.format("zss_editor.dataURLtoBlob('%s')", dataUrl), onResult);
    }

    public void getLabelEditData(IdentifiedBase onResult) {
        executeJsWithCallback(String.format("zss_editor.getLabelEditData()"), onResult);
    }

    /**
     * The attachment is re-read from the page by cid on the main thread before it is previewed.
     */
    public void openAttachmentAsync(Attachment attachment) {
        mainHandler.post(() -> {
            openAttachmentDetail(attachment);
        });
    }

    /**
     * Only type-29 attachments continue; anything else, or unparseable JSON, is ignored.
     */
    public void openVideoAttachmentById(String label) {
        Attachment attachment = AttachmentParser.parseAttachment(label);
        if (attachment != null && attachment.getAttachmentType() == 29) {
            mainHandler.post(() -> {
                openVideoAttachment(attachment);
            });
        }
    }

    /**
     * Routes a click by attachment type. Type 29 opens through the page's stored copy. Type 26
     * opens the audio playlist unless it is the file being recorded. Other types may have a
     * chat-course URL adjusted before a generic preview; type 19 is not previewed in course mode.
     */
    public void onClickAttachment(Activity activity, String label) {
        LogFacade.createWriter().i("HtmlEditor", "onClickAttachment:" + label);
        Attachment attachment = AttachmentParser.parseAttachment(label);
        if (attachment == null) {
            return;
        }
        if (attachment.getAttachmentType() == 29) {
            openAttachmentAsync(attachment);
        } else if (attachment.getAttachmentType() == 26) {
            if (attachment.getAttachmentType() == 26 && TextUtils.equals(attachment.getCid(), AudioRecordManager.getCidValue())) {
                CxToast.makeText(context, "不能播放正在录制的音频").show();
                return;
            }
            mainHandler.post(() -> {
                openAttachmentBrowser(activity, attachment);
            });
        } else {
            // Type-15 chat courses are checked further: subtype 4 needs live-status handling, and
            // atype 5 opens a detail page.
            if (attachment.getAttachmentType() == 15) {
                AttChatCourse chatCourse = attachment.getAtt_chat_course();
                if (chatCourse != null) {
                    if (chatCourse.getType() == 4) {
                        if (editorCallback != null) {
                            // For type 4, the live status is fetched from the callback. Opening is
                            // refused only when the live has not started (status 0), its puid
                            // equals the current account's puid, and the recorder's state is 1;
                            // otherwise the status is attached to the course.
                            LiveStatus status = editorCallback.getLiveStatus(attachment);
                            if (status != null) {
                                // 自己发起的直播未开始且正在录音时不允许打开
                                if (status.getLivestatus() == 0
                                        && chatCourse.getLiveParams(LiveParams.class) != null
                                        && TextUtils.equals("" + chatCourse.getLiveParams(LiveParams.class).getPuid(),
                                        AccountManager.getInstance().getAccount().getPuid())
                                        && AudioRecordManager.peekInstance() != null
                                        && AudioRecordManager.peekInstance().getState() == 1) {
                                    CxToast.makeText(context, "有录音正在进行，请稍后再试").show();
                                    return;
                                }
                                chatCourse.setLiveStatus(status);
                            }
                        }
                    } else if (chatCourse.getAtype() == 5) {
                        // For atype 5, an activity with status 0 is opened only for manager roles.
                        // Either way the method returns without reaching the generic preview.
                        if (chatCourse.getStatus() == 0 && !isManagerRole()) {
                            CxToast.makeText(context, "活动未发放").show();
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("courseId", courseId);
                            bundle.putString("classId", classId);
                            bundle.putString("aid", chatCourse.getAid());
                            CallBackHub.getCourseCallBack().openDetailPage(context, bundle);
                        }
                        return;
                    }
                    String url = chatCourse.getUrl();
                    // Outside course mode, an empty classId parameter is filled in and a missing
                    // one is appended with '&'. "p?a=1&classId=&b=2" with classId 77 becomes
                    // "p?a=1&classId=77&b=2".
                    if (!courseMode && !TextUtils.isEmpty(classId) && !TextUtils.isEmpty(url)) {
                        if (url.contains("classId=&")) {
                            url = url.replace("classId=", "classId=" + classId);
                        } else if (!url.contains("classId=")) {
                            url = url.concat("&classId=" + classId);
                        }
                    }
                    if (!TextUtils.isEmpty(url)) {
                        // Any existing roleType value is replaced, up to '&' or '#'; otherwise the
                        // parameter is appended with '?' or '&' depending on whether a query
                        // exists.
                        if (url.contains("roleType=")) {
                            url = url.replaceAll("roleType=[^&#]*", "roleType=" + roleType);
                        } else if (!url.contains("roleType=")) {
                            if (!url.contains("?")) {
                                url = url + "?roleType=" + roleType;
                            } else {
                                url = url + "&roleType=" + roleType;
                            }
                        }
                        // ut is always forced to t. Tracing "p?a=1" with classId 77, roleType 2
                        // and course mode off gives "p?a=1&classId=77&roleType=2&ut=t".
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
                    chatCourse.setUrl(url);
                    attachment.setAtt_chat_course(chatCourse);
                }
            }
            // When the previewed attachment carries a note, the note editor is closed after the
            // preview starts.
            if (attachment.getAttachmentType() != 19 || !courseMode) {
                CallBackHub.getForwardCallBack().previewAttachment(context, attachment);
                if (attachment.getAtt_note() != null) {
                    CallBackHub.getNoteCallBack().closeEditor();
                }
            }
        }
    }

    /**
     * The trigger value reaches the callback as insertText on the main thread.
     */
    public void forwardStopVoice(String triggerVal) {
        if (editorCallback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    editorCallback.insertText(triggerVal);
                }
            });
        }
    }

    /**
     * The page reports the editing toolbar state as a JS value. Once parsed, it is stored as the
     * origin status in EditorStatusManager2 and broadcast on the default EventBus; an unparseable
     * label is ignored.
     */
    public void onEditingItemStatusChanged(String label) {
        LogFacade.createWriter().i("HtmlEditor", "onEditingItemStatusChanged:" + label);
        if (webView == null || context == null) {
            return;
        }
        EditingItemStatus status = EditingItemStatus.createFromJsValue(label);
        if (status != null) {
            EditorStatusManager2.getInstance(context).setOriginStatus(status);
            EventBus.getDefault().post(new EditingStatusHolder(context, status));
        }
    }

    public void getAnnexById(String name, IdentifiedBase onResult) {
        // The cid is single-quoted; the page returns that attachment's JSON to onResult.
        executeJsWithCallback(String.format("zss_editor.getOneAnnex('%s')", name), onResult);
    }

    /**
     * Prefers the page's stored attachment. It falls back to the clicked one when the page returns
     * an empty or unparseable result.
     */
    private void openAttachmentDetail(Attachment attachment) {
        getAnnexById(attachment.getCid(), new IdentifiedBase() {
            @Override
            public void process(String label) {
                if (!TextUtils.isEmpty(label)) {
                    Attachment tmpAttachment = AttachmentParser.parseAttachment(label);
                    if (tmpAttachment != null) {
                        CallBackHub.getForwardCallBack().previewAttachment(context, tmpAttachment);
                    } else {
                        CallBackHub.getForwardCallBack().previewAttachment(context, attachment);
                    }
                } else {
                    CallBackHub.getForwardCallBack().previewAttachment(context, attachment);
                }
            }
        });
    }


    /**
     * When the page knows the attachment, its LiveData is observed with the context as
     * LifecycleOwner, so the context must be one. Each emission replays openVideoUrl. An empty
     * page result opens a plain preview instead.
     */
    private void openVideoAttachment(Attachment attachment) {
        getAnnexById(attachment.getCid(), new IdentifiedBase() {
            @Override
            public void process(String label) {
                if (!TextUtils.isEmpty(label)) {
                    Attachment tmpAttachment = AttachmentParser.parseAttachment(label);
                    LiveData<Attachment> attachmentLiveData;
                    if (tmpAttachment != null) {
                        attachmentLiveData = CallBackHub.getForwardCallBack().observeAttachment(context, tmpAttachment);
                    } else {
                        attachmentLiveData = CallBackHub.getForwardCallBack().observeAttachment(context, attachment);
                    }
                    if (attachmentLiveData != null) {
                        attachmentLiveData.observe((LifecycleOwner) context, this::openVideo);
                    }
                } else {
                    CallBackHub.getForwardCallBack().previewAttachment(context, attachment);
                }
            }

            // att_video is dereferenced directly, so emitted attachments must carry video data.
            private void openVideo(Attachment resultAttachment) {
                openVideoUrl(resultAttachment.getCid(), resultAttachment.getAtt_video().getUrl());
            }

        });
    }

    /**
     * The URL list is sent to previewImages with the position wrapped by the list size, as in
     * showImagePreview.
     */
    public void showImageGallery(String[] imgUrls, int position) {
        List<String> imageUrl = new ArrayList<>();
        if (imgUrls != null && imgUrls.length > 0) {
            String debugMsg = imgUrls.toString();
            LogFacade.createWriter().i("HtmlEditor", "onImageClick:" + debugMsg + ",position:" + position);
            for (int i = 0; i < imgUrls.length; i++) {
                imageUrl.add(imgUrls[i]);
            }
            if (editorCallback != null) {
                mainHandler.post(() -> {
                    editorCallback.previewImages(imageUrl, position % imageUrl.size());
                });
            }
        }
    }

    /**
     * Same wrapping as showImageGallery, with the window position array passed through to
     * updateImages.
     */
    public void showImageGalleryWithRects(String[] imgUrls, int position, int[] windowPos) {
        List<String> imageUrl = new ArrayList<>();
        if (imgUrls != null && imgUrls.length > 0) {
            String debugMsg = imgUrls.toString();
            LogFacade.createWriter().i("HtmlEditor", "onImageClick3:" + debugMsg + ",position:" + position);
            for (int i = 0; i < imgUrls.length; i++) {
                imageUrl.add(imgUrls[i]);
            }
            if (editorCallback != null) {
                mainHandler.post(() -> {
                    editorCallback.updateImages(imageUrl, position % imageUrl.size(), windowPos);
                });
            }
        }
    }

    public void replyNotice(String replyHTML) {
        // The service-config limit is passed as the second argument; replyHTML is inserted
        // unquoted and must be a JS literal.
        int isCourse = CallBackHub.getServiceConfigCallBack().getLimit();
        executeFormattedJs("zss_editor.replyNotice(%s, %d)", replyHTML, isCourse);
    }

    /**
     * Runs directly on the WebView so the caller's ValueCallback receives the result; it does
     * nothing when webView is null.
     */
    public void setNoticeInfor(String data, ValueCallback<String> onClick) {
        if (webView != null) {
            int isCourse = CallBackHub.getServiceConfigCallBack().getLimit();
            webView.evaluateJavascript(String.format("zss_editor.setNoticeInfor(%s, %d)", data, isCourse), onClick);
        }
    }

    public void setNoticeButton(String type) {
        // type is inserted unquoted.
        executeFormattedJs("zss_editor.setNoticeButton(%s)", type);
    }

    public void getContent(IdentifiedBase onResult) {
        // The page content comes back to onResult by uuid.
        executeJsWithCallback("zss_editor.getContent()", onResult);
    }


    public void getText(IdentifiedBase onResult) {
        executeJsWithCallback("zss_editor.getText()", onResult);
    }

    public void getTextSome(IdentifiedBase onResult) {
        executeJsWithCallback("zss_editor.getTextSome()", onResult);
    }

    public void changeCourseType(String params) {
        // The params string reaches the callback as insertHtml.
        if (editorCallback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    editorCallback.insertHtml(params);
                }
            });
        }
    }

    public void getTitle(IdentifiedBase onResult) {
        executeJsWithCallback("zss_editor.getTitle()", onResult);
    }

    public void setEditorTitle(String params) {
        // The title is JSON-quoted into a JS string literal.
        executeFormattedJs("zss_editor.setTitle(%s)", JSONObject.quote(params));
    }

    public void receiveBase64(String imgName, String imgBase64Data) {
        // Both the name and the base64 data are single-quoted without escaping.
        executeFormattedJs("zss_editor.receiveBase64('%s', '%s')", imgName, imgBase64Data);
    }

    public void exitFullscreen(String label, int type) {
        executeFormattedJs("zss_editor.exitFullscreen('%s',%d)", label, type);
    }

    public void focusEditor(String label) {
        // The label is single-quoted; the LiveData result is discarded.
        evaluateJsForLiveData(String.format("zss_editor.focusEditor('%s')", label));
    }

    public void openCourseItem(String title, String align, String courseUrl) {
        if (editorCallback != null) {
            // Forwards the title, alignment and URL to insertLinkWithTitle on the main thread.
            mainHandler.post(() -> editorCallback.insertLinkWithTitle(title, align, courseUrl));
        }
    }

    /**
     * The callback is checked when the call is made; the height is measured 100 ms later, giving
     * the page time to lay out.
     */
    public void refreshEditorLayout(int mCursorHeight) {
        if (editorCallback != null) {
            mainHandler.postDelayed(() -> updateContentHeight(), 100);
        }
    }


    public void undo() {
        executeJs("zss_editor.undo()");
    }

    public void redo() {
        executeJs("zss_editor.redo()");
    }

    public void liveStatus(String mark, String params) {
        // params is inserted unquoted as a JS literal; mark is single-quoted.
        executeFormattedJs("zss_editor.liveStatus('%s',%s)", mark, params);
    }

    /**
     * Strips the DOCX data-URL prefix and writes the decoded base64 to a cache path made of a
     * random UUID path, an underscore and the title. Input without that exact prefix writes
     * nothing, and only a local file write happens here.
     */
    public void saveWordDocumentToCloud(String dataUrl, String title) {
        LogFacade.createWriter().i("HtmlEditor", "wordSaveCloud: title:" + title);
        if (!TextUtils.isEmpty(dataUrl)) {
            String wordType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            String pattern = "^data:" + wordType + ";base64,";
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(dataUrl);
            if (m.find()) {
                String base64 = dataUrl.substring(m.end());
                String path = CacheFileUtil.getFilePath(UUID.randomUUID().toString()) + "_" + title;
                LogFacade.createWriter().i("HtmlEditor", "wordSaveCloud: path:" + path);
                LogFacade.createWriter().i("HtmlEditor", "wordSaveCloud: data:" + base64);
                ImageUtils.saveBase64ToFile(base64, path);
            }
        }
    }

    public void hasEditorContent(IdentifiedBase onResult) {
        // The result goes to onResult by uuid.
        executeJsWithCallback("zss_editor.hasEditorContent()", onResult);
    }

    public void saveUndoState() {
        executeJs("zss_editor.undoManagerSave()");
    }

    /**
     * getContentHeight is in CSS pixels, so it is multiplied by the current scale to get view
     * pixels; 1200 at scale 2.0 gives 2400. editorCallback is used without a null check.
     */
    private void updateContentHeight() {
        int contentHeight = (int) (webView.getContentHeight() * webView.getScale());
        editorCallback.setTextSize2( contentHeight);
    }

    /**
     * Both line values are scaled the same way after a 100 ms delay and passed to
     * setCursorPosition.
     */
    public void notifyVisibleRange(int startLine, int endLine) {
        if (editorCallback != null) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    editorCallback.setCursorPosition((int) (startLine * webView.getScale()), (int) (endLine * webView.getScale()));
                }
            }, 100);
        }
    }

    /**
     * Forwards the caret position and window height to setSelection2 on the main thread.
     */
    public void notifyCursorPosition(int cursorPos, int windowHeight) {
        LogFacade.createWriter().i("HtmlEditor", "EditorNotice: cursorPos:" + cursorPos + ",windowHeight:" + windowHeight);
        if (editorCallback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    editorCallback.setSelection2(cursorPos, windowHeight);
                }
            });
        }
    }

    /**
     * The window height reaches the callback as setMode.
     */
    public void notifyWindowHeight(int windowHeight) {
        LogFacade.createWriter().i("HtmlEditor", "EditorNotice: windowHeight:" + windowHeight);
        if (editorCallback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    editorCallback.setMode(windowHeight);
                }
            });
        }
    }

    /**
     * Only centerX is converted by the WebView scale; y is passed as received.
     */
    public void showTextMenu(String html, int centerX, int y) {
        if (editorCallback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    editorCallback.insertImage(html, (int) (webView.getScale() * centerX), y);
                }
            });
        }
    }

    /**
     * Unlike most forwarders, the callback is checked when the runnable runs, not when it is
     * posted.
     */
    public void clickVoiceMark(int time, String cid, String attachmentStr) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (editorCallback != null) {
                    editorCallback.insertLink(time, cid, attachmentStr);
                }
            }
        });
    }

    public void changeCourseActivityNumber(String cid, int count) {
        // cid is inserted unquoted as a JS literal.
        executeFormattedJs("zss_editor.changeCourseActivityNumber(%s, %d)", cid, count);
    }

    public void changeCourseActivityNumberArr(String cid) {
        executeFormattedJs("zss_editor.changeCourseActivityNumberArr(%s)", cid);
    }

    /**
     * Delivers the result to the first pending callback whose uuid matches, 10 ms later on
     * mainHandler, and removes it so it fires at most once. An id that was never registered or was
     * already evicted is ignored. Removing and then breaking immediately keeps the index loop
     * correct.
     */
    public synchronized void dispatchJsResult(String callbackId, String result) {
        for (int i = 0; i < pendingJsCallbacks.size(); i++) {
            IdentifiedBase pendingCallback = pendingJsCallbacks.get(i);
            if (TextUtils.equals(callbackId, pendingCallback.getUuid())) {
                mainHandler.postDelayed(() -> pendingCallback.process(result), 10);
                pendingJsCallbacks.remove(i);
                break;
            }
        }
    }

    /**
     * Same matching and removal as dispatchJsResult, but the values go to setTags instead of
     * process.
     */
    public synchronized void dispatchJsResultArray(String callbackId, String... tags) {
        for (int i = 0; i < pendingJsCallbacks.size(); i++) {
            IdentifiedBase pendingCallback = pendingJsCallbacks.get(i);
            if (TextUtils.equals(callbackId, pendingCallback.getUuid())) {
                mainHandler.postDelayed(() -> pendingCallback.setTags(tags), 10);
                pendingJsCallbacks.remove(i);
                break;
            }
        }
    }

    /**
     * The save request reaches the callback as startRecording.
     */
    public void triggerEditorSave() {
        if (editorCallback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    editorCallback.startRecording();
                }
            });
        }
    }

    /**
     * Forwards the playback time after a 100 ms delay; the callback is checked only when the call
     * is made.
     */
    public void updateVideoCoursePlayTime(Attachment attachment, long current) {
        if (editorCallback != null) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    editorCallback.updateProgress(attachment, current);
                }
            }, 100);
        }
    }

    /**
     * The new title reaches the callback as copyText.
     */
    public void updateEditorTitle(String newTitle) {
        if (editorCallback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    editorCallback.copyText(newTitle);
                }
            });
        }
    }

    /**
     * 关闭音频动画
     *
     * @param label 音频附件的cid
     */
    public void closeVoiceAnimate(String label) {
        // Runs 100 ms later on mainHandler, so the JS call happens on that handler's thread even
        // when this method is called from elsewhere.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                executeFormattedJs("zss_editor.closeVoiceAnimate('%s')", label);
            }
        }, 100);
    }

    /**
     * 打开音频动画
     *
     * @param label 音频附件的cid
     */
    public void openVoiceAnimate(String label) {
        // Uses the same 100 ms deferral as closeVoiceAnimate.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                executeFormattedJs("zss_editor.openVoiceAnimate('%s')", label);
            }

        }, 100);
    }

    /**
     * attHtml is inserted as an unquoted JS object literal (insertAttachmentJson passes Gson JSON)
     * and label is single-quoted. Empty attHtml does nothing.
     */
    public void insertAnnex(String label, String attHtml) {
        if (!TextUtils.isEmpty(attHtml)) {
            evaluateJsFormatted("zss_editor.insertAnnex(%s,'%s')", attHtml, label);
        }
    }

    public void insertAnnexBefore(String label, String attHtml) {
        if (!TextUtils.isEmpty(attHtml)) {
            evaluateJsFormatted("zss_editor.insertAnnexBefore(%s,'%s')", attHtml, label);
        }
    }

    public void insertAnnexBeforeList(String label, String attHtml) {
        if (!TextUtils.isEmpty(attHtml)) {
            // Here both arguments are unquoted literals.
            evaluateJsFormatted("zss_editor.insertAnnexBeforeList(%s, %s)", attHtml, label);
        }
    }

    public void getImageObjectIdAddUrl(IdentifiedBase onResult) {
        // The result comes back to onResult by uuid.
        executeJsWithCallback("zss_editor.getImageObjectIdAddUrl()", onResult);
    }

    /**
     * Calls the page's global setNoteContent rather than a zss_editor method, with the
     * service-config limit as the second argument.
     */
    public void setNoteContent2(String label, ValueCallback<String> onClick) {
        LogFacade.createWriter().i("HtmlEditor", "setNoteContent:" + label);
        if (webView != null) {
            int isCourse = CallBackHub.getServiceConfigCallBack().getLimit();
            webView.evaluateJavascript(String.format("setNoteContent(%s, %d)", label, isCourse), onClick);
        }
    }

    /**
     * Empty relatedProblems becomes the empty array "[]". The course flag is always 0 here.
     * mediaURLArray is single-quoted, while relatedProblems and foldername are inserted as raw
     * literals.
     */
    public void setNoteContentWithImages(String mediaURLArray, String relatedProblems, String foldername, ValueCallback<String> onClick) {
        if (TextUtils.isEmpty(relatedProblems)) relatedProblems = "[]";
        int isCourse = 0;
        String imgArr = relatedProblems;
        LogFacade.createWriter().i("HtmlEditor", "setNoteContent:" + mediaURLArray + "-----imgArr ===" + imgArr);
        if (webView != null) {
            webView.evaluateJavascript(String.format("zss_editor.setContent('%s', %s, %d, %s)", mediaURLArray, imgArr, isCourse, foldername), onClick);
        }
    }

    public void setNoteHtml2(String label) {
        // Calls the page's global setNoteHtml with label as a raw literal.
        executeFormattedJs("setNoteHtml(%s)", label);
    }

    public void setFontSize(int size) {
        // The size is passed as a quoted string; setTextColor and setPaddingTop below do the same.
        executeFormattedJs("zss_editor.setFontSize('%d')", size);
    }


    public void setTextColor(int color) {
        executeFormattedJs("zss_editor.setTextColor('%d')", color);
    }


    public void setPaddingTop(int padding) {
        executeFormattedJs("zss_editor.setPaddingTop('%d')", padding);
    }

    public void removeImage(int index) {
        // The index is passed as a JS number.
        executeFormattedJs("zss_editor.removeImage(%d)", index);
    }

    public void setContentEmpty() {
        executeJs("zss_editor.setContentEmpty()");
    }

    public void insertBlank() {
        executeJs("zss_editor.insertBlank()");
    }

    public void changeAnnexImg(String name, String htmlData) {
        // name is unquoted and htmlData is single-quoted.
        evaluateJsFormatted("zss_editor.changeAnnexImg(%s,'%s')", name, htmlData);
    }

    public void insertHtml(String html) {
        // Quoting turns any HTML or text into a JS string literal, so newlines and quotes cannot
        // break the script.
        executeFormattedJs("zss_editor.insertHTML(%s)", JSONObject.quote(html));
    }

    /**
     * An empty template type does nothing. Otherwise the page receives an object such as
     * {"templateType":"x"}.
     */
    public void insertTemplate(String templateType) {
        if (TextUtils.isEmpty(templateType)) {
            return;
        }
        String templateJson = buildTemplateJson(templateType);
        if (!TextUtils.isEmpty(templateJson)) {
            evaluateJsFormatted("zss_editor.insertTemplate(%s)", templateJson);
        }
    }

    /**
     * Returns null only if JSONObject.put throws, in which case insertTemplate inserts nothing.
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

    /**
     * The parsed attachment and its progress reach the callback as openAttachment; unparseable
     * JSON is dropped.
     */
    public void updateAttachmentProgress(String label, int progress) {
        Attachment attachment = AttachmentParser.parseAttachment(label);
        if (attachment != null && editorCallback != null) {
            mainHandler.post(() -> {
                forwardImageProgress(attachment, progress);
            });
        }
    }

    /**
     * The path reaches the callback as insertVideo on the main thread.
     */
    public void openVideoUrl2(String path) {
        if (editorCallback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    editorCallback.insertVideo(path);
                }
            });
        }
    }

    /**
     * The title and content are shown through showDialog on the main thread.
     */
    public void openConnectAsync(String title, String content) {
        if (editorCallback != null) {
            mainHandler.post(() -> {
                openConnection(title, content);
            });
        }
    }

    private void openConnection(String title, String content) {
        editorCallback.showDialog(title, content);
    }


    /**
     * The four values go unchanged to insertAudio on the main thread.
     */
    public void showTouchMenu(String linkId, int fileFlag, String fileClass, int tempFilePos) {
        if (editorCallback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    editorCallback.insertAudio(linkId, fileFlag, fileClass, tempFilePos);
                }
            });
        }
    }

    /**
     * The refresh request reaches the callback as stopRecording.
     */
    public void refreshEditorState() {
        if (editorCallback != null) {
            mainHandler.post(() -> {
                forwardRefreshAll();
            });
        }
    }

    private void forwardRefreshAll() {
        editorCallback.stopRecording();
    }

    public void insertRecentImage(String encodedUrl, String encodedSize, String imageInfo, String recorderId) {
        // All four values are single-quoted without escaping.
        evaluateJsFormatted("zss_editor.insertRecentImage('%s', '%s', '%s', '%s')", encodedUrl, encodedSize, imageInfo, recorderId);
    }

    /**
     * Gates opening an atype-5 chat-course activity that has status 0 in onClickAttachment.
     */
    public boolean isManagerRole() {
        return roleType == 1 || roleType == 2 || roleType == 3;
    }

    /**
     * Returns 0 when no callback is set.
     */
    public int getEditorOffset() {
        if (editorCallback != null) {
            return editorCallback.getCursorPosition();
        }
        return 0;
    }

    /**
     * 取html中第一张图片的地址，base64图片先保存成本地文件
     */
    public final String getFirstImagePath(String html) {
        // Images with an empty src are skipped, and the first non-empty src decides the result. A
        // base64 data URL with a 3–4 letter extension becomes a cached file named md5(src).ext,
        // reused if it already exists. Other sources, or a failed save, return src itself. The
        // result is null when no img has a src.
        Elements images = Jsoup.parseBodyFragment(html).select("img");
        if (images != null && images.size() > 0) {
            for (Element element : images) {
                String src = element.attr("src");
                if (StringUtils3.isEmpty(src)) {
                    continue;
                }
                if (!StringUtils3.isEmpty(src)) {
                    // "data:image/png;base64,..." yields extension png; a subtype like svg+xml
                    // does not match, so its src is returned unchanged.
                    Matcher matcher = Pattern.compile("^data:image/(\\w{3,4});base64,").matcher(src);
                    if (matcher.find()) {
                        String extension = matcher.group(1);
                        String base64 = src.substring(matcher.end());
                        String path = CacheFileUtil.getFilePath(DocumentNameUtils.md5(src) + "." + extension);
                        if (!StringUtils3.isEmpty(path)) {
                            if (new File(path).exists()) {
                                return path;
                            }
                            if (ImageUtils.saveBase64ToFile(base64, path)) {
                                return path;
                            }
                        }
                    }
                }
                // Returning inside the loop means later images are never examined.
                return src;
            }
        }
        return null;
    }

    private void insertPastedAttachment(Attachment attachment) {
        // The cid is replaced in place on the parsed object before it is serialized.
        attachment.setCid(UUID.randomUUID().toString());
        insertAttachmentJson(attachment, false);
    }

    /**
     * The HTML is quoted and inserted, then the callback refreshes the editor if one is set.
     */
    private void insertPastedHtml(String text) {
        insertHtml(text);
        if (editorCallback != null) {
            editorCallback.refreshEditor();
        }
    }

    /**
     * editorCallback is dereferenced without a check; handlePaste posts this only after confirming
     * the callback is non-null.
     */
    private void insertPastedPicture(AlbumItem item) {
        editorCallback.addAlbumImage(item);
    }

    private void insertPastedText(String content) {
        insertHtml(content);
    }

    private void insertGroupNotice() {
        insertHtml("[群公告]");
    }

    /**
     * Serializes with Gson without HTML escaping and inserts before the list when moveToFirst is
     * true, otherwise at the current position. The cid serves as the page label. A null attachment
     * or a serialization failure inserts nothing.
     */
    public void insertAttachmentJson(Attachment attachment, boolean moveToFirst) {
        if (attachment == null) {
            return;
        }
        attachment.getCid();
        String json = null;
        try {
            json = new com.google.gson.GsonBuilder().disableHtmlEscaping().create().toJson(attachment);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(json)) {
            if (moveToFirst) {
                insertAnnexBefore(attachment.getCid(), json);
            } else {
                insertAnnex(attachment.getCid(), json);
            }
        }
    }

    /**
     * Same as insertPastedAttachment, with a log line first.
     */
    private void insertAttachmentWithLog(Attachment attachment) {
        LogFacade.createWriter().log("insertAttachment..");
        attachment.setCid(UUID.randomUUID().toString());
        insertAttachmentJson(attachment, false);
    }

    private void forwardImageProgress(Attachment attachment, int progress) {
        // The progress is forwarded to the callback's openAttachment.
        editorCallback.openAttachment(attachment, progress);
    }

    /**
     * Fetches every attachment on the page, then builds the playlist or preview in
     * showAttachmentList from that snapshot.
     */
    private void openAttachmentBrowser(Activity activity, Attachment attachment) {
        getAllAnnex(new IdentifiedBase() {
            @Override
            public void process(String result) {
                showAttachmentList(activity, attachment, result);
            }
        });
    }

    /**
     * The script is prefixed with "javascript:" and evaluated without a result callback; a null
     * WebView is ignored. WebView calls belong on the thread that created it, and runJsOnMain
     * exists for callers on other threads.
     */
    public void executeJs(String executeScript) {
        LogFacade.createWriter().i("HtmlEditor", "executeJs:" + executeScript);
        if (webView != null) {
            webView.evaluateJavascript("javascript:" + executeScript, null);
        }
    }

    /**
     * 执行js，结果由网页通过 javaJs.onResult / javaJs.onResults 按回调的uuid返回
     */
    public void executeJsWithCallback(String executeScript, IdentifiedBase onResult) {
        // The script becomes the second argument of javaJs.onResult, or of onResults when the
        // callback is cancelable. With uuid u1 and "zss_editor.getText()" the page runs
        // "javaJs.onResult('u1',zss_editor.getText())". The eleventh pending request evicts the
        // oldest, and that evicted callback never fires.
        if (onResult == null) {
            executeJs(executeScript);
            return;
        }
        synchronized (this) {
            pendingJsCallbacks.add(onResult);
            if (pendingJsCallbacks.size() > 10) {
                pendingJsCallbacks.remove(0);
            }
        }
        LogFacade.createWriter().i("HtmlEditor", "executeJsForResult:" + executeScript);
        webView.evaluateJavascript("javascript:javaJs" + (onResult.isCancelable() ? ".onResults('" : ".onResult('")
                + onResult.getUuid() + "'," + executeScript + ")", null);
    }

    /**
     * Posts to mainHandler so the evaluation runs on the handler's thread regardless of the
     * caller's.
     */
    public void runJsOnMain(String executeScript) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                executeJs(executeScript);
            }
        });
    }

    /**
     * Formats with String.format and runs the script without a result.
     */
    public void executeFormattedJs(String format, Object... params) {
        executeJs(String.format(format, params));
    }

    /**
     * Without parameters the format string is used as-is, so any % characters in it are not
     * interpreted.
     */
    public LiveData<String> evaluateJsFormatted(String format, Object... params) {
        String executeScript;
        if (params != null && params.length > 0) {
            executeScript = String.format(format, params);
        } else {
            executeScript = format;
        }
        return evaluateJsForLiveData(executeScript);
    }

    /**
     * Unlike executeJs, no "javascript:" prefix is added. The evaluateJavascript callback passes
     * the JSON-encoded value, which postValue hands to observers on the main thread.
     */
    public LiveData<String> evaluateJsForLiveData(String executeScript) {
        LogFacade.createWriter().i("HtmlEditor", "evaluateJavascript:" + executeScript);
        MutableLiveData<String> liveData = new MutableLiveData<>();
        webView.evaluateJavascript(executeScript, value -> {
            postLiveValue(liveData, value);
        });
        return liveData;
    }

    /**
     * postValue can be called from any thread; the observer receives the value later on the main
     * thread.
     */
    private static void postLiveValue(MutableLiveData<String> liveData, String result) {
        liveData.postValue(result);
    }

    /**
     * Appends WebClient.studyUserAgent to the current agent, stores the unescaped result in
     * WebClient.defaultUserAgent, applies the escaped form to the settings, and turns off password
     * saving. Each call appends to the agent currently set, so a second call adds the suffix
     * again.
     */
    public void setUserAgent() {
        if (webView != null) {
            WebSettings setting = webView.getSettings();
            StringBuilder ua = new StringBuilder();
            ua.append(setting.getUserAgentString()).append(WebClient.studyUserAgent);
            WebClient.defaultUserAgent = ua.toString();
            LogFacade.createConfig().logText("webview_htmlHelp_study_ua_" + WebClient.studyUserAgent);
            LogFacade.createConfig().logText("webview_htmlHelp_ua_" + WebClient.defaultUserAgent);
            setting.setUserAgentString(escapeUserAgent(ua.toString()));
            setting.setSavePassword(false);
        }
    }

    // 非可见ASCII字符转成 \\uXXXX 形式
    public final String escapeUserAgent(String userAgent) {
        StringBuilder sb = new StringBuilder();
        int length = userAgent.length();
        for (int i = 0; i < length; i++) {
            char c = userAgent.charAt(i);
            if (c > 31 && c < 127) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * The WebView may implement this to receive scroll states: 1 from setHorizontalScrollStart and
     * 2 from setHorizontalScrollEnd.
     */
    public interface HorizontalScrollable {
        void setHorizontalScrollState(int state);
    }
}
