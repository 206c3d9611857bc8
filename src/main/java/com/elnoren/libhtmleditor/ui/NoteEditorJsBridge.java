/*
 * Exposes one WebView JavaScript method per editor event and forwards each one, with its arguments
 * unchanged, to an EditorJsBridge, often under a different method name. The target is set through
 * setCallback and cleared by release. Every method checks it first, so calls from the page before
 * it is set or after release do nothing, and the value-returning methods fall back to null or 0.
 * Only onClickFullscreen parses its input, turning a JSON payload into an Attachment before
 * forwarding. Some page events share a target: removeIframeEnd and openfocusPos both go to
 * setEditorNote, and sendCoursePPTData and openLink both go to setEditingUrl.
 */
package com.elnoren.libhtmleditor.ui;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.elnoren.mobile.attachment.Attachment;
import com.gartetor.util.StringUtils3;

import attachment2.AttachmentParser;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteEditorJsBridge extends JsBridgeBase {

    /**
     * Receiver of every event. It is null after release and is checked before each forward.
     */
    public EditorJsBridge callback;
    /**
     * Passed to onClickAttachment along with the URL.
     */
    public Activity activity;

    public NoteEditorJsBridge(Activity activity, String interfaceName) {
        super(interfaceName);
        this.activity = activity;
    }

    /**
     * Clears only the receiver; the activity reference stays.
     */
    @Override
    public void release() {
        callback = null;
    }

    public void setCallback(EditorJsBridge callback) {
        this.callback = callback;
    }

    /**
     * Paired with iframeScrollx: this one forwards to setHorizontalScrollStart, and that one
     * forwards to setHorizontalScrollEnd.
     */
    @JavascriptInterface
    public void iframeCanScrollx() {
        if (null != callback) {
            callback.setHorizontalScrollStart();
        }
    }

    @JavascriptInterface
    public void reuploadFile(String url) {
        if (null != callback) {
            callback.reuploadFile(url);
        }
    }

    @JavascriptInterface
    public void iframeScrollx() {
        if (null != callback) {
            callback.setHorizontalScrollEnd();
        }
    }

    @JavascriptInterface
    public void dealPasteTitle(String html) {
        if (null != callback) {
            callback.updateEditorTitle(html);
        }
    }

    @JavascriptInterface
    public void isFocusTitle(boolean isFocusTitle) {
        if (null != callback) {
            callback.setEditableFlag(isFocusTitle);
        }
    }


    /**
     * Forwards to revoiceTitAsync, while revoiceTit below calls the receiver's revoiceTit.
     */
    @JavascriptInterface
    public void revideoTit(String src, String title) {
        if (null != callback) {
            callback.revoiceTitAsync(src, title);
        }
    }

    @JavascriptInterface
    public void updateVoiceTime(String src, int time, int[] rect) {
        if (null != callback) {
            callback.playAttachmentAtTime(src, time, rect);
        }
    }

    @JavascriptInterface
    public void showiframeForward(String url, int y) {
        if (null != callback) {
            callback.updateAttachmentProgress(url, y);
        }
    }

    @JavascriptInterface
    public void showHint(String editorhint) {
        if (null != callback) {
            callback.setLabel(editorhint);
        }
    }

    @JavascriptInterface
    public void openLabelPage(String iframe) {
        if (null != callback) {
            callback.changeCourseType(iframe);
        }
    }

    @JavascriptInterface
    public void sendClassStatus(String word) {
        if (null != callback) {
            callback.setClassTime(word);
        }
    }

    @JavascriptInterface
    public void addNoteHeji() {
        if (null != callback) {
            callback.triggerEditorSave();
        }
    }

    /**
     * Returns the paste content to the page, or null when no receiver is set.
     */
    @JavascriptInterface
    public String onPasteEvent() {
        if (null != callback) {
            return callback.handlePaste();
        }
        return null;
    }

    @JavascriptInterface
    public void sendCoursePPTData(String courseData) {
        if (null != callback) {
            callback.setEditingUrl(courseData);
        }
    }

    @JavascriptInterface
    public void removeIframeEnd(String iframe) {
        if (null != callback) {
            callback.setEditorNote(iframe);
        }
    }

    @JavascriptInterface
    public void onClickAttachment(String url) {
        if (null != callback) {
            callback.onClickAttachment(activity, url);
        }
    }

    @JavascriptInterface
    public void onVideoMarktimeClick(int start, String src, String attachment) {
        if (null != callback) {
            callback.clickVoiceMark(start, src, attachment);
        }
    }

    @JavascriptInterface
    public void onMarkaddClick(String mark) {
        if (null != callback) {
            callback.forwardStopVoice(mark);
        }
    }

    /**
     * The rect array from the page is passed on as is, together with the start value, src and
     * attachment.
     */
    @JavascriptInterface
    public void onMarktimeClick(int start, int[] rect, String src, String attachment) {
        if (null != callback) {
            callback.playVoiceFromPosition(start, rect, src, attachment);
        }
    }

    @JavascriptInterface
    public void onClickVideoAttachment(String videoUrl) {
        if (null != callback) {
            callback.openVideoAttachmentById(videoUrl);
        }
    }

    @JavascriptInterface
    public void updateHeight(int curHeight) {
        if (null != callback) {
            callback.notifyWindowHeight(curHeight);
        }
    }

    @JavascriptInterface
    public void onSelectionChanged(int top, int bottom) {
        if (null != callback) {
            callback.notifyVisibleRange(top, bottom);
        }
    }

    @JavascriptInterface
    public void onWebContentHeightChanged(int height) {
        if (null != callback) {
            callback.refreshEditorLayout(height);
        }
    }

    @JavascriptInterface
    public void openReplyEvent(String questionId, String objective, String questionType) {
        if (null != callback) {
            callback.openCourseItem(questionId, objective, questionType);
        }
    }

    /**
     * onReplyImageClick and the two onImageClick overloads differ only in target: preview,
     * gallery, or gallery with the rect array.
     */
    @JavascriptInterface
    public void onReplyImageClick(String[] imageUrl, int index) {
        if (null != callback) {
            callback.showImagePreview(imageUrl, index);
        }
    }

    @JavascriptInterface
    public void onImageClick(String[] imageUrl, int index) {
        if (null != callback) {
            callback.showImageGallery(imageUrl, index);
        }
    }

    @JavascriptInterface
    public void onImageClick(String[] imageUrl, int index, int[] rect) {
        if (null != callback) {
            callback.showImageGalleryWithRects(imageUrl, index, rect);
        }
    }

    @JavascriptInterface
    public void openfocusPos(String str) {
        if (null != callback) {
            callback.setEditorNote(str);
        }
    }

    /**
     * The two-argument form fills the extra arguments of showTouchMenu with null and 0, so it
     * matches the four-argument form called with those values.
     */
    @JavascriptInterface
    public void showimageForward(String htmlJson, int y) {
        if (null != callback) {
            callback.showTouchMenu(htmlJson, y, null, 0);
        }
    }

    @JavascriptInterface
    public void showimageForward(String str, int y, String str2, int count) {
        if (null != callback) {
            callback.showTouchMenu(str, y, str2, count);
        }
    }

    @JavascriptInterface
    public void showacopyPrompt(String html, int x, int y) {
        if (null != callback) {
            callback.showTextMenu(html, x, y);
        }
    }

    /**
     * The script text from the page is passed unchanged to runJsOnMain.
     */
    @JavascriptInterface
    public void executeParentJs(String js) {
        if (null != callback) {
            callback.runJsOnMain(js);
        }
    }

    /**
     * Needs a JSON object with url, playtime and attachment. A missing playtime or attachment
     * throws and nothing is forwarded, and an empty string is skipped before parsing.
     */
    @JavascriptInterface
    public void onClickFullscreen(String fullScreenInfo) {
        if (null != callback && !StringUtils3.isEmpty(fullScreenInfo)) {
            try {
                JSONObject jsonObject = new JSONObject(fullScreenInfo);
                String videoUrl = jsonObject.optString("url");
                long playTime = jsonObject.getLong("playtime");
                String attachmentString = jsonObject.getString("attachment");
                if (!StringUtils3.isEmpty(attachmentString)) {
                    Attachment attachment = AttachmentParser.parseAttachment(attachmentString);
                    // Only an attachment with a video part is forwarded. Its video URL is replaced
                    // by the payload url and playtime is multiplied by 1000, so 3 becomes 3000.
                    if (null != attachment && attachment.getAtt_video() != null) {
                        attachment.getAtt_video().setUrl(videoUrl);
                        callback.updateVideoCoursePlayTime(attachment, playTime * 1000L);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public void scrollMarkTimePos(final int scrollY) {
        if (null != callback) {
            callback.setEditorCursorLine(scrollY);
        }
    }

    @JavascriptInterface
    public void onClickBtn(String objective, String questionType) {
        if (null != callback) {
            callback.updateAnnexAsync(objective, questionType);
        }
    }

    @JavascriptInterface
    public void readyDom() {
        if (null != callback) {
            callback.refreshEditorState();
        }
    }

    @JavascriptInterface
    public void isExistContent(boolean isExistContent) {
        if (null != callback) {
            callback.setWritable(isExistContent);
        }
    }

    /**
     * Returns the receiver's offset to the page, or 0 when none is set.
     */
    @JavascriptInterface
    public int getScrollTop() {
        if (null != callback) {
            return callback.getEditorOffset();
        }
        return 0;
    }

    @JavascriptInterface
    public void clientscrollToCursorPos(int line, int offTop) {
        if (null != callback) {
            callback.notifyCursorPosition(line, offTop);
        }
    }

    @JavascriptInterface
    public void connectURL(String title, String URL) {
        if (null != callback) {
            callback.openConnectAsync(title, URL);
        }
    }

    @JavascriptInterface
    public void wordSaveCloud(String fileUrl, String fileName) {
        if (null != callback) {
            callback.saveWordDocumentToCloud(fileUrl, fileName);
        }
    }

    @JavascriptInterface
    public void revoiceTit(String src, String title) {
        if (null != callback) {
            callback.revoiceTit(src, title);
        }
    }

    @JavascriptInterface
    public void openLink(String url) {
        if (null != callback) {
            callback.setEditingUrl(url);
        }
    }

    @JavascriptInterface
    public void onEditingItemStatusChanged(String objective) {
        if (null != callback) {
            callback.onEditingItemStatusChanged(objective);
        }
    }

    @JavascriptInterface
    public void refreshContent() {
        if (null != callback) {
            callback.refreshEditorDisplay();
        }
    }

    /**
     * onResult and onResults answer earlier requests by id, with either one result string or a
     * varargs array of them.
     */
    @JavascriptInterface
    public void onResult(String id, String result) {
        if (null != callback) {
            callback.dispatchJsResult(id, result);
        }
    }

    @JavascriptInterface
    public void onResults(String id, String... results) {
        if (null != callback) {
            callback.dispatchJsResultArray(id, results);
        }
    }

}
