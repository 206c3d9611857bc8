package bus;

import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.Map;

/**
 * Screens talk through named channels: each key has one LiveData, made on first use, that
 * senders post to and lifecycle owners observe.
 */
public class EventBus2 {
    private static final Map<String, MutableLiveData<Object>> channels = new HashMap<>();

    public static synchronized MutableLiveData<Object> get(String key) {
        MutableLiveData<Object> channel = channels.get(key);
        if (channel == null) {
            channel = new MutableLiveData<>();
            channels.put(key, channel);
        }
        return channel;
    }

    @SuppressWarnings("unchecked")
    public static <T> MutableLiveData<T> get(String key, Class<T> type) {
        return (MutableLiveData<T>) (MutableLiveData<?>) get(key);
    }

    public static MutableLiveData<Object> getLiveData(String key) { return get(key); }
    public static <T> MutableLiveData<T> getLiveData(String key, Class<T> type) { return get(key, type); }
    public static MutableLiveData<Object> getLiveDataByKey(String key) { return get(key); }
    public static MutableLiveData<Object> getEvent(String key) { return get(key); }
}
