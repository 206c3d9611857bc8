package com.elnoren.mobile.intelligentclassroomfeitu.common;

import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the classroom-screen media screens (photo, video, music, documents); each registers its own
 * ActivityHandler with HandlerManager. Gives them one toast at a time.
 */
public class BaseFeituActivity extends AppCompatActivity {
    public Toast toast;

    public void showToast(String text) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        toast.show();
    }
}
