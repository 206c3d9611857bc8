/*
 * Drives up to two right-side toolbar actions from JSON menu descriptions that the web page sends
 * under CLIENT_CUSTOM_MENU. execute parses the value into a WebMenuItem, whose index picks the
 * slot (0 for the second right action, 1 for the first) and whose show flag hides or binds that
 * slot. Binding shows the menu text, or else a loaded icon, or else hides the slot. It then
 * attaches a click handler that either runs the item's option through the WebClient or, when the
 * item has children, builds a PopupWindow listing them. The toolbar view fields must be set, by
 * the four-argument constructor or by setRootView, before execute runs.
 */
package com.elnoren.mobile.webapp.jsprotocal.web;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.core.util.PopupManager;
import com.elnoren.core.util.StringUtils2;
import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadcenter.download.DownloadDirs;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.WebMenuItem;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.mobile.webapp.jsprotocal.subject.TurnPageProtocol;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.mobile.webapp.ui.toolbar.WebActionView;
import com.elnoren.mobile.webapp.ui.toolbar.WebToolbar;
import com.gartetor.ui.WebClient;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;

import java.io.File;
import java.util.List;

@Protocol(name = "CLIENT_CUSTOM_MENU")
public class CustomMenuProtocol extends BaseJsExecutor {
    /**
     * Replaced on every showPopupAt call; the list's click listener dismisses whichever popup is
     * current at click time.
     */
    public PopupWindow popupWindow;

    public WebToolbar toolbar;
    public WebActionView rightWebAction2;
    public ImageView rightIcon2;
    public TextView rightText2;

    public WebActionView rightWebAction;
    public ImageView rightIcon;
    public TextView rightText;

    public final String originPlaceholder = "origin";

    public final String chaptersPlaceholder = "chapters";

    /**
     * Main-thread handler that re-enables an icon view 200 ms after its image load starts.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public CustomMenuProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    public CustomMenuProtocol(Activity activity, View rootView, WebClient webClient, WebAppViewerFragment webAppViewerFragment) {
        super(activity, webClient);

        // Looks up the same toolbar views as setRootView; the two-argument constructor leaves
        // these fields null until setRootView fills them.
        toolbar = (WebToolbar) rootView.findViewById(com.gartetor.R.id.web_view_fragment_toolbar);
        rightWebAction2 = toolbar.getRightWebAction2();
        rightIcon2 = rightWebAction2.getNetImageView();
        rightText2 = rightWebAction2.getActionView();

        rightWebAction = toolbar.getRightWebAction();
        rightIcon = rightWebAction.getNetImageView();
        rightText = rightWebAction.getActionView();
        this.activity = activity;
    }

    /**
     * 创建PopupWindow
     */
    public final void createPopup(final WebMenuItem menuItem) {
        // Inflated with no parent, so the popup's own 108 dp width and wrap-content height set its
        // size.
        View view = LayoutInflater.from(activity).inflate(R.layout
                .pw_custom_menu_js_protocal, null);

        int width = (int) DimensionUtils.dpToPx(activity, 108);
        popupWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);

        ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(new MenuAdapter(menuItem.getChildren()));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                if (CommonUtils.isFastClick(view.hashCode() + "", 500)) {
                    return;
                }
                // The child is taken by position from the same list the adapter shows, so row
                // positions and items line up.
                WebMenuItem menuItem1 = menuItem.getChildren().get(position);
                popupWindow.dismiss();
                webClient.executeOption(menuItem1.getOption());
            }
        });

        // The placeholder background is replaced straight away: index 0 (the second right action)
        // gets bg_pw_menu2, and any other index gets bg_popup_mid.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        if (menuItem.getIndex() == 0) {//右边第二的菜单
            popupWindow.setBackgroundDrawable(getActivity().getResources().getDrawable(com.gartetor.R.drawable.bg_pw_menu2));
        } else {
            popupWindow.setBackgroundDrawable(getActivity().getResources().getDrawable(com.gartetor.R.drawable.bg_popup_mid));
        }

        // With a background set, a touch outside closes the popup, and focus lets it receive keys
        // such as back.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
    }

    public final void bindMenuItem(final WebMenuItem menuItem, final View menuView, TextView tvOper, ImageView ivOper) {
        // Text wins over icon: a non-empty menu text shows the text view with its drawables
        // cleared; otherwise a non-empty icon shows the image view; with neither, the whole action
        // is hidden.
        menuView.setVisibility(View.VISIBLE);
        if (!StringUtils2.isEmpty(menuItem.getMenu())) {
            tvOper.setVisibility(View.VISIBLE);
            ivOper.setVisibility(View.GONE);

            tvOper.setText(menuItem.getMenu());
            tvOper.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else if (!StringUtils3.isEmpty(menuItem.getIcon())) {//标题为空，图标不为空
            ivOper.setVisibility(View.VISIBLE);
            tvOper.setVisibility(View.GONE);
            loadIconImage(menuItem, ivOper);
        } else {//标题和图标都没有设置的按钮，则隐藏按钮，显示默认图标
            menuView.setVisibility(View.GONE);
            ivOper.setImageResource(R.drawable.icon_default_webapp);
        }

        // Clears the listener from any earlier binding, so an item with neither option nor
        // children leaves the view unclickable.
        menuView.setOnClickListener(null);
        if (StringUtils2.isEmpty(menuItem.getOption()) && (menuItem.getChildren() == null || menuItem.getChildren().isEmpty())) {
            return;
        }

        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isFastClick(v.hashCode() + "", 500)) {
                    return;
                }
                // Children take precedence: an item that has both children and an option opens the
                // popup, and its own option is not run.
                if (menuItem.getChildren() != null && !menuItem.getChildren().isEmpty()) {
                    showPopupAt(menuItem, menuView);
                } else {
                    webClient.executeOption(menuItem.getOption());
                }
            }
        });
    }


    public void updateFromValue(String value) {

        // A null parse result ends the call with no view change. An index other than 0 or 1 binds
        // nothing but still refreshes toolbar visibility. A show value of 0 hides the slot, and
        // any other value binds it.
        WebMenuItem menuItem = WebMenuItem.fromJson(value);
        if (menuItem == null) {
            return;
        }

        if (menuItem.getIndex() == 0) {
            if (menuItem.getShow() == 0) {
                rightWebAction2.setVisibility(View.GONE);
            } else {
                bindMenuItem(menuItem, rightWebAction2, rightText2, rightIcon2);
            }
        } else if (menuItem.getIndex() == 1) {
            if (menuItem.getShow() == 0) {
                rightWebAction.setVisibility(View.GONE);
            } else {
                bindMenuItem(menuItem, rightWebAction, rightText, rightIcon);
            }
        }

        if (toolbar != null) {
            toolbar.updateRightActionVisibility();
        }

    }

    /**
     * 加载图片
     */
    public final void loadIconImage(final WebMenuItem menuItem, final ImageView ivOper) {
        // A disabled image view marks a load started within the last 200 ms, so the call returns
        // without loading again.
        try {
            if (!ivOper.isEnabled()) {
                return;
            }

            int iconWidth;
            int iconHeight;
            iconWidth = menuItem.getWidth();
            iconHeight = menuItem.getHeight();
            // Example: width 0 and height 0 become 24 dp, then grow to 36 dp wide and 40 dp high.
            // A height of 40 would give 56 dp, which is capped at 48 dp.
            if (iconWidth == 0) {
                iconWidth = 24;
            }
            if (iconHeight == 0) {
                iconHeight = 24;
            }
            iconWidth = (int) DimensionUtils.dpToPx(activity, iconWidth + 12);
            iconHeight = (int) Math.min(DimensionUtils.dpToPx(activity, 48), DimensionUtils.dpToPx(activity, iconHeight + 16));
            // From here on, the item holds pixel sizes rather than dp values.
            menuItem.setWidth(iconWidth);
            menuItem.setHeight(iconHeight);

            // "origin" in the icon address is replaced by the pixel size written as width_height,
            // for example 108_120 for 36 by 40 dp at 3x density.
            if (menuItem.getIcon().contains(originPlaceholder)) {
                menuItem.setIcon(menuItem.getIcon().replace(originPlaceholder, iconWidth + "_" + iconHeight));
            } else if (!menuItem.getIcon().startsWith("http://") && menuItem.getIcon().contains(chaptersPlaceholder)) {
                String iconUrl;
                if (!TurnPageProtocol.offlineMode) {
                    File file = new File(DownloadDirs.getSubscriptDir(getActivity()).getDirectory(), menuItem.getIcon());
                    iconUrl = "file://" + file.getAbsolutePath();
                } else {
                    int loc = menuItem.getIcon().indexOf(chaptersPlaceholder);
                    int offset = 0;
                    // When "chapters" sits at the very start (loc 0), offset stays 0 and the whole
                    // string is used as the file name. For "a/chapters/x.png" the name becomes
                    // "/x.png".
                    if (loc > 0) {
                        offset = loc + chaptersPlaceholder.length();
                    }
                    String fileName = menuItem.getIcon().substring(offset);
                    File file = new File(DownloadDirs.getSubscriptChapterDir(getActivity()).getDirectory(), fileName);
                    iconUrl = "file://" + file.getAbsolutePath();
                }
                menuItem.setIcon(iconUrl);
            }

            ViewGroup.LayoutParams lp = ivOper.getLayoutParams();
            lp.width = iconWidth;
            lp.height = iconHeight;
            ivOper.setLayoutParams(lp);
            // The view is disabled while the load starts and re-enabled after 200 ms only if the
            // activity is still alive; the isEnabled check at the top relies on this.
            if (!ImageLoader2.isActivityDestroyed(activity)) {
                ivOper.setEnabled(false);
                ImageLoader2.loadImage(activity, menuItem.getIcon(), ivOper, 0);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!ImageLoader2.isActivityDestroyed(activity)) {
                            ivOper.setEnabled(true);
                        }
                    }
                }, 200);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showPopupAt(final WebMenuItem menuItem, View btnOper) {
        // A fresh popup is built on each show, dropped below the button with offsets of -4 dp and
        // -6 dp and TOP|RIGHT gravity, then registered with PopupManager.
        createPopup(menuItem);
        //显示PopupWindow

        popupWindow.showAsDropDown(
                btnOper,
                (int) DimensionUtils.dpToPx(activity, -4),
                (int) DimensionUtils.dpToPx(activity, -6),
                Gravity.TOP | Gravity.RIGHT
        );
        PopupManager.getInstance().register(popupWindow);
    }


    @Override
    public void execute(String value) {
        // The whole protocol value is the menu item's JSON.
        updateFromValue(value);
    }

    @Override
    public void setRootView(View mainView) {
        // Rebinds all six toolbar fields to the given root view; this is how instances made with
        // the two-argument constructor get their views.
        super.setRootView(mainView);

        toolbar = (WebToolbar) mainView.findViewById(com.gartetor.R.id.web_view_fragment_toolbar);
        rightWebAction2 = toolbar.getRightWebAction2();
        rightIcon2 = rightWebAction2.getNetImageView();
        rightText2 = rightWebAction2.getActionView();

        rightWebAction = toolbar.getRightWebAction();
        rightIcon = rightWebAction.getNetImageView();
        rightText = rightWebAction.getActionView();
    }

    /**
     * Lists the child items' menu texts; getView reads only the text, so child icons are not
     * shown.
     */
    public class MenuAdapter extends BaseAdapter {

        public List<WebMenuItem> items;

        public MenuAdapter(List<WebMenuItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are unused; clicks look items up by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // Recycled rows are reused, and only their text is reset.
                convertView = LayoutInflater.from(activity).inflate(R.layout.group_popupwindow_item, null);
            }
            TextView tvMenuName = (TextView) convertView.findViewById(R.id.home_tv);
            tvMenuName.setText(items.get(position).getMenu());

            return convertView;
        }

    }
}
