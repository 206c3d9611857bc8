/*
 * Looks up the download address of one attachment off the UI thread, preferring hd, then sd, then
 * md. On the UI thread it hands that address to the adapter's startVideoDownload, or shows a toast
 * when no address came back. Any failure in the lookup yields null, and nothing happens if the
 * Activity has already been destroyed.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.os.AsyncTask;

import com.elnoren.android.widget.CxToast;
import com.elnoren.fanya.common.model.Attachment;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.library.network.ApiDataEmptyException;
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import app.dalnetia.DalneTiaUrls;
import app.dalnetia.TokenManager;
import app.util4.CommonUtils2;
import app.sso.HttpHelper;
import app.json.JsonUtils;
import app.mirror.MirrorUtil;

/**
 * 获取附件视频的下载地址，成功后开始下载
 */
@NBSInstrumented
public class VideoUrlTask extends AsyncTask<String, Void, String>{
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    /**
     * The adapter supplies the course fields used in the media query and the context checked and
     * used in onPostExecute.
     */
    final CourseKnowledgeAdapter adapter;

    final Attachment attachment;
    final CourseKnowledgeAdapter.ChapterViewHolder holder;
    final Knowledge chapter;

    public VideoUrlTask(final CourseKnowledgeAdapter adapter,
                        final Attachment attachment, final CourseKnowledgeAdapter.ChapterViewHolder holder,
                        final Knowledge chapter) {
        super();
        this.adapter = adapter;
        this.attachment = attachment;
        this.holder = holder;
        this.chapter = chapter;
    }

    @Override
    public String doInBackground(String... _objectIds) {
        NBSRunnableInstrumentation.preRunMethod(this);
        CloudMediaResponse result;
        try {
            // TokenManager is a shared singleton, so its mirror flag and fid are set for this
            // course right before the token is fetched for the request.
            TokenManager.getInstance().setMirror(adapter.clazz.course.isMirror);
            TokenManager.getInstance().setFid(adapter.clazz.course.fid);
            // Only the first object id passed to executeOnExecutor is used. When isMirror is 1 the
            // base address comes from MirrorUtil; otherwise an empty base is passed.
            String jsonStr = HttpHelper.getText(DalneTiaUrls.getMediaInfoWithTokenUrl(adapter.clazz.course.isMirror ==1?MirrorUtil.resolveYunPanBaseUrl(adapter.clazz.course.fid,adapter.clazz.course.isMirror,""):"", AccountManager.getInstance().getAccount().getPuid(), "",_objectIds[0], TokenManager.getInstance().fetchToken()));
            // An empty reply becomes ApiDataEmptyException, which the catch below turns into a
            // null result like any other failure.
            if (CommonUtils2.isBlank(jsonStr)) {
                throw new ApiDataEmptyException();
            }
            result = JsonUtils.fromJson(jsonStr, CloudMediaResponse.class);
            // A response whose result is false, or which carries no data, falls through to return
            // null.
            if (result != null && result.getResult() && result.getData() != null) {
                // 优先高清，其次标清，最后普通
                String actualVideoUrl = null;
                if (CommonUtils2.isNotBlank(result.getData().getHd())) {
                    actualVideoUrl = result.getData().getHd();
                } else {
                    if (CommonUtils2.isNotBlank(result.getData().getSd())) {
                        actualVideoUrl = result.getData().getSd();
                    } else {
                        // When neither hd nor sd is present, md is returned as it is; if it is
                        // null, onPostExecute treats the lookup as failed.
                        actualVideoUrl = result.getData().getMd();
                    }
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
                return actualVideoUrl;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
        return null;
    }

    @Override
    public void onPostExecute(String actualVideoUrl) {
        // Runs on the UI thread; once the Activity is destroyed, no download starts and no toast
        // is shown.
        if (ImageLoader2.isActivityDestroyed(adapter.context)) return;

        if (actualVideoUrl != null) {
            adapter.startVideoDownload(actualVideoUrl, this.attachment, this.holder, this.chapter);
        } else {
            CxToast.makeText(adapter.context, "获取视频下载地址失败！").show();
        }

        super.onPostExecute(actualVideoUrl);
    }
}
