/*
 * AndroidViewModel with no members of its own; it only passes the Application to its superclass.
 */
package com.elnoren.study.mine;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

public class GeneralSettingsViewModel extends AndroidViewModel {
    public GeneralSettingsViewModel(@NonNull Application application) {
        super(application);
    }
}
