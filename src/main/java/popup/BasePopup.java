/*
 * Base for popup windows that builds its content inside the constructor, in a fixed order:
 * initWindowStyle, inflation of getLayoutId() with no parent, setContentView, initViews on that
 * view, then initListeners. These run from the super constructor, so subclass field initializers
 * have not yet run.
 */
package popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Description PopupWindow基类
 *
 */
public abstract class BasePopup extends PopupWindow {

    public Context context;

    public BasePopup(Context context) {
        super(context);
        this.context = context;
        initWindowStyle();
        View view = LayoutInflater.from(context).inflate(getLayoutId(), null);
        setContentView(view);
        initViews(view);
        initListeners();
    }

    public abstract void initWindowStyle();

    public abstract void initViews(View view);

    public abstract void initListeners();

    public abstract int getLayoutId();
}
