/*
 * Decides off the main thread whether a subject's chapters still need downloading, by comparing
 * the server's chapter tree with the download tasks recorded for that subject. The caller
 * registers a ChapterCheckListener and executes the task with the subject id. onPreExecute reports
 * onStart, and doInBackground fetches and parses the chapter list, flattens it with
 * clearNoDownloadUrlData and compares it with checkIsAllDownload. onPostExecute then passes the
 * resulting code to onResult. A bad argument, an empty or unparsable response, an empty chapter
 * list, a result other than 1, or a subject with no download tasks all yield RESULT_ERROR.
 */
package com.elnoren.mobile.webapp;

import android.os.AsyncTask;

import app.content.GsonHolder;

import com.elnoren.core.ContextHelper;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.downloadcenter.download.DownloadManager;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.downloadspecial.bean.ChapterItem;
import com.elnoren.mobile.downloadspecial.bean.ChildrenBean;
import com.gartetor.util.HttpUtil2;
import com.gartetor.util.StringUtils3;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

public class ChapterDownloadChecker extends AsyncTask<String, Void, Integer> {
    //result的几种状态
    public static final int RESULT_ERROR = 0;
    public static final int RESULT_NEED = 1;
    public static final int RESULT_NOT_NEED = 2;

    private ChapterCheckListener onGetSubjectChapterListener;


    public interface ChapterCheckListener {
        void onStart();

        void onResult(int needDownLoad);
    }


    /**
     * 检查是否需要弹窗
     *
     * @param subjectList         专题下的目录
     * @param downloadSubjectList 下载中心的目录
     */
    private int checkIsAllDownload(List<ChildrenBean> subjectList, List<DownloadTask> downloadSubjectList) {
        //检查是否弹窗

        if (subjectList.size() != downloadSubjectList.size()) {//数量不一致
            return RESULT_NEED;
        }
        // Counts must match first, and then each chapter id, as a string, must equal some task id.
        // Example: chapters 5 and 7 against tasks "5" and "9" have equal sizes of 2, but 7 has no
        // match, so the result is RESULT_NEED. A task that matches no chapter is caught only by
        // the count check.
        for (ChildrenBean chapterItem : subjectList) {//遍历专题节点的目录
            int subjectId = chapterItem.getId();

            boolean found = false;
            for (DownloadTask task : downloadSubjectList) {//遍历下载中心的目录
                if (StringUtils3.isEqual(task.getId(), subjectId + "")) {//该章节已在下载中心中
                    found = true;
                    break;
                }
            }

            if (!found) {//该章节的id不在下载中心的目录中
                return RESULT_NEED;
            }

        }

        return RESULT_NOT_NEED;
    }

    /**
     * 清除掉目录树中没有下载地址的节点
     *
     * @param targetList 清除过的数据需要服一个新的list
     * @param nodeList   待操作的目录树
     */
    private void clearNoDownloadUrlData(List<ChildrenBean> targetList, List<ChildrenBean> nodeList) {
        // Walks the tree depth first and appends children before their parent, so targetList ends
        // up in post-order and a parent can be kept along with its children. Null nodes are
        // skipped.
        for (int i = 0; i < nodeList.size(); i++) {
            ChildrenBean data = nodeList.get(i);
            if (data != null) {
                List<ChildrenBean> childrens = data.getChildren();
                if (childrens != null && !childrens.isEmpty()) {
                    clearNoDownloadUrlData(targetList, childrens);
                }
                //只保留层级大于1且有下载地址的节点
                if (!StringUtils3.isEmpty(data.getDownUrl()) && data.getLayer() > 1) {
                    targetList.add(data);
                }
            }
        }
    }

    /**
     * Must be set before execute, or onStart is never seen.
     */
    public void setOnGetSubjectChapterListener(ChapterCheckListener onGetSubjectChapterListener) {
        this.onGetSubjectChapterListener = onGetSubjectChapterListener;
    }

    /**
     * Runs on the main thread before the background work starts.
     */
    @Override
    public void onPreExecute() {
        super.onPreExecute();
        if (onGetSubjectChapterListener != null) {
            onGetSubjectChapterListener.onStart();
        }
    }

    /**
     * @param strings 0：专题id
     * @return 0:error 1:need 2:no need
     */
    @Override
    public Integer doInBackground(String... strings) {

        // Only exactly one non-empty argument, the subject id, is accepted.
        if (strings == null || strings.length != 1 || StringUtils3.isEmpty(strings[0])) {
            return RESULT_ERROR;
        }

        String subjectId = strings[0];//专题id

        //获取目录
        String subjectChapterStr = HttpUtil2.get(ApiUrls.getSpecialChaptersUrl(subjectId));
        if (StringUtils3.isEmpty(subjectChapterStr)) {
            return RESULT_ERROR;
        }


        ChapterItem chapterResponse;
        try {
            chapterResponse = GsonHolder.gson().fromJson(subjectChapterStr, ChapterItem.class);
        } catch (JsonParseException e) {
            return RESULT_ERROR;
        }

        // An empty chapter list counts as an error, not as nothing left to download.
        if (chapterResponse == null || chapterResponse.getData() == null || chapterResponse.getData().getList() == null || chapterResponse.getData().getList().isEmpty()) {
            return RESULT_ERROR;
        }


        if (chapterResponse.getResult() == 1) {//数据返回正常

            //获取下载中心
            DownloadManager downloadManager = DownloadManager.getInstance(ContextHelper.getContext());

            //获取下载任务目录
            List<DownloadTask> downloadSubjectList = downloadManager.getTasksByEnclosure(subjectId);

            if (downloadSubjectList == null || downloadSubjectList.isEmpty()) {
                return RESULT_ERROR;
            }

            //将有下载地址的原始目录数据放入准备数据中
            List<ChildrenBean> DownloadList = new ArrayList<>();


            // The flattened list, not the raw tree, is compared, so first-layer nodes and nodes
            // without a download URL never count toward the size check.
            List<ChildrenBean> chapterList = chapterResponse.getData().getList();

            //有效目录
            clearNoDownloadUrlData(DownloadList, chapterList);


            return checkIsAllDownload(DownloadList, downloadSubjectList);
        }


        return RESULT_ERROR;
    }

    /**
     * Runs on the main thread after doInBackground; the listener receives RESULT_ERROR,
     * RESULT_NEED or RESULT_NOT_NEED.
     */
    @Override
    public void onPostExecute(Integer needDownLoad) {
        super.onPostExecute(needDownLoad);
        if (onGetSubjectChapterListener != null) {
            onGetSubjectChapterListener.onResult(needDownLoad);
        }
    }
}
