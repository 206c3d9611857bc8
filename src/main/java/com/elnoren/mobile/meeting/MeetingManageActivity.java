package com.elnoren.mobile.meeting;

import android.os.Bundle;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;

/**
 * The member management screen of the running meeting: hosts MeetingUserManagerFragment, which
 * takes the room from AttachmentUtil's shared state.
 */
public class MeetingManageActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_container, new MeetingUserManagerFragment()).commitAllowingStateLoss();
        }
    }
}
