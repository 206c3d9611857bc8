package com.elnoren.mobile.conferencehx;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/** The row of member tiles of an online lesson; a tap on a tile goes to its MemberListener. */
public class MemberViewGroup extends LinearLayout {

    public interface MemberListener {
        void onMemberClick(View v, int position);
    }

    public MemberViewGroup(Context context) {
        super(context);
    }

    public MemberViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
