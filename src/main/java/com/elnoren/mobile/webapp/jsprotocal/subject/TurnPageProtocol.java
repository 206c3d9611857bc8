/*
 * Loads a special-topic page from local storage into the web view when the page asks to turn
 * pages. execute decodes url and title from the params, and the static offlineMode flag then picks
 * one of two paths. In offline mode the url is mapped to a chapter folder and its
 * course_detail.html is loaded, unzipping a finished download first if the page is missing.
 * Otherwise the url is loaded as a file under the subscript directory. Unzipping runs
 * asynchronously, and on completion flattened image entries are moved into an images folder before
 * the page loads. Paths built from the url are checked with isInsideDirectory before use.
 */
package com.elnoren.mobile.webapp.jsprotocal.subject;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadcenter.download.DownloadDirs;
import com.elnoren.mobile.downloadcenter.download.DownloadManager;
import com.elnoren.mobile.downloadcenter.download.DownloadState;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.util.ZipUtils;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "ZHUANTI_TURN_PAGE")
@NBSInstrumented
public class TurnPageProtocol extends BaseJsExecutor {
	
	public static final int TYPE_REMOTE = 0;
	public static final int TYPE_LOCAL = 1;
	
	/**
	 * Static, so every instance shares it, and it decides which branch of execute runs.
	 */
	public static boolean offlineMode = false;
	
	public static final String CHAPTERS_PATH = "/chapters/";
	public static final String COURSE_DETAIL_FILE = "/course_detail.html";
	
	public DownloadManager downloadManager;

	public TurnPageProtocol(Activity activity, WebClient webClient) {
		super(activity, webClient);
	}
	
	/**
	 * Scans only the top of the chapter folder and relocates every entry whose name holds
	 * "images\".
	 */
	public final void relocateImages(Context context, String folderPath) {
		File file = new File(DownloadDirs.getSubscriptChapterDir(context).getDirectory(), folderPath);
		File[] files;
		if(file.exists()) {
			files = file.listFiles();
			if(files != null) {
				for(File temp : files) {
					String fileName = temp.getName();
					// For example, an entry named "images\a.png" is copied as "a.png" into the
					// images folder. The first seven characters of the name are always dropped.
					if(fileName.contains("images\\")) {
						String newFileName = fileName.substring("images\\".length());
						copyImageFile(newFileName, fileName, folderPath);
					}
				}
			}
		}
	}
	
	public final void copyImageFile(String newFileName, String fileName, String folderPath) {
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		File oldImageFile = null;
		try {
			// The source is folderPath/fileName under the chapter directory and the target is
			// folderPath/images/newFileName. A missing source is skipped without error.
			oldImageFile = new File(DownloadDirs.getSubscriptChapterDir(getActivity()).createDirectory(folderPath).getDirectory(), fileName);
			if(oldImageFile.exists()) {
				bis = new BufferedInputStream(new FileInputStream(oldImageFile));
				bos = new BufferedOutputStream(new FileOutputStream(new File(DownloadDirs.getSubscriptChapterDir(getActivity()).createDirectory(folderPath).createDirectory("images").getDirectory(), newFileName)));
				byte[] buffer = new byte[1024];
				int len = 0;
				while((len = bis.read(buffer)) != -1) {
					bos.write(buffer, 0, len);
					bos.flush();
				}
				// The flat copy is deleted only after the copy loop finishes; an IOException jumps
				// to the catch and keeps it.
				oldImageFile.delete();
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Each stream is closed in its own try, so a failing close on one still lets the other
			// close.
			if(bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public final void loadLocalPage(String filePath, String title) {
		String fileUrl = "file://" + filePath;
		if (!((Object) webClient instanceof View)) {
			webClient.loadUrl(fileUrl);
		} else {
			NBSWebLoadInstrument.loadUrl((View) (Object) webClient, fileUrl);
		}
		// The title is set only when a listener is attached; the page loads either way.
		if (webAppListener != null) {
			webAppListener.setTitle(title);
		}
	}
    
    public final void showUnzipError(final String zipPath, final String folderPath, final String title) {
		CustomerDialog dialog = new CustomerDialog(activity);
		dialog.addMessage("专题解压失败，请重新点击进行解压！");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The positive button retries the same unzip with the same arguments, and the
				// cancel button only closes the dialog.
				unzipCourse(zipPath, folderPath, title);
			}
		}).setNegativeButton("取消", null).show();
    }
    
    public final void unzipCourse(final String zipPath, final String folderPath, final String title) {
		ZipUtils zipUtils = new ZipUtils();
		final CustomerDialog dialog = new CustomerDialog(activity);
		dialog.setTitle("提示");
		dialog.addMessage("专题包正在解压，请耐心等待");
		// The progress dialog cannot be dismissed by the user and is shown only from onStart, so
		// it stays up until onError or onComplete dismisses it.
		dialog.setCancelable(false);
		zipUtils.setListener(new ZipUtils.ZipListener() {
			
			@Override
			public void onStart() {
				dialog.show();
			}
			
			@Override
			public void onProgress(int progress) {
				
			}
			
			@Override
			public void onError() {
				// The retry dialog is opened before the progress dialog is removed.
				showUnzipError(zipPath, folderPath, title);
				dialog.dismiss();
			}
			
			@Override
			public void onComplete(File[] filePaths) {
				// Image relocation runs before the load, so the page is shown only after its
				// images have moved into place.
				relocateImages(getActivity(), folderPath);//复制图片到images中
				loadLocalPage(new File(DownloadDirs.getSubscriptChapterDir(getActivity()).createDirectory(folderPath).getDirectory(), "course_detail.html").getAbsolutePath(), title);
				dialog.dismiss();
			}
		});
		File zipFile = new File(zipPath);
		// A missing zip starts nothing, so neither a dialog nor a page appears.
		if(zipFile.exists()){
			// Extracts into the chapter directory root with a fixed password.
			zipUtils.extractAsync(zipFile, DownloadDirs.getSubscriptChapterDir(getActivity()).getDirectory().getAbsolutePath(), "<zip-password>", true);
		}
    }

	@Override
	public void execute(String params) {
		String url = null;
		String title = activity.getString(R.string.downloadres_chapterDownload_notKnow);
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(params);
			// getInt throws when type is missing or not numeric, which leaves url null, so such a
			// message loads nothing.
			jsonObject.getInt("type");
			url = jsonObject.getString("url");
			url = URLDecoder.decode(url, "utf-8");
			// If only title is missing, url is already decoded and the default title from
			// resources is used.
			title = jsonObject.getString("title");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (url != null) {
			if(offlineMode){//离线下载模式
				// Expects url to contain "/chapters/" before "/course_detail.html"; if either is
				// missing or out of order, nothing is loaded.
				int indexStart = url.indexOf(CHAPTERS_PATH);
				int indexEnd = url.indexOf(COURSE_DETAIL_FILE);
				if (indexStart < 0 || indexEnd < indexStart + CHAPTERS_PATH.length()) {
					return;
				}
				// For ".../chapters/abc/course_detail.html" the folder is "abc", and the page path
				// checked below is "abc/course_detail.html" under the chapter directory.
				String folderPath = url.substring(indexStart + CHAPTERS_PATH.length(), indexEnd);
				File chapterDir = DownloadDirs.getSubscriptChapterDir(getActivity()).getDirectory();
				// Both the folder and the rest of the url must resolve inside the chapter
				// directory, so segments such as ".." cannot reach outside it.
				if (!isInsideDirectory(chapterDir, new File(chapterDir, folderPath))
						|| !isInsideDirectory(chapterDir, new File(chapterDir, url.substring(indexStart + CHAPTERS_PATH.length())))) {
					return;
				}
				downloadManager = DownloadManager.getInstance(activity);
				// The download task is looked up by the folder name taken from the url.
				DownloadTask task = downloadManager.findTask(folderPath);
				
				String localChapterPath = new File(DownloadDirs.getSubscriptChapterDir(getActivity()).getDirectory(), url.substring(indexStart +CHAPTERS_PATH.length())).getAbsolutePath();//chapter父目录下的文件
				
				if(new File(localChapterPath).exists()){//Chapters目录下的文件存在，直接加载
					loadLocalPage(new File(DownloadDirs.getSubscriptChapterDir(getActivity()).createDirectory(folderPath).getDirectory(), "course_detail.html").getAbsolutePath(), title);
				}else{
					if(task != null){
						if (task.getDownloadState() == DownloadState.FINISHED) {
							// The file path and the file name are joined as they are, with no
							// separator added. If that file is missing, nothing is shown.
							final String zipPath = task.getFilePath() + task.getFileName();
							if(new File(zipPath).exists()){
								unzipCourse(zipPath, folderPath, title);
							}
						}else{
							// A task that exists but has not finished shows a toast instead of
							// unzipping.
							CxToast.makeText(activity, activity.getString(R.string.downloadres_chapterDownload_thetaskisexist)).show();
						}
					}else{
						CxToast.makeText(activity, activity.getString(R.string.downloadres_chapterDownload_thetasknotexit)).show();
					}
				}
			}else{
				File subscriptDir = DownloadDirs.getSubscriptDir(getActivity()).getDirectory();
				// Outside offline mode the url is treated as a path relative to the subscript
				// directory and is loaded only if it stays inside it.
				File pageFile = new File(subscriptDir, url);
				if (isInsideDirectory(subscriptDir, pageFile)) {
					loadLocalPage(pageFile.getAbsolutePath(), title);
				}
			}
		}
	}

	private static boolean isInsideDirectory(File baseDir, File file) {
		try {
			String basePath = baseDir.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			// The separator suffix keeps sibling folders out: with base /a/b, the path /a/bc/x
			// fails while /a/b/x passes. An IOException counts as outside.
			return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

}
