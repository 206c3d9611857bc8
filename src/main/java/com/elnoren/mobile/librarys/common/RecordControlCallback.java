/*
 * Handles note-editor events for recording: it shows and hides the floating record view, handles
 * the speed-class flow, offers to save a finished voice recording to a cloud folder, and writes
 * log entries. After a voice attachment is added, the save dialog leads to the folder picker. A
 * picked folder is stored in the RecordManager singleton, and uploadToCloudFolder reads it back
 * from there, so the store must come first. Cancelling either the dialog or the picker clears the
 * logs for the current file name and resets the FanyaLogHelper unique id that onConfigUpdated set.
 * The three build*LogJson methods produce the "type 3" strings passed to saveLog. The only
 * instance state is dialogShown, which keeps the stop dialog from stacking.
 */
package com.elnoren.mobile.librarys.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import app.callbacks.NoteEditorCallback;
import task.JobFactory;
import task.BackgroundWork;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.ContextHelper;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttVoice;
import com.elnoren.mobile.dalnetia.DalneTiaFolderPicker;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.fanya.FanyaLogHelper;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.dao.NoteDraftDao;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.record.manager.AudioRecordManager;
import com.elnoren.record.manager.RecordManager;
import com.elnoren.webkit.WebLink;
import web.speed.SpeedClassHelper;
import web.launcher.WebBridgeManager;

import org.json.JSONObject;

public class RecordControlCallback implements NoteEditorCallback {

    /**
     * True from a successful show of the stop dialog until its dismiss listener runs, so repeated
     * onRefresh calls in that time open no second dialog.
     */
    public boolean dialogShown = false;

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
        // The float view is shown only when peekInstance returns a recorder, so resuming with no
        // recorder does nothing.
        if (AudioRecordManager.peekInstance() != null) {
            AudioRecordManager.peekInstance().showFloatView();
        }
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onRefresh() {
        Activity currentActivity = AppLifecycleManager.getInstance().getCurrentActivity();//要显示在这个Activity上面
        // With no foreground activity, the refresh is dropped.
        if (currentActivity != null) {
            // When speed class is on, the user must confirm stopping. Otherwise the URL read from
            // SpeedClassHelper is opened in the web handler on the same activity.
            if (SpeedClassHelper.getInstance().isSpeedClassOn(currentActivity)) {
                showStopConfirmDialog(currentActivity);
            } else {
                WebBridgeManager.getInstance().getHandler().open(currentActivity,
                        new WebLink().setUrl(SpeedClassHelper.getInstance().readSpeedClass(currentActivity)));
            }
        }
    }

    @Override
    public void onClear() {
    }

    @Override
    public void onEditStart() {
        // Starting an edit discards the audio recorder instance.
        AudioRecordManager.releaseInstance();
    }

    @Override
    public void onEditFinish() {
    }

    @Override
    public void onRecordStart() {
    }

    @Override
    public void onUploadStart() {
    }

    @Override
    public void onUploadFinish() {
        Activity activity = AppLifecycleManager.getInstance().getCurrentActivity();
        if (activity != null) {
            // Logs the stop entry (logType 2) after an upload, but only if an activity is
            // available to pass to saveLog.
            FanyaLogHelper.getInstance().saveLog(activity, buildStopLogJson());
        }
    }

    @Override
    public void onAttachmentAdded(Attachment attachment) {
        Activity currentActivity = AppLifecycleManager.getInstance().getCurrentActivity();
        if (currentActivity != null) {
            // Only an attachment that carries a voice part leads to the save dialog; any other
            // attachment just shows a toast.
            if (attachment.getAtt_voice() != null) {
                showSaveConfirmDialog(currentActivity, attachment.getAtt_voice());
            } else {
                CxToast.makeText(currentActivity, "录音附件为空").show();
            }
        }
    }

    @Override
    public void onRestoreState(Bundle state) {
        Activity activity = AppLifecycleManager.getInstance().getCurrentActivity();
        if (activity != null) {
            // Reopens the note editor with the saved bundle as extras. REORDER_TO_FRONT brings an
            // already running CreateNoteActivity forward instead of stacking a new one.
            Intent intent = new Intent(activity, CreateNoteActivity.class);
            if (state != null) {
                intent.putExtras(state);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent);
        } else {//没有界面的情况
            Context application = AppLifecycleManager.getInstance().getApplication();
            if (application != null) {
                Intent intent = new Intent(application, CreateNoteActivity.class);
                if (state != null) {
                    intent.putExtras(state);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
                // non-Activity context such as the application.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                application.startActivity(intent);
            }
        }
    }

    @Override
    public void onConfigUpdated(String uniqueId, String attachment) {
        Activity activity = AppLifecycleManager.getInstance().getCurrentActivity();
        // Does nothing without an activity, so in that case neither the unique id nor any log is
        // written.
        if (activity != null) {
            FanyaLogHelper.getInstance().setCurrentUniqueId(uniqueId);
            FanyaLogHelper.getInstance().saveLog(activity, FanyaLogHelper.buildDataLogJson(attachment));
            // setCurrentUniqueId runs before any saveLog call, so every log entry saved here
            // carries this id.
            if (AudioRecordManager.peekInstance() != null) {
                FanyaLogHelper.getInstance().saveLog(activity, buildRecordLogJson());
            }
        }
    }

    @Override
    public void onTimeChanged(long time) {
    }

    @Override
    public void onNoteCidReady(String cid) {
        // Runs the draft lookup and write on a background batch job. If no draft matches the cid,
        // nothing is written.
        JobFactory.createBatchJob().submit(new BackgroundWork<Object>() {
            @Override
            public Object doInBackground() {
                Note draft = NoteDraftDao.getInstance(ContextHelper.getContext()).getDraftByCid(cid);
                if (draft != null) {
                    // Sets the draft's normal-save flag to 0 and writes the draft back with
                    // insert.
                    draft.setIsNormalSave(0);
                    NoteDraftDao.getInstance(ContextHelper.getContext()).insert(draft);
                }
                return null;
            }
        }).execute();
    }

    /**
     * Lets the user pick a cloud folder for the voice file. A pick sends the file; a cancel undoes
     * the logging state for this recording.
     */
    public final void chooseFolderAndSend(final Activity activity, final AttVoice voice) {
        DalneTiaFolderPicker.pickFolder(activity, new DalneTiaFolderPicker.FolderPickListener() {
            @Override
            public void onFolderPicked(DalneTiaFile1 chooseFolder, DalneTiaFile1 rootFolder) {
                // Must run before uploadToCloudFolder, which reads the folder back from
                // RecordManager rather than taking it as a parameter.
                RecordManager.getInstance().setCloudFile(chooseFolder);
                uploadToCloudFolder(activity, voice);
            }

            @Override
            public void onCancel() {
                FanyaLogHelper.getInstance().clearLogs(activity, RecordManager.getInstance().getFileName());
                // Resets the unique id that onConfigUpdated set, so later log entries are not tied
                // to the abandoned recording.
                FanyaLogHelper.getInstance().setCurrentUniqueId("");
            }
        });
    }

    public final void uploadToCloudFolder(Activity activity, AttVoice voice) {
        // Skips the upload when no cloud folder has been stored or the activity is null. The file
        // name comes from RecordManager and the voice from the caller.
        if (RecordManager.getInstance().getCloudFile() != null && activity != null) {
            FanyaLogHelper.getInstance().uploadVoice(activity, RecordManager.getInstance().getFileName(), RecordManager.getInstance().getCloudFile(), voice);
        }
    }

    /**
     * Produces {"type":3,"data":{"logType":2}} with data as a nested object. If a put throws, the
     * exception is printed and whatever was built so far is returned.
     */
    public final String buildStopLogJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", 3);
            JSONObject data = new JSONObject();
            data.put("logType", 2);
            json.put("data", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public final String buildRecordLogJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", 3);
            JSONObject data = new JSONObject();
            data.put("logType", 1);
            // Throws NullPointerException if no recorder exists, so onConfigUpdated calls this
            // only while one does.
            data.put("audioName", AudioRecordManager.peekInstance().getTitle());
            // Data is stored as its string form, so the result looks like
            // {"type":3,"data":"{\"logType\":1,\"audioName\":\"…\"}"}. The stop log nests data as
            // an object instead.
            json.put("data", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Produces a logType 0, fileType 1 entry with the voice's objectId2, again with data as a
     * string. With no voice part, the put of objectId throws inside the try, and only {"type":3}
     * is returned.
     */
    public final String buildPlaybackLogJson(Attachment attachment) {
        JSONObject json = new JSONObject();
        try {
            AttVoice voice = attachment.getAtt_voice();
            json.put("type", 3);
            JSONObject data = new JSONObject();
            data.put("logType", 0);
            data.put("fileType", 1);
            data.put("objectId", voice.getObjectId2());
            json.put("data", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public final void showStopConfirmDialog(final Activity activity) {
        // Guard against showing a second stop dialog while one is still up.
        if (dialogShown) {
            return;
        }
        try {
            CustomerDialog dialog = new CustomerDialog(activity);
            dialog.addMessage(R.string.vl_finish_voice_stream);
            // Not cancelable, so only the two buttons close it, and both end up in the dismiss
            // listener that clears dialogShown.
            dialog.setCancelable(false);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialogShown = false;
                }
            });
            dialog.setNegativeButton(R.string.comment_cancle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.setPositiveButton(R.string.suke_exit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialog != null) {
                        dialog.dismiss();
                        // Exit stops and finishes the recording only if a recorder still exists
                        // when the button is pressed.
                        if (AudioRecordManager.peekInstance() != null) {
                            AudioRecordManager.peekInstance().stopRecordAndFinish();
                        }
                    }
                }
            });
            dialog.show();
            // Set only after show returns. If building or showing the dialog throws, the flag
            // stays false and a later refresh can try again.
            dialogShown = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showSaveConfirmDialog(final Activity activity, final AttVoice voice) {
        // Unlike the stop dialog, this one has no dialogShown guard, so each voice attachment
        // added opens its own dialog.
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.addMessage(R.string.vl_save_suke_to_cloud);
        dialog.setCancelable(false);
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Cancel discards the recorder and clears this file's logs, the same cleanup as
                // cancelling the folder picker.
                AudioRecordManager.releaseInstance();
                FanyaLogHelper.getInstance().clearLogs(activity, RecordManager.getInstance().getFileName());
                FanyaLogHelper.getInstance().setCurrentUniqueId("");
            }
        });
        dialog.setPositiveButton(R.string.commen_Save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Save discards the recorder before the picker opens. The upload later uses the
                // AttVoice captured here and the file name held by RecordManager.
                AudioRecordManager.releaseInstance();
                chooseFolderAndSend(activity, voice);
            }
        });
        dialog.show();
    }
}
