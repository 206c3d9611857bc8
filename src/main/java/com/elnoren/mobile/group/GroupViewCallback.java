/*
 * Four view callbacks; only onItemSelected receives an argument, the position.
 */
package com.elnoren.mobile.group;

public interface GroupViewCallback {

    public void onShow();

    public void onItemSelected(int position);

    public void onClose();

    public void onRefresh();

}
