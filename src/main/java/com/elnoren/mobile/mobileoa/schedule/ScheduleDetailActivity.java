/*
 * Shows one schedule item for viewing, editing or creating, with the mode taken from the typeFrom
 * extra in onCreate: 0 loads a stored schedule by id, 1 prefills a new one from a serialized
 * attachment, -1 starts blank, and -2 takes a parceled ScheduleInfo. The scheduleInfo field is the
 * shared working copy: the time, label and priority dialogs write into it through the listener
 * callbacks, and initData copies it into the views. When the title is not blank, saveSchedule
 * copies the text back, updates or adds the schedule through ScheduleAlarmManager, returns
 * FORWARD_SCHEDULE_STATE true and finishes. onBackPressed asks before discarding changes. initView
 * must run before initData, setDone or any callback, since they all use the view fields it fills.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttNote;
import com.elnoren.mobile.attachment.model.AttScheduleInfo;
import com.elnoren.mobile.attachment.view.AttachmentView;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.umeng.analytics.MobclickAgent;

import attachment2.AttachmentOpener;
import attachment2.AttachmentParser;
import app.json.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import analytics.Analytics;

/**
 * Implements the click listener for its own views and the three dialog callback interfaces, so
 * every dialog reports back into the same scheduleInfo object.
 */
@NBSInstrumented
public class ScheduleDetailActivity extends BaseActivity implements View.OnClickListener, ScheduleCalendarDialog.TimeInfoListener, PriorityDialog.PriorityCheckedListener, ScheduleLabelDialog.LabelCheckedListener {
    public EditText titleEdit;
    public EditText contentEdit;

    public Button btnLeft;
    public Button btnRight;
    public Button btnRight2;
    public TextView headerTitle;
    public RelativeLayout setRemindTimeZone;
    public TextView remindTimeText;
    public ImageView priorityIcon;

    public ImageView doneIcon;
    public TextView labelText;

    public RelativeLayout noteZone;
    public RelativeLayout labelZone;
    public ImageView onekeyTypeIcon;

    public ScrollView scrollView;

    public RelativeLayout priorityZone;
    public ScheduleCalendarDialog calendarDialog;
    public ScheduleLabelDialog scheduleLabelDialog;
    public AttachmentViewLayout attachmentLayout;

    /**
     * Id read from the scheduleID extra; used to load the schedule in edit mode and to reload the
     * stored copy for comparison in onBackPressed.
     */
    public int scheduleId;
    /**
     * Set once the calendar dialog reports a time; after that, saveSchedule no longer derives the
     * time from the title.
     */
    public boolean timeChanged;
    /**
     * Mirrors the done icon; setDone keeps it in step with the donestate of scheduleInfo.
     */
    public boolean done;
    public TextView priorityText;

    public PriorityDialog priorityDialog;

    /**
     * Replaced by the stored or parceled schedule in onCreate for modes 0 and -2; in the other
     * modes it stays this fresh object.
     */
    public ScheduleInfo scheduleInfo = new ScheduleInfo();
    public String attContent; //附件
    public int typeFrom; //判断来源
    /**
     * Optional text from the contentText extra; in mode 1 it replaces whatever the attachment put
     * into the content field.
     */
    public String contentText;

    public ImageView imgIcon;

    public NBSTraceUnit _nbs_trace;

    /**
     * 计算指定的 TextView 的 text 在 UI 中的宽度(像素)
     *
     * @param text 文本
     * @param size 字体大小(像素)
     * @return 返回 text 的长度(像素)
     */
    public float measureText(String text, float size) {
        // Returns the pixel width of the string at the given size; the chat-title fitting loop in
        // onCreate calls it once for each candidate prefix.
        TextPaint paint = new TextPaint();
        paint.setTextSize(size);
        return paint.measureText(text);
    }

    /**
     * 两个任务内容是否相同
     */
    public boolean isSameSchedule(ScheduleInfo object1, ScheduleInfo object2) {
        // Two schedules count as the same when their toString output matches, so only the fields
        // that toString includes are compared; onBackPressed uses this to skip the discard prompt.
        return StringUtils3.isEqual(object1.toString(), object2.toString());
    }

    public void showKeyboardDelayed(final EditText et) {
        // Waits 300 ms and then forces the soft keyboard open; the keyboard goes to whichever view
        // holds focus at that moment, so callers request focus before calling this.
        new Handler().postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                // The NBS pre and post calls bracket the body and must stay paired.
                NBSRunnableInstrumentation.preRunMethod(this);
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 300);
    }

    public String removeWhitespace(String str) {
        String dest = "";
        if (str != null) {
            // Every whitespace run is deleted, so a b followed by a tab and c becomes abc; a null
            // input yields an empty string.
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }

    public void saveSchedule() {
        // A title that is blank after trimming blocks the save with a toast; nothing is stored and
        // the screen stays open.
        if (StringUtils3.isEmpty(titleEdit.getText().toString().trim())) {
            CxToast.makeText(this, getResources().getString(R.string.schedule_title_empty_tip)).show();
        } else {
            // Resolves the chosen label name to its stored id for the current account; when no row
            // matches, the id already on scheduleInfo is left unchanged.
            if (!StringUtils3.isEmpty(scheduleInfo.getLable())) {
                //找到 LABEL:id
                ScheduleLabelInfo labelInfo = ScheduleDao.getInstance(this).getLabelByName(scheduleInfo.getLable(), AccountManager.getInstance().getAccount().getUid());
                if (labelInfo != null) {
                    scheduleInfo.setLableId(labelInfo.getSid());
                }
            }

            // Every mode except edit stamps the creation time with the current time.
            if (typeFrom != 0) //不是编辑态
            {
                scheduleInfo.setCreattime(System.currentTimeMillis());
            }
            // Only in edit mode, with no time picked and none stored, a changed title is passed to
            // parseTime; if parsing throws, happentime stays 0 and the save continues.
            if (!timeChanged && scheduleInfo.getHappentime() == 0 && typeFrom == 0) {
                if (!StringUtils3.isEqual(titleEdit.getText().toString().trim(), scheduleInfo.getTitle())) {
                    try {
                        long happentime = ScheduleTimeFormatter.parseTime(titleEdit.getText().toString().trim());
                        scheduleInfo.setHappentime(happentime);
                    } catch (Exception e) {
                        scheduleInfo.setHappentime(0);
                    }
                }
            }

            // Modes 0 and 1 store these trimmed values; modes -1 and -2 overwrite them below with
            // the untrimmed text.
            scheduleInfo.setTitle(titleEdit.getText().toString().trim());
            scheduleInfo.setContent(contentEdit.getText().toString().trim());
            scheduleInfo.setAttContent(attContent);

            // Edit mode updates the existing row and its alarm. The other modes add a new schedule
            // owned by the current account and show a success toast.
            if (typeFrom == 0) {
                ScheduleAlarmManager.create(this).updateAlarm(scheduleInfo);
            } else if (typeFrom == 1) {
                //从源数据的方式添加待办
                MobclickAgent.onEvent(getApplicationContext(), "addTODO");
                Analytics.trackScheduleAdd();
                scheduleInfo.setAccount(AccountManager.getInstance().getAccount().getUid());
                ScheduleAlarmManager.create(this).addSchedule(this, scheduleInfo);
                CxToast.makeText(this, getResources().getString(R.string.schedule_add_success)).show();
            } else if (typeFrom == -1) {
                //直接新建的方式
                MobclickAgent.onEvent(getApplicationContext(), "addTODO");
                Analytics.trackScheduleAdd();
                scheduleInfo.setTitle(titleEdit.getText().toString());
                scheduleInfo.setContent(contentEdit.getText().toString());
                scheduleInfo.setAccount(AccountManager.getInstance().getAccount().getUid());
                scheduleInfo.setAttContent(attContent);
                ScheduleAlarmManager.create(this).addSchedule(this, scheduleInfo);
                CxToast.makeText(this, getResources().getString(R.string.schedule_add_success)).show();
            } else if (typeFrom == -2) {
                MobclickAgent.onEvent(getApplicationContext(), "addTODO");
                Analytics.trackScheduleAdd();
                // If no label id was found, a label row is inserted from the label name and the
                // id it returns is stored. Otherwise the id looked up earlier is kept.
                int labeId = scheduleInfo.getLableId();
                if (labeId == 0 && !StringUtils3.isEmpty(scheduleInfo.getLable())) {
                    ScheduleLabelInfo labelInfo = new ScheduleLabelInfo(scheduleInfo.getLable());
                    labelInfo.setCreattime(System.currentTimeMillis());
                    labeId = ScheduleDao.getInstance(this).insertLabel(labelInfo);
                }
                scheduleInfo.setTitle(titleEdit.getText().toString());
                scheduleInfo.setContent(contentEdit.getText().toString());
                scheduleInfo.setAccount(AccountManager.getInstance().getAccount().getUid());
                scheduleInfo.setAttContent(attContent);
                scheduleInfo.setLableId(labeId);
                ScheduleAlarmManager.create(this).addSchedule(this, scheduleInfo);
                CxToast.makeText(this, getResources().getString(R.string.schedule_add_success)).show();
            }

            // Reached in every mode once the title is not blank, including a typeFrom value that
            // no branch matches, so the caller receives RESULT_OK with FORWARD_SCHEDULE_STATE
            // true.
            Intent intent = new Intent();
            intent.putExtra("FORWARD_SCHEDULE_STATE", true);
            setResult(RESULT_OK, intent);

            finish();
        }
    }

    /**
     * Applies the done state to the text colors and the icon and writes donestate as 1 or 0. The
     * analytics event fires only when the state becomes done, including when onCreate restores a
     * schedule that is already done.
     */
    public void setDone(boolean isDone) {
        done = isDone;
        titleEdit.setTextColor(done ? Color.parseColor("#999999") : Color.parseColor("#000000"));
        contentEdit.setTextColor(done ? Color.parseColor("#999999") : Color.parseColor("#000000"));
        doneIcon.setImageResource(done ? R.drawable.detail_done_icon_grey : R.drawable.detail_done_icon_blue);
        scheduleInfo.setDonestate(done ? 1 : 0);

        if (done) {
            Analytics.trackScheduleDone();
        }

    }

    public void forwardSchedule() {
        // Round-trips scheduleInfo through JSON to get an AttScheduleInfo holding the fields the
        // two classes share. It then wraps that in an attachment whose type, source type and
        // request code are all 45 for the forward screen.
        AttScheduleInfo attScheduleInfo = JsonUtils.fromJson(JsonUtils.toJson(scheduleInfo), AttScheduleInfo.class);
        Attachment attachment = new Attachment();
        attachment.setAtt_schedule(attScheduleInfo);
        SourceData sourceData = new SourceData();
        sourceData.setChatAttachment(attachment);
        attachment.setAttachmentType(45);
        sourceData.setSourceType(45);
        ForwardAttachmentFactory.startForwardSingleForResult(this, sourceData, 45);
    }

    public final void refreshAttachments() {
        // With no attachments the layout is hidden and no listeners are set.
        if (attachments.isEmpty()) {
            attachmentLayout.setVisibility(View.GONE);
            return;
        }

        // Shows the list in edit mode without the tail view; called again each time an attachment
        // is added.
        attachmentLayout.setShowTailView(false);
        attachmentLayout.setEditMode(true);
        attachmentLayout.setAttachmentList(attachments);
        attachmentLayout.setVisibility(View.VISIBLE);

        attachmentLayout.setOnItemRemovedListener(new AttachmentViewLayout.OnItemRemovedListener() {

            @Override
            public void onItemRemoved(Attachment att) {
                // Removing an attachment clears attContent, so a later save stores an empty
                // attachment string for the schedule.
                attContent = "";
                attachments.remove(att);
            }
        });

        attachmentLayout.setOnItemClickListener(new AttachmentViewLayout.OnItemClickListener() {

            @Override
            public void onItemClick(boolean removeIsClicked, AttachmentView attachmentView) {
                Attachment attachment = attachmentView.getAttachment();
                int attType = attachment.getAttachmentType();
                // Type 8 opens through AttachmentOpener, and type 2 opens the note screen when
                // note data is present. Any other type does nothing on click.
                if (attType == 8) {
                    AttachmentOpener.openNotice(ScheduleDetailActivity.this, attachment);
                } else if (attType == 2) {
                    AttNote att_note = attachment.getAtt_note();
                    if (att_note != null) {
                        // The note screen receives the notebook id and name, the cooperate flag
                        // and the note id, all taken from the attachment.
                        Intent intent = new Intent(ScheduleDetailActivity.this, ShowNoteActivity.class);
                        intent.putExtra(CommonConstants.KEY_TYPE, CommonConstants.VALUE_NOTE);
                        intent.putExtra("notebookCid", att_note.getNoteBookCid());
                        intent.putExtra("notebookName", att_note.getNoteBookName());
                        intent.putExtra("isCooperateNoteNew", att_note.isCooperateNote());
                        intent.putExtra("noteId", att_note.getCid());
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public void onTimeChanged(long t, boolean st, long reminTime) {
        timeChanged = true;
        if (t != 0) {
            scheduleInfo.setHappentime(t);
            remindTimeText.setText(ScheduleTimeFormatter.formatTime(this, t));
        } else {
            scheduleInfo.setHappentime(t);
            remindTimeText.setText(getResources().getString(R.string.schedule_unset));
        }
        // The reminder time and on/off flag are stored as given, and readstate goes back to 0 so
        // the item counts as unread again.
        scheduleInfo.setRemindtime(reminTime);
        scheduleInfo.setRemindState(st ? 1 : 0);
        scheduleInfo.setReadstate(0); //设置为未读
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Lets the NBS gesture hook see each touch before normal dispatch; the return value comes
        // from the platform.
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * 重新选择备注
     */
    @Override
    public void onLabelChecked(int labelId, String lable) {
        // Stores both the id and the name as chosen; an empty name shows the unset text.
        scheduleInfo.setLableId(labelId);
        scheduleInfo.setLable(lable);

        if (StringUtils3.isEmpty(lable)) {
            labelText.setText("未设置");
        } else {
            labelText.setText(lable);
        }
    }

    public void initData() {
        // Copies scheduleInfo into the views. getTitle must not be null here, because its length
        // places the cursor at the end of the title.
        contentEdit.setText(scheduleInfo.getContent());
        titleEdit.setText(scheduleInfo.getTitle());
        titleEdit.setSelection(scheduleInfo.getTitle().length());
        titleEdit.requestFocus();  //获取焦点
        remindTimeText.setText(scheduleInfo.getHappentime() == 0 ? getResources().getString(R.string.schedule_unset) : ScheduleTimeFormatter.formatTime(this, scheduleInfo.getHappentime()));

        // Priority 2 shows high and 1 shows medium; every other value, including 0, shows low. The
        // colors and icons match those used by onPrioritySelected.
        if (scheduleInfo.getPrioritynew() == 2) { //优先级
            priorityText.setText("高");
            priorityText.setTextColor(Color.parseColor("#ff3b30"));
            priorityIcon.setImageResource(R.drawable.schedule_edit_priority_high);
        } else if (scheduleInfo.getPrioritynew() == 1) {
            priorityText.setText("中");
            priorityText.setTextColor(Color.parseColor("#ff8d30"));
            priorityIcon.setImageResource(R.drawable.schedule_edit_priority_mid);
        } else {
            priorityText.setText("低");
            priorityText.setTextColor(Color.parseColor("#0099ff"));
            priorityIcon.setImageResource(R.drawable.schedule_edit_priority_no);
        }


        if (!StringUtils3.isEmpty(scheduleInfo.getLable())) {
            labelText.setText(scheduleInfo.getLable());
        } else {
            labelText.setText("未设置");
        }

        // attContent is taken from the schedule, so a later save writes it back unless an
        // attachment is removed first.
        attContent = scheduleInfo.getAttContent();
        int px15 = (int) DimensionUtils.dpToPx(this, 15);
        int px12 = (int) DimensionUtils.dpToPx(this, 12);
        // When an attachment is present, the left padding of the title narrows from 15 dp to 12
        // dp.
        if (!StringUtils3.isEmpty(attContent)) {
            titleEdit.setPadding(px12, px15, px15, px15);
        } else {
            titleEdit.setPadding(px15, px15, px15, px15);
        }

        onekeyTypeIcon.setVisibility(View.GONE);
        if (StringUtils3.isEmpty(attContent)) {
            return;
        } else {
            //设置附件
            Attachment attachment = AttachmentParser.parseAttachment(attContent);
            if (attachment == null) {
                return;
            }
            if (attachment.getAttachmentType() == 8) { //notice
                attachments.add(attachment);
                refreshAttachments();
            } else if (attachment.getAttachmentType() == 42) {
                attachments.add(attachment);
                refreshAttachments();
            } else if (attachment.getAttachmentType() == 2) {
                attachments.add(attachment);
                refreshAttachments();
            }
        }
    }

    public void initView() {
        // Fills the view fields and wires click handling; initData, setDone and the dialog
        // callbacks rely on these fields being set.
        titleEdit = findViewById(R.id.schedule_detail_title);
        contentEdit = findViewById(R.id.schedule_detail_content);
        headerTitle = findViewById(R.id.tvTitle);
        btnLeft = findViewById(R.id.btnLeft);
        btnRight = findViewById(R.id.btnRight);
        btnRight2 = findViewById(R.id.btnRight2);
        doneIcon = findViewById(R.id.detail_done_icon);
        // The forward button starts hidden, with its icon and click handler already set.
        btnRight2.setVisibility(View.GONE);
        btnRight2.setOnClickListener(this);
        btnRight2.setBackgroundResource(R.drawable.iv_zhuanfa);
        setRemindTimeZone = findViewById(R.id.schedule_detail_set_remindtime);
        priorityZone = findViewById(R.id.schedule_detail_set_priority);
        remindTimeText = findViewById(R.id.schedule_detail_remind_time);
        labelText = findViewById(R.id.schedule_detail_label);
        priorityIcon = findViewById(R.id.schedule_detail_priority);
        attachmentLayout = findViewById(R.id.schedule_add_attachment);
        labelZone = findViewById(R.id.detail_label_zone);
        onekeyTypeIcon = findViewById(R.id.schedule_detail_onekey_type);
        noteZone = findViewById(R.id.beizhu_zone);
        priorityText = findViewById(R.id.schedule_detail_priority_category);
        scrollView = findViewById(R.id.schedule_detail_sv);
        imgIcon = findViewById(R.id.schedule_detail_img_icon);

        headerTitle.setText(R.string.schedule_detail_title);
        btnRight.setText(R.string.schedule_text_confirm);
        btnRight.setTextColor(Color.parseColor("#0099FF"));
        btnLeft.setVisibility(View.VISIBLE);
        btnRight.setVisibility(View.VISIBLE);
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        setRemindTimeZone.setOnClickListener(this);
        labelZone.setOnClickListener(this);
        priorityZone.setOnClickListener(this);
        priorityIcon.setOnClickListener(this);
        doneIcon.setOnClickListener(this);
        imgIcon.setOnClickListener(this);

        // Tapping the note zone makes the content field focusable and focused before the delayed
        // keyboard call, so the keyboard opens for it.
        noteZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                contentEdit.setFocusable(true);
                contentEdit.setFocusableInTouchMode(true);
                contentEdit.requestFocus();
                showKeyboardDelayed(contentEdit);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Attachments shown in attachmentLayout; filled from attContent in initData or onCreate, and
     * shrunk by the removal listener.
     */
    public List<Attachment> attachments = new ArrayList<>();

    @Override
    public void onBackPressed() {

        // In edit mode the current text is written into scheduleInfo and compared with the stored
        // row. If the two are equal the screen simply closes; otherwise a dialog that cannot be
        // cancelled asks before discarding.
        if (typeFrom == 0) {
            scheduleInfo.setTitle(titleEdit.getText().toString().trim());
            scheduleInfo.setContent(contentEdit.getText().toString().trim());
            if (isSameSchedule(ScheduleDao.getInstance(this).getScheduleById(scheduleId), scheduleInfo)) {
                finish();
            } else {
                CustomerDialog dialog = new CustomerDialog(this);
                dialog.addMessage(R.string.schedule_cancle_dialog_tip_1);
                dialog.setCancelable(false);
                dialog.setNegativeButton(R.string.schedule_cancle_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                });
                dialog.setPositiveButton(R.string.schedule_text_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        finish();
                        dialogInterface.dismiss();
                    }
                }).show();
            }
        } else {
            // The other modes always ask. Confirming returns RESULT_OK with FORWARD_SCHEDULE_STATE
            // false, where saveSchedule reports true.
            CustomerDialog dialog = new CustomerDialog(this);
            dialog.addMessage(R.string.schedule_cancle_dialog_tip_1);
            dialog.setCancelable(false);
            dialog.setNegativeButton(R.string.schedule_cancle_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                }
            });
            dialog.setPositiveButton(R.string.schedule_text_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {

                    Intent intent = new Intent();
                    intent.putExtra("FORWARD_SCHEDULE_STATE", false);
                    setResult(RESULT_OK, intent);

                    finish();
                    dialogInterface.dismiss();
                }
            }).show();
        }
    }


    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Each click is bracketed by the NBS enter and exit calls around this switch.
        switch (v.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;
            case R.id.btnRight:
                //保存
                saveSchedule();
                break;
            case R.id.schedule_detail_set_remindtime: //选择日期
                // The calendar dialog is built once, with the scheduleInfo object current at that
                // time, and is reused afterwards.
                if (calendarDialog != null) {
                    calendarDialog.show();
                } else {
                    calendarDialog = new ScheduleCalendarDialog(this, scheduleInfo);
                    calendarDialog.setTimeInfoListener(this);
                    calendarDialog.show();
                }
                break;
            case R.id.detail_label_zone: //备注
                // The label dialog is rebuilt on every tap so it opens with the current label id
                // and name; a missing name is passed as an empty string.
                scheduleLabelDialog = new ScheduleLabelDialog(this);
                scheduleLabelDialog.setCheckedLabelId(scheduleInfo.getLableId());
                if (StringUtils3.isEmpty(scheduleInfo.getLable())) {
                    scheduleLabelDialog.setCheckedLabelName("");
                } else {
                    scheduleLabelDialog.setCheckedLabelName(scheduleInfo.getLable());
                }
                scheduleLabelDialog.setLabelCheckedListener(this);
                scheduleLabelDialog.show();
                break;
            case R.id.schedule_detail_set_priority: //设置优先级
                // The priority dialog is reused, and its selection is set from getPriority after
                // show. initData reads getPrioritynew instead, and onPrioritySelected writes both.
                if (priorityDialog != null) {
                    priorityDialog.show();
                } else {
                    priorityDialog = new PriorityDialog(this);
                    priorityDialog.setPriorityListener(this);
                    priorityDialog.show();
                }
                priorityDialog.setPriority(scheduleInfo.getPriority());
                break;
            case R.id.btnRight2:
                forwardSchedule();
                break;

            case R.id.detail_done_icon:
                //完成
                scheduleInfo.setCreattime(System.currentTimeMillis());
                scheduleInfo.setOrderposition(0);
                setDone(!done);
                ScheduleAlarmManager.create(this).updateAlarm(scheduleInfo);
                DoneSoundPlayer.playDoneSound(ScheduleDetailActivity.this);
                finish();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, and every return path below calls
        // activityCreateEndIns before it returns.
        NBSTraceEngine.startTracing(getClass().getName());


        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_oa_schedule_detail);

        SwipeBackHelper.getSwipeBackLayout(ScheduleDetailActivity.this).setEnableGesture(false);

        // scheduleID and typeFrom default to 0, so an intent without typeFrom opens edit mode.
        scheduleId = getIntent().getIntExtra("scheduleID", 0);
        typeFrom = getIntent().getIntExtra("typeFrom", 0); //默认0, 指详情
        attContent = getIntent().getStringExtra("attContent");
        contentText = getIntent().getStringExtra("contentText");
        initView();
        if (typeFrom == 0) {
            //当点编辑时(详情)
            scheduleInfo = ScheduleDao.getInstance(this).getScheduleById(scheduleId);
            if (scheduleInfo == null) {
                finish();
                NBSAppInstrumentation.activityCreateEndIns();
                return;
            }

            // An unread item whose time has passed is marked read and saved. For example, a
            // happentime one hour ago with readstate 0 becomes readstate 1 before the views are
            // filled.
            if (scheduleInfo != null && scheduleInfo.getReadstate() == 0 && scheduleInfo.getHappentime() != 0 && scheduleInfo.getHappentime() < System.currentTimeMillis()) {
                scheduleInfo.setReadstate(1);
                ScheduleAlarmManager.create(this).updateAlarm(scheduleInfo);
            }

            initData();
            // The done icon is visible only in edit mode.
            doneIcon.setVisibility(View.VISIBLE);
            setDone(scheduleInfo.getDonestate() == 1);

        } else if (typeFrom == 1) {

            doneIcon.setVisibility(View.GONE);
            // Mode 1 needs attContent; without it, the toast shows and the screen stays open with
            // empty fields.
            if (StringUtils3.isEmpty(attContent)) {
                onekeyTypeIcon.setVisibility(View.GONE);
                CxToast.makeText(this, "附件参数为空").show();
                NBSAppInstrumentation.activityCreateEndIns();
                return;
            } else {
                onekeyTypeIcon.setVisibility(View.GONE);
                int px15 = (int) DimensionUtils.dpToPx(this, 15);
                int px12 = (int) DimensionUtils.dpToPx(this, 12);
                // attContent is non-empty on this path, so the 12 dp left padding applies.
                if (!StringUtils3.isEmpty(attContent)) {
                    titleEdit.setPadding(px12, px15, px15, px15);
                } else {
                    titleEdit.setPadding(px15, px15, px15, px15);
                }

                //设置附件
                Attachment attachment = AttachmentParser.parseAttachment(attContent);
                // An unparsable attachment leaves the screen without prefilled text.
                if (attachment == null) {
                    NBSAppInstrumentation.activityCreateEndIns();
                    return;
                }
                if (attachment.getAttachmentType() == 8) { //notice
                    // The title becomes the creator name in 【】 followed by the notice title, or by
                    // a word picked from the source type when the title is empty. Source types
                    // 1000 and 4000 also get their own type icon.
                    String titleText = attachment.getAtt_notice().getTitle();

                    if (attachment.getAtt_notice().getSourceType() == 1000) { //站内信函
                        titleText = StringUtils3.isEmpty(titleText) ? "【" + attachment.getAtt_notice().getCreaterName() + "】 " + "站内信函" : "【" + attachment.getAtt_notice().getCreaterName() + "】 " + titleText;
                        onekeyTypeIcon.setImageResource(R.drawable.schedule_onekey_type_zhannei);
                    } else if (attachment.getAtt_notice().getSourceType() == 4000) { //审批
                        titleText = StringUtils3.isEmpty(titleText) ? "【" + attachment.getAtt_notice().getCreaterName() + "】 " + "审批" : "【" + attachment.getAtt_notice().getCreaterName() + "】 " + titleText;
                        onekeyTypeIcon.setImageResource(R.drawable.schedule_onekey_type_shenpi);
                    } else {
                        titleText = StringUtils3.isEmpty(titleText) ? "【" + attachment.getAtt_notice().getCreaterName() + "】 " + "通知" : "【" + attachment.getAtt_notice().getCreaterName() + "】 " + titleText;
                        onekeyTypeIcon.setImageResource(R.drawable.schedule_onekey_type_notice);
                    }
                    titleEdit.setText(titleText);
                    contentEdit.requestFocus();
                    attachments.add(attachment);
                    refreshAttachments();
                    showKeyboardDelayed(contentEdit);
                } else if (attachment.getAttachmentType() == 42) { //聊天
                    // The chat title is the conversation name in 【】 followed by the message text,
                    // or by a fixed word when the message is empty. All whitespace is then
                    // removed.
                    String title = "";
                    if (StringUtils3.isEmpty(attachment.getAtt_chat_message().getMessageContent())) {
                        title = "【" + attachment.getAtt_chat_message().getConversationName() + "】" + "聊天消息";
                    } else {
                        title = "【" + attachment.getAtt_chat_message().getConversationName() + "】" + attachment.getAtt_chat_message().getMessageContent();
                        title.trim();
                    }

                    final String msgTitle = removeWhitespace(title);
                    // Measuring waits 100 ms because the EditText width is only known after
                    // layout. The usable width is that width minus 20 dp.
                    new Handler().postDelayed(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            //设置最大长度
                            float eidtWidth = titleEdit.getWidth() - DimensionUtils.dpToPx(ScheduleDetailActivity.this, 20);
                            float titleTextSize = titleEdit.getTextSize();

                            // A title that fits is used whole. Otherwise, prefixes from 15
                            // characters upward are measured with ... appended, and the first one
                            // that overflows sets the title to one character less plus .... For
                            // example, in a 300 px field where 21 characters plus dots measure 305
                            // px, the title becomes 20 characters and ....
                            if (measureText(msgTitle, titleTextSize) < eidtWidth) {
                                titleEdit.setText(msgTitle);
                                titleEdit.setSelection(msgTitle.length());
                            } else {
                                for (int i = 15; i < msgTitle.length(); i++) {
                                    if (measureText(msgTitle.substring(0, i) + "...", titleTextSize) > eidtWidth) {
                                        titleEdit.setText(msgTitle.substring(0, i - 1) + "...");
                                        titleEdit.setSelection((msgTitle.substring(0, i - 1) + "...").length());
                                        break;
                                    }
                                }
                            }
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    }, 100);


                    onekeyTypeIcon.setImageResource(R.drawable.schedule_onekey_type_xiaoxi);
                    // The message text also fills the content field, unless contentText replaces
                    // it below.
                    contentEdit.setText(attachment.getAtt_chat_message().getMessageContent());
                    attachments.add(attachment);
                    refreshAttachments();
                } else if (attachment.getAttachmentType() == 2) { //note
                    // Note titles follow the same pattern: the creator name in 【】, then the note
                    // title, or a fixed word when it is empty.
                    String titleText = StringUtils3.isEmpty(attachment.getAtt_note().getTitle()) ? "【" + attachment.getAtt_note().getCreatorName() + "】 " + "笔记" : "【" + attachment.getAtt_note().getCreatorName() + "】 " + attachment.getAtt_note().getTitle();
                    titleEdit.setText(titleText);
                    onekeyTypeIcon.setImageResource(R.drawable.schedule_onekey_type_note);
                    contentEdit.requestFocus();
                    attachments.add(attachment);
                    refreshAttachments();
                    showKeyboardDelayed(contentEdit);

                }

                // A non-empty contentText replaces the content field for every attachment type and
                // puts the cursor at its end.
                if (!StringUtils3.isEmpty(contentText)) {
                    contentEdit.setText(contentText);
                    contentEdit.setSelection(contentText.length());
                }
            }
        } else if (typeFrom == -1) { //新建
            // A blank new schedule focuses the title, so the delayed keyboard opens for that
            // focused view.
            doneIcon.setVisibility(View.GONE);
            titleEdit.requestFocus();
            showKeyboardDelayed(contentEdit);
        } else if (typeFrom == -2) {
            doneIcon.setVisibility(View.GONE);
            // Mode -2 takes a parceled ScheduleInfo from the cardInfo extra; when it is absent,
            // the empty default is kept and the views stay blank. A label id of 0 is handled in
            // saveSchedule by inserting the label.
            ScheduleInfo info = getIntent().getExtras().getParcelable("cardInfo");
            if (info != null) {
                scheduleInfo = info;
                initData();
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
        // These lifecycle overrides only wrap the super calls with NBS begin and end hooks.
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
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());

        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());

        super.onStop();
    }

    @Override
    public void onPrioritySelected(int priority) {
        // Writes the value to both priority fields and the name. 0 maps to low, 1 to medium and
        // any other value to high; for example, 2 gives 高 with the high icon.
        scheduleInfo.setPriority(priority);
        scheduleInfo.setPrioritynew(priority);
        scheduleInfo.setPriorityname(priority == 0 ? "低" : priority == 1 ? "中" : "高");
        priorityText.setTextColor(Color.parseColor(priority == 0 ? "#0099ff" : priority == 1 ? "#ff8d30" : "#ff3b30"));
        priorityText.setText(priority == 0 ? "低" : priority == 1 ? "中" : "高");
        priorityIcon.setImageResource(priority == 0 ? R.drawable.schedule_edit_priority_no : priority == 1 ? R.drawable.schedule_edit_priority_mid : R.drawable.schedule_edit_priority_high);
    }
}
