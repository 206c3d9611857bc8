/*
 * Header for one user's monthly late-arrival or early-leave records in a RecyclerView. bind stores
 * an ASLateEarlyParams and then fills the date, avatar, name, highlighted count and highlighted
 * duration through a chain of setters. updateState toggles the error or no-data panel and the row
 * height. Tapping the name or avatar opens that user's profile, unless the account is a guest.
 * setCount and setDuration read params, so they must run after params is set, which bind
 * guarantees.
 */
package com.elnoren.mobile.office.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.ui.PersonActivityLauncher;
import com.elnoren.mobile.office.bean.ASLateEarlyParams;
import com.elnoren.mobile.office.utils.DateTimeUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class MonthlyUserLateEarlyHeader extends RelativeLayout implements View.OnClickListener {
    public TextView dateView;
    public TextView nameView;
    public TextView countView;
    public TextView durationView;
    public RoundedImageView headerIcon;
    public RequestOptions avatarOptions;
    public ASErrorLayout errorLayout;
    /**
     * Set by bind and read by setCount, setDuration and onClick. The two setters throw
     * NullPointerException if they run before bind.
     */
    public ASLateEarlyParams params;

    public MonthlyUserLateEarlyHeader(Context context) {
        this(context, null);
    }

    public MonthlyUserLateEarlyHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MonthlyUserLateEarlyHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public final void initViews() {
        inflate(getContext(), R.layout.view_user_late_early_monthly_header, this);
        setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        dateView = (TextView) findViewById(R.id.dateTv);
        nameView = (TextView) findViewById(R.id.userNameTv);
        headerIcon = (RoundedImageView) findViewById(R.id.userHeaderIcon);
        errorLayout = (ASErrorLayout) findViewById(R.id.errorLayout);
        countView = (TextView) findViewById(R.id.countTv);
        durationView = (TextView) findViewById(R.id.durationTv);
        avatarOptions = new RequestOptions();
        // The same default head image shows while the avatar loads and when loading fails.
        avatarOptions.error(com.gartetor.R.drawable.icon_user_head_portrait)
                .placeholder(com.gartetor.R.drawable.icon_user_head_portrait);
        nameView.setOnClickListener(this);
        headerIcon.setOnClickListener(this);
    }

    public MonthlyUserLateEarlyHeader setCount(int count) {
        int start;
        String txt;
        if (params.isLateEntry()) {
            txt = getResources().getString(R.string.late_count, count);
        } else {
            txt = getResources().getString(R.string.early_count, count);
        }
        // The span starts at the first occurrence of the count's digits and stops two characters
        // before the end, so the final two characters keep the default colour. If the digits are
        // absent, indexOf gives -1 and setSpan throws.
        start = txt.indexOf(String.valueOf(count));
        SpannableString span = new SpannableString(txt);
        span.setSpan(new ForegroundColorSpan(getContext().getResources()
                        .getColor(com.elnoren.reminder.R.color.elnorenBlue)), start,
                txt.length() - 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        countView.setText(span);
        return this;
    }

    public MonthlyUserLateEarlyHeader setDate(String date) {
        dateView.setText(date);
        return this;
    }

    /**
     * Picks hours-and-minutes, hours-only or minutes-only text. If both are zero or negative the
     * time text is empty.
     */
    public MonthlyUserLateEarlyHeader setDuration(int hour, int min) {
        String timeStr;
        if (hour > 0 && min > 0) {
            timeStr = getContext().getResources().getString(R.string.hour_min, hour, min);
        } else if (hour > 0) {
            timeStr = getContext().getResources().getString(R.string.only_hour, hour);
        } else if (min > 0) {
            timeStr = getContext().getResources().getString(R.string.only_min, min);
        } else {
            timeStr = "";
        }
        String txt;
        if (params.isLateEntry()) {
            txt = getContext().getResources().getString(R.string.late_duration, timeStr);
        } else {
            txt = getContext().getResources().getString(R.string.early_duration, timeStr);
        }
        SpannableString span = new SpannableString(txt);
        // This assumes the time text ends the string: the span covers it plus the one character
        // before it. With an empty time text, only the last character is coloured.
        span.setSpan(new ForegroundColorSpan(getContext().getResources()
                        .getColor(com.elnoren.reminder.R.color.elnorenBlue)),
                txt.length() - timeStr.length() - 1,
                txt.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        durationView.setText(span);
        return this;
    }

    public MonthlyUserLateEarlyHeader loadAvatar(String uid) {
        // The avatar address is the uid followed by a "_50" suffix; a null uid becomes the text
        // "null".
        String imgUrl = "https://photo.example/p/" + uid + "_50";
        // Glide.with(this) ties the request to this view's lifecycle, and the stored options
        // supply the placeholder and error image.
        Glide.with(this)
                .applyDefaultRequestOptions(avatarOptions)
                .load(imgUrl)
                .into(headerIcon);
        return this;
    }

    public MonthlyUserLateEarlyHeader bind(ASLateEarlyParams params) {
        this.params = params;
        // params is assigned before the chain because setCount and setDuration read it.
        return setDate(DateTimeUtils.formatYearMonth(params.getTime()))
                .loadAvatar(params.getUid())
                .setName(params.getuName())
                .setCount(params.getCount())
                .setDuration(params.getHour(), params.getMin());
    }

    public MonthlyUserLateEarlyHeader setName(String name) {
        nameView.setText(name);
        return this;
    }

    public MonthlyUserLateEarlyHeader updateState(boolean wrapContent, boolean show, boolean isLoadError) {
        if (show) {
            if (isLoadError) {
                errorLayout.setErrorImage(R.drawable.as_nodata_icon).setMessage(R.string.wf_data_error).setVisibility(VISIBLE);
            } else {
                errorLayout.setErrorImage(R.drawable.as_nodata_icon).setMessage(R.string.wf_no_data).setVisibility(VISIBLE);
            }
        } else {
            errorLayout.setVisibility(View.GONE);
        }
        // The cast relies on the RecyclerView params set in initViews still being in place.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) getLayoutParams();
        params.width = RecyclerView.LayoutParams.MATCH_PARENT;
        params.height = wrapContent ? RecyclerView.LayoutParams.WRAP_CONTENT : RecyclerView.LayoutParams.MATCH_PARENT;
        setLayoutParams(params);
        return this;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Navigates only for the name or avatar, and only once bound with a non-empty uid. The
        // instrumentation enter and exit calls bracket the handling.
        if ((v == nameView || v == headerIcon) && params != null && !StringUtils3.isEmpty(params.getUid())) {
            jumpToProfile(getContext(), params.getUid());
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public final void jumpToProfile(Context context, String uid) {
        // Guest accounts get no response to the tap.
        if (!AccountManager.getInstance().isGuest()) {
            PersonActivityLauncher.startPersonDetail(context, null, uid);
        }
    }
}
