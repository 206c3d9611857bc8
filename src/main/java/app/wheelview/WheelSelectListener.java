/*
 * Reports the position of the selected wheel item.
 */
package app.wheelview;

public interface WheelSelectListener {
    void onItemSelected(int position);
}
