/*
 * RecyclerView adapter that shows one tile per library room with its label and either the
 * remaining bookable count on a blue background or a full marker on gray. A tap on a tile passes
 * that room to an optional RoomClickListener set through setRoomClickListener. The room list is
 * kept by reference as given to the constructor.
 */
package com.elnoren.reserveseat.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.reserveseat.R;
import com.elnoren.reserveseat.model.LibraryRoom;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

// 用于显示图书馆座位信息，例如房间号和可预约数量
public class LibRoomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public RoomClickListener listener;
    public LayoutInflater inflater;
    public Context context;
    public List<LibraryRoom> rooms;

    public LibRoomAdapter(Context context, List<LibraryRoom> rooms) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.rooms = rooms;
    }

    @Override
    public int getItemCount() {
        // A null room list is shown as empty.
        if (rooms == null) {
            return 0;
        }
        return rooms.size();
    }

    public void setRoomClickListener(RoomClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast assumes every holder comes from onCreateViewHolder here, which only creates
        // RoomViewHolder.
        RoomViewHolder roomViewHolder = (RoomViewHolder) holder;
        final LibraryRoom room = rooms.get(position);

        // The label joins getPosition() and getRname() with no separator.
        roomViewHolder.roomIdView.setText(room.getPosition() + room.getRname());
        // 用文本显示当前剩余的可预约数量
        if (room.getCanApmCount() > 0) {
            // A count of 0 or below marks the room as full.
            roomViewHolder.itemView.setBackgroundResource(R.drawable.blue_solid_corner_0099ff);
            roomViewHolder.enableNumView.setText("可预约" + room.getCanApmCount());
        } else {
            roomViewHolder.itemView.setBackgroundResource(R.drawable.gray_solid_corner_bcbcbc);
            roomViewHolder.enableNumView.setText("预约已满");
        }

        // 设置房间点击事件
        roomViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after binding still receives
                // clicks; with none set the tap does nothing.
                NBSActionInstrumentation.onClickEventEnter(v);
                // 当用户点击房间时，触发房间点击事件，并将房间信息作为参数传递给事件处理器
                if (listener != null) {
                    listener.onRoomClick(room);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_room_view, null);
        return new RoomViewHolder(itemView);
    }

    public interface RoomClickListener {
        void onRoomClick(LibraryRoom room);
    }

    public static class RoomViewHolder extends RecyclerView.ViewHolder {
        public TextView roomIdView;   // 存放房间号的文本框
        public TextView enableNumView;  // 存放可用座位数量的文本框
        /**
         * Refers to the same view as the inherited itemView; it is assigned in the constructor.
         */
        public View itemView;  // 整个房间项的视图

        public RoomViewHolder(@NonNull View itemView) {
            super(itemView);
            roomIdView = itemView.findViewById(R.id.tv_roomId);
            enableNumView = itemView.findViewById(R.id.tv_enable_num);
            this.itemView = itemView;
        }
    }
}
