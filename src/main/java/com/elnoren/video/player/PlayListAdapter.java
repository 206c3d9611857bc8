/*
 * List adapter that shows each play-list entry as a numbered episode button and highlights the
 * selected one. Clicks go to an ItemSelectListener, which decides whether the selection moves.
 * When it accepts, the adapter stores the position and redraws all rows. displayMode picks the
 * number shown: the entry's video name parsed as an integer, or the position plus one.
 */
package com.elnoren.video.player;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.video.database.ObdeNiaPlayListBean;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class PlayListAdapter extends BaseAdapter {
    public List<ObdeNiaPlayListBean> playList;
    public Context context;
    public ItemSelectListener itemSelectListener;
    public LayoutInflater inflater;

    public int layoutResId;
    /**
     * -1 highlights nothing, since no row position matches it.
     */
    public int selectedPosition = -1;

    public int displayMode = 1;   //1:按视频名字中的集数显示第N集, 2:按位置显示第N集

    public PlayListAdapter(Context context, List<ObdeNiaPlayListBean> playList) {
        this.context = context;
        this.playList = playList;
        inflater = LayoutInflater.from(context);
        // This constructor uses the default item layout. The three-argument one accepts any layout
        // that contains a tvNum TextView.
        layoutResId = R.layout.audio_play_list_item;
    }

    public PlayListAdapter(Context context, List<ObdeNiaPlayListBean> playList, final int layoutResId) {
        this.context = context;
        this.playList = playList;
        inflater = LayoutInflater.from(context);
        this.layoutResId = layoutResId;
    }

    public ItemSelectListener getItemSelectListener() {
        return itemSelectListener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public void setItemSelectListener(ItemSelectListener btnClickListener) {
        this.itemSelectListener = btnClickListener;
    }

    public void setSelectedPosition(int currentPlay) {
        this.selectedPosition = currentPlay;
    }

    public void setDisplayMode(int type) {
        this.displayMode = type;
    }

    public int getCount() {
        return playList.size();
    }

    public Object getItem(int o) {
        return playList.get(o);
    }

    /**
     * Every item reports id 0, so items are addressed only by position.
     */
    public long getItemId(int i) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if(convertView == null) {
            holder = new ViewHolder();
            // Rows are recycled. The holder caches the number label so that findViewById runs only
            // when a new row is inflated.
            convertView = inflater.inflate(layoutResId, null);
            holder.numberLabel = (TextView) convertView.findViewById(R.id.tvNum);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches set background and colour, so a recycled row never keeps the highlight of
        // the row it showed before.
        if (selectedPosition == position) {
            holder.numberLabel.setBackgroundResource(R.drawable.video_list_btn_selected_bg);
            holder.numberLabel.setTextColor(context.getResources().getColor(R.color.normal_blue));
        } else {
            holder.numberLabel.setBackgroundResource(R.drawable.video_list_btn_normal_bg);
            holder.numberLabel.setTextColor(Color.WHITE);
        }

        ObdeNiaPlayListBean videoPlayListBean = playList.get(position);

        if (displayMode == 2) {
            holder.numberLabel.setText(String.format("第%d集", position + 1));
        } else if (displayMode == 1) {
            try {
                // A video name of "12" shows 第12集. A null or non-numeric name throws
                // NumberFormatException and falls back to the position, so position 4 shows 第5集. A
                // displayMode other than 1 or 2 leaves the recycled label's text untouched.
                holder.numberLabel.setText(String.format("第%d集", Integer.parseInt(videoPlayListBean.getStrVideoName())));
            } catch (NumberFormatException e) {
                holder.numberLabel.setText(String.format("第%d集", position + 1));
            }
        }

        // A fresh listener is set on each bind so that it captures this row's position. A listener
        // that returns false leaves the highlight where it was.
        holder.numberLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (itemSelectListener != null) {
                    if (itemSelectListener.onItemSelect(position)) {
                        selectedPosition = position;
                        notifyDataSetChanged();
                    }
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        return convertView;
    }

    public interface ItemSelectListener {
        boolean onItemSelect(int position);
    }


    public class ViewHolder {
        public TextView numberLabel;
    }
}
