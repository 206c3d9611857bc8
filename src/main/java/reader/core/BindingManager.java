/*
 * Decides whether a book needs user library binding and, if so, loads the binding data into the
 * shared pdg parser. bindBook picks a pdg file name, reads binding info from that file and, when
 * some is found, calls fetchUserLibInfo. That method fetches library XML through the CReader
 * callback, parses it into two arrays stored on the ReaderContext, and returns 0 for no info, 1
 * for parsed, or -1 for empty input or a parse error. On 1, the binding type becomes 1 and the
 * binding info, unique id and user name are set on the parser held by PdfParserHolder, so later
 * reads share that state. A single instance is created lazily with double-checked locking.
 */
package reader.core;

import android.text.TextUtils;

import com.elnoren.reader.CReader;
import com.elnoren.reader.pdz.bean.Book;
import com.elnoren.util.PdgParserEx;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import app.book3.IntPair;
import reader.cert.UserLibXmlHandler;
import reader.model.ReaderContext;
import app.reader.ui.BookFileNames;

/**
 * 处理绑定书籍的逻辑
 */
public class BindingManager {

    /**
     * volatile lets the unsynchronized first null check in getInstance see a fully built instance.
     */
    public static volatile BindingManager instance;

    public static BindingManager getInstance() {
        if (instance == null) {
            synchronized (BindingManager.class) {
                if (instance == null) {
                    instance = new BindingManager();
                }
            }
        }
        return instance;
    }

    /**
     * Read type 50 builds the pdg name of the start page (type 6); binding type 51 asks the pdz parser;
     * otherwise the path is the book folder itself.
     */
    public ReadResult bindBook(ReaderContext bookStorage) {

        String pdgName;
        if (bookStorage.getBookReadType() == 50) {
            pdgName = BookFileNames.buildPdgFileName(6, bookStorage.getStartPage(), 0);
        } else if (bookStorage.getBindingType() == 51) {
            pdgName = PdfParserHolder.getInstance().getPdzParser().getPdgFileName(bookStorage.getInfoRuleFile().getAbsolutePath(), 6, 1);
        }else  {
            pdgName = "";
        }

        Book book = bookStorage.getBook();
        // With an empty pdgName the path ends in the separator, so the parser is asked about the
        // book folder itself.
        String pdgFile = book.getBookPath() + File.separator + pdgName;

        String bindInfo = PdfParserHolder.getInstance().getPdgParser().getBindingInfo(pdgFile);

        // An empty result means no binding is needed and the method falls through to ofEmpty.
        if (!TextUtils.isEmpty(bindInfo)) {
            int getInfoType = fetchUserLibInfo(bookStorage, bindInfo);
            // 0 comes from a null library reply and maps to a cancel code; -1 falls to the else
            // branch.
            if (getInfoType == 0) {
                return ReadResult.ofCode(ReadResult.CODE_CANCEL);
            } else if (getInfoType == 1) {
                // Overwrites the binding type read above, for example 51, with 1 before the parser
                // is configured.
                bookStorage.setBindingType(1);
                PdgParserEx p = PdfParserHolder.getInstance().getPdgParser();
                String bindingInfo = CReader.get().getCallback()
                        .getCReaderBindingInfo(bindInfo,book.getUniqueId());
                String userName = CReader.get().getCallback()
                        .getCReaderUserNameAll(bindInfo,book.getUniqueId());
                p.setBindingInfo(bindingInfo);
                p.setDid(book.getUniqueId());
                p.setUserName(userName);
                return ReadResult.ofEmpty();

            } else {
                // ofMessage carries CODE_BOUND, so callers can tell this failure from success only
                // by its data text.
                return ReadResult.ofMessage("用户绑定失败");
            }

        }

        return ReadResult.ofEmpty();
    }

    public final int fetchUserLibInfo(ReaderContext bookStorage, String bindInfo) {

        // Stays 1 unless parsing throws.
        int ret = 1;
        if (TextUtils.isEmpty(bindInfo)) {
            return -1;
        }

        String libInfo = CReader.get().getCallback()
                .getCReaderUserLibInfo(bindInfo, bookStorage.getBook().getUniqueId());

        // Returning here leaves the context's libIds and libBindingNums as they were.
        if (libInfo == null) {
            return 0;
        }

        try {

            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // 不解析外部实体
            xr.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            UserLibXmlHandler handler = new UserLibXmlHandler();
            xr.setContentHandler(handler);
            // getBytes uses the platform default charset.
            ByteArrayInputStream bis = new ByteArrayInputStream(libInfo.getBytes());
            xr.parse(new InputSource(bis));

            ArrayList<IntPair> infoList = handler.items;
            // Each IntPair fills one slot of two parallel arrays; pairs (7,2) and (9,0) give
            // libIds [7,9] and libBindingNums [2,0].
            int[] libIds = new int[infoList.size()];
            int[] libBindingNums = new int[infoList.size()];

            int index = 0;
            for (IntPair pair : infoList) {
                libIds[index] = pair.first;
                libBindingNums[index] = pair.second;
                index++;
            }
            // The arrays are stored only after the whole parse, so a failure part-way leaves the
            // context unchanged.
            bookStorage.setLibIds(libIds);
            bookStorage.setLibBindingNums(libBindingNums);

        } catch (Exception e) {
            // A failed parse returns -1, which bindBook reports as a binding failure message.
            ret = -1;
            e.printStackTrace();
        }

        return ret;
    }

}
