/*
 * Opens a message center message. openMessage takes the body from the local MessageDao cache. When
 * the body is not cached, it loads it asynchronously with MessageBodyLoader and stores it.
 * openBody then reads the body's type id and hands its JSON string to one opener. Each opener
 * builds an Intent for a matching screen and starts it. The category resolved in openMessage is
 * kept in a field and read later by the web openers for the page title, so openBody called alone
 * sees whatever category was last set. The optional listener is called after each open attempt,
 * successful or not.
 */
package com.elnoren.mobile.messagecenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.ApiUrls2;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.weixin.WeiXinLoadingActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.video.player.ObdeniaPlayerActivity;
import com.gartetor.bookstore.document.BookInfo;
import com.gartetor.bookstore.ui.OpdsBookDetailActivity;
import com.gartetor.scholarship.ui.BookDetailActivity;
import com.gartetor.scholarship.ui.JournalDetailActivity;
import com.gartetor.scholarship.ui.NewsPaperWebViewer;
import com.gartetor.task.TaskCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息打开动作处理
 * 消息类别＋动作处理
 */
public class MessageActionHandler {

    /**
     * Used for the DAO, for toasts and for every startActivity; when it is not an Activity, each
     * opener adds FLAG_ACTIVITY_NEW_TASK.
     */
    public Context context;
    /**
     * Set by openMessage from the local category table or from the profile. openWebHtml and
     * openWebUrl take its name as the page title and skip the title when it is null.
     */
    public MessageCategory category;
    /**
     * Created from the context in the constructor. It serves cached bodies and categories and
     * stores bodies fetched remotely.
     */
    public MessageDao dao;
    /**
     * Optional. It is read only when the open attempt ends, so a listener set after openMessage
     * but before a remote load finishes is still called.
     */
    public OpenMessageListener listener;

    public MessageActionHandler(Context context) {

        this.context = context;
        dao = new MessageDao(context);

    }

    /**
     * 打开消息
     */
    public void openMessage(MessageProfile profile) {

        //查询本地缓存
        MessageBody body = dao.getBody(profile.getId());
        // The category lookup is scoped to the current account's fid, so the same cataid can
        // resolve differently per account; the chained call needs getAccount to return an account.
        String fid = AccountManager.getInstance().getAccount().getFid();
        category = dao.getCategory(profile.getCataid(), fid);

        // Falls back to the category carried by the profile when no local row matches this cataid
        // and fid.
        if (category == null)
            category = profile.getCategory();

        // A cached body opens at once and the listener fires synchronously; otherwise both happen
        // later in the loader callback.
        if (body != null) {
            openBody(body);

            if (listener != null)
                listener.onMessageOpened();

        } else {

            // 查询远程
            new MessageBodyLoader(context, profile).executeAsync(new TaskCallback() {

                @Override
                public void onPostExecute(Object obj) {

                    // A MessageBody means success. Any other non-null result is read as a String
                    // and shown as toast text, and null means there was no content.
                    if (obj != null) {
                        if (obj instanceof MessageBody) {
                            MessageBody body = (MessageBody) obj;
                            openBody(body);
                            // openBody catches its own exceptions, so the body is stored even when
                            // opening it fails, and the next openMessage for this id takes the
                            // cached path.
                            dao.insertBody(body);// 添加到内容表
                        } else {
                            CxToast.makeText(context, (String) obj).show();
                        }
                    }else {
                        CxToast.makeText(context, "消息内容为空").show();
                    }

                    // Runs for a loaded body, an error text and an empty result alike.
                    if (listener != null)
                        listener.onMessageOpened();

                }

            });
        }


    }


    /**
     * 选择轻应用打开body
     */
    public final void openBody(MessageBody body) {

        // Any type id outside 1 to 10 matches no branch below, so nothing opens and no toast is
        // shown.
        int typeId = body.getTypeId();//判断轻应用
        String json = body.getBody();//轻应用json数据

        if (TextUtils.isEmpty(json)) {
            CxToast.makeText(context, R.string.no_data).show();
        }
        // JSON errors from the openers, and any other exception they throw, such as a failing
        // startActivity, end in the loading_failed toast instead of propagating.
        try {

            //普通文章
            if (typeId == 1) {
                openScribeRss(json);
            } else if (typeId == 3) {//纸质书书籍
                openBookDetail(json);
            } else if (typeId == 4) {//期刊详情
                openJournalDetail(json);
            } else if (typeId == 5) {//报纸
                openNewspaper(json);
            } else if (typeId == 2) {//报纸文章
                openScribeNp(json);
            } else if (typeId == 6) {//opds书籍
                openOpdsBook(json);
            } else if (typeId == 8) {//webapp的html

                openWebHtml(json);
            } else if (typeId == 7) {//webapp的URL
                openWebUrl(json);
            }else if (typeId == 9) {//视频 直接调用视频播放器

                openVideo(json);
            }else if (typeId == 10) {//空轻应用

                handleNone(json);
            }


        } catch (Exception e) {
            CxToast.makeText(context, com.gartetor.R.string.loading_failed).show();
        }

    }


    /**
     * 打开书籍详情
     */
    public final void openBookDetail(String json) throws JSONException {
        // Missing keys become empty strings, so a body without d or dxNumber still launches the
        // screen with empty extras.
        JSONObject jsonObject = new JSONObject(json);
        String d = jsonObject.optString("d", "");
        String dxNumber = jsonObject.optString("dxNumber", "");
        String languageType = jsonObject.optString("languageType", "");
        String isbn = jsonObject.optString("isbn", "");
        String publishdate = jsonObject.optString("publishdate", "");
        String title = jsonObject.optString("title", "");

        Bundle args = new Bundle();
        args.putCharSequence(BookDetailActivity.EXTRA_D, d);
        args.putCharSequence(BookDetailActivity.EXTRA_DX_NUMBER, dxNumber);
        // Only the exact string "0" marks the book as Chinese; a missing languageType yields ""
        // and so false.
        args.putBoolean(BookDetailActivity.EXTRA_LANGUAGE_CHINESE, languageType.equals("0") ? true : false);

        // The detail screen is not opened directly: WeiXinLoadingActivity is launched with
        // BookDetailActivity's extra keys plus this loading type 1.
        args.putInt("_key_WeiXinLoading_type", 1);

        Intent intent = new Intent();
        intent.putExtras(args);
        intent.setClass(context, WeiXinLoadingActivity.class);
        // Starting an Activity from a non-Activity context, such as the application context,
        // requires FLAG_ACTIVITY_NEW_TASK or startActivity throws; every opener repeats this
        // check.
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);

    }


    /**
     * 打开期刊详情
     */
    public final void openJournalDetail(String json) throws JSONException {

        JSONObject jsonObject = new JSONObject(json);
        String d = jsonObject.optString("d", "");
        String dxNumber = jsonObject.optString("dxNumber", "");
        String languageType = jsonObject.optString("languageType", "");
        String isbn = jsonObject.optString("isbn", "");
        String publishdate = jsonObject.optString("publishdate", "");
        String title = jsonObject.optString("title", "");
        Bundle args = new Bundle();
        args.putCharSequence(JournalDetailActivity.EXTRA_D, d);
        args.putCharSequence(JournalDetailActivity.EXTRA_DX_NUMBER, dxNumber);
        // This language flag uses a literal key rather than a JournalDetailActivity constant, so
        // the journal screen must read exactly this string.
        args.putBoolean("JournalDetailActivity_lanuage_chinese", languageType.equals("0") ? true : false);
        args.putInt(JournalDetailActivity.EXTRA_FROM_TYPE, 3);
        Intent intent = new Intent();
        intent.putExtras(args);
        intent.setClass(context, JournalDetailActivity.class);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    /**
     * 打开报纸
     */
    public final void openNewspaper(String json) throws JSONException {


        JSONObject jsonObject = new JSONObject(json);
        String d = jsonObject.optString("d", "");
        String dxNumber = jsonObject.optString("dxNumber", "");

        String languageType = jsonObject.optString("languageType", "");
        String titile = jsonObject.optString("title", "");


        // The viewer gets a JSON URL built from NP_DETAIL_JSON_URL, with dxNumber then d as the
        // format arguments, rather than the raw message JSON.
        String jsonUrl = String.format(ApiUrls2.NP_DETAIL_JSON_URL, dxNumber, d);


        Intent intent = new Intent();
        intent.putExtra("title", titile);
        intent.putExtra("jsonurl", jsonUrl);
        intent.putExtra("dxid", dxNumber);

        intent.setClass(context, NewsPaperWebViewer.class);


        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);

    }


    /**
     * 打开OPDS图书
     */
    public final void openOpdsBook(String json) throws JSONException {
        JSONObject jo = new JSONObject(json);
        // optString without a default returns an empty string for a missing key, so no BookInfo
        // field is set to null; downloadUrl becomes the book path.
        BookInfo bookInfo = new BookInfo();
        bookInfo.setAuthor(jo.optString("author"));
        bookInfo.setBookCover(jo.optString("bookCover"));
        bookInfo.setBookPath(jo.optString("downloadUrl"));
        bookInfo.setCategory(jo.optString("category"));
        bookInfo.setDxid(jo.optString("dxid"));
        bookInfo.setIssued(jo.optString("issued"));
        bookInfo.setSummary(jo.optString("summary"));
        bookInfo.setTitle(jo.optString("title"));
        bookInfo.setFileType(jo.optString("fileType"));


        Intent intent = new Intent(context, OpdsBookDetailActivity.class);
        // BookInfo travels as a single extra under "bookInfo", so it must be Serializable or
        // Parcelable for putExtra to accept it.
        intent.putExtra("bookInfo", bookInfo);

        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);

    }


    /**
     * 打开webapp的html
     */
    public final void openWebHtml(String json) throws JSONException {


        WebViewerParams params = new WebViewerParams();

        // The title comes from the resolved category, not from the body JSON; with no category the
        // params keep their default title.
        if (category != null)
            params.setTitle(category.getName());
        params.setUseClientTool(1);//使用WebViewer

        JSONObject jsonObject = new JSONObject(json);

        // A body without "content" yields an empty HTML page.
        params.setHtml(jsonObject.has("content") ? jsonObject.getString("content") : "");

        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);

        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);

    }

    /**
     * 打开视频
     */
    public final void openVideo(String json) {
        // The body JSON is passed unparsed as videoListString, so this opener throws no
        // JSONException.
        Intent intent = new Intent(context, ObdeniaPlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("videoType", 1);
        bundle.putBoolean("canTraceAfter", true);
        bundle.putInt("moduleId", 6);
        bundle.putString("from", "webapp");
        bundle.putString("videoListString", json);
        intent.putExtras(bundle);

        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    /**
     * 打开webapp的URL
     */
    public final void openWebUrl(String json) throws JSONException {


        WebViewerParams params = new WebViewerParams();

        if (category != null)
            params.setTitle(category.getName());
        params.setUseClientTool(1);//使用WebViewer

        JSONObject jsonObject = new JSONObject(json);

        // Works like openWebHtml, except that content is taken as the URL to load.
        params.setUrl(jsonObject.has("content") ? jsonObject.getString("content") : "");

        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);

        // Like the other openers, this one adds FLAG_ACTIVITY_NEW_TASK for a non-Activity
        // context.
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);

    }


    /**
     * 打开订阅文章
     */
    public final void openScribeRss(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);

        String id = jsonObject.optString("id");
        String pubDate = jsonObject.optString("pubDate");

        String skey = jsonObject.optString("siteID");
        String title = jsonObject.optString("title");
        Intent intent = new Intent();
        WebViewerParams params = new WebViewerParams();
        params.setTitle(title);
        // Example: siteID "s1" and id "42" give detail?skey=s1&id=42&stype=rss on the scribe host.
        params.setUrl(String.format("https://learn.elnoren.com/webapp/scribe/detail?skey=%s&id=%s&stype=rss", skey, id));
        params.setUseClientTool(2);// 使用WebAppViewer

        intent.setClass(context, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);


        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);

    }


    /**
     * 打开报纸文章
     */
    public final void openScribeNp(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);

        // For newspaper articles the skey query value comes from dxid, and stype is np instead of
        // rss.
        String skey = jsonObject.optString("dxid");

        String id = jsonObject.optString("id");
        String pubDate = jsonObject.optString("pubDate");
        String title = jsonObject.optString("title");

        Intent intent = new Intent();
        WebViewerParams params = new WebViewerParams();
        params.setTitle(title);

        params.setUrl(String.format("https://learn.elnoren.com/webapp/scribe/detail?skey=%s&id=%s&stype=np", skey, id));
        params.setUseClientTool(2);// 使用WebAppViewer

        intent.setClass(context, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);


        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);

    }


    /**
     * 处理空轻应用的打开
     */
    public final void handleNone(String body) {


    }


    public void setListener(OpenMessageListener listener) {
        this.listener = listener;
    }

    public OpenMessageListener getListener() {
        return listener;
    }

    public interface OpenMessageListener {
        /**
         * 消息打开时的回调
         */
        void onMessageOpened();
    }


}
