/*
 * Binds friend rows in contact lists on top of ContactsPersonAdapter, reusing FriendItemView rows
 * and reading the inherited context, listStyle, selectable, from, contactsManager, selectedPersons
 * and actionListener. bindPersonView decides which name, unit, time, checkbox, count and move-menu
 * views a row shows. It then routes clicks to actionListener as onPersonChecked, onFollowClick,
 * onPersonInfoClick or onPersonMoreClick. bindFollowButton separately styles the follow button
 * from a comparison state and the defaultState given at construction. Selection marks come from
 * two lists: the inherited selectedPersons and the fixed selectedItems.
 */
package com.elnoren.study.contacts.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.util.TimeUtils;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.widget.FriendItemView;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.book.ThrottleGate;

import java.util.ArrayList;

public class FriendListAdapter extends ContactsPersonAdapter {
	// attentions fragment
	public boolean isAttention=false;
	/**
	 * Used by bindFollowButton for cmpState 1, which hides attentionMeText when this is 0 and
	 * shows it otherwise; the one-argument constructor sets it to 3.
	 */
	public int fromFlag;
	/**
	 * Second selection source, checked by isPersonSelected for type 1; setFixedList assigns the
	 * caller's list reference, so that list is shared, not copied.
	 */
	public ArrayList<ContactPersonInfo> selectedItems=new ArrayList<ContactPersonInfo>();
	
	
	/**
	 * Only 2 changes anything: bindFollowButton then draws the non-2/3 cmpState case in the gray
	 * style instead of the blue one.
	 */
	public int defaultState=0;				  
	
	/**
	 * With isSearch true and the list not selectable, rows hide count and arrow and show the move
	 * menu.
	 */
	public boolean isSearch=false;
	
	
	@Override
	public void setFixedList(ArrayList<ContactPersonInfo> mSelectedFixedItemList){
		selectedItems=mSelectedFixedItemList;
	}
	public void setAttention(boolean attentionsFragment){
		isAttention=attentionsFragment;
	}
	public void setSearch(boolean isSearch){
		this.isSearch = isSearch;
	}
	public FriendListAdapter(Context mContext, int fromFlag) {
		super(mContext);
		defaultState=0;
		this.fromFlag=fromFlag;
	}

	public FriendListAdapter(Context mContext, int fromFlag, int defaultState) {
		super(mContext);
		this.fromFlag=fromFlag;
		this.defaultState=defaultState;
	}
	
	public FriendListAdapter(Context mContext) {
		super(mContext);
		defaultState=0;
		fromFlag=3;
	}
	/**
	 * For cmpState 2 or 3 the button gets the gray style and both attentionText and
	 * attentionLayout report onFollowClick(personInfo, false). Any other state reports true and is
	 * gray only when defaultState is 2. For example, cmpState 0 with defaultState 0 shows the blue
	 * add-friend text, and a tap calls onFollowClick(personInfo, true).
	 */
	public void bindFollowButton(FriendItemView itemView, final ContactPersonInfo personInfo,int cmpState){
		if(cmpState==2||cmpState==3){
			if(cmpState==2)
			{
				itemView.attentionText.setText(context.getString(R.string.pcenter_message_addfirend_Added));
			}else{
				itemView.attentionText.setText(R.string.persioninfo_added_friend);
			}
			
			itemView.attentionText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v);
					// A throttled click returns early but calls onClickEventExit first, so
					// instrumentation enter and exit stay paired.
					if (ThrottleGate.isThrottled()) {
						NBSActionInstrumentation.onClickEventExit();
						return;
					}
					if (actionListener != null) {
						actionListener.onFollowClick(personInfo, false);
					}
					NBSActionInstrumentation.onClickEventExit();
				}
			});
			itemView.attentionLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v);
					if (ThrottleGate.isThrottled()) {
						NBSActionInstrumentation.onClickEventExit();
						return;
					}
					if (actionListener != null) {
						actionListener.onFollowClick(personInfo, false);
					}
					NBSActionInstrumentation.onClickEventExit();
				}
			});
			itemView.attentionText.setBackgroundResource(com.elnoren.study.contacts.R.drawable.gray_btn_border_5);
			itemView.attentionText.setTextColor(context.getResources().getColor(com.elnoren.study.contacts.R.color.color_cccccc));
		}else{
			if(defaultState==2){
				itemView.attentionText.setText(context.getString(R.string.pcenter_message_addfirend_Added));
				itemView.attentionText.setBackgroundResource(com.elnoren.study.contacts.R.drawable.gray_btn_border_5);
				itemView.attentionText.setTextColor(context.getResources().getColor(com.elnoren.study.contacts.R.color.color_cccccc));
			}else {
				itemView.attentionText.setText(context.getString(R.string.pcenter_message_addfirend_addFriend));
				itemView.attentionText.setBackgroundResource(com.elnoren.study.contacts.R.drawable.blue_btn_border_5);
				itemView.attentionText.setTextColor(context.getResources().getColor(com.elnoren.study.contacts.R.color.blue_0099ff));
			}
			itemView.attentionText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v);
					if (ThrottleGate.isThrottled()) {
						NBSActionInstrumentation.onClickEventExit();
						return;
					}
					if (actionListener != null) {
						actionListener.onFollowClick(personInfo, true);
					}
					NBSActionInstrumentation.onClickEventExit();
				}
			});
			itemView.attentionLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v);
					if (ThrottleGate.isThrottled()) {
						NBSActionInstrumentation.onClickEventExit();
						return;
					}
					if (actionListener != null) {
						actionListener.onFollowClick(personInfo, true);
					}
					NBSActionInstrumentation.onClickEventExit();
				}
			});
			
			
			
		}
		
		
		// attentionMeText shows only for cmpState 1 with fromFlag other than 0; every other case
		// hides it, so recycled rows do not keep it.
		if (cmpState == 1 ) {
			if(fromFlag==0){
				itemView.attentionMeText.setVisibility(View.GONE);
			}else{
				itemView.attentionMeText.setVisibility(View.VISIBLE);
			}
		} else {
			itemView.attentionMeText.setVisibility(View.GONE);
		}
	}

    /**
     * convertView是缓存的联系人列表项，若它是FriendItemView则直接复用，否则重新创建
     *
     * @param personInfo  需要显示的联系人数据信息
     * @param convertView 联系人列表项视图
     * @return 绑定后的联系人列表项视图
     */
    @Override
    public View bindPersonView(final ContactPersonInfo personInfo, View convertView) {
        // Any view that is not a FriendItemView, null included, is replaced by a freshly inflated
        // row without a parent, since the cast below needs that type.
        if (convertView == null || !(convertView instanceof FriendItemView)) {
            convertView =  LayoutInflater.from(context).inflate(com.elnoren.study.contacts.R.layout.activity_myfriends_item, null);
        }
        final FriendItemView itemView = (FriendItemView) convertView;
        itemView.bind(personInfo, true);
        
        if (!TextUtils.isEmpty(personInfo.getShowDesc())) {
        	itemView.unitText.setText(personInfo.getShowDesc());
        }
        
        // listStyle 0 or 1 shows the time and hides the unit, and 2 or above shows the unit and
        // hides the time; for example, listStyle 3 shows only the unit, and a negative value hides
        // both.
        if(listStyle>=2){
        	itemView.setUnitVisible(true);
        }else{
        	itemView.setUnitVisible(false);
        }
        
        if(listStyle==0||listStyle==1){
        	itemView.timeText.setVisibility(View.VISIBLE);
        }else{
        	itemView.timeText.setVisibility(View.GONE);
        }
        
		if (!TextUtils.isEmpty("" + personInfo.getInsertTime())) {
			// A positive insert time is formatted; otherwise the attention time is, and an
			// attention time of 0 gives empty text.
			if (personInfo.getInsertTime() > 0) {
				itemView.timeText.setText(personInfo.getInsertTime() == 0 ? ""
								: TimeUtils.formatPostTime(personInfo.getInsertTime()));
			} else {
				itemView.timeText.setText(personInfo.getAttentionTime() == 0 ? ""
								: TimeUtils.formatPostTime(personInfo.getAttentionTime()));
			}
		}

		// Follow controls are hidden in this row even though click handlers are attached to them
		// below.
		itemView.attentionText.setVisibility(View.GONE);
        itemView.attentionLayout.setVisibility(View.GONE);
        // A uid in selectedPersons shows group_member_checked, otherwise one in selectedItems
        // shows group_member_mr_checked, and neither shows unchecked; a uid in both lists gets the
        // first drawable.
        if (selectable) { 
            itemView.checkBox.setVisibility(View.VISIBLE);
            if (isPersonSelected(personInfo.getUid(), 0)) {
                itemView.checkBox.setChecked(true);
                itemView.checkBox.setButtonDrawable(R.drawable.group_member_checked);
            } else if (isPersonSelected(personInfo.getUid(), 1)) {
            	itemView.checkBox.setChecked(true);
                itemView.checkBox.setButtonDrawable(R.drawable.group_member_mr_checked);
            } else {
                itemView.checkBox.setChecked(false);
                itemView.checkBox.setButtonDrawable(R.drawable.state_unchecked);
            }
        } else {
        	itemView.checkBox.setVisibility(View.GONE);
        	// Outside selection mode, resource sources show an arrow and the resource count; a
        	// negative count clears the text without changing the count view's visibility.
        	if(from == CommonConstants.FROM_RESOURCE || from == CommonConstants.FROM_SHARED_RESOURCE){
        		itemView.rightArrow.setVisibility(View.VISIBLE);
        		if(personInfo.getResCount()<0 ){
        			itemView.countText.setText("");
        		}else{
        			itemView.countText.setVisibility(View.VISIBLE);
        			itemView.countText.setText(""+personInfo.getResCount());
        		}
        	}
        }
        
        if(isSearch && !selectable){
        	itemView.countText.setVisibility(View.GONE);
    		itemView.rightArrow.setVisibility(View.GONE);
        	contactsManager.isMoved(personInfo.getGid());
        	itemView.showMoveMenu();
        }
        
        
        // The follow status is read when the click happens, not at bind time: status 0 reports
        // true, any other reports false.
        itemView.attentionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	NBSActionInstrumentation.onClickEventEnter(v);
            	if (ThrottleGate.isThrottled()) {
            		NBSActionInstrumentation.onClickEventExit();
                    return;
                }
            	if (actionListener != null) {
                    actionListener.onPersonChecked(personInfo, contactsManager.getFollowStatus(personInfo.getUid()) == 0 ? true : false);
                }
            	NBSActionInstrumentation.onClickEventExit();
            }
        });
        itemView.attentionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	NBSActionInstrumentation.onClickEventEnter(v);
            	if (ThrottleGate.isThrottled()) {
            		NBSActionInstrumentation.onClickEventExit();
                    return;
                }
            	if (actionListener != null) {
                    actionListener.onPersonChecked(personInfo, contactsManager.getFollowStatus(personInfo.getUid()) == 0 ? true : false);
                }
            	NBSActionInstrumentation.onClickEventExit();
            }
        });
        itemView.moveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (actionListener != null) {
                    actionListener.onPersonChecked(personInfo, false);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Reports onFollowClick with false, the same call the gray-style follow button makes.
        itemView.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	NBSActionInstrumentation.onClickEventEnter(v);
            	if (actionListener != null) {
                    actionListener.onFollowClick(personInfo,false);
                }
            	NBSActionInstrumentation.onClickEventExit();
            }
        });
        
        itemView.attentionDeleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	NBSActionInstrumentation.onClickEventEnter(v);
            	if (actionListener != null) {
                    actionListener.onPersonInfoClick(personInfo);
                }
            	NBSActionInstrumentation.onClickEventExit();
            }
        });
       
        // Only resource sources give the icon a more-click handler; a read-only source makes the
        // icon unclickable.
        if(from == CommonConstants.FROM_RESOURCE || from == CommonConstants.FROM_SHARED_RESOURCE){
	        itemView.icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v);
					if (actionListener != null) {
						actionListener.onPersonMoreClick(personInfo);
					}
					NBSActionInstrumentation.onClickEventExit();
				}
			});
        }
        if(from == CommonConstants.FROM_READ_ONLY){
        	itemView.icon.setClickable(false);
        }
        return convertView;
    }

	@Override
	public boolean isPersonSelected(String uid, int type) {
		if(type==0){
			if (!TextUtils.isEmpty(uid) && selectedPersons != null) {
	            for (ContactPersonInfo contactPersonInfo : selectedPersons) {
	                if (uid.equals(contactPersonInfo.getUid())) {
	                    return true;
	                }
	            }
	            return false;
	        } else {
	            return false;
	        }
		}else{
			 if (!TextUtils.isEmpty(uid) && selectedItems != null) {
		            for (ContactPersonInfo contactPersonInfo : selectedItems) {
		                if (uid.equals(contactPersonInfo.getUid())) {
		                    return true;
		                }
		            }
		            return false;
		        } else {
		            return false;
		        }
		}
	}

}
