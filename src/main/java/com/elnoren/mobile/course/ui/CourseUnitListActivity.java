/*
 * Shows a single-choice list of the school names of the units passed in the "units" extra, and
 * pre-checks each unit whose isChecked is true. A tap returns that unit as "unitData" with
 * RESULT_OK. Callers launch it through start, which wraps the list and uses
 * startActivityForResult, so the choice comes back under the given request code.
 */
package com.elnoren.mobile.course.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.resource.bean.CourseUnitDataList;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the unit (school) a new course belongs to: lists the units handed in, marks the checked
 * one, and returns the tapped unit as "unitData".
 */
public class CourseUnitListActivity extends BaseActivity {
    public static final String EXTRA_UNITS = "units";

    public List<CourseUnitDataList.CourseUnit> units;

    public static void start(ArrayList<CourseUnitDataList.CourseUnit> units, Activity activity, int requestCode) {
        Intent intent = new Intent(activity, CourseUnitListActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_UNITS, units);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        units = getIntent().getParcelableArrayListExtra(EXTRA_UNITS);
        // A missing extra becomes an empty list, so the loops and the adapter below still work and
        // the screen just shows no rows.
        if (units == null) {
            units = new ArrayList<>();
        }
        // Names are built in the same order as units, so one list position indexes both.
        List<String> names = new ArrayList<>();
        for (CourseUnitDataList.CourseUnit unit : units) {
            names.add(unit.getSchoolName());
        }
        ListView listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        // In single-choice mode each setItemChecked replaces the previous one, so if several units
        // are checked, only the last of them stays marked.
        for (int i = 0; i < units.size(); i++) {
            if (units.get(i).isChecked()) {
                listView.setItemChecked(i, true);
            }
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // position indexes units directly, because the adapter's names share its order.
                data.putExtra("unitData", units.get(position));
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
        setContentView(listView);
    }
}
