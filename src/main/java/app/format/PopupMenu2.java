/*
 * Builds and shows a popup list menu of strings and passes the tapped item's text to a listener. A
 * show call must come first: it inflates the layout, creates the PopupWindow and binds a
 * MenuAdapter to the shared items list. Only after that can showAtLocation, showAsDropDown or
 * showAtView display the window, and each of them registers it with PopupManager. updateItems
 * changes the same list the adapter wraps, so an open menu refreshes in place. A TopicReplyOrder
 * can be stored for callers to read back.
 */
package app.format;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.core.util.PopupManager;
import com.elnoren.mobile.group.TopicReplyOrder;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PopupMenu2 {

    public Context context;
    /**
     * Shared with the adapter: the list object is only cleared and refilled, because replacing it
     * would detach it from the visible menu.
     */
    public List<String> items = new ArrayList<>();

    public PopupWindow popupWindow;
    public ListView listView;
    public MenuAdapter adapter;
    public TopicReplyOrder topicReplyOrder;

    public OnMenuClickedListener listener;

    public void show(Context context, List<String> list) {
        // The default width is 100dp converted to pixels for this context's display.
        show(context, list, (int) DimensionUtils.dpToPx(context, 100.0F));
        this.context = context;
    }


    public void show(Context context, List<String> list, int width) {
        // A null list keeps the previous items, so the new popup reuses them.
        if (list != null) {
            items.clear();
            items.addAll(list);
        }
        int layoutId = R.layout.pw_menu;

        View burgerView = LayoutInflater.from(context).inflate(layoutId, null);

        // The window is focusable (last argument true), with a fixed width and wrap-content
        // height.
        popupWindow = new PopupWindow(burgerView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_pw_menu4));
        popupWindow.setOutsideTouchable(true);

        listView = burgerView.findViewById(com.elnoren.mobile.R.id.lvMenu);
        adapter = new MenuAdapter(context, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The instrumentation enter and exit calls are paired around the handler body.
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                if (listener != null) {
                    // The item is read from the adapter at the tapped position, so it reflects any
                    // later updateItems call.
                    String item = (String) parent.getItemAtPosition(position);
                    listener.onClickItem(item);
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
    }

    public void showWithOrder(Context context, List<String> menus, TopicReplyOrder order) {
        show(context, menus, (int) DimensionUtils.dpToPx(context, 100.0F));
        this.context = context;
        topicReplyOrder = order;
    }

    public void showItems(Context context, String... items) {
        List<String> list = new ArrayList<>();
        Collections.addAll(list, items);
        show(context, list);
        this.context = context;
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public final class MenuAdapter extends ArrayAdapter<String> {

        public LayoutInflater inflater;

        public MenuAdapter(Context context, List<String> objects) {
            super(context, R.layout.item_pw_menu, objects);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int layoutId = com.elnoren.mobile.R.layout.item_pw_new2_menu;
            // Each row shows the item string at its position in the tvMenu view.
            convertView = inflater.inflate(layoutId, null);
            TextView tvMenu = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tvMenu);
            TextView tvMenuDes = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tvMenu_des);
            String label = getItem(position);
            tvMenu.setText(label);
            return convertView;
        }
    }

    public final TopicReplyOrder getTopicReplyOrder() {
        return topicReplyOrder;
    }

    /**
     * 更新菜单项
     */
    public void updateItems(List<String> sourceItems) {
        if (sourceItems != null) {
            items.clear();
            items.addAll(sourceItems);
            // The adapter exists only after show; before that the items are just stored, and a
            // later show keeps them only when it is given a null list.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 设置背景背景资源
     *
     * @param context     上下文
     * @param drawableRes 背景资源Id
     */
    public void setBackground(Context context, int drawableRes) {
        // Has an effect only once show has created the window, and the next show sets its own
        // background again.
        if (popupWindow != null) {
            popupWindow.setBackgroundDrawable(context.getResources().getDrawable(drawableRes));
        }
    }

    public interface OnMenuClickedListener {
        void onClickItem(String item);
    }

    public void setOnMenuClickedListener(OnMenuClickedListener onMenuClickedListener) {
        listener = onMenuClickedListener;
    }

    public void setTopicReplyOrder(TopicReplyOrder mTopicReplyOrder) {
        topicReplyOrder = mTopicReplyOrder;
    }

    public void showAtView(View anchor, int gravity) {
        // Offsets of 5dp and 64dp, converted to pixels, are measured from the edge chosen by
        // gravity.
        showAtLocation(anchor, gravity, (int) DimensionUtils.dpToPx(anchor.getContext(), 5.0F), (int) DimensionUtils.dpToPx(anchor.getContext(), 64.0F));
    }


    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Needs an earlier show call, since popupWindow is null until then.
        popupWindow.showAtLocation(parent, gravity, x, y);
        PopupManager.getInstance().addPopupWindow(popupWindow);
    }

    public void showAsDropDown(View anchor, int gravity, int xOff, int yOff) {
        // The showAsDropDown overload that takes gravity needs API 19 or later.
        popupWindow.showAsDropDown(anchor, xOff, yOff, gravity);
        PopupManager.getInstance().addPopupWindow(popupWindow);
    }


}
