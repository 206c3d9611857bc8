package viewbuttons;

import android.widget.Button;

/**
 * 提供两个按钮视图
 */
public interface ButtonHolder {
    // return the positive button
    Button getPositiveButton();

    // return the negative button
    Button getNegativeButton();
}
