/*
 * Runs page scripts in a WebView and turns each asynchronous script result into a fresh LiveData,
 * filled through postValue when evaluateJavascript calls back. One shared instance is created
 * lazily with double-checked locking; the volatile field makes other threads see it only once
 * fully constructed. AttDomHelper chains these LiveData values to size placeholders, query
 * permission and read attachment positions.
 */
package com.elnoren.webkit.layer;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.elnoren.webkit.layer.bean.AttDom;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AttachmentJsBridge {
    public volatile static AttachmentJsBridge instance;

    public static AttachmentJsBridge getInstance() {
        if (instance == null) {
            synchronized (AttachmentJsBridge.class) {
                if (instance == null) {
                    instance = new AttachmentJsBridge();
                }
            }
        }
        return instance;
    }

    /**
     * 根据容器计算的View尺寸，让页面中的占位符元素配置到对应大小
     *  @param webView 要更改的容器
     * @param originalContentSizes 要配置的尺寸列表
     */
    public LiveData<Boolean> setAttachmentSize(WebView webView, String originalContentSizes) {
        MutableLiveData<Boolean> result = new MutableLiveData<>();
        // The size list is inserted as raw text into the call, so it must be a valid JavaScript
        // literal such as a JSON array. The script's return value is ignored; true is posted as
        // soon as it completes.
        webView.evaluateJavascript(
                String.format("javascript:changeAttachmentSize(%s)", originalContentSizes),
                new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        result.postValue(true);
                    }
                }
        );
        return result;
    }

    /**
     * 查询页面的附件权限
     *  @param webView 用来执行脚本的Web容器
     */
    public LiveData<Boolean> checkAuthority(WebView webView) {
        MutableLiveData<Boolean> result = new MutableLiveData<>();
        if (webView == null) {
            result.postValue(false);
        } else {
            // buildDeviceInfo's JSON is inserted unquoted, so the page function receives it as an
            // object literal.
            webView.evaluateJavascript(
                    String.format("javascript:getUIAttachmentAuthority(%s)", buildDeviceInfo()),
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            // evaluateJavascript hands back the result JSON-encoded, so only a
                            // numeric 1 from the script matches; a JavaScript string "1" arrives
                            // with its quotes and gives false.
                            result.postValue("1".equals(value));
                        }
                    }
            );
        }
        return result;
    }

    /**
     * 获取页面中附件元素的位置信息
     *  @param webView 用来执行脚本的Web容器
     */
    public LiveData<List<AttDom>> fetchAttachmentBounds(WebView webView) {
        MutableLiveData<List<AttDom>> result = new MutableLiveData<>();
        webView.evaluateJavascript("javascript:getAttachmentBounds()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                result.postValue(AttDomParser.parseAllAttDoms(value));
            }
        });
        return result;
    }

    /**
     * 查询附件信息
     */
    public LiveData<List<AttDom>> fetchAttachmentInfo(WebView webView) {
        MediatorLiveData<List<AttDom>> result = new MediatorLiveData<>();
        webView.evaluateJavascript("javascript:getAttachmentInfo()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                // Parsing is delegated to an asynchronous loader; the mediator forwards its
                // values, so the returned LiveData emits only after parsing finishes.
                LiveData<List<AttDom>> live = AttDomParser.loadAttDomsAsync(value);
                result.addSource(live, result::postValue);
            }
        });
        return result;
    }


    public String buildDeviceInfo() {
        JSONObject jsonObject = new JSONObject();
        // A failing put keeps the fields added so far, and that partial object is still returned.
        try {
            jsonObject.put("system", android.os.Build.VERSION.RELEASE);
            jsonObject.put("model", android.os.Build.MODEL);
            jsonObject.put("brand", android.os.Build.BRAND);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
