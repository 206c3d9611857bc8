/*
 * Looks up a video file's play address on the cloud disk and hands the outcome to a TaskCallback
 * once the lookup ends. fetch builds a Retrofit client whose base url and token interceptor both
 * come from the video's fid, isMirror and mirrorConfig. It asks getMediaInfo for the video's
 * objectId2 under the current account's puid and observes the answer with the given lifecycle
 * owner. Loading states are skipped, an error goes to onError, and a finished answer passes
 * through toResult to onComplete.
 */
package com.elnoren.mobile.dalnetia;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;

import java.io.IOException;

import app.dalnetia.DalneTiaApi;
import app.dalnetia.MirrorTokenInterceptor;
import app.json.JsonUtils;
import app.mirror.MirrorUtil;
import app.net2.RetrofitProvider;
import app.util4.CommonUtils2;
import network.ResponseConverter;
import okhttp3.ResponseBody;
import task.TaskCallback;

/**
 * Asks the cloud disk for the play address of a video kept there (its objectId2), on the video's own
 * (mirror) host. The answer is a Result: status 1 with the address as data (hd, else sd), or status 0
 * with the server's message both as message and as data (the file's state, such as converting or waiting).
 */
public class DalneTiaFetcher {
    private final Context context;
    private final AttVideo video;

    public DalneTiaFetcher(Context context, AttVideo video) {
        this.context = context;
        this.video = video;
    }

    public void fetch(LifecycleOwner owner, final TaskCallback<Result> callback) {
        String fid = video.getFid();
        int isMirror = video.getIsMirror();
        String mirrorConfig = video.getMirrorConfig();
        RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor(fid, isMirror, mirrorConfig))
                .setJsonConverter(new ResponseConverter<CloudMediaResponse>() {
                    @Override
                    public CloudMediaResponse convert(ResponseBody value) throws IOException {
                        return JsonUtils.fromJson(value.string(), CloudMediaResponse.class);
                    }
                })
                .build(MirrorUtil.resolveYunPanBaseUrl(fid, isMirror, mirrorConfig))
                .create(DalneTiaApi.class)
                .getMediaInfo(AccountManager.getInstance().getAccount().getPuid(), "", video.getObjectId2())
                .observe(owner, resource -> {
                    // Nulls and loading updates are passed over, so the callback fires only for an
                    // error or a finished answer.
                    if (resource == null || resource.isLoading()) {
                        return;
                    }
                    if (resource.isError()) {
                        callback.onError(resource.throwable);
                        return;
                    }
                    // resource.data may be null here; toResult turns that into status 0.
                    callback.onComplete(toResult(resource.data));
                });
    }

    /**
     * Gives status 1 only when a non-empty address was found; every other case, including a null
     * response, gives status 0.
     */
    private static Result toResult(CloudMediaResponse response) {
        Result<String> result = new Result<>();
        CloudVideoObject data = response != null ? response.getData() : null;
        String url = null;
        if (response != null && response.getResult() && data != null) {
            // hd wins when it is present. With an empty hd and a set sd, sd is used; if both are
            // empty, url stays empty and the result falls to status 0.
            url = CommonUtils2.isEmpty(data.getHd()) ? data.getSd() : data.getHd();
        }
        if (!CommonUtils2.isEmpty(url)) {
            result.setStatus(1);
            result.setData(url);
        } else {
            String msg = response != null ? response.getMsg() : null;
            result.setStatus(0);
            // The message falls back to a fixed text when the server gave none, but data keeps the
            // raw server message, which may be null.
            result.setMessage(CommonUtils2.isEmpty(msg) ? "暂时无法播放，请稍后再试…" : msg);
            result.setData(msg);
        }
        return result;
    }
}
