package com.elnoren.mobile.opencourse.ui;

import android.content.Intent;

import com.elnoren.mobile.R;
import com.gartetor.scholarship.ui.AbstractSearchChannelActivity;

/**
 * The open course search: the keyword typed (or taken from the history) goes back to the open
 * course list as "keyWord", which searches its courses.
 */
public class OpenCourseSearchActivity extends AbstractSearchChannelActivity {

    @Override
    public String getSearchHint() {
        return getString(R.string.open_course_search_hint);
    }

    @Override
    public void fillKeyword(String keyword) {
        super.fillKeyword(keyword);
        Intent intent = new Intent();
        intent.putExtra("keyWord", keyword);
        setResult(RESULT_OK, intent);
        finish();
    }
}
