package com.elnoren.mobile.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttNoteVideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AttachmentRulesTest {

    private static Attachment video(String title) {
        AttNoteVideo video = new AttNoteVideo();
        video.setFileTitle(title);
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(29);
        attachment.setCid("c1");
        attachment.setAtt_noteVideo(video);
        return attachment;
    }

    /** An attachment removed from an editor's strip is found again by type and content. */
    @Test
    public void sameTypeAndContentIsTheSameAttachment() {
        assertTrue(video("a.mp4").compareTo(video("a.mp4")));
        assertFalse(video("a.mp4").compareTo(video("b.mp4")));
        Attachment other = video("a.mp4");
        other.setAttachmentType(30);
        assertFalse(video("a.mp4").compareTo(other));
        assertFalse(video("a.mp4").compareTo(null));
    }

    @Test
    public void attachmentTravelsThroughAParcelWhole() {
        Attachment attachment = video("lesson.mp4");
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(attachment, 0);
        parcel.setDataPosition(0);
        Attachment copy = parcel.readParcelable(Attachment.class.getClassLoader());
        parcel.recycle();
        assertEquals(29, copy.getAttachmentType());
        assertEquals("c1", copy.getCid());
        assertEquals("lesson.mp4", copy.getAtt_noteVideo().getFileTitle());
        assertEquals(null, copy.getAtt_red_packet());
        assertTrue(attachment.compareTo(copy));
    }
}
