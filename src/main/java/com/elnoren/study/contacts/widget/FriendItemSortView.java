/*
 * One person row in a contacts list. onFinishInflate looks up the children. bindPerson fills in
 * the name, using the remark from PersonGroupDataManager when present, along with the school, the
 * avatar and, if enabled, a source label. Tapping the avatar opens a chat through the user-profile
 * callback. The move, delete and attention-delete buttons are revealed by giving itemContainer a
 * negative right margin equal to their dp width.
 */
package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callback2.CallBackHub;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.mobile.util.TextHighlightUtils;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.gartetor.R;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class FriendItemSortView extends LinearLayout {

    public Context context;
    public CheckBox checkBox;
    public ImageView iconView, arrowView;
    public TextView nameView, attentionView, schoolView, deleteView, attentionDeleteView;
    public TextView moveView;
    public TextView groupNameView;

    public ContactPersonInfo personInfo;
    public TextView countView;
    public View itemContainer;
    public FriendFlowerData flowerData;
    public StatisUserDataView flowerView;
    public TextView timeView;
    public TextView attentionMeView;
    public LinearLayout attentionLayout;
    public PersonGroupDataManager contactHelper;
    public TextView fromView;

    /**
     * Read only inside bindPerson, so it must be set before binding for the source label to
     * appear.
     */
    public boolean showFrom = false;

    public void setShowFrom(boolean showFrom) {
        this.showFrom = showFrom;
    }

    public FriendItemSortView(Context context) {
        this(context, null);
    }

    public FriendItemSortView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Fetched once at construction. If it is null, bindPerson falls back to the plain show
        // name.
        contactHelper = PersonGroupDataManager.getInstance(context);
    }

    public final void openUserProfile(int uid) {
        // Passes the uid as a string, with null as the third argument, to the callback's openChat.
        CallBackHub.getUserProfileCallBack().openChat(context, String.valueOf(uid), null);
    }


    public void bindPerson(ContactPersonInfo personInfo, boolean isFriend) {
        this.personInfo = personInfo;
        String name;
        if (contactHelper != null) {
            // Remark lookup is by uid string. For example, uid "42" with no remark returns the
            // show name.
            String uid = personInfo.getUid() + "";
            name = contactHelper.getRemarkByUidOrDefault(uid, personInfo.getShowName());
        } else {
            name = personInfo.getShowName();
        }

        TextHighlightUtils.setHighlighted(nameView, name);

        //机构or学校
        if (!StringUtils3.isEmpty(personInfo.getSchoolname())) {
            // Shown only when the school name is non-empty; otherwise the view is hidden.
            schoolView.setText(personInfo.getSchoolname());
            schoolView.setVisibility(View.VISIBLE);
        } else {
            schoolView.setVisibility(View.GONE);
        }

        // 花朵数
        UserFlowerData data = personInfo.getUserFlowerData();
        if (data != null) {
            Account account = personInfo.toUserInfo();
            flowerView.bindFriendFlowerData(data, account, isFriend ? 1 : 0);
            flowerView.setVisibility(View.VISIBLE);
        } else {
            flowerView.setVisibility(View.GONE);
        }
        flowerView.setVisibility(View.GONE);
        String url = personInfo.getPic();

        // The default head-portrait drawable is passed to the loader along with the avatar url.
        ImageLoader2.loadImage(context, url, iconView, R.drawable.icon_user_head_portrait);

        // The listener is replaced on every bind. It reads this.personInfo at tap time, so it
        // always uses the latest bound person. Integer.parseInt throws NumberFormatException for a
        // uid that is not numeric.
        iconView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                openUserProfile(Integer.parseInt(FriendItemSortView.this.personInfo.getUid()));
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        if (showFrom) {
            showFromLabel(personInfo);
        }
    }

    public void showMoveButton() {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) itemContainer.getLayoutParams();
        // Shows only the move button and reserves 60 dp for it.
        moveView.setVisibility(View.VISIBLE);
        deleteView.setVisibility(View.GONE);
        params.rightMargin = (int) -DimensionUtils.dpToPx(getContext(), 60);
        itemContainer.setLayoutParams(params);
    }

    public final void showFromLabel(ContactPersonInfo personInfo) {
        fromView.setVisibility(VISIBLE);
        int ssss = personInfo.getType();
        fromView.setClickable(false);
        // Type 11 shows the all-web resource string. Any other type shows the fixed contacts text.
        // The label is not clickable.
        if (ssss == 11) {
            fromView.setText(R.string.common_all_web);
        } else {
            fromView.setText("通讯录");
        }
    }

    public ContactPersonInfo getPersonInfo() {
        return personInfo;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The container id differs from the department row's and must match this row's layout.
        itemContainer = findViewById(com.elnoren.study.contacts.R.id.itemContainerls);
        checkBox = (CheckBox) findViewById(com.elnoren.study.contacts.R.id.cb_selected);
        iconView = (ImageView) findViewById(com.elnoren.study.contacts.R.id.iv_icon);
        nameView = (TextView) findViewById(com.elnoren.study.contacts.R.id.tv_name);
        deleteView = (TextView) findViewById(com.elnoren.study.contacts.R.id.tvDelete);
        attentionDeleteView = (TextView) findViewById(com.elnoren.study.contacts.R.id.tvAttentionDelete);
        moveView = (TextView) findViewById(com.elnoren.study.contacts.R.id.tvMove);
        schoolView = (TextView) findViewById(com.elnoren.study.contacts.R.id.tv_unit);
        attentionView = (TextView) findViewById(com.elnoren.study.contacts.R.id.tv_attention);
        arrowView = (ImageView) findViewById(com.elnoren.study.contacts.R.id.ivRightArrow);
        countView = (TextView) findViewById(com.elnoren.study.contacts.R.id.tvCount);
        groupNameView = (TextView) findViewById(com.elnoren.study.contacts.R.id.tvGroupName);
        timeView = (TextView) findViewById(com.elnoren.study.contacts.R.id.tvTime);
        flowerView = (StatisUserDataView) findViewById(com.elnoren.study.contacts.R.id.userFlower);
        attentionMeView = (TextView) findViewById(com.elnoren.study.contacts.R.id.tvAttentionMe);
        attentionLayout = (LinearLayout) findViewById(com.elnoren.study.contacts.R.id.linearl_attention);
        fromView = (TextView) findViewById(com.elnoren.study.contacts.R.id.tvFrom);
    }

    public void setShowAttentionDelButton(boolean showDelBtn) {
        // Delete and move are always hidden here. Only attention-delete can show, and it reserves
        // 80 dp when visible and 0 otherwise.
        deleteView.setVisibility(View.GONE);
        moveView.setVisibility(View.GONE);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) itemContainer.getLayoutParams();
        int margin = (int) DimensionUtils.dpToPx(getContext(), 80);
        int ss = showDelBtn ? margin : 0;
        attentionDeleteView.setVisibility(showDelBtn ? View.VISIBLE : View.GONE);
        params.rightMargin = -ss;
        itemContainer.setLayoutParams(params);
    }

    public void setShowDelButton(boolean showDelBtn) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) itemContainer.getLayoutParams();
        // Move and delete show or hide together, reserving 120 dp in total when shown and 0 when
        // hidden.
        moveView.setVisibility(showDelBtn ? View.VISIBLE : View.GONE);
        deleteView.setVisibility(showDelBtn ? View.VISIBLE : View.GONE);
        int ss = showDelBtn ? 120 : 0;
        params.rightMargin = (int) -DimensionUtils.dpToPx(getContext(), ss);
        itemContainer.setLayoutParams(params);
    }
}
