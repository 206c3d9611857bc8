/*
 * Shows one knowledge card of a chapter inside the web viewer, in one of two modes chosen by the
 * chapter state's mirror flag. When mirror is not 1, onCreate gives the viewer a card page URL
 * built by buildCardUrl. When mirror is 1 the URL is left empty, and loadHtml instead fills a raw
 * HTML template with the card description, fetches a script through the shared
 * ChapterDetailViewModel repository and loads the result into the WebView. Pages call back through
 * nativeapi: URLs, which either mark the page loaded or start the course video player after a
 * network check. Event-bus subscribers pass video results and live completion back into the page
 * as JavaScript.
 */
package com.elnoren.fanya.aphone.ui.chapter.detail.ui;

import app.course.ChapterState;
import app.course.LiveParamsHolder;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.android.common.utils.DateUtils;
import com.elnoren.android.log.LogFacade;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.aphone.ui.chapter.detail.bean.KnowledgeCard;
import com.elnoren.fanya.aphone.ui.chapter.detail.viewmodel.ChapterDetailViewModel;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.TempObjectCache;
import com.elnoren.mobile.player.course.CoursePlayerWithNoteActivity;
import com.elnoren.mobile.player.course.VideoPlayInfo;
import com.elnoren.mobile.player.course.model.CoursePlayerData;
import com.elnoren.mobile.study.course.VerificationCallback;
import com.elnoren.mobile.webapp.WebPageStack;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;

import app.api2.ApiUrls;
import app.config.DomainConfig;
import app.config.FeatureFlags;
import app.file.AppDirectories;
import app.net2.Resource2;
import app.util4.CommonUtils2;
import app.webview2.DelegatingWebClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URLDecoder;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class ChapterCardFragment extends WebAppViewerFragment {

    /**
     * The same two keys are used for the arguments bundle and for onSaveInstanceState.
     */
    private static final String ARG_KNOWLEDGE_ID = "knowledgeid";
    private static final String ARG_KNOWEDGE_CARD_ID = "cardid";

    public String knowledgeId;
    public String cardId;
    /**
     * Scoped to the host activity in onCreate, so the activity and every card fragment of that
     * activity share one instance.
     */
    public ChapterDetailViewModel viewModel;
    /**
     * Looked up once in onCreate from knowledgeId and cardId. It may be null, which the title, URL
     * and content code each handle.
     */
    public KnowledgeCard knowledgeCard;
    /**
     * 是否允许移动网络播放
     */
    public boolean mobileDataAllowed;

    /**
     * Set together by setOptionState; until then scrolling stays enabled, optionType is -1 and
     * message is null.
     */
    public boolean scrollEnabled = true;

    public int optionType = -1;

    public String message;

    /**
     * The objectId parameter is stored as the card id, so onCreate can find the card in the view
     * model.
     */
    public static ChapterCardFragment newInstance(String knowledgeId, String objectId) {
        ChapterCardFragment chapterCardFragment = new ChapterCardFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_KNOWLEDGE_ID, knowledgeId);
        bundle.putString(ARG_KNOWEDGE_CARD_ID, objectId);
        chapterCardFragment.setArguments(bundle);
        return chapterCardFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Requires an arguments bundle as built by newInstance; a fragment created without one
        // throws here.
        knowledgeId = bundle.getString(ARG_KNOWLEDGE_ID);
        cardId = bundle.getString(ARG_KNOWEDGE_CARD_ID);

        // Saved state is used only when the arguments carry no card id, and it is read with the
        // keys written by onSaveInstanceState.
        if (cardId == null && savedInstanceState != null) {
            knowledgeId = savedInstanceState.getString(ARG_KNOWLEDGE_ID);
            cardId = savedInstanceState.getString(ARG_KNOWEDGE_CARD_ID);
        }

        viewModel = new ViewModelProvider((androidx.fragment.app.FragmentActivity) hostActivity).get(ChapterDetailViewModel.class);
        knowledgeCard = viewModel.findKnowledgeCard(knowledgeId, cardId);

        WebViewerParams params = new WebViewerParams();
        // Mirror mode 1 leaves the URL empty because its content arrives later through loadHtml.
        // Any other value points the viewer at the page from buildCardUrl, which needs viewModel
        // and knowledgeCard set above.
        params.setUrl(viewModel.getChapterState().getMirror() == 1 ? "" : buildCardUrl());
        // The viewer params and a null page id are written into the same arguments bundle after
        // super.onCreate, replacing any earlier entries under those keys.
        getArguments().putString("WebAppViewerFragment_pageId", null);
        getArguments().putParcelable("webViewerParams", params);
        // Only a ChapterDetailActivity host is asked to refresh card scrolling now that this card
        // exists.
        if (getActivity() instanceof ChapterDetailActivity) {
            ((ChapterDetailActivity) getActivity()).refreshCardScroll();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Stores the ids that onCreate falls back to when the arguments lack a card id.
        outState.putString(ARG_KNOWLEDGE_ID, knowledgeId);
        outState.putString(ARG_KNOWEDGE_CARD_ID, cardId);
    }

    @Subscribe
    public void pdateJsReceiver(VideoPlayInfo dotNotice) {
        final String jsonString = dotNotice.getVideoJson();
        final String result = dotNotice.getResultData();
        getHandler().post(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                final String jsMethod = "javascript:proxy_completed(%s,%s);";
                // Both values are inserted raw, so each must already be a JavaScript expression.
                // For example, json {"a":1} and result true give
                // javascript:proxy_completed({"a":1},true);
                String js = String.format(jsMethod, jsonString, result);
                WebView webView = getWebClient().getWebView();
                // WebView is a View subclass, so a non-null view takes the instrumented loadUrl in
                // the else branch.
                if (!(webView instanceof View)) {
                    webView.loadUrl(js);
                } else {
                    NBSWebLoadInstrument.loadUrl((View) webView, js);
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
    }

    /**
     * Acts only on JSON whose type is video. A missing type or malformed JSON throws inside the
     * try and is only printed, so no player starts.
     */
    public final void handleVideoJson(String decode) {
        try {
            JSONObject videoDetail = new JSONObject(decode);
            if ("video".equals(videoDetail.getString("type"))) {// video jsonobject
                String objectid = videoDetail.optString("objectid");
                String store_comeFrom = viewModel.getChapterState().getComeFrom();
                // A downloaded copy named <objectid>.mp4 in the app's external video directory
                // plays without any network check.
                File f = new File(AppDirectories.getExternalFilesSubDirectory(getContext(), "video")
                        .getDirectory(), objectid + ".mp4");
                if (!f.exists()) {
                    // Without a local file, the video plays at once on Wi-Fi or after an earlier
                    // consent; otherwise the user is asked first.
                    if (CommonUtils2.isWifiConnected(hostActivity)
                            || mobileDataAllowed) {
                        startCoursePlayer(decode, store_comeFrom);
                    } else {
                        showWifiWarning(decode, store_comeFrom);
                    }
                } else {
                    startCoursePlayer(decode, store_comeFrom);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The allow button sets mobileDataAllowed for this fragment instance, so later videos here
     * skip the dialog. The forbid button is given no listener and starts nothing.
     */
    public final void showWifiWarning(String decode, String store_comeFrom) {
        final String videoJson = decode;
        final String comeFrom = store_comeFrom;
        CustomerDialog builder = new CustomerDialog(hostActivity);
        builder.addMessage(R.string.network_not_wifi_hint)
                .setPositiveButton(com.gartetor.R.string.dialog_network_allow,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                mobileDataAllowed = true;
                                startCoursePlayer(videoJson, comeFrom);
                            }
                        })
                .setNegativeButton(com.gartetor.R.string.dialog_network_forbid, null);
        builder.show();
    }

    /**
     * The player data is handed over through TempObjectCache under the key CoursePlayer, not the
     * intent. The intent carries only the page id that WebPageStack holds for this fragment.
     */
    public final void startCoursePlayer(String json, String comeFrom) {
        CoursePlayerData playerData = new CoursePlayerData();
        playerData.setVideoJson(json);
        playerData.setVideoTitle(getCardTitle());
        playerData.setComeFrom(comeFrom);
        TempObjectCache.getInstance().putObject("CoursePlayer", playerData);

        Intent intent = new Intent(hostActivity, CoursePlayerWithNoteActivity.class);
        intent.putExtra("webPageId", WebPageStack.getInstance().findPageId(this));
        hostActivity.startActivity(intent);
    }

    /**
     * Prefers the card title and falls back to knowledgeTitile when it is blank; with no card the
     * title is empty.
     */
    public final String getCardTitle() {
        if (knowledgeCard != null)
            return StringUtils3.isBlank(knowledgeCard.title) ? knowledgeCard.knowledgeTitile : knowledgeCard.title;
        return "";
    }

    @Override
    public void setupWebClient() {
        super.setupWebClient();
        // Only blank and nativeapi: URLs are handled here; every other URL goes to the
        // DelegatingWebClient handling built on webViewListener.
        webClient.setClientCallback(new DelegatingWebClient(webViewListener) {
            @Override
            public boolean onOverridUrlLoading(WebView view, String url) {
                // Blank URLs are consumed and never loaded.
                if (StringUtils3.isBlank(url))
                    return true;
                if (url.startsWith("nativeapi:")) {
                    // Every occurrence of nativeapi: is removed, so nativeapi:onload gives the
                    // payload onload.
                    String payload = url.replace("nativeapi:", "");
                    if ("onload".equals(payload)) {
                        // Load state 1 marks the card page as loaded in the shared view model.
                        viewModel.setLoadState(1);
                        return true;
                    }
                    try {
                        // Any other payload is read as URL-encoded UTF-8 video JSON; for example,
                        // %7B%22type%22%3A%22video%22%7D decodes to {"type":"video"}. Decoding
                        // errors are printed, and the URL is still consumed.
                        String videoJson = URLDecoder.decode(payload, "utf-8");
                        handleVideoJson(videoJson);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return super.onOverridUrlLoading(view, url);
            }
        });
    }

    public final String getBaseUrl() {
        // requestCardContent and loadCardContent both use this as their base URL, so the request
        // and the loaded page stay on the same host.
        return FeatureFlags.USE_MOOC1_API ? DomainConfig.MOOC1_API_URL : DomainConfig.MOOC_BASE_URL;
    }

    /**
     * 加载卡片页
     */
    @Override
    public void loadHtml(String html) {
        // Only mirror mode 1 renders here, and only when a card was found; other modes rely on the
        // URL set in onCreate.
        if (viewModel.getChapterState().getMirror() == 1) {
            if (knowledgeCard != null) {
                final String content = knowledgeCard.description;
                loadCardContent(content);
            }
        }
    }

    /**
     * 加载card内容的整体框架
     */
    public void loadCardContent(String content) {
        final String rawContent = content;
        // The {domain}, {content} and {date} placeholders are filled now, and {javascript} is
        // filled later from the response. Null content becomes an empty string.
        final String html = readRawResource(R.raw.template).replace("{domain}", DomainConfig.COOKIE_DOMAIN)
                .replace("{content}", content == null ? "" : content)
                .replace("{date}", DateUtils.getDateTimeByDay(System.currentTimeMillis()));
        // readRawResource returns an empty string on failure, so a missing template ends the load
        // before any request is made.
        if (StringUtils3.isEmpty(html)) {
            return;
        }
        // Once verification completes, the callback reruns the whole load with the same raw
        // content.
        requestCardContent(new VerificationCallback() {
            @Override
            public void onVerificationDone() {
                loadCardContent(rawContent);
            }
        }).observe(this, new Observer<Resource2<String>>() {
            @Override
            public void onChanged(@Nullable Resource2<String> response) {
                // Only a successful response loads the page; failures and null responses leave the
                // WebView as it is. Null data inserts an empty script.
                if (response != null && response.isSuccess()) {
                    String javascript = response.data == null ? "" : response.data;
                    final String prgBar = html.replace("{javascript}", javascript);
                    try {
                        WebView webView = getWebClient().getWebView();
                        // Relative links in the template resolve against the chosen API host.
                        String baseUrl = getBaseUrl();
                        if (!(webView instanceof View)) {
                            webView.loadDataWithBaseURL(baseUrl, prgBar, "text/html", "UTF-8", null);
                        } else {
                            NBSWebLoadInstrument.loadDataWithBaseURL((View) webView, baseUrl, prgBar, "text/html", "UTF-8", (String) null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 卡片内容请求接口
     */
    public final LiveData<Resource2<String>> requestCardContent(VerificationCallback callback) {
        // The ids come from the shared chapter state. The local knowledgeId shadows the field, so
        // the state's id is used, not the argument.
        ChapterState chapterState = viewModel.getChapterState();
        String clazzId = chapterState.getClazzId();
        String courseId = chapterState.getCourseId();
        String knowledgeId = chapterState.getKnowledgeId();
        // With no card, an empty card id is sent.
        String cardId = knowledgeCard != null ? knowledgeCard.id + "" : "";
        String ut = chapterState.getTeacherFlag();
        // The ApiUrls.margUrl format receives, in this order: class id, course id, knowledge id,
        // card id, the current account's puid and the teacher flag.
        String url = String.format(ApiUrls.margUrl(), clazzId, courseId, knowledgeId, cardId, AccountManager.getInstance().getAccount().getPuid(), ut);
        // With the flag set, the base host inside the built URL is swapped so it matches
        // getBaseUrl.
        if (FeatureFlags.USE_MOOC1_API) {
            url = url.replace(DomainConfig.MOOC_BASE_URL, DomainConfig.MOOC1_API_URL);
        }

        return viewModel.getRepository().fetchRawString(getBaseUrl(), url, this, callback);
    }

    /**
     * 读取raw资源文件内容
     */
    public final String readRawResource(@RawRes int resource) {
        // Lines are joined without their line breaks, because readLine strips them. Any read error
        // is logged and yields an empty string. Closing the reader in finally also closes the raw
        // resource stream.
        InputStreamReader inputStreamReader = null;
        BufferedReader reader;
        try {
            inputStreamReader = new InputStreamReader(getResources().openRawResource(resource));
            reader = new BufferedReader(inputStreamReader);
            String line;
            StringBuilder result = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
            return result.toString();
        } catch (Exception e) {
            LogFacade.createWriter().logError(null, e);
        } finally {
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    public final String buildCardUrl() {
        ChapterState chapterState = viewModel.getChapterState();
        String knowledgeId = chapterState.getKnowledgeId() + "";
        // A missing card counts as index 0.
        int cardIndex = knowledgeCard == null ? 0 : knowledgeCard.position;
        int firstOrLastFlag = 0;// -1: 第一个章节的第一张卡片，1: 最后一个章节的最后一张卡片
        // Only one branch runs. If the knowledge is the first sub-chapter, index 0 gives -1.
        // Otherwise, if it is the last sub-chapter with, say, 5 cards, index 4 gives 1. A
        // knowledge that is both first and last can only get -1.
        if (java.util.Objects.equals(knowledgeId, chapterState.getFirstSubChapterId())) {
            if (cardIndex == 0) {
                firstOrLastFlag = -1;
            }
        } else if (java.util.Objects.equals(knowledgeId, chapterState.getLastSubChapterId())) {
            if (chapterState.getKnowledge().cardList != null && cardIndex == chapterState.getKnowledge().cardList.size() - 1) {
                firstOrLastFlag = 1;
            }
        }
        return ApiUrls.knowledgeCardsPageUrl(chapterState.getClazzId(),
                chapterState.getCourseId(), knowledgeId,
                cardIndex, 1, chapterState.getTeacherFlag(),
                chapterState.getPersonId(), firstOrLastFlag);
    }

    /**
     * Stores the option state and pushes the scroll flag to a ChapterDetailActivity host; other
     * callers read it through isScrollEnabled.
     */
    public void setOptionState(int optionState, boolean scrollable, String message) {
        this.optionType = optionState;
        this.scrollEnabled = scrollable;
        this.message = message;
        if (getActivity() instanceof ChapterDetailActivity) {
            ((ChapterDetailActivity) getActivity()).setScrollEnabled(scrollable);
        }
    }

    public int getOptionType() {
        return optionType;
    }

    public String getMessage() {
        return message;
    }

    /**
     * 监听直播完成事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void completeLive(LiveParamsHolder liveParamsHolder) {
        // Events that arrive while the fragment is detached are dropped.
        if (!isAdded()) {
            return;
        }
        try {
            JSONObject jo = new JSONObject();
            // Without live params, an empty {} is still sent. funconfig must be a JSON object
            // string; otherwise the parse fails, the error is printed and no event is sent.
            if (liveParamsHolder.getLiveParams() != null) {
                jo.put("funconfig", new JSONObject(liveParamsHolder.getLiveParams().getFunconfig()));
                jo.put("liveComplete", true);
            }
            sendJsEvent("CLIENT_OPEN_LIVE", jo.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isScrollEnabled() {
        return scrollEnabled;
    }
}
