/*
 * Sends classroom screen-casting commands to a remote server and tracks whether casting is on. One
 * shared instance holds the cast status, which starts as STATUS_UNKNOWN and is replaced by the
 * integer that fetchStatus reads from the server. Each send method first returns early unless that
 * status equals STATUS_ON. It then builds a form map or JSON payload and fires an asynchronous
 * Retrofit call against DomainConfig.getXxtClassUrl(null), with no result returned to the caller.
 * Registered ProgressListeners are told about status changes through notifyListeners, and a
 * per-account last play URL is kept in the PREF_NAME preferences, which are wiped whenever
 * listeners are notified of STATUS_OFF.
 */
package com.elnoren.study.screencast;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.lifecycle.GenericLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import app.endpoints.DomainConfig;
import app.endpoints.ScreenCastApi;
import app.endpoints.ScreenCastUrls;
import app.json.JsonUtils;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import app.util4.CommonUtils2;
import app.util4.SpUtils;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.network.Status;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.bean.ScreenCastStatusResponseResult;
import com.elnoren.study.screencast.controllerpanel.MediaCastController;
import com.elnoren.study.screencast.controllerpanel.MediaData;
import com.elnoren.webkit.WebLink;


import network.ResponseConverter;

import screencast.classroom.ScreenCastStarter;

import web.launcher.WebBridgeManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 课堂投屏管理类
 */
public class ClassCastScreenManager {
    /**
     * Shared instance, created lazily by getInstance. Callers are expected to go through
     * getInstance rather than assign this field.
     */
    public static ClassCastScreenManager instance;
    public static final String PREF_NAME = "screenManager";
    public static final String SCREEN_CAST_URL_KEY = "screen_cast_url";
    /**
     * Starts at STATUS_UNKNOWN (-1). Every send method returns early unless this equals STATUS_ON,
     * so nothing is cast until fetchStatus or setStatus has set it to 1.
     */
    public int status = -1;
    public static final int STATUS_OFF = 0;
    public static final int STATUS_ON = 1;
    public static final int STATUS_UNKNOWN = -1;
    /**
     * Listeners receive onTick(status) from notifyListeners. A copy-on-write set lets a listener
     * remove itself during onTick without breaking the loop, because iteration runs over a
     * snapshot; duplicates are also rejected by the set.
     */
    public CopyOnWriteArraySet<ProgressListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Re-entrancy guard for notifyListeners: while true, a nested call made from a listener's
     * onTick returns at once instead of notifying again.
     */
    public boolean notifying = false;

    /**
     * Creates the instance on first use. The lock is only taken while instance is still null, and
     * the second null check inside it stops two threads that both saw null from each creating an
     * instance.
     */
    public static ClassCastScreenManager getInstance() {
        if (instance == null) {
            synchronized (ClassCastScreenManager.class) {
                if (instance == null) {
                    instance = new ClassCastScreenManager();
                }
            }
        }
        return instance;
    }

    /**
     * Sends a document URL and page number through ScreenCastApi.sendDocument. A blank url or a
     * status other than STATUS_ON makes it a no-op; the response and any failure are ignored.
     */
    public void sendDocumentUrl(String url, int page) {
        if (CommonUtils2.isBlank(url)) return;
        if (status == STATUS_UNKNOWN || status != STATUS_ON) return;
        // A new Retrofit service is built on every call from the class base URL, so no client
        // state is shared between requests.
        ScreenCastApi apiService = RetrofitProvider.createRetrofit(DomainConfig.getXxtClassUrl(null)).create(ScreenCastApi.class);
        Call<String> call = apiService.sendDocument(url, page);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

    /**
     * Sends a video URL with an integer tag through ScreenCastApi.sendNote; like the other send
     * methods it is skipped for a blank url or when casting is not on, and the reply is ignored.
     */
    public void sendVideoStatus(String url, int tag) {
        if (CommonUtils2.isBlank(url)) return;
        if (status == STATUS_UNKNOWN || status != STATUS_ON) return;
        ScreenCastApi apiService = RetrofitProvider.createRetrofit(DomainConfig.getXxtClassUrl(null)).create(ScreenCastApi.class);
        Call<String> call = apiService.sendNote(url, tag);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

    /**
     * Convenience form of sendUrlPayloadFull with isoUnit 0 and the current account's fid as
     * isoFid; it reads AccountManager for the fid before any of the blank-url or status checks
     * run.
     */
    public void sendUrlPayload(String url, int type, boolean openInCurrent) {
        sendUrlPayloadFull(url,type,openInCurrent,0,AccountManager.getInstance().getAccount().getFid());
    }
    /**
     * Posts a resource to the screen: the JSON from buildUrlPayloadFull is sent as the single form
     * field "jsonData" to the resource-to-screen URL, and the server reply or error message is
     * only written to the debug log.
     */
    public void sendUrlPayloadFull(String url, int type, boolean openInCurrent, int isoUnit, String isoFid) {
        if (CommonUtils2.isBlank(url)) return;
        if (status == STATUS_UNKNOWN || status != STATUS_ON) return;
        HashMap<String, Object> fields = new HashMap<>();
        // The payload is a JSON string inside a form field, not a JSON request body.
        fields.put("jsonData", buildUrlPayloadFull(url, type, openInCurrent,isoUnit,isoFid));
        ScreenCastApi screenCastApi = RetrofitProvider.createRetrofit(DomainConfig.getXxtClassUrl(null)).create(ScreenCastApi.class);
        String resourceToScreenUrl = ScreenCastUrls.getResourceToScreenUrl();
        Call<String> sendResource = screenCastApi.postToUrl(resourceToScreenUrl, fields);
        sendResource.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                LogFacade.createWriter().debug(ClassCastScreenManager.class.getName(), response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                LogFacade.createWriter().debug(ClassCastScreenManager.class.getName(), t.getMessage());
            }
        });
    }

    /**
     * Same payload as buildUrlPayloadFull with isoUnit 0 and the current account's fid, so it
     * needs a logged-in account to be available.
     */
    public static String buildUrlPayload(String url, int type, boolean openInCurrent) {
       return buildUrlPayloadFull(url,type,openInCurrent,0,AccountManager.getInstance().getAccount().getFid());
    }
    /**
     * Builds the JSON string sent as jsonData. "type", "opt" (always 1), "isoUnit" and "isoFid"
     * are always present. "urls" is a one-element array added only for a non-blank url. For
     * example, url "u", type 2 and openInCurrent true give type 2, opt 1, isoUnit, isoFid, openInCurrent 1
     * and urls ["u"].
     */
    public static String buildUrlPayloadFull(String url, int type, boolean openInCurrent,int isoUnit,String isoFid) {
        // On a JSONException the partly filled object is still returned as text, so the caller
        // always gets a string.
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("opt", 1);
            json.put("isoUnit",isoUnit);
            json.put("isoFid",isoFid);
            // An org.json array is used so that "urls" is written out as a JSON array.
            JSONArray arr = new JSONArray();
            if (!CommonUtils2.isBlank(url)) {
                // openInCurrent is added only for type 2 with the flag set. Every other type
                // ignores openInCurrent.
                if (type == 2 && openInCurrent) {
                    json.put("openInCurrent", 1);
                }
                arr.put(url);
                // Only set inside the non-blank branch, so a blank url yields a payload without
                // "urls" or "openInCurrent".
                json.put("urls", arr);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Builds a command JSON string. For example type -1, opt 3, url "a" gives {"url":"a","opt":3},
     * while type 5, opt 0 and an empty url give {"type":5,"opt":0}.
     */
    public static String buildCommandJson(int type,  int opt,String url) {
        JSONObject json = new JSONObject();
        try {
            // -1 leaves the type out of the command
            if (type != -1) {
                json.put("type", type);
            }
            // The url key is written only when CommonUtils2.isEmpty reports the value non-empty.
            if (!CommonUtils2.isEmpty(url)){
                json.put("url", url);
            }
            json.put("opt", opt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Asks the screen to scroll a course: posts resType "8", the direction as a string and the
     * courseId to the scroll URL. controlMoveType 2 adds controlMoveType "1"; any other value
     * leaves that key out.
     */
    public void sendCourse(String courseId, int direction, int controlMoveType) {
        if (status == STATUS_UNKNOWN || status != STATUS_ON) return;
        String urls = ScreenCastUrls.getScrollUrl();
        // Exceptions thrown while building or queuing the request are printed and swallowed, so
        // the caller never sees them.
        try {
            HashMap<String, Object> map = new HashMap<>();
            map.put("resType", "8");
            map.put("direction", direction + "");
            map.put("courseId", courseId);
            if (controlMoveType == 2) {
                map.put("controlMoveType", "1");
            }
            ScreenCastApi sourceApi = RetrofitProvider.createRetrofit(DomainConfig.getXxtClassUrl(null)).create(ScreenCastApi.class);
            sourceApi.postToUrl(urls, map).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a course-catalog request with the given request type and raw controlMoveType through
     * ScreenCastApi.sendCourseCatalog; unlike the scroll methods, controlMoveType is passed
     * through unchanged.
     */
    public void sendCourseCatalog(String requestType, int controlMoveType) {
        if (status == STATUS_UNKNOWN || status != STATUS_ON) return;
        ScreenCastApi sourceApi = RetrofitProvider.createRetrofit(DomainConfig.getXxtClassUrl(null)).create(ScreenCastApi.class);
        sourceApi.sendCourseCatalog(requestType, controlMoveType).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    /**
     * Scroll request for a chapter: resType "4" plus courseId, chapterId and num. num is put as an
     * Integer, not a string, while direction is turned into a string.
     */
    public void sendChapter(String courseId, String chapterId, int num, int direction, int controlMoveType) {
        if (status == STATUS_UNKNOWN || status != STATUS_ON) return;
        String urls = ScreenCastUrls.getScrollUrl();
        try {
            HashMap<String, Object> map = new HashMap<>();
            map.put("resType", "4");
            map.put("direction", direction + "");
            map.put("courseId", courseId);
            map.put("chapterId", chapterId);
            map.put("num", num);
            // As in the other scroll methods, only the value 2 maps to controlMoveType "1" in the
            // form.
            if (controlMoveType == 2) {
                map.put("controlMoveType", "1");
            }
            ScreenCastApi sourceApi = RetrofitProvider.createRetrofit(DomainConfig.getXxtClassUrl(null)).create(ScreenCastApi.class);
            sourceApi.postToUrl(urls, map).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts a bare command to the resource-to-screen URL. The opt argument becomes the JSON "type"
     * and the JSON "opt" is always 0, so opt 5 sends {"type":5,"opt":0}.
     */
    public void sendCommandType(int opt) {
        if (status == STATUS_UNKNOWN || status != STATUS_ON) return;
        String commandUrls = ScreenCastUrls.getResourceToScreenUrl();
        HashMap<String, Object> commandMap = new HashMap<>();
        commandMap.put("jsonData", buildCommandJson(opt,  0,""));
        ScreenCastApi sourceApi = RetrofitProvider.createRetrofit(DomainConfig.getXxtClassUrl(null)).create(ScreenCastApi.class);
        sourceApi.postToUrl(commandUrls, commandMap).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

    /**
     * Only opt 2 is forwarded, and only with a non-empty url; the payload is then
     * {"type":2,"url":url,"opt":0} under "jsonData". Any other opt or an empty url returns without
     * a request.
     */
    public void sendCommandWithUrl(int opt, String url) {
       if (status == STATUS_UNKNOWN || status != STATUS_ON) return;
        if (opt!=2){
            return;
        }
        try {
            if (CommonUtils2.isEmpty(url)){
                return;
            }
            String commandUrls = ScreenCastUrls.getResourceToScreenUrl();
            HashMap<String, Object> commandMap = new HashMap<>();
            commandMap.put("jsonData", buildCommandJson(opt,  0,url));
            ScreenCastApi sourceApi = RetrofitProvider.createRetrofit(DomainConfig.getXxtClassUrl(null)).create(ScreenCastApi.class);
            sourceApi.postToUrl(commandUrls, commandMap).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Fetches a course/chapter operation URL that ScreenCastUrls derives from opt; the request
     * itself carries the command, and the reply is ignored.
     */
    public void sendTypeCommand(int opt) {
        if (status == STATUS_UNKNOWN || status != STATUS_ON) return;
        String courseChapterOptUrl = ScreenCastUrls.getCourseChapterOptUrl(opt);
        ScreenCastApi apiService = RetrofitProvider.createRetrofit(DomainConfig.getXxtClassUrl(null)).create(ScreenCastApi.class);
        Call<String> call = apiService.fetchRawUrl(courseChapterOptUrl);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

    /**
     * Like sendTypeCommand, but the target URL is assembled by ScreenCastUrls from the command
     * type, id, operation type, operation code and point.
     */
    public void sendCustomCommand(String commandType, String id, int optType, int optCode, int point) {
        if (status == STATUS_UNKNOWN || status != STATUS_ON) return;
        String customCourseChapterUrl = ScreenCastUrls.buildCourseChapterToScreenUrl(commandType, id, optType, optCode, point);
        ScreenCastApi apiService = RetrofitProvider.createRetrofit(DomainConfig.getXxtClassUrl(null)).create(ScreenCastApi.class);
        Call<String> call = apiService.fetchRawUrl(customCourseChapterUrl);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

    /**
     * Stores the play URL under a key made of the account puid followed by SCREEN_CAST_URL_KEY, so
     * each account keeps its own value; puid "123" gives key "123screen_cast_url".
     */
    public void savePlayUrl(Context context, String url) {
        SpUtils.putStringInSp(context.getApplicationContext(), PREF_NAME, AccountManager.getInstance().getAccount().getPuid() + SCREEN_CAST_URL_KEY, url);
    }

    /**
     * Reads the value saved by savePlayUrl for the current account, returning "" when nothing is
     * stored. The application context is used in both methods so that no Activity is held.
     */
    public String getSavedUrl(Context context) {
        return SpUtils.getString8(context.getApplicationContext(), PREF_NAME, AccountManager.getInstance().getAccount().getPuid() + SCREEN_CAST_URL_KEY, "");
    }
    /**
     * Opens the video-control web page for casting. The media controller is released first so that
     * native playback and the web player do not run together; the page is loaded with the video
     * URLs posted as form fields, mimeType 3 and toolbar type 2.
     */
    public void openWebCast(Context context, String url,String hdUrl,String sdUrl,String mdUrl,String name) {
        try {
            if (status == STATUS_UNKNOWN || status != STATUS_ON) return;
            MediaCastController.getInstance().release();
            String mediaLink = ScreenCastUrls.getVideoControlUrl();
            WebLink link = new WebLink();
            link.setUrl(mediaLink);
            // When name is empty, buildMediaParamsFull drops hdUrl, sdUrl and mdUrl and sends only
            // videoURL and mimeType.
            HashMap<String, String> params = buildMediaParamsFull(url,hdUrl,sdUrl,mdUrl,name, 3);
            link.setPostFields(params);
            link.setToolbarType(2);
            WebBridgeManager.getInstance().getHandler().open(context, link);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays a single item through MediaCastController starting at index 0. Any exception from the
     * controller is printed and swallowed.
     */
    public void openMedia(Context context, String url, String name) {
        try {
            if (status == STATUS_UNKNOWN || status != STATUS_ON) return;
            List<MediaData> datas = new ArrayList<>();
            datas.add(new MediaData(url, name));
            MediaCastController.getInstance().play(context, datas, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a LinkedHashMap typed as HashMap so the fields keep insertion order. An empty name
     * gives {videoURL, mimeType}; otherwise name sits between them, and type is turned into a
     * string, so 3 becomes "3".
     */
    public final HashMap<String, String> buildMediaParams(String url, String name, int type) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (CommonUtils2.isEmpty(name)) {
            params.put("videoURL", url);
            params.put("mimeType", "" + type);
        } else {
            params.put("videoURL", url);
            params.put("name", name);
            params.put("mimeType", "" + type);
        }
        return params;
    }

    /**
     * Same shape as buildMediaParams, plus hd, sd and md between videoURL and name. These three
     * quality URLs are only included when name is non-empty.
     */
    public final HashMap<String, String> buildMediaParamsFull(String url,String hd,String sd,String md, String name, int type) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (CommonUtils2.isEmpty(name)) {
            params.put("videoURL", url);
            params.put("mimeType", "" + type);
        } else {
            params.put("videoURL", url);
            params.put("hd", hd);
            params.put("sd", sd);
            params.put("md", md);
            params.put("name", name);
            params.put("mimeType", "" + type);
        }
        return params;
    }
    /**
     * Forwards a caller-built map to ScreenCastApi.sendTeachPlan; a null or empty map is ignored
     * before the status check.
     */
    public void sendMapData(HashMap<String, String> map) {
        if (map == null || map.isEmpty()) return;
        if (status == STATUS_UNKNOWN || status != STATUS_ON) return;
        ScreenCastApi tcApi = RetrofitProvider.createRetrofit(DomainConfig.getXxtClassUrl(null)).create(ScreenCastApi.class);
        tcApi.sendTeachPlan(map).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    /**
     * Scroll request for a teaching plan with teachingPlanId set to uuid + "", so a null uuid is
     * sent as the text "null". resType here is the Integer 100, not a string as in the sibling
     * methods.
     */
    public void sendTeachingPlan(String uuid, int direction, int controlMoveType) {
        if (status == STATUS_UNKNOWN || status != STATUS_ON) return;
        String urls = ScreenCastUrls.getScrollUrl();
        try {
            HashMap<String, Object> map = new HashMap<>();
            map.put("resType", 100);
            map.put("direction", direction + "");
            map.put("teachingPlanId", uuid + "");
            if (controlMoveType == 2) {
                map.put("controlMoveType", "1");
            }
            ScreenCastApi sourceApi = RetrofitProvider.createRetrofit(DomainConfig.getXxtClassUrl(null)).create(ScreenCastApi.class);
            sourceApi.postToUrl(urls, map).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scroll request with resType "3" and the given uuid, again turned into a string with + "".
     * controlType 2 adds controlMoveType "1".
     */
    public void sendDirectionByUuid(String uuid, int direction, int controlType) {
        if (status == STATUS_UNKNOWN || status != STATUS_ON) return;
        String urls = ScreenCastUrls.getScrollUrl();
        try {
            HashMap<String, Object> map = new HashMap<>();
            map.put("resType", "3");
            map.put("direction", direction + "");
            map.put("uuid", uuid + "");
            if (controlType == 2) {
                map.put("controlMoveType", "1");
            }
            ScreenCastApi sourceApi = RetrofitProvider.createRetrofit(DomainConfig.getXxtClassUrl(null)).create(ScreenCastApi.class);
            sourceApi.postToUrl(urls, map).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scroll request whose fields come from the "data" object of jsonData. Each key is copied as a
     * string after direction and controlMoveType are set, so a key of the same name inside "data"
     * overwrites them.
     */
    public void sendJsonDataMap(String jsonData, int direction, int controlMoveType) {
        if (status == STATUS_UNKNOWN || status != STATUS_ON) return;
        String urls = ScreenCastUrls.getScrollUrl();
        try {
            HashMap<String, Object> map = new HashMap<>();
            map.put("direction", direction + "");
            if (controlMoveType == 2) {
                map.put("controlMoveType", "1");
            }
            // Invalid JSON, or a missing "data" object (optJSONObject then returns null and keys()
            // throws), ends in the catch block below, and no request is sent.
            JSONObject json = new JSONObject(jsonData);
            JSONObject dataJson = json.optJSONObject("data");
            Iterator<String> iterator = dataJson.keys();
            while (iterator.hasNext()){
                String key = iterator.next();
                map.put(key,dataJson.optString(key));
            }
            ScreenCastApi sourceApi = RetrofitProvider.createRetrofit(DomainConfig.getXxtClassUrl(null)).create(ScreenCastApi.class);
            sourceApi.postToUrl(urls, map).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Scroll request carrying progress: command goes in as "direction", resType as a string, and
     * the percent only when non-empty. screenUrl is always put, even when null. This method has no
     * try block, so exceptions reach the caller.
     */
    public void sendProgress(int resType, int command,String percent,String screenUrl,int extra) {
        if (status == STATUS_UNKNOWN || status != STATUS_ON) return;
        String urls = ScreenCastUrls.getScrollUrl();
            HashMap<String, Object> map = new HashMap<>();
            map.put("direction", command+"");
            map.put("resType", resType + "");
            if (!CommonUtils2.isEmpty(percent)){
                map.put("percent", percent);
            }
            if (extra == 2) {
                map.put("controlMoveType", "1");
            }
            map.put("screenUrl", screenUrl);
            ScreenCastApi sourceApi = RetrofitProvider.createRetrofit(DomainConfig.getXxtClassUrl(null)).create(ScreenCastApi.class);
            sourceApi.postToUrl(urls, map).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                }
            });
    }
    /**
     * Same as sendProgress without resType or controlMoveType: only direction, an optional percent
     * and screenUrl are posted.
     */
    public void sendScreenProgress(int command, String percent, String screenUrl) {
        if (status == STATUS_UNKNOWN || status != STATUS_ON) return;
        String urls = ScreenCastUrls.getScrollUrl();
            HashMap<String, Object> map = new HashMap<>();
            map.put("direction", command+"");
            if (!CommonUtils2.isEmpty(percent)){
                map.put("percent", percent);
            }
            map.put("screenUrl", screenUrl);
            ScreenCastApi sourceApi = RetrofitProvider.createRetrofit(DomainConfig.getXxtClassUrl(null)).create(ScreenCastApi.class);
            sourceApi.postToUrl(urls, map).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                }
            });
    }
    /**
     * Scroll request with resType "9"; the uuid argument is sent under the key idCode.
     */
    public void sendDirectionByIdCode(String uuid, int direction, int controlType) {
        if (status == STATUS_UNKNOWN || status != STATUS_ON) return;
        String urls = ScreenCastUrls.getScrollUrl();
        try {
            HashMap<String, Object> map = new HashMap<>();
            map.put("resType", "9");
            map.put("direction", direction + "");
            map.put("idCode", uuid);
            if (controlType == 2) {
                map.put("controlMoveType", "1");
            }
            ScreenCastApi sourceApi = RetrofitProvider.createRetrofit(DomainConfig.getXxtClassUrl(null)).create(ScreenCastApi.class);
            sourceApi.postToUrl(urls, map).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates with isoUnit 0 and an empty isoFid; unlike sendTopicUnit, it does not fill isoFid
     * from the account.
     */
    public void sendTopic(String uuid, long topicId, int direction, int controlType) {
        sendTopicFull(uuid, topicId, direction, controlType,0,"");
    }
    /**
     * Scroll request for a topic with resType "6". topicId stays a Long and isoUnit an Integer in
     * the form map, while direction is turned into a string.
     */
    public void sendTopicFull(String uuid, long topicId, int direction, int controlType,int isoUnit,String isoFid) {
        if (status == STATUS_UNKNOWN || status != STATUS_ON) return;
            String urls = ScreenCastUrls.getScrollUrl();
            try {
                HashMap<String, Object> map = new HashMap<>();
                map.put("resType", "6");
                map.put("direction", direction + "");
                map.put("uuid", uuid);
                map.put("topicId", topicId);
                map.put("isoUnit", isoUnit);
                map.put("isoFid", isoFid);
                if (controlType == 2) {
                    map.put("controlMoveType", "1");
                }
                ScreenCastApi sourceApi = RetrofitProvider.createRetrofit(DomainConfig.getXxtClassUrl(null)).create(ScreenCastApi.class);
                sourceApi.postToUrl(urls, map).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {

                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Delegates with isoUnit 0 and the current account's fid as isoFid.
     */
    public void sendTopicUnit(String uuid, long topicId, int opTYpe) {
        sendTopicUnitFull(uuid, topicId, opTYpe,0,AccountManager.getInstance().getAccount().getFid());
    }
    /**
     * Sends a topic operation through ScreenCastApi.sendTopic with topicId turned into a string; a
     * blank uuid is ignored before the status check.
     */
    public void sendTopicUnitFull(String uuid, long topicId, int opTYpe,int isoUnit,String isoFid) {
        if (CommonUtils2.isBlank(uuid)) return;
        if (status == STATUS_UNKNOWN || status != STATUS_ON) return;
        ScreenCastApi apiService = RetrofitProvider.createRetrofit(DomainConfig.getXxtClassUrl(null)).create(ScreenCastApi.class);
        Call<String> call = apiService.sendTopic(uuid, topicId + "", opTYpe,isoUnit,isoFid);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

    /**
     * The json text is placed as the single entry of "urls" in a buildUrlPayload payload with
     * openInCurrent false. For example json "x" and type 4 give
     * {"type":4,"opt":1,"isoUnit":0,"isoFid":fid,"urls":["x"]}.
     */
    public void sendJsonData(String json, int type) {
        if (CommonUtils2.isBlank(json)) return;
        if (status == STATUS_UNKNOWN || status != STATUS_ON) return;
        HashMap<String, Object> map = new HashMap<>();
        map.put("jsonData", buildUrlPayload(json, type, false));
        ScreenCastApi screenCastApi = RetrofitProvider.createRetrofit(DomainConfig.getXxtClassUrl(null)).create(ScreenCastApi.class);
        String resourceToScreenUrl = ScreenCastUrls.getResourceToScreenUrl();
        Call<String> sendResource = screenCastApi.postToUrl(resourceToScreenUrl, map);
        sendResource.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                LogFacade.createWriter().debug(ClassCastScreenManager.class.getName(), response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                LogFacade.createWriter().debug(ClassCastScreenManager.class.getName(), t.getMessage());
            }
        });
    }

    /**
     * Sends a class choice through ScreenCastApi.chooseClass, passing type first and account
     * second.
     */
    public void sendFieldData(String account, String type) {
        if (status == STATUS_UNKNOWN || status != STATUS_ON) return;
        try {
            ScreenCastApi scanService = RetrofitProvider.createRetrofit(DomainConfig.getXxtClassUrl(null)).create(ScreenCastApi.class);
            Call<String> call = scanService.chooseClass(type, account);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scroll request with resType "10" for a panel message. id is sent as "direction", opt as
     * "messageType" and data as "panelid", with both times as strings; type 2 adds controlMoveType
     * "1".
     */
    public void sendMessage(int opt, String data, long time, long optime, int id,int type) {
        if (status == STATUS_UNKNOWN || status != STATUS_ON) return;
        String urls = ScreenCastUrls.getScrollUrl();
            HashMap<String, Object> map = new HashMap<>();
            map.put("resType", "10");
            map.put("direction", id + "");
            map.put("messageType", opt + "");
            map.put("panelid", data);
            map.put("timeLong", time + "");
            map.put("atime", optime + "");
            if (type == 2) {
                map.put("controlMoveType", "1");
            }
            ScreenCastApi sourceApi = RetrofitProvider.createRetrofit(DomainConfig.getXxtClassUrl(null)).create(ScreenCastApi.class);
            sourceApi.postToUrl(urls, map).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                }
            });
    }

    /**
     * Sets the status without notifying listeners. Callers that want listeners to see the change
     * must call notifyListeners afterwards.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public void clearListeners() {
        if (listeners != null && !listeners.isEmpty()) {
            listeners.clear();
        }
    }
    /**
     * Sends a toScreen command only when the given JSON has a nonzero "toScreen". The form field
     * "data" then holds {"cmd":"toScreen","content":{"opt":1,"url":toScreenUrl}}, where
     * toScreenUrl defaults to "" when missing.
     */
    public void sendToScreenJson(String json) {
        if (status == STATUS_UNKNOWN || status != STATUS_ON) return;
        try {
            if (CommonUtils2.isBlank(json)) return;
            HashMap<String, Object> map = new HashMap<>();
            JSONObject jsonObject = new JSONObject(json);
            int toScreen = jsonObject.optInt("toScreen", 0);
            String toScreenUrl = jsonObject.optString("toScreenUrl");
            if (toScreen == 0) return;
            JSONObject parentData = new JSONObject();
            JSONObject data = new JSONObject();
            parentData.put("cmd", "toScreen");
            data.put("opt", 1);
            data.put("url", toScreenUrl);
            parentData.put("content", data);
            map.put("data", parentData.toString());
            ScreenCastApi screenCastApi = RetrofitProvider.createRetrofit(DomainConfig.getXxtClassUrl(null)).create(ScreenCastApi.class);
            Call<String> json2Screen = screenCastApi.sendCmd(map);
            json2Screen.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a command whose "data" field is a JSON object holding only the cmd string, exactly as
     * written here; the reply is ignored.
     */
    public void closePptLiveScreen() {
        try {
            if (status == STATUS_UNKNOWN || status != STATUS_ON) return;
            HashMap<String, Object> map = new HashMap<>();
            JSONObject closePPTLiveScreen = new JSONObject();
            closePPTLiveScreen.put("cmd", "colsePPTLiveScreen");
            map.put("data", closePPTLiveScreen.toString());
            ScreenCastApi screenCastApi = RetrofitProvider.createRetrofit(DomainConfig.getXxtClassUrl(null)).create(ScreenCastApi.class);
            Call<String> closePptScreen = screenCastApi.sendCmd(map);
            closePptScreen.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The request is built from the arguments directly by ScreenCastApi.sendImMessage; only
     * failures are logged, and successful replies are ignored.
     */
    public void sendPanelMessage(Context context, String contextType, int whoType, String puid, long sendTime, long receiveTime, int messageType) {
        if (status == STATUS_UNKNOWN || status != STATUS_ON) return;
        HashMap<String, Object> map = new HashMap<>();
        map.put("panelid", contextType);
        map.put("messageType", whoType + "");
        map.put("puid", puid);
        map.put("timeLong", sendTime + "");
        map.put("atime", receiveTime + "");
        map.put("opt", messageType);
        ScreenCastApi screenCastApi = RetrofitProvider.createRetrofit(DomainConfig.getXxtClassUrl(null)).create(ScreenCastApi.class);
        Call<String> sendPanelMessage = screenCastApi.sendImMessage(contextType, whoType, puid, sendTime, receiveTime, messageType);
        sendPanelMessage.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                LogFacade.createWriter().debug(ClassCastScreenManager.class.getName(), t.getMessage());
            }
        });
    }

    /**
     * Sends a caller-built map through ScreenCastApi.sendCmd without adding or checking any
     * fields, so the caller must supply the "data" entry itself.
     */
    public void sendMapRequest(HashMap<String, Object> map) {
        try {
            if (status == STATUS_UNKNOWN || status != STATUS_ON) return;
            ScreenCastApi screenCastApi = RetrofitProvider.createRetrofit(DomainConfig.getXxtClassUrl(null)).create(ScreenCastApi.class);
            Call<String> json2Screen = screenCastApi.sendCmd(map);
            json2Screen.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {


                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public int getStatus() {
        return status;
    }


    /**
     * Optionally shows msg as a toast, then queries the server status. When isCacheOfOpt is false
     * it also requests a switch: opt 1 asks for STATUS_OFF, any other opt for STATUS_ON. The reply
     * is parsed with JsonUtils into ScreenCastStatusResponseResult.
     */
    public void fetchStatus(Context context,String msg, boolean isCacheOfOpt, int opt, ScreenCastCallback callback) {
        if (!CommonUtils2.isEmpty(msg)){
            CxToast.makeText(context,msg).show();
        }
        HashMap<String, Object> params = new HashMap<>();
        // a status is only sent along when the request should switch casting
        if (!isCacheOfOpt) {
            if (opt == 1) {
                params.put("status", STATUS_OFF);
            }else {
                params.put("status", STATUS_ON);
            }
        }

        RetrofitProvider.createRetrofitBuilder()
                .setJsonConverter(new ResponseConverter<ScreenCastStatusResponseResult>() {
                    @Override
                    public ScreenCastStatusResponseResult convert(ResponseBody responseBody) throws IOException {
                        return JsonUtils.fromJson(responseBody.string(), ScreenCastStatusResponseResult.class);
                    }
                })
                .build(DomainConfig.getXxtClassUrl(null))
                .create(ScreenCastApi.class)
                .getScreenCastStatus(params)
                .enqueue(new Callback<ScreenCastStatusResponseResult>() {
                    @Override
                    public void onResponse(Call<ScreenCastStatusResponseResult> call, Response<ScreenCastStatusResponseResult> response) {
                        // A successful HTTP reply is wrapped as a SUCCESS resource with code 200,
                        // so the branches below are chosen by Resource2's own checks on that
                        // wrapper.
                        if (response.isSuccessful()) {
                            Resource2 resource = new Resource2<>(Status.SUCCESS, 200, response.body(), new Throwable());
                            if (resource.isLoading()) {
                                if (callback != null) {
                                    callback.onFinished();
                                }
                            } else if (resource.isSuccess()) {
                                if (resource.data != null) {
                                    ScreenCastStatusResponseResult result = (ScreenCastStatusResponseResult) resource.data;
                                    // The server value replaces the local status, and listeners
                                    // are notified before the callback runs. If the new value is
                                    // STATUS_ON, the cast service is also started.
                                    ClassCastScreenManager.this.status = result.getData();
                                    ClassCastScreenManager.this.notifyListeners(context);
                                    if (ClassCastScreenManager.this.status == STATUS_ON) {
                                        ScreenCastStarter.getInstance().startScreenCastService(context);
                                    }
                                    if (callback != null) {
                                        callback.onProgress(ClassCastScreenManager.this.status);
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onProgress(ClassCastScreenManager.this.status);
                                    }
                                }
                            } else if (resource.isError()) {
                                if (callback != null) {
                                    callback.onError(resource.throwable.getMessage());
                                }
                            }
                        } else {
                            // For an unsuccessful HTTP code or a network failure, the status stays
                            // unchanged and the callback gets the current value through onProgress
                            // instead of onError.
                            if (callback != null) {
                                callback.onProgress(ClassCastScreenManager.this.status);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ScreenCastStatusResponseResult> call, Throwable t) {
                        if (callback != null) {
                            callback.onProgress(ClassCastScreenManager.this.status);
                        }
                    }
                });
    }

    /**
     * Registers a listener tied to a lifecycle. A null or already destroyed owner, or a listener
     * that is already registered, is ignored, and the listener is removed automatically on
     * ON_DESTROY so it does not outlive its owner.
     */
    @SuppressLint("RestrictedApi")
    public void addLifecycleListener(LifecycleOwner owner, ProgressListener listener) {
        if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED
                || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    removeListener(listener);
                }
            }
        });
    }

    /**
     * Registers a listener with no lifecycle tie; the caller must remove it with removeListener.
     */
    public void addListener(ProgressListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ProgressListener listener) {
        if (listener == null || listeners == null || listeners.isEmpty()) {
            return;
        }
        listeners.remove(listener);
    }

    /**
     * Calls onTick(status) on each listener once. When the status is STATUS_OFF, it then clears
     * the whole PREF_NAME store, which drops the saved play URLs of every account.
     */
    public void notifyListeners(Context context) {
        if (notifying) return;
        notifying = true; // 标记通知开始
        if (listeners != null && !listeners.isEmpty()) {
            for (ProgressListener item : listeners) {
                item.onTick(status);
            }
        }
        if (status == STATUS_OFF) {
            SpUtils.clear(context.getApplicationContext(), ClassCastScreenManager.PREF_NAME);
        }
        notifying = false;
    }

    /**
     * Clears the PREF_NAME store only when the status is STATUS_OFF; otherwise it does nothing.
     */
    public void clearSavedUrl(Context context, String protocol) {
        if (status == STATUS_OFF) {
            SpUtils.clear(context.getApplicationContext(), PREF_NAME);
        }
    }
}
