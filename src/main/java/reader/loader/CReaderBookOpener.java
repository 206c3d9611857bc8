/*
 * Opens a book through the PDZ parser, with createReader running a fixed sequence: check that the
 * file exists, authenticate (fetch a certificate and install the book key), read the XML metadata
 * into the Book, then build the start page and per-type page table. Each step writes into the
 * shared ReaderContext or the singleton parser held by PdfParserHolder, and later steps read what
 * earlier ones stored, such as the metadata page count used for type 6. The first failing step
 * ends opening with its own message. getDrmInfo returns a PageRenderer over the same context.
 */
package reader.loader;

import android.text.TextUtils;

import com.elnoren.reader.CReader;
import com.elnoren.reader.pdz.bean.Book;
import com.elnoren.reader.pdz.document.BookMeta;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import app.book3.LicenseInfo;
import app.reader.ui.BookSourceTypes;
import app.book.QueryParams;
import pagerender.PageLoader3;
import pagerender.PageRenderer;
import reader.cert.CertXmlHandler2;
import reader.cert.MetaXmlHandler;
import reader.core.BookFileHandler;
import reader.core.PdfParserHolder;
import reader.core.ReadResult;
import reader.core.Result2;
import reader.model.PageTypeInfo2;
import reader.model.ReaderContext;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class CReaderBookOpener extends BookFileHandler {

    public CReaderBookOpener(ReaderContext bookStorage) {
        super(bookStorage);
    }

    // 初始化图书
    @Override
    public boolean isPdfFormat() {
        String metaStr =PdfParserHolder.getInstance().getPdzParser().getMetaData();
        // A null string or one under 4 characters counts as missing metadata; anything longer is
        // parsed as XML by MetaXmlHandler.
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

            // This page count is read again in isOnline to override the parser's count for page
            // type 6.
            bookStorage.setPageNums(meta.pageNum);
            return true;
        }else{
            return false;
        }
    }

    @Override
    public boolean isOnline() {

        // Index 0 holds the start page and indexes 1 to 9 hold page counts per page type, so the
        // loop below reads indexes 0 through 9.
        int[] sourceInfo = PdfParserHolder.getInstance().getPdzParser().getPageInfo();
        if(!(sourceInfo != null && sourceInfo.length != 0)){
            return false;
        }

        // 修复起始页
        if(sourceInfo[0] - 1 < 1){
            // The test sourceInfo[0] - 1 < 1 holds for any value of 1 or below, so 0 or -3 become
            // 1, while 2 stays 2.
            sourceInfo[0] = 1;
        }
        bookStorage.setStartPage(sourceInfo[0]);

        // A metadata page count above zero replaces the parser's count for type 6; for example, 0
        // from the parser and 240 from the metadata gives 240.
        if(bookStorage.getPageNums() > 0){
            sourceInfo[6] = bookStorage.getPageNums();
        }

        List<PageTypeInfo2> pageList = new ArrayList<>();
        for(int i = 1; i <= 9; i++){
            PageTypeInfo2 info = new PageTypeInfo2();
            info.setPageNum(sourceInfo[i]);
            info.setPageType(i);
            // Only type 6 starts at the start page fixed up above; every other type starts at page
            // 1.
            info.setStartPage(i == 6 ? bookStorage.getStartPage() : 1);
            info.setPageDesc(BookSourceTypes.getPageTypeDesc(i));
            pageList.add(info);
        }
        bookStorage.setPageTypeInfo(pageList);

        return true;
    }

    @Override
    public PageLoader3 getDrmInfo() {
        return new PageRenderer(bookStorage);
    }

    @Override
    public Result2 createReader() {

        if(!isBookFileExists()){
            return Result2.ofError("图书不存在");
        }

        ReadResult readResult;
        // The outcome of authenticate decides the next step: a result reporting isOk ends here as
        // an error carrying its data, one reporting isError is returned as pending, and any other
        // result lets opening continue.
        if((readResult = authenticate()).isOk()){
            return Result2.ofError(readResult.getData());
        }else if (readResult.isError()){
            return Result2.ofPending(readResult);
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

    public final ReadResult authenticate(){
        ReadResult readResult = fetchCertificate();
        // A result from fetchCertificate that is not bound to certificate data, such as a message
        // or code 2, is returned unchanged.
        if(!readResult.isBound()){
            return readResult;
        }

        String bookCert = readResult.getData();

        LicenseInfo info=null;
        try {
            SAXParser saxParser = SAXParserFactory.newInstance().newSAXParser();
            XMLReader xmlReader = saxParser.getXMLReader();
            CertXmlHandler2 xmlHandler = new CertXmlHandler2();
            xmlReader.setContentHandler(xmlHandler);
            // The certificate text is parsed as XML by CertXmlHandler2, and any exception becomes
            // a message result.
            xmlReader.parse(new InputSource(new ByteArrayInputStream(bookCert.getBytes())));

            info = xmlHandler.getLicenseInfo();
        }catch (Exception e){
            return ReadResult.ofMessage("解析图书证书失败");
        }

        if(info == null || TextUtils.isEmpty(info.getBookKey()))
            return ReadResult.ofMessage("获取图书key失败");

        // 保存key
        PdfParserHolder.getInstance().getPdzParser().SetBookAuth(info.getBookKey());
        // The key is set on both the singleton PDZ parser and the Book in the context.
        bookStorage.getBook().setBookKey(info.getBookKey());

        return ReadResult.ofEmpty();
    }

    /**
     * 获取证书
     */
    public final ReadResult fetchCertificate() {
        Book book = bookStorage.getBook();
        // An empty uniqueId stops the method before the parser is called.
        if(TextUtils.isEmpty(book.getUniqueId())){
            return ReadResult.ofMessage("uniqueId不能为空");
        }

        // 获取证书
        int[] certPageIndex = new int[1];
        int[] certPageNumber = new int[1];
        // The first request passes "0" as the user id; StartPdf then receives one-element arrays
        // that are not read again in this method.
        String certData = PdfParserHolder.getInstance().getPdzParser().getCert(book.getBookPath(), "", "0", book.getUniqueId());
        PdfParserHolder.getInstance().getPdzParser().StartPdf(book.getBookPath(), "", "", certPageIndex, certPageNumber, "");

        // 处理证书
        if (TextUtils.isEmpty(certData)) {
            return ReadResult.ofMessage("获取图书证书失败");
        }

        // Certificate text beginning with ver= is handled as a query string: its un value becomes
        // the context username, and its type decides whether a second request is made.
        if(certData.indexOf("ver=") == 0) {
            QueryParams queryParser = new QueryParams();
            queryParser.parseQuery(certData);

            String un = queryParser.getFirstValue("un");
            bookStorage.setUsername(un);
            String tmpType = queryParser.getFirstValue("type");

            int resultType = -1;
            // A missing type leaves -1; a non-numeric one makes Integer.parseInt throw
            // NumberFormatException out of this method.
            if(tmpType != null)
                resultType = Integer.parseInt(tmpType);


            // For type 3, the host's CReader callback is asked for a user id matching un and the
            // uniqueId. If it has none, the result is code 2; otherwise the certificate is fetched
            // again with that id and StartPdf runs again.
            if (resultType == 3) {
                String cReaderUserId = CReader.get().getCallback().getCReaderUserId(un, book.getUniqueId());
                if (TextUtils.isEmpty(cReaderUserId)) {
                    return ReadResult.ofCode(2);
                } else {
                    certData = PdfParserHolder.getInstance().getPdzParser().getCert(book.getBookPath(), "", cReaderUserId, book.getUniqueId());
                    PdfParserHolder.getInstance().getPdzParser().StartPdf(book.getBookPath(), "", "", certPageIndex, certPageNumber, "");

                    if (TextUtils.isEmpty(certData)) {
                        return ReadResult.ofMessage("获取图书证书失败");
                    }
                }
            }
        }

        // The first certificate is returned for non-query text or any type other than 3; otherwise
        // the second one is returned.
        return ReadResult.ofData(certData);
    }

}
