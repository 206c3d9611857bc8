/*
 * Bottom popup that runs a FileScanTask from a root folder and shows live counts of matching
 * files. The constructor inflates the layout, binds the views, renders the initial zero counts and
 * starts the scan at once; scanType decides both the task's filter and which counters are kept and
 * shown. Each progress report from the task is classified by type, counted, grouped under its
 * parent folder in importedFiles, and the text is redrawn. When the task finishes without being
 * cancelled, the grouped list and scanType go into an Intent, and half a second later the popup
 * dismisses and opens ScanBookResultActivity.
 */
package com.elnoren.bookshelf.imports;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.bookshelf.dao.WidgetShelfDao;
import com.elnoren.dao.SqliteBookDao;
import com.elnoren.upload.entity.UploadFileInfo;
import com.gartetor.R;
import com.gartetor.task.TaskCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ImportScanPopup extends PopupWindow {
    // 扫描类型：所有文件
    public static final int SCAN_TYPE_ALL = 0;

    // 统计格式：所有文件
    public String allStatsFormat = "PDZ(%d)  PDZX(%d)  EPUB(%d)\n" +
        "PDF(%d)  TXT(%d)";

    // 统计格式：文档文件
    public String bookStatsFormat = "PDZX(%d)  EPUB(%d) PDF(%d) TXT(%d)";

    // 统计格式：音频文件
    public String audioStatsFormat = "MP3(%d)";

    // 扫描任务
    public FileScanTask scanTask;

    // 上下文
    public Context context;

    public TextView titleView, countView;
    public Button cancelButton;

    // 统计信息
    public int pdzCount = 0, pdzxCount = 0, pdfCount = 0, epubCount = 0, txtCount = 0, folderCount = 0;
    // 统计个数：音频
    public int audioCount = 0;
    /**
     * Incremented for every non-null progress report, including ones that match no type, so it can
     * exceed the sum of the per-type counters.
     */
    public int foundCount = 0;
    /**
     * Expected to be SCAN_TYPE_ALL, UploadFileInfo.bookType or UploadFileInfo.audioType. Any other
     * value selects AudioFileFilter in startScan but matches no branch in onUpdateProgress or
     * updateStatsText.
     */
    public final int scanType;
    /**
     * Holds one folder entry per parent directory, each carrying its matched files as children,
     * and is sent to the result screen as-is.
     */
    public List<ImportFileInfo> importedFiles;

    public ImportScanPopup(Context context, String scanRootPath, int scanType) {
        super(context);

        // 设置扫描类型
        this.scanType = scanType;

        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup menuView = (ViewGroup) inflater.inflate(
            R.layout.add_book_scan, null);
        this.setContentView(menuView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, outside-touchable and a background drawable together let a tap outside the
        // popup dismiss it.
        setFocusable(true);
        // Colour 0x0 is fully transparent, so only the inflated layout is visible.
        ColorDrawable dw = new ColorDrawable(0x0);
        setBackgroundDrawable(dw);
        setOutsideTouchable(true);
        this.setAnimationStyle(R.style.popupwindow_bottom_anmation);

        titleView = menuView.findViewById(R.id.tvTitle);

        // 扫描结果统计信息
        countView = menuView.findViewById(R.id.tvFoundBooks);

        // 取消按钮单击事件
        cancelButton = menuView.findViewById(R.id.btnCancel);
        // Cancel both stops the scan and closes the popup through cancelScan.
        cancelButton.setOnClickListener(cancelClickListener);

        // 更新文本显示
        updateStatsText(context);

        // Created before startScan because the scan's progress callbacks append to this list.
        importedFiles = new ArrayList<>();

        // 开始扫描
        startScan(scanRootPath);
    }

    public View.OnClickListener cancelClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            cancelScan();
        }
    };

    public void cancelScan() {
        // Cancels only a task that is still live, then dismisses regardless. The isCancelled check
        // in onPostExecute then keeps the result screen from opening.
        if (scanTask != null && !scanTask.isCancelled())
            scanTask.cancel(true);
        dismiss();
    }

    /**
     * 将找到的文件添加到指定文件夹下
     */
    public final void addFileToParent(ImportFileInfo file) {
        // 是否已经存在
        boolean isExist = false;

        // Linear search for the folder entry equal to the file's parent directory. With n folders
        // found so far, each added file costs up to n comparisons.
        for (Iterator<ImportFileInfo> iterator = importedFiles.iterator(); iterator
            .hasNext(); ) {
            ImportFileInfo parentFile = iterator.next();
            if (parentFile.equals(file.getParentFile())) {
                isExist = true;
                parentFile.addChild(file);
                break;
            }
        }

        if (!isExist) {
            // The first match in a new folder creates its entry from the parent path and appends
            // it, so folders keep the order in which they were first matched.
            ImportFileInfo parentFile = new ImportFileInfo(file.getParent());
            parentFile.addChild(file);
            importedFiles.add(parentFile);
        }
    }

    public final void updateStatsText(Context context) {
        // The count is passed as a string to fill the title's format resource.
        String title = context.getString(R.string.import_has_scanned_files, foundCount + "");
        titleView.setText(title);
        // Each mode shows only its own counters. Book mode has no PDZ field because
        // BookFileFilter2 never accepts PDZ files.
        if (scanType == SCAN_TYPE_ALL)
            countView
                .setText(String.format(allStatsFormat, pdzCount, pdzxCount,
                    epubCount, pdfCount, txtCount));
        else if (scanType == UploadFileInfo.bookType)
            countView.setText(String.format(bookStatsFormat, pdzxCount, epubCount, pdfCount, txtCount));
        else if (scanType == UploadFileInfo.audioType)
            countView.setText(String.format(audioStatsFormat, audioCount));
    }

    public Intent createResultIntent() {
        return new Intent(context, ScanBookResultActivity.class);
    }

    /**
     * Inner class, so it reads and updates the popup's counters, importedFiles and views directly.
     */
    public class ScanTaskCallback implements TaskCallback {
        @Override
        public void onPreExecute() {
            TaskCallback.super.onPreExecute();
        }

        @Override
        public void onUpdateProgress(Object progress) {
            TaskCallback.super.onUpdateProgress(progress);

            // A null report is ignored completely and is not counted in foundCount.
            if (progress != null) {
                // Reports are cast to File here and to ImportFileInfo when added, so the task has
                // to report ImportFileInfo instances.
                File currentFile = (File) progress;
                // Only regular files are classified in this mode. The checks run in the order PDZ,
                // EPUB, PDF, TXT, PDZX, and the first test that matches decides the counter.
                if (scanType == SCAN_TYPE_ALL) {
                    if (currentFile.isFile()) {
                        if (BookFileFilter.isPdz(currentFile)) {
                            pdzCount++;
                            addFileToParent((ImportFileInfo) currentFile);
                        } else if (BookFileFilter.isEpub(currentFile)) {
                            epubCount++;
                            addFileToParent((ImportFileInfo) currentFile);
                        } else if (BookFileFilter.isPdf(currentFile)) {
                            pdfCount++;
                            addFileToParent((ImportFileInfo) currentFile);
                        } else if (BookFileFilter.isTxt(currentFile)) {
                            txtCount++;
                            addFileToParent((ImportFileInfo) currentFile);
                        } else if (BookFileFilter.isPdzx(currentFile)) {
                            pdzxCount++;
                            addFileToParent((ImportFileInfo) currentFile);
                        }
                    }
                }
                else if (scanType == UploadFileInfo.bookType) {
                    // This mode has no isFile check. It tests PDZX, EPUB, PDF and TXT in that
                    // order and counts only the first match.
                    if (BookFileFilter.isPdzx(currentFile)) {
                        pdzxCount++;
                        addFileToParent((ImportFileInfo) currentFile);
                    } else if (BookFileFilter.isEpub(currentFile)) {
                        epubCount++;
                        addFileToParent((ImportFileInfo) currentFile);
                    } else if (BookFileFilter.isPdf(currentFile)) {
                        pdfCount++;
                        addFileToParent((ImportFileInfo) currentFile);
                    } else if (BookFileFilter.isTxt(currentFile)) {
                        txtCount++;
                        addFileToParent((ImportFileInfo) currentFile);
                    }
                }
                else if (scanType == UploadFileInfo.audioType) {
                    if (AudioFileFilter.isMp3File(currentFile)) {
                        audioCount++;
                        addFileToParent((ImportFileInfo) currentFile);
                    }
                }

                foundCount++;

                updateStatsText(context);
            }
        }

        @Override
        public void onPostExecute(Object result) {
            TaskCallback.super.onPostExecute(result);
            // Reads the current scanTask field, so a cancelled scan never opens the result screen.
            if (!scanTask.isCancelled()) {
                final Intent intent = createResultIntent();
                HashMap<String, Object> map = new HashMap<>();
                // The list is wrapped in a HashMap under "data" and sent as the "files" extra, so
                // the receiver unwraps both keys.
                map.put("data", importedFiles);
                intent.putExtra("files", map);
                intent.putExtra("scanType", scanType);

                // The 500 ms delay keeps the final counts on screen briefly before the popup
                // closes and the result activity starts.
                getContentView().postDelayed(
                    new Runnable() {
                        public void run() {
                            dismiss();
                            startResultActivity(context, intent);
                        }
                    }, 500);
            }
        }
    }

    public void startResultActivity(Context context, Intent intent) {
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!Activity.class.isInstance(context))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public final void startScan(String scanRootPath) {
        // Stops a task that is still running before its field is replaced, so two scans never feed
        // this popup's counters at once.
        if (scanTask != null && !scanTask.isCancelled())
            scanTask.cancel(true);

        scanTask = new FileScanTask(
            getContentView().getContext());
        scanTask.setListener(new ScanTaskCallback());

        FileComparators comparators = new FileComparators();
        scanTask.setComparator(comparators.getPathComparator());

        // 设置过滤器
        if (scanType == SCAN_TYPE_ALL)
            scanTask.setFileFilter(new BookFileFilter());
        else if (scanType == UploadFileInfo.bookType)
            scanTask.setFileFilter(new BookFileFilter2());
        else
            scanTask.setFileFilter(new AudioFileFilter());
        scanTask.setDepthFirst(true);

        SqliteBookDao bookDao = new SqliteBookDao(
            getContentView().getContext());
        WidgetShelfDao shelfDao = new WidgetShelfDao(
            getContentView().getContext());
        scanTask.setBookDao(bookDao);
        scanTask.setShelfDao(shelfDao);

        // The task receives a single-element array holding the root path.
        scanTask.execute(new String[]{scanRootPath});
    }
}
