/*
 * Opens the video-note editor for an attachment once a notebook has been fetched:
 * NoteLauncher.fetchNoteBook is called with 11, and the Observer it receives builds and starts the
 * Intent. The attachment always travels as the extra videoAttachment, and the notebook is added as
 * noteBook only when a non-null one arrives.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.util.NoteLauncher;
import com.gartetor.util.ImageLoader2;

public class CreateVideoNoteLauncher {

    public static void launchVideoNote(final Context context, Attachment attachment) {
        NoteLauncher.fetchNoteBook(11, context, new Observer<NoteBook>() {
            @Override
            public void onChanged(@Nullable NoteBook noteBook) {
                // The callback can arrive after the screen has gone, so nothing is started from a
                // destroyed context.
                if (ImageLoader2.isActivityDestroyed(context)) {
                    return;
                }
                Intent intent = new Intent(context, CreateVideoNoteActivity.class);
                intent.putExtra("videoAttachment", attachment);
                if (noteBook != null) {
                    intent.putExtra("noteBook", noteBook);
                }

                // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a
                // non-Activity context such as an application context.
                if (!Activity.class.isInstance(context)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);

            }
        });
    }

}
