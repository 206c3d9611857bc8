/*
 * Caches one row's name label and checkbox for reuse through setTag.
 */
package com.elnoren.mobile.settings;

import android.widget.CheckBox;
import android.widget.TextView;

public class SettingItemHolder {
    public TextView nameText;
    public CheckBox checkBox;
}
