package com.elnoren.mobile.notify.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.TempObjectCache;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.NoticeSendAuthInfo;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class NoticeReadersActivity extends BaseActivity {
    public NoticeInfo notice;
    public RadioGroup tabGroup;
    public RadioButton leftTab;
    public RadioButton rightTab;
    public ViewPager viewPager;
    public TextView remindView;

    public NoticeSendAuthInfo sendAuthInfo;

    public final void initViews() {
        tabGroup = (RadioGroup) findViewById(R.id.rg_head);
        leftTab = (RadioButton) findViewById(R.id.rb_notice_tab_left);
        rightTab = (RadioButton) findViewById(R.id.rb_notice_tab_right);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        remindView = (TextView) findViewById(R.id.tv_remind);
        remindView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                Intent intent = new Intent(NoticeReadersActivity.this,NoticeUnreadActivity.class);
                Bundle bundle = new Bundle();

                TempObjectCache.getInstance().putObject("notice",notice);
                bundle.putBoolean("read", false);
                intent.putExtras(bundle);
                startActivity(intent);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        viewPager.setAdapter(new NoticeReaderPagerAdapter(getSupportFragmentManager()));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                NBSActionInstrumentation.onPageSelectedEnter(position, this);
                // source type 10000 shows only the "read" page
                if (notice.getSourceType() == 10000) {
                    tabGroup.check(leftTab.getId());
                } else {
                    if (position == 0) {
                        tabGroup.check(leftTab.getId());
                        remindView.setVisibility(View.GONE);
                    } else {
                        tabGroup.check(rightTab.getId());
                    }
                }
                NBSActionInstrumentation.onPageSelectedExit();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        leftTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                viewPager.setCurrentItem(0);
                remindView.setVisibility(View.GONE);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        rightTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                viewPager.setCurrentItem(1);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }
    public void setLeftTabCount(int count){
        if(count <= 0){
            leftTab.setText(getString(R.string.pcenter_contents_Readed)+"(0)");
        }else{
            leftTab.setText(getString(R.string.pcenter_contents_Readed)+"("+count+")");
        }
    }
    public void setRightTabCount(int count){
            rightTab.setText(getString(R.string.pcenter_contents_Unread)+"("+count+")");
    }

    @Override
    public void finish() {
        setResult(RESULT_OK, new Intent());
        super.finish();
    }

    public class NoticeReaderPagerAdapter extends FragmentStatePagerAdapter {

        public NoticeReaderPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            if (notice.getSourceType() == 10000) {
                return 1;
            } else {
                return 2;
            }
        }

        @Override
        public Fragment getItem(int position) {
            if (notice.getSourceType() == 10000) {
                Fragment fragment = new NoticeReadersFragment();
                Bundle bundle = new Bundle();

                TempObjectCache.getInstance().putObject("notice",notice);

                bundle.putBoolean("read", true);
                fragment.setArguments(bundle);
                return fragment;
            } else {
                if (position == 0) {
                    Fragment fragment = new NoticeReadersFragment();
                    Bundle bundle = new Bundle();
                    TempObjectCache.getInstance().putObject("notice", notice);
                    bundle.putBoolean("read", true);
                    fragment.setArguments(bundle);
                    return fragment;
                } else {
                    Fragment fragment = new NoticeUnReadersFragment();
                    Bundle bundle = new Bundle();
                    TempObjectCache.getInstance().putObject("notice",notice);
                    TempObjectCache.getInstance().putObject("noticeSendAuthInfo",sendAuthInfo);
                    bundle.putBoolean("read", false);
                    bundle.putBoolean("isShow", true);
                    fragment.setArguments(bundle);
                    return fragment;
                }
            }

        }
    }
    public NBSTraceUnit _nbs_trace;
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_readers);
        Object cachedNotice = TempObjectCache.getInstance().getObject("notice");
        TempObjectCache.getInstance().removeObject("notice");
        if (cachedNotice != null) {
            notice = (NoticeInfo) cachedNotice;
        }
        Object cachedAuthInfo = TempObjectCache.getInstance().getObject("noticeSendAuthInfo");
        TempObjectCache.getInstance().removeObject("noticeSendAuthInfo");
        if (cachedAuthInfo != null) {
            sendAuthInfo = (NoticeSendAuthInfo) cachedAuthInfo;
        }
        if (notice == null) {
            finish();
        } else {
            initViews();
            if (notice.getSourceType()==10000){
                rightTab.setVisibility(View.GONE);
                leftTab.setBackgroundResource(0);
            }else{
                rightTab.setVisibility(View.VISIBLE);
            }
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
