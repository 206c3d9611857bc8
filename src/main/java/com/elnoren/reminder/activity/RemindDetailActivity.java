/*
 * Shows one reminder passed in as the "remind" Parcelable extra and lets the user mark it done,
 * delete it, share it, browse its images, or reopen it for editing while it is still unread.
 * onCreate reads the extra, then initView binds the views, registers click handlers and loads the
 * stored images. After that, onCreate fills in the text and colours and builds an attachment card
 * parsed from the reminder's note JSON. The header icons, both buttons and the content area share
 * one onClick switch keyed on view id, while image and card views get their own listeners. The
 * last step of onCreate calls ReminderScheduler.updateRemindContent with the reminder id and 0.
 */
package com.elnoren.reminder.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elnoren.mobile.attachment.bean.AttImage;
import com.elnoren.mobile.attachment.bean.RemindBean;
import com.elnoren.reminder.R;
import com.elnoren.reminder.bean.Attachment;
import com.elnoren.reminder.bean.TopicImage;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.db.AttImageDao;

import app.reminder.ReminderConstants;
import app.reminder.ReminderTimeUtil;
import app.reminder.ReminderImageLoader;
import app.reminder.ReminderScheduler;

import app.remind.RemindManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@NBSInstrumented
public class RemindDetailActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Assigned from the intent before initView runs, because loadImages inside initView reads its
     * id.
     */
    public RemindBean remind;
    //头部
    public ImageView leftIcon;
    public ImageView addIcon;
    public TextView rightTitle;
    public TextView midTitle;

    public TextView happenTimeView; //发生时间
    public TextView happenTimeHint;
    public TextView repeatView, contentView;//重复设置，内容
    public LinearLayout notiZone;
    public LinearLayout attContainer;//附件容器
    public LinearLayout imgContainer;//图片容器
    public LinearLayout allContent;
    public Button deleteButton, doneButton; //删除，完成
    /**
     * 埋点
     */
    public NBSTraceUnit traceUnit;

    /**
     * Static accessor that the anonymous card listeners and the inner tap listener use to reach
     * the reminder through the activity instance.
     */
    public static RemindBean getRemind(RemindDetailActivity activity){
        return activity.remind;
    }

    /**
     * Removes the reminder through a new ReminderScheduler and closes the screen; it is only
     * called from the positive button of confirmDelete.
     */
    public void deleteRemind(){
        ReminderScheduler scheduler = new ReminderScheduler(this);
        scheduler.removeReminder(remind);
        finish();
    }

    /**
     * Queries the images stored under this reminder's id and appends one full-width ImageView per
     * image to imgContainer, in query order, each with a 10-pixel bottom margin. A second pass
     * tags each view with its index so one kind of click handler can tell which image was tapped.
     * When the query returns null or an empty list, nothing is added.
     */
    public void loadImages(){
        AttImageDao attImageDao = new AttImageDao(this);
        final List<AttImage> attImages = attImageDao.queryByReminderId(remind.getId());
        if (attImages != null && attImages.size() > 0) {
            // Views are collected here so the second loop can attach listeners once every image
            // has been added.
            ImageView imageViews[] = new ImageView[attImages.size()];
            for (int i = 0; i < attImages.size(); i++) {
                ImageView imageView = new ImageView(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, 0, 10);
                imageView.setLayoutParams(layoutParams);

                String url = attImages.get(i).getLocalUrl();
                ReminderImageLoader.loadImage(this, imageView, url);
                imageViews[i] = imageView;
                imgContainer.addView(imageView, layoutParams);
            }
            for (int i = 0; i <= imageViews.length - 1; i++) {
                // R.string.app_name is only used as a unique tag key; the value is the view's
                // position, which is later sent as "curPosition". For example, the third image
                // gets tag 2.
                imageViews[i].setTag(R.string.app_name, i);
                imageViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        int position = (int) v.getTag(R.string.app_name);
                        // The list of all local URLs is rebuilt on each tap, so the gallery gets
                        // every image plus the index to start from. Tapping the second of three
                        // images sends three URLs and curPosition 1.
                        ArrayList<String> imgUrls = null;
                        if (attImages != null && attImages.size() > 0) {
                            imgUrls = new ArrayList<>();
                            for (AttImage attImage : attImages) {
                                imgUrls.add(attImage.getLocalUrl());
                            }
                        }
                        //图片浏览
                        Intent intent = new Intent(RemindDetailActivity.this, ImgDetailGalleryActivity.class);
                        intent.putStringArrayListExtra("imgUrls", imgUrls);
                        intent.putExtra("curPosition", position);
                        startActivity(intent);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        }
    }

    /**
     * Shows a confirmation dialog; only the positive button deletes, and the negative button just
     * dismisses the dialog.
     */
    public void confirmDelete() {
        new AlertDialog.Builder(this).setTitle("提示").setMessage("真的要删除该提醒吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteRemind();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                }).show();

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch goes to gesture instrumentation first, then to normal dispatch.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Must run after setContentView and after remind is set. It binds header, content and button
     * views, turns the header's add icon into a share icon, and registers this activity as the
     * click listener for five views before loading images.
     */
    public void initView() {
        //头部
        leftIcon = (ImageView) findViewById(R.id.actionbar_iv_left);
        addIcon = (ImageView) findViewById(R.id.actionbar_iv_add);
        rightTitle = (TextView) findViewById(R.id.actionbar_tv_right);
        midTitle = (TextView) findViewById(R.id.actionbar_tv_mid);

        //内容
        happenTimeView = (TextView) findViewById(R.id.detail_time_happen);
        happenTimeHint = (TextView) findViewById(R.id.detail_happen_time_hint);
        repeatView = (TextView) findViewById(R.id.repeat_reminde);
        contentView = (TextView) findViewById(R.id.detail_remind_content);
        notiZone = (LinearLayout) findViewById(R.id.detail_noti_time_zone);
        attContainer = findViewById(R.id.detail_att_container);
        imgContainer = findViewById(R.id.detail_img_container);

        allContent = findViewById(R.id.detail_all_content);
        //按钮
        deleteButton = (Button) findViewById(R.id.remind_delete);
        doneButton = (Button) findViewById(R.id.set_done);

        //头部
        rightTitle.setVisibility(View.INVISIBLE);
        addIcon.setVisibility(View.VISIBLE);
        addIcon.setImageResource(R.mipmap.reminder_share_img);
        midTitle.setText(getResources().getString(R.string.remind_detail));

        leftIcon.setOnClickListener(this);
        addIcon.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        allContent.setOnClickListener(this);
        loadImages();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int id = v.getId();
        if (id == R.id.actionbar_iv_left) {
            finish();

        } else if (id == R.id.remind_delete) {
            confirmDelete();

        } else if (id == R.id.set_done) {
            //更新提醒时间
            ReminderScheduler scheduler = new ReminderScheduler(this);
            // remindTime is used here as the repeat interval. When it is positive, a new reminder
            // is scheduled one interval after the current happen time, before the current one is
            // marked done. For example, a happenTime of 1,000,000 and a remindTime of 86,400,000
            // give a next happen time of 87,400,000 ms.
            if (remind.getRemindTime() > 0) {
                // The second argument is the creation time (now) and the third is the next happen
                // time, the same order RemindDetailByNetActivity uses for creatTime and
                // happenTime.
                RemindBean nextTime = new RemindBean(0, System.currentTimeMillis(),
                        remind.getHappenTime() + remind.getRemindTime(),
                        remind.getRemindTime(), remind.getRemindContent(), 0);
                scheduler.addReminder(nextTime);
            }
            // Runs after the next occurrence has been scheduled; the screen then closes.
            scheduler.markDone(remind, 1);
            finish();
        } else if (id == R.id.actionbar_iv_add) {
            // Sharing hands the reminder as it stands to RemindManager.dispatchRemind.
            RemindManager.getInstance().dispatchRemind(this, remind);

        } else if (id == R.id.detail_all_content) {
            //未完成的提醒可以点击修改
            if (remind.getIsRead() == 0) {
                Intent intent = new Intent(this, AddRemindActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("remind", remind);
                intent.putExtras(bundle);
                intent.putExtra("fromFlag", 3);
                startActivity(intent);
                finish();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, and activityCreateEndIns at the end of the method
        // closes it, so the whole creation is covered.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_detail);
        remind = getIntent().getParcelableExtra("remind");
        initView();
        if (remind != null) {
            // The done button is hidden when getIsRead() is 1 and shown for any other value.
            doneButton.setVisibility(remind.getIsRead() == 1 ? View.GONE : View.VISIBLE);

            contentView.setText(remind.getRemindContent());

            // The notification-time zone is hidden only when getNeedNoti() is 0.
            int visible = remind.getNeedNoti() == 0 ? View.GONE : View.VISIBLE;
            notiZone.setVisibility(visible);

            repeatView.setText(ReminderTimeUtil.describeRepeat(this, remind.getRemindTime()));

            int textColor;
            // Once the happen time has passed, both time texts use detailTimeColor; otherwise they
            // use contentTextColor.
            if (System.currentTimeMillis() > remind.getHappenTime()) {
                textColor = getResources().getColor(R.color.detailTimeColor);
            } else {
                textColor = getResources().getColor(R.color.contentTextColor);
            }
            happenTimeHint.setTextColor(textColor);
            happenTimeView.setTextColor(textColor);
            // A happen time of 0 shows "未知" instead of a formatted date.
            happenTimeView.setText(0 != remind.getHappenTime() ? ReminderConstants.DATE_FORMAT.format(new Date
                    (remind.getHappenTime())) : "未知");
        }
        // The card is built only for non-empty note JSON, and the container is cleared first so
        // one card shows at most. The shared card layout is inflated up front; type 66 replaces it
        // with the live layout, and any other type adds no card.
        if (!TextUtils.isEmpty(remind.getNoteJsonString())) {
            attContainer.removeAllViews();
            View view = LayoutInflater.from(this).inflate(R.layout.layout_att_note, null);
            TextView title = view.findViewById(R.id.att_title_tv);
            TextView contentTv = view.findViewById(R.id.att_content_tv);
            TextView fromTv = view.findViewById(R.id.att_from_tv);
            ImageView imageView = view.findViewById(R.id.att_img_iv);
            ImageView deleteIv = view.findViewById(R.id.att_delete_iv);
            // The card layout's delete icon is hidden, so attachments cannot be removed from this
            // screen.
            deleteIv.setVisibility(View.GONE);
            Attachment attachment = Attachment.getAttachmentFromJson(remind.getNoteJsonString());
            // Type 1 reads the topic part. It shows the first image if its URL is non-empty, falls
            // back to the title "话题", and builds the source line from the topic's group name.
            if (attachment.getAttachmentType() == 1) {
                String titlestr = attachment.getAtt_topic().getTitle();
                String content = attachment.getAtt_topic().getContent();
                List<String> imgs = attachment.getAtt_topic().getImages();
                if (imgs != null && imgs.size() > 0 && !TextUtils.isEmpty(imgs.get(0))) {
                    imageView.setVisibility(View.VISIBLE);
                    ReminderImageLoader.loadImage(this, imageView, imgs.get(0));
                } else {
                    imageView.setVisibility(View.GONE);
                }
                title.setText(TextUtils.isEmpty(titlestr) ? "话题" : titlestr);
                contentTv.setText(content);
                fromTv.setText("来自-" + attachment.getAtt_topic().getAtt_group().getName() + "-小组");
                attContainer.addView(view);

                // Tapping the card passes the raw note JSON, not the parsed attachment, to
                // RemindManager.dispatchDismiss.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        RemindManager.getInstance().dispatchDismiss(RemindDetailActivity.this, getRemind(RemindDetailActivity.this).getNoteJsonString());
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            } else if (attachment.getAttachmentType() == 2) {
                String titleStr = attachment.getAtt_note().getTitle();
                String content = attachment.getAtt_note().getContentTxt();
                List<String> imgs = attachment.getAtt_note().getImages();
                if (imgs != null && imgs.size() > 0 && !TextUtils.isEmpty(imgs.get(0))) {
                    imageView.setVisibility(View.VISIBLE);
                    ReminderImageLoader.loadImage(this, imageView, imgs.get(0));
                } else {
                    imageView.setVisibility(View.GONE);
                }
                title.setText(TextUtils.isEmpty(titleStr) ? "笔记" : titleStr);
                contentTv.setText(content);
                fromTv.setText("来自—" + attachment.getAtt_note().getCreatorName() + "-的笔记");
                attContainer.addView(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        RemindManager.getInstance().dispatchDismiss(RemindDetailActivity.this, getRemind(RemindDetailActivity.this).getNoteJsonString());
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            } else if (attachment.getAttachmentType() == 8) {
                String titleStr = attachment.getAtt_notice().getTitle();
                String content = attachment.getAtt_notice().getContent();
                List<TopicImage> imgs = attachment.getAtt_notice().getImgs();
                if (imgs != null && imgs.size() > 0 && !TextUtils.isEmpty(imgs.get(0).getImgUrl())) {
                    imageView.setVisibility(View.VISIBLE);
                    ReminderImageLoader.loadImage(this, imageView, imgs.get(0).getImgUrl());
                } else {
                    imageView.setVisibility(View.GONE);
                }
                title.setText(TextUtils.isEmpty(titleStr) ? "通知" : titleStr);
                contentTv.setText(content);
                fromTv.setText("来自通知");
                imageView.setVisibility(View.GONE);
                attContainer.addView(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        RemindManager.getInstance().dispatchDismiss(RemindDetailActivity.this, getRemind(RemindDetailActivity.this).getNoteJsonString());
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            } else if (attachment.getAttachmentType() == 66) {
                view = LayoutInflater.from(this).inflate(R.layout.layout_att_live, null);
                TextView anchorTv = view.findViewById(R.id.att_live_anchor);
                anchorTv.setText(attachment.getAtt_live().getUserName());
                attContainer.addView(view);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        RemindManager.getInstance().dispatchDescription(RemindDetailActivity.this, getRemind(RemindDetailActivity.this).getNoteJsonString());
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        }

        // Runs after the view is built and calls updateRemindContent with the reminder's id and 0.
        ReminderScheduler scheduler = new ReminderScheduler(this);
        scheduler.updateRemindContent(remind.getId(), 0);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Each lifecycle override wraps the super call in begin/end instrumentation for this class
        // name.
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // Start and stop are reported to the application state monitor before the super calls.
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    /**
     * Counts ACTION_DOWN events. If the second down comes less than 1000 ms after the first and
     * the reminder is unread, it opens the editor the same way a content tap does. The counter and
     * both times reset after every second tap whatever the outcome, so taps are judged in pairs: a
     * slow pair is dropped, and the next tap starts a new pair.
     */
    public class TouchDoubleTapListener implements View.OnTouchListener {
        public int tapCount = 0;
        public int firstTapTime = 0;
        public int secondTapTime = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                tapCount++;
                if (tapCount == 1) {
                    //用户点击了一次
                    firstTapTime = (int) System.currentTimeMillis();
                } else if (tapCount == 2) {
                    //用户双击了
                    secondTapTime = (int) System.currentTimeMillis();
                    //判断一下用户双击的时间间隔
                    if (secondTapTime - firstTapTime < 1000 && getRemind(RemindDetailActivity.this).getIsRead() == 0) {
                        //双击后要执行的动作
                        Intent intent = new Intent(RemindDetailActivity.this, AddRemindActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("remind", remind);
                        intent.putExtras(bundle);
                        intent.putExtra("fromFlag", 3);
                        startActivity(intent);
                        finish();
                    }
                    tapCount = 0;
                    firstTapTime = 0;
                    secondTapTime = 0;

                }
            }
            // Returning true consumes every touch event on the view this listener is attached to.
            return true;
        }
    }
}
