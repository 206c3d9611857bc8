/*
 * Lists the user's courses for offline use. Each row shows the category, the name, how many
 * chapters are fully downloaded and their total size, the expiry date with the days left, an
 * expired badge and a cover image. Each bind queries RkChapterDao for this course's chapters that
 * are both downloaded (download_status=2) and unzipped (unzip_status=1). It then works out the
 * remaining days from the course's stored timestamp and expiry time and writes the result back
 * onto the entity. Both labels get colored spans whose offsets come from the text built just
 * before them.
 */
package com.elnoren.mobile.rklive;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.ImageLoader2;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseDownloadAdapter extends RecyclerView.Adapter<CourseDownloadAdapter.CourseViewHolder> {

    /**
     * getRemainingDays returns this in place of a day count, and onBindViewHolder compares against
     * it to choose the expiry text layout.
     */
    private static final String TIME_ERROR_TEXT = "系统时间有误";

    private Context context;
    private List<RkCourseInfoEntity> courses;

    public CourseDownloadAdapter(Context context, List<RkCourseInfoEntity> courses) {
        this.context = context;
        this.courses = courses;
    }

    @Override
    public int getItemCount() {
        return courses == null ? 0 : courses.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CourseViewHolder holder, int position) {
        // If classify does not parse, the error is logged and courseType keeps whatever text it
        // already had.
        RkCourseInfoEntity course = courses.get(position);
        String classify = course.getClassify();
        try {
            JSONObject jsonObject = new JSONObject(classify);
            String cname = jsonObject.getString("cname");
            holder.courseType.setText(cname);
        } catch (JSONException ex) {
            LogFacade.createWriter().e("rk", null, ex);
        }
        holder.courseName.setText(course.getCourseName());
        // This database query runs on every bind, on the calling thread.
        String where = "puid=" + AccountManager.getInstance().getAccount().getPuid() + " and course_id=" +
                course.getId() + " and download_status=2 and unzip_status=1";
        List<RkChapterEntity> chapterEntities = RkChapterDao.getInstance(context).queryWhere(where);
        String space = formatTotalSizeMb(chapterEntities);
        StringBuilder builder = new StringBuilder();
        // Example: 3 finished chapters totalling 12.5 MB, with a chapter count of 10, give "已下载
        // 3(12.5 M) | 全部 10".
        builder.append("已下载").append(" ").append(chapterEntities.size() + "").append("(").append(space).append(" ").
                append("M").append(")").append(" ").append("|").append(" ").append("全部").append(" ").append(course.getChapterCount());
        holder.downloadCount.setText(builder);
        // Only the part before the first space, the date, is shown. A value without a space is
        // shown whole.
        String[] times = course.getExpiryTime().split(" ");
        String time = times[0];
        String remainingTime = getRemainingDays(course);
        // The result is stored on the entity, so other holders of the course read the same value.
        course.setRemainingTime(remainingTime);
        SpannableStringBuilder spannableStringBuilder;
        if (TIME_ERROR_TEXT.equals(remainingTime)) {
            spannableStringBuilder = new SpannableStringBuilder();
            // Error layout: date, then " 到期 " (four characters), then the error text. The spans
            // color the date, those four characters in grey, and the rest.
            spannableStringBuilder.append(time).append(" ").append("到期").append(" ").append(remainingTime);
            int endPos = time.length();
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.color_cc_publisher));
            spannableStringBuilder.setSpan(colorSpan, 0, endPos, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(context.getResources().getColor(com.gartetor.R.color.color_999999));
            spannableStringBuilder.setSpan(colorSpan1, endPos, endPos + 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(context.getResources().getColor(R.color.color_cc_publisher));
            spannableStringBuilder.setSpan(colorSpan2, endPos + 4, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.remainingTime.setText(spannableStringBuilder);
        } else {
            spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(time).append(" ").append("到期").append(" ").append("距离到期还有").append(remainingTime).append("天");
            // lastIndexOf matters because the day count can also appear among the date's digits.
            // The count is always the last match, since only "天" follows it.
            int startEndAt = spannableStringBuilder.toString().lastIndexOf(remainingTime);
            int endPos = time.length();
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.color_cc_publisher));
            spannableStringBuilder.setSpan(colorSpan, 0, endPos, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(context.getResources().getColor(com.gartetor.R.color.color_999999));
            spannableStringBuilder.setSpan(colorSpan1, endPos, startEndAt, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(context.getResources().getColor(R.color.color_cc_publisher));
            spannableStringBuilder.setSpan(colorSpan2, startEndAt, startEndAt + remainingTime.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            ForegroundColorSpan colorSpan3 = new ForegroundColorSpan(context.getResources().getColor(com.gartetor.R.color.color_999999));
            // This grey span covers only the single "天" character after the count.
            spannableStringBuilder.setSpan(colorSpan3, startEndAt + remainingTime.length(), startEndAt + remainingTime.length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.remainingTime.setText(spannableStringBuilder);
        }

        // The badge shows only when the count is exactly "0", which happens when expiry is at or
        // before the stored timestamp. The error text never shows it.
        holder.expiredIcon.setVisibility("0".equals(remainingTime) ? View.VISIBLE : View.GONE);
        ImageLoader2.loadImage(context, course.getCoverImg(), holder.courseImage, com.gartetor.R.drawable.icon_user_head_portrait);
    }

    /**
     * Sums totalSize, not currentSize, as a double and formats it in megabytes to one decimal. For
     * example, 2,621,440 bytes gives "2.5", and an empty list gives "0.0".
     */
    private String formatTotalSizeMb(List<RkChapterEntity> chapters) {
        double sizeTotal = 0;
        for (RkChapterEntity chapter : chapters) {
            sizeTotal += chapter.getTotalSize();
        }
        DecimalFormat format = new DecimalFormat("#0.0");
        return format.format(sizeTotal / 1024 / 1024);
    }

    @NonNull
    @Override
    public CourseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(context).inflate(R.layout.item_rk_offline_download, null);
        return new CourseViewHolder(root);
    }

    /**
     * Trusts the day count only if the device clock is within one day, either way, of the course's
     * stored timestamp. If the timestamp fails to parse, tsMs stays 0, the clock is far from it,
     * and the error text is returned.
     */
    private String getRemainingDays(RkCourseInfoEntity course) {
        String timeStamp = course.getTimeStamp();
        long tsMs = 0;
        try {
            tsMs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(timeStamp).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long duration = System.currentTimeMillis() - tsMs;
        if (Math.abs(duration) < DateUtils.DAY_IN_MILLIS) { // 系统时间在正常范围内，显示到期时间
            long expiryTs = 0;
            try {
                expiryTs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(course.getExpiryTime()).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Days are counted from the stored timestamp, not from now, as whole days plus one.
            // Examples: 36 hours gives 1 + 1 = 2, and exactly 48 hours gives 3. A zero or negative
            // span gives "0", including an expiry that failed to parse and stayed 0.
            long dur = expiryTs - tsMs;
            long remainingDay = 0;
            if (dur > 0) {
                remainingDay = dur / 1000 / 60 / 60 / 24 + 1;
            }
            return remainingDay + "";
        } else { // 时间不同步或异常设置，显示系统时间有误
            return TIME_ERROR_TEXT;
        }
    }

    /**
     * Row views, found once per holder and reused on each bind.
     */
    public static class CourseViewHolder extends RecyclerView.ViewHolder {
        public TextView courseType;
        public TextView courseName;
        public TextView downloadCount;
        public TextView remainingTime;
        public ImageView courseImage;
        public ImageView expiredIcon;

        public CourseViewHolder(@NonNull View itemView) {
            super(itemView);
            courseType = itemView.findViewById(R.id.course_type);
            courseName = itemView.findViewById(R.id.course_name);
            downloadCount = itemView.findViewById(R.id.download_count);
            remainingTime = itemView.findViewById(R.id.remaining_time);
            courseImage = itemView.findViewById(R.id.course_image);
            expiredIcon = itemView.findViewById(R.id.expired);
        }
    }
}
