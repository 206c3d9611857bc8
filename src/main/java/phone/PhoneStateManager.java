/*
 * Listens for call-state changes from the TelephonyManager and passes each change on to registered
 * StateCallback objects. A single instance is created lazily by getInstance, and its constructor
 * registers the listener; addListener and removeListener manage the callback list, and finalize
 * unregisters from the TelephonyManager.
 */
package phone;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PhoneStateManager {
    public static final String TAG = "PhoneStateManager";
    public static volatile PhoneStateManager instance;

    public TelephonyManager telephonyManager;
    public List<StateCallback> listeners = null;

    /**
     * Field initializers run before this body, so phoneStateListener already exists when passed to
     * listen. A missing service or a failure while registering is printed, and the instance still
     * gets an empty callback list.
     */
    public PhoneStateManager(Context context) {
        Context applicationContext = context.getApplicationContext();
        try {
            telephonyManager = (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        listeners = new CopyOnWriteArrayList<>();
    }

    /**
     * Only the context from the first call is used; later calls return the existing instance
     * whatever context they pass.
     */
    public static PhoneStateManager getInstance(Context context) {
        if (null == instance) {
            synchronized (PhoneStateManager.class) {
                if (null == instance) {
                    instance = new PhoneStateManager(context);
                }
            }
        }
        return instance;
    }

    public PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // CopyOnWriteArrayList lets a callback add or remove listeners during this loop
            // without a ConcurrentModificationException, since the loop walks the list as it was
            // when iteration began.
            for (StateCallback listener : listeners) {
                listener.onStateChanged(state, incomingNumber);
            }
        }
    };

    /**
     * A callback already in the list is not added again, so repeated adds do not cause duplicate
     * notifications.
     */
    public void addListener(StateCallback listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(StateCallback listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    @Override
    public void finalize() throws Throwable {
        if (telephonyManager != null) {
            // LISTEN_NONE stops call-state delivery to phoneStateListener.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        super.finalize();
    }

    public interface StateCallback {
        void onStateChanged(int state, String incomingNumber);
    }
}
