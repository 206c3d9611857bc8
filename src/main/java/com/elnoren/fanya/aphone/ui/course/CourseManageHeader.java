/*
 * Builds a course management header as a compound LinearLayout. It inflates one layout, caches its
 * child sections and forwards taps on them to a single OnHeaderActionListener. Callers store a
 * course with setCourse, then call loadLogo, updateName, updateIntroduce and updateAuthority,
 * which all read that stored course; setCourse alone redraws nothing. The show and hide methods
 * toggle the notice, resource, statistics and test sections, and the resource section starts
 * hidden. Call updateAuthority after updateIntroduce, because updateIntroduce hides the
 * introduction block and label that updateAuthority may show.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import app.util4.ImageUrlUtils;
import com.makeramen.roundedimageview.RoundedImageView;

public class CourseManageHeader extends LinearLayout {

    public View layoutView;
    public View resourceLayout;
    public View statisticsLayout;
    public View testLayout;
    public View courseLayout;
    public RoundedImageView logo;
    public TextView nameText;
    public TextView introText;
    public View introLayout;
    public View introduceLayout;
    public View noticeLayout;
    public TextView introLabel1;
    public TextView introLabel2;
    /**
     * Read by every update method; null is accepted and rendered the same as a course with empty
     * fields.
     */
    public Course course;
    /**
     * May be null; each click handler checks it, so taps before a listener is registered are
     * ignored.
     */
    public OnHeaderActionListener listener;

    public CourseManageHeader(Context context) {
        this(context, null);
    }

    public CourseManageHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors delegate here, so the views are inflated whether the header is
     * created in code or from XML.
     */
    public CourseManageHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }


    public final void initViews() {
        // Inflating with this as root attaches the layout's children to the header and returns the
        // header itself, which is why the findViewById calls below can find them.
        layoutView = inflate(getContext(), R.layout.course_manage_header, this);
        resourceLayout = findViewById(R.id.ll_resource);
        statisticsLayout = findViewById(R.id.ll_statistics);
        testLayout = findViewById(R.id.ll_test);
        courseLayout = findViewById(R.id.rl_course);
        nameText = findViewById(R.id.tv_name);
        logo = findViewById(R.id.logo);
        introLabel1 = findViewById(R.id.tv_course_introduce_label1);
        introLabel2 = findViewById(R.id.tv_course_introduce_label2);
        introduceLayout = findViewById(R.id.ll_course_introduce);
        introText = findViewById(R.id.tv_course_introduce);
        introLayout = findViewById(R.id.ll_introduce);
        noticeLayout = findViewById(R.id.ll_notice);
        noticeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onNoticeClick();
                }
            }
        });
        resourceLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onResourceClick();
                }
            }
        });
        testLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onTestClick();
                }
            }
        });
        courseLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCourseClick();
                }
            }
        });
        statisticsLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onStatisticsClick();
                }
            }
        });
        // The label and the introduction block both report onIntroduceClick, so whichever form of
        // the introduction is visible triggers the same action.
        introLabel1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onIntroduceClick();
                }
            }
        });
        introduceLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onIntroduceClick();
                }
            }
        });
        // The resource section is hidden on creation; only showResource makes it appear.
        hideResource();
    }

    /**
     * Unlike the other show and hide methods it has no null guard, so it assumes the layout
     * contains ll_introduce.
     */
    public void hideIntro() {
        introLayout.setVisibility(GONE);
    }

    public void hideNotice() {
        if (noticeLayout != null) {
            noticeLayout.setVisibility(GONE);
        }
    }

    public void hideResource() {
        if (resourceLayout != null) {
            resourceLayout.setVisibility(GONE);
        }
    }

    public void hideStatistics() {
        if (statisticsLayout != null) {
            statisticsLayout.setVisibility(GONE);
        }
    }

    public void hideTest() {
        if (testLayout != null) {
            testLayout.setVisibility(GONE);
        }
    }

    /**
     * A null course or empty imageurl sets the default drawable directly. Otherwise the URL goes
     * through squareUrl with 120, and the default drawable is the image shown while loading and on
     * error.
     */
    public void loadLogo() {
        if (course == null || StringUtils3.isEmpty(course.imageurl)) {
            logo.setImageResource(R.drawable.ic_default_image);
        } else {
            String url = ImageUrlUtils.squareUrl(course.imageurl, 120);
            ImageLoader2.loadImage(getContext(), url, logo, R.drawable.ic_default_image, R.drawable.ic_default_image);
        }
    }

    /**
     * Both branches leave the introduction block and the first label hidden and differ only in the
     * text. Which of them becomes visible is decided afterwards by updateAuthority.
     */
    public void updateIntroduce() {
        if (course == null || StringUtils3.isEmpty(course.infocontent)) {
            introText.setText("");
            introLabel1.setVisibility(GONE);
            introduceLayout.setVisibility(GONE);
        } else {
            introduceLayout.setVisibility(GONE);
            introText.setText(course.infocontent);
            introLabel1.setVisibility(GONE);
        }
    }

    public void updateName() {
        if (course == null || StringUtils3.isEmpty(course.name)) {
            nameText.setText("");
        } else {
            nameText.setText(course.name);
        }
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    public void setCourseAuthority(CourseAuthority courseAuthority) {

    }

    /**
     * This overloads View.setOnClickListener(OnClickListener) by parameter type and does not
     * replace the header's own click listener.
     */
    public void setOnClickListener(OnHeaderActionListener listener) {
        this.listener = listener;
    }

    /**
     * A null authority or a nonzero courseset shows the introduction area. If the text is empty,
     * the area shows the clickable label; otherwise it shows the text block. A courseset of 0
     * never shows the label. For example, courseset 0 with infocontent "" hides the whole area,
     * while courseset 0 with text shows the block.
     */
    public void updateAuthority(CourseAuthority authority) {
        if (authority == null || authority.getCourseset() != 0) {
            introLayout.setVisibility(VISIBLE);
            if (course == null || StringUtils3.isEmpty(course.infocontent)) {
                introLabel1.setVisibility(VISIBLE);
                introduceLayout.setVisibility(GONE);
            } else {
                introduceLayout.setVisibility(VISIBLE);
                introLabel1.setVisibility(GONE);
            }
        } else {
            if (course == null || StringUtils3.isEmpty(course.infocontent)) {
                introLayout.setVisibility(GONE);
            } else {
                introLayout.setVisibility(VISIBLE);
                introduceLayout.setVisibility(VISIBLE);
                introLabel1.setVisibility(GONE);
            }
        }
    }

    public void showNotice() {
        if (noticeLayout != null) {
            noticeLayout.setVisibility(VISIBLE);
        }
    }

    public void showResource() {
        if (resourceLayout != null) {
            resourceLayout.setVisibility(VISIBLE);
        }
    }

    public void showStatistics() {
        if (statisticsLayout != null) {
            statisticsLayout.setVisibility(VISIBLE);
        }
    }

    public void showTest() {
        if (testLayout != null) {
            testLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * Each callback matches one tappable section. onIntroduceClick can come from either the label
     * or the introduction block.
     */
    public interface OnHeaderActionListener {
        void onNoticeClick();

        void onResourceClick();

        void onTestClick();

        void onStatisticsClick();

        void onCourseClick();

        void onIntroduceClick();
    }

}
