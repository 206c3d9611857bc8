/*
 * Lists SubjectData rows with a logo, name, collection count and creation date. When showSubscribe
 * is set, each row also shows a button whose state comes from a ResourceDao lookup for the current
 * account and the subject's course id. Button clicks go to the listener as subscribe or
 * unsubscribe. Rows are recycled through a view holder stored in the row's tag.
 */
package com.elnoren.mobile.resource.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.SubjectData;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.ImageLoader2;
import com.makeramen.roundedimageview.RoundedImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.resource.db.ResourceDao;

public class SubjectListAdapter extends BaseAdapter {

	public interface SubjectActionListener {
		void onSubscribe(SubjectData subject);
		void onUnsubscribe(SubjectData subject);
	}
	
	public Context context;
	public List<SubjectData> subjects;
	public boolean showSubscribe;
	public SubjectActionListener listener;
	
	public SubjectListAdapter(Context mContext, List<SubjectData> subjectDatas, boolean isShowSubcriBtn) {
		this.context = mContext;
		this.subjects = subjectDatas;
		this.showSubscribe = isShowSubcriBtn;
	}

	public void setListener(SubjectActionListener listener) {
		this.listener = listener;
	}

	/**
	 * A null subject list shows an empty list rather than failing.
	 */
	public int getCount() {
		if (this.subjects == null) return 0;
		return this.subjects.size();
	}

	public Object getItem(int position) {
		return this.subjects.get(position);
	}

	/**
	 * Ids are just positions, so they are not stable when the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		SubjectViewHolder holder;
		if (convertView == null) {
			holder = new SubjectViewHolder();
			// Inflated without a parent, so the ListView supplies layout params on attach.
			convertView = LayoutInflater.from(context).inflate(R.layout.myandhis_subject_item, null);
			holder.logoImage = (RoundedImageView) convertView.findViewById(R.id.ivLogo);
			holder.titleText = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.countText = (TextView) convertView.findViewById(R.id.tvSubCount);
			holder.dateText = (TextView) convertView.findViewById(R.id.tvCreateDate);
			holder.subscribeButton = (TextView) convertView.findViewById(R.id.tvSubscri);
			convertView.setTag(holder);
		} else {
			holder = (SubjectViewHolder) convertView.getTag();
		}

		SubjectData subject = this.subjects.get(position);
		loadLogo(holder.logoImage, subject.getCover());
		holder.titleText.setText(subject.getName());
		holder.countText.setText("收藏量:" + subject.getSubCount());
		String dateString = formatDate(subject.getCreatetime());
		holder.dateText.setText(dateString);
		// When showSubscribe is false the button is never touched and keeps its layout state.
		if (showSubscribe) {
			bindSubscribeButton(subject, holder.subscribeButton);
		}
		return convertView;
	}
	
	/**
	 * Each bind runs a ResourceDao query for the current account's uid, the category string
	 * "100000001" and the subject's course id. The result chooses between the added style, whose
	 * click unsubscribes, and the add style, whose click subscribes.
	 */
	public final void bindSubscribeButton(final SubjectData subject, TextView btnSubscri) {
		btnSubscri.setVisibility(View.VISIBLE);
		ResourceDao course = ResourceDao.getInstance(context);
		if (course.exists(AccountManager.getInstance().getAccount().getUid(), "100000001", subject.getMooc_courseId())) {
			btnSubscri.setText(R.string.bookCollections_added_favor);
			btnSubscri.setTextColor(0xff999999);
			btnSubscri.setBackgroundResource(R.drawable.border_radius_gray);
			// The listener is looked up at click time, so a listener set after binding still
			// receives the click.
			btnSubscri.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (SubjectListAdapter.this.listener != null) {
						SubjectListAdapter.this.listener.onUnsubscribe(subject);
					}
				}
			});
		} else {
			btnSubscri.setText(R.string.bookCollections_add_favor);
			btnSubscri.setTextColor(0xff0099ff);
			btnSubscri.setBackgroundResource(R.drawable.border_radius_blue);
			btnSubscri.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (SubjectListAdapter.this.listener != null) {
						SubjectListAdapter.this.listener.onSubscribe(subject);
					}
				}
			});
		}
	}

	public final void loadLogo(RoundedImageView ivLogo, String imageUrl) {
		// Shows the default drawable from the gartetor library while loading or when there is no
		// image.
		ImageLoader2.loadImage(context, imageUrl, ivLogo, com.gartetor.R.drawable.ic_elnoren_default);
	}

	/**
	 * The date is epoch milliseconds formatted in the default time zone. Zero or negative gives an
	 * empty string, and a date in the current year drops its year.
	 */
	public final String formatDate(long date) {
		if (date <= 0) {
			return "";
		}
		String dateString = new SimpleDateFormat("yyyy-MM-dd").format(new Date(date)).toString();
		// The year check compares the formatted string's leading digits with the current calendar
		// year, so only dates in this year take the shorter month-day form.
		String prefix = "" + Calendar.getInstance().get(Calendar.YEAR);
		if (dateString.startsWith(prefix)) {
			dateString = new SimpleDateFormat("MM-dd").format(new Date(date)).toString();
		}
		return dateString;
	}

	/**
	 * Cached in the row view's tag so recycled rows skip the findViewById lookups.
	 */
	public class SubjectViewHolder {
		public RoundedImageView logoImage;
		public TextView titleText;
		public TextView countText;
		public TextView dateText;
		public TextView subscribeButton;
	}
}
