/*
 * Drives CurriculumSettingsDialog as a student through its public input fields. The online address
 * is checked as it changes. Text without an address shows the tip and makes the confirm button
 * unclickable, while a web address hides the tip and enables the button. Confirming passes the
 * location and the address to the listener and closes the dialog. A second test checks that a
 * location preloaded from a Curriculum shows up, and that tapping the filled online field clears
 * only that field.
 */
package basetop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.elnoren.mobile.course.bean.Curriculum;

import curriculum.ui.CurriculumSettingsDialog;

@RunWith(RobolectricTestRunner.class)
public class CurriculumSettingsDialogTest {

    @Test
    public void studentConfirmsOnlyAWebAddressAndTheDialogReportsBothPlaces() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CurriculumSettingsDialog dialog = new CurriculumSettingsDialog(activity);
        // setTeacher(false) puts the dialog in student mode before show, so the rules checked here
        // are the student's.
        dialog.setTeacher(false);
        // The array slots let the anonymous listener hand values back to the test: index 0 holds
        // the location, index 1 the online address.
        final String[] confirmed = new String[2];
        dialog.setOptionListener(new CurriculumSettingsDialog.OptionListener() {
            @Override
            public void onLocationClick() {
            }

            @Override
            public void onOnlineConfirm() {
            }

            @Override
            public void onConfirm(String location, String online) {
                confirmed[0] = location;
                confirmed[1] = online;
            }
        });
        dialog.show();

        // The check runs as soon as the text is set, so no click is needed to see the tip and the
        // disabled button.
        dialog.onlineInput.setText("no address here");
        assertEquals(View.VISIBLE, dialog.tipsText.getVisibility());
        assertFalse(dialog.confirmButton.isClickable());

        dialog.onlineInput.setText("meet.example.com/room/42");
        assertEquals(View.GONE, dialog.tipsText.getVisibility());
        assertTrue(dialog.confirmButton.isClickable());

        dialog.locationInput.setText("Room 101");
        dialog.confirmButton.performClick();
        assertEquals("Room 101", confirmed[0]);
        assertEquals("meet.example.com/room/42", confirmed[1]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void clearingTheOnlineAddressKeepsTheLocationTheStudentTyped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CurriculumSettingsDialog dialog = new CurriculumSettingsDialog(activity);
        Curriculum lesson = new Curriculum();
        lesson.setLocation("Room 101");
        // setCurriculum is called before show, so the location is already filled in when the
        // dialog appears.
        dialog.setCurriculum(lesson);
        dialog.setTeacher(false);
        dialog.show();
        assertEquals("Room 101", dialog.locationInput.getText().toString());

        dialog.locationInput.setText("Hall B");
        dialog.onlineInput.setText("meet.example.com/room/42");
        dialog.onlineInput.performClick(); // a tap on the filled field clears it
        assertEquals("", dialog.onlineInput.getText().toString());
        assertEquals("Hall B", dialog.locationInput.getText().toString());
    }
}
