package app.reader.ui;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.reader.R;
import com.elnoren.reader.pdz.bean.Book;
import com.elnoren.router.reader.bean.BookFormat;
import com.elnoren.router.reader.bean.CBook;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import app.reader.util.BookFormatCodes;
import reader.model.ReaderContext;

/**
 * Page types of a book (1 cover ... 6 text ... 9 back cover), where a book came from, and its file.
 */
public class BookSourceTypes {

    /** Names of page types 1..9; 0 and other values are unknown pages. */
    private static final int[] PAGE_TYPE_NAMES = {R.string.lib_reader_unk_page,
            R.string.lib_reader_cov_page, R.string.lib_reader_bok_page, R.string.lib_reader_leg_page,
            R.string.lib_reader_fow_page, R.string.lib_reader_cat_page, R.string.lib_reader_txt_page,
            R.string.lib_reader_insert_page, R.string.lib_reader_att_page, R.string.lib_reader_bac_page};

    public static String getString(int resId) {
        return AppLifecycleManager.getInstance().getApplication().getString(resId);
    }

    public static String getPageTypeName(int pageType) {
        if (pageType < 1 || pageType >= PAGE_TYPE_NAMES.length) {
            return getString(PAGE_TYPE_NAMES[0]);
        }
        return getString(PAGE_TYPE_NAMES[pageType]);
    }

    public static String getPageTypeDesc(int pageType) {
        return getPageTypeName(pageType);
    }

    /** A catalog entry without a title is named by the type of page it points at. */
    public static String getDefaultCatalogTitle(int pageType) {
        return getPageTypeName(pageType);
    }

    /** fromType as the book list reads it: 1 an online book (opened by its protocol), 2 a local file. */
    public static int getFromType(ReaderContext bookStorage) {
        return bookStorage.isOnline() ? 1 : 2;
    }

    /** The book type number (0 pdz, 1 epub, 2 pdf, 3 pdg, 4 txt, 5 pdzx) of a book handed to the reader. */
    public static int getBookType(CBook cBook) {
        int type = BookFormatCodes.toCode(cBook.getFormat());
        return type < 0 ? 0 : type;
    }

    /** The reading window opens pdz, pdzx, pdg and pdf files. */
    public static boolean isSupported(String path) {
        if (path == null) {
            return false;
        }
        int pos = path.lastIndexOf('.');
        if (pos < 0 || pos < path.lastIndexOf('/')) {
            return false;
        }
        BookFormat format = BookFormat.get(path.substring(pos).toLowerCase());
        return format != null && (format.isPdz() || format.isPdzx() || format.isPdg() || format.isPdf());
    }

    /** The book's path, or homeFolder/ssid/ssid.ext when it has none. */
    public static File resolveBookFile(File homeFolder, Book book) {
        if (book.getBookPath() != null && book.getBookPath().length() > 0) {
            return new File(book.getBookPath());
        }
        String ssid = book.getSsId();
        return new File(new File(homeFolder, ssid), ssid + com.elnoren.document.Book.getBookExt(book.getBookType()));
    }

    /**
     * A book stored as homeFolder/ssid/ssid.ext has that ssid; another file is known by the MD5 of its
     * first 1024 bytes. Null when the file can't be read.
     */
    public static String readSsId(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        String name = file.getName();
        int pos = name.lastIndexOf('.');
        String base = pos > 0 ? name.substring(0, pos) : name;
        File parent = file.getParentFile();
        if (parent != null && parent.getName().equals(base)) {
            return base;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[1024];
            int len = 0;
            int n;
            while (len < data.length && (n = in.read(data, len, data.length - len)) > 0) {
                len += n;
            }
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(data, 0, len);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
