/*
 * Builds the course management footer, a LinearLayout that inflates its rows into itself and
 * forwards row clicks and switch changes to a CourseFooterListener. The caller decides which rows
 * show through setCourse (course weight, task sync, delete, restart) and setCourseAuthority
 * (course set, task publish). The separate show and hide methods also set row visibility, so a
 * later call can undo an earlier one. setCourse must run before any method that reads course. The
 * listener must be set before the switches can change, because switch callbacks call it without a
 * null check.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.android.widget.CxToast;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CourseSetting;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.model.CourseSync;
import com.elnoren.study.account.model.Account;
import com.gartetor.util.StringUtils3;
import com.kyleduo.switchbutton.SwitchButton;

import app.util4.SafeRunner;
import app.util4.ThrowingRunnable;

public class CourseManageFooter extends LinearLayout {

    public View rootView;

    public View courseSetView;

    public View chapterSwitchView;

    public View taskPublishView;

    public View cloneView;

    public TextView deleteText;

    public View syncView;

    public TextView syncText;

    public TextView syncTipsText;

    public View courseWeightView;

    public View clazzManageView;

    public TextView clazzNumText;

    public TextView teamManageView;

    public View exportCourseView;

    public View importCourseView;

    /**
     * Row click handlers check this for null and do nothing without it. The switch listeners added
     * in setSyncCode, updateLogoSwitch and updateTaskSyncSwitch call it directly.
     */
    public CourseFooterListener listener;

    public TextView publishText;

    public SwitchButton syncSwitch;

    public Course course;

    public Account user;

    public View restartView;

    public View logoSwitchView;

    public SwitchButton logoSwitchButton;

    /**
     * Null is treated as full permission: updateCourseSetView and showClone then show the course
     * set and clone rows.
     */
    public CourseAuthority courseAuthority;

    public View syncClassRoomView;

    public TextView syncToClazzText;

    public SwitchButton taskSyncSwitch;

    public View courseTaskSyncView;

    /**
     * Both shorter constructors chain to the three-argument one, so initViews runs exactly once
     * whichever way the view is created.
     */
    public CourseManageFooter(Context context) {
        this(context, null);
    }

    public CourseManageFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CourseManageFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public final void initViews() {
        // With this view as the root, the layout is attached into the footer and View.inflate
        // returns the root itself. So rootView is this footer, and every later findViewById
        // searches the inflated rows.
        rootView = View.inflate(getContext(), R.layout.course_manage_footer, this);
        chapterSwitchView = findViewById(R.id.rl_chapter_switch);
        taskPublishView = findViewById(R.id.rl_task_publish);
        publishText = findViewById(R.id.tv_publish);
        cloneView = findViewById(R.id.rl_clone);
        deleteText = findViewById(R.id.tv_delete);
        syncText = findViewById(R.id.tv_sync);

        syncTipsText = findViewById(R.id.tv_sync_tips1);
        syncToClazzText = findViewById(R.id.task_sync_to_clazz);
        taskSyncSwitch = findViewById(R.id.task_sync_switch_button);
        courseTaskSyncView = findViewById(R.id.rl_course_task_sync);

        // The tips row stays hidden until setSyncCode sees sync status 1.
        syncTipsText.setVisibility(View.GONE);
        courseWeightView = findViewById(R.id.ll_course_weight);
        clazzManageView = findViewById(R.id.ll_clazz_mange);
        clazzNumText = findViewById(R.id.tv_clazz_num);
        teamManageView = findViewById(R.id.tv_team_manage);
        syncView = findViewById(R.id.rl_sync);
        syncClassRoomView = findViewById(R.id.ll_sync_class_room);
        syncClassRoomView.setVisibility(View.GONE);
        restartView = findViewById(R.id.rl_restart);
        courseSetView = findViewById(R.id.ll_course_set);
        importCourseView = findViewById(R.id.rl_import_course);
        exportCourseView = findViewById(R.id.rl_export_course);

        importCourseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onImportClick();
            }
        });

        // The export row reports onAuthorizeClick, not an export callback, so listener
        // implementations handle export there.
        exportCourseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onAuthorizeClick();
            }
        });

        clazzManageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onClazzListClick();
            }
        });
        teamManageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onTeacherListClick();
            }
        });
        courseWeightView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onCourseWeightClick();

            }
        });
        // Returning true consumes the long press, so no ordinary click is delivered afterward.
        syncTipsText.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                handleTipLongClick();
                return true;
            }
        });
        syncSwitch = findViewById(R.id.sync_switch_button);
        taskPublishView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onPublishTaskClick();
            }
        });

        cloneView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onCloneClick();
            }
        });

        deleteText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onDeleteClick();
            }
        });
        restartView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onRestartClick();

            }
        });
        logoSwitchView = findViewById(R.id.rl_course_logo_switch);
        logoSwitchButton = findViewById(R.id.logo_switch_button);
        // The chapter switch row starts hidden, and only showChapterSwitch reveals it.
        hideChapterSwitch();
    }

    // Copies the sync tip text and shows a toast
    public final void handleTipLongClick() {
        String inviteCodeText = syncTipsText.getText().toString();
        StringUtils3.copyToClipboard(getContext(), inviteCodeText);
        CxToast.makeText(getContext(), "").show();
    }

    public void applySyncCode(CourseSync courseSync) {
        setSyncCode(courseSync);
    }

    private void setSyncCode(final CourseSync courseSync) {
        // Detaching the listener first keeps the programmatic setChecked below from being reported
        // as onInviteSwitchChanged. A fresh listener is attached at the end of the body.
        syncSwitch.setOnCheckedChangeListener(null);
        // 设置同步状态
        SafeRunner.runQuietly(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                // Status 1 turns the switch on, shows the tips with the invite code and colours
                // the code inside the sync label. Any other status shows the plain sync label and
                // hides the tips.
                if (courseSync.getStatus() == 1) {
                    syncSwitch.setChecked(true);
                    syncTipsText.setVisibility(View.VISIBLE);

                    String syncTips = getResources().getString(R.string.course_sync_tip1);
                    syncTips += "<font color='#0099ff' size='13'>" + courseSync.getInviteCode() + "" + courseSync.getInviteCode() + "</font>";
                    syncTipsText.setText(Html.fromHtml(syncTips));

                    String syncString = getResources().getString(R.string.course_sync) + "" + courseSync.getInviteCode();
                    // The span bounds come from locating the invite code in the joined label. With
                    // a label of Sync and code AB12, the text is SyncAB12, start is 4 and end is
                    // 8, so only the code is styled.
                    int start = syncString.indexOf(courseSync.getInviteCode());
                    int end = start + courseSync.getInviteCode().length();
                    SpannableStringBuilder builder = new SpannableStringBuilder(syncString);
                    builder.setSpan(new ForegroundColorSpan(Color.parseColor("")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    syncText.setText(builder);
                } else {
                    syncText.setText(getResources().getString(R.string.course_sync));
                    syncTipsText.setVisibility(View.GONE);
                }
                syncSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        listener.onInviteSwitchChanged(buttonView, isChecked);
                    }
                });
            }
        });

    }

    /**
     * getHiddencoursecover returning 1 turns the switch off, and any other value turns it on. With
     * no course or no coursesetting the switch is off. When the data list is empty or its first
     * entry is null, the current state is left alone.
     */
    public void updateLogoSwitch() {
        if (course != null && course.coursesetting != null) {
            if (course.coursesetting.getData() != null && !course.coursesetting.getData().isEmpty()) {
                CourseSetting.Setting data = course.coursesetting.getData().get(0);
                if (data != null) {
                    if (data.getHiddencoursecover() == 1) {
                        logoSwitchButton.setChecked(false);
                    } else {
                        logoSwitchButton.setChecked(true);
                    }
                }
            }
        } else {
            logoSwitchButton.setChecked(false);
        }
        // Attaching the listener after setChecked keeps this call's own state change from reaching
        // onCoverSwitchChanged when no earlier listener is set.
        logoSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onCoverSwitchChanged(buttonView, isChecked);
            }
        });
    }

    public void updateTaskSyncSwitch(int taskIsSync) {
        // Only the value 1 checks the switch; 0 or any other value leaves it unchecked. The
        // listener is attached afterwards, so a first call does not report this initial state.
        taskSyncSwitch.setChecked(taskIsSync == 1);
        taskSyncSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onSyncSwitchChanged(buttonView, isChecked);
            }
        });
    }

    /**
     * Since rootView is this footer, this hides the whole footer rather than a single row.
     */
    public void hideRootView() {
        if (rootView != null) {
            rootView.setVisibility(GONE);
        }
    }

    public void hideClazzManage() {
        if (clazzManageView != null) {
            clazzManageView.setVisibility(GONE);
        }
    }

    public void hideClone() {
        if (cloneView != null) {
            cloneView.setVisibility(GONE);
        }
    }

    public void hideImportExport() {
        importCourseView.setVisibility(GONE);
        exportCourseView.setVisibility(GONE);
    }

    public void hideChapterSwitch() {
        if (chapterSwitchView != null) {
            chapterSwitchView.setVisibility(GONE);
        }
    }

    public void hideSync() {
        if (syncView != null) {
            syncView.setVisibility(GONE);
        }
    }

    public void hideTaskPublish() {
        if (taskPublishView != null) {
            taskPublishView.setVisibility(GONE);
        }
    }

    public void hideTeamManage() {
        if (teamManageView != null) {
            teamManageView.setVisibility(GONE);
        }
    }

    public void setClazz(int clazz) {

    }

    /**
     * Requires a non-null course, because both the weight check and updateRestart read its fields.
     * The weight row shows only when the course has at least one class and its role is 1 or 2. For
     * example, role 3 with two classes hides weight, delete and restart but shows the task sync
     * row.
     */
    public void setCourse(Course course) {
        this.course = course;
        if (courseWeightView != null) {
            if (course.clazzList == null || course.clazzList.isEmpty()) {
                courseWeightView.setVisibility(GONE);
            } else {
                if (course.role == 1 || course.role == 2) {
                    courseWeightView.setVisibility(VISIBLE);
                    clazzNumText.setText("");
                } else {
                    courseWeightView.setVisibility(GONE);
                }
            }
        }
        updateSyncVisibility();
        showDelete();
        updateRestart();
    }

    public void setCourseAuthority(CourseAuthority courseAuthority) {
        this.courseAuthority = courseAuthority;
        updateCourseSetView();

    }

    /**
     * This overloads, not overrides, View.setOnClickListener. It takes a CourseFooterListener and
     * leaves the footer's own click handling unchanged.
     */
    public void setOnClickListener(CourseFooterListener listener) {
        this.listener = listener;
    }

    /**
     * Mode 1 and mode 2 pick their labels; any other mode leaves the current text as it is.
     */
    public void setTvPublish(int activityTranMode) {
        if (publishText != null) {
            if (activityTranMode == 1) {
                publishText.setText(getContext().getResources().getString(R.string.course_task_publish_to_student));
            } else if (activityTranMode == 2) {
                publishText.setText(getContext().getResources().getString(R.string.course_task_publish_qr_code));
            }
        }
    }

    public void setUser(Account user) {
        this.user = user;
    }

    /**
     * Restart shows only for role 1 when app is not 2, so role 1 with app 2 hides it. Needs course
     * to be set first.
     */
    public final void updateRestart() {
        if (course.role == 1 && course.app != 2) {
            restartView.setVisibility(VISIBLE);
        } else {
            restartView.setVisibility(GONE);
        }
    }

    /**
     * The task publish row is hidden on every path, so calling this after showTaskPublish hides it
     * again. The course set row shows when there is no authority or getCourseset returns 1.
     */
    public final void updateCourseSetView() {
        if (courseAuthority != null) {
            if (courseAuthority.getCourseset() == 1) {
                taskPublishView.setVisibility(GONE);
                courseSetView.setVisibility(VISIBLE);
            } else {
                taskPublishView.setVisibility(GONE);
                courseSetView.setVisibility(GONE);
            }
        } else {
            taskPublishView.setVisibility(GONE);
            courseSetView.setVisibility(VISIBLE);
        }
    }

    /**
     * The task sync row needs more than one class: one class hides it and two show it. A missing
     * course or class list also hides it.
     */
    public final void updateSyncVisibility() {
        if (course == null || course.clazzList == null) {
            courseTaskSyncView.setVisibility(GONE);
            return;
        }
        if (course.clazzList.size() > 1) {
            courseTaskSyncView.setVisibility(VISIBLE);
        } else {
            courseTaskSyncView.setVisibility(GONE);
        }
    }

    public void showChapterSwitch() {
        if (chapterSwitchView != null) {
            chapterSwitchView.setVisibility(VISIBLE);
        }
    }

    public void showClazzManage() {
        if (clazzManageView != null) {
            clazzManageView.setVisibility(VISIBLE);
        }
    }

    /**
     * Despite its name, this can hide the clone row. The row shows only with no authority or with
     * getCourseset equal to 1, so call setCourseAuthority first to get the current result.
     */
    public void showClone() {
        if (cloneView != null) {
            if (courseAuthority == null) {
                cloneView.setVisibility(VISIBLE);
            } else {
                if (courseAuthority != null && courseAuthority.getCourseset() == 1) {
                    cloneView.setVisibility(VISIBLE);
                } else {
                    cloneView.setVisibility(GONE);
                }
            }

        }
    }

    /**
     * Visible only for role 1; a null course or any other role hides it.
     */
    public void showDelete() {
        if (deleteText != null) {
            if (course != null && course.role == 1)
                deleteText.setVisibility(VISIBLE);
            else
                deleteText.setVisibility(GONE);

        }
    }

    public void showImportExport() {
        importCourseView.setVisibility(VISIBLE);
        exportCourseView.setVisibility(VISIBLE);
    }

    public void showSync() {
        if (syncView != null) {
            syncView.setVisibility(VISIBLE);
        }
    }

    public void showTaskPublish() {
        if (taskPublishView != null) {
            taskPublishView.setVisibility(VISIBLE);
        }
    }

    public void showTeamManage() {
        if (teamManageView != null) {
            teamManageView.setVisibility(VISIBLE);
        }
    }
}
