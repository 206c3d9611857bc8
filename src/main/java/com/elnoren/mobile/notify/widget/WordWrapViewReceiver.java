/*
 * Shows the selected notice receivers as wrapping chips in a custom ViewGroup, followed by a hint,
 * an autocomplete input, a clear-all button and an add button. Children are a label at index 0,
 * one chip per receiver from index 1, then four fixed views. Every selection change (chip delete,
 * clear-all, backspace, dropdown pick) goes through refreshItems, which rebuilds the chips from
 * selPersonInfo and requests layout. onMeasure stores per-line heights that onLayout reads back,
 * so both passes must wrap children the same way. computeOverflow cuts the list after five lines,
 * removals of contacts and classes are reported through ItemListener, and a long press posts a
 * drag event on EventBus.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util4.CommonUtils2;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.notify.bean.NoticePersonnelInfo;
import com.elnoren.mobile.notify.ui.ContactsCompletionAdapter;
import com.elnoren.study.contacts.CommonReceiver;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelDataInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import events.StartDragReceiverEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 通知接收人编辑区, 自动换行显示已选的接收人、输入框以及清除和添加按钮
 */
@NBSInstrumented
public class WordWrapViewReceiver extends ViewGroup implements AdapterView.OnItemClickListener {
    /**
     * Only MODE_NORMAL is handled by onMeasure and onLayout; with any other value neither pass
     * positions children.
     */
    public static final int MODE_NORMAL = 0;
    public static final int MODE_COLLAPSED = 1;

    /**
     * Applied on every side of each child while measuring, replacing whatever padding the child
     * had.
     */
    public int horizontalPadding = 0;
    public int verticalPadding = 0;
    /**
     * Left offset where each line starts; a wrapped child restarts at this x.
     */
    public int startX = 0;
    /**
     * Gap between neighbours on a line and also between lines; child 0 gets no gap before it.
     */
    public int itemSpacing = 0;
    public int layoutMode = MODE_NORMAL;
    public TextView textView;
    public ContactsCompletionInputView inputView;
    public View clearButton;
    /**
     * While true, only children up to overflowIndex are measured and placed and moreView is drawn
     * after them; set by computeOverflow, cleared by setExpanded(true).
     */
    public boolean overflow;
    public int overflowIndex;
    public View moreView;
    /**
     * Tallest child height of each wrapped line, rebuilt by onMeasure and read by onLayout to find
     * each line's bottom, so onLayout depends on a preceding measure pass.
     */
    public List<Integer> lineHeights = new ArrayList<>();
    /**
     * Read only in refreshItems: while false the input, clear and add buttons stay hidden.
     */
    public boolean focus;
    public View addButton;
    /**
     * When false, chip taps are ignored and refreshItems hides the input and both buttons.
     */
    public boolean canChangeReceiver = true;
    public ItemListener itemListener;

    // 数据
    public SelPersonInfo selPersonInfo;
    /**
     * Records searched by isFixedPersonnel.
     */
    public List<NoticePersonnelInfo> summeryData;
    /**
     * Checked on long press; when false the press is not consumed and no drag starts.
     */
    public boolean allowDrag = true;
    /**
     * Forwarded unchanged in the StartDragReceiverEvent posted on long press.
     */
    public int type = 0;

    public WordWrapViewReceiver(Context context) {
        this(context, null);
    }

    public WordWrapViewReceiver(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void onTextViewClick(View v) {
        inputView.setSelection(0);
    }

    // 计算超过5行时需要折叠显示的位置
    public final void computeOverflow() {
        // Reset first so a list that fits in five lines reports no overflow.
        overflow = false;
        int startX = this.startX;
        // Uses the width from the last measure pass, so this only gives a meaningful cut after the
        // view has been measured.
        int maxX = getMeasuredWidth();
        int childCount = getChildCount();
        // onMeasure stops before reaching moreView when overflowing, so onLayout places it using
        // the size measured here.
        moreView.measure(0, 0);
        int moreViewWidth = moreView.getMeasuredWidth();
        int lines = 1;
        // Unlike onMeasure, visibility is not checked, so hidden fixed views also take space in
        // this count.
        for (int i = 0; i < childCount; i++) {
            View v = getChildAt(i);
            v.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            v.measure(0, 0);
            int childWidth = v.getMeasuredWidth();
            int lastX = startX + childWidth + itemSpacing;
            if (lastX > maxX) {
                // The child that would start line six decides the cut.
                if (lines == 5) {
                    // Chips sit at child indices 1 to N, so size >= i means the child spilling
                    // over is a chip rather than one of the trailing fixed views.
                    if (selPersonInfo != null && selPersonInfo.getSelDataInfo().size() >= i) {
                        // Example: x 260 on line five, moreView 60 wide, gap 10, maxX 300: 330 >
                        // 300, so the last chip on line five is dropped too (i - 2) to make room;
                        // if moreView fits, only chips from i on are hidden (i - 1).
                        if (startX + moreViewWidth + itemSpacing > maxX) {
                            overflowIndex = i - 2;
                        } else {
                            overflowIndex = i - 1;
                        }
                        overflow = true;
                    }
                }
                // A wrapped child starts the new line at the left offset with no gap.
                startX = childWidth + this.startX;
                lines += 1;
            } else {
                startX = lastX;
            }
            if (lines > 5) {
                return;
            }
        }
    }

    /**
     * Only contacts and common receivers carry opt; opt 1 marks them locked, and any other type is
     * never locked. Locked receivers survive clear-all and backspace and get no tap or long-press
     * handler.
     */
    public final boolean isLocked(Parcelable obj) {
        if (obj instanceof ContactPersonInfo) {
            return ((ContactPersonInfo) obj).getOpt() == 1;
        } else if (obj instanceof CommonReceiver) {
            return ((CommonReceiver) obj).getOpt() == 1;
        }
        return false;
    }

    /**
     * Finds the first summeryData record of the given type whose id matches uid (1 by puid, 2
     * circleId, 3 deptId, 4 clazzId, 6 chatId) and returns true only if its opt is 1; a match
     * without opt 1, or any record of an unlisted type such as 5, ends the search with false, as
     * does a list CommonUtils2.anyCollectionEmpty reports empty.
     */
    public final boolean isFixedPersonnel(String uid, int type) {
        if (CommonUtils2.anyCollectionEmpty(summeryData)) {
            return false;
        }
        for (NoticePersonnelInfo info : summeryData) {
            if (info.getType() != type) {
                continue;
            }
            if (type == 1) {
                if (!StringUtils3.isEqual(uid, info.getPuid())) continue;
                if (info.getOpt() == 1) return true;
            } else if (type == 2) {
                if (!StringUtils3.isEqual(uid, info.getCircleId())) continue;
                if (info.getOpt() == 1) return true;
            } else if (type == 3) {
                if (!StringUtils3.isEqual(uid, info.getDeptId())) continue;
                if (info.getOpt() == 1) return true;
            } else if (type == 4) {
                if (!StringUtils3.isEqual(uid, info.getClazzId())) continue;
                if (info.getOpt() == 1) return true;
            } else if (type == 6) {
                if (!StringUtils3.isEqual(uid, info.getChatId())) continue;
                if (info.getOpt() == 1) return true;
            }
            // Reached on a matching id without opt 1, or for an unlisted type; either way the
            // search stops.
            break;
        }
        return false;
    }

    /**
     * Builds the clear-all chip from ItemReceiver with its delete icon hidden; the layout-params
     * cast requires nameView to sit in a RelativeLayout.
     */
    public final View createClearButton() {
        ItemReceiver item = new ItemReceiver(getContext());
        item.deleteView.setVisibility(View.GONE);
        item.nameView.setText("一键清除");
        item.nameView.setTextColor(getResources().getColor(R.color.blue_0099ff));
        item.nameView.setBackgroundResource(R.drawable.bg_receiver_item_clear);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) item.nameView.getLayoutParams();
        lp.leftMargin = (int) DimensionUtils.dpToPx(getContext(), 9);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Listeners are told about each removed contact or class before the unlocked
                // receivers are removed from the selection.
                List<Parcelable> removable = new ArrayList<>();
                // Removal waits for the second loop so entries are not shifted under this indexed
                // walk.
                for (int i = 0; i < selPersonInfo.getSelDataInfo().size(); i++) {
                    Parcelable obj = selPersonInfo.getSelDataInfo().get(i).getObj();
                    // Locked receivers are kept and not reported.
                    if (isLocked(obj)) {
                        continue;
                    }
                    removable.add(obj);
                    if (obj instanceof ContactPersonInfo) {
                        ContactPersonInfo person = (ContactPersonInfo) obj;
                        if (itemListener != null) {
                            itemListener.onPersonRemoved(person);
                        }
                    } else if (obj instanceof Clazz) {
                        Clazz item = (Clazz) obj;
                        if (itemListener != null) {
                            itemListener.onClazzRemoved(item);
                        }
                    }
                }
                for (Parcelable item : removable) {
                    selPersonInfo.removeItem(item);
                }
                refreshItems();
                inputView.requestFocus();
            }
        });
        return item;
    }

    /**
     * Builds moreView, the hint shown after the last visible chip when the list is cut at five
     * lines.
     */
    public final View createRecordHint() {
        TextView textView = new TextView(getContext());
        textView.setTextColor(getContext().getResources().getColor(R.color.blue_0099ff));
        textView.setTextSize(14);
        textView.setText(getContext().getString(R.string.string_home_record_show));
        textView.setPadding((int) DimensionUtils.dpToPx(getContext(), 5), 0, 0, 0);
        return textView;
    }

    /**
     * Returns null for a null view. Pressed state is cleared first so the snapshot shows the
     * normal look, and the bitmap is built while the drawing cache is enabled before caching is
     * switched off again.
     */
    public Bitmap createDragBitmap(View view) {
        Bitmap b = null;
        if (view == null) {
            return b;
        }
        view.setPressed(false);
        view.setDrawingCacheEnabled(true);
        b = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return b;
    }

    /**
     * Creates one chip for a selected receiver, labelled by its type-specific name; an unlisted
     * type gets no name set.
     */
    public final View createItemView(Parcelable obj) {
        final ItemReceiver item = new ItemReceiver(getContext());
        // The delete icon starts hidden, though its click handler below is still attached.
        item.deleteView.setVisibility(View.GONE);

        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!canChangeReceiver) {
                    return;
                }
                int count = selPersonInfo.getSelDataInfo().size();
                // Chips occupy child indices 1 to count, behind the label at 0. A tap toggles this
                // chip and deselects every other, so at most one is selected.
                for (int i = 0; i < count; i++) {
                    View childView = getChildAt(i + 1);
                    if (childView instanceof ItemReceiver) {
                        ItemReceiver view = (ItemReceiver) childView;
                        if (view == item && !view.isSelected()) {
                            view.setSelected(true);
                        } else {
                            view.setSelected(false);
                        }
                    }
                }
            }
        });

        item.setOnLongClickListener(itemLongClickListener);

        if (obj instanceof Group) {
            Group group = (Group) obj;
            item.nameView.setText(group.getName());
        } else if (obj instanceof ContactPersonInfo) {
            ContactPersonInfo person = (ContactPersonInfo) obj;
            item.nameView.setText(person.getShowName(getContext()));
        } else if (obj instanceof ContactsDepartmentInfo) {
            ContactsDepartmentInfo dept = (ContactsDepartmentInfo) obj;
            item.nameView.setText(dept.getName());
        } else if (obj instanceof Clazz) {
            Clazz item0 = (Clazz) obj;
            item.nameView.setText(item0.name);
        } else if (obj instanceof AttChatGroup) {
            AttChatGroup group = (AttChatGroup) obj;
            item.nameView.setText(group.getGroupName());
        } else if (obj instanceof CommonReceiver) {
            CommonReceiver receiver = (CommonReceiver) obj;
            item.nameView.setText(receiver.getName());
        }

        //设置删除事件并根据有无权限设置删除按钮
        item.deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes this chip's receiver, reports it when it is a contact or class, then
                // rebuilds every chip.
                selPersonInfo.removeItem(obj);
                if (obj instanceof ContactPersonInfo) {
                    ContactPersonInfo person = (ContactPersonInfo) obj;
                    if (itemListener != null) {
                        itemListener.onPersonRemoved(person);
                    }
                } else if (obj instanceof Clazz) {
                    Clazz item = (Clazz) obj;
                    if (itemListener != null) {
                        itemListener.onClazzRemoved(item);
                    }
                }
                refreshItems();
                inputView.requestFocus();
            }
        });
        // Locked chips lose tap and long press, so they can't be selected or dragged.
        if (isLocked(obj)) {
            //不能删除的情况
            item.setOnClickListener(null);
            item.setOnLongClickListener(null);
        }
        return item;
    }

    public void setAllowDrag(boolean allowDrag) {
        this.allowDrag = allowDrag;
    }

    /**
     * Collapsing runs computeOverflow on the current children before the rebuild, so the hint and
     * the cut apply to the rebuilt layout; expanding simply drops the cut. Does nothing until
     * setSelPersonInfo has been called.
     */
    public void setExpanded(boolean expanded) {
        if (selPersonInfo == null) {
            return;
        }
        if (expanded) {
            overflow = false;
        } else {
            computeOverflow();
        }
        refreshItems();
    }

    /**
     * Adds the five fixed children in order: label, moreView, inputView, clearButton, addButton.
     * refreshItems depends on this count and on the label staying first, since it inserts chips
     * from index 1 and removes everything between the label and the last four children.
     */
    public final void initViews(Context context) {
        final WordWrapViewReceiver receiver = this;
        // Inflated with attachToRoot false and added explicitly so it becomes child 0.
        View contentView = LayoutInflater.from(context).inflate(R.layout.item_notice_receiver, this, false);
        textView = contentView.findViewById(R.id.tv_name);
        textView.setOnClickListener((v) -> receiver.onTextViewClick(v));
        addView(contentView);


        moreView = createRecordHint();
        moreView.setVisibility(View.GONE);
        addView(moreView);

        inputView = new ContactsCompletionInputView(getContext());
        inputView.setOnItemClickListener(this);
        inputView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Backspace with the cursor at the start removes the last selected receiver; with
                // A, B, C selected and an empty input, one press removes C.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (inputView.getSelectionEnd() == 0) {
                        SelDataInfo seldata = selPersonInfo.getSelDataInfo();
                        if (seldata.size() > 0) {
                            Parcelable item = seldata.get(seldata.size() - 1).getObj();
                            // A locked last receiver consumes the key, so earlier receivers can't
                            // be reached by backspace.
                            if (isLocked(item)) {
                                return true;
                            }
                            selPersonInfo.removeItem(item);
                            if (item instanceof ContactPersonInfo) {
                                if (itemListener != null) {
                                    itemListener.onPersonRemoved((ContactPersonInfo) item);
                                }
                            } else if (item instanceof Clazz) {
                                if (itemListener != null) {
                                    itemListener.onClazzRemoved((Clazz) item);
                                }
                            }
                            refreshItems();
                            inputView.requestFocus();
                        }
                    }
                }
                // Returning false lets the input still process the key itself.
                return false;
            }
        });
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(inputView, lp);

        clearButton = createClearButton();
        clearButton.setVisibility(View.GONE);
        addView(clearButton);

        // Added last, so it is the final child, which onLayout pushes to the right edge.
        addButton = LayoutInflater.from(context).inflate(R.layout.item_notice_receiver_add, this, false);
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the tap does nothing, not even take focus.
                if (itemListener != null) {
                    itemListener.onAddClicked();
                    requestFocus();
                }
            }
        });
        addButton.setVisibility(View.GONE);
        addView(addButton);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // EmptyItem placeholder rows in the dropdown are ignored; anything else is added to the
        // selection and the chips rebuilt.
        Object item = parent.getItemAtPosition(position);
        if (item instanceof ContactsCompletionAdapter.EmptyItem) {
            return;
        }
        selPersonInfo.addItem(item);
        refreshItems();
        inputView.requestFocus();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the same wrap rule as onMeasure, so line numbers here match the lineHeights
        // entries; changing the rule in one method but not the other would read the wrong line or
        // run past the list.
        int count = getChildCount();
        int maxX = r - l;

        if (layoutMode == MODE_NORMAL) {
            int startX = this.startX;
            int lines = 1;

            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == View.VISIBLE) {
                    // At the first visible child past overflowIndex, moreView is placed at that
                    // position instead and layout stops.
                    if (overflow && i > overflowIndex) {
                        int width = moreView.getMeasuredWidth();
                        int height = moreView.getMeasuredHeight();

                        int right = startX + width + itemSpacing;
                        int bottom = 0;
                        // Bottom of the current line is the sum of line heights up to it plus one
                        // gap between each pair; lineHeights 48, 40 and gap 8 give 96 for line
                        // two.
                        for (int j = 0; j < lines; j++) {
                            bottom += (int) lineHeights.get(j);
                            if (j < lines - 1) {
                                bottom += itemSpacing;
                            }
                        }
                        // Half the spare line height, so the view is centred vertically in its
                        // line.
                        int padding = (lineHeights.get(lines - 1) - height) / 2;
                        moreView.layout(right - width, bottom - height - padding, right, bottom - padding);
                        break;
                    }

                    int w = child.getMeasuredWidth();
                    int h = child.getMeasuredHeight();

                    // Only child 0 gets no leading gap; startX ends as the right edge of the
                    // current child.
                    if (i == 0) {
                        startX += w;
                    } else {
                        startX += w + itemSpacing;
                    }
                    if (startX > maxX) {
                        startX = this.startX + w;
                        lines += 1;
                    }
                    int bottom = 0;
                    for (int j = 0; j < lines; j++) {
                        bottom += lineHeights.get(j).intValue();
                        if (j < lines - 1) {
                            bottom += itemSpacing;
                        }
                    }
                    int padding = (lineHeights.get(lines - 1) - h) / 2;

                    // The add button is pushed to the right edge of its line.
                    if (child == addButton) {
                        if (startX < maxX) {
                            startX = maxX;
                        }
                    }
                    child.layout(startX - w, bottom - h - padding, startX, bottom - padding);
                }
            }
        }

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        lineHeights.clear();

        int startX = this.startX;
        int maxX = MeasureSpec.getSize(widthMeasureSpec);
        int childCount = getChildCount();


        if (layoutMode == MODE_NORMAL) {
            int lineHeight = 0;
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == View.VISIBLE) {
                    // While overflowing, measuring stops at the first visible child past
                    // overflowIndex, so later lines add no height.
                    if (overflow && i > overflowIndex) {
                        break;
                    }

                    child.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                    child.measure(0, 0);
                    int w = child.getMeasuredWidth();
                    int h = child.getMeasuredHeight();
                    if (i == 0) {
                        startX = startX + w;
                    } else {
                        startX = startX + w + itemSpacing;
                    }
                    // The finished line's tallest height is stored before the new line starts.
                    if (startX > maxX) {
                        startX = this.startX + w;
                        lineHeights.add(lineHeight);
                        lineHeight = 0;
                    }
                    if (h > lineHeight) {
                        lineHeight = h;
                    }
                }
            }
            // The last, still-open line is stored too, so in MODE_NORMAL the list has at least one
            // entry.
            lineHeights.add(lineHeight);
        }

        int totalHeight = 0;
        // A gap is added after every line, then the trailing one is taken away.
        for (Integer height : lineHeights) totalHeight += height + itemSpacing;
        totalHeight -= itemSpacing;

        setMeasuredDimension(maxX, totalHeight);
    }

    /**
     * Clears chip selection, snapshots the pressed chip, hides it and posts a
     * StartDragReceiverEvent with the snapshot, type and the chip's child index, one more than its
     * position in the selection; returning true consumes the press.
     */
    public OnLongClickListener itemLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (!allowDrag) {
                return false;
            }
            //高亮与姓名还原
            int count = selPersonInfo.getSelDataInfo().size();
            for (int i = 0; i < count; i++) {
                View childView = getChildAt(i + 1);
                if (childView instanceof ItemReceiver) {
                    ItemReceiver view = (ItemReceiver) childView;
                    view.setSelected(false);
                }
            }
            // The snapshot is taken while the chip is still visible.
            Bitmap dragBitmap = createDragBitmap(v);
            v.setVisibility(View.INVISIBLE);
            int fromIndex = indexOfChild(v);
            StartDragReceiverEvent dractEvent = new StartDragReceiverEvent(getContext(), dragBitmap, type, fromIndex);
            EventBus.getDefault().post(dractEvent);
            return true;
        }
    };

    /**
     * Rebuilds every chip from selPersonInfo and recomputes which fixed views show; changes to the
     * selection, overflow, focus or canChangeReceiver appear only after this runs, and each run
     * ends with onDataChanged.
     */
    public void refreshItems() {
        // 移除旧的接收人条目, 保留固定的5个子视图
        for (int i = getChildCount() - 5; i > 0; i--) {
            removeViewAt(i);
        }
        inputView.getText().clear();

        for (int i = 0; i < selPersonInfo.getSelDataInfo().size(); i++) {
            // Inserting at i + 1 keeps chips after the label and before moreView, in selection
            // order.
            addView(createItemView(selPersonInfo.getSelDataInfo().get(i).getObj()), i + 1);
        }

        if (overflow) {
            moreView.setVisibility(View.VISIBLE);
        } else {
            moreView.setVisibility(View.GONE);
        }

        if (overflow || !canChangeReceiver || !focus) {
            inputView.setVisibility(View.GONE);
        } else {
            inputView.setVisibility(View.VISIBLE);
        }


        // The clear-all button also needs at least 10 receivers.
        if (!overflow && canChangeReceiver && focus && selPersonInfo.getSelDataInfo().size() >= 10) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.GONE);
        }

        if (!overflow && canChangeReceiver && focus) {
            addButton.setVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.GONE);
        }

        // Runs onMeasure and onLayout again for the new children.
        requestLayout();

        if (itemListener != null) {
            itemListener.onDataChanged();
        }

    }


    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Must be set before refreshItems, chip taps, backspace or dropdown picks, which all read it
     * without a null check.
     */
    public void setSelPersonInfo(SelPersonInfo selPersonInfo) {
        this.selPersonInfo = selPersonInfo;
    }

    public void setSummeryData(List<NoticePersonnelInfo> summeryData) {
        this.summeryData = summeryData;
    }

    /**
     * Passing true only sets the flag; the input reappears at the next refreshItems if focus is
     * set, and focusable and clickable stay as they were.
     */
    public void setCanChangeReceiver(boolean canChangeReceiver) {
        this.canChangeReceiver = canChangeReceiver;
        if (!canChangeReceiver) {
            inputView.setVisibility(View.GONE);
            setFocusable(false);
            setClickable(false);
        }
    }

    /**
     * Takes effect only at the next refreshItems.
     */
    public void setFocus(boolean focus) {
        this.focus = focus;
    }

    public void setTextStr(int redId) {
        textView.setText(redId);
    }

    /**
     * onDataChanged fires after every refreshItems; onPersonRemoved and onClazzRemoved fire when a
     * contact or class leaves by delete, clear-all or backspace, with other types removed
     * silently; onAddClicked comes from the add button.
     */
    public interface ItemListener {
        void onDataChanged();

        void onPersonRemoved(ContactPersonInfo person);

        void onAddClicked();

        void onClazzRemoved(Clazz item);
    }

    public void setType(int type) {
        this.type = type;
    }
}
