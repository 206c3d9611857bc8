/*
 * Shares a mutable selection of items between a launching screen and a picker activity in the same
 * process. A selector gets a random UUID and is kept in the static selectors list, unless its
 * owner is a ResumedLifecycleOwner. The id goes into the launch Intent, and the picker finds the
 * selector again with fromIntent. The picker then edits items and calls dispatchResults, which
 * posts the result to singleValue or listValue and calls the listeners. Every item edit posts the
 * selector itself to changes. setCreator must come before any start method, and a start method
 * runs configureRules before launching.
 */
package com.elnoren.library.data;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.GenericLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.app.IntentProvider;
import com.elnoren.library.lifecycle.ResumedLifecycleOwner;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataSelector<E> {
    public static final String EXTRA_SELECTOR_ID = "_data_selector_id";

    /**
     * A copy-on-write list lets findOrCreate and unregisterById iterate over a snapshot while
     * selectors are added or removed, including the removal inside unregisterById's own loop.
     */
    public static CopyOnWriteArrayList<DataSelector> selectors = new CopyOnWriteArrayList<>();

    /**
     * singleValue receives the first item in single mode, listValue receives the whole list in
     * multiple mode, and changes receives the selector after each edit.
     */
    public MutableLiveData<E> singleValue;
    public MutableLiveData<List<E>> listValue;
    public MutableLiveData<DataSelector<E>> changes;

    public List<ChangeListener> listeners;

    /**
     * The current selection is kept in insertion order; replacing an equal item moves it to the
     * end.
     */
    public List<E> items;
    public String selectorId;
    public SelectionRules rules;

    public Context context;
    public IntentProvider creator;

    @SuppressLint("RestrictedApi")
    public DataSelector(Context context, LifecycleOwner owner) {
        singleValue = new MutableLiveData<>();
        listValue = new MutableLiveData<>();
        changes = new MutableLiveData<>();

        items = new ArrayList<>();
        listeners = new ArrayList<>();

        this.context = context;
        selectorId = UUID.randomUUID().toString();
        // A selector owned by a ResumedLifecycleOwner stays out of the registry, so no id lookup
        // can return it.
        if (!(owner instanceof ResumedLifecycleOwner)) {
            selectors.add(this);
        }
        // When the owner reaches ON_DESTROY, the selector only leaves the registry; its items,
        // listeners and LiveData fields stay on the object.
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    DataSelector.unregister(DataSelector.this);
                }
            }
        });
    }

    /**
     * Nothing is launched when the creator yields a null Intent.
     */
    public static void startActivity(Context context, IntentProvider creator, DataSelector selector) {
        Intent intent = createIntent(creator, selector);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    public static void startFragmentForResult(Fragment fragment, IntentProvider creator,
            DataSelector selector, int requestCode) {
        Intent intent = createIntent(creator, selector);
        if (intent != null) {
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    public static <E> void dispatchResult(DataSelector<E> selector) {
        if (selector != null) {
            selector.dispatchResults();
        }
    }

    public static <T> DataSelector<T> create(Context context, LifecycleOwner owner, Class<T> tClass) {
        return new DataSelector<>(context, owner);
    }

    public static <T> DataSelector<T> createForActivity(AppCompatActivity activity, Class<T> tClass) {
        return create(activity, activity, tClass);
    }

    public static <T> DataSelector<T> createForFragment(Fragment fragment, Class<T> tClass) {
        return create(fragment.getContext(), fragment, tClass);
    }

    public static List listenersOf(DataSelector selector) {
        return selector.listeners;
    }

    /**
     * If the creator returns null, no id is attached and null is returned; every launcher in this
     * class then skips starting.
     */
    public static Intent createIntent(IntentProvider creator, DataSelector selector) {
        Intent intent = creator.createIntent();
        if (intent != null) {
            intent.putExtra(EXTRA_SELECTOR_ID, selector.getSelectorId());
        }
        return intent;
    }

    public static <E> DataSelector<E> fromIntent(Intent intent, Class<E> eClass) {
        return findOrCreate(selectorIdFrom(intent), eClass);
    }

    /**
     * Uses a linear search by id. A miss, including a null id from an Intent without the extra,
     * builds a fresh, empty selector instead of returning null.
     */
    public static <E> DataSelector<E> findOrCreate(String selectorId, Class<E> eClass) {
        for (DataSelector selector : selectors) {
            if (Objects.equals(selector.getSelectorId(), selectorId)) {
                return selector;
            }
        }
        // The fallback uses the application context. Its creator always returns null, so its
        // launch methods do nothing, and it gets default rules (single, max 1) so that
        // dispatchResults has rules to read.
        return create(AppLifecycleManager.getInstance().getApplication(), ResumedLifecycleOwner.getInstance(), eClass)
                .setCreator(new IntentProvider() {
                    @Override
                    public Intent createIntent() {
                        return null;
                    }
                })
                .setRules(new DefaultSelectionRules());
    }

    public static String selectorIdFrom(Intent intent) {
        return intent.getStringExtra(EXTRA_SELECTOR_ID);
    }

    public static void addListenerTo(LifecycleOwner owner, DataSelector selector, ChangeListener listener) {
        if (selector != null) {
            selector.addListener(owner, listener);
        }
    }

    public static <E> void observe(DataSelector<E> selector, LifecycleOwner owner, Observer<DataSelector<E>> observer) {
        if (selector != null) {
            selector.changes.observe(owner, observer);
        }
    }

    public static void unregister(DataSelector selector) {
        selectors.remove(selector);
    }

    /**
     * Stops after the first match, because ids are random UUIDs and one match is expected.
     */
    public static void unregisterById(String selectorId) {
        for (DataSelector selector : selectors) {
            if (Objects.equals(selector.getSelectorId(), selectorId)) {
                selectors.remove(selector);
                break;
            }
        }
    }

    public static void startActivityForResult(Activity activity, IntentProvider creator,
            DataSelector selector, int requestCode) {
        Intent intent = createIntent(creator, selector);
        if (intent != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * if you choose launch the selector activity with context
     *
     * @return value livedata
     */
    public LiveData<E> startSingle() {
        // Rules are set before launching so the picker sees single mode and a limit of 1 when it
        // reads getRules.
        configureRules(true);
        launchWithContext();
        return singleValue;
    }

    /**
     * if you choose launch the selector activity with activity for result
     *
     * @return value livedata
     */
    public LiveData<E> startSingleForActivity(Activity activity, int requestCode) {
        configureRules(true);
        launchForActivity(activity, requestCode);
        return singleValue;
    }

    /**
     * if you choose launch the selector activity with activity for result with {@link Fragment}
     *
     * @return value livedata
     */
    public LiveData<E> startSingleForFragment(Fragment fragment, int requestCode) {
        configureRules(true);
        launchForFragment(fragment, requestCode);
        return singleValue;
    }

    /**
     * set intent creator to launch the selector activity. <p>
     * must set the creator before launch the selector with {@link #startSingle} or {@link #startMultiple}.
     *
     * @param creator IntentProvider
     * @return self
     */
    public DataSelector<E> setCreator(IntentProvider creator) {
        this.creator = creator;
        return this;
    }

    public void replaceItems(List<E> newItems) {
        items.clear();
        items.addAll(newItems);
        changes.postValue(this);
    }

    public DataSelector<E> setRules(SelectionRules selectionRules) {
        this.rules = selectionRules;
        return this;
    }

    /**
     * Returns silently when there is no creator, when the creator yields a null Intent, or when
     * the context is null.
     */
    public final void launchWithContext() {
        if (creator == null) return;
        Intent intent = createIntent(creator, this);
        if (intent != null) {
            intent.putExtra(EXTRA_SELECTOR_ID, selectorId);
            if (context != null) {
                context.startActivity(intent);
            }
        }
    }

    public final void launchForActivity(Activity activity, int requestCode) {
        if (creator == null) return;
        Intent intent = createIntent(creator, this);
        if (intent != null) {
            intent.putExtra(EXTRA_SELECTOR_ID, selectorId);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public final void launchForFragment(Fragment fragment, int requestCode) {
        if (creator == null) return;
        // Builds the Intent straight from the creator and attaches the id itself, which gives the
        // same Intent that createIntent would.
        Intent intent = creator.createIntent();
        if (intent != null) {
            intent.putExtra(EXTRA_SELECTOR_ID, selectorId);
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * publish the selected items to listeners.
     */
    public void dispatchResults() {
        // rules must already be set by configureRules, setRules or findOrCreate, because the
        // constructor leaves it null.
        if (rules.isSingle()) {
            E value = null;
            // An empty selection posts null to singleValue; items [a, b] in single mode post a.
            if (!items.isEmpty()) {
                value = items.get(0);
            }
           singleValue.postValue(value);
        } else {
            // Posts the items list object itself, so edits made later are visible through
            // listValue.
            listValue.postValue(items);
        }

        // Listeners run at once on the calling thread, while the LiveData posts reach observers
        // later on the main thread.
        for (ChangeListener listener : listeners) {
            listener.onChanged();
        }
    }

    /**
     * In single mode the list is cleared so the selection stays at one item. In multiple mode an
     * equal item is removed first, so items [a, b] plus b2 (equal to b by comparator) becomes [a,
     * b2].
     */
    public void addItem(E item, Comparator<E> comparator) {
        if (rules.isSingle()) {
            items.clear();
        } else {
            removeItem(item, comparator);
        }
        // changes is posted here, and removeItem may already have posted once.
        items.add(item);
        changes.postValue(this);
    }

    /**
     * Each new item replaces any existing equal item and is appended. rules is not consulted, and
     * changes gets one final post plus one per removal.
     */
    public void addItems(List<E> newItems, Comparator<E> comparator) {
        for (E item : newItems) {
            removeItem(item, comparator);
            items.add(item);
        }
        changes.postValue(this);
    }

    @SuppressLint("RestrictedApi")
    public void addListener(LifecycleOwner owner, final ChangeListener listener) {
        // A listener is added only while the owner is not destroyed, only if it is non-null, and
        // only if it is not already present (by equals).
        if (owner != null && owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED
                && listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
            final ChangeListener changer = listener;
            // Each added listener gets its own observer, which detaches it when this owner is
            // destroyed.
            owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        DataSelector.listenersOf(DataSelector.this).remove(changer);
                    }
                }
            });
        }
    }

    /**
     * Single mode forces maxCount to 1. Multiple mode leaves maxCount as it was, so a fresh
     * DefaultSelectionRules keeps a limit of 1 unless the caller raises it.
     */
    public final void configureRules(boolean single) {
        if (rules == null) {
            rules = new DefaultSelectionRules();
        }
        rules.setSingle(single);
        if (single) {
            rules.setMaxCount(1);
        }
    }

    public void clear() {
        items.clear();
        changes.postValue(this);
    }

    /**
     * Identity is checked first and the comparator second, element by element. A null comparator
     * means identity only.
     */
    public boolean contains(E item, Comparator<E> comparator) {
        for (E e : items) {
            if (item == e) {
                return true;
            }
            if (comparator != null && comparator.compare(e, item) == 0) {
                return true;
            }
        }
        return false;
    }

    public int size() {
        return items.size();
    }

    public List<E> getItems() {
        return items;
    }

    public SelectionRules getRules() {
        return rules;
    }

    public String getSelectorId() {
        return selectorId;
    }

    public void clearListeners() {
        listeners.clear();
    }

    // remove reason priority : == first, comparator second

    /**
     * remove the selected item with {@link Comparator}
     * @param item object
     * @param comparator {@link Comparator}
     * @return true if an item was removed
     */
    public boolean removeItem(E item, Comparator<E> comparator) {
        // Removes at most one element, the first in list order that is the same object or compares
        // equal. An earlier comparator match therefore wins over an identical object further on.
        // changes is posted only when something was removed.
        boolean remove = false;
        Iterator<E> iterator = items.iterator();
        while (iterator.hasNext()) {
            E e = iterator.next();

            if (item == e) {
                iterator.remove();
                remove = true;
            }

            if (!remove && comparator != null && comparator.compare(e, item) == 0) {
                iterator.remove();
                remove = true;
            }

            if (remove) {
                break;
            }
        }
        if (remove) {
            changes.postValue(this);
        }
        return remove;
    }

    public void removeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * launch the selector activity with context for multiple selection.
     *
     * @see DataSelector#dispatchResults()
     */
    public LiveData<List<E>> startMultiple() {
        // Multiple mode keeps any maxCount already on the rules.
        configureRules(false);
        launchWithContext();
        return listValue;
    }

    /**
     * launch from {@link Activity}, and the return result will be received by
     * {@link Activity#onActivityResult(int, int, Intent)} if the {@code requestCode} match.
     *
     * @see DataSelector#dispatchResults()
     */
    public LiveData<List<E>> startMultipleForActivity(Activity activity, int requestCode) {
        configureRules(false);
        launchForActivity(activity, requestCode);
        return listValue;
    }

    /**
     * launch from {@link Fragment}, and the return result will be received by {@link Fragment#onActivityResult} if
     * the {@code requestCode}  match.
     *
     * @see DataSelector#dispatchResults()
     */
    public LiveData<List<E>> startMultipleForFragment(Fragment fragment, int requestCode) {
        configureRules(false);
        launchForFragment(fragment, requestCode);
        return listValue;
    }

    /**
     * Called from dispatchResults after the result has been posted.
     */
    public static interface ChangeListener {
        public void onChanged();
    }

    // addListenerTo / setRules under the names other callers use.

    public static void listen(LifecycleOwner owner, DataSelector selector, ChangeListener listener) {
        addListenerTo(owner, selector, listener);
    }

    public static void addChangeListener(LifecycleOwner owner, DataSelector selector, ChangeListener listener) {
        addListenerTo(owner, selector, listener);
    }

    /**
     * Replaces the rules object, so a later start call sets its single flag.
     */
    public DataSelector<E> setFilter(SelectionRules selectionRules) {
        return setRules(selectionRules);
    }
}
