/*
 * Exercises storage and dialog classes against Robolectric. The database tests clear static
 * singletons and set DatabaseManager.DEFAULT_VERSION before calling init, so that no instance
 * built for an earlier test's application is reused. The chat DAO reads the signed-in account from
 * AccountManager, so that account is installed first. The dialog tests show the real dialog, click
 * its views, and then check the listener, the clipboard or the activity that was started.
 */
package app.baseapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.IntRangeAdapter;
import app.chat.limit.ChatFromInfoDao;
import app.chat.limit.ChatFromInfoTable;
import app.chat.limit.LimitLinkTable;
import app.chat.limit.LimitedLinkDao;
import app.dalnetia.download.InviteCodeDialog;
import app.database.LimitLinkDbHelper;
import app.codec.JsonSockJsCodec;
import app.database.DatabaseManager;
import app.database.GroupDatabase;
import app.dialog.BottomOptionDialog;
import app.favorite.FavoriteDao;
import app.floatwindow.FloatWindowManager;
import app.favorite.RssDatabase;

import com.elnoren.mobile.chat.bean.ChatFromInfo;
import com.elnoren.mobile.chat.bean.LimiteLinkData;
import com.gartetor.util.ImageLoader2;
import com.gartetor.document.RssFavoriteInfo;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.Shadows;
import android.content.Intent;
import android.provider.Settings;

/** base-app a-f: the chat database file and its DAO, the bottom option sheet, the SockJS frame codec, picker ranges. */
@RunWith(RobolectricTestRunner.class)
public class BaseAppStoresAndDialogsTest {

    @Test
    public void chatSenderInfoIsSavedOncePerUidForTheSignedInAccount() {
        Application app = RuntimeEnvironment.getApplication();
        // The DAO scopes rows by the current account, so AccountManager must exist and hold an
        // account before any save or query.
        AccountManager.createInstance(app, null);
        Account account = new Account();
        account.setUid("7001");
        account.setPuid("7001");
        AccountManager.getInstance().account = account;
        DatabaseManager.DEFAULT_VERSION = 1; // DbConfig's DB_VERSION sets it in the app
        GroupDatabase.instance = null; // each test has its own application
        // The chat database file is opened with ChatFromInfoTable as its only table, and this
        // happens before the DAO is built.
        GroupDatabase.getInstance(app).init("elnoren_chat.db", new Class[]{ChatFromInfoTable.class});

        ChatFromInfoDao dao = new ChatFromInfoDao(app);
        ChatFromInfo info = new ChatFromInfo();
        info.setUid("u1");
        info.setPuid("p1");
        info.setType(1);
        info.setDataInfo("first");
        // The first save for uid u1 inserts a row and reports true.
        assertTrue(dao.save(info));
        info.setDataInfo("second");
        assertTrue(dao.save(info)); // same uid: updated, not added
        assertEquals("second", dao.getByUid("u1").getDataInfo());

        account.setPuid("7002"); // another account does not see the row
        // The lookup depends on the puid as well as the uid; only the puid changed here, and that
        // alone hides the row.
        assertFalse(dao.exist("u1"));
        account.setPuid("7001");
        // Back on puid 7001 the row is visible again and can be deleted, after which getByUid
        // returns null.
        assertTrue(dao.deleteByUid("u1"));
        assertNull(dao.getByUid("u1"));
    }

    @Test
    public void bottomOptionSheetReportsTheTappedOptionAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BottomOptionDialog dialog = new BottomOptionDialog(activity);
        // Options appear in the order they are added, so Delete sits at position 1.
        dialog.options.add(new BottomOptionDialog.OptionItem(android.R.drawable.ic_menu_share, "Forward"));
        dialog.options.add(new BottomOptionDialog.OptionItem(android.R.drawable.ic_menu_delete, "Delete"));
        final List<Integer> picked = new ArrayList<>();
        // The listener receives the adapter position of the tapped option.
        dialog.listener = picked::add;
        dialog.show();
        RecyclerView list = dialog.recyclerView;
        // The RecyclerView is measured and laid out by hand and the main looper is drained, so
        // view holders exist before findViewHolderForAdapterPosition runs.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        ShadowLooper.idleMainLooper();
        assertEquals(2, list.getAdapter().getItemCount());
        // Tapping row 1 reports index 1 exactly once and dismisses the sheet.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(1, picked.size());
        assertEquals(Integer.valueOf(1), picked.get(0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sockJsFramesAreAnAPrefixedJsonArray() throws Exception {
        JsonSockJsCodec codec = new JsonSockJsCodec();
        // A frame is a JSON array of strings prefixed with "a", and embedded quotes are escaped
        // with a backslash.
        assertEquals("a[\"CONNECT\",\"he said \\\"hi\\\"\"]", codec.encode("CONNECT", "he said \"hi\""));
        // decode takes the bare array without the prefix and returns its strings in order.
        assertArrayEquals(new String[]{"MESSAGE", "x"}, codec.decode("[\"MESSAGE\",\"x\"]"));
        // With no arguments the frame is an empty array after the prefix.
        assertEquals("a[]", codec.encode());
    }

    @Test
    public void intRangeCountsBothEnds() {
        // Both ends are included, so 3..7 gives 7 - 3 + 1 = 5 items, and item 4 is 7.
        IntRangeAdapter range = new IntRangeAdapter(3, 7);
        assertEquals(5, range.getItemCount());
        assertEquals(7, range.getItem(4));
        assertEquals(0, range.getItem(5)); // outside the range
        // indexOf returns the offset from the start, here 5 - 3 = 2, and -1 for a non-number
        // argument such as a string.
        assertEquals(2, range.indexOf(5));
        assertEquals(-1, range.indexOf("x"));
    }

    @Test
    public void favouritesAreKeptOncePerNewsInTheOwnersTable() {
        Application app = RuntimeEnvironment.getApplication();
        // Both statics are cleared so that the DAO and the database are built again for this
        // test's application.
        FavoriteDao.instances = null;
        RssDatabase.instance = null;
        // The owner name holds an @ and a space, to show that both get encoded into the table
        // name.
        FavoriteDao dao = FavoriteDao.getInstance(app, "reader@x y");
        RssFavoriteInfo info = new RssFavoriteInfo();
        info.setNewsId("n1");
        info.setTitle("News");
        assertTrue(dao.save(info));
        assertEquals(1, dao.getCount());
        assertEquals("News", dao.getByNewsId("n1").getTitle()); // the owner's own table, its name URL-encoded
        assertTrue(dao.save(info)); // saved again: still one row
        assertEquals(1, dao.getCount());
        // removeFavorite receives the owner name already URL-encoded, with @ as %40 and the space
        // as +, and this names the same table.
        assertTrue(dao.removeFavorite("n1", "reader%40x+y"));
        assertFalse(dao.exists("n1"));
    }

    @Test
    public void limitedLinksComeBackOpenedWhenStoredSealed() {
        Application app = RuntimeEnvironment.getApplication();
        DatabaseManager.DEFAULT_VERSION = 1;
        LimitLinkDbHelper.instance = null;
        // The link database is opened with LimitLinkTable under DEFAULT_VERSION 1, after its
        // singleton has been cleared.
        LimitLinkDbHelper.getInstance(app).init("elnoren_limitelink.db", new Class[]{LimitLinkTable.class});
        LimitedLinkDao dao = new LimitedLinkDao(app, "1001");
        LimiteLinkData sealed = new LimiteLinkData();
        sealed.setType(1);
        // Type 1 stores its value encrypted with the DAO's key, and queryAll must hand back the
        // plain address.
        sealed.setValue(ImageLoader2.encrypt(LimitedLinkDao.getKey(), "https://a.example/x"));
        LimiteLinkData plain = new LimiteLinkData();
        plain.setType(2);
        plain.setValue("b.example");
        assertTrue(dao.save(sealed));
        assertTrue(dao.save(plain));
        List<String> values = new ArrayList<>();
        // Values are gathered into a list and checked with contains, because the query order is
        // not asserted.
        for (LimiteLinkData d : dao.queryAll()) {
            values.add(d.getValue());
        }
        assertTrue(values.contains("https://a.example/x"));
        assertTrue(values.contains("b.example")); // not sealed: kept as stored
        // Exactly two rows remain, so the two saves did not merge.
        assertEquals(2, values.size());
    }

    @Test
    public void inviteDialogShowsTheCodeItsQrAndCopiesTheBareCode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InviteCodeDialog dialog = new InviteCodeDialog(activity);
        dialog.show();
        // After showInvite the course name is visible, the code is shown with two leading spaces,
        // and a QR image is set.
        dialog.showInvite("Biology", "K7Q2", "https://mooc.example/join?code=K7Q2");
        assertEquals(View.VISIBLE, dialog.courseNameView.getVisibility());
        assertEquals("  K7Q2", dialog.inviteCodeView.getText().toString());
        assertTrue(dialog.qrCodeView.getDrawable() != null);
        // Copy puts only the bare code on the clipboard, without the leading spaces.
        dialog.copyButton.performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("K7Q2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void floatWindowPermissionIsAskedForAndLeadsToTheOverlaySettings() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FloatWindowManager manager = FloatWindowManager.getInstance();
        // Overlay permission is turned off in the shadow settings, so hasPermission starts out
        // false.
        ShadowSettings.setCanDrawOverlays(false);
        assertFalse(manager.hasPermission(activity));
        final List<Boolean> answers = new ArrayList<>();
        // The request opens the manager's dialog; confirming it answers the callback with true and
        // starts the overlay settings screen.
        manager.requestPermissionWithCallback(activity, answers::add);
        assertTrue(manager.dialog.isShowing());
        ((com.elnoren.core.widget.CustomerDialog) manager.dialog).okButton.performClick();
        assertEquals(1, answers.size());
        assertTrue(answers.get(0));
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, next.getAction());
        // Once overlays are allowed in the shadow settings, hasPermission becomes true.
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(manager.hasPermission(activity));
    }
}
