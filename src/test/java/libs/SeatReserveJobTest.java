/*
 * Tests seat reservation against a backend. campusAndSignIn creates a fresh campus with one
 * two-seat room over HTTP, stores the seats' sign codes and logs a reader in. Each test then
 * reserves through the screens and reads the outcome back from My reservations, rebuilt so it
 * reloads from the server. signCodes is shared static state, so the sign-in test relies on its own
 * campusAndSignIn call running first. The last test only formats a parsed ReserveInfo.
 */
package libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.contrarywind.view.WheelView;
import com.elnoren.android.widget.ToastView;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.mobile.study.account.StudyCertificationDelegate;
import com.elnoren.reserveseat.model.ReserveInfo;
import com.elnoren.reserveseat.ui.AutoSeatActivity;
import com.elnoren.reserveseat.ui.ChooseSeatMainActivity;
import com.elnoren.reserveseat.ui.MyReserveListActivity;
import com.elnoren.reserveseat.ui.QRcodeVerifyActivity;
import com.elnoren.reserveseat.ui.ReserveFormatter;
import com.elnoren.reserveseat.ui.ReserveSeatInRoomActicity;
import com.elnoren.study.account.AccountManager;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import study.FollowTest;

/** Seat reservation: quick seat reserves a free seat of the library picked, listed in My reservations until cancelled; a seat is chosen in a room for the hours picked; the reserved seat's code signs the reader in. */
@RunWith(RobolectricTestRunner.class)
public class SeatReserveJobTest {

    /**
     * The assertion after the wait turns a timeout into a failure with the message timed out,
     * instead of letting the test carry on with screens that have not loaded.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        FollowTest.await(done);
        assertTrue("timed out", done.getAsBoolean());
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Holds the sign codes of the latest campus, in seat order, as a JSON array of strings, so
     * index 0 belongs to seat 1.
     */
    private static JsonArray signCodes;

    /** Puts a room of two seats in a new campus's Main library (the library's side) and signs the reader in. */
    private static String campusAndSignIn(String reader) throws Exception {
        // nanoTime gives each call its own campus name, which the picker searches below can then
        // match exactly.
        String campus = "libs-seat campus " + System.nanoTime();
        try (InputStream in = new URL("http://backend.local/seat/rooms?campus=" + URLEncoder.encode(campus, StandardCharsets.UTF_8)
                + "&library=Main%20library&room=Reading%20room&position=2F%20&seats=2").openStream()) {
            // The response is read whole and parsed as a JSON object, and only its signcodes array
            // is kept.
            signCodes = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("signcodes");
        }
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(reader);
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        // Login finishes asynchronously, so the reader counts as signed in once the manager stops
        // being a guest.
        await(() -> !manager.isGuest());
        return campus;
    }

    @Test
    public void aQuickSeatIsReservedListedAndCancelled() throws Exception {
        String campus = campusAndSignIn("libs-seat-ann");

        ChooseSeatMainActivity main = Robolectric.buildActivity(ChooseSeatMainActivity.class).setup().get();
        // The status line must first show no reservation, which also confirms that the main screen
        // has loaded it.
        await(() -> text(main, R.id.tvInfo).equals("You have no seat reserved"));
        main.findViewById(R.id.llQuickSeat).performClick();
        await(() -> main.pickerView != null && main.pickerView.isShowing());
        // Walks the loaded schools until it reaches the fresh campus's name; it runs past the end
        // and throws if the campus is not listed.
        int school = 0;
        while (!main.schools.get(school).getCname().equals(campus)) school++;
        main.pickerView.setSelectedOptions123(school, 0, 1); // its library, 2 hours
        main.findViewById(R.id.tvOk).performClick();
        await(() -> text(main, R.id.tvInfo3).equals("Seat: 1"));
        // The place is the campus, library and room names joined with no separator, after a fixed
        // Place prefix.
        assertEquals("Place: " + campus + "Main libraryReading room", text(main, R.id.tvInfo2));
        main.findViewById(R.id.llQuickSeat).performClick(); // one reservation at a time
        // The toast's text is read from its custom ToastView and compared verbatim.
        assertEquals("你已预约过", ((ToastView) ShadowToast.getLatestToast().getView()).getText().toString());

        MyReserveListActivity list = Robolectric.buildActivity(MyReserveListActivity.class).setup().get();
        await(() -> list.currentReserve != null);
        assertEquals("1", list.reserveSeatView.getText().toString());
        list.cancelReserveView.performClick();
        // Cancelling moves the reservation to the finished list and clears the current one. A
        // second screen, built fresh, shows the same state once it has reloaded.
        await(() -> list.finishedReserves.size() == 1 && list.currentReserve == null);
        MyReserveListActivity again = Robolectric.buildActivity(MyReserveListActivity.class).setup().get();
        await(() -> again.finishedReserves.size() == 1);
        assertEquals(2, again.finishedReserves.get(0).getEndstate()); // kept cancelled on the server
    }

    @Test
    public void aSeatChosenInARoomIsReserved() throws Exception {
        String campus = campusAndSignIn("libs-seat-bob");
        AutoSeatActivity auto = Robolectric.buildActivity(AutoSeatActivity.class).setup().get();
        auto.findViewById(R.id.rlAuto_time).performClick();
        // With the time picker open, OK accepts its initial selection. The row then reads some
        // leading text, a space, and an HH:00-HH:00 range.
        auto.findViewById(R.id.tvOk).performClick(); // the first hour offered
        assertTrue(text(auto, R.id.tvAuto_time).matches(".* \\d\\d:00-\\d\\d:00"));
        String campuses;
        // The campus list is fetched straight from the API, so the campus's index in the picker's
        // first wheel can be found by name.
        try (InputStream in = new URL("http://seat.example/apis/library/getCampusLibraryInfo").openStream()) {
            campuses = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // the address row opens its picker once the libraries have loaded (before, a tap does nothing)
        await(() -> {
            // Each poll taps the address row only while the picker's first wheel is absent, so the
            // tap repeats until loading lets the picker open.
            if (auto.findViewById(R.id.options1) == null) auto.findViewById(R.id.rlAuto_address).performClick();
            return auto.findViewById(R.id.options1) != null;
        });
        WheelView schools = auto.findViewById(R.id.options1);
        JsonArray listed = JsonParser.parseString(campuses).getAsJsonObject().getAsJsonArray("msg");
        int school = 0;
        while (!listed.get(school).getAsJsonObject().get("cname").getAsString().equals(campus)) school++;
        schools.setCurrentItem(school);
        auto.findViewById(R.id.tvOk).performClick();
        // OK sets the address to the campus and library names joined together. The room list then
        // loads the one room, titled with its position and room name.
        assertEquals(campus + "Main library", text(auto, R.id.tvAuto_address));
        RecyclerView rooms = auto.findViewById(R.id.rvRoom);
        await(() -> rooms.getChildCount() == 1);
        assertEquals("2F Reading room", ((TextView) rooms.getChildAt(0).findViewById(R.id.tv_roomId)).getText().toString());
        rooms.getChildAt(0).performClick();

        Intent opened = shadowOf(auto).getNextStartedActivity();
        ReserveSeatInRoomActicity room = Robolectric.buildActivity(ReserveSeatInRoomActicity.class, opened).setup().get();
        RecyclerView seats = room.findViewById(R.id.rvSeat);
        await(() -> seats.getChildCount() == 2);
        room.findViewById(R.id.btnSelectOK).performClick();
        // OK before any seat is picked only shows a toast, which is compared verbatim.
        assertEquals("您还没有选座位", ((ToastView) ShadowToast.getLatestToast().getView()).getText().toString());
        // Child 1 is the second seat, which the list later shows as seat 2. A successful pick
        // finishes the room screen with RESULT_OK.
        seats.getChildAt(1).findViewById(R.id.tvSeatNo).performClick();
        room.findViewById(R.id.btnSelectOK).performClick();
        await(room::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(room).getResultCode());

        MyReserveListActivity list = Robolectric.buildActivity(MyReserveListActivity.class).setup().get();
        await(() -> list.currentReserve != null);
        assertEquals("2", list.reserveSeatView.getText().toString());
        // Compares the hour ranges: the picked time after its first space against the list's time
        // with its first 11 characters dropped.
        assertEquals(text(auto, R.id.tvAuto_time).substring(text(auto, R.id.tvAuto_time).indexOf(' ') + 1),
                list.reserveTimeView.getText().toString().substring(11));
    }

    @Test
    public void theReservedSeatsCodeSignsInAndEarlyLeaveEndsIt() throws Exception {
        String campus = campusAndSignIn("libs-seat-cy");
        ChooseSeatMainActivity main = Robolectric.buildActivity(ChooseSeatMainActivity.class).setup().get();
        await(() -> text(main, R.id.tvInfo).equals("You have no seat reserved"));
        main.findViewById(R.id.llQuickSeat).performClick();
        await(() -> main.pickerView != null && main.pickerView.isShowing());
        int school = 0;
        while (!main.schools.get(school).getCname().equals(campus)) school++;
        // The last option is 0 here, the first duration, unlike the 1 used in the quick-seat test.
        main.pickerView.setSelectedOptions123(school, 0, 0);
        main.findViewById(R.id.tvOk).performClick();
        await(() -> text(main, R.id.tvInfo3).equals("Seat: 1"));

        // the scanned QR code of seat 2, then of seat 1 (QrCodeScanHandler opens the check with what follows seatQR:)
        String[] shown = new String[2];
        for (int seat = 1; seat >= 0; seat--) {
            Bundle args = new Bundle();
            // Each pass builds a fresh verify screen with the seat's code in an args bundle under
            // codeInfo.
            args.putString("codeInfo", signCodes.get(seat).getAsString());
            QRcodeVerifyActivity check = Robolectric.buildActivity(QRcodeVerifyActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), QRcodeVerifyActivity.class).putExtra("args", args)).setup().get();
            // Waits until the result text differs from the string it is compared with, then keeps
            // it under the seat's index.
            await(() -> !text(check, R.id.tvVerifyResult).equals("正在签到"));
            shown[seat] = text(check, R.id.tvVerifyResult);
        }
        // Only the reserved seat 1 signs in; seat 2's code reports no reservation.
        assertEquals("You have no reservation of this seat now", shown[1]);
        assertEquals("签到成功", shown[0]);

        MyReserveListActivity list = Robolectric.buildActivity(MyReserveListActivity.class).setup().get();
        await(() -> list.currentReserve != null);
        // Once the reader is signed in, the cancel button reads Left early. Using it ends the
        // reservation with endstate 4, rather than the 2 that a cancel leaves.
        assertEquals("Left early", list.cancelReserveView.getText().toString());
        list.cancelReserveView.performClick();
        await(() -> list.finishedReserves.size() == 1 && list.currentReserve == null);
        MyReserveListActivity again = Robolectric.buildActivity(MyReserveListActivity.class).setup().get();
        await(() -> again.finishedReserves.size() == 1);
        assertEquals(4, again.finishedReserves.get(0).getEndstate());
    }

    @Test
    public void aReservationsPlaceLeavesOutTheNamesItLacks() {
        // Gson leaves rname unset, so the title is only the campus plus the library.
        ReserveInfo noRoom = new Gson().fromJson("{\"cname\":\"East campus\",\"lname\":\"Main library\"}", ReserveInfo.class);
        assertEquals("East campusMain library", ReserveFormatter.buildReserveTitle(noRoom));
        // An empty campus name is left out too, which gives the library plus the room.
        ReserveInfo noCampus = new Gson().fromJson("{\"cname\":\"\",\"lname\":\"Main library\",\"rname\":\"Reading room\"}", ReserveInfo.class);
        assertEquals("Main libraryReading room", ReserveFormatter.buildReserveTitle(noCampus));
    }
}
