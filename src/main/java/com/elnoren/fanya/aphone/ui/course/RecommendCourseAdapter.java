/*
 * Lists recommended courses, taken from the class list when it is non-empty and from the course
 * list otherwise, followed by two extra rows. The last extra row is always a bottom placeholder;
 * the one before it is either a placeholder or an invisible copy of the last item, depending on
 * whether its position is even. Real rows show a resized cover, the course name and a line of
 * teacher factor plus school in parentheses.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.fanya.aphone.view.AsyncImageView;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;

import app.util4.ImageUrlUtils;

import java.util.ArrayList;

public class RecommendCourseAdapter extends BaseAdapter{
	
	public Context context;
	
	public ArrayList<Course> courseList;
	public ArrayList<Clazz> clazzList;
	
	public RecommendCourseAdapter(Context context){
		this.context=context;
	}
	
	public ArrayList<Clazz> getClazzList() {
		return clazzList;
	}

	public ArrayList<Course> getCourseList() {
		return courseList;
	}

	public void setClazzList(ArrayList<Clazz> listClazz) {
		this.clazzList = listClazz;
	}

	public void setCourseList(ArrayList<Course> listCourse)
	{
		this.courseList = listCourse;
	}
	
	

	@Override
	public int getCount() {
		
		if(clazzList!=null&&!clazzList.isEmpty())
		{
			// n items give n+2 rows, so 3 classes give 5. A non-empty class list wins; with an
			// empty class list and a null course list the count is 0.
			return clazzList.size()+2;
		}
		if(courseList!=null)
		{
			return courseList.size()+2;
		}
		
		return 0;
	}

	@Override
	public Object getItem(int pos) {
		
		// With count n+2, pos+3 > n+2 exactly when pos >= n, so both extra rows return null.
		if(pos+3>this.getCount()){
			return null;
		}
		
		if(clazzList!=null&&!clazzList.isEmpty())
		{
			return clazzList.get(pos);
		}
		return courseList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		if(pos+3>this.getCount()){
			return -1;
		}
		
		if(clazzList!=null&&!clazzList.isEmpty())
		{
			// Ids are parsed from the id string; a non-numeric id throws NumberFormatException.
			return Long.parseLong(clazzList.get(pos).id);
		}
		
		return Long.parseLong(courseList.get(pos).id);
	}

	@Override
	public View getView(int pos, View itemView, ViewGroup parent) {
		
		final int index = pos + 1;
		// The last row, and the second to last one on an even position, show the bottom placeholder
		if(index == this.getCount() || (index == this.getCount() - 1 && pos % 2 == 0)){
			return LayoutInflater.from(context).inflate(R.layout.main_bottom_placeholder, null);
		}
		
		RecommendViewHolder2 holder = null;
		
		// Placeholder views carry no tag, so a recycled placeholder is inflated anew instead of
		// cast to a holder.
		if(null == itemView || itemView.getTag() == null){
			itemView=LayoutInflater.from(context).inflate(R.layout.item_course_recommend, null);
			
			holder = new RecommendViewHolder2();
			
			holder.iconView = (AsyncImageView) itemView.findViewById(R.id.icon);
			holder.titleView = (TextView) itemView.findViewById(R.id.title);
			holder.progressLayout = (LinearLayout) itemView.findViewById(R.id.ll_progress);
			holder.progressBar = (ProgressBar) itemView.findViewById(R.id.pb_job);
			holder.progressView = (TextView) itemView.findViewById(R.id.tv_job_progress);
			holder.creatorView = (TextView) itemView.findViewById(R.id.creator);

			itemView.setTag(holder);
		}else{
			holder = (RecommendViewHolder2)itemView.getTag();
		}
		
		// Reached only at odd pos count-1; the row binds item pos-1 and stays invisible, so n=3
		// binds item 2 at pos 3.
		if(index == this.getCount() - 1){
			itemView.setVisibility(View.INVISIBLE);
			pos = pos - 1;
		}else{
			itemView.setVisibility(View.VISIBLE);
		}
		
		Course item = null;
		
		if(clazzList!=null&&!clazzList.isEmpty())
		{
			// Class rows display their course, so each clazz.course must be non-null.
			item = clazzList.get(pos).course;
     }else
     {
		 item = courseList.get(pos);
      }
     
     StringBuilder builder = new StringBuilder();
     
     String schoolName = item.provideschool;
     
     
     
     String teacher = item.teacherfactor;
     if(!TextUtils.isEmpty(teacher)){
    	 builder.append(teacher);
     }
     String coverPic = item.imageurl;
     if (!TextUtils.isEmpty(coverPic)) {
			// Non-empty cover URLs are resized for 340 by 202 through ImageUrlUtils; an empty or
			// null URL goes to the view unchanged.
			coverPic = ImageUrlUtils.shapedUrl(coverPic, 340,
					202, 1);
		}
		
		holder.iconView.setImageUrl(coverPic);
		
		holder.titleView.setText(item.name);

		if (!TextUtils.isEmpty(schoolName)) {
			// The school follows the teacher factor in parentheses; "A" and "B" give "A(B)", the
			// school alone gives "(B)".
			builder.append("(" + schoolName + ")");
		}

		holder.creatorView.setText(builder.toString());
		return itemView;
	}
	
	public class RecommendViewHolder2{
		
		public TextView titleView;
		public AsyncImageView iconView;
		public TextView creatorView;
		public ProgressBar progressBar;
		public LinearLayout progressLayout;
		public TextView progressView;
		
	}


}
