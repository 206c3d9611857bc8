/*
 * Keeps the discussion settings Params for a settings screen across configuration changes.
 */
package com.elnoren.mobile.fanya.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.elnoren.mobile.fanya.ui.TopicDiscussionSettingActivity;

public class CourseDiscussSettingViewModel extends AndroidViewModel {

    public TopicDiscussionSettingActivity.Params settings;

    public CourseDiscussSettingViewModel(@NonNull Application application) {
        super(application);
    }

    public void setSettings(TopicDiscussionSettingActivity.Params settings) {
        this.settings = settings;
    }

    public TopicDiscussionSettingActivity.Params getSettings() {
        // Until setSettings is called, each call returns a new default Params that is not stored,
        // so edits made to it are lost.
        return settings == null ? new TopicDiscussionSettingActivity.Params() : settings;
    }
}
