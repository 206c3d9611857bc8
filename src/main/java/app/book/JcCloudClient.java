/*
 * Extends CloudClient with a second protocol chosen per call by the isJc flag. When the flag is
 * false, each Jc method delegates to the CloudClient method of the same name without the suffix.
 * When it is true, the service answers with a JSON body that parseResult maps onto a CloudResult,
 * and the JSON status becomes resultCode. Several methods then set result and sendBroadcast only
 * when resultCode is 1. File downloads take two requests: a JSON lookup whose url field names the
 * file, then fetchToFile, which streams that url to disk.
 */
package app.book;

import app.http.NetworkClient;

import com.elnoren.document.CloudResult;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.json.JSONException;
import org.json.JSONObject;

public class JcCloudClient extends CloudClient {

    public final static String TAG8 = "e";

    /**
     * Returns the response body as a string, or "" when any exception is caught; parseResult
     * treats that like a missing answer.
     */
    public static String fetchJson(String url) {
        try {
            return NetworkClient.newHttpRequest(url)
                    .execute()
                    .string();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Reads the whole file as UTF-8 and posts it as the form field content. If reading or posting
     * fails, json stays null and parseResult returns an unfilled CloudResult.
     */
    public CloudResult uploadFileJc(String url, String filePathName, boolean isJc) {
        if (!isJc) {
            return super.uploadFile(url, filePathName);
        }

        String json = null;
        try (Source source = Okio.source(new File(filePathName))) {
            String content = Okio.buffer(source).readString(StandardCharsets.UTF_8);
            FormBody.Builder builder = new FormBody.Builder();
            if (content != null) {
                builder.add("content", content);
            }
            RequestBody body = builder.build();
            // The write timeout is Integer.MAX_VALUE milliseconds, so a large file body is not cut
            // off while it is sent.
            json = NetworkClient.newHttpRequest(url)
                    .post(body)
                    .executeCallback()
                    .writeTimeout(Integer.MAX_VALUE, TimeUnit.MILLISECONDS)
                    .build().newCall()
                    .string();
        } catch (Exception e) {
            e.printStackTrace();
        }

        CloudResult cloudResult = parseResult(json);

        if (cloudResult.resultCode == 1) {
            cloudResult.result = 0;
            cloudResult.sendBroadcast = 1;
        }

        return cloudResult;
    }

    /**
     * Returns -1 for a null or empty url and 1 once the body has been written to the file. It
     * returns 0 for an unsuccessful response, a missing body or a caught exception. Okio.sink
     * opens the file to overwrite, not append.
     */
    public int fetchToFile(String url, String localFilePathName) {
        if (url != null && !url.equals("")) {
            int result = 0;
            try {
                Response r = NetworkClient.newHttpRequest(url)
                        .executeCallback()
                        .readTimeout(Integer.MAX_VALUE, TimeUnit.MILLISECONDS)
                        .build().newCall()
                        .execute();

                try {
                    if (r.isSuccessful() && r.body() != null) {
                        try (BufferedSink sink = Okio.buffer(Okio.sink(new File(localFilePathName)))) {
                            sink.writeAll(r.body().source());
                            // Set only after writeAll returns, so a failure midway keeps 0.
                            result = 1;
                        }
                    }
                } catch (Throwable throwable) {
                    if (r != null) {
                        try {
                            r.close();
                        } catch (Throwable throwable1) {
                            throwable.addSuppressed(throwable1);
                        }
                    }
                    throw throwable;
                }
                r.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        } else {
            return -1;
        }
    }

    public CloudResult downloadFileJc(String url, String localFilePathName, boolean isJc) {
        if (!isJc) {
            return super.downloadFile(url, localFilePathName);
        }

        String json = fetchJson(url);

        CloudResult cloudResult = parseResult(json);

        // If the JSON lacked a usable url, fetchToFile returns -1 or 0 and the fields stay as
        // parseResult left them. When it returns 1, resultCode is forced to 1 whatever status
        // said.
        if (fetchToFile(cloudResult.url, localFilePathName) == 1) {
            cloudResult.result = 0;
            cloudResult.resultCode = 1;
            cloudResult.sendBroadcast = 1;
        }

        return cloudResult;
    }

    public int queryResultCodeJc(String url, boolean isJc) {
        if (!isJc) {
            return super.queryResultCode(url);
        }

        String json = fetchJson(url);
        // A blank answer gives 0 without parsing; otherwise the JSON status is returned.
        if (json != null && !json.trim().equals("")) {
            CloudResult cloudResult = parseResult(json);
            return cloudResult.resultCode;
        }

        return 0;
    }


    public CloudResult parseResult(String json) {
        CloudResult cloudResult = new CloudResult();

        // A null or blank answer copies the default result into resultCode and parses nothing.
        if (json == null || json.trim().equals("")) {
            cloudResult.resultCode = cloudResult.result;
            return cloudResult;
        }

        // Every key is optional and fields are filled in order, so a JSONException partway keeps
        // the fields already set. For example, {"status":1,"url":"x"} sets resultCode 1 and url x
        // and leaves the rest unchanged.
        try {
            JSONObject jsonObject = new JSONObject(json.trim());

            if (jsonObject.has("status")) {
                cloudResult.resultCode = jsonObject.getInt("status");
            }

            if (jsonObject.has("url")) {
                cloudResult.url = jsonObject.getString("url");
            }

            if (jsonObject.has("version")) {
                // version is read as text and trimmed. A blank value leaves newRevision alone,
                // while non-numeric text makes Integer.valueOf throw NumberFormatException, which
                // the JSONException catch does not take.
                String v = jsonObject.getString("version").trim();
                if (!v.equals("")) {
                    cloudResult.newRevision = Integer.valueOf(v) ;
                }
            }

            if (jsonObject.has("content")) {
                cloudResult.content = jsonObject.getString("content");
            }

            if (jsonObject.has("share_status")) {
                cloudResult.share_status = jsonObject.getInt("share_status");
            }

            if (jsonObject.has("message")) {
                cloudResult.msg = jsonObject.getString("message");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cloudResult;
    }

    /**
     * Same pattern as queryResultJc and downloadContentJc: parse the JSON answer, then set result
     * 0 and sendBroadcast 1 only when status is 1.
     */
    public CloudResult queryContentJc(String url, boolean isJc) {
        if (!isJc) {
            return super.queryContent(url);
        }
        String json = fetchJson(url);
        CloudResult cloudResult = parseResult(json);
        if (cloudResult.resultCode == 1) {
            cloudResult.result = 0;
            cloudResult.sendBroadcast = 1;
        }

        return cloudResult;
    }

    public CloudResult queryShareStatusJc(String url, boolean isJc) {
        if (!isJc) {
            return super.queryShareStatus(url);
        }
        // Here the JSON status becomes share_status, not resultCode. Any answer that parses as
        // JSON sets resultCode 1, result 0 and sendBroadcast 1; for example, {"status":2} gives
        // share_status 2. A blank answer or a JSON error returns the CloudResult as constructed.
        String json = fetchJson(url);
        CloudResult cloudResult = new CloudResult();
        if (json != null && !json.trim().equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("status")) {
                    cloudResult.share_status = jsonObject.getInt("status");
                }

                if (jsonObject.has("message")) {
                    cloudResult.msg = jsonObject.getString("message");
                }

                cloudResult.resultCode = 1;
                cloudResult.result = 0;
                cloudResult.sendBroadcast = 1;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return cloudResult;
    }

    public CloudResult queryResultJc(String url, boolean isJc) {
        if (!isJc) {
            return super.queryResult(url);
        }
        String json = fetchJson(url);
        CloudResult cloudResult = parseResult(json);
        if (cloudResult.resultCode == 1) {
            cloudResult.result = 0;
            cloudResult.sendBroadcast = 1;
        }

        return cloudResult;
    }

    public CloudResult downloadContentJc(String url, boolean isJc) {
        if (!isJc) {
            return super.downloadContent(url);
        }
        String json = fetchJson(url);
        CloudResult cloudResult = parseResult(json);
        if (cloudResult.resultCode == 1) {
            cloudResult.result = 0;
            cloudResult.sendBroadcast = 1;
        }

        return cloudResult;
    }

    /**
     * Same two-step download as downloadFileJc.
     */
    public CloudResult downloadToFileJc(String url, String localFilePathName, boolean isJc) {
        if (!isJc) {
            return super.downloadToFile(url, localFilePathName);
        }

        String json = fetchJson(url);
        CloudResult cloudResult = parseResult(json);
        if (fetchToFile(cloudResult.url, localFilePathName) == 1) {
            cloudResult.result = 0;
            cloudResult.resultCode = 1;
            cloudResult.sendBroadcast = 1;
        }

        return cloudResult;
    }

    /**
     * Posts content as a form field instead of a multipart file part. A null content sends an
     * empty form, and filePostfix is used only by the non-Jc path.
     */
    public CloudResult uploadContentJc(String url, String content, String filePostfix, boolean isJc) {
        if (!isJc) {
            return super.uploadContent(url, content, filePostfix);
        }
        String json = null;
        try {
            FormBody.Builder builder = new FormBody.Builder();
            if (content != null) {
                builder.add("content", content);
            }
            RequestBody body = builder.build();

            json = NetworkClient.newHttpRequest(url)
                    .post(body)
                    .execute()
                    .string();
        } catch (Exception e) {
            e.printStackTrace();
        }
        CloudResult cloudResult = parseResult(json);

        if (cloudResult.resultCode == 1) {
            cloudResult.result = 0;
            cloudResult.sendBroadcast = 1;
        }

        return cloudResult;
    }

    public String fileMd5(String filePathName) {
        return Md5Util.fileMd5(new File(filePathName));
    }

    public String md5Of(String content) {
        return Md5Util.md5Hex(content);
    }
}
