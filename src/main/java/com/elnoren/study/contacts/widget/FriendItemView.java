/*
 * Row view for one contact in a list. It must be inflated from a layout that has the ids looked up
 * in onFinishInflate; until then every view field is null. bind fills the name, the unit line, the
 * avatar and its chat-opening click, and the source label. It reads showFrom and customizedChoose,
 * so set those before binding. The menu methods reveal trailing action texts by giving
 * itemContainer a negative right margin, which slides the row content left by the menu's width.
 */
package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callback2.CallBackHub;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.util.TextHighlightUtils;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.gartetor.R;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class FriendItemView extends LinearLayout {
    /**
     * The menu methods cast this view's layout params to MarginLayoutParams, so its parent must
     * supply margin-capable params.
     */
    public View itemContainer;
    public View unitLayout;
    public CheckBox checkBox;
    public ImageView icon;
    public TextView nameText;
    public TextView unitText;
    public TextView deleteText;
    public TextView attentionDeleteText;
    public TextView moveText;
    public TextView timeText;
    public TextView attentionText;
    public ImageView rightArrow;
    public TextView countText;
    public TextView groupNameText;
    public TextView attentionMeText;
    public LinearLayout attentionLayout;
    public StatisUserDataView userFlower;
    public View lineView;
    public View lineViewChoice;
    /**
     * The avatar click listener reads this field when the click happens, not when it was set up.
     * Rebinding a recycled row therefore changes which chat the old listener opens.
     */
    public ContactPersonInfo personInfo;
    public Context context;
    /**
     * Obtained once per view in the constructor. bind falls back to the plain show name when this
     * is null.
     */
    public PersonGroupDataManager contactService;
    public TextView fromText;
    /**
     * Read only inside bind. When it is false, fromText is left in whatever state it already had.
     */
    public boolean showFrom = false;
    /**
     * Chooses the unit line's source in bind: the department description when true, otherwise the
     * description or the department.
     */
    public boolean customizedChoose;
    public FriendFlowerData flowerData;

    public FriendItemView(Context context) {
        this(context, null);
    }

    public FriendItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The lookup happens at construction, so bind never has to fetch the manager itself.
        contactService = PersonGroupDataManager.getInstance(context);
    }

    public void setShowFrom(boolean isShowFrom) {
        this.showFrom = isShowFrom;
    }

    /**
     * 设置是否显示院校信息
     */
    public void setUnitVisible(boolean pIsShowContacts) {

        // Only toggles visibility. A later bind sets unitText visibility again from the bound
        // data.
        if (pIsShowContacts) {
            unitText.setVisibility(View.VISIBLE);
        } else {
            unitText.setVisibility(View.GONE);
        }

    }

    /**
     * Delegates to the profile callback registered in CallBackHub, passing this view's context.
     */
    public final void openChat(String uId, String puid) {
        CallBackHub.getUserProfileCallBack().openChat(getContext(), uId, puid);
    }


    public void bind(ContactPersonInfo pInfo, boolean isFriend) {
        personInfo = pInfo;
        PersonGroupDataManager dataManager = this.contactService;
        String showName;
        if (null != dataManager) {
            // The uid is concatenated with "" to build a string key. The contact's show name is
            // passed as the second argument, used as the fallback.
            showName = dataManager.getRemarkByUidOrDefault(personInfo.getUid() + "", personInfo.getShowName());
        } else {
            showName = pInfo.getShowName();
        }
        TextHighlightUtils.setHighlighted(nameText, showName);

        // Order of choice: with customizedChoose only the department description counts. Otherwise
        // description wins over department, and if both are empty the line is hidden. Example:
        // empty description and department "Math" shows "Math".
        if (customizedChoose) {
            if (!StringUtils3.isEmpty(personInfo.getDeptDesc())) {
                unitText.setText(personInfo.getDeptDesc());
                unitText.setVisibility(VISIBLE);
            } else {
                unitText.setVisibility(GONE);
            }
        } else {
            if (!StringUtils3.isEmpty(personInfo.getDescription())) {
                unitText.setText(personInfo.getDescription());
                unitText.setVisibility(VISIBLE);
            } else if (!StringUtils3.isEmpty(personInfo.getDept())) {
                unitText.setText(personInfo.getDept());
                unitText.setVisibility(VISIBLE);
            } else {
                unitText.setVisibility(GONE);
            }
        }
        // The flower statistics view is hidden on every bind.
        userFlower.setVisibility(View.GONE);
        String imgPath = personInfo.getPic();
        // The head-portrait drawable is passed as the placeholder image for the avatar.
        ImageLoader2.loadImage(context, imgPath, icon, R.drawable.icon_user_head_portrait);
        // Each bind installs a fresh listener, replacing the previous one on icon.
        icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                openChat(personInfo.getUid(), personInfo.getPuid());
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // The source label is updated only when showFrom was set before this call.
        if(showFrom){
            updateFromText(pInfo);
        }
    }

    /**
     * Shows both move and delete and shifts the row by 120 dp, or resets the margin to 0 when
     * hiding. Example: at density 2.0 the right margin becomes -240 px.
     */
    public void setShowDelButton(boolean flag) {
        LinearLayout.MarginLayoutParams layoutParams = (LinearLayout.MarginLayoutParams) itemContainer.getLayoutParams();
        moveText.setVisibility(flag ? VISIBLE : GONE);
        deleteText.setVisibility(flag ? VISIBLE : GONE);
        int widthPx = flag ? 120 : 0;
        layoutParams.rightMargin = (int) -DimensionUtils.dpToPx(getContext(), widthPx);
        itemContainer.setLayoutParams(layoutParams);
    }

    /**
     * Hides the regular move and delete texts first, then shows only the attention-delete text
     * with an 80 dp shift. The conversion to pixels happens before negation here, unlike in
     * setShowDelButton.
     */
    public void setShowAttentionDelButton(boolean flag) {
        deleteText.setVisibility(GONE);
        moveText.setVisibility(GONE);
        LinearLayout.MarginLayoutParams layoutParams = (LinearLayout.MarginLayoutParams) itemContainer.getLayoutParams();
        int widthPx = (int) DimensionUtils.dpToPx(getContext(), 80);
        attentionDeleteText.setVisibility(flag ? VISIBLE : GONE);
        layoutParams.rightMargin = -(flag ? widthPx : 0);
        itemContainer.setLayoutParams(layoutParams);
    }

    /**
     * Move-only menu: delete is hidden and the row shifts by 60 dp.
     */
    public void showMoveMenu() {
        LinearLayout.MarginLayoutParams layoutParams = (LinearLayout.MarginLayoutParams) itemContainer.getLayoutParams();
        moveText.setVisibility(VISIBLE);
        deleteText.setVisibility(GONE);
        int widthPx = 60;
        layoutParams.rightMargin = (int) -DimensionUtils.dpToPx(getContext(), widthPx);
        itemContainer.setLayoutParams(layoutParams);
    }

    public ContactPersonInfo getPersonInfo() {
        return personInfo;
    }

    /**
     * type is checked before cata, in the order 11, 14, 8, 201, 19, and the first match returns.
     * cata 2 is tested only when none of those types match, and anything else gets the default
     * label. Example: type 0 with cata 2 shows the team hint, as type 8 does.
     */
    public final void updateFromText(ContactPersonInfo conversationInfo) {
        fromText.setVisibility(VISIBLE);
        int type = conversationInfo.getType();
        int cata = conversationInfo.getCata();
        // The label is made non-clickable on every update, so it does not respond to taps.
        fromText.setClickable(false);
        if (type == 11) {
            fromText.setText(R.string.common_all_web);
            return;
        }
        if (type == 14) {
            fromText.setText(context.getString(com.elnoren.study.contacts.R.string.pcenter_contents_contants));
            return;
        }

        if (type == 8) {
            fromText.setText(R.string.pcenter_contents_hint_team);
            return;
        }
        if (type == 201) {
            fromText.setText(com.elnoren.study.contacts.R.string.pcenter_message_SendWeChat_OrganizationContacts);
            return;
        }

        if (type == 19) {
            fromText.setText(R.string.forward_messages);
            return;
        }
        if (cata == 2) {
            fromText.setText(R.string.pcenter_contents_hint_team);
            return;
        }
        fromText.setText(com.elnoren.study.contacts.R.string.pcenter_notes_group_addmember_organization);

    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Every view field is resolved here from the contacts module's ids. bind and the menu
        // methods depend on this having run.
        itemContainer = findViewById(com.elnoren.study.contacts.R.id.itemContainer);
        unitLayout = findViewById(com.elnoren.study.contacts.R.id.ll_unitlayout);
        checkBox = (CheckBox) findViewById(com.elnoren.study.contacts.R.id.cb_selected);
        icon = (ImageView) findViewById(com.elnoren.study.contacts.R.id.iv_icon);
        nameText = (TextView) findViewById(com.elnoren.study.contacts.R.id.tv_name);
        deleteText = (TextView) findViewById(com.elnoren.study.contacts.R.id.tvDelete);
        attentionDeleteText = (TextView) findViewById(com.elnoren.study.contacts.R.id.tvAttentionDelete);
        moveText = (TextView) findViewById(com.elnoren.study.contacts.R.id.tvMove);
        unitText = (TextView) findViewById(com.elnoren.study.contacts.R.id.tv_unit);
        attentionText = (TextView) findViewById(com.elnoren.study.contacts.R.id.tv_attention);
        rightArrow = (ImageView) findViewById(com.elnoren.study.contacts.R.id.ivRightArrow);
        countText = (TextView) findViewById(com.elnoren.study.contacts.R.id.tvCount);
        groupNameText = (TextView) findViewById(com.elnoren.study.contacts.R.id.tvGroupName);
        timeText = (TextView) findViewById(com.elnoren.study.contacts.R.id.tvTime);
        userFlower = (StatisUserDataView) findViewById(com.elnoren.study.contacts.R.id.userFlower);
        attentionMeText = (TextView) findViewById(com.elnoren.study.contacts.R.id.tvAttentionMe);
        attentionLayout = (LinearLayout) findViewById(com.elnoren.study.contacts.R.id.linearl_attention);
        fromText = (TextView) findViewById(com.elnoren.study.contacts.R.id.tvFrom);
        lineView = findViewById(com.elnoren.study.contacts.R.id.line_view);
        lineViewChoice = findViewById(com.elnoren.study.contacts.R.id.line_view_choice);
    }

    public void setCustomizedChoose(boolean customizedChoose) {
        this.customizedChoose = customizedChoose;
    }
}
