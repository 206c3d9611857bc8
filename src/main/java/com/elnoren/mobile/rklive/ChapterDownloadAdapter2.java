/*
 * Binds each downloadable chapter into a row showing its category, course and chapter names, a
 * colored "downloaded/total" size in megabytes, a progress bar and a start/stop toggle. Pressing
 * the toggle flips the chapter's startDownload flag on the entity itself. Turning it on launches
 * RkDownloadService with this one chapter. Turning it off posts a TagEntry carrying the chapter
 * tag on the default EventBus. The touching field is true while a finger is down on any toggle,
 * and isTouching exposes it to the adapter's owner.
 */
package com.elnoren.mobile.rklive;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import download.TagEntry;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ChapterDownloadAdapter2 extends RecyclerView.Adapter<ChapterDownloadAdapter2.ChapterViewHolder> {

    /**
     * The chapter list is kept by reference, not copied, so the owner's edits show only after a
     * RecyclerView notify call.
     */
    private Context context;
    private List<RkChapterEntity> chapters;
    /**
     * One decimal place with at least one integer digit, e.g. 1,572,864 bytes / 1024 / 1024 = 1.5
     * gives "1.5".
     */
    private final DecimalFormat sizeFormat = new DecimalFormat("#0.0");
    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL of any row's button; one flag
     * is shared by all rows.
     */
    private boolean touching;

    public ChapterDownloadAdapter2(Context context, List<RkChapterEntity> chapters) {
        this.context = context;
        this.chapters = chapters;
    }

    @Override
    public int getItemCount() {
        return chapters == null ? 0 : chapters.size();
    }

    public boolean isTouching() {
        return touching;
    }

    @Override
    public void onBindViewHolder(@NonNull ChapterViewHolder holder, int position) {
        // The classify field is parsed as JSON for its "cname"; on a parse failure the type label
        // is cleared.
        RkChapterEntity chapter = chapters.get(position);
        String classify = chapter.getClassify();
        try {
            JSONObject jsonObject = new JSONObject(classify);
            String cname = jsonObject.getString("cname");
            holder.courseType.setText(cname);
        } catch (JSONException ex) {
            holder.courseType.setText("");
            LogFacade.createWriter().e("rk", null, ex);
        }
        holder.courseName.setText(chapter.getCourseName());
        holder.chapterName.setText(chapter.getChapterName());
        // Example: 3,145,728 current and 10,485,760 total bytes show "3.0M/10.0M", with only the
        // "3.0M" part colored.
        double hasDownloadSpace = (double) chapter.getCurrentSize() / 1024 / 1024;
        String head = sizeFormat.format(hasDownloadSpace) + "M";
        double needDownloadSpace = (double) chapter.getTotalSize() / 1024 / 1024;
        String tail = sizeFormat.format(needDownloadSpace) + "M";
        SpannableStringBuilder builder = new SpannableStringBuilder(head + "/" + tail);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.color_cc_publisher));
        builder.setSpan(colorSpan, 0, head.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        holder.downloadSpace.setText(builder);
        // The byte counts are shifted down until the total fits in an int, so sizes above
        // Integer.MAX_VALUE (about 2 GB) keep the bar proportional.
        long totalSize = chapter.getTotalSize();
        int shift = 0;
        // Example: a 5,000,000,000-byte total needs shift 2 (2,500,000,000 is still too big,
        // 1,250,000,000 fits). The current size is shifted by the same 2 so the ratio is kept. A
        // total of 0 gives max 0.
        while ((totalSize >> shift) > Integer.MAX_VALUE) {
            shift++;
        }
        holder.progressBar.setMax((int) (totalSize >> shift));
        holder.progressBar.setProgress((int) (chapter.getCurrentSize() >> shift));
        // The icon is reset from the stored flag on every bind, so a recycled row never keeps
        // another chapter's icon.
        if (chapter.isStartDownload() == 1) {
            setDownloadIcon(holder, R.drawable.rk_downloading);
        } else {
            setDownloadIcon(holder, R.drawable.rk_download);
        }
        holder.downloadButton.setEnabled(chapter.isEnable());
        // A fresh listener replaces the previous one on each bind, so it acts on this position's
        // chapter and holder. Returning true consumes every event, so no click listener on the
        // button would fire.
        holder.downloadButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        touching = true;
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // Only starting needs a URL; a chapter already marked as downloading can
                        // still be stopped with an empty URL. touching is cleared here because the
                        // rest of the case is skipped.
                        if (chapter.isStartDownload() != 1 && TextUtils.isEmpty(chapter.getDownloadUrl())) {
                            CxToast.makeText(context, R.string.cc_no_download_url).show();
                            touching = false;
                            break;
                        }
                        // The entity in the shared list is changed in place, so the owner sees the
                        // new flag without any callback.
                        chapter.setStartDownload(chapter.isStartDownload() == 1 ? 0 : 1);
                        if (chapter.isStartDownload() == 1) {
                            setDownloadIcon(holder, R.drawable.rk_downloading);
                        } else {
                            setDownloadIcon(holder, R.drawable.rk_download);
                        }
                        if (chapter.isStartDownload() == 1) {
                            startDownloadService(chapter);
                        } else {
                            // Stopping does not call the service; the request reaches only the
                            // subscribers of TagEntry on the default bus.
                            EventBus.getDefault().post(new TagEntry(chapter.getTag()));
                        }
                        touching = false;
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        touching = false;
                        break;
                    }
                }
                return true;
            }
        });
    }

    @NonNull
    @Override
    public ChapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rk_download_manager, null);
        return new ChapterViewHolder(root);
    }

    private void setDownloadIcon(ChapterViewHolder holder, int resId) {
        Drawable drawable = context.getResources().getDrawable(resId);
        // setCompoundDrawables draws nothing for a drawable without bounds, so it is sized to its
        // minimum width and height first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        holder.downloadButton.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Holds the row's views, found once when the holder is created so each bind reuses them.
     */
    public static class ChapterViewHolder extends RecyclerView.ViewHolder {
        private TextView courseType;
        private TextView courseName;
        private TextView chapterName;
        private TextView downloadSpace;
        private SeekBar progressBar;
        private TextView downloadButton;
        public ChapterViewHolder(@NonNull View itemView) {
            super(itemView);
            courseType = itemView.findViewById(R.id.course_type);
            courseName = itemView.findViewById(R.id.course_name);
            chapterName = itemView.findViewById(R.id.chapter_name);
            downloadSpace = itemView.findViewById(R.id.has_download_space);
            progressBar = itemView.findViewById(R.id.download_progress);
            downloadButton = itemView.findViewById(R.id.download_btn);
        }
    }

    /**
     * Sends a single chapter to RkDownloadService. The list and map extras still hold just this
     * one entry.
     */
    private void startDownloadService(RkChapterEntity chapter) {
        // With no URL the service is not started.
        if (TextUtils.isEmpty(chapter.getDownloadUrl())) {
            CxToast.makeText(context, R.string.cc_no_download_url).show();
            return;
        }
        Intent intent = new Intent(context, RkDownloadService.class);
        intent.putExtra("time_stamp", chapter.getTimeStamp());
        // Looks up the stored course row for the signed-in user's puid and the chapter's course
        // id. The first match is sent as course_info.
        String where = "puid=" + AccountManager.getInstance().getAccount().getPuid() + " and id=" + chapter.getCourseId();
        List<RkCourseInfoEntity> courseInfoEntities = RkCourseDao.getInstance(context).queryWhere(where);
        intent.putExtra("course_info", (Parcelable) courseInfoEntities.get(0));
        ArrayList<RkChapterEntity> chapterInfoEntities = new ArrayList<>(1);
        chapterInfoEntities.add(chapter);
        intent.putParcelableArrayListExtra("chapter_info", chapterInfoEntities);
        Map<String, String> downloadInfo = new HashMap<>(1);
        // Both maps are keyed by the chapter tag: download_info maps it to the URL and
        // password_info to the sub room id. The HashMap casts select the Serializable overload of
        // putExtra.
        downloadInfo.put(chapter.getTag(), chapter.getDownloadUrl());
        intent.putExtra("download_info", (HashMap<String, String>) downloadInfo);
        intent.putExtra("share_info", chapter.getShare());
        Map<String, String> passwordInfo = new HashMap<>(1);
        passwordInfo.put(chapter.getTag(), chapter.getSubRoomId());
        intent.putExtra("password_info", (HashMap<String, String>) passwordInfo);

        // Each toggle-on sends a new intent to the service.
        context.startService(intent);
    }
}
