/*
 * Decides by lower-cased path extension which entries a directory browser may offer for book
 * import, and counts .pdg files in a folder. accept lets directories through so the user can
 * descend into them. It also accepts .pdz, .epub, .pdf and .pdzx files, and .txt files above 50
 * KiB; the static helpers perform the extension tests it relies on.
 */
package com.elnoren.bookshelf.imports;

import java.io.File;
import java.io.FileFilter;

public class BookFileFilter implements FileFilter {

	public static boolean hasPdgFiles(File fileDir) {
		return countPdgFiles(fileDir) > 0;
	}

	public static int countPdgFiles(File fileDir) {
		File[] files = fileDir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				if (pathname.isFile()
				        && pathname.getAbsolutePath().toLowerCase()
						.endsWith(".pdg")) {
					return true;
				}
				return false;
			}
		});
		// listFiles returns null when fileDir is not a readable directory; this maps that case to
		// 0, so hasPdgFiles then returns false.
		return files == null ? 0 : files.length;
	}

	public static boolean isPdz(File file) {
		return file.getAbsolutePath().toLowerCase().endsWith(".pdz");
	}

	public static boolean isTxt(File file) {
		return file.getAbsolutePath().toLowerCase().endsWith(".txt");
	}
	
	public static boolean isPdzx(File file) {
		return file.getAbsolutePath().toLowerCase().endsWith(".pdzx");
	}

	public static boolean isEpub(File file) {
		return file.getAbsolutePath().toLowerCase().endsWith(".epub");
	}

	public static boolean isPdf(File file) {
		return file.getAbsolutePath().toLowerCase().endsWith(".pdf");
	}

	@Override
	public boolean accept(File pathname) {
		if (pathname.isFile()) {
			if (isPdz(pathname)) {
				return true;
			} else if (isEpub(pathname)) {
				return true;
			} else if (isPdf(pathname)) {
				return true;
			} else if (isTxt(pathname)) {
				// The limit is 50 * 1024 = 51200 bytes and the test is strict: a text file of
				// exactly 51200 bytes is rejected, one of 51201 bytes is accepted.
				if (pathname.length() > 50 * 1024) {// 50K以上的文本才允许导入
					return true;
				}
			} else if (isPdzx(pathname)) {// 处理pdzx文件
				return true;
			}
		} else if (pathname.isDirectory()) {
			return true;
		}
		return false;
	}

}
