package com.elnoren.mobile.shared;

import static org.junit.Assert.assertEquals;

import android.app.NotificationManager;
import android.content.Context;

import com.elnoren.mobile.common.NotificationChannelHelper;
import com.elnoren.mobile.common.NotificationChannelInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationChannelsTest {

    /** At start the app makes its channels; messages and calls may interrupt, the rest stays quiet. */
    @Test
    public void channelsAreMadeOnceWithTheirImportance() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationChannelHelper.createChannels(context);
        NotificationChannelHelper.createChannels(context);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(5, manager.getNotificationChannels().size());
        assertEquals(NotificationManager.IMPORTANCE_HIGH,
                manager.getNotificationChannel(NotificationChannelInfo.CHANNEL_MESSAGE.getChannelId()).getImportance());
        assertEquals(NotificationManager.IMPORTANCE_LOW,
                manager.getNotificationChannel(NotificationChannelInfo.CHANNEL_DEFAULT.getChannelId()).getImportance());
        assertEquals(NotificationChannelInfo.CHANNEL_TODO.getChannelName(),
                manager.getNotificationChannel(NotificationChannelInfo.CHANNEL_TODO.getChannelId()).getName().toString());
    }
}
