/*
 * Updates the upload screen from messages, reading and changing TopicUploadActivity's state
 * through its static accessors. Message 0 redraws upload progress; 1 and 2 pass the first uploaded
 * or selected cloud file to onCloudFileChosen; 5 restores tag selections and installs the tag
 * adapter. TopicVideoTagAdapter uses this handler's activity field to draw tags.
 */
package com.elnoren.mobile.group.branch;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.FileSizeFormatter;
import com.elnoren.mobile.group.TopicVideoTagInfo;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class UploadProgressHandler extends Handler {
    public transient NBSRunnableInspect nbsHandler;
    /**
     * Package-visible so that TopicVideoTagAdapter can read it.
     */
    final TopicUploadActivity activity;

    public UploadProgressHandler(final TopicUploadActivity activity) {
        nbsHandler = new NBSRunnableInspect();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        NBSRunnableInstrumentation.preRunMethod(this);
        if (msg.what == 0) { // 上传进度
            int progress = 0;
            long transferred = TopicUploadActivity.getUploadTransferred(activity);
            long total = TopicUploadActivity.getUploadTotal(activity);

            // The percent is truncated: 512 of 2048 bytes gives 25. A total of 0 skips the
            // division and leaves progress at 0.
            if (total != 0) {
                progress = (int)(((double)transferred) / (total) * 100);
            }
            String transStr = "";
            String totalStr = "";

            // With no known total, the text shows "0/" followed by the current file's size, or
            // "0/" alone if no file is set.
            if (TopicUploadActivity.getUploadTotal(activity) == 0) {
                transStr = "0";
                if (TopicUploadActivity.getCurrentFile(activity) != null)
                    totalStr = FileSizeFormatter.format(TopicUploadActivity.getCurrentFile(activity).length());
            } else {
                transStr = FileSizeFormatter.format(transferred);
                totalStr = FileSizeFormatter.format(total);
            }

            String transText = transStr + "/" + totalStr;
            String speedText = "";
            if (TopicUploadActivity.getUploadSpeed(activity) != null) {
                speedText = TopicUploadActivity.getUploadSpeed(activity);
            }
            // The label, progress bar and percent text are drawn only while a current file is set.
            if (TopicUploadActivity.getCurrentFile(activity) != null) {
                TopicUploadActivity.getUploadLabel(activity).setText(activity.getString(R.string.topicupload_time_size) + transText);
                TopicUploadActivity.getProgressView(activity).setShowProgress(true);
                TopicUploadActivity.getProgressView(activity).setMaxLength(total);
                TopicUploadActivity.getProgressView(activity).setCurLength(transferred);
                TopicUploadActivity.getProcessText(activity).setText(progress + "%");
            } else {
                if (TopicUploadActivity.getCurrentFile(activity) != null) {
                    transText = "0/" + FileSizeFormatter.format(TopicUploadActivity.getCurrentFile(activity).length());
                    TopicUploadActivity.getUploadLabel(activity).setText(activity.getString(R.string.topicupload_time_size) + transText);
                }
            }
        } else if (msg.what == 1) {
            // Only the first entry is passed on; any other entries are not handled here.
            if (TopicUploadActivity.getUploadedFiles(activity) != null && TopicUploadActivity.getUploadedFiles(activity).size() > 0) {
                TopicUploadActivity.onCloudFileChosen(activity, TopicUploadActivity.getUploadedFiles(activity).get(0));
            }
        } else if (msg.what == 2) {
            if (TopicUploadActivity.getSelectedCloudFiles(activity) != null && TopicUploadActivity.getSelectedCloudFiles(activity).size() > 0) {
                TopicUploadActivity.onCloudFileChosen(activity, TopicUploadActivity.getSelectedCloudFiles(activity).get(0));
            }
        } else if (msg.what == 5) {
            // In edit mode 1, with stored tag uuids and a loaded tag list, each comma-separated
            // uuid is matched against the top-level tags first, and a match without a rootUuid
            // adds its index to the selected positions. A uuid that matches no top-level tag is
            // looked up in every tag's children, and each match is added to the selected tags.
            // Example: "a,b", with "a" at index 2 and "b" a child of index 0, selects position 2
            // and adds child "b".
            if (TopicUploadActivity.getEditMode(activity) == 1 && !TextUtils.isEmpty(TopicUploadActivity.getTagUuid(activity)) && TopicUploadActivity.getTagList(activity) != null && !TopicUploadActivity.getTagList(activity).isEmpty()) { // 修改模式
                String[] uuids = TopicUploadActivity.getTagUuid(activity).split(",");
                for (String tagUuid : uuids) {
                    boolean exists = false;
                    for (int i = 0; i < TopicUploadActivity.getTagList(activity).size(); i++) {
                        TopicVideoTagInfo tagInfo = TopicUploadActivity.getTagList(activity).get(i);
                        if (tagUuid.equals(TopicUploadActivity.getTagList(activity).get(i).getUuid())) {
                            if (StringUtils3.isEmpty(tagInfo.getRootUuid())) {
                                TopicUploadActivity.getSelectedTagPositions(activity).add(i);
                            }
                            exists = true;
                            break;
                        }
                    }
                    if (!exists) { // 二级
                        for (int i = 0; i < TopicUploadActivity.getTagList(activity).size(); i++) {
                            TopicVideoTagInfo tagInfo = TopicUploadActivity.getTagList(activity).get(i);
                            if (tagInfo != null && tagInfo.getChildList() != null && !tagInfo.getChildList().isEmpty()) {
                                for (TopicVideoTagInfo childTagInfo : tagInfo.getChildList()) {
                                    if (tagUuid.equals(childTagInfo.getUuid())) {
                                        TopicUploadActivity.getSelectedTags(activity).add(childTagInfo);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Each preselected top-level tag is reported to onTopTagSelected with true before the
            // new adapter is built.
            if (TopicUploadActivity.getSelectedTagPositions(activity) != null && !TopicUploadActivity.getSelectedTagPositions(activity).isEmpty()) {
                List<TopicVideoTagInfo> topListTags = new ArrayList<>();
                for (Integer pos : TopicUploadActivity.getSelectedTagPositions(activity)) {
                    topListTags.add(TopicUploadActivity.getTagList(activity).get(pos));
                }
                if (!topListTags.isEmpty()) {
                    for (TopicVideoTagInfo tag : topListTags) {
                        TopicUploadActivity.onTopTagSelected(activity, tag, true);
                    }
                }
            }
            TopicUploadActivity.getTagLayoutContainer(activity).setVisibility(View.VISIBLE);

            // A new adapter is built on each message 5. The max select count is set before the
            // adapter, and the selected positions are passed last so the flow layout shows the
            // preselection.
            TopicUploadActivity.setTagAdapter(activity, new TopicVideoTagAdapter(this, TopicUploadActivity.getTagList(activity)));
            TopicUploadActivity.getTagFlow(activity).setMaxSelectCount(TopicUploadActivity.getMaxTagCount(activity));
            TopicUploadActivity.getTagFlow(activity).setAdapter(TopicUploadActivity.getTagAdapter(activity));

            TopicUploadActivity.getTagAdapter(activity).setSelectedList(TopicUploadActivity.getSelectedTagPositions(activity));
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
