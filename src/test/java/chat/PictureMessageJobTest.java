/*
 * Sends an image file in one account's chat with another account. It checks that the sender's
 * chat, and later the receiver's, each show a picture row whose image view holds a drawable.
 * pictureRow finds the first shown picture row in a view tree, and chatWith opens a chat the way a
 * profile's Send message does. drawn combines a row and its drawable into the condition the test
 * polls on. Account names carry a suffix from System.nanoTime so each run signs in fresh accounts.
 */
package chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.ChattingFragment;
import com.elnoren.mobile.chat.ui.ConversationListFragment;
import com.elnoren.mobile.chat.widget.ImageMessageView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.mine.PersonalInfoActivity;
import com.elnoren.study.mine.ProfileIntents;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

/** A picture sent in a one-to-one chat is drawn in the chat's row, for the sender and for the other account. */
@RunWith(RobolectricTestRunner.class)
public class PictureMessageJobTest {

    /**
     * Depth-first pre-order search: a shown ImageMessageView is returned at once, otherwise the
     * first match among the children in order; null when there is none. isShown skips rows that
     * are hidden themselves or under a hidden ancestor.
     */
    static ImageMessageView pictureRow(View view) {
        if (view instanceof ImageMessageView && view.isShown()) return (ImageMessageView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageMessageView row = pictureRow(((ViewGroup) view).getChildAt(i));
                if (row != null) return row;
            }
        }
        return null;
    }

    /**
     * Opens the profile for uid, passing uid as both arguments of createIntentWithUid. It taps
     * Send message through sendMessage's timed tap and builds the chat activity from the intent
     * the profile started.
     */
    static ChattingActivity chatWith(Application app, String uid) throws InterruptedException {
        PersonalInfoActivity profile = Robolectric.buildActivity(PersonalInfoActivity.class, ProfileIntents.createIntentWithUid(app, uid, uid)).setup().get();
        OneToOneChatJobTest.sendMessage(profile);
        return Robolectric.buildActivity(ChattingActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
    }

    /**
     * True only when a shown picture row exists and its image view already has a drawable; the
     * picture may load later, so callers poll this.
     */
    static boolean drawn(ChattingActivity chat) {
        ImageMessageView row = pictureRow(chat.getWindow().getDecorView());
        return row != null && row.messageImageView.getDrawable() != null;
    }

    @Test
    public void aPictureSentIsDrawnForTheOtherAccount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager manager = OneToOneChatJobTest.startApp(app);
        // The suffix is the nanoTime value modulo 100000: for example, 123456789 gives
        // chat-pkim56789.
        String kimName = "chat-pkim" + System.nanoTime() % 100000;
        String kim = OneToOneChatJobTest.signIn(manager, kimName);
        // lou is signed in last, so lou is the account that opens the chat with kim and sends the
        // picture.
        String lou = OneToOneChatJobTest.signIn(manager, "chat-plou" + System.nanoTime() % 100000);
        File picture = new File(app.getExternalFilesDir(null), "photo.png");
        // The source path is resolved against the working directory. Files.copy without options
        // throws if photo.png already exists in the target directory.
        Files.copy(Path.of("src/test/resources/start/photo.png"), picture.toPath());

        ChattingActivity chat = chatWith(app, kim);
        // The chat activity's first fragment is cast to ChattingFragment; any other fragment there
        // would make the cast throw.
        ChattingFragment fragment = (ChattingFragment) chat.getSupportFragmentManager().getFragments().get(0);
        fragment.sendImageFile(picture, false);
        OneToOneChatJobTest.await(() -> drawn(chat));
        // The conversation is looked up by kim's uid, and its last message must be the image just
        // sent.
        EMMessage sent = EMClient.getInstance().chatManager().getConversation(kim).getLastMessage();
        assertEquals(EMMessage.Type.IMAGE, sent.getType());
        assertNotNull(pictureRow(chat.getWindow().getDecorView()).messageImageView.getDrawable());

        // Signing in as kim makes the receiver the current IM user, so the list below loads kim's
        // conversations.
        OneToOneChatJobTest.signIn(manager, kimName);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConversationListFragment list = ConversationListFragment.newInstance(null);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        OneToOneChatJobTest.await(() -> !list.displayList.isEmpty());
        // The first row's id must be lou's uid, the sender of the picture.
        assertEquals(lou, list.displayList.get(0).getId());
        list.openConversation(list.displayList.get(0));
        ChattingActivity read = Robolectric.buildActivity(ChattingActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        OneToOneChatJobTest.await(() -> drawn(read));
        assertNotNull(pictureRow(read.getWindow().getDecorView()).messageImageView.getDrawable());
    }
}
