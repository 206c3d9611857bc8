/*
 * Sends a topic edit to the server on a background retry job and turns the response into a
 * TData<TopicEditResult>. upload builds the request URL from the param's ids through
 * buildNameValues and ApiUrls, then sends the title, content, file URLs and attachment with
 * HttpHelper.getTextWithQuery. It hands the response text to parseEditResult, which deserializes
 * it with Gson using a type built by newParameterizedType. The task field is shared between upload
 * and the background work, which checks it for cancellation before any network call. The class
 * also holds helpers that together decode, rotate, scale and JPEG-compress a photo so its shorter
 * edge is at most 1080 pixels.
 */
package com.elnoren.mobile.group;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import androidx.lifecycle.LifecycleOwner;

import com.elnoren.mobile.ApiUrls;
import com.gartetor.R;
import com.gartetor.to.TData;
import com.gartetor.util.ImageSizeUtil;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.content.GsonHolder;
import app.content.ImageUtils;
import app.sso.HttpHelper;
import task.BackgroundTaskHandle;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

@NBSInstrumented
public class TopicUploader {
    /**
     * Limit on the shorter image edge, used by both decodeSampledBitmap and scaleBitmap.
     */
    public static final int MAX_IMAGE_EDGE = 1080;
    /**
     * Handle of the latest submitted job; the background work reads it to check for cancellation,
     * and each upload call replaces it.
     */
    public BackgroundTaskHandle<TData<TopicEditResult>> task;
    public Context context;

    public TopicUploader(Context context) {
        this.context = context;
    }

    public final ByteArrayOutputStream compressToStream(Bitmap photoBM) {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        // Encodes as JPEG at quality 45; the whole encoded image is held in memory in the returned
        // stream.
        photoBM.compress(Bitmap.CompressFormat.JPEG, 45, byteOut);
        return byteOut;
    }

    public Bitmap decodeSampledBitmap(String imgPath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass decodes only the bounds, filling outWidth and outHeight without
        // allocating pixels.
        options.inJustDecodeBounds = true;
        NBSBitmapFactoryInstrumentation.decodeFile(imgPath, options);
        int w = options.outWidth;
        int h = options.outHeight;
        // Calculate inSampleSize
        int inSampleSize = 1;
        // The factor comes from the shorter edge by integer division: 3000x4000 gives 3000/1080 =
        // 2, while 2000x1500 gives 1500/1080 = 1, leaving any further shrinking to scaleBitmap.
        if (h < w) {
            if (h > MAX_IMAGE_EDGE) {
                inSampleSize = h / MAX_IMAGE_EDGE;
            }
        } else {
            if (w > MAX_IMAGE_EDGE) {
                inSampleSize = w / MAX_IMAGE_EDGE;
            }
        }

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return NBSBitmapFactoryInstrumentation.decodeFile(imgPath, options);
    }

    /**
     * uuid is always sent; bbsid, puid and folderId are sent only when non-empty, and maxW only
     * when positive, so a maxW of 0 is left out.
     */
    public final List<NameValuePair> buildNameValues(TopicUploadParam param) {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        int maxW = param.getMaxW();
        nvps.add(new BasicNameValuePair("uuid", param.getUuid()));
        if (!StringUtils3.isEmpty(param.getGroupBBSId())) {
            nvps.add(new BasicNameValuePair("bbsid", param.getGroupBBSId()));
        }
        if (!StringUtils3.isEmpty(param.getPuid())) {
            nvps.add(new BasicNameValuePair("puid", param.getPuid()));
        }
        if (maxW > 0) {
            nvps.add(new BasicNameValuePair("maxW", maxW + ""));
        }
        if (!StringUtils3.isEmpty(param.getFolderId())) {
            nvps.add(new BasicNameValuePair("folderId", param.getFolderId()));
        }
        return nvps;
    }

    /**
     * Returns null only if the StringBody constructor throws UnsupportedEncodingException, which
     * is caught and printed.
     */
    public final ContentBody createStringBody(String content) {
        StringBody stringBody = null;
        try {
            stringBody = new StringBody(content, Charset.forName("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return stringBody;
    }

    public void upload(LifecycleOwner owner, final TopicUploadParam uploadParam, TaskCallback callback0) {
        task = JobFactory.createRetryJob().submit(new BackgroundWork<TData<TopicEditResult>>() {
            @Override
            public TData<TopicEditResult> doInBackground() {
                uploadParam.getFiles();
                String result = null;
                // Checked before any network work, so a cancelled job returns null without sending
                // the request.
                if (task.isCanceled()) {
                    return null;
                }

                String getUrl = ApiUrls.getTopicEditUrl(buildNameValues(uploadParam));

                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("topicTitle", uploadParam.getTitle());
                    params.put("topicContent", uploadParam.getContent());
                    String filesUrl = uploadParam.getFilesUrl();
                    // files_url and attachment are always sent, as an empty string when blank.
                    if (StringUtils3.isBlank(filesUrl)) {
                        params.put("files_url", "");
                    } else {
                        params.put("files_url", filesUrl);
                    }
                    String attachment = uploadParam.getAttachment();
                    if (StringUtils3.isBlank(attachment)) {
                        params.put("attachment", "");
                    } else {
                        params.put("attachment", attachment);
                    }
                    result = HttpHelper.getTextWithQuery(getUrl, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return parseEditResult(result);
            }
        });
        // The job is enqueued with the lifecycle owner and callback only after its handle has been
        // stored in task.
        task.enqueueWithLifecycle(owner, callback0);
    }

    /**
     * An empty response gives result 0 with a fixed failure message, and unparsable JSON gives
     * result 0 with the exception_data_get_error string; otherwise the object comes straight from
     * Gson.
     */
    public final TData<TopicEditResult> parseEditResult(String data) {
        TData<TopicEditResult> result = new TData<TopicEditResult>();
        if (StringUtils3.isEmpty(data)) {
            result.setResult(0);
            result.setErrorMsg("抱歉，话题修改失败~~(>_<)~~，请稍后再试");
        } else {
            try {
                ParameterizedType type = newParameterizedType(TData.class, TopicEditResult.class);
                result = (TData<TopicEditResult>) GsonHolder.gson().fromJson(data, type);
            } catch (Exception e) {
                result.setResult(0);
                result.setErrorMsg(context.getString(R.string.exception_data_get_error));
            }
        }

        return result;
    }

    public final Bitmap rotateBitmap(String path, Bitmap bm) {
        int degree = ImageUtils.getRotationDegrees(path);
        if (degree > 0) {
            Matrix m = new Matrix();
            m.postRotate(degree);
            Bitmap rotated = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
            // Once rotated, the input bitmap is recycled, so callers must use only the returned
            // bitmap afterwards.
            bm.recycle();
            bm = rotated;
        }
        return bm;
    }

    public final Bitmap scaleBitmap(Bitmap photoBM) {
        int w = photoBM.getWidth();
        int h = photoBM.getHeight();

        // Scales so the shorter edge is 1080: 4000x3000 is scaled by height and a square 1200x1200
        // by width, while images at or below the limit come back unchanged.
        if (h < w) {
            if (h > MAX_IMAGE_EDGE) {
                photoBM = ImageSizeUtil.scaleByHeight(photoBM, MAX_IMAGE_EDGE);
            }
        } else {
            if (w > MAX_IMAGE_EDGE) {
                photoBM = ImageSizeUtil.scaleByWidth(photoBM, MAX_IMAGE_EDGE);
            }
        }
        return photoBM;
    }


    /**
     * Builds a runtime ParameterizedType so Gson can deserialize a generic type such as
     * TData<TopicEditResult>, which a class literal cannot express because of erasure; the owner
     * type is null.
     */
    public static ParameterizedType newParameterizedType(final Class<?> rawType, final Type... typeArguments) {
        return new ParameterizedType() {

            @Override
            public Type[] getActualTypeArguments() {
                return typeArguments;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }

            @Override
            public Type getRawType() {
                return rawType;
            }

        };
    }
}
