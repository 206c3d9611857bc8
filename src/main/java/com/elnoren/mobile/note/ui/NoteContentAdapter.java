/*
 * Backs a ListView that edits a note as a sequence of text and image items held in ContentItems:
 * content type 1 renders as an editable text row, and anything else renders as an image row. The
 * adapter keeps shared edit state: the focused item index, the last known cursor offset in it, and
 * whether the title header holds focus. getView reads this state when rows are rebuilt, and touch
 * handling, text-change callbacks and the focus methods write it. Edits change the items, call
 * updateItems and notifyDataSetChanged, call onLoadMore on the listener, then post a focus step
 * 100 ms later so the list has re-laid out before a row is looked up. Focus methods map item index
 * i to list row 1 + i minus the first visible position; when that row is off screen they scroll to
 * it and retry 100 ms later.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.DynamicNoteListener;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteText;
import com.elnoren.mobile.note.widget.ContentImageViewNew;
import com.elnoren.mobile.note.widget.ContentTextViewNew;
import com.gartetor.common.AlbumItem;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class NoteContentAdapter
        extends BaseAdapter
        implements ContentTextViewNew.OnTextContentChangedListener {
    /**
     * Used to build row views, to open the image viewer and to check whether the activity is
     * destroyed before any focus change.
     */
    public Context context;

    /**
     * Shared with callers, because getItems returns this same object and the edit methods mutate
     * it in place before reassigning it. Must be set before getView runs; getCount reports 0 while
     * it is null.
     */
    public ContentItems items;
    /**
     * Read and cleared by the delayed step of insertImages: when true, focus goes to the item two
     * before the computed position with the cursor at its end.
     */
    public boolean recentImageAdded = false;
    /**
     * Passed to every row built in getView; the delayed steps of setEditMode3 and setEditMode4
     * re-read it when they run.
     */
    public boolean editMode = true;
    /**
     * 延迟操作的Handler
     */
    public Handler handler = new Handler();
    /**
     * 当前已经获取焦点的Item的位置,从0开始
     */
    public int focusPosition = 0;
    /**
     * 上一次的光标位置
     */
    public int cursorPosition = 0;
    /**
     * 标题是否获得焦点
     */
    public boolean headerHasFocus = false;
    /**
     * 数据变化监听器
     */
    public DynamicNoteListener contentItemListener;
    /**
     * 清除标题焦点监听器
     */
    public OnClearHeaderFocusListener clearHeaderFocusListener;
    /**
     * Must be set before any focus method runs, since they call getChildAt and setSelection on it
     * without a null check; only onContentChanged tolerates null. Its row indices are one ahead of
     * item indices, as the +1 offsets and setSelection(position + 1) show.
     */
    public ListView listView;

    public void setHeaderHasFocus(boolean headerHasFocus) {
        this.headerHasFocus = headerHasFocus;
    }

    public void setListView(ListView lv) {
        listView = lv;
    }

    /**
     * Fired each time focus moves to a content item, so the owner can take focus off the title
     * header.
     */
    public interface OnClearHeaderFocusListener {
        void onClearHeaderFocus();
    }

    public NoteContentAdapter(Context context) {
        this.context = context;
    }

    public void setClearHeaderFocusListener(OnClearHeaderFocusListener listener) {
        clearHeaderFocusListener = listener;
    }

    /**
     * Builds the viewer's list from every image item, stamping each with its index, and finds the
     * index of currentImage. If currentImage has a local path, every image contributes its local
     * path (even an empty one) and matches by local path. Otherwise every image contributes its
     * remote URL, matched the same way; if currentImage has neither, the list stays empty. A
     * non-negative position overrides the match: for images A, B, C with currentImage B and
     * position -1, the viewer opens at index 1.
     */
    public void previewImage(int position, NoteImage currentImage) {
        List<NoteImage> noteImages = getItems().getNoteImages();

        int realPosition = 0;
        ArrayList<String> urls = new ArrayList<>();
        for (int i = 0; i < noteImages.size(); i++) {
            NoteImage noteImage = noteImages.get(i);
            noteImage.setPosition(i);
            String currentLocalPath = currentImage.getLocalPath();
            String localPath = noteImage.getLocalPath();
            if (!TextUtils.isEmpty(currentLocalPath)) {
                if (!TextUtils.isEmpty(localPath) && currentLocalPath.equals(localPath)) {
                    realPosition = i;
                }
                urls.add(localPath);
            } else {
                String currentImgUrl = currentImage.getImgUrl();
                String imgUrl = noteImage.getImgUrl();
                if (!TextUtils.isEmpty(currentImgUrl)) {
                    if (!TextUtils.isEmpty(imgUrl) && currentImgUrl.equals(imgUrl)) {
                        realPosition = i;
                    }
                    urls.add(imgUrl);
                }
            }
        }
        if (position >= 0) {
            realPosition = position;
        }

        TopicImageViewerActivity.openUrlsWithCheck(context, urls, realPosition, true);
    }

    /**
     * Keeps an image item only if some album entry has a non-empty media path equal to its local
     * path, or a non-empty media URL equal to its remote URL. All other image items are removed
     * from the shared items, the list is refreshed, and 100 ms later the last item is focused with
     * the cursor at its end.
     */
    public void removeUnselectedImages(List<AlbumItem> selectedImageList) {
        ContentItems newItems = getItems();
        List<NoteImage> noteImages = newItems.getNoteImages();
        for (int i = noteImages.size() - 1; i >= 0; i--) {
            NoteImage image = noteImages.get(i);
            boolean isSelected = false;
            for (AlbumItem item : selectedImageList) {
                if ((!TextUtils.isEmpty(item.getMediaPath()) && TextUtils.equals(item.getMediaPath(), image.getLocalPath()))
                        || !TextUtils.isEmpty(item.getMediaUrl()) && TextUtils.equals(item.getMediaUrl(), image.getImgUrl())) {
                    isSelected = true;
                    break;
                }
            }
            if (!isSelected) {
                newItems.remove(noteImages.get(i));
            }
        }
        newItems.updateItems();
        setItems(newItems);
        notifyDataSetChanged();

        if (contentItemListener != null) {
            contentItemListener.onLoadMore();
        }
        //选中最后一项
        handler.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                focusItem(getCount() - 1, true);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 100);
    }


    @Override
    public void onContentChanged(String text, int itemPosition) {
        NoteText noteText = (NoteText) items.get(itemPosition);
        noteText.setText(text);
        // The cursor is read from the row's edit field, falling back to the end of the new text.
        cursorPosition = text.length();
        // The row is located with the same one-row offset as the focus methods. If it is off
        // screen or not a text row, the text-length fallback stays, and a selection outside
        // 0..length, such as -1, is also ignored.
        View row = listView == null ? null
                : listView.getChildAt(1 + (itemPosition - listView.getFirstVisiblePosition()));
        if (row instanceof ContentTextViewNew) {
            int selection = ((ContentTextViewNew) row).editText.getSelectionStart();
            if (selection >= 0 && selection <= text.length()) {
                cursorPosition = selection;
            }
        }
        items.updateItems();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (items.getContentType(position) == 1) {
            final ContentTextViewNew textView;
            textView = new ContentTextViewNew(context);
            convertView = textView;
            final NoteText noteText = (NoteText) items.get(position);
            textView.setPosition(position);
            textView.setEditMode(editMode);
            if (noteText != null) {
                textView.setNoteText(noteText);
            }


            // A rebuilt row has lost focus, so the focused text row requests it again and restores
            // the caret clamped to its text: a cursor of 10 on a 6-character text becomes 6 and is
            // saved back.
            if (!headerHasFocus && position == focusPosition) {
                if (cursorPosition > noteText.getText().length()) {
                    cursorPosition = noteText.getText().length();
                }
                textView.editText.requestFocus();
                textView.editText.setSelection(cursorPosition);
            } else {
                textView.editText.clearFocus();
            }

            textView.editText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    headerHasFocus = false;
                    if (clearHeaderFocusListener != null) {
                        clearHeaderFocusListener.onClearHeaderFocus();
                    }
                    focusPosition = position;
                    // 延迟读取光标位置
                    handler.postDelayed(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            cursorPosition = textView.editText.getSelectionStart();
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    }, 10);
                    return false;
                }
            });
            textView.setContentItemListener(contentItemListener);
            textView.setOnTextContentChangedListener(this);
        } else {
            final ContentImageViewNew imageView;
            if (convertView != null && convertView instanceof ContentImageViewNew) {
                imageView = (ContentImageViewNew) convertView;
            } else {
                imageView = new ContentImageViewNew(context);
            }

            convertView = imageView;
            NoteImage noteImage = (NoteImage) items.get(position);
            imageView.setEditMode(editMode);
            if (noteImage != null) {
                imageView.setNoteImage(noteImage);
            }
            imageView.setPosition(position);
            imageView.setContentItemListener(contentItemListener);
        }
        return convertView;
    }

    /**
     * 在当前获取焦点的文本项的光标处插入图片
     *
     * @param images 要插入的图片数组
     */
    public void insertImages(NoteImage... images) {
        // pos starts at the focused item and advances by 2 per image. With focus on item 1 and two
        // images, the delayed step targets item 5, or item 3 when recentImageAdded is set.
        int pos = focusPosition;

        // The focused item must be a text item, and cursorPosition must not exceed its length,
        // because charAt and substring use it directly.
        NoteText focusItem = (NoteText) items.get(focusPosition);
        final String focusItemText = focusItem.getText();
        int focusItemTextLength = focusItemText.length();

        int cursorPos = cursorPosition;
        StringBuilder builder = new StringBuilder();
        for (NoteImage i : images) {
            builder.append(i.getString());
            pos += 2;  //添加图片后光标焦点后移两格
        }
        //光标前一个字符是换行符时，去除该换行符
        int tmpCursorPos = cursorPos;
        String tmpText = focusItemText;
        // For text "ab\n" with the cursor at 3, the newline is dropped and the cursor moves to 2,
        // so the image strings are appended right after "ab".
        if (cursorPos > 0 && focusItemText.charAt(cursorPos - 1) == '\n') {
            tmpText = tmpText.substring(0, cursorPos - 1).concat(
                    tmpText.substring(cursorPos, tmpText.length()));
            tmpCursorPos--;
        }
        // Both branches splice the image strings in at tmpCursorPos; at offset 0 they simply go
        // before the whole text.
        tmpText =
                tmpCursorPos == 0
                        ? builder.toString().concat(tmpText.substring(tmpCursorPos, tmpText.length()))
                        : tmpText.substring(0, tmpCursorPos)
                        .concat(builder.toString())
                        .concat(tmpText.substring(tmpCursorPos, tmpText.length()));
        focusItem.setText(tmpText);
        items.updateItems();
        notifyDataSetChanged();

        if (contentItemListener != null) {
            contentItemListener.onLoadMore();
        }

        // 延迟100毫秒切换焦点并设定光标
        final int posFinal2 = pos;
        handler.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                // Without recentImageAdded, focus goes to item pos with the cursor at its start.
                // With it, focus goes to the item two before, cursor at its end, and the flag is
                // cleared so it applies to one insertion only.
                if (recentImageAdded) {
                    focusItem(posFinal2 - 2, true);
                    recentImageAdded = false;
                } else {
                    focusItem(posFinal2, false);
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 100);
    }

    /**
     * Removes the item at position and puts the cursor at the end of the preceding item, whose
     * text length is measured before removal and which is cast to NoteText. Deleting item 3 after
     * a 12-character text at item 2 focuses item 2 at offset 12. Deleting item 0 passes -1, which
     * focusItemAtCursor turns into the last item with cursor 0.
     */
    public void deleteItem(final int position) {
        ContentItems newItems = getItems();

        int cur = 0;
        if (position > 0) {
            NoteText noteText = (NoteText) newItems.get((position - 1));
            if (noteText != null && !TextUtils.isEmpty(noteText.getText())) {
                cur = noteText.getText().length();
            }
        }
        newItems.remove(position);
        newItems.updateItems();
        setItems(newItems);
        notifyDataSetChanged();

        // 重置标题焦点状态
        headerHasFocus = false;

        if (contentItemListener != null) {
            contentItemListener.onLoadMore();
        }

        // 延迟100毫秒切换焦点并设定光标
        final int cur2 = cur;
        handler.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                focusItemAtCursor(position - 1, cur2);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 100);
    }

    public ContentItems getItems() {
        return items;
    }

    public int getFocusPosition() {
        return focusPosition;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public boolean isHeaderHasFocus() {
        return headerHasFocus;
    }

    public void setRecentImageAdded(boolean recentImageAdded) {
        this.recentImageAdded = recentImageAdded;
    }

    public void setContentItemListener2(DynamicNoteListener contentItemListener) {
        this.contentItemListener = contentItemListener;
    }

    public void setItems(ContentItems items) {
        this.items = items;
    }

    /**
     * 将输入焦点恢复到当前焦点项的上次光标位置
     */
    public void refocusCurrentItem() {
        if (ImageLoader2.isActivityDestroyed(context) || headerHasFocus) {
            return;
        }
        // A negative focus index means the last item; with no items it stays negative and the
        // method stops.
        if (focusPosition < 0) {
            focusPosition = getCount() - 1;
        }
        final int position = focusPosition;
        if (position < 0) {
            return;
        }
        headerHasFocus = false;
        if (clearHeaderFocusListener != null) {
            clearHeaderFocusListener.onClearHeaderFocus();
        }
        //获取当前需要聚焦的itemView
        View focusTarget = listView.getChildAt(1 + (position - listView.getFirstVisiblePosition()));
        if (focusTarget == null) {
            //表示当前的需要聚焦的暂时未显示，需要延迟刷新
            //让获取焦点的item处于屏幕的可见区域
            listView.setSelection(position + 1);
            final int finalFocusPos = position;
            handler.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    // The retry reads cursorPosition when it runs, not when it was posted, and
                    // goes through focusItemAtCursor, which keeps retrying until the row is
                    // attached.
                    focusItemAtCursor(finalFocusPos, cursorPosition);
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 100);
        } else {
            if (focusTarget instanceof ContentTextViewNew) {
                ContentTextViewNew targetView = (ContentTextViewNew) focusTarget;
                // cursorPosition is used as is here and not written back.
                targetView.focusEditTextAt(cursorPosition);
            }
        }
    }

    /**
     * 设置编辑模式，编辑模式下光标置于最后一项的末尾
     *
     * @param editMode 是否是编辑模式
     */
    public void setEditMode4(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
        // 延迟100毫秒切换焦点并设定光标
        handler.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                // Re-reads editMode when the step runs, so switching it off within the 100 ms
                // cancels the focus.
                if (NoteContentAdapter.this.editMode) {
                    focusItem(getCount() - 1, true);
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 100);
    }

    /**
     * 设置是否编辑模式，如果是编辑模式则focus在相关的编辑框
     *
     * @param editMode           是否编辑模式
     * @param editViewPostion    编辑模式需要focus的项的位置，小于0时为最后一项
     */
    public void setEditMode3(boolean editMode, int editViewPostion) {
        this.editMode = editMode;
        notifyDataSetChanged();
        // The target is fixed before the delay, using the count taken after the refresh call; a
        // negative argument means the last item.
        final int position = editViewPostion < 0 ? getCount() - 1 : editViewPostion;
        // 延迟100毫秒切换焦点并设定光标
        handler.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                if (NoteContentAdapter.this.editMode) {
                    focusItem(position, true);
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 100);
    }

    /**
     * 聚焦指定位置的项并将光标置于指定位置
     */
    public void focusItemAtCursor(int pos, int cursor) {
        // Each focus method stops once the activity is destroyed, which also ends its retry chain.
        if (ImageLoader2.isActivityDestroyed(context)) {
            return;
        }

        // A negative pos selects the last item; an empty list leaves position at -1 and returns.
        final int position = (pos < 0 ? getCount() - 1 : pos);
        if (position < 0) {
            return;
        }
        headerHasFocus = false;
        if (clearHeaderFocusListener != null) {
            clearHeaderFocusListener.onClearHeaderFocus();
        }
        focusPosition = position;
        //获取当前需要聚焦的itemView
        View focusTarget = listView.getChildAt(1 + (position - listView.getFirstVisiblePosition()));
        if (focusTarget == null) {
            //表示当前的需要聚焦的暂时未显示，需要延迟刷新
            //让获取焦点的item处于屏幕的可见区域
            listView.setSelection(position + 1);
            final int finalFocusPos = position;
            final int finalCur = cursor;
            handler.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    // Retries with the same index and cursor; the chain repeats every 100 ms until
                    // the row is attached or the activity is destroyed.
                    focusItemAtCursor(finalFocusPos, finalCur);
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 100);
        } else {
            if (focusTarget instanceof ContentTextViewNew) {
                ContentTextViewNew targetView = (ContentTextViewNew) focusTarget;
                targetView.focusEditTextAt(cursor);
                // Only a text row updates cursorPosition; an image row leaves focusPosition moved
                // but the cursor unchanged.
                cursorPosition = cursor;
            }
        }
    }

    /**
     * Shorthand for focusItemInternal with force false.
     */
    public void focusItem(final int pos, final boolean atTail) {
        focusItemInternal(pos, atTail, false);
    }

    /**
     * 聚焦指定位置的项并执行编辑动作
     *
     * @param pos  指定需要操作的位置
     * @param atTail 光标置于文末还是文首
     * @param action 需要执行的编辑动作
     */
    public void focusItemForAction(int pos, boolean atTail, String action) {
        focusItemForActionInternal(pos, atTail, false, action);
    }

    /**
     * Follows the same lookup, scroll and retry flow as focusItemAtCursor. The caret is placed by
     * the row's focusEditText and then read back: the text length when atTail is true, otherwise
     * the row's selection start.
     */
    public void focusItemInternal(int pos, final boolean atTail, final boolean force) {
        if (ImageLoader2.isActivityDestroyed(context)) {
            return;
        }
        final int position = (pos < 0 ? getCount() - 1 : pos);
        if (position < 0) {
            return;
        }
        headerHasFocus = false;
        if (clearHeaderFocusListener != null) {
            clearHeaderFocusListener.onClearHeaderFocus();
        }
        focusPosition = position;
        //获取当前需要聚焦的itemView
        View focusTarget = listView.getChildAt(1 + (position - listView.getFirstVisiblePosition()));
        if (focusTarget == null) {
            //表示当前的需要聚焦的暂时未显示，需要延迟刷新
            //让获取焦点的item处于屏幕的可见区域
            listView.setSelection(position + 1);
            final int finalFocusPos = position;
            handler.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    focusItemInternal(finalFocusPos, atTail, force);
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 100);
        } else {
            if (focusTarget instanceof ContentTextViewNew) {
                ContentTextViewNew targetView = (ContentTextViewNew) focusTarget;
                targetView.focusEditText(atTail, force);
                if(atTail) {
                    cursorPosition = targetView.editText.getText().length();
                } else {
                    cursorPosition = targetView.editText.getSelectionStart();
                }
            }
        }
    }

    /**
     * Identical to focusItemInternal, except that the row is focused through
     * focusEditTextForAction with actionType, which each retry passes along unchanged.
     */
    public void focusItemForActionInternal(int pos, final boolean atTail, final boolean force, final String actionType) {
        if (ImageLoader2.isActivityDestroyed(context)) {
            return;
        }
        final int position = (pos < 0 ? getCount() - 1 : pos);
        if (position < 0) {
            return;
        }
        headerHasFocus = false;
        if (clearHeaderFocusListener != null) {
            clearHeaderFocusListener.onClearHeaderFocus();
        }
        focusPosition = position;
        //获取当前需要聚焦的itemView
        View focusTarget = listView.getChildAt(1 + (position - listView.getFirstVisiblePosition()));
        if (focusTarget == null) {
            //表示当前的需要聚焦的暂时未显示，需要延迟刷新
            //让获取焦点的item处于屏幕的可见区域
            listView.setSelection(position + 1);
            final int finalFocusPos = position;
            handler.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    focusItemForActionInternal(finalFocusPos, atTail, force, actionType);
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 100);
        } else {
            if (focusTarget instanceof ContentTextViewNew) {
                ContentTextViewNew targetView = (ContentTextViewNew) focusTarget;
                targetView.focusEditTextForAction(atTail, force, actionType);
                if(atTail) {
                    cursorPosition = targetView.editText.getText().length();
                } else {
                    cursorPosition = targetView.editText.getSelectionStart();
                }
            }
        }
    }
}
