/*
 * A footer for a course group detail screen that holds a quit-or-disband button and a hidden
 * end-of-list loading row. Construction inflates the layout, hides the quit row and turns the
 * loading row into a static list-end label that starts hidden. bindGroup then labels the button
 * from the course's teacher flag. It also installs a click handler that forwards the group and
 * that flag to the CourseDetailListener. The listener is read at click time, so it may be set
 * before or after binding.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.chat.EMGroup;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class CourseDetailFooter extends RelativeLayout {
    public View layoutView;
    public Context context;
    public ContactPersonInfo personInfo ;//会话的从属人物
    public ViewGroup quitGroupLayout;
    public Button quitButton;
    public String currentUid;
    public CourseDetailListener listener;
    public View memberMoreView;
    public View loadFooterView;
    public TextView loadingText;
    public EMGroup group;
    public CourseDetailFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);

    }
    public CourseDetailFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public CourseDetailFooter(Context context) {
        super(context);
        init(context);
    }

    public final void init(Context context) {
        this.context = context;
        layoutView =  LayoutInflater.from(context).inflate(
                R.layout.view_course_detail_footer, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(layoutView, layoutParams);
        bindViews(layoutView);
        // Cached from the signed-in account at construction and not assigned anywhere else here.
        currentUid = AccountManager.getInstance().getAccount().getUid();
    }

    public final void bindViews(View view){
    	
        quitGroupLayout = (ViewGroup) view.findViewById(R.id.rlQuitGroup);
        quitButton = (Button)view.findViewById(R.id.btnQuitGroup);
        quitGroupLayout.setVisibility(View.GONE);
        
        memberMoreView = view.findViewById(R.id.v_member_more);
        loadFooterView = view.findViewById(R.id.vLoadFooter);
        loadingText = (TextView) loadFooterView.findViewById(R.id.tv_loading);
        View progressView = loadFooterView
                .findViewById(R.id.head_progressBar);
        // The spinner is hidden and the text is fixed to the list-end string, so when shown the
        // row reads as a static end marker rather than a loading indicator.
        progressView.setVisibility(View.GONE);
        loadingText.setText(view.getContext().getString(R.string.list_end));
        loadFooterView.setVisibility(View.GONE);
    }


    public void bindGroup(final EMGroup group,ChatCourseInfo courseInfo) {
        // A null group leaves any earlier binding and click handler in place.
        if(group == null) return;
        this.group = group;
        // Ownership is taken from the course info's teacher flag, not from the group itself.
        boolean isGroupOwner = courseInfo.isTeacher();
        

        LogFacade.createWriter().getLogger().log("isGroupOwner = " + isGroupOwner);
      
        // Reset first so repeated binds start hidden; for a teacher the row stays hidden, so the
        // disband label is set but not shown.
        quitGroupLayout.setVisibility(View.GONE);
        if (isGroupOwner) {
            quitButton.setText("解散班级");
        } else {
            quitButton.setText("退出课程");
            quitGroupLayout.setVisibility(View.VISIBLE);
        }

        quitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // With no listener the tap is swallowed; the group and flag captured at bind time
                // are passed, and a later bind replaces them with a new handler.
                if(listener != null)
                    listener.onDisbandOrQuitGroup(group, isGroupOwner);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

  
    public void setCourseDetailFooterListener(CourseDetailListener listener) {
       this.listener = listener;
    }


    public interface CourseDetailListener {

        void onDisbandOrQuitGroup(EMGroup group, boolean isGroupOwner);
    }
}
