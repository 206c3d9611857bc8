/*
 * Lets a teacher type a unit name and create it in the course passed in as the "course" extra. The
 * toolbar's right action trims and checks the name, shows the spinner and hands the work to
 * AddUnitViewModel. The view model's unit LiveData, observed from onCreate, hides the spinner. It
 * then either returns the unit as the "unit" extra with RESULT_OK and finishes, or shows a failure
 * toast when the unit is null.
 */
package com.elnoren.mobile.course.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.elnoren.android.widget.CxToast;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.bean.CourseUnit;
import com.elnoren.mobile.course.viewmodel.AddUnitViewModel;

/**
 * New unit of a course: the teacher names it, the course gets it, and the new unit goes back to
 * the unit list as the "unit" result.
 */
public class AddUnitActivity extends BaseActivity {

    public CToolbar toolbar;
    public EditText nameEdit;
    public View waitView;
    public AddUnitViewModel viewModel;

    /**
     * The left action behaves as Back and the right action starts creation; a click on any other
     * toolbar view does nothing.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar cToolbar, View view) {
            if (view == toolbar.getLeftAction()) {
                onBackPressed();
            } else if (view == toolbar.getRightAction()) {
                createUnit();
            }
        }
    };

    /**
     * A null unit is the failure signal. The spinner is hidden in both cases, so the screen stays
     * usable for another try.
     */
    public Observer<CourseUnit> unitObserver = new Observer<CourseUnit>() {
        @Override
        public void onChanged(@Nullable CourseUnit unit) {
            waitView.setVisibility(View.GONE);
            if (unit != null) {
                Intent intent = new Intent();
                intent.putExtra("unit", unit);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                CxToast.makeText(AddUnitActivity.this, getString(R.string.add_unit_failed)).show();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_unit);
        viewModel = new ViewModelProvider(this).get(AddUnitViewModel.class);
        // The course is given to the view model before any createUnit call can happen; if the
        // extra is missing, null is passed.
        viewModel.setCourse((Course) getIntent().getParcelableExtra("course"));
        toolbar = findViewById(R.id.toolBar);
        toolbar.getTitleView().setText(getString(R.string.teacher_course_new_unit));
        toolbar.getRightAction().setText(R.string.positive);
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        toolbar.setOnActionClickListener(toolbarListener);
        nameEdit = findViewById(R.id.et_unit_name);
        waitView = findViewById(R.id.pbWait);
        // Hidden until a request is in flight.
        waitView.setVisibility(View.GONE);
        viewModel.getUnitLiveData().observe(this, unitObserver);
    }

    public final void createUnit() {
        // The name is trimmed so that one made only of spaces counts as empty: "  " becomes "",
        // gets a toast, and sends no request.
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            CxToast.makeText(this, getString(R.string.add_unit_name_empty)).show();
            return;
        }
        waitView.setVisibility(View.VISIBLE);
        viewModel.createUnit(this, name);
    }
}
