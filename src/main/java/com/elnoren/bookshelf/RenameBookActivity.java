/*
 * Screen that renames one stored book. onCreate reads the book id from the launching intent and
 * finishes at once if it is blank. Otherwise it sets up the DAO and views, then loads the book in
 * a background job. Once the book arrives, its title is prefilled. The save action is enabled only
 * while the trimmed text is non-empty and differs from the current title. Saving writes the name
 * by the book's ssid in the background and, on success, finishes with RESULT_OK. The lifecycle
 * overrides also report timing to an instrumentation agent.
 */
package com.elnoren.bookshelf;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.elnoren.dao.BookDao;
import com.elnoren.dao.SqliteBookDao;
import com.elnoren.document.Book;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.gartetor.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.util4.CommonUtils2;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

@NBSInstrumented
public class RenameBookActivity extends BaseActivity {

    /**
     * Intent extra key whose value is passed to BookDao.getBook.
     */
    public static final String BOOK_ID_EXTRA = "bookId";

    public String bookId;
    public BookDao bookDao;
    /**
     * Null until loadBook completes; updateSaveButton keeps save disabled while it is null, and
     * saveName depends on that.
     */
    public Book book;

    public EditText nameEditText;
    public View clearView;
    public CToolbar toolbar;

    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            // The left action behaves as back and closes the screen without saving; the right
            // action saves.
            if (v == toolbar.getLeftAction()) {
                RenameBookActivity.this.onBackPressed();
            } else if (v == toolbar.getRightAction()) {
                saveName();
            }
        }
    };

    /**
     * Reads the book off the main thread and handles the result through a callback tied to this
     * activity's lifecycle. A missing book or any error closes the screen.
     */
    public final void loadBook() {
        JobFactory.createBatchJob().submit(new BackgroundWork<Book>() {
            @Override
            public Book doInBackground() {
                return bookDao.getBook(bookId);
            }
        }).enqueueWithLifecycle(this, new TaskCallback<Book>() {
            @Override
            public void onComplete(Book book) {
                if (book == null) {
                    finish();
                } else {
                    RenameBookActivity.this.book = book;
                    // The book must be assigned first, because fillDefaultName reads its title.
                    fillDefaultName();

                }
            }

            @Override
            public void onError(Throwable e) {
                finish();
            }
        });
    }

    public final void saveName() {
        // The trimmed text is captured before submitting the job, so the worker writes a fixed
        // value.
        final String name = nameEditText.getText().toString().trim();
        JobFactory.createBatchJob().submit(new BackgroundWork<Boolean>() {
            @Override
            public Boolean doInBackground() {
                return bookDao.updateBookName(book.ssid, name);
            }
        }).enqueueWithLifecycle(this, new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean aBoolean) {
                // A false or null result leaves the screen open with no message; only a thrown
                // error shows the toast.
                if (aBoolean == Boolean.TRUE) {
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(RenameBookActivity.this, "Rename failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public final void fillDefaultName() {
        // Prefills only an empty field, so text typed before the load finishes is kept. Setting
        // the text fires the watcher; since it equals the title, save stays disabled.
        if (nameEditText.getText().length() == 0) {
            nameEditText.setText(book.getTitle());
        }
    }

    public final void updateSaveButton() {
        ActionView rightAction = toolbar.getRightAction();
        String name = nameEditText.getText().toString().trim();
        // Example: with title "Notes", the text " Notes " trims to "Notes" and keeps save
        // disabled, while "Notes 2" enables it.
        if (book != null && name.length() > 0 && !name.equals(book.getTitle())) {
            rightAction.setTextColor(0xff0099ff);
            rightAction.setEnabled(true);
        } else {
            rightAction.setTextColor(0xff999999);
            rightAction.setEnabled(false);
        }
    }

    public final void initView() {
        toolbar = (CToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.common_rename);
        toolbar.getRightAction().setText(R.string.save);
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        toolbar.setOnActionClickListener(toolbarListener);
        nameEditText = (EditText) findViewById(R.id.et_name);
        nameEditText.addTextChangedListener(textWatcher);

        clearView = findViewById(R.id.clear_view);
        clearView.setOnClickListener(clearListener);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rename_book);
        bookId = getIntent().getStringExtra(BOOK_ID_EXTRA);
        // Nothing to rename without a book id
        if (CommonUtils2.isBlank(bookId)) {
            finish();
            // The create-end instrumentation call is repeated on this early return, so both exit
            // paths report it.
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }

        bookDao = new SqliteBookDao(this);
        initView();
        // Runs before the book loads, so save starts out disabled because book is still null.
        updateSaveButton();
        loadBook();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public View.OnClickListener clearListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            // Clearing the field fires the watcher, which disables save because the text is now
            // empty.
            nameEditText.setText(null);
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateSaveButton();
        }
    };

    public NBSTraceUnit _nbs_trace;

    @Override
    public boolean onKeyDown(int keyCapture, KeyEvent event) {
        return super.onKeyDown(keyCapture, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // Start and stop are also reported to the agent's application state monitor before the
        // superclass calls.
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
