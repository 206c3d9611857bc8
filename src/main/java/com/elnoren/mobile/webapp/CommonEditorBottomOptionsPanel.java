/*
 * Implements the bottom panel of a rich-text editor. Across its top is a row of buttons, and under
 * them is a container that holds one of two prebuilt subviews: a paged grid of tools or a
 * formatting panel. The constructors inflate the frame and both subviews. After that, configure
 * builds the top row, setOptions stores the tool list, and setPanelHeight builds the grid pages
 * and sizes the formatting rows, so setOptions must come before setPanelHeight or no pages are
 * built. Every tap is forwarded to one OnItemOperateListener, and formatting icons get their
 * selected state from the EditorStatusManager singleton in refreshFormatState.
 */
package com.elnoren.mobile.webapp;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.core.ContextHelper;
import com.elnoren.core.util.AndroidUtil;
import com.elnoren.libhtmleditor.bean.EditingItemStatus;
import com.elnoren.libhtmleditor.manager.EditorStatusManager;
import com.elnoren.libhtmleditor.widget.GridPagerAdapter;
import com.elnoren.mobile.R;
import com.gartetor.util.ImageLoader2;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Is its own click listener for the keyboard row and every formatting cell, and tells them apart
 * by view ID in onClick.
 */
public class CommonEditorBottomOptionsPanel extends LinearLayout implements View.OnClickListener {

    /**
     * These names are matched against PannelTopBntInfo names in rebuildTopButtons, onTopItemClick,
     * deselectAItem and updateOrderedListState; a top button whose name matches none of them does
     * nothing on click unless its name is empty.
     */
    public static String OPERATE_PANEL_KEY = "PANEL_OPERATE";
    public static String AUDIO_PANEL_KEY = "PANEL_AUDIO";
    public static String CAMERA_PANEL_KEY = "PANEL_CAMERA";
    public static String A_PANEL_KEY = "PANEL_A";
    public static String OL_PANEL_KEY = "PANEL_OL";

    /**
     * Holds one PanelTopItem per entry of topButtonInfos, rebuilt from scratch by
     * rebuildTopButtons.
     */
    public LinearLayout topBarLayout;
    public View placeholderView;
    public ImageView hiddenIcon;
    public HorizontalScrollView topScrollView;
    public List<BottomTool> bottomTools;
    /**
     * The panel treats the last child of this container as the visible panel, and any child at all
     * as the panel being shown.
     */
    public RelativeLayout contentContainer;
    public LinearLayout keyboardLayout;
    /**
     * May be null; every call through it is guarded, so with no listener the taps only change
     * views.
     */
    public OnItemOperateListener itemOperateListener;
    /**
     * Handed back unchanged to onRightButtonClick; set by configure.
     */
    public RightConfig rightConfig;
    public ImageView keyboardImage;
    public PannelTopConfig topConfig;
    public View operationView;
    public ViewPager operationPager;
    public CirclePageIndicator pageIndicator;
    /**
     * Extra pixels added to each formatting row height, derived in setPanelHeight; it stays 0
     * until then and can go negative for small panels.
     */
    public int rowSpacing = 0;
    public ImageView extraIcon;
    public TextView labelTextView;
    public ImageView boldIcon;
    public ImageView underlineIcon;
    public ImageView italicIcon;
    public ImageView checkboxIcon;
    public ImageView strikeThroughIcon;
    public ImageView highlightIcon;
    public ImageView toLeftIcon;
    public ImageView middleIcon;
    public ImageView toRightIcon;
    public ImageView lineToRightIcon;
    public ImageView lineToLeftIcon;
    public ImageView noOrderIcon;
    public ImageView redColorIcon;
    public ImageView yellowColorIcon;
    public ImageView greenColorIcon;
    public ImageView purpleColorIcon;
    public ImageView grayColorIcon;
    public ImageView blackColorIcon;
    public ImageView font1Icon, font2Icon, font3Icon, font4Icon;
    public ImageView undoIcon, redoIcon;
    public View fontPanelView;
    public ConstraintLayout fontContainerLayout;
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that built
     * the view; used only to add a panel 200 ms after onPanelShown.
     */
    public Handler handler = new Handler();
    public boolean showToolBar;
    public boolean showBackground;
    /**
     * Index order matters: refreshFormatState selects the icon whose index equals the status text
     * colour, so black is 0, then red, yellow, green, purple and gray.
     */
    public List<ImageView> colorIcons = new ArrayList<>();
    /**
     * Index i is selected when the status font size equals i, for sizes 0 to 3.
     */
    public List<ImageView> fontIcons = new ArrayList<>();
    /**
     * Pixel height used for either panel when it is added; it defaults to 220dp and is replaced by
     * setPanelHeight.
     */
    public int panelHeight = 0;
    /**
     * Entries appended by rebuildTopButtons; configure clears the list before each rebuild.
     */
    public List<PannelTopBntInfo> topButtonInfos;

    /**
     * All three constructors set the same 220dp default height and an empty top-button list before
     * inflating, so every field they touch is ready before configure or setPanelHeight is called.
     */
    public CommonEditorBottomOptionsPanel(Context context) {
        super(context);
        panelHeight = (int) DimensionUtils.dpToPx(ContextHelper.getContext(), 220);
        topButtonInfos = new ArrayList<>();
        inflateLayout(context);
    }

    public CommonEditorBottomOptionsPanel(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        panelHeight = (int) DimensionUtils.dpToPx(ContextHelper.getContext(), 220);
        topButtonInfos = new ArrayList<>();
        inflateLayout(context);
    }

    public CommonEditorBottomOptionsPanel(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        panelHeight = (int) DimensionUtils.dpToPx(ContextHelper.getContext(), 220);
        topButtonInfos = new ArrayList<>();
        inflateLayout(context);
    }

    /**
     * Clears the selected state of the first top item named A_PANEL_KEY and stops there; nothing
     * happens if no such item exists. toggleOperationPanel and hidePanel call it so that button is
     * not left highlighted while the font panel is gone.
     */
    public final void deselectAItem() {
        int childCount = topBarLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = topBarLayout.getChildAt(i);
            if (child instanceof PanelTopItem) {
                PanelTopItem item = (PanelTopItem) child;
                if (TextUtils.equals(A_PANEL_KEY, item.topBntInfo.getName())) {
                    item.iconView.setSelected(false);
                    break;
                }
            }
        }
    }

    /**
     * Has three outcomes, chosen by the top child of contentContainer. With an empty container it
     * notifies onPanelShown and adds the font panel after a delay. With some other panel on top it
     * stacks the font panel above. With the font panel already on top it hides everything and
     * requests dismissal.
     */
    public final void toggleFontPanel() {
        int childCount = contentContainer.getChildCount();
        View childView = null;
        if (childCount > 0) {
            childView = contentContainer.getChildAt(childCount - 1);
        }
        if (childView == null) {
            if (itemOperateListener != null) {
                itemOperateListener.onPanelShown();
            }
            // Makes sure a new status exists before refreshFormatState runs, because that method
            // returns early when getNewStatus is null; a fresh EditingItemStatus becomes the base
            // only if there is none yet.
            if (EditorStatusManager.getInstance(getContext()).getNewStatus() == null) {
                if (EditorStatusManager.getInstance(getContext()).getBaseStatus() == null) {
                    EditingItemStatus editingItemStatus = new EditingItemStatus();
                    EditorStatusManager.getInstance(getContext()).setBaseStatus(editingItemStatus);
                }
                EditorStatusManager.getInstance(getContext()).resetNewStatus();
                refreshFormatState();
            }
            // The insertion is delayed by 200 ms after onPanelShown, and the count check inside
            // skips it if some view reached the container in the meantime, so the font panel is
            // not added twice.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (contentContainer.getChildCount() == 0) {
                        contentContainer.addView(fontPanelView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                panelHeight));
                    }
                }
            }, 200);
        } else {
            // This branch runs when another view is on top: status seeding matches the empty case,
            // the keyboard icon is switched, and the font panel is added last so getChildAt(count
            // - 1) finds it next time.
            if (!childView.equals(fontPanelView)) {
                if (EditorStatusManager.getInstance(getContext()).getNewStatus() == null) {
                    if (EditorStatusManager.getInstance(getContext()).getBaseStatus() == null) {
                        EditingItemStatus editingItemStatus = new EditingItemStatus();
                        EditorStatusManager.getInstance(getContext()).setBaseStatus(editingItemStatus);
                    }
                    EditorStatusManager.getInstance(getContext()).resetNewStatus();
                    refreshFormatState();
                }
                setKeyboardImage(true);
                contentContainer.addView(fontPanelView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        panelHeight));
                // Only the operation panel is removed; any other view below stays in the container
                // under the font panel.
                if (childView.equals(operationView)) {
                    contentContainer.removeView(childView);
                }
            } else {
                // Tapping the A button while its panel is on top closes the whole container, not
                // just this panel.
                hidePanel();
                if (itemOperateListener != null) {
                    itemOperateListener.onDismissRequested();
                }
            }
        }
    }

    /**
     * Looks up a configured tool named after ToolType.cx_record; if setOptions supplied none, a
     * bare BottomTool carrying only that name is sent instead, so the listener always receives a
     * non-null tool. Does nothing without a listener.
     */
    public final void openRecordTool() {
        if (itemOperateListener != null) {
            String toolName = ToolType.cx_record.name();
            BottomTool bottomTool = findBottomTool(toolName);
            if (bottomTool == null) {
                bottomTool = new BottomTool();
                bottomTool.setName(toolName);
            }
            itemOperateListener.onToolSelected(bottomTool);
        }
    }

    /**
     * Same lookup and fallback as openRecordTool, keyed on ToolType.cx_camera.
     */
    public final void openCameraTool() {
        if (itemOperateListener != null) {
            String toolName = ToolType.cx_camera.name();
            BottomTool bottomTool = findBottomTool(toolName);
            if (bottomTool == null) {
                bottomTool = new BottomTool();
                bottomTool.setName(toolName);
            }
            itemOperateListener.onToolSelected(bottomTool);
        }
    }

    /**
     * Mirrors toggleFontPanel for the tool grid, but first clears the A button's selection and
     * does no status seeding, since the grid shows no formatting state.
     */
    public final void toggleOperationPanel() {
        deselectAItem();
        int childCount = contentContainer.getChildCount();
        View childView = null;
        if (childCount > 0) {
            childView = contentContainer.getChildAt(childCount - 1);
        }
        if (childView == null) {
            if (itemOperateListener != null) {
                itemOperateListener.onPanelShown();
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (contentContainer.getChildCount() == 0) {
                        contentContainer.addView(operationView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                panelHeight));
                    }
                }
            }, 200);
        } else {
            if (!childView.equals(operationView)) {
                setKeyboardImage(true);
                contentContainer.addView(operationView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        panelHeight));
                // Only the font panel is removed here, matching the way toggleFontPanel removes
                // only the operation panel.
                if (childView.equals(fontPanelView)) {
                    contentContainer.removeView(childView);
                }
            } else {
                hidePanel();
                if (itemOperateListener != null) {
                    itemOperateListener.onDismissRequested();
                }
            }
        }
    }

    /**
     * Linear scan that returns the first tool whose name equals toolName, using TextUtils.equals
     * so null names compare without throwing; returns null for a null or empty list or when
     * nothing matches.
     */
    public final BottomTool findBottomTool(String toolName) {
        if (bottomTools != null && !bottomTools.isEmpty()) {
            for (BottomTool bottomTool : bottomTools) {
                if (TextUtils.equals(bottomTool.getName(), toolName)) {
                    return bottomTool;
                }
            }
        }
        return null;
    }

    /**
     * Wraps the type in a one-key object; for example msgType "share" gives {"msgType":"share"}. A
     * JSONException is printed and the JSON built so far is still returned.
     */
    public final String buildMessageJson(String msgType) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgType", msgType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Counts only views already in the container, so during the 200 ms delay after onPanelShown
     * this still reports false.
     */
    public boolean isPanelShowing() {
        int childCount = contentContainer.getChildCount();
        return childCount > 0;
    }

    public interface OnGridItemClickListener {
        void onGridItemSelected(View view, int position);
    }

    /**
     * The panel's only outward channel: tool picks, top-bar taps, formatting actions and dismissal
     * all come through here.
     */
    public interface OnItemOperateListener {

        /**
         * Receives tools from the paged grid and from the audio and camera top buttons.
         */
        void onToolSelected(BottomTool tool);

        void onKeyboardToggle();

        /**
         * Receives the RightConfig stored by configure, which may be null if configure was never
         * called.
         */
        void onRightButtonClick(RightConfig rightConfig);

        /**
         * Fired before the delayed insertion, while the container is still empty.
         */
        void onPanelShown();

        /**
         * Fired by hidePanel after both panels have been removed.
         */
        void onPanelCleared();

        /**
         * The argument is a string resource ID from the editor library that names the action, such
         * as bold or a colour, not a view ID.
         */
        void onRichTextAction(int actionType);

        /**
         * Gets the ordered-list icon's current selected state; the panel does not flip it, and
         * updateOrderedListState is what sets it.
         */
        void onOrderedListToggled(boolean isSelected);

        /**
         * Receives the JSON built by buildMessageJson for top buttons that have no name but do
         * have a message type.
         */
        void onMessageSent(String message);

        /**
         * Fired after a toggle closes the open panel and after a tap on the panel's background.
         */
        void onDismissRequested();

        void onEditStateChanged(boolean isEditing);
    }


    /**
     * Removes whichever panels are present, clears the A button's selection and reports
     * onPanelCleared; it is safe to call with an empty container.
     */
    public void hidePanel() {
        deselectAItem();
        contentContainer.removeAllViews();
        if (itemOperateListener != null) {
            itemOperateListener.onPanelCleared();
        }
    }

    @Override
    public void onClick(View v) {
        // View IDs come from two resource classes, the app's R and the editor library's R, so each
        // branch compares against the class where that ID is defined.
        int viewId = v.getId();
        if (viewId == R.id.btn_dismiss) {
            // the dismiss button triggers no action here
        } else if (viewId == R.id.btn_right) {
            if (itemOperateListener != null) {
                itemOperateListener.onRightButtonClick(rightConfig);
            }
        } else if (viewId == R.id.llkeyboard) {
            if (itemOperateListener != null) {
                itemOperateListener.onKeyboardToggle();
            }
        } else if (viewId == com.elnoren.libhtmleditor.R.id.rl_bold) {
            if (itemOperateListener != null) {
                itemOperateListener.onRichTextAction(com.elnoren.libhtmleditor.R.string.note_richtext_bold);
            }
        } else if (viewId == com.elnoren.libhtmleditor.R.id.rl_underline) {
            if (itemOperateListener != null) {
                itemOperateListener.onRichTextAction(com.elnoren.libhtmleditor.R.string.note_richtext_underline);
            }
        } else if (viewId == com.elnoren.libhtmleditor.R.id.rl_italic) {
            if (itemOperateListener != null) {
                itemOperateListener.onRichTextAction(com.elnoren.libhtmleditor.R.string.note_richtext_italic);
            }
        } else if (viewId == com.elnoren.libhtmleditor.R.id.rl_line_middleline) {
            if (itemOperateListener != null) {
                itemOperateListener.onRichTextAction(com.elnoren.libhtmleditor.R.string.note_richtext_line_middleline);
            }
        } else if (viewId == com.elnoren.libhtmleditor.R.id.rl_highlighte) {
            if (itemOperateListener != null) {
                itemOperateListener.onRichTextAction(com.elnoren.libhtmleditor.R.string.note_richtext_highlight);
            }
        } else if (viewId == com.elnoren.libhtmleditor.R.id.rl_checkbox) {
            if (itemOperateListener != null) {
                itemOperateListener.onRichTextAction(com.elnoren.libhtmleditor.R.string.note_richtext_checkbox);
            }
        } else if (viewId == com.elnoren.libhtmleditor.R.id.rl_toleft) {
            if (itemOperateListener != null) {
                itemOperateListener.onRichTextAction(com.elnoren.libhtmleditor.R.string.note_richtext_toleft);
            }
        } else if (viewId == R.id.rl_middle) {
            if (itemOperateListener != null) {
                itemOperateListener.onRichTextAction(com.elnoren.libhtmleditor.R.string.note_richtext_middle);
            }
        } else if (viewId == com.elnoren.libhtmleditor.R.id.rl_toright) {
            if (itemOperateListener != null) {
                itemOperateListener.onRichTextAction(com.elnoren.libhtmleditor.R.string.note_richtext_toright);
            }
        } else if (viewId == com.elnoren.libhtmleditor.R.id.rl_line_toright) {
            if (itemOperateListener != null) {
                itemOperateListener.onRichTextAction(com.elnoren.libhtmleditor.R.string.note_richtext_line_toright);
            }
        } else if (viewId == com.elnoren.libhtmleditor.R.id.rl_line_toleft) {
            if (itemOperateListener != null) {
                itemOperateListener.onRichTextAction(com.elnoren.libhtmleditor.R.string.note_richtext_line_toleft);
            }
        } else if (viewId == com.elnoren.libhtmleditor.R.id.rl_no_order) {
            if (itemOperateListener != null) {
                itemOperateListener.onRichTextAction(com.elnoren.libhtmleditor.R.string.note_richtext_no_order);
            }
        } else if (viewId == com.elnoren.libhtmleditor.R.id.rl_font1) {
            if (itemOperateListener != null) {
                itemOperateListener.onRichTextAction(com.elnoren.libhtmleditor.R.string.note_richtext_font_a1);
            }
        } else if (viewId == com.elnoren.libhtmleditor.R.id.rl_font2) {
            if (itemOperateListener != null) {
                itemOperateListener.onRichTextAction(com.elnoren.libhtmleditor.R.string.note_richtext_font_a2);
            }
        } else if (viewId == com.elnoren.libhtmleditor.R.id.rl_font3) {
            if (itemOperateListener != null) {
                itemOperateListener.onRichTextAction(com.elnoren.libhtmleditor.R.string.note_richtext_font_a3);
            }
        } else if (viewId == com.elnoren.libhtmleditor.R.id.rl_font4) {
            if (itemOperateListener != null) {
                itemOperateListener.onRichTextAction(com.elnoren.libhtmleditor.R.string.note_richtext_font_a4);
            }
        } else if (viewId == com.elnoren.libhtmleditor.R.id.rl_undo) {
            if (itemOperateListener != null) {
                itemOperateListener.onRichTextAction(com.elnoren.libhtmleditor.R.string.note_richtext_undo);
            }
        } else if (viewId == com.elnoren.libhtmleditor.R.id.rl_redo) {
            if (itemOperateListener != null) {
                itemOperateListener.onRichTextAction(com.elnoren.libhtmleditor.R.string.note_richtext_redo);
            }
        } else if (viewId == R.id.rl6) {
            if (itemOperateListener != null) {
                itemOperateListener.onRichTextAction(com.elnoren.libhtmleditor.R.string.note_richtext_black);
            }
        } else if (viewId == R.id.rl1) {
            if (itemOperateListener != null) {
                itemOperateListener.onRichTextAction(com.elnoren.libhtmleditor.R.string.note_richtext_red);
            }
        } else if (viewId == R.id.rl2) {
            if (itemOperateListener != null) {
                itemOperateListener.onRichTextAction(com.elnoren.libhtmleditor.R.string.note_richtext_yellow);
            }
        } else if (viewId == R.id.rl3) {
            if (itemOperateListener != null) {
                itemOperateListener.onRichTextAction(com.elnoren.libhtmleditor.R.string.note_richtext_green);
            }
        } else if (viewId == R.id.rl4) {
            if (itemOperateListener != null) {
                itemOperateListener.onRichTextAction(com.elnoren.libhtmleditor.R.string.note_richtext_purple);
            }
        } else if (viewId == R.id.rl5) {
            if (itemOperateListener != null) {
                itemOperateListener.onRichTextAction(com.elnoren.libhtmleditor.R.string.note_richtext_gray);
            }
        }
    }

    /**
     * Stores the flags and configs, then rebuilds the top row from an emptied list, so calling it
     * again replaces the buttons instead of adding duplicates.
     */
    public void configure(boolean showTool, RightConfig rightConf, PannelTopConfig topConf, boolean showBg) {
        this.showToolBar = showTool;
        this.showBackground = showBg;
        this.rightConfig = rightConf;
        this.topConfig = topConf;
        topButtonInfos.clear();
        rebuildTopButtons();
    }

    /**
     * Inflates the formatting panel with no parent, so its size comes from the LayoutParams given
     * when it is added to contentContainer. It registers this class as click listener on every
     * cell, sets each icon's drawable, and fills the colour and font lists in the index order that
     * refreshFormatState relies on.
     */
    public final void initFontPanel(Context context) {
        fontPanelView = LayoutInflater.from(context).inflate(com.elnoren.libhtmleditor.R.layout.fra_operation_font, null);
        RelativeLayout boldLayout = (RelativeLayout) fontPanelView.findViewById(com.elnoren.libhtmleditor.R.id.rl_bold);
        boldLayout.setOnClickListener(this);
        RelativeLayout underlineLayout =
                (RelativeLayout) fontPanelView.findViewById(com.elnoren.libhtmleditor.R.id.rl_underline);
        underlineLayout.setOnClickListener(this);
        RelativeLayout italicLayout = (RelativeLayout) fontPanelView.findViewById(com.elnoren.libhtmleditor.R.id.rl_italic);
        italicLayout.setOnClickListener(this);
        RelativeLayout lineMiddlelineLayout =
                (RelativeLayout) fontPanelView.findViewById(com.elnoren.libhtmleditor.R.id.rl_line_middleline);
        lineMiddlelineLayout.setOnClickListener(this);
        RelativeLayout highlighteLayout =
                (RelativeLayout) fontPanelView.findViewById(com.elnoren.libhtmleditor.R.id.rl_highlighte);
        highlighteLayout.setOnClickListener(this);
        RelativeLayout checkboxLayout = (RelativeLayout) fontPanelView.findViewById(com.elnoren.libhtmleditor.R.id.rl_checkbox);
        checkboxLayout.setOnClickListener(this);
        RelativeLayout toLeftLayout = (RelativeLayout) fontPanelView.findViewById(com.elnoren.libhtmleditor.R.id.rl_toleft);
        toLeftLayout.setOnClickListener(this);
        RelativeLayout middleLayout = (RelativeLayout) fontPanelView.findViewById(R.id.rl_middle);
        middleLayout.setOnClickListener(this);
        RelativeLayout toRightLayout = (RelativeLayout) fontPanelView.findViewById(com.elnoren.libhtmleditor.R.id.rl_toright);
        toRightLayout.setOnClickListener(this);
        RelativeLayout toRightLineToRightLayout =
                (RelativeLayout) fontPanelView.findViewById(com.elnoren.libhtmleditor.R.id.rl_line_toright);
        toRightLineToRightLayout.setOnClickListener(this);
        RelativeLayout lineToLeftLayout =
                (RelativeLayout) fontPanelView.findViewById(com.elnoren.libhtmleditor.R.id.rl_line_toleft);
        lineToLeftLayout.setOnClickListener(this);
        RelativeLayout noOrderLayout =
                (RelativeLayout) fontPanelView.findViewById(com.elnoren.libhtmleditor.R.id.rl_no_order);
        noOrderLayout.setOnClickListener(this);
        RelativeLayout font1Layout = (RelativeLayout) fontPanelView.findViewById(com.elnoren.libhtmleditor.R.id.rl_font1);
        font1Layout.setOnClickListener(this);
        RelativeLayout font2Layout = (RelativeLayout) fontPanelView.findViewById(com.elnoren.libhtmleditor.R.id.rl_font2);
        font2Layout.setOnClickListener(this);
        RelativeLayout font3Layout = (RelativeLayout) fontPanelView.findViewById(com.elnoren.libhtmleditor.R.id.rl_font3);
        font3Layout.setOnClickListener(this);
        RelativeLayout font4Layout = (RelativeLayout) fontPanelView.findViewById(com.elnoren.libhtmleditor.R.id.rl_font4);
        font4Layout.setOnClickListener(this);
        RelativeLayout undoLayout = (RelativeLayout) fontPanelView.findViewById(com.elnoren.libhtmleditor.R.id.rl_undo);
        undoLayout.setOnClickListener(this);
        RelativeLayout redoLayout = (RelativeLayout) fontPanelView.findViewById(com.elnoren.libhtmleditor.R.id.rl_redo);
        redoLayout.setOnClickListener(this);
        RelativeLayout layout1 = fontPanelView.findViewById(R.id.rl6);
        layout1.setOnClickListener(this);
        RelativeLayout layout2 = fontPanelView.findViewById(R.id.rl1);
        layout2.setOnClickListener(this);
        RelativeLayout layout3 = fontPanelView.findViewById(R.id.rl2);
        layout3.setOnClickListener(this);
        RelativeLayout layout4 = fontPanelView.findViewById(R.id.rl3);
        layout4.setOnClickListener(this);
        RelativeLayout layout5 = fontPanelView.findViewById(R.id.rl4);
        layout5.setOnClickListener(this);
        RelativeLayout layout6 = fontPanelView.findViewById(R.id.rl5);
        layout6.setOnClickListener(this);
        // These references are kept so refreshFormatState can resize the container and move the
        // colour label.
        fontContainerLayout = (ConstraintLayout) fontPanelView.findViewById(com.elnoren.libhtmleditor.R.id.ll_container);
        labelTextView = (TextView) fontPanelView.findViewById(com.elnoren.libhtmleditor.R.id.tv_label_text_color);
        boldIcon = (ImageView) fontPanelView.findViewById(com.elnoren.libhtmleditor.R.id.bold);
        boldIcon.setImageResource(com.elnoren.libhtmleditor.R.drawable.note_richtext_bold);
        underlineIcon = (ImageView) fontPanelView.findViewById(com.elnoren.libhtmleditor.R.id.underline);
        underlineIcon.setImageResource(com.elnoren.libhtmleditor.R.drawable.note_richtext_underline);
        italicIcon = (ImageView) fontPanelView.findViewById(com.elnoren.libhtmleditor.R.id.italic);
        italicIcon.setImageResource(com.elnoren.libhtmleditor.R.drawable.note_richtext_italic);
        checkboxIcon = (ImageView) fontPanelView.findViewById(com.elnoren.libhtmleditor.R.id.checkbox);
        checkboxIcon.setImageResource(com.elnoren.libhtmleditor.R.drawable.note_checkbox_select);
        strikeThroughIcon = (ImageView) fontPanelView.findViewById(com.elnoren.libhtmleditor.R.id.line_middleline);
        strikeThroughIcon.setImageResource(com.elnoren.libhtmleditor.R.drawable.note_richtext_line_middleline);
        highlightIcon = (ImageView) fontPanelView.findViewById(com.elnoren.libhtmleditor.R.id.highlighte);
        highlightIcon.setImageResource(com.elnoren.libhtmleditor.R.drawable.note_richtext_highlighte);
        toLeftIcon = (ImageView) fontPanelView.findViewById(com.elnoren.libhtmleditor.R.id.toleft);
        toLeftIcon.setImageResource(com.elnoren.libhtmleditor.R.drawable.note_richtext_toleft);
        middleIcon = (ImageView) fontPanelView.findViewById(com.elnoren.libhtmleditor.R.id.middle);
        middleIcon.setImageResource(com.elnoren.libhtmleditor.R.drawable.note_richtext_middle);
        toRightIcon = (ImageView) fontPanelView.findViewById(com.elnoren.libhtmleditor.R.id.toright);
        toRightIcon.setImageResource(com.elnoren.libhtmleditor.R.drawable.note_richtext_toright);
        lineToRightIcon = (ImageView) fontPanelView.findViewById(com.elnoren.libhtmleditor.R.id.line_toright);
        lineToRightIcon.setImageResource(com.elnoren.libhtmleditor.R.drawable.note_richtext_line_toright);
        lineToLeftIcon = (ImageView) fontPanelView.findViewById(com.elnoren.libhtmleditor.R.id.line_toleft);
        lineToLeftIcon.setImageResource(com.elnoren.libhtmleditor.R.drawable.note_richtext_line_toleft);
        noOrderIcon = (ImageView) fontPanelView.findViewById(com.elnoren.libhtmleditor.R.id.no_order);
        redColorIcon = (ImageView) fontPanelView.findViewById(com.elnoren.libhtmleditor.R.id.iv1);
        redColorIcon.setImageResource(com.elnoren.libhtmleditor.R.drawable.note_richtext_red);
        yellowColorIcon = (ImageView) fontPanelView.findViewById(com.elnoren.libhtmleditor.R.id.iv2);
        yellowColorIcon.setImageResource(com.elnoren.libhtmleditor.R.drawable.note_richtext_yellow);
        greenColorIcon = (ImageView) fontPanelView.findViewById(com.elnoren.libhtmleditor.R.id.iv3);
        greenColorIcon.setImageResource(com.elnoren.libhtmleditor.R.drawable.note_richtext_green);
        purpleColorIcon = (ImageView) fontPanelView.findViewById(com.elnoren.libhtmleditor.R.id.iv4);
        purpleColorIcon.setImageResource(com.elnoren.libhtmleditor.R.drawable.note_richtext_purple);
        grayColorIcon = (ImageView) fontPanelView.findViewById(com.elnoren.libhtmleditor.R.id.iv5);
        grayColorIcon.setImageResource(com.elnoren.libhtmleditor.R.drawable.note_richtext_gray);
        blackColorIcon = (ImageView) fontPanelView.findViewById(com.elnoren.libhtmleditor.R.id.iv6);
        blackColorIcon.setImageResource(com.elnoren.libhtmleditor.R.drawable.note_richtext_black);
        font1Icon = (ImageView) fontPanelView.findViewById(com.elnoren.libhtmleditor.R.id.font1);
        font1Icon.setImageResource(com.elnoren.libhtmleditor.R.drawable.note_richtext_font_a1);
        font2Icon = (ImageView) fontPanelView.findViewById(com.elnoren.libhtmleditor.R.id.font2);
        font2Icon.setImageResource(com.elnoren.libhtmleditor.R.drawable.note_richtext_font_a2);
        font3Icon = (ImageView) fontPanelView.findViewById(com.elnoren.libhtmleditor.R.id.font3);
        font3Icon.setImageResource(com.elnoren.libhtmleditor.R.drawable.note_richtext_font_a3);
        font4Icon = (ImageView) fontPanelView.findViewById(com.elnoren.libhtmleditor.R.id.font4);
        font4Icon.setImageResource(com.elnoren.libhtmleditor.R.drawable.note_richtext_font_a4);
        undoIcon = (ImageView) fontPanelView.findViewById(com.elnoren.libhtmleditor.R.id.undo);
        undoIcon.setImageResource(com.elnoren.libhtmleditor.R.drawable.note_richtext_undo);
        redoIcon = (ImageView) fontPanelView.findViewById(com.elnoren.libhtmleditor.R.id.redo);
        redoIcon.setImageResource(com.elnoren.libhtmleditor.R.drawable.note_richtext_redo);
        // Cleared before filling, so calling initFontPanel again does not leave stale icons in the
        // index lists.
        colorIcons.clear();
        colorIcons.add(blackColorIcon);
        colorIcons.add(redColorIcon);
        colorIcons.add(yellowColorIcon);
        colorIcons.add(greenColorIcon);
        colorIcons.add(purpleColorIcon);
        colorIcons.add(grayColorIcon);
        fontIcons.clear();
        fontIcons.add(font1Icon);
        fontIcons.add(font2Icon);
        fontIcons.add(font3Icon);
        fontIcons.add(font4Icon);
    }

    /**
     * Builds one GridView page per eight tools and installs them in the ViewPager. It returns
     * without work if ImageLoader2.isActivityDestroyed reports true for the context or no tools
     * are set.
     */
    public void buildOperationPages(int height) {
        if (ImageLoader2.isActivityDestroyed(getContext())) {
            return;
        }
        if (bottomTools == null || bottomTools.isEmpty()) {
            return;
        }
        // With 9 tools, pageCount is (9 - 1) / 8 + 1 = 2: the first page gets tools 0 to 7 and the
        // second gets tool 8. With 8 tools it is 7 / 8 + 1 = 1.
        List<View> pageViews = new ArrayList<>();
        // each grid page holds up to eight tools
        int pageCount = (bottomTools.size() - 1) / 8 + 1;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view;
        int sapcing = 0;
        int vspaing = 0;
        // When height is 0 or less, both spacings stay 0 and every grid keeps the spacing and
        // padding from its layout.
        if (height > 0) {
            vspaing = (int) DimensionUtils.dpToPx(getContext(), 77);
            sapcing = (int) DimensionUtils.dpToPx(getContext(), 7);
            // Reserves two rows of 77dp plus 7dp above and below each, then splits the rest into
            // sixths. At density 1 with height 280, that is (280 - 182) / 6 = 16.
            vspaing = (height - (vspaing + sapcing * 2) * 2) / 6;
        }
        for (int i = 0; i < pageCount; i++) {
            view = inflater.inflate(com.gartetor.R.layout.fra_operation_sub, null);
            GridView gvOperation = (GridView) AndroidUtil.findChildView(view, com.gartetor.R.id.gv_operation);
            // With vspaing 16 and sapcing 7, rows are 30 apart, top padding is 39 and bottom
            // padding is 55. A negative result, when height is under about 182dp, leaves the
            // layout defaults.
            if (vspaing > 0) {
                gvOperation.setVerticalSpacing(vspaing + sapcing * 2);
                gvOperation.setPadding(gvOperation.getPaddingLeft(), vspaing * 2 + sapcing, gvOperation.getPaddingRight(), vspaing * 3 + sapcing);
            }
            // Each page gets a subList view of bottomTools, covering indices i*8 up to but not
            // including min(size, i*8+8).
            final MultipleUnitsTable table = new MultipleUnitsTable(getContext(), 1,
                    bottomTools.subList(i * 8, Math.min(bottomTools.size(), (i + 1) * 8)));
            gvOperation.setAdapter(table);
            gvOperation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position counts from the first tool on this page, so the lookup goes
                    // through this page's own adapter, not bottomTools.
                    BottomTool bottomTool = (BottomTool) table.getItem(position);
                    if (itemOperateListener != null) {
                        itemOperateListener.onToolSelected(bottomTool);
                    }
                }
            });
            pageViews.add(view);
        }
        GridPagerAdapter gridPagerAdapter = new GridPagerAdapter(pageViews);
        // Keeps up to ten pages on each side alive, so swiping does not rebuild pages in any
        // realistic tool set.
        operationPager.setOffscreenPageLimit(10);
        operationPager.setAdapter(gridPagerAdapter);
        pageIndicator.setViewPager(operationPager);

        // The indicator is hidden when everything fits on one page.
        if (pageCount == 1) {
            pageIndicator.setVisibility(INVISIBLE);
        }
    }

    /**
     * Inflates the grid panel detached and keeps its pager and indicator; they stay empty until
     * buildOperationPages runs.
     */
    public final void initOperationPanel(Context context) {
        operationView = LayoutInflater.from(context).inflate(com.gartetor.R.layout.fra_editor_operation, null);
        operationPager = operationView.findViewById(R.id.viewPager);
        pageIndicator = operationView.findViewById(R.id.vIndicator);
    }

    /**
     * true selects note_open_keyboard, which inflateLayout also sets at start, and false selects
     * note_open_keyboard_icon; both toggles pass true when they switch from one panel to the
     * other.
     */
    public void setKeyboardImage(boolean show) {
        if (show) {
            keyboardImage.setImageResource(com.elnoren.libhtmleditor.R.drawable.note_open_keyboard);
        } else {
            keyboardImage.setImageResource(com.elnoren.libhtmleditor.R.drawable.note_open_keyboard_icon);
        }
    }

    public void setOnItemOperateListener(OnItemOperateListener listener) {
        this.itemOperateListener = listener;
    }

    /**
     * Only stores the list reference; no pages change until setPanelHeight calls
     * buildOperationPages, and findBottomTool searches it directly.
     */
    public void setOptions(List<BottomTool> items) {
        this.bottomTools = items;
    }

    /**
     * Takes pixels. The grid gets the height minus 20dp. rowSpacing is a quarter of whatever
     * exceeds 213dp, truncated toward zero. At density 1, 300 gives a grid of 280 and rowSpacing
     * (300 - 213) / 4 = 21.
     */
    public void setPanelHeight(int panelHeight) {
        this.panelHeight = panelHeight;
        buildOperationPages((int) (panelHeight - DimensionUtils.dpToPx(ContextHelper.getContext(), 20)));
        int marginSpaceHeight = (int) (panelHeight - DimensionUtils.dpToPx(ContextHelper.getContext(), 213));
        rowSpacing = (int) (marginSpaceHeight / 4f);
        // Restyles the formatting panel right away; it only takes effect if a new status already
        // exists.
        refreshFormatState();
    }

    /**
     * Appends the built-in buttons in a fixed order when topConfig is set: operate always, then
     * audio, camera, A and OL when their flag is exactly 1, then any extra infos from the config.
     * Each item then gets a fixed width of (screen width - 72dp) / 5. At 1080px and density 3 that
     * is (1080 - 216) / 5 = 172px.
     */
    public final void rebuildTopButtons() {
        topBarLayout.removeAllViews();
        if (topConfig != null) {
            int showAudioBtn = topConfig.getShowAudio();
            int showCameraBtn = topConfig.getShowCamera();
            int showOlBtn = topConfig.getShowOl();
            int showABtn = topConfig.getShowA();
            topButtonInfos.add(new PannelTopBntInfo(OPERATE_PANEL_KEY));
            if (showAudioBtn == 1) {
                topButtonInfos.add(new PannelTopBntInfo(AUDIO_PANEL_KEY));
            }
            if (showCameraBtn == 1) {
                topButtonInfos.add(new PannelTopBntInfo(CAMERA_PANEL_KEY));
            }
            if (showABtn == 1) {
                topButtonInfos.add(new PannelTopBntInfo(A_PANEL_KEY));
            }
            if (showOlBtn == 1) {
                topButtonInfos.add(new PannelTopBntInfo(OL_PANEL_KEY));
            }
            if (topConfig.getTopBntInfos() != null && !topConfig.getTopBntInfos().isEmpty()) {
                topButtonInfos.addAll(topConfig.getTopBntInfos());
            }
        }
        // five top items share the screen width left after a 72dp reserve
        int itemWidth = (int) ((ScreenUtil.getScreenSize(ScreenUtil.getActivity(getContext())).getWidth() - DimensionUtils.dpToPx
                (getContext(), 72)) / 5);
        if (topButtonInfos == null || topButtonInfos.isEmpty()) {
            return;
        }
        for (PannelTopBntInfo info : topButtonInfos) {
            PanelTopItem item = new PanelTopItem(getContext());
            item.setData(info);
            // The listener captures both this item and its info, so onTopItemClick can change the
            // tapped item's icon directly.
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTopItemClick(item, info);
                }
            });
            // -1 is MATCH_PARENT, so each item fills the bar's height.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, -1);
            topBarLayout.addView(item, params);
        }

    }

    /**
     * Inflates with this view as the attached root, so the returned view is this panel itself and
     * findViewById finds the children. The keyboard icon and click listeners are set before the
     * two subviews are built.
     */
    public void inflateLayout(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.pw_common_editor_panel, this);
        topBarLayout = (LinearLayout) findViewById(R.id.ll_top);
        topScrollView = (HorizontalScrollView) findViewById(R.id.horizonScrollView);
        contentContainer = (RelativeLayout) findViewById(R.id.rlcontainer);
        keyboardLayout = (LinearLayout) view.findViewById(R.id.llkeyboard);
        keyboardImage = (ImageView) view.findViewById(com.elnoren.libhtmleditor.R.id.iv_keyboard_hidden);
        keyboardImage.setImageResource(com.elnoren.libhtmleditor.R.drawable.note_open_keyboard);
        keyboardLayout.setOnClickListener(this);
        initOperationPanel(context);
        initFontPanel(context);
        // A tap on any area of the panel that no child consumes closes the open panel and requests
        // dismissal.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePanel();
                if (itemOperateListener != null) {
                    itemOperateListener.onDismissRequested();
                }
            }
        });
    }

    /**
     * A button with an empty name only sends a message, and only when its msgType is non-empty.
     * Named buttons go to the matching action, and unknown names are ignored.
     */
    public final void onTopItemClick(PanelTopItem item, PannelTopBntInfo topBntInfo) {
        if (TextUtils.isEmpty(topBntInfo.getName())) {
            if (!TextUtils.isEmpty(topBntInfo.getMsgType())) {
                if (itemOperateListener != null) {
                    itemOperateListener.onMessageSent(buildMessageJson(topBntInfo.getMsgType()));
                }
            }
        } else {
            if (TextUtils.equals(topBntInfo.getName(), OPERATE_PANEL_KEY)) {
                toggleOperationPanel();
            } else if (TextUtils.equals(topBntInfo.getName(), AUDIO_PANEL_KEY)) {
                openRecordTool();
            } else if (TextUtils.equals(topBntInfo.getName(), CAMERA_PANEL_KEY)) {
                openCameraTool();
            } else if (TextUtils.equals(topBntInfo.getName(), A_PANEL_KEY)) {
                // The A icon is selected before toggling; if the toggle closes the font panel,
                // hidePanel calls deselectAItem, so the icon ends up unselected again.
                item.iconView.setSelected(true);
                toggleFontPanel();
            } else if (TextUtils.equals(topBntInfo.getName(), OL_PANEL_KEY)) {
                // Reports the state as it is before any change, leaving the listener to decide and
                // later call updateOrderedListState.
                boolean isOrderedListSelected = item.iconView.isSelected();
                if (itemOperateListener != null) {
                    itemOperateListener.onOrderedListToggled(isOrderedListSelected);
                }
            }
        }
    }

    /**
     * Sets the height of the cell around an icon to height dp plus rowSpacing pixels; for example
     * 40dp at density 2 with rowSpacing 14 gives 94px. It assumes the parent's LayoutParams are
     * MarginLayoutParams and skips icons without a parent.
     */
    public final void adjustParentHeight(View child, int height) {
        ViewGroup parentView = (ViewGroup) child.getParent();
        if (parentView != null) {
            ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams) parentView.getLayoutParams();
            layoutParams.height = (int) (DimensionUtils.dpToPx(getContext(), height) + rowSpacing);
        }
    }

    /**
     * Selects the first OL top item when the status ordered-list type is 1 and clears it for any
     * other value. A null status, no top bar, or no OL button leaves everything unchanged.
     */
    public void updateOrderedListState(EditingItemStatus editingItemStatus) {
        if (editingItemStatus == null) {
            return;
        }
        if (topBarLayout == null) {
            return;
        }
        int childCount = topBarLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = topBarLayout.getChildAt(i);
            if (child instanceof PanelTopItem) {
                PanelTopItem item = (PanelTopItem) child;
                if (TextUtils.equals(OL_PANEL_KEY, item.topBntInfo.getName())) {
                    if (editingItemStatus.getOrderedListType() == 1) {
                        item.iconView.setSelected(true);
                    } else {
                        item.iconView.setSelected(false);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Does nothing without a new status. Otherwise it sizes the font container to panelHeight,
     * spreads a third of rowSpacing as extra margin (21 gives 7), marks the icons that match the
     * status, and sets every row's height through adjustParentHeight.
     */
    public void refreshFormatState() {
        if (EditorStatusManager.getInstance(getContext()).getNewStatus() == null) {
            return;
        }
        MarginLayoutParams layoutParams = (MarginLayoutParams) fontContainerLayout.getLayoutParams();
        layoutParams.height = panelHeight;
        int unitSpacing = rowSpacing / 3;
        MarginLayoutParams labelLayoutParams = (MarginLayoutParams) labelTextView.getLayoutParams();
        labelLayoutParams.topMargin = (int) (DimensionUtils.dpToPx(getContext(), 18) + unitSpacing);
        if (EditorStatusManager.getInstance(getContext()).getNewStatus() != null) {
            EditingItemStatus status = EditorStatusManager.getInstance(getContext()).getNewStatus();
            int textColor = status.getTextcolor();
            // A negative colour is treated as 0, which selects black; a value above 5 matches no
            // index, so no colour is selected.
            if (textColor < 0) {
                textColor = 0;
            }
            for (int i = 0; i < colorIcons.size(); i++) {
                ImageView colorIcon = colorIcons.get(i);
                if (i == textColor) {
                    colorIcon.setSelected(true);
                } else {
                    colorIcon.setSelected(false);
                }
                ViewGroup parentView = (ViewGroup) colorIcon.getParent();
                if (parentView != null) {
                    MarginLayoutParams layoutParams1 = (MarginLayoutParams) parentView.getLayoutParams();
                    layoutParams1.topMargin = (int) (DimensionUtils.dpToPx(getContext(), 10) + unitSpacing);
                    layoutParams1.bottomMargin =
                            (int) (DimensionUtils.dpToPx(getContext(), 10 ) + unitSpacing);
                }
            }
            int fontSize = status.getFontsize();
            for (int i = 0; i < fontIcons.size(); i++) {
                ImageView fontIcon = fontIcons.get(i);
                // Font sizes outside 0 to 3 leave all four size icons unselected.
                if (i == fontSize) {
                    fontIcon.setSelected(true);
                } else {
                    fontIcon.setSelected(false);
                }
                adjustParentHeight(fontIcon, 51);
            }
            // Undo and redo icons show as selected when the status reports a step is available.
            redoIcon.setSelected(status.isHasRedo());
            adjustParentHeight(redoIcon, 51);
            undoIcon.setSelected(status.isHasUndo());
            adjustParentHeight(undoIcon, 51);

            boldIcon.setSelected(status.isBold());
            adjustParentHeight(boldIcon, 40);
            underlineIcon.setSelected(status.isUnderline());
            adjustParentHeight(underlineIcon, 40);
            italicIcon.setSelected(status.isItalic());
            adjustParentHeight(italicIcon, 40);

            strikeThroughIcon.setSelected(status.isStrikeThrough());
            adjustParentHeight(strikeThroughIcon, 40);
            highlightIcon.setSelected(status.isHighlight());
            adjustParentHeight(highlightIcon, 40);
            adjustParentHeight(checkboxIcon, 40);

            // Justify type 0, 1 and 2 select left, middle and right; any other value selects none
            // of them.
            toLeftIcon.setSelected(status.getJustifyType() == 0);
            adjustParentHeight(toLeftIcon, 40);
            middleIcon.setSelected(status.getJustifyType() == 1);
            adjustParentHeight(middleIcon, 40);
            toRightIcon.setSelected(status.getJustifyType() == 2);
            adjustParentHeight(toRightIcon, 40);

            // These rows only get their height set, and their selected state is left as it is.
            adjustParentHeight(lineToLeftIcon, 40);
            adjustParentHeight(lineToRightIcon, 40);
            adjustParentHeight(noOrderIcon, 40);
        }
    }
}
