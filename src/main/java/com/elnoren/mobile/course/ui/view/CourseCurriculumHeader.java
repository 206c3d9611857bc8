/*
 * Renders the header of a course schedule entry in one of two layouts, a teacher header or a
 * student header, and turns taps on it into callbacks on a CurriculumOptionListener. The
 * constructors inflate the layout and look up every view once. bindCurriculum then fills the
 * chosen header from a Curriculum and keeps that object for the click handler. The click handler
 * reads the stored Curriculum to choose which callback to fire. A RecyclerView inside the header
 * lists the entry's custom items, whose switch changes are posted to the server by
 * requestAccessoryOpen.
 */
package com.elnoren.mobile.course.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.course.api.CourseApi;

import com.android.common.utils.StringUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.bean.Curriculum;
import com.elnoren.mobile.course.ui.adapter.CurriculumListAdapter;

import app.http.NetworkClient;

import app.net2.RetrofitProvider;

import app.util4.CommonUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import attachment2.AttachmentOpener;

import org.json.JSONObject;

import app.util7.HexUtils;

/**
 * A ConstraintLayout holding both headers. bindCurriculum shows exactly one of them and hides the
 * other, so one instance can be rebound between teacher and student data.
 */
public class CourseCurriculumHeader extends ConstraintLayout {
    private View rootView;
    /**
     * Curriculum from the last non-null bindCurriculum call; stays null until then. Most click
     * branches return early while it is null. The next bind reads its edit URL as a fallback.
     */
    private Curriculum curriculum;
    /**
     * Role flag from the last bind; it decides which header is visible and is exposed through
     * isTeacher().
     */
    private boolean isTeacher;

    private View studentHeader;
    private TextView studentCourseText;
    private View studentTeacherView;
    private TextView studentTeacherText;
    private View studentTimeView;
    private TextView studentTimeText;
    private View studentLocationRoomView;
    private TextView studentLocationRoomText;
    private TextView studentLocationRoomOnlineText;
    private View studentStudyNoteView;
    private TextView studentStudyNoteText;
    private View teacherHeader;
    private TextView teacherCourseText;
    private TextView punchButton;
    private TextView punchStuButton;
    private View teacherClassView;
    private TextView teacherClassText;
    private View teacherTeachPlanView;
    private TextView teacherTeachPlanText;
    private TextView teacherLocationRoomText;
    private TextView teacherLocationRoomOnlineText;
    private TextView teacherNoteText;
    private View studentZhiboView;
    private TextView studentZhiboText;
    private View teacherZhiboView;
    private TextView teacherZhiboText;
    private View attendView;

    /**
     * Receiver for header taps. It may be null, and every dispatch checks it first, so taps before
     * setOnOptionListener do nothing.
     */
    private CurriculumOptionListener optionListener;

    private View studentZhiboLiveView;
    private View studentPlatformView;
    private TextView studentZhiboLiveTitle; // 互动直播标题
    private TextView studentZhiboLiveDescription;
    private TextView studentPlatformTitle; // 平台引用标题
    private TextView studentPlatformDescription;
    private View teacherZhiboLiveView;
    private View teacherPlatformView;
    private TextView teacherZhiboLiveTitle;
    private TextView teacherZhiboLiveDescription;
    private TextView teacherPlatformTitle;
    private TextView teacherPlatformDescription;
    private RecyclerView customList;

    /**
     * Backing list given to customListAdapter. bindCurriculum clears and refills this same list
     * rather than replacing the field, then notifies the adapter.
     */
    private List<Curriculum.CustomItem> customItems = new ArrayList<>();
    /**
     * Created in setupRecyclerView during construction, so it already exists when bindCurriculum
     * calls notifyDataSetChanged on it.
     */
    private CurriculumListAdapter customListAdapter;

    public CourseCurriculumHeader(Context context) {
        this(context, null);
    }

    public CourseCurriculumHeader(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors delegate here, so every construction path calls initViews. Field
     * initializers such as onClickListener and customItemListener run after super() and before
     * initViews, so the listeners initViews attaches are already non-null.
     */
    public CourseCurriculumHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Sets the student live-stream entry from the zhibo button code. Codes -1 (no replay) and 0
     * (not started) get a grey label, and 1 (watch live) and 3 (watch replay) get a blue one. Any
     * other code, 2 included, gets an empty grey label. When the button object is null the view is
     * shown but the label keeps whatever text and colour the previous bind left.
     */
    private void setStuZhiBo(Curriculum curriculum) {
        if (curriculum.getShowZhiBoButton() == 1) {
            studentZhiboView.setVisibility(VISIBLE);
            if (curriculum.getZhiBoButton() != null) {
                // Example: a button with code 3 lands on the replay label in blue, while code 2
                // falls through to the default branch and clears the text.
                switch (curriculum.getZhiBoButton().getCode()) {
                    case -1:
                        studentZhiboText.setText("无回放");
                        studentZhiboText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_cccccc));
                        break;
                    case 0:
                        studentZhiboText.setText("未开始");
                        studentZhiboText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_cccccc));
                        break;
                    case 1:
                        studentZhiboText.setText("观看直播");
                        studentZhiboText.setTextColor(ContextCompat.getColor(getContext(), R.color.elnoren_blue));
                        break;
                    case 3:
                        studentZhiboText.setText("观看回看");
                        studentZhiboText.setTextColor(ContextCompat.getColor(getContext(), R.color.elnoren_blue));
                        break;
                    default:
                        studentZhiboText.setText("");
                        studentZhiboText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_cccccc));

                }
            }
        } else {
            studentZhiboView.setVisibility(GONE);
        }
    }

    /**
     * Teacher copy of setStuZhiBo with the same code-to-label mapping, applied to teacherZhiboView
     * and teacherZhiboText.
     */
    private void setTeaZhiBo(Curriculum curriculum) {
        if (curriculum.getShowZhiBoButton() == 1) {
            teacherZhiboView.setVisibility(VISIBLE);
            if (curriculum.getZhiBoButton() != null) {
                switch (curriculum.getZhiBoButton().getCode()) {
                    case -1:
                        teacherZhiboText.setText("无回放");
                        teacherZhiboText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_cccccc));
                        break;
                    case 0:
                        teacherZhiboText.setText("未开始");
                        teacherZhiboText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_cccccc));
                        break;
                    case 1:
                        teacherZhiboText.setText("观看直播");
                        teacherZhiboText.setTextColor(ContextCompat.getColor(getContext(), R.color.elnoren_blue));
                        break;
                    case 3:
                        teacherZhiboText.setText("观看回看");
                        teacherZhiboText.setTextColor(ContextCompat.getColor(getContext(), R.color.elnoren_blue));
                        break;
                    default:
                        teacherZhiboText.setText("");
                        teacherZhiboText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_cccccc));
                }
            }
        } else {
            teacherZhiboView.setVisibility(GONE);
        }
    }

    /**
     * Posts a custom item's switch state to the server. On a reply whose result is 1 it shows the
     * server message and records the new state on the item, which onAccessoryClick later checks
     * before opening the attachment. When the request is unsuccessful or the result is not 1, the
     * item's open state is left as it was.
     */
    private void requestAccessoryOpen(boolean isOpen, Curriculum.CustomItem item, String action, String extraData) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("action", action);
            // The boolean goes over the wire as "1" or "0", the same encoding stored into the
            // accessory's openState on success.
            params.put("openState", isOpen ? "1" : "0");
            // extraData is expected to be a JSON object string. If it cannot be parsed, no extra
            // parameter is sent.
            JSONObject extra;
            try {
                extra = new JSONObject(extraData);
            } catch (Exception parseError) {
                extra = new JSONObject();
            }
            // Only the first key of the extra object is forwarded. Example: extraData {"id":"42"}
            // adds id=42 beside action and openState. An empty object, or text that failed to
            // parse, adds nothing. Each keys() call returns a fresh iterator, so both next() calls
            // yield the same first key.
            if (extra.keys().hasNext()) {
                params.put(extra.keys().next(), extra.optString(extra.keys().next()));
            }

            // The call builds a Retrofit client for the base URL and issues updateCurriculumAction
            // with the assembled parameters.
            RetrofitProvider.createRetrofit("https://api.example/")
                    .create(CourseApi.class)
                    .updateCurriculumAction(params)
                    .observe((LifecycleOwner) getContext(), apiResponse -> {
                if (apiResponse.isSuccessful()) {
                    // Both checks are needed: HTTP success alone does not update the item unless
                    // the body's result field equals 1.
                    if (apiResponse.getBody().getResult() == 1) {
                        CxToast.makeText(getContext(), apiResponse.getBody().getMsg()).show();
                        item.getRightContent().getAccessory().setOpenState(isOpen ? 1 : 0);
                    }
                }
            });
        } catch (Exception error) {
            // Nothing checked is thrown above; a runtime failure, such as a context that is not a
            // LifecycleOwner, is rethrown wrapped in a RuntimeException.
            throw new RuntimeException(error);
        }
    }

    /**
     * Inflates the layout into this view and caches every child the header reads or writes. Both
     * headers start GONE, so nothing shows until bindCurriculum picks a role. Each clickable child
     * shares the single onClickListener, which tells them apart by view id.
     */
    private void initViews() {
        // With this view as the parent, the layout's children are attached here and the returned
        // root is this view. That is why plain findViewById below and rootView.findViewById find
        // the same children.
        rootView = View.inflate(getContext(), R.layout.course_curriculum_header, this);

        studentHeader = findViewById(R.id.student_header);
        studentHeader.setVisibility(GONE);
        studentCourseText = findViewById(R.id.student_tv_course);
        studentTeacherView = findViewById(R.id.student_teacher);
        studentTeacherText = findViewById(R.id.student_tv_teacher);
        studentTimeView = findViewById(R.id.student_time);
        studentTimeText = findViewById(R.id.student_tv_time);
        studentLocationRoomView = findViewById(R.id.student_location_room);
        studentLocationRoomText = findViewById(R.id.student_tv_location_room);
        // The location, online location and note texts get the shared listener. Its branches
        // decide, from the bound Curriculum, whether a tap reaches the option listener.
        studentLocationRoomText.setOnClickListener(onClickListener);
        studentLocationRoomOnlineText = findViewById(R.id.student_tv_location_room_online);
        studentLocationRoomOnlineText.setOnClickListener(onClickListener);
        studentStudyNoteView = findViewById(R.id.student_study_note);
        studentStudyNoteText = findViewById(R.id.student_tv_study_note);
        studentStudyNoteText.setOnClickListener(onClickListener);

        teacherHeader = findViewById(R.id.teacher_header);
        teacherHeader.setVisibility(GONE);
        teacherCourseText = findViewById(R.id.teacher_tv_course);
        teacherCourseText.setOnClickListener(onClickListener);
        punchButton = findViewById(R.id.button_punch);
        punchButton.setOnClickListener(onClickListener);
        punchStuButton = findViewById(R.id.button_punch_stu);
        punchStuButton.setOnClickListener(onClickListener);
        teacherClassView = findViewById(R.id.teacher_class);
        teacherClassText = findViewById(R.id.teacher_tv_class);
        teacherClassText.setOnClickListener(onClickListener);
        teacherTeachPlanView = findViewById(R.id.teacher_teach_plan);
        teacherTeachPlanText = findViewById(R.id.teacher_tv_teach_plan);
        teacherTeachPlanText.setOnClickListener(onClickListener);
        teacherLocationRoomText = findViewById(R.id.teacher_tv_location_room);
        teacherLocationRoomText.setOnClickListener(onClickListener);
        teacherLocationRoomOnlineText = findViewById(R.id.teacher_tv_location_room_online);
        teacherLocationRoomOnlineText.setOnClickListener(onClickListener);
        teacherNoteText = findViewById(R.id.teacher_tv_teacher_note);
        teacherNoteText.setOnClickListener(onClickListener);

        studentZhiboView = findViewById(R.id.student_view_zhibo);
        teacherZhiboView = findViewById(R.id.teacher_view_zhibo);
        studentZhiboText = findViewById(R.id.student_tv_zhibo);
        teacherZhiboText = findViewById(R.id.teacher_tv_zhibo);
        studentZhiboText.setOnClickListener(onClickListener);
        teacherZhiboText.setOnClickListener(onClickListener);

        attendView = rootView.findViewById(R.id.attend_view);
        attendView.setOnClickListener(onClickListener);

        studentZhiboLiveView = findViewById(R.id.student_view_zhibo_live);
        studentPlatformView = findViewById(R.id.student_view_platform);
        studentZhiboLiveTitle = findViewById(R.id.student_tv_zhibo_live_title);
        studentZhiboLiveDescription = findViewById(R.id.student_tv_zhibo_live_description);
        studentZhiboLiveDescription.setOnClickListener(onClickListener);
        studentPlatformTitle = findViewById(R.id.student_tv_platform_title);
        studentPlatformDescription = findViewById(R.id.student_tv_platform_description);

        teacherZhiboLiveView = findViewById(R.id.teacher_view_zhibo_live);
        teacherPlatformView = findViewById(R.id.teacher_view_platform);
        teacherZhiboLiveTitle = findViewById(R.id.teacher_tv_zhibo_live_title);
        teacherZhiboLiveDescription = findViewById(R.id.teacher_tv_zhibo_live_description);
        teacherPlatformTitle = findViewById(R.id.teacher_tv_platform_title);
        teacherPlatformDescription = findViewById(R.id.teacher_tv_platform_description);
        teacherZhiboLiveDescription.setOnClickListener(onClickListener);

        customList = findViewById(R.id.custom_list);
        // Must run after customList is found, because setupRecyclerView configures that view
        // directly.
        setupRecyclerView();
    }

    /**
     * A single handler for all header taps. It dispatches on the tapped view's id to one callback
     * of optionListener, and several branches first consult the bound Curriculum's fields.
     */
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // When CommonUtils2.isClickThrottledFor(1000L) reports true, the tap is dropped before
            // any branch runs. This guards the callbacks against repeated taps inside that window.
            if (CommonUtils2.isClickThrottledFor(1000L)) return;

            int vid = v.getId();
            if (vid == R.id.teacher_tv_course) {
                // The course name only fires onCourseClick when the bound curriculum has a
                // non-blank course id.
                if (!CommonUtils2.isBlank(curriculum.getCourseId())) {
                    if (optionListener != null) {
                        optionListener.onCourseClick();
                    }
                }

            } else if (vid == R.id.teacher_tv_class) {
                if (curriculum == null) {
                    return;
                }

                if (!CommonUtils2.isBlank(curriculum.getClassId())) {
                    if (optionListener != null) {
                        optionListener.onClassClick();
                    }
                }

            } else if (vid == R.id.teacher_tv_teach_plan) {
                if (curriculum == null) {
                    return;
                }

                // The teach plan branch picks one of two callbacks. When both the PPT and the plan
                // id are blank, it fires onTeachPlanPptClick, and otherwise onTeachPlanClick.
                // bindCurriculum uses the same test to show the right arrow.
                if (CommonUtils2.isBlank(curriculum.getTeachPlanPPT())
                        && CommonUtils2.isBlank(curriculum.getTeachPlanId())) {
                    if (optionListener != null) {
                        optionListener.onTeachPlanPptClick();
                    }
                } else {
                    if (optionListener != null) {
                        optionListener.onTeachPlanClick();
                    }
                }

            } else if (vid == R.id.teacher_tv_location_room) {
                if (curriculum == null) {
                    return;
                }

                // The location tap fires onLocationClick only when the physical location, the
                // online location name and the online URL are all blank. That is the same state in
                // which bindCurriculum shows the arrow on this text.
                if (CommonUtils2.isBlank(curriculum.getLocation())
                        && CommonUtils2.isBlank(curriculum.getOnlineLocation())
                        && CommonUtils2.isBlank(curriculum.getOnlineLocationUrl())) {
                    if (optionListener != null) {
                        optionListener.onLocationClick();
                    }
                }

            } else if (vid == R.id.teacher_tv_location_room_online) {
                if (curriculum == null) {
                    return;
                }

                if (!CommonUtils2.isBlank(curriculum.getOnlineLocation())) {
                    if (optionListener != null) {
                        optionListener.onOnlineLocationClick();
                    }
                }

            } else if (vid == R.id.teacher_tv_teacher_note) {
                if (curriculum == null) {
                    return;
                }

                // The note tap chooses between creating and editing. If both the note cid and the
                // unit note URL are blank, it fires the create callback, otherwise
                // onNoteEditClick.
                if (CommonUtils2.isBlank(curriculum.getCourseNoteCid())
                        && CommonUtils2.isBlank(curriculum.getUnitNoteUrl())) {
                    // 创建笔记
                    if (optionListener != null) {
                        optionListener.onTeacherNoteClick();
                    }
                } else {
                    // 编辑笔记
                    if (optionListener != null) {
                        optionListener.onNoteEditClick();
                    }
                }

            } else if (vid == R.id.student_tv_location_room) {
                if (curriculum == null) {
                    return;
                }

                if (CommonUtils2.isBlank(curriculum.getLocation())
                        && CommonUtils2.isBlank(curriculum.getOnlineLocation())
                        && CommonUtils2.isBlank(curriculum.getOnlineLocationUrl())) {
                    if (optionListener != null) {
                        optionListener.onLocationClick();
                    }
                }

            } else if (vid == R.id.student_tv_location_room_online) {
                if (curriculum == null) {
                    return;
                }

                // Unlike the teacher branch, the student online location tap does not check that
                // the online location is non-blank. It only needs a bound curriculum.
                if (optionListener != null) {
                    optionListener.onOnlineLocationClick();
                }

            } else if (vid == R.id.student_tv_study_note) {
                if (curriculum == null) {
                    return;
                }

                if (CommonUtils2.isBlank(curriculum.getCourseNoteCid())
                        && CommonUtils2.isBlank(curriculum.getUnitNoteUrl())) {
                    // 创建笔记
                    if (optionListener != null) {
                        optionListener.onStudyNoteClick();
                    }
                } else {
                    // 编辑笔记
                    if (optionListener != null) {
                        optionListener.onNoteEditClick();
                    }
                }

            } else if (vid == R.id.attend_view) {
                if (optionListener != null) {
                    optionListener.onAttendClick();
                }

            } else if (vid == R.id.button_punch || vid == R.id.button_punch_stu) {
                if (optionListener != null) {
                    optionListener.onPunchClick();
                }

            } else if (vid == R.id.student_tv_zhibo || vid == R.id.teacher_tv_zhibo) {
                if (optionListener != null) {
                    optionListener.onZhiboClick();
                }

            } else if (vid == R.id.student_tv_zhibo_live_description ||
                    vid == R.id.teacher_tv_zhibo_live_description) {
                if (optionListener != null) {
                    optionListener.onZhiboLiveDescriptionClick();
                }

            } else if (vid == R.id.student_tv_platform_description ||
                    vid == R.id.teacher_tv_platform_description) {
                if (optionListener != null) {
                    optionListener.onPlatformDescriptionClick();
                }
            }
        }
    };

    /**
     * Fills the header for one curriculum and role. A null curriculum returns at once and leaves
     * the previous binding, including this.curriculum, untouched. Every field written here is also
     * what the click handler reads later, so the stored curriculum and the visible state stay in
     * step.
     */
    public void bindCurriculum(Curriculum curriculum, boolean isTeacher) {
        if (curriculum == null) {
            return;
        }

        // A blank edit URL on the incoming object is filled in from the previously bound
        // curriculum. This writes into the caller's object before it is stored. On the first bind
        // there is nothing to copy.
        if (CommonUtils2.isBlank(curriculum.getEditUrl())) {
            if (this.curriculum != null) {
                curriculum.setEditUrl(this.curriculum.getEditUrl());
            }
        }

        // Stored before the views are filled; the student branch reads this.curriculum, which by
        // then is the same object as the parameter.
        this.curriculum = curriculum;
        this.isTeacher = isTeacher;

        // A null custom list keeps the items from the previous bind. An empty list clears them.
        if (curriculum.getCustomList() != null) {
            customItems.clear();
            customItems.addAll(curriculum.getCustomList());
            customListAdapter.notifyDataSetChanged();
        }

        // The two headers are toggled together, so exactly one is visible after any bind.
        studentHeader.setVisibility(isTeacher ? GONE : VISIBLE);
        teacherHeader.setVisibility(isTeacher ? VISIBLE : GONE);
        if (isTeacher) {
            teacherCourseText.setText(curriculum.getCourseName());
            teacherClassText.setText(curriculum.getClassName());
            // A blank class id shows a right arrow on the class name, and a present id removes any
            // drawable.
            if (CommonUtils2.isBlank(curriculum.getClassId())) {
                teacherClassText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow, 0);
            } else {
                teacherClassText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            teacherTeachPlanText.setText(curriculum.getTeachPlanName());
            // Same condition as the teach plan tap branch. Both blank shows the arrow, otherwise
            // the drawable is cleared.
            if (CommonUtils2.isBlank(curriculum.getTeachPlanPPT())
                    && CommonUtils2.isBlank(curriculum.getTeachPlanId())) {
                teacherTeachPlanText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow, 0);
            } else {
                teacherTeachPlanText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            teacherLocationRoomText.setText(curriculum.getLocation());
            // The online text prefers the online location name. It falls back to a fixed string
            // resource when only the URL is set, and to null when both are blank.
            if (!CommonUtils2.isBlank(curriculum.getOnlineLocation())) {
                teacherLocationRoomOnlineText.setText(curriculum.getOnlineLocation());
            } else if (!CommonUtils2.isBlank(curriculum.getOnlineLocationUrl())) {
                teacherLocationRoomOnlineText.setText(R.string.curriculum_online_teach);
            } else {
                teacherLocationRoomOnlineText.setText(null);
            }

            // Visibility rules: when all three location fields are blank, the physical location
            // text stays visible with an arrow and the online text is hidden. Example: location
            // "Room 101" with no online fields leaves the room text visible without an arrow and
            // hides the online text.
            if (CommonUtils2.isBlank(curriculum.getLocation())
                    && CommonUtils2.isBlank(curriculum.getOnlineLocation())
                    && CommonUtils2.isBlank(curriculum.getOnlineLocationUrl())) {
                teacherLocationRoomText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow, 0);
                teacherLocationRoomText.setVisibility(VISIBLE);
                teacherLocationRoomOnlineText.setVisibility(GONE);
            } else {
                teacherLocationRoomText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                // Within the non-empty case each text is shown only for its own data. The online
                // text also gets the classroom logo on its left only when an online name or URL
                // exists.
                if (CommonUtils2.isBlank(curriculum.getLocation())) {
                    teacherLocationRoomText.setVisibility(GONE);
                } else {
                    teacherLocationRoomText.setVisibility(VISIBLE);
                }
                if (CommonUtils2.isBlank(curriculum.getOnlineLocation())
                        && CommonUtils2.isBlank(curriculum.getOnlineLocationUrl())) {
                    teacherLocationRoomOnlineText.setVisibility(GONE);
                    teacherLocationRoomOnlineText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    teacherLocationRoomOnlineText.setVisibility(VISIBLE);
                    teacherLocationRoomOnlineText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_class_room_logo, 0, 0, 0);
                }
            }

            // The note title is shown only when a note cid exists. Otherwise the text is cleared
            // and an arrow is shown.
            if (CommonUtils2.isBlank(curriculum.getCourseNoteCid())) {
                teacherNoteText.setText(null);
                teacherNoteText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow, 0);
            } else {
                teacherNoteText.setText(curriculum.getCourseNoteTitle());
                teacherNoteText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            // The attendance entry is visible only when the curriculum carries a non-blank
            // attendance URL.
            if (CommonUtils2.isNotBlank(curriculum.getAttendanceUrl())) {
                attendView.setVisibility(VISIBLE);
            } else {
                attendView.setVisibility(GONE);
            }

            // The punch button is shown only when the flag equals 1. Its label comes from the
            // punch button object, or is empty when that object is null.
            if (curriculum.getShowPunchButton() == 1) {
                punchButton.setVisibility(VISIBLE);
                punchButton.setText(curriculum.getPunchButton() != null ? curriculum.getPunchButton().getText() : "");
            } else {
                punchButton.setVisibility(GONE);
            }

            // Class room live data drives two optional rows, the live button and the live
            // platform. Each row is shown only when its object exists and has a non-blank title,
            // and without the live object both rows are hidden.
            if (null != curriculum.getClassRoomLive()) {
                if (null != curriculum.getClassRoomLive().getLiveButton() &&
                        !CommonUtils2.isBlank(curriculum.getClassRoomLive().getLiveButton().getTitle())) {
                    teacherZhiboLiveView.setVisibility(View.VISIBLE);
                    teacherZhiboLiveTitle.setText(curriculum.getClassRoomLive().getLiveButton().getTitle());
                    // A blank description leaves the text from an earlier bind in place rather
                    // than clearing it.
                    if (!CommonUtils2.isBlank(curriculum.getClassRoomLive().getLiveButton().getDescription())) {
                        teacherZhiboLiveDescription.setText(curriculum.getClassRoomLive().getLiveButton().getDescription());
                    }
                    // The description turns grey when the live button's web URL is empty according
                    // to HexUtils.isEmpty, and blue when it is not.
                    if (HexUtils.isEmpty(curriculum.getClassRoomLive().getLiveButton().getWebUrl())) {
                        teacherZhiboLiveDescription.setTextColor(ContextCompat.getColor(getContext(), com.gartetor.R.color.color_666666));
                    } else {
                        teacherZhiboLiveDescription.setTextColor(ContextCompat.getColor(getContext(), R.color.elnoren_blue));
                    }
                } else {
                    teacherZhiboLiveView.setVisibility(View.GONE);
                }

                if (null != curriculum.getClassRoomLive().getLivePlatform() &&
                        !CommonUtils2.isBlank(curriculum.getClassRoomLive().getLivePlatform().getTitle())) {
                    teacherPlatformView.setVisibility(View.VISIBLE);
                    teacherPlatformTitle.setVisibility(View.VISIBLE);
                    teacherPlatformTitle.setText(curriculum.getClassRoomLive().getLivePlatform().getTitle());
                    if (!CommonUtils2.isBlank(curriculum.getClassRoomLive().getLivePlatform().getDescription())) {
                        teacherPlatformDescription.setVisibility(View.VISIBLE);
                        teacherPlatformDescription.setText(curriculum.getClassRoomLive().getLivePlatform().getDescription());

                        // The tap listener and the blue colour are attached here rather than in
                        // initViews. So the platform description only becomes tappable once a bind
                        // sees a non-blank platform web URL.
                        if (CommonUtils2.isNotBlank(curriculum.getClassRoomLive().getLivePlatform().getWebUrl())) {
                            teacherPlatformDescription.setOnClickListener(onClickListener);
                            teacherPlatformDescription.setTextColor(Color.parseColor("#FF0099FF"));
                        }
                    } else {
                        teacherPlatformDescription.setVisibility(View.GONE);
                    }
                } else {
                    // Without a titled platform, the row, its title and its description are all
                    // hidden.
                    teacherPlatformDescription.setVisibility(View.GONE);
                    teacherPlatformTitle.setVisibility(View.GONE);
                    teacherPlatformView.setVisibility(View.GONE);
                }
            } else {
                teacherZhiboLiveView.setVisibility(View.GONE);
                teacherPlatformView.setVisibility(View.GONE);
            }

            // Runs last in the teacher branch and sets the zhibo row from the same curriculum.
            setTeaZhiBo(curriculum);
        } else {
            studentCourseText.setText(curriculum.getCourseName());
            studentTeacherText.setText(curriculum.getTeacherName());
            studentTimeText.setText(curriculum.getWeeks());
            // The time row is hidden when weeks is blank, though the text is still set just above.
            if (CommonUtils2.isBlank(curriculum.getWeeks())) {
                studentTimeView.setVisibility(GONE);
            } else {
                studentTimeView.setVisibility(VISIBLE);
            }

            // Student version of the class room live rows. It follows the same rules as the
            // teacher branch, except that this branch never sets the live description colour.
            if (null != curriculum.getClassRoomLive()) {
                if (null != curriculum.getClassRoomLive().getLiveButton() &&
                        !CommonUtils2.isBlank(curriculum.getClassRoomLive().getLiveButton().getTitle())) {
                    studentZhiboLiveView.setVisibility(View.VISIBLE);
                    studentZhiboLiveTitle.setText(curriculum.getClassRoomLive().getLiveButton().getTitle());
                    if (!CommonUtils2.isBlank(curriculum.getClassRoomLive().getLiveButton().getDescription())) {
                        studentZhiboLiveDescription.setText(curriculum.getClassRoomLive().getLiveButton().getDescription());
                    }
                } else {
                    studentZhiboLiveView.setVisibility(View.GONE);
                }

                if (null != curriculum.getClassRoomLive().getLivePlatform() &&
                        !CommonUtils2.isBlank(curriculum.getClassRoomLive().getLivePlatform().getTitle())) {
                    studentPlatformView.setVisibility(View.VISIBLE);
                    studentPlatformTitle.setVisibility(View.VISIBLE);
                    studentPlatformTitle.setText(curriculum.getClassRoomLive().getLivePlatform().getTitle());
                    if (!CommonUtils2.isBlank(curriculum.getClassRoomLive().getLivePlatform().getDescription())) {
                        studentPlatformDescription.setVisibility(View.VISIBLE);
                        studentPlatformDescription.setText(curriculum.getClassRoomLive().getLivePlatform().getDescription());


                        // As in the teacher branch, tappability and colour come only from a bind
                        // whose platform web URL is non-blank.
                        if (CommonUtils2.isNotBlank(curriculum.getClassRoomLive().getLivePlatform().getWebUrl())) {
                            studentPlatformDescription.setOnClickListener(onClickListener);
                            studentPlatformDescription.setTextColor(Color.parseColor("#FF0099FF"));
                        }

                    } else {
                        studentPlatformDescription.setVisibility(View.GONE);
                    }
                } else {
                    studentPlatformDescription.setVisibility(View.GONE);
                    studentPlatformTitle.setVisibility(View.GONE);
                    studentPlatformView.setVisibility(View.GONE);
                }
            } else {
                studentZhiboLiveView.setVisibility(View.GONE);
                studentPlatformView.setVisibility(View.GONE);
            }

            // Uses the same location rules as the teacher branch, but with a student string
            // resource as the online fallback label.
            studentLocationRoomText.setText(curriculum.getLocation());
            if (!CommonUtils2.isBlank(curriculum.getOnlineLocation())) {
                studentLocationRoomOnlineText.setText(curriculum.getOnlineLocation());
            } else if (!CommonUtils2.isBlank(curriculum.getOnlineLocationUrl())) {
                studentLocationRoomOnlineText.setText(R.string.curriculum_online_study);
            } else {
                studentLocationRoomOnlineText.setText(null);
            }

            // The third test reads the URL through this.curriculum. That is the same object as the
            // parameter, since it was assigned earlier in this method.
            if (CommonUtils2.isBlank(curriculum.getLocation())
                    && CommonUtils2.isBlank(curriculum.getOnlineLocation())
                    && CommonUtils2.isBlank(this.curriculum.getOnlineLocationUrl())) {
                studentLocationRoomText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow, 0);
                studentLocationRoomText.setVisibility(VISIBLE);
                studentLocationRoomOnlineText.setVisibility(GONE);
            } else {
                studentLocationRoomText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                if (CommonUtils2.isBlank(curriculum.getLocation())) {
                    studentLocationRoomText.setVisibility(GONE);
                } else {
                    studentLocationRoomText.setVisibility(VISIBLE);
                }
                if (CommonUtils2.isBlank(curriculum.getOnlineLocation())
                        && CommonUtils2.isBlank(curriculum.getOnlineLocationUrl())) {
                    studentLocationRoomOnlineText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    studentLocationRoomOnlineText.setVisibility(GONE);
                } else {
                    studentLocationRoomOnlineText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_class_room_logo, 0, 0, 0);
                    studentLocationRoomOnlineText.setVisibility(VISIBLE);
                }
            }

            // Mirrors the teacher note row: the title is shown when a note cid exists, otherwise
            // the text is cleared and an arrow is shown.
            if (CommonUtils2.isBlank(curriculum.getCourseNoteCid())) {
                studentStudyNoteText.setText(null);
                studentStudyNoteText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow, 0);
            } else {
                studentStudyNoteText.setText(curriculum.getCourseNoteTitle());
                studentStudyNoteText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            if (curriculum.getShowPunchButton() == 1) {
                punchStuButton.setVisibility(VISIBLE);
                punchStuButton.setText(curriculum.getPunchButton() != null ? curriculum.getPunchButton().getText() : "");
            } else {
                punchStuButton.setVisibility(GONE);
            }

            // Runs last in the student branch, after all other student rows are filled.
            setStuZhiBo(curriculum);
        }
    }

    /**
     * Reports the role passed to the most recent non-null bind; false before any bind.
     */
    public boolean isTeacher() {
        return isTeacher;
    }

    /**
     * Returns the stored curriculum, including any edit URL copied in by bindCurriculum, or null
     * before the first bind.
     */
    public Curriculum getCurriculum() {
        return curriculum;
    }

    /**
     * Gives the custom list a vertical linear layout and an adapter built over customItems, wired
     * to customItemListener. It is called once from initViews.
     */
    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        customList.setLayoutManager(layoutManager);
        customListAdapter = new CurriculumListAdapter(customItems);
        customListAdapter.setOptionClickListener(customItemListener);
        customList.setAdapter(customListAdapter);
    }

    /**
     * Handles events from rows of the custom list. A switch change goes to the server through
     * requestAccessoryOpen, and a tap opens an attachment only when the row's flags allow it.
     */
    private CurriculumListAdapter.OptionClickListener customItemListener = new CurriculumListAdapter.OptionClickListener() {
        @Override
        public void onSwitchChanged(Curriculum.CustomItem item, boolean isChecked) {
            if (item.getRightContent().getAccessory() != null
                    && !StringUtils.isEmpty(item.getRightContent().getAccessory().getAction())) {
                requestAccessoryOpen(isChecked, item,
                        item.getRightContent().getAccessory().getAction(),
                        item.getRightContent().getAccessory().getExtraData());
            }
        }

        @Override
        public void onAccessoryClick(Curriculum.CustomItem item) {
            if (item.getRightContent().getAccessory() != null
                    && item.getRightContent().getAccessory().getOpenState() == 1) {
                AttachmentOpener.openAttachment(getContext(), item.getRightContent().getAccessory().getAttachment());
            }
        }

        @Override
        public void onItemClick(Curriculum.CustomItem item) {
            if (item.getRightContent().getClick() == 1 && item.getRightContent().getAttachment() != null) {
                AttachmentOpener.openAttachment(getContext(), item.getRightContent().getAttachment());
            }
        }
    };

    /**
     * Sets clickability on the teacher note text alone. The listener is attached once in initViews
     * and never reattached, so the value set here lasts until this is called again.
     */
    public void setNoteTitleClickable(boolean clickable) {
        teacherNoteText.setClickable(clickable);
    }

    /**
     * Replaces any earlier listener. Passing null turns every header tap into a no-op.
     */
    public void setOnOptionListener(CurriculumOptionListener l) {
        optionListener = l;
    }

    /**
     * Like setNoteTitleClickable, this affects only the teacher's teach plan text.
     */
    public void setTeachPlanClickable(boolean clickable) {
        teacherTeachPlanText.setClickable(clickable);
    }

    /**
     * Callbacks fired by the header's click handler, each after the throttle check and the
     * curriculum checks in its branch. They carry no arguments, so an implementation reads any
     * data it needs through getCurriculum().
     */
    public interface CurriculumOptionListener {
        void onCourseClick();

        void onClassClick();

        void onTeachPlanPptClick();

        void onTeachPlanClick();

        void onLocationClick();

        void onOnlineLocationClick();

        void onTeacherNoteClick();

        void onStudyNoteClick();

        void onNoteEditClick();

        void onAccessoryClick();

        void onCourseSettingsClick();

        void onAttendClick();

        void onPunchClick();

        void onZhiboClick();

        void onZhiboLiveDescriptionClick();

        void onPlatformDescriptionClick();
    }
}
