/*
 * Extracts every entry of a zip archive into a folder, creating directories and writing file
 * contents. Entries whose names contain "../" are skipped, and so are paths whose canonical form
 * falls outside the output folder. resolveEntryFile maps an entry name to a target file and
 * creates its parent folders. Name segments are re-read from ISO-8859-1 bytes as GB2312.
 */
package com.elnoren.mobile.util;

import com.elnoren.android.log.LogFacade;
import com.weltarix.facesdk.util.CloseUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class ZipExtractor {
	/**
	 * Splits on "/": for "a/b/c.txt" it creates root/a/b and returns root/a/b/c.txt. A
	 * single-segment name is used as given, without re-decoding. A segment that fails to re-encode
	 * is logged and kept unchanged.
	 */
	public static File resolveEntryFile(String outputRootFolder, String sEntryFileName) {
		String[] substr = sEntryFileName.split("/");
		File ret = new File(outputRootFolder);
		if (substr.length == 1) {
			ret = new File(ret, substr[0]);
		} else {
			if (substr.length > 1) {
				for (int j = 0; j < substr.length - 1; j++) {
					String substr1 = substr[j];
					try {
						substr1 = new String(substr1.getBytes("8859_1"), "GB2312");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					ret = new File(ret, substr1);
				}
				LogFacade.createWriter().d("upZipFile", "1ret = " + ret);
				if (!ret.exists()) {
					ret.mkdirs();
				}
				
				String substr1 = substr[substr.length-1];
				try {
					substr1 = new String(substr1.getBytes("8859_1"), "GB2312");
					LogFacade.createWriter().d("upZipFile", "substr = " + substr1);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				ret = new File(ret, substr1);
				LogFacade.createWriter().d("upZipFile", "2ret = " + ret);
			}
		}
		return ret;
	}

	/**
	 * Compares canonical paths, so ".." and symbolic links are resolved first; the separator
	 * suffix stops "/out2" counting as inside "/out".
	 */
	private static boolean isInsideFolder(String outputRootFolder, File file) throws IOException {
		String base = new File(outputRootFolder).getCanonicalPath();
		String target = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}

	/**
	 * Returns 0 on success; an IOException is logged and rethrown after the streams and the
	 * archive are closed.
	 */
	public static int unzip(File srcZipFile, String outputRootFolder)
			throws ZipException, IOException {
		ZipFile zipFile = null;
		BufferedOutputStream bos = null;
		BufferedInputStream bis = null;
		try {
			zipFile = new ZipFile(srcZipFile);
			Enumeration<? extends ZipEntry> emu = zipFile.entries();
			String str = "";
			byte buffer[] = new byte[102400];
			while (emu.hasMoreElements()) {
				ZipEntry ze = (ZipEntry) emu.nextElement();
				if (ze.isDirectory()) {
					String szName = ze.getName();
					if (szName != null && !szName.contains("../")) {
						LogFacade.createWriter().d("upZipFile", "ze.getName() = " + szName);
						// Joined by plain concatenation with no separator added, so the folder
						// path is used as given; mkdir creates only the last level.
						String strModule = outputRootFolder+szName;
						str = new String(strModule.getBytes("8859_1"), "GB2312");
						LogFacade.createWriter().d("upZipFile", "str = " + str);
						File f = new File(str);
						if (isInsideFolder(outputRootFolder, f)) {
							f.mkdir();
						}
					}
				} else if (!ze.getName().contains("../")) {
					// 跳过指向输出目录之外的条目
					LogFacade.createWriter().d("upZipFile", "ze.getName() = " + ze.getName());
					File entryFile = resolveEntryFile(outputRootFolder, ze.getName());
					if (!isInsideFolder(outputRootFolder, entryFile)) {
						continue;
					}
					// Each entry's streams are closed after its copy; the fields keep the latest
					// ones so the finally block can close them if a copy throws midway.
					FileOutputStream fos = new FileOutputStream(entryFile);
					bos = new BufferedOutputStream(fos);
					bis = new BufferedInputStream(zipFile.getInputStream(ze));
					int bytesRead = 0;
					while ((bytesRead = bis.read(buffer, 0, buffer.length)) != -1) {
						bos.write(buffer, 0, bytesRead);
					}
					bis.close();
					bos.close();
				}
			}
			
			LogFacade.createWriter().d("upZipFile", "finishssssssssssssssssssss");
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			CloseUtil.close(bis);
			CloseUtil.close(bos);
			CloseUtil.close(zipFile);
		}
		return 0;
	}
}
