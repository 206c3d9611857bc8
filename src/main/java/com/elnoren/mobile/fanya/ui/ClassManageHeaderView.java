/*
 * Builds the header block of a class management list: class name, invite code and rows for
 * settings, group management, adding members and chat. Taps are forwarded to a
 * HeaderActionListener, which is checked for null at click time, so it may be set after
 * construction. Which rows show depends on two inputs: the class info (its student count and
 * add-student flag) and the course authority (its class-manage flag). Each setter stores its value
 * and re-runs updateAuthorityView. That method does nothing until an authority has been given.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.model.ClassManageInfo;

public class ClassManageHeaderView extends FrameLayout {
    private Context context;
    /**
     * The add-member and group-manage rows start hidden, and the shown code never makes the chat
     * row visible.
     */
    private View addMemberRow, classNameRow, settingRow, groupManageRow ,chatRow;
    private View deliverIcon;
    private TextView qrcodeView;
    private TextView classNameView;
    /**
     * Either value may be null; updateAuthorityView treats a missing classInfo as having no
     * add-student permission.
     */
    private ClassManageInfo classInfo;
    private HeaderActionListener listener;
    private CourseAuthority courseAuthority;

    private View topContainer;
    private TextView topClassNameView;

    public ClassManageHeaderView(@NonNull Context context) {
        this(context, null);
    }

    public ClassManageHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassManageHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }


    private void initViews() {
        // The layout is inflated without a parent and then added as this FrameLayout's only child.
        View contentView = LayoutInflater.from(context).inflate(R.layout.headerview_class_manage, null);
        settingRow = contentView.findViewById(R.id.rlSetting);
        groupManageRow = contentView.findViewById(R.id.rlGroupManage);
        addMemberRow = contentView.findViewById(R.id.rlAddMember);
        classNameRow = contentView.findViewById(R.id.rl_class_name);
        deliverIcon = contentView.findViewById(R.id.ivDeliver);
        topContainer = contentView.findViewById(R.id.rlTopContainer);
        chatRow = contentView.findViewById(R.id.rlChat);
        chatRow.setVisibility(GONE);
        topClassNameView = (TextView) contentView.findViewById(R.id.tvTopClassName);
        qrcodeView = (TextView) contentView.findViewById(R.id.tvClassQrcode);
        classNameView = (TextView) contentView.findViewById(R.id.tv_class_name);
        settingRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSettingClick();
                }
            }
        });

        groupManageRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGroupManageClick();
                }
            }
        });

        addMemberRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAddMemberClick();
                }
            }
        });
        chatRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChatClick();
                }
            }
        });
        // Both rows stay hidden until class info or authority data decides otherwise.
        addMemberRow.setVisibility(GONE);
        groupManageRow.setVisibility(GONE);
        addView(contentView);
    }

    /**
     * When the class-manage flag is 1, the class name gets an arrow and becomes clickable, and
     * settings is shown. Any other value removes the arrow, clears the click and hides settings
     * and add-member.
     */
    public void updateAuthorityView() {
        if (courseAuthority != null) {
            if (courseAuthority.getClazzManage() == 1) {
                classNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow, 0);
                classNameRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClassNameClick();
                        }
                    }
                });

                settingRow.setVisibility(VISIBLE);
                // Add-member needs both the manage permission and an add-student flag of 1 on the
                // class info; either missing keeps it hidden.
                if (classInfo != null && classInfo.getAddStudentBycouseSet() == 1) {
                    addMemberRow.setVisibility(VISIBLE);
                } else {
                    addMemberRow.setVisibility(GONE);
                }
            } else {
                classNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                classNameRow.setOnClickListener(null);

                settingRow.setVisibility(GONE);
                addMemberRow.setVisibility(GONE);
            }

            //隐藏/显示顶部栏
            if (listener != null){
                // The listener is asked on every refresh, so a listener set after the last refresh
                // has no effect on this bar until the next setter call.
                if (listener.shouldHideTopContainer()){
                    topContainer.setVisibility(GONE);
                } else {
                    topContainer.setVisibility(VISIBLE);
                }
            } else {
                topContainer.setVisibility(VISIBLE);
            }

            // A new click listener is installed on every refresh, replacing the previous one.
            topContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null){
                        listener.onTopContainerClick();
                    }
                }
            });
        }
    }

    /**
     * A student count of 0 hides group management and shows the deliver icon; for example, 3
     * students shows group management and hides the icon. A null info leaves these views as they
     * were, but the authority refresh still runs.
     */
    public void setClassInfo(ClassManageInfo classInfo) {
        this.classInfo = classInfo;
        topClassNameView.setText(R.string.class_qr_code);
        if (this.classInfo != null) {
            if(classInfo.getStudentCount() == 0){
                groupManageRow.setVisibility(GONE);
                deliverIcon.setVisibility(VISIBLE);
            } else {
                deliverIcon.setVisibility(GONE);
                groupManageRow.setVisibility(VISIBLE);
            }
            qrcodeView.setText(this.classInfo.getClsInviteCode());
            classNameView.setText(this.classInfo.getClazzName());
        }
        updateAuthorityView();
    }

    /**
     * Re-applies the visibility rules at once, using whatever class info and listener are already
     * set.
     */
    public void setCourseAuthority(CourseAuthority courseAuthority) {
        this.courseAuthority = courseAuthority;
        updateAuthorityView();
    }

    /**
     * Only stores the listener and does not refresh the view, so set it before the data setters if
     * the top bar should follow shouldHideTopContainer.
     */
    public void setOnTeacherClassManagerHeadViewListener(HeaderActionListener listener) {
        this.listener = listener;
    }

    /**
     * Every callback except shouldHideTopContainer is a tap on the matching row;
     * shouldHideTopContainer is queried during each authority refresh.
     */
    public interface HeaderActionListener {
        void onClassNameClick();

        void onAddMemberClick();

        void onGroupManageClick();

        void onSettingClick();

        void onTopContainerClick();

        void onChatClick();

        /**
         * @return 是否隐藏顶部栏
         */
        boolean shouldHideTopContainer();
    }

}
