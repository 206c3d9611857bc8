/*
 * Contact row that shows a person's name, an optional tag, a description line, an avatar and call
 * and message buttons. bindPerson or bindPersonWithDept set the name, pick the tag from catalog,
 * show type and status, load the photo and finish with updateDescription. contactMark and
 * hasSearch must be set before binding, because updateDescription reads them. In select mode the
 * checkbox flips through toggleSelect or a click on the name container, and each flip reports the
 * new state to the listener. setButtonsVisible shows the invite and delete buttons and sets a
 * matching negative margin on the item container.
 */
package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.core.util.AndroidUtil;
import com.elnoren.mobile.common.KeywordProvider;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.util.TextHighlightUtils;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.R;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class PersonItemView extends LinearLayout implements View.OnClickListener {

    /**
     * Static, so turning it off makes every row show the default avatar instead of loading the
     * picture.
     */
    public static boolean useImageLoader = true;
    public Context context;
    public TextView descView;
    public TextView nameView;
    public ImageView photoView;
    public ViewGroup nameContainer;
    public TextView selfCreateView;
    public TextView notActiveView;
    public StatisUserDataView flowerView;
    public View itemContainer;
    public OnPersonItemListener personItemListener;
    public CheckBox checkBox;
    public View lineView, line0View, searchLineView;
    public TextView attentionView, inviteView, deleteView;
    public LinearLayout attentionLayout;
    public TextView attentionMeView;
    public ContactPersonInfo personInfo;
    public ImageView phoneCallButton, phoneMessageButton;
    /**
     * A value of 1 hides the description line, ahead of every other rule in updateDescription.
     */
    public int contactMark;
    public int from;
    /**
     * Select mode, not checked state: while false, taps do not change the checkbox.
     */
    public boolean selectMode = false;
    public SSImageLoader imageLoader = SSImageLoader.getInstance();
    public boolean hasSearch = false;

    public PersonItemView(Context context) {
        this(context, null);
    }

    public PersonItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * add call phone action
     */
    public final void callPhone(String mphone) {
        // ACTION_CALL dials directly without showing the dialer, which requires the CALL_PHONE
        // permission.
        Intent localIntent = new Intent(
                Intent.ACTION_CALL, Uri.parse(("tel:" + mphone)));
        this.getContext().startActivity(localIntent);
    }

    public void toggleSelect() {
        if (!selectMode) {
            personInfo.getType();
            return;
        }

        // The button drawable is swapped along with the state, so the checkbox image follows the
        // new value.
        if (checkBox.isChecked()) {
            checkBox.setChecked(false);
            checkBox.setButtonDrawable(R.drawable.state_unchecked);
        } else {
            checkBox.setChecked(true);
            checkBox.setButtonDrawable(R.drawable.group_member_checked);
        }
        if (personItemListener != null) {
            // The listener gets the state after the flip.
            personItemListener.onPersonChecked(personInfo, checkBox.isChecked());
        }
    }

    public void setChecked(boolean isChecked) {
        // Only the checked state changes here; the button drawable set by toggleSelect is left as
        // it was.
        checkBox.setChecked(isChecked);
    }

    /**
     * add sent sms action
     */
    public final void sendSms(String mphone) {
        Uri uri = Uri.parse(("smsto:" + mphone));
        // ACTION_SENDTO with an smsto: uri opens a messaging app addressed to the number without
        // sending anything.
        Intent localIntent = new Intent(Intent.ACTION_SENDTO, uri);
        this.getContext().startActivity(localIntent);
    }

    public final void updateDescription() {
        if (contactMark == 1) {
            descView.setVisibility(View.GONE);
            return;
        }

        // In search results the person's own description comes first, then the department
        // description, and the line hides when both are empty.
        if (hasSearch) {
            String desc = personInfo.getDescription();
            if (!TextUtils.isEmpty(desc)) {
                descView.setVisibility(View.VISIBLE);
                descView.setText(desc);
            } else if (!TextUtils.isEmpty(personInfo.getDeptDesc())) {
                descView.setText(personInfo.getDeptDesc());
                descView.setVisibility(View.VISIBLE);
            } else {
                descView.setVisibility(View.GONE);
            }
            return;
        }

        // Outside search the order is department description, then show description, then
        // department name; for example, empty department description and show description with a
        // department set shows the department name.
        if (!TextUtils.isEmpty(personInfo.getDeptDesc())) {
            descView.setText(personInfo.getDeptDesc());
            descView.setVisibility(View.VISIBLE);
        } else {
            if (TextUtils.isEmpty(personInfo.getShowDesc())) {
                descView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(personInfo.getDept())) {
                    descView.setText(personInfo.getDept());
                } else {
                    // Hidden only when department description, show description and department
                    // name are all empty.
                    descView.setVisibility(View.GONE);
                }
            } else {
                descView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(personInfo.getShowDesc())) {
                    descView.setText(personInfo.getShowDesc());
                } else {
                    descView.setVisibility(View.GONE);
                }
            }
        }
    }

    public void bindPerson(ContactPersonInfo person, int isFriend) {
        this.personInfo = person;
        String showName = personInfo.getShowName(context);
        // Only a host context implementing KeywordProvider gets the host's keyword highlighted in
        // the name; other hosts get plain text.
        if (getContext() instanceof KeywordProvider) {
            SpannableStringBuilder span = TextHighlightUtils.highlight(showName,
                    ((KeywordProvider) getContext()).getKeyword());
            nameView.setText(span);
        } else {
            nameView.setText(showName);
        }
        boolean needCata = false;
        int cata = personInfo.getCata();
        // Catalog 2 or 6, or show type 2, selects the own-collection tag; the checks below can
        // replace or drop it.
        if (cata == 2 || cata == 6 || personInfo.getShowType() == 2) {
            needCata = true;
            selfCreateView.setText(context.getString(R.string.bookCollections_Own));
        }
        // owner and platform-user tags are shown regardless of the catalog
        if (personInfo.getShowType() == 3) {
            needCata = true;
            selfCreateView.setText(R.string.message_owner);
        } else if (personInfo.getShowType() == 1) {
            // Show type 1 clears the tag even for catalog 2 or 6; for example, catalog 6 with show
            // type 1 ends with the tag hidden.
            needCata = false;
        } else if (personInfo.getShowType() == 4) {
            needCata = true;
            selfCreateView.setText("云帆用户");
        }

        // Status 2 shows the not-active label and suppresses any tag chosen above.
        if (personInfo.getStatus() == 2) {
            notActiveView.setVisibility(View.VISIBLE);
            flowerView.setVisibility(View.GONE);
            needCata = false;
        } else {
            notActiveView.setVisibility(View.GONE);
            flowerView.setVisibility(View.GONE);
        }
        if (!needCata) {
            selfCreateView.setVisibility(View.GONE);
        } else {
            selfCreateView.setVisibility(View.VISIBLE);
        }

        // The flower view ends hidden on every path of this method.
        flowerView.setVisibility(View.GONE);
        if (useImageLoader) {
            ImageLoader2.loadImage(getContext(), personInfo.getPic(), photoView, R.drawable.icon_user_head_portrait);
        } else {
            photoView.setImageResource(R.drawable.icon_user_head_portrait);
        }
        // Runs last so the description reflects the person just stored.
        updateDescription();
    }

    public void bindPersonWithDept(ContactPersonInfo person, int isFriend, int id,
                                   boolean haveDept) {
        // Same tag rules as bindPerson, plus a divider for the owner row and a different
        // visibility rule for the tag at the end.
        this.personInfo = person;
        String showName = personInfo.getShowName(context);
        if (getContext() instanceof KeywordProvider) {
            SpannableStringBuilder span = TextHighlightUtils.highlight(showName,
                    ((KeywordProvider) getContext()).getKeyword());
            nameView.setText(span);
        } else {
            nameView.setText(showName);
        }

        boolean needCata = false;
        int cata = personInfo.getCata();
        if (cata == 2 || cata == 6 || personInfo.getShowType() == 2) {
            needCata = true;
            selfCreateView.setText(context.getString(R.string.bookCollections_Own));
        }
        // owner and platform-user tags are shown regardless of the catalog
        if (personInfo.getShowType() == 3) {
            needCata = true;
            selfCreateView.setText(R.string.message_owner);
            // line0View is set only for the owner show type; other rows keep whatever visibility
            // the view already had.
            if (haveDept) {
                line0View.setVisibility(View.VISIBLE);
            } else {
                line0View.setVisibility(View.GONE);
            }
        } else if (personInfo.getShowType() == 1) {
            needCata = false;
        } else if (personInfo.getShowType() == 4) {
            needCata = true;
            selfCreateView.setText("云帆用户");
        }

        if (personInfo.getStatus() == 2) {
            notActiveView.setVisibility(View.VISIBLE);
            flowerView.setVisibility(View.GONE);
            needCata = false;
        } else {
            notActiveView.setVisibility(View.GONE);
            flowerView.setVisibility(View.GONE);
        }

        // The tag shows only when its text differs from the own-collection string, so here the own
        // tag stays hidden and only the owner or show-type 4 tag appears. The check reads the text
        // in the view, which for needCata true was set earlier in this call.
        if (!needCata) {
            selfCreateView.setVisibility(View.GONE);
        } else if (!selfCreateView.getText().toString().trim()
                .equals(context.getString(R.string.bookCollections_Own))) {
            selfCreateView.setVisibility(View.VISIBLE);
        } else {
            selfCreateView.setVisibility(View.GONE);
        }
        flowerView.setVisibility(View.GONE);
        if (useImageLoader) {
            ImageLoader2.loadImage(getContext(), personInfo.getPic(), photoView, R.drawable.icon_user_head_portrait);
        } else {
            photoView.setImageResource(R.drawable.icon_user_head_portrait);
        }
        updateDescription();
    }

    public ContactPersonInfo getPersonInfo() {
        return personInfo;
    }

    public void setButtonsVisible(boolean showInviteButton, boolean showDeleteButton) {
        // Widths in dp: invite 60 and delete 56, so both give 116 dp, converted to pixels and
        // applied as a -116 dp right margin; neither gives 0.
        MarginLayoutParams params = (MarginLayoutParams) itemContainer.getLayoutParams();
        int rightMargin = 0;
        if (showInviteButton) {
            rightMargin += 60;
            inviteView.setVisibility(View.VISIBLE);
        } else {
            inviteView.setVisibility(View.GONE);
        }

        if (showDeleteButton) {
            rightMargin += 56;
            deleteView.setVisibility(View.VISIBLE);
        } else {
            deleteView.setVisibility(View.GONE);
        }

        rightMargin = (int) (-DimensionUtils.dpToPx(getContext(), rightMargin));
        params.rightMargin = rightMargin;
        itemContainer.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Tapping the name flips the checkbox only in select mode, without the drawable swap that
        // toggleSelect does.
        if (v == nameContainer) {
            if (selectMode) {
                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                } else {
                    checkBox.setChecked(true);
                }
                if (personItemListener != null) {
                    personItemListener.onPersonChecked(personInfo, checkBox.isChecked());
                }
            }
        } else if (v.equals(phoneCallButton)) {
            // Both phone buttons use the bound person's phone, so a person must be bound before
            // either is tapped.
            this.callPhone(personInfo.getPhone());
        } else if (v.equals(phoneMessageButton)) {
            this.sendSms(personInfo.getPhone());
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        itemContainer = findViewById(com.elnoren.study.contacts.R.id.itemContainer);

        photoView = (ImageView) findViewById(com.elnoren.study.contacts.R.id.ivPhoto);
        nameView = (TextView) findViewById(com.elnoren.study.contacts.R.id.tv_name);
        nameContainer = (ViewGroup) findViewById(com.elnoren.study.contacts.R.id.vg_name);
        line0View = findViewById(com.elnoren.study.contacts.R.id.v_line0);
        searchLineView = findViewById(com.elnoren.study.contacts.R.id.v_search_line);
        lineView = findViewById(com.elnoren.study.contacts.R.id.v_line);
        selfCreateView = (TextView) findViewById(com.elnoren.study.contacts.R.id.tv_self_create);
        notActiveView = (TextView) findViewById(com.elnoren.study.contacts.R.id.tv_not_active);
        checkBox = (CheckBox) findViewById(com.elnoren.study.contacts.R.id.cb_selected);
        // The checkbox ignores its own taps; its state changes only through toggleSelect,
        // setChecked or the name container click.
        checkBox.setClickable(false);
        inviteView = (TextView) findViewById(com.elnoren.study.contacts.R.id.tvInvite);
        deleteView = (TextView) findViewById(com.elnoren.study.contacts.R.id.tvDelete);
        attentionView = (TextView) findViewById(com.elnoren.study.contacts.R.id.tv_attention);
        attentionLayout = (LinearLayout) findViewById(com.elnoren.study.contacts.R.id.linearl_attention);
        attentionMeView = (TextView) findViewById(com.elnoren.study.contacts.R.id.tvAttentionMe);
        flowerView = (StatisUserDataView) findViewById(com.elnoren.study.contacts.R.id.userFlower);
        descView = (TextView) findViewById(com.elnoren.study.contacts.R.id.tv_desc);

        // Only the two phone buttons are registered as click targets in this method.
        phoneCallButton = (ImageView) AndroidUtil.findChildView(this,
                com.elnoren.study.contacts.R.id.btnPhoneCall);
        phoneMessageButton = (ImageView) AndroidUtil.findChildView(this,
                com.elnoren.study.contacts.R.id.btnPhoneMessage);
        phoneCallButton.setOnClickListener(this);
        phoneMessageButton.setOnClickListener(this);

    }

    public void setContactMark(int contactMark) {
        this.contactMark = contactMark;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setHasSearch(boolean hasSearch) {
        this.hasSearch = hasSearch;
    }

    public void setPersonItemListener(OnPersonItemListener personItemListener) {
        this.personItemListener = personItemListener;
    }

    /**
     * Turns select mode on or off and shows the checkbox only while it is on; the checked state is
     * left unchanged.
     */
    public void setSelect(boolean select) {
        selectMode = select;
        if (select) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }
    }

    /**
     * Called after each flip with the person and the checkbox state after the change.
     */
    public static interface OnPersonItemListener {
        public void onPersonChecked(ContactPersonInfo person, boolean checked);
    }
}
