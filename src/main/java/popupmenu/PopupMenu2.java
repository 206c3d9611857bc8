/*
 * Builds and shows a drop-down list of text items anchored to a view, set up through chained
 * setters before a show call. Each show call creates a new PopupWindow and inflates a ListView
 * whose MenuItemAdapter renders menuItems. When width is 0 or WRAP_CONTENT, show first measures
 * every item to size the popup. Clicking a row passes its text to itemClickListener and, if
 * autoDismiss is set, closes the popup, which also fires dismissListener.
 */
package popupmenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.library.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.util4.CommonUtils2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PopupMenu2 {

    public interface OnMenuItemClickListener {
        public void onMenuItemClick(String menuItemName);
    }

    /**
     * Holds the items for the next show call; the adapter is built over this same list.
     */
    public List<String> menuItems = new ArrayList<>();

    public PopupWindow popupWindow;

    /**
     * A value of 0 or WRAP_CONTENT means the items are measured on show; any other value is passed
     * to PopupWindow as the popup width.
     */
    public int width;

    /**
     * When false, the popup stays open after a click, and the caller must call dismiss.
     */
    public boolean autoDismiss = true;

    /**
     * set as null to use default background
     */
    public Drawable background;

    public OnMenuItemClickListener itemClickListener;

    public PopupWindow.OnDismissListener dismissListener;

    public PopupMenu2() {
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public PopupMenu2 setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
        return this;
    }

    public PopupMenu2 setBackground(Drawable background) {
        this.background = background;
        return this;
    }

    /**
     * Replaces the current items with the string array resource rather than appending to them.
     */
    public PopupMenu2 addMenuItemsFromResource(Context ctx, int resId) {
        menuItems.clear();

        List<String> rtn = new ArrayList<>();
        String[] strings = ctx.getResources().getStringArray(resId);
        menuItems.addAll(Arrays.asList(strings));

        return this;
    }

    /**
     * Copies the given items into the existing list; null leaves the menu empty.
     */
    public PopupMenu2 setMenuItems(List<String> menuItems) {
        this.menuItems.clear();
        if (menuItems != null) {
            this.menuItems.addAll(menuItems);
        }
        return this;
    }

    public PopupMenu2 setOnDismissListener(PopupWindow.OnDismissListener l) {
        this.dismissListener = l;
        return this;
    }

    public PopupMenu2 setOnMenuItemClickListener(OnMenuItemClickListener l) {
        this.itemClickListener = l;
        return this;
    }

    public PopupMenu2 setWidth(int width) {
        this.width = width;
        return this;
    }

    public PopupMenu2 show(final View parent) {
        return showWithOffset(parent, 0, 0);
    }

    /**
     * Uses gravity START|TOP for showAsDropDown.
     */
    public PopupMenu2 showWithOffset(final View parent, final int xoff, final int yoff) {
        return showWithGravity(parent, xoff, yoff, Gravity.START | Gravity.TOP);
    }

    /**
     * xoff Lower-left corner
     * yoff Lower-left corner
     * gravity {@link Gravity#START}, {@link Gravity#END}, etc.
     */
    public PopupMenu2 showWithGravity(final View parent, final int xoff,
                                      final int yoff, final int gravity) {
        // Returns without showing anything when there is no anchor or the item list is reported
        // empty.
        if (parent == null || CommonUtils2.anyCollectionEmpty(menuItems)) {
            return this;
        }

        Context context = parent.getContext();

        // configure width
        if (width == ViewGroup.LayoutParams.WRAP_CONTENT || width == 0) {
            // A throwaway row inflated from the same layout as the adapter rows, so the measured
            // width matches what will be drawn.
            TextView measure = (TextView) LayoutInflater.from(context)
                    .inflate(R.layout.cl_toolbar_menu_item, null)
                    .findViewById(R.id.tv_menu);

            int maxWidth = 0;
            for (String menuItem : menuItems) {
                measure.setText(menuItem);
                // UNSPECIFIED in both directions lets the TextView report its full desired width,
                // without a parent's constraint.
                measure.measure(View.MeasureSpec.makeMeasureSpec(
                                0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                int width = measure.getMeasuredWidth();
                if (width > maxWidth) {
                    maxWidth = width;
                }
            }
            // Example: rows measuring 90px and 150px give a popup of 150px plus 8dp converted to
            // pixels.
            maxWidth += DimensionUtils.dpToPx(context, 8.0F);

            // The measured value is written back into the field, so later show calls skip
            // measuring and reuse it even if the items have changed.
            width = maxWidth;
        }


        // configure contentView
        View contentView = LayoutInflater.from(context)
                .inflate(R.layout.cl_toolbar_menu, null);
        // Because the popup is focusable, it takes focus, and a tap outside or a back press
        // dismisses it.
        popupWindow = new PopupWindow(contentView,
                width, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // do others
        if (background == null) {
            // A background drawable is always set; white is used when none was supplied.
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        } else {
            popupWindow.setBackgroundDrawable(background);
        }
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(dismissListener);

        ListView lv = (ListView) contentView.findViewById(R.id.lv_menu);
        lv.setAdapter(new MenuItemAdapter(parent.getContext(), menuItems));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                try {
                    if (itemClickListener != null) {
                        // Reads the text back from the adapter, which holds the same string found
                        // at that position in menuItems.
                        String name = (String) parent.getItemAtPosition(position);
                        itemClickListener.onMenuItemClick(name);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                } finally {
                    // must dismiss
                    if (autoDismiss) {
                        PopupMenu2.this.dismiss();
                    }
                    NBSActionInstrumentation.onItemClickExit();
                }
            }
        });

        popupWindow.showAsDropDown(parent, xoff, yoff, gravity);

        return this;
    }

    public final class MenuItemAdapter extends ArrayAdapter<String> {

        public LayoutInflater inflater;

        public MenuItemAdapter(Context context, List<String> items) {
            super(context, R.layout.cl_toolbar_menu_item, items);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row on every call, ignoring convertView, then fills tv_menu with
            // the item text.
            View view = inflater.inflate(R.layout.cl_toolbar_menu_item, null);

            TextView menuItem = (TextView) view.findViewById(R.id.tv_menu);
            String menuItemName = getItem(position);
            menuItem.setText(menuItemName);

            return view;
        }
    }

}
