/*
 * Turns the VIEW link that opened the activity into an Intent for the matching detail screen,
 * chosen by the numeric shareMediaType query parameter. handleIntent filters for ACTION_VIEW, and
 * handleDeepLink builds the Intent. That Intent is either started at once or, when needsLogin has
 * sent the user to log in, kept in pendingRedirect. The owning activity must forward its results
 * to onActivityResult, which replays that saved launch on request code 995 with RESULT_OK and also
 * routes results from the borrowing screen.
 */
package com.elnoren.mobile.main.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.elnoren.core.util.StringUtils2;
import com.elnoren.mobile.R;
import com.elnoren.mobile.ApiUrls2;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.rss.ui.ShareCallBackRssActivity;
import com.elnoren.mobile.weixin.WeiXinLoadingActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.bookstore.document.BookInfo;
import com.gartetor.bookstore.ui.OpdsBookDetailActivity;
import com.gartetor.scholarship.ui.BookDetailActivity;
import com.gartetor.scholarship.ui.JournalDetailActivity;
import com.gartetor.scholarship.ui.NewsPaperWebViewer;
import app.note.cache.AppInfoCache;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 分享链接处理
 */
public class ShareLinkHandler {

    /**
     * Request codes compared in onActivityResult; of these, only REQUEST_BORROWING,
     * REQUEST_OPEN_DETAIL and REQUEST_CODE_995 are handled there.
     */
    public static final int REQUEST_BORROWING = 500;
    public static final int REQUEST_CODE_889 = 889;
    public static final int REQUEST_CODE_887 = 887;
    public static final int REQUEST_CODE_886 = 886;
    public static final int REQUEST_CODE_885 = 885;
    public static final int REQUEST_CODE_884 = 884;
    public static final int REQUEST_CODE_883 = 883;
    public static final int REQUEST_CODE_995 = 995;
    public static final int REQUEST_CODE_996 = 996;
    public static final int REQUEST_CODE_993 = 993;
    public static final int REQUEST_CODE_992 = 992;
    public static final int REQUEST_CODE_991 = 991;
    public static final int REQUEST_OPEN_DETAIL = 1001;

    /**
     * Extras built for a book link, kept on the handler after handleDeepLink returns.
     */
    public Bundle pendingExtras = null;
    /**
     * Launch saved when login was required and replayed from onActivityResult; it stays set after
     * being replayed.
     */
    public ActivityLaunchParams pendingRedirect = null;

    public Activity activity;

    public ShareLinkHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * 处理分享链接跳转
     */
    public void handleIntent() {
        // An intent without an action is ignored; of the rest, only ACTION_VIEW goes on.
        if (StringUtils2.isEmpty(activity.getIntent().getAction())) {
            return;
        }
        if (activity.getIntent().getAction().equals(Intent.ACTION_VIEW)) {
            handleDeepLink();
        }
    }

    @SuppressLint("NewApi")
    public final void handleDeepLink() {
        // Any exception below is caught at the end and nothing is opened. Examples are
        // Integer.parseInt on a missing or non-numeric shareMediaType, or equals on a missing
        // languageType.
        try {
            if (activity == null || activity.getIntent().getData() == null) {
                return;
            }
            Uri data = activity.getIntent().getData();
            String shareMediaType = data.getQueryParameter("shareMediaType");
            String source = data.getQueryParameter("source");
            Intent intent = null;
            switch (Integer.parseInt(shareMediaType)) {
                // Book link: d and dxNumber go into the book screen extras, and languageType
                // decides the Chinese flag (0 gives true, 1 gives false). The intent opens
                // WeiXinLoadingActivity with those extras and loading type 1.
                case 0: {
                    String suid = data.getQueryParameter("d");
                    String bookid = data.getQueryParameter("dxNumber");
                    String type = data.getQueryParameter("languageType");
                    Bundle extras = new Bundle();
                    extras.putCharSequence(BookDetailActivity.EXTRA_D, suid);
                    extras.putCharSequence(BookDetailActivity.EXTRA_DX_NUMBER, bookid);
                    extras.putBoolean(BookDetailActivity.EXTRA_LANGUAGE_CHINESE, type.equals("0"));
                    extras.putInt("_key_WeiXinLoading_type", 1);
                    pendingExtras = extras;
                    intent = new Intent();
                    intent.putExtras(pendingExtras);
                    intent.setClass(activity, WeiXinLoadingActivity.class);
                    break;
                }
                case 1: {// 资讯
                    String resourceID = data.getQueryParameter("id");
                    String siteID = data.getQueryParameter("siteID");
                    String cataId = data.getQueryParameter("cataId");

                    // Cases 1 and 4 open the same screen. They differ by type (5 here, 2 for
                    // newspapers) and by which query parameter fills chnlUuid.
                    intent = new Intent();
                    intent.putExtra("id", resourceID);
                    intent.putExtra("type", 5);
                    intent.putExtra("chnlUuid", siteID);
                    intent.putExtra("cataId", cataId);
                    intent.putExtra("source", source);
                    intent.setClass(activity, ShareCallBackRssActivity.class);
                    break;
                }
                case 4: {// 报纸
                    String shareID = data.getQueryParameter("id");
                    String dxid = data.getQueryParameter("dxid");

                    intent = new Intent();
                    intent.putExtra("id", shareID);
                    intent.putExtra("type", 2);
                    intent.putExtra("chnlUuid", dxid);
                    intent.putExtra("source", source);
                    intent.setClass(activity, ShareCallBackRssActivity.class);
                    break;
                }

                case 2: {// 期刊
                    String suid = data.getQueryParameter("d");
                    String bookid = data.getQueryParameter("dxNumber");
                    String type = data.getQueryParameter("languageType");
                    Bundle extras = new Bundle();
                    extras.putCharSequence(JournalDetailActivity.EXTRA_D, suid);
                    extras.putCharSequence(JournalDetailActivity.EXTRA_DX_NUMBER, bookid);
                    extras.putBoolean(JournalDetailActivity.EXTRA_LANGUAGE_CHINESE, type.equals("0"));
                    // From-type 3 is passed to the journal screen along with the same d, dxNumber
                    // and languageType fields a book link uses.
                    extras.putInt(JournalDetailActivity.EXTRA_FROM_TYPE, 3);
                    intent = new Intent();
                    intent.putExtras(extras);
                    intent.setClass(activity, JournalDetailActivity.class);
                    break;
                }
                case 3: {// OPDS书
                    String json = null;
                    try {
                        // A value that still starts with % after one decode is decoded a second
                        // time, e.g. %257B becomes %7B and then {.
                        json = URLDecoder.decode(data.getQueryParameter("json"), "utf-8");
                        if (json.startsWith("%")) {
                            json = URLDecoder.decode(json, "utf-8");
                        }
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }
                    // With no usable json, no intent is made and nothing opens for this link.
                    if (json != null && !json.isEmpty()) {
                        BookInfo bookInfo = BookInfo.getObjectByJson(json);
                        intent = new Intent(activity, OpdsBookDetailActivity.class);
                        intent.putExtra("type", 2);
                        intent.putExtra("bookInfo", bookInfo);
                    }
                    break;
                }
                case 6: {
                    String dxid = data.getQueryParameter("dxNumber");
                    String id = data.getQueryParameter("d");
                    // The detail JSON address is built by filling dxNumber, then d, into the
                    // NP_DETAIL_JSON_URL pattern.
                    String jsonUrl = String.format(ApiUrls2.NP_DETAIL_JSON_URL, dxid, id);
                    intent = new Intent(activity, NewsPaperWebViewer.class);
                    intent.putExtra("jsonurl", jsonUrl);
                    intent.putExtra("dxid", dxid);
                    break;
                }
                default:
                    break;
            }
            // Unknown media types leave intent null and fall through without opening anything.
            if (intent != null) {
                // needsLogin may start a login screen itself. In that case the detail intent is
                // saved with the same request code and animations instead of being started.
                if (!needsLogin(Integer.parseInt(shareMediaType))) {
                    activity.startActivityForResult(intent, REQUEST_OPEN_DETAIL);
                    activity.overridePendingTransition(R.anim.slide_in_bottom,
                            com.elnoren.android.res.R.anim.cx_empty);
                } else {
                    pendingRedirect = new ActivityLaunchParams(intent,
                            R.anim.slide_in_bottom,
                            com.elnoren.android.res.R.anim.cx_empty);
                    pendingRedirect.setRequestCode(REQUEST_OPEN_DETAIL);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only after it has sent the user to a login screen. Types 0, 2 and 6 need a
     * login binding of kind 1. Type 4 needs one only when the newspaper app entry is missing or
     * has needLogin 1. Types 1, 3 and any other never need one.
     */
    public final boolean needsLogin(int type) {
        if (type == 0 || type == 2 || type == 6) {
            if (AccountManager.getInstance().hasLoginBinding(1) == false) {
                // When login is disabled, the redirect path is used instead of the normal login
                // screen; both cases count as requiring login.
                if (AccountManager.getInstance().isLoginDisabled()) {
                    AccountManager.getInstance().redirectToLogin(1);
                } else {
                    AccountManager.getInstance().goToLogin();
                }
                return true;
            }
        } else if (type == 4) {
            AppInfo appInfo = AppInfoCache.getInstance(activity.getApplicationContext(), "0").
                    getByAppId(activity.getString(R.string.site_id_my_newspaper));
            if (appInfo != null && appInfo.getNeedLogin() != 1) {
                return false;
            }
            if (AccountManager.getInstance().hasLoginBinding(1) == false) {
                if (AccountManager.getInstance().isLoginDisabled()) {
                    AccountManager.getInstance().redirectToLogin(1);
                } else {
                    AccountManager.getInstance().goToLogin();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true for the three request codes handled here and false for any other, so the caller
     * can fall back to its own handling; e.g. 500, 1001 and 995 give true, and 889 gives false.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean result = true;

        switch (requestCode) {
            case REQUEST_BORROWING:
                // RESULT_FIRST_USER opens the borrowing page with the returned url and title.
                // RESULT_FIRST_USER + 1 opens the personal center with the returned pcInfo list.
                // Any other result does nothing.
                if (resultCode == Activity.RESULT_FIRST_USER) {
                    Intent intent = new Intent(activity, BorrowingInformationWebViewer.class);
                    intent.putExtra("url", data.getStringExtra("url"));
                    intent.putExtra("title", data.getStringExtra("title"));
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_bottom,
                            com.elnoren.android.res.R.anim.cx_empty);
                } else if (resultCode == Activity.RESULT_FIRST_USER + 1) {
                    Intent intent = new Intent(activity, PersonalCenter.class);
                    intent.putExtra("pcInfo", data.getParcelableArrayListExtra("pcInfo"));
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_bottom,
                            com.elnoren.android.res.R.anim.cx_empty);
                }
                break;
            // Results from detail screens opened by a link are consumed without action.
            case REQUEST_OPEN_DETAIL:

                break;
            case REQUEST_CODE_995:
                // Replays the launch saved by handleDeepLink only when the login screen answers
                // RESULT_OK. A stored code of Integer.MIN_VALUE starts it without waiting for a
                // result.
                if (pendingRedirect != null) {
                    if (resultCode == Activity.RESULT_OK) {
                        int requestCode2 = pendingRedirect.getRequestCode();
                        if (requestCode2 != Integer.MIN_VALUE) {
                            activity.startActivityForResult(pendingRedirect.getIntent(), requestCode2);
                        } else {
                            activity.startActivity(pendingRedirect.getIntent());
                        }
                    }
                }
                break;
            default:
                result = false;
        }

        return result;
    }
}
