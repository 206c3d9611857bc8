/*
 * Backs a ListView of shielded contacts: each row shows a person's avatar, name and school name,
 * and its attention button hands that person to the registered ContactShieldListener through
 * onCancelShield. Rows are recycled through a view holder kept in the row's tag, so child views
 * are looked up only when a row is first inflated. The person list is held by reference; getCount
 * and getItem treat a null list as empty, while getView reads the list directly.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.gartetor.R;
import com.gartetor.util.ImageLoader2;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class ContactShieldAdapter extends BaseAdapter {

	/**
	 * Assigned by reference, so edits the caller makes to this list show up after
	 * notifyDataSetChanged.
	 */
	private List<ContactPersonInfo> persons;
	private Context context;
	/**
	 * Read when a click happens, not when the row is bound, so a listener set after the rows are
	 * drawn still receives clicks; while it is null, clicks do nothing.
	 */
	ContactShieldListener listener;
	private PersonGroupDataManager contactManager;

	public ContactShieldAdapter(List<ContactPersonInfo> persons, Context context) {
		this.persons = persons;
		this.context = context;
		contactManager = PersonGroupDataManager.getInstance(context);
	}

	public void setListener(ContactShieldListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return persons == null ? 0 : persons.size();
	}

	@Override
	public Object getItem(int position) {
		// With a list present, an out-of-range position throws as List.get does.
		return persons == null ? null : persons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PersonViewHolder viewHolder = null;
		// A row is inflated only when the list offers no recycled view; the holder then caches the
		// five child views so that rebinding skips findViewById.
		if (convertView == null) {
			viewHolder = new PersonViewHolder();
			// This layout comes from the app's resources, while the avatar placeholder comes from
			// the gartetor resources imported as R.
			convertView = LayoutInflater.from(context).inflate(com.elnoren.mobile.R.layout.item_dynamic_user_shield, null);
			viewHolder.avatar = (CircleImageView) convertView.findViewById(com.elnoren.mobile.R.id.iv_icon);
			viewHolder.nameView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_name);
			viewHolder.unitView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_unit);
			viewHolder.flowerView = (StatisUserDataView) convertView.findViewById(com.elnoren.mobile.R.id.userFlower);// 小红花
			viewHolder.attentionView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_attention);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (PersonViewHolder) convertView.getTag();
		}
		// Final so the click listener below captures the person at this position; the listener is
		// replaced on every bind, so a recycled row never reports the person it showed before.
		final ContactPersonInfo person = persons.get(position);
		loadAvatar(person, viewHolder.avatar);
		viewHolder.nameView.setText(person.getName());
		viewHolder.unitView.setText(person.getSchoolname());
		viewHolder.flowerView.setVisibility(View.GONE);
		viewHolder.attentionView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				if (listener != null) {
					listener.onCancelShield(person);
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		viewHolder.flowerView.setVisibility(View.GONE);
		return convertView;
	}

	private void loadAvatar(ContactPersonInfo person, CircleImageView avatar) {
		// Passes the person's picture and a default head-portrait drawable to the image loader.
		ImageLoader2.loadImage(context, person.getPic(), avatar, R.drawable.icon_user_head_portrait);
	}

	public static interface ContactShieldListener {
		void onCancelShield(ContactPersonInfo person);
	}

	/**
	 * One instance per inflated row, stored in that row's tag.
	 */
	class PersonViewHolder {
		CircleImageView avatar;
		TextView nameView;
		TextView unitView;
		StatisUserDataView flowerView;// 小红花
		TextView attentionView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	};
}
