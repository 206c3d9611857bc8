/*
 * Turns the current web page into a note attachment and opens the note editor with it.
 * handleNoteJson reads "extract" and "webinfo" from a JSON string. When both are non-blank,
 * handleWebInfo parses webinfo and takes the richer path only for urlType 3 with an info object;
 * every other case takes the plain path. Both paths build an AttWebPage with a fallback title,
 * wrap it in one attachment of type 25, hash the page URL and hand these to
 * NoteLauncher.launchNoteWithCourseTag. JSON parse errors are printed and nothing is launched.
 */
package dorvivex;

import android.content.Context;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.note.util.NoteLauncher;
import com.elnoren.webkit.Page;

import app.util4.CommonUtils2;
import app.util4.HashUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类的主要作用是 将特定格式的内容 保存到随笔中
 */
public class WebPageNoteSaver {
    public static void handleWebInfo(Context context, Page page,
                                      String extract, String webInfo) {
        try {
            // 解析 webinfo 中的 json 字段
            JSONObject jWebinfo = new JSONObject(webInfo);
            // optInt gives 0 when the key is missing or not numeric, so only an explicit 3
            // together with an info object reaches saveWebPageWithInfo.
            int urlType = jWebinfo.optInt("urlType");
            JSONObject info = jWebinfo.optJSONObject("info");
            if (info != null) {
                if (urlType == 3) {
                    saveWebPageWithInfo(context, page, extract, info);
                } else {
                    saveWebPageNote(context, page, extract);
                }
            } else {
                saveWebPageNote(context, page, extract);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void saveWebPageNote(Context context, Page page, String extract) {
        Attachment att = new Attachment();
        AttWebPage webPage = new AttWebPage();
        String title = page.getTitle();
        webPage.setTitle(
                (CommonUtils2.isBlank(title) || title.startsWith("http://") || title.startsWith("https://"))
                        ? "无标题链接"
                        : title);
        webPage.setUrl(page.getUrl());
        webPage.setToolbarType(2);
        att.setAttachmentType(25);
        att.setAtt_web(webPage);
        // The hash of the page URL goes to the launcher together with a one-element attachment
        // list.
        String hashUrl = HashUtil.hash(page.getUrl());
        ArrayList<Attachment> atts = new ArrayList<>();
        atts.add(att);
        // On this path the extract is passed to the launcher as an argument and is not set on the
        // AttWebPage.
        NoteLauncher.launchNoteWithCourseTag(context, null, 11, hashUrl, atts, false, true, true, true,
                true, null, false, 0, extract,null,null,null,null,null,0);
    }

    public static void handleNoteJson(Context context, Page page, String noteJsonString) {
        // A missing page or blank URL returns before any parsing, so both save paths can read
        // page.getUrl() and hash it.
        if (page == null || CommonUtils2.isBlank(page.getUrl())) {
            return;
        }
        try {
            JSONObject jNote = new JSONObject(noteJsonString);
            // optString returns an empty string for absent keys, so a missing field reads as blank
            // in the check below.
            String extract = jNote.optString("extract");
            String webInfo = jNote.optString("webinfo");
            if (!CommonUtils2.isBlank(extract) && !CommonUtils2.isBlank(webInfo)) {
                WebPageNoteSaver.handleWebInfo(context, page, extract, webInfo);
            } else {
                // Reached when either field is blank; the extract passed on may be an empty
                // string.
                WebPageNoteSaver.saveWebPageNote(context, page, extract);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 按 info 中的引用信息和来源作者保存网页
     */
    public static void saveWebPageWithInfo(Context context, Page page, String extract, JSONObject info) {
        // Any exception here, including one thrown by the launcher, is printed and the note is not
        // opened.
        try {
            Attachment att = new Attachment();
            AttWebPage webPage = new AttWebPage();
            String title = page.getTitle();
            if (CommonUtils2.isBlank(title) || title.startsWith("http://") || title.startsWith("https://")) {
                title = "无标题链接";
            }
            webPage.setTitle(title);
            webPage.setUrl(page.getUrl());
            webPage.setToolbarType(2);
            // The extract is stored on the web page itself; the launcher later receives null in
            // the extract slot.
            webPage.setExtract(extract);
            // handleWebInfo always passes a non-null info, but a direct caller passing null gets
            // only the base title, URL and extract.
            if (info != null) {
                JSONObject quoteInfo = info.optJSONObject("quoteInfo");
                if (quoteInfo != null) {
                    // optString yields empty strings for missing keys, so logo and chapter may be
                    // set to empty, while the title is replaced only by a non-blank transferTitle.
                    String logo = quoteInfo.optString("transferLogo");
                    String realTitle = quoteInfo.optString("transferTitle");
                    String description = quoteInfo.optString("transferDescription");
                    webPage.setLogo(logo);
                    if (!CommonUtils2.isBlank(realTitle)) {
                        webPage.setTitle(realTitle);
                    }
                    webPage.setChapter(description);
                    webPage.setExtract(extract);
                }
                JSONObject content = info.optJSONObject("content");
                if (content != null) {
                    JSONObject sourceConfig = content.optJSONObject("sourceConfig");
                    if (sourceConfig != null) {
                        String author = sourceConfig.optString("author");
                        webPage.setContent(author);
                        // The show flag follows the author: a non-blank author gives 1, an empty
                        // or missing one gives content "" and flag 0.
                        webPage.setShowContent(CommonUtils2.isBlank(author) ? 0 : 1);
                    }
                }
            }
            att.setAttachmentType(25);
            att.setAtt_web(webPage);
            String hashUrl = HashUtil.hash(page.getUrl());
            ArrayList<Attachment> atts = new ArrayList<>();
            atts.add(att);
            NoteLauncher.launchNoteWithCourseTag(
                    context,
                    null,
                    11,
                    hashUrl,
                    atts,
                    false,
                    true,
                    true,
                    true,
                    true,
                    null,
                    false,
                    0,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
