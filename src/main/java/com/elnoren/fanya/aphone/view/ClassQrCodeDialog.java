/*
 * Shows a class invitation dialog with the invite code, its QR image, an optional expiry line, the
 * course name and entries for class management, forwarding and copying. The constructor inflates
 * the layout and binds every listener, so callers then supply data through the setters. setCourse
 * and setClazzId must be called before show and before the class-manager or forward actions are
 * used. The QR comes either from setInviteInfo, which draws it on the calling thread, or from
 * setQrCode, which downloads it on a worker thread and binds it through Glide on the main thread.
 * Both show and dismiss call ClassCastScreenManager, and show also sends an invite URL built from
 * clazzId and the signed-in user's uid.
 */
package com.elnoren.fanya.aphone.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import app.format.QrCodeUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CircleProgressBar;
import com.elnoren.fanya.aphone.CourseHelper;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ui.CreateClassActivity;
import com.elnoren.mobile.fanya.ui.TeacherClassGroupManagerActivity;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.group.ui.GroupScanInstructionsActivity;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.gartetor.util.HttpUtil2;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.text.SimpleDateFormat;
import java.util.Date;

@NBSInstrumented
public class ClassQrCodeDialog extends Dialog {

    /**
     * Kept from the constructor and used for resources, clipboard access, toasts and starting
     * activities.
     */
    private Context                           context;
    private TextView                          inviteCodeView;
    private ImageView                         qrImageView;
    private CircleProgressBar                 loadingBar;
    private TextView                          userInfoView;
    private ImageView                         copyButton;
    private TextView                          courseNameView;
    private View                              classNameLayout;
    private TextView                          classNameView;
    private TextView                          invalidateTimeView;
    private View                              forwardView;
    /**
     * Read through course.id by loadCourse and openClassManager, so setCourse must run before the
     * forward icon or the class-name entry is tapped; loadCourse replaces it with the freshly
     * loaded course.
     */
    private Course                            course;
    private String                            clazzName;
    /**
     * Read by show to build the invite URL for the screen-cast manager and by openClassManager, so
     * it must be set before show.
     */
    private String                            clazzId;
    /**
     * Stored by setQrCode so the forward action can attach it; it stays null when only
     * setInviteInfo is used.
     */
    private CourseQrCode                      qrCode;

    /**
     * Called from the forward icon's click before the course reload starts; it may be left null.
     */
    private ForwardListener optionListener;

    public interface ForwardListener {
        void onForward();
    }


    public ClassQrCodeDialog(Context context) {
        super(context, R.style.customer_dialog);
        this.context = context;
        initView();
    }

    public void setCourse(Course course){
        this.course = course;
    }

    /**
     * A blank name returns early and leaves the view as it was, which initView makes hidden.
     */
    public void setCourseName(String courseName) {

        if (StringUtils3.isBlank(courseName)) {
            return;
        }

        courseNameView.setText(courseName);
        courseNameView.setVisibility(View.VISIBLE);
    }

    public void setOptionListener(ForwardListener optionListener) {
        this.optionListener = optionListener;
    }

    /**
     * Shows or hides the whole row that holds the class-manager entry, not just its label.
     */
    public void setClassManageVisible(boolean showClassManage) {
        classNameLayout.setVisibility(showClassManage ? View.VISIBLE : View.GONE);
    }

    public void setCourseNameVisible(boolean show) {
        courseNameView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the spinner and reloads the course by the current course's id. When the observer
     * fires, it starts a forward that carries the loaded course and the stored qrCode.
     */
    private void loadCourse() {
        loadingBar.setVisibility(View.VISIBLE);
        CourseHelper.loadCourseInfo(context, course.id, new Observer<Course>() {
            @Override
            public void onChanged(@Nullable Course course) {
                // The parameter shadows the field, so the assignment goes through
                // ClassQrCodeDialog.this. A null result keeps the old course and skips the
                // forward, but the spinner is still hidden.
                if(course != null) {
                    ClassQrCodeDialog.this.course = course;
                    ForwardAttachmentFactory.startCourseQrCodeForward(context, ClassQrCodeDialog.this.course, qrCode);
                }
                loadingBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void dismiss() {
        // Sent before the window closes; openClassManager also goes through here, so leaving for
        // class management sends it too.
        ClassCastScreenManager.getInstance().sendCommandType(2);
        super.dismiss();
    }


    public void setUserInfoVisible(boolean canGotoUserInfoActivity) {
        if (canGotoUserInfoActivity) {
            userInfoView.setVisibility(View.VISIBLE);
        } else {
            userInfoView.setVisibility(View.GONE);
        }
    }

    /**
     * Draws the QR locally at 182dp square. The spinner turned on here is hidden again once
     * drawing ends.
     */
    public void setInviteInfo(String inviteCode, String url) {

        // An empty code leaves the previous text in place; the two leading spaces are removed
        // again by trim when the code is copied.
        if (!StringUtils3.isEmpty(inviteCode)) {
            inviteCodeView.setText("  " + inviteCode);
        }
        if (StringUtils3.isEmpty(url)) {
            // Without a URL no QR is drawn and the spinner is never shown.
            CxToast.makeText(getContext(), "邀请码获取失败了").show();
        } else {
            loadingBar.setVisibility(View.VISIBLE);
            // The size is 182dp converted to pixels for the current display; a null bitmap leaves
            // whatever image was shown before.
            Bitmap bitmap = QrCodeUtil.createQrSquare(url,  (int)DimensionUtils.dpToPx(getContext(), 182));
            if (bitmap!=null) {
                qrImageView.setImageBitmap(bitmap);
            }
            loadingBar.setVisibility(View.GONE);
        }
    }

    public void setQrCode(final CourseQrCode qrCode) {
        // A null argument returns at once, keeping the previous qrCode and view contents.
        if(qrCode == null){
            return;
        }

        this.qrCode = qrCode;

        final String inviteCode = qrCode.getInvitecode();
        final String url = qrCode.getCls2dbcurl();

        if (!StringUtils3.isEmpty(inviteCode)) {
            inviteCodeView.setText("  " + inviteCode);
        }
        // The value is taken as milliseconds since the epoch, as Date(long) expects, and formatted
        // in the default time zone; zero or a negative value leaves the expiry line hidden.
        if (qrCode.getValidtime() > 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
            String validateTime = sdf.format(new Date(qrCode.getValidtime()));
            invalidateTimeView.setText("该邀请码" + validateTime + "前有效");
            invalidateTimeView.setVisibility(View.VISIBLE);
        }

        if (StringUtils3.isEmpty(url)) {
            // As in setInviteInfo, a missing URL shows the failure toast and never shows the
            // spinner.
            CxToast.makeText(getContext(), "邀请码获取失败了").show();
        } else {
            loadingBar.setVisibility(View.VISIBLE);
            // Downloads the image off the main thread. It skips the work if the context is already
            // destroyed and posts back to qrImageView to bind the image. If the download fails,
            // the exception is printed, the spinner is hidden and a message is shown.
            new Thread() {
                public void run() {
                    if(ImageLoader2.isActivityDestroyed(getContext()))
                        return;
                    try {
                        final byte[] imageBytes = HttpUtil2.downloadBytes(url);
                        qrImageView.post(new Runnable() {
                            @Override
                            public void run() {
                                loadingBar.setVisibility(View.GONE);
                                // Both Glide caches are off, so each load decodes these downloaded
                                // bytes rather than reusing an earlier result.
                                RequestOptions requestOptions = RequestOptions
                                        .diskCacheStrategyOf(DiskCacheStrategy.NONE).skipMemoryCache(true);

                                Glide.with(getContext()).applyDefaultRequestOptions(requestOptions)
                                        .load(imageBytes)
                                        .into(qrImageView);

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The spinner and the toast must be touched on the main thread, so the
                        // failure path also posts to qrImageView.
                        qrImageView.post(new Runnable() {
                            @Override
                            public void run() {
                                loadingBar.setVisibility(View.GONE);
                                CxToast.makeText(getContext(), "邀请码获取失败了").show();
                            }
                        });
                    }
                }
            }.start();
        }
    }


    /*
     * 跳转到创建班级页面
     */
    private void createClass(String datatitle) {
        Intent intent = new Intent(context, CreateClassActivity.class);

        Bundle args = new Bundle();
        args.putString("courseid", course.id);
        args.putString("clazzid", clazzId);
        args.putString("clazzname", datatitle);
        args.putString("title", context.getString(R.string.teacher_class_name));

        intent.putExtras(args);
        getContext().startActivity(intent);
    }

    private void onShare() {
    }

    public String getClazzId() {
        return clazzId;
    }

    @Override
    public void show() {
        ClassCastScreenManager.getInstance().sendJsonData(ApiUrls.classInviteCodeUrl(
                clazzId,AccountManager.getInstance().getAccount().getUid()),2);
        super.show();
    }

    private void openScanInstructions() {
        Intent intent = new Intent(context, GroupScanInstructionsActivity.class);
        getContext().startActivity(intent);
    }


    /**
     * Called once from initView after the views are looked up, because it reads inviteCodeView and
     * copyButton and would hit null fields otherwise.
     */
    private void bindListeners() {
        ((Button) findViewById(R.id.btnShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShare();
            }
        });
        ((TextView) findViewById(R.id.tvScanHint)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScanInstructions();
            }
        });
        inviteCodeView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Long-pressing the code copies it just as the copy icon does; returning true
                // consumes the press so no plain click follows.
                StringUtils3.copyToClipboard(context, inviteCodeView.getText().toString().trim());
                CxToast.makeText(context, "邀请码已复制到粘贴板").show();
                return true;
            }
        });
        copyButton.setOnClickListener(this::copyInviteCode);
    }

    /**
     * The shown text carries two leading spaces, so "  ABC123" is copied as "ABC123" after trim.
     */
    private void copyInviteCode(View v) {
        StringUtils3.copyToClipboard(context, inviteCodeView.getText().toString().trim());
        CxToast.makeText(context, "邀请码已复制到粘贴板").show();
    }


    private void initView() {
        // The layout must be set before any findViewById call below, which would otherwise return
        // null.
        super.setContentView(R.layout.dialog_qrcode_view);

        inviteCodeView = (TextView) findViewById(R.id.tvInvitCode);
        qrImageView = (ImageView) findViewById(R.id.ivQRCode);
        loadingBar = (CircleProgressBar) findViewById(R.id.pbLoading);
        userInfoView = (TextView) findViewById(R.id.tvShowUserInfo);
        copyButton = (ImageView) findViewById(R.id.iv_copy);

        classNameLayout = findViewById(R.id.rl_class_name);
        classNameView = (TextView) findViewById(R.id.tv_class_name);
        // The label comes from a string resource rather than the class name; tapping it opens
        // class management.
        classNameView.setText(context.getResources().getString(R.string.mission_class_manager));

        invalidateTimeView = (TextView) findViewById(R.id.tv_invalidate_time);
        // Stays hidden until setQrCode finds a positive valid time.
        invalidateTimeView.setVisibility(View.GONE);

        courseNameView = (TextView) findViewById(R.id.tvCourseName);
        // Stays hidden until setCourseName or setCourseNameVisible shows it.
        courseNameView.setVisibility(View.GONE);

        classNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openClassManager();
            }
        });
        forwardView = findViewById(R.id.ivForward);
        forwardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs first, then loadCourse starts the reload and the forward.
                if (optionListener != null) {
                    optionListener.onForward();
                }
                loadCourse();
            }
        });
        bindListeners();
    }

    private void openClassManager() {
        // Needs course and clazzId set. The dialog closes right after the launch, which also sends
        // the cast command from dismiss.
        TeacherClassGroupManagerActivity.launch(context, clazzId, course.id, clazzName, 0);
        dismiss();
    }

    public void setClazzName(String clazzName) {
        // Stored for openClassManager, which passes it to the class-manager screen.
        this.clazzName = clazzName;
        if (StringUtils3.isBlank(clazzName)) {

        } else {

        }
    }

    public void setClazzId(String clazzId) {
        this.clazzId = clazzId;
    }




}
