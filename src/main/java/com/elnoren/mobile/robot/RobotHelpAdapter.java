/*
 * Binds help entries to rows that each show an image, a title and the sub-titles joined one per
 * line. The entry list comes from the caller and is kept by reference, so the caller's changes
 * appear once it calls a notify method.
 */
package com.elnoren.mobile.robot;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.robot.bean.HelpEntity;
import com.elnoren.mobile.robot.bean.HelpSubTitleEntity;
import com.gartetor.util.ImageLoader2;

import java.util.List;

public class RobotHelpAdapter extends RecyclerView.Adapter<RobotHelpAdapter.HelpViewHolder> {

    /**
     * The caller's list object, not a copy; the activity mutates it in place.
     */
    public final List<HelpEntity> datas;

    public Context context;

    public RobotHelpAdapter(Context context, List<HelpEntity> datas) {
        this.context = context;
        this.datas = datas;
    }

    @NonNull
    @Override
    public HelpViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_robot_help, parent, false);
        return new HelpViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull HelpViewHolder holder, int position) {
        HelpEntity entity = datas.get(position);
        // A default drawable is passed along with the URL to the shared image loader.
        ImageLoader2.loadImage(context, entity.getImgUlr(), holder.image, R.drawable.ic_default_image);
        holder.title.setText(entity.getFirstLevelTitle());
        List<HelpSubTitleEntity> subTitle = entity.getSubTitle();
        // A null or empty sub-title list sets empty text rather than skipping the call, so a
        // recycled row does not keep the previous entry's sub-titles.
        if (subTitle == null) {
            holder.subTitle.setText("");
        } else {
            int size = subTitle.size();
            if (size <= 0) {
                holder.subTitle.setText("");
            } else {
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < size; i++) {
                    HelpSubTitleEntity subTitleEntity = subTitle.get(i);
                    // The newline goes only between entries: titles A, B, C give "A\nB\nC" with no
                    // trailing line break, and a single title gives just that title.
                    if (i == size - 1) {
                        stringBuilder.append(subTitleEntity.getTitle());
                    } else {
                        stringBuilder.append(subTitleEntity.getTitle());
                        stringBuilder.append("\n");
                    }
                }
                holder.subTitle.setText(stringBuilder);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of throwing.
        return datas == null ? 0 : datas.size();
    }

    public static class HelpViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;

        public TextView title;

        public TextView subTitle;

        /**
         * The three views are looked up once when the holder is created and then reused on every
         * bind.
         */
        public HelpViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.title);
            subTitle = itemView.findViewById(R.id.sub_title);
        }
    }
}
