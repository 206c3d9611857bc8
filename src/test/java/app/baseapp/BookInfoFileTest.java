package app.baseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.util5.IniFileReader;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** A book folder's bookinfo.dat, written by the desktop reader in GBK or saved again as UTF-8. */
public class BookInfoFileTest {

    private static final String INFO = "; book\r\n[General Information]\r\n书名 = 数学分析\r\nSS号=10086001\r\n"
            + "页数=320\r\n[Other]\r\n书名=x\r\n";

    @Test
    public void bookInfoIsReadInEitherEncoding() throws Exception {
        for (Charset charset : new Charset[]{Charset.forName("GBK"), StandardCharsets.UTF_8}) {
            File file = File.createTempFile("bookinfo", ".dat");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(INFO.getBytes(charset));
            }
            IniFileReader reader = new IniFileReader(file.getAbsolutePath());
            assertEquals("数学分析", reader.getValue("General Information", "书名"));
            assertEquals("10086001", reader.getValue("General Information", "SS号"));
            assertEquals("320", reader.getValue("General Information", "页数"));
            assertNull(reader.getValue("General Information", "作者"));
            assertNull(reader.getValue("Missing", "书名"));
            file.delete();
        }
    }
}
