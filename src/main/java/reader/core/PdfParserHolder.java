/*
 * Process-wide holder for one pdz parser, one pdg parser and one MuPDF core, each created lazily
 * under the instance lock and shared by reader code. readBookMeta gets metadata XML from the pdg
 * parser and parses it with a MetaXmlHandler. release frees each object, clears its field and
 * drops the singleton, so the next getInstance builds a fresh holder with fresh parsers.
 */
package reader.core;

import com.artifex.mupdf.MuPDFCore;
import com.elnoren.reader.pdz.document.BookMeta;
import com.elnoren.util.PdgParserEx;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import reader.cert.MetaXmlHandler;

public class PdfParserHolder {

    public static volatile PdfParserHolder instance;

    public static PdfParserHolder getInstance() {
        if (instance == null) {
            synchronized (PdfParserHolder.class) {
                if (instance == null) {
                    instance = new PdfParserHolder();
                }
            }
        }
        return instance;
    }

    public com.elnoren.util.pdzParser pdzParser;
    public PdgParserEx pdgParser;
    public MuPDFCore muPdfCore;

    /**
     * The first successful open wins: later calls get the existing core whatever path they pass,
     * until release clears it. A failed open returns null and leaves the field null, so the next
     * call tries again.
     */
    public synchronized MuPDFCore openMuPdf(String path) {
        if (muPdfCore == null) {
            try {
                muPdfCore = new MuPDFCore(path);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return muPdfCore;
    }


    public synchronized com.elnoren.util.pdzParser getPdzParser() {
        if (pdzParser == null) {
            pdzParser = new com.elnoren.util.pdzParser();
        }
        return pdzParser;
    }

    public synchronized PdgParserEx getPdgParser() {
        if (pdgParser == null) {
            pdgParser = new PdgParserEx();
        }
        return pdgParser;
    }


    public BookMeta readBookMeta(String bookPath) {

        BookMeta mBookMeta = null;

        // Goes through getInstance rather than this holder, so after release the call works on a
        // new holder and a new parser.
        PdgParserEx p = PdfParserHolder.getInstance().getPdgParser();
        String meta = p.getMetaDataEx(bookPath);
        // Null or short metadata under four characters skips parsing and yields null.
        if (meta != null && meta.length() >= 4) {
            try {
                SAXParserFactory spf = SAXParserFactory.newInstance();
                SAXParser sp = spf.newSAXParser();
                XMLReader xr = sp.getXMLReader();
                // 不解析外部实体
                xr.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
                MetaXmlHandler handler = new MetaXmlHandler();
                xr.setContentHandler(handler);
                ByteArrayInputStream bis = new ByteArrayInputStream(meta.getBytes());
                xr.parse(new InputSource(bis));
                mBookMeta = handler.getBookMeta();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return mBookMeta;

    }

    /**
     * Ends the pdz parser, clears the pdg parser and destroys the MuPDF core in that order,
     * nulling each field so the getters rebuild on demand.
     */
    public void release() {

        if (pdzParser != null) {
            pdzParser.EndPdf();
            pdzParser = null;
        }

        if (pdgParser != null) {
            pdgParser.Clear();
            pdgParser = null;
        }

        if (muPdfCore != null) {
            muPdfCore.onDestroy();
            muPdfCore = null;
        }

        // Holders fetched before this call keep their own now-emptied fields, while getInstance
        // returns a new one.
        instance = null;

    }

}
