/*
 * Shows a note as a vertical stack of child views, one ContentTextView per text item and one
 * ContentImageView per image item, built from a ContentItems model. rebuildViews collects the
 * current children into reuse caches, removes them all and adds views again in item order.
 * getContentItems copies edited text back into the model in edit mode; the editing paths
 * (insertImages, deleteItem, syncImagesWithAlbum) then call updateItems, rebind and notify the
 * listener's onRefresh. The focus methods share the fields focusPosition, cursorToEnd and
 * cursorPosition, which setIsEdit reads to restore the cursor when edit mode is entered again.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.DynamicNoteListener;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteText;
import com.elnoren.mobile.note.widget.ContentTextView.OnCursorChangeListener;
import com.gartetor.common.AlbumItem;
import com.gartetor.common.PreviewResult;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import app.database.NoteImageDao;

/**
 * 内容视图：主要是显示笔记的内容，内容包括文字和图片，图片会单独显示在一个独立的视图上
 */
public class ContentView extends LinearLayout {

    /**
     * Pushed to every child whenever it changes, and given to each newly created child view.
     */
    public boolean editMode = false;
    /**
     * Stored by setBackgroundColor and applied there to each child present at that moment.
     */
    public int backgroundColor = 0;
    /**
     * Created on the constructing thread; runs the delayed focus steps in insertImages and
     * deleteItem.
     */
    public Handler handler = new Handler();

    /**
     * One-shot flag, read and reset by the delayed focus in insertImages.
     */
    public boolean addRecentImage = false;//是否是点击的最近图片
    /**
     * Image children collected just before a rebuild, so findDetachedImageView can reattach the
     * existing view for an equal NoteImage.
     */
    public List<ContentImageView> imageViews = new ArrayList<>();
    /**
     * Text children from the previous layout, taken from the front by addTextView, so they are
     * reused in their old order whatever NoteText they held.
     */
    public List<ContentTextView> textViewCache = new LinkedList<>();
    // 当前处于焦点的位置
    public int focusPosition = 0;
    // 是否将焦点控件中的光标置于控件的最后
    public boolean cursorToEnd = true;
    // 当前处于焦点的光标位置
    public int cursorPosition = 0;
    /**
     * Handed to every child on each rebuild; on this container it supplies canRefresh for long
     * clicks and onLoadMore for clicks, and gets onRefresh after model edits.
     */
    public DynamicNoteListener contentItemListener;
    /**
     * Passed to each text child in rebuildViews.
     */
    public OnCursorChangeListener onContentTouchListener;
    /**
     * Null until bound; rebuildViews leaves the container empty while it is null.
     */
    public ContentItems contentItems;
    /**
     * Used only to store replacement images created in syncImagesWithAlbum.
     */
    public NoteImageDao imageManager;

    /**
     * Both constructors call init, so the DAO and the click listeners are set up whichever one is
     * used.
     */
    public ContentView(Context context) {
        super(context);
        init();
    }

    /**
     * Lays children out top to bottom and installs the container's own click and long-click
     * handlers.
     */
    public final void init() {
        setOrientation(VERTICAL);
        imageManager = NoteImageDao.getInstance(getContext());

        // The long click counts as consumed only if a listener exists and its canRefresh returns
        // true; with no listener it returns false.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Every return path calls onLongClickEventExit after this enter call, so the pair
                // stays balanced whichever branch runs.
                NBSActionInstrumentation.onLongClickEventEnter(v, this);
                if (contentItemListener != null) {
                    boolean handled = contentItemListener.canRefresh();
                    NBSActionInstrumentation.onLongClickEventExit();
                    return handled;
                }

                NBSActionInstrumentation.onLongClickEventExit();
                return false;
            }
        });

        // A click on the container, not on a child, asks the listener to load more.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (contentItemListener != null) {
                    contentItemListener.onLoadMore();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    public ContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * recentTotal only affects the minimum height of the text view when the model has exactly one
     * item.
     */
    public void bindContentItems(ContentItems contentItems, int recentTotal) {
        this.contentItems = contentItems;
        rebuildViews(recentTotal);
    }

    /**
     * super is not called, so the container keeps its own background; only the current children
     * are painted.
     */
    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            view.setBackgroundColor(backgroundColor);
        }
    }

    /**
     * Must run before removeAllViews, because afterwards there are no children left to collect;
     * children of any other type are ignored.
     */
    public final void categorizeChildViews() {
        imageViews.clear();
        textViewCache.clear();

        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof ContentImageView) {
                ContentImageView imageView = (ContentImageView) view;
                imageViews.add(imageView);
            } else if (view instanceof ContentTextView) {
                ContentTextView textView = (ContentTextView) view;
                textViewCache.add(textView);
            }
        }
    }

    /**
     * A negative position means the last child: with three children, -1 becomes 2; with none, it
     * stays -1 and the method returns. An image child still has its position recorded but gets no
     * focus call. The soft keyboard is not requested.
     */
    public void focusItem(int position, boolean cursorToEnd) {
        if (ImageLoader2.isActivityDestroyed(getContext())) {
            return;
        }
        if (position < 0) {
            position = getChildCount() - 1;
        }
        if (position < 0) {
            return;
        }
        View view = getChildAt(position);
        if (view == null) {
            return;
        }
        // cursorPosition is reset to 0, which setIsEdit reads as having no saved cursor.
        this.focusPosition = position;
        this.cursorToEnd = cursorToEnd;
        this.cursorPosition = 0;
        if (view instanceof ContentTextView) {
            ContentTextView textView = (ContentTextView) view;
            textView.focusEditTextForced(cursorToEnd, false);
        }
    }

    /**
     * Same as focusItemWithActionForced with showSoftInput false.
     */
    public void focusItemWithAction(int position, boolean cursorToEnd, String action) {
        focusItemWithActionForced(position, cursorToEnd, false, action);
    }

    /**
     * Same steps as focusItem, except the caller decides whether the soft keyboard is shown.
     */
    public void focusItemInternal(int position, boolean cursorToEnd, boolean showSoftInput) {
        if (ImageLoader2.isActivityDestroyed(getContext())) {
            return;
        }
        if (position < 0) {
            position = getChildCount() - 1;
        }
        if (position < 0) {
            return;
        }
        View view = getChildAt(position);
        if (view == null) {
            return;
        }
        this.focusPosition = position;
        this.cursorToEnd = cursorToEnd;
        this.cursorPosition = 0;
        if (view instanceof ContentTextView) {
            ContentTextView textView = (ContentTextView) view;
            textView.focusEditTextForced(cursorToEnd, showSoftInput);
        }
    }


    /**
     * Same position resolution as focusItem, but the text child gets the action string through
     * focusEditTextForAction.
     */
    public void focusItemWithActionForced(final int position, final boolean cursorToEnd,
                                          final boolean showSoftInput, String action) {
        if (ImageLoader2.isActivityDestroyed(getContext())) {
            return;
        }

        // position is final, so the resolved index is kept in a local copy.
        int p = position;
        if (position < 0) {
            p = getChildCount() - 1;
        }

        if (p < 0) {
            return;
        }
        View view = getChildAt(p);
        if (view == null) {
            return;
        }
        this.focusPosition = p;
        this.cursorToEnd = cursorToEnd;
        this.cursorPosition = 0;
        if (view instanceof ContentTextView) {
            ContentTextView textView = (ContentTextView) view;
            textView.focusEditTextForAction(cursorToEnd, showSoftInput, action);
        }
    }

    /**
     * Propagates the mode to every text and image child, then, on entry only, focuses the last
     * child with the cursor at its end.
     */
    public void changeEditMode(boolean inEditMode, String action) {
        // A call with the current mode does nothing, including no refocus.
        if (editMode != inEditMode) {
            editMode = inEditMode;
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                if (view instanceof ContentTextView) {
                    ContentTextView textView = (ContentTextView) view;
                    textView.setEditMode(inEditMode);
                }
                if (view instanceof ContentImageView) {
                    ContentImageView imageView = (ContentImageView) view;
                    imageView.setEditMode(inEditMode);
                }
            }
            // Leaving edit mode makes no focus call.
            if (inEditMode) {
                focusItemWithAction(getChildCount() - 1, true, action);//编辑模式总是把cursor移到最后位置
            }
        }
    }

    //   手动编辑模式时 curToStart 为true 时 编辑框光标移到开始，否则移到末尾
    public void changeEditModeToStart(boolean inEditMode, String action, boolean curToStart) {
        // Same propagation as changeEditMode; only the focus target on entry differs.
        if (editMode != inEditMode) {
            editMode = inEditMode;
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                if (view instanceof ContentTextView) {
                    ContentTextView textView = (ContentTextView) view;
                    textView.setEditMode(inEditMode);
                }
                if (view instanceof ContentImageView) {
                    ContentImageView imageView = (ContentImageView) view;
                    imageView.setEditMode(inEditMode);
                }
            }
            if (inEditMode) {

                if (curToStart) {
                    // Child 0 with cursorToEnd false; if child 0 is an image view, only the
                    // recorded focus fields change.
                    focusItemWithAction(0, false, action);
                } else {
                    focusItemWithAction(getChildCount() - 1, true, action);
                }

            }
        }
    }


    /**
     * Builds the list of image sources in note order and opens the viewer on it, also setting each
     * NoteImage's position to its index. getContentItems first copies any edited text into the
     * model.
     */
    public void previewImage(int defaultPosition, NoteImage pImg) {
        List<NoteImage> imageList = getContentItems().getNoteImages();
        ArrayList<String> imageUrls = new ArrayList<>();

        int position = defaultPosition;
        int imageIndex = 0;
        // imageIndex ends on the last match and stays 0 if nothing matches.
        for (int i = 0; i < imageList.size(); i++) {
            NoteImage noteImage = imageList.get(i);
            noteImage.setPosition(i);
            String targetPath = pImg.getLocalPath();
            String targetPath2 = noteImage.getLocalPath();

            // When pImg has a local path, images are matched by local path and every image is
            // listed.
            if (!TextUtils.isEmpty(targetPath)) {
                if (!TextUtils.isEmpty(targetPath2)) {
                    if (targetPath.equals(targetPath2)) {
                        imageIndex = i;
                    }
                }

                // A local file that no longer exists is replaced by the image URL when one is
                // present. Example: images b (missing /b.jpg, URL u) and a (/a.jpg) with pImg
                // /a.jpg give [u, /a.jpg] and imageIndex 1.
                File targetFile = new File(targetPath2);
                if (!targetFile.exists()) {
                    if (!TextUtils.isEmpty(noteImage.getImgUrl())) {
                        targetPath2 = noteImage.getImgUrl();
                    }
                }

                imageUrls.add(targetPath2);
            } else {
                // Otherwise images are matched by URL, and images are listed only if pImg's URL is
                // non-empty; if both of pImg's values are empty the list stays empty.
                targetPath = pImg.getImgUrl();
                targetPath2 = noteImage.getImgUrl();
                if (!TextUtils.isEmpty(targetPath)) {
                    if (!TextUtils.isEmpty(targetPath2)) {
                        if (targetPath.equals(targetPath2)) {
                            imageIndex = i;
                        }
                    }
                    imageUrls.add(targetPath2);
                }
            }
        }

        // A non-negative defaultPosition wins over the matched index.
        if (position < 0) {
            position = imageIndex;
        }

        // The start index is an index into imageUrls, which matches imageList order whenever every
        // image is added.
        TopicImageViewerActivity.openUrlsWithCheck(getContext(), imageUrls, position, true);
    }

    public void setAddRecentImage(boolean addRecentImage) {
        this.addRecentImage = addRecentImage;
    }

    /**
     * The count is used as recentTotal, so it only decides the single-item minimum height.
     */
    public void setAttachmentCount(int attachmentCount) {
        rebuildViews(attachmentCount);
    }

    public void setContentItemListener(DynamicNoteListener contentItemListener) {
        this.contentItemListener = contentItemListener;
    }

    /**
     * Binds with recentTotal 0, so a note with one item gets a 140dp minimum text height.
     */
    public void setContentItems(ContentItems contentItems) {
        bindContentItems(contentItems, 0);
    }

    /**
     * Unlike changeEditMode, entering edit mode restores the cursor saved by requestFocusAt when
     * it is non-zero; a saved cursor of 0 falls back to the end of the last child.
     */
    public void setIsEdit(boolean edit) {
        if (editMode != edit) {
            editMode = edit;
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                if (view instanceof ContentTextView) {
                    ContentTextView textView = (ContentTextView) view;
                    textView.setEditMode(edit);
                }
                if (view instanceof ContentImageView) {
                    ContentImageView imageView = (ContentImageView) view;
                    imageView.setEditMode(edit);
                }
            }
            if (edit) {
                // cursorPosition stays 0 after focusItem and the other focus methods, so only
                // requestFocusAt leaves a value here.
                if (cursorPosition != 0) {
                    requestFocusAt(focusPosition, cursorPosition);
                } else {
                    focusItem(getChildCount() - 1, true);//编辑模式总是把cursor移到最后位置
                }
            }
        }
    }

    public void setOnContentTouchListener(OnCursorChangeListener onContentTouchListener) {
        this.onContentTouchListener = onContentTouchListener;
    }

    /**
     * Each child's text is followed by ";": two children give "A;B;" and an empty container gives
     * "".
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            builder.append(view.toString());
            builder.append(";");
        }
        return builder.toString();
    }

    /**
     * Applies image-preview results back to the model: images deleted in the preview are removed,
     * replaced ones are swapped for a new stored NoteImage at the same index, and the rest are
     * kept. The model is then updated, rebound and the listener refreshed.
     */
    public void syncImagesWithAlbum(List<AlbumItem> albumList) {
        ContentItems contentItems = getContentItems();

        List<NoteImage> imageList = contentItems.getNoteImages();
        // Counts down so that, after the decrement, it is the current image's index among the
        // images counted from the front, when getNoteImages lists the same images as the items;
        // with three images, the last one gets 2.
        int allNewsImagesCount = imageList.size();

        int contentItemsSize = contentItems.size();

        // Walking from the end means a removal or replacement at index never shifts the items
        // still to be visited.
        for (int index = contentItemsSize - 1; index >= 0; index--) {
            Parcelable contentItem = contentItems.get(index);
            if (contentItem instanceof NoteImage) {
                allNewsImagesCount--;

                NoteImage noteImage = (NoteImage) contentItem;
                // 只有预览中被删除（opt 为 1）的图片才会从内容中移除
                boolean shouldDelete = false;

                // The first album entry that decides this image ends the search with break; if
                // none matches, the image is kept.
                for (AlbumItem albumItem : albumList) {
                    PreviewResult previewResult = albumItem.getResult();
                    if (previewResult != null) {
                        // Only a result whose position equals this image's index among the images
                        // is considered.
                        if (previewResult.getPosition() == allNewsImagesCount) {
                            // opt 0 keeps the image when the album entry's path or URL matches it.
                            if (previewResult.getOpt() == 0) {
                                if (!TextUtils.isEmpty(albumItem.getMediaPath())) {
                                    if (TextUtils.equals(albumItem.getMediaPath(), noteImage.getLocalPath())) {
                                        break;
                                    }
                                }
                                if (!TextUtils.isEmpty(albumItem.getMediaUrl())) {
                                    if (TextUtils.equals(albumItem.getMediaUrl(), noteImage.getImgUrl())) {
                                        break;
                                    }
                                }

                            } else {
                                // Match on the preview's image path first, then on its URL; a
                                // match ends the search whatever the opt, so opt values other than
                                // 1 and 2 keep the image.
                                if (!TextUtils.isEmpty(previewResult.getImagePath())
                                        && TextUtils.equals(previewResult.getImagePath(), noteImage.getLocalPath())) {
                                    if (previewResult.getOpt() == 1) {
                                        shouldDelete = true;
                                        break;
                                    }
                                    // opt 2 replaces the item in place: the new image takes the
                                    // album entry's path and original-upload flag, a fresh random
                                    // UUID code and an empty URL, and is saved through the DAO
                                    // before insertion. shouldDelete stays false, so the item is
                                    // not removed again below.
                                    if (previewResult.getOpt() == 2) {
                                        //remove previewResult.getImagePath
                                        contentItems.remove(index);
                                        //add new image
                                        String imagePath = albumItem.getMediaPath();
                                        // Same replacement as the path-match branch above, reached
                                        // when the URL matched instead.
                                        NoteImage noteImage1 = new NoteImage();
                                        noteImage1.setLocalPath(imagePath);
                                        noteImage1.setUploadOriginal(albumItem.isUploadOriginal());
                                        String code = UUID.randomUUID().toString();
                                        noteImage1.setCode(code);
                                        noteImage1.setImgUrl("");

                                        //保存到数据库中
                                        imageManager.insertImage(noteImage1);
                                        contentItems.add(index, noteImage1);
                                    }
                                    break;
                                }

                                if (!TextUtils.isEmpty(previewResult.getUrl())
                                        && TextUtils.equals(previewResult.getUrl(), noteImage.getImgUrl())) {
                                    if (previewResult.getOpt() == 1) {
                                        shouldDelete = true;
                                        break;
                                    }
                                    if (previewResult.getOpt() == 2) {
                                        //remove previewResult.getImagePath
                                        contentItems.remove(index);
                                        //add new image
                                        String imagePath = albumItem.getMediaPath();
                                        NoteImage noteImage1 = new NoteImage();
                                        noteImage1.setLocalPath(imagePath);
                                        noteImage1.setUploadOriginal(albumItem.isUploadOriginal());
                                        String code = UUID.randomUUID().toString();
                                        noteImage1.setCode(code);
                                        noteImage1.setImgUrl("");

                                        //保存到数据库中
                                        imageManager.insertImage(noteImage1);
                                        contentItems.add(index, noteImage1);
                                    }
                                    break;
                                }
                            }
                        }
                    } else {
                        // Album entries with no preview result keep the image when their path or
                        // URL matches.
                        if (!TextUtils.isEmpty(albumItem.getMediaPath())) {
                            if (TextUtils.equals(albumItem.getMediaPath(), noteImage.getLocalPath())) {
                                break;
                            }
                        }
                        if (!TextUtils.isEmpty(albumItem.getMediaUrl())) {
                            if (TextUtils.equals(albumItem.getMediaUrl(), noteImage.getImgUrl())) {
                                break;
                            }

                        }
                    }

                }

                // Removing at index is safe here because only items after it have been visited so
                // far.
                if (shouldDelete) {
                    contentItems.remove(index);
                }
            }
        }

        // Rebinding with recentTotal 0 rebuilds every child from the edited model.
        contentItems.updateItems();
        setContentItems(contentItems);
        if (contentItemListener != null) {
            contentItemListener.onRefresh();
        }
    }

    /**
     * Copies edited text into the model, updates it and rebinds; it does not call onRefresh, which
     * its callers do.
     */
    public void refreshContentItems() {
        ContentItems contentItems = getContentItems();
        contentItems.updateItems();
        setContentItems(contentItems);
    }

    /**
     * Inserts the images' text forms into a text child at the cursor, rebuilds from the model and
     * refocuses later. The target is the first focused text child, or else the last text child;
     * with no text child nothing happens.
     */
    public void insertImages(final NoteImage... images) {
        ContentTextView textView = null;
        int position = -1;
        // 没有获得焦点的文本控件时使用最后一个文本控件的位置
        int lastTextPosition = 0;
        // textView ends as the focused text child, or else the last one scanned, which sits at
        // lastTextPosition.
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof ContentTextView) {
                textView = (ContentTextView) view;
                if (textView.isFocused()) {
                    position = i;
                    break;
                }
                lastTextPosition = i;
            }
        }
        if (position < 0) {
            position = lastTextPosition;
        }
        if (textView == null) {
            return;
        }
        EditText editText = textView.getEditText();
        String text = editText.getText().toString();
        // Inserts at the end of the text unless the EditText itself has focus, in which case the
        // selection start is used.
        int cursorPosition = text.length();
        if (editText.isFocused()) {
            cursorPosition = editText.getSelectionStart();
        }
        Editable editable = editText.getText();
        StringBuilder builder = new StringBuilder();
        // position grows by two per image: inserting two images into text child 1 gives 5.
        for (NoteImage image : images) {
            builder.append(image.getString());
            position += 2;
        }
        // A newline just before the cursor is dropped first: "ab\n" with cursor 3 becomes "ab",
        // and insertion happens at 2.
        if (cursorPosition > 0) {
            if (text.charAt(cursorPosition - 1) == '\n') {
                editable.delete(cursorPosition - 1, cursorPosition);
                cursorPosition -= 1;
            }
        }
        // refreshContentItems then copies this edited text into the model and rebuilds the
        // children from it.
        editable.insert(cursorPosition, builder.toString());
        refreshContentItems();

        if (contentItemListener != null) {
            contentItemListener.onRefresh();
        }
        // The runnable runs 100 ms later and reads addRecentImage then, not when posted.
        final int pos = position;
        handler.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);

                // For a recent image the focus goes two children earlier with the cursor at the
                // end (target 5 becomes 3); otherwise it goes to the computed child with the
                // cursor at the start.
                if (addRecentImage) {
                    focusItem(pos - 2, true);
                    addRecentImage = false;
                } else {
                    focusItem(pos, false);
                }

                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 100);
    }

    /**
     * If the activity is destroyed, the current children are left untouched. Otherwise the
     * children are cached, removed and rebuilt one per text (type 1) or image (type 2) item; other
     * types get no view. Cached views that are not reused are dropped.
     */
    public void rebuildViews(int recentTotal) {
        if (ImageLoader2.isActivityDestroyed(getContext())) {
            return;
        }
        // Collected before removal so matching views can be reattached below.
        categorizeChildViews();

        // Happens before the null check, so an unbound model leaves the container empty.
        removeAllViews();
        if (contentItems == null) {
            return;
        }
        for (int i = 0; i < contentItems.size(); i++) {
            int type = contentItems.getContentType(i);
            if (type == 1) {
                NoteText noteText = (NoteText) contentItems.get(i);
                int size = contentItems.size();
                int minHeight = 0;
                // Only a note made of one text item gets a minimum height: 100dp when recentTotal
                // is non-zero, else 140dp; every other text view gets 0.
                if (size == 1) {
                    minHeight = (int) (recentTotal != 0 ?
                            DimensionUtils.dpToPx(getContext(), 100) : DimensionUtils.dpToPx(getContext(), 140));
                }
                addTextView(noteText, minHeight);
            } else if (type == 2) {
                NoteImage noteImage = (NoteImage) contentItems.get(i);
                addImageView(noteImage);
            }
        }

        // Listeners are reassigned to every child, reused ones included, so a listener set after
        // binding reaches them on the next rebuild.
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof ContentTextView) {
                ContentTextView textView = (ContentTextView) view;
                textView.setContentItemListener(contentItemListener);
                textView.setOnContentTouchListener(onContentTouchListener);
            }
            if (view instanceof ContentImageView) {
                ContentImageView imageView = (ContentImageView) view;
                imageView.setContentItemListener(contentItemListener);
            }
        }

    }

    //刷新ContentTextView 的最小高度
    public void updateMinHeight(int minHeight, int recentTotal) {
        // Acts only when the model has exactly one item and child 0 is a text view; a non-zero
        // recentTotal forces 100dp instead of minHeight.
        if (ImageLoader2.isActivityDestroyed(getContext())) {
            return;
        }
        if (contentItems == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof ContentTextView) {
                // Only index 0 qualifies, so the loop stops once that first child is set.
                if (contentItems.size() == 1) {
                    if (i == 0) {
                        ContentTextView textView = (ContentTextView) view;
                        textView.setMinHeight(
                                recentTotal != 0 ?
                                        (int) DimensionUtils.dpToPx(getContext(), 100) : minHeight);

                        break;
                    }

                }
            }
        }
    }

    /**
     * Rebuilds with recentTotal 0, keeping the current model.
     */
    public void reloadContent() {
        rebuildViews(0);
    }

    /**
     * In edit mode, copies each text child's current text into the NoteText at the same index,
     * relying on child i matching item i. Outside edit mode the model is returned as stored.
     */
    public ContentItems getContentItems() {
        ContentTextView lastView = null;
        if (editMode) {
            for (int i = 0; i < contentItems.size(); i++) {
                if (contentItems.getContentType(i) == 1) {
                    NoteText noteText = (NoteText) contentItems.get(i);
                    ContentTextView textView = (ContentTextView) getChildAt(i);
                    if (textView != null) {
                        // If the same view shows up again, the copying stops there.
                        if (lastView == textView) {//已经取过了，不用再取了
                            break;
                        }
                        lastView = textView;
                        noteText.setText(textView.getText());
                    }
                }
            }
        }
        return contentItems;
    }

    /**
     * Same position resolution as focusItem, but it keeps the given cursor, which setIsEdit later
     * restores when it is non-zero.
     */
    public void requestFocusAt(int position, int cursorPosition) {
        if (ImageLoader2.isActivityDestroyed(getContext())) {
            return;
        }
        if (position < 0) {
            position = getChildCount() - 1;
        }
        if (position < 0) {
            return;
        }
        View view = getChildAt(position);
        if (view == null) {
            return;
        }
        this.focusPosition = position;
        this.cursorPosition = cursorPosition;
        // A specific cursor replaces the to-end choice.
        this.cursorToEnd = false;
        if (view instanceof ContentTextView) {
            ContentTextView textView = (ContentTextView) view;
            textView.focusAtCursor(cursorPosition);
        }
    }

    /**
     * Null items add no view. The view's position is the child count before it is added, which is
     * its own index.
     */
    public final void addTextView(NoteText noteText, int minHeight) {
        if (noteText == null) {
            return;
        }
        ContentTextView textView;
        // A reused view keeps its earlier edit-mode state; only a new view takes editMode here.
        if (!textViewCache.isEmpty()) {
            textView = textViewCache.remove(0);
        } else {
            textView = new ContentTextView(this.getContext());
            textView.setEditMode(editMode);
        }
        textView.setNoteText(noteText);
        textView.setPosition(getChildCount());
        textView.setMinHeight(minHeight);
        this.addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Only a newly created view gets the NoteImage and the current editMode; a reattached one
     * keeps the ones it had.
     */
    public final void addImageView(final NoteImage noteImage) {
        if (noteImage == null) {
            return;
        }
        // Requiring a detached view means two equal images never share one view: the second gets a
        // new one.
        ContentImageView imageView = findDetachedImageView(noteImage);
        if (imageView == null) {
            imageView = new ContentImageView(getContext());
            imageView.setNoteImage(noteImage);
            imageView.setEditMode(editMode);
        }
        imageView.setPosition(getChildCount());
        this.addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Returns the first cached view that holds an equal NoteImage and has no parent, or null.
     */
    public final ContentImageView findDetachedImageView(NoteImage noteImage) {
        for (ContentImageView imageView : imageViews) {
            if (noteImage.equals(imageView.getNoteImage())) {
                if (imageView.getParent() == null) {
                    return imageView;
                }
            }
        }
        return null;
    }

    /**
     * Removes one item, rebinds and, 100 ms later, focuses the previous child with the cursor at
     * the end of its text. Example: deleting the image at 2 after the text "hello" saves cursor 5
     * and then calls requestFocusAt(1, 5).
     */
    public void deleteItem(final int position) {
        ContentItems contentItems = getContentItems();
        int cursorPosition = 0;
        // For position > 0 the preceding item is cast to NoteText, so it must be a text item; an
        // empty or null text leaves the cursor at 0.
        if (position > 0) {
            NoteText prevNoteText = (NoteText) contentItems.get(position - 1);
            if (prevNoteText != null && !TextUtils.isEmpty(prevNoteText.getText()))
                cursorPosition = prevNoteText.getText().length();
        }
        // The model is read through getContentItems first, so edited text is kept before removal.
        contentItems.remove(position);
        contentItems.updateItems();
        setContentItems(contentItems);
        if (contentItemListener != null) {
            contentItemListener.onRefresh();
        }
        final int cursor = cursorPosition;
        // For position 0 the focus call gets -1, which resolves to the last child.
        handler.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                requestFocusAt(position - 1, cursor);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 100);
    }

}
