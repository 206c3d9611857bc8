/*
 * Binds a list of seats to grid cells, showing each seat's number on a background that marks it as
 * disabled, selected or selectable. The seat list and the selection list are the caller's own
 * instances and are only read here, so the caller changes them and then calls
 * notifyDataSetChanged. Taps are passed to the SeatClickListener without changing the selection
 * here.
 */
package com.elnoren.reserveseat.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.reserveseat.R;
import com.elnoren.reserveseat.model.Seat;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class SeatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context context;
	private LayoutInflater inflater;

	private List<Seat> seats;
	private List<Seat> selectedSeats;

	public SeatAdapter(Context c, List<Seat> seats, List<Seat> selected){
		context = c;
		inflater = LayoutInflater.from(context);
		this.seats = seats;
		this.selectedSeats = selected;
	}

	private SeatClickListener listener;

	public SeatClickListener getListener() {
		return listener;
	}

	public void setListener(SeatClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		// A null seat list shows an empty grid.
		return seats == null ? 0 : seats.size();
	}
	
	/**
	 * Matches by sid, so a selected seat counts even when it is a different object from the
	 * displayed one.
	 */
	private boolean containsSeat(List<Seat> seats, Seat seat){
		for(Seat s : seats){
			if(s.getSid() == seat.getSid()){
				return true;
			}
		}
		return false;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		SeatViewHolder viewHolder = (SeatViewHolder) holder;
		final Seat seat = seats.get(position);
		// Concatenation makes the seat number a String before it is displayed.
		viewHolder.seatNumberView.setText("" + seat.getSnumber());
		// A disabled seat takes precedence, so it never shows as selected even if its sid is in
		// the selection list.
		if(seat.getEnable() == 0){//无效座位
			viewHolder.seatNumberView.setBackgroundResource(R.drawable.seat_unselect);
		} else if(containsSeat(selectedSeats, seat)){//选中座位
			viewHolder.seatNumberView.setBackgroundResource(R.drawable.seat_selected);
		} else{//可选，但是没选中
			viewHolder.seatNumberView.setBackgroundResource(R.drawable.seat_selectable);
		}

		// A new listener is set on every bind so a recycled cell reports the seat now at this
		// position; with no listener set, taps do nothing.
		viewHolder.seatNumberView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				if(listener != null){
					listener.onSeatClick(seat);
				}
				NBSActionInstrumentation.onClickEventExit();
            }
		});
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = inflater.inflate(R.layout.item_seat_view, null);
		return new SeatViewHolder(v);
	}

	public static class SeatViewHolder extends RecyclerView.ViewHolder {

		private TextView seatNumberView;
		private View rootView;

		public SeatViewHolder(View itemView) {
			super(itemView);
			rootView = itemView;
			seatNumberView = rootView.findViewById(R.id.tvSeatNo);
		}
	}

	public interface SeatClickListener{
		void onSeatClick(Seat seat);
	}
}
