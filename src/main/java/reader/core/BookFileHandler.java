/*
 * Base for book-format handlers bound to one ReaderContext. It supplies capability flags that all
 * return false, a check that the book path exists, and SAX parsing of certificate and metadata XML
 * with external entities resolved to empty input. Both parsers print and swallow any exception;
 * subclasses supply createReader.
 */
package reader.core;

import android.text.TextUtils;

import com.elnoren.reader.pdz.document.BookMeta;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import app.book3.LicenseInfo;
import pagerender.PageLoader3;
import reader.cert.CertXmlHandler2;
import reader.cert.MetaXmlHandler;
import reader.model.ReaderContext;

public abstract class BookFileHandler {
    public ReaderContext bookStorage;

    public BookFileHandler(ReaderContext ctx) {
        this.bookStorage = ctx;
    }

    /**
     * These capability flags all return false here; a subclass reports a capability by overriding
     * the matching method.
     */
    public boolean hasReaderCertParams() {
        return false;
    }

    public boolean isLocalOnly() {
        return false;
    }

    public boolean isOnline() {
        return false;
    }

    public boolean isPdfFormat() {
        return false;
    }

    public boolean isBookFileExists() {

        // A null or empty book path counts as missing before any File is built.
        if (TextUtils.isEmpty(bookStorage.getBook().getBookPath())) {
            return false;
        }

        File f = new File(bookStorage.getBook().getBookPath());
        return f.exists();

    }

    /**
     * The base handler has no DRM loader and returns null.
     */
    public PageLoader3 getDrmInfo() {
        return null;
    }

    public LicenseInfo parseBookCert(String xml) {

        if (TextUtils.isEmpty(xml)) {
            return null;
        }

        LicenseInfo info;
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();

            XMLReader xmlReader = parser.getXMLReader();
            // 不解析外部实体
            xmlReader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            CertXmlHandler2 handler = new CertXmlHandler2();

            xmlReader.setContentHandler(handler);
            // getBytes uses the platform default charset.
            ByteArrayInputStream bis = new ByteArrayInputStream(xml.getBytes());
            xmlReader.parse(new InputSource(bis));

            info = handler.getLicenseInfo();
        } catch (Exception e) {
            e.printStackTrace();
            info = null;
        }

        // A license without a book key is dropped like a parse failure, so callers get either null
        // or an info with a non-empty key.
        if (info == null || TextUtils.isEmpty(info.getBookKey())) {
            return null;
        }

        return info;
    }

    public BookMeta parseBookMeta(String xml) {
        BookMeta mBookMeta = null;
        // Input shorter than four characters returns null without parsing; "" and "<a/" both do.
        if (xml==null||xml.length()<4) {
            return null;
        }
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // 不解析外部实体
            xr.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            MetaXmlHandler handler = new MetaXmlHandler();
            xr.setContentHandler(handler);
            ByteArrayInputStream bis = new ByteArrayInputStream(xml.getBytes());
            xr.parse(new InputSource(bis));
            mBookMeta = handler.getBookMeta();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unlike parseBookCert there is no content check: whatever the handler built is returned,
        // and null after a parse error.
        return mBookMeta;
    }

    /**
     * Declared with the raw Result2 type, so the data type is left to each subclass.
     */
    public abstract Result2 createReader();

}
