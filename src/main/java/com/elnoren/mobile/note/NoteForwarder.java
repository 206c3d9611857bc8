/*
 * Forwards content to one or more notebooks by posting a share request through an AndroidX loader.
 * The constructor reads title, content, forwardFrom and from out of a Bundle and takes the
 * activity's LoaderManager; forwardNotes then turns forwardFrom and the target notebooks into
 * sourceInfo and destinationInfo JSON fields and starts a DepDataLoader under LOADER_ID.
 * ForwardLoaderCallbacks hands those fields to the loader and, once the response arrives, destroys
 * the loader, shows a toast and on success records the first notebook in forward history and asks
 * NoteDataManager to reset. forwardListener, when set, hears onStart before the request and
 * onComplete afterwards, whether or not it succeeded.
 */
package com.elnoren.mobile.note;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.content.GsonHolder;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.ForwardFrom;
import com.elnoren.mobile.group.ui.ForwardHistoryHelper;
import com.elnoren.mobile.group.ui.GroupForwarder;
import com.elnoren.mobile.note.manager.NoteDataManager;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;

public class NoteForwarder {
    /**
     * One id for every forward request: forwardNotes destroys any loader under it before starting
     * a new one, and onCreateLoader builds a loader only for this id.
     */
    public static final int LOADER_ID = 0xff13;

    public FragmentActivity activity;
    public LoaderManager loaderManager;

    public String title;
    public String content;
    public ForwardFrom forwardFrom;
    public int from;

    public GroupForwarder.OnForwardListener forwardListener;

    /**
     * Returns the holder's shared instance, which is built with the no-argument constructor, so
     * its activity, loaderManager and bundle-derived fields stay unset until assigned.
     */
    public static NoteForwarder getInstance() {
        return ForwarderHolder.instance;
    }

    public NoteForwarder(FragmentActivity activity, Bundle bundle) {
        this.activity = activity;
        this.loaderManager = activity.getSupportLoaderManager();
        // Bundle keys read are title, content, forwardFrom as a Parcelable and from as an int,
        // which is 0 when absent.
        this.title = bundle.getString("title");
        this.content = bundle.getString("content");
        this.forwardFrom = bundle.getParcelable("forwardFrom");
        this.from = bundle.getInt("from");
    }

    /**
     * Wraps a single notebook and its uuid into the list and cid-keyed map that forwardNotes
     * expects.
     */
    public void forwardNote(NoteBook NoteBook, String uuid) {
        List<NoteBook> NoteBooks = new ArrayList<>();
        NoteBooks.add(NoteBook);
        Map<String, String> uuids = new HashMap<>();
        uuids.put(NoteBook.getCid(), uuid);
        forwardNotes(NoteBooks, uuids);
    }

    public void forwardNotes(List<NoteBook> NoteBooks, Map<String, String> uuids) {
        // Drops any earlier forward loader first, so initLoader below creates a fresh loader
        // instead of reusing one that already holds a result.
        loaderManager.destroyLoader(LOADER_ID);
        if (forwardListener != null) {
            forwardListener.onStart();
        }
        HashMap<String, String> fieldsMap = new HashMap<>();
        try {
            // forwardFrom itself is changed here: its type is set to 2 before serialization, so
            // the sourceInfo JSON carries type 2.
            forwardFrom.setType(2);
            String forwardFromJson = GsonHolder.gson().toJson(forwardFrom);
            JSONObject sourceInfo = new JSONObject(forwardFromJson);
            JSONObject destinationInfo = new JSONObject();
            destinationInfo.put("source_type", forwardFrom.getSource_type());
            destinationInfo.put("type", 2);
            JSONArray sourceCircles = new JSONArray();
            // One entry per target notebook, each pairing its cid with the uuid looked up under
            // that cid.
            for (int i = 0; i < NoteBooks.size(); i++) {
                JSONObject sourceCircle = new JSONObject();
                sourceCircle.put("notebookCid", NoteBooks.get(i).getCid());
                sourceCircle.put("uuid", uuids.get(NoteBooks.get(i).getCid()));
                sourceCircles.put(sourceCircle);
            }
            // source_circles is stored as encoded JSON text inside destinationInfo, not as a
            // nested array.
            destinationInfo.put("source_circles", sourceCircles.toString());
            // When from is 11 the first attachment's resource is added; if forwardFrom has no
            // attachment, the resulting exception lands in the catch below and the forward ends as
            // failed.
            if (from == 11) {
                Attachment attachment = forwardFrom.getAttachment().get(0);
                destinationInfo.put("attachment", attachment.getAtt_resource());
            }

            fieldsMap.put("sourceInfo", sourceInfo.toString());
            fieldsMap.put("destinationInfo", destinationInfo.toString());
            // title and content are added only when StringUtils3.isEmpty returns false for them,
            // so the request omits them otherwise.
            if (!StringUtils3.isEmpty(title)) {
                fieldsMap.put("title", title);
            }
            if (!StringUtils3.isEmpty(content)) {
                fieldsMap.put("content", content);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (forwardListener != null) {
                forwardListener.onComplete();
            }
            CxToast.makeText(activity, activity.getString(R.string.forward_failed)).show();
            return;
        }
        Bundle args = new Bundle();
        // The target URL is built from the logged-in account's uid and travels in the loader args;
        // the form fields are added later, in onCreateLoader.
        String url = ApiUrls.addShareUrl(AccountManager.getInstance().getAccount().getUid(), 1);
        args.putString("url", url);
        loaderManager.initLoader(LOADER_ID, args, new ForwardLoaderCallbacks(fieldsMap, NoteBooks));
    }

    public void setForwardListener(GroupForwarder.OnForwardListener listener) {
        this.forwardListener = listener;
    }

    private static class ForwarderHolder {
        private static NoteForwarder instance = new NoteForwarder();
    }

    /**
     * Carries the form fields and target notebooks from forwardNotes to the loader and to the
     * result handler.
     */
    public final class ForwardLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<JSONObject>> {

        public HashMap<String, String> fieldsMap;
        public List<NoteBook> NoteBooks;

        public ForwardLoaderCallbacks(HashMap<String, String> fieldsMap, List<NoteBook> NoteBooks) {
            this.fieldsMap = fieldsMap;
            this.NoteBooks = NoteBooks;
        }

        @Override
        public Loader<TData<JSONObject>> onCreateLoader(int id, Bundle args) {
            Loader<TData<JSONObject>> loader = null;
            if (id == LOADER_ID) {
                // Puts the fields into the args Bundle the loader receives; HashMap is
                // Serializable, which putSerializable requires.
                args.putSerializable("fieldsMap", fieldsMap);
                loader = new DepDataLoader<>(getActivity(), args, JSONObject.class);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<TData<JSONObject>> loader, TData<JSONObject> data) {
            // Destroying the loader first keeps this result from being delivered again when the
            // loader manager is re-attached.
            loaderManager.destroyLoader(LOADER_ID);
            if (forwardListener != null) {
                forwardListener.onComplete();
            }
            // A result of 1 counts as success and any other value takes the failure branch; in
            // both branches the server message is shown when present, with a string resource as
            // the fallback.
            if (data.getResult() == 1) {
                String message = data.getMsg();
                if (StringUtils3.isEmpty(message)) {
                    message = activity.getString(R.string.forward_successful);
                }
                CxToast.makeText(activity, message).show();
                ForwardHistoryHelper helper = new ForwardHistoryHelper();
                // Only the first target notebook goes into forward history, even when several were
                // forwarded.
                helper.addNoteBook(activity, NoteBooks.get(0));
                if (forwardListener != null) {
                    forwardListener.onSuccess();
                }
                NoteDataManager.getInstance(getActivity()).resetIfLoggedIn();
            } else {
                String message = data.getErrorMsg();
                if (StringUtils3.isEmpty(message)) {
                    message = activity.getString(R.string.forward_failed);
                }
                CxToast.makeText(activity, message).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<JSONObject>> loader) {

        }
    }

    /**
     * Wraps text as a UTF-8 multipart string part; on UnsupportedEncodingException the trace is
     * printed and null is returned.
     */
    public final ContentBody createStringBody(String text) {
        StringBody stringBody = null;
        try {
            stringBody = new StringBody(text, Charset.forName("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return stringBody;
    }

    /**
     * Leaves every field at its default; this is the constructor the singleton holder uses.
     */
    public NoteForwarder() {
    }

    public FragmentActivity getActivity() {
        return activity;
    }

    public LoaderManager getLoaderManager() {
        return loaderManager;
    }

}
