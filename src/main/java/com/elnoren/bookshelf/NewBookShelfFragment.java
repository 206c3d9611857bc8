/*
 * Shows the books of one shelf category in an editable list where the user can select books to
 * delete or drag rows into a new order. onCreateView must run readArguments, initView,
 * initComponents and then bindListeners in that order, because each step reads fields the one
 * before it set. Each onResume calls loadShelf, which queries the shelf content provider on a
 * background thread and refills shelfBooks on the main thread. The adapter calls back through
 * adapterCallback to check and toggle selection, to fetch book records and to get reading
 * progress, which loads lazily into readingRecords and is redrawn by a debounced handler message.
 * The right button saves the dragged order and closes the screen, while delete asks for
 * confirmation, passes a copy of the selection to BookshelfManager and then reloads.
 */
package com.elnoren.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.book.BookUtils;

import com.elnoren.bookshelf.dao.BookSync;
import com.elnoren.bookshelf.dao.ShelfProvider;
import com.elnoren.bookshelf.view.BookShelfRecyclerView;
import com.elnoren.core.dao.BaseDao;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.dao.BookDao;
import com.elnoren.dao.RecentBookDao;
import com.elnoren.dao.ShelfDao;
import com.elnoren.dao.SqliteBookDao;
import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;
import com.elnoren.download.book.BookDownloadProvider;
import com.elnoren.reader.ReadingRecordLoader;
import com.elnoren.reader.ReadingRecordLoaderCallback;
import com.elnoren.reader.db.ReadingRecord;
import com.elnoren.router.reader.bean.CBook;
import com.gartetor.R;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

/**
 * 描述 书架的fragment.
 */
@NBSInstrumented
public class NewBookShelfFragment extends Fragment {

    public NBSTraceUnit traceUnit;
    /**
     * The list handed to the adapter's constructor; this class only changes it in place (clear,
     * addAll, swap) and then notifies the adapter, so the adapter and this field keep referring to
     * the same list object.
     */
    public List<Book> shelfBooks = new ArrayList<>();
    /**
     * Selected books are matched by ssid, not by object identity, and this list is cleared on
     * every reload.
     */
    public List<Book> selectedBooks = new ArrayList<>();
    /**
     * Keyed by the CBook ssid; once a key is present, even with a null record,
     * computeReadingPercent stops requesting that book's record again.
     */
    public Map<String, ReadingRecord> readingRecords = new HashMap<>();
    public ShelfDao shelfDao;
    public RecentBookDao shelfHelper;
    public BookDownloadProvider downloadProvider;
    public ReadingRecordLoader recordLoader;
    /**
     * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
     * creates the fragment.
     */
    public RefreshHandler refreshHandler = new RefreshHandler();
    public BookDao bookDao;

    public View backView;
    public TextView titleView;
    public Button rightButton;
    public BookShelfRecyclerView bookListView;
    public NewBookShelfAdapter adapter;
    public ItemTouchHelper itemTouchHelper;
    public BookShelfTouchHelpCallback touchCallback;
    public Button leftButton2;
    public TextView deleteView;
    public String title;
    public String classify;
    /**
     * Set once a delete job completes; the back button then reports RESULT_OK to the calling
     * activity.
     */
    public boolean dataChanged;

    /**
     * The arguments may hold "title" and "classify", which readArguments reads when the view is
     * created.
     */
    public static NewBookShelfFragment newInstance(Bundle args) {
        NewBookShelfFragment fragment = new NewBookShelfFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public NewBookShelfFragment() {

    }

    /**
     * Every selection check here goes through containsBook, so two Book objects with the same ssid
     * count as the same selected book.
     */
    public NewBookShelfAdapter.BookShelfListener adapterCallback = new NewBookShelfAdapter.BookShelfListener() {
        @Override
        public boolean isBookChecked(Book book) {
            return containsBook(book);
        }

        @Override
        public Book getBookRecord(Book book) {
            return loadBookInfo(book);
        }

        @Override
        public float getReadProgress(Book book) {
            return computeReadingPercent(book);
        }

        @Override
        public void onHolderTouched(NewBookShelfAdapter.BookViewHolder holder) {
            itemTouchHelper.startDrag(holder);
        }

        @Override
        public void toggleBook(Book book) {
            // Toggling removes the book by ssid if present, otherwise adds it, and then restyles
            // the delete button to match the new selection.
            if (containsBook(book)) {
                removeFromSelection(book);
            } else {
                selectedBooks.add(book);
            }
            updateDeleteButtonState();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.bookshelf.NewBookShelfFragment", container);
        View view = inflater.inflate(R.layout.fragment_new_bookshelf, null);
        // readArguments must come first because initView puts the title it sets into the title
        // view.
        readArguments();
        initView(view);
        initComponents();
        bindListeners();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.bookshelf.NewBookShelfFragment");
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.bookshelf.NewBookShelfFragment");
        super.onResume();
        // Reloading here also clears the selection, so returning to this screen always starts with
        // nothing selected.
        loadShelf(classify);
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.bookshelf.NewBookShelfFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.bookshelf.NewBookShelfFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.bookshelf.NewBookShelfFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Without arguments classify stays null, which makes loadShelf list only books whose classify
     * column is null.
     */
    public final void readArguments() {
        Bundle arg = getArguments();
        if (arg == null) {
            title = getString(R.string.bookshelf_batch_edit);
        } else {
            String title = arg.getString("title");
            if (StringUtils3.isEmpty(title)) {
                this.title = getString(R.string.bookshelf_batch_edit);
            } else {
                this.title = title;
            }
            classify = arg.getString("classify");
        }
    }

    /**
     * Compares only the counts: with five books on the shelf and five selected this returns true,
     * and it does not check which books are selected.
     */
    public final boolean isAllSelected() {
        return selectedBooks.size() == shelfBooks.size();
    }

    public final void bindListeners() {
        backView.setOnClickListener(new ToolbarClickListener());
        rightButton.setOnClickListener(new ToolbarClickListener());
        leftButton2.setOnClickListener(new ToolbarClickListener());
        deleteView.setOnClickListener(new ToolbarClickListener());
        adapter.setListener(adapterCallback);
    }

    public final void initView(View view) {
        backView = view.findViewById(R.id.btnLeft);
        titleView = view.findViewById(R.id.tvTitle);
        rightButton = view.findViewById(R.id.btnRight);
        // Hidden until touchListener.onMove reports a real move, which is when there is a new
        // order to save.
        rightButton.setVisibility(View.GONE);
        rightButton.setText("");
        rightButton.setTextColor(Color.parseColor(""));
        bookListView = view.findViewById(R.id.rvBookList);
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        leftButton2 = view.findViewById(R.id.btnLeft2);
        leftButton2.setVisibility(View.GONE);
        deleteView = view.findViewById(R.id.btn_delete);
    }

    public final void initComponents() {
        bookDao = new SqliteBookDao(getActivity());
        shelfDao = new SqliteShelfDao(getActivity());
        shelfHelper = new com.elnoren.bookshelf.dao.RecentBookDao(requireContext());
        downloadProvider = new BookDownloadProvider();
        downloadProvider.attach(getActivity());
        recordLoader = new ReadingRecordLoader(getActivity());
        bookListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new NewBookShelfAdapter(getActivity(), shelfBooks);
        bookListView.setAdapter(adapter);
        // Drag events from the callback reach touchListener, which reorders shelfBooks; holders
        // can also start a drag through onHolderTouched.
        touchCallback = new BookShelfTouchHelpCallback(touchListener);
        touchCallback.setDragEnabled(true);
        itemTouchHelper = new ItemTouchHelper(touchCallback);
        itemTouchHelper.attachToRecyclerView(bookListView);
    }

    /**
     * Queries the shelf provider for one classify value, sorted by orderBy and then updateTime,
     * both descending, so higher order values come first and ties put the newest update on top.
     */
    public final void loadShelf(String classify) {
        Observable.create(new ObservableOnSubscribe<Cursor>() {
            @Override
            public void subscribe(ObservableEmitter<Cursor> emitter) throws Exception {
                Context mContext = getActivity();
                Cursor cursor;
                // A null or empty classify selects rows where classify is null rather than
                // matching an empty string.
                if (!StringUtils3.isEmpty(classify)) {
                    cursor = mContext.getContentResolver()
                            .query(ShelfProvider.getBooksUri(),
                                    null, "classify=?", new String[]{classify},
                                    "t_shelf.orderBy desc,t_shelf.updateTime desc");
                } else {
                    cursor = mContext.getContentResolver()
                            .query(ShelfProvider.getBooksUri(),
                                    null, "classify is null", null,
                                    "t_shelf.orderBy desc,t_shelf.updateTime desc");
                }
                // Emits exactly one cursor; the map step closes it after mapping the rows to
                // books.
                emitter.onNext(cursor);
            }
        }).map(new Function<Cursor, List<Book>>() {
            @Override
            public List<Book> apply(Cursor cursor) throws Exception {
                List<Book> list = new ArrayList<>();
                // An anonymous BaseDao subclass is used only to reuse its cursor-to-list mapping
                // with the shelf DAO's mapper.
                new BaseDao() {}.query(list, cursor, SqliteShelfDao.BOOK_INFO_MAPPER);
                cursor.close();
                // Drops only the first book whose ssid equals BookShelfFragment.DEFAULT_CODE and
                // then stops scanning, so that entry never appears in this editor.
                for (int i = 0; i < list.size(); i++) {
                    if (StringUtils3.isEqual(list.get(i).ssid, BookShelfFragment.DEFAULT_CODE)) {
                        list.remove(i);
                        break;
                    }
                }
                return list;
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<Book>>() {
            @Override
            public void accept(List<Book> books) throws Exception {
                // Clearing the selection with the list keeps selectedBooks from holding books that
                // may no longer be shown.
                shelfBooks.clear();
                selectedBooks.clear();
                shelfBooks.addAll(books);
                adapter.notifyDataSetChanged();
                updateDeleteButtonState();
            }
        });
    }


    /**
     * An empty selection gives the button a transparent background; any selected book switches it
     * to white text on a filled background.
     */
    public final void updateDeleteButtonState() {
        if (selectedBooks.isEmpty()) {
            deleteView.setTextColor(Color.parseColor(""));
            deleteView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            deleteView.setTextColor(Color.WHITE);
            deleteView.setBackgroundColor(Color.parseColor(""));
        }
    }


    /**
     * Removes only the first entry with a matching ssid and breaks at once, so removing from the
     * list inside the loop never skips an index.
     */
    public final void removeFromSelection(Book target) {
        for (int i = 0; i < selectedBooks.size(); i++) {
            Book book = selectedBooks.get(i);
            if (StringUtils3.isEqual(book.ssid, target.ssid)) {
                selectedBooks.remove(i);
                break;
            }
        }
    }

    public final boolean containsBook(Book book) {
        for (Book item : selectedBooks) {
            if (StringUtils3.isEqual(item.ssid, book.ssid)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Debounces redraws: each call cancels any pending refresh and posts a new one 200 ms later,
     * so five records arriving 50 ms apart give one redraw, 200 ms after the last.
     */
    public final void scheduleRefresh() {
        refreshHandler.removeMessages(RefreshHandler.MESSAGE_REFRESH_PROGRESS);
        refreshHandler.sendEmptyMessageDelayed(RefreshHandler.MESSAGE_REFRESH_PROGRESS, 200);
    }

    @NBSInstrumented
    public class ToolbarClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            int id = v.getId();
            if (id == R.id.btnLeft) {
                // Reports RESULT_OK only if a delete has completed since the screen opened.
                if (dataChanged) getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            } else if (id == R.id.btnRight) {
                // leftButton2 also has this listener but no branch here, so its clicks do nothing.
                saveOrderInBackground();
            } else if (id == R.id.btn_delete) {
                showDeleteDialog();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * Copying the selection keeps the background job's list fixed even though the reload after it
     * finishes clears selectedBooks.
     */
    public final void deleteSelectedBooks() {
        List<Book> booksToDelete = new ArrayList<>();
        booksToDelete.addAll(selectedBooks);
        JobFactory.createRetryJob().submit(new BackgroundWork<Long>() {
            @Override
            public Long doInBackground() {
                BookshelfManager shelfManager = BookshelfManager.getInstance();
                shelfManager.uploadBooks(booksToDelete);
                return 0L;
            }
        }).enqueueWithLifecycle(this, new TaskCallback<Long>() {
            @Override
            public void onComplete(Long clearSize) {
                // The flag is set before the reload so the back button reports the change even if
                // the user leaves straight away.
                dataChanged = true;
                com.elnoren.android.widget.CxToast.makeText(getActivity(), "").show();
                loadShelf(classify);
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    @NBSInstrumented
    public class RefreshHandler extends Handler {

        public static final int MESSAGE_REFRESH_PROGRESS = 240;
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        private RefreshHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            NBSRunnableInstrumentation.preRunMethod(this);
            if (msg.what == MESSAGE_REFRESH_PROGRESS) {
                // A full redraw makes the adapter read each row's progress again, and those reads
                // now find newly cached records.
                adapter.notifyDataSetChanged();
            }
            NBSRunnableInstrumentation.sufRunMethod(this);
        }
    }

    /**
     * Returns a percent from the cached record, e.g. page 30 of 120 gives 25.0; it returns -1 when
     * the book cannot be converted, when its cached record is null or has no pages, or when no
     * record is cached yet, in which case it starts an async load whose callback caches the record
     * and schedules a redraw.
     */
    public final float computeReadingPercent(Book book) {
        CBook cBook = BookUtils.toCBook(getContext(), book);
        if (cBook != null) {
            if (readingRecords.containsKey(cBook.getSsid())) {
                ReadingRecord record = readingRecords.get(cBook.getSsid());
                if (record != null && record.getPageCount() > 0) {
                    return (float) record.getPageNumber() / (float) record.getPageCount() * 100;
                }
            } else {
                String userId = BookshelfManager.getInstance().getAppKey(getActivity());
                // Until the callback stores a record for this ssid, each call for this book starts
                // another load.
                recordLoader.loadReadingRecord(userId, cBook, recordCallback);
            }
        }
        return -1;
    }

    public ReadingRecordLoaderCallback recordCallback = new ReadingRecordLoaderCallback() {
        @Override
        public void onComplete(String userId, CBook cBook, ReadingRecord record) {
            // A null record is still stored, so the key becomes present and that book keeps
            // showing -1 without being requested again.
            readingRecords.put(cBook.getSsid(), record);
            scheduleRefresh();
        }
    };

    /**
     * Removes a book's downloaded folder by first renaming the book file's parent folder to its
     * path with the current millisecond time appended and then deleting the renamed folder, then
     * deletes the download temp files as well.
     */
    public final void clearDownload(final Book book) {
        File bookFile = BookUtils.getBookFile(getContext(), book);
        if (bookFile.exists()) {
            // Move the book folder aside before deleting it
            File source = bookFile.getParentFile().getAbsoluteFile();
            File temp = new File(bookFile.getParentFile().getAbsolutePath() + System.currentTimeMillis());
            source.renameTo(temp);
            ImageLoader2.deleteFile(temp.getAbsolutePath());
        }
        deleteTempFiles(book);
    }

    public BookShelfTouchHelpCallback.TouchMoveListener touchListener = new BookShelfTouchHelpCallback.TouchMoveListener() {
        @Override
        public boolean onMove(int fromPosition, int toPosition) {
            // A drop on the same position changes nothing and is still accepted.
            if (fromPosition == toPosition) return true;
            rightButton.setVisibility(View.VISIBLE);
            adapter.notifyItemMoved(fromPosition, toPosition);
            // Collections.swap exchanges two entries; for adjacent positions this gives the same
            // order as the move the adapter was just told about.
            Collections.swap(shelfBooks, fromPosition, toPosition);
            return true;
        }

        @Override
        public void onSwiped2(int position) {
        }
    };


    /**
     * Deletes dl.temp and dl.index in the book's ssid folder under the book directory, plus the
     * book file path with ".temp" appended; File.delete simply returns false for a file that does
     * not exist.
     */
    public final void deleteTempFiles(final Book book) {
        File dir = new File(BookDirectories.getBookDirectory(getContext()).getDirectory(), String.valueOf(book.ssid));
        File tempFile = new File(dir, "dl.temp");
        File indexFile = new File(dir, "dl.index");
        File tempFile2 = new File(BookUtils.getBookFile(getContext(), book).getAbsolutePath() + ".temp");

        tempFile.delete();
        indexFile.delete();
        tempFile2.delete();
    }

    /**
     * Runs the DAO lookup on the calling thread, which for adapter callbacks is the thread binding
     * the rows.
     */
    public final Book loadBookInfo(Book book) {
        return bookDao.get(book.ssid, SqliteBookDao.BOOK_INFO_MAPPER);
    }

    /**
     * Writes the on-screen order to the shelf DAO on a new thread, giving the top row the highest
     * value: with three books the rows get 3, 2 and 1, which loadShelf's descending orderBy sort
     * restores as the same order.
     */
    public final void saveOrderInBackground() {
        Thread thread = new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                int i = 0;
                int len = shelfBooks.size();
                // Books nearer the top get a higher order value
                while (i < len) {
                    Book book = shelfBooks.get(i);
                    shelfDao.updateOrder(book.getSsid(), len - i);
                    i++;
                }
                // Posting through titleView returns to the main thread; the activity is checked
                // first because it may have finished while the writes ran.
                titleView.post(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            com.elnoren.android.widget.CxToast.makeText(getActivity(), "").show();
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                });
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
        thread.start();
    }

    /**
     * Only the positive button starts deleteSelectedBooks; the negative button is given no
     * listener.
     */
    public final void showDeleteDialog() {
        CustomerDialog dlg = new CustomerDialog(getActivity());
        dlg.addMessage(R.string.common_delete_message);
        dlg.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteSelectedBooks();
            }
        });
        dlg.setNegativeButton(R.string.cancel, null);
        dlg.show();
    }

    /**
     * Builds a sync record for one book keyed by its ssid, with the current user name, the book's
     * source and operate set to 0.
     */
    public final BookSync createBookSync(Book book) {
        BookSync sync = new BookSync();
        sync.setUid(BookshelfManager.getInstance().getUserName(getActivity()));
        sync.setKey(book.getSsid());
        sync.setOperate(0);
        sync.setSource(book.getBook_source());
        return sync;
    }

}
