/*
 * Displays a footer with one line of tip text whose last part is a coloured, clickable link that
 * opens the group market in a web viewer. Every constructor inflates the layout into this view and
 * builds the spanned text, while show and hide toggle the whole footer. A click is ignored for
 * guest accounts and for taps that CommonUtils.isFastClick reports as too quick.
 */
package com.elnoren.mobile.group;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class GroupMarketFooter extends LinearLayout {
    public View footerView;
    public TextView tipTextView;

    public GroupMarketFooter(Context context) {
        super(context);
        initView(context);
    }

    public GroupMarketFooter(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GroupMarketFooter(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void hide() {
        this.footerView.setVisibility(View.GONE);
    }

    public void show() {
        this.footerView.setVisibility(View.VISIBLE);
    }

    public void initView(Context context) {
        // With attachToRoot true, inflate returns the root, so footerView is this layout itself
        // and hide or show affect the whole footer.
        this.footerView = LayoutInflater.from(context).inflate(R.layout.footer_group_market, this, true);
        this.tipTextView = (TextView) this.footerView.findViewById(R.id.tv_tip);
        initTipText();
    }

    public final void openMarket() {
        // For guest accounts this does nothing, so the link looks active but opens no screen.
        if (!AccountManager.getInstance().isGuest()) {
            WebViewerParams param = new WebViewerParams();
            param.setTitle("小组广场");
            param.setUrl("https://market.example/app/circle/market");
            param.setUseClientTool(1);
            Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
            // Uses the "webViewerParams" extra key, the same key GroupInSupermaketActivity reads
            // its params from.
            intent.putExtra("webViewerParams", param);
            getContext().startActivity(intent);
        }
    }

    public final void initTipText() {
        CharSequence pointTxt = "小组广场>>";
        // The fixed prefix is 10 characters and the link text is 6, so both spans below cover
        // characters 10 to 16, exactly the link part.
        SpannableString spName = new SpannableString("更多热门优质小组尽在" + pointTxt);
        // The colour does not spread to text inserted at the edges.
        spName.setSpan(new ForegroundColorSpan(-16737793), 10, 10 + pointTxt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spName.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                NBSActionInstrumentation.onClickEventEnter(widget);
                // Taps in quick succession are dropped here, so a double tap opens the market only
                // once; the exit call still runs on this path.
                if (CommonUtils.isFastClick()) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                GroupMarketFooter.this.openMarket();
                // Sets a fresh spanned text on the view after the market opens.
                GroupMarketFooter.this.initTipText();
                NBSActionInstrumentation.onClickEventExit();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(-16737793);
                ds.setUnderlineText(false);
            }
        }, 10, 10 + pointTxt.length(), 18);
        // ClickableSpan receives taps only when the TextView has a LinkMovementMethod; without
        // this line the link would not respond.
        this.tipTextView.setMovementMethod(LinkMovementMethod.getInstance());
        this.tipTextView.setText(spName);
    }
}
