/*
 * Raises a row's translationZ to 10 or resets it to 0, so a caller can lift the row above its
 * neighbours and later put it back.
 */
package com.elnoren.mobile.study.home.mainpage2.sort;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class CommonSortViewHolder extends RecyclerView.ViewHolder {

    public CommonSortViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public void resetElevation() {
        itemView.setTranslationZ(0);
    }

    public void raiseElevation() {
        itemView.setTranslationZ(10);
    }
}
