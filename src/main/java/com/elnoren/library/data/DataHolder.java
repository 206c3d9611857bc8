package com.elnoren.library.data;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.GenericLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.elnoren.library.app.IntentProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * <p>the instance provide to transfer data across activities of the same process. the memory was occupied
 * until activity destroyed.
 *
 * <p>sender : it you send one {@link DataHolder} to a activity, use the release
 * {@link #launchActivity(Context, IntentProvider, DataHolder)} to fill the extra data to the {@link Intent} of
 * activity.
 *
 * <p>receiver : use {@link #fromIntent(Intent, Class)} to get the {@link DataHolder} binding to the {@link Intent}.
 *
 * <p>this is useful to replace the {@link Intent#getSerializableExtra(String)} call when your
 * data is too big to be carried by an {@link Intent}.</p>
 *
 */
public class DataHolder<T> {
    /**
     * Only this id travels in the Intent; the value itself stays in the static map, so the
     * receiver must run in the same process.
     */
    public static final String EXTRA_HOLDER_ID = "_data_holder_id";

    /**
     * Shared static registry keyed by holder id; entries stay until take, a remove call, or the
     * owner's ON_DESTROY clears them.
     */
    public static Map<String, DataHolder> holders = new HashMap<>();

    public String holderId;
    public T value;

    public boolean autoClear = true;
    public boolean bindToLifecycle = true;

    /**
     * The observer is registered before the holder is put in the map, and it removes the entry on
     * destroy only while bindToLifecycle is still true at that moment.
     */
    @SuppressLint("RestrictedApi")
    public DataHolder(LifecycleOwner owner) {
        holderId = UUID.randomUUID().toString();
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                // Turning bindToLifecycle off after construction still takes effect here, because
                // the flag is read when the event arrives, not when the observer is added.
                if (event == Lifecycle.Event.ON_DESTROY && bindToLifecycle) {
                    removeById(holderId);
                }
            }
        });
        holders.put(holderId, this);
    }

    public static Intent createIntent(IntentProvider intentCreator, DataHolder holder) {
        Intent intent = intentCreator.createIntent();
        intent.putExtra(EXTRA_HOLDER_ID, holder.getHolderId());
        return intent;
    }

    /**
     * The class argument is not checked; the cast is unchecked, so a holder of another type comes
     * back without error and fails only where the value is used.
     */
    @SuppressWarnings("unchecked")
    public static <T> DataHolder<T> fromIntent(Intent intent, Class<T> tClass) {
        // Returns null when the Intent carries no id or the holder was already removed, for
        // example after take with autoClear or after the sender was destroyed.
        return holders.get(intent.getStringExtra(EXTRA_HOLDER_ID));
    }

    @SuppressWarnings("unchecked")
    public static <T> DataHolder<T> findById(String id, Class<T> tClass) {
        return holders.get(id);
    }

    public static void removeHolder(DataHolder holder) {
        if (holder != null) {
            removeById(holder.getHolderId());
        }
    }

    public static void launchActivity(Context context, IntentProvider intentCreator, DataHolder holder) {
        if (holder == null) {
            return;
        }
        context.startActivity(createIntent(intentCreator, holder));
    }

    public static void launchActivityForResult(Activity activity, IntentProvider intentCreator, int requestCode,
                                               DataHolder holder) {
        if (holder == null) {
            return;
        }
        activity.startActivityForResult(createIntent(intentCreator, holder), requestCode);
    }

    public static void launchFragmentForResult(Fragment fragment, IntentProvider intentCreator, int requestCode,
                                               DataHolder holder) {
        if (holder == null) {
            return;
        }
        fragment.startActivityForResult(createIntent(intentCreator, holder), requestCode);
    }

    public static void removeById(String id) {
        holders.remove(id);
    }

    /**
     * create by a lifecycle owner
     * @param owner when the owner destroyed, the value be clear
     * @param valueClass value class to holder
     */
    public static <T> DataHolder<T> create(LifecycleOwner owner, Class<T> valueClass) {
        return new DataHolder<>(owner);
    }

    /**
     * With autoClear on, a second fromIntent lookup for the same id returns null, though this
     * instance still returns its value.
     */
    public T take() {
        if (autoClear) {
            removeById(holderId);
        }
        return value;
    }

    public String getHolderId() {
        return holderId;
    }

    public DataHolder<T> setAutoClear(boolean autoClear) {
        this.autoClear = autoClear;
        return this;
    }

    public DataHolder<T> setValue(T value) {
        this.value = value;
        return this;
    }

    public void startActivity(Context context, IntentProvider intentCreator) {
        launchActivity(context, intentCreator, this);
    }

    public void startActivityForResult(Activity activity, IntentProvider intentCreator, int requestCode) {
        launchActivityForResult(activity, intentCreator, requestCode, this);
    }

    public void startFragmentForResult(Fragment fragment, IntentProvider intentCreator, int requestCode) {
        launchFragmentForResult(fragment, intentCreator, requestCode, this);
    }

    public DataHolder<T> setBindToLifecycle(boolean bindToLifecycle) {
        this.bindToLifecycle = bindToLifecycle;
        return this;
    }

    // The same calls under the names other callers use.

    public static <T> DataHolder<T> find(String id, Class<T> tClass) {
        return findById(id, tClass);
    }

    public static <T> DataHolder<T> get(String id, Class<T> tClass) {
        return findById(id, tClass);
    }

    public T getData() {
        return take();
    }

    public DataHolder<T> setData(T value) {
        return setValue(value);
    }

    public String getId() {
        return getHolderId();
    }

    /** A sticky holder outlives its owner and stays until taken. */
    public DataHolder<T> setSticky(boolean sticky) {
        return setBindToLifecycle(!sticky);
    }

    public DataHolder<T> setAutoRelease(boolean autoRelease) {
        return setAutoClear(autoRelease);
    }
}
