package basetop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.elnoren.android.file.UriFile;

import java.io.ByteArrayInputStream;
import java.util.Calendar;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import app.book3.LicenseInfo;
import media.MediaFileTypes;
import paint2.DateUtils2;
import reader.cert.CertXmlHandler2;

/** The book certificate's key and rights, the punch calendar's dates and picked-file kinds. */
@RunWith(RobolectricTestRunner.class)
public class CertAndDateRulesTest {

    @Test
    public void certificateGivesKeyAndRights() throws Exception {
        String xml = "<cert><copy permission=\"1\"/><print permission=\"0\"/><username>li</username>"
                + "<key>AB12</key><auth>x9</auth><expdate>2030-01-01</expdate></cert>";
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        CertXmlHandler2 handler = new CertXmlHandler2();
        reader.setContentHandler(handler);
        reader.parse(new InputSource(new ByteArrayInputStream(xml.getBytes("UTF-8"))));
        LicenseInfo info = handler.getLicenseInfo();
        assertEquals("AB12", info.getBookKey());
        assertEquals("x9", info.getAuth());
        assertEquals("li", info.getUserName());
        assertEquals("2030-01-01", info.getCertExpdate());
        assertEquals(1, info.getCanCopy());
        assertEquals(0, info.getCanPrint());
    }

    @Test
    public void calendarMonthsCountFromOne() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(DateUtils2.toMillis(2024, 2, 29));
        assertEquals(2024, c.get(Calendar.YEAR));
        assertEquals(Calendar.FEBRUARY, c.get(Calendar.MONTH));
        assertEquals(29, c.get(Calendar.DAY_OF_MONTH));
        assertEquals(0, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(DateUtils2.getCalendar().get(Calendar.MONTH) + 1, DateUtils2.getCurrentMonth());
    }

    @Test
    public void pickedFilesByMimeTypeOrName() {
        UriFile photo = new UriFile.Builder().setName("a.bin").setMimeType("image/png").build();
        UriFile clip = new UriFile.Builder().setName("b.mp4").setMimeType("video/mp4").build();
        UriFile named = new UriFile.Builder().setName("c.JPG").build();
        assertTrue(MediaFileTypes.isImage(photo));
        assertFalse(MediaFileTypes.isVideo(photo));
        assertTrue(MediaFileTypes.isVideo(clip));
        assertTrue(MediaFileTypes.isImage(named));
        assertFalse(MediaFileTypes.isVideo(named));
    }
}
