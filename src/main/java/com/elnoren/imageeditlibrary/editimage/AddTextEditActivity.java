/*
 * Shows AddTextEditFragment on its own in a container layout, and passes the launching intent's
 * extras on to it as the fragment's arguments.
 */
package com.elnoren.imageeditlibrary.editimage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.elnoren.imageeditlibrary.BaseEditActivity;
import com.elnoren.imageeditlibrary.R;
import com.elnoren.imageeditlibrary.editimage.fragment.AddTextEditFragment;

/**
 * The text tool on its own screen: AddTextEditFragment without a picture, which answers with the
 * text and its colours ("text", "textcolor", "textBgColor", "operationType").
 */
public class AddTextEditActivity extends BaseEditActivity {

    /**
     * The answer comes back to the caller's onActivityResult under the requestCode given here.
     */
    public static void launch(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, AddTextEditActivity.class), requestCode);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_edit_activity_fragment_continer);
        // This runs only on first creation; after recreation the fragment manager restores the
        // fragment itself, so adding another would stack a duplicate.
        if (savedInstanceState == null) {
            AddTextEditFragment fragment = AddTextEditFragment.newEmptyInstance();
            if (getIntent().getExtras() != null) {
                // A new Bundle is built from the extras so the fragment's arguments are a separate
                // map from the intent's; without extras setArguments is never called.
                fragment.setArguments(new Bundle(getIntent().getExtras()));
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_fragment_continer, fragment)
                    .commit();
        }
    }
}
