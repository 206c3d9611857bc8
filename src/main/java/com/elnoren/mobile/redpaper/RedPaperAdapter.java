/*
 * Binds a list of RedPaper records to rows of the item_red_paper layout, showing an avatar, a
 * name, an optional star view and a line of time, reward label and fee. getView reuses recycled
 * rows through a ViewHolder stored as each row's tag. It hands per-row decisions to an
 * OperationListener: it asks the listener for each item's UserFlower and reports avatar taps to
 * it. getView calls into the listener for every row, so setOperationListener has to be called
 * before the list first binds rows.
 */
package com.elnoren.mobile.redpaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.CircleImageView;

import java.util.List;

public class RedPaperAdapter extends ArrayAdapter<RedPaper> {

    public LayoutInflater inflater;
    public Context context;
    public OperationListener operationListener;
    public PersonGroupDataManager contacts;

    public void setOperationListener(OperationListener listener) {
        this.operationListener = listener;
    }

    public RedPaperAdapter(Context context, List<RedPaper> objects) {
        super(context, R.layout.item_red_paper, objects);
        this.context = context;
        inflater = LayoutInflater.from(context);
        contacts = PersonGroupDataManager.getInstance(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available, so a new row is inflated, its
        // child views are looked up once, and they are cached in the tag; recycled rows reuse that
        // holder and skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_red_paper, null);
            holder = new ViewHolder();
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.iv_avatar);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.starView = (StatisUserDataView) convertView.findViewById(R.id.view_star);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
            holder.optionButton = (Button) convertView.findViewById(R.id.btn_option);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final RedPaper redPaper = getItem(position);
        ImageLoader2.loadImage(context, redPaper.getPhoto(), holder.avatar, com.gartetor.R.drawable.icon_user_head_portrait);
        // The listener is replaced on every bind so that a recycled row reports its current item,
        // not the one it showed before.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operationListener.onAvatarClick(redPaper);
            }
        });
        holder.nameView.setText(redPaper.getName());
        bindStarView(holder, redPaper);
        // The text is dstime, a space, the had_reward string, and then a space and the fee if
        // there is one; with no dstime and fee "5" the line begins with a space: " <had_reward>
        // 5".
        String time_reward = StringUtils3.isEmpty(redPaper.getDstime()) ? "" : redPaper.getDstime();
        time_reward = time_reward + " " + context.getString(R.string.had_reward);
        if (!StringUtils3.isEmpty(redPaper.getFee())) {
            time_reward = time_reward + " " + redPaper.getFee();
        }

        holder.contentView.setText(time_reward);

        hideOption(holder, redPaper);
        return convertView;
    }

    public final void bindStarView(ViewHolder holder, RedPaper redPaper) {
        // The view is hidden first so a recycled row never keeps the star view of its previous
        // item when the listener returns null or the binding does not report 1.
        holder.starView.setVisibility(View.GONE);
        UserFlower flower = operationListener.getUserFlower(redPaper);
        if (flower == null) {
            return;
        }
        // bindFlowerData gets the flower count and an Account built from this item's uid, puid and
        // name; only a return value of 1 makes the view visible.
        Account account = new Account();
        account.setUid(redPaper.getUid());
        account.setPuid(redPaper.getPuid());
        account.setName(redPaper.getName());
        int data = holder.starView.bindFlowerData(flower.getCount(), account);
        if (data == 1) {
            holder.starView.setVisibility(View.VISIBLE);
        } else {
            holder.starView.setVisibility(View.GONE);
        }
    }

    public final void hideOption(ViewHolder holder, final RedPaper redPaper) {
        // The option button is hidden on every row.
        holder.optionButton.setVisibility(View.GONE);
    }

    /**
     * Cached child views of one row, stored as that row's tag.
     */
    public static class ViewHolder {
        public CircleImageView avatar;
        public TextView nameView;
        public TextView contentView;
        public Button optionButton;
        public StatisUserDataView starView;
    }

    /**
     * Callbacks supplied by the screen that hosts the list; getView uses getUserFlower while
     * binding and onAvatarClick on avatar taps.
     */
    public static interface OperationListener {
        public boolean canReward(RedPaper redPaper);

        public UserFlower getUserFlower(RedPaper redPaper);

        public void onRewardClick(RedPaper redPaper);

        public void onAvatarClick(RedPaper redPaper);

        public void onOptionClick(RedPaper redPaper);
    }

}
