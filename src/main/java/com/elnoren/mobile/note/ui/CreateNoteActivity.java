/*
 * An activity that hosts one note editing fragment in fl_container, chosen from the intent extras
 * when the activity is first created. The note comes either from a DataHolder whose id is passed
 * as _note_holder_id, or from noteId: first from the active draft, then from the stored notes. A
 * cooperative flag, an editorId on the note, or the useNewEditor flag decides between the
 * cooperative editor, the new editor and CreateNoteFragment. A found note is wrapped in a fresh
 * auto-clearing DataHolder, and its id is handed to the fragment through its arguments. Back
 * presses and new intents are passed on to the hosted fragments, and each lifecycle method reports
 * to the NBS agent.
 */
package com.elnoren.mobile.note.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import androidx.fragment.app.Fragment;

import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.log.LogFacade;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.library.data.DataHolder;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.dao.NoteDraftDao;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.List;

import app.cloudlog.NotePageLogger;

@NBSInstrumented
public class CreateNoteActivity extends BaseActivity {
    /**
     * The default is "", but bundle.getString sets this to null when the key is absent;
     * TextUtils.isEmpty treats both the same way.
     */
    public String noteId = "";
    public boolean useNewEditor = false;
    public boolean isCooperateNoteNew = false;
    /**
     * initFragment sets exactly one of these three fields, matching the fragment it adds.
     */
    public CreateNoteFragment createNoteFragment;
    public CreateCooperateNoteEditorFragment cooperateNoteEditorFragment;
    public CreateNoteEditorFragment createNoteEditorFragment;
    public SqliteNoteDao noteDao;
    public NoteDraftDao noteCacheDao;
    public Note note;
    public NBSTraceUnit traceUnit;

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // New intents reach only the new editor; the other fragment kinds never see later extras.
        if (createNoteEditorFragment != null && intent != null) {
            createNoteEditorFragment.readIntentExtras(intent);
        }
    }

    /**
     * This must run once, on a fresh creation only: each call adds another fragment to the same
     * container.
     */
    public final void initFragment() {
        Bundle bundle = getIntent().getExtras();
        noteDao = SqliteNoteDao.getInstance(this);
        noteCacheDao = NoteDraftDao.getInstance(this);
        if (bundle != null) {
            noteId = bundle.getString("noteId");
            useNewEditor = bundle.getBoolean("useNewEditor", false);
            isCooperateNoteNew = bundle.getBoolean("isCooperateNoteNew", false);
            LogFacade.createWriter().getLogger().info("console", "-----doCreate----isCooperateNoteNew===" + isCooperateNoteNew);
            String holder = bundle.getString("_note_holder_id");
            // With no holder id, or no holder found for it, note stays null and the noteId path
            // below is used instead.
            if (!TextUtils.isEmpty(holder)) {
                DataHolder dataHolder = DataHolder.findById(holder, Note.class);
                if (dataHolder != null) {
                    note = (Note) dataHolder.take();
                }
            }
            // The log shows the note's cid when a note came from the holder, and noteId otherwise.
            LogFacade.createWriter().getLogger().info("console", "-----doCreate----cid===" + (this.note == null ? noteId : note.getCid()));
        }

        if (note != null) {
            if (isCooperateNoteNew) {
                cooperateNoteEditorFragment = new CreateCooperateNoteEditorFragment();
                Bundle arguments = getIntent().getExtras();
                if (note != null && arguments != null) {
                    DataHolder<Note> holder =
                            DataHolder.create(this, Note.class).setValue(note).setAutoClear(true);
                    // The note goes into a new auto-clearing holder, and its id replaces
                    // _note_holder_id in the arguments, so the fragment finds this note under that
                    // key.
                    arguments.putString("_note_holder_id", holder.getHolderId());
                }
                cooperateNoteEditorFragment.setArguments(arguments);
                getSupportFragmentManager().beginTransaction().add(R.id.fl_container, cooperateNoteEditorFragment).commit();
            } else {
                // A note that already has an editorId opens in the new editor even when
                // useNewEditor is false.
                if (!TextUtils.isEmpty(note.getEditorId())) {
                    createNoteEditorFragment = new CreateNoteEditorFragment();
                    Bundle arguments = getIntent().getExtras();
                    if (note != null && arguments != null) {
                        DataHolder<Note> holder =
                                DataHolder.create(this, Note.class).setValue(note).setAutoClear(true);
                        arguments.putString("_note_holder_id", holder.getHolderId());
                    }
                    createNoteEditorFragment.setArguments(arguments);
                    getSupportFragmentManager().beginTransaction().add(R.id.fl_container, createNoteEditorFragment).commit();
                } else if (useNewEditor) {
                    createNoteEditorFragment = new CreateNoteEditorFragment();
                    Bundle arguments = getIntent().getExtras();
                    if (note != null && arguments != null) {
                        DataHolder<Note> holder =
                                DataHolder.create(this, Note.class).setValue(note).setAutoClear(true);
                        arguments.putString("_note_holder_id", holder.getHolderId());
                    }
                    createNoteEditorFragment.setArguments(arguments);
                    getSupportFragmentManager().beginTransaction().add(R.id.fl_container, createNoteEditorFragment).commit();
                } else {
                    createNoteFragment = new CreateNoteFragment();
                    Bundle arguments = getIntent().getExtras();
                    if (note != null && arguments != null) {
                        DataHolder<Note> holder =
                                DataHolder.create(this, Note.class).setValue(note).setAutoClear(true);
                        arguments.putString("_note_holder_id", holder.getHolderId());
                    }
                    createNoteFragment.setArguments(arguments);
                    getSupportFragmentManager().beginTransaction().add(R.id.fl_container, createNoteFragment).commit();
                }
            }
        } else {
            if (!TextUtils.isEmpty(noteId)) {
                // An active draft for this cid is preferred over the saved note; the saved note is
                // read only when no draft exists.
                note = noteCacheDao.getActiveDraftByCid(noteId);
                if (note == null) {
                    note = noteDao.getNote(noteId);
                }

                // The cooperative editor is chosen even when neither the draft nor the saved note
                // was found.
                if (isCooperateNoteNew) {
                    cooperateNoteEditorFragment = new CreateCooperateNoteEditorFragment();
                    Bundle arguments = getIntent().getExtras();
                    if (note != null && arguments != null) {
                        DataHolder<Note> holder =
                                DataHolder.create(this, Note.class).setValue(note).setAutoClear(true);
                        arguments.putString("_note_holder_id", holder.getHolderId());
                    }
                    cooperateNoteEditorFragment.setArguments(arguments);
                    getSupportFragmentManager().beginTransaction().add(R.id.fl_container, cooperateNoteEditorFragment).commit();
                } else {
                    // A noteId that matched nothing leaves note null and falls through to the
                    // useNewEditor or CreateNoteFragment branches.
                    if (note != null && !TextUtils.isEmpty(note.getEditorId())) {
                        // The page is logged as an edit when the note has an editorId, and as
                        // writing a note otherwise.
                        NotePageLogger.logNoteEditPage();
                        createNoteEditorFragment = new CreateNoteEditorFragment();
                        Bundle arguments = getIntent().getExtras();
                        if (note != null && arguments != null) {
                            DataHolder<Note> holder =
                                    DataHolder.create(this, Note.class).setValue(note).setAutoClear(true);
                            arguments.putString("_note_holder_id", holder.getHolderId());
                        }
                        createNoteEditorFragment.setArguments(arguments);
                        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, createNoteEditorFragment).commit();
                    } else if (useNewEditor) {
                        NotePageLogger.logWriteNotePage();
                        createNoteEditorFragment = new CreateNoteEditorFragment();
                        Bundle arguments = getIntent().getExtras();
                        if (note != null) {
                            DataHolder<Note> holder =
                                    DataHolder.create(this, Note.class).setValue(note).setAutoClear(true);
                            arguments.putString("_note_holder_id", holder.getHolderId());
                        }
                        createNoteEditorFragment.setArguments(arguments);
                        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, createNoteEditorFragment).commit();
                    } else {
                        NotePageLogger.logWriteNotePage();
                        createNoteFragment = new CreateNoteFragment();
                        Bundle arguments = getIntent().getExtras();
                        if (note != null && arguments != null) {
                            DataHolder<Note> holder =
                                    DataHolder.create(this, Note.class).setValue(note).setAutoClear(true);
                            arguments.putString("_note_holder_id", holder.getHolderId());
                        }
                        createNoteFragment.setArguments(arguments);
                        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, createNoteFragment).commit();
                    }
                }
            } else {
                // With neither a note nor a noteId this is a blank new note, and the extras are
                // passed on unchanged.
                NotePageLogger.logWriteNotePage();
                if (isCooperateNoteNew) {
                    cooperateNoteEditorFragment = new CreateCooperateNoteEditorFragment();
                    Bundle arguments = getIntent().getExtras();
                    cooperateNoteEditorFragment.setArguments(arguments);
                    getSupportFragmentManager().beginTransaction().add(R.id.fl_container, cooperateNoteEditorFragment).commit();
                } else {
                    if (useNewEditor) {
                        createNoteEditorFragment = new CreateNoteEditorFragment();
                        Bundle arguments = getIntent().getExtras();
                        createNoteEditorFragment.setArguments(arguments);
                        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, createNoteEditorFragment).commit();
                    } else {
                        createNoteFragment = new CreateNoteFragment();
                        createNoteFragment.setArguments(getIntent().getExtras());
                        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, createNoteFragment).commit();
                    }
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Each touch is reported to the NBS agent before normal dispatch.
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            // Every added fragment that is a BackPressHandler and has a previous state gets the
            // back press. super.onBackPressed is never called, so back alone does not close this
            // activity.
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isAdded() && fragment instanceof BackPressHandler) {
                    BackPressHandler backPressHandler = (BackPressHandler) fragment;
                    if (backPressHandler.hasPrevious()) {
                        backPressHandler.onBackPressed();
                    }
                }
            }
        }
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        // The window feature is requested before setContentView, which the platform requires for
        // window features.
        supportRequestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
        setContentView(com.gartetor.R.layout.activity_fragment_container);
        // Swipe-to-go-back is turned off for this activity.
        SwipeBackHelper.get(this).setEnabled(false);
        // On recreation the fragment manager has already restored the fragment, so initFragment is
        // skipped to avoid adding a second one. Only a CreateNoteEditorFragment is picked up
        // again; the other two fields stay null.
        if (savedInstanceState == null) {
            initFragment();
        } else {
            Fragment restored = getSupportFragmentManager().findFragmentById(R.id.fl_container);
            if (restored instanceof CreateNoteEditorFragment) {
                createNoteEditorFragment = (CreateNoteEditorFragment) restored;
            }
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        // Starts and stops are reported to the NBS state monitor before the super calls.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }
}
