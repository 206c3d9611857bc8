package host;

import com.elnoren.util.EpubParser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in, on the Robolectric host, for loading the vendor's native EPUB library (libEpubReader9) that EpubParser,
 * the old reader's EPUB front, loads when first touched (the bookshelf's import takes one): nothing is loaded. The
 * import and the EPUB reader read books through EpubDocument, whose engine is stubs/ EpubEngine; EpubParser's own
 * native calls are made by none of them and answer nothing.
 */
@Implements(EpubParser.class)
public class ShadowEpubParser {

    @Implementation
    protected static void __staticInitializer__() {
    }
}
