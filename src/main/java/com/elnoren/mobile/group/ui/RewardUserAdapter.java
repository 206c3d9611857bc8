/*
 * Builds the rows of a list of rewarded users from RewardListUserBean items held by ArrayAdapter.
 * Each row shows an avatar, preferring a locally cached file, and a name, using a remark from
 * PersonGroupDataManager when one exists. It also shows the reward time, and the fee only when the
 * current account's uid equals the stored createId. Row clicks go to an OnRewardUserActionListener
 * set through setListener; with none set, clicks do nothing. Views are recycled through a holder
 * kept in each row's tag. Every bind resets the add-friend button, the statistics view and the fee
 * view, so recycled rows don't keep another user's state.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.bean.RewardListUserBean;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.elnoren.study.contacts.manager.AttentionManager;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ImageLoader2;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import resource.cache.CacheFileUtil;

public class RewardUserAdapter extends ArrayAdapter<RewardListUserBean> {
    /**
     * The same list is handed to ArrayAdapter, whose getCount and getItem drive the rows.
     */
    private List<RewardListUserBean> praiseUsers;
    private List<UserFlower> userFlowers;
    private Context context;
    private PersonGroupDataManager pDataManager;
    /**
     * Static so it can be passed to the super constructor and reused for inflation.
     */
    private static int itemLayoutId = R.layout.item_reward_user;
    /**
     * May stay null; the click handler checks before calling it.
     */
    private OnRewardUserActionListener listener;
    /**
     * Compared with the logged-in uid in bindFee to decide whether fees are shown.
     */
    private String createId;
    private AttentionManager mAttentionManager;
    /**
     * getView only ever fires onItemClick; the add and remove callbacks need a caller that binds
     * them.
     */
    public interface OnRewardUserActionListener {
        void onItemClick(final RewardListUserBean user);
        void onAddFriend(final RewardListUserBean user);
        void onRemoveFriend(final RewardListUserBean user);
    }

    /**
     * Created once per inflated row and stored as its tag, so getView finds child views without
     * repeated lookups.
     */
    public static class RewardUserViewHolder {
        CircleImageView avatarView; //头像
        TextView nameView; //昵称(备注名)
        TextView unitView; //单位
        TextView addFriendButton; //添加朋友按钮
        StatisUserDataView userDataView; //用户统计数据
        LinearLayout timeAndMoneyLayout;//时间和金额
        TextView rewardTimeView;//赏金发放时间
        TextView rewardMoneyView;//赏金金额
        TextView attentionView;//是否关注我
    }

    /*
     * userFlowers 为送花的列表
     */
    public RewardUserAdapter(Context context, List<RewardListUserBean> users, List<UserFlower> userFlowers_, String createid) {
        // ArrayAdapter keeps the users list, so changes made through the adapter and through
        // praiseUsers affect the same list.
        super(context, itemLayoutId, users);
        this.context = context;
        this.praiseUsers = users;
        userFlowers = userFlowers_;
        createId = createid;
        // Used in getView for remark lookups; when it is null, the plain user name is shown.
        pDataManager = PersonGroupDataManager.getInstance(context);
    }

    private String formatTime(long date){
        long time = date;
        if(new SimpleDateFormat("yyyy").format(new Date()).toString().equals(new SimpleDateFormat("yyyy").format(new Date(time)).toString())){
            return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time)).toString();
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)).toString();
    }

    private UserFlower findUserFlower(String puid) {
        for(int i =0; i < userFlowers.size(); i++) {
            if (puid.equals(userFlowers.get(i).getPuid())){
                return userFlowers.get(i);
            }
        }
        return null;
    }

    private Account toAccount(RewardListUserBean user){
        if(user==null)
            return null;

        Account account = new Account();
        account.setName(user.getName());
        account.setUid(user.getUid()+"");

        return account;
    }

    /**
     * With an empty URL the avatar is reset to the default image, so a recycled row never keeps
     * the previous user's image.
     */
    private void loadAvatar(CircleImageView ivAvatar, String avatarUrl) {
        if (StringUtils3.isEmpty(avatarUrl)) {
            ivAvatar.setImageResource(com.gartetor.R.drawable.icon_user_head_portrait);
            return;
        }
        String localPath = CacheFileUtil.getImagePath(avatarUrl);
        String loadUri = avatarUrl;
        if (StringUtils3.isEmpty(localPath) == false && new File(localPath).exists()) {
            loadUri = Uri.fromFile(new File(localPath)).toString();
        }
        // The default head image is passed along so the view has an image while loading or on
        // failure.
        ImageLoader2.loadImage(context, loadUri, ivAvatar, com.gartetor.R.drawable.icon_user_head_portrait);
    }
    
    private void bindFee(RewardUserViewHolder viewHolder,RewardListUserBean user){
    	// Requires a logged-in account; the uid is read on every bind.
    	String myuid = AccountManager.getInstance().getAccount().getUid();
    	// The fee shows only when createId is non-null and equal to this uid. With createId "100"
    	// and uid "100" it is visible; with any other value, or null, it is hidden. Hiding it in
    	// both else branches keeps recycled rows from showing an earlier fee.
    	if(createId != null){
    		if(myuid.equals(createId)){
    			viewHolder.rewardMoneyView.setText(user.getFee());
    			viewHolder.rewardMoneyView.setVisibility(View.VISIBLE);
    		}else{
    			viewHolder.rewardMoneyView.setVisibility(View.GONE);
    		}
    	}else{
    		viewHolder.rewardMoneyView.setVisibility(View.GONE);
    	}
    }
    
    public void setFollowStatusManager(AttentionManager attentionManager) {
    	this.mAttentionManager = attentionManager;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RewardUserViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new RewardUserViewHolder();
            convertView = LayoutInflater.from(context).inflate(itemLayoutId, null);
            viewHolder.avatarView = (CircleImageView) convertView.findViewById(R.id.ivAvatar);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.unitView = (TextView) convertView.findViewById(R.id.tvUnit);
            viewHolder.addFriendButton= (TextView)convertView.findViewById(R.id.tvAddFriend);
            viewHolder.userDataView = (StatisUserDataView) convertView.findViewById(R.id.suView);
            viewHolder.timeAndMoneyLayout= (LinearLayout)convertView.findViewById(R.id.llShowTimeAndMoeny);
            viewHolder.rewardTimeView =(TextView)convertView.findViewById(R.id.tvRewardTime);
            viewHolder.rewardMoneyView =(TextView)convertView.findViewById(R.id.tvRewardMoney);
            viewHolder.attentionView=(TextView)convertView.findViewById(R.id.tvAttentionMe);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RewardUserViewHolder) convertView.getTag();
        }
        // The row's bean comes from ArrayAdapter's list at this position.
        RewardListUserBean user = getItem(position);
        
        // Reset on every bind: a recycled row could otherwise keep a previous user's button and
        // click handler.
        viewHolder.addFriendButton.setVisibility(View.GONE);
        viewHolder.addFriendButton.setOnClickListener(null);

        // Every row hides the statistics view and shows the time-and-money layout.
        viewHolder.userDataView.setVisibility(View.GONE);
        viewHolder.timeAndMoneyLayout.setVisibility(View.VISIBLE);

        loadAvatar(viewHolder.avatarView, user.getPhoto());

        String displayName = null;
        // Looks up a remark by uid as a string and falls back to the bean's name when there is
        // none.
        if (pDataManager != null) {
            displayName = pDataManager.getRemarkByUidOrDefault(user.getUid() + "", user.getName());
        } else {
            displayName = user.getName();
        }
        viewHolder.nameView.setText(displayName);

        bindFee(viewHolder,user);
        // The time string is shown as the bean holds it, with no formatting here.
        viewHolder.rewardTimeView.setText(user.getDstime());

        // A new listener is set on each bind so the click reports this row's current user, not the
        // one the recycled view last showed.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // Without a listener the click is only passed to instrumentation and otherwise
                // ignored.
                if (listener != null) {
                    listener.onItemClick(user);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        return convertView;
    }

    private void bindFriendButton(final RewardListUserBean user,
            final boolean isAdd, RewardUserViewHolder viewHolder, final int isFollow, final int isFriend) {

        int friend=isFriend;
        int follow=isFollow;

        String uid = AccountManager.getInstance().getAccount().getUid();
        //不是自己才显示加好友按钮
        if (!String.valueOf(user.getUid()).equals(uid)) {
           
            int bgRes = 0;
            int color = 0;
            String text = "";
            
            if(friend!=0){
                 bgRes = R.drawable.gray_btn_border_top5_left7;
                 color = R.color.account_gray;
                 if(friend==1){
                     text = this.context
                    		 .getString(R.string.pcenter_message_addfirend_Added);
                 }else if(friend==2){
                     text = this.context
                    		 .getString(R.string.persioninfo_added_friend);
                 }
            }else{
               text = this.context
                        .getString(R.string.pcenter_message_addfirend_addFriend);
                bgRes = R.drawable.blue_btn_border_top5_left7;
                color = R.color.user_change_btn;
            }
            viewHolder.addFriendButton.setText(text);
            viewHolder.addFriendButton.setTextColor(this.context.getResources()
                    .getColor(color));
            viewHolder.addFriendButton.setBackgroundResource(bgRes);

            viewHolder.addFriendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    NBSActionInstrumentation.onClickEventEnter(arg0);
                    if (listener == null) {
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    if (isAdd) {
                        listener.onAddFriend(user);
                    } else {
                        listener.onRemoveFriend(user);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            viewHolder.addFriendButton.setVisibility(View.VISIBLE);
            if(follow==1){
            	viewHolder.attentionView.setVisibility(View.VISIBLE);
            }else{
            	viewHolder.attentionView.setVisibility(View.GONE);
            }
        }
    }

    public void setListener(OnRewardUserActionListener listener) {
        this.listener = listener;
    }

}
