/*
 * Checks the chat's location message end to end. A fixed GPS fix and granted permissions are fed
 * to Robolectric's LocationManager and application shadows, two accounts are signed in, and the
 * second opens a chat with kim from kim's profile. The test then picks the map activity out of the
 * chat's started-for-result queue, waits for the map's selected place, presses its right title
 * button, hands the map's result back to the chat by hand, and reads the sent message's attachment
 * JSON.
 */
package chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.ChattingFragment;
import com.elnoren.mobile.chat.ui.MyLocationMapActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.mine.PersonalInfoActivity;
import com.elnoren.study.mine.ProfileIntents;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** A location message: the chat's Location lists the place the device is at, and OK sends it into the chat. */
@RunWith(RobolectricTestRunner.class)
public class LocationMessageJobTest {

    @Test
    public void thePlaceTheDeviceIsAtIsSentAsALocationMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager manager = OneToOneChatJobTest.startApp(app);
        // The fix is simulated before any activity starts, so the map has a position from the
        // moment it opens; setTime stamps it with the current time.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        String kim = OneToOneChatJobTest.signIn(manager, "chat-lkim" + System.nanoTime() % 100000);
        // The second account stays signed in and is the one that sends to kim.
        OneToOneChatJobTest.signIn(manager, "chat-llou" + System.nanoTime() % 100000);

        // The profile intent is built with kim's id in both id arguments.
        PersonalInfoActivity profile = Robolectric.buildActivity(PersonalInfoActivity.class, ProfileIntents.createIntentWithUid(app, kim, kim)).setup().get();
        // sendMessage from OneToOneChatJobTest starts the chat from the profile; the recorded
        // intent is replayed on the next line.
        OneToOneChatJobTest.sendMessage(profile);
        ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        // The chat's first fragment is taken as the ChattingFragment whose location request is
        // called directly.
        ChattingFragment fragment = (ChattingFragment) chat.getSupportFragmentManager().getFragments().get(0);
        // the + menu's Location asks for both location permissions, and opens the map once
        fragment.requestLocationPermission();
        ShadowActivity.IntentForResult asked = null;
        int maps = 0;
        // Drains every started-for-result intent and counts only those for MyLocationMapActivity,
        // so the check below fails on no map and on two maps alike.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(chat).getNextStartedActivityForResult()) != null; ) {
            if (next.intent.getComponent().getClassName().equals(MyLocationMapActivity.class.getName())) {
                asked = next;
                maps++;
            }
        }
        assertEquals(1, maps);
        // asked is set here because exactly one map intent was found.
        MyLocationMapActivity map = Robolectric.buildActivity(MyLocationMapActivity.class, asked.intent).setup().get();
        ListView places = map.findViewById(R.id.lvAddress);
        // the place at the map's centre (the device's position), as the location stand-in's reverse geocoding gives it
        OneToOneChatJobTest.await(() -> map.poiAdapter.getSelectedItem() != null
                && OneToOneChatJobTest.shows(places, map.poiAdapter.getSelectedItem().name));
        PoiInfo here = map.poiAdapter.getSelectedItem();
        assertTrue(OneToOneChatJobTest.shows(places, here.name));
        // The list holds this one place and nothing more.
        assertEquals(1, places.getCount());

        map.titleBar.rightButton.performClick();
        OneToOneChatJobTest.await(map::isFinishing);
        assertTrue(map.isFinishing());
        // The map's result code and intent are handed to the chat with receiveResult, paired with
        // the request intent the chat started.
        shadowOf(chat).receiveResult(asked.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        OneToOneChatJobTest.await(() -> EMClient.getInstance().chatManager().getConversation(kim).getLastMessage() != null);

        EMMessage sent = EMClient.getInstance().chatManager().getConversation(kim).getLastMessage();
        // attachment is a JSON string; the "{}" default turns a missing attribute into a
        // JSONException on getInt below instead of a null parse.
        JSONObject place = new JSONObject(sent.getStringAttribute("attachment", "{}"));
        // The test expects attachment type 33 for this message.
        assertEquals(33, place.getInt("attachmentType"));
        // Latitude is compared with a 1e-6 tolerance, since it passes through a double in JSON.
        assertEquals(here.location.latitude, place.getJSONObject("att_map_location").getDouble("latitude"), 1e-6);
        assertEquals(here.name, place.getJSONObject("att_map_location").getString("name"));
    }
}
