package com.elnoren.mobile.office.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.mobile.R;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 *
 * 描述：打卡成功提示
 */
@NBSInstrumented
public class PunchResultDialog extends Dialog implements View.OnClickListener {

    /**
     * Taken from the builder rather than the constructor argument and used for every resource
     * lookup; build() passes the same context as both.
     */
    public final Context context;
    @Nullable
    public final String timeText;
    public final boolean punchSuccess;
    public final String punchName;

    public PunchResultDialog(@NonNull Context hostContext, Builder builder) {
        super(hostContext, R.style.wifipunch_dialog_style);
        context = Builder.getContext(builder);
        timeText = Builder.getTimeText(builder);
        punchSuccess = Builder.getPunchCard(builder);
        punchName = Builder.getPunchName(builder);
    }

    public final void initViews() {
        TextView punchHintv = (TextView) findViewById(R.id.punch_card_hint_textview);
        TextView iknowView = (TextView) findViewById(R.id.iknowTv);
        TextView timeView = (TextView) findViewById(R.id.timeTv);
        ImageView punchIconView = (ImageView) findViewById(R.id.punch_card_iv);
        iknowView.setOnClickListener(this);
        timeView.setOnClickListener(this);
        setCanceledOnTouchOutside(true);
        // An empty time keeps whatever text the layout already holds.
        if (!TextUtils.isEmpty(timeText)) {
            timeView.setText(timeText);
        }
        if (punchSuccess) {
            timeView.setTextColor(context.getResources().getColor(R.color.elnoren_blue));
            punchIconView.setImageResource(R.drawable.wifi_punch_success_location_icon);
            // When a punch name is given, both branches use the same name-based format string, so
            // only the color and icon tell the two outcomes apart.
            if (!StringUtils3.isEmpty(punchName))
                punchHintv.setText(String.format(context.getResources().getString(R.string.punch_success_by_name), punchName));
            else
                punchHintv.setText(context.getResources().getString(R.string.punch_card_success));
        } else {
            timeView.setTextColor(context.getResources().getColor(R.color.color_ffd400));
            punchIconView.setImageResource(R.drawable.punch_after_work_icon);
            if (!StringUtils3.isEmpty(punchName))
                punchHintv.setText(String.format(context.getResources().getString(R.string.punch_success_by_name), punchName));
            else
                punchHintv.setText(context.getResources().getString(R.string.punch_after_work_success));
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Both registered views route here, so a tap on either one just closes the dialog.
        dismiss();
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_punch_success_dialog);
        initViews();
    }

    /**
     * Collects the time text, the punch flag and the punch name; the flag defaults to false, which
     * selects the after-work style.
     */
    public static class Builder {
        public final Context context;
        @Nullable
        public String timeText;
        public boolean punchCard;
        public String punchName;

        public Builder(Context context) {
            super();
            this.context = context;
        }

        public static Context getContext(Builder builder) {
            return builder.context;
        }

        @Nullable
        public static String getTimeText(Builder builder) {
            return builder.timeText;
        }

        public static boolean getPunchCard(Builder builder) {
            return builder.punchCard;
        }

        public static String getPunchName(Builder builder) {
            return builder.punchName;
        }

        public Builder setPunchCard(boolean punchCard) {
            this.punchCard = punchCard;
            return this;
        }

        public Builder setPunchName(String punchName) {
            this.punchName = punchName;
            return this;
        }

        public Builder setTimeText(@Nullable String timeText) {
            this.timeText = timeText;
            return this;
        }

        public PunchResultDialog build() {
            return new PunchResultDialog(context, this);
        }
    }
}
