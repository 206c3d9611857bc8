/*
 * Writes meeting beans to a Parcel and reads them back, as they would travel between screens. The
 * test checks that each member keeps its own role and that a Gson-filled watermark setting
 * survives the round trip.
 */
package cross2;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.elnoren.mobile.conferencehx.LessonMember;
import com.elnoren.mobile.conferencesw.bean.MeetExtend;
import com.elnoren.mobile.conferencesw.bean.MeetRole;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedBeansTest {

    @Test
    public void aLessonMemberKeepsItsRoleAcrossScreens() {
        LessonMember spectator = new LessonMember();
        spectator.setPuid("p-1");
        spectator.setRole(MeetRole.ASS_SPECTATOR);
        LessonMember creator = new LessonMember();
        creator.setPuid("p-2");
        creator.setRole(MeetRole.CREATOR);
        Parcel parcel = Parcel.obtain();
        // Both members go into one parcel, so each must read back exactly what it wrote or the
        // second read would be misaligned.
        parcel.writeParcelable(spectator, 0);
        parcel.writeParcelable(creator, 0);
        // Rewinding to position 0 is required before reading, otherwise the reads start after the
        // written data.
        parcel.setDataPosition(0);
        LessonMember spectator2 = parcel.readParcelable(LessonMember.class.getClassLoader());
        LessonMember creator2 = parcel.readParcelable(LessonMember.class.getClassLoader());
        parcel.recycle();
        assertEquals(MeetRole.ASS_SPECTATOR, spectator2.getRole());
        assertEquals(MeetRole.CREATOR, creator2.getRole());
    }

    @Test
    public void theMeetingSettingsKeepTheCustomWatermarkAcrossScreens() {
        // Gson fills the fields straight from the JSON keys, so the test starts from the shape the
        // server sends.
        MeetExtend extend = new Gson().fromJson("{\"customWaterMarkSwitch\":1,\"customWaterMarkImgUrl\":\"https://img.example/mark.png\"}", MeetExtend.class);
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(extend, 0);
        parcel.setDataPosition(0);
        MeetExtend extend2 = parcel.readParcelable(MeetExtend.class.getClassLoader());
        parcel.recycle();
        assertEquals(1, extend2.customWaterMarkSwitch);
        assertEquals("https://img.example/mark.png", extend2.customWaterMarkImgUrl);
    }
}
