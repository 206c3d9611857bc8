package chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.GridView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.AddFriendActivity;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.FaceToFaceCreateGroupActivity;
import com.elnoren.study.account.AccountManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A group made face to face (Add friends, Create a group face to face): two people at the same place type the same four
 * numbers; the second sees both on the screen, and joining opens the group's chat, whose IM group holds them both.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceToFaceGroupJobTest {

    @Test
    public void twoPeopleWhoTypeTheSameNumbersAtOnePlaceShareOneGroup() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager manager = OneToOneChatJobTest.startApp(app);
        // the device is here, as its GPS finds it (somewhere of this test alone), and the app may read it
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-60 + System.nanoTime() % 100000 / 1000.0);
        fix.setLongitude(10);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        String digits = String.format("%04d", System.nanoTime() % 10000);

        String first = "chat-fay" + System.nanoTime() % 100000;
        String firstUid = OneToOneChatJobTest.signIn(manager, first);
        FaceToFaceCreateGroupActivity mine = typeNumbers(digits);
        OneToOneChatJobTest.await(() -> OneToOneChatJobTest.shows(mine.recyclerView, first));
        mine.finish();

        String second = "chat-gus" + System.nanoTime() % 100000;
        String secondUid = OneToOneChatJobTest.signIn(manager, second);
        FaceToFaceCreateGroupActivity theirs = typeNumbers(digits);
        OneToOneChatJobTest.await(() -> OneToOneChatJobTest.shows(theirs.recyclerView, first)
                && OneToOneChatJobTest.shows(theirs.recyclerView, second));
        assertTrue(OneToOneChatJobTest.shows(theirs.recyclerView, first));
        theirs.findViewById(R.id.tvJoinGroup).performClick();
        OneToOneChatJobTest.await(theirs::isFinishing);

        Intent chat = shadowOf(theirs).getNextStartedActivity();
        assertNotNull(chat);
        assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
        EMGroup group = EMClient.getInstance().groupManager().getGroupFromServer(chat.getStringExtra("imGroupName"));
        assertEquals(secondUid, group.getOwner());
        assertTrue(group.getMembers().contains(firstUid));
    }

    /** Add friends, Create a group face to face, the numbers typed on its keypad. */
    private static FaceToFaceCreateGroupActivity typeNumbers(String digits) throws InterruptedException {
        AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
        add.findViewById(R.id.ll_face_to_face).performClick();
        Intent intent = shadowOf(add).getNextStartedActivity();
        FaceToFaceCreateGroupActivity screen = Robolectric.buildActivity(FaceToFaceCreateGroupActivity.class, intent).setup().get();
        OneToOneChatJobTest.await(() -> screen.location != null);
        GridView keypad = screen.findViewById(R.id.vKeyboard);
        for (char digit : digits.toCharArray()) {
            int key = 0;
            while (!String.valueOf(digit).equals(keypad.getItemAtPosition(key).toString())) key++;
            keypad.performItemClick(keypad.getChildAt(key), key, keypad.getItemIdAtPosition(key));
        }
        return screen;
    }
}
