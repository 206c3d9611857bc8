/*
 * Declares a RecyclerView item decoration with no overrides, so it adds no offsets and draws
 * nothing.
 */
package com.elnoren.mobile.fanya.view;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration{
}
