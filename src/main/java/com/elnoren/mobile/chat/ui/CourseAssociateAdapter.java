/*
 * RecyclerView adapter for a list of courses with two modes chosen by selectMode. In normal mode,
 * tapping a row reports the course to the OnItemClickListener. In select mode, each row shows a
 * checkbox, and tapping the row toggles it. Checkbox changes add courses to or remove them from
 * selectedCourses, and getSelectedCourses returns that same list. selectMode is read only while
 * rows bind, so after setSelectMode the caller must refresh the rows for the change to show.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.gartetor.util.ImageLoader2;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.util4.ImageUrlUtils;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class CourseAssociateAdapter extends RecyclerView.Adapter<CourseAssociateAdapter.CourseViewHolder> {

    public List<Course> courses;
    /**
     * Membership goes through List.contains and remove, so Course equality decides what counts as
     * a duplicate. The list starts empty and nothing in this adapter clears it.
     */
    public List<Course> selectedCourses = new ArrayList<>();
    public Context context;
    public OnItemClickListener itemClickListener;
    public boolean cancelAssociate;
    public boolean selectMode;

    public CourseAssociateAdapter(Context context, List<Course> courses) {
        this.context = context;
        this.courses = courses;
    }

    public interface OnItemClickListener {
        void onCourseClick(Course course);
        void onCourseSelected(Course course);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setCancelAssociate(boolean cancelAssociate) {
        this.cancelAssociate = cancelAssociate;
    }

    @NonNull
    @Override
    public CourseAssociateAdapter.CourseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CourseViewHolder(LayoutInflater.from(context).inflate(R.layout.item_course_associate, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CourseAssociateAdapter.CourseViewHolder holder, int position) {
        // onBindViewHolder relies on courses being non-null whenever getItemCount is above zero.
        bindItem(holder, courses.get(position));
    }

    public final void bindItem(CourseViewHolder h, Course course) {
        h.nameView.setText(course.name);
        h.ownerView.setText(course.teacherfactor);
        String imgUrl = ImageUrlUtils.squareUrl(course.imageurl, 120);
        ImageLoader2.loadImage(context, imgUrl, h.avatarView, R.drawable.ic_default_image, R.drawable.ic_default_image);
        if (selectMode) {
            // The old listener is cleared first so that restoring the checked flag does not
            // update the selection of the course this holder showed before.
            h.checkBox.setOnCheckedChangeListener(null);
            h.checkBox.setChecked(selectedCourses.contains(course));
            h.checkBox.setVisibility(View.VISIBLE);
            h.nextArrow.setVisibility(View.GONE);
        } else {
            h.nextArrow.setVisibility(View.VISIBLE);
            h.checkBox.setVisibility(View.GONE);
        }
        // The listener is set in both modes and replaces the previous one, and it captures this
        // row's course, so a recycled holder updates the course it now shows.
        h.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // A course already in the list is not added a second time.
                    if (!selectedCourses.contains(course)) {
                        selectedCourses.add(course);
                    }
                } else {
                    // remove(Object) drops the first equal course, and unchecking a course that is
                    // not in the list does nothing.
                    selectedCourses.remove(course);
                }
            }
        });
        if (selectMode) {
            // In select mode the whole row toggles the box, which fires the listener above and
            // updates selectedCourses.
            h.itemView.setOnClickListener(view -> toggleSelection(h, view));
        } else {
            // In normal mode a click is reported only when a listener has been set; otherwise it
            // is ignored.
            h.itemView.setOnClickListener(v -> {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (itemClickListener != null) {
                    itemClickListener.onCourseClick(course);
                }
                NBSActionInstrumentation.onClickEventExit();
            });
        }
    }

    public List<Course> getSelectedCourses() {
        return selectedCourses;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public static class CourseViewHolder extends RecyclerView.ViewHolder {

        public CircleImageView avatarView;
        public CheckBox checkBox;

        public TextView nameView, ownerView;
        public ImageView nextArrow;

        public CourseViewHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.cb_selected);
            avatarView = itemView.findViewById(R.id.ivPhoto);
            nameView = itemView.findViewById(R.id.tv_course_name);
            ownerView = itemView.findViewById(R.id.tv_owner_name);
            nextArrow = itemView.findViewById(R.id.iv_next);
        }
    }

    /**
     * setChecked with the inverted state triggers onCheckedChanged, so a row tap updates the
     * selection through the same path as a tap on the box itself.
     */
    private static void toggleSelection(CourseViewHolder h, View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        h.checkBox.setChecked(!h.checkBox.isChecked());
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items, so no row is bound and courses is never read.
        return courses == null ? 0 : courses.size();
    }
}
