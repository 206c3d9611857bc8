/*
 * Hosts the about page and carries its arguments. startForResult packs the person, their flower
 * data, a flag to show the top bar and the title into one bundle under "args". onCreate passes
 * that bundle unchanged to PersonAboutFragment as its arguments.
 */
package com.elnoren.mobile.login.personalInfo;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.gartetor.R;

/**
 * A person's "about" page: hosts PersonAboutFragment with the person, their flower data and the
 * title, its toolbar shown; the fragment sets the result this screen returns.
 */
public class PersonAboutActivity extends BaseActivity {

    /**
     * The keys must match the ones PersonAboutFragment reads. The result goes back to the calling
     * fragment because that fragment starts this screen.
     */
    public static void startForResult(Fragment fragment, UserProfile user, UserFlower flower, String title, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), PersonAboutActivity.class);
        Bundle args = new Bundle();
        args.putSerializable(PersonAboutFragment.KEY_USER, user);
        args.putParcelable("userFlowerData", flower);
        args.putBoolean("isShowTopBar", true);
        args.putString("activityTitle", title);
        intent.putExtra("args", args);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        // Adds the fragment only on first creation. After recreation the fragment manager restores
        // it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            Fragment fragment = new PersonAboutFragment();
            fragment.setArguments(getIntent().getBundleExtra("args"));
            // The layout comes from com.gartetor.R, but the container id comes from the app's own
            // R.
            getSupportFragmentManager().beginTransaction().add(com.elnoren.mobile.R.id.fl_container, fragment).commit();
        }
    }
}
