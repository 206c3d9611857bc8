package com.elnoren.mobile.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A launch screen besides the splash: while one is alive the splash closes itself, so the app is
 * not started twice.
 */
public class JumpActivity extends AppCompatActivity {

    public static int launched;

    public static boolean isLaunched() {
        return launched > 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launched++;
    }

    @Override
    public void onDestroy() {
        launched--;
        super.onDestroy();
    }
}
