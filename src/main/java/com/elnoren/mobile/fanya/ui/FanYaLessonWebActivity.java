package com.elnoren.mobile.fanya.ui;

import androidx.annotation.NonNull;

import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

/**
 * A class's web page (the search page the module router opens) on the class page's own fragment,
 * FanYaLessonWebFragment, with the "webViewerParams" the intent carries.
 */
public class FanYaLessonWebActivity extends WebAppViewerActivity {

    @NonNull
    @Override
    public WebAppViewerFragment createFragment() {
        return FanYaLessonWebFragment.newInstance3(viewerParams);
    }
}
