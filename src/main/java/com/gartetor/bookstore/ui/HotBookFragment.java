/*
 * Shows hot-book groups that a background BookListTask delivers one at a time. Each delivered
 * group becomes a titled horizontal row of book items, with missing covers and the group icon
 * fetched asynchronously, and is appended to the container with a thin gray divider after it. When
 * loading ends, the trailing divider is removed and the host activity is notified. Book and group
 * clicks from the rows are forwarded to the host, which must implement HotBookListener. The
 * container and inflater come from onCreateView and the group list from onActivityCreated, so
 * loading relies on that lifecycle order.
 */
package com.gartetor.bookstore.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.core.DefaultFragment;
import com.gartetor.R;
import com.gartetor.bookstore.document.BaseBookInfo;
import com.gartetor.bookstore.document.BookInfo;
import com.gartetor.bookstore.document.HotBookGroup;
import com.gartetor.bookstore.view.NewBookView;
import com.gartetor.bookstore.view.TitleHorizonScrollView;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.DocumentNameUtils;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.task.BookListTask;
import image.ImageLoadingListener2;
import resource.cache.CacheFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class HotBookFragment extends DefaultFragment
        implements NewBookView.BookClickListener, TitleHorizonScrollView.TitleScrollListener {
    /**
     * One shared loader serves both the book covers and the group icons.
     */
    public SSImageLoader imageLoader = SSImageLoader.getInstance();
    /**
     * Set in onCreateView; every row and divider is appended here.
     */
    public LinearLayout container;
    /**
     * Captured in onCreateView; appendHotBookGroup shows nothing while this is still null.
     */
    public LayoutInflater inflater;

    /**
     * Holds the groups received so far; its size when a row is built picks that row's divider
     * color.
     */
    public List<HotBookGroup> hotBookGroups;
    public HotBookListener listener;

    /**
     * Kept so onDestroy can cancel a load that is still running.
     */
    public BookListTask loadTask;

    public NBSTraceUnit traceUnit;

    @Override
    public void onBookClick(BaseBookInfo bookInfo) {
        if (listener != null && bookInfo != null) {
            // The cast assumes each book reaching this point is a BookInfo; any other BaseBookInfo
            // subtype would throw ClassCastException.
            listener.onBookClick((BookInfo) bookInfo);
        }
    }

    @Override
    public void onHotBookGroupClick(HotBookGroup hotBookInfo) {
        if (listener != null && hotBookInfo != null) {
            listener.onHotBookGroupClick(hotBookInfo);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list is created here, just before the load starts, because the task callbacks read
        // and add to it.
        hotBookGroups = new ArrayList<HotBookGroup>();
        loadHotBooks();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the hosting activity does not implement HotBookListener.
        listener = (HotBookListener) activity;
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Tracing starts before the superclass runs so that onCreate itself is measured.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.gartetor.bookstore.ui.HotBookFragment",
                container);
        // Inflated without a parent, so the root gets no layout params from the container
        // argument.
        View root = inflater.inflate(R.layout.fragment_hotbook_list, null);
        this.inflater = inflater;
        this.container = (LinearLayout) root.findViewById(R.id.nContainer);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.gartetor.bookstore.ui.HotBookFragment");
        return root;
    }

    @Override
    public void onDestroy() {
        // Cancels only a load that exists and is not already cancelled.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.gartetor.bookstore.ui.HotBookFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.gartetor.bookstore.ui.HotBookFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.gartetor.bookstore.ui.HotBookFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.gartetor.bookstore.ui.HotBookFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void loadHotBooks() {
        loadTask = new BookListTask(new TaskCallback() {
            @Override
            public void onPreExecute() {
                // Clearing both the list and the views lets a repeated load start from an empty
                // screen.
                hotBookGroups.clear();
                container.removeAllViews();
            }

            @Override
            public void onPostExecute(Object obj) {
                // If no group arrived, the child count is 0, so getChildAt(-1) returns null, the
                // instanceof test fails, and nothing is removed.
                if (listener != null) {
                    listener.onLoadFinished();
                }

                // Drop the divider that follows the last group
                if (container.getChildAt(container.getChildCount() - 1) instanceof ImageView) {
                    container.removeViewAt(container.getChildCount() - 1);
                }
            }

            @Override
            public void onUpdateProgress(Object obj) {
                HotBookGroup hotBookGroup = (HotBookGroup) obj;
                // The row is built before the group is added, so the list size during the build
                // equals the group's index.
                appendHotBookGroup(hotBookGroup);
                hotBookGroups.add(hotBookGroup);
            }
        });
        loadTask.execute();
    }

    public final void appendHotBookGroup(final HotBookGroup hotBooks) {
        // A detached fragment or a missing view hierarchy skips the row, but onUpdateProgress
        // still adds the group to the list.
        if (this.getActivity() == null || inflater == null) {
            return;
        }
        final TitleHorizonScrollView titleView = (TitleHorizonScrollView) inflater.inflate(R.layout.book_store_listview, null);
        titleView.getTvTitle().setText(hotBooks.name);
        // Example: the first group sees size 0 and gets a yellow divider line, the second sees
        // size 1 and gets green, and later groups keep the layout's default.
        if (this.hotBookGroups.size() == 0) {
            titleView.getLineDivider().setBackgroundColor(getResources().getColor(R.color.yellow_ed9f2f));
        } else if (this.hotBookGroups.size() == 1) {
            titleView.getLineDivider().setBackgroundColor(getResources().getColor(R.color.green_8dc033));
        }
        titleView.setHotBookInfo(hotBooks);
        titleView.setListener(this);

        for (BaseBookInfo bookInfo : hotBooks.books) {
            // If the fragment detaches partway through, the remaining books are skipped rather
            // than inflated.
            if (this.getActivity() == null) {
                continue;
            }
            final NewBookView bookView = (NewBookView) inflater.inflate(R.layout.book_store_hot_book_item, null);
            titleView.getLlcontainer().addView(bookView);
            bookView.setOnBookViewClickListener(HotBookFragment.this);
            bookView.setBookInfo(bookInfo);
            // The cover cache file name is derived from the md5 of the cover URL, so the same URL
            // always maps to the same path.
            String coverPath = CacheFileUtil.getOpdsCoverPath(String.valueOf(DocumentNameUtils.md5(bookInfo.getBookCover())));
            // A download starts only when a path was produced and no file exists there yet; the
            // bitmap is applied to this item's own cover view.
            if (!StringUtils3.isEmpty(coverPath) && !new File(coverPath).exists()) {
                imageLoader.loadImage(bookInfo.getBookCover(), new ImageLoadingListener2() {
                    @Override
                    public void onComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage != null) {
                            bookView.getCoverView().setImageBitmap(loadedImage);
                        }
                    }
                });
            }
        }
        if (!StringUtils3.isEmpty(hotBooks.imageUrl)) {
            final String iconPath = CacheFileUtil.getIconPath(hotBooks.imageUrl);
            // The icon is first read synchronously from its local cache path.
            Bitmap bitmap = imageLoader.loadLocalImageSync(iconPath);
            if (bitmap != null) {
                titleView.getBook_icon().setImageBitmap(bitmap);
            } else {
                imageLoader.loadImage(hotBooks.imageUrl, new ImageLoadingListener2() {
                    @Override
                    public void onComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage != null) {
                            // On a cache miss, the downloaded icon is saved to the cache path so
                            // the next build can read it locally.
                            ImageLoader2.saveBitmap(loadedImage, iconPath);
                            titleView.getBook_icon().setImageBitmap(loadedImage);
                        }
                    }
                });
            }
        }
        container.addView(titleView);
        ImageView imageView = new ImageView(getActivity());
        imageView.setBackgroundResource(R.color.gray_b2b2b2);
        // The divider is 1 px high and full width, with 12 dp margins on both sides; one follows
        // every row until onPostExecute removes the last.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        lp.setMargins((int) DimensionUtils.dpToPx(getActivity(), 12), 0, (int) DimensionUtils.dpToPx(getActivity(), 12), 0);
        imageView.setLayoutParams(lp);
        container.addView(imageView);
    }

    public static HotBookFragment newInstance() {
        HotBookFragment fragment = new HotBookFragment();
        // A freshly constructed fragment normally has no arguments, so an empty Bundle is set
        // here.
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Implemented by the hosting activity; onAttach casts the activity to this type.
     */
    public interface HotBookListener {
        void onBookClick(BaseBookInfo bookInfo);

        void onHotBookGroupClick(HotBookGroup hotBookGroup);

        void onLoadFinished();
    }
}
