/*
 * Keeps the privacy agreement flag and the stored policy version in the "study_privacy_policy"
 * preference store, and holds the BlockIntentListener callbacks in one static list. Each getter
 * and setter opens the store again by PREF_NAME, so nothing about the context or store is cached
 * here. Listeners join through addListener. They leave through removeListener or, when a
 * LifecycleOwner was given, on that owner's ON_DESTROY. The three notify methods all walk that
 * same list.
 */
package com.elnoren.mobile.activity;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import storage.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Static holder for the privacy agreement state in the "study_privacy_policy" preferences and for
 * a shared list of BlockIntentListener callbacks.
 */
public class PrivacyPolicyHelper {
    public static final String PRIVACY_POLICY_URL = "https://agreement.example/agree/privacyPolicy?appId=YOUR_APP_ID";
    public static final String USER_AGREEMENT_URL = "https://agreement.example/agree/userAgreement?appId=YOUR_APP_ID&type=2";
    public static final String AGREEMENT_TYPE7_URL = "https://agreement.example/agree/agreement?appId=YOUR_APP_ID&type=7";
    public static final String AGREEMENT_TYPE4_URL = "https://agreement.example/agree/agreement?appId=YOUR_APP_ID&type=4";
    public static final String AGREEMENT_TYPE5_URL = "https://agreement.example/agree/agreement?appId=YOUR_APP_ID&type=5";
    public static final String AGREEMENT_TYPE6_URL = "https://agreement.example/agree/agreement?appId=YOUR_APP_ID&type=6";
    public static final String PREF_NAME = "study_privacy_policy";
    public static final String KEY_ACCEPTED = "accepted";
    public static final String KEY_POLICY_VERSION = "privacy_policy_version";
    /**
     * A plain ArrayList, so a listener added twice is held twice and notified twice.
     */
    public static List<BlockIntentListener> listeners = new ArrayList<>();

    /**
     * Returns the live list itself, raw-typed, so a caller that changes it changes what every
     * notify method walks.
     */
    public static List getListeners() {
        return listeners;
    }

    /**
     * The listener is added first, and a lifecycle observer is hooked only when owner is non-null;
     * with a null owner the listener stays until removeListener is called.
     */
    public static void addListener(LifecycleOwner owner, final BlockIntentListener listener) {
        listeners.add(listener);
        if (owner != null) {
            // The listener is dropped automatically once its owner is destroyed.
            owner.getLifecycle().addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                    // Only ON_DESTROY counts, so a stopped or paused owner keeps its listener
                    // registered.
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        getListeners().remove(listener);
                    }
                }
            });
        }
    }

    /**
     * Writes false instead of removing the key, and isAccepted also defaults to false, so a
     * cleared flag and a never-set one read the same.
     */
    public static void clearAccepted(Context context) {
        PreferenceStore.open(context, PREF_NAME)
                .edit()
                .putBoolean(KEY_ACCEPTED, false)
                .apply();
    }

    /**
     * Returns null until setPolicyVersion has stored a value.
     */
    @Nullable
    public static String getPolicyVersion(@NonNull Context context) {
        return PreferenceStore.open(context, PREF_NAME)
                .getString(KEY_POLICY_VERSION, null);
    }

    /**
     * Reads false until setAccepted has run against this store.
     */
    public static boolean isAccepted(Context context) {
        return PreferenceStore.open(context, PREF_NAME)
                .getBoolean(KEY_ACCEPTED, false);
    }

    /**
     * Each listener runs inside its own try, so a Throwable from one is printed and the loop goes
     * on to the next.
     */
    public static void notifyPrimary() {
        for (BlockIntentListener listener : listeners) {
            try {
                listener.onSecondary();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same per-listener guard as notifyPrimary, calling onDismiss on each listener in the order
     * they were added.
     */
    public static void notifySecondary() {
        for (BlockIntentListener listener : listeners) {
            try {
                listener.onDismiss();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Calls onPrimary on each listener in insertion order, with the same per-listener guard.
     */
    public static void notifyTertiary() {
        for (BlockIntentListener listener : listeners) {
            try {
                listener.onPrimary();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes only the first matching entry, so a listener added twice needs two calls.
     */
    public static void removeListener(BlockIntentListener listener) {
        listeners.remove(listener);
    }

    /**
     * Touches only KEY_ACCEPTED and leaves the stored policy version as it is.
     */
    public static void setAccepted(Context context) {
        PreferenceStore.open(context, PREF_NAME)
                .edit()
                .putBoolean(KEY_ACCEPTED, true)
                .apply();
    }

    /**
     * Stores the given version under KEY_POLICY_VERSION, where getPolicyVersion reads it back.
     */
    public static void setPolicyVersion(@NonNull Context context, @Nullable String version) {
        PreferenceStore.open(context, PREF_NAME)
                .edit()
                .putString(KEY_POLICY_VERSION, version)
                .apply();
    }
}
