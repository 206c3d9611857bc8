/*
 * Shows chat info for one person, who arrives as the "personInfo" extra. The screen has an avatar
 * and name, a footer fed the same person, and a second avatar that opens a single-choice contact
 * picker with this person preselected. onCreate binds the views, then reads personInfo, then calls
 * initData, which needs both. Clicks are routed through onClick by comparing view identity.
 * Results from the picker and from the add-friend screen are told apart by their request codes.
 * Every lifecycle override is wrapped in NBS agent calls.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.widget.ConversationPersonFooter;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.AllContactNewFragment2;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;

import config.AppConfig;
import selection.ContactSelectionCache;

@NBSInstrumented
public class ConversationPersonDetailActivity extends BaseActivity implements View.OnClickListener {

    public static final int FROM_CONTACT_TYPE = 2;

    /**
     * These request codes tell the picker result and the add-friend result apart in
     * onActivityResult.
     */
    public static final int REQUEST_SELECT_CONTACT = 22;
    public static final int REQUEST_ADD_FRIEND = 3;

    public TextView titleView;
    public Button btnLeft;

    public ImageView avatarView, avatarView1;
    public TextView userNameView;
    public TextView addFriendView;
    public ConversationPersonFooter personFooter;

    public ContactPersonInfo personInfo;
    public ViewGroup userLayout;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation_person_detail);
        initViews();
        titleView.setText(getString(R.string.pcenter_wechat_chat_info));
        // updateUserInfo reads personInfo without a null check, so this extra is required.
        // isSmartServicePerson does tolerate null.
        personInfo = getIntent().getParcelableExtra("personInfo");
        initData();

        // register statistics method
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public final void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        btnLeft = (Button) findViewById(R.id.btnLeft);
        btnLeft.setVisibility(View.VISIBLE);
        avatarView = (ImageView) findViewById(R.id.ivAvatar0);
        userNameView = (TextView) findViewById(R.id.tvUserName0);
        addFriendView = (TextView) findViewById(R.id.tv_add_friend0);
        userLayout = (ViewGroup) findViewById(R.id.rlUser1);
        avatarView1 = (ImageView) findViewById(R.id.ivAvatar1);
        personFooter = (ConversationPersonFooter) findViewById(R.id.vPersonFooter);

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The second-avatar row is hidden when the feature flag is off, and initData hides it
        // again for smart-service persons.
        if (!AppConfig.enableAddGroupMember) {
            userLayout.setVisibility(View.GONE);
        }
    }

    public final boolean isSmartServicePerson() {
        return personInfo != null && personInfo.isSmartService();
    }

    public final void initData() {
        // The footer receives the same personInfo before the name and avatar are filled in.
        personFooter.setPersonData(personInfo);
        updateUserInfo();
        if (isSmartServicePerson()) {
            userLayout.setVisibility(View.GONE);
        }
        avatarView1.setOnClickListener(this);
        avatarView.setOnClickListener(this);
    }

    public final void updateUserInfo() {
        ImageLoader2.loadImage(this, personInfo.getPic(), avatarView, com.gartetor.R.drawable.icon_user_head_portrait);
        userNameView.setText(personInfo.getName());
        // The add-friend view is hidden on every refresh, but its listener stays set, so onClick
        // still handles it if the view is shown.
        addFriendView.setVisibility(View.GONE);
        addFriendView.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_CONTACT) {
            if (resultCode == Activity.RESULT_OK) {
                // An OK picker result sets this activity's result code to 1 with no data. The
                // activity does not finish itself here.
                setResult(1, null);
            }
        } else if (requestCode == REQUEST_ADD_FRIEND) {
            updateUserInfo();
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v == addFriendView) {
            // Launching with REQUEST_ADD_FRIEND makes the return path call updateUserInfo,
            // whatever the result code.
            ValidateFriendActivity.startByUid(this, REQUEST_ADD_FRIEND, personInfo.getUid(), false);
        } else if (v == avatarView1) {
            openContactPicker();
        } else if (v == avatarView) {
            // The tapped avatar opens the profile built from this person's uid, with null passed
            // as the second argument.
            Intent intent = ProfileIntents.createIntentWithUid(this,
                    null, personInfo.getUid());
            startActivity(intent);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public void openContactPicker() {
        Bundle args = new Bundle();
        args.putBoolean("showDeptList", true);
        args.putBoolean("showSearchHeader", true);
        args.putInt(CommonConstants.KEY_SELECT_TYPE, CommonConstants.SELECT_TYPE_SINGLE);
        args.putInt("newTeamDept", 2);
        args.putString("from", "addGroupMember");
        args.putBoolean("onlyChoicePerson", true);
        args.putInt("chatSign", 2);
        ArrayList<ContactPersonInfo> preSelections = new ArrayList<>();
        // The picker opens with the current person preselected.
        preSelections.add(personInfo);
        args.putParcelableArrayList("selectedItems", preSelections);
        // The shared selection cache is reset to an empty list before launch, so selections from
        // an earlier picker session do not carry over.
        ContactSelectionCache.setSelectedItems(new ArrayList<ContactPersonInfo>());
        FragmentLauncher.startFragmentForResult(this, AllContactNewFragment2.class, args, REQUEST_SELECT_CONTACT);
    }

    public NBSTraceUnit _nbs_trace;

    public ConversationPersonDetailActivity() {
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    @Override
    public void onRestart() {
        // Restart timing begins before the superclass call and ends after it.
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        // Resume timing begins before the superclass call and ends after it.
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        //注册应用周期状态
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());

        super.onStart();


        NBSAppInstrumentation.activityStartEndIns();
    }


    @Override
    public void onStop() {
        //注销应用周期状态
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());

        super.onStop();
    }
}
