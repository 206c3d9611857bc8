package app.http2;

import app.http3.HttpResult;

import com.zalveto.conferenceengine.common.http.RKHttpProgress;

/**
 * What HttpRequestSender reports for one request: upload progress of a file request, then its
 * result (result code, body and the requester id it was sent under).
 */
public interface HttpCallback2 {
    void onResult(HttpResult result);

    void onProgress(RKHttpProgress progress);
}
