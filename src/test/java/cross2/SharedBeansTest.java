package cross2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.elnoren.mobile.conferencesw.bean.MeetRole;
import com.elnoren.mobile.notify.bean.Folders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharedBeansTest {

    @Test
    public void aMembersRoleSurvivesParcellingAsLessonMembersDo() {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(MeetRole.ASS_SPECTATOR, 0);
        parcel.writeParcelable(MeetRole.CREATOR, 0);
        parcel.setDataPosition(0);
        assertEquals(MeetRole.ASS_SPECTATOR, parcel.readParcelable(MeetRole.class.getClassLoader()));
        assertEquals(MeetRole.CREATOR, parcel.readParcelable(MeetRole.class.getClassLoader()));
        parcel.recycle();
        assertTrue(MeetRole.TEACHER.value < MeetRole.STUDENT.value);
    }

    @Test
    public void aFolderPickedAgainFromAFreshListIsTheSelectedOne() {
        Folders folder = new Folders();
        folder.setId(12);
        folder.setFolderName("Reports");
        Parcel parcel = Parcel.obtain();
        List<Folders> list = new ArrayList<>();
        list.add(folder);
        parcel.writeTypedList(list);
        parcel.setDataPosition(0);
        List<Folders> again = parcel.createTypedArrayList(Folders.CREATOR);
        parcel.recycle();
        List<Folders> selected = new ArrayList<>(list);
        assertTrue(selected.contains(again.get(0)));
        assertEquals("Reports", again.get(0).getFolderName());
    }
}
