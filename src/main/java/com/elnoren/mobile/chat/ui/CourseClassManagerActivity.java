package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.course.bean.TeacherAssignClazz;
import com.elnoren.mobile.course.persistence.CourseRepository;
import com.elnoren.mobile.fanya.ui.CourseClazzAdapter;
import com.elnoren.mobile.fanya.ui.TeacherClassGroupManagerActivity;
import com.gartetor.loader.Result;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.error.ErrorMessages;
import app.net2.Resource2;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程群聊的班级管理: the course's classes; a class opens its own manager. When the chat's class is
 * no longer among them (deleted there), the result is RESULT_OK, so the course detail closes.
 */
public class CourseClassManagerActivity extends BaseActivity {

    public CToolbar toolbar;
    public SwipeRecyclerView recyclerView;
    public View loadingView;
    public CourseClazzAdapter adapter;
    public List<TeacherAssignClazz> clazzes = new ArrayList<>();
    public ChatCourseInfo courseInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_clazz_list);
        courseInfo = getIntent().getParcelableExtra("courseInfo");
        if (courseInfo == null) {
            finish();
            return;
        }
        toolbar = findViewById(R.id.titleBar);
        toolbar.getTitleView().setText(getString(R.string.course_clazz_manage));
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar toolBar, View view) {
                if (view == toolbar.getLeftAction()) {
                    onBackPressed();
                }
            }
        });
        loadingView = findViewById(R.id.loading_view);
        recyclerView = findViewById(R.id.rv_clazz);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                TeacherAssignClazz clazz = clazzes.get(position);
                if ("-1000".equals(clazz.getId()) || clazz.getIsFiled() == 1) {
                    return;
                }
                TeacherClassGroupManagerActivity.launch(CourseClassManagerActivity.this, clazz.getId(),
                        courseInfo.getCourseid(), clazz.getName(), courseInfo.getIsMirror());
            }
        });
        adapter = new CourseClazzAdapter(this, clazzes);
        recyclerView.setAdapter(adapter);
        loadClazzes(true);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        loadClazzes(false);
    }

    public final void loadClazzes(final boolean showLoading) {
        CourseRepository.getInstance()
                .loadTeacherClazzes(courseInfo.getCourseid(), 1, Integer.MAX_VALUE)
                .observe(this, new Observer<Resource2<Result<List<TeacherAssignClazz>>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result<List<TeacherAssignClazz>>> response) {
                        if (response.isLoading()) {
                            if (showLoading) {
                                loadingView.setVisibility(View.VISIBLE);
                            }
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        if (response.isSuccess()) {
                            if (response.data.getStatus() == 1) {
                                clazzes.clear();
                                clazzes.addAll(response.data.getData());
                                adapter.notifyDataSetChanged();
                                if (!hasChatClazz()) {
                                    setResult(Activity.RESULT_OK);
                                }
                            }
                        } else if (response.isError()) {
                            CxToast.makeText(CourseClassManagerActivity.this, ErrorMessages.getMessage(response.throwable)).show();
                        }
                    }
                });
    }

    public final boolean hasChatClazz() {
        for (TeacherAssignClazz clazz : clazzes) {
            if (TextUtils.equals(clazz.getId(), courseInfo.getClassid())) {
                return true;
            }
        }
        return false;
    }
}
