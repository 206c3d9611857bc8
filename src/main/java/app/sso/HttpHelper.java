/*
 * Provides blocking HTTP helpers built on Retrofit instances from RetrofitProvider: GET for bytes
 * or text, a form POST, and multipart uploads from Files or content Uris. Each call builds a fresh
 * ApiService and executes synchronously. The GET and form helpers use the plain createRetrofit
 * path when no interceptor is given and a builder otherwise; uploads always use the builder with
 * the UPLOAD config. Every helper except fetchResponse throws ServerException with the status code
 * for an unsuccessful response, and returns null when a successful response has no body.
 */
package app.sso;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.file.FileExtensionUtils;
import app.file.MediaTypes;
import app.net2.RetrofitProvider;
import app.okhttp.HttpConfig;
import network.ApiService;

import com.elnoren.library.network.ServerException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.BufferedSink;

import retrofit2.Response;

public class HttpHelper {


    /**
     * Cleans the map in place: entries with a null key or value are removed, and the rest are
     * re-inserted with trimmed keys in their original order. Keys that become equal after trimming
     * collapse into one, the later value winning, so {" a ": "1", "a": "2"} ends as {"a": "2"}.
     */
    public static void sanitizeFields(Map<String, String> fields) {
        if (fields == null || fields.isEmpty())
            return;
        // A separate copy is needed because trimming changes keys, which cannot be done to the
        // original map while iterating its entries.
        Map<String, String> cloned = new LinkedHashMap<>();
        Iterator<Map.Entry<String, String>> i = fields.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry<String, String> each = i.next();
            if (each.getKey() == null
                    || each.getValue() == null) {
                i.remove();
                continue;
            }
            cloned.put(each.getKey().trim(), each.getValue());
        }
        fields.clear();
        fields.putAll(cloned);
    }

    /**
     * Returns the raw response without checking its status, leaving success handling and consuming
     * the body to the caller.
     */
    public static Response<ResponseBody> fetchResponse(@androidx.annotation.NonNull String url) throws Exception {
        return
                RetrofitProvider.createRetrofit("https://base.example/")
                        .create(ApiService.class)
                        .get(url)
                        .execute();
    }

    public static Response<ResponseBody> fetchResponseWithInterceptors(@androidx.annotation.NonNull String url, @Nullable Interceptor... interceptors) throws Exception {
        // A null or empty interceptor array takes the plain path, so no builder is created.
        if (interceptors == null || interceptors.length == 0) {
            return fetchResponse(url);
        }
        return
                RetrofitProvider.createRetrofitBuilder()
                        .addInterceptors(interceptors)
                        .build("https://base.example/")
                        .create(ApiService.class)
                        .get(url)
                        .execute();
    }

    public static byte[] getBytes(@androidx.annotation.NonNull String url) throws Exception {
        // The explicit cast passes a null array rather than an array holding one null, which the
        // next method treats as having no interceptors.
        return getBytesWithInterceptors(url, (Interceptor[]) null);
    }

    public static byte[] getBytesWithInterceptors(@androidx.annotation.NonNull String url, @Nullable Interceptor... interceptors) throws Exception {
        Response<ResponseBody> response = fetchResponseWithInterceptors(url, interceptors);
        // Any non-2xx status becomes a ServerException carrying the code; a successful response
        // without a body gives null rather than an empty array.
        if (!response.isSuccessful()) {
            throw new ServerException(response.code());
        }
        ResponseBody body = response.body();
        return body != null ? body.bytes() : null;
    }

    /**
     * Takes everything after the first dot, lower-cased, so "IMG.JPG" maps to "image/jpeg", while
     * "photo.backup.png" yields "backup.png" and falls through to "application/octet-stream", as
     * do names with no dot.
     */
    public static String getMimeType(File file) {
        String extension = "";
        String name = file.getName();
        int index = name.indexOf('.');
        if (index != -1) {
            extension = name.substring(index + 1).trim().toLowerCase();
        }
        if (extension.length() > 0) {
            switch (extension) {
                case "bmp":
                    return "image/bmp";
                case "jpg":
                case "jpeg":
                    return "image/jpeg";
                case "gif":
                    return "image/gif";
                case "png":
                    return "image/png";
                case "webp":
                    return "image/webp";
            }
        }
        return "application/octet-stream";
    }

    /**
     * 子线程调用
     */
    public static String getText(@androidx.annotation.NonNull String url) throws Exception {
        return getTextWithInterceptor(url, null);
    }

    /**
     * The query map is sent as the form fields of a POST through postForm, with no interceptor.
     */
    public static String getTextWithQuery(@androidx.annotation.NonNull String url, @androidx.annotation.NonNull Map<String, String> query) throws Exception {
        return getTextWithQueryAndInterceptor(url, query, null);
    }

    public static String getTextWithQueryAndInterceptor(@androidx.annotation.NonNull String url, @androidx.annotation.NonNull Map<String, String> query, Interceptor interceptor) throws Exception {
        // The caller's map is copied before sanitizing, so it is left untouched; a null map sends
        // an empty form.
        Map<String, String> fields = new LinkedHashMap<>();
        if (query != null) {
            fields.putAll(query);
            HttpHelper.sanitizeFields(fields);
        }
        Response<ResponseBody> response = (interceptor == null
                ?
                RetrofitProvider.createRetrofit("https://base.example/")
                        .create(ApiService.class)
                        .postForm(url, fields)
                        .execute()
                :
                RetrofitProvider.createRetrofitBuilder()
                        .addInterceptors(interceptor)
                        .build("https://base.example/")
                        .create(ApiService.class)
                        .postForm(url, fields)
                        .execute()
        );
        if (!response.isSuccessful()) {
            throw new ServerException(response.code());
        }
        ResponseBody body = response.body();
        // string() reads the whole body into memory and decodes it with the charset from its
        // content type.
        return body != null ? body.string() : null;
    }

    public static String getTextWithInterceptor(@androidx.annotation.NonNull String url, @Nullable Interceptor interceptor) throws Exception {
        Response<ResponseBody> response = (interceptor == null ?
                RetrofitProvider.createRetrofit("https://base.example/")
                        .create(ApiService.class)
                        .get(url)
                        .execute()
                :
                RetrofitProvider.createRetrofitBuilder()
                        .addInterceptors(interceptor)
                        .build("https://base.example/")
                        .create(ApiService.class)
                        .get(url)
                        .execute());
        if (!response.isSuccessful()) {
            throw new ServerException(response.code());
        }
        ResponseBody body = response.body();
        return body != null ? body.string() : null;
    }



    @Deprecated
    public static String postMultipartText(@androidx.annotation.NonNull String url, @androidx.annotation.NonNull Map<String, String> fields, @androidx.annotation.NonNull Map<String, File> files) throws Exception {
        return postMultipartTextWithInterceptors(url, fields, files, (Interceptor[]) null);
    }

    @Deprecated
    public static String postMultipartTextWithInterceptors(@androidx.annotation.NonNull String url, @androidx.annotation.NonNull Map<String, String> fields, @androidx.annotation.NonNull Map<String, File> files, @Nullable Interceptor... interceptors) throws Exception {
        // Builds a multipart/form-data body: text fields first, then one file part per entry,
        // named by the trimmed key and carrying the file's own name and the MIME type from
        // getMimeType. Null maps and null keys or values are skipped; if no parts remain, OkHttp's
        // build() throws IllegalStateException.
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);

        if (fields != null) {
            for (Map.Entry<String, String> each : fields.entrySet()) {
                if (each.getKey() == null || each.getValue() == null)
                    continue;
                builder.addFormDataPart(each.getKey().trim(), each.getValue());
            }
        }
        if (files != null) {
            for (Map.Entry<String, File> each : files.entrySet()) {
                if (each.getKey() == null || each.getValue() == null)
                    continue;
                builder.addFormDataPart(each.getKey().trim(), each.getValue().getName(), RequestBody.create(MediaType.parse(getMimeType(each.getValue())), each.getValue()));

            }
        }
        MultipartBody body = builder.build();
        // Uploads are built with HttpConfig.UPLOAD on top of the given interceptors.
        Response<ResponseBody> response = RetrofitProvider.createRetrofitBuilder()
                .addInterceptors(interceptors)
                .config(HttpConfig.UPLOAD)
                .build("https://base.example/")
                .create(ApiService.class)
                .postBody(url, body)
                .execute();
        if (!response.isSuccessful()) {
            throw new ServerException(response.code());
        }
        ResponseBody responseBody = response.body();
        return responseBody != null ? responseBody.string() : null;
    }

    public static String postMultipartUris(@androidx.annotation.NonNull final Context context, @androidx.annotation.NonNull String url, @androidx.annotation.NonNull Map<String, String> fields, @androidx.annotation.NonNull Map<String, Uri> files) throws Exception {
        return postMultipartUrisWithInterceptors(context, url, fields, files, (Interceptor[]) null);
    }

    public static String postMultipartUrisWithInterceptors(@androidx.annotation.NonNull final Context context, @androidx.annotation.NonNull String url, @androidx.annotation.NonNull Map<String, String> fields, @androidx.annotation.NonNull Map<String, Uri> files, @Nullable Interceptor... interceptors) throws Exception {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);

        // Both maps must be non-null because they are iterated directly; field keys are trimmed,
        // but Uri keys are used as they are.
        for (Map.Entry<String, String> each : fields.entrySet()) {
            if (each.getKey() == null || each.getValue() == null)
                continue;
            builder.addFormDataPart(each.getKey().trim(), each.getValue());
        }

        for (Map.Entry<String, Uri> each : files.entrySet()) {
            if (each.getKey() == null || each.getValue() == null)
                continue;
            final String name = each.getKey();
            // The MIME type comes from the extension of the part's key, not of the Uri, so
            // "scan.png" is typed by whatever MediaTypes maps "png" to; when there is no mapping
            // the type is "application/octet-stream". The key also serves as both the form name
            // and the filename.
            final String type = MediaTypes.getMimeType(FileExtensionUtils.getExtension(name)) != null ? MediaTypes.getMimeType(FileExtensionUtils.getExtension(name)) : "application/octet-stream";
            final Uri uri = each.getValue();
            // The part streams the content when OkHttp writes the body instead of reading it into
            // memory up front; each writeTo call opens a fresh stream, so the body can be written
            // more than once.
            builder.addFormDataPart(name, name, new RequestBody() {
                @Override
                public MediaType contentType() {
                    return MediaType.parse(type);
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    // The stream is closed once writing ends, whether or not reading or writing
                    // failed.
                    InputStream inputStream = context.getContentResolver().openInputStream(uri);
                    // Copies in chunks of up to 1 MiB (1024 * 1024 bytes), writing only the len
                    // bytes that each read returned.
                    byte[] bytes = new byte[1024 * 1024];
                    int len = 0;
                    try {
                        while ((len = inputStream.read(bytes)) != -1) {
                            sink.write(bytes, 0, len);
                        }
                    } finally {
                        try {
                            inputStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        MultipartBody body = builder.build();
        Response<ResponseBody> response = RetrofitProvider.createRetrofitBuilder()
                .addInterceptors(interceptors)
                .config(HttpConfig.UPLOAD)
                .build("https://base.example/")
                .create(ApiService.class)
                .postBody(url, body)
                .execute();
        if (!response.isSuccessful()) {
            throw new ServerException(response.code());
        }
        ResponseBody responseBody = response.body();
        return responseBody != null ? responseBody.string() : null;
    }

}
