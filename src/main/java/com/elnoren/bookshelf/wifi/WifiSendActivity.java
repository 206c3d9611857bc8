package com.elnoren.bookshelf.wifi;

import android.os.Bundle;

import com.elnoren.core.DefaultActivity;
import com.gartetor.R;

/**
 * The bookshelf's "add books over Wi-Fi" screen: it hosts WifiSendFragment, which runs the transfer's
 * web server and shows its address and progress.
 */
public class WifiSendActivity extends DefaultActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_container, new WifiSendFragment())
                    .commit();
        }
    }
}
