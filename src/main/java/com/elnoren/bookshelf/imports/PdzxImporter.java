/*
 * Imports one bundled book identified by bookId into the shelf. importBook returns early if the
 * shelf already has it, unzips a raw resource into the book directory unless bookId.pdzx is
 * already there, builds a Book from the resolved file, and attaches its MD5. It saves a cover if
 * none exists, then inserts the book through bookDao. Cover extraction runs a chain: fetchCertXml
 * reads the certificate with certKey, parseBookCert turns it into a BookCertBase, extractEpub uses
 * its book key to write a temporary epub, and saveCover pulls the cover image from that epub and
 * deletes it afterwards.
 */
package com.elnoren.bookshelf.imports;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elnoren.bookshelf.BookDirectories;
import com.elnoren.bookshelf.dao.WidgetShelfDao;
import com.elnoren.dao.ShelfDao;
import com.elnoren.document.Book;
import com.elnoren.document.BookCertBase;
import com.elnoren.util.EpubParser;
import com.elnoren.util.PdgParserEx;
import com.gartetor.util.FileHashUtils;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.zenvario.DeviceIdentity;
import app.book.BookUtils;
import app.book.CertXmlHandler;
import app.file.AppDirectories;
import app.bitmap.BitmapUtils;

import java.io.ByteArrayInputStream;
import java.io.File;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

@NBSInstrumented
public class PdzxImporter {

   public String bookId = "99036245";

   /**
    * Computed once per importer from DeviceIdentity and passed to getCert whenever a certificate
    * is read.
    */
   public String certKey = DeviceIdentity.getUniqueIdString();

   public ShelfDao bookDao;

   public Context context;

   public PdzxImporter(Context context) {
      this.context = context;
      bookDao = new WidgetShelfDao(context);
   }

   public final BookCertBase parseBookCert(PdgParserEx pdgParser, String pdzxPath) {
      String certXml = fetchCertXml(pdgParser, pdzxPath);
      if (certXml == null) {
         return null;
      }
      // Parses the certificate XML with CertXmlHandler. A parse error, a null result or an empty
      // book key all give null, so callers only receive a certificate that has a key.
      SAXParserFactory spf = SAXParserFactory.newInstance();
      BookCertBase cert;
      try {
         SAXParser saxParser = spf.newSAXParser();
         XMLReader xr = saxParser.getXMLReader();
         CertXmlHandler xmlHandler = new CertXmlHandler();
         xr.setContentHandler(xmlHandler);
         xr.parse(new InputSource(new ByteArrayInputStream(certXml.getBytes())));
         cert = new BookCertBase();
         cert = xmlHandler.getCert();
      } catch (Exception e) {
         return null;
      }

      if (cert == null || (StringUtils3.isEmpty(cert.getBookKey()))) {
         return null;
      }
      return cert;
   }

   public final Bitmap decodeBitmap(byte[] data) {
      BitmapFactory.Options opts = new BitmapFactory.Options();
      opts.inJustDecodeBounds = false;
      opts.inDither = false;
      opts.inPurgeable = true;
      opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
      // Decodes the whole image at ARGB_8888. saveCover treats a null bitmap as having no cover.
      return NBSBitmapFactoryInstrumentation.decodeByteArray(data, 0, data.length, opts);
   }

   public final String fetchCertXml(PdgParserEx pdgParser, String pdzxPath) {
      // Both null and an empty string from getCert are treated as having no certificate.
      String certXml = pdgParser.getCert(pdzxPath, "0", certKey);
      if (certXml == null || certXml.length() <= 0) {
         return null;
      }
      return certXml;
   }

   public final void saveCover(Book pdzxBook, File pdzxFile) {
      // Without a usable certificate, extractEpub returns null and nothing is saved. Otherwise the
      // cover bytes are read through EpubParser, and Cover.jpg is written into the book folder
      // only if they decode to a bitmap.
      String parsedFile = extractEpub(pdzxFile.getAbsolutePath());
      if (parsedFile != null) {
         EpubParser parser = EpubParser.getInstance(context);
         String tagName = "com/elnoren/document/Book";
         byte[] coverData = parser.getBookInfo(parsedFile, tagName).coverData;
         Bitmap bitmap = null;
         if (coverData != null) {
            bitmap = decodeBitmap(coverData);
         }
         if (bitmap != null) {
            BitmapUtils.saveBitmap(BookUtils.getBookFolder(context, pdzxBook), "Cover.jpg", bitmap);
         }
         // The temporary epub is deleted whether or not a cover was saved.
         File temp_book = new File(parsedFile);
         if (temp_book.exists()) {
            temp_book.delete();
         }
      }
   }

   public final Book createBook(File pdzxFile) {
      BookMetaParser parser = new BookMetaParser();
      Book book = parser.parseBookFromPath(pdzxFile.getAbsolutePath());
      if (book != null) {
         // Type 5 is the same type that importBook passes to getBookFileByType. The cover path
         // points to Cover.jpg in the directory holding the source file.
         book.setBookType(5);
         book.setBookPath(pdzxFile.getAbsolutePath());
         book.setCompleted(1);
         book.book_source = 2;
         String bookPath = pdzxFile.getParent();
         String coverPath = bookPath + "/Cover.jpg";
         book.setCover(coverPath);
      }
      return book;
   }

   public final String extractEpub(String pdzxPath) {
      PdgParserEx pdgParser = new PdgParserEx();
      BookCertBase cert = parseBookCert(pdgParser, pdzxPath);
      if (cert != null) {
         String bookkey = cert.getBookKey();
         // A fixed file name under the "temp" cache subdirectory, so each call reuses the same
         // path. Any existing file is deleted first, so getOutputFile writes into a fresh one.
         File file = new File(AppDirectories.getExternalCacheSubDirectory(context, "temp").getDirectory(), "/pdzx_temp.epub");
         String epubPath = file.getAbsolutePath();
         File temp_book = new File(epubPath);
         if (temp_book.exists()) {
            temp_book.delete();
         }
         pdgParser.getOutputFile(pdzxPath, epubPath, bookkey);
         return epubPath;
      }
      return null;
   }

   public void importBook(int rawId) {
      // Returns early when the shelf already holds bookId, so repeated calls do not insert it
      // again.
      if (bookDao.isExist(bookId)) {
         return;
      }

      boolean success = extractRawBook(rawId);
      if (success) {
         File pdzxFile = BookUtils.getBookFileByType(BookDirectories.getBookDirectory(context).getDirectory(), bookId, 5);
         if (pdzxFile.exists()) {
            Book pdzxBook = createBook(pdzxFile);
            try {
               // A hashing failure is only logged, and the book is still inserted with no md5 set.
               String md5 = FileHashUtils.getFileMd5(pdzxFile);
               if (pdzxBook != null) {
                  pdzxBook.md5 = md5;
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
            File coverFile = BookUtils.getCoverFileById(context, bookId);
            // Cover extraction decrypts the whole book, so it runs only when no cover file exists
            // yet for bookId.
            if (!coverFile.exists()) {
               saveCover(pdzxBook, pdzxFile);
            }
            if (pdzxBook != null) {
               bookDao.insert(pdzxBook);
            }
         }
      }
   }

   public final boolean extractRawBook(int rawId) {
      // Makes sure the folder named after bookId exists before anything is unzipped into it.
      File file = new File(BookDirectories.getBookDirectory(context).getDirectory(), bookId);
      if (!file.exists()) {
         file.mkdirs();
      }

      File new_file = new File(file, bookId + ".pdzx");
      // An existing bookId.pdzx counts as success and the raw resource is not unzipped again.
      // Otherwise the method returns whatever ImageLoader2.unzip reports.
      if (new_file.exists()) {
         return true;
      } else {
         return ImageLoader2.unzip(context.getResources().openRawResource(rawId), file.getAbsolutePath());
      }
   }
}
