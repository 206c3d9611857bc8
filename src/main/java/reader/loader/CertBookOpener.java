/*
 * Opens a book through the PDG parser, with createReader running these steps in order: check that
 * the file exists, read and parse the certificate to store the book key, parse the metadata into
 * the Book and page count, then turn the parser's page info into a start page and per-type page
 * table in the shared ReaderContext. The first step that returns false ends opening with its own
 * message. getDrmInfo returns a PdzPageLoader over the same context.
 */
package reader.loader;

import android.text.TextUtils;

import com.elnoren.reader.pdz.bean.Book;
import com.elnoren.reader.pdz.document.BookMeta;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import app.book3.LicenseInfo;
import app.reader.ui.BookSourceTypes;
import pagerender.PageLoader3;
import pagerender.PdzPageLoader;
import reader.cert.CertXmlHandler2;
import reader.cert.MetaXmlHandler;
import reader.core.BookFileHandler;
import reader.core.PdfParserHolder;
import reader.core.Result2;
import reader.model.PageTypeInfo2;
import reader.model.ReaderContext;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class CertBookOpener extends BookFileHandler {

    public CertBookOpener(ReaderContext bookStorage) {
        super(bookStorage);
    }

    // 获取图书证书
    @Override
    public boolean isLocalOnly() {
        Book book = bookStorage.getBook();
        // An empty uniqueId fails the step before the parser is asked for a certificate.
        if(TextUtils.isEmpty(book.getUniqueId())){
            return false;
        }
        // The certificate is requested with "0" as the second argument; a null or empty answer
        // fails the step.
        String bookCert = PdfParserHolder.getInstance().getPdgParser().getCert(book.getBookPath(), "0", book.getUniqueId());
        if(TextUtils.isEmpty(bookCert))
            return false;

        LicenseInfo info=null;
        try {
            SAXParser saxParser = SAXParserFactory.newInstance().newSAXParser();
            XMLReader xmlReader = saxParser.getXMLReader();
            CertXmlHandler2 xmlHandler = new CertXmlHandler2();
            xmlReader.setContentHandler(xmlHandler);
            xmlReader.parse(new InputSource(new ByteArrayInputStream(bookCert.getBytes())));

            info = xmlHandler.getLicenseInfo();
        }catch (Exception e){
            return false;
        }

        if(info == null || TextUtils.isEmpty(info.getBookKey()))
            return false;

        // 保存key
        book.setBookKey(info.getBookKey());

        // Unlike CReaderBookOpener.authenticate, this method sets the key only on the Book and
        // does not pass it to the parser.
        return true;
    }

    // 初始化图书
    @Override
    public boolean isPdfFormat() {
        // The metadata comes from getMetaDataEx for the book path; null or fewer than 4 characters
        // counts as missing.
        String metaStr = PdfParserHolder.getInstance().getPdgParser().getMetaDataEx(bookStorage.getBook().getBookPath());
        if(!(metaStr != null && metaStr.length() >= 4)){
            return false;
        }
        BookMeta meta=null;
        try {
            SAXParser saxParser = SAXParserFactory.newInstance().newSAXParser();
            XMLReader xmlReader = saxParser.getXMLReader();
            MetaXmlHandler xmlHandler = new MetaXmlHandler();
            xmlReader.setContentHandler(xmlHandler);
            xmlReader.parse(new InputSource(new ByteArrayInputStream(metaStr.getBytes())));

            meta = xmlHandler.getBookMeta();
        }catch (Exception e){
            e.printStackTrace();
        }

        Book book = bookStorage.getBook();
        if(meta != null){
            book.setSsId(meta.ssid);
            book.setTitle(meta.title);
            book.setAuthor(meta.author);
            book.setPublisher(meta.publisher);
            book.setPublishdate(meta.publishdate);

            bookStorage.setPageNums(meta.pageNum);
            return true;
        }else{
            return false;
        }
    }

    @Override
    public boolean isOnline() {

        // The layout matches CReaderBookOpener.isOnline: index 0 is the start page, and indexes 1
        // to 9 are page counts per type, all of which the loop reads.
        int[] sourceInfo = PdfParserHolder.getInstance().getPdgParser().getPageInfo();
        if(!(sourceInfo != null && sourceInfo.length != 0)){
            return false;
        }

        // 修复起始页
        sourceInfo[0] = sourceInfo[0] - 1;
        // The raw start page is first lowered by one, then any value of 1 or below becomes 1: raw
        // 5 gives 4, raw 3 gives 2, and raw 2 or 0 gives 1.
        if(sourceInfo[0] - 1 < 1){
            sourceInfo[0] = 1;
        }
        bookStorage.setStartPage(sourceInfo[0]);

        if(bookStorage.getPageNums() > 0){
            // A positive page count from isPdfFormat replaces the parser's count for type 6.
            sourceInfo[6] = bookStorage.getPageNums();
        }

        List<PageTypeInfo2> pageList = new ArrayList<>();
        for(int i = 1; i <= 9; i++){
            PageTypeInfo2 info = new PageTypeInfo2();
            info.setPageNum(sourceInfo[i]);
            info.setPageType(i);
            // Type 6 starts at the adjusted start page; every other type starts at 1.
            info.setStartPage(i == 6 ? bookStorage.getStartPage() : 1);
            info.setPageDesc(BookSourceTypes.getPageTypeDesc(i));
            pageList.add(info);
        }
        bookStorage.setPageTypeInfo(pageList);

        return true;
    }

    @Override
    public PageLoader3 getDrmInfo() {
        return new PdzPageLoader(bookStorage);
    }

    @Override
    public Result2 createReader() {

        if(!isBookFileExists()){
            return Result2.ofError("图书不存在");
        }

        if(!isLocalOnly()){
            return Result2.ofError("获取图书key失败");
        }

        if(!isPdfFormat()){
            return Result2.ofError("获取图书mate数据异常");
        }

        if(!isOnline()){
            return Result2.ofError("解析图书page信息异常");
        }

        // Once every step has passed, the context is returned wrapped by Result2.ofCancelled.
        return Result2.ofCancelled(bookStorage);
    }
}
