/*
 * Opens a watermark editor for a file named by the web page and asks the page to refresh when the
 * editor closes. execute skips blank input and hands the JSON to openWatermark, which reads url,
 * size, ids and suffix, maps the suffix to a numeric file type through fileTypeOf and the suffix
 * checks, and passes a WatermarkParams to applyWatermark. That method starts the shared CWatermark
 * selection with a callback whose onDismiss sends "CLIENT_REFRESH_EVENT" through the web client.
 */
package com.elnoren.mobile.webapp.jsprotocal.common;

import android.app.Activity;

import com.elnoren.android.widget.CxToast;
import com.elnoren.imageeditlibrary.watermark.CWatermark;
import com.elnoren.imageeditlibrary.watermark.WatermarkCallback;
import com.elnoren.imageeditlibrary.watermark.bean.WatermarkParams;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import app.util4.CommonUtils2;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_WATERMARK")
public class OpenWatermarkProtocol extends BaseJsExecutor {

    public OpenWatermarkProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    // 根据后缀获取文件类型
    public final int fileTypeOf(String suffix) {
        // Checks run in the order image, pdf, video, office and give 0 to 3; blank or unlisted
        // suffixes give -1, e.g. "PNG" gives 0 and "xlsx" gives -1.
        if (CommonUtils2.isNotBlank(suffix)) {
            if (isImageSuffix(suffix))
                return 0;
            if (isPdfSuffix(suffix))
                return 1;
            if (isVideoSuffix(suffix))
                return 2;
            if (isOfficeSuffix(suffix))
                return 3;
        }
        return -1;
    }

    public final boolean isImageSuffix(String suffix) {
        if (!CommonUtils2.isNotBlank(suffix)) {
            return false;
        }
        // Lower-casing makes the match case-insensitive; suffixes are compared without a dot, so
        // ".jpg" matches nothing.
        suffix = suffix.toLowerCase();
        return (StringUtils3.isEqual("jpg", suffix) || StringUtils3.isEqual("png", suffix)
                || StringUtils3.isEqual("jpeg", suffix) || StringUtils3.isEqual("gif", suffix)
                || StringUtils3.isEqual("bmp", suffix) || StringUtils3.isEqual("heic", suffix));
    }

    public final boolean isOfficeSuffix(String suffix) {
        if (!CommonUtils2.isNotBlank(suffix)) {
            return false;
        }
        suffix = suffix.toLowerCase();
        // Only presentation and word-processing extensions are listed; spreadsheet suffixes such
        // as "xls" are not.
        return (StringUtils3.isEqual("ppt", suffix) || StringUtils3.isEqual("pptx", suffix)
                || StringUtils3.isEqual("pptm", suffix) ||
                StringUtils3.isEqual("doc", suffix) || StringUtils3.isEqual("docx", suffix) ||
                StringUtils3.isEqual("docm", suffix));
    }

    public final boolean isPdfSuffix(String suffix) {
        // equalsIgnoreCase returns false for null, so no blank check is needed here.
        return "pdf".equalsIgnoreCase(suffix);
    }

    public final boolean isVideoSuffix(String suffix) {
        if (!CommonUtils2.isNotBlank(suffix)) {
            return false;
        }
        suffix = suffix.toLowerCase();
        // Compared case-insensitively against a fixed list, like the image check.
        return (StringUtils3.isEqual("mp4", suffix) || StringUtils3.isEqual("3gp", suffix) ||
                StringUtils3.isEqual("avi", suffix) || StringUtils3.isEqual("rmvb", suffix)
                || StringUtils3.isEqual("rm", suffix) ||
                StringUtils3.isEqual("asf", suffix)
                || StringUtils3.isEqual("divx", suffix) || StringUtils3.isEqual("mpg", suffix) ||
                StringUtils3.isEqual("mpeg", suffix)
                || StringUtils3.isEqual("mpe", suffix) || StringUtils3.isEqual("mkv", suffix) ||
                StringUtils3.isEqual("vob", suffix)
                || StringUtils3.isEqual("flv", suffix) || StringUtils3.isEqual("m4v", suffix)
                || StringUtils3.isEqual("mov", suffix) ||
                StringUtils3.isEqual("f4v", suffix) || StringUtils3.isEqual("wmv", suffix));
    }

    public final void applyWatermark(WatermarkParams params) {
        CWatermark.getInstance().startWatermarkSelect(activity, fragment, params, new WatermarkCallback() {
            @Override
            public void onDismiss() {
                // The page is told to refresh only while the protocol still holds a web client;
                // the event carries no data.
                if (webClientFor(OpenWatermarkProtocol.this) != null) {
                    webClientFrom(OpenWatermarkProtocol.this).callbackToJs("CLIENT_REFRESH_EVENT");
                }
            }
        });
    }

    public final void openWatermark(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            // Missing keys give "" or 0, so only url must be present; width, height and ids may be
            // empty or zero.
            String url = jsonObject.optString("url");
            int width = jsonObject.optInt("width");
            int height = jsonObject.optInt("height");
            String resId = jsonObject.optString("resId");
            String objectId = jsonObject.optString("objectId");
            String suffix = jsonObject.optString("suffix");
            // A blank url returns with no toast and no callback.
            if (CommonUtils2.isBlank(url)) {
                return;
            }
            int fileType = fileTypeOf(suffix);
            if (fileType == -1) {
                // The toast reads that this file type is not supported yet.
                CxToast.makeText(activity, "暂不支持该类型文件").show();
                return;
            }
            WatermarkParams watermarkParams = new WatermarkParams();
            watermarkParams.setImageUrl(url);
            watermarkParams.setWidth(width);
            watermarkParams.setHeight(height);
            watermarkParams.setResId(resId);
            watermarkParams.setObjectId(objectId);
            watermarkParams.setFileType(fileType);
            applyWatermark(watermarkParams);
        } catch (JSONException e) {
            // Malformed JSON is only printed and nothing opens.
            e.printStackTrace();
        }
    }

    @Override
    public void execute(String params) {
        if (CommonUtils2.isBlank(params)) return;
        openWatermark(params);
    }

    /**
     * Static accessors that let the anonymous callback read the inherited webClient field.
     */
    private static WebClient webClientFor(OpenWatermarkProtocol protocol) {
        return protocol.webClient;
    }

    private static WebClient webClientFrom(OpenWatermarkProtocol protocol) {
        return protocol.webClient;
    }
}
