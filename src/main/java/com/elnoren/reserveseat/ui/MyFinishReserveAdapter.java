/*
 * Renders one row per finished or past reservation in the "my reservations" list, filling the time
 * range, seat location title, seat number and a status label. getView recycles row views through a
 * ViewHolder stored in each row's tag. It maps the reservation's integer end state to a status
 * string through the ReserveType codes.
 */
package com.elnoren.reserveseat.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.reserveseat.R;
import com.elnoren.reserveseat.model.ReserveInfo;

import java.util.List;

/**
 * 预约座位完成adapter
 */
public class MyFinishReserveAdapter extends ArrayAdapter<ReserveInfo> {

	/**
	 * Kept so getView can resolve the localized status strings.
	 */
	public Context context;
	/**
	 * The same row layout is passed to the ArrayAdapter super constructor and inflated in getView.
	 */
	public static int ITEM_LAYOUT = R.layout.item_my_finish_reserve;
	public LayoutInflater inflater;

	/**
	 * The caller's list is handed to ArrayAdapter as its backing list, so callers that change that
	 * list must call notifyDataSetChanged to refresh rows.
	 */
	public MyFinishReserveAdapter(Context context, List<ReserveInfo> objects) {
		super(context, ITEM_LAYOUT, objects);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Reuses the recycled view when one is given and reads its holder from the tag; otherwise it
	 * inflates a new row and tags it with a fresh holder. Then it binds the item at this position.
	 */
	@NonNull
	@Override
	public View getView(int position, @Nullable View itemView, @NonNull ViewGroup parent) {
		ViewHolder holder = null;
		if (itemView == null) {
			itemView = inflater.inflate(ITEM_LAYOUT, null);
			holder = new ViewHolder(itemView);
			itemView.setTag(holder);
		} else {
			holder = (ViewHolder) itemView.getTag();
		}

		// Formatting goes through ReserveFormatter, the same helper the activity header uses, so
		// header and rows show reservations the same way.
		ReserveInfo reserveInfo = getItem(position);
		ViewHolder.getTimeView(holder).setText(ReserveFormatter.formatTimeRange(reserveInfo.getStime(), reserveInfo.getEtime()));
		ViewHolder.getAddressView(holder).setText(ReserveFormatter.buildReserveTitle(reserveInfo));
		ViewHolder.getSeatView(holder).setText(reserveInfo.getSnumber() + "");

		// Starts as the finished label, so an end state matching no ReserveType code is shown as
		// finished.
		String state = context.getString(R.string.state_finish);
		if (reserveInfo.getEndstate() == ReserveType.STATE_NOTEND.getState()) {
			state = context.getString(R.string.state_start);
		} else if (reserveInfo.getEndstate() == ReserveType.STATE_NORMALEND.getState()) {
			state = context.getString(R.string.state_finish);
		} else if (reserveInfo.getEndstate() == ReserveType.STATE_CANCEL.getState()) {
			state = context.getString(R.string.state_cancel);
		} else if (reserveInfo.getEndstate() == ReserveType.STATE_BREACH.getState()) {
			state = context.getString(R.string.state_breach);
		} else if (reserveInfo.getEndstate() == ReserveType.STATE_EARLYLEAVE.getState()) {
			state = context.getString(R.string.state_finish_early);
		}

		ViewHolder.getSeatView(holder).setText(reserveInfo.getSnumber() + "");
		ViewHolder.getStatusView(holder).setText(state);
		return itemView;
	}

	/**
	 * Integer end-state codes 0 to 4, compared against ReserveInfo.getEndstate().
	 */
	public enum ReserveType {
		STATE_NOTEND(0),
		STATE_NORMALEND(1),
		STATE_CANCEL(2),
		STATE_BREACH(3),
		STATE_EARLYLEAVE(4);

		private int state;

		ReserveType(int state) {
			this.state = state;
		}

		public int getState() {
			return state;
		}
	}

	public static class ViewHolder {
		public TextView timeView;
		public TextView addressView;
		public TextView seatView;
		public TextView statusView;

		public ViewHolder(View itemView) {
			bindViews(itemView);
		}

		public static TextView getTimeView(ViewHolder holder) {
			return holder.timeView;
		}

		public static TextView getAddressView(ViewHolder holder) {
			return holder.addressView;
		}

		public static TextView getSeatView(ViewHolder holder) {
			return holder.seatView;
		}

		public static TextView getStatusView(ViewHolder holder) {
			return holder.statusView;
		}

		/**
		 * Caches the four TextViews once per inflated row so rebinding skips findViewById.
		 */
		public final void bindViews(View itemView) {
			timeView = (TextView) itemView.findViewById(R.id.tvFinish_time);
			addressView = (TextView) itemView.findViewById(R.id.tvFinish_address);
			seatView = (TextView) itemView.findViewById(R.id.tvFinish_seat);
			statusView = (TextView) itemView.findViewById(R.id.tvFinish_status);
		}
	}
}
