/*
 * Wraps calls to a cloud service made through NetworkClient and turns each HTTP response into a
 * CloudResult or an int. The service reports its outcome in a Result-Code response header, which
 * is read with a default when absent. Each request method closes the Response on both the normal
 * and the failing path, then catches any Exception, prints it and returns whatever the result
 * holds so far. Upload methods send a multipart part named uploadedfile and read New-Revision;
 * download methods stream the body into a file or string. bookmarksToJson and the auth-code
 * helpers work locally, and the queryBy methods attach an auth code to a query URL.
 */
package app.book;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.file.FileExtensionUtils;
import app.file.MediaTypes;
import app.http.NetworkClient;
import app.http.UriRequestBody;

import com.elnoren.document.CloudResult;
import com.elnoren.util.Security;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

@NBSInstrumented
public class CloudClient {

    public static final String TAG = "d";

    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";
    public static final int TIMEOUT_MS = 50000;
    public static final String CONTENT_TYPE = "multipart/form-data";
    public static final String CHARSET = "UTF-8";
    /**
     * Same string the upload methods pass as the multipart boundary.
     */
    public static final String BOUNDARY = "*****";
    public static final String LINE_END = "\r\n";
    public static final String PREFIX = "--";

    /**
     * Reads the stream one byte at a time until read returns -1 and returns all the bytes. The
     * stream is not closed here, so the caller keeps ownership of it.
     */
    public byte[] readBytes(InputStream inStream) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        for (int b; (b = inStream.read()) != -1; ) {
            bos.write(b);
        }
        byte[] data = bos.toByteArray();
        bos.close();
        return data;
    }

    /**
     * Only a successful HTTP status with Result-Code 1 sets sendBroadcast, result and resultCode
     * and writes the file; any other outcome returns the CloudResult as constructed. The read
     * timeout is Integer.MAX_VALUE milliseconds, about 24.8 days, so a slow, large body is not cut
     * off by it.
     */
    public CloudResult downloadFile(String url, String localFilePathName) {

        CloudResult cloudResult = new CloudResult();

        try {
            Response r = NetworkClient.newHttpRequest(url)
                    .executeCallback()
                    .readTimeout(Integer.MAX_VALUE, TimeUnit.MILLISECONDS)
                    .build().newCall()
                    .execute();
            try {
                if (r.isSuccessful()) {
                    // A missing header parses as "0"; a non-numeric one throws
                    // NumberFormatException, which the outer catch prints.
                    int resultCode = Integer.parseInt(r.header("Result-Code","0"));

                    if (resultCode == 1) {
                        cloudResult.sendBroadcast = 1;
                        cloudResult.result = 0;
                        cloudResult.resultCode = resultCode;

                        // These fields are set before the body is written, so an exception while
                        // writing still returns them set.
                        if (r.body() != null) {
                            File outputFile = new File(localFilePathName);
                            // Any earlier file at the path is removed before the body is streamed
                            // in.
                            if (outputFile.exists()) {
                                outputFile.delete();
                            }
                            // try-with-resources closes the file sink even when writing throws.
                            try (BufferedSink fos = Okio.buffer(Okio.sink(outputFile))) {
                                fos.writeAll(Okio.source(r.body().byteStream()));
                            }
                        }
                    }
                }
            }catch (Throwable e){
                if (r != null) {
                    try {
                        r.close();
                    }catch (Throwable ee){
                        e.addSuppressed(ee);
                    }
                }
                throw e;
            }
            r.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cloudResult;
    }

    /**
     * Builds a JSON array of bookmarks for one ssid by hand; string values are escaped with
     * jsonEscape. A null db gives "", no rows give "[]".
     */
    public String bookmarksToJson(SQLiteDatabase db, String ssid) {

        if (db != null) {
            String where = "ssid=?";
            // ssid is bound as a parameter, and String.valueOf turns a null ssid into the text
            // null.
            Cursor cur = NBSSQLiteInstrumentation.query(db, "bookMark", null, where,
                    new String[]{String.valueOf(ssid)}, null, null, null);
            int rowCount = cur.getCount(); //记录总数

            StringBuilder json = new StringBuilder();
            json.append("[");

            // The loop counts rows from getCount and moves the cursor once per pass, so row number
            // counter is always the current row.
            cur.moveToFirst();

            for (int counter = 0; counter < rowCount; counter++) {
                json.append("{");
                // Every value, numbers included, is written as a JSON string; for example pageNo
                // 12 becomes "page_no":"12". A null text column passes through jsonEscape as null
                // and so appears as the string "null".
                json.append("\"ssid\":\"" + jsonEscape(ssid) + "\",");
                json.append("\"title\":\"" + jsonEscape(cur.getString(cur.getColumnIndex("title"))) + "\",");
                json.append("\"page_type\":\"" + cur.getInt(cur.getColumnIndex("pageType")) + "\",");
                json.append("\"page_no\":\"" + cur.getInt(cur.getColumnIndex("pageNo")) + "\",");
                json.append("\"remark\":\"" + jsonEscape(cur.getString(cur.getColumnIndex("remark"))) + "\",");
                json.append("\"bmtype\":\"" + cur.getInt(cur.getColumnIndex("bmType")) + "\",");
                json.append("\"font_type\":\"" + jsonEscape(cur.getString(cur.getColumnIndex("fontType"))) + "\",");
                int fontNo = cur.getInt(cur.getColumnIndex("fontNo"));
                // The last row closes its object without a trailing comma: with three rows, rows 0
                // and 1 end in "}," and row 2 in "}".
                if (counter == rowCount - 1) {
                    json.append("\"font_no\":\"" + fontNo + "\"}");
                } else {
                    json.append("\"font_no\":\"" + fontNo + "\"},");
                }
                //将游标往下移
                cur.moveToNext();
            }
            json.append("]");

            cur.close();
            return json.toString();
        } else {
            return "";
        }
    }

    /**
     * Reads the whole file in one read into a buffer sized by available(), decodes it as GB2312
     * and hands the text to makeAuthCode. If opening or reading fails, the exception is printed
     * and the auth code is made from empty content instead.
     */
    public String fileAuthCode(String fileName) {
        String content = "";
        FileInputStream in;
        try {
            in = new FileInputStream(fileName);
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            content = new String(buffer, "GB2312");
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return makeAuthCode(content);
    }

    private static String jsonEscape(String s) {
        if (s == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * A new Security object is made on each call. The text that MakeAuthCodeV1 returns is what the
     * queryBy methods send as the file_md5 value.
     */
    public String makeAuthCode(String content) {
        Security security = new Security();
        return security.MakeAuthCodeV1(content);
    }

    /**
     * Returns the Result-Code header of a successful response. It returns 0 when the header is
     * missing, the status is not successful or any exception is caught.
     */
    public int queryResultCode(String url) {
        try {
            Response r = NetworkClient.newHttpRequest(url)
                    .execute()
                    .execute();
            int resultCode = 0;
            try {
                if (r.isSuccessful()) {
                    resultCode = Integer.parseInt(r.header("Result-Code","0"));
                }
            }catch (Throwable e){
                if (r != null) {
                    try {
                        r.close();
                    }catch (Throwable ee){
                        e.addSuppressed(ee);
                    }
                }
                throw e;
            }
            r.close();
            return resultCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * postfix must already carry a query string, since the code is appended as &file_md5=<code>; a
     * postfix ending in ?id=5 becomes ?id=5&file_md5=<code>.
     */
    public int queryByContentMd5(String postfix, String content) {
        String fileStr = "&file_md5=" + new Security().MakeAuthCodeV1(content);
        return queryResultCode(postfix + fileStr);
    }

    /**
     * Same as queryByContentMd5, but the code comes from the file's contents via fileAuthCode.
     */
    public int queryByFileMd5(String postfix, String fileName) {

        String fileStr = "&file_md5=" + fileAuthCode(fileName);
        return queryResultCode(postfix + fileStr);
    }

    /**
     * Unlike queryShareStatus, any successful HTTP response sets result, resultCode and
     * sendBroadcast, whatever Result-Code says. content is read only when the code is 1 and a body
     * exists.
     */
    public CloudResult queryContent(String url) {
        CloudResult cloudResult = new CloudResult();
        try {
            Response r = NetworkClient.newHttpRequest(url)
                    .execute()
                    .execute();
            try {
                if (r.isSuccessful()) {
                    int resultCode = Integer.parseInt(r.header("Result-Code","0"));

                    cloudResult.result = 0;
                    cloudResult.resultCode = resultCode;
                    cloudResult.sendBroadcast = 1;
                    if (resultCode == 1) {
                        if (r.body() != null) {
                            // Reads the entire body into memory as UTF-8.
                            cloudResult.content = Okio.buffer(r.body().source()).readString(StandardCharsets.UTF_8);
                        }
                    }
                }
            }catch (Throwable e){
                if (r != null) {
                    try {
                        r.close();
                    }catch (Throwable ee){
                        e.addSuppressed(ee);
                    }
                }
                throw e;
            }
            r.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cloudResult;
    }

    public CloudResult queryShareStatus(String url) {
        CloudResult cloudResult = new CloudResult();
        try {
            Response r = NetworkClient.newHttpRequest(url)
                    .execute()
                    .execute();
            try {
                if (r.isSuccessful()) {
                    int resultCode = Integer.parseInt(r.header("Result-Code","0"));
                    // Fields are set only for Result-Code 1; share_status comes from the header of
                    // that name and defaults to 0 when missing.
                    if (resultCode == 1) {
                        cloudResult.result = 0;
                        cloudResult.resultCode = resultCode;
                        cloudResult.share_status = Integer.parseInt(r.header("share_status","0"));
                        cloudResult.sendBroadcast = 1;
                    }
                }
            }catch (Throwable e){
                if (r != null) {
                    try {
                        r.close();
                    }catch (Throwable ee){
                        e.addSuppressed(ee);
                    }
                }
                throw e;
            }
            r.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cloudResult;
    }

    public CloudResult queryResult(String url) {
        CloudResult cloudResult = new CloudResult();
        try {
            Response r = NetworkClient.newHttpRequest(url)
                    .execute()
                    .execute();
            try {
                if (r.isSuccessful()) {
                    // The default here is -1, not 0, so a successful response without the header
                    // gives resultCode -1.
                    int resultCode = Integer.parseInt(r.header("Result-Code","-1"));
                    cloudResult.result = 0;
                    cloudResult.resultCode = resultCode;
                    cloudResult.sendBroadcast = 1;
                }
            }catch (Throwable e){
                if (r != null) {
                    try {
                        r.close();
                    }catch (Throwable ee){
                        e.addSuppressed(ee);
                    }
                }
                throw e;
            }
            r.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cloudResult;
    }

    public CloudResult downloadContent(String url) {
        CloudResult cloudResult = new CloudResult();
        try {
            Response r = NetworkClient.newHttpRequest(url)
                    .execute()
                    .execute();
            try {
                if (r.isSuccessful()) {
                    // result and sendBroadcast are set for any successful response. resultCode,
                    // content and newRevision are set only when the code is 1 and there is a body;
                    // Svr-Revision defaults to 1.
                    final int resultCode = Integer.parseInt(r.header("Result-Code","0"));
                    cloudResult.result = 0;
                    cloudResult.sendBroadcast = 1;
                    if (resultCode == 1) {
                        if (r.body() != null) {
                            cloudResult.resultCode = resultCode;
                            // string() decodes with the charset from Content-Type, or UTF-8 if
                            // there is none, and consumes the body.
                            cloudResult.content = r.body().string();
                            cloudResult.newRevision = Integer.parseInt(r.header("Svr-Revision","1"));
                        }
                    }
                }
            }catch (Throwable e){
                if (r != null) {
                    try {
                        r.close();
                    }catch (Throwable ee){
                        e.addSuppressed(ee);
                    }
                }
                throw e;
            }
            r.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cloudResult;
    }

    /**
     * Like downloadFile, but it also stores Svr-Revision, default 1, as newRevision before the
     * body is written.
     */
    public CloudResult downloadToFile(String url, String localFilePathName) {
        CloudResult cloudResult = new CloudResult();
        try {
            Response r = NetworkClient.newHttpRequest(url)
                    .execute()
                    .execute();

            try {
                if (r.isSuccessful()) {
                    final int resultCode = Integer.parseInt(r.header("Result-Code","0"));
                    if (resultCode == 1) {
                        cloudResult.result = 0;
                        cloudResult.resultCode = resultCode;
                        cloudResult.sendBroadcast = 1;
                        cloudResult.newRevision = Integer.parseInt(r.header("Svr-Revision","1"));


                        if (r.body() != null) {
                            File f = new File(localFilePathName);
                            if (f.exists()) {
                                f.delete();
                            }

                            try (BufferedSink fos = Okio.buffer(Okio.sink(f))) {
                                fos.writeAll(r.body().source());
                            }
                        }
                    }
                }
            }catch (Throwable e){
                if (r != null) {
                    try {
                        r.close();
                    }catch (Throwable ee){
                        e.addSuppressed(ee);
                    }
                }
                throw e;
            }
            r.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cloudResult;
    }

    /**
     * The content string itself is uploaded, not a file: its UTF-8 bytes form the part body,
     * filePostfix serves as the part's file name, and its extension picks the MIME type. The write
     * timeout is Integer.MAX_VALUE milliseconds.
     */
    public CloudResult uploadContent(String url, String content, String filePostfix) {

        CloudResult cloudResult = new CloudResult();

        try {

            int ver = 0;
            String filename = content;

            UriRequestBody uriRequestBody = new UriRequestBody(filename.getBytes(StandardCharsets.UTF_8), MediaTypes.getMimeType(FileExtensionUtils.getExtension(filePostfix)));
            MultipartBody requestBody = new MultipartBody.Builder("*****")
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("uploadedfile", filePostfix, uriRequestBody)
                    .build();

            Response r = NetworkClient.newHttpRequest(url)
                    .post(requestBody)
                    .executeCallback()
                    .writeTimeout(Integer.MAX_VALUE, TimeUnit.MILLISECONDS)
                    .build().newCall()
                    .execute();
            try {
                if (r.isSuccessful()) {
                    int resultCode = Integer.parseInt(r.header("Result-Code","0"));
                    ver = Integer.parseInt(r.header("New-Revision","0"));

                    // Success needs both Result-Code 1 and New-Revision above 0: code 1 with
                    // New-Revision 0 or missing leaves the result unset. Neither upload method
                    // sets sendBroadcast.
                    if (resultCode == 1 && ver > 0) {
                        cloudResult.result = 0;
                        cloudResult.resultCode = resultCode;
                        cloudResult.newRevision = ver;
                    }
                }
            }catch (Throwable e){
                if (r != null) {
                    try {
                        r.close();
                    }catch (Throwable ee){
                        e.addSuppressed(ee);
                    }
                }
                throw e;
            }
            r.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cloudResult;
    }

    /**
     * Uploads the file itself as the uploadedfile part, named by the file's name and typed by its
     * extension; the success rule matches uploadContent.
     */
    public CloudResult uploadFile(String url, String filePathName) {

        CloudResult cloudResult = new CloudResult();

        try {

            int ver = 0;

            File f = new File(filePathName);
            UriRequestBody uriRequestBody = new UriRequestBody(f, MediaTypes.getMimeType(FileExtensionUtils.getExtension(f)));
            MultipartBody requestBody = new MultipartBody.Builder("*****")
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("uploadedfile", f.getName(), uriRequestBody)
                    .build();

            Response r = NetworkClient.newHttpRequest(url)
                    .post(requestBody)
                    .execute()
                    .execute();

            try {
                if (r.isSuccessful()) {
                    int resultCode = Integer.parseInt(r.header("Result-Code","0"));
                    ver = Integer.parseInt(r.header("New-Revision","0"));

                    if (resultCode == 1 && ver > 0) {
                        cloudResult.result = 0;
                        cloudResult.resultCode = resultCode;
                        cloudResult.newRevision = ver;
                    }
                }
            }catch (Throwable e){
                if (r != null) {
                    try {
                        r.close();
                    }catch (Throwable ee){
                        e.addSuppressed(ee);
                    }
                }
                throw e;
            }
            r.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cloudResult;
    }
}
