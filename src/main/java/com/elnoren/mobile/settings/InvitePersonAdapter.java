/*
 * Lists invited people in an ArrayAdapter and binds each row's avatar, display name, school name
 * and verify time. The ViewHolder looks up a row's views once, when the row is inflated, and is
 * stored on the view's tag; its static getters hand those views back during binding. An optional
 * FlowerDataProvider supplies data for the flower view, but getView hides that view after filling
 * it.
 */
package com.elnoren.mobile.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class InvitePersonAdapter extends ArrayAdapter<InvitePersonInfo>{

    public LayoutInflater inflater;
    /**
     * The super constructor and getView's inflate both use this one layout.
     */
    public static int itemLayoutId = R.layout.item_app_share_friend;
	public FlowerDataProvider flowerProvider;
    public Context context;
    public InvitePersonAdapter(Context context, List<InvitePersonInfo> invitePersons) {
        super(context, itemLayoutId, invitePersons);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public static class ViewHolder {
        public CircleImageView logoImage;
        public TextView nameText;
        public TextView unitText;
        public TextView timeText;

		public StatisUserDataView flowerView;
        public ViewHolder( View convertView)
        {
            this.logoImage	= (CircleImageView)	convertView.findViewById(R.id.ivLogo);
            this.nameText	= (TextView) convertView.findViewById(R.id.tvName);
            this.flowerView = (StatisUserDataView)convertView.findViewById(R.id.userFlower);
            this.unitText	= (TextView)convertView.findViewById(R.id.tvUnit);
            this.timeText   = (TextView)convertView.findViewById(R.id.tvTime);
        }

        public static CircleImageView getLogo(ViewHolder holder)
        {
            return holder.logoImage;
        }
        public static TextView getName(ViewHolder holder)
        {
            return holder.nameText;
        }
        public static TextView getUnit(ViewHolder holder)
        {
            return holder.unitText;
        }

        public static TextView getTime(ViewHolder holder)
        {
            return holder.timeText;
        }

		public static StatisUserDataView getFlowerView(ViewHolder holder) {return holder.flowerView;}
    }

    /**
     * intTime is in milliseconds since the epoch. Years are compared as formatted text in the
     * default time zone: a time in the current year drops the year ("MM-dd HH:mm"), and any other
     * year keeps it ("yyyy-MM-dd HH:mm").
     */
    public final String formatTime(long intTime){
        if(new SimpleDateFormat("yyyy").format(new Date()).toString().equals(
                new SimpleDateFormat("yyyy").format(new Date(intTime)).toString())){
            return new SimpleDateFormat("MM-dd HH:mm").format(new Date(intTime)).toString();
        }else {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(intTime)).toString();
        }
    }

	public void setFlowerProvider(FlowerDataProvider mCallBack){ this.flowerProvider = mCallBack;}
    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(itemLayoutId,null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }
        // Items come from ArrayAdapter's own backing list, so this class keeps no list field.
        InvitePersonInfo info = getItem(position);

        //获取用户头像
        ImageLoader2.loadImage(context, info.getPic(), ViewHolder.getLogo(holder),com.gartetor.R.drawable.icon_user_head_portrait);
        //获取用户昵称
        if (!StringUtils3.isEmpty(info.getName())) {
            // The name is used when it is non-empty; otherwise the nick is set, so a recycled row
            // does not keep the previous person's name.
            ViewHolder.getName(holder).setText(info.getName());
        } else {
            ViewHolder.getName(holder).setText(info.getNick());
        }

        //获取用户学校名称
        ViewHolder.getUnit(holder).setText(info.getSchoolname());
        //获取注册时间
        ViewHolder.getTime(holder).setText(formatTime(info.getVerifytime()));

		// With no provider the flower view is not filled, and a null result from the provider
		// leaves whatever the recycled view last showed.
		if(flowerProvider != null){
			//加载数据
			UserFlowerData data = flowerProvider.getFlowerData(info);
			if(data != null){
				ViewHolder.getFlowerView(holder).setFlowerViewData(data);}
		}
		//小红花视图始终隐藏
		ViewHolder.getFlowerView(holder).setVisibility(View.GONE);
        return convertView;
    }

	/**
	 * 流量花
	 */
	public interface FlowerDataProvider {
		/**
		 * Called once for each bound row with that row's item; a null return is accepted and skips
		 * filling the view.
		 */
		UserFlowerData getFlowerData(InvitePersonInfo info);
	}
}
