/*
 * Opens a PDF-backed book in two phases. isLocalOnly checks the certificate with CertVerifier and
 * uses its signature to have the PDG parser write a PDF into the context's cache directory;
 * isOnline then opens that cached file with MuPDF to count pages. createReader runs these with
 * isPdfFormat between them, stopping at the first failure. Both phases build the cache path the
 * same way, so changing one means changing the other. getDrmInfo returns a PageRenderer over the
 * same context.
 */
package reader.loader;

import android.text.TextUtils;

import com.artifex.mupdf.MuPDFCore;
import com.elnoren.reader.document.BookCertInfo;
import com.elnoren.reader.pdz.bean.Book;
import com.elnoren.reader.pdz.document.BookMeta;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import app.reader.ui.BookSourceTypes;
import pagerender.PageLoader3;
import pagerender.PageRenderer;
import reader.cert.CertVerifier;
import reader.cert.MetaXmlHandler;
import reader.core.BookFileHandler;
import reader.core.PdfParserHolder;
import reader.core.Result2;
import reader.model.PageTypeInfo2;
import reader.model.ReaderContext;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class PdfBookOpener extends BookFileHandler {

    public PdfBookOpener(ReaderContext bookStorage) {
        super(bookStorage);
    }

    @Override
    public boolean isLocalOnly() {
        Book book = bookStorage.getBook();
        // getCertEx is given the book path, fixed arguments and the slash-separated class name of
        // BookCertInfo, which matches the type it returns.
        BookCertInfo bookCert = PdfParserHolder.getInstance().getPdgParser().getCertEx(book.getBookPath(), "1", "5110309462", "1", "1", "com/elnoren/reader/document/BookCertInfo");
        // 创建证书验证器
        CertVerifier verifier = new CertVerifier();
        // 验证证书
        if(!verifier.parseCertParam(bookCert))
            return false;
        // 获取证书信息
        if (verifier.parseCertXml(bookCert) != 0)
            return false;
        // 获取证书签名
        String keySign;
        // Without a signature the step fails. With one, the output is written to the cache
        // directory as the file name plus .pdf; for example, /x/book.pdz gives <cache
        // dir>/book.pdz.pdf.
        if((keySign = verifier.getCertSignature()) != null){
            String filename = new File(book.getBookPath()).getName();
            String cachePath = bookStorage.getPdfCachePath() + "/" + filename + ".pdf";
            PdfParserHolder.getInstance().getPdgParser().getOutputFileEx(book.getBookPath(), cachePath, keySign);
        }else{
            return false;
        }

        return true;
    }

    @Override
    public boolean isPdfFormat() {
        String metaStr = PdfParserHolder.getInstance().getPdgParser().getMetaDataEx(bookStorage.getBook().getBookPath());
        // A metadata string that is null or shorter than 4 characters fails the step before any
        // parsing.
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

        Book book = bookStorage.getBook();
        if(TextUtils.isEmpty(book.getTitle())){
            // A missing title falls back to the text after the last slash of the path; for
            // example, /sd/books/a.pdf gives a.pdf.
            book.setTitle(book.getBookPath().substring(book.getBookPath().lastIndexOf("/") + 1));
        }

        // This opens the decrypted cache file written in isLocalOnly.
        String cachePath = bookStorage.getPdfCachePath() + "/" + new File(book.getBookPath()).getName() + ".pdf";
        MuPDFCore muPDFCore = PdfParserHolder.getInstance().openMuPdf(cachePath);
        // A null core from openMuPdf fails the step.
        if(muPDFCore == null){
            return false;
        }

        // MuPDF's page count replaces any count that isPdfFormat set from the metadata.
        bookStorage.setPageNums(muPDFCore.countPages());

        Map<Integer, Integer> ansideMap = new HashMap<>();
        // Only type 6 receives a page count, and only when it is above zero; every other type gets
        // 0 pages, and the start page is set to 1.
        if(bookStorage.getPageNums() > 0)
            ansideMap.put(6, bookStorage.getPageNums());
        bookStorage.setStartPage(1);

        List<PageTypeInfo2> pageList = new ArrayList<>();
        for(int i = 1; i <= 9; i++){
            Integer num = ansideMap.get(i);
            int pageNumT = num != null ? num : 0;
            int startPageT = i == 6 ? bookStorage.getStartPage() : 1;

            PageTypeInfo2 info = new PageTypeInfo2();
            info.setPageType(i);
            info.setStartPage(startPageT);
            info.setPageNum(pageNumT);
            // Every entry, whatever its type, takes the description for type 6.
            info.setPageDesc(BookSourceTypes.getPageTypeDesc(6));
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

        if(!isLocalOnly()){
            return Result2.ofError("解析图书证书失败");
        }

        if(!isPdfFormat()){
            return Result2.ofError("获取图书元数据信息失败");
        }

        if(!isOnline()){
            return Result2.ofError("打开图书失败");
        }

        // Once all four steps have passed, the context is returned wrapped by Result2.ofCancelled.
        return Result2.ofCancelled(bookStorage);
    }
}
