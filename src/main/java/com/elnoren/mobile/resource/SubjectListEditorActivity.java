package com.elnoren.mobile.resource;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.resource.subject.SubjectEditHubFragment;
import com.gartetor.R;

/**
 * Edits or moves subjects: hosts SubjectEditHubFragment, which reads "operation", "folderKey" and
 * "moveMethod" from the launch extras handed to it as arguments.
 */
public class SubjectListEditorActivity extends BaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        if (savedInstanceState != null) {
            return;
        }
        Fragment fragment = new SubjectEditHubFragment();
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_container, fragment)
                .commit();
    }
}
