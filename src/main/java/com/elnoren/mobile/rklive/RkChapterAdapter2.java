/*
 * Binds a list of RkChapterEntity items to RecyclerView rows, showing the chapter index, the name,
 * the size in megabytes and a teacher name read from a JSON string. The list is kept by reference
 * rather than copied, and a null list counts as zero rows. ChapterViewHolder looks up each row's
 * views once, and binding reaches them through its static accessors.
 */
package com.elnoren.mobile.rklive;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.R;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RkChapterAdapter2 extends RecyclerView.Adapter<RkChapterAdapter2.ChapterViewHolder> {

    public List<RkChapterEntity> chapters;

    public RkChapterAdapter2(List<RkChapterEntity> datas) {
        chapters = datas;
    }

    @Override
    public int getItemCount() {
        return chapters == null ? 0 : chapters.size();
    }

    /**
     * The byte count is divided by 1024 twice and printed with one decimal. For example, 5,242,880
     * bytes gives 5.0 and 1,572,864 gives 1.5. The #0.0 pattern keeps the leading zero, so 104,857
     * bytes shows 0.1.
     */
    public final String formatSizeMb(RkChapterEntity data) {
        double sizeLong = data.getTotalSize() / 1024.0;
        sizeLong = sizeLong / 1024;
        DecimalFormat dcmFmt = new DecimalFormat("#0.0");
        return dcmFmt.format(sizeLong);
    }

    @Override
    public void onBindViewHolder(@NonNull ChapterViewHolder holder, int position) {
        RkChapterEntity data = chapters.get(position);
        ChapterViewHolder.chapterIndexOf(holder).setText(String.valueOf(data.getChapterIndex()));
        ChapterViewHolder.chapterTitleOf(holder).setText(data.getChapterName());
        // formatSizeMb returns only the number, so the unit letter is appended here.
        ChapterViewHolder.sizeOf(holder).setText(formatSizeMb(data) + "M");

        // The teacher field holds a JSON object; malformed JSON is logged and the row shows
        // an empty teacher name.
        try {
            JSONObject teacherJ = new JSONObject(data.getTeacher());
            // getString also throws JSONException when the teacherName key is missing, and that
            // case lands in the catch below as well.
            ChapterViewHolder.teacherNameOf(holder).setText(teacherJ.getString("teacherName"));
        } catch (JSONException e) {
            ChapterViewHolder.teacherNameOf(holder).setText("");
            LogFacade.createWriter().e("rk", null, e);
        }

    }

    @NonNull
    @Override
    public ChapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With a null parent, the layout parameters on the layout file's root are not applied, so
        // the row gets default parameters from the layout manager.
        @SuppressLint("InflateParams") View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rk_offline_download_chapter, null);
        return new ChapterViewHolder(root);
    }

    public static class ChapterViewHolder extends RecyclerView.ViewHolder {

        public TextView chapterIndexView;

        public TextView chapterTitleView;

        public TextView sizeView;

        public TextView teacherNameView;

        /**
         * Views are found once here, so binding a row never searches the view tree again.
         */
        public ChapterViewHolder(View itemView) {
            super(itemView);
            chapterIndexView = itemView.findViewById(R.id.chapter_index);
            chapterTitleView = itemView.findViewById(R.id.chapter_title);
            teacherNameView = itemView.findViewById(R.id.teacher_name);
            sizeView = itemView.findViewById(R.id.size);
        }

        public static TextView chapterIndexOf(ChapterViewHolder holder) {
            return holder.chapterIndexView;
        }

        public static TextView chapterTitleOf(ChapterViewHolder holder) {
            return holder.chapterTitleView;
        }

        public static TextView teacherNameOf(ChapterViewHolder holder) {
            return holder.teacherNameView;
        }

        public static TextView sizeOf(ChapterViewHolder holder) {
            return holder.sizeView;
        }
    }
}
