/*
 * Shows the chapter rows of a download-selection list, binding each RkChapterEntity from a
 * caller-owned list into a cached ChapterViewHolder. Binding picks one of four row states from the
 * entity's download and unzip status: a selectable checkbox, or a pending, downloading or
 * downloaded label. Checkbox changes are written back into the entity and reported through the
 * optional RkAdapterListener. A tap on a downloaded row looks the chapter up again through
 * RkChapterDao and, if a matching row is found, opens it with RkLiveLauncher as a local replay.
 */
package com.elnoren.mobile.rklive;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.liulishuo.okdownload.StatusUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RkChapterAdapter extends RecyclerView.Adapter<RkChapterAdapter.ChapterViewHolder> {
    /**
     * The list passed to the constructor, kept by reference, so selection changes written into its
     * entities are seen directly by the caller.
     */
    private List<RkChapterEntity> chapters;
    /**
     * Optional, and read at each checkbox change, so it can be set or replaced after rows are
     * bound.
     */
    private RkAdapterListener listener;

    public RkChapterAdapter(List<RkChapterEntity> datas) {
        this.chapters = datas;
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty list.
        return chapters == null ? 0 : chapters.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ChapterViewHolder holder, final int position) {
        // The listeners below capture this entity, so each handler acts on the chapter bound at
        // this moment.
        final RkChapterEntity RkChapterEntity = chapters.get(position);

        holder.chapterIndexView.setText(String.valueOf(RkChapterEntity.getChapterIndex()));
        holder.chapterTitleView.setText(RkChapterEntity.getChapterName());

        // teacher holds a JSON object. If it fails to parse or has no teacherName, the error is
        // logged and the name is cleared.
        try {
            JSONObject teacher = new JSONObject(RkChapterEntity.getTeacher());
            holder.teacherNameView.setText(teacher.getString("teacherName"));
        } catch (JSONException e) {
            holder.teacherNameView.setText("");
            LogFacade.getInstance().e(RkConstants.logTag, null, e);
        }

        // Clearing the listener before restoring the check state does two things. It stops a
        // recycled holder's previous listener from firing and writing this value into the entity
        // it was bound to earlier. It also keeps the restore itself from notifying listener.
        holder.selectCheckBox.setOnCheckedChangeListener(null);
        holder.selectCheckBox.setChecked(RkChapterEntity.isSelected());
        holder.selectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                RkChapterEntity.setSelected(isChecked);
                if (listener != null) {
                    listener.onSelectionChanged();
                }
            }
        });

        // The four branches are tested in order, and each sets all four views, so a recycled row
        // never keeps a state from an earlier chapter. A COMPLETED status whose unzip status is
        // not 1 falls past the second branch into the third: for example, COMPLETED with unzip
        // status 0 shows the downloading label.
        if (RkChapterEntity.getDownloadStatus() == StatusUtil.Status.PENDING.ordinal()) { // 等待下载
            holder.selectCheckBox.setVisibility(View.GONE);
            holder.downloadedView.setVisibility(View.GONE);
            holder.downloadingView.setVisibility(View.GONE);
            holder.pendingView.setVisibility(View.VISIBLE);

            // Only the downloaded state uses bg_cc_chapter2; the other three states use
            // bg_cc_chapter.
            holder.chapterIndexView.setBackgroundResource(R.drawable.bg_cc_chapter);
        } else if (RkChapterEntity.getDownloadStatus() == StatusUtil.Status.COMPLETED.ordinal()
                && RkChapterEntity.getUnzipStatus() == 1) { // 下载完成, 并且解压成功
            holder.selectCheckBox.setVisibility(View.GONE);
            holder.downloadedView.setVisibility(View.VISIBLE);
            holder.downloadingView.setVisibility(View.GONE);
            holder.pendingView.setVisibility(View.GONE);

            holder.chapterIndexView.setBackgroundResource(R.drawable.bg_cc_chapter2);
        } else if (RkChapterEntity.getDownloadStatus() == StatusUtil.Status.RUNNING.ordinal()
                || RkChapterEntity.getDownloadStatus() == StatusUtil.Status.IDLE.ordinal()
                || RkChapterEntity.getDownloadStatus() == StatusUtil.Status.COMPLETED.ordinal()) { // 下载中 状态为未开始也是下载中
            holder.selectCheckBox.setVisibility(View.GONE);
            holder.downloadedView.setVisibility(View.GONE);
            holder.downloadingView.setVisibility(View.VISIBLE);
            holder.pendingView.setVisibility(View.GONE);

            holder.chapterIndexView.setBackgroundResource(R.drawable.bg_cc_chapter);
        } else {
            // A status that is none of pending, running, idle or completed leaves the row
            // selectable for download.
            holder.selectCheckBox.setVisibility(View.VISIBLE);
            holder.downloadedView.setVisibility(View.GONE);
            holder.downloadingView.setVisibility(View.GONE);
            holder.pendingView.setVisibility(View.GONE);

            holder.chapterIndexView.setBackgroundResource(R.drawable.bg_cc_chapter);
        }

        // Only a downloaded row opens a replay, on the lift of a tap. A downloaded row keeps the
        // touch from its press so the lift reaches it (a scroll cancels it); otherwise returning
        // false lets the touch pass on to other handlers.
        holder.rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    return holder.downloadedView.getVisibility() == View.VISIBLE;
                }

                if (event.getAction() == MotionEvent.ACTION_UP
                        && holder.downloadedView.getVisibility() == View.VISIBLE) { // 已下载，则播放本地回放

                    // When isFastClick reports a repeat within the 2000 ms window, the lift is
                    // ignored and nothing opens.
                    if (CommonUtils.isFastClick(2000)) { // 2秒过滤
                        return false;
                    }

                    // The row is read again from the database rather than taken from the list
                    // entity, so a chapter whose stored status no longer matches these conditions
                    // opens nothing.
                    String selection = "puid=" + AccountManager.getInstance().getAccount().getPuid() +
                            " and course_id=" + RkChapterEntity.getCourseId() + " and id=" + RkChapterEntity.getId() +
                            " and download_status=2 and unzip_status=1";
                    List<RkChapterEntity> chapterEntities = RkChapterDao.getInstance(holder.rootView.getContext()).queryWhere(selection);
                    // A null or empty result leaves the tap with no effect.
                    if (chapterEntities != null && chapterEntities.size() > 0) {
                        RkChapterEntity querychapter = chapterEntities.get(0);
                        Rk46LocalParams rk46LocalParams = new Rk46LocalParams();
                        // Numeric ids become strings by concatenation with an empty string.
                        rk46LocalParams.setCourseId(querychapter.getCourseId() + "");
                        rk46LocalParams.setChapterId(querychapter.getId() + "");
                        rk46LocalParams.setFilePath(querychapter.getFilePath());
                        rk46LocalParams.setCourseName(querychapter.getCourseName());
                        rk46LocalParams.setSubRoomId(querychapter.getSubRoomId());

                        RkLiveLauncher.openLocalReplay(holder.rootView.getContext(), rk46LocalParams);
                    }
                }

                return false;
            }
        });

    }

    @NonNull
    @Override
    public ChapterViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        // Each holder inflates one row, and its views are then looked up once in
        // ChapterViewHolder.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rk_select_download, null);
        return new ChapterViewHolder(view);
    }

    /**
     * Finds every row view once when the row is created, so binding only sets values.
     */
    public static class ChapterViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private TextView chapterIndexView; // 课次序号
        private TextView chapterTitleView; // 课次标题
        private TextView teacherNameView; // 教师名

        private CheckBox selectCheckBox; // 选中框
        private TextView downloadedView; // "已下载"标签
        private TextView downloadingView; // "下载中"标签
        private TextView pendingView; // "等待下载中"标签

        public ChapterViewHolder(View itemView) {
            super(itemView);

            rootView = itemView;
            chapterIndexView = itemView.findViewById(R.id.chapter_index);
            chapterTitleView = itemView.findViewById(R.id.chapter_title);
            teacherNameView = itemView.findViewById(R.id.teacher_name);
            selectCheckBox = itemView.findViewById(R.id.select);
            downloadedView = itemView.findViewById(R.id.has_downloaded);
            downloadingView = itemView.findViewById(R.id.is_downloading);
            pendingView = itemView.findViewById(R.id.is_download_pending);
        }
    }

    /**
     * Called after each change of a row's checkbox made once binding is done, after the entity's
     * selected flag is updated. The state restore during binding does not trigger it.
     */
    public interface RkAdapterListener {

        /**
         * 选中状态改变事件
         */
        void onSelectionChanged();

    }

    /**
     * Passing null stops further selection callbacks.
     */
    public void setListener(RkAdapterListener listener) {
        this.listener = listener;
    }
}
