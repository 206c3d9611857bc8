package host;

import com.elnoren.util.PdfParser10;
import com.elnoren.util.pdzParser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in, on the Robolectric host, for the vendor's native PDZ/PDF parser library (libpdfparser10) under pdzParser:
 * the library isn't loaded, and the calls the PDF reader makes are answered by its stand-in, stubs/ PdfParser10.
 */
@Implements(pdzParser.class)
public class ShadowPdzParser {
    private final PdfParser10 parser = new PdfParser10();

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void StartPdf(String strPdf, String strDid, String strUserName, int[] outputWidth, int[] outputHeight, String strBindingInfo) {
        parser.start(strPdf, strBindingInfo);
    }

    @Implementation
    protected void EndPdf() {
        parser.end();
    }

    @Implementation
    protected String getInFileName(int pageType, int pageNo) {
        return parser.inFileName(pageType, pageNo);
    }

    @Implementation
    protected int getNumberInFile(int pageType, int pageNo) {
        return parser.numberInFile(pageType, pageNo);
    }

    @Implementation
    protected int preparePage(int pageType, int pageNo) {
        return parser.preparePage(pageType, pageNo);
    }
}
