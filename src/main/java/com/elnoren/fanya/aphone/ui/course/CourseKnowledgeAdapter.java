/*
 * Backs a RecyclerView of a course outline in which layer-1 entries render as collapsible part
 * rows and deeper entries render as chapter rows that can cache their attached videos to external
 * storage. A download starts from a chapter's button and may first ask for confirmation on mobile
 * data. VideoUrlTask then fetches each attachment's address, and a VideoDownloadThread is queued
 * on this adapter's single-thread executor. The thread reports to a VideoDownloadListener, which
 * updates progress, moves the finished temp file into the video directory, and restores the row's
 * buttons on failure. Two static maps shared by every adapter instance hold running threads by
 * video object id and per-chapter progress; binding reads them, together with the files on disk,
 * to choose whether a chapter row shows the download, delete or progress view. The current chapter
 * is saved per account in shared preferences and recomputed on each chapter bind, and setClazz
 * must be called before any row is bound.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.StatFs;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.bookshelf.view.RoundProgressBar;
import com.elnoren.core.util.PopupManager;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.Attachment;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.fanya.common.model.KnowledgeShowStatus;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.video.download.DownloadListener;
import com.elnoren.video.download.FileDownloader;
import com.gartetor.R;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import app.util4.CommonUtils2;
import mediaindex.MediaIndexManager;
import app.file.AppDirectories;
import app.video.db.DownloadThreadDao;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Item positions map one-to-one onto the list passed to the constructor. The adapter keeps that
 * reference, so changes to the list reach the screen only after one of RecyclerView's notify
 * calls.
 */
public class CourseKnowledgeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static int downloadRequestCode = 22112;
    public static int deleteRequestCode = 22113;
    /**
     * Flat list in display order; getItemCount, getItemViewType, getItem and both selection loops
     * index straight into it.
     */
    public List<Knowledge> knowledgeList;
    public boolean showDivider;
    /**
     * The download listeners cast this to Activity for runOnUiThread, isFinishing and dialogs, so
     * it needs to be an Activity whenever downloads are used.
     */
    public Context context;
    /**
     * Must be set through setClazz before binding, because both bind methods read
     * clazz.course.bulletformat. VideoUrlTask reads its course's isMirror and fid flags, and
     * bindChapterNode reads its state and isfiled values when colouring OPEN chapters.
     */
    public Clazz clazz;
    public OnRefreshStatusListener refreshStatusListener;
    public OnItemOptionListener onItemOptionListener;
    /**
     * Index into knowledgeList of the highlighted chapter, or -1 when none qualifies;
     * saveSelectedChapter rewrites it on every call.
     */
    public int selectedPosition = -1;
    /**
     * Compared with each chapter's id at bind time to decide which row shows the current-item
     * marker; an empty string means no chapter is selected.
     */
    public String selectedChapterId = "";
    public DownloadThreadDao downloadManager;
    /**
     * Set to true when the user accepts downloading off Wi-Fi, either before starting or from the
     * prompt raised during a download. No code here sets it back to false, so later downloads from
     * this adapter skip both prompts.
     */
    public boolean mobileDownloadConfirmed = false;
    // 正在运行的下载线程，按视频 objectid 索引
    public static Map<String, VideoDownloadThread> downloadTasks;
    // 章节 id -> 视频 objectid -> {"exist", "total"} 下载进度
    public static Map<String, Map<String, Map<String, Integer>>> pendingProgress;

    public void setOnItemOptionListener(OnItemOptionListener onItemOptionListener) {
        this.onItemOptionListener = onItemOptionListener;
    }

    /**
     * The ordinals serve as RecyclerView view types: 0 for part rows and 1 for chapter rows.
     */
    public enum ItemType {
        KNOWLEDGE_NODE,
        KNOWLEDGE_SUB
    }

    public final SparseBooleanArray checkedPositions = new SparseBooleanArray();

    /**
     * One worker thread per adapter, so the VideoDownloadThreads queued by this adapter run one
     * after another, while the address lookups in VideoUrlTask run in parallel on AsyncTask's
     * shared pool.
     */
    public ExecutorService executor;

    public CourseKnowledgeAdapter(Context context, List<Knowledge> knowledgeList) {
        super();
        this.executor = Executors.newSingleThreadExecutor();
        this.knowledgeList = knowledgeList;
        this.context = context;
        // The first adapter constructed creates both static maps and later adapters reuse them, so
        // running threads and progress outlive a rebuilt adapter within the same process.
        if (downloadTasks == null) {
            downloadTasks = new ConcurrentHashMap<>();
        }
        // Holds per-video download records; this adapter deletes them by video id whenever a
        // chapter is cancelled, deleted, reset after a network change, or fails its size check.
        this.downloadManager = DownloadThreadDao.getInstance(this.context);
        if (pendingProgress == null) {
            pendingProgress = new HashMap<>();
        }
    }

    /**
     * Divides the byte count by 1024 until it drops below 1024 or the unit reaches T, then formats
     * with one decimal place and grouping, using the default locale's symbols. Examples: 500 gives
     * 500.0B, 1536 gives 1.5K, and 5000000 gives 4.8M (5000000 / 1024 / 1024 is about 4.77).
     * Values of 1024 T or more stay in T, such as 2,048.0T.
     */
    public final String formatFileSize(long size) {
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.0");
        String[] suffix = new String[]{"B", "K", "M", "G", "T"};
        int index = 0;
        float data = size;
        while ((data >= 1024) && (index < suffix.length - 1)) {
            data /= 1024;
            index += 1;
        }
        return decimalFormat.format(data) + suffix[index];
    }

    // 记忆选中的章节：优先选中上次保存的章节，否则选中第一个可点击的章节
    public final void saveSelectedChapter(Knowledge knowledge, boolean isClick) {
        // Rows that cannot be looked at are never selected; returning here also leaves the
        // previous selection in place and keeps a click from saving such a row.
        if (knowledge.getShowStatus() == KnowledgeShowStatus.CAN_NOT_LOOK)
            return;
        Account account = AccountManager.getInstance().getAccount();
        // The saved id is read before the click branch writes the new one, so this call selects
        // from the id saved earlier. The clicked id takes effect on the next call, such as the
        // next bind of any chapter row.
        String currentChapterId = getSavedChapterId(knowledge.id, account);
        if (isClick) {
            // 保存选中的章节ID，下次直接进入这个章节
            SharedPrefsUtils.putString2(context, account.getPuid() + "_knowledge_id", knowledge.id);
        }

        // Selection is rebuilt from scratch on every call, so an index computed against an older
        // list does not carry over.
        this.selectedPosition = -1;
        selectedChapterId = "";

        // The first row whose id equals the saved id ends the search either way. It is selected
        // only if it sits below layer 1 and is not LOCK. Example: the saved id names a locked
        // chapter at index 4, so the loop breaks with selectedPosition still -1 and the fallback
        // below runs.
        if (!StringUtils3.isEmpty(currentChapterId)) {
            for (int i = 0; i < knowledgeList.size(); i++) {
                Knowledge kw = knowledgeList.get(i);
                if (currentChapterId.equals(kw.id)) {
                    if (kw.layer > 1 && kw.getShowStatus() != KnowledgeShowStatus.LOCK) {
                        selectedPosition = i;
                        selectedChapterId = currentChapterId;
                        break;
                    } else {
                        break;
                    }
                }
            }
        }

        // Fallback when nothing saved matched: the first row below layer 1 whose status is not
        // LOCK. Only LOCK is excluded here, so a CAN_NOT_LOOK row can be chosen. If no row
        // qualifies, the index stays -1 and the id stays empty.
        if (selectedPosition == -1) {
            // 默认选中第一个可点击的章节
            for (int i = 0; i < knowledgeList.size(); i++) {
                Knowledge ld = knowledgeList.get(i);
                if (ld.layer > 1 && ld.getShowStatus() != KnowledgeShowStatus.LOCK) {
                    this.selectedPosition = i;
                    // The position and the id are both taken from the loop item, so this row is
                    // highlighted.
                    this.selectedChapterId = ld.id;
                    break;
                }
            }
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Reads the chapter id stored under the account's puid followed by _knowledge_id, so each
     * account keeps its own last chapter; returns null when that key has never been written.
     */
    public final String getSavedChapterId(String currentId, Account account) {
        if (SharedPrefsUtils.contains2(context, account.getPuid() + "_knowledge_id")) {
            return SharedPrefsUtils.getString6(context, account.getPuid() + "_knowledge_id", null);
        }
        return null;
    }

    public void setClazz(Clazz clazz) {
        this.clazz = clazz;
    }

    /**
     * 绑定一级章节
     */
    public final void bindPartNode(PartViewHolder holder, final Knowledge knowledge, final int position) {
        // Fills a layer-1 row: the divider follows showDivider, the index follows the course
        // bullet format, and the arrow appears only when the part has children.
        if (showDivider) {
            holder.dividerView.setVisibility(View.VISIBLE);
        } else {
            holder.dividerView.setVisibility(View.GONE);
        }

        holder.partNodeLayout.setVisibility(View.VISIBLE);
        holder.titleView.setText(knowledge.name);
        // An empty or Number bullet format shows the label and Dot shows nothing; any other value
        // leaves the index view's text as it was.
        if (StringUtils3.isEmpty(clazz.course.bulletformat) || StringUtils3.isEqual("Number", clazz.course.bulletformat)) {
            holder.indexView.setText(knowledge.label);
        } else if (StringUtils3.isEqual("Dot", clazz.course.bulletformat)) {
            holder.indexView.setText("");
        }

        // The row and the arrow do the same work: they report the part to onItemOptionListener and
        // then repaint the arrow from isExpanded(). That value is read after the call, so a change
        // the listener makes shows at once. Nothing happens when no listener is set, and the
        // position passed is the one captured at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {// 展开和关闭
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (onItemOptionListener != null) {
                    onItemOptionListener.onPartClick(position, knowledge);
                    List<Knowledge> children = knowledge.childList;
                    if (children != null && !children.isEmpty()) {
                        holder.statusIconView.setVisibility(View.VISIBLE);
                        if (knowledge.isExpanded()) {
                            holder.statusIconView.setImageResource(com.elnoren.mobile.R.drawable.group_expand_arrow_up);
                        } else {
                            holder.statusIconView.setImageResource(com.elnoren.mobile.R.drawable.group_unexpand_arrow_down);
                        }
                    } else {
                        holder.statusIconView.setVisibility(View.GONE);
                    }
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Giving the arrow its own listener makes it clickable, so taps on it are handled here
        // instead of by the row listener; both run the same steps.
        holder.statusIconView.setOnClickListener(new View.OnClickListener() {// 展开和关闭
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (onItemOptionListener != null) {
                    onItemOptionListener.onPartClick(position, knowledge);
                    List<Knowledge> children = knowledge.childList;
                    if (children != null && !children.isEmpty()) {
                        holder.statusIconView.setVisibility(View.VISIBLE);
                        if (knowledge.isExpanded()) {
                            holder.statusIconView.setImageResource(com.elnoren.mobile.R.drawable.group_expand_arrow_up);
                        } else {
                            holder.statusIconView.setImageResource(com.elnoren.mobile.R.drawable.group_unexpand_arrow_down);
                        }
                    } else {
                        holder.statusIconView.setVisibility(View.GONE);
                    }
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Arrow state for this bind: hidden for a part without children, otherwise pointing up or
        // down according to isExpanded().
        List<Knowledge> children = knowledge.childList;
        if (children != null && !children.isEmpty()) {
            holder.statusIconView.setVisibility(View.VISIBLE);
            if (knowledge.isExpanded()) {
                holder.statusIconView.setImageResource(com.elnoren.mobile.R.drawable.group_expand_arrow_up);
            } else {
                holder.statusIconView.setImageResource(com.elnoren.mobile.R.drawable.group_unexpand_arrow_down);
            }
        } else {
            holder.statusIconView.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定二级章节
     */
    public final void bindChapterNode(final ChapterViewHolder holder
            , final Knowledge knowledge
            , final int position) {
        // Visibility of the download, delete and progress views is set by several checks in turn,
        // each overwriting the one before. The show-status block at the end hides all three for
        // CAN_NOT_LOOK rows.
        if (showDivider) {
            holder.dividerView.setVisibility(View.VISIBLE);
        } else {
            holder.dividerView.setVisibility(View.GONE);
        }
        // A click saves this chapter as the account's current chapter and then reports it, but
        // only when onItemOptionListener is set; without one the click changes nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (onItemOptionListener != null) {
                    saveSelectedChapter(knowledge, true);
                    onItemOptionListener.onChapterClick(position, knowledge);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // 给右侧的下载状态留出空间
        holder.titleView.setPadding(0, 0, (int) DimensionUtils.dpToPx(context, 50), 0);
        holder.titleView.setText(knowledge.name);
        // Cleared on each bind so that a recycled holder does not keep an unfinished-job count
        // from another row.
        holder.iconView.setText("");
        holder.iconView.setVisibility(View.VISIBLE);

        // The job progress block is hidden for every chapter row in this adapter.
        holder.jobProgressLayout.setVisibility(View.GONE);

        // Same bullet-format rule as for parts, except that Dot also hides the index view; any
        // other value leaves both the visibility and the text as they were.
        if (StringUtils3.isEmpty(clazz.course.bulletformat) || StringUtils3.isEqual("Number", clazz.course.bulletformat)) {
            holder.subIndexView.setVisibility(View.VISIBLE);
            holder.subIndexView.setText(knowledge.label);
        } else if (StringUtils3.isEqual("Dot", clazz.course.bulletformat)) {
            holder.subIndexView.setVisibility(View.GONE);
            holder.subIndexView.setText("");
        }
        // Recomputes the selection on every chapter bind from the saved id, so the marker below
        // follows the most recently saved chapter. For a CAN_NOT_LOOK row the call returns early
        // and the earlier selection stays.
        saveSelectedChapter(knowledge, false);
        // The marker uses INVISIBLE rather than GONE, so unselected rows keep the same layout
        // space. The check view is hidden in both branches; only its click listener is set below.
        if (StringUtils3.isEqual(selectedChapterId, knowledge.id)) {
            holder.currentItemView.setVisibility(View.VISIBLE);
            holder.checkView.setVisibility(View.GONE);
        } else {
            holder.currentItemView.setVisibility(View.INVISIBLE);
            holder.checkView.setVisibility(View.GONE);
        }

        // Forwards the tap to refreshStatusListener and is ignored when none is set.
        holder.checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (refreshStatusListener != null) {
                    refreshStatusListener.onCheckChanged(knowledge);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // A chapter without attachments gets none of the download views. getAttachments never
        // returns null, so a missing list counts as empty.
        if (getAttachments(knowledge).size() == 0) {
            holder.downloadView.setVisibility(View.GONE);
            holder.removeView.setVisibility(View.GONE);
            holder.statusLayout.setVisibility(View.GONE);
        } else {
            // A status equal to close hides the download button.
            if (!StringUtils3.isEqual("close", knowledge.status))
                holder.downloadView.setVisibility(View.VISIBLE);
            else
                holder.downloadView.setVisibility(View.GONE);
            holder.removeView.setVisibility(View.GONE);
            holder.statusLayout.setVisibility(View.GONE);

            // The counts come from disk: a finished video is objectid.mp4 in the external video
            // directory, and a download in progress leaves objectid.mp4 in the external temp
            // cache. Example: three attachments, two finished at 10 MB and 20 MB and one with a
            // temp file, give downloadedCount 2, downloadingCount 1 and fileSize about 30 MB. The
            // row then shows progress, not the size.
            int downloadedCount = 0;
            int downloadingCount = 0;
            long fileSize = 0;
            for (Attachment atm : getAttachments(knowledge)) {
                // 正在下载的视频，把监听器重新绑定到当前的 holder
                VideoDownloadThread downloadThread = downloadTasks.get(atm.objectid);
                // Holders are recycled, so a running thread's listener is pointed at the holder
                // now showing this chapter; its later callbacks then update this row. The cast
                // holds because startVideoDownload builds every tracked thread with a
                // VideoDownloadListener.
                if (downloadThread != null) {
                    VideoDownloadListener listener = (VideoDownloadListener) downloadThread.getFileDownloadListener();
                    listener.setHolder(holder);
                    listener.setContext(context);
                    listener.setConvertView(holder.itemView);
                }

                // 已下载完成的文件累计大小，存在临时文件说明正在下载
                File dest = new File(AppDirectories.getExternalFilesSubDirectory(context, "video").getDirectory(), atm.objectid + ".mp4");
                File temp = new File(AppDirectories.getExternalCacheSubDirectory(context, "temp").getDirectory(), atm.objectid + ".mp4");
                if (dest.exists()) {
                    downloadedCount++;
                    fileSize += dest.length();
                }
                if (temp.exists())
                    downloadingCount++;
            }

            // A progress entry exists from startDownload until a completion, cancel, delete, size
            // failure or network reset removes it, so its presence alone shows the progress view.
            // A per-video map that is still empty (its address not fetched yet) is filled with
            // zeros. Example: video A at 30 of 100 and video B still empty sum to 30 of 100,
            // giving 30. If every total is 0, the float division gives NaN and the int cast gives
            // 0.
            Map<String, Map<String, Integer>> progressList = pendingProgress.get(knowledge.id);
            if (progressList != null) {
                holder.downloadView.setVisibility(View.GONE);
                holder.removeView.setVisibility(View.GONE);
                holder.statusLayout.setVisibility(View.VISIBLE);
                int total = 0;
                int exist = 0;
                for (Map<String, Integer> progressMap : progressList.values()) {
                    if (progressMap.size() == 0) {
                        progressMap.put("exist", 0);
                        progressMap.put("total", 0);
                    }
                    exist += progressMap.get("exist");
                    total += progressMap.get("total");
                }
                holder.progressView.setProgress((int) (exist / (float) total * 100));
            }

            // A temp file on disk also counts as a download in progress, even when no progress
            // entry exists for the chapter.
            if (downloadingCount > 0) {
                holder.downloadView.setVisibility(View.GONE);
                holder.removeView.setVisibility(View.GONE);
                holder.statusLayout.setVisibility(View.VISIBLE);
            }

            // 章节内视频全部下载完成
            if (downloadedCount == getAttachments(knowledge).size()) {
                // This check runs last, so a chapter whose every attachment is on disk shows its
                // total size even if a progress entry or temp file is still present.
                holder.removeView.setVisibility(View.VISIBLE);
                holder.downloadView.setVisibility(View.GONE);
                holder.statusLayout.setVisibility(View.GONE);
                String fileSizeStr = formatFileSize(fileSize);
                holder.removeView.setText(fileSizeStr);
            }
        }
        // The show status picks the node icon and the title colour. For OPEN, the unfinished-job
        // count appears only when clazz.state or clazz.isfiled is 1 and the count is above 0.
        // CAN_NOT_LOOK also hides every download view, overriding the choices made above.
        if (knowledge.getShowStatus() == KnowledgeShowStatus.LOCK) {
            holder.iconView.setBackgroundResource(com.elnoren.mobile.R.drawable.locknode);
            holder.titleView.setTextColor(context.getResources().getColor(com.elnoren.mobile.R.color.normal_title_color));
        } else if (knowledge.getShowStatus() == KnowledgeShowStatus.OPEN) {
            holder.iconView.setBackgroundResource(com.elnoren.mobile.R.drawable.whitenode);
            if (clazz.state == 1 || clazz.isfiled == 1) {
                if (knowledge.jobUnfinishedCount > 0) {
                    holder.iconView.setBackgroundResource(com.elnoren.mobile.R.drawable.yellownode);
                    holder.iconView.setText("" + knowledge.jobUnfinishedCount);
                } else {
                    holder.titleView.setTextColor(context.getResources().getColor(com.elnoren.mobile.R.color.normal_title_color));
                }
            } else {
                holder.titleView.setTextColor(context.getResources().getColor(com.elnoren.mobile.R.color.normal_title_color));
            }
        } else if (knowledge.getShowStatus() == KnowledgeShowStatus.ALREADY_READ) {
            holder.iconView.setBackgroundResource(com.elnoren.mobile.R.drawable.greennode);
            holder.titleView.setTextColor(context.getResources().getColor(com.elnoren.mobile.R.color.normal_title_color));
        } else if (knowledge.getShowStatus() == KnowledgeShowStatus.JOB_NOT_OVER) {
            holder.iconView.setBackgroundResource(com.elnoren.mobile.R.drawable.yellownode);
            holder.iconView.setText("" + knowledge.jobUnfinishedCount);
            holder.titleView.setTextColor(context.getResources().getColor(com.elnoren.mobile.R.color.normal_title_color));
        } else if (knowledge.getShowStatus() == KnowledgeShowStatus.CAN_NOT_LOOK) {
            holder.iconView.setBackgroundResource(com.elnoren.mobile.R.drawable.graynode);
            holder.titleView.setTextColor(context.getResources().getColor(com.elnoren.mobile.R.color.divider_line));
            holder.downloadView.setVisibility(View.GONE);
            holder.removeView.setVisibility(View.GONE);
            holder.statusLayout.setVisibility(View.GONE);
        }

        // These listeners are set again on every bind, so they capture the knowledge and holder of
        // the row being bound.
        holder.downloadView.setOnClickListener(new View.OnClickListener() {// 下载
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                checkNetworkAndDownload(knowledge, holder);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // The progress area doubles as the cancel control while a download runs.
        holder.statusLayout.setOnClickListener(new View.OnClickListener() {// 取消下载
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                cancelDownload(knowledge, holder);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        holder.removeView.setOnClickListener(new View.OnClickListener() {// 删除
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                confirmDeleteCache(knowledge, holder);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Asks before deleting a cached chapter; cancel just closes the dialog. On confirm, each
     * attachment's DAO record and tracked thread entry are dropped and its finished file in the
     * video directory is deleted. The chapter's progress entry is then removed and the row returns
     * to the download button.
     */
    public final void confirmDeleteCache(final Knowledge knowledge, final ChapterViewHolder holder) {
        CustomerDialog customerDialog = new CustomerDialog(context);
        customerDialog.addMessage("确定删除该缓存视频吗？").setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                for (Attachment atm : getAttachments(knowledge)) {
                    downloadManager.deleteByVideoId(atm.objectid);
                    downloadTasks.remove(atm.objectid);
                    // 删掉正式文件
                    File dest = new File(AppDirectories.getExternalFilesSubDirectory(context, "video").getDirectory(), atm.objectid + ".mp4");
                    if (dest.exists()) {
                        dest.delete();
                    }
                }
                pendingProgress.remove(knowledge.id);
                // 下载按钮恢复
                holder.downloadView.setVisibility(View.VISIBLE);
                holder.removeView.setVisibility(View.GONE);
                holder.statusLayout.setVisibility(View.GONE);
            }
        }).setNegativeButton(R.string.dialog_cancel_button, null);
        customerDialog.show();
    }

    /**
     * Off Wi-Fi, the first download asks for confirmation: accepting sets mobileDownloadConfirmed
     * and starts, while cancel does nothing. On Wi-Fi, or once the download is confirmed, it
     * starts at once.
     */
    public final void checkNetworkAndDownload(Knowledge knowledge, ChapterViewHolder holder) {
        // 非 wifi 环境下先确认
        if (!CommonUtils2.isWifiConnected(context) && !mobileDownloadConfirmed) {
            CustomerDialog dialog = new CustomerDialog(context);
            dialog.addMessage(context.getResources().getString(com.elnoren.mobile.R.string.comment_no_wifi_message_without_size))
                    .setPositiveButton(com.elnoren.mobile.R.string.dialog_down_course_chapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mobileDownloadConfirmed = true;
                            startDownload(knowledge, holder);
                        }
                    })
                    .setNegativeButton(R.string.dialog_cancel_button, null);
            dialog.show();
        } else {
            startDownload(knowledge, holder);
        }
    }

    /**
     * For each attachment, stops its thread and marks it stopped, which makes a thread still
     * waiting on the executor skip its run() body. It then removes the thread from downloadTasks,
     * drops the DAO record and deletes both the finished and the temp file. Finally the chapter's
     * progress entry is removed and the row goes back to the download button.
     */
    public final void cancelDownload(Knowledge knowledge, ChapterViewHolder holder) {
        for (Attachment atm : getAttachments(knowledge)) {
            VideoDownloadThread downloadThread = downloadTasks.get(atm.objectid);
            if (downloadThread != null) {
                downloadThread.stopDownloader();
                downloadThread.setStop(true);
            }
            downloadTasks.remove(atm.objectid);
            downloadManager.deleteByVideoId(atm.objectid);
            File dest = new File(AppDirectories.getExternalFilesSubDirectory(context, "video").getDirectory(), atm.objectid + ".mp4");
            File temp = new File(AppDirectories.getExternalCacheSubDirectory(context, "temp").getDirectory(), atm.objectid + ".mp4");
            if (dest.exists()) {
                dest.delete();
            }
            if (temp.exists()) {
                temp.delete();
            }
        }
        pendingProgress.remove(knowledge.id);
        // 下载按钮恢复
        holder.downloadView.setVisibility(View.VISIBLE);
        holder.removeView.setVisibility(View.GONE);
        holder.statusLayout.setVisibility(View.GONE);
    }


    /**
     * Registers an empty per-video progress map under the chapter before any network work, so a
     * rebind already shows the progress view. It then starts one address lookup per attachment;
     * each lookup that returns an address calls startVideoDownload on the UI thread.
     */
    public final void startDownload(final Knowledge knowledge, final ChapterViewHolder holder) {
        Map<String, Map<String, Integer>> progressList = new HashMap<>();
        pendingProgress.put(knowledge.id, progressList);
        for (Attachment atm : getAttachments(knowledge)) {
            Map<String, Integer> progressMap = new HashMap<>();
            progressList.put(atm.objectid, progressMap);
            // 先获取视频下载地址，再开始下载
            new VideoUrlTask(this, atm, holder, knowledge).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, atm.objectid);
        }
    }

    /**
     * Called from VideoUrlTask.onPostExecute on the UI thread, and again from the mobile-network
     * prompt to restart a download. The thread writes into the temp cache path, and its listener
     * later renames that file into the video directory. The thread is queued on this adapter's
     * executor and stored in downloadTasks under the object id, replacing any earlier thread for
     * that id.
     */
    public final void startVideoDownload(String actualVideoUrl, Attachment atm, ChapterViewHolder holder, Knowledge knowledge) {
        if (pendingProgress != null) {
            holder.downloadView.setVisibility(View.GONE);
            holder.removeView.setVisibility(View.GONE);
            holder.statusLayout.setVisibility(View.VISIBLE);

            // 先下载到临时文件，完成后再移动到正式目录
            File tempFile = new File(AppDirectories.getExternalCacheSubDirectory(context, "temp").getDirectory(), atm.objectid + ".mp4");
            File newFile = new File(AppDirectories.getExternalFilesSubDirectory(context, "video").getDirectory(), atm.objectid + ".mp4");
            VideoDownloadListener listener = new VideoDownloadListener(context, holder, atm, knowledge, newFile, tempFile);
            VideoDownloadThread videoDownloadThread = new VideoDownloadThread(listener);
            videoDownloadThread.setRemoteFilePath(actualVideoUrl);
            videoDownloadThread.setVideoId(atm.objectid);
            videoDownloadThread.setSaveFileName(new File(AppDirectories.getExternalCacheSubDirectory(context, "temp").getDirectory(), atm.objectid + ".mp4").getAbsolutePath());
            videoDownloadThread.setDownloadSize(0);
            this.executor.execute(videoDownloadThread);
            downloadTasks.put(atm.objectid, videoDownloadThread);
        }
    }

    /**
     * 获取附件（视频）
     */
    public List<Attachment> getAttachments(Knowledge knowledge) {
        // Returns a new empty list when the chapter has none, so callers can loop and compare
        // sizes without null checks; adding to that empty list does not change the chapter.
        List<Attachment> list = knowledge.attachmentList;
        return list == null ? new ArrayList<Attachment>() : list;
    }

    public void setRefreshStatusListener(OnRefreshStatusListener refreshStatusListener) {
        this.refreshStatusListener = refreshStatusListener;
    }

    /**
     * 展示分割线
     */
    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }


    @Override
    public int getItemCount() {
        // Each row is one list entry; this adapter does not insert or remove children itself, so
        // children appear only when the list already holds them.
        return knowledgeList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Layer 1 becomes a part row and every other layer becomes a chapter row; the enum ordinal
        // is the view type that onCreateViewHolder compares against.
        Knowledge knowledge = (Knowledge) getItem(position);
        if (knowledge.layer == 1) {
            return ItemType.KNOWLEDGE_NODE.ordinal();
        } else {
            return ItemType.KNOWLEDGE_SUB.ordinal();
        }
    }

    public Object getItem(int position) {
        return knowledgeList.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class rather than on the view type; onCreateViewHolder chose
        // that class from the same layer test.
        Knowledge knowledge = (Knowledge) getItem(position);
        if (holder instanceof PartViewHolder) {
            bindPartNode((PartViewHolder) holder, knowledge, position);
        } else {
            bindChapterNode((ChapterViewHolder) holder, knowledge, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the row the RecyclerView's layout
        // params, while RecyclerView adds the view itself.
        if (viewType == ItemType.KNOWLEDGE_NODE.ordinal()) {
            View view = LayoutInflater.from(context).inflate(com.elnoren.mobile.R.layout.item_course_knowledge_node, parent, false);
            return new PartViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(com.elnoren.mobile.R.layout.item_course_knowledge_sub, parent, false);
            return new ChapterViewHolder(view);
        }
    }

    public static class PartViewHolder extends RecyclerView.ViewHolder {

        public View itemView;
        public View dividerView;
        public View fullLineView;
        public ViewGroup partNodeLayout;
        public TextView indexView;
        public TextView titleView;
        public ImageView statusIconView;

        /**
         * Looks up the part row's views once per holder, so bindPartNode does no view lookups.
         */
        public PartViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            dividerView = itemView.findViewById(com.elnoren.mobile.R.id.divider);
            fullLineView = itemView.findViewById(com.elnoren.mobile.R.id.full_line);
            partNodeLayout = (ViewGroup) itemView.findViewById(com.elnoren.mobile.R.id.part_node);
            indexView = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.tv_part_index);
            titleView = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.tv_part_title);
            statusIconView = (ImageView) itemView.findViewById(com.elnoren.mobile.R.id.iv_status);
        }
    }

    public static class ChapterViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public TextView iconView;//完成数的展示
        public TextView subIndexView;
        public TextView titleView;
        public View dividerView;

        public View currentItemView;
        public RelativeLayout jobProgressLayout;
        public ProgressBar jobProgressBar;
        public TextView jobProgressText;
        public TextView checkView;

        //下载相关视图
        public TextView downloadView;
        public TextView removeView;
        public RelativeLayout statusLayout;
        public RoundProgressBar progressView;

        /**
         * Looks up the chapter row's views once per holder; the download views are the ones the
         * listener changes from worker callbacks through runOnUiThread.
         */
        public ChapterViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            iconView = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.tv_icon);
            subIndexView = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.tv_sub_index);
            titleView = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.tv_title);

            jobProgressLayout = (RelativeLayout) itemView.findViewById(com.elnoren.mobile.R.id.job_progress);
            jobProgressBar = (ProgressBar) itemView.findViewById(com.elnoren.mobile.R.id.pb_job);
            jobProgressText = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.tv_job_progress);

            currentItemView = itemView.findViewById(com.elnoren.mobile.R.id.v_cur_item);
            checkView = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.tv_chapter_check);
            dividerView = itemView.findViewById(com.elnoren.mobile.R.id.divider);
            downloadView = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.tv_chapter_download);
            removeView = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.tv_chapter_remove);
            statusLayout = (RelativeLayout) itemView.findViewById(com.elnoren.mobile.R.id.chapter_status);
            progressView = (RoundProgressBar) itemView.findViewById(com.elnoren.mobile.R.id.chapter_progress);
        }

    }

    /**
     * 下载监听器
     */
    public class VideoDownloadListener implements DownloadListener {

        /**
         * setContext replaces this context when the chapter is rebound; all UI work in this
         * listener is posted through it as an Activity.
         */
        public Context context;
        /**
         * Replaced on every bind of the chapter, so updates go to the row currently showing it.
         */
        public ChapterViewHolder holder;
        public Attachment attachment;
        public Knowledge knowledge;
        /**
         * newFile is the final path in the video directory and tempFile is the download target in
         * the temp cache; onComplete renames tempFile to newFile.
         */
        public File newFile;
        public File tempFile;
        /**
         * Byte length reported by onFileLength before the transfer starts; onComplete compares the
         * temp file's size with it.
         */
        public int fileLength;
        public View convertView;
        public VideoDownloadListener(Context context, ChapterViewHolder holder, Attachment attachment, Knowledge knowledge, File newFile, File tempFile) {
            this.context = context;
            this.holder = holder;
            this.attachment = attachment;
            this.knowledge = knowledge;
            this.newFile = newFile;
            this.tempFile = tempFile;
            this.convertView = convertView;
        }

        /**
         * The start and cancel callbacks need no handling here.
         */
        @Override
        public void onStart(String videoId) {
        }

        @Override
        public void onFileLength(String videoId, int length) {
            LogFacade.createWriter().i("downloadVideo", "文件大小为。。。" + length);
            fileLength = length;
        }

        /**
         * Called from the download thread as data arrives. It first refreshes the chapter's
         * combined percentage, then checks the network on every call. Off Wi-Fi without
         * confirmation, it stops every tracked thread and asks whether to continue; with no
         * network at all, it resets every pending chapter.
         */
        @Override
        public void onProgress(String videoId, int exist, int total) {
            // 汇总本章节所有视频的进度并刷新进度条
            if (pendingProgress != null) {
                Map<String, Map<String, Integer>> progressList = pendingProgress.get(knowledge.id);
                if (progressList != null) {
                    // The per-video map was created in startDownload; this video's entry is
                    // overwritten with its latest counts before all videos of the chapter are
                    // summed. Example: video A reports 50 of 200 while video B stands at 150 of
                    // 200, so 200 of 400 gives 50.
                    Map<String, Integer> progressMap = progressList.get(videoId);
                    progressMap.put("exist", exist);
                    progressMap.put("total", total);
                    progressList.put(videoId, progressMap);
                    int total1 = 0;
                    int exist1 = 0;
                    for (Map<String, Integer> progressMap1 : progressList.values()) {
                        if (progressMap1.size() == 0) {
                            progressMap1.put("exist", 0);
                            progressMap1.put("total", 0);
                        }
                        exist1 += progressMap1.get("exist");
                        total1 += progressMap1.get("total");
                    }
                    // Computed on the worker thread and captured as final, so the UI runnable only
                    // has to set the bar.
                    final int percent = (int) (exist1 / (float) total1 * 100);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            holder.progressView.setProgress(percent);
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    });
                }
            }
            // 检测网络
            if (CommonUtils2.isNetworkAvailable(context)) {
                // 切换到非 wifi 网络时，暂停全部下载并询问是否继续
                if (!CommonUtils2.isWifiConnected(context) && !mobileDownloadConfirmed) {
                    for (VideoDownloadThread thread : downloadTasks.values()) {
                        thread.stopDownloader();
                        thread.setStop(true);
                    }
                    // A failure while posting, such as a context that is not an Activity, is only
                    // printed to the error stream.
                    try {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                            @Override
                            public void run() {
                                NBSRunnableInstrumentation.preRunMethod(this);
                                // A finishing Activity gets no dialog, and the threads stopped
                                // above stay stopped.
                                if (((Activity) context).isFinishing()) {
                                    NBSRunnableInstrumentation.sufRunMethod(this);
                                    return;
                                }
                                // The dialog is built on the parent Activity, or on this Activity
                                // when it has no parent.
                                Activity owner = ((Activity) context).getParent();
                                if (owner == null) {
                                    owner = (Activity) context;
                                }
                                CustomerDialog dialog = new CustomerDialog(owner);
                                // Confirm marks mobile data as accepted and deletes the DAO record
                                // and both files of every video in every pending chapter. It then
                                // rebuilds each thread in downloadTasks from its stored address,
                                // attachment, holder and chapter, so downloads start over from an
                                // empty file. Progress maps are kept, so rows keep showing
                                // progress until new counts arrive.
                                dialog.addMessage("当前为3G/4G网络，要继续吗？").setPositiveButton(R.string.dialog_confirm_button, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mobileDownloadConfirmed = true;
                                        for (Map<String, Map<String, Integer>> progressList : pendingProgress.values()) {
                                            for (String videoId3 : progressList.keySet()) {
                                                downloadManager.deleteByVideoId(videoId3);
                                                File dest = new File(AppDirectories.getExternalFilesSubDirectory(CourseKnowledgeAdapter.this.context, "video").getDirectory(), videoId3 + ".mp4");
                                                File temp = new File(AppDirectories.getExternalCacheSubDirectory(CourseKnowledgeAdapter.this.context, "temp").getDirectory(), videoId3 + ".mp4");
                                                if (dest.exists()) {
                                                    dest.delete();
                                                }
                                                if (temp.exists()) {
                                                    temp.delete();
                                                }
                                            }
                                        }
                                        // 重新开始下载

                                        for (String key : downloadTasks.keySet()) {
                                            VideoDownloadThread videoDownloadThread = downloadTasks.get(key);
                                            VideoDownloadListener listener = (VideoDownloadListener)videoDownloadThread.getFileDownloadListener();
                                            Knowledge knowledgechild = listener.getKnowledge();
                                            listener.getConvertView();
                                            String actualVideoUrl = videoDownloadThread.getRemoteFilePath();
                                            Attachment attachmentkey = listener.getAttachment();
                                            // Each restart passes the restarted video's own
                                            // holder, and replaces the map entry while the map is
                                            // being iterated over.
                                            startVideoDownload(actualVideoUrl,attachmentkey,listener.getHolder(),knowledgechild);
                                        }
                                    }
                                }).setNegativeButton(R.string.dialog_cancel_button, new DialogInterface.OnClickListener() {
                                    // Cancel deletes the DAO record and both files of every
                                    // pending video and clears every progress entry. It then
                                    // refreshes the list on the UI thread, so rows rebind from
                                    // what is left on disk.
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        for (Map<String, Map<String, Integer>> progressList : pendingProgress.values()) {
                                            for (String videoId3 : progressList.keySet()) {
                                                downloadManager.deleteByVideoId(videoId3);
                                                File dest = new File(AppDirectories.getExternalFilesSubDirectory(CourseKnowledgeAdapter.this.context, "video").getDirectory(), videoId3 + ".mp4");
                                                File temp = new File(AppDirectories.getExternalCacheSubDirectory(CourseKnowledgeAdapter.this.context, "temp").getDirectory(), File.separator + videoId3 + ".mp4");
                                                if (dest.exists()) {
                                                    dest.delete();
                                                }
                                                if (temp.exists()) {
                                                    temp.delete();
                                                }
                                            }
                                        }
                                        pendingProgress.clear();
                                        ((Activity) context).runOnUiThread(new Runnable() {
                                            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                                            @Override
                                            public void run() {
                                                NBSRunnableInstrumentation.preRunMethod(this);
                                                // 刷新列表
                                                notifyDataSetChanged();
                                                NBSRunnableInstrumentation.sufRunMethod(this);
                                            }
                                        });
                                    }
                                });
                                dialog.show();
                                NBSRunnableInstrumentation.sufRunMethod(this);
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // 网络断开：停止全部下载并清理文件
                for (String videoId2 : downloadTasks.keySet()) {
                    VideoDownloadThread thread = downloadTasks.get(videoId2);
                    thread.stopDownloader();
                }
                // After the threads are stopped, the DAO record and both files of every video in
                // every pending chapter are deleted and all progress entries are cleared. The
                // refresh then shows those rows with their download button again.
                for (Map<String, Map<String, Integer>> progressList : pendingProgress.values()) {
                    for (String videoId3 : progressList.keySet()) {
                        downloadManager.deleteByVideoId(videoId3);
                        File dest = new File(AppDirectories.getExternalFilesSubDirectory(CourseKnowledgeAdapter.this.context, "video").getDirectory(), videoId3 + ".mp4");
                        File temp = new File(AppDirectories.getExternalCacheSubDirectory(CourseKnowledgeAdapter.this.context, "temp").getDirectory(), videoId3 + ".mp4");
                        if (dest.exists()) {
                            dest.delete();
                        }
                        if (temp.exists()) {
                            temp.delete();
                        }
                    }
                }
                pendingProgress.clear();
                ((Activity) context).runOnUiThread(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        // 刷新列表
                        CxToast.makeText(CourseKnowledgeAdapter.this.context, "失去网络连接...").show();
                        notifyDataSetChanged();
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                });
            }
        }

        /**
         * Runs on the download thread after the downloader reports it finished. A size mismatch
         * fails the whole chapter. Otherwise the temp file is moved into the video directory and
         * indexed in the background. Once every attachment of the chapter is on disk, the row
         * switches to the delete view showing the total size.
         */
        @Override
        public void onComplete(String videoId) {
            try {
                LogFacade.createWriter().i("downloadVideo", "下载完成！！！");
                // 临时文件大小与服务端不一致，视为下载失败，清理本章节的全部下载
                if (tempFile.length() != fileLength) {
                    for (Attachment _atm : getAttachments(knowledge)) {
                        VideoDownloadThread downloadThread = downloadTasks.get(_atm.objectid);
                        if (downloadThread != null) {
                            downloadThread.stopDownloader();
                        }
                        downloadTasks.remove(_atm.objectid);
                        downloadManager.deleteByVideoId(_atm.objectid);
                        File dest = new File(AppDirectories.getExternalFilesSubDirectory(CourseKnowledgeAdapter.this.context, "video").getDirectory(), _atm.objectid + ".mp4");
                        File temp = new File(AppDirectories.getExternalCacheSubDirectory(CourseKnowledgeAdapter.this.context, "temp").getDirectory(), _atm.objectid + ".mp4");
                        if (dest.exists()) {
                            dest.delete();
                        }
                        if (temp.exists()) {
                            temp.delete();
                        }
                    }
                    pendingProgress.remove(knowledge.id);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            CxToast.makeText(CourseKnowledgeAdapter.this.context, "下载文件失败！").show();
                            // 下载按钮恢复
                            holder.downloadView.setVisibility(View.VISIBLE);
                            holder.removeView.setVisibility(View.GONE);
                            holder.statusLayout.setVisibility(View.GONE);
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    });
                    return;
                }
                //移动临时文件
                File path = newFile.getParentFile();
                // The video directory may not exist before the first finished download, so it is
                // created before the rename.
                if (!path.exists()) {
                    path.mkdirs();
                }
                tempFile.renameTo(newFile);
                // Whether the move took place is judged by the file now existing at the final
                // path, and only then is indexing started.
                if (newFile.exists()) {
                    try {
                        // Indexing runs on its own thread so the download thread can go straight
                        // on to the completion count; a path that is already indexed is skipped.
                        new Thread() {
                            @Override
                            public void run() {
                                // 将视频加入媒体索引
                                if (!MediaIndexManager.getInstance().isIndexed(newFile.getAbsolutePath())) {
                                    MediaIndexManager.getInstance().index(context, newFile.getAbsolutePath());
                                }
                            }
                        }.start();
                    } catch (Exception e) {
                        LogFacade.createWriter().e("NewKnowledgeAdapter", null, e);
                    }
                }
                // 统计章节内已下载完成的视频
                int downloadedCount = 0;
                long fileSize = 0;
                // Counted from disk as in bindChapterNode, so videos finished by earlier threads
                // of the chapter count too. Only a completion that finds every attachment on disk
                // removes the progress entry and switches the row.
                for (Attachment atm : getAttachments(knowledge)) {
                    File dest = new File(AppDirectories.getExternalFilesSubDirectory(CourseKnowledgeAdapter.this.context, "video").getDirectory(), atm.objectid + ".mp4");
                    if (dest.exists()) {
                        downloadedCount++;
                        fileSize += dest.length();
                    }

                }
                if (downloadedCount == getAttachments(knowledge).size()) {
                    final String fileSizeStr = formatFileSize(fileSize);
                    pendingProgress.remove(knowledge.id);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            holder.downloadView.setVisibility(View.GONE);
                            holder.removeView.setVisibility(View.VISIBLE);
                            holder.statusLayout.setVisibility(View.GONE);
                            holder.removeView.setText(fileSizeStr);
                            CxToast.makeText(CourseKnowledgeAdapter.this.context, "缓存后的视频，学习仍需网络，但不再消耗视频流量。").show();
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * VideoDownloadThread also calls this with a null exception when the server reports a
         * length of 0 or less; the exception is not read.
         */
        @Override
        public void onError(String videoId, Exception e) {
            // The task and temp file are cleaned on the UI thread. If the Activity is destroyed, the
            // early return skips that cleanup too.
            try {
                ((Activity) context).runOnUiThread(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        if (ImageLoader2.isActivityDestroyed(CourseKnowledgeAdapter.this.context)) {
                            NBSRunnableInstrumentation.sufRunMethod(this);
                            return;
                        }
                        Activity owner = ((Activity) context).getParent();
                        if (owner == null) {
                            owner = (Activity) context;
                        }
                        Dialog dialog = new AlertDialog.Builder(owner).setMessage("下载文件出错!").setPositiveButton(R.string.i_know, null).create();
                        dialog.show();
                        PopupManager.getInstance().add(dialog);
                        // 下载任务取消
                        downloadTasks.remove(attachment.objectid);
                        if (tempFile.exists()) {
                            tempFile.delete();
                        }
                        // 下载按钮恢复
                        holder.downloadView.setVisibility(View.VISIBLE);
                        holder.removeView.setVisibility(View.GONE);
                        holder.statusLayout.setVisibility(View.GONE);
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                });
            } catch (Exception _e) {
                _e.printStackTrace();
            }
        }

        @Override
        public void onCancel(String videoId) {
        }

        /**
         * Called when free external space is below the file length. The Activity is checked both
         * before posting and inside the runnable, because it can be destroyed in between. The
         * dialog is built on this Activity, the task and temp file are dropped, and the download
         * button comes back.
         */
        @Override
        public void onNoSpace(String videoId) {
            try {
                if (ImageLoader2.isActivityDestroyed(context)) {
                    return;
                }
                ((Activity) context).runOnUiThread(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        if (ImageLoader2.isActivityDestroyed(context)) {
                            NBSRunnableInstrumentation.sufRunMethod(this);
                            return;
                        }
                        Dialog dialog = new AlertDialog.Builder(CourseKnowledgeAdapter.this.context).setMessage("内存空间不足!").setPositiveButton(R.string.i_know, null).create();
                        dialog.show();
                        PopupManager.getInstance().add(dialog);
                        // 下载任务取消
                        downloadTasks.remove(attachment.objectid);
                        if (tempFile.exists()) {
                            tempFile.delete();
                        }
                        // 下载按钮恢复
                        holder.downloadView.setVisibility(View.VISIBLE);
                        holder.removeView.setVisibility(View.GONE);
                        holder.statusLayout.setVisibility(View.GONE);
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * getHolder, getAttachment and getKnowledge let the restart path in onProgress rebuild the
         * same download from a stored listener.
         */
        public ChapterViewHolder getHolder() {
            return holder;
        }

        public void setHolder(ChapterViewHolder holder) {
            this.holder = holder;
        }

        public Context getContext() {
            return context;
        }

        public void setContext(Context context) {
            this.context = context;
        }

        public Attachment getAttachment() {
            return attachment;
        }

        public void setAttachment(Attachment attachment) {
            this.attachment = attachment;
        }

        public Knowledge getKnowledge() {
            return knowledge;
        }

        public void setKnowledge(Knowledge knowledge) {
            this.knowledge = knowledge;
        }

        public View getConvertView() {
            return convertView;
        }

        public void setConvertView(View convertView) {
            this.convertView = convertView;
        }

    }

    /**
     * 下载线程
     */
    public class VideoDownloadThread extends Thread {
        /**
         * videoId is the key into downloadTasks and the DAO; remoteFilePath is kept so the
         * mobile-network restart reuses the fetched address without a new lookup.
         */
        private String videoId;
        private String remoteFilePath;
        private String saveFileName;
        private int fileLen;
        private int downloadSize;
        private DownloadListener fileDownloadListener;
        /**
         * Created only when run() begins.
         */
        private FileDownloader downloader = null;
        /**
         * Checked once at the start of run(), so setting it on a thread still queued on the
         * executor keeps that thread from downloading.
         */
        private boolean isStop = false;

        public VideoDownloadThread(DownloadListener fileDownloadListener) {
            this.fileDownloadListener = fileDownloadListener;
        }

        // 获取SD卡可用容量（字节）
        public long getSDCardAviailSize() {
            // Free bytes are the block size times the available block count on the volume holding
            // the app's external files directory. Example: 4096-byte blocks times 250,000 free
            // blocks give 1,024,000,000. Both values are held as long before multiplying.
            long aviailSize = 0;
            File path = AppDirectories.getExternalFilesDirectory(CourseKnowledgeAdapter.this.context).getDirectory();
            StatFs stat = new StatFs(path.getPath());
            // 获取单个数据块的大小(Byte)
            long blockSize = stat.getBlockSize();
            // 获取可用的数据块数量
            long availableBlocks = stat.getAvailableBlocks();
            LogFacade.createWriter().i("downloadVideo", "SDCard block size===============" + blockSize);
            LogFacade.createWriter().i("downloadVideo", "SDCard available block count===============" + availableBlocks);
            aviailSize = blockSize * availableBlocks;
            return aviailSize;
        }

        public void setFileDownloadListener(DownloadListener fileDownloadListener) {
            this.fileDownloadListener = fileDownloadListener;
        }

        public DownloadListener getFileDownloadListener() {
            return fileDownloadListener;
        }

        public void setVideoId(String videoId) {
            this.videoId = videoId;
        }

        public String getVideoId() {
            return videoId;
        }

        public void setDownloadSize(int downloadSize) {
            this.downloadSize = downloadSize;
        }

        public void setSaveFileName(String saveFileName) {
            this.saveFileName = saveFileName;
        }

        public void setRemoteFilePath(String remoteFilePath) {
            this.remoteFilePath = remoteFilePath;
        }

        public String getRemoteFilePath() {
            return remoteFilePath;
        }

        public int getFileLen() {
            return fileLen;
        }

        public boolean isStop() {
            return isStop;
        }

        public void setStop(boolean stop) {
            isStop = stop;
        }
        /**
         * Runs on the adapter's executor through execute, not through start(). In order, it asks
         * the server for the length and reports onError when that length is 0 or less. It then
         * passes the length to onFileLength for the later size check, and reports onNoSpace when
         * free space is smaller. Finally it downloads and sends onComplete only if the downloader
         * says it finished. Exceptions are printed and no callback follows them.
         */
        public void run() {
            if (!isStop) {
                downloader = new FileDownloader(downloadManager, this.videoId, this.remoteFilePath, this.saveFileName, 1, downloadSize);
                try {
                    downloader.setListener(this.fileDownloadListener);
                    // 查询服务端获得文件大小，回调文件大小
                    this.fileLen = downloader.getTotalLength();
                    if (this.fileLen <= 0) {
                        this.fileDownloadListener.onError(this.videoId, null);
                        return;
                    } else {
                        this.fileDownloadListener.onFileLength(this.videoId, this.fileLen);
                    }
                    // 检测容量是否够用
                    if (getSDCardAviailSize() < this.fileLen) {
                        this.fileDownloadListener.onNoSpace(videoId);
                        return;
                    }
                    LogFacade.createWriter().i("downloadVideo", "File Service fileSize " + this.fileLen);
                    downloader.download();
                    if (downloader.isFinished()) {
                        if (this.fileDownloadListener != null)
                            this.fileDownloadListener.onComplete(this.videoId);
                        LogFacade.createWriter().i("downloadVideo", "" + this.videoId + " download finished11111111111111111");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Does nothing before run() has created the downloader; setStop is what keeps a queued
         * thread from starting.
         */
        public void stopDownloader() {
            if (downloader != null) {
                // 停止下载
                downloader.stop();
            }
        }
    }

    /**
     * 课程节点操作事件监听类
     */
    public interface OnItemOptionListener {
        /**
         * The bind methods call these only after checking that the listener is set, and pass the
         * position captured at bind time.
         */
        void onPartClick(int _position, Knowledge _part);// 一级章节点击事件

        void onChapterClick(int _position, Knowledge _chapter);// 二级章节点击事件
    }

    /**
     * Receives taps on a chapter's check view, which bindChapterNode keeps hidden.
     */
    public interface OnRefreshStatusListener {
        void onCheckChanged(Knowledge knowledge);
    }


}
