/*
 * Drives a rich-text formatting panel. It inflates a layout of style toggles, six text colors,
 * four font sizes and undo/redo, and reports each tap to IndexCallback as a string resource id. It
 * repaints the selected states from the current EditingItemStatus, taken from EditorStatusManager2
 * when that has one and from EditorStatusManager3 otherwise. The host passes the panel height to
 * setContainerHeight, which derives itemSpacing; refreshSelectionState uses that spacing to
 * stretch rows and margins so the panel fills the height. Refreshes run on resume, when the
 * fragment is shown again and after a height change, each through refreshIfReady.
 */
package com.elnoren.libhtmleditor.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.core.ContextHelper;
import com.elnoren.libhtmleditor.R;
import com.elnoren.libhtmleditor.bean.EditingItemStatus;
import com.elnoren.libhtmleditor.manager.EditorStatusManager2;
import com.elnoren.libhtmleditor.manager.EditorStatusManager3;
import com.elnoren.mobile.chat.ChatToolbarItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class EditorFontSelectFragment extends BaseFragment {

    /**
     * Label above the color row; refreshSelectionState pushes it down through its topMargin to
     * take up a third of itemSpacing.
     */
    public TextView tvLabelTextColor;
    public ImageView ivBold;
    public ImageView ivUnderline;
    public ImageView ivItalic;
    public ImageView ivCheckbox;
    public ImageView ivStrikeThrough;
    public ImageView ivHighlight;
    public ImageView ivJustifyLeft;
    public ImageView ivJustifyMiddle;
    public ImageView ivJustifyRight;
    public ImageView ivLineToRight;
    public ImageView ivLineToLeft;
    public ImageView ivNoOrder;

    public ImageView ivBlack;
    public ImageView ivRed;
    public ImageView ivYellow;
    public ImageView ivGreen;
    public ImageView ivPurple;
    public ImageView ivGray;
    /**
     * Root container whose layout height refreshSelectionState sets to containerHeight on every
     * refresh.
     */
    public ConstraintLayout containerLayout;
    /**
     * Swatches in the order black, red, yellow, green, purple, gray. A swatch's index is compared
     * with getTextcolor(), so a text color of 0 selects black.
     */
    public List<ImageView> colorViews = new ArrayList<>();

    public ImageView ivFont4;
    public ImageView ivFont3;
    public ImageView ivFont2;
    public ImageView ivFont1;
    /**
     * Holds ivFont1..ivFont4 at indexes 0..3, compared with getFontsize(); a font size outside
     * 0..3 leaves no button selected.
     */
    public List<ImageView> fontSizeViews = new ArrayList<>();

    public ImageView ivUndo;
    public ImageView ivRedo;

    /**
     * Receives the string resource id of each tapped control. It is read at click time, and while
     * it is null taps are ignored.
     */
    public IndexCallback callback;
    /**
     * Filled by createFontItems in onActivityCreated; each call to that callback replaces the
     * list.
     */
    public List<ChatToolbarItem> fontItems;
    public NBSTraceUnit traceUnit;

    /**
     * Pairs each formatting action's string resource with its drawable, in the order bold,
     * underline, italic, line_middleline, highlight, checkbox, toleft, middle, toright,
     * line_toright, line_toleft and no_order. A new list is built on every call.
     */
    public List<ChatToolbarItem> createFontItems() {
        List<ChatToolbarItem> list = new ArrayList<>();
        list.add(new ChatToolbarItem(R.string.note_richtext_bold, R.drawable.note_richtext_bold));
        list.add(new ChatToolbarItem(R.string.note_richtext_underline, R.drawable.note_richtext_underline));
        list.add(new ChatToolbarItem(R.string.note_richtext_italic, R.drawable.note_richtext_italic));
        list.add(new ChatToolbarItem(R.string.note_richtext_line_middleline, R.drawable.note_richtext_line_middleline));
        list.add(new ChatToolbarItem(R.string.note_richtext_highlight, R.drawable.note_richtext_highlighte));
        list.add(new ChatToolbarItem(R.string.note_richtext_checkbox, R.drawable.note_checkbox_select));
        list.add(new ChatToolbarItem(R.string.note_richtext_toleft, R.drawable.note_richtext_toleft));
        list.add(new ChatToolbarItem(R.string.note_richtext_middle, R.drawable.note_richtext_middle));
        list.add(new ChatToolbarItem(R.string.note_richtext_toright, R.drawable.note_richtext_toright));
        list.add(new ChatToolbarItem(R.string.note_richtext_line_toright, R.drawable.note_richtext_line_toright));
        list.add(new ChatToolbarItem(R.string.note_richtext_line_toleft, R.drawable.note_richtext_line_toleft));
        list.add(new ChatToolbarItem(R.string.note_richtext_no_order, R.drawable.note_richtext_no_order));
        return list;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fontItems = createFontItems();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    /**
     * Sets the height of the view's parent row to the converted padding plus itemSpacing, so every
     * row grows or shrinks by the same amount. A parent whose layout params are not
     * MarginLayoutParams would make the cast throw, and a view with no parent is skipped.
     */
    public final void adjustParentHeight(View imageView, int padding) {
        ViewGroup parentView = (ViewGroup) imageView.getParent();
        if (parentView != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) parentView.getLayoutParams();
            // For example, with padding 40, dpToPx returning 120 and itemSpacing 90, the row
            // height becomes 210.
            params.height = (int) (DimensionUtils.dpToPx(getActivity(), padding) + itemSpacing);
            parentView.setLayoutParams(params);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.elnoren.libhtmleditor.ui.EditorFontSelectFragment", container);
        // No parent is passed, so the inflated view is not attached here; the fragment manager
        // adds the returned view itself.
        View view = inflater.inflate(R.layout.fra_operation_font, null);
        // Must run before the view is returned, because every view field and both index lists are
        // filled inside initView.
        initView(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.elnoren.libhtmleditor.ui.EditorFontSelectFragment");
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing a hidden fragment does not trigger onResume, so the state is reapplied here when
        // it becomes visible again.
        if (!hidden) {
            refreshIfReady();
        }
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.libhtmleditor.ui.EditorFontSelectFragment");
        super.onResume();
        // Reapplies state on each resume, after super.onResume, so changes made to the editing
        // status while the panel was paused are shown.
        refreshIfReady();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.elnoren.libhtmleditor.ui.EditorFontSelectFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.elnoren.libhtmleditor.ui.EditorFontSelectFragment",
                this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
                "com.elnoren.libhtmleditor.ui.EditorFontSelectFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void setCallback(IndexCallback callback) {
        this.callback = callback;
    }

    /**
     * Panel height set by the host; it stays 0 until setContainerHeight is called, and
     * refreshSelectionState applies it to containerLayout as it is.
     */
    public int containerHeight;
    /**
     * Extra space per row, which can be negative when containerHeight is smaller than the 213dp
     * base.
     */
    public int itemSpacing = 0;

    /**
     * Stores the height and derives itemSpacing by dividing the surplus over the 213dp base by
     * four, then truncating. For example, with containerHeight 1000 and dpToPx(213) giving 639,
     * the result is 361 / 4 = 90.25, stored as 90. With containerHeight 500 the spacing becomes
     * -34, and every row shrinks below its base size.
     */
    public void setContainerHeight(int containerHeight) {
        this.containerHeight = containerHeight;
        // Height beyond the fixed 213dp content is spread out as extra spacing
        itemSpacing = (int) ((containerHeight - DimensionUtils.dpToPx(ContextHelper.getContext(), 213.0F)) / 4.0F);
        // The refresh is skipped while the fragment isn't added, so a height set before attachment
        // is applied later by initView or onResume.
        refreshIfReady();
    }

    /**
     * Attaches one listener per row. Each listener forwards a fixed string resource id, not the
     * tapped view, so the callback tells actions apart by that id alone.
     */
    public final void bindClickListeners(View view) {
        view.findViewById(R.id.rl_bold).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The enter and exit calls bracket every handler for click tracing; the same
                // pattern repeats in each listener below.
                NBSActionInstrumentation.onClickEventEnter(v);
                if (callback != null) {
                    callback.onIndexSelected(R.string.note_richtext_bold);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        view.findViewById(R.id.rl_underline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (callback != null) {
                    callback.onIndexSelected(R.string.note_richtext_underline);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        view.findViewById(R.id.rl_italic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (callback != null) {
                    callback.onIndexSelected(R.string.note_richtext_italic);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        view.findViewById(R.id.rl_line_middleline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (callback != null) {
                    callback.onIndexSelected(R.string.note_richtext_line_middleline);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        view.findViewById(R.id.rl_highlighte).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (callback != null) {
                    callback.onIndexSelected(R.string.note_richtext_highlight);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        view.findViewById(R.id.rl_checkbox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (callback != null) {
                    callback.onIndexSelected(R.string.note_richtext_checkbox);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        view.findViewById(R.id.rl_toleft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (callback != null) {
                    callback.onIndexSelected(R.string.note_richtext_toleft);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        view.findViewById(R.id.rl_middle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (callback != null) {
                    callback.onIndexSelected(R.string.note_richtext_middle);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        view.findViewById(R.id.rl_toright).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (callback != null) {
                    callback.onIndexSelected(R.string.note_richtext_toright);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        view.findViewById(R.id.rl_line_toright).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (callback != null) {
                    callback.onIndexSelected(R.string.note_richtext_line_toright);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        view.findViewById(R.id.rl_line_toleft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (callback != null) {
                    callback.onIndexSelected(R.string.note_richtext_line_toleft);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Color rows rl1..rl6 send red, yellow, green, purple, gray and black in that order, the
        // same order as the swatch images set on iv1..iv6 in initView.
        view.findViewById(R.id.rl1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (callback != null) {
                    callback.onIndexSelected(R.string.note_richtext_red);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        view.findViewById(R.id.rl2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (callback != null) {
                    callback.onIndexSelected(R.string.note_richtext_yellow);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        view.findViewById(R.id.rl3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (callback != null) {
                    callback.onIndexSelected(R.string.note_richtext_green);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        view.findViewById(R.id.rl4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (callback != null) {
                    callback.onIndexSelected(R.string.note_richtext_purple);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        view.findViewById(R.id.rl5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (callback != null) {
                    callback.onIndexSelected(R.string.note_richtext_gray);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        view.findViewById(R.id.rl6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (callback != null) {
                    callback.onIndexSelected(R.string.note_richtext_black);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Font rows rl_font1..rl_font4 send font_a1..font_a4, matching the drawables on
        // font1..font4.
        view.findViewById(R.id.rl_font1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (callback != null) {
                    callback.onIndexSelected(R.string.note_richtext_font_a1);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        view.findViewById(R.id.rl_font2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (callback != null) {
                    callback.onIndexSelected(R.string.note_richtext_font_a2);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        view.findViewById(R.id.rl_font3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (callback != null) {
                    callback.onIndexSelected(R.string.note_richtext_font_a3);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        view.findViewById(R.id.rl_font4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (callback != null) {
                    callback.onIndexSelected(R.string.note_richtext_font_a4);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Undo and redo send their ids on every tap, whether or not their icons are currently
        // shown as selected.
        view.findViewById(R.id.rl_undo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (callback != null) {
                    callback.onIndexSelected(R.string.note_richtext_undo);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        view.findViewById(R.id.rl_redo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (callback != null) {
                    callback.onIndexSelected(R.string.note_richtext_redo);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The no_order row forwards the same id that createFontItems pairs with the no_order
        // drawable.
        view.findViewById(R.id.rl_no_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (callback != null) {
                    callback.onIndexSelected(R.string.note_richtext_no_order);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Looks up every view, sets its drawable and builds the two index lists, then applies state
     * and binds clicks. Unlike refreshIfReady, this refresh checks for no status, so the container
     * height and label margin are always applied here.
     */
    public final void initView(View view) {
        tvLabelTextColor = view.findViewById(R.id.tv_label_text_color);
        containerLayout = view.findViewById(R.id.ll_container);
        ivBold = view.findViewById(R.id.bold);
        ivBold.setImageResource(R.drawable.note_richtext_bold);
        ivUnderline = view.findViewById(R.id.underline);
        ivUnderline.setImageResource(R.drawable.note_richtext_underline);
        ivItalic = view.findViewById(R.id.italic);
        ivItalic.setImageResource(R.drawable.note_richtext_italic);
        ivCheckbox = view.findViewById(R.id.checkbox);
        ivCheckbox.setImageResource(R.drawable.note_checkbox_select);
        ivStrikeThrough = view.findViewById(R.id.line_middleline);
        ivStrikeThrough.setImageResource(R.drawable.note_richtext_line_middleline);
        ivHighlight = view.findViewById(R.id.highlighte);
        ivHighlight.setImageResource(R.drawable.note_richtext_highlighte);
        ivJustifyLeft = view.findViewById(R.id.toleft);
        ivJustifyLeft.setImageResource(R.drawable.note_richtext_toleft);
        ivJustifyMiddle = view.findViewById(R.id.middle);
        ivJustifyMiddle.setImageResource(R.drawable.note_richtext_middle);
        ivJustifyRight = view.findViewById(R.id.toright);
        ivJustifyRight.setImageResource(R.drawable.note_richtext_toright);
        ivLineToRight = view.findViewById(R.id.line_toright);
        ivLineToRight.setImageResource(R.drawable.note_richtext_line_toright);
        ivLineToLeft = view.findViewById(R.id.line_toleft);
        ivLineToLeft.setImageResource(R.drawable.note_richtext_line_toleft);
        ivNoOrder = view.findViewById(R.id.no_order);

        // Ids iv1..iv6 hold red, yellow, green, purple, gray and black. That differs from the
        // order of colorViews below, where black comes first.
        ivRed = view.findViewById(R.id.iv1);
        ivRed.setImageResource(R.drawable.note_richtext_red);
        ivYellow = view.findViewById(R.id.iv2);
        ivYellow.setImageResource(R.drawable.note_richtext_yellow);
        ivGreen = view.findViewById(R.id.iv3);
        ivGreen.setImageResource(R.drawable.note_richtext_green);
        ivPurple = view.findViewById(R.id.iv4);
        ivPurple.setImageResource(R.drawable.note_richtext_purple);
        ivGray = view.findViewById(R.id.iv5);
        ivGray.setImageResource(R.drawable.note_richtext_gray);
        ivBlack = view.findViewById(R.id.iv6);
        ivBlack.setImageResource(R.drawable.note_richtext_black);

        ivFont1 = view.findViewById(R.id.font1);
        ivFont1.setImageResource(R.drawable.note_richtext_font_a1);
        ivFont2 = view.findViewById(R.id.font2);
        ivFont2.setImageResource(R.drawable.note_richtext_font_a2);
        ivFont3 = view.findViewById(R.id.font3);
        ivFont3.setImageResource(R.drawable.note_richtext_font_a3);
        ivFont4 = view.findViewById(R.id.font4);
        ivFont4.setImageResource(R.drawable.note_richtext_font_a4);

        ivUndo = view.findViewById(R.id.undo);
        ivUndo.setImageResource(R.drawable.note_richtext_undo);
        ivRedo = view.findViewById(R.id.redo);
        ivRedo.setImageResource(R.drawable.note_richtext_redo);

        // Cleared first because the view can be created again; stale swatches from an earlier view
        // would otherwise remain and shift every index by six.
        colorViews.clear();
        colorViews.add(ivBlack);
        colorViews.add(ivRed);
        colorViews.add(ivYellow);
        colorViews.add(ivGreen);
        colorViews.add(ivPurple);
        colorViews.add(ivGray);

        fontSizeViews.clear();
        fontSizeViews.add(ivFont1);
        fontSizeViews.add(ivFont2);
        fontSizeViews.add(ivFont3);
        fontSizeViews.add(ivFont4);

        // Must follow the list building, because refreshSelectionState walks colorViews and
        // fontSizeViews.
        refreshSelectionState();

        bindClickListeners(view);
    }

    /**
     * Sets the container height and label margin, then, if either status manager has a current
     * status, marks the selected swatch, font size, undo/redo and style toggles and resizes each
     * row from itemSpacing. With no status at all, only the container height and label margin
     * change.
     */
    public final void refreshSelectionState() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) containerLayout.getLayoutParams();
        layoutParams.height = containerHeight;
        containerLayout.setLayoutParams(layoutParams);
        // Integer division: itemSpacing 90 gives 30 and itemSpacing 10 gives 3. A negative spacing
        // such as -34 gives -11, since Java truncates toward zero.
        int itemSpacingThird = itemSpacing / 3;

        ViewGroup.MarginLayoutParams colorLayoutParams = (ViewGroup.MarginLayoutParams) tvLabelTextColor.getLayoutParams();
        // For example, with dpToPx(18) giving 54 and a third of 30, the label's top margin becomes
        // 84.
        colorLayoutParams.topMargin = (int) (DimensionUtils.dpToPx(getContext(), 18) + itemSpacingThird);
        tvLabelTextColor.setLayoutParams(colorLayoutParams);

        // EditorStatusManager2 takes priority. EditorStatusManager3 is consulted only when the
        // first has no current status.
        if (EditorStatusManager2.getInstance(getContext()).getCurrentStatus() != null) {
            EditingItemStatus itemStatus = EditorStatusManager2.getInstance(getContext()).getCurrentStatus();
            int colorType = itemStatus.getTextcolor();
            // A negative text color is treated as 0, so black is shown selected. A value above 5
            // matches no index and clears every swatch.
            if (colorType < 0) {
                colorType = 0;
            }
            for (int i = 0; i < colorViews.size(); i++) {
                ImageView colorView = colorViews.get(i);
                if (i == colorType) {
                    colorView.setSelected(true);
                } else {
                    colorView.setSelected(false);
                }

                // Each swatch's parent gets equal top and bottom margins, so the color row grows
                // by two thirds of itemSpacing in total.
                ViewGroup parentView = (ViewGroup) colorView.getParent();
                if (parentView != null) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) parentView.getLayoutParams();
                    // With dpToPx(10) giving 30 and a third of 30, both margins become 60.
                    params.topMargin = (int) (DimensionUtils.dpToPx(getContext(), 10) + itemSpacingThird);
                    params.bottomMargin = (int) (DimensionUtils.dpToPx(getContext(), 10) + itemSpacingThird);
                    parentView.setLayoutParams(params);
                }
            }


            int fontSizeType = itemStatus.getFontsize();
            for (int i = 0; i < fontSizeViews.size(); i++) {
                ImageView fontSizeView = fontSizeViews.get(i);
                if (i == fontSizeType) {
                    fontSizeView.setSelected(true);
                } else {
                    fontSizeView.setSelected(false);
                }

                // Font size rows use a 51dp base, taller than the 40dp style rows below.
                adjustParentHeight(fontSizeView, 51);
            }

            // Selected state here mirrors whether a redo or undo is available, not a toggle the
            // user turned on.
            ivRedo.setSelected((itemStatus.isHasRedo()));
            adjustParentHeight(ivRedo, 51);
            ivUndo.setSelected((itemStatus.isHasUndo()));
            adjustParentHeight(ivUndo, 51);

            ivBold.setSelected((itemStatus.isBold()));
            // Style rows use a 40dp base plus itemSpacing.
            adjustParentHeight(ivBold, 40);
            ivUnderline.setSelected((itemStatus.isUnderline()));
            adjustParentHeight(ivUnderline, 40);
            ivItalic.setSelected((itemStatus.isItalic()));
            adjustParentHeight(ivItalic, 40);
            ivStrikeThrough.setSelected((itemStatus.isStrikeThrough()));
            adjustParentHeight(ivStrikeThrough, 40);
            ivHighlight.setSelected((itemStatus.isHighlight()));
            adjustParentHeight(ivHighlight, 40);
            // The checkbox row only gets its height; its selected state is never changed here.
            adjustParentHeight(ivCheckbox, 40);
            // Justify types 0, 1 and 2 select left, middle and right. Any other value leaves all
            // three unselected.
            ivJustifyLeft.setSelected((itemStatus.getJustifyType() == 0));
            adjustParentHeight(ivJustifyLeft, 40);
            ivJustifyMiddle.setSelected((itemStatus.getJustifyType() == 1));
            adjustParentHeight(ivJustifyMiddle, 40);
            ivJustifyRight.setSelected((itemStatus.getJustifyType() == 2));
            adjustParentHeight(ivJustifyRight, 40);
            // These rows have no status to show and are only resized.
            adjustParentHeight(ivLineToLeft, 40);
            adjustParentHeight(ivLineToRight, 40);
            adjustParentHeight(ivNoOrder, 40);

        } else if (EditorStatusManager3.getInstance(getContext()).getCurrentStatus() != null) {
            EditingItemStatus itemStatus = EditorStatusManager3.getInstance(getContext()).getCurrentStatus();
            // The same rule applies: negative clamps to black and out-of-range clears every
            // swatch.
            int colorType = itemStatus.getTextcolor();
            if (colorType < 0) {
                colorType = 0;
            }

            for (int i = 0; i < colorViews.size(); i++) {
                ImageView colorView = colorViews.get(i);
                if (i == colorType) {
                    colorView.setSelected(true);
                } else {
                    colorView.setSelected(false);
                }

                ViewGroup parentView = (ViewGroup) colorView.getParent();
                if (parentView != null) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) parentView.getLayoutParams();
                    params.topMargin = (int) (DimensionUtils.dpToPx(getContext(), 10) + itemSpacingThird);
                    params.bottomMargin = (int) (DimensionUtils.dpToPx(getContext(), 10) + itemSpacingThird);
                    parentView.setLayoutParams(params);
                }
            }


            // An out-of-range font size here also leaves all four buttons unselected.
            int fontSizeType = itemStatus.getFontsize();
            for (int i = 0; i < fontSizeViews.size(); i++) {
                ImageView fontSizeView = fontSizeViews.get(i);
                if (i == fontSizeType) {
                    fontSizeView.setSelected(true);
                } else {
                    fontSizeView.setSelected(false);
                }

                adjustParentHeight(fontSizeView, 51);
            }

            ivRedo.setSelected((itemStatus.isHasRedo()));
            adjustParentHeight(ivRedo, 51);
            ivUndo.setSelected((itemStatus.isHasUndo()));
            adjustParentHeight(ivUndo, 51);

            ivBold.setSelected((itemStatus.isBold()));
            adjustParentHeight(ivBold, 40);
            ivUnderline.setSelected((itemStatus.isUnderline()));
            adjustParentHeight(ivUnderline, 40);
            ivItalic.setSelected((itemStatus.isItalic()));
            adjustParentHeight(ivItalic, 40);
            ivStrikeThrough.setSelected((itemStatus.isStrikeThrough()));
            adjustParentHeight(ivStrikeThrough, 40);
            ivHighlight.setSelected((itemStatus.isHighlight()));
            adjustParentHeight(ivHighlight, 40);
            adjustParentHeight(ivCheckbox, 40);
            ivJustifyLeft.setSelected((itemStatus.getJustifyType() == 0));
            adjustParentHeight(ivJustifyLeft, 40);
            ivJustifyMiddle.setSelected((itemStatus.getJustifyType() == 1));
            adjustParentHeight(ivJustifyMiddle, 40);
            ivJustifyRight.setSelected((itemStatus.getJustifyType() == 2));
            adjustParentHeight(ivJustifyRight, 40);
            adjustParentHeight(ivLineToLeft, 40);
            adjustParentHeight(ivLineToRight, 40);
            adjustParentHeight(ivNoOrder, 40);
        }
    }

    /**
     * Guarded entry point used by onResume, onHiddenChanged and setContainerHeight. It refreshes
     * only when the fragment is attached and a status exists.
     */
    public void refreshIfReady() {
        // getContext() returns null while the fragment is detached, so the status managers and
        // dpToPx are not reached before attachment.
        if (!isAdded()) {
            return;
        }
        // When neither manager has a current status, nothing is touched, including the container
        // height, so the panel keeps its previous layout.
        if (EditorStatusManager2.getInstance(getContext()).getCurrentStatus() == null && EditorStatusManager3.getInstance(getContext()).getCurrentStatus() == null) {
            return;
        }
        refreshSelectionState();
    }
}
