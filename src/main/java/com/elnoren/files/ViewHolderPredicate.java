/*
 * Abstract test over RecyclerView view holders: accepts returns true for every holder unless
 * overridden, and subclasses must implement matches.
 */
package com.elnoren.files;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ViewHolderPredicate {
    public boolean accepts(RecyclerView.ViewHolder viewHolder) {
        return true;
    }

    public abstract boolean matches(RecyclerView.ViewHolder viewHolder);
}
